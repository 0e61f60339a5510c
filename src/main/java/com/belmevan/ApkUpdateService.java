/*
 * Runs an APK download as a started service and mirrors its progress in one custom notification.
 * `onStartCommand` takes the URL from the "data" extra and hands it to `updateApk`, which starts a
 * FileDownloader task writing to a fixed file in the app's external Downloads directory. The
 * task's listener calls `updateCustomNotify` for pending, progress and completion, and each call
 * posts a fresh notification under the same id. Completion swaps in an install notification and
 * stops the service; an error cancels the notification, shows a toast and stops it. `onCreate`
 * must set up FileDownloader and the notification channel before any download starts.
 */
package com.belmevan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

public class ApkUpdateService extends Service {

    private static final String TAG = "ApkUpdateService";
    /**
     * Holds the service itself, kept so the listener and notification builders can reach a
     * Context.
     */
    private Context mContext;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        // FileDownloader must be set up here, before `onStartCommand` can call `updateApk`, or
        // `getImpl().create` has no configured engine.
        FileDownloader.setup(this.mContext);
        initNotifition();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("data"); // null when a sticky restart redelivers nothing
        // Anything that is not a non-empty string starting with "http" ends the service at once,
        // so an empty or missing extra never reaches the downloader.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            stopSelf();
        } else {
            updateApk(url);
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above turns into an immediate stop.
        return START_STICKY;
    }

    /*****************通知*******************/

    private static final String NOTIFICATION_CHANNEL = "com.cjvc.yz";
    private static final String CHANNEL_NAME = "默认通知";
    /**
     * One fixed id is used for every post, so each progress update replaces the previous
     * notification instead of stacking new ones.
     */
    private static final int NOTIFY_ID = 14027;
    private NotificationManager mNotifyManager;

    /**
     * Android O and later drop notifications posted to a channel that does not exist, so the
     * channel is created here, quietly, with no lights, badge or vibration.
     */
    private void initNotifition() {
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifi = new NotificationChannel(NOTIFICATION_CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notifi.enableLights(false);
            notifi.setShowBadge(false);
            notifi.enableVibration(false);
            mNotifyManager.createNotificationChannel(notifi);
        }
    }

    /**
     * The `finished` flag picks the layout. With true, it builds a dismissable notification whose
     * tap and custom view both launch the installer for `path`. With false, it builds an ongoing
     * progress notification, where a negative `progress` hides the bar and 0 to 100 fills it.
     */
    public Notification buildCustomNotification( int progress, boolean finished,String path ){
        NotificationCompat.Builder notify = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL);
        if (finished){
            RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.notify_update_app_complet);
            Intent install = IntentUtils.getInstallAppIntent(path);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 1, so the tap
            // always carries the newest install path.
            PendingIntent pendingIntent = PendingIntent.getActivities(mContext, 1, new Intent[]{install} , PendingIntent.FLAG_CANCEL_CURRENT);
            mRemoteView.setOnClickPendingIntent(R.id.notify_item, pendingIntent);
            notify.setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(mRemoteView)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(NOTIFICATION_CHANNEL)
                    .setLocalOnly(true)
                    .setOngoing(false)
                    .setAutoCancel(true);
        }else {
            RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.notif_update_app);
            if (progress < 0) mRemoteView.setViewVisibility(R.id.notif_progress,View.GONE);
            else {
                mRemoteView.setViewVisibility(R.id.notif_progress,View.VISIBLE);
                // The bar's maximum is 100, so `progress` is read as a percentage.
                mRemoteView.setProgressBar(R.id.notif_progress, 100, progress, false);
            }
            notify.setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(mRemoteView)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(NOTIFICATION_CHANNEL)
                    .setLocalOnly(true)
                    .setOngoing(true)
                    .setAutoCancel(false);
        }
        return notify.build();
    }

    /**
     * It posts under the shared id; a finished post also stops the service, since nothing is left
     * to track once the install prompt is shown.
     */
    public void updateCustomNotify(  int progress, boolean finished,String path ){
        // If `onCreate` has not set the manager yet, it is fetched here, so an early callback
        // still works.
        if (mNotifyManager == null) mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyManager.notify(NOTIFY_ID, buildCustomNotification(progress, finished, path));
        if (finished) stopSelf();
    }

    /*******************APK更新**************************/
    private static final String APK_NAME = "yangpuzhixiao.apk";

    /**
     * The same target file is reused on every run, and with `setForceReDownload(true)` each call
     * downloads afresh over it instead of resuming. Progress callbacks are throttled to at most
     * one every 1200 ms, so the notification is not reposted on every chunk.
     */
    private void updateApk(String url) {
        String path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/" + APK_NAME;
        FileDownloader
                .getImpl()
                .create(url)
                .setForceReDownload(true)
                .setPath(path, false)
                .setCallbackProgressMinInterval(1200)
                .setListener(new DownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Shows the progress bar at 0 while the task waits to start.
                        updateCustomNotify(0, false, null);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // The float division keeps the fraction; for example, 5,000,000 of
                        // 20,000,000 bytes gives 0.25, which becomes 25.
                        int progress = (int) ((soFarBytes / (float) totalBytes) * 100);
                        Log.e(TAG, "soFarBytes=" + soFarBytes +
                                " totalBytes=" + totalBytes + " progress=" + progress);
                        updateCustomNotify(progress, false, null);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Clears the downloader's stored task records before the notification
                        // switches to its finished state.
                        FileDownloader.getImpl().clearAllTaskData();
                        String targetFilePath = task.getTargetFilePath();
                        updateCustomNotify(0, true, targetFilePath);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The progress notification is removed so no ongoing entry outlives the
                        // stopped service.
                        mNotifyManager.cancel(NOTIFY_ID);
                        ToastUtils.showShort("下载失败");
                        stopSelf();
                    }
                })
                .start();
    }

    /*****************下载*****************/
    private abstract class DownloadListener extends FileDownloadLargeFileListener {


        /**
         * The base class implements every callback as a no-op, so the anonymous listener in
         * `updateApk` overrides only the four it needs. `paused` and `warn` stay silent there, and
         * a pause leaves the last progress notification showing.
         */
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    }

}
