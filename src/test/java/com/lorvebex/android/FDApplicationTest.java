/*
 * Checks what FDApplication.onCreate leaves behind once Robolectric starts the application: the
 * static instance is the running application, the Room database stores and returns a tournament, a
 * region lookup turns a state code into a name, and Firebase has a default app.
 */
package com.lorvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.FirebaseApp;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.room.FDRoomDatabase;
import com.lorvebex.android.utils.RegionUtils;

import org.junit.Test;

import data.AppTest;
import org.robolectric.RuntimeEnvironment;

/** The application as Robolectric starts it from the manifest, with its onCreate run. */
public class FDApplicationTest extends AppTest {

    @Test
    public void onCreateSetsUpStorageRegionsAndFirebase() {
        assertSame(RuntimeEnvironment.getApplication(), FDApplication.getInstance());

        Tournament tournament = new Tournament();
        tournament.setId(7);
        tournament.setName("Bass Open");
        tournament.setCategories(java.util.Collections.emptyList());
        // The tournament is written through the same secondary DAO that is then used to read it
        // back by id.
        FDRoomDatabase.Companion.getInstance().getSecondaryDao().insert(tournament);
        assertEquals("Bass Open", FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(7).getName());

        assertEquals("Texas", RegionUtils.getStateByCode("TX", "US").getName());
        // FirebaseApp.getInstance throws IllegalStateException when no default app was set up, so
        // reaching this assertion shows that onCreate initialised Firebase.
        assertEquals("000000000000", FirebaseApp.getInstance().getOptions().getGcmSenderId());
    }
}
