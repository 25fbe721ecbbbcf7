/*
 * Adds a share ImageView over the standard GSY player's top-right corner. Callers get it through
 * getShareButton and attach their own click handling.
 */
package com.telbelio.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The app's video player: the standard player plus a share button at the top right.
 */
public class BankePlayer extends StandardGSYVideoPlayer {

    private ImageView shareButton;

    public BankePlayer(Context context) {
        // Passing null attrs means both constructors add the share button.
        this(context, null);
    }

    public BankePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(8);
        int size = dp(36);
        shareButton = new ImageView(context);
        shareButton.setImageResource(android.R.drawable.ic_menu_share);
        shareButton.setPadding(pad, pad, pad, pad);
        // Added as the last child, so it is drawn above the player's own views. The gravity pins
        // the square to the top end corner.
        addView(shareButton, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public ImageView getShareButton() {
        return shareButton;
    }
}
