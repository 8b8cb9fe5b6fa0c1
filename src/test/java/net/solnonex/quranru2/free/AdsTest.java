/*
 * Robolectric tests of the rotating ad banner area on the main screen. Each test installs the
 * sample dictionary, may store ad settings, builds MainActivity and then drives
 * app.adBannerManager directly. It advances the main looper so timed rotation steps run, and sets
 * BannerSlot fields (playing, stopped, finishedAt, shownAt, startedAt) to force a given outcome of
 * rotate(). It then checks the slots list, currentIndex and the view placed in the ads container.
 * Ad settings are always stored before the activity is built.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MyApp app;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // The main screen needs an installed dictionary; the sample is copied in place without any
        // download.
        Device.installSample();
    }

    /** Ad settings as the dictionary info update stores them. */
    private void storeAdSettings() {
        // Weights and ids for three ad networks, under the keys the dictionary info update writes.
        // commit() writes them before the next lines build the activity.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("AdmobWeight", 10).putInt("MopubWeight", 1).putInt("MobFoxWeight", 1)
                .putString("AdmobID", "a").putString("MopubID320", "m").putString("MopubID728", "m7")
                .putString("MobFoxID", "f").commit();
    }

    @Test
    public void offerBannerShowsAndOpensTheFullAppInTheStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout ads = main.findViewById(R.id.main_adsLinearLayout);
        // With no ad settings stored there is a single slot, and its view is the first child of
        // the ads container.
        assertEquals(1, app.adBannerManager.slots.size());
        assertSame(app.adBannerManager.slots.get(0).getView(), ads.getChildAt(0));
        // Clicking the offer layout of slot 0 must start a view intent for the full app's store
        // page.
        app.adBannerManager.slots.get(0).offerBanner.fullOfferLayout.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.solnonex.quranru2", store.getDataString());
    }

    @Test
    public void loadedNetworkBannersRotateInAndPauseStopsThem() {
        storeAdSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdBannerManager ads = app.adBannerManager;
        // With the stored settings the manager builds six slots, slot 0 being the offer banner
        // seen in the previous test.
        assertEquals(6, ads.slots.size());
        // One simulated second lets the rotation run, so a loaded network banner takes the place
        // of slot 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ads.currentIndex != 0);
        BannerSlot shown = ads.slots.get(ads.currentIndex);
        assertTrue(shown.playing);
        RelativeLayout container = main.findViewById(R.id.main_adsLinearLayout);
        assertSame(shown.getView(), container.getChildAt(0));
        // Alpha 1.0 means the shown banner is fully opaque, so any fade has run to its end.
        assertEquals(1.0f, shown.getView().getAlpha(), 0f);

        ads.pause();
        assertTrue(ads.paused);
        // Pausing sets the paused flag and also empties the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rotationKeepsAPlayingBannerWhenNoOtherCanPlay() {
        storeAdSettings();
        Robolectric.buildActivity(MainActivity.class).setup();
        AdBannerManager ads = app.adBannerManager;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int current = ads.currentIndex;
        // The loop starts at 1 so the offer slot is left as it is. Every other slot that is not on
        // screen is made stopped and just finished, so none can be chosen.
        for (int i = 1; i < ads.slots.size(); i++) {
            if (i != current) {
                ads.slots.get(i).playing = false;
                ads.slots.get(i).stopped = true;
                ads.slots.get(i).finishedAt = System.currentTimeMillis();
            }
        }
        // A shownAt of 0 makes the current banner look as if it has been on screen long enough, so
        // rotate() tries to move on and must keep it.
        ads.slots.get(current).shownAt = 0L;
        ads.rotate();
        assertEquals(current, ads.currentIndex);
    }

    @Test
    public void expiredSlotsAreRecreatedInTheirPlaces() {
        storeAdSettings();
        Robolectric.buildActivity(MainActivity.class).setup();
        AdBannerManager ads = app.adBannerManager;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int shown = ads.currentIndex;
        BannerSlot current = ads.slots.get(shown);
        // Two neighbouring slots off screen, below the shown one where they can be.
        int first = shown <= 2 ? 3 : 1;
        BannerSlot[] expired = {ads.slots.get(first), ads.slots.get(first + 1)};
        for (BannerSlot host : expired) {
            host.playing = false;
            host.stopped = false;
            // Not playing, not stopped, and finished a second past unusedExpiryMs: the state of a
            // slot that expired unused.
            host.finishedAt = System.currentTimeMillis() - ads.unusedExpiryMs - 1000;
        }
        current.shownAt = 0L;
        ads.rotate();
        for (int i = 0; i < 2; i++) {
            // Each expired slot must be a new object at the same index, with the same mode.
            assertNotSame(expired[i], ads.slots.get(first + i));
            assertEquals(expired[i].mode, ads.slots.get(first + i).mode);
        }
        assertSame(current, ads.slots.get(shown));
        assertEquals(6, ads.slots.size());
    }

    /** Leaves slot k the only other one that can play, and rotates to it. */
    private static void rotateTo(AdBannerManager ads, int k) {
        // Slot 0 and slot k are left alone, and the caller must make k playable itself. The idle
        // at the end lets the timed swap finish before anything is asserted.
        for (int i = 1; i < ads.slots.size(); i++) {
            if (i != k && i != ads.currentIndex) {
                ads.slots.get(i).playing = false;
                ads.slots.get(i).stopped = true;
                ads.slots.get(i).finishedAt = System.currentTimeMillis();
            }
        }
        ads.slots.get(ads.currentIndex).shownAt = 0L;
        ads.rotate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void swapFromAnExpiredBannerShowsTheChosenOne() {
        storeAdSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdBannerManager ads = app.adBannerManager;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        rotateTo(ads, 1);
        assertEquals(1, ads.currentIndex);
        // The banner on screen has played its time and is recreated as the swap ends.
        BannerSlot old = ads.slots.get(1);
        // A startedAt one second past slotExpiryMs marks the banner on screen as having played its
        // time.
        old.startedAt = System.currentTimeMillis() - ads.slotExpiryMs - 1000;
        BannerSlot target = ads.slots.get(3);
        // The first rotateTo stopped every slot other than 1 and the one shown before, so slot 3
        // is made playable again before rotating to it.
        target.playing = true;
        target.stopped = false;
        rotateTo(ads, 3);
        assertNotSame(old, ads.slots.get(1));
        assertSame(target, ads.slots.get(ads.currentIndex));
        RelativeLayout container = main.findViewById(R.id.main_adsLinearLayout);
        assertSame(target.getView(), container.getChildAt(0));
    }

    @Test
    public void turningToPortraitRemakesTheAdmobBannerOnScreenOnce() {
        storeAdSettings();
        // Zero weights for two networks leave one network slot beside the offer, so the rotation
        // lands on slot 1.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("MopubWeight", 0).putInt("MobFoxWeight", 0).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdBannerManager ads = app.adBannerManager;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ads.currentIndex);
        BannerSlot shown = ads.slots.get(1);
        RelativeLayout container = main.findViewById(R.id.main_adsLinearLayout);
        Configuration portrait = new Configuration();
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;

        // Turning to portrait puts a new slot in place of the shown one and takes the old view off
        // the container. The slot count stays at two.
        ads.onConfigurationChanged(portrait);
        assertEquals(2, ads.slots.size());
        BannerSlot remade = ads.slots.get(1);
        assertNotSame(shown, remade);
        assertEquals(-1, container.indexOfChild(shown.getView()));
        // After a simulated second the remade slot is the one on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ads.currentIndex);
        assertSame(remade.getView(), container.getChildAt(0));

        // A second, identical portrait change keeps the same slot, so the banner is remade once
        // only.
        ads.onConfigurationChanged(portrait);
        assertSame(remade, ads.slots.get(1));
    }
}
