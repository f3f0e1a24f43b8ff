package com.beldezo.ios.main.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    @Test
    public void checkOrRequestAsksForAMissingPermissionAndTheAnswerReachesTheCallbackWithItsType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        PermissionManager manager = new PermissionManager.Builder(activity).setCallback(new PermissionManager.PermissionCallback() {
            public void onPermissionsGranted(String[] permissions, PermissionType type) {
                heard.add("granted " + permissions[0] + " " + type);
            }

            public void onPermissionsDenied(String[] permissions, PermissionType type) {
                heard.add("denied " + permissions[0] + " " + type);
            }
        }).build();
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

        assertFalse(manager.checkOrRequest(permission, PermissionType.WALLPAPER));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[denied " + permission + " WALLPAPER, granted " + permission + " WALLPAPER]", heard.toString());

        shadowOf(activity.getApplication()).grantPermissions(permission);
        assertTrue(manager.checkOrRequest(permission, PermissionType.WALLPAPER));
    }
}
