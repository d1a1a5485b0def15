/*
 * Shows the offer wall: a scrolling list with one row per offer, each holding the offer's menu
 * icon and name. It also holds the two helpers FullScreenOfferActivity relies on: getOffers, which
 * reads the shared IxnerenAds instance, and openStore, which records the install to track and then
 * opens the store page. The close callback works as in the full-screen activity: static, cleared
 * on use and run only when finishing.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.common.Strings;
import com.ixneren.common.android.ClientAuthors;
import com.ixneren.common.android.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Lists the cached offers with their menu icons and names. A tap opens the offer's store page;
 * closing runs the callback given to setOnCloseCallback.
 */
public class OfferWallActivity extends Activity {
	private static final String LOG_TAG = "IxnerenAds";

	private static Runnable onCloseCallback;

	public static void setOnCloseCallback(Runnable callback) {
		onCloseCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Offer> offers = getOffers();
		// With no offers the screen closes at once, and the close callback still runs.
		if (offers.isEmpty()) {
			finish();
			return;
		}

		// An 8 dp unit sizes the row. At density 2 it is 16 px, giving a 96 px square icon and 32
		// px before the name. The cast truncates, so density 1.5 gives 12.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		LinearLayout list = new LinearLayout(this);
		list.setId(android.R.id.list);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final Offer offer : offers) {
			LinearLayout row = new LinearLayout(this);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			ImageView icon = new ImageView(this);
			// Without a menu icon the view stays blank but keeps its square, so the names stay
			// aligned.
			if (!Strings.isEmpty(offer.getMenuIconUrl())) {
				icon.setImageBitmap(BitmapFactory.decodeFile(offer.getMenuIconUrl()));
			}
			row.addView(icon, new LinearLayout.LayoutParams(6 * padding, 6 * padding));
			TextView name = new TextView(this);
			name.setText(offer.getName());
			name.setPadding(2 * padding, 0, 0, 0);
			row.addView(name);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the full-screen ad, the wall stays open after a tap.
					openStore(OfferWallActivity.this, offer, "OfferWall");
				}
			});
			list.addView(row);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recreation, such as a rotation, does not count as closing.
		if (isFinishing()) {
			Runnable callback = onCloseCallback;
			onCloseCallback = null;
			if (callback != null) {
				callback.run();
			}
		}
	}

	static List<Offer> getOffers() {
		IxnerenAds ads = IxnerenAds.get();
		// With no IxnerenAds instance the list is empty, which makes both activities finish at
		// once.
		return ads != null ? ads.getOffers() : Collections.<Offer>emptyList();
	}

	/**
	 * Opens the offer's store page with the referrer that tells the installed app where it came
	 * from, and keeps the offered package to notice its install.
	 */
	static void openStore(Context context, Offer offer, String campaign) {
		String packageName = offer.getPackageName();
		ClientAuthors.Author author = ClientAuthors.getAuthor(context.getPackageName());
		// The market scheme is handled by the store app, and the referrer text goes right after
		// the package id.
		Uri uri = Uri.parse("market://details?id=" + packageName
				+ AdsManager.buildReferrer(author, campaign, offer.getAdId()));
		IxnerenAds ads = IxnerenAds.get();
		if (ads != null) {
			// Recorded before the store opens, so the install is tracked even when no store app is
			// found.
			ads.trackInstallation(context, packageName);
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// A missing store app is logged rather than thrown, so the tap does nothing visible.
			Logger.error(LOG_TAG, "no store app for: " + uri, e);
		}
	}
}
