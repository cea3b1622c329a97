/*
 * Turns an ad tag URL into a filled VastAd and PlacementInfo. load starts a thread that runs read,
 * which fetches each document and gathers impressions, click trackings and tracking events from
 * its first Ad. It then either parses an InLine ad or follows the first VASTAdTagURI, passed
 * through the listener's buildVastAdTagUrl. Tracking data from each wrapper level builds up in the
 * same VastAd. The result is posted to the main looper, and cancel only suppresses that final
 * callback while the thread and its requests still run.
 */
package com.nordelin.ads.vast;

import android.os.Handler;
import android.os.Looper;

import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.common.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Requests a VAST ad off the main thread, follows its wrappers, and answers the listener on the main thread.
 * <p/>
 * The SDK's own fields come from one extension of the InLine ad:
 * {@code <Extension type="nordelin"><EndCreditImage>url</EndCreditImage><LinkText>text</LinkText>
 * <Fullscreen>true</Fullscreen><AutoRedirect>false</AutoRedirect><Sound>false</Sound><SkipOffset>2</SkipOffset></Extension>}
 * (Sound and SkipOffset, in seconds with -1 for no close button, make the PlacementInfo).
 */
public class VastRequest {
    /**
     * read allows depths 0 through 5, so up to six documents, the first and five wrappers; a sixth
     * wrapper gives SERVER_ERROR.
     */
    private static final int MAX_WRAPPERS = 5;

    public interface VastRequestListener {
        void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd);

        void failedToLoadVastAd(ErrorCode errorCode);

