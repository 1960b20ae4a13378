package com.galvinex.solat.parytime;

import com.activeandroid.query.Select;
import com.galvinex.solat.home.entity.PrayTimeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import unnamed.TimeUtil;
import unnamed.DefaultConstructorMarker;

/**
 * Operations related to pray time items:
 * 1. Transform local time data into TreeSet
 * 2. Search for current {@link PrayTimeEntity} from current time
 * 3. If no pray time is left today, search and return the first for tomorrow as {@link PrayTimeEntity}
 * 4. The result of the search may not exist
 */
public final class PrayTimeRepository {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {

        private Companion(){
        }

        public Companion(DefaultConstructorMarker $constructor_marker){
            this();
        }

        public final PrayTimeEntity getCurrent(){
            return getCurrentFor(true);
        }

        /**
         * Returns the next pray time of today, or the first one of tomorrow.
         * The checkedBefore flag is passed on to the time comparison.
         * @param checkedBefore
         * @return the pray time, or null when none is stored
         */
        public final PrayTimeEntity getCurrentFor(boolean checkedBefore){
            // Picks the earliest of today's times not before now. Returns null only when today or
            // tomorrow has no rows.
            return findPrayTime(TimeUtil.todayDateKey(), false, checkedBefore);
        }

        public final TreeSet<PrayTimeEntity> getTodayTimes(){
            // TreeSet order comes from PrayTimeEntity's own comparison, and entries it counts as
            // equal are dropped.
            List<PrayTimeEntity> prayTimes= new Select().from(PrayTimeEntity.class).where("cDate = ?", TimeUtil.todayDateKey()).orderBy("cValue ASC").execute();
            TreeSet<PrayTimeEntity> ptSet = new TreeSet<>();
            ptSet.addAll(prayTimes);
            return ptSet;
        }

        private final PrayTimeEntity findPrayTime(String date, boolean firstOfDay, boolean current){
            // Rows are sorted by cValue ascending, so the first match is the earliest.
            List<PrayTimeEntity> prayTimes= new Select().from(PrayTimeEntity.class).where("cDate = ?", date).orderBy("cValue ASC").execute();
            if(prayTimes == null || prayTimes.size() == 0) return null;
            if(firstOfDay){
                return prayTimes.get(0);
            }
            List<PrayTimeEntity> futurePrayTimes = new ArrayList<>();
            for(PrayTimeEntity prayTimeEntity : prayTimes){
                if(TimeUtil.isAfterOrEqual(prayTimeEntity.value, TimeUtil.currentHourMinute(), current)){
                    futurePrayTimes.add(prayTimeEntity);
                }
            }

            if(futurePrayTimes.iterator().hasNext()){
                return futurePrayTimes.iterator().next();
            }

            // Nothing is left today, so it looks up tomorrow with firstOfDay true. That call
            // returns the earliest row without a time check, so the recursion stops after one
            // level.
            return findPrayTime(TimeUtil.tomorrowDateKey(), true, current);
        }
    }

}
