/*
 * Keeps an ongoing notification that shows the next prayer name and time, on top of the azan
 * service base class. onCreate builds one NotificationCompat builder and one RemoteViews. Each
 * later refresh rewrites the text and background of those same objects and reposts them under
 * notificationId; refreshes happen after azan playback, after a pray-time reload and on re-enable.
 * The stored notification setting decides whether anything is posted, and it is checked at
 * creation and on each refresh. The service also reports azan playback and flushes stats records
 * up to a configured size.
 */
package galvinex.com.mplus

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.galvinex.solat.home.PrayTimeDrawables
import com.galvinex.solat.parytime.AzhanService
import com.galvinex.solat.parytime.PrayTime4Fragment
import com.galvinex.solat.parytime.PrayTimeRepository
import com.galvinex.solat.storage.GeneralStorage
import common.network.SolatConfigs
import unnamed.AzanReporter
import unnamed.NotificationHelper
import unnamed.PostStatsReporter
import unnamed.PrayerNames
import unnamed.SplashIntents

class MplusService : AzhanService() {
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var mContentView: RemoteViews
    private lateinit var generalStorage: GeneralStorage
    /**
     * Shared by startForeground and notify, so each refresh replaces the foreground notification
     * instead of adding a second one.
     */
    private val notificationId = 2

    override fun onCreate() {
        generalStorage = GeneralStorage(this)
        // Runs before super.onCreate so the lateinit builder and view already exist if an override
        // such as playAzanOfType is reached during the base setup.
        setupNotification()
        super.onCreate()
        if (generalStorage.isNotificationEnabled) {
            startForeground(notificationId, notificationBuilder.build())
            showNotifyNotification(this)
        }
    }

    override fun setForegroundNotificationEnable(enable: Boolean) {
        super.setForegroundNotificationEnable(enable)
        if (enable) {
            startForeground(notificationId, notificationBuilder.build())
            showNotifyNotification(this)
        } else {
            // Passing true also removes the notification; on Android O and later the service then
            // stops itself as well.
            stopForeground(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopSelf()
            }
        }
    }

    private fun setupNotification() {
        val intent = SplashIntents.buildSplashIntent(this, "azan.notification",
                PrayTime4Fragment::class.java, 1048592)
        notificationBuilder = NotificationHelper.createNotificationBuilder(this)
        // Null until prayer times are known; then the text reads as loading and no background
        // image is set.
        val prayTimeEntity = (PrayTimeRepository.Companion).getCurrent()
        mContentView = RemoteViews(packageName, R.layout.layout_notification_pray_time)
        val format = if (prayTimeEntity == null) getString(R.string.loading) else
            getString(R.string.azan_noti_title, PrayerNames().localizedPrayerName(this, prayTimeEntity.key), prayTimeEntity.value)
        mContentView.setTextViewText(R.id.notification_pray_time_content, format)

        if (prayTimeEntity != null) {
            mContentView.setImageViewResource(R.id.notification_pray_time_bcg,
                    (PrayTimeDrawables.Companion).getBackgroundRes(prayTimeEntity.key))
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setCustomContentView(mContentView)
                .setCustomBigContentView(mContentView)
                .setContent(mContentView)
                .setContentTitle(getString(R.string.next_pray_time))
                .setContentText(if (prayTimeEntity == null) getString(R.string.loading) else
                    getString(R.string.azan_noti_title, PrayerNames().localizedPrayerName(this, prayTimeEntity.key), prayTimeEntity.value))
                .setDeleteIntent(PendingIntent.getBroadcast(this,
                        0, Intent("com.galvinex.soloat.noti.remove"),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
    }

    override fun playAzanOfType(index: Int) {
        super.playAzanOfType(index)
        showNotifyNotification(this)
        AzanReporter().reportPlayback(this)
    }

    override fun flushPendingOneTime() {
        super.flushPendingOneTime()

        PostStatsReporter().apply {
            // 30 is passed as the default limit, and the cast assumes the config value comes back
            // as an Int.
            flushRecords(SolatConfigs(this@MplusService).get(
                    SolatConfigs.ConfigKeys.instance.activitiesReportMaxSize, 30) as Int)
        }
    }

    /**
     * Every pray-time reload is followed by playAzanOfType(0), which also refreshes the notification
     * and reports playback.
     */
    override fun onPrayTimeLoaded() {
        super.onPrayTimeLoaded()
        log("onPrayTimeLoaded")
        playAzanOfType(0)
    }

    private fun showNotifyNotification(context: Context) {
        // Checked again on every refresh, so turning the setting off stops updates even while the
        // service keeps running.
        if (!generalStorage.isNotificationEnabled) {
            return
        }
        log("notifyNotification")
        val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val next = (PrayTimeRepository.Companion).getCurrent()
        if (next == null) {
            log("but next pray time is null wtf")
        }
        val format = if (next == null) {
            getString(R.string.loading)
        } else {
            getString(R.string.azan_noti_title, PrayerNames().localizedPrayerName(this, next.key), next.value)
        }

        mContentView.setTextViewText(R.id.notification_pray_time_content, format)
        // When no next prayer is known only the text changes, and the background image set by the
        // previous refresh stays on the view.
        if (next != null) {
            mContentView.setImageViewResource(R.id.notification_pray_time_bcg,
                    (PrayTimeDrawables.Companion).getBackgroundResOrDefault(next.key))
        }

        notificationBuilder.setContentText(if (next == null) {
            getString(R.string.loading)
        } else {
            getString(R.string.azan_noti_title, PrayerNames().localizedPrayerName(this, next.key), next.value)
        })
        // Building again from the same builder and posting under notificationId updates the
        // existing notification in place.
        manager.notify(notificationId, notificationBuilder.build())
    }
}
