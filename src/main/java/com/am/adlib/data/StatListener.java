/*
 * Records per-banner ad events (requests, impressions, clicks) as millisecond timestamps in
 * memory, merges them into persistent storage under storageKey, and uploads stored statistics to a
 * server. The banner callbacks append to statList, and a timer starts a thread every 40 s that
 * runs saveStatistics, which merges memory with the stored JSON and then empties memory.
 * onTimeToSendStat drains every key in AdStorage.ADLIB_KEYS_STATISTICS, combines the results,
 * turns timestamps into ages in seconds and posts them. Each failure path writes the batch back
 * through saveStatDataString. statList is guarded by this object's monitor, and statSendString and
 * statEntity carry the current upload to the response callbacks.
 */
package com.am.adlib.data;

import android.content.Context;
import android.content.Intent;

import com.am.adlib.Ad;
import com.am.adlib.AdAsyncTask;
import com.am.adlib.AdHttpRequest;
import com.am.adlib.AdLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AdHttpRequest so that request() and the overridden callbacks at the end of the class
 * drive a single statistics upload.
 */
public class StatListener extends AdHttpRequest
{	
	///////////////////////////
	// SERVER STATISTICS URL //  
	///////////////////////////
	private static final String				STATISTICS_URL						= "http://adserver.example/statistics";

	/////////////////////////////
	// STATISTICS SEND INTERVAL//
	/////////////////////////////
	private static final int					SAVE_INTERVAL						= 40000;
	public static final int						STAT_SEND_INTERVAL					= 50000;

	private int                          		appId                 = 0;
	private Context                      		context               = null;
	private StatErrorListener 					statErrorListener     = null;

	/**
	 * Holds at most one StatData per banner id, because the banner callbacks create an entry only
	 * when none exists. Each method that touches it is synchronized on this object, and a
	 * successful saveStatistics empties it.
	 */
	private volatile ArrayList<StatData> 		statList              = null;
	
	private Timer                        		timer                 = null;
	private TimerTask                    		timerTask             = null;
	
	/**
	 * The storage slot this instance saves to. Sending reads every slot in
	 * AdStorage.ADLIB_KEYS_STATISTICS, not just this one.
	 */
	private String								storageKey			  = "";
	
	/**
	 * Stored-format copy of the batch being uploaded, with absolute timestamps. The failure
	 * callbacks write it back so the events are not lost, and each send pass overwrites it.
	 */
	private String								statSendString		  = null;
	private StringEntity						statEntity			  = null;
	
	public StatListener(Context context, int appId, StatErrorListener statErrorListener, String storageKey)
	{
		this.context         = context;
		this.appId           = appId;
		this.statErrorListener = statErrorListener;
		this.storageKey            = storageKey;
		
		statList = new ArrayList<StatData>();
		// Saving starts with the constructor, so the first save happens SAVE_INTERVAL after
		// construction.
		startStatSaveTimer();
	}
	
	/**
	 * The timer cannot be restarted once stopped, because startStatSaveTimer is only called from
	 * the constructor. Both references are nulled, so a second call does nothing.
	 */
	public void stopStatSaveTimer()
	{
		if(timer != null && timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
			
			timer.cancel();
			timer = null;
		}
	}
	
	private void startStatSaveTimer()
	{
		timer = new Timer();
		timerTask = new TimerTask(){
			@Override
			public void run() 
			{
				// Each tick starts a new thread, so a save that waits for this object's lock does
				// not hold up the Timer thread. Overlapping saves are serialized because
				// saveStatistics is synchronized.
				new Thread(new Runnable(){
					@Override
					public void run() {
						AdLog.d(storageKey+"  ------- TIME TO SAVE STATISTICS ------");
						saveStatistics(false);
					}
				}).start();
			}};
		// The first run comes after SAVE_INTERVAL, and later runs repeat at the same period.
		timer.schedule(timerTask, SAVE_INTERVAL, SAVE_INTERVAL);
	}
	
	private boolean haveStatData()
	{
		return (statList.size() > 0 ? true:false);
	}
	
