// Stand-in for the AdMob SDK (ad services are not rebuilt): a plain view that reports a loaded ad
// to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("AdMob");
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Always reports a load, even without a unit ID or size, unlike AdMob.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        listener = null;
    }
}
