package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        Device.installSample();
    }

    /** Ad settings as the dictionary info update stores them. */
    private void storeAdSettings() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("AdmobWeight", 10).putInt("MopubWeight", 1).putInt("MobFoxWeight", 1)
                .putString("AdmobID", "a").putString("MopubID320", "m").putString("MopubID728", "m7")
                .putString("MobFoxID", "f").commit();
    }

    @Test
    public void offerBannerShowsAndOpensTheFullAppInTheStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout ads = main.findViewById(R.id.main_adsLinearLayout);
        assertEquals(1, app.contentLoader.Slots.size());
        assertSame(app.contentLoader.Slots.get(0).getView(), ads.getChildAt(0));
        app.contentLoader.Slots.get(0).basicView.fullOfferLayout.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.solnonex.quranru2", store.getDataString());
    }

    @Test
    public void loadedNetworkBannersRotateInAndPauseStopsThem() {
        storeAdSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdBannerManager ads = app.contentLoader;
        assertEquals(6, ads.Slots.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ads.currentIndex != 0);
        PageHost shown = ads.Slots.get(ads.currentIndex);
        assertTrue(shown.playing);
        RelativeLayout container = main.findViewById(R.id.main_adsLinearLayout);
        assertSame(shown.getView(), container.getChildAt(0));
        assertEquals(1.0f, shown.getView().getAlpha(), 0f);

        ads.pause();
        assertTrue(ads.paused);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rotationKeepsAPlayingBannerWhenNoOtherCanPlay() {
        storeAdSettings();
        Robolectric.buildActivity(MainActivity.class).setup();
        AdBannerManager ads = app.contentLoader;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int current = ads.currentIndex;
        for (int i = 1; i < ads.Slots.size(); i++) {
            if (i != current) {
                ads.Slots.get(i).playing = false;
                ads.Slots.get(i).stopped = true;
                ads.Slots.get(i).finishedAt = System.currentTimeMillis();
            }
        }
        ads.Slots.get(current).suspendedAt = 0L;
        ads.rotate();
        assertEquals(current, ads.currentIndex);
    }

    @Test
    public void expiredSlotIsRecreatedAtTheEnd() {
        storeAdSettings();
        Robolectric.buildActivity(MainActivity.class).setup();
        AdBannerManager ads = app.contentLoader;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int first = ads.currentIndex == 1 ? 2 : 1;
        PageHost expired = ads.Slots.get(first);
        int mode = expired.mode;
        expired.playing = false;
        expired.stopped = false;
        expired.finishedAt = System.currentTimeMillis() - ads.unusedExpiryMs - 1000;
        PageHost fresh = ads.Slots.get(ads.currentIndex == first + 1 ? first + 2 : first + 1);
        fresh.playing = false;
        fresh.stopped = false;
        fresh.finishedAt = System.currentTimeMillis();
        ads.Slots.get(ads.currentIndex).suspendedAt = 0L;
        ads.rotate();
        assertTrue(!ads.Slots.contains(expired));
        assertNotSame(expired, ads.Slots.get(ads.Slots.size() - 1));
        assertEquals(Integer.valueOf(mode), ads.Slots.get(ads.Slots.size() - 1).mode);
        assertTrue(ads.Slots.contains(fresh));
    }
}