	/**
	 * Merges the in-memory events with those already stored under storageKey, writes the result
	 * back and empties memory. The timer is stopped on autoclose even when there was nothing to
	 * save. Synchronized with the banner events and the other writers of the statistics storage.
	 */
	public synchronized void saveStatistics(boolean autoclose)
	{
		// With nothing in memory, storage is not touched at all, but autoclose below still stops
		// the timer.
		if(haveStatData())
		{
			String savedData = AdStorage.loadStatistics(context, storageKey);
			AdLog.d(storageKey +" saved stat data = "+ savedData);
			
			String savingStats = "";
			
			// In-memory events are passed to combineStats first, so a banner present in both lists
			// keeps the company from its in-memory record.
			if(!savedData.equals(""))
			{
				ArrayList<StatData> savedStats = convertString2StatData(savedData);
				
				ArrayList<ArrayList<StatData>> data = new ArrayList<ArrayList<StatData>>();
				data.add(statList);
				data.add(savedStats);
				
				savingStats = convertStatData2String(combineStats(data));
			}
			else
				savingStats = convertStatData2String(statList);
			
			AdLog.d(storageKey +" saving stat data = "+ savingStats);
			// Memory is cleared only after a write. If conversion threw and returned "", the
			// events stay in statList for the next tick.
			if(!savingStats.equals(""))
			{
				AdStorage.saveStatistics(context, storageKey, savingStats);
				statList.clear();
			}
		}
		
		if(autoclose)
			stopStatSaveTimer();
	}
	
	/**
	 * Flattens several lists into one entry per banner id by appending all request, impression and
	 * click timestamps. Ids keep the order in which they are first seen, and the results are new
	 * StatData objects rather than additions to the inputs. For example, [id 5 with 2 requests]
	 * plus [id 5 with 1 request, id 7 with 1 click] gives [id 5 with 3 requests, id 7 with 1
	 * click].
	 */
	private ArrayList<StatData> combineStats(ArrayList<ArrayList<StatData>> data)
	{
		ArrayList<StatData> combined = new ArrayList<StatData>();
		for(int l = 0; l < data.size(); l++)
		{
			ArrayList<StatData> list = data.get(l);
			for(int i = 0; i < list.size(); i++)
			{
				boolean find = false;
				
				StatData statData_1, statData_2;
				statData_2 = list.get(i);
				
				for(int j = 0; j < combined.size(); j++)
				{
					statData_1 = combined.get(j);
					
					// Entries match on banner id alone, so the company of a later duplicate is
					// ignored.
					if(statData_1.getBannerId() == statData_2.getBannerId())
					{
						find = true;
						
						ArrayList<Long> stats = statData_2.getRequests();
						
						int k;
						
						for(k = 0 ; k < stats.size(); k++)
							statData_1.addRequest(stats.get(k).longValue());
						
						stats = statData_2.getImpressions();
						
						for(k = 0 ; k < stats.size(); k++)
							statData_1.addImpression(stats.get(k).longValue());
						
						stats = statData_2.getClicks();
						
						for(k = 0 ; k < stats.size(); k++)
							statData_1.addClick(stats.get(k).longValue());
						
						break;
					}
				}
				
				if(!find)
				{
					statData_1 = new StatData(statData_2.getBannerId(), statData_2.getBannerCompany());
					ArrayList<Long> stats = statData_2.getRequests();
					
					int k;
					
					for(k = 0 ; k < stats.size(); k++)
						statData_1.addRequest(stats.get(k).longValue());
					
					stats = statData_2.getImpressions();
					
					for(k = 0 ; k < stats.size(); k++)
						statData_1.addImpression(stats.get(k).longValue());
					
					stats = statData_2.getClicks();
					
					for(k = 0 ; k < stats.size(); k++)
						statData_1.addClick(stats.get(k).longValue());

					combined.add(statData_1);
				}
			}
		}
		return combined;
	}
	
