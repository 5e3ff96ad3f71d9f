/*
 * Runs a CameraX screen that shows a preview, takes still photos and records videos of at most
 * thirty seconds, then hands each saved file and the device's last known location to
 * CameraViewModel. onCreate checks permissions, asking for any that are missing, and then
 * initCameraProvider binds the preview, ImageCapture and VideoCapture use cases to the activity
 * lifecycle. Any change of flash mode or lens rebuilds and rebinds all three through
 * bindCameraUseCases. flashMode is shared state: -1111 marks a camera without a flash unit, and
 * during recording the same field records whether the torch is on, with its meaning inverted. A
 * receiver that is active between onStart and onStop opens a location-settings dialog when GPS
 * turns off, and finish always returns the URIs collected by PhotoStore.
 */
package com.lorvebex.android.activity.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.databinding.CameraKitActivityBinding
import app.dialog.MessageDialogFragment
import app.fragments.FragmentActionHandler
import app.photo.PhotoStore
import viewmodel.CameraViewModel
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraKitKotlinActivity : AppCompatActivity(), OnClickListener, FragmentActionHandler {
    /**
     * Directory that takePhoto writes JPEGs into; onCreate sets it from getOutputDirectory.
     */
    private lateinit var mOutputDirectory: File
    /**
     * Holds an ImageCapture flash mode, or -1111 once initCameraProvider finds no flash unit;
     * while recording, enableTorch and disableTorch reuse it to track the torch.
     */
    private var flashMode = 0
    /**
     * Photo flash mode saved when recording starts; toggleFlash(true) reads it to tell whether OFF
     * should go back to AUTO or to ON.
     */
    private var savedFlashMode = 0
    private var camera: Camera? = null
    /**
     * Set only inside initCameraProvider's listener, so bindCameraUseCases must not run before
     * that listener has fired.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    /**
     * Sends flash-button taps to toggleTorch while recording and to toggleFlash otherwise.
     */
    private var isRecording = false
    private lateinit var binding: CameraKitActivityBinding
    private lateinit var mViewModel: CameraViewModel
    private var remainingSeconds = 0L
    /**
     * Set by startCountdown; cancelCountdown and resetRecordingUi rely on it having been set,
     * which holds because a recording is only started after startCountdown.
     */
    private lateinit var countdownRunnable: Runnable

    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from recordingBuilder.start until stopRecording or resetRecordingUi clears it.
     */
    private var activeRecording: Recording? = null
    /**
     * Registered while the activity is being constructed, since the Activity Result API needs
     * registration before the activity starts; the callback decides whether the camera is ever
     * opened.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        var permissionGranted = true;
        // Only entries listed in REQUIRED_PERMISSIONS count, so a denial of any other permission
        // in the result map does not block the camera.
        permissions.entries.forEach {
            if (it.key in REQUIRED_PERMISSIONS && !it.value)
                permissionGranted = false
        }
        if (!permissionGranted) {
            Toast.makeText(
                baseContext,
                "Permission request denied",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Apart from onCreate, this is the only path that opens the camera, and it runs only
            // when every required permission was granted.
            initCameraProvider()
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Listens for location provider changes; onStart registers it and onStop unregisters it, so it
     * reacts only while the activity is visible.
     */
    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            val action = intent.action
            if (action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                val locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
                // Only the GPS provider is checked, so a device that has only network location on
                // is treated as having location off.
                val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

                if (!isGpsEnabled) {
                    // GPS is turned off, show the warning dialog
                    showLocationSettingsDialog()
                }
            }
        }
    }

    private val providersChangedAction =
        LocationManager.PROVIDERS_CHANGED_ACTION

    /**
     * Maximum length of a recording in seconds; the countdown stops the recording when it reaches
     * zero.
     */
    private val countdownDuration = 30L // 30 seconds
    /**
     * Main-thread handler, so countdown ticks can update binding views directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Every control goes through onClick, which tells them apart by view id.
     */
    private fun bindClickListeners() {
        binding.photoButton.setOnClickListener(this)
        binding.flashButton.setOnClickListener(this)
        binding.changeCamButton.setOnClickListener(this)
        binding.movieButton.setOnClickListener(this)
        binding.stopRecordingButton.setOnClickListener(this)
        binding.doneButton.setOnClickListener(this)
    }

    private fun hasAllPermissions(): Boolean {
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Builds a new set of use cases on each call and rebinds them, so the current flashMode and
     * lensFacing take effect only through this method. unbindAll runs first so the new set
     * replaces the old one rather than adding to it.
     */
    @SuppressLint("RestrictedApi")
    private fun bindCameraUseCases() {
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)

        // Prefers HD; if the camera cannot record HD, the fallback picks the supported quality
        // closest above SD, or else the closest below it.
        val qualitySelector =
            QualitySelector.from(Quality.HD, FallbackStrategy.higherQualityOrLowerThan(Quality.SD))
        val recorder: Recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        videoCapture = VideoCapture.withOutput(recorder)

        val imageCaptureBuilder = ImageCapture.Builder()
        // The -1111 marker is not a flash mode, so the builder keeps its default in that case.
        if (flashMode != -1111) {
            imageCaptureBuilder.setFlashMode(flashMode)
        }
        imageCapture = imageCaptureBuilder.build()

        val cameraSelectorBuilder = CameraSelector.Builder()
        cameraSelectorBuilder.requireLensFacing(lensFacing)
        val cameraSelector = cameraSelectorBuilder.build()

        // A binding failure, such as a device without the requested lens, is only logged; because
        // unbindAll has already run, nothing stays bound and camera keeps its earlier value.
        try {
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture!!,
                videoCapture!!
            )
        } catch (e: Exception) {
            Log.e(TAG, "Use case binding failed", e)
        }
    }


    /**
     * The flash button stays disabled whenever flashMode is -1111, whatever the value of enabled.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        setCameraButtonsEnabled(enabled)
        binding.flashButton.isEnabled = (flashMode != -1111) && enabled
        binding.stopRecordingButton.isEnabled = enabled
    }

    /**
     * Leaves out the flash and stop buttons, so recording can disable capture controls while the
     * torch and stop controls stay usable.
     */
    private fun setCameraButtonsEnabled(enabled: Boolean) {
        binding.movieButton.isEnabled = enabled
        binding.photoButton.isEnabled = enabled
        binding.doneButton.isEnabled = enabled
        binding.changeCamButton.isEnabled = enabled
    }
    /**
     * Turns a Finalize error code into a readable name for the log and toast; a code not listed,
     * for example 42, gives "Unknown(42)".
     */
    private fun getVideoErrorName(error: Int): String {
        // Access the constants directly from the VideoRecordEvent class
        return when (error) {
            VideoRecordEvent.Finalize.ERROR_NONE -> "ERROR_NONE"
            VideoRecordEvent.Finalize.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
            VideoRecordEvent.Finalize.ERROR_FILE_SIZE_LIMIT_REACHED -> "ERROR_FILE_SIZE_LIMIT_REACHED"
            VideoRecordEvent.Finalize.ERROR_INSUFFICIENT_STORAGE -> "ERROR_INSUFFICIENT_STORAGE"
            VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE -> "ERROR_SOURCE_INACTIVE"
            VideoRecordEvent.Finalize.ERROR_INVALID_OUTPUT_OPTIONS -> "ERROR_INVALID_OUTPUT_OPTIONS"
            VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED -> "ERROR_ENCODING_FAILED"
            VideoRecordEvent.Finalize.ERROR_RECORDER_ERROR -> "ERROR_RECORDER_ERROR"
            VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA -> "ERROR_NO_VALID_DATA"
            VideoRecordEvent.Finalize.ERROR_DURATION_LIMIT_REACHED -> "ERROR_DURATION_LIMIT_REACHED"
            VideoRecordEvent.Finalize.ERROR_RECORDING_GARBAGE_COLLECTED -> "ERROR_RECORDING_GARBAGE_COLLECTED"
            else -> "Unknown($error)"
        }
    }

    /**
     * Reads the DATA column, which holds a file-system path, for a MediaStore URI, and returns
     * null when the query gives no cursor.
     */
    private fun queryDataColumn(uri: Uri): String? {
        val cursor = contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
        var filePath: String? = null
        try {
            val dataIndex = cursor?.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            cursor?.moveToFirst()
            dataIndex?.let { index ->
                filePath = cursor?.getString(index)
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws because the column is missing, so the
            // cursor is always released.
            cursor?.close()
        }
        return filePath
    }

    private fun hasFlashUnit(): Boolean {
        // Returns false until a camera has been bound, so it must be called after
        // bindCameraUseCases.
        return camera?.cameraInfo?.hasFlashUnit() ?: false
    }

    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun setFlashDisabled() {
        binding.flashButton.setImageResource(R.drawable.baseline_flash_off_white_36)
        binding.flashButton.isEnabled = false
    }

    private fun exitActivity() {
        // Disables the controls first so that no capture can start while the activity is closing.
        setControlsEnabled(false)
        navigateBack()
    }

    private fun ensureLocationEnabled() {
        if (!isGpsEnabled()) {
            showLocationSettingsDialog()
        }
    }

    private fun setFlashAuto() {
        flashMode = ImageCapture.FLASH_MODE_AUTO
        binding.flashButton.setImageResource(R.drawable.baseline_flash_auto_white_36)
    }

    private fun requestPermissions() {
        permissionLauncher.launch(REQUIRED_PERMISSIONS)
    }

    /**
     * Puts PhotoStore's saved URIs under RESULT_EXTRA_KEY; finish calls it, so every way of
     * closing the activity, including the dialog's negative answer, sets this result.
     */
    private fun setActivityResult() {
        val data = Intent()
        val savedUris = PhotoStore.getSavedUris()
        data.putExtra(RESULT_EXTRA_KEY, savedUris)
        setResult(RESULT_OK, data)
    }

    private fun showLocationSettingsDialog() {
        // Uses an extra on the activity's intent as a flag, so the receiver and onStart cannot add
        // a second dialog while one is showing; handleFlag clears the flag.
        if (!intent.getBooleanExtra("showing_location_dialog", false)) {
            showInfoDialog(
                MessageDialogFragment.newInstanceWithButtons(
                    getString(R.string.turn_on_location_services_title),
                    getString(R.string.turn_on_location_services),
                    getString(R.string.location_settings),
                    getString(R.string.back)
                )
            )
            intent.putExtra("showing_location_dialog", true)
        }
    }

    private fun showRecordingState() {
        // The movieSwitcher ViewSwitcher shows child 1 during recording and child 0 otherwise.
        binding.movieSwitcher.displayedChild = 1 // Show recording views
    }

    private fun showPreviewState() {
        binding.movieSwitcher.displayedChild = 0 // Show preview views
    }

    private fun navigateBack() {
        onBackPressed()
    }

    private fun initCameraProvider() {
        // getInstance returns a future; the listener runs on the main executor, so it can touch
        // the binding.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
            // The flash unit can only be queried after binding, so the first bind uses the initial
            // flashMode and the result decides the field only from then on.
            flashMode =
                if (hasFlashUnit()) ImageCapture.FLASH_MODE_AUTO else -1111
            if (flashMode == -1111) setFlashDisabled()
            // Keeps savedFlashMode in step, so toggleFlash(true) has a base value even before the
            // first recording.
            savedFlashMode = flashMode
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Shows the time left as "00:SS" once a second. Trace: the first run at 0 s shows "00:30" and
     * leaves 29, the run at 29 s shows "00:01" and leaves 0, and the run at 30 s calls
     * stopRecording. The minutes are fixed at "00", which fits because countdownDuration is under
     * sixty.
     */
    private fun startCountdown() {
        remainingSeconds = countdownDuration
        countdownRunnable = object : Runnable {
            override fun run() {
                if (remainingSeconds > 0) {
                    val minutes = "00"
                    val seconds = remainingSeconds.toString().padStart(2, '0')

                    val timeString = "$minutes:$seconds"
                    binding.chronometer.text = timeString

                    remainingSeconds--
                    mainHandler.postDelayed(this, 1000)
                } else {
                    stopRecording() // Auto-stop after time expires
                }
            }
        }
        // Posted at once rather than delayed, so "00:30" appears as soon as recording starts.
        mainHandler.post(countdownRunnable)
    }

    /**
     * Does nothing until bindCameraUseCases has created videoCapture.
     */
    private fun startVideoRecording() {
        val currentVideoCapture = videoCapture ?: return

        // Set UI to recording state using ViewSwitcher
        isRecording = true
        // savedFlashMode keeps the photo flash mode from before the torch changes flashMode, so
        // resetRecordingUi can restore it later.
        if (flashMode != -1111) {
            savedFlashMode = flashMode
            toggleTorch()
        } else setFlashDisabled()

        setCameraButtonsEnabled(false)
        showRecordingState()

        startCountdown()

        val existingRecording = activeRecording
        // When a recording is already active, this call stops it instead of starting a new one;
        // the Finalize event that follows resets the UI.
        if (existingRecording != null) {
            existingRecording.stop()
            activeRecording = null
            isRecording = false
            return
        }

        // Prepare output options
        val name = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
            .format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            // RELATIVE_PATH exists only from API 29, so older devices use the default Movies
            // location.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/CameraX-Video")
            }
        }

        // The recorder inserts a new row into the external video collection with these values and
        // writes the video there.
        val mediaStoreOutput = MediaStoreOutputOptions.Builder(
            this.contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ).setContentValues(contentValues).build()

        // Configure the recording session
        val recordingBuilder = currentVideoCapture.output.prepareRecording(this, mediaStoreOutput)
        // Audio is added only when RECORD_AUDIO is granted; otherwise the video is recorded
        // without sound.
        if (PermissionChecker.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            recordingBuilder.withAudioEnabled()
        }

        // Events arrive on the main executor, so onVideoRecordEvent can update views directly.
        activeRecording = recordingBuilder.start(
            ContextCompat.getMainExecutor(this)
        ) { event ->
            onVideoRecordEvent(event)
        }
    }

    private fun onVideoRecordEvent(event: VideoRecordEvent) {
        // Only Finalize is acted on, and every outcome of it ends in resetRecordingUi, either at
        // once or after the location lookup.
        when (event) {
            is VideoRecordEvent.Start -> {

            }
            is VideoRecordEvent.Finalize -> {
                // lastLocation can give null when no recent fix exists; in that case the video
                // stays in MediaStore but is not passed to the view model.
                if (!event.hasError()) {

                    // Location fetching logic
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { location: Location? ->
                            if (location != null) {
                                val videoUri = event.outputResults.outputUri
                                // The view model takes a File, so the MediaStore URI is turned
                                // into a path through the DATA column; a null path skips
                                // saveVideo.
                                val videoPath = queryDataColumn(videoUri)
                                videoPath?.let { mViewModel.saveVideo(File(it), location) }

                                resetRecordingUi()
                            } else {
                                resetRecordingUi()
                                Toast.makeText(
                                    applicationContext,
                                    R.string.check_location_permissions,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        .addOnFailureListener { resetRecordingUi() }
                } else {
                    // The UI is reset before the toast, so controls come back even when recording
                    // failed.
                    resetRecordingUi()
                    val errorName = getVideoErrorName(event.error)
                    Log.e(TAG, "Video capture ends with error: ${event.error} [$errorName]")
                    Toast.makeText(
                        applicationContext,
                        errorName,
                        Toast.LENGTH_LONG
                    ).show()
                }

            }

            else -> {

            }
        }
    }

    private fun cancelCountdown() {
        // Removes any pending tick, so a stopped recording gets no late auto-stop.
        mainHandler.removeCallbacks(countdownRunnable)
    }

    /**
     * Called by the stop button and by the countdown; stop ends the recording without waiting, and
     * the Finalize event that follows resets the UI.
     */
    private fun stopRecording() {
        activeRecording?.stop()
        activeRecording?.close()
        activeRecording = null
    }

    private fun resetRecordingUi() {
        // close runs again here because this path is also reached when the recorder ends the
        // recording itself, for example after an error.
        activeRecording?.close()
        activeRecording = null
        setControlsEnabled(true)
        cancelCountdown()
        showPreviewState() // Switch back to the preview view
        binding.chronometer.text = "--:--" // Reset timer text
        // The torch is turned off first, so toggleFlash(true) turns the inverted torch value in
        // flashMode back into a photo flash mode and rebinds.
        camera?.cameraControl?.enableTorch(false) // Turn off torch
        toggleFlash(true)
        isRecording = false
    }

    /**
     * Disables the controls for the duration of the capture so a second tap cannot start another
     * capture, and re-enables them on each exit path below.
     */
    private fun takePhoto() {
        isRecording = false
        setControlsEnabled(false)
        // If the camera has not been bound yet there is nothing to capture, so the controls are
        // re-enabled right away.
        val imageCapture = imageCapture ?: run { setControlsEnabled(true); return }
        val name = SimpleDateFormat(FILENAME_FORMAT, Locale.US)
            .format(System.currentTimeMillis()) + ".jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Tournament_Photos")
            }
        }
        // The JPEG goes to a file in mOutputDirectory named after the millisecond timestamp.
        val photoFile = File(mOutputDirectory, name)
        val metadata = ImageCapture.Metadata().apply {
            // Front-camera photos are saved mirrored, matching what the preview shows.
            isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
        }
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        imageCapture.takePicture(
            outputOptions, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    val msg = "Photo capture failed: ${exc.message}"
                    Log.e(TAG, msg, exc)
                    Toast.makeText(
                        applicationContext, msg,
                        Toast.LENGTH_LONG
                    ).show()
                    setControlsEnabled(true)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val msg = "Photo capture succeeded: ${output.savedUri}"
                    Log.d(TAG, msg)
                    // The shutter sound plays only after the file has been written.
                    FDApplication.instance.playSound(R.raw.shutter)
                    // Location fetching logic
                    if (ContextCompat.checkSelfPermission(
                            this@CameraKitKotlinActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            this@CameraKitKotlinActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        setControlsEnabled(true)
                        return
                    }
                    // The lookup finishes later, so the setControlsEnabled(true) after it runs
                    // before this listener fires.
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { location: Location? ->
                            if (location != null) {
                                mViewModel.savePhoto(photoFile, location)
                                setControlsEnabled(true)
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    R.string.check_location_permissions,
                                    Toast.LENGTH_LONG
                                ).show()
                                setControlsEnabled(true)
                            }
                        }
                    setControlsEnabled(true)
                }
            })
    }

    /**
     * With isStillImage false, a tap cycles AUTO, ON, OFF. With true, it undoes the torch value
     * that recording left in flashMode. Trace: the user picks ON, recording enables the torch and
     * flashMode becomes OFF, and savedFlashMode is ON, so this restores ON; had the user picked
     * AUTO, the same OFF goes back to AUTO. When flashMode is -1111 no branch matches and only the
     * rebind runs.
     */
    private fun toggleFlash(isStillImage: Boolean = false) {
        if (isStillImage) {
            // Maps the torch state left by recording back to a photo flash mode
            when (flashMode) {
                ImageCapture.FLASH_MODE_AUTO -> {
                    setFlashAuto()
                }
                ImageCapture.FLASH_MODE_ON -> {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                    binding.flashButton.setImageResource(R.drawable.baseline_flash_off_white_36)
                }
                ImageCapture.FLASH_MODE_OFF -> {
                    if (savedFlashMode == ImageCapture.FLASH_MODE_AUTO) setFlashAuto()
                    else {
                        flashMode = ImageCapture.FLASH_MODE_ON
                        binding.flashButton.setImageResource(R.drawable.baseline_flash_on_white_36)
                    }
                }
            }
        } else {
            // Cycles AUTO -> ON -> OFF -> AUTO
            when (flashMode) {
                ImageCapture.FLASH_MODE_AUTO -> {
                    flashMode = ImageCapture.FLASH_MODE_ON
                    binding.flashButton.setImageResource(R.drawable.baseline_flash_on_white_36)
                }
                ImageCapture.FLASH_MODE_ON -> {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                    binding.flashButton.setImageResource(R.drawable.baseline_flash_off_white_36)
                }
                ImageCapture.FLASH_MODE_OFF -> {
                    setFlashAuto()
                }
            }
        }
        // Keeps savedFlashMode equal to the chosen photo mode, so the next recording and reset
        // start from it.
        savedFlashMode = flashMode

        // Rebind use cases with updated flash mode
        bindCameraUseCases()
    }
    /**
     * Switches the torch by the inverted encoding: AUTO or ON turns it on, and OFF, meaning the
     * torch is on, turns it off. Each tap during recording therefore flips it. With -1111 nothing
     * happens.
     */
    private fun toggleTorch() {
        when (flashMode) {
            ImageCapture.FLASH_MODE_AUTO, ImageCapture.FLASH_MODE_ON -> {
                enableTorch()
            }
            ImageCapture.FLASH_MODE_OFF ->  {
                disableTorch()
            }
        }
    }

    // While recording, FLASH_MODE_OFF marks the torch as on and FLASH_MODE_ON marks it as off
    private fun enableTorch() {
        flashMode = ImageCapture.FLASH_MODE_OFF
        binding.flashButton.setImageResource(R.drawable.baseline_flash_on_white_36)
        // When no camera is bound, only the icon and flashMode change.
        camera?.cameraControl?.enableTorch(true)
    }

    private fun disableTorch() {
        flashMode = ImageCapture.FLASH_MODE_ON
        binding.flashButton.setImageResource(R.drawable.baseline_flash_off_white_36)
        camera?.cameraControl?.enableTorch(false)
    }

    fun showInfoDialog(fragment: DialogFragment) {
        val f = fragment
        // A dialog that cannot be cancelled forces an answer through handleFlag.
        f.isCancelable = false
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(fragment, "infoDialog")
        fragmentTransaction.commit()
    }

    override fun handleValue(dialog: DialogFragment?, value: Any?): Boolean {
        // Not used
        return false
    }

    override fun handleIndex(dialog: DialogFragment?, index: Int): Boolean {
        // Not used
        return false
    }

    override fun onHandled(dialog: DialogFragment?) {
        // Not used
    }

    override fun finish() {
        // Sets the result before super.finish, so the caller receives the URIs however the
        // activity closes.
        setActivityResult()
        super.finish()
    }
    /**
     * true opens the system location settings and keeps the activity; false closes it. Both clear
     * the intent flag, so the dialog can appear again later.
     */
    override fun handleFlag(dialog: DialogFragment, flag: Boolean): Boolean {
        if (flag) {
            val gpsOptionsIntent = Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
            )
            startActivity(gpsOptionsIntent)
            dialog.dismiss()
            intent.putExtra("showing_location_dialog", false)
        } else {
            dialog.dismiss()
            intent.putExtra("showing_location_dialog", false)
            finish()
        }
        return false
    }

    override fun handleText(dialog: DialogFragment?, text: String?): Boolean {
        // Not used
        return false
    }

    override fun canHandle(dialog: DialogFragment?): Boolean {
        // Not used
        return false
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.photo_btn -> takePhoto()
            // Flash taps switch the torch during recording and change the photo flash mode
            // otherwise.
            R.id.flash_btn -> if (isRecording) toggleTorch() else toggleFlash()
            R.id.changecam_btn -> {
                // Any lens other than front becomes front, and front becomes back; the rebind
                // below then opens that camera.
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
                // Re-bind use cases to update selected camera
                bindCameraUseCases()
            }
            R.id.movie_btn -> startVideoRecording()
            // This stops only the active recording; the Finalize event brings the preview views
            // back.
            R.id.stop_recording -> stopRecording()
            R.id.done_btn -> exitActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initCameraProvider's asynchronous bind and before the
        // click listeners are attached.
        binding = CameraKitActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mViewModel = ViewModelProvider(this)[CameraViewModel::class.java]
        // Clears the stored URIs, so the result sent from finish holds only the items saved after
        // this point.
        PhotoStore.resetSaved()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mOutputDirectory = getOutputDirectory(this)
        // When permissions are missing, the camera opens later from permissionLauncher's callback,
        // and only if they are granted.
        if (hasAllPermissions()) {
            initCameraProvider()
        } else {
            requestPermissions()
        }
        bindClickListeners()
        cameraExecutor = Executors.newSingleThreadExecutor() // Initialize executor
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown() // Shutdown executor
    }

    override fun onStart() {
        // Checks the current GPS state first, because the receiver registered next reacts only to
        // later changes.
        ensureLocationEnabled()
        registerReceiver(locationReceiver, IntentFilter(providersChangedAction))
        super.onStart()
    }

    override fun onStop() {
        // Paired with the registration in onStart, so the receiver is never registered twice.
        unregisterReceiver(locationReceiver)
        super.onStop()
    }
    companion object {
        private const val TAG = "CameraKitKotlinActivity"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        /**
         * Location permissions are not required here; takePhoto checks them on its own.
         * WRITE_EXTERNAL_STORAGE is added only on API 28 and below.
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        ).apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()

        /**
         * Uses a folder named after the app inside the first external media directory, and falls
         * back to internal filesDir when there is no such directory or the folder could not be
         * created.
         */
        fun getOutputDirectory(context: Context): File {
            val appContext = context.applicationContext
            val mediaDir = context.externalMediaDirs.firstOrNull()?.let {
                File(it, appContext.resources.getString(R.string.app_name)).apply { mkdirs() }
            }
            // exists() rather than the result of mkdirs, so a folder that already existed is
            // accepted.
            return if (mediaDir != null && mediaDir.exists()) mediaDir else appContext.filesDir
        }
    }

    /**
     * The camera starts on the back lens; the changecam button flips it, and only
     * bindCameraUseCases applies the change.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Extra key under which setActivityResult returns the saved URIs.
     */
    private val RESULT_EXTRA_KEY = "files"
}
