/*
 * Launch screen that routes the user onward after a configurable delay. onCreate shows a cached
 * landing image, starts the timeout, and handles dynamic links and premium checks. The deep-link
 * result leads to fetchRemoteConfig, which refreshes remote data at most once per configured
 * interval and resubscribes push topics. When the timeout fires, or the screen resumes after a
 * pause, proceedOnLaunch picks a target: a share link, a requested fragment, or the homepage or
 * login via openHomepage. The dialogShowing flag, set by onUpdateAvailable and cleared by
 * onUpdateCancelled, holds back the timed routing while a dialog or landing action is open.
 */
package galvinex.com.mplus.splash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.instacart.library.truetime.TrueTime;
import com.galvinex.account.LoginActivity;
import com.galvinex.solat.Analytics;
import com.galvinex.solat.common.BaseActivity;
import com.galvinex.solat.general.WebFragment;

import common.ActivityUtils;
import common.JsonUtils;
import common.network.ApiClient;
import common.network.ImageLoader;
import common.network.PremiumCallback;
import common.network.RegionHelper;
import common.network.SolatConfigs;
import common.network.StatusCallback;

import galvinex.com.common.AppInfo;
import galvinex.com.common.version.VersionCheckHost;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.R;
import galvinex.com.mplus.app.AdHelper;
import galvinex.com.news.components.NewsApiClient;
import galvinex.com.news.components.StringUtils;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.fcm.RegistrationIntentService;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import unnamed.NewsDetailLauncher;
import unnamed.PremiumPrefs;
import unnamed.RemoteCallbacks;
import unnamed.UserPreferences;

public class SplashActivity extends BaseActivity implements VersionCheckHost {

  /**
   * True while a dialog or landing-page action is open; the timeout then skips routing and
   * onUpdateCancelled resumes it.
   */
  private boolean dialogShowing = false;
  /**
   * Set after super.onDestroy and returned by isDestroyed.
   */
  private boolean destroyed = false;
  /**
   * Once set, every onResume reruns proceedOnLaunch, so returning to this screen routes again.
   */
  private boolean paused = false;
  private AdHelper appDelegate;
  private SplashHelper splashPresenter;
  private SolatConfigs solatConfigs;

