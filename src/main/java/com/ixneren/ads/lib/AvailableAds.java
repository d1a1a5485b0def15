/*
 * Holds the house-ad offers this app may show. getRelevantAds builds the list from a
 * configuration. serialize and deserialize keep the same list between runs as Gson JSON in
 * available_ads_v8.json under the given folder. The two has... checks read that list.
 */
package com.ixneren.ads.lib;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;
import com.ixneren.common.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The offers this app shows, kept as JSON in the cache folder between runs.
 */
public class AvailableAds {
	private static final String FILE_NAME = "available_ads_v8.json";

	public interface OfferFilter {
		boolean isFiltered(Offer offer);
	}

	private List<Offer> offers = new ArrayList<>();

	/**
	 * The configuration's offers, except the app's own and those the filter rejects.
	 */
	public static AvailableAds getRelevantAds(AdsConfiguration config, String packageName, OfferFilter filter) {
		AvailableAds availableAds = new AvailableAds();
		for (Offer offer : config.getOffers()) {
			// The offer's package is compared after a leading '.' is expanded, and the filter is
			// asked only about other apps.
			if (!offer.getPackageName().equals(packageName) && !filter.isFiltered(offer)) {
				availableAds.offers.add(offer);
			}
		}
		return availableAds;
	}

	public static AvailableAds deserialize(String dir) throws IOException {
		AvailableAds availableAds = new Gson().fromJson(FileUtils.readFile(FileUtils.joinPath(dir, FILE_NAME)), AvailableAds.class);
		// Gson gives null for empty file text, so an empty list replaces it.
		return availableAds != null ? availableAds : new AvailableAds();
	}

	public void serialize(String dir) throws IOException {
		FileUtils.writeString(FileUtils.joinPath(dir, FILE_NAME), new Gson().toJson(this));
	}

	public List<Offer> getOffers() {
		return offers;
	}

	public boolean hasOfferWall() {
		return !offers.isEmpty();
	}

	public boolean hasFullScreenOffers() {
		for (Offer offer : offers) {
			// Any single offer with a non-empty full-screen path is enough for
			// FullScreenOfferActivity to show something.
			if (!Strings.isEmpty(offer.getFullScreenUrl())) {
				return true;
			}
		}
		return false;
	}
}
