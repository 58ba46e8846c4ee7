/*
 * Fetches ads for one position and sends event reports to the server whose base URL ConfigManager
 * holds. Showing ads and reacting to results are left to subclasses. loadAd builds a GET path and
 * runs it on a ThreadUtils worker. It passes the answer's settings object to ConfigManager, parses
 * each entry of ads into an AdItem, then posts either onAdFetched or onLoadFailed to the main
 * looper. Every report method ends in report, which issues a fire-and-forget GET on a worker and
 * only logs a failure. prepareAd resets the per-ad fields that the touch and click reports send
 * along.
 */
package com.vivo.adcore;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.adcore.model.AdError;
import com.vivo.adcore.model.AdItem;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.net.task.IconFetchTask;
import com.vivo.mobilead.net.task.LoadCallback;
import com.vivo.mobilead.params.AdParams;
import com.vivo.mobilead.util.LogUtils;
import com.vivo.mobilead.util.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Requests ads from the ad server that ConfigManager names and sends it the reports. Every
 * request runs on a worker thread; load results come back on the main thread.
 */
public abstract class BaseAdController {

    protected final Context context;
    private final AdParams adParams;
    /** 1 when a click opened a deep link, 2 when it started a download, else -1. */
    protected int clickResult = -1;
    /** Handed to the page that a click opens: the ad it came from. */
    protected String jumpInfo;
    /** The ad type and position the ad was requested for. */
    protected String sourceTag;

    public BaseAdController(Context context, AdParams adParams) {
        this.context = context;
        this.adParams = adParams;
    }

    /**
     * Names the ad type that prepareAd puts in front of the position id in sourceTag.
     */
    protected abstract String getAdType();

    protected abstract void onAdFetched(List<AdItem> list);

    protected abstract void onLoadFailed(AdError adError);