	/**
	 * Parses the stored format, an object whose "banners" array holds banner_id, company and
	 * statistics with requests, imps and clicks arrays; app_id is not read. A parse error stops
	 * the loop, so banners before the failing one are still returned, and unparseable input gives
	 * an empty list.
	 */
	private ArrayList<StatData> convertString2StatData(String data)
	{
		ArrayList<StatData> result = new ArrayList<StatData>();
		try 
		{
			JSONObject object = new JSONObject(data);
			
			JSONArray jsonArray = object.getJSONArray("banners");
			
			int i, j;
			
			for (i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					int id = jsonObject.getInt("banner_id");
					String company = jsonObject.getString("company");
					
					StatData sd = new StatData(id, company);
					
					JSONObject statisitcs = jsonObject.getJSONObject("statistics");
					
					JSONArray requests =  statisitcs.getJSONArray("requests");
					
					JSONArray imps =  statisitcs.getJSONArray("imps");
					
					JSONArray clicks =  statisitcs.getJSONArray("clicks");
					
					for(j = 0; j < requests.length(); j++)
						sd.addRequest(requests.getLong(j));
					
					for(j = 0; j < imps.length(); j++)
						sd.addImpression(imps.getLong(j));
					
					for(j = 0; j < clicks.length(); j++)
						sd.addClick(clicks.getLong(j));
					
					result.add(sd);
				}
		} 
		catch (Exception e) 
		{
			AdLog.e("Exception occured while converting String to StatData", e);
		}
		
		return result;
	}
	
	/**
	 * Builds the stored format with absolute millisecond timestamps and appId. It returns "" if
	 * building throws, and callers treat "" as nothing to save. An empty list still yields a
	 * non-empty string with an empty banners array.
	 */
	private String convertStatData2String(ArrayList<StatData> data)
	{
		String result = "";
		
		JSONObject jsonStat = new JSONObject();
		JSONArray banners = new JSONArray();
		
		try
		{
			// DATAS OF PULBISHER
			for (int i = 0; i < data.size(); i++)
			{
				// DATAS OF ONE BANNER
				StatData sd = data.get(i);
				
				int bannerId = sd.getBannerId();
				String company = sd.getBannerCompany();
				
				JSONObject banner = new JSONObject(), 
						statisitcs = new JSONObject();
				JSONArray requestJSONArray = new JSONArray(),
						impressionJSONArray = new JSONArray(), 
						clickJSONArray = new JSONArray();
				
				ArrayList<Long> stats = sd.getRequests();
				int j;
				for(j = 0; j < stats.size(); j++)
					requestJSONArray.put(stats.get(j));
				
				statisitcs.put("requests", requestJSONArray);
				
				stats = sd.getImpressions();
				for(j = 0; j < stats.size(); j++)
					impressionJSONArray.put(stats.get(j));
				
				statisitcs.put("imps", impressionJSONArray);
				
				stats = sd.getClicks();
				for(j = 0; j < stats.size(); j++)
					clickJSONArray.put(stats.get(j));
				
				statisitcs.put("clicks", clickJSONArray);
				
				banner.put("banner_id", bannerId);
				banner.put("company", company);
				banner.put("statistics", statisitcs);
				
				banners.put(banner);
			}
			
			// COLLECT ALL DATA
			jsonStat.put("app_id", appId);
			jsonStat.put("banners", banners);
			
			result = jsonStat.toString();
		}
		catch(Exception e)
		{
			AdLog.e("Exception occured while converting StatData to String", e);
		}
		return result;
	}
	
	/**
	 * Writes a failed upload back under this instance's storageKey, even when the batch was
	 * gathered from several keys. It merges with anything saved after the send pass emptied
	 * storage; when storage is still empty, the string is stored verbatim.
	 */
	private synchronized void saveStatDataString(String data)
	{
		AdLog.d(storageKey+" save stat data after error");
		String savedData = AdStorage.loadStatistics(context, storageKey);
		
		String statistics = "";
		
		if(!savedData.equals(""))
		{
			ArrayList<StatData> statData = convertString2StatData(data);
			ArrayList<StatData> savedStatData = convertString2StatData(savedData);
			
			ArrayList<ArrayList<StatData>> datas = new ArrayList<ArrayList<StatData>>();
			
			datas.add(statData);
			datas.add(savedStatData);
			
			statistics = convertStatData2String(combineStats(datas));
		}
		else
			statistics = data;
		
		if(!statistics.equals(""))
		{
			AdLog.d(storageKey+" saving stat data after error = "+statistics);
			AdStorage.saveStatistics(context, storageKey, statistics);
		}
	}

	/**
	 * The loop does not break, so every entry with this id gets the timestamp. In practice that is
	 * one entry, because new entries are made only when none matched.
	 */
	public synchronized void onBannerRequested(int banerWebViewId, int bannerId, String company)
	{
		AdLog.i(banerWebViewId+" ----- REQUEST ----- Company: "+ company);
		
		boolean bannerIdExist = false;
		
		for(int i = 0;i < statList.size();i ++)
		{
			StatData sd = statList.get(i);
			
			if(sd.getBannerId() == bannerId)
			{
				bannerIdExist = true;
				
				sd.addRequest(System.currentTimeMillis());
			}
		}
		
		if(!bannerIdExist)
		{
			StatData sd = new StatData(bannerId, company);
			sd.addRequest(System.currentTimeMillis());
			
			statList.add(sd);
		}
	}
	
