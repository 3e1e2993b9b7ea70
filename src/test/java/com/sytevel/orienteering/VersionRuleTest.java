/*
 * Checks UpgradeManager's version order by rewriting the app's own versionName in Robolectric's
 * package manager and reading the verdict off the app's event bus. check() starts each call with
 * an empty reference, subscribes before calling checkUpdate, waits for the answer and
 * unsubscribes, leaving no listener behind for the next call.
 */
package com.sytevel.orienteering;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.upgrade.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

import static com.sytevel.orienteering.MainJobsSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The version order the update check rests on, against the stand-in's 1.1.0 (at least 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class VersionRuleTest {

    /** Versions compare part by part as numbers: 1.0.10 is older than 1.1.0, 1.10.0 newer. */
    @Test
    public void updateFollowsTheNumericOrderOfVersions() throws Exception {
        // Called only so the update check has a server to ask.
        AppTestSupport.server();
        assertEquals(UpgradeManager.VersionNode.TYPE_OPTION, check("1.0.10"));
        assertEquals(UpgradeManager.VersionNode.TYPE_NONE, check("1.1.0"));
        assertEquals(UpgradeManager.VersionNode.TYPE_NONE, check("1.10.0"));
        // 0.9.9 lies below the 1.0.0 minimum, so the offer is forced, not optional.
        assertEquals(UpgradeManager.VersionNode.TYPE_FORCE, check("0.9.9"));
    }

    /** The offer the update check hands on when the app is of this version. */
    private static int check(String versionName) throws Exception {
        // The installed record is fetched, changed and installed again, replacing the app's real
        // versionName.
        PackageInfo own = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_META_DATA);
        own.versionName = versionName;
        shadowOf(app().getPackageManager()).installPackage(own);
        AtomicReference<UpgradeManager.VersionNode> offer = new AtomicReference<>();
        // Subscribing before checkUpdate means an answer delivered at once is not missed.
        Subscription bus = ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribe(event -> {
            if (event.getId() == 5) {
                // Event id 5 carries the VersionNode under "version_node" in its extras; other
                // events are ignored.
                offer.set((UpgradeManager.VersionNode) event.getExtra().getSerializable("version_node"));
            }
        });
        UpgradeManager.getInstance(app()).checkUpdate(false);
        AppTestSupport.waitUntil(() -> offer.get() != null);
        bus.unsubscribe();
        return offer.get().versionType;
    }
}
