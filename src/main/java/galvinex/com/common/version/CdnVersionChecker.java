/*
 * Checks a version manifest from a supplied provider and drives the rest of the update: a Google
 * Play dialog, a direct or patch download, patching, and an install prompt. checkForUpdate first
 * looks in UpdatePreference for a download that already finished, and asks the VersionProvider
 * only when there is none; the provider's result flows through handleVersion into showDialog or
 * downloadApk. A finished download stores its version code and path, then either runs PatchTask or
 * posts the install notification, and PatchTask replaces the stored path with the rebuilt apk. The
 * image, title and subtitle setters should be called before checkForUpdate, because dialogs and
 * notifications read those fields when they are built.
 */
package galvinex.com.common.version;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.yyh.lib.bsdiff.PatchUtils;

import galvinex.com.common.AppInfo;
import galvinex.com.common.R;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import unnamed.NetworkUtils;
import unnamed.NotificationHelper;

/**
 * 直接从CDN比对版本
 */
public class CdnVersionChecker {
    /**
     * Serves as the context for preferences, dialogs, notifications and the package manager; the
     * install dialog also finishes it.
     */
    private Activity activity;

    private int imageRes;
    private int titleRes;
    private int subtitleRes;

    /**
     * Set together with notificationBuilder by initNotification, so a non-null builder means this
     * is set too.
     */
    private NotificationManager notificationManager;
    /**
     * Created by initNotification on a user-confirmed download, or lazily by
     * showInstallNotification; while it is null, download progress is not posted.
     */
    private NotificationCompat.Builder notificationBuilder;

    private VersionProvider versionProvider;
    private UpdatePreference updatePreference;

    public CdnVersionChecker(Activity activity) {
        this.activity = activity;
        this.updatePreference = new UpdatePreference(activity);
    }

    public CdnVersionChecker setVersionProvider(VersionProvider versionProvider) {
        this.versionProvider = versionProvider;
        return this;
    }

