/*
 * Mutable record for one banner. It holds the server fields that AdData.parseJSON sets, plus three
 * counters: total no-impressions, no-impressions in a row, and requests. The counters start at
 * zero and change through their set and inc methods. getCopy carries over only the server fields.
 */
package com.am.adlib.data;

public class Banner {

	private String text;
	private String company;
	private String baseUrl;
	private int refreshRate;
	private int weight;
	private int id;
	/**
	 * Restored from JSON only when parseJSON runs with additionalParams true.
	 */
	private int noImpressionsCount;
	/**
	 * Never read from JSON; only setNoImpressionInARow and incNoImpressionInARow change it.
	 */
	private int noImpressionInARow;
	private int requestsCount;
	private boolean stretch;
	private boolean isUrl;

	/**
	 * Defaults: empty baseUrl, stretch on, isUrl off, all counters at 0. text and company stay
	 * null until set.
	 */
	public Banner() {
		noImpressionsCount = 0;
		noImpressionInARow = 0;
		requestsCount = 0;
		baseUrl = "";
		stretch = true;
		isUrl = false;
	}

	/**
	 * Counters are not copied, so the copy starts at 0, and increments on either object do not
	 * reach the other.
	 */
	public Banner getCopy() {
		Banner b = new Banner();
		b.setText(this.text);
		b.setCompany(this.company);
		b.setBaseUrl(this.baseUrl);
		b.setRefreshRate(this.refreshRate);
		b.setWeight(this.weight);
		b.setId(this.id);
		b.setStretch(this.stretch);
		b.setIsUrl(this.isUrl);
		return b;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNoImpressionsCount() {
		return noImpressionsCount;
	}

	public void setNoImpressionsCount(int noImpressionCount) {
		this.noImpressionsCount = noImpressionCount;
	}

	public void incNoImpressionsCount() {
		this.noImpressionsCount++;
	}

	public int getRequestsCount() {
		return requestsCount;
	}

	public void setRequestsCount(int requestsCount) {
		this.requestsCount = requestsCount;
	}

	/**
	 * Called by AdData.createBannersArray once per pick, so a banner drawn three times gains 3.
	 */
	public void incRequestsCount() {
		this.requestsCount++;
	}

	public int getNoImpressionInARow() {
		return noImpressionInARow;
	}

	public void setNoImpressionInARow(int noImpressionInARow) {
		this.noImpressionInARow = noImpressionInARow;
	}

	public void incNoImpressionInARow() {
		this.noImpressionInARow++;
	}

	public boolean isStretch() {
		return stretch;
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public boolean isUrl() {
		return isUrl;
	}

	public void setIsUrl(boolean isUrl) {
		this.isUrl = isUrl;
	}
}
