package com.library.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that needs permissions. In onCreate it asks for those of getRequiredPermissions() that
 * are not granted yet; when all are granted already, onPermissionResult(true) comes at once,
 * within onCreate. When the user refuses one, the screen's tips string shows and
 * onPermissionResult(false) comes.
 */
public abstract class PermissionBaseActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 100;

    @NonNull
    protected abstract List<String> getRequiredPermissions();

    protected abstract int getPermissionTipsRes();

    protected abstract void onPermissionResult(boolean permissionGranted);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionResult(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(this, getPermissionTipsRes(), Toast.LENGTH_LONG).show();
        }
        onPermissionResult(granted);
    }
}
