package data;

import com.lorvebex.android.room.FDRoomDatabase;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import w7.UserPreferences;

/**
 * Robolectric creates a new application for each test, but the app's statics live on: the caches
 * are dropped (and the preferences re-pointed) before a test, and EventBus's default instance, which FDApplication.onCreate
 * installs once per process, after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void dropCaches() {
        FDRoomDatabase.Companion.setInstance(null);
        AppSettings.invalidateCache();
        UserManager.invalidateUser();
        new UserPreferences(); // points the shared preferences at this test's application
    }

    @After
    public void dropDefaultEventBus() throws ReflectiveOperationException {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
