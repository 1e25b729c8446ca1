/*
 * Records a SceneView to an MP4 file by mirroring the view onto a MediaRecorder input surface.
 * applyProfile picks the size, codec, bit rate and frame rate from a CamcorderProfile, and
 * configureRecorder reads those fields on the next start. toggleRecording moves between start and
 * stop. A start creates the recorder if needed, names a timestamped output file, configures and
 * starts the recorder, then begins mirroring. A stop ends mirroring, stops the recorder and resets
 * it for reuse. release frees the recorder until the next start.
 */
package com.branelor.modules.scarcore.recording;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.google.ar.sceneform.SceneView;
import com.branelor.AppContext;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.N)
public class VideoRecorder {
    /**
     * Tried in this order when the requested quality is unavailable; the first profile the device
     * reports wins.
     */
    private static final int[] FALLBACK_PROFILES = {
            CamcorderProfile.QUALITY_HIGH,
            CamcorderProfile.QUALITY_2160P,
            CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P
    };


    /**
     * These defaults are overwritten by applyProfile, which the constructor always calls.
     */
    private int bitRate = 10000000; //bps
    private int frameRate = 30;

    private Size videoSize;
   private int encoder;
   private MediaRecorder recorder;
    private File outputDir;
    private File outputFile;
    private Surface surface;

    private SceneView sceneView;
    private boolean recording = false;

    public VideoRecorder(int orientation, SceneView sceneView) {
        // Asks for 2160p, which falls back through the list above on devices without that profile.
        applyProfile(CamcorderProfile.QUALITY_2160P, orientation);
        setSceneView(sceneView);
    }

    private void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    private void setSceneView(SceneView sceneView) {
        this.sceneView = sceneView;
    }

    private void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    private void setVideoSize(int width, int height) {
        this.videoSize = new Size(width, height);
    }

    private void setEncoder(int encoder) {
        this.encoder = encoder;
    }

    private void startRecording() {
        // Created on first use or after release, and reused across recordings because
        // stopRecording only resets it.
        if (recorder == null)
            recorder = new MediaRecorder();
        try {
            prepareOutputFile();
            configureRecorder();
        } catch (IOException | IllegalStateException e) {
            Log.e(VideoRecorder.class.getSimpleName(), "Exception setting up recorder", e);
            // Back to idle, so the next start can configure it again; nothing was saved.
            recorder.reset();
            outputFile = null;
            return;
        }

        // The input surface exists only after prepare, which configureRecorder has already called
        // by this point.
        surface = recorder.getSurface();
        // Mirrors the full view into a rectangle matching the configured video size, so the frames
        // are scaled to that size.
        sceneView.startMirroringToSurface(surface, 0, 0, videoSize.getWidth(), videoSize.getHeight());
        recording = true;
    }

    private void prepareOutputFile() {
        if (outputDir == null) {
            outputDir =
                    new File(
                            AppContext.getInstance().getStoragePath()
                                    + File.separator
                                    + "Sceneform");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = dateFormat.format(new Date());
        // The name is a fourteen-digit year-to-second local timestamp followed by "_video.mp4",
        // placed in a "Sceneform" folder under the app storage path.
        outputFile = new File(outputDir, date + "_video.mp4");
        File parent = outputFile.getParentFile();
        if (!parent.exists())
            parent.mkdirs();
    }

    private void stopRecording() {
        // Cleared first so isRecording reports false even if stopping fails below.
        recording = false;

        // Mirroring is stopped before the recorder, so the scene no longer writes to a surface
        // that is being torn down.
        if (surface != null) {
            sceneView.stopMirroringToSurface(surface);
            surface = null;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was encoded: the file holds no video, so it is removed.
            Log.e(VideoRecorder.class.getSimpleName(), "Exception stopping capture", e);
            outputFile.delete();
            outputFile = null;
        }
        // Returns the recorder to its idle state so the next startRecording can run
        // configureRecorder on it again.
        recorder.reset();
    }

    /**
     * MediaRecorder requires this order: the source, then the output format, then the file and
     * video settings, then prepare, then start. Reordering these calls makes the calls throw
     * IllegalStateException.
     */
    private void configureRecorder() throws IOException {
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        recorder.setVideoEncodingBitRate(bitRate);
        recorder.setVideoFrameRate(frameRate);
        recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        recorder.setVideoEncoder(encoder);
        recorder.prepare();
        try {
            recorder.start();
        } catch (IllegalStateException e) {
            Log.e(VideoRecorder.class.getSimpleName(), "Exception starting capture: " + e.getMessage(), e);
            // Rethrown so the catch in startRecording resets the recorder and clears outputFile.
            throw e;
        }
    }

    /**
     * Null when the last start or stop saved no video.
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Changes made here apply from the next start, because configureRecorder reads the fields only
     * then.
     */
    public void applyProfile(int quality, int orientation) {
        CamcorderProfile profile = null;
        if (CamcorderProfile.hasProfile(quality)) {
            profile = CamcorderProfile.get(quality);
        }

        // If the requested CamcorderProfile is unavailable, fallback to an available
        // profile.
        if (profile == null) {
            for (int fallbackQuality : FALLBACK_PROFILES) {
                if (CamcorderProfile.hasProfile(fallbackQuality)) {
                    profile = CamcorderProfile.get(fallbackQuality);
                    break;
                }
            }
        }

        int width;
        int height;
        // Swap width / height unless video recording is in landscape orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = profile.videoFrameWidth;
            height = profile.videoFrameHeight;
        } else {
            width = profile.videoFrameHeight;
            height = profile.videoFrameWidth;
        }
        setVideoSize(width, height);
        setEncoder(profile.videoCodec);
        setBitRate(profile.videoBitRate);
        setFrameRate(profile.videoFrameRate);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Frees the recorder's codec; a later start makes a new recorder.
     */
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns the state after toggling, so a start that failed during setup returns false.
     */
    public boolean toggleRecording() {
        if (recording)
            stopRecording();
        else
            startRecording();

        return recording;
    }
}
