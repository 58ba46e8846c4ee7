/*
 * Builds an ad's video screen in code: one MediaPlayer draws on a full-size SurfaceView, with a
 * close label in the top end corner and overlays added on top later. playVideo starts asynchronous
 * preparation. The prepared, completion and error listeners move a state field among playing,
 * ended and failed, and a click on the close label picks its callback from that state. Every
 * overlay routes its taps through onTap, which keeps the raw down point in shared fields and
 * reports both points on release. Set the listener before playVideo or any tap, because every
 * callback dereferences it.
 */
package com.vivo.adcore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.adcore.model.AdItem;
import com.vivo.mobilead.cache.BitmapCache;
import com.vivo.mobilead.listener.ClickListener;
import com.vivo.mobilead.util.LogUtils;

import java.io.IOException;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Plays an ad's video on a SurfaceView under a close control, with an info bar or an action
 * button during play, then an end page or an action popup. Taps report window coordinates.
 */
public class VideoPlayerView extends FrameLayout {

    /**
     * Callbacks into the ad's controller; positions and progress are MediaPlayer milliseconds.
     */
    public interface VideoPlayerListener {
        void onShow();

        void onStart(int position);

        void onPlayEnd(int currentProgress);

        void onErrorMessage(String message);

        /** The close control during play. */
        void onClose(int currentProgress);

        /** The close control after a playback error. */
        void onErrorClickClose();

        /** The close control after the video ended. */
        void onCloseWhenFinish();

        void onVideoClick(int downX, int downY, int upX, int upY);

        /** clickArea is 4 for an action button, 3 for the info bar or the end page. */
        void onAreaClick(int downX, int downY, int upX, int upY, boolean isTouchInVideo, int clickArea, int currentProgress);
    }

    /**
     * Receives a finished tap's down and up points from onTap.
     */
    private interface Tap {
        void on(int downX, int downY, int upX, int upY);
    }

    /**
     * The close label and progress() branch on these. The view starts PLAYING, only the completion
     * and error paths change it, and nothing moves it back.
     */
    private static final int PLAYING = 0, FAILED = 1, ENDED = 2;

    private final MediaPlayer player = new MediaPlayer();
    private final SurfaceView surface;
    private final TextView close;
    private VideoPlayerListener listener;
    private int state = PLAYING;
    /**
     * Shared by every view that onTap wires, so an up event is paired with the most recent down
     * seen by any of them.
     */
    private int downX, downY;

