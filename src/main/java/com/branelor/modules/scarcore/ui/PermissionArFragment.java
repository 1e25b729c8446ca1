/*
 * Adds the external storage write permission to the AR fragment's permission list, checks whether
 * it is granted, and opens this app's system details screen.
 */
package com.branelor.modules.scarcore.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.ar.sceneform.ux.ArFragment;

/**
 * An ArFragment that also requests the external storage write permission and can open the app's settings screen.
 */
public class PermissionArFragment extends ArFragment {

    public boolean hasStoragePermission() {
        return ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI holding this app's package name selects this app's own details screen.
        intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
        requireActivity().startActivity(intent);
    }

    @Override
    public String[] getAdditionalPermissions() {
        String[] arPermissions = super.getAdditionalPermissions();
        // A null result from the superclass counts as zero permissions, so the array always has at
        // least one slot.
        final int permissionLength = arPermissions != null ? arPermissions.length : 0;

        String[] permissions = new String[permissionLength + 1];

        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (permissionLength > 0) {
            // The superclass permissions follow the storage entry, so a super result of [CAMERA]
            // gives [WRITE_EXTERNAL_STORAGE, CAMERA].
            System.arraycopy(arPermissions, 0, permissions, 1, arPermissions.length);
        }

        return permissions;
    }
}
