package net.solnonex.quranru2.free;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.banner.Banner;

/**
 * Wraps a MobFox banner; errors and no-fill both pause the slot, and only a loaded banner starts
 * it.
 */
public class MobfoxBanner {

	BannerSlot slot;
	AdBannerManager manager;
	public Banner banner;

	public MobfoxBanner(final AdBannerManager manager, BannerSlot slot) {
		this.slot = slot;
		this.manager = manager;

		// Creating the display listener
		Banner.Listener mobFoxCallback = new Banner.Listener() {

			@Override
			public void onBannerClicked(Banner bannerView) {

			}

			@Override
			public void onBannerClosed(Banner bannerView) {

			}

			@Override
			public void onBannerError(Banner bannerView, Exception error) {
				Log.i("EVOADS", "Mobfox ads failed");
				MobfoxBanner.this.slot.pause();
			}

			@Override
			public void onBannerFinished() {

			}

			@Override
			public void onBannerLoaded(Banner bannerView) {
				Log.i("EVOADS", "Mobfox ads received");
				MobfoxBanner.this.slot.start();

			}

			@Override
			public void onNoFill(Banner bannerView) {
				Log.i("EVOADS", "Mobfox ads no fill");
				MobfoxBanner.this.slot.pause();

			}

		};
		// Checks to see if we are on a phone or tablet device
		int screenSize = (manager.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		// Defaults to a 320x50 banner; large and xlarge screens switch to 728x90. Normal and small
		// screens keep the default.
		int width = 320;
		int height = 50;

		// Displays appropriate banner size for large screens
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			width = 728;
			height = 90;
		}

		// Displays appropriate banner size for xlarge screens
		if ((manager.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			width = 728;
			height = 90;
		}

		// The banner gets the size in dp, while its layout params below need pixels.
		banner = new Banner(manager.app, width, height, manager.mobFoxId, mobFoxCallback);

		// Convert width and height from dp to pixels
		float scale = manager.app.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 320 dp at density 1.5
		// gives 480 and 50 dp gives 75.
		int pxWidth = (int) (width * scale + 0.5f);
		int pxHeight = (int) (height * scale + 0.5f);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(pxWidth, pxHeight);
		banner.setLayoutParams(params);

		// Requests an ad
		banner.load();
		// Hidden until the slot reacts to a loaded banner.
		banner.setVisibility(View.GONE);

		// Resets the slot before load results come back, so the callbacks always act on a
		// not-started slot.
		this.slot.finish();
		this.slot.started = false;

	}

	public void pauseBanner() {
		banner.onPause();
	}

	public void resumeBanner() {
		banner.onResume();
	}

	public void destroyBanner() {

	}

}
