/*
 * Application object that sets up process-wide services and hands out shared helpers. Its
 * constructor stores itself in the companion's instance, so getInstance, context and the
 * album-name getters work only once Android has created the application. onCreate then wires
 * RxJava error reporting, the default EventBus, CSV disk logging, Firebase, ads, region data,
 * Fresco and the Room database. Other code calls it to start the update service now or after a
 * delay on a main-looper Handler, to play short sounds through one MediaPlayer, and to find and
 * media-scan photo directories.
 */
package com.lorvebex.android

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.media.OutputFileFactory
import app.media.PictureFileFactory
import history.MediaCallback
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.lorvebex.android.provider.LorveBexDbHelper
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.service.BaseFDIntentService
import com.lorvebex.android.service.CheckAndUpdateIntentService
import com.lorvebex.android.utils.AppSettings
import com.lorvebex.android.utils.CrashReporter
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.RegionUtils
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.orhanobut.logger.CustomCSVFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.Logger
import events.HeaderAction
import org.greenrobot.eventbus.EventBus
import io.reactivex.plugins.RxJavaPlugins
import java.io.File

class FDApplication: BaseLocationTrackingApplication(), MediaPlayer.OnCompletionListener {
  /**
   * Holds the latest player; playSound replaces it on each call, and onCompletion releases it once
   * playback ends.
   */
  private var soundPlayer: MediaPlayer? = null
  var mediaCallback: MediaCallback? = null
  /**
   * Resolves album names to directories for both photo-directory getters.
   */
  private var storageResolver: OutputFileFactory = PictureFileFactory()

  val fileProviderAuthority: String = "com.lorvebex.android.fileprovider"

  /**
   * Runs at construction, before onCreate, so the companion's instance is set as soon as the
   * object exists.
   */
  init {
    instance = this
  }
  
  val appName: String
    get() = getString(applicationInfo.labelRes)

  /**
   * Creates the helper on the first call and caches it in the companion, so later callers share
   * that instance.
   */
  fun getContentHelper(): LorveBexDbHelper {
    if (contentHelper == null) {
      contentHelper = LorveBexDbHelper(this)
    }

    return contentHelper as LorveBexDbHelper
  }

  override fun onCreate() {
    super.onCreate()

    // Errors that RxJava sends to its global handler go to the crash reporter; a null throwable is
    // dropped.
    RxJavaPlugins.setErrorHandler { t: Throwable? -> t?.let { CrashReporter.recordThrowable(it) } }

    // installDefaultEventBus throws if a default bus already exists, so this must run before
    // anything calls EventBus.getDefault().
    EventBus.builder().addIndex(HeaderAction()).installDefaultEventBus()

    // Logger lines go to the CSV log that Settings shares.
    Logger.addLogAdapter(DiskLogAdapter(CustomCSVFormatStrategy(getExternalFilesDir(null) ?: filesDir)))

    // fromResource returns null when the resources lack Firebase values, hence the safe calls in
    // the log line.
    val options : FirebaseOptions? = FirebaseOptions.fromResource(this)

    // The API key itself is not written to the log
    Log.w(TAG, "FirebaseAPIKey [${if (options?.apiKey != null) "***" else null}] appId ${options?.applicationId} GCM Sender [${options?.gcmSenderId}]")

    FirebaseApp.initializeApp(this)

    MobileAds.initialize(this) {
    }

    RegionUtils.initCountries(this)
    RegionUtils.initProfileCountries(this)

    val frescoConfig = ImagePipelineConfig.newBuilder(applicationContext)
      .setDownsampleEnabled(true)
      .setMemoryChunkType(1)
      .setImageTranscoderType(1)

    Fresco.initialize(
      this,
      frescoConfig.build(),
      null,
      false
    )

    FDRoomDatabase.getInstance()

  }

  fun startUpdateService(deviceId: String?) {
    BaseFDIntentService.startService(this, deviceId, CheckAndUpdateIntentService::class.java)
  }

  fun startUpdateServiceWithExtras(deviceId: String?, extras: Bundle?) {
    BaseFDIntentService.startServiceWithExtras(this, deviceId, CheckAndUpdateIntentService::class.java, extras)
  }

  private fun createSoundPlayer(soundId: Int) {
    soundPlayer = MediaPlayer.create(this, soundId)
  }

