/*
 * Asks the app server which version name is online for this package and, when it is newer than the
 * installed name, flags an update, schedules an UpdateReminder and may show a dialog that opens
 * the Play Store page. checkUpdate builds the JSON body from getParams plus packageName and sends
 * it as a Volley-based HttpRequest. Both dotted names are turned into numbers by versionToNumber
 * before comparing. The dialog appears only when the response arrives within 1200 ms and the host
 * is not destroyed, and the host hears of it through VersionCheckHost.
 */
package galvinex.com.common.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;
import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;

import galvinex.com.common.AppInfo;
import galvinex.com.common.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RemoteCallbacks;

public class SplashVersionChecker extends ApiClient {

    /**
     * Taken from the host at construction and used for preferences, reminders, dialogs and the
     * Play Store intent.
     */
    private Activity activity;
    private VersionCheckHost callback;
    private UpdatePreference updatePreference;

    private int imageRes;
    private int titleRes;
    private int subtitleRes;

    public SplashVersionChecker(VersionCheckHost callback) {
        this.callback = callback;
        this.activity = callback.getActivity();
        updatePreference = new UpdatePreference(activity);
    }

    public SplashVersionChecker setImageRes(int mImg) {
        this.imageRes = mImg;
        return this;
    }

    public SplashVersionChecker setTitleRes(int mTitle) {
        this.titleRes = mTitle;
        return this;
    }

    public SplashVersionChecker setSubtitleRes(int mSubtitle) {
        this.subtitleRes = mSubtitle;
        return this;
    }

    public void checkUpdate() {
        String packageName = activity.getPackageName();
        fetchOnlineVersion(packageName);
    }

    private void fetchOnlineVersion(String packageName) {
        JSONObject params = getParams();
        try {
            params.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final long startTime = System.currentTimeMillis();

        HttpRequest request = new HttpRequest(ServerUrls.baseUrl + "system/version/online", params.toString(), new RemoteCallbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String s) {
                String version;
                // A response that is not JSON or has no data string is dropped without touching
                // the stored needUpdate flag.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    version = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                String localVersion = AppInfo.getVersionName();

                // Both names must be non-empty, otherwise the response changes nothing.
                if (localVersion != null && !localVersion.isEmpty() && version != null && !version.isEmpty()) {
                    long newVersion = versionToNumber(version);
                    long oldVersion = versionToNumber(localVersion);

                    // For example, server "2.0.1" gives 20001 and local "1.9.9" gives 10909, so an
                    // update is flagged.
                    if (oldVersion < newVersion) {
                        UpdateTracker.trackEvent(activity, "gp_version:" + version);

                        updatePreference.setNeedUpdate(true);

                        // remind again in two days
                        UpdateReminder.addReminder(activity,
                                System.currentTimeMillis() + 172800000L,
                                imageRes,
                                titleRes,
                                subtitleRes);

                        long timeGap = System.currentTimeMillis() - startTime;

                        Log.d("SplashVersionChecker", "time gap" + timeGap);
                        // too late to interrupt the splash screen with a dialog
                        if (timeGap > 1200) {
                            return;
                        }
                        // A destroyed host gets no dialog, although the flag and reminder were
                        // already set.
                        if (callback.isDestroyed()) {
                            return;
                        }
                        // The host is notified before the dialog is built and shown.
                        callback.onUpdateAvailable();
                        new VersionDialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                                .showTitle(titleRes)
                                .showSubtitle(subtitleRes)
                                .showButtonText(R.string.yes)
                                .setConfirmButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UpdateTracker.trackEvent(activity, "goGpYes");

                                        Analytics.reportWithDetails(activity,
                                                "UpdateDialog",
                                                "click", "yes");
                                        activity.startActivity(new Intent(
                                                Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                                        dialog.dismiss();
                                    }
                                }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onUpdateCancelled();
                            }
                        })
                                .setImage(imageRes)
                                .show();
                    } else {
                        updatePreference.setNeedUpdate(false);
                    }


                }

            }
        });

        // The request is queued through the application singleton and answered later, so startTime
        // measures the round trip.
        DefaultApplication.getInstance().onEvent(request);
    }

    // "1.2.3" -> 10203; -1 for a part that is not a number
    private long versionToNumber(String version) {
        // Recursion peels off the last dotted part at each step: "1.2.3" gives 100 × value("1.2")
        // + 3, and "1.2" gives 102. Each piece is trimmed before parsing.
        long result;
        version = version.trim();
        if (version.contains(".")) {
            int lastDot = version.lastIndexOf(".");
            String first = version.substring(0, lastDot);
            String last = version.substring(lastDot + 1);

            result = 100 * versionToNumber(first) + versionToNumber(last);
        } else {
            try {
                result = Long.valueOf(version);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                result = -1;
            }
        }
        return result;
    }
}
