package app.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.permission.PermissionList;

/**
 * Asks the entrance screen's user for the runtime permissions of PermissionList that are not
 * granted yet: init with the activity, check, requestPermission, then hand on the result.
 */
public final class PermissionUtil {
    private static final PermissionUtil INSTANCE = new PermissionUtil();

    private Activity activity;
    private final List<String> deniedPermissions = new ArrayList<String>();

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Collects the permissions not granted; true when all are granted. */
    public boolean check() {
        deniedPermissions.clear();
        if (activity == null) {
            return false;
        }
        for (String permission : PermissionList.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.isEmpty();
    }

    public void requestPermission(int requestCode) {
        if (activity == null || deniedPermissions.isEmpty()) {
            return;
        }
        ActivityCompat.requestPermissions(activity,
                deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.remove(permissions[i]);
            }
        }
    }

    public void release() {
        activity = null;
        deniedPermissions.clear();
    }
}
