/*
 * Drives the camera activity on its own. Camera, audio and fine-location permissions are granted
 * and a last known location is set. One press of the photo button then stores a non-empty file and
 * records it in the files table with the coordinates. The file's uri comes back as the activity
 * result once the activity finishes. The assertions read both the result intent and the content
 * provider.
 */
package submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.camera.CameraKitKotlinActivity;
import com.lorvebex.android.provider.ProviderContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import data.AppTest;

/** The camera screen: a photo taken is stored, queued for upload with its place, and handed back. */
public class CaptureTest extends AppTest {

    @Test
    public void photoIsQueuedWithItsLocationAndReturned() {
        FDApplication app = FDApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // These coordinates are the ones later expected in the provider row, to within 0.0001.
        lastLocation(44.5, -93.25);
        CameraKitKotlinActivity camera = Robolectric.buildActivity(CameraKitKotlinActivity.class).setup().get();

        camera.findViewById(R.id.photo_btn).performClick();
        // Runs the work the click posted to the main looper, so the photo is written before the
        // activity is finished.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the camera finishes it (Robolectric's back press skips the activity's finish()).
        camera.finish();

        List<String> returned = shadowOf(camera).getResultIntent().getStringArrayListExtra("files");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(1, returned.size());
        assertTrue(new File(Uri.parse(returned.get(0)).getPath()).length() > 0);
        // The query has no selection, and only the first row is checked; that row is this photo's
        // as long as no other file has been recorded.
        try (Cursor files = app.getContentResolver().query(ProviderContract.FileColumns.CONTENT_URI,
                new String[]{"uri", "latitude", "longitude"}, null, null, null)) {
            files.moveToFirst();
            assertEquals(returned.get(0), files.getString(0));
            assertEquals(44.5, files.getDouble(1), 0.0001);
            assertEquals(-93.25, files.getDouble(2), 0.0001);
        }
    }
}
