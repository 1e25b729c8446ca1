/*
 * Runtime permission helpers for support fragments. requestPermission starts a request, possibly
 * behind a rationale dialog. isPermissionGranted reads the answer that later arrives in
 * onRequestPermissionsResult, with the same request code and parallel permission and result
 * arrays.
 */
package com.branelor.util;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class PermissionUtils {

    /**
     * Asks for the permission; where the system says the user should first be told why, a dialog
     * explains it (rationale[0]) and asks on OK, while cancelling toasts that it is needed (rationale[1]).
     */
    public static void requestPermission(final Fragment fragment, final int requestCode, final String permission,
                                         final int[] rationale) {
        // This is false on a first request and also after the user chose not to be asked again, so
        // in both cases the system request runs directly.
        if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
            return;
        }
        // rationale must hold at least two string ids: index 0 is the dialog message, index 1 the
        // toast shown on cancel.
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(rationale[0])
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> fragment.requestPermissions(new String[]{permission}, requestCode))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> Toast.makeText(fragment.getActivity(), rationale[1], Toast.LENGTH_SHORT).show())
                .show();
    }

    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // Bounded by both lengths, so a shorter grantResults (empty when a request is cancelled)
        // cannot overrun. The first matching name decides; if there is no match, the result is
        // false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
