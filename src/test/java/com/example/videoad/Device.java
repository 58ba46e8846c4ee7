/*
 * Controls a simulated Robolectric device through shadows: the active network, the media the
 * shadow player knows, an activity launched with a server URL, main-looper time, and taps aimed by
 * coordinates or by view text. network and video change state shared by the whole run, so tests
 * call them before launching the activity they should affect. await and pass move the main looper
 * forward, and they differ in which clock they spend.
 */
package com.example.videoad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the device does in a run: its network, its video decoder, the passing of time and taps. */
public class Device {
    /** type is ConnectivityManager.TYPE_*, subtype a TelephonyManager.NETWORK_TYPE_*; -1 for no network. */
    public static void network(int type, int subtype) {
        Context context = RuntimeEnvironment.getApplication();
        // A negative type clears the active network so none is reported; any other type sets a
        // connected, available NetworkInfo with the given type and subtype.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** The decoder plays url for durationMs. */
    public static ShadowMediaPlayer.MediaInfo video(String url, int durationMs) {
        // The second argument is the preparation delay; 0 makes preparing finish at once.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        // Registered under the URL's data source for every player created later, and returned so a
        // test can schedule errors on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    public static ExampleActivity launch(String server) {
        // setup runs create, start, postCreate, resume and visible, so onCreate has already run
        // when this returns.
        return Robolectric.buildActivity(ExampleActivity.class, new Intent().putExtra("server", server)).setup().get();
    }

    /** Runs the main thread until cond holds, for up to 5 s of real time. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // The bound is real wall time, not looper time, because the awaited work may run on other
        // threads and needs real time to finish.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs main-looper tasks that are due now, which delivers results posted from
            // worker threads; the 10 ms sleep gives those threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void pass(long ms) {
        // Advances the paused main looper's clock by ms and runs each task falling due on the way,
        // so playback timers fire without real waiting; passing 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap at x, y of the window. */
    public static void tap(View root, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and place, so the event is a tap with no movement.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click that the view posts to the main looper on the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at the centre of the shown view whose text is text. */
    public static void tap(View root, String text) {
        // find gives null when nothing matches, and the next line then throws
        // NullPointerException.
        View view = find(root, text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window position plus half the size gives the centre; for example, a 200x100 view at
        // 40,300 is tapped at 140,350.
        tap(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The topmost shown view whose text is text, or null. */
    public static View find(View view, String text) {
        // The whole text must match, so a title and description shown in one view are looked up as
        // "title\ndescription".
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Children are searched last to first, so among overlapping views the one drawn on top
        // wins; a view that is not a ViewGroup starts at -1 and skips the loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
