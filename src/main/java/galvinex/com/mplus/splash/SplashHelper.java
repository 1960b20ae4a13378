/*
 * Runs the app's launch-time work from one Context: it starts MplusService, fetches tasbih, splash
 * and resource data, and syncs azan sounds and the update check. Azan syncing first re-downloads
 * any stored azan or subuh path that is still a remote URL. It then asks SolatApi for changes
 * since the stored last-modified date, replaces the AzanSound table when the reply has entries,
 * and downloads each Adhan sound. A finished download writes the local file path into both the
 * AzanSound row and SoundPreferences, so GeneralStorage and SoundPreferences carry the state from
 * one sync to the next.
 */
package galvinex.com.mplus.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;
import com.galvinex.solat.parytime.AzanSound;
import com.galvinex.solat.parytime.SoundPreferences;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.tasbih.TasbihRemoteLoader;

import galvinex.com.common.version.SplashVersionChecker;
import galvinex.com.common.version.VersionCheckHost;
import galvinex.com.mplus.MplusService;
import galvinex.com.mplus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import unnamed.FileNames;
import unnamed.Logger;
import unnamed.RemoteCallbacks;
import unnamed.ResourcePrefs;
import unnamed.SolatApi;
import unnamed.SplashRequests;

public class SplashHelper {

    /**
     * Used to start the service, send broadcasts and locate the azan directory, and cast to
     * VersionCheckHost in showUpdateDialog.
     */
    private Context context;
    /**
     * Passed to the splash request, and keeps the azan last-modified date between syncs.
     */
    private GeneralStorage storage;
    /**
     * Holds the current azan and subuh sound locations, each either a remote URL or a downloaded
     * local path.
     */
    private SoundPreferences azanSettings;

    private void log(String message) {
        Logger.log("SplashHelper", message);
    }

    SplashHelper(Context context) {
        this.context = context;
        storage = new GeneralStorage(context);
        azanSettings = new SoundPreferences(context);
    }

    /**
     * Only the mute action is acted on. Any other value, including null, is ignored because equals
     * is called on the literal. The azan plays in the service's own process, whose mute receiver
     * takes the action as a broadcast.
     */
    public void handleAction(String action) {
        if ("com.galvinex.soloat.mute".equals(action)) {
            context.sendBroadcast(new Intent(action));
        }
    }

    /**
     * Starts MplusService before onInit runs; onInit has no body, so start only launches the
     * service.
     */
    public void start() {

        context.startService(new Intent(context, MplusService.class));
        onInit();
    }

    /**
     * Issues three separate fetches for tasbih, splash and resource data; each request object is
     * created fresh and not kept.
     */
    void initData() {
        TasbihRemoteLoader tasbihRemoteLoader = new TasbihRemoteLoader();
        tasbihRemoteLoader.fetchTasbihData(context);
        new SplashRequests().fetchSplash(storage);
        new ResourcePrefs(context).fetchResources();
    }

    /**
     * Starts the azan sync, the system environment fetch with a null argument and the update
     * check, in that order; the azan reply is handled later in its callback.
     */
    public void syncData() {
        syncAzanSounds();
        new SplashRequests().fetchSystemEnv(null);
        showUpdateDialog();
    }

    /**
     * Acts only when the extras carry a chapter, and passes the verse one lower than given, so
     * chapter 2 verse 255 becomes "2-254".
     */
    void openQuranVerse(Bundle extras) {
        if (extras.containsKey("squran.chapter")) {
            int chapter = extras.getInt("squran.chapter", 0);
            int verse = extras.getInt("squran.verse", 0);
            PushTracker.Companion.openQuran(context, chapter + "-" + (verse - 1));
        }
    }

    /**
     * The context must implement VersionCheckHost or the cast throws; the image, title and
     * subtitle are set before checkUpdate runs.
     */
    private void showUpdateDialog() {
        new SplashVersionChecker((VersionCheckHost) context)
                .setImageRes(R.drawable.bcg_update)
                .setTitleRes(R.string.update_title)
                .setSubtitleRes(R.string.update_msg_gp)
                .checkUpdate();

    }

    private void onInit() {

    }

    private void syncAzanSounds() {
        // Retries sounds whose stored path is still a remote URL, such as one whose earlier
        // download did not complete.
        downloadAzan(azanSettings.getAzanPath(), false);
        downloadAzan(azanSettings.getSubuhPath(), true);
        new SolatApi().fetchAdzanTimes(storage.getLastModifiedDateAzan(), new RemoteCallbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String modifiedDate = json.getString("lastModifiedDate");
                    // The reply's date is saved before the list is read, so the next request asks
                    // only for changes after it.
                    storage.setLastModifiedDateAzan(modifiedDate);
                    JSONArray list = json.getJSONArray("contents");
                    int size = list.length();
                    // The table is cleared only when the reply has entries, so an empty list keeps
                    // the existing sounds.
                    if (size > 0) {
                        new Delete().from(AzanSound.class).execute();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject item = list.getJSONObject(i);
                        AzanSound azanSound = new AzanSound(item);
                        azanSound.save();

                        // Only entries named Adhan touch preferences and downloads; a
                        // reminder-type entry counts as subuh and any other type as the regular
                        // azan. The remote URL is stored first and is replaced by the local path
                        // once the download finishes.
                        if ("Adhan".equals(azanSound.getName())) {
                            boolean isSubuh = azanSound.getType() == AzanSound.Companion.getTypeReminder();
                            if (isSubuh) {
                                azanSettings.setSubuhPath(azanSound.getPlayUrl());
                            } else {
                                azanSettings.setAzanPath(azanSound.getPlayUrl());
                            }
                            downloadAzan(azanSound.getPlayUrl(), isSubuh);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only values starting with http are downloaded, so a stored local path is skipped. The file
     * goes into the azan directory with an s_ prefix for subuh or a_ for azan, so two sounds with
     * the same file name land in different files.
     */
    private void downloadAzan(String fileUrl, final boolean isSubuh) {
        log("download azan: " + fileUrl);
        if (fileUrl.startsWith("http")) {
            final String localPath = FileNames.azanDirectory(context) + (isSubuh ? "s_" : "a_") + FileNames.fileNameFromPath(fileUrl);
            downloadFile(fileUrl, localPath, new Runnable() {
                @Override
                public void run() {
                    // Once the file is downloaded, the Adhan row of the matching type and the
                    // preference both point at the local file.
                    if (isSubuh) {
                        new Update(AzanSound.class)
                                .set("path = ?", localPath)
                                .where("name = ? and type = ?", "Adhan", AzanSound.Companion.getTypeReminder())
                                .execute();
                        azanSettings.setSubuhPath(localPath);
                    } else {
                        new Update(AzanSound.class)
                                .set("path = ?", localPath)
                                .where("name = ? and type = ?", "Adhan", AzanSound.Companion.getTypeAzan())
                                .execute();
                        azanSettings.setAzanPath(localPath);
                    }
                }
            });
        }
    }

    /**
     * onComplete runs only from completed; paused, error and warn just log, so the preference
     * keeps the remote URL and the next sync tries again.
     */
    private void downloadFile(String url, String path, final Runnable onComplete) {
        FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("pending: ");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("progress: " + soFarBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        log("complete: ");
                        onComplete.run();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("paused: ");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        e.printStackTrace();
                        log("error: ");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        log("wanr: ");
                    }
                }).start();
    }
}
