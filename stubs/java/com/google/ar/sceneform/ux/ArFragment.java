// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform.ux;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR view: on resume a request for the camera and the additional permissions that are not granted
 * yet, and, where the device supports AR, a session made at the first resume.
 */
public class ArFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_CODE = 1010;

    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare scene view; Sceneform's fragment also wires touch gestures to the transformation
        // system.
        arSceneView = new ArSceneView(requireContext());
        return arSceneView;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> missing = new ArrayList<>();
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.CAMERA);
        String[] additional = getAdditionalPermissions();
        if (additional != null) {
            for (String permission : additional) {
                wanted.add(permission);
            }
        }
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
        // Only checks support here; Sceneform also asks to install or update ARCore when needed.
        if (arSceneView.getSession() == null && ArCoreApk.getInstance().checkAvailability(requireContext()).isSupported()) {
            arSceneView.setupSession(new Session(requireContext()));
        }
        arSceneView.resume();
    }

    @Override
    public void onPause() {
        arSceneView.pause();
        super.onPause();
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public String[] getAdditionalPermissions() {
        return new String[0];
    }

    /** Called for each frame; the plane-finding hints of the real view are not drawn here. */
    public void onUpdate(FrameTime frameTime) {
    }
}
