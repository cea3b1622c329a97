/*
 * Downloads the first URL on a background thread and decodes the body into a Bitmap. On the main
 * thread it then sets the Bitmap on the ImageView if that view still exists; any failure leaves
 * the view unchanged.
 */
package com.nordelin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nordelin.ads.ErrorCode;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a bitmap and sets it on an ImageView
 */
public class HttpGetImageViewBitmapTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Weak, so a pending download does not keep a removed view or its activity in memory.
     */
    private final WeakReference<ImageView> mImageView;

    public HttpGetImageViewBitmapTask(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                InputStream in = connection.getInputStream();
                // decodeStream returns null when the bytes are not an image, and onPostExecute
                // then skips the view.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            Log.e(ErrorCode.NETWORK_ERROR, ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = mImageView.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