	public synchronized void onBannerImpressed(int banerWebViewId, int bannerId, String company)
	{
		AdLog.i(banerWebViewId+" ----- IMP --------- Company: "+ company);
		
		boolean bannerIdExist = false;
		
		for(int i = 0;i < statList.size();i ++)
		{
			StatData sd = statList.get(i);
			
			if(sd.getBannerId() == bannerId)
			{
				bannerIdExist = true;
				
				sd.addImpression(System.currentTimeMillis());
			}
		}
		
		if(!bannerIdExist)
		{
			StatData sd = new StatData(bannerId, company);
			sd.addImpression(System.currentTimeMillis());
			
			statList.add(sd);
		}
	}
	
	/**
	 * Before recording the click, this starts Ad.nextActivity from Ad.activity and finishes
	 * Ad.activity, but only when both are set.
	 */
	public synchronized void onBannerClicked(int banerWebViewId, int bannerId, String company)
	{
		AdLog.i(banerWebViewId+" ----- CLICK ------- Company: "+ company);
		
		if(Ad.nextActivity != null && Ad.activity != null)
		{
			Ad.activity.startActivity(new Intent(Ad.activity, Ad.nextActivity));
			Ad.activity.finish();
		}
		
		boolean bannerIdExist = false;
		
		for(int i = 0;i < statList.size();i ++)
		{
			StatData sd = statList.get(i);
			
			if(sd.getBannerId() == bannerId)
			{
				bannerIdExist = true;
				
				sd.addClick(System.currentTimeMillis());
			}
		}
		
		if(!bannerIdExist)
		{
			StatData sd = new StatData(bannerId, company);
			sd.addClick(System.currentTimeMillis());
			
			statList.add(sd);
		}
	}
	
