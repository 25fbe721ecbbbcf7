/*
 * Started service that downloads an APK from a URL passed in the start intent, shows its progress
 * in a notification and then launches the package installer. onStartCommand reads the URL extra
 * and hands it to downloadApk. downloadApk resolves an external-storage folder through getApkDir
 * and starts an asynchronous xUtils GET that saves the file there. The callbacks share the builder
 * and manager fields: onStarted creates them, and onLoading and onSuccess reuse them. The success,
 * error and cancel callbacks each stop the service, and onFinished stops it again.
 */
package com.telbelio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telbelio.R;
import com.telbelio.utils.LogUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 更新服务
 */
public class UpdateAppService extends Service {
    public static final String TAG = "UpdateAppService";
    /**
     * These notification fields are set only by createNotification, so onLoading and onSuccess
     * rely on onStarted having run first.
     */
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private Notification.Builder mBuilder;
    /**
     * Every notify call uses this one id, so progress and completion updates replace a single
     * notification instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * URL of the most recent start request; each new start overwrites it.
     */
    private String download_url;
    /**
     * Intent extra key read in onStartCommand; callers must use this exact spelling.
     */
    public static final String DOWNLAOD_URL = "DOWNLAOD_URL";


    /**
     * Fixed file name, so each download overwrites the previous APK and install reopens it under
     * the same name.
     */
    public static final String APK_FILE_NAME = "banke.apk";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart a sticky service with a null intent; in that case nothing is
        // downloaded.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }

        download_url = intent.getStringExtra(DOWNLAOD_URL);
        LogUtils.e(TAG, "download_url > " + download_url);

        // A missing or empty URL returns without downloading and without stopping the service.
        if(TextUtils.isEmpty(download_url)){
            return super.onStartCommand(intent, flags, startId);
        }


        downloadApk(download_url);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a determinate notification at 0 of 100 and posts it. The builder is kept so later
     * callbacks can change the progress and title on the same object.
     */
    public void createNotification() {
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("正在更新");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setProgress(100, 0, false);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker("开始下载更新");
        mBuilder.setWhen(System.currentTimeMillis());

        mNotification = mBuilder.build();

        mNotificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    private void downloadApk(String downloadURL) {
        // A null folder means external storage is not mounted or the folder could not be created;
        // the download is then skipped without notice.
        String dir = getApkDir();
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        LogUtils.e(TAG, "dir > " + dir);

        // For example, the result is <external root>/com.djlbanke/apk/banke.apk.
        String path = dir + File.separator + APK_FILE_NAME;

        LogUtils.e(TAG, "path > " + path);

        RequestParams params1 = new RequestParams(downloadURL);
        // xUtils writes the response body to this path and passes the resulting File to onSuccess.
        params1.setSaveFilePath(path);
        x.http().get(params1, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                LogUtils.e(TAG,"onSuccess");
                // Only the title changes; the progress bar keeps its last values.
                mBuilder.setContentTitle("下载完成");
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                // install rebuilds the same path through getApkDir rather than using result.
                install();
                // The completion notification stays; error and cancel clear theirs.
                stopSelf();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On the error path, complete cancels every notification, including the progress
                // one, and stops the service.
                ex.printStackTrace();
                LogUtils.e(TAG,"onError");
                complete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // complete then repeats cancelAll and stops the service.
                mNotificationManager.cancelAll();
                complete();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel; the repeated stopSelf has no further
                // effect.
                LogUtils.e(TAG,"onFinished");
                stopSelf();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                LogUtils.e(TAG,"onStarted");
                // The notification objects are created here, when the transfer starts, not in
                // onCreate.
                createNotification();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtils.e(TAG, "current=" + current + " total=" + total);
                // Byte counts serve as max and progress; for example, total 5242880 and current
                // 1310720 show a quarter-full bar.
                mBuilder.setProgress((int) total, (int) current, false);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        });
    }

    /**
     * Returns <external storage>/com.djlbanke/apk, creating it if it does not exist. Returns null
     * when storage is not mounted or mkdirs fails.
     */
    public String getApkDir() {
        String dirPath = null;
        // A read-only mount reports a state other than MEDIA_MOUNTED, so it counts as absent.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        LogUtils.e(TAG, "getApkDir sdCardExist > " + sdCardExist);
        if (sdCardExist) {
            String internet_cache_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(internet_cache_dir + File.separator + "com.djlbanke" + File.separator + "apk");
            boolean isExist = file.exists();
            LogUtils.e(TAG, "getApkDir isExist > " + isExist);
            if (!isExist) {

                // mkdirs also creates missing parent folders; a false result leaves dirPath null.
                boolean result = file.mkdirs(); // 能在SD卡上创建文件夹
                LogUtils.e(TAG, "getApkDir mkdirs > " + result);
                if (result) {
                    dirPath = internet_cache_dir + File.separator + "com.djlbanke" + File.separator + "apk";
                }
            } else {
                dirPath = internet_cache_dir + File.separator + "com.djlbanke" + File.separator + "apk";
            }
        }
        LogUtils.e(TAG, "getApkDir dirPath > " + dirPath);
        return dirPath;
    }

    /**
     * Opens the downloaded APK with the package-archive MIME type so the system installer handles
     * it.
     */
    public void install() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a Service context requires NEW_TASK.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path is rebuilt through getApkDir so it matches the save path from downloadApk;
        // Uri.fromFile yields a file URI.
        installIntent.setDataAndType(Uri.fromFile(new File(getApkDir()+ File.separator + UpdateAppService.APK_FILE_NAME)), "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    /**
     * Shared end of the error and cancel paths: clears every notification if the manager exists,
     * then stops the service.
     */
    private void complete(){
        // The manager is still null when the request fails before onStarted.
        if(mNotificationManager != null){
            mNotificationManager.cancelAll();
        }
        stopSelf();
    }
}