  /**
   * Both factories set extras read by proceedOnLaunch: 'from' drives push and azan handling, and
   * 'fragment' sends the user to the homepage with that fragment name. NEW_TASK lets callers
   * without an activity start the screen.
   */
  public static Intent createTabIntent(Context context, String from, int tab) {
    Intent intent = new Intent(context, SplashActivity.class);
    intent.putExtra("tab", tab);
    intent.putExtra("from", from);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static Intent createFragmentIntent(Context context, String from, Class fragmentClass, int theme) {
    Intent intent = new Intent(context, SplashActivity.class);
    // A null class omits the extra, so routing falls back to openHomepage, which forwards 'theme'
    // and 'from' with the other extras.
    if (fragmentClass != null) {
      intent.putExtra("fragment", fragmentClass.getName());
    }
    intent.putExtra("theme", theme);
    intent.putExtra("from", from);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static void start(Context context) {
    context.startActivity(new Intent(context, SplashActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    (new ApiClient()).setSessionId(TrueTime.now().getTime());

    solatConfigs = new SolatConfigs(this);
    // The layout must be set before loadLandingPage2, which looks up the landing image view.
    setContentView(R.layout.activity_splash);

    // First-time users skip the landing page, so the cached image and its refresh are only used on
    // later launches.
    if (!storage.isFirstTime()) {
      loadLandingPage2();
    }

    scheduleSplashTimeout();

    String stringExtra = getIntent().getStringExtra("from");
    // Launches from an azan popup or notification are recorded by storage instead of counting as
    // an AppLaunch event.
    if ("azan.popup".equals(stringExtra) || "azan.notification".equals(stringExtra)) {
      storage.onAzanNotificationLaunched();
    } else {
      Analytics.report(this, "AppLaunch");
    }

    ActivityUtils.init(this);

    appDelegate = new AdHelper(this);
    splashPresenter = new SplashHelper(this);
    // The presenter must exist before handleDeepLink, whose callbacks reach fetchRemoteConfig and
    // the presenter.
    splashPresenter.start();
    handleDeepLink();

    checkPremiumStatus();
  }

  private void checkPremiumStatus() {
    (new ApiClient()).checkPremium(new PremiumCallback() {
      @Override
      public void onPremiumChecked(boolean result, String freeTime) {
        // The free flag is stored first, so an unparsable freeTime, including null, leaves the
        // flag set but the stored time unchanged.
        PremiumPrefs pp = new PremiumPrefs(SplashActivity.this);
        pp.setFreePremium(result);
        try {
          pp.setPremiumFreeLong(Long.parseLong(freeTime));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void handleDeepLink() {
    FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
              @Override
              public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                String linkStr = null;
                String invitation = null;
                String source = null;
                // Without link data, invitation and source stay null, so nothing is tracked and
                // loadDeviceId receives a null invitation code.
                if (pendingDynamicLinkData != null) {
                  Uri deepLink = pendingDynamicLinkData.getLink();
                  linkStr = deepLink.toString();
                  logDebug("deep link: " + linkStr);
                  invitation = deepLink.getQueryParameter("invitationCode");
                  source = deepLink.getQueryParameter("source");

                } else {
                  logDebug("deep link: null ");
                }

                if (source != null) {
                  Analytics.reportWithDetails(SplashActivity.this, "TrackInstall", "source", source);
                }

                // On success, fetchRemoteConfig is reached only through the invitation result, and
                // only when a device id is to be loaded.
                if (AdHelper.Companion.shouldLoadDeviceId(SplashActivity.this)) {
                  ApiClient apiClient = new ApiClient();
                  apiClient.loadDeviceId(invitation, new StatusCallback() {
                    @Override
                    public void onStatus(int result) {
                      // Not once the timer has routed and finished this screen.
                      if (result == 6 && !isFinishing()) {
                        showFriendsInvitedDialog();
                      }
                    }

                    @Override
                    public void onInvitationResult(boolean result, String inviteCode, int numFriends, long premiumTime) {
                      if (result) {
                        new PremiumPrefs(SplashActivity.this).setPremiumFreeLong(premiumTime);
                      }
                      // Remote config and topic sync run after the invitation result whether or
                      // not it succeeded.
                      fetchRemoteConfig();
                    }
                  });
                }
              }
            }).addOnFailureListener(this, new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        e.printStackTrace();
        logDebug("deep link: failed ");
        // A failed link lookup still proceeds to the config refresh.
        fetchRemoteConfig();
      }
    }
    );
  }

  /**
   * Returns true and finishes this screen only when the link carries a 'pid'; otherwise the caller
   * goes on with its own routing.
   */
  private boolean handleShareUrl(Uri url) {
    logDebug("uri->" + url);
    if (url != null) {
      String id = url.getQueryParameter("pid");
      // Defaults apply when parsing fails. With 'ty=3' and no 'st', type becomes 3 and subType
      // stays 0, while a missing 'ty' keeps both defaults because parsing stops at the first
      // failure.
      int type = 1;
      int subType = 0;
      try {
        type = Integer.parseInt(url.getQueryParameter("ty"));
        subType = Integer.parseInt(url.getQueryParameter("st"));
      } catch (Exception e) {
        e.printStackTrace();
      }

      logDebug("url&type&subType: " + id + ", " + type + ":" + subType);
      if (id != null) {
        NewsItem item = new NewsItem();
        item.id = id;
        item.type = type;
        item.subType = subType;
        boolean active = storage.isMainActivityAlive();
        logDebug("main alive: " + active);
        // When the main screen is not running, the homepage is started first so the news item
        // opens on top of it.
        if (!active) {
          Intent homeIntent = new Intent(this, HomepageActivity.class);
          homeIntent.putExtra("from", "shareUrl");
          startIntent(homeIntent);
        }

        NewsDetailLauncher.Companion.openNewsItem(this, item);

        finish();
        return true;
      }
    }

    return false;
  }

  private void showFriendsInvitedDialog() {
    Analytics.report(this, "FriendsInvited");
    // Marks a dialog as showing so the splash timeout does not route away while it is open;
    // dismissing clears the flag and routes.
    this.onUpdateAvailable();
    (new AlertDialog.Builder(this))
            .setTitle(R.string.premium)
            .setMessage(R.string.title_is_premium)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                onUpdateCancelled();
              }
            })
            .show();
  }

  private void syncTopics() {
    String country = Locale.getDefault().getCountry();
    RegistrationIntentService.enqueueTopicUpdate(this, null, "C-" + country);

    String language = RegionHelper.getLanguageCode();
    String oldLanguageTopic = storage.getCurrentTopic("language");
    String newLanguageTopic = "I-post-" + language;
    RegistrationIntentService.enqueueTopicUpdate(this, null, "L-" + language);
    // The previously stored topic is passed as the first argument only when it differs from the
    // new one. For example, stored 'I-post-en' with language 'ms' passes 'I-post-en' then
    // 'I-post-ms', while a match passes null.
    RegistrationIntentService
            .enqueueTopicUpdate(this, newLanguageTopic.equals(oldLanguageTopic) ? null : oldLanguageTopic,
                    newLanguageTopic);
    // Storing the new topic makes the next launch pass null unless the language changes again.
    storage.setCurrentTopic("language", newLanguageTopic);

    String newVersionTopic = "V-Android-" + AppInfo.getVersionName();
    RegistrationIntentService.enqueueTopicUpdate(this, null, "V-Android");
    String oldVersionTopic = storage.getCurrentTopic("version");
    RegistrationIntentService
            .enqueueTopicUpdate(this, newVersionTopic.equals(oldVersionTopic) ? null : oldVersionTopic,
                    newVersionTopic);
    storage.setCurrentTopic("version", newVersionTopic);
  }

  private void fetchRemoteConfig() {
    long now = System.currentTimeMillis();
    // The interval is in hours, 6 by default. With 6 the threshold is 21,600,000 ms, so a fetch 5
    // hours ago skips initData while one 7 hours ago refreshes it; a stored 0, meaning never
    // fetched, always passes.
    if (now - storage.getLong("lastFetchRemoteConfig", 0) >
            ((int) solatConfigs.get(SolatConfigs.ConfigKeys.instance.getRemoteConfigIntervalHour(), 6)) * 3600000L) {
      storage.putLong("lastFetchRemoteConfig", now);
      // The first fetch time is written once and kept afterwards.
      if (storage.getLong("firstFetchRemoteConfig", 0) == 0) {
        storage.putLong("firstFetchRemoteConfig", now);
      }
      splashPresenter.initData();
    }

    // Topic and data sync run on every call, whatever the interval check decided.
    syncTopics();
    splashPresenter.syncData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (appDelegate != null) {
      // Releases the ad helper only if onCreate got far enough to create it.
      appDelegate.release();
    }
    destroyed = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (paused) {
      // Resuming after any pause, such as returning from a landing-page link, routes onward again.
      proceedOnLaunch();
    }
  }

  private void loadLandingPage2() {
    String landingPageJson = storage.getLandingPageJson();
    // Shows the image cached from an earlier launch; the request further down only stores new data
    // for the next launch.
    if (!landingPageJson.isEmpty()) {
      try {
        JSONObject json = new JSONObject(landingPageJson);
        final String url = json.getString("url");
        final String actionUrl = json.getString("actionUrl");
        final int action = json.getInt("action");
        ImageView landing = (ImageView) findViewById(R.id.landing);
        // Without a url the image gets no click action, but the url is still passed to the image
        // loader.
        if (!StringUtils.isNullOrEmpty(url)) {
          landing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Action 1 opens actionUrl in a web view, and action 2 first tries it as a share
              // link and otherwise hands it to the system viewer. Each path sets dialogShowing so
              // the timed routing does not pull the user away.
              if (action == 1) {
                WebFragment.Companion.open(SplashActivity.this, actionUrl);
                onUpdateAvailable();
              } else if (action == 2) {
                Uri uri = Uri.parse(actionUrl);
                if ("www.share.example".equals(uri.getHost()) && handleShareUrl(uri)) {
                  onUpdateAvailable();
                  return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                onUpdateAvailable();
              }
            }
          });
        }

        ImageLoader.getInstance().display(url, landing);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    RemoteCallbacks.ResponseListener callback = new RemoteCallbacks.ResponseListener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject json = new JSONObject(response);
          JSONObject data = JsonUtils.Companion.getJsonObject(json, "data");
          if (data != null) {
            // A response without a 'data' object clears the cache, so no landing image shows next
            // time; parse errors leave the cache unchanged.
            storage.setLandingPageJson(data.toString());
          } else {
            storage.setLandingPageJson("");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    NewsApiClient client = new NewsApiClient();
    client.loadLandingPage(callback);


    DebugLog.log("IID_TOKEN", null);

  }

  private boolean scheduleSplashTimeout() {
    Handler splashHandler = new Handler();
    // With 'splash' set, the screen only shows for the delay and then closes without routing.
    final boolean splash = getIntent().getBooleanExtra("splash", false);
    SplashActivity.this.logDebug("splash:" + splash);
    // The delay comes from remote config, 1500 ms by default; if a dialog is showing when it
    // fires, routing waits for onUpdateCancelled.
    splashHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        logDebug("delayed: " + splash + ", " + dialogShowing);
        if (splash) {
          finish();
        } else if (!dialogShowing) {
          proceedOnLaunch();
        }
      }
    }, (int) solatConfigs.get(SolatConfigs.ConfigKeys.instance.getSplashTimeMs(), 1500));

