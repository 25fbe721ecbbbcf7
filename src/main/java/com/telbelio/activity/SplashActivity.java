/*
 * Shows a full-screen splash image and, after a two-second delay, opens the next screen and
 * finishes itself. The delay is a message on a static handler that holds the activity weakly. When
 * the message arrives, the handler opens subject selection if the FIRST_IN_V4 preference is true
 * (its default when unset) and the main screen otherwise. Back presses are swallowed, so the delay
 * is the only way out.
 */
package com.telbelio.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telbelio.R;
import com.telbelio.utils.LogUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    private ImageView mSplashImg;
    private SplashHandler mHandler;

    /**
     * Milliseconds, used as the handler delay.
     */
    private static final int DELAY_TIME = 2000;
    private static final int ANIMATION_DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for the splash; it is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        mSplashImg = (ImageView) findViewById(R.id.imageView);
        handle();
    }

    private void handle(){
        // The handler reads the first-launch preference when it is built, so the choice of next
        // screen is fixed when the message is scheduled, not when it fires.
        mHandler = new SplashHandler(this);
        // The message code 0 is never checked; any message this handler receives triggers the
        // navigation.
        mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
    }

    /**
     * A screen destroyed before the delay ends (e.g. rotated) drops its pending message, so only
     * the live screen navigates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void doAnimation(){
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mSplashImg, "scaleX", 1f, 1.05f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mSplashImg, "scaleY", 1f, 1.05f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.e(TAG , "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.e(TAG , "onAnimationEnd");
                handle();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.e(TAG , "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                LogUtils.e(TAG , "onAnimationRepeat");
            }
        });
        animatorSet.start();
    }

    /**
     * Left empty so back does nothing; the splash leaves only through the handler.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Static and holding only a weak reference, so a pending delayed message does not keep the
     * activity from being collected.
     */
    private static class SplashHandler extends Handler{

        WeakReference<SplashActivity> weakReference;
        boolean startAppFirst = false;

        SplashHandler(SplashActivity activity){
            weakReference = new WeakReference<>(activity);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            startAppFirst = sp.getBoolean("FIRST_IN_V4", true);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped and nothing
            // opens.
            if(weakReference == null || weakReference.get() == null){
                return;
            }
            Activity activity = weakReference.get();

            Intent intent = new Intent();

            if(startAppFirst){
                intent.setClass(activity, SelectSubjectActivity.class);
                activity.startActivity(intent);
            }else{
                MainActivity.startMainActivity(activity);
            }
            // Finishing removes the splash from the back stack, so back on the next screen does
            // not return here.
            activity.finish();
        }
    }
}
