/*
 * Records one banner's events in three lists that are only appended to. Each add puts one time at
 * the end, so a list's size is that event's count and its order is the order of the calls.
 */
package com.am.adlib.data;

import java.util.ArrayList;

/**
 * One banner's request, impression and click timestamps, in milliseconds.
 */
public class StatData {

	private int bannerId;
	private String bannerCompany;
	private ArrayList<Long> requests = new ArrayList<Long>();
	private ArrayList<Long> impressions = new ArrayList<Long>();
	private ArrayList<Long> clicks = new ArrayList<Long>();

	public StatData(int bannerId, String bannerCompany) {
		this.bannerId = bannerId;
		this.bannerCompany = bannerCompany;
	}

	public int getBannerId() {
		return bannerId;
	}

	public String getBannerCompany() {
		return bannerCompany;
	}

	/**
	 * The getters return the lists themselves, so changes made through them change this record.
	 */
	public ArrayList<Long> getRequests() {
		return requests;
	}

	public ArrayList<Long> getImpressions() {
		return impressions;
	}

	public ArrayList<Long> getClicks() {
		return clicks;
	}

	public void addRequest(long time) {
		requests.add(time);
	}

	public void addImpression(long time) {
		impressions.add(time);
	}

	public void addClick(long time) {
		clicks.add(time);
	}
}
