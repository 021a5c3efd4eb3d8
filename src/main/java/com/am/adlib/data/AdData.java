/*
 * Holds the shared ad configuration as a singleton that is created on first use. parseJSON fills
 * the active and statistics flags, the update rate, the default banner, mFactor and the banner
 * list from a JSON document. recoverySavedData feeds it the JSON that AdStorage kept. getBanners
 * hands out copies, so counters changed on them never reach the stored list. createBannersArray
 * then draws a weighted random run of banners whose refresh rates add up to about
 * bannersUpdateRate, using the weightSum summed at parse time.
 */
package com.am.adlib.data;

import android.content.Context;

import com.am.adlib.AdLog;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdData {

	/**
	 * Built by the first getInstance call and returned by every later one.
	 */
	private static AdData instance = null;

	private ArrayList<Banner> banners;
	private boolean statistics = true;
	private boolean active = true;
	private int mFactor;
	private String defaultBanner = null;
	
	private int bannersUpdateRate;

	/**
	 * Sum of the weight values from the last complete parse; it is the exclusive bound passed to
	 * nextInt in createBannersArray.
	 */
	private int weightSum;

	private AdData() {
		banners = new ArrayList<Banner>();
	}

	public static AdData getInstance() {
		if (instance == null) {
			instance = new AdData();
		}
		return instance;
	}
	
	/**
	 * True only when the last parsed document said active and at least one banner was parsed.
	 */
	public boolean haveBanners() {
		if(active && banners.size() > 0) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * getCopy leaves the three counters out, so each copy starts with zero requests and zero
	 * no-impressions.
	 */
	public ArrayList<Banner> getBanners() {
		ArrayList<Banner> bannersCopy = new ArrayList<Banner>();
		for(int i = 0; i < banners.size(); i++) {
			bannersCopy.add(banners.get(i).getCopy());
		}
		return bannersCopy;
	}
	
	public String getDefaultBanner() {
		return defaultBanner;
	}
	
	public int getMFactor() {
		return mFactor;
	}

	public int getBannersUpdateRate() {
		return bannersUpdateRate;
	}

	/**
	 * An empty string from AdStorage means nothing was stored. Counters are not read back here,
	 * since additionalParams is false. A parse failure is only logged, and the fields hold
	 * whatever parseJSON had set before it threw.
	 */
	public void recoverySavedData(Context context) {
		String savedData = AdStorage.loadReceivedJSON(context);
		if (savedData.equals("")) {
			AdLog.d("no saved data");
		} else {
			AdLog.d("have saved data");
			try {
				parseJSON(savedData, false);
			} catch (Exception e) {
				AdLog.wtf("Exeption occured while parsing saved json", e);
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean sendStatistics() {
		return statistics;
	}

	/**
	 * Every key read here is required, because the org.json getters throw on a missing or mistyped
	 * key. With additionalParams true, each banner must also carry no_impressions_count and
	 * requests_count.
	 */
	public void parseJSON(String json, boolean additionalParams) throws Exception {
		// The list and weightSum are replaced only once every banner has parsed. A throw partway
		// leaves earlier fields updated and the previous list and weightSum in place.
		ArrayList<Banner> parsedBanners = new ArrayList<Banner>();
		int parsedWeightSum = 0;
		JSONObject jObj = new JSONObject(json);

		// Read before the scalar fields, so a document without a banners array throws before any
		// field changes.
		JSONArray JSONbanners = jObj.getJSONArray("banners");
		
		active = jObj.getBoolean("active");
		statistics = jObj.getBoolean("statistics");
		bannersUpdateRate = jObj.getInt("banners_update_rate");
		defaultBanner = jObj.getString("default_banner");
		mFactor = jObj.getInt("m_factor");
		
		for (int i = 0; i < JSONbanners.length(); i++) {
			JSONObject JSONbanner = JSONbanners.getJSONObject(i);
			parsedWeightSum += JSONbanner.getInt("weight");
			Banner b = new Banner();
			b.setText(JSONbanner.getString("text"));
			b.setCompany(JSONbanner.getString("company"));
			b.setRefreshRate(JSONbanner.getInt("refresh_rate"));
			b.setWeight(JSONbanner.getInt("weight"));
			b.setId(JSONbanner.getInt("id"));
			b.setStretch(JSONbanner.getBoolean("stretch"));
			b.setIsUrl(JSONbanner.getBoolean("is_url"));
			b.setBaseUrl(JSONbanner.getString("base_url"));
			if(additionalParams) {
				b.setNoImpressionsCount(JSONbanner.getInt("no_impressions_count"));
				b.setRequestsCount(JSONbanner.getInt("requests_count"));
			}
			parsedBanners.add(b);
		}
		banners = parsedBanners;
		weightSum = parsedWeightSum;
		logBannersInfo();
	}
	
	/**
	 * The given list is sorted in place, and the picked entries are that list's own Banner
	 * objects. The same banner can be added several times, and each add bumps its request count.
	 */
	public ArrayList<Banner> createBannersArray(ArrayList<Banner> banners) {
		banners = sortDown(banners);
		ArrayList<Banner> bannersArray = new ArrayList<Banner>();
		int timeBeforeIncrease = 0;
		int timeAfterIncrease = 0;
		Random r = new Random();
		// Only banners with a weight can be picked, and only their refresh rates move the total.
		int refreshSum = 0;
		for(int i = 0; i < banners.size(); i++) {
			if(banners.get(i).getWeight() > 0) {
				refreshSum += banners.get(i).getRefreshRate();
			}
		}
		if (weightSum > 0 && banners.size() > 0 && refreshSum > 0) {
			int random;
			// Picks continue until the summed refresh rates reach bannersUpdateRate. They also
			// continue while the last pick moved the total closer to it. Example: with a rate of
			// 60 and refresh 35 the totals are 35, 70 and 105, so there are three picks. With no
			// pickable refresh rate above 0 there are no picks.
			while(timeAfterIncrease < bannersUpdateRate || 
					Math.abs(bannersUpdateRate - timeBeforeIncrease) > Math.abs(bannersUpdateRate - timeAfterIncrease)) {
				// Example: weights 5 and 3, sorted to [5, 3], give a weightSum of 8. A random
				// value of 6 is not below 5, so 5 is subtracted; the remaining 1 is below 3, so
				// the second banner is picked. A banner with weight 0 is never matched.
				random = r.nextInt(weightSum);
				timeBeforeIncrease = timeAfterIncrease;
				int i;
				for(i = 0; i < banners.size(); i++) {
					if(random < banners.get(i).getWeight()) {
						timeAfterIncrease += banners.get(i).getRefreshRate();
						break;
					} else {
						random -= banners.get(i).getWeight();
					}
				}
				Banner b = banners.get(i);
				b.incRequestsCount();
				bannersArray.add(b);
			}
		}
		return bannersArray;
	}
	
	/**
	 * Bubble sort by weight, highest first, in place. It swaps only on a strict less-than, so
	 * banners of equal weight keep their order. The same list object is returned.
	 */
	private ArrayList<Banner> sortDown(ArrayList<Banner> array) {
		for(int i = array.size(); i > 0; i--) {
	        for(int j=0;j<i-1;j++){
	 
	            if(array.get(j).getWeight() < array.get(j + 1).getWeight()){
	            	Banner temp = array.get(j);
	            	array.set(j, array.get(j + 1));
	            	array.set(j + 1, temp);
	            }
	        }
	    }
		return array;
	}

	/**
	 * Logs the settings, then one line per banner, numbered from 1.
	 */
	private void logBannersInfo() {
		AdLog.i("NEW BANNERS - bannersUpdateRate = " + bannersUpdateRate);
		AdLog.i("NEW BANNERS - mFactor = " + mFactor);
		AdLog.i("NEW BANNERS - statistics = " + statistics);
		AdLog.i("NEW BANNERS - active = " + active);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < banners.size(); i++) {
			sb.delete(0, sb.length());
			sb.append(i + 1);
			sb.append(" Banner: ");
			sb.append(banners.get(i).getCompany());
			sb.append(", refresh = ");
			sb.append(banners.get(i).getRefreshRate());
			sb.append(", weight = ");
			sb.append(banners.get(i).getWeight());
			sb.append(", id = ");
			sb.append(banners.get(i).getId());
			AdLog.i(sb.toString());
		}
	}
}
