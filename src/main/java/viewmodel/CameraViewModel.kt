package viewmodel

import android.location.Location
import androidx.lifecycle.ViewModel
import app.photo.PhotoStore
import java.io.File

/**
 * Keeps what the camera captures: each photo or video is queued for upload with the place it was
 * taken, and its uri joins the ones the camera returns.
 */
class CameraViewModel : ViewModel() {

    fun savePhoto(file: File, location: Location) {
        PhotoStore.savePhoto(file, location)
    }

    fun saveVideo(file: File, location: Location) {
        PhotoStore.saveFile(file, location)
    }
}
