/*
 * Returns a notification builder. On API 26 and above the builder is bound to a low-importance
 * channel named after the app, and that channel is created first if the system does not have it
 * yet; older versions get a builder with no channel.
 */
package unnamed

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import galvinex.com.common.R

class NotificationHelper {
    companion object {
        fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
            val channelId = context.packageName + ".NOTIFICATION_MPLUS"
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 在API >= 26的时候创建NotificationChannel
                val importance = NotificationManager.IMPORTANCE_LOW
                // The channel has to exist before notifications posted with its id can show on API
                // 26 and above.
                createNotificationChannel(context, channelId, importance)
                NotificationCompat.Builder(context, channelId)
            } else
                NotificationCompat.Builder(context)
        }

        /**
         * This is only called from the API 26+ branch, because NotificationChannel does not exist
         * below that level.
         */
        private @TargetApi(26)
        fun createNotificationChannel(context: Context, channelId: String, importance: Int) {
            val appName = context.getString(R.string.app_name)
            val description = context.getString(R.string.notifications_channel_description)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // 是否已经创建了 通知通道
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(channelId, appName, importance)
                channel.description = description
                notificationManager.createNotificationChannel(channel)
            }
        }

    }
}
