/*
 * Shows a full-screen house ad. It takes its offers from OfferWallActivity.getOffers, opens the
 * store through OfferWallActivity.openStore and shows its image from the local file path the offer
 * holds. The close callback is static and shared by every instance, and it runs once, when an
 * instance is finishing.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.Strings;

/**
 * Shows the full-screen image of the first cached offer that has one. A tap on the image opens
 * the offer's store page and closes the screen; closing runs the callback given to
 * setOnCloseCallback.
 */
public class FullScreenOfferActivity extends Activity {
	private static Runnable onCloseCallback;

	public static void setOnCloseCallback(Runnable callback) {
		onCloseCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Offer fullScreenOffer = null;
		// Only the first offer that has a full-screen image is shown; the others are ignored here.
		for (Offer offer : OfferWallActivity.getOffers()) {
			if (!Strings.isEmpty(offer.getFullScreenUrl())) {
				fullScreenOffer = offer;
				break;
			}
		}
		if (fullScreenOffer == null) {
			// Finishing here still makes onDestroy run the close callback, because the activity
			// counts as finishing.
			finish();
			return;
		}

		final Offer offer = fullScreenOffer;
		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(this);
		image.setId(android.R.id.icon);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// decodeFile takes a local path, so the image only shows once it has been cached. A null
		// bitmap leaves the screen black.
		image.setImageBitmap(BitmapFactory.decodeFile(offer.getFullScreenUrl()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfferWallActivity.openStore(FullScreenOfferActivity.this, offer, "FullScreen");
				finish();
			}
		});
		frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		TextView close = new TextView(this);
		close.setText("\u2715");
		close.setTextColor(Color.WHITE);
		close.setTextSize(24);
		// 12 dp of padding around the "✕" makes its tap area larger than the glyph.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		close.setPadding(padding, padding, padding, padding);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(frame);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Not finishing means the activity is being recreated, for example on rotation, and the
		// callback must wait for the real close.
		if (isFinishing()) {
			Runnable callback = onCloseCallback;
			// Cleared before it runs, so it runs at most once and can set a new callback without
			// that one being wiped.
			onCloseCallback = null;
			if (callback != null) {
				callback.run();
			}
		}
	}
}
