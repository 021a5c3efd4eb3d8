package com.am.adlib.data;

import android.content.Context;

import com.am.adlib.AdAsyncTask;
import com.am.adlib.AdHttpRequest;
import com.am.adlib.AdLog;

import java.util.Iterator;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Counts the errors the library reports, by error code, in storage under storageKey. It sends the
 * counts stored under every error statistics key to the server in one post.
 */
public class StatErrorListener extends AdHttpRequest
{
	/////////////////////////////////
	// SERVER ERROR STATISTICS URL //
	/////////////////////////////////
	private static final String				ERROR_STATISTICS_URL				= "http://adserver.example/error_statistics";

	private int                          		appId                 = 0;
	private Context                      		context               = null;

	private String								storageKey			  = "";

	private String								errorSendString		  = null;
	private StringEntity						errorEntity			  = null;

	public StatErrorListener(Context context, int appId, String storageKey)
	{
		this.context         = context;
		this.appId           = appId;
		this.storageKey            = storageKey;
	}

	public void onError(ErrorCode errorCode)
	{
		AdLog.i(storageKey+" ----- ERROR ----- "+ errorCode);
		saveErrorStatString("{\""+ errorCode.name() +"\":1}");
	}

	/**
	 * Adds the counts of {"ERROR_CODE":count,...} to those stored under storageKey.
	 */
	private synchronized void saveErrorStatString(String data)
	{
		JSONObject errors = new JSONObject();
		addErrors(errors, AdStorage.loadErrorStatistics(context, storageKey));
		addErrors(errors, data);
		AdStorage.saveErrorStatistics(context, storageKey, errors.toString());
	}

	/**
	 * Adds the counts in data to errors. A string that is empty or fails to parse adds nothing.
	 */
	private void addErrors(JSONObject errors, String data)
	{
		if(data.equals(""))
			return;
		try
		{
			JSONObject object = new JSONObject(data);
			Iterator<String> codes = object.keys();
			while(codes.hasNext())
			{
				String code = codes.next();
				errors.put(code, errors.optInt(code) + object.getInt(code));
			}
		}
		catch (Exception e)
		{
			AdLog.e("Exception occured while converting String to error statistics", e);
		}
	}

	/**
	 * Reads and empties every key in ADLIB_KEYS_ERROR_STATISTICS. The counts are written back
	 * under storageKey when the send fails.
	 */
	public void onTimeToSendErrorStat()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdLog.i(storageKey+" ----- TIME TO SEND ERROR STATISCTICS -----");
				JSONObject errors = new JSONObject();
				synchronized(StatErrorListener.this)
				{
					for(int i = 0;i < AdStorage.ADLIB_KEYS_ERROR_STATISTICS.length; i++)
					{
						addErrors(errors, AdStorage.loadErrorStatistics(context, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[i]));
						AdStorage.saveErrorStatistics(context, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[i], "");
					}
				}
				if(errors.length() > 0)
				{
					errorSendString = errors.toString();
					try
					{
						JSONObject jsonStat = new JSONObject();
						jsonStat.put("app_id", appId);
						jsonStat.put("errors", errors);
						
						errorEntity = new StringEntity(jsonStat.toString());
						errorEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
						request();
					}
					catch(Exception e)
					{
						AdLog.e("Exception occured while making sending error statistics data", e);
						saveErrorStatString(errorSendString);
					}
				}
			}
		}).start();
	}

	/**
	 * Failed sends are not retried here. The restored counts go out with the next
	 * onTimeToSendErrorStat.
	 */
	@Override
	public void retryTimer()
	{

	}

	@Override
	public void request()
	{
		new AdAsyncTask(context, this).sendPost(ERROR_STATISTICS_URL, errorEntity);
	}

	@Override
	public void onResponceReceived(String responce)
	{
		if(responce.equals("success"))
			AdLog.i("SEND ERROR STATISTICS. SERVER RESPONCE : SUCCESS");
		else
		{
			AdLog.e("Couldn't send ERROR STATISTICS. Server responce: "+responce);
			saveErrorStatString(errorSendString);
		}
	}

	@Override
	public void onTimeOutException()
	{
		AdLog.e("Couldn't send ERROR STATISTICS. time out");
		saveErrorStatString(errorSendString);
	}

	@Override
	public void onException(Exception e)
	{
		AdLog.e("Couldn't send ERROR STATISTICS. "+e.getMessage(), e);
		saveErrorStatString(errorSendString);
	}

	@Override
	public void onNoInternetConnection()
	{
		saveErrorStatString(errorSendString);
	}
}
