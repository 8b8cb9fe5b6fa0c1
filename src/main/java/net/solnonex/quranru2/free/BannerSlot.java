/*
 * Wraps one ad banner in the rotation run by AdBannerManager. The mode chosen at construction
 * picks the single network banner that gets created: 0 offer, 1 AdMob, 2 MoPub, 5 MobFox. Every
 * per-network method dispatches on that same mode, so only the banner field for that mode is ever
 * non-null. The slot also carries state flags and timestamps, which start, pause, finish,
 * markShown and markHidden update for the manager to read.
 */
package net.solnonex.quranru2.free;

import android.view.View;

public class BannerSlot
{
    MyApp app;
    AdBannerManager manager;

    Boolean started = false;
    Boolean playing = false;
    Boolean finished = false;
    Boolean waiting = false;
    Boolean stopped = false;
    Boolean shown = false;
    Double ratio = 0.0d;
    Long shownAt = 0L;
    Long finishedAt = 0L;
    Long startedAt = 0L;
    /**
     * Fixed after construction. Values other than 0, 1, 2 and 5 create no banner; getView then
     * returns null, and the other dispatch methods do nothing.
     */
    Integer mode;

    /**
     * At most one of these four is created, matching mode; the rest stay null.
     */
    AdmobBanner admobBanner;
    MopubBanner mopubBanner;
    MobfoxBanner mobfoxBanner;
    OfferBanner offerBanner;

    public BannerSlot(Integer mode, MyApp app, AdBannerManager manager)
    {
        this.app = app;
        this.mode = mode;
        this.manager = manager;
        playing = false;
        finished = false;
        shown = false;
        waiting = false;
        stopped = false;
        shownAt = 0L;
        finishedAt = 0L;
        startedAt = 0L;

        if (mode == 0)
        {
            this.offerBanner = new OfferBanner(this.manager);
        }

        if (mode == 1)
        {
            // The AdMob, MoPub and MobFox wrappers also receive this slot, while the offer banner
            // gets only the manager.
            this.admobBanner = new AdmobBanner(this.manager, this);
        }

        if (mode == 2)
        {
            this.mopubBanner = new MopubBanner(this.manager, this);
        }

        if (mode == 5)
        {
            this.mobfoxBanner = new MobfoxBanner(this.manager, this);
        }
    }

    /**
     * Returns the rotation weight from the manager for the network in use. Mode 0 and unknown
     * modes return 0.
     */
    public int getWeight()
    {
        int size = 0;
        if (this.mode == 1)
        {
            size = this.manager.admobWeight;
        }

        if (this.mode == 2)
        {
            size = this.manager.mopubWeight;
        }

        if (this.mode == 5)
        {
            size = this.manager.mobFoxWeight;
        }

        return size;
    }

    /**
     * Returns the network view to place in the layout. It is null for an unknown mode, so a caller
     * that adds it to a layout has to handle null.
     */
    public View getView()
    {
        if (this.mode == 0)
        {
            return this.offerBanner.bannerLayout;
        }

        if (this.mode == 1)
        {
            return this.admobBanner.adView;
        }

        if (this.mode == 2)
        {
            return this.mopubBanner.mopubView;
        }

        if (this.mode == 5)
        {
            return this.mobfoxBanner.banner;
        }

        return null;
    }


    /**
     * The offer banner (mode 0) has no destroy, pauseAd or resumeAd; those calls do nothing for
     * it.
     */
    public void destroy()
    {
        if (this.mode == 1)
        {
            this.admobBanner.destroyAd();
        }

        if (this.mode == 2)
        {
            this.mopubBanner.destroyBanner();
        }

        if (this.mode == 5)
        {
            this.mobfoxBanner.destroyBanner();
        }
    }


    /**
     * Resets waiting and stopped, records the start time, then lets the manager rotate. The
     * flags must be set before rotate() runs so the manager sees this slot as playing.
     */
    public void start()
    {
        this.playing = true;
        this.waiting = false;
        this.stopped = false;
        this.startedAt = System.currentTimeMillis();
        manager.rotate();
    }

    /**
     * Clears only playing and stopped; finished, waiting and the timestamps keep their values.
     */
    public void pause()
    {
        this.playing = false;
        this.stopped = false;
    }

    /**
     * Sets stopped and finished and records finishedAt. A later start() clears stopped but leaves
     * finished true.
     */
    public void finish()
    {
        this.playing = false;
        this.finished = true;
        this.stopped = true;
        this.finishedAt = System.currentTimeMillis();
    }


    /**
     * shownAt is cleared to 0 by markHidden. waiting stays true until the next start().
     */
    public void markShown()
    {
        this.shown = true;
        this.waiting = true;
        this.shownAt = System.currentTimeMillis();
    }

    /**
     * waiting is left as markShown set it.
     */
    public void markHidden()
    {
        this.shown = false;
        this.shownAt = 0L;
    }

    public void pauseAd()
    {
        if (this.mode == 1)
        {
            this.admobBanner.pauseAd();
        }

        if (this.mode == 2)
        {
            this.mopubBanner.pauseBanner();
        }

        if (this.mode == 5)
        {
            this.mobfoxBanner.pauseBanner();
        }
    }

    public void resumeAd()
    {
        if (this.mode == 1)
        {
            this.admobBanner.resumeAd();
        }

        if (this.mode == 2)
        {
            this.mopubBanner.resumeBanner();
        }

        if (this.mode == 5)
        {
            this.mobfoxBanner.resumeBanner();
        }
    }
}
