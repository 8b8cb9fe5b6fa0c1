package net.solnonex.quranru2.free;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Wraps one AdMob banner view and forwards its load result to the PageHost: a loaded ad calls
 * start(), a failed one calls pause().
 */
public class AdmobBanner extends AdListener {

	PageHost listener;
	AdBannerManager host;
	public AdView adView;

	public AdmobBanner(AdBannerManager context, PageHost listener) {

		this.host = context;
		this.listener = listener;
		adView = new AdView(context.app);
		adView.setAdUnitId(context.admobId);
		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdListener(this);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// These test-device hashes are literal and not explained here; leave them as they are.
		adRequestBuilder.addTestDevice("7C5E5581DF64E5E3548008CE1C4530CD").addTestDevice("69D590D2521838D0059634DC35C5B6F2")
				.addTestDevice("5DAC89FD0BFE59812DE72BEC93E6125F");

		AdRequest adRequest = adRequestBuilder.build();

		adView.loadAd(adRequest);
		// The view stays hidden after the request; showing it is left to whatever reacts to
		// start() on the host.
		adView.setVisibility(View.GONE);

		// The host is reset before any callback can arrive, so a later start() or pause() always
		// begins from the finished, not-started state.
		listener.finish();
		listener.started = false;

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
		listener.pause();

	}

	@Override
	public void onAdLeftApplication() {

	}

	@Override
	public void onAdLoaded() {
		Log.i("EVOADS", "Admob ad successfully loaded");
		listener.start();
	}

	@Override
	public void onAdOpened() {

	}
}
