package net.solnonex.quranru2.free;

import android.view.View;

/**
 * Wraps exactly one ad banner, selected by mode. Mode 0 is an offer banner, 1 AdMob, 2 MoPub, 5
 * MobFox. Any other mode creates no view at all.
 */
public class PageHost
{
    MyApp app;
    AdBannerManager callbacks;

    Boolean started = false;
    Boolean playing = false;
    Boolean finished = false;
    Boolean waiting = false;
    Boolean stopped = false;
    Boolean suspended = false;
    Double ratio = 0.0d;
    Long suspendedAt = 0L;
    Long finishedAt = 0L;
    Long startedAt = 0L;
    Integer mode;

    AdmobBanner primaryView;
    MopubBanner secondaryView;
    MobfoxBanner tertiaryView;
    OfferBanner basicView;

    public PageHost(Integer mode, MyApp app, AdBannerManager callbacks)
    {
        this.app = app;
        this.mode = mode;
        this.callbacks = callbacks;
        playing = false;
        finished = false;
        suspended = false;
        waiting = false;
        stopped = false;
        suspendedAt = 0L;
        finishedAt = 0L;
        startedAt = 0L;

        // Only the field matching the mode is created; the other banner fields stay null. Every
        // method below must check mode before touching a banner.
        if (mode == 0)
        {
            this.basicView = new OfferBanner(this.callbacks);
        }

        if (mode == 1)
        {
            this.primaryView = new AdmobBanner(this.callbacks, this);
        }

        if (mode == 2)
        {
            this.secondaryView = new MopubBanner(this.callbacks, this);
        }

        if (mode == 5)
        {
            this.tertiaryView = new MobfoxBanner(this.callbacks, this);
        }
    }

    /**
     * Returns the rotation weight from the callbacks for the network in use. Mode 0 and unknown
     * modes return 0.
     */
    public int getSize()
    {
        int size = 0;
        if (this.mode == 1)
        {
            size = this.callbacks.admobWeight;
        }

        if (this.mode == 2)
        {
            size = this.callbacks.mopubWeight;
        }

        if (this.mode == 5)
        {
            size = this.callbacks.mobFoxWeight;
        }

        return size;
    }

    public View getView()
    {
        if (this.mode == 0)
        {
            return this.basicView.bannerLayout;
        }

        if (this.mode == 1)
        {
            return this.primaryView.adView;
        }

        if (this.mode == 2)
        {
            return this.secondaryView.mopubView;
        }

        if (this.mode == 5)
        {
            return this.tertiaryView.banner;
        }

        // An unsupported mode yields null, so callers must handle a missing view.
        return null;
    }


    /**
     * The offer banner (mode 0) has no refresh, activate or deactivate; those calls do nothing for
     * it.
     */
    public void refresh()
    {
        if (this.mode == 1)
        {
            this.primaryView.destroyAd();
        }

        if (this.mode == 2)
        {
            this.secondaryView.destroyBanner();
        }

        if (this.mode == 5)
        {
            this.tertiaryView.destroyBanner();
        }
    }


    /**
     * Resets waiting and stopped, records the start time, then lets the host rotate. The flags
     * must be set before rotate() runs so the host sees this page as playing.
     */
    public void start()
    {
        this.playing = true;
        this.waiting = false;
        this.stopped = false;
        this.startedAt = System.currentTimeMillis();
        callbacks.rotate();
    }

    public void pause()
    {
        this.playing = false;
        this.stopped = false;
    }

    public void finish()
    {
        this.playing = false;
        this.finished = true;
        this.stopped = true;
        this.finishedAt = System.currentTimeMillis();
    }


    /**
     * suspendedAt is cleared to 0 on resume. waiting stays true until the next start().
     */
    public void suspend()
    {
        this.suspended = true;
        this.waiting = true;
        this.suspendedAt = System.currentTimeMillis();
    }

    public void resume()
    {
        this.suspended = false;
        this.suspendedAt = 0L;
    }

    public void activate()
    {
        if (this.mode == 1)
        {
            this.primaryView.pauseAd();
        }

        if (this.mode == 2)
        {
            this.secondaryView.pauseBanner();
        }

        if (this.mode == 5)
        {
            this.tertiaryView.pauseBanner();
        }
    }

    public void deactivate()
    {
        if (this.mode == 1)
        {
            this.primaryView.resumeAd();
        }

        if (this.mode == 2)
        {
            this.secondaryView.resumeBanner();
        }

        if (this.mode == 5)
        {
            this.tertiaryView.resumeBanner();
        }
    }
}
