/*
 * Builds an in-app promotion banner from a layout. Tapping its offer area opens the store listing
 * for the app ID held in the linktofull string resource.
 */
package net.solnonex.quranru2.free;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfferBanner {
	AdBannerManager manager;

	public LinearLayout bannerLayout;
	public LinearLayout fullOfferLayout;
	public TextView offerTitle;

	public OfferBanner(final AdBannerManager manager) {

		this.manager = manager;

		// Inflated with no parent, so the root gets no layout params from XML; full width and
		// wrapped height are set explicitly.
		bannerLayout = (LinearLayout) LayoutInflater.from(manager.app).inflate(
				R.layout.layout_banner, null, false);
		bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		fullOfferLayout = (LinearLayout) bannerLayout
				.findViewById(R.id.banner_bannerOfferFull);
		offerTitle = (TextView) bannerLayout
				.findViewById(R.id.banner_bannerTxtOfferFull);

		fullOfferLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ manager.app.getString(R.string.linktofull)));
				// Launched through the activity rather than the application context, so no
				// new-task flag is needed.
				manager.activity.startActivity(marketIntent);

			}

		});

	}

}
