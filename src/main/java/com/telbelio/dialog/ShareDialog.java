/*
 * Builds a bottom-anchored, full-window share sheet with five targets (qq, qq_zone, weixin,
 * weixin_pyq, weibo) through the nested Builder. Callers set any of the five click listeners on
 * the Builder, then call create(). create inflates dialog_share, fills each target's img and text
 * children with its icon and label, and wires each target to run its listener and then dismiss.
 * Tapping blurView dismisses without calling anything. Listeners are read from the Builder's
 * fields at click time, so a setter called after create still changes the dialog it built.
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

/**
 * Both constructors pass straight to Dialog; Builder.create uses the themed one with
 * Custom_share_dialog.
 */
public class ShareDialog extends Dialog {
    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the context and up to five optional listeners, each setter returning this for
     * chaining. A target whose listener is null still dismisses the dialog when tapped.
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

        public ShareDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Declared final so each click handler below can capture it and dismiss it.
            final ShareDialog dialog = new ShareDialog(context, R.style.Custom_share_dialog);
            //这个时候我们就可以为这个对话框来设置资料了.这个将对话框中显示的布局.

            View layout = inflater.inflate(R.layout.dialog_share, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // dialog_share must contain blurView; otherwise findViewById returns null and the
            // listener call throws.
            View blurView = layout.findViewById(R.id.blurView);
            blurView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Every target reuses the same img and text ids, so each lookup searches inside its
            // own target view; a search from layout would keep finding the first target's
            // children.
            View qq = layout.findViewById(R.id.qq);
            ImageView imgQQ = (ImageView)qq.findViewById(R.id.img);
            TextView textQQ = (TextView)qq.findViewById(R.id.text);
            imgQQ.setImageResource(R.drawable.video_sharing_qq);
            textQQ.setText(R.string.qq);

            View weixin = layout.findViewById(R.id.weixin);
            ImageView imgWeixin = (ImageView)weixin.findViewById(R.id.img);
            TextView textWeixin = (TextView)weixin.findViewById(R.id.text);
            imgWeixin.setImageResource(R.drawable.video_sharing_wechat);
            textWeixin.setText(R.string.weixin);

            View weixin_pyq = layout.findViewById(R.id.weixin_pyq);
            ImageView imgPyq = (ImageView)weixin_pyq.findViewById(R.id.img);
            TextView textPyq = (TextView)weixin_pyq.findViewById(R.id.text);
            imgPyq.setImageResource(R.drawable.video_sharing_circle_of_friends);
            textPyq.setText(R.string.weixin_pyq);

            View qq_zone = layout.findViewById(R.id.qq_zone);
            ImageView imgQZone = (ImageView)qq_zone.findViewById(R.id.img);
            TextView textQZone = (TextView)qq_zone.findViewById(R.id.text);
            imgQZone.setImageResource(R.drawable.video_sharing_qq_space);
            textQZone.setText(R.string.qq_zone);

            View weibo = layout.findViewById(R.id.weibo);
            ImageView imgWeibo = (ImageView)weibo.findViewById(R.id.img);
            TextView textWeibo = (TextView)weibo.findViewById(R.id.text);
            imgWeibo.setImageResource(R.drawable.video_sharing_microblogging);
            textWeibo.setText(R.string.weibo);

            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first and receives the tapped target view, then
                    // the dialog is dismissed whether or not a listener was set.
                    if(onQqClickListener != null) {
                        onQqClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onQqZoneClickListener != null) {
                        onQqZoneClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onWeiXinClickListener != null) {
                        onWeiXinClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            weixin_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onWeiXinPyqClickListener != null) {
                        onWeiXinPyqClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onWeiboClickListener != null) {
                        onWeiboClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // Bottom gravity, zero decor padding and MATCH_PARENT width and height remove the
            // window's default inset, so the layout spans the whole screen rather than a centred
            // box.
            Window window = dialog.getWindow();
            if(window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Replaces any earlier qq listener; passing null makes that target only dismiss the
         * dialog.
         */
        public Builder setQqShareClickListener(View.OnClickListener listener) {
            this.onQqClickListener = listener;
            return this;
        }

        /**
         * Same replace-and-chain rule as the other setters, for the qq_zone target.
         */
        public Builder setQqZoneShareClickListener(View.OnClickListener listener) {
            this.onQqZoneClickListener = listener;
            return this;
        }

        public Builder setWeixinShareClickListener(View.OnClickListener listener) {
            this.onWeiXinClickListener = listener;
            return this;
        }

        public Builder setWeixinPyqShareClickListener(View.OnClickListener listener) {
            this.onWeiXinPyqClickListener = listener;
            return this;
        }

        /**
         * Same rule for the weibo target; the Builder can be reused, and each create call wires
         * new views to these shared fields.
         */
        public Builder setWeiboShareClickListener(View.OnClickListener listener) {
            this.onWeiboClickListener = listener;
            return this;
        }
    }
}
