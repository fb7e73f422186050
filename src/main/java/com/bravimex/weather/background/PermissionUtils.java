/*
 * Checks and requests runtime permissions in numbered groups. Group 0 holds whichever of the four
 * listed permissions are not granted, group 1 the two location permissions and group 2 the two
 * storage permissions. The lack checks and the request build the same group list. Below Android M,
 * checks report granted and nothing is requested, since permissions there are granted at install.
 */
package com.bravimex.weather.background;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Order matters: groups 1 and 2 take entries 0–1 and 2–3 by position.
     */
    private static final String[] PERMISSIONS = new String[] {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public static boolean lacksPermissions(Context context) {
        return lacksGroupPermissions(context, 0);
    }

    public static boolean lacksPermissionGroup(Context context, int group) {
        return lacksGroupPermissions(context, group);
    }

    /**
     * True as soon as one permission in the group is not granted. An unknown group gives an empty
     * list and so false. Group 0 already contains only ungranted permissions, so it is true
     * whenever that list is non-empty.
     */
    private static boolean lacksGroupPermissions(final Context context, int group) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = getPermissionGroup(context, group);
            if (permissions != null && !permissions.isEmpty()) {
                for (String perm: permissions) {
                    if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static void requestPermissionGroup(Activity activity, int group) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = getPermissionGroup(activity, group);
            if (permissions != null && !permissions.isEmpty()) {
                // The group number doubles as the request code, so the permission result callback
                // can tell which group was requested.
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), group);
            }
        }
    }

    // Group 0: all missing permissions, 1: location, 2: storage.
    private static List<String> getPermissionGroup(Context context, int group) {
        List<String> permissions = new ArrayList<String>();
        switch (group) {
            case 0:
                for (String perm: PERMISSIONS) {
                    if (checkPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(perm);
                    }
                }
                break;
                
            case 1:
                permissions.add(PERMISSIONS[0]);
                permissions.add(PERMISSIONS[1]);
                break;

            case 2:
                permissions.add(PERMISSIONS[2]);
                permissions.add(PERMISSIONS[3]);
                break;

            default:
                break;
        }
        return permissions;
    }

	/**
	 * On M and above, true when the permission is not granted and the system would show no
	 * rationale. That is the state after the user chose not to be asked again, but also before the
	 * first request.
	 */
	public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			&& !activity.shouldShowRequestPermissionRationale(permission)
			&& checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
	}

    public static int checkPermission(Context context, String permission) {
        int result = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission);
        }
        return result;
    }
}
