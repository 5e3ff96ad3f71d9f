/*
 * Base for screens that let the user pick an image from the gallery or take one with the camera,
 * then crop it to a square. pickImage checks the read-images permission and opens a chooser with a
 * camera entry. onActivityResult sends the picked or captured image to startCrop; UCrop's result
 * comes back to onActivityResult and reaches the subclass through onImageCropped. cameraImagePath
 * is the state shared by these steps: createImageFile sets it before the camera runs, it is saved
 * and restored with the instance state, and it is cleared once the captured photo goes to
 * cropping.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.base.TournamentSupportFragment;
import app.model.BaseFlags;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ImagePickerFragment<FT extends BaseFlags> extends TournamentSupportFragment<FT> {

  private static final String TAG = Logs.tagFor(ImagePickerFragment.class);
  private String cameraImagePath;
  private androidx.appcompat.app.AlertDialog permissionDialog;
  private static final String STATE_CAMERA_IMAGE_PATH = "camera_image_path";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The field is filled from the bundle only while it is still null, so a path already set on
    // this instance wins. This lets the camera target survive the fragment being recreated while
    // the camera app is in front.
    if (savedInstanceState != null && cameraImagePath == null) {
      cameraImagePath = savedInstanceState.getString(STATE_CAMERA_IMAGE_PATH);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(STATE_CAMERA_IMAGE_PATH, cameraImagePath);
  }

  /**
   * When UCrop put no throwable in the result, a generic toast replaces the error message.
   */
  private void handleCropError(Intent result) {
    final Throwable cropError = UCrop.getError(result);
    if (cropError != null) {
      Log.e(TAG, "handleCropError: ", cropError);
      Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
    }
  }

  protected void handleCropResult(Intent result) {
    final Uri resultUri = UCrop.getOutput(result);
    if (resultUri != null) {
      onImageCropped(resultUri);
    } else {
      Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
    }
  }

  protected abstract void onImageCropped(Uri uri);

  /**
   * Adds the camera as an extra chooser entry. Creating the file also records cameraImagePath; if
   * that throws, a toast is shown and the chooser offers only the gallery choices.
   */
  private void addCameraIntents(Intent galleryIntent) {
    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File file;
    try {
      file = createImageFile();
    } catch (IOException e) {
      Toast.makeText(getActivity(), "Could not create a file", Toast.LENGTH_LONG).show();
      return;
    }

    if (file != null) {
      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(getActivity(), file));
      galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {captureIntent});
    }
  }

  /**
   * The output is named with the time to the second (yyyyMMdd_HHmmss) in the cache directory, so
   * two crops started in the same second share a file. Passing this fragment to start makes UCrop
   * deliver its result here under UCrop.REQUEST_CROP.
   */
  private void startCrop(Uri uri) {
    final String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    final String destinationFileName = "UserCroppedImage_" + date + ".png";

    final Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName));
    final UCrop crop = UCrop.of(uri, destination);

    applyCropOptions(applyAspectRatio(crop)).start(getActivity(), this);
  }

  /**
   * Output is PNG at quality 100 under a circular dimmed overlay with a 2 by 2 grid and no frame.
   * Freestyle cropping is off, so the user cannot change the ratio set in applyAspectRatio.
   */
  private UCrop applyCropOptions(UCrop crop) {
    final UCrop.Options uCropOptions = new UCrop.Options();
    uCropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
    uCropOptions.setCompressionQuality(100);
    uCropOptions.setHideBottomControls(false);
    uCropOptions.setFreeStyleCropEnabled(false);
    uCropOptions.setMaxScaleMultiplier(5);
    uCropOptions.setDimmedLayerColor(Color.DKGRAY);
    uCropOptions.setCircleDimmedLayer(true);
    uCropOptions.setShowCropFrame(false);
    uCropOptions.setCropGridColor(Color.DKGRAY);
    uCropOptions.setCropGridColumnCount(2);
    uCropOptions.setCropGridRowCount(2);
    uCropOptions.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.white_shaded));
    uCropOptions.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.status_bar));
    uCropOptions.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.accent));
    uCropOptions.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.dark_grey));
    return crop.withOptions(uCropOptions);
  }

  /**
   * A 1:1 ratio with a 400 by 400 cap means the result is a square at most 400 pixels a side.
   */
  private UCrop applyAspectRatio(UCrop crop) {
    return crop.withAspectRatio(1, 1)
        .withMaxResultSize(400, 400);
  }

  /**
   * createTempFile makes an empty file with a unique name that starts with user_photo and ends in
   * .jpg. Storing its path here is the side effect that onActivityResult relies on for camera
   * results.
   */
  private File createImageFile() throws IOException {
    final File userPhotosDirectory = FDApplication.getInstance().getUserPhotosDirectory();
    final File image = File.createTempFile("user_photo", ".jpg", userPhotosDirectory);
    cameraImagePath = image.getAbsolutePath();
    return image;
  }

  protected void pickImage() {
    // First check if the permission to read images is granted
    String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    // When the permission is missing, this call only requests it with a rationale under request
    // code 101 and opens no picker.
    if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
      permissionDialog = AppUtils.requestPermissionWithRationale(getActivity(), permission, getString(com.lorvebex.android.R.string.permission_read_storage_rationale), 101);
    } else {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);

      // The GET_CONTENT intent is wrapped in a chooser so the camera intent can be added.
      // RESULT_FIRST_USER serves as the request code that onActivityResult matches.
      Intent destIntent = Intent.createChooser(
          intent, getString(R.string.label_select_picture));
      addCameraIntents(destIntent);
      startActivityForResult(destIntent, Activity.RESULT_FIRST_USER);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == Activity.RESULT_FIRST_USER) {
        // A camera capture written to EXTRA_OUTPUT returns no data URI, so an empty result with a
        // stored path is treated as a photo. The file is passed to the media scanner and cropped,
        // and the path is cleared.
        if (data == null || data.getData() == null) {
          if (cameraImagePath != null) {
            FDApplication.getInstance().scanMediaPath(cameraImagePath);
            startCrop(Uri.fromFile(new File(cameraImagePath)));
            cameraImagePath = null;
          } else {
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
          }
        } else {
          Uri selectedUri = data.getData();
          if (selectedUri != null) {
            startCrop(selectedUri);
          } else {
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
          }
        }
      } else if (requestCode == UCrop.REQUEST_CROP) {
        handleCropResult(data);
      }
    }
    // Checked outside the RESULT_OK branch and for any request code, because UCrop reports
    // failures with its own result code.
    if (resultCode == UCrop.RESULT_ERROR) {
      handleCropError(data);
    }
  }

}
