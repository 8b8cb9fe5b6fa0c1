/*
 * Shows one ad banner at a time inside a container view and rotates among a list of banner slots
 * on a Handler timer. Slot 0 is a fallback made in the constructor and is never scored or rebuilt.
 * start sizes the container, reloads weights and ids from the default shared preferences, adds
 * slots for networks with a positive weight, shows slot 0 and starts the timer; pause and
 * setActive(false) stop it and hide everything. rotate scores slots by weighted random draws;
 * replaceBanner fades the old view out and showBanner fades the new one in, with replaceInProgress
 * blocking further rotations until the fade-in ends. Stale slots are swapped in place, so every
 * index stays stable.
 */
package net.solnonex.quranru2.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.Random;

public class AdBannerManager {
    /**
     * Index 0 is the fallback slot; every other index may be replaced in place by recreateBanner
     * or onConfigurationChanged, but entries are never removed.
     */
    ArrayList<BannerSlot> slots = null;
    Activity activity;
    MyApp app;
    RelativeLayout adContainer;
    String admobId = "";
    String mopubId320 = "";
    String mopubId728 = "";
    String mobFoxId = "";

    int admobWeight = 0;
    int mopubWeight = 0;
    int mobFoxWeight = 0;

    /**
     * Index of the slot whose view is in the container. replaceBanner moves it to the incoming
     * slot before its fade-out starts.
     */
    int currentIndex = 0;



    /**
     * Timings in milliseconds: a playing slot older than 600000 (10 minutes) may be rebuilt, a
     * banner stays at least 14000 before rotation replaces it, the timer fires every 15000, and
     * idle or stopped slots expire after 120000 (2 minutes).
     */
    int slotExpiryMs = 600000;
    int minDisplayMs = 14000;
    int rotateIntervalMs = 15000;
    int unusedExpiryMs = 120000;
    int zeroExpiryMs = 120000;

    Boolean paused = false;
    Boolean replaceInProgress = false;
    Boolean portraitLocked = false;

    /**
     * Bound to the Looper of the thread that builds the manager. rotateTask reposts itself after
     * each run, so only removeCallbacks stops the cycle.
     */
    Handler handler = new Handler();
    Runnable rotateTask = new Runnable() {
        public void run() {
            rotate();
            handler.postDelayed(this, rotateIntervalMs);
        }
    };

