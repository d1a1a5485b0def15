package com.ixneren.ads.lib;

import java.util.List;

/**
 * The ads configuration (ads_v8.cfg), read with Gson: the offers of all the maker's apps.
 */
public class AdsConfiguration {
	private List<Offer> offers;

	public List<Offer> getOffers() {
		return offers;
	}
}