    return !splash;
  }

  private boolean isPushNotification(String from) {
    // Only these three 'from' values count as push launches.
    return Arrays.asList("push_notification_suggested_post",
            "push_notification_followed_post", "push_notification_comment").contains(from);
  }

  private void proceedOnLaunch() {
    logDebug("letsgo");

    Uri uri = getIntent().getData();
    // A share link in the launch data takes priority and ends routing here.
    if (handleShareUrl(uri)) {
      return;
    }

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      String from = extras.getString("from");
      String action = extras.getString("action");

      logDebug("from&action=" + from + ", " + action);


      if (isPushNotification(from)) {
        PushTracker.reporter.reportStatus(this, "PushLaunched");
        // A push with a news item reports its id to analytics and the news server; a push without
        // one is treated as a Quran verse push.
        if (extras.containsKey("news_item")) {
          NewsItem item = (NewsItem) extras.getSerializable("news_item");
          if (item != null) {
            PushTracker.reporter.reportLaunchId(this, item.getNewsId() + "");

            NewsApiClient apiClient = new NewsApiClient();
            apiClient.reportPushLaunched(extras.getString("msgId"), extras.getString("event"), item.id);
          }
        } else {
          splashPresenter.openQuranVerse(extras);
        }
      }

      if ("azan.notification".equals(from)) {
        Analytics.reportWithDetails(this, "AzanNotification", extras.getString("prayer_time_key", ""), "launched");
      }

      splashPresenter.handleAction(action);

      // A 'fragment' extra sends the user to the homepage with the fragment name and the whole
      // extras bundle under 'arguments', skipping openHomepage and its login and legacy checks.
      if (extras.containsKey("fragment")) {
        Intent homeIntent = new Intent(this, HomepageActivity.class);
        String id = extras.getString("fragment");
        homeIntent.putExtra("from", from);
        homeIntent.putExtra("fragment", id);
        homeIntent.putExtra("arguments", extras);
        startIntent(homeIntent);
        finish();
      } else {
        openHomepage();
      }
    } else {
      openHomepage();
    }
  }

  private void startIntent(Intent intent) {
    try {
      // Logging the target class is best effort; a missing component only logs the error before
      // the intent is started.
      logDebug("go: " + intent.getComponent().getClassName());
    } catch (Exception e) {
      e.printStackTrace();
      logDebug(e.getMessage());
    }
    startActivity(intent);
  }

  private void migrateLegacy(long newsIdBase, final UserPreferences userPreferences) {
    NewsApiClient client = new NewsApiClient();
    client.migrate(this, newsIdBase, new PremiumCallback() {
      @Override
      public void onPremiumChecked(boolean result, String freeTime) {
        if (result) {
          userPreferences.markLegacyUserMigrated();
        }
      }
    });
  }

  private void openHomepage() {
    final UserPreferences userPreferences = new UserPreferences(this);
    long newsIdBase = userPreferences.getLegacyUserId();
    // Only a positive legacy id triggers migration, and the user is marked migrated only when the
    // server call reports success.
    if (newsIdBase > 0) {
      SplashActivity.this.logDebug("legacy: " + newsIdBase);
      migrateLegacy(newsIdBase, userPreferences);
    }

    // A first-time launch goes to login only when no user is stored, and closes this screen either
    // way.
    if (storage.isFirstTime()) {
      if (userPreferences.getUser() == null) {
        LoginActivity.Companion.start(this, true);
      }
      finish();
    } else {
      logDebug("generalStart: not first time");
      Intent homeIntent = new Intent(this, HomepageActivity.class);

      Intent launchIntent = getIntent();
      if (launchIntent != null) {
        Bundle launchExtras = launchIntent.getExtras();
        if (launchExtras != null) {
          // All launch extras, such as 'tab' or 'theme', are passed on to the homepage.
          homeIntent.putExtras(launchExtras);
        }
      }

      startIntent(homeIntent);

      finish();
    }
  }

  @Override
  protected void logDebug(String msg) {
    DebugLog.log("SPPLLLASSSHHH", msg);
  }

  @Override
  public void onUpdateAvailable() {
    dialogShowing = true;
  }

  @Override
  public void onUpdateCancelled() {
    // Clearing the flag and routing at once means dismissing a dialog always reruns
    // proceedOnLaunch.
    dialogShowing = false;
    proceedOnLaunch();
  }

  @Override
  public boolean isDestroyed() {
    // Returns this activity's own flag rather than the platform's state.
    return destroyed;
  }

  @Override
  public Activity getActivity() {
    return this;
  }


}