    /**
     * The worker produces either the list or an error, then posts a single callback to the main
     * looper. An IOException maps to NETWORK and a JSONException to BAD_ANSWER, so subclasses may
     * touch views inside either callback.
     */
    protected void loadAd(final int adType) {
        // Only the position id needs encoding, since adType is an int; position "a b" with type 3
        // gives /ad?positionId=a%20b&adType=3.
        final String path = "/ad?positionId=" + Uri.encode(adParams.getPositionId()) + "&adType=" + adType;
        ThreadUtils.execute(() -> {
            List<AdItem> ads = new ArrayList<>();
            AdError error = null;
            try {
                // An empty body from get makes the JSONObject constructor throw JSONException,
                // which ends as BAD_ANSWER.
                JSONObject answer = new JSONObject(get(path));
                // Settings are applied before the ads are read, so they are kept even when the ads
                // array then fails; a missing settings object gives null, which update ignores.
                ConfigManager.getInstance().update(answer.optJSONObject("settings"));
                // Unlike the opt calls, getJSONArray throws when ads is absent, so such an answer
                // fails as BAD_ANSWER; an empty array gives an empty list and onAdFetched.
                JSONArray items = answer.getJSONArray("ads");
                for (int i = 0; i < items.length(); i++) {
                    // A non-object entry throws JSONException, and the whole load fails even if
                    // earlier entries parsed.
                    ads.add(new AdItem(items.getJSONObject(i)));
                }
            } catch (IOException e) {
                error = new AdError(AdError.NETWORK, e.toString());
            } catch (JSONException e) {
                error = new AdError(AdError.BAD_ANSWER, e.toString());
            }
            // Copied into a final local because error is reassigned and the lambda below can only
            // capture effectively final variables.
            final AdError failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure == null) {
                    onAdFetched(ads);
                } else {
                    onLoadFailed(failure);
                }
            });
        });
    }

    /** Sets the state of a newly fetched ad. */
    protected void prepareAd(AdItem adItem) {
        // Run for each new ad; resetting clickResult keeps an earlier ad's click outcome out of
        // this ad's touch and click reports.
        clickResult = -1;
        jumpInfo = adItem.getAdId();
        // For example, type "video" and position "p1" give "video:p1".
        sourceTag = getAdType() + ":" + adParams.getPositionId();
    }

    protected void downloadAdMarkLogo(AdItem adItem, LoadCallback callback) {
        // IconFetchTask stores the image in BitmapCache under the ad-mark URL, which is where
        // showAppEndPage looks it up later.
        ThreadUtils.submit(new IconFetchTask(adItem.getAdId(), adItem.getAdMarkUrl(), callback));
    }

    /**
     * Reads the whole body as one string, because the \A delimiter matches only the start of
     * input; an empty body gives "". Try-with-resources closes the stream.
     */
    private static String get(String path) throws IOException {
        try (InputStream in = new URL(ConfigManager.getInstance().getServerUrl() + path).openStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Sends one report: the event, the ad id and the values. */
    private void report(final String event, AdItem adItem, Object... values) {
        // A null adItem sends an empty adId, as reportLoadFailed does. Values are joined with
        // commas before encoding, so reportClose(item, 2, 1500) sends v=2%2C1500.
        final String path = "/report?event=" + event + "&adId=" + (adItem == null ? "" : Uri.encode(adItem.getAdId()))
                + "&v=" + Uri.encode(TextUtils.join(",", values));
        // The answer body is ignored; a failure is logged and is never retried or passed back to
        // the caller.
        ThreadUtils.execute(() -> {
            try {
                get(path);
            } catch (IOException e) {
                LogUtils.warn("BaseAd", "report " + event + " failed: " + e);
            }
        });
    }

    protected void reportEvent(AdItem adItem, String event) {
        report(event, adItem);
    }

    protected void reportLoadFailed(AdError adError) {
        report("loadFailed", null, adError.getCode(), adError.getErrorMsg());
    }

    protected void reportShow(AdItem adItem, int adStatus) {
        report("exposure", adItem, adStatus);
    }

    protected void reportVideoStart(AdItem adItem) {
        report("videoStart", adItem);
    }

    protected void reportVideoProgress(AdItem adItem, int progress, int completed) {
        report("progress", adItem, progress, completed);
    }

    protected void reportClose(AdItem adItem, int closeType, int progress) {
        report("close", adItem, closeType, progress);
    }

    protected void reportFinishClose(AdItem adItem) {
        report("finishClose", adItem);
    }

    protected void reportPlayError(AdItem adItem, int errorType) {
        report("playError", adItem, errorType);
    }

    protected void reportTouchEvent(AdItem adItem, String event, int downX, int downY, int upX, int upY,
                                    int rawDownX, int rawDownY, int rawUpX, int rawUpY) {
        // clickResult goes first, so these reports carry its value at the time of the tap; the
        // event name comes from the caller.
        report(event, adItem, clickResult, downX, downY, upX, upY, rawDownX, rawDownY, rawUpX, rawUpY);
    }

    protected void reportClickAction(AdItem adItem, int actionType, int count, int clickType,
                                     int downX, int downY, int upX, int upY) {
        report("clickAction", adItem, clickResult, actionType, count, clickType, downX, downY, upX, upY);
    }

    protected void reportClickArea(AdItem adItem, boolean inVideo, int area, int clickType) {
        report("clickArea", adItem, inVideo, area, clickType);
    }

    /**
     * The sourceTag parameter hides the field of the same name, so the caller's value is sent, not
     * the one prepareAd set.
     */
    protected void reportDeepLinkResult(AdItem adItem, int result, String reason, String sourceTag, int scene, int clickType) {
        report("deeplink", adItem, result, reason, sourceTag, scene, clickType);
    }

    protected void reportRpkResult(AdItem adItem, int result, String sourceTag, int scene, int clickType) {
        report("rpk", adItem, result, sourceTag, scene, clickType);
    }
}
