/*
 * Tests VideoAdController's request limits, playback, clicks and end page through three things:
 * the callbacks ExampleActivity logs, the views in its window, and the reports the local AdServer
 * records. One server serves the whole class. setUp resets the controller's static fields by
 * reflection, clears the reports and restores a 3000 ms video on Wi-Fi, because that state
 * outlives each test. A test either lets the app fetch from the server through fetched(), or loads
 * a line of the ads file, edits it and hands it in with playing().
 */
package com.vivo.adcore.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.videoad.Device;
import com.example.videoad.ExampleActivity;
import com.vivo.adcore.model.AdItem;
import com.vivo.adcore.view.VideoPlayerView;
import com.vivo.mobilead.cache.BitmapCache;
import com.vivo.mobilead.manager.ConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest {
    /**
     * Shared by all tests; reports is cleared in setUp so each test counts only its own.
     */
    private static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; base then holds the actual address used in every URL.
        server = new AdServer(0, Path.of("stubs/ads.jsonl"));
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField throws NoSuchFieldException if VideoAdController declares no such
        // field, which fails setUp.
        Field field = VideoAdController.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Static fields keep their values between tests in one JVM, so they are reset here;
        // otherwise a fetch in one test would leave later requests limited.
        setStatic("lastFetchTime", 0L);
        setStatic("failCount", 0);
        setStatic("fetching", false);
        server.reports.clear();
        // Registered again each test because a test may schedule an error on this URL's media
        // info.
        Device.video(server.base + "/video.mp4", 3000);
        Device.network(ConnectivityManager.TYPE_WIFI, 0);
    }

    private static long reports(String start) {
        // Counts reports by prefix; for example, "event=click&" counts click reports but not
        // clickAction or clickArea ones.
        return server.reports.stream().filter(r -> r.startsWith(start)).count();
    }

    private static void awaitReport(String start) throws Exception {
        // Reports are sent from worker threads, so tests wait for them rather than checking at
        // once.
        Device.await(() -> reports(start) > 0);
    }

    /** The example app with the stand-in's first ad playing. */
    private static ExampleActivity fetched() throws Exception {
        ExampleActivity app = Device.launch(server.base);
        Device.await(() -> app.calls.contains("onCloseWhenFinish"));
        return app;
    }

    private static JSONObject ad() throws Exception {
        // Takes the second line of the ads file (index 1) and fills in {server} as AdServer does,
        // so a test edits a copy without touching the file.
        return new JSONObject(Files.readAllLines(Path.of("stubs/ads.jsonl")).get(1).replace("{server}", server.base));
    }

    /** The example app with ad playing, handed to the controller as the fetch result. */
    private static ExampleActivity playing(JSONObject ad) throws Exception {
        // With no network the request made in onCreate fails at once with onRequestFailed, so the
        // only ad the controller gets is the one handed in.
        Device.network(-1, 0);
        ExampleActivity app = Device.launch(server.base);
        app.controller.onAdFetched(List.of(new AdItem(ad)));
        // Zero time runs the main-looper tasks already due, so views posted by onAdFetched are in
        // the window on return.
        Device.pass(0);
        return app;
    }

    private static View window(ExampleActivity app) {
        return app.getWindow().getDecorView();
    }

    private static VideoPlayerView player(ExampleActivity app) {
        ViewGroup decor = (ViewGroup) window(app);
        // The player is taken to be the decor view's last child, the one added on top; any other
        // last child gives null, which tests read as the video being removed.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof VideoPlayerView ? (VideoPlayerView) last : null;
    }

    private static void tapVideo(ExampleActivity app) {
        // The centre of the window, inside the video area.
        Device.tap(window(app), window(app).getWidth() / 2, window(app).getHeight() / 2);
    }

    @Test
    public void requestGoesOutOnWifiOr4GOnly() throws Exception {
        // No network and UMTS both fail with "not fit net"; LTE fetches just as Wi-Fi does.
        Device.network(-1, 0);
        assertEquals(List.of("onRequestFailed not fit net"), Device.launch(server.base).calls);
        Device.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(List.of("onRequestFailed not fit net"), Device.launch(server.base).calls);
        Device.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        fetched();
    }

    @Test
    public void requestIsRefusedInFlightWithin60sAndWhileTheVideoIsShown() throws Exception {
        // Launching offline makes calls[0] the failed request; Wi-Fi is then turned on for the
        // manual requests.
        Device.network(-1, 0);
        ExampleActivity app = Device.launch(server.base);
        Device.network(ConnectivityManager.TYPE_WIFI, 0);
        app.controller.requestAd();
        // The second request, made while the first is in flight, is answered with onShowStatus at
        // index 1.
        app.controller.requestAd();
        assertEquals("onShowStatus", app.calls.get(1));
        Device.await(() -> app.calls.contains("onCloseWhenFinish"));
        // While the video is shown, a request within 60 s of the fetch again gets onShowStatus.
        app.controller.requestAd();
        assertEquals("onShowStatus", app.calls.get(4));
        // Moving the last fetch 60000 ms back changes the answer, while the video still shows, to
        // onRequestLimited.
        setStatic("lastFetchTime", System.currentTimeMillis() - 60000);
        app.controller.requestAd();
        assertEquals("onRequestLimited", app.calls.get(5));
        // After closing, a request goes through and shows up as a further setAttachCallback past
        // index 2.
        Device.find(window(app), "关闭").performClick();
        app.controller.requestAd();
        Device.await(() -> app.calls.lastIndexOf("setAttachCallback") > 2);
    }

    @Test
    public void failedLoadIsRetriedOnceThenReported() throws Exception {
        // Under /report the stand-in records every request and answers "ok", which is no ad answer.
        ExampleActivity app = Device.launch(server.base + "/report/x");
        // Both the ad request and the reports land under /report, so the two recorded ad queries
        // show the fetch was tried twice, each followed by a loadFailed report, with only one
        // callback.
        Device.await(() -> app.calls.size() == 1 && reports("event=loadFailed") == 2);
        assertEquals(2, reports("positionId=demo&adType=9"));
        // "ok" does not parse as JSON, so the single callback is onPlayError carrying AdError 2.
        assertTrue(app.calls.get(0), app.calls.get(0).startsWith("onPlayError AdError 2: org.json.JSONException"));
    }

    @Test
    public void fetchedAdIsPreparedAndHandedToTheApp() throws Exception {
        ExampleActivity app = fetched();
        assertEquals("setAttachCallback", app.calls.get(0));
        // The loaded report and the three images arrive from worker threads; each image must land
        // in BitmapCache under its full URL.
        awaitReport("event=loaded&adId=a1");
        for (String image : new String[] {"icon", "logo", "mark"}) {
            Device.await(() -> BitmapCache.getInstance().getBitmap(server.base + "/" + image + ".png") != null);
        }
    }

    @Test
    public void attachedAdPlaysOverTheActivity() throws Exception {
        ExampleActivity app = fetched();
        // On the default display, where the real size equals the app size, the player gets no
        // bottom margin; navigationBarMargin... covers the taller case.
        assertEquals(0, ((FrameLayout.LayoutParams) player(app).getLayoutParams()).bottomMargin);
        // Title and description are expected in one TextView joined by a newline.
        assertNotNull(Device.find(window(app), "Star Quest\nA space adventure game"));
        awaitReport("event=exposure&adId=a1&v=1");
        awaitReport("event=startplay&adId=a1");
        awaitReport("event=videoStart&adId=a1");
        // Checked after the awaited reports, so a second show report sent by then would fail the
        // test.
        assertEquals(1, reports("event=show&adId=a1"));
        JSONObject ad = ad();
        // An ad with no title must still play; closing it frees the controller for the adStyle 1
        // ad handed in next.
        ad.getJSONObject("adTextInfo").remove("title");
        app = playing(ad);
        Device.find(window(app), "关闭").performClick();
        app.controller.onAdFetched(List.of(new AdItem(ad().put("adStyle", 1).put("adId", "a3"))));
        Device.pass(0);
        // The adStyle 1 ad must show a 查看详情 view and be reported as exposed.
        assertNotNull(Device.find(window(app), "查看详情"));
        awaitReport("event=exposure&adId=a3&v=1");
    }

    @Test
    public void playEndShowsTheEndPageWhoseCloseFinishes() throws Exception {
        ExampleActivity app = fetched();
        // Passing the full 3000 ms plays the video to its end, after which the end page shows and
        // onErrorClickClose is the third callback.
        Device.pass(3000);
        assertEquals("onErrorClickClose", app.calls.get(2));
        assertNotNull(Device.find(window(app), "4.5 App Store"));
        // At the end, progress reports 3000,1; compare 1000,0 when closing at 1 s in
        // closeDuringPlayRemovesTheVideo.
        awaitReport("event=progress&adId=a1&v=3000,1");
        awaitReport("event=playend&adId=a1");
        // Closing the end page must remove the player, call onVideoFinished and report
        // finishClose.
        Device.find(window(app), "关闭").performClick();
        assertNull(player(app));
        assertEquals("onVideoFinished", app.calls.get(3));
        awaitReport("event=finishClose&adId=a1");
    }

    @Test
    public void closeDuringPlayRemovesTheVideo() throws Exception {
        ExampleActivity app = fetched();
        // After 1000 ms a close must remove the player, with onStart given 1000, progress 1000,0
        // and close 1,1000.
        Device.pass(1000);
        Device.find(window(app), "关闭").performClick();
        assertNull(player(app));
        assertEquals("onStart 1000", app.calls.get(2));
        awaitReport("event=progress&adId=a1&v=1000,0");
        awaitReport("event=close&adId=a1&v=1,1000");
    }

    @Test
    public void playbackErrorIsReportedAndItsCloseRemovesTheVideo() throws Exception {
        // The shadow player raises error 1/-1004 at 500 ms, well within the 1000 ms passed.
        Device.video(server.base + "/video.mp4", 3000).scheduleErrorAtOffset(500, 1, -1004);
        ExampleActivity app = fetched();
        Device.pass(1000);
        assertEquals("onDownloadEvent play error 1/-1004", app.calls.get(2));
        awaitReport("event=playError&adId=a1&v=1");
        Device.find(window(app), "关闭").performClick();
        assertNull(player(app));
        // Closing after the error adds no callback, so the list stays at three.
        assertEquals(3, app.calls.size());
    }

    @Test
    public void tapOnTheVideoOpensTheDeepLink() throws Exception {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.starquest";
        info.activityInfo.name = "Main";
        ExampleActivity app = fetched();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("starquest://open")), info);
        tapVideo(app);
        assertEquals("starquest://open", shadowOf(app).getNextStartedActivity().getDataString());
        // One tap gives three reports: deeplink, clickAction with 1 first, and click.
        awaitReport("event=deeplink&adId=a1&v=0,,9:demo,1,3");
        awaitReport("event=clickAction&adId=a1&v=1,1,1,3");
        awaitReport("event=click&adId=a1&v=1");
    }

    @Test
    public void deepLinkFailureFallsBackToDownloadThenRpkAndClickIsSentOnce() throws Exception {
        ExampleActivity app = fetched();
        // No resolver is registered, so the tap enqueues a download of the apk from the server
        // with DownloadManager.
        tapVideo(app);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(server.base + "/starquest.apk", shadowOf(request).getUri().toString());
        awaitReport("event=clickAction&adId=a1&v=2,");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.starquest";
        shadowOf(app.getPackageManager()).installPackage(installed);
        tapVideo(app);
        assertEquals("hap://app/com.example.starquest", shadowOf(app).getNextStartedActivity().getDataString());
        awaitReport("event=rpk&adId=a1&v=0,9:demo,1,3");
        // Both taps report clickAction, but click is counted once; the & in the prefix keeps
        // clickAction out of the count.
        Device.await(() -> reports("event=clickAction") == 2);
        assertEquals(1, reports("event=click&"));
    }

    @Test
    public void tapsOutsideTheTrimmedVideoOrWithClickModeZeroOrNoPlaySettingsDoNothing() throws Exception {
        ExampleActivity app = fetched();
        // x = 10 lies outside the area a tap must hit, so nothing may be reported or started.
        Device.tap(window(app), 10, window(app).getHeight() / 2);
        JSONObject ad = ad();
        // clickMode 0, and then an ad without playSettings, must each ignore a tap at the centre.
        ad.getJSONObject("playSettings").put("clickMode", 0);
        tapVideo(playing(ad));
        ad.remove("playSettings");
        tapVideo(playing(ad));
        // Real sleep gives any report from a worker thread time to arrive before asserting there
        // is none.
        Thread.sleep(300);
        assertEquals(0, reports("event=click"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void areaAndPopupTapsAreReported() throws Exception {
        JSONObject ad = ad();
        ad.getJSONObject("adTextInfo").remove("logoUrl");
        ExampleActivity app = playing(ad);
        // The 点击安装 view reports clickArea 4 and the title view clickArea 3, both with an empty
        // last field during play.
        Device.tap(window(app), "点击安装");
        awaitReport("event=clickArea&adId=a1&v=true,4,");
        Device.tap(window(app), "Star Quest\nA space adventure game");
        awaitReport("event=clickArea&adId=a1&v=true,3,");
        // After playback ends, the 点击安装 tap carries 2 in the last field, and one clickAction
        // starting with -1 and ending with 2 follows.
        Device.pass(3000);
        Device.tap(window(app), "点击安装");
        awaitReport("event=clickArea&adId=a1&v=true,4,2");
        Device.await(() -> reports("event=clickAction&adId=a1&v=-1,1,1,2") == 1);
    }

    @Test
    public void endPageFollowsTheAdStyle() throws Exception {
        // adStyle 1 shows the title on the end page but not the rating line.
        JSONObject ad = ad().put("adStyle", 1);
        View window = window(playing(ad));
        Device.pass(3000);
        assertNotNull(Device.find(window, "Star Quest"));
        assertNull(Device.find(window, "4.5 App Store"));
        // adStyle 8 shows its popup only once materialInfo has an iconUrl; ad is edited in place,
        // so the later playing calls keep adStyle 8.
        window = window(playing(ad.put("adStyle", 8)));
        Device.pass(3000);
        assertNull("popup without a material icon", Device.find(window, "Star Quest"));
        ad.put("materialInfo", new JSONObject().put("iconUrl", server.base + "/icon.png"));
        window = window(playing(ad));
        Device.pass(3000);
        assertNotNull(Device.find(window, "Star Quest"));
        // With endPageUrl set, the end of play starts an activity for that URL instead.
        ExampleActivity app = playing(ad.put("endPageUrl", server.base + "/sale.html"));
        Device.pass(3000);
        assertEquals(server.base + "/sale.html", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigationBarMarginWhenItShowsAndTheSettingsAsk() throws Exception {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A real display 48 px taller than the app size counts as a shown navigation bar, so the
        // player's bottom margin must equal the platform's navigation_bar_height.
        display.setRealHeight(ShadowDisplay.getDefaultDisplay().getHeight() + 48);
        ExampleActivity app = fetched();
        int bar = app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        assertTrue(bar > 0);
        assertEquals(bar, ((FrameLayout.LayoutParams) player(app).getLayoutParams()).bottomMargin);
        // fitNavigationBar 0 in the config turns the margin off for the next ad, even with the bar
        // still shown.
        ConfigManager.getInstance().update(new JSONObject().put("fitNavigationBar", 0));
        assertEquals(0, ((FrameLayout.LayoutParams) player(playing(ad())).getLayoutParams()).bottomMargin);
    }
}
