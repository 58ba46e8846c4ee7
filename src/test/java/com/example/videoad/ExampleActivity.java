/*
 * Hosts the video ad SDK for tests. onCreate sets the config's server URL from the intent extra
 * "server", builds the controller with this activity as listener, and requests at once. Every
 * listener callback is appended to calls as text and printed, and setAttachCallback hands this
 * activity straight back to the callback it receives.
 */
package com.example.videoad;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.adcore.video.ActivityAttachCallback;
import com.vivo.adcore.video.VideoAdController;
import com.vivo.adcore.video.VideoAdListener;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.params.AdParams;

import java.util.ArrayList;
import java.util.List;

/** The example app: requests a video ad for position "demo" and shows it over itself. */
public class ExampleActivity extends Activity implements VideoAdListener {
    /** Each callback the app got, in order. */
    public final List<String> calls = new ArrayList<>();
    public VideoAdController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the controller is built and requests, so the config already holds the test's
        // server when the request is made.
        ConfigManager.getInstance().setServerUrl(getIntent().getStringExtra("server"));
        controller = new VideoAdController(this, new AdParams("demo"), this);
        // Runs inside Device.launch, so its first callbacks may already be in calls when launch
        // returns.
        controller.requestAd();
    }

    /**
     * Each entry is the callback name, plus its argument after a space, so tests match on exact
     * strings or prefixes.
     */
    private void got(String call) {
        calls.add(call);
        System.out.println("app got " + call);
    }

    @Override
    public void onRequestFailed(String msg) {
        got("onRequestFailed " + msg);
    }

    @Override
    public void onPlayError(String errorMsg) {
        got("onPlayError " + errorMsg);
    }

    @Override
    public void onShowStatus() {
        got("onShowStatus");
    }

    @Override
    public void onErrorClickClose() {
        got("onErrorClickClose");
    }

    @Override
    public void onVideoFinished() {
        got("onVideoFinished");
    }

    @Override
    public void onRequestLimited() {
        got("onRequestLimited");
    }

    @Override
    public void onStart(int signal) {
        got("onStart " + signal);
    }

    @Override
    public void onCloseWhenFinish() {
        got("onCloseWhenFinish");
    }

    @Override
    public void setAttachCallback(ActivityAttachCallback callback) {
        got("setAttachCallback");
        // Logged before attaching, so setAttachCallback comes ahead of any callback that attaching
        // triggers.
        callback.onActivityAttached(this);
    }

    @Override
    public void onDownloadEvent(String errorMsg) {
        got("onDownloadEvent " + errorMsg);
    }
}
