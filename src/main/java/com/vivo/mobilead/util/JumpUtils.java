/*
 * Starts whatever a click leads to, from a Context that need not be an activity. The shared intent
 * carries FLAG_ACTIVITY_NEW_TASK and the jumpInfo extra. isAppInstalled queries the package
 * manager. launchDeepLink checks that the link resolves and answers through DeepLinkCallback.
 * startDownload queues the URL with the system DownloadManager, and openEndPage opens the web end
 * page, optionally inside this app.
 */
package com.vivo.mobilead.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.adcore.model.AdItem;
import com.vivo.adcore.video.DeepLinkCallback;

/** Where a click leads: an installed app, a deep link, a download or the ad's web end page. */
public class JumpUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name counts as not installed; getPackageInfo throws
        // NameNotFoundException for an absent package.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent view(String url, String jumpInfo) {
        // NEW_TASK is what lets a non-activity Context start the activity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("jumpInfo", jumpInfo);
    }

    /** Opens the ad's deep link when an installed app resolves it. */
    public static void launchDeepLink(Context context, AdItem adItem, String jumpInfo, DeepLinkCallback callback) {
        // adItem must carry a deepLink object; its status is not consulted here.
        String url = adItem.getDeepLink().getUrl();
        Intent intent = view(url, jumpInfo);
        // When nothing resolves the intent, nothing starts and onFailed gets the URL; otherwise
        // onSuccess follows startActivity.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailed(url);
            return;
        }
        context.startActivity(intent);
        callback.onSuccess();
    }

    public static void startDownload(Context context, AdItem adItem, String url, String sourceTag) {
        // The request's title is the ad's title and its description the sourceTag, such as
        // "video:p1"; the notification stays after the download completes.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(adItem.getAdTextInfo().getTitle())
                .setDescription(sourceTag)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
    }

    /** Opens the ad's end-page URL, in this app's own browser page when inApp is set. */
    public static void openEndPage(Context context, AdItem adItem, boolean inApp, boolean newTask, String jumpInfo, String sourceTag) {
        Intent intent = view(adItem.getEndPageUrl(), jumpInfo).putExtra("sourceTag", sourceTag);
        if (inApp) {
            // Limiting the intent to this app's package keeps the page inside this app.
            intent.setPackage(context.getPackageName());
        }
        if (!newTask) {
            // Clearing all flags also drops NEW_TASK, so newTask false needs a Context that is an
            // activity.
            intent.setFlags(0);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn("JumpUtils", "no page opens " + adItem.getEndPageUrl());
        }
    }
}
