package net.solnonex.quranru2.free;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Wraps one AdMob banner view and forwards its load result to its BannerSlot: a loaded ad calls
 * start(), a failed one calls pause().
 */
public class AdmobBanner extends AdListener {

	BannerSlot slot;
	AdBannerManager manager;
	public AdView adView;

	public AdmobBanner(AdBannerManager manager, BannerSlot slot) {

		this.manager = manager;
		this.slot = slot;
		adView = new AdView(manager.app);
		adView.setAdUnitId(manager.admobId);
		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdListener(this);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Devices that get test ads instead of live ones.
		adRequestBuilder.addTestDevice("7C5E5581DF64E5E3548008CE1C4530CD").addTestDevice("69D590D2521838D0059634DC35C5B6F2")
				.addTestDevice("5DAC89FD0BFE59812DE72BEC93E6125F");

		AdRequest adRequest = adRequestBuilder.build();

		adView.loadAd(adRequest);
		// The view stays hidden after the request; showing it is left to whatever reacts to
		// start() on the slot.
		adView.setVisibility(View.GONE);

		// The slot is reset before any callback can arrive, so a later start() or pause() always
		// begins from the finished, not-started state.
		slot.finish();
		slot.started = false;

	}

	public void pauseAd() {
		adView.pause();
	}

	public void resumeAd() {
		adView.resume();
	}

	public void destroyAd() {
		adView.destroy();
	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.i("EVOADS", "Admob ad failed to load");
		slot.pause();

	}

	@Override
	public void onAdLeftApplication() {

	}

	@Override
	public void onAdLoaded() {
		Log.i("EVOADS", "Admob ad successfully loaded");
		slot.start();
	}

	@Override
	public void onAdOpened() {

	}
}
