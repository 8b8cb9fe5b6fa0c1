// Stand-in for the MobFox SDK (ad services are not rebuilt): a plain view that reports a loaded
// banner to its listener on the main thread.
package com.mobfox.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class Banner extends TextView {
    public interface Listener {
        void onBannerError(Banner banner, Exception e);
        void onBannerLoaded(Banner banner);
        void onBannerClosed(Banner banner);
        void onBannerFinished();
        void onBannerClicked(Banner banner);
        void onNoFill(Banner banner);
    }

    private final Listener listener;

    public Banner(Context context, int width, int height, String appId, Listener listener) {
        super(context);
        this.listener = listener;
        setText("MobFox");
    }

    /**
     * Always reports a load, never onNoFill or onBannerError as MobFox can.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onBannerLoaded(Banner.this);
            }
        });
    }

    public void onPause() {}

    public void onResume() {}
}
