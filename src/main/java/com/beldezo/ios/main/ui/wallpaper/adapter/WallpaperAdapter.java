/*
 * Feeds a grid of wallpaper thumbnails: each cell is an ImageView sized from the given width,
 * filled by Picasso and wired to report its position to the click listener.
 */
package com.beldezo.ios.main.ui.wallpaper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldezo.ios.main.ui.wallpaper.WallpaperData;
import com.lomo.iphonex.lock.screen.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The wallpaper grid's cells: each image at the given width, in a portrait (9:16) cell. */
public class WallpaperAdapter extends BaseAdapter {
    private final int itemWidth;
    /**
     * Held as given, not copied; setWallpapers swaps it and redraws the grid.
     */
    private List<WallpaperData> wallpapers;
    private WallpaperClickListener wallpaperClickListener;

    public interface WallpaperClickListener {
        void onWallpaperSelected(int position);
    }

    public WallpaperAdapter(int itemWidth, List<WallpaperData> wallpapers) {
        this.itemWidth = itemWidth;
        this.wallpapers = wallpapers;
    }

    public void setWallpapers(List<WallpaperData> wallpapers) {
        this.wallpapers = wallpapers;
        notifyDataSetChanged();
    }

    public void setWallpaperClickListener(WallpaperClickListener listener) {
        wallpaperClickListener = listener;
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public WallpaperData getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size, so layout params are set only on a freshly
        // inflated one.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_item, parent, false);
            // Integer math multiplies first: a width of 360 gives 360 * 16 / 9 = 640, and a width
            // of 100 gives 1600 / 9 = 177.
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth * 16 / 9));
        }
        // Set on every call, because a recycled cell must report its new position, not the one it
        // last showed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallpaperClickListener.onWallpaperSelected(position);
            }
        });
        // Resizing to the cell with centerCrop decodes a bitmap no bigger than the cell and fills
        // it, cutting what overflows.
        Picasso.with(parent.getContext()).load(getItem(position).getUrl())
                .resize(itemWidth, itemWidth * 16 / 9).centerCrop().into(imageView);
        return imageView;
    }
}