    public VideoPlayerView(Context context, AdItem adItem) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // adTextInfo must be present, because its title is read here without a check.
        setContentDescription(adItem.getAdTextInfo().getTitle());
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player gets a display only once the surface exists; setDisplay(null)
                // detaches it when the surface is destroyed.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        // Taps on the bare video go to onVideoClick, not to onAreaClick.
        onTap(surface, (dx, dy, ux, uy) -> listener.onVideoClick(dx, dy, ux, uy));
        addView(surface, new LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        close = text("关闭", Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setPadding(24, 12, 24, 12);
        // The state at tap time picks the callback; during play the position is passed, so a close
        // at 4.2 s sends 4200.
        close.setOnClickListener(v -> {
            if (state == PLAYING) {
                listener.onClose(player.getCurrentPosition());
            } else if (state == FAILED) {
                listener.onErrorClickClose();
            } else {
                listener.onCloseWhenFinish();
            }
        });
        addView(close, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Preparation started by prepareAsync ends here. start runs first so onStart gets the
        // position of a started player, and onShow and onStart fire on each preparation.
        player.setOnPreparedListener(mp -> {
            mp.start();
            listener.onShow();
            listener.onStart(mp.getCurrentPosition());
        });
        // With looping on, MediaPlayer does not call this, so ENDED is reached only by non-looping
        // play.
        player.setOnCompletionListener(mp -> {
            state = ENDED;
            listener.onPlayEnd(mp.getDuration());
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            fail("play error " + what + "/" + extra);
            return true;
        });
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /** Plays url; scene only names the play in the log. */
    public void playVideo(String url, String scene, boolean looping) {
        LogUtils.debug("VideoPlayerView", scene + ": " + url);
        try {
            // setDataSource is valid only on a fresh player, so each view plays at most one
            // source; a second call throws IllegalStateException, caught below.
            player.setDataSource(url);
            player.setLooping(looping);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        }
    }

    private void fail(String message) {
        state = FAILED;
        listener.onErrorMessage(message);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release the player is unusable, so a view that is attached again cannot play.
        player.release();
    }

    /**
     * The surface's global visible rect, against which inVideo tests tap points.
     */
    public Rect getVideoVisibleRect() {
        Rect rect = new Rect();
        surface.getGlobalVisibleRect(rect);
        return rect;
    }

    public void showActionButton(String actionText) {
        // Added in the bottom end corner, above the surface; the button's taps report area 4.
        addView(areaButton(actionText), new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Overlays a bottom bar holding the icon, a two-line title and description, and an action
     * button. Taps on the bar report area 3 and taps on its button area 4, since the button's own
     * touch listener consumes its taps.
     */
    public void showInfoBar(Bitmap icon, String title, String desc, String actionText, boolean isSound, boolean showCloseArea) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(0xE6FFFFFF);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(image(icon));
        bar.addView(text(title + "\n" + desc, Color.BLACK), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        bar.addView(areaButton(actionText));
        onTap(bar, this::areaClick);
        addView(bar, new LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
        setSound(isSound, showCloseArea);
    }

    public void showEndPage(Bitmap logo, Bitmap icon, String title, String desc, String actionText, String adMarkUrl,
                            String adMarkText, String adTag, boolean isSound, boolean showCloseArea) {
        // Passing -1 and "" makes showAppEndPage omit the app line, giving the same page without
        // app details.
        showAppEndPage(logo, icon, title, desc, -1, "", actionText, adMarkUrl, adMarkText, adTag, isSound, showCloseArea);
    }

    /** The end page with the app's score (when not negative) and source. */
    public void showAppEndPage(Bitmap logo, Bitmap icon, String title, String desc, float score, String source, String actionText,
                               String adMarkUrl, String adMarkText, String adTag, boolean isSound, boolean showCloseArea) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        page.addView(image(logo));
        page.addView(image(icon));
        page.addView(text(title, Color.BLACK));
        page.addView(text(desc, Color.DKGRAY));
        // Score 4.5 with source "Store" gives "4.5 Store"; score -1 gives just the source; neither
        // leaves "" and adds no line.
        String app = ((score < 0 ? "" : score + " ") + source).trim();
        if (!TextUtils.isEmpty(app)) {
            page.addView(text(app, Color.DKGRAY));
        }
        page.addView(areaButton(actionText));
        // Reads the ad-mark image from BitmapCache, so it shows only if downloadAdMarkLogo
        // finished first; otherwise the ImageView gets null and stays empty.
        page.addView(image(BitmapCache.getInstance().getBitmap(adMarkUrl)));
        page.addView(text(adMarkText + " " + adTag, Color.GRAY));
        onTap(page, this::areaClick);
        // Full size, so it covers the video and any info bar; setSound then raises the close label
        // above it.
        addView(page, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setSound(isSound, showCloseArea);
    }

    public void showPopup(String actionText, final ClickListener clickListener) {
        LinearLayout popup = new LinearLayout(getContext());
        popup.setBackgroundColor(Color.WHITE);
        popup.setPadding(48, 48, 48, 48);
        Button button = new Button(getContext());
        button.setText(actionText);
        // The button's listener takes its own taps, so a single tap never fires both onActionClick
        // and onViewClick.
        onTap(button, clickListener::onActionClick);
        popup.addView(button);
        onTap(popup, clickListener::onViewClick);
        addView(popup, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        // Raised so the popup, which was added later, does not cover the close label.
        close.bringToFront();
    }

    private void setSound(boolean isSound, boolean showCloseArea) {
        // Volume is all or nothing on both channels; each overlay decides whether the video keeps
        // its sound.
        player.setVolume(isSound ? 1 : 0, isSound ? 1 : 0);
        // Hiding the label removes the only close control, since every close callback comes from
        // it.
        close.setVisibility(showCloseArea ? VISIBLE : GONE);
        close.bringToFront();
    }

    private Button areaButton(String actionText) {
        Button button = new Button(getContext());
        button.setText(actionText);
        // Progress is read on release, so it is the playback position when the finger lifts.
        onTap(button, (dx, dy, ux, uy) -> listener.onAreaClick(dx, dy, ux, uy, inVideo(dx, dy), 4, progress()));
        return button;
    }

    private void areaClick(int dx, int dy, int ux, int uy) {
        listener.onAreaClick(dx, dy, ux, uy, inVideo(dx, dy), 3, progress());
    }

    private boolean inVideo(int x, int y) {
        return getVideoVisibleRect().contains(x, y);
    }

    private int progress() {
        // After completion the duration is reported instead of the position, so a tap on a 15 s
        // video's end page sends 15000.
        return state == ENDED ? player.getDuration() : player.getCurrentPosition();
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    private ImageView image(Bitmap bitmap) {
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(bitmap);
        return view;
    }

    /** Hands tap the down and up points of a tap on view, in window coordinates. */
    private void onTap(View view, final Tap tap) {
        // Returning true claims the whole gesture, so ACTION_UP arrives here and the view's own
        // click handling does not run. MOVE and CANCEL are ignored, so a cancelled gesture reports
        // nothing.
        view.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates from getRawX and getRawY, truncated to ints.
                downX = (int) e.getRawX();
                downY = (int) e.getRawY();
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                tap.on(downX, downY, (int) e.getRawX(), (int) e.getRawY());
            }
            return true;
        });
    }
}
