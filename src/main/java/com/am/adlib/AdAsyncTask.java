/*
 * Runs one HTTP GET or POST off the main thread and reports the outcome to an AdHttpRequest
 * listener. sendGet and sendPost check connectivity through Ad.networkCheck first: when offline
 * they call onNoInternetConnection and never start the task, otherwise execute hands the request
 * to doInBackground. doInBackground reads the whole body into a string, or reports a timeout or
 * other failure and returns null. onPostExecute forwards only non-null bodies to
 * onResponceReceived.
 */
package com.am.adlib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class is used to Async Requests
 * and return result in interface
 */
public class AdAsyncTask extends AsyncTask<HttpUriRequest, Void, String> {

    /**
     * Both limits are 30,000 ms: the first caps connection setup and the second caps each wait for
     * socket data.
     */
    private final int CON_TIMEOUT = 30 * 1000, // 30 seconds
            SO_TIMEOUT = 30 * 1000; // 30 seconds

    private Context context;
    private AdHttpRequest listener;

    /**
     * Constructor
     * @param context
     * @param listener
     */
    public AdAsyncTask(Context context, AdHttpRequest listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Async get request
     * @param url
     */
    public void sendGet(String url) {

        if (!Ad.networkCheck(context)) {
            listener.onNoInternetConnection();
        } else {
            HttpGet httpGet = new HttpGet(url);

            // An AsyncTask instance can be executed only once, so each request needs a new
            // AdAsyncTask.
            execute(httpGet);
        }
    }

    /**
     * Async post request
     * @param url
     * @param entity
     */
    public void sendPost(String url, StringEntity entity) {

        if (!Ad.networkCheck(context)) {
            listener.onNoInternetConnection();
        } else {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);

            execute(httpPost);
        }
    }

    /**
     * Do in background, is used for implementation
     * asynchronous request to HTTP services that return a string answer.
     *
     * @param httpMethod
     * @return responceString
     */
    @Override
    protected String doInBackground(HttpUriRequest... httpMethod) {
        String responce = null;
        InputStream is = null;
        BufferedReader bReader = null;
        DefaultHttpClient httpClient = null;

        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CON_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

            httpClient = new DefaultHttpClient(httpParams);

            // Only the first request of the varargs is sent; any others are ignored.
            HttpResponse httpResponse = httpClient.execute(httpMethod[0]);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Any status other than 200 is turned into a generic exception that reaches
            // onException, e.g. a 404 gives the message "Status code: 404".
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("Status code: " + statusCode);
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            bReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            // readLine drops line terminators, so a multi-line body is joined with no newlines
            // between its lines.
            while ((line = bReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            responce = stringBuilder.toString();

        } catch (SocketTimeoutException ste) {
            // These failure callbacks run on the background thread, not the UI thread, and
            // responce stays null, so onPostExecute delivers nothing afterwards.
            listener.onTimeOutException();
        } catch (Exception e) {
            listener.onException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AdLog.e("Couldn't close InputStream", e);
                }
            }
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                    AdLog.e("Couldn't close BufferedReader", e);
                }
            }
            // A fresh client is built for every request, so its connection manager is shut down
            // here to release its connections.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return responce;
    }

    @Override
    protected void onPostExecute(String responce) {
        super.onPostExecute(responce);
        // A null result means the failure was already reported from doInBackground; an empty body
        // "" is still passed on as a response.
        if (responce != null) {
            listener.onResponceReceived(responce);
        }
    }
}
