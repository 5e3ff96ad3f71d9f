/*
 * Checks where the launcher activity sends a session. With no signed-in user it shows its own
 * start screen and starts nothing else. A signed-in user is passed on to the content activity,
 * which opens the home screen. Each test builds the activity through Robolectric's full setup and
 * then inspects the fragment in the content frame.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvebex.android.R;
import com.lorvebex.android.activity.ContentActivity;
import com.lorvebex.android.activity.StartActivity;
import com.lorvebex.android.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import account.ScreenTest;
import app.base.HomeFragment;
import app.base.StartFragment;
import w7.UserPreferences;

/** The launcher's StartActivity routes the session. */
public class StartTest extends ScreenTest {

    /**
     * Reads whichever fragment sits in the content frame, or null if none is attached, so the
     * instanceof checks below also fail when no screen came up.
     */
    static Fragment screenOf(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void loggedOutUserSeesTheStartScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();

        assertTrue(screenOf(start) instanceof StartFragment);
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void loggedInUserGoesToHome() {
        signIn(server.createUser("ann@example.com", "secret123", "Ann", "Lee"));
        new UserPreferences().setShowTutorialMedia(true);
        assertTrue(UserManager.isUserLoggedIn());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The intent is read straight after setup with no idle, so the launcher has already
        // started the content activity and is finishing by the time it is created.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The content activity is built from the intent the launcher sent, so it gets the same
        // extras it would get on a device.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        idle();
        assertTrue(screenOf(content) instanceof HomeFragment);
    }
}
