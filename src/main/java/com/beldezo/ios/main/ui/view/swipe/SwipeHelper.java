package com.beldezo.ios.main.ui.view.swipe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.beldezo.ios.main.ui.adapter.NotificationAdapter;
import com.lomo.iphonex.lock.screen.R;

/**
 * Swipes the notification rows; its callback is a SwipeHelper.SimpleCallback (ItemTouchHelper's).
 * A tap on the clear button of a row slid open goes to the button: ItemTouchHelper would take it
 * to select the row again.
 */
public class SwipeHelper extends ItemTouchHelper {
    private final RecyclerView.OnItemTouchListener clearTap = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            View clear = openClearButtonUnder(recyclerView, event);
            if (clear != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                clear.performClick();
            }
            return clear != null;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            onInterceptTouchEvent(recyclerView, event);
        }
    };

    public SwipeHelper(Callback callback) {
        super(callback);
    }

    /** The clear listener goes first, so that it sees a touch before ItemTouchHelper does. */
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(clearTap);
        super.attachToRecyclerView(recyclerView);
    }

    private static View openClearButtonUnder(RecyclerView recyclerView, MotionEvent event) {
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        RecyclerView.ViewHolder holder = row == null ? null : recyclerView.getChildViewHolder(row);
        if (!(holder instanceof NotificationAdapter.SwipeViewHolder)
                || ((NotificationAdapter.SwipeViewHolder) holder).foregroundView.getTranslationX() == 0) {
            return null;
        }
        // The clear button sits at the row's right end, its full height.
        View clear = row.findViewById(R.id.notification_clear);
        return event.getX() >= row.getLeft() + clear.getLeft() ? clear : null;
    }
}
