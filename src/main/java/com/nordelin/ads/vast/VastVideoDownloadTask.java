/*
 * Runs a GET for the first URL on a background thread and streams a 200 response into
 * CacheService's disk cache, using the URL string itself as the key, so that the same string later
 * finds the file there. onPostExecute then reports success or failure to the listener on the main
 * thread.
 */
package com.nordelin.ads.vast;

import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video URL into CacheService's disk cache
 */
public class VastVideoDownloadTask extends AsyncTask<String, Void, Boolean> {

    public interface VastVideoDownloadTaskListener {
        void onComplete(boolean success);
    }

    private final VastVideoDownloadTaskListener mListener;

    public VastVideoDownloadTask(VastVideoDownloadTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Any status other than 200 fails without reading the body or touching the cache.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                return CacheService.putToDiskCache(urls[0], in);
            } finally {
                // Runs only after putToDiskCache has read the stream to its end or failed.
                connection.disconnect();
            }
        } catch (Exception ex) {
            Log.e(ErrorCode.NETWORK_ERROR, ex);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        mListener.onComplete(success);
    }
}
