/*
 * Runs a camera screen that takes photos and records time-limited videos through a CameraView,
 * adds each capture to the shared CaptureStore together with the location held by the base class,
 * and returns the stored files to the caller on finish. Button clicks reach onClick, which
 * dispatches to the photo, recording, flash, camera-switch and done actions. The photo, recording
 * and done actions disable buttons first; e0 restores the main controls, re-enables the buttons
 * and clears the recording flag when a capture, stop or error event arrives. A static,
 * lock-guarded recording flag is shared by every instance and is read by onKeyDown. onCreate must
 * run first, since it clears the store and binds every view the other methods use.
 */
package com.lorvebex.android.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.lorvebex.android.R;
import com.lorvebex.android.activity.base.BaseLocationAwareCameraKitActivity;
import com.lorvebex.android.utils.ErrorLogger;
import com.lorvebex.android.utils.MediaFiles;
import com.lorvebex.android.views.ReverseChronometer;
import com.github.clans.fab.FloatingActionButton;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.f_2;
import com.wonderkiln.camerakit.g_2;

import capture.CaptureStore;

import java.io.File;

public class CameraKitActivity extends BaseLocationAwareCameraKitActivity implements View.OnClickListener, g_2,
        ReverseChronometer.ChronometerListener {

    /**
     * Guards the static recording flag, so all instances of this activity see one shared value.
     */
    private static final Object lock = new Object();
    private static boolean recording;
    protected FloatingActionButton doneButton;
    protected FloatingActionButton changeCamButton;
    protected FloatingActionButton flashButton;
    protected ViewSwitcher movieButtons;
    protected ReverseChronometer chronometer;
    protected FrameLayout container;
    protected CameraView cameraView;
    protected FloatingActionButton photoButton;
    protected FloatingActionButton movieButton;
    protected FloatingActionButton stopRecordingButton;
    /**
     * Handed to the chronometer as its overall duration each time recording starts.
     */
    protected long movieDuration = 30;
    /**
     * Always kept in 0..length-1 by cycleFlash, which lets applyFlash index flashModes without a
     * modulo.
     */
    protected int flashIndex = 0;
    // Flash modes cycled through by the flash button
    protected int[] flashModes = new int[]{2, 3, 0};

    public static boolean isRecording() {
        synchronized (lock) {
            return recording == true;
        }
    }

    /**
     * Reapplies the currently selected flash mode without advancing it.
     */
    private void applyFlash() {
        int flashMode = flashModes[flashIndex];
        cameraView.setFlash(flashMode);
    }

    public static void setRecording(boolean value) {
        synchronized (lock) {
            recording = value;
        }
    }

    @Override
    public void B(final CameraKitError error) {
        showMainControls();
        enableButtons();
        ErrorLogger.log(error.e());
        Toast.makeText(CameraKitActivity.this, error.b(),
                Toast.LENGTH_LONG).show();
    }

    public void toggleCamera() {
        if (cameraView.getFacing() == 0) {
            cameraView.setFacing(1);
        } else {
            cameraView.setFacing(0);
        }
        // Posted rather than called directly, so the flash mode is reapplied on a later pass of
        // the view's message queue, after the facing change.
        cameraView.post(() -> applyFlash());
    }

    public void onDone() {
        disableButtons();
        goBack();
    }

    /**
     * Advances and wraps the index; e.g. from 2 it becomes 3, picks flashModes[0] = 2 (auto icon),
     * and is stored back as 0.
     */
    public void cycleFlash() {
        flashIndex++;
        int flashMode = flashModes[flashIndex % flashModes.length];
        flashIndex = flashIndex % flashModes.length;
        updateFlashIcon(flashMode);
        cameraView.setFlash(flashMode);
    }

    public void startRecording() {
        // Leaves the stop button enabled, so only stopping or the chronometer running out ends the
        // recording.
        disableControlsForRecording();
        // The flag is set before the file is created, so the failure branch below must clear it
        // again.
        setRecording(true);
        chronometer.setOverallDuration(movieDuration);
        chronometer.reset();
        chronometer.setListener(this);
        File cameraFile = null;
        try {
            cameraFile = MediaFiles.createVideoFile();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        if (cameraFile == null) {
            Toast.makeText(CameraKitActivity.this, R.string.camera_cannot_create_file,
                    Toast.LENGTH_LONG).show();
            setRecording(false);
            enableButtons();
            return;
        }
        // Kept so the anonymous callback can read the location field of this activity.
        final CameraKitActivity activity = this;
        cameraView.l(cameraFile,
                new f_2<CameraKitVideo>() {
                    @Override
                    public void a(Exception e) {
                        ErrorLogger.log(e);
                    }

                    @Override
                    public void b(CameraKitVideo cameraKitVideo) {

                        if (cameraKitVideo.e() != null) {
                            File file = cameraKitVideo.e();
                            if (file != null) {
                                // Each recorded file is stored with the location known when the
                                // callback runs.
                                CaptureStore.addVideo(file, activity.location);
                            }
                        }
                    }
                });
        showRecordingControls();
    }

    public void takePhoto() {
        // Disables every button, stop included; e0 re-enables them once the capture event arrives.
        disableButtons();
        cameraView.j(
                new f_2<CameraKitImage>() {
                    @Override
                    public void a(Exception e) {
                        ErrorLogger.log(e);
                    }

                    @Override
                    public void b(CameraKitImage cameraKitImage) {
                        CaptureStore.addImage(cameraKitImage,
                                location);
                    }
                }
        );
    }

    public void stopRecording() {
        // Uses the same call as onChronometerFinished, finish and onPause.
        cameraView.p();
    }

    @Override
    public void L(CameraKitImage cameraKitImage) {

    }

    @Override
    public void u(CameraKitVideo cameraKitVideo) {

    }

    protected void updateFlashIcon(int flashMode) {
        // Values 1 and 3 share the "on" icon; a value outside 0 to 3 leaves the icon unchanged.
        switch (flashMode) {
            case 0:
                flashButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_off_white_24dp));
                break;
            case 1:
            case 3:
                flashButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_on_white_24dp));
                break;
            case 2:
                flashButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_auto_white_24dp));
                break;
        }
    }

    protected void setResultFiles() {
        // Sends back every file CaptureStore holds, under the "files" extra, with RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("files", CaptureStore.getFiles());
        setResult(Activity.RESULT_OK, resultIntent);
    }

    public void showRecordingControls() {
        // Child 1 of the switcher holds the recording controls and child 0 holds the main
        // controls.
        movieButtons.setDisplayedChild(1);
    }

    public void showMainControls() {
        movieButtons.setDisplayedChild(0);
    }

    public void goBack() {
        // Leaves through onBackPressed, the same path the back key takes when not recording.
        onBackPressed();
    }

    @Override
    public void onChronometerFinished() {
        // Called when the countdown set up in startRecording runs out; it makes the same camera
        // call as the stop button.
        cameraView.p();
        chronometer.reset();
    }

    @Override
    public void e0(final CameraKitEvent cameraKitEvent) {
        // Events are told apart by the string returned from c(); capture, stop and error all end
        // the current operation in the same way.
        if (cameraKitEvent.c().equals("CKImageCapturedEvent") || cameraKitEvent.c().equals("CKVideoCapturedEvent") || cameraKitEvent.c().equals("CKCameraStoppedEvent")
                || cameraKitEvent.c().equals("CameraKitError")) {
            chronometer.stop();
            chronometer.reset();
            showMainControls();
            enableButtons();
            setRecording(false);
        } else if (cameraKitEvent.c().equals("CKCameraOpenedEvent")) {
            if (cameraView != null) {
                // When the camera opens, a new layout pass is requested for the view.
                cameraView.requestLayout();
            }
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish(), or the caller would not receive the file
        // list.
        cameraView.p();
        setResultFiles();
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changecam_btn:
                toggleCamera();
                break;
            case R.id.done_btn:
                onDone();
                break;
            case R.id.flash_btn:
                cycleFlash();
                break;
            case R.id.photo_btn:
                takePhoto();
                break;
            case R.id.movie_btn:
                startRecording();
                break;
            case R.id.stop_recording:
                stopRecording();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerakit);
        // Empties the store, so the result holds only files captured on this screen.
        CaptureStore.clear();
        container = (FrameLayout) findViewById(R.id.container);
        cameraView = (CameraView) findViewById(R.id.camera);
        chronometer = (ReverseChronometer) findViewById(R.id.rchrono);
        // Hands this activity, which implements g_2, to the camera view.
        cameraView.i(this);
        movieButtons = (ViewSwitcher) findViewById(R.id.movie_buttons);
        stopRecordingButton = (FloatingActionButton) findViewById(R.id.stop_recording);
        photoButton = (FloatingActionButton) findViewById(R.id.photo_btn);
        movieButton = (FloatingActionButton) findViewById(R.id.movie_btn);
        doneButton = (FloatingActionButton) findViewById(R.id.done_btn);
        changeCamButton = (FloatingActionButton) findViewById(R.id.changecam_btn);
        flashButton = (FloatingActionButton) findViewById(R.id.flash_btn);
        photoButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        movieButton.setOnClickListener(this);
        stopRecordingButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        changeCamButton.setOnClickListener(this);
    }

    // The back key is ignored while a video is being recorded
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isVkBack = keyCode == KeyEvent.KEYCODE_BACK;
        if (isRecording() && isVkBack) {
            // Returning true consumes the key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Makes the same call as stopRecording before o, and only then runs the superclass pause.
        cameraView.p();
        cameraView.o();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The superclass resumes first, then n is called on the camera view.
        cameraView.n();
    }

    public void disableButtons() {
        movieButton.setEnabled(false);
        stopRecordingButton.setEnabled(false);
        photoButton.setEnabled(false);
        doneButton.setEnabled(false);
        changeCamButton.setEnabled(false);
        flashButton.setEnabled(false);
    }

    public void disableControlsForRecording() {
        // Same as disableButtons except that stopRecordingButton stays enabled.
        movieButton.setEnabled(false);
        photoButton.setEnabled(false);
        doneButton.setEnabled(false);
        changeCamButton.setEnabled(false);
        flashButton.setEnabled(false);
    }

    public void enableButtons() {
        // Re-enables all six buttons, including stop, whichever disable method was used before.
        movieButton.setEnabled(true);
        photoButton.setEnabled(true);
        doneButton.setEnabled(true);
        changeCamButton.setEnabled(true);
        stopRecordingButton.setEnabled(true);
        flashButton.setEnabled(true);
    }
}
