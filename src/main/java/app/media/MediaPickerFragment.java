/*
 * Lets a fragment launch the in-app camera activity and collect the files it returns. launchCamera
 * starts the camera with request code 1, and onActivityResult matches that code when the result
 * comes back. It reads the file list, or falls back to the single result URI, and hands any
 * non-empty list to handleSelectedFiles, which subclasses override.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorvebex.android.activity.camera.CameraKitKotlinActivity;
import com.lorvebex.android.utils.Logs;
import com.yalantis.ucrop.UCrop;

import app.base.TournamentFragment;
import app.model.BaseFlags;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaPickerFragment<FT extends BaseFlags> extends TournamentFragment<FT> {
	public static final String TAG = Logs.tagFor(MediaPickerFragment.class);


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.v(TAG, "onActivityResult " + MediaPickerFragment.this.toString() + " activity: " + getActivity());
        switch (resultCode) {
            case Activity.RESULT_OK:


                switch (requestCode) {
                    // Request code 1 is the one launchCamera uses, so only camera results reach
                    // this branch.
                    case 1: // Camera
                        ArrayList<String> filez = intent.getStringArrayListExtra("files");
                        // If there is no "files" list, the single data URI becomes a one-element
                        // list, so both result forms reach the same handler.
                        if (filez == null && intent.getData() != null) {
                            filez = new ArrayList<String>();
                            filez.add(intent.getData().toString());
                        }
                        if (filez != null && filez.size() > 0) {
                            handleSelectedFiles(filez);
                        }
                        break;
                }
                break;
            case UCrop.RESULT_ERROR:
                Toast.makeText(getActivity(), "resultCode == UCrop.RESULT_ERROR", Toast.LENGTH_SHORT).show();
                break;
        }


    }

    /**
     * Does nothing by default; it is called only with a non-empty list.
     */
    protected void handleSelectedFiles(List<String> filez) {
    }

    protected void openCamera() {
        launchCamera();
    }

    protected void launchCamera() {
        Intent myIntent = new Intent(getActivity(), CameraKitKotlinActivity.class);


        // This request code must stay equal to the case label in onActivityResult, or results will
        // be ignored.
        startActivityForResult(myIntent, 1);
    }

}
