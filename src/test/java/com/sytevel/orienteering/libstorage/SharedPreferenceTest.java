/*
 * Runs under Robolectric and sets up the storage singleton and then the secure singleton with the
 * application context. It then checks two things through a named preference: values written with
 * putIntoEncrypt read back intact, while a plain get of the same key returns a non-empty,
 * different stored form. It also checks that values written with putByUser are kept apart by the
 * session string they are keyed with.
 */
package com.sytevel.orienteering.libstorage;

import android.content.Context;

import com.sytevel.orienteering.libsecure.ILibSecureContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The storage and secure libraries set up as MainApplication sets them up: encrypted values go
 * through libOtSecure and read back; values kept per user stay apart.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both singletons are set up before each test, and the tests reach preferences only
        // through the storage factory.
        ILibStorageContract.Factory.getSingleInstance().init(context);
        ILibSecureContract.Factory.getSingleInstance().init(context, "stg");
    }

    @Test
    public void encryptedValueReadsBackAndIsNotStoredPlain() {
        ISharedPreference preference = ILibStorageContract.Factory.getSingleInstance()
                .getSharedPreference(context, "auth");
        preference.putIntoEncrypt("sessionKey", "会话-0123456789");

        assertEquals("会话-0123456789", preference.getFromEncrypt("sessionKey", ""));
        // A plain get reads what was stored under the key, so it must differ from the text that
        // went in.
        String stored = preference.get("sessionKey", "");
        assertNotEquals("", stored);
        assertNotEquals("会话-0123456789", stored);
        // A key that was never written gives back the default.
        assertEquals("", preference.getFromEncrypt("missing", ""));
    }

    @Test
    public void oneUsersValueIsNotAnothers() {
        ISharedPreference preference = ILibStorageContract.Factory.getSingleInstance()
                .getSharedPreference(context, "main");
        preference.putByUser("session-a", "task", "{\"type\":\"Run\"}");

        assertEquals("{\"type\":\"Run\"}", preference.getByUser("session-a", "task", ""));
        // The same key read under another session gives the default, not the value of session-a.
        assertEquals("", preference.getByUser("session-b", "task", ""));
    }
}
