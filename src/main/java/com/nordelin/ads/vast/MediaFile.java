/*
 * Holds one rendition of an ad video: its type string, its URL, and its width and height, all set
 * once in the constructor and read through getters.
 */
package com.nordelin.ads.vast;

import java.io.Serializable;
import java.net.URL;

/**
 * A VAST MediaFile: a rendition of the ad's video
 */
public class MediaFile implements Serializable {
    /**
     * Fixed, so serialized copies stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private final String mType;
    private final URL mUrl;
    private final int mWidth;
    private final int mHeight;

    public MediaFile(String type, URL url, int width, int height) {
        mType = type;
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public String getType() {
        return mType;
    }

    public URL getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
