/*
 * Creates a MoPub banner view, picks its ad unit by screen size and starts loading it while
 * hidden. A successful load calls slot.start() and a failed one calls slot.pause().
 */
package net.solnonex.quranru2.free;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Wraps a MoPub banner and reports success or failure to its BannerSlot.
 */
public class MopubBanner implements MoPubView.BannerAdListener {

	BannerSlot slot;
	AdBannerManager manager;
	public MoPubView mopubView;

	public MopubBanner(AdBannerManager manager, BannerSlot slot) {

		this.manager = manager;
		this.slot = slot;

		mopubView = new MoPubView(manager.app);
		mopubView.setAdUnitId(manager.mopubId320);
		mopubView.setBannerAdListener(this);

		// Checks screen size to load appropriate ad size
		int screenSize = (manager.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		// Only extra-large screens get the 728 unit. Large and smaller screens use the 320 unit,
		// so the earlier setAdUnitId call is always overwritten here.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mopubView.setAdUnitId(manager.mopubId728);
		} else {
			mopubView.setAdUnitId(manager.mopubId320);
		}

		// Hidden before loading so nothing appears until the slot reacts to onBannerLoaded.
		mopubView.setVisibility(View.GONE);
		mopubView.loadAd();

		// Resets the slot before any banner callback can run.
		this.slot.finish();
		this.slot.started = false;
	}

	@Override
	public void onBannerClicked(MoPubView view) {

	}

	@Override
	public void onBannerCollapsed(MoPubView view) {

	}

	@Override
	public void onBannerExpanded(MoPubView view) {

	}

	@Override
	public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
		Log.i("EVOADS", "Mopub ads failed");
		slot.pause();

	}

	@Override
	public void onBannerLoaded(MoPubView view) {
		Log.i("EVOADS", "Mopub ads received");
		slot.start();
	}

	public void pauseBanner() {

	}

	public void resumeBanner() {

	}

	public void destroyBanner() {

	}

}