  fun playSound(soundId: Int) {
    val enabled = AppSettings.isSoundEnabled()
    Log.v(TAG, "is sound enabled : $enabled")
    if (!enabled) return
    try {
      // isPlaying throws IllegalStateException on a released player, for example one released by
      // onCompletion; the catch below absorbs that.
      if (soundPlayer != null && soundPlayer!!.isPlaying()) {
        if (soundPlayer != null) {
          soundPlayer!!.stop()
        }
        if (soundPlayer != null) {
          soundPlayer!!.reset()
        }
        if (soundPlayer != null) {
          soundPlayer!!.release()
        }
      }
    } catch (e: IllegalStateException) {
      Log.v(TAG, "called isPlaying when soundPlayer is released")
    }

    // MediaPlayer.create returns null when the sound cannot be prepared, hence the null checks
    // that follow.
    createSoundPlayer(soundId)

    if (soundPlayer != null) {
      // Makes onCompletion reset and release this player when playback ends.
      soundPlayer!!.setOnCompletionListener(this)
    }

    if (soundPlayer != null) {
      soundPlayer!!.start()
    }
  }

  /**
   * Get the directory for the user photos album.
   */
  val userPhotosDirectory: File?
    get() {
      // Gives null when storage is not mounted, when createFile gives null, or when the directory
      // cannot be created.
      var file: File? = null
      if ("mounted" == Environment.getExternalStorageState()) {
        file = storageResolver.createFile(userPhotosAlbumName)
        // mkdirs also returns false for a directory that already exists, so exists() separates
        // that case from a real failure.
        if (file != null && !file.mkdirs() && !file.exists()) {
          Log.d("CameraSample", "failed to create directory")
          return null
        }
      } else {
        Log.v(
          getString(R.string.app_name),
          "External storage is not mounted READ/WRITE."
        )
      }
      return file
    }

  /**
   * Get the directory for the app's photo album.
   */
  val albumDirectory: File?
    get() {
      var file: File? = null
      if ("mounted" == Environment.getExternalStorageState()) {
        file = storageResolver.createFile(albumName)
        if (file != null) {
          if (!file.mkdirs() && !file.exists()) {
            val failMsg = "Failed to create directory for storing photos"
            Logger.d(failMsg)
            // Toast.makeText needs a thread with a Looper, so this getter must be read from such a
            // thread.
            Toast.makeText(FDApplication.instance, failMsg, Toast.LENGTH_LONG).show()
            return null
          }
        }
      } else {
        val failMsg = "External storage is not mounted READ/WRITE."
        Logger.d(failMsg)
        Toast.makeText(FDApplication.instance, failMsg, Toast.LENGTH_LONG).show()
      }
      return file
    }

  fun scanMediaUri(uri: Uri?) {
    // The broadcast asks the media scanner to index the file so it shows up in galleries.
    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    mediaScanIntent.data = uri
    sendBroadcast(mediaScanIntent)
  }

  fun scanMediaPath(path: String) {
    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    val uri = Uri.fromFile(File(path))
    mediaScanIntent.data = uri
    sendBroadcast(mediaScanIntent)
  }

  /**
   * After this release, the next playSound call finds a released player, and its isPlaying call
   * throws and is caught.
   */
  override fun onCompletion(mp: MediaPlayer) {
    mp.reset()
    mp.release()
  }

  fun scheduleUpdate(updateFrequency: Int, deviceId: String?) {
    // A negative frequency returns early and leaves any pending update in place.
    if (updateFrequency < 0) {
      return
    }

    val mainHandler = obtainMainHandler()
    // Passing null clears everything queued on the shared handler, so only the latest schedule
    // survives, along with any other posts made through obtainMainHandler.
    mainHandler.removeCallbacksAndMessages(null)
    // The delay is in seconds, so 60 gives 60000 ms; the product is computed as Int, so values
    // above 2147483 wrap before toLong.
    mainHandler.postDelayed({ startUpdateService(deviceId) }, (updateFrequency * 1000).toLong())
  }

  companion object {
    private var mainHandler: Handler? = null
    private var contentHelper: LorveBexDbHelper? = null
    private val TAG: String = Logs.tagFor(FDApplication::class.java)

    @JvmStatic
    fun getInstance(): FDApplication {
      // Throws UninitializedPropertyAccessException if called before the application object is
      // constructed.
      return instance
    }

    /** Null before the application object exists, e.g. in code that runs outside the app. */
    fun getInstanceOrNull(): FDApplication? {
      // Checking isInitialized reads the lateinit field without throwing.
      return if (::instance.isInitialized) instance else null
    }

    /** The application context, for code that has no context of its own. */
    val context: Context
      get() = getInstance().applicationContext

    val albumName: String
      get() = getInstance().getString(R.string.album_name)

    /**
     * Assigned in init; lateinit makes getInstance throw rather than return null before then.
     */
    internal lateinit var instance: FDApplication

    /**
     * The handler binds to the main looper, whichever thread calls first.
     */
    fun obtainMainHandler(): Handler = mainHandler ?: run {
      // The handler uses the main looper, so posted callbacks run on the main thread whichever
      // thread first called this.
      mainHandler = Handler(Looper.getMainLooper())
      mainHandler!!
    }

    val userPhotosAlbumName: String
      get() = getInstance().getString(R.string.user_photos_album_name)
  }

}
