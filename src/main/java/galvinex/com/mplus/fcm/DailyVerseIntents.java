/*
 * Builds the intent that opens the chapter screen at a daily verse from a push notification. msgId
 * and event travel with it as fragment arguments.
 */
package galvinex.com.mplus.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvinex.solat.common.quran.BaseSecondaryQuranFragment;
import com.galvinex.solat.quran.ChapterFragment;

import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.news.entity.v2.DailyVerse;

public class DailyVerseIntents {
    public static Intent buildDailyVerseIntent(Context context, String msgId, String event, String notificationType, DailyVerse dailyVerse) {

        // launch flags for the chapter screen
        Intent intent = SplashActivity.createFragmentIntent(context, notificationType, ChapterFragment.class, 1048592);

        // The verse number is passed one higher than received, so verse 4 becomes 5. dailyVerse is
        // dereferenced and must be non-null.
        Bundle bundle = BaseSecondaryQuranFragment.createArguments(dailyVerse.chapter, dailyVerse.verse + 1, "dailyverse_noti", false);
        bundle.putString("msgId", msgId);
        bundle.putString("event", event);
        intent.putExtras(bundle);

        return intent;
    }
}
