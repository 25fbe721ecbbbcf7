// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer), written from the app's callers.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Video player view without a renderer: it keeps the url, shows the thumbnail, and tracks the
 * normal / playing / paused state. Children (built in code): the thumb container filling the
 * view, the start control in its centre (play or pause mark: a tap starts, pauses or resumes),
 * the back button and title at the top left, the fullscreen button at the bottom right.
 * Window fullscreen moves this view into the activity's content frame until
 * {@link #backFromWindowFull(Context)}.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    /**
     * Only these three states occur in this stub; GSYVideoPlayer also passes through preparing,
     * buffering, completed and error states while it loads and plays media.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;

    private static WeakReference<StandardGSYVideoPlayer> sFullscreenPlayer;

    private final FrameLayout thumbContainer;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView startButton;

    private String url;
    private Object[] objects;
    private int state = STATE_NORMAL;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private boolean showFullAnimation = true;
    private boolean needLockFull;

    // Where the view came from before window fullscreen.
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalOrientation;
    private boolean addedFullscreenFlag;
    private boolean hidActionBar;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int pad = dp(8);
        int icon = dp(36);

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING) {
                    onVideoPause();
                } else if (state == STATE_PAUSE) {
                    onVideoResume();
                } else {
                    startPlayLogic();
                }
            }
        });
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setPadding(pad, pad, pad, pad);
        addView(backButton, new LayoutParams(icon, icon, Gravity.TOP | Gravity.START));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, icon, Gravity.TOP | Gravity.START);
        titleParams.leftMargin = icon;
        addView(titleTextView, titleParams);

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        addView(fullscreenButton, new LayoutParams(icon, icon, Gravity.BOTTOM | Gravity.END));
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Remembers the url and shows the thumbnail; the video is not loaded. Returns true. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        // cacheWithPlay and cachePath are ignored here, whereas GSYVideoPlayer uses them to cache
        // the stream to disk while it plays.
        if (state != STATE_NORMAL) {
            release();
        }
        this.url = url;
        this.objects = objects;
        thumbContainer.setVisibility(VISIBLE);
        return true;
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The view given to {@link #setThumbImageView(View)}, or null. */
    public View getThumbImageView() {
        return thumbContainer.getChildCount() > 0 ? thumbContainer.getChildAt(0) : null;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getStartButton() {
        return startButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * rotateViewAuto, showFullAnimation and needLockFull are stored but nothing here reads them,
     * while GSYVideoPlayer uses them for sensor-driven rotation, the animated switch to fullscreen
     * and the lock button shown in fullscreen.
     */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    /** When true, window fullscreen switches the activity to landscape until it ends. */
    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    /** Marks this player as playing (the only one: others are released). Nothing is decoded. */
    public void startPlayLogic() {
        StandardGSYVideoPlayer current = GSYVideoManager.getCurrentPlayer();
        if (current != null && current != this) {
            current.release();
        }
        // The thumb container stays visible while playing, unlike GSYVideoPlayer, which hides the
        // thumbnail once playback starts.
        setState(STATE_PLAYING);
        GSYVideoManager.setCurrentPlayer(this);
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (state == STATE_PAUSE) {
            setState(STATE_PLAYING);
        }
    }

    private void setState(int state) {
        this.state = state;
        startButton.setImageResource(state == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void release() {
        setState(STATE_NORMAL);
        thumbContainer.setVisibility(VISIBLE);
        if (GSYVideoManager.getCurrentPlayer() == this) {
            GSYVideoManager.setCurrentPlayer(null);
        }
    }

    /** Stops the current player, if any. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer current = GSYVideoManager.getCurrentPlayer();
        if (current != null) {
            current.release();
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentState() {
        return state;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreenPlayer() == this;
    }

    /**
     * Moves this view over the activity's content. {@code actionBar}/{@code statusBar}: hide the
     * support action bar / the status bar meanwhile. Returns this player.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (activity == null || fullscreenPlayer() != null || !(getParent() instanceof ViewGroup)) {
            return this;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return this;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        // This same view is moved and later returned, whereas GSYVideoPlayer builds a separate
        // player instance for fullscreen, copies the state into it and returns that new instance,
        // so callers of this stub get back the player they called it on.
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sFullscreenPlayer = new WeakReference<StandardGSYVideoPlayer>(this);

        hidActionBar = false;
        if (actionBar && activity instanceof android.support.v7.app.AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && bar.isShowing()) {
                bar.hide();
                hidActionBar = true;
            }
        }
        addedFullscreenFlag = false;
        if (statusBar && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            addedFullscreenFlag = true;
        }
        normalOrientation = activity.getRequestedOrientation();
        if (lockLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return this;
    }

    private static StandardGSYVideoPlayer fullscreenPlayer() {
        StandardGSYVideoPlayer player = sFullscreenPlayer == null ? null : sFullscreenPlayer.get();
        if (player != null) {
            Activity owner = findActivity(player.getContext());
            if (owner != null && owner.isFinishing()) {
                player = null;
            }
        }
        if (player == null) {
            sFullscreenPlayer = null;
        }
        return player;
    }

    /** Leaves window fullscreen if a player of this context's activity is in it; true if it did. */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer player = fullscreenPlayer();
        if (player == null) {
            return false;
        }
        Activity activity = findActivity(player.getContext());
        Activity caller = findActivity(context);
        if (caller != null && activity != null && caller != activity) {
            return false;
        }
        sFullscreenPlayer = null;
        if (player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        if (player.normalParent != null) {
            int index = Math.min(player.normalIndex, player.normalParent.getChildCount());
            player.normalParent.addView(player, index, player.normalParams);
        }
        player.normalParent = null;
        player.normalParams = null;
        if (activity != null) {
            if (player.hidActionBar && activity instanceof android.support.v7.app.AppCompatActivity) {
                android.support.v7.app.ActionBar bar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) {
                    bar.show();
                }
            }
            if (player.addedFullscreenFlag) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (player.lockLand) {
                activity.setRequestedOrientation(player.normalOrientation);
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