    public CdnVersionChecker setImageRes(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public CdnVersionChecker setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public CdnVersionChecker setSubtitleRes(int subtitleRes) {
        this.subtitleRes = subtitleRes;
        return this;
    }

    /**
     * The stored version defaults to -1, so the early branch runs only after a download has
     * completed for a version above the installed code.
     */
    public void checkForUpdate() {
        int newVersion = updatePreference.getVersion();
        int localVersion = AppInfo.getVersionCode();
        // a newer version was already downloaded earlier
        if (newVersion > localVersion) {
            String file = updatePreference.getFile();
            // A successful patch overwrites the stored path with the .apk, so a path still ending
            // in .patch means patching has not yet succeeded, and it is retried here.
            if (file.endsWith(".patch")) {
                new PatchTask(file).execute();
            } else {
                showDialog(null);
            }
            return;
        }

        // Without a provider, no remote check is made.
        if (versionProvider != null) {
            versionProvider.requestVersion(new VersionCallback() {
                @Override
                public void onVersionLoaded(final VersionEntity entity) {
                    handleVersion(entity);
                }
            });
        }
    }

    /**
     * Records the server version code for UpdateReminder, and clears needUpdate when the entity is
     * missing or not newer than the installed code. For example, with server code 42 and installed
     * code 41, a Google Play entry shows the dialog, while a direct entry sets needUpdate and then
     * downloads or asks.
     */
    private void handleVersion(final VersionEntity entity) {
        if (entity != null && entity.contents != null) {
            UpdateTracker.trackEvent(activity, "cdn_version:" + entity.contents.versionCode);
            updatePreference.setServerVersion(entity.contents.versionCode);
            if (entity.contents.versionCode <= AppInfo.getVersionCode()) {
                updatePreference.setNeedUpdate(false);
                return;
            }
            if (entity.contents.isFromGooglePlay()) {
                // runOnUiThread posts the dialog to the UI thread, whichever thread the provider
                // callback used.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(entity.contents);
                    }
                });
            } else {
                updatePreference.setNeedUpdate(true);
                // download silently on wifi, otherwise ask the user first
                if (NetworkUtils.isWifiConnected(activity)) {
                    // userManual false keeps failures silent apart from tracking, and
                    // notificationBuilder has not been created on this path, so no progress is
                    // shown.
                    downloadApk(entity.contents, false);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(entity.contents);
                        }
                    });
                }
            }
        } else {
            updatePreference.setNeedUpdate(false);
        }
    }

    private void initNotification() {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = NotificationHelper.Companion.createNotificationBuilder(activity)
                .setSmallIcon(imageRes)
                .setContentTitle("Download new version")
                .setContentText("Download in progress");
        notificationBuilder.setAutoCancel(true);
    }

    private void downloadApk(final AppDown appDown, final boolean userManual) {
        // Tracks "withWiFi" for silent downloads and "withData" for user-confirmed ones.
        UpdateTracker.trackEvent(activity, "with" + (userManual ? "Data" : "WiFi"));

        final String url = appDown.url;
        // Takes the text after the last slash as the file name: a URL ending in /files/app.patch
        // saves as app.patch in the download directory, and that suffix later decides whether
        // PatchTask runs.
        final String apkName = url.substring(url.lastIndexOf("/") + 1);
        Log.d("CDNVersionChecker", "createDownloadTask: " + apkName);

        FileDownloader.getImpl()
                .create(url)
                .setPath(AppInfo.getDownloadDir() + apkName)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("CDNVersionChecker", "onStart: ");
                    }

                    // The throttle state lives in this listener, so each download task keeps its
                    // own timer.
                    private long mLastProgressTime = 0;
                    private int mUpdateIntervalMs = 1000;

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Float division keeps the ratio from truncating to 0: 512 of 2048 bytes
                        // gives 25.
                        int progress = (int) ((float) soFarBytes / totalBytes * 100);
                        Log.d("CDNVersionChecker", "onProgress: " + progress);

                        if (notificationBuilder != null) {
                            // Posts at most one progress update per 1000 ms.
                            if (System.currentTimeMillis() - mLastProgressTime >= mUpdateIntervalMs) {
                                mLastProgressTime = System.currentTimeMillis();
                                notificationBuilder.setProgress(100, progress, false);
                                updateNotification();
                            }
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d("CDNVersionChecker", "onFinish: " + apkName);
                        String path = AppInfo.getDownloadDir() + apkName;

                        // Version and path are saved before patching, so checkForUpdate can pick
                        // up the file on a later launch.
                        updatePreference.setVersion(appDown.versionCode);
                        updatePreference.setFile(path);

                        UpdateTracker.trackEvent(activity, "downloaded");

                        if (apkName.endsWith(".patch")) {
                            Log.d("CDNVersionChecker", "completed: ");
                            new PatchTask(path).execute();
                        } else {
                            showInstallNotification(path);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable t) {
                        Log.d("CDNVersionChecker", "onFail: " + t.getMessage());
                        UpdateTracker.trackEvent(activity, "download_failed");

                        // Only a download the user confirmed shows a toast; silent Wi-Fi failures
                        // are only tracked.
                        if (userManual) {
                            Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .start();
    }

    // Applies a downloaded patch to the installed apk; returns 1 on success, 2 on failure
    private class PatchTask extends AsyncTask<String, Void, Integer> {
        private String patchFile = "";
        private String targetApk;

        PatchTask(String patchFile) {
            this.patchFile = patchFile;
            // Every occurrence of .patch in the path is replaced, so app.patch becomes app.apk in
            // the same directory.
            targetApk = patchFile.replace(".patch", ".apk");
        }

        /**
         * execute() is called without arguments; the paths come from the fields.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            Log.d("CDNVersionChecker", "doInBackground: ");
            try {
                // The installed apk at sourceDir is the old file that the bsdiff patch is applied
                // to.
                ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
                String source = applicationInfo.sourceDir;
                Log.d("CDNVersionChecker", "old: " + source);
                Log.d("CDNVersionChecker", "new: " + targetApk);
                Log.d("CDNVersionChecker", "patch: " + patchFile);
                // A result of 0 counts as success and switches the stored path to the rebuilt apk;
                // any other value, or any exception, yields 2.
                int result = PatchUtils.getInstance().patch(source, targetApk, patchFile);
                Log.d("CDNVersionChecker", "doInBackground finish: " + result);
                if (result == 0) {
                    updatePreference.setFile(targetApk);
                    return 1;
                } else {
                    return 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d("CDNVersionChecker", "onPostExecute: " + result);

            // On failure, an existing notification is retitled; with no builder, nothing is shown.
            if (result == 1) {
                String file = updatePreference.getFile();
                showInstallNotification(file);
            } else if (notificationBuilder != null) {
                notificationBuilder.setContentTitle(activity.getString(R.string.download_failed));
                updateNotification();
            }
        }


    }

    /**
     * All notifications here share id 10, so each post replaces the previous progress or install
     * notification.
     */
    private void updateNotification() {
        notificationManager.notify(10, notificationBuilder.build());
    }

    private void showInstallNotification(String file) {
        if (notificationBuilder == null) {
            initNotification();
        }
        // setProgress(0, 0, false) removes the progress bar, and tapping opens UpdateActivity,
        // which installs the stored file.
        notificationBuilder.setContentText(activity.getString(R.string.download_complete));
        notificationBuilder.setProgress(0, 0, false);
        Intent intent = createInstallIntent();
        notificationBuilder.setContentIntent(PendingIntent.getActivity(activity,
                10,
                intent,
                0));
        notificationManager.notify(10, notificationBuilder.build());
    }

    // appDown == null means the new version is already downloaded and only needs installing
    private void showDialog(final AppDown appDown) {
        // Tracks "showInstallDialog" or "showDownloadDialog".
        UpdateTracker.trackEvent(activity, "show" + (appDown == null ? "Install" : "Download") + "Dialog");

        VersionDialog dialog = new VersionDialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                .setImage(imageRes)
                .showTitle(titleRes)
                .showSubtitle(subtitleRes)
                .setConfirmButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Launches UpdateActivity and then finishes the host activity.
                        if (appDown == null) {
                            activity.startActivity(createInstallIntent());
                            activity.finish();
                        } else {
                            // This branch opens the URL without dismissing the dialog.
                            if (appDown.isFromGooglePlay()) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appDown.getUrl())));
                            } else {
                                // initNotification runs before downloadApk so that progress
                                // updates have a builder to post to.
                                initNotification();
                                downloadApk(appDown, true);
                                dialog.dismiss();
                            }
                        }
                    }
                });
        // Only the direct-download dialog can be dismissed with back or an outside tap; the
        // install and Google Play dialogs cannot.
        dialog.setCancelable(appDown != null && !appDown.isFromGooglePlay());

        // Any exception from show is printed and otherwise ignored.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent createInstallIntent() {
        return new Intent(activity, UpdateActivity.class);
    }

    /**
     * A null entity, or one without contents, makes handleVersion clear needUpdate.
     */
    public interface VersionCallback {
        void onVersionLoaded(VersionEntity entity);
    }

    /**
     * Implementations fetch the manifest and report it through the given callback, which continues
     * in handleVersion.
     */
    public interface VersionProvider {
        void requestVersion(VersionCallback callback);
    }
}
