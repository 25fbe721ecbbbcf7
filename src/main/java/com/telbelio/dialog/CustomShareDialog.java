/*
 * Builds a full-screen, bottom-anchored share panel with five targets and a surrounding area that
 * closes it when tapped. Callers set an optional click listener per target through the chained
 * Builder setters, then call create. Each target tap runs its listener if one is set and then
 * dismisses the dialog, so listeners need not dismiss it themselves. Listeners are read from the
 * Builder at tap time, so setters called after create still apply to that dialog.
 */
package com.telbelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;

public class CustomShareDialog extends Dialog {

    public CustomShareDialog(Context context) {
        super(context);
    }

    public CustomShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the context and the five listeners; any listener left null turns its target into a
     * plain close button.
     */
    public static class Builder {
        private Context context;

        private View.OnClickListener onQqClickListener;
        private View.OnClickListener onQqZoneClickListener;
        private View.OnClickListener onWeiXinClickListener;
        private View.OnClickListener onWeiXinPyqClickListener;
        private View.OnClickListener onWeiboClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomShareDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Uses the Custom_share_dialog theme; the window itself is adjusted further down,
            // after the views are wired.
            final CustomShareDialog dialog = new CustomShareDialog(context, R.style.Custom_share_dialog);

            View layout = inflater.inflate(R.layout.custom_share_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 模糊 view   点击模糊区域 关闭 dialog
            View blurView = layout.findViewById(R.id.blurView);
            blurView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // QQ  分享
            View qq = layout.findViewById(R.id.qq);
            // Each target is its own entry view reusing the child ids img and text, so lookups go
            // through that entry rather than layout, which would return the first match for every
            // target.
            ImageView imgQQ = (ImageView) qq.findViewById(R.id.img);
            TextView textQQ = (TextView) qq.findViewById(R.id.text);
            imgQQ.setImageResource(R.drawable.video_sharing_qq);
            textQQ.setText(R.string.qq);

            // 微信好友 分享
            View weixin = layout.findViewById(R.id.weixin);
            ImageView imgWeixin = (ImageView) weixin.findViewById(R.id.img);
            TextView textWeixin = (TextView) weixin.findViewById(R.id.text);
            imgWeixin.setImageResource(R.drawable.video_sharing_wechat);
            textWeixin.setText(R.string.weixin);

            // 微信朋友圈分享
            View weixin_pyq = layout.findViewById(R.id.weixin_pyq);
            ImageView imgPyq = (ImageView) weixin_pyq.findViewById(R.id.img);
            TextView textPyq = (TextView) weixin_pyq.findViewById(R.id.text);
            imgPyq.setImageResource(R.drawable.video_sharing_circle_of_friends);
            textPyq.setText(R.string.weixin_pyq);

            // QQ 空间分享
            View qq_zone = layout.findViewById(R.id.qq_zone);
            ImageView imgQZone = (ImageView) qq_zone.findViewById(R.id.img);
            TextView textQZone = (TextView) qq_zone.findViewById(R.id.text);
            imgQZone.setImageResource(R.drawable.video_sharing_qq_space);
            textQZone.setText(R.string.qq_zone);

            // 新浪微博 分享
            View weibo = layout.findViewById(R.id.weibo);
            ImageView imgWeibo = (ImageView) weibo.findViewById(R.id.img);
            TextView textWeibo = (TextView) weibo.findViewById(R.id.text);
            imgWeibo.setImageResource(R.drawable.video_sharing_microblogging);
            textWeibo.setText(R.string.weibo);

            // Dismissal follows the listener call even when no listener is set.
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onQqClickListener != null) {
                        onQqClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onQqZoneClickListener != null) {
                        onQqZoneClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeiXinClickListener != null) {
                        onWeiXinClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            weixin_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeiXinPyqClickListener != null) {
                        onWeiXinPyqClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeiboClickListener != null) {
                        onWeiboClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });


            Window window = dialog.getWindow();
            // The window is adjusted only when present: bottom gravity, zero decor padding and
            // MATCH_PARENT width and height make the panel span the screen edge to edge.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }

            dialog.setContentView(layout);

            return dialog;
        }


        /**
         * Each setter returns the Builder for chaining, and passing null clears that target's
         * listener.
         */
        public Builder setQqShareClickListener(View.OnClickListener onQqClickListener) {
            this.onQqClickListener = onQqClickListener;
            return this;
        }

        public Builder setQqZoneShareClickListener(View.OnClickListener onQqZoneClickListener) {
            this.onQqZoneClickListener = onQqZoneClickListener;
            return this;
        }

        public Builder setWeixinShareClickListener(View.OnClickListener onWeiXinClickListener) {
            this.onWeiXinClickListener = onWeiXinClickListener;
            return this;
        }

        public Builder setWeixinPyqShareClickListener(View.OnClickListener onWeiXinPyqClickListener) {
            this.onWeiXinPyqClickListener = onWeiXinPyqClickListener;
            return this;
        }

        public Builder setWeiboShareClickListener(View.OnClickListener onWeiboClickListener) {
            this.onWeiboClickListener = onWeiboClickListener;
            return this;
        }
    }
}
