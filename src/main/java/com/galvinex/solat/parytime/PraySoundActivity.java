/*
 * Host for the azan popup that AzanPlayer opens. onCreate shows a non-cancelable dialog for the
 * current prayer. It also arms a timer that finishes the activity after a number of seconds set by
 * remote config. Dismissing the dialog with a button finishes the activity, and first opens the
 * splash screen if the main activity is not alive.
 */
package com.galvinex.solat.parytime;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.common.BaseActivity;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.SolatConfigs;

import unnamed.PrayerNames;
import unnamed.PushAnalytics;
import unnamed.SplashIntents;
import unnamed.TimeUtil;

public class PraySoundActivity extends BaseActivity {

   private Handler handler = new Handler();

   /**
    * Finishes the activity when the window period ends, unless the activity was destroyed first.
    */
   private Runnable dismissRunnable;

   private AlertDialog azanDialog;
   /**
    * Set in onDestroy so that a late dismissRunnable does not call finish.
    */
   private boolean destroyed = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Analytics.report(this, "AppLaunch");
      showAzanDialog();
      // Seconds to keep the popup open, 60 when remote config holds no value. 60 becomes a 60000
      // ms delay; 0 or less disables the timer.
      int window = (int) new SolatConfigs(this).get(SolatConfigs.ConfigKeys.Companion.getAzanWindowPeriod(), Integer.valueOf(60));
      dismissRunnable = new Runnable() {
         @Override
         public void run() {
            if (!destroyed) {
               finish();
            }
         }
      };
      if (window > 0) {
         handler.postDelayed(dismissRunnable, window * 1000);
      }

   }

   private void showAzanDialog() {
      View view = LayoutInflater.from(this).inflate(R.layout.dialog_pray_sound, null);
      final PrayTimeEntity entity = PrayTimeRepository.Companion.getCurrentFor(true);
      // With no current prayer no dialog is shown, and the activity stays without one until the
      // timer finishes it.
      if (entity == null) {
         return;
      }
      String currentEntityKey = entity.key;
      final String title = getString(R.string.azan_noti_title, new PrayerNames().localizedPrayerName(this, currentEntityKey), entity.value);
      ((TextView) view.findViewById(R.id.title)).setText(title);
      ((TextView) view.findViewById(R.id.msg)).setText(AzanMessages.getAzanMessage(this, entity));
      final String prayerKey = currentEntityKey;
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
              .setView(view)
              .setCancelable(false)
              .setOnDismissListener(new DialogInterface.OnDismissListener() {
                 @Override
                 public void onDismiss(DialogInterface dialog) {
                    // Opens the splash screen when the main activity is not running, so closing
                    // the popup leads into the app.
                    if (!new GeneralStorage(PraySoundActivity.this).isMainActivityAlive()) {
                       SplashIntents.startSplashActivity(PraySoundActivity.this, "azan.popup");
                    }
                    finish();
                 }
              });
              // With the locker on, the dialog offers cancel and mute, and mute silences the
              // shared AzanPlayer; otherwise it offers only OK.
              if (new SoundPreferences(this).isLockerOn(currentEntityKey)) {
                 dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       Analytics.reportWithDetails(PraySoundActivity.this, "AzanPopups", prayerKey, "CLICK_CANCEL");
                       dialog.dismiss();
                    }
                 })
                         .setPositiveButton(R.string.mute, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               Analytics.reportWithDetails(PraySoundActivity.this, "AzanPopups", prayerKey, "CLICK_MUTE");
                               AzanPlayer.getInstance(PraySoundActivity.this).mute();
                               dialog.dismiss();
                            }
                         });
              } else {
                 dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                 });
              }
              // Each check uses a key that includes today's label, so activation and the azan push
              // are tracked per day.
              if (storage.isFirstTime("dau" + TimeUtil.todayLabel())) {
                 PushAnalytics.companion.trackActivation(this, new GeneralStorage(this));
              }
              if (storage.isFirstTime("azan" + TimeUtil.todayLabel())) {
                 PushAnalytics.companion.trackPush(this, "AzanPopup");
              }
              azanDialog = dialogBuilder.show();
   }


   @Override
   protected void onResume() {
      super.onResume();
      Analytics.setWindow(this, getClass().getSimpleName());
   }

   @Override
   protected void onPause() {
      super.onPause();
      Analytics.stopTimer(this, getClass().getSimpleName());
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      handler.removeCallbacks(dismissRunnable);
      if (azanDialog != null && azanDialog.isShowing()) {
         // The listener is removed first, so dismissing the dialog here neither starts the splash
         // screen nor calls finish again during destruction.
         azanDialog.setOnDismissListener(null);
         azanDialog.dismiss();
      }
      destroyed = true;
   }
}