    /**
     * Prefs are loaded before SDK initialisation because the SDK configuration is built from
     * mopubId320.
     */
    public AdBannerManager(MyApp parentApp) {
        app = parentApp;
        slots = new ArrayList<BannerSlot>();
        slots.add(new BannerSlot(0, app, this));

        loadPrefs();

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubId320).build();
        MoPub.initializeSdk(app, sdkConfiguration, createInitListener());

    }

    private SdkInitializationListener createInitListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.i("MOPUB", "onInitializationFinished");
            }
        };
    }
    /**
     * Adds a slot only for a mode that has none yet, so repeated start calls never duplicate them.
     * Modes 2 and 5 get two slots each, giving them two entries in each rotation draw.
     */
    private void addMissingSlots() {
        boolean hasAdmob = false;
        boolean hasMopub = false;
        boolean hasMobFox = false;

        // Slot modes: 1 = AdMob, 2 = MoPub, 5 = MobFox
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).mode == 1) hasAdmob = true;
            if (slots.get(i).mode == 2) hasMopub = true;
            if (slots.get(i).mode == 5) hasMobFox = true;
        }

        // Extra networks join only once the app was installed more than a day ago.
        if (isPastFirstDay()) {
            if ((!hasAdmob) && (admobWeight > 0)) slots.add(new BannerSlot(1, app, this));
            if ((!hasMopub) && (mopubWeight > 0)) {
                slots.add(new BannerSlot(2, app, this));
                slots.add(new BannerSlot(2, app, this));
            }
            if ((!hasMobFox) && (mobFoxWeight > 0)) {
                slots.add(new BannerSlot(5, app, this));
                slots.add(new BannerSlot(5, app, this));
            }
        }
    }

    /**
     * Needs adContainer from start. Adding the view first gives it RelativeLayout params, which
     * the cast below relies on.
     */
    private void showZeroBanner() {
        Log.i("EVOADS", "Show zero banner");

        BannerSlot nextSlot = slots.get(0);

        nextSlot.markShown();
        adContainer.addView(nextSlot.getView());
        nextSlot.getView().setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams adImageParams = (RelativeLayout.LayoutParams)nextSlot.getView().getLayoutParams();
        adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        nextSlot.getView().setLayoutParams(adImageParams);

        currentIndex = 0;
    }

    private void hideAllBanners() {
        for (int i = 0; i < slots.size(); i++) {
            BannerSlot nextSlot = slots.get(i);
            // Clears the shown state on every slot, so showing a banner has to set it again
            // afterwards.
            nextSlot.shown = false;
            nextSlot.shownAt = 0L;

            if (nextSlot.getView() != null) {
                nextSlot.getView().setVisibility(View.GONE);
            }
        }
        // Detaches every view; showBanner and showZeroBanner re-add one, and adding a view that
        // still has a parent would throw IllegalStateException.
        adContainer.removeAllViews();
    }

    public void pause() {
        paused = true;

        handler.removeCallbacks(rotateTask);
        hideAllBanners();
        // Cleared so rotate is not blocked after the next start if a fade was cut short.
        replaceInProgress = false;

        // While paused, every slot's ad view is paused, and start resumes them.
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).pauseAd();
        }
    }
    /**
     * Sets the container that every show and hide call uses, so it must run before rotation.
     * Height is 55 dp, or 95 dp on large and xlarge screens.
     */
    public void start(Activity activity, RelativeLayout adsLayout) {
        adContainer = adsLayout;
        this.activity = activity;

        if (this.app.isFree) {
            int layoutSizeDp = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int heightDp = 55;
            if (layoutSizeDp == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                heightDp = 95;
            }
            if (layoutSizeDp == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                heightDp = 95;
            }

            // Adding 0.5 rounds to the nearest pixel: 55 dp at density 2.0 gives 110.5, cast to
            // 110; 95 dp at 1.5 gives 143.
            int heightPx = (int) (heightDp * this.app.getResources().getDisplayMetrics().density + 0.5f);

            ViewGroup.LayoutParams adLayoutParams = adContainer.getLayoutParams();

            adLayoutParams.height = heightPx;
            adLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adContainer.setLayoutParams(adLayoutParams);

            hideAllBanners();
            replaceInProgress = false;

            loadPrefs();
            addMissingSlots();
            showZeroBanner();

            paused = false;
            // With currentIndex 0, rotate always considers a switch, so the first draw happens at
            // once rather than after the interval.
            rotate();
            handler.postDelayed(rotateTask, rotateIntervalMs);

            for (int i = 0; i < slots.size(); i++) {
                slots.get(i).resumeAd();
            }
        } else {
            // Passes false here, which stops the timer and hides all banners.
            setActive(this.app.isFree);
        }
    }

    /**
     * Acts only when the new orientation is portrait and portraitLocked is still false; nothing
     * here clears the lock, so later changes only call rotate.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        for (int i = 0; i < slots.size(); i++) {
            BannerSlot nextSlot = slots.get(i);

            if ((nextSlot.mode == 1) && (portrait != portraitLocked))
                if (!portraitLocked) {
                    nextSlot.destroy();
                    // The new slot takes the old one's place, so no other index moves. A banner on
                    // screen gives way to the fallback, and the lock keeps this to one turn.
                    BannerSlot newSlot = new BannerSlot(1, app, this);
                    slots.set(i, newSlot);
                    if (i == currentIndex) {
                        hideAllBanners();
                        showZeroBanner();
                    }
                    portraitLocked = true;
                }
        }
        rotate();
    }

    public void setActive(Boolean active) {
        if (!active) {
            handler.removeCallbacks(rotateTask);
            hideAllBanners();
            paused = true;
        }
    }
    /**
     * Returns true when install time can't be read (API below 9, or package not found). Otherwise
     * false within 86,400,000 ms of firstInstallTime: installed 3 hours ago gives 10,800,000,
     * which is false.
     */
    boolean isPastFirstDay() {
        boolean res = true;
        long timeDiff = 0L;
        Long time = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                timeDiff = time - app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException ex) {
                return res;
            }
        } else {
            return res;
        }
        if (timeDiff < (24 * 60 * 60 * 1000)) res = false;

        return res;
    }

    public void rotate() {
        if (paused) return;
        if (replaceInProgress) return;
        Boolean mustRecreate = false;

        Log.i("EVOADS", "Rotate");

        Long time = System.currentTimeMillis();

        // A switch is considered when the current banner has been shown longer than minDisplayMs
        // or has stopped playing, and always while the fallback is shown.
        if (slots.get(currentIndex).shownAt < (time - minDisplayMs) || !slots.get(currentIndex).playing) mustRecreate = true;
        if (currentIndex == 0) mustRecreate = true;
        if (!slots.get(currentIndex).playing) mustRecreate = true;

        if (mustRecreate) {
            // maxSize is the largest weight among slots 1 and up, at least 1. With weights 10 and
            // 1, the first draws up to MAX_VALUE·1.0 and the second up to MAX_VALUE·0.1.
            int maxSize = 1;
            Integer i;
            for(i = 1; i < slots.size(); i++) if (slots.get(i).getWeight() > maxSize) maxSize = slots.get(i).getWeight();
            for(i = 0; i < slots.size(); i++) {
                BannerSlot slot = slots.get(i);
                if (i != 0) {
                    // Non-playing slots score 0 and may be rebuilt; the current slot also scores 0
                    // so the draw can only pick a different slot.
                    if (!slot.playing) {
                        slot.ratio = 0.0;
                        checkAndRecreate(i);
                    } else if (i != currentIndex) slot.ratio = (double)(new Random().nextInt(Integer.MAX_VALUE)) * ( (double)(slot.getWeight()) / (double)(maxSize));
                    else slot.ratio = 0.0;
                } else slot.ratio = 0.0;

                Log.i("EVOADS", "Banner "+i.toString()+": probability " + slot.ratio.toString());
            }

            // Starts at the fallback and takes only strictly higher scores, so if every score is 0
            // the result stays 0 and ties keep the lower index.
            Integer nextIndex = 0;
            for (i = 0; i < slots.size(); i++) {
                if (slots.get(i).ratio > slots.get(nextIndex).ratio) nextIndex = i;
            }
            // If no other slot scored and the current non-fallback banner still plays, it stays
            // rather than falling back.
            if (currentIndex != 0) if (nextIndex == 0) if (slots.get(currentIndex).playing) nextIndex = currentIndex;

            if (nextIndex != currentIndex) {
                // The chosen slot, including the fallback, must be playing and have a view, or
                // nothing changes this turn.
                if (!slots.get(nextIndex).playing) return;
                if (slots.get(nextIndex).getView() != null) {
                    replaceBanner(currentIndex, nextIndex);
                }
            }
        } else Log.i("EVOADS", "ROTATE: No need to replace.");
    }


    private void replaceBanner(final Integer fromIndex, final Integer toIndex) {
        Log.i("EVOREPLACE", "Replace banner "+fromIndex.toString()+" to "+toIndex.toString());

        if (replaceInProgress) return;
        replaceInProgress = true;

        // Set before the fade, so checkAndRecreate(fromIndex) in the callback is not refused by
        // recreateBanner's current-slot check.
        currentIndex = toIndex;

        final BannerSlot currentSlot = slots.get(fromIndex);
        if (currentSlot.getView() != null) {
            currentSlot.markHidden();
            currentSlot.getView().animate().alpha(0.0f).setDuration(200).setListener(
                new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        Log.i("EVOADS", "onAnimationEnd, will show next = "+toIndex.toString());
                        currentSlot.getView().setVisibility(View.GONE);

                        hideAllBanners();

                        // Alpha is restored on the outgoing view so it is fully opaque whenever it
                        // is next added.
                        currentSlot.getView().setAlpha(1.0f);
                        checkAndRecreate(fromIndex);
                        showBanner(toIndex);
                    }
                }
            );
        } else {
            Log.i("EVOADS", "ERROR: Now get view is null");
            // With nothing to fade out, the incoming banner is shown at once.
            hideAllBanners();
            showBanner(toIndex);
        }
    }
    /**
     * A playing slot that isn't waiting is kept. Stopped slots expire zeroExpiryMs after
     * finishedAt, playing ones slotExpiryMs after startedAt, others unusedExpiryMs after
     * finishedAt. Example: a waiting slot started 660000 ms ago exceeds 600000 and is rebuilt.
     */
    private void checkAndRecreate(int i) {
        Log.i("EVOADS", "\u0421heckAndRecreate " + i);
        if (i == 0) return;
        Long time = System.currentTimeMillis();

        BannerSlot nextSlot = slots.get(i);
        Boolean mustRecreate = false;
        if (!nextSlot.waiting && nextSlot.playing) return;
        if (nextSlot.stopped) {
            if (nextSlot.finishedAt < (time - zeroExpiryMs)) mustRecreate = true;
        } else {
            if (nextSlot.playing) {
                if (nextSlot.startedAt < (time - slotExpiryMs)) mustRecreate = true;
            } else {
                if (nextSlot.finishedAt < (time - unusedExpiryMs)) mustRecreate = true;
            }
        }
        if (mustRecreate) recreateBanner(i);
    }

    private void recreateBanner(int i) {
        Log.i("EVOADS", "Recreate or refresh " + i);
        // The fallback and the slot on screen are never rebuilt.
        if (i == 0) return;
        if (i == currentIndex) return;

        Log.i("EVOADS", ("Recreating " + i));
        BannerSlot nextSlot = slots.get(i);
        Integer oldMode = nextSlot.mode;
        nextSlot.destroy();
        // The replacement uses the same mode and takes the same place, so no other slot's index
        // changes.
        BannerSlot newSlot = new BannerSlot(oldMode, app, this);
        slots.set(i, newSlot);
    }

    /**
     * replaceInProgress is cleared only in this fade-in's end callback, or by pause or start; if
     * the view is null it stays set.
     */
    private void showBanner(Integer toIndex) {
        Log.i("EVOADS", "Show banner: "+toIndex.toString());

        final BannerSlot nextSlot = slots.get(toIndex);

        if (nextSlot.getView() != null) {
            nextSlot.markShown();

            adContainer.addView(nextSlot.getView());
            // The view starts fully transparent and the 200 ms animation brings it to opaque.
            nextSlot.getView().setAlpha(0.0f);
            nextSlot.getView().setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams adImageParams = (RelativeLayout.LayoutParams)nextSlot.getView().getLayoutParams();
            adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            nextSlot.getView().setLayoutParams(adImageParams);

            nextSlot.getView().animate().alpha(1.0f).setDuration(200).setListener(
                    new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            nextSlot.getView().setVisibility(View.VISIBLE);
                            nextSlot.getView().setAlpha(1.0f);
                            replaceInProgress = false;
                        }
                    }
            );
        }
    }


    /**
     * Defaults are weight 1 for modes 2 and 5 and 10 for mode 1. A weight is forced to 0 when its
     * id is empty; mode 2 needs both of its ids.
     */
    public void loadPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        mopubWeight = preferences.getInt("MopubWeight", 1);
        admobWeight = preferences.getInt("AdmobWeight", 10);
        mobFoxWeight = preferences.getInt("MobFoxWeight", 1);

        mopubId320 = preferences.getString("MopubID320", "");
        mopubId728 = preferences.getString("MopubID728", "");
        admobId = preferences.getString("AdmobID", "");
        mobFoxId = preferences.getString("MobFoxID", "");

        if (mopubId320.equals("")) mopubWeight = 0;
        if (mopubId728.equals("")) mopubWeight = 0;
        if (admobId.equals("")) admobWeight = 0;
        if (mobFoxId.equals("")) mobFoxWeight = 0;
}
    public void destroy() {
        Log.i("EVOADS", "Destroy");

    }
}
