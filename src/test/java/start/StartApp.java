package start;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvebex.android.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import account.ScreenTest;
import w7.UserPreferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the app under Robolectric against
 * the backend stand-in, as the launcher would, follows the activities it starts, and prints the
 * activity and the screen that came up. -Dstart.signedIn=true starts with a stored, signed-in user.
 */
public class StartApp extends ScreenTest {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.signedIn")) {
            signIn(server.createUser("angler@example.com", "secret123", "Ann", "Angler"));
            new UserPreferences().setShowTutorialMedia(true);
        }
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            activity = controller.setup().get();
            idle();
        }
        Fragment screen = activity instanceof FragmentActivity ? StartTest.screenOf((FragmentActivity) activity) : null;
        System.out.println("Backend stand-in: " + server.baseUrl());
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Fragment: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }
}
