/*
 * Runs the whole example once under Robolectric and prints the callbacks the app got instead of
 * asserting them. Port 0 picks a free port, and passing 15000 ms matches the registered video
 * length, so playback reaches its end.
 */
package com.example.videoad;

import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import stubs.AdServer;

/**
 * Runs the example app against the stand-in ad server: Wi-Fi is up, the ad plays, the user taps
 * the video, the video plays to its end and the user closes the end page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(0, Path.of("stubs/ads.jsonl"));
        Device.network(ConnectivityManager.TYPE_WIFI, 0);
        Device.video(server.base + "/video.mp4", 15000);
        ExampleActivity app = Device.launch(server.base);
        Device.await(() -> app.calls.contains("onCloseWhenFinish"));
        View window = app.getWindow().getDecorView();
        Device.tap(window, window.getWidth() / 2, window.getHeight() / 2);
        Device.pass(15000);
        Device.find(window, "关闭").performClick();
        // Real sleep lets reports sent from worker threads reach the server before the list is
        // printed.
        Thread.sleep(1000);
        System.out.println("the app got: " + app.calls);
    }
}
