/*
 * Requests one video ad, lays a full-window player over the host Activity's decor view, and turns
 * player events into reports and listener calls. requestAd starts a load through the base class,
 * which answers with onAdFetched or onLoadFailed. A fetched ad yields a VideoAdResponse, which is
 * handed to the listener through setAttachCallback. When the host later calls onActivityAttached,
 * the player view is built, added and started, and VideoPlayerView then calls the
 * VideoPlayerListener methods here for show, start, clicks, end and close. Request limits (a
 * 60-second gap, one retry after a failure, an in-flight flag) live in static fields, so every
 * controller instance shares them. Action text and type are cached per ad and reset on each fetch.
 */
package com.vivo.adcore.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vivo.adcore.BaseAdController;
import com.vivo.adcore.model.AdError;
import com.vivo.adcore.model.AdItem;
import com.vivo.adcore.model.AdTextInfo;
import com.vivo.adcore.model.AppInfo;
import com.vivo.adcore.model.DeepLinkInfo;
import com.vivo.adcore.model.MaterialInfo;
import com.vivo.adcore.model.PlaySettings;
import com.vivo.adcore.view.VideoPlayerView;
import com.vivo.mobilead.cache.BitmapCache;
import com.vivo.mobilead.listener.ClickListener;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.manager.StatusManager;
import com.vivo.mobilead.net.task.IconFetchTask;
import com.vivo.mobilead.net.task.LoadCallback;
import com.vivo.mobilead.params.AdParams;
import com.vivo.mobilead.report.event.AdEvent;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.LogUtils;
import com.vivo.mobilead.util.NetworkUtils;
import com.vivo.mobilead.util.ScreenUtils;
import com.vivo.mobilead.util.ThreadUtils;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class VideoAdController extends BaseAdController implements VideoPlayerView.VideoPlayerListener{

    ///视频广告广告类型对应actionType的值
    private int actionType = -1;
    //视频是否播放结束
    private boolean playEnded = false;
    //自动播放
    private boolean autoPlay = true;
    //广告点击文字
    private String actionText = "";

    /**
     * 记录广告请求上一次的请求时间，60s内不再重复请求
     */
    private static long lastFetchTime;
    /*当前广告状态，0:无效，1：有效*/
    private int adStatus = 1;

    /**
     * Failed loads since the last success or give-up; being static, it is shared by all instances.
     * onLoadFailed retries while it is 0 and sets it back to 0 when it gives up.
     */
    private static int failCount;

    /**
     * Set by requestAd just before loadAd, and cleared in onAdFetched or when onLoadFailed gives
     * up; while it is true, requestAd refuses a new request.
     */
    private static boolean fetching;

    /**
     * Created anew in onActivityAttached and added to the host's decor view; removeVideoView takes
     * it out again.
     */
    private VideoPlayerView videoView;

    /**
     * Host-supplied listener that receives the attach callback and the request, play and close
     * notifications.
     */
    private VideoAdListener callback;

    /**
     * First item of the last successful fetch; the reports, click handling and end-page choice all
     * read it.
     */
    private AdItem adItem;

    /**
     * Per-ad state built in onAdFetched; its flags make the click, show and play-end reports fire
     * once per ad.
     */
    private VideoAdResponse response;

    /**
     * True from showVideoView until removeVideoView; while it is true, a new attach does nothing
     * and requestAd answers onRequestLimited.
     */
    private boolean videoAdded;

    /**
     * Host Activity from the last attach. Click handling and the end page are skipped while it is
     * null, and removeVideoView needs it to reach the decor view.
     */
    private Activity activity;

    public VideoAdController(Context context,AdParams vivoAdParams,VideoAdListener callback){
        super(context,vivoAdParams);
        this.callback = callback;
    }

    /**
     * Type code the base class asks this controller for; it is fixed for video ads.
     */
    @Override
    protected String getAdType() {
        return "9";
    }

    /**
     * Per-ad holder, created on each fetch and handed to the listener as the attach callback. Its
     * flags guard the one-time reports and a second attach, and its methods read and write the
     * outer controller's fields directly.
     */
    private class VideoAdResponse implements ActivityAttachCallback {

        private AdTextInfo adInfo;

        public boolean shown;
        private boolean clicked;
        private boolean ended;
        /**
         * Blocks a second attach for this ad; it is cleared when the player view leaves the
         * window, so a later attach can rebuild the player.
         */
        private boolean attached = false;

        public VideoAdResponse(AdItem adItem) {
            LogUtils.warn("VideoAd", "VideoAdResponseImp()::" + adItem);
            this.adInfo = adItem.getAdTextInfo();
            // Publishes the starting clicked value, false, as is_click; reportClick updates it
            // after the first click.
            StatusManager.getInstance().putBoolean("is_click", clicked);
        }

        /**
         * Returns an empty string when the ad has no text info, so playVideo then receives an
         * empty url.
         */
        public String getVideoUrl() {
            if(adInfo != null) {
                return adInfo.getVideoUrl();
            }else {
                return "";
            }
        }

        @Override
        public void onActivityAttached(Activity hostActivity) {
            activity = hostActivity;
            LogUtils.debug("VideoAd", "isPlayed:" + attached);
            if(adInfo != null && !videoAdded && !attached) {
                attached = true;
                playEnded = false;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                // Makes the host's hardware volume keys adjust STREAM_MUSIC while this Activity is
                // in front.
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // Reads the controller's adItem, which is the item this response was built from
                // unless a newer fetch has replaced it.
                videoView = new VideoPlayerView(context, adItem);
                videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        LogUtils.debug("VideoAd", "onViewDetachedFromWindow");
                        // Clearing the flag lets a later onActivityAttached rebuild the player for
                        // the same ad.
                        attached = false;
                    }
                });
                videoView.setVideoPlayerListener(VideoAdController.this);
                videoView.setLayoutParams(params);
                videoView.setClickable(true);
                // getActionText also fills actionType as a side effect, and later click reports
                // pass that value on.
                showAdInfo(getActionText(), adItem);
                // The player goes straight onto the decor view, so it spans the whole window above
                // the Activity's own content.
                ViewGroup content = (ViewGroup) hostActivity.getWindow().getDecorView();
                // A bottom margin equal to the navigation bar height keeps the player clear of a
                // visible bar, but only when the config asks for it.
                if(!ScreenUtils.isNavigationBarHidden(context) && ConfigManager.getInstance().shouldFitNavigationBar()) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                    lp.bottomMargin = ScreenUtils.getNavigationBarHeight(hostActivity);
                    content.addView(videoView, lp);
                } else {
                    content.addView(videoView);
                }

                // Playback starts right after the view is added, and this call also sets
                // videoAdded.
                showVideoView();
            }

        }
    }

    /**
     * The CLICK touch event and is_click are sent only on the first call per ad, while the
     * click-action report goes out on every call. Callers pass type 1 from showAdView, 2 from the
     * popup, 3 from handleAdClick, and the progress from onAreaClick. Nothing is reported before
     * an ad is fetched.
     */
    private void reportClick(int downX, int downY, int upX, int upY, int type) {
        if(response != null) {
            if(!response.clicked) {
                response.clicked = true;
                reportTouchEvent(adItem, AdEvent.CLICK, downX, downY, upX, upY, -999, -999, -999, -999);
                StatusManager.getInstance().putBoolean("is_click", response.clicked);
            }

            reportClickAction(adItem, actionType, 1, type, downX, downY, upX, upY);
        }

    }

    /**
     * Shows the end page after playback. The icon comes from the app info for style 2, the
     * material info for style 8, and the item itself for any other style. With title, description,
     * icon and logo all present, styles 2 and 8 get the app end page and other styles get the
     * plain one. Otherwise, a style-1 ad that is not autoplay and has no usable deep link is
     * reported as clicked at once, and every other ad gets the action popup.
     */
    private void showAdView(String text, AdItem adItem) {
        int adStyle = adItem.getAdStyle();
        String resUrl = "";
        AdTextInfo adInfo = adItem.getAdTextInfo();
        String title = adInfo.getTitle();
        String desc = adInfo.getDescription();
        String logo = adInfo.getLogoUrl();
        AppInfo appInfo = adItem.getAppInfo();
        MaterialInfo materialInfo = adItem.getMaterialInfo();
        if(adStyle == 2) {
            if(appInfo != null) {
                resUrl = appInfo.getIconUrl();
            }
        } else if(adStyle == 8) {
            if(materialInfo != null) {
                resUrl = materialInfo.getIconUrl();
            }
        } else {
            resUrl = adItem.getIconUrl();
        }

        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(resUrl) && !TextUtils.isEmpty(logo)) {
            boolean isSound = false;
            boolean showCloseArea = true;
            // Without play settings, the end page is silent and shows its close area.
            if(adItem.getPlaySettings() != null) {
                PlaySettings playSettings = adItem.getPlaySettings();
                if(playSettings.getEndPageSound() == 1) {
                    isSound = true;
                }

                if(playSettings.getEndPageClose() == 0) {
                    showCloseArea = false;
                }
            }

            // Reads the bitmap cache by url; no download is started here.
            Bitmap icon = BitmapCache.getInstance().getBitmap(resUrl);
            Bitmap logoBitmap = BitmapCache.getInstance().getBitmap(logo);
            // For style 8, and for style 2 without app info, the app end page receives score -1
            // and an empty source.
            float appScore = -1.0F;
            String appSource = "";

            if(adStyle == 2) {
                if (appInfo != null) {
                    appScore = appInfo.getScore();
                    appSource = appInfo.getSource();
                }

                videoView.showAppEndPage(logoBitmap, icon, title, desc, appScore, appSource, text, adItem.getAdMarkUrl(), adItem.getAdMarkText(), adItem.getAdTag(), isSound, showCloseArea);
            } else {
                if(adStyle != 8) {
                    videoView.showEndPage(logoBitmap, icon, title, desc, text, adItem.getAdMarkUrl(), adItem.getAdMarkText(), adItem.getAdTag(), isSound, showCloseArea);
                    return;
                }

                videoView.showAppEndPage(logoBitmap, icon, title, desc, appScore, appSource, text, adItem.getAdMarkUrl(), adItem.getAdMarkText(), adItem.getAdTag(), isSound, showCloseArea);
            }

        } else {
            // Reads the field adItem rather than the parameter; the only caller passes that same
            // object.
            DeepLinkInfo deepLink =  this.adItem.getDeepLink();
            boolean deepLinkAvailable = deepLink != null && 1==deepLink.getStatus();
            if(this.adItem.getAdStyle()== 1 && !autoPlay && !deepLinkAvailable) {
                // Reports click area 3 with progress 1, then a type-1 click, without showing any
                // popup.
                reportClickArea(this.adItem, true, 3, 1);
                reportClick(-999, -999, -999, -999, 1);
            } else {
                showActionPopup();
            }
        }

    }

    /**
     * Only the inner part of the visible video counts. In portrait, 18 dp is
     * trimmed from the left and right and 40 dp from the top and bottom; landscape swaps the two.
     * For example, if dp2px gives 54 and 120 px, a 0,0–1080,1920 rect becomes 54,120–1026,1800. A
     * click mode of 0, or no play settings, disables video-area clicks.
     */
    private boolean isTouchInVideo(int x, int y) {
        if(adItem != null) {
            int margin = DensityUtils.dp2px(activity, 18);
            int boundary = DensityUtils.dp2px(activity, 40);
            Rect rect = videoView.getVideoVisibleRect();
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rect.left += margin;
                rect.top += boundary;
                rect.right -= margin;
                rect.bottom -= boundary;
            } else {
                rect.left += boundary;
                rect.top += margin;
                rect.right -= boundary;
                rect.bottom -= margin;
            }

            return rect.contains(x, y) && adItem.getPlaySettings() != null && adItem.getPlaySettings().getClickMode() != 0;
        }

        return false;
    }

    /**
     * A usable deep link (status 1) is tried first. If it fails, an uninstalled style-2 app with
     * click mode 2 starts the download. Without a deep link, click mode 2 and an uninstalled app
     * are enough, whatever the style. Every remaining case falls back to the rpk deep link.
     * clickResult ends at 1 for an opened link, 2 for a download, and stays -1 when nothing
     * opened.
     */
    private void handleAdClick(final int downX, final int downY, final int upX, final int upY) {
        // Reset before each click, so the result of an earlier click is never reused.
        clickResult = -1;
        final AppInfo appInfo = adItem.getAppInfo();
        DeepLinkInfo deepLink = adItem.getDeepLink();
        boolean deepLinkAvailable = deepLink != null && 1==deepLink.getStatus();
        if(deepLinkAvailable) {
            JumpUtils.launchDeepLink(this.context, adItem, jumpInfo, new DeepLinkCallback() {
                @Override
                public void onSuccess() {
                    reportDeepLinkResult(adItem, 0, "", sourceTag, 1, 3);
                    clickResult = 1;
                    reportClick(downX, downY, upX, upY, 3);
                }

                @Override
                public void onFailed(String deeplink) {
                    if(adItem.getPlaySettings().getClickMode() == 2 && adItem.getAdStyle() == 2 && appInfo != null && !JumpUtils.isAppInstalled(context, appInfo.getPackageName())) {
                        JumpUtils.startDownload(context, adItem, appInfo.getDownloadUrl(false), sourceTag);
                        clickResult = 2;
                        reportClick(downX, downY, upX, upY, 3);
                        reportDeepLinkResult(adItem, 0, "", sourceTag, 1, 3);
                    } else {
                        openRpkDeepLink(downX, downY, upX, upY);
                    }
                }
            });
        } else {
            // getPlaySettings is not null here, because onVideoClick calls this method only after
            // isTouchInVideo found the settings present.
            if(appInfo != null && !JumpUtils.isAppInstalled(context, appInfo.getPackageName()) && adItem.getPlaySettings().getClickMode() == 2) {
                JumpUtils.startDownload(context, adItem, appInfo.getDownloadUrl(false),sourceTag);
                clickResult = 2;
                reportClick(downX, downY, upX, upY, 3);
            } else {
                openRpkDeepLink(downX, downY, upX, upY);
            }

        }
    }

    /**
     * The work runs on a pool thread, so the caller never waits. That thread waits at most 800 ms
     * for IconFetchTask and only logs the result code, where 0 counts as success. A timeout or
     * exception is logged as a failure, and the task itself is not cancelled.
     */
    private void fetchIcon(final String iconUrl) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Future<Integer> result = ThreadUtils.submit(new IconFetchTask("-1", iconUrl, null));

                try {
                    int code = result.get(800L, TimeUnit.MILLISECONDS);
                    LogUtils.info("VideoAd", "fetch icon result = " + code);
                    LogUtils.info("VideoAd", code == 0?"fetch icon success!":"fetch icon failed!");
                } catch (Exception e) {
                    LogUtils.info("VideoAd", "fetch icon failed!");
                }

            }
        });
    }

    /**
     * Picks the in-play overlay. When title, description and icon are present and the info bar
     * mode is not 0, an info bar with the icon, texts and action text is shown; otherwise only the
     * action button. Missing play settings count as mode 0, so they also give the button.
     */
    private void showAdInfo(String actionText, AdItem adItem) {
        String iconUrl = "";
        int adStyle = adItem.getAdStyle();
        AdTextInfo adInfo = adItem.getAdTextInfo();
        String advTitle = adInfo.getTitle();
        String advDesc = adInfo.getDescription();
        if(adStyle == 2) {
            AppInfo appInfo = adItem.getAppInfo();
            if(appInfo != null) {
                iconUrl = appInfo.getIconUrl();
            }
        } else if(adStyle == 8) {
            MaterialInfo materialInfo = adItem.getMaterialInfo();
            if(materialInfo != null) {
                iconUrl = materialInfo.getIconUrl();
            }
        } else {
            iconUrl = adItem.getIconUrl();
        }

        if(TextUtils.isEmpty(advTitle) || TextUtils.isEmpty(advDesc) || TextUtils.isEmpty(iconUrl)) {
            videoView.showActionButton(actionText);
            return;
        }

        int infoBarMode = 0;
        boolean isSound = false;
        boolean showCloseArea = true;
        if(adItem.getPlaySettings() != null) {
            PlaySettings playSettings = adItem.getPlaySettings();
            infoBarMode = playSettings.getInfoBarMode();
            // isSound follows infoBarSound == 1, and showCloseArea follows infoBarClose != 0.
            if(playSettings.getInfoBarSound() == 1) {
                isSound = true;
            }

            if(playSettings.getInfoBarClose() == 0) {
                showCloseArea = false;
            }
        }

        if(infoBarMode == 0) {
            videoView.showActionButton(actionText);
        } else {
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(iconUrl);
            videoView.showInfoBar(bitmap, advTitle, advDesc, actionText, isSound, showCloseArea);
        }
    }

    /**
     * Uses the rpk deep link, which is separate from getDeepLink. FLAG_ACTIVITY_NEW_TASK is
     * needed because context need not be an Activity. If the launch
     * throws, it is only logged and no click is reported.
     */
    private void openRpkDeepLink(final int downX,final int downY,final int upX, final int upY) {
        DeepLinkInfo rpkDeeplink = adItem.getRpkDeepLink();
        boolean rpkAvailable = rpkDeeplink != null && 1==rpkDeeplink.getStatus();
        if(rpkAvailable) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(rpkDeeplink.getUrl()));
                context.startActivity(intent);
                clickResult = 1;
                reportRpkResult(adItem, 0, sourceTag, 1, 3);
                reportClick(downX, downY, upX, upY, 3);
            } catch (Exception e) {
                LogUtils.debug("VideoAd", "deepRpkDeeplink error : ", e);
            }
        } else {
            LogUtils.warn("VideoAd", "rpkDeeplink is null or not available !!!");
        }

    }

    /**
     * Marks the ad invalid (0) when title, description or icon is missing, and valid (1) otherwise.
     * The value is sent with the show report.
     */
    private void updateAdStatus(AdItem adItem) {
        // Reset first, because one controller can hold several ads in turn.
        adStatus = 1;
        int adStyle = adItem.getAdStyle();
        String iconUrl = "";
        AdTextInfo adInfo = adItem.getAdTextInfo();
        String advTitle = adInfo.getTitle();
        String advDesc = adInfo.getDescription();
        AppInfo appInfo = adItem.getAppInfo();
        MaterialInfo materialInfo = adItem.getMaterialInfo();
        if(adStyle == 2) {
            if(appInfo != null) {
                iconUrl = appInfo.getIconUrl();
            }
        } else if(adStyle == 8) {
            if(materialInfo != null) {
                iconUrl = materialInfo.getIconUrl();
            }
        } else {
            iconUrl = adItem.getIconUrl();
        }

        if(TextUtils.isEmpty(advTitle) || TextUtils.isEmpty(advDesc) || TextUtils.isEmpty(iconUrl)) {
            adStatus = 0;
        }

    }

    /**
     * Sets the popup label and actionType from install state. An app ad that is not a web ad gets
     * type 1 when the app is not installed or has no app info, 2 when it is installed without a
     * usable deep link, and 3 when it has one. Web and non-app ads get type 3. actionType is
     * overwritten while the cached actionText stays as it is.
     */
    private void showActionPopup() {
        if(adItem == null) {
            LogUtils.debug("VideoAd", "openPopWindowClick mAdItemData is null");
        } else {
            String actionTxt = "";
            final DeepLinkInfo deepLink = adItem.getDeepLink();
            AppInfo appInfo = adItem.getAppInfo();
            if(!adItem.isWebAd() && adItem.isAppAd()) {
                if(appInfo != null && JumpUtils.isAppInstalled(activity, appInfo.getPackageName())) {
                    if(deepLink != null && 1 == deepLink.getStatus()) {
                        actionTxt = "查看详情";
                        actionType = 3;
                    } else {
                        actionTxt = "立即打开";
                        actionType = 2;
                    }
                } else {
                    actionTxt = "点击安装";
                    actionType = 1;
                }
            } else {
                actionTxt = "查看详情";
                actionType = 3;
            }

            videoView.showPopup(actionTxt, new ClickListener() {
                @Override
                public void onActionClick(final int downX, final int downY, final int upX, final int upY) {
                    // A tap on the popup action reports area 4 with progress 2, then a type-2
                    // click.
                    reportClickArea(adItem, true, 4, 2);
                    reportClick(downX, downY, upX, upY, 2);
                }

                @Override
                public void onViewClick(int downX, int downY, int upX, int upY) {
                }
            });
        }
    }

    /**
     * Downloads the ad-mark logo only when the item has a mark url; success or failure is only
     * logged.
     */
    private void fetchMarkLogo(AdItem adItem) {
        if(adItem == null) {
            return;
        }

        LogUtils.info("VideoAd", "is need fetch ad mark logo " + !TextUtils.isEmpty(adItem.getAdMarkUrl()));
        if(!TextUtils.isEmpty(adItem.getAdMarkUrl())) {
            this.downloadAdMarkLogo(adItem, new LoadCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.info("VideoAd", "video ad download ad mark logo success");
                }

                @Override
                public void onFailed(AdError error) {
                    LogUtils.info("VideoAd", "video ad download ad mark logo failed error code : " + error.getCode());
                    LogUtils.info("VideoAd", "video ad download ad mark logo failed error msg : " + error.getErrorMsg());
                }
            });
        }
    }

    /**
     * Starts one background fetch per non-empty url among the item icon, app icon, material icon
     * and text logo, plus the ad-mark logo. None is awaited, so the ad can be used before they
     * finish.
     */
    private void fetchAdAssets(AdItem adItem) {
        if(!TextUtils.isEmpty(adItem.getIconUrl())) {
            this.fetchIcon(adItem.getIconUrl());
        }

        AppInfo appInfo = adItem.getAppInfo();
        if(appInfo != null && !TextUtils.isEmpty(appInfo.getIconUrl())) {
            this.fetchIcon(appInfo.getIconUrl());
        }

        MaterialInfo materialInfo = adItem.getMaterialInfo();
        if(materialInfo != null && !TextUtils.isEmpty(materialInfo.getIconUrl())) {
            this.fetchIcon(materialInfo.getIconUrl());
        }

        AdTextInfo adTextInfo = adItem.getAdTextInfo();
        if(adTextInfo != null && !TextUtils.isEmpty(adTextInfo.getLogoUrl())) {
            this.fetchIcon(adTextInfo.getLogoUrl());
        }

        this.fetchMarkLogo(adItem);
    }

    /**
     * Plays the current response's video url, which is empty when there is no response. videoAdded
     * is set here even when videoView is null.
     */
    private void showVideoView() {
        String url = "";
        if(response != null){
            url = response.getVideoUrl();
        }
        videoAdded = true;
        if(videoView != null) {
            videoView.playVideo(url,"videoInStream",false);
        }
    }

    /**
     * The text is computed once per ad and cached, so install state is checked only on the first
     * call.
     * The result stays empty, and is recomputed on each call, for a non-style-1, non-web ad
     * without app info.
     */
    private String getActionText() {
        if(TextUtils.isEmpty(this.actionText)) {
            if(adItem.getAdStyle() == 1 || adItem.isWebAd()) {
                this.actionText = "查看详情";
                this.actionType = 3;
            } else {
                DeepLinkInfo deepLink = adItem.getDeepLink();
                AppInfo appInfo = adItem.getAppInfo();
                if(appInfo != null) {
                    if(!JumpUtils.isAppInstalled(this.context, appInfo.getPackageName())) {
                        this.actionText = "点击安装";
                        this.actionType = 1;
                    } else if(deepLink != null && 1 == deepLink.getStatus()) {
                        this.actionText = "查看详情";
                        this.actionType = 3;
                    } else {
                        this.actionText = "立即打开";
                        this.actionType = 2;
                    }
                }
            }
        }

        return this.actionText;
    }


    @Override
    public void onCloseWhenFinish() {
        LogUtils.debug("VideoAd", "onCloseWhenFinish");
        removeVideoView();
        if(callback != null){
            callback.onVideoFinished();
        }
        reportFinishClose(adItem);
    }

    @Override
    public void onStart(int position) {
        LogUtils.warn("VideoAd", "onStart:::" + position);
        if(callback != null){
            // Forwarded as the listener's onCloseWhenFinish. Start events are reported only at
            // position 0.
            callback.onCloseWhenFinish();
        }
        // A start at any other position sends neither STARTPLAY nor the video-start report.
        if(position == 0) {
            reportEvent(this.adItem, AdEvent.STARTPLAY);
            reportVideoStart(adItem);
        }
    }

    /**
     * 点击视频区域
     */
    @Override
    public void onVideoClick(int downX, int downY, int upX, int upY) {
        // Ignored until an Activity has attached, since isTouchInVideo needs it for density and
        // orientation. Touches outside the trimmed rect, or with click mode 0, do nothing.
        if(activity != null) {
            if (isTouchInVideo(downX, downY)) {
                handleAdClick(downX, downY, upX, upY);
            }
        }
    }

    @Override
    public void onAreaClick(int downX, int downY, int upX, int upY,boolean isTouchInVideo,int clickArea,int currentProgress) {
        if(activity != null) {
            reportClickArea(adItem, isTouchInVideo, clickArea, currentProgress);
            reportClick(downX, downY, upX, upY, currentProgress);
        }
    }

    @Override
    protected void onLoadFailed(AdError adError) {
        // Every failure is reported, including the one that triggers the retry.
        reportLoadFailed(adError);
        //请求失败后重试一次，再次失败则直接反馈失败
        if(failCount < 1) {
            loadAd(9);
            failCount += 1;
        }else {
            // Giving up clears fetching and stamps lastFetchTime, so a give-up at time T makes
            // requestAd answer onShowStatus until T plus 60000 ms.
            fetching = false;
            lastFetchTime = System.currentTimeMillis();
            failCount = 0;
            callback.onPlayError(adError.toString());
        }
    }

    @Override
    public void onErrorMessage(String message) {
        callback.onDownloadEvent(message);
        reportPlayError(adItem, 1);
    }

    @Override
    protected void onAdFetched(List<AdItem> list) {
        fetching = false;
        if(list != null && list.size() > 0) {
            adItem  = list.get(0);
            // The action text and type are cached per ad.
            actionText = "";
            actionType = -1;
            LogUtils.warn("VideoAd", "fetchADSuccess::" + adItem);
            fetchAdAssets(adItem);
            prepareAd(adItem);
            reportEvent(adItem, AdEvent.LOADED);
            response = new VideoAdResponse(adItem);
            // The player appears only after the host calls onActivityAttached on this response;
            // nothing here shows the ad.
            callback.setAttachCallback(response);
            // Stamps the success time, so requestAd refuses new requests for the next 60 s.
            lastFetchTime = System.currentTimeMillis();
            failCount = 0;
            if(adItem.getPlaySettings() != null) {
                // Only autoplay type 2 counts as autoplay, and missing settings default to true.
                // showAdView reads this for a style-1 ad with incomplete end-page info.
                autoPlay = adItem.getPlaySettings().getAutoPlayType() == 2;
            } else {
                autoPlay = true;
            }

            // Runs once the response exists; the resulting status goes out with the first show
            // report.
            updateAdStatus(adItem);
        }
    }

    /**
     * 视频播放结束
     * @param currentProgress
     */
    @Override
    public void onPlayEnd(int currentProgress) {
        // Resets the audio mode to normal first. Without a callback, nothing else happens.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
        }

        if(callback != null) {
            // PLAYEND and a progress report with flag 1 are sent only once per ad.
            if(!response.ended) {
                response.ended = true;
                reportEvent(adItem, AdEvent.PLAYEND);
                reportVideoProgress(adItem, currentProgress, 1);
            }

            playEnded = true;
            // The listener's onErrorClickClose is called here at play end; the controller's own
            // onErrorClickClose is not involved.
            callback.onErrorClickClose();
            if(activity != null) {
                // An item with an end page url opens that page through JumpUtils; otherwise the
                // player's built-in end page is shown. Both are skipped while no Activity has
                // attached.
                if (TextUtils.isEmpty(adItem.getEndPageUrl())) {
                    showAdView(getActionText(), adItem);
                } else {
                    JumpUtils.openEndPage(context, adItem, false, true, jumpInfo, sourceTag);
                }
            }
        }
    }

    @Override
    public void onErrorClickClose() {
        LogUtils.debug("VideoAd", "onErrorClickClose");
        removeVideoView();
    }

    @Override
    public void onClose(int currentProgress) {
        LogUtils.debug("VideoAd", "onClose");
        removeVideoView();
        reportVideoProgress(adItem, currentProgress, 0);
        reportClose(adItem, 1, currentProgress);
        callback.onStart(currentProgress);
    }

    @Override
    public void onShow() {
        if(response != null && !response.shown) {
            response.shown = true;
            reportShow(adItem, adStatus);
            this.reportEvent(adItem, AdEvent.SHOW);
        }
    }

    /**
     * Needs an attached Activity to find the decor view; before any attach it does nothing and
     * leaves videoAdded unchanged.
     */
    protected void removeVideoView(){
        if(activity != null){
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(videoView);
            videoAdded = false;
            LogUtils.debug("VideoAd","removeVideoView");
        }
    }

    /**
     * Entry point for the host. Network types other than 4 and 100 get onRequestFailed. Within
     * 60000 ms of the last success or give-up, or while a load is running, the listener gets
     * onShowStatus. While a player is added it gets onRequestLimited, and otherwise loadAd starts.
     * For example, after a fetch at T, a request at T+30 s gets onShowStatus while one at T+61 s
     * loads.
     */
    public void requestAd(){
        int netType = NetworkUtils.getNetworkType(context);
        if(netType == 4 || netType == 100) {
            if (System.currentTimeMillis() - lastFetchTime < 60000 || fetching) {
                callback.onShowStatus();
                return;
            }

            if (videoView != null && videoAdded) {
                callback.onRequestLimited();
                LogUtils.warn("VideoAd", "onRequestLimit");
                return;
            }

            fetching = true;
            loadAd(9);
        }else {
            callback.onRequestFailed("not fit net");
        }
    }
}
