package data;

import static org.junit.Assert.assertNull;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.utils.SyncUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;

import standin.BackendStandIn;

/**
 * Runs the app against the backend stand-in: the api_base_url preference points it there.
 */
public abstract class BackendTest extends AppTest {
    protected static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = BackendStandIn.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void useServer() {
        FDApplication.getInstance().getSharedPreferences("LorveBexPrefs", 0).edit()
                .putString("api_base_url", server.baseUrl()).commit();
    }

    /** Signs in as the login task does: stores the key, then downloads the user. */
    protected static void signIn(long userId) {
        SyncUtils.setUserKey(server.tokenOf(userId));
        assertNull(SyncUtils.syncUserData());
    }
}
