/*
 * Measures the time between on() and off() and posts appId, the stored user id and that duration
 * in seconds as JSON to the usage endpoint. A reply whose result is "success" carries a user id
 * that is saved and sent with the next report. A timeout, an exception, no connection or an
 * unparseable reply calls retry() from AdHttpRequest.
 */
package com.am.adlib.data;

import android.content.Context;

import com.am.adlib.AdAsyncTask;
import com.am.adlib.AdHttpRequest;
import com.am.adlib.AdLog;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class Usage extends AdHttpRequest
{
	private final String					USAGE_URL				= "http://adserver.example/usage";
	
	private int                          	appId                 = 0;
	private int 							userId					= 0;
	private Context                      	context               = null;
	private StatErrorListener 				statErrorListener     = null;
	
	/**
	 * Stays 0 if off() is called without on(), in which case time_on becomes the current epoch
	 * time in seconds.
	 */
	private long                          	startTime             = 0;
	private long						  	endTime					=0;
	
	private StringEntity			      	usageEntity             = null;
	
	public Usage(Context context, int appId, StatErrorListener statErrorListener)
	{
		this.context         = context;
		this.appId           = appId;
		this.statErrorListener = statErrorListener;
	}
	
	public void on()
	{
		startTime = System.currentTimeMillis();
	}
	
	public void off() 
	{
		endTime = System.currentTimeMillis();
		// The user id is reloaded on each off(), so an id saved from an earlier reply is included.
		userId = AdStorage.loadUserId(context);
		usageEntity = getUsageEntity();
		if(usageEntity != null)
			request();
	}
	
	private StringEntity getUsageEntity()
	{
		StringEntity usageEntity = null;
		try
		{
			// Integer division truncates: starting at 1,000 ms and ending at 91,500 ms gives 90.
			int workingTime = (int)((endTime - startTime) / 1000);
			AdLog.d("Working time = "+ workingTime);
			
			JSONObject jsonStats = new JSONObject();
			
			jsonStats.put("app_id", appId);
			jsonStats.put("user_id", userId);
			jsonStats.put("time_on", workingTime);
			
			usageEntity = new StringEntity(jsonStats.toString());
			usageEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
			
			AdLog.d(jsonStats.toString());
		}
		catch(Exception e)
		{
			AdLog.wtf("Exception occured on making Usage data", e);
		}
		// Null when building fails, in which case off() sends nothing.
		return usageEntity;
	}

	@Override
	public void retryTimer() 
	{
		retry();
	}
	
	@Override
	public void request() 
	{
		new AdAsyncTask(context, this).sendPost(USAGE_URL, usageEntity);
	}

	@Override
	public void onResponceReceived(String responce) 
	{
		// Only a parse failure triggers a retry. A well-formed reply whose result is not "success"
		// is logged and then dropped.
		try 
		{
			JSONObject jsonObj = new JSONObject(responce);
			
			String result = jsonObj.getString("result");
			
			AdLog.d("Usage result: "+ result);
			
			if(result.equals("success"))
			{
				int userId = jsonObj.getInt("user_id");
				AdLog.i("Received USER ID: " + userId);
				
				AdStorage.saveUserId(context, userId);
			}
		}
		catch (Exception e) 
		{
			AdLog.e("received USAGE json parsing exception", e);
			retryTimer();
		}
	}

	@Override
	public void onTimeOutException() 
	{
		statErrorListener.onError(ErrorCode.STATISTICS_SEND_ERROR);
		AdLog.e("Couldn't send USAGE statistics. time out");
		
		retryTimer();
	}

	@Override
	public void onException(Exception e) 
	{
		statErrorListener.onError(ErrorCode.STATISTICS_SEND_ERROR);
		AdLog.e("Couldn't send USAGE statistics. "+e.getMessage(), e);
		
		retryTimer();
	}

	/**
	 * Retries without notifying statErrorListener, unlike the timeout and exception paths.
	 */
	@Override
	public void onNoInternetConnection() 
	{
		retryTimer();
	}
}