	/**
	 * The upload pass runs on its own thread. It holds this object's lock only while reading and
	 * emptying the storage keys; building and sending happen after the lock is released.
	 */
	public void onTimeToSendStat()
	{
		//////////////////////////
		// TIME TO SEND DATA    //
		// IN STATISTICS STORAGE//
		//////////////////////////
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdLog.i(storageKey+" ----- TIME TO SEND STATISCTICS -----");
				ArrayList<ArrayList<StatData>> data = new ArrayList<ArrayList<StatData>>();
				synchronized(StatListener.this)
				{
					for(int i = 0;i < AdStorage.ADLIB_KEYS_STATISTICS.length; i++)
					{
						String savedData = AdStorage.loadStatistics(context, AdStorage.ADLIB_KEYS_STATISTICS[i]);
						AdLog.d(AdStorage.ADLIB_KEYS_STATISTICS[i]+" saved stat data = "+savedData);
						if(!savedData.equals(""))
						{
							ArrayList<StatData> savedStatData = convertString2StatData(savedData);
							// A key that parses to no banners is left as it is and is not cleared.
							if(savedStatData.size() > 0)
							{
								data.add(savedStatData);
								// Storage is emptied before the upload, so from here on
								// statSendString is the only copy of these events if the send
								// fails.
								AdStorage.saveStatistics(context, AdStorage.ADLIB_KEYS_STATISTICS[i], "");
							}
						}
					}
				}
				if(data.size() > 0)
				{
					ArrayList<StatData> arStatData = combineStats(data);
					// statSendString keeps absolute timestamps for restoring a failed batch, while
					// the body that is sent carries ages computed from the same combined list.
					statSendString = convertStatData2String(arStatData);
					String sendingData = getSendingData(arStatData);
					// A null result means getSendingData has already reported the error and
					// restored the batch.
					if(sendingData != null)
					{
						statEntity = getStatEntity(sendingData);
						// A failed entity build restores the batch without notifying
						// statErrorListener.
						if(statEntity != null)
							request();
						else
							saveStatDataString(statSendString);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Builds the same shape as the stored format, but each timestamp becomes its age in whole
	 * seconds at build time, cast to int. For example, an event 125,400 ms before currentTime
	 * becomes 125.
	 */
	private String getSendingData(ArrayList<StatData> data)
	{
		String result = null;
		try
		{
			long currentTime = System.currentTimeMillis();
			
			JSONObject jsonStat = new JSONObject();
			JSONArray banners = new JSONArray();
			
			// DATAS OF PULBISHER
			for (int i = 0; i < data.size(); i++)
			{
				// DATAS OF ONE BANNER
				StatData sd = data.get(i);
				
				int bannerId = sd.getBannerId();
				String company = sd.getBannerCompany();
				
				JSONArray requestJSONArray = new JSONArray(),
						impressionJSONArray = new JSONArray(), 
						clickJSONArray = new JSONArray();
				
				JSONObject banner = new JSONObject(), 
						statistics = new JSONObject();
				
				ArrayList<Long> stats = sd.getRequests();
				int j;
				for(j = 0; j < stats.size(); j++)
					requestJSONArray.put((int)((currentTime - stats.get(j).longValue()) / 1000));
				
				statistics.put("requests", requestJSONArray);
				
				stats = sd.getImpressions();
				for(j = 0; j < stats.size(); j++)
					impressionJSONArray.put((int)((currentTime - stats.get(j).longValue()) / 1000));
				
				statistics.put("imps", impressionJSONArray);
				
				stats = sd.getClicks();
				for(j = 0; j < stats.size(); j++)
					clickJSONArray.put((int)((currentTime - stats.get(j).longValue()) / 1000));
				
				statistics.put("clicks", clickJSONArray);
				
				banner.put("banner_id", bannerId);
				banner.put("company", company);
				banner.put("statistics", statistics);
				banners.put(banner);
			}
			
			// COLLECT ALL DATA
			jsonStat.put("app_id", appId);
			jsonStat.put("banners", banners);
			
			result = jsonStat.toString();
		}
		catch(Exception e)
		{
			statErrorListener.onError(ErrorCode.STATISTICS_SEND_ERROR);
			AdLog.e("Exception occured while making sending Statistics data", e);
			
			saveStatDataString(statSendString);
		}
		
		// Also logs when result is null after a failure.
		AdLog.d(storageKey+"  sending stats data: "+result);
		return result;
	}
	
	/**
	 * Wraps the JSON in a StringEntity with a JSON content type, and returns null if construction
	 * throws.
	 */
	private StringEntity getStatEntity(String string)
	{
		StringEntity entity = null;
		try
		{
			entity = new StringEntity(string);
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		}
		catch(Exception e)
		{
			AdLog.e("Exception occured while making StringEntity for send statistics", e);
		}
			
		return entity;
	}

	/**
	 * Does nothing. A failed upload is instead written back to storage by the callbacks below and
	 * goes out with a later send pass.
	 */
	@Override
	public void retryTimer() 
	{

	}
	
	/**
	 * Posts statEntity and passes this object to AdAsyncTask as the target of the response
	 * callbacks below.
	 */
	@Override
	public void request() 
	{
		new AdAsyncTask(context, this).sendPost(STATISTICS_URL, statEntity);
	}

	@Override
	public void onResponceReceived(String responce) 
	{		
		// Any reply other than the exact text "success" counts as a failure and restores the batch
		// to storage.
		if(responce.equals("success"))
			AdLog.i("SEND STATISTICS. SERVER RESPONCE : SUCCESS");
		else
		{
			statErrorListener.onError(ErrorCode.STATISTICS_SEND_ERROR);
			AdLog.e("Couldn't send STATISTICS. Server responce: "+responce);
			
			saveStatDataString(statSendString);
		}
	}

	@Override
	public void onTimeOutException() 
	{
		statErrorListener.onError(ErrorCode.STATISTICS_SEND_ERROR);
		AdLog.e("Couldn't send STATISTICS. time out");
		
		saveStatDataString(statSendString);
	}

	@Override
	public void onException(Exception e) 
	{
		statErrorListener.onError(ErrorCode.STATISTICS_SEND_ERROR);
		AdLog.e("Couldn't send STATISTICS. "+e.getMessage(), e);
		
		saveStatDataString(statSendString);
	}

	/**
	 * Unlike the other failure paths, this restores the batch without calling statErrorListener.
	 */
	@Override
	public void onNoInternetConnection() 
	{	
		saveStatDataString(statSendString);
	}
}
