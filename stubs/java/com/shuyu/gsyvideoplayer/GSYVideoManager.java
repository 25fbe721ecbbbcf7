// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager), written from the app's callers.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;

/** Tracks the one player currently playing (or paused); no media is decoded. */
public final class GSYVideoManager {
    private static WeakReference<StandardGSYVideoPlayer> sCurrent;

    private GSYVideoManager() {
    }

    /** The player that last started and was not released, or null. */
    public static StandardGSYVideoPlayer getCurrentPlayer() {
        return sCurrent == null ? null : sCurrent.get();
    }

    /** Set by the player when it starts or is released (null). */
    public static void setCurrentPlayer(StandardGSYVideoPlayer player) {
        sCurrent = player == null ? null : new WeakReference<StandardGSYVideoPlayer>(player);
    }

    public static void onPause() {
        StandardGSYVideoPlayer player = getCurrentPlayer();
        if (player != null) {
            player.onVideoPause();
        }
    }

    public static void onResume() {
        StandardGSYVideoPlayer player = getCurrentPlayer();
        if (player != null) {
            player.onVideoResume();
        }
    }
}