        /**
         * Called for each wrapper URL before it is fetched; returning null ends the chain with
         * SERVER_ERROR.
         */
        URL buildVastAdTagUrl(URL adSequenceUrl);
    }

    private final VastRequestListener mListener;
    /**
     * Bound to the main looper, so the listener is answered on the main thread whatever thread
     * called load.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a cancel from another thread is seen by the callback posted to the main
     * thread.
     */
    private volatile boolean mCancelled;

    public VastRequest(VastRequestListener listener) {
        mListener = listener;
    }

    public void load(final URL url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VastAd vastAd = new VastAd();
                // Defaults of sound off and -1, no close button, which remain when the ad has no
                // matching extension.
                final PlacementInfo placementInfo = new PlacementInfo(false, -1);
                ErrorCode error;
                try {
                    error = read(url, vastAd, placementInfo);
                } catch (IOException ex) {
                    Log.e(ErrorCode.NETWORK_ERROR, ex);
                    error = ErrorCode.NETWORK_ERROR;
                } catch (Exception ex) {
                    Log.e(ErrorCode.SERVER_ERROR, ex);
                    error = ErrorCode.SERVER_ERROR;
                }
                final ErrorCode errorCode = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread just before answering, so after cancel the
                        // listener gets neither callback.
                        if (mCancelled) {
                            return;
                        }
                        if (errorCode == null) {
                            mListener.vastAdDidLoaded(placementInfo, vastAd);
                        } else {
                            mListener.failedToLoadVastAd(errorCode);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * Reads the VAST at url and its wrappers into vastAd and placementInfo
     *
     * @return null when an ad with media files was read, else the error
     */
    private ErrorCode read(URL url, VastAd vastAd, PlacementInfo placementInfo) throws Exception {
        // url becomes null when a wrapper names no further tag, which ends the loop.
        for (int depth = 0; depth <= MAX_WRAPPERS && url != null; depth++) {
            Document document = fetch(url);
            if (document == null) {
                return ErrorCode.SERVER_ERROR;
            }
            // getElementsByTagName searches all descendants, so this is the first Ad in document
            // order and any later Ad elements are ignored.
            Element ad = first(document.getDocumentElement(), "Ad");
            if (ad == null) {
                return ErrorCode.NO_AD;
            }
            vastAd.mImpressions.addAll(texts(ad, "Impression"));
            vastAd.mClickTrackings.addAll(texts(ad, "ClickTracking"));
            // Tracking elements anywhere inside the Ad are collected, from each creative.
            NodeList trackings = ad.getElementsByTagName("Tracking");
            for (int i = 0; i < trackings.getLength(); i++) {
                Element tracking = (Element) trackings.item(i);
                String event = tracking.getAttribute("event");
                if (!vastAd.mTrackingEvents.containsKey(event)) {
                    vastAd.mTrackingEvents.put(event, new ArrayList<String>());
                }
                // For example, a start Tracking in a wrapper and another in the inline ad give a
                // start list of two URLs, and both are hit.
                vastAd.mTrackingEvents.get(event).add(tracking.getTextContent().trim());
            }
            Element inLine = first(ad, "InLine");
            if (inLine != null) {
                readInLine(inLine, vastAd, placementInfo);
                // An inline ad without a MediaFile is NO_AD even though its tracking data was
                // read.
                return vastAd.mMediaFiles.isEmpty() ? ErrorCode.NO_AD : null;
            }
            List<String> adTagUris = texts(ad, "VASTAdTagURI");
            // Only the first non-empty VASTAdTagURI is followed.
            url = adTagUris.isEmpty() ? null : mListener.buildVastAdTagUrl(new URL(adTagUris.get(0)));
        }
        return ErrorCode.SERVER_ERROR;
    }

    private void readInLine(Element inLine, VastAd vastAd, PlacementInfo placementInfo) throws Exception {
        List<String> clickThrough = texts(inLine, "ClickThrough");
        vastAd.mClickThrough = clickThrough.isEmpty() ? null : clickThrough.get(0);
        Element linear = first(inLine, "Linear");
        // An empty or missing skipoffset leaves the offset at 0.
        if (linear != null && linear.getAttribute("skipoffset").length() > 0) {
            String offset = linear.getAttribute("skipoffset");
            if (offset.endsWith("%")) {
                List<String> duration = texts(linear, "Duration");
                // A percentage is taken of the Duration: 25% of 00:00:30 gives 30000 * 25 / 100 =
                // 7500 ms. Without a Duration, the offset is 0.
                vastAd.mSkipOffset = duration.isEmpty() ? 0 : (int) (toMillis(duration.get(0))
                        * Double.parseDouble(offset.substring(0, offset.length() - 1)) / 100);
            } else {
                // An absolute offset such as 00:00:05 gives 5000 ms.
                vastAd.mSkipOffset = toMillis(offset);
            }
        }
        NodeList mediaFiles = inLine.getElementsByTagName("MediaFile");
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            Element mediaFile = (Element) mediaFiles.item(i);
            // Missing width or height attributes become 0 through toInt.
            vastAd.mMediaFiles.add(new MediaFile(mediaFile.getAttribute("type"), new URL(mediaFile.getTextContent().trim()),
                    toInt(mediaFile.getAttribute("width")), toInt(mediaFile.getAttribute("height"))));
        }
        NodeList extensions = inLine.getElementsByTagName("Extension");
        for (int i = 0; i < extensions.getLength(); i++) {
            Element extension = (Element) extensions.item(i);
            // Only the extension of this type is read; if several match, the last one wins. Sound
            // and the flags become false when their element is absent, but SkipOffset keeps the -1
            // default.
            if ("nordelin".equals(extension.getAttribute("type"))) {
                vastAd.mEndCreditImageUrl = text(extension, "EndCreditImage");
                vastAd.mLinkText = text(extension, "LinkText");
                vastAd.mFullscreenEnabled = "true".equals(text(extension, "Fullscreen"));
                vastAd.mAutoRedirectEnabled = "true".equals(text(extension, "AutoRedirect"));
                placementInfo.setSoundEnabled("true".equals(text(extension, "Sound")));
                String skipOffset = text(extension, "SkipOffset");
                if (skipOffset != null) {
                    placementInfo.setSkipOffset(Integer.parseInt(skipOffset));
                }
            }
        }
    }

    private static Document fetch(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status other than 200 makes read return SERVER_ERROR; the finally block
            // disconnects on every path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The default factory is not namespace-aware, so tag names are matched exactly as
            // written.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities and DTDs are read as empty: the parser fetches nothing the ad server names
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return builder.parse(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Searches at any depth below parent, not just direct children.
     */
    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Element parent, String tag) {
        Element element = first(parent, tag);
        // Null when the tag is absent, else its trimmed text.
        return element == null ? null : element.getTextContent().trim();
    }

    private static List<String> texts(Element parent, String tag) {
        List<String> texts = new ArrayList<String>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            // Blank entries are dropped, so an empty Impression or VASTAdTagURI counts as absent.
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static int toInt(String value) {
        // An empty attribute gives 0; a non-numeric one throws, which load reports as
        // SERVER_ERROR.
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    /**
     * HH:MM:SS(.mmm) to ms
     */
    private static int toMillis(String time) {
        // For example, 00:01:02.5 gives (0 * 3600 + 1 * 60 + 2.5) * 1000 = 62500. A value with
        // fewer than three parts throws, which load reports as SERVER_ERROR.
        String[] parts = time.trim().split(":");
        return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }
}
