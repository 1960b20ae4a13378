/*
 * Keeps per-prayer sound settings in a Tray store named "praySound", and reminders, sound paths
 * and per-day flags in a second store built from PrayTimeMigration. Each prayer key owns two
 * booleans: the key itself (sound on) and "enableLocker" plus the key (enabled). The per-key
 * toggle and the global state methods move between three codes: disabled, off and on. The label
 * and icon getters turn those codes into resources. When the store is created, it imports the
 * entries of the SharedPreferences file of the same name.
 */
package com.galvinex.solat.parytime;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvinex.solat.R;

import java.util.Map;

import net.grandcentrix.tray.TrayPreferences;

import net.grandcentrix.tray.core.SharedPreferencesImport;
import unnamed.Logger;
import net.grandcentrix.tray.core.TrayItem;
import unnamed.TimeUtil;

/**
 * Manages all the mute and notification preferences
 */
public class SoundPreferences extends TrayPreferences {
    /**
     * cycleGlobalState depends on these codes being 0, 1 and 2, so that adding one modulo 3 steps
     * through them in order.
     */
    private final int STATE_DISABLED = 0;
    private final int STATE_OFF = 1;
    private final int STATE_ON = 2;

    /**
     * Holds reminder settings, sound paths and per-day flags, apart from the sound and enable
     * booleans in this store.
     */
    private PrayTimeMigration prayPreferences;

    public SoundPreferences(Context context) {
        super(context, "praySound", 1);
        prayPreferences = new PrayTimeMigration(context);
    }

    /**
     * For every key currently in the "praySound" SharedPreferences, queues a Tray import under the
     * same key name.
     */
    @Override
    protected void onCreate(int initialVersion) {
        super.onCreate(initialVersion);

        SharedPreferences praySound = getContext().getSharedPreferences("praySound", Context.MODE_PRIVATE);
        Map<String,?> keys = praySound.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            migrate(new SharedPreferencesImport(getContext(), "praySound", entry.getKey(), entry.getKey()));
        }
    }

    /**
     * Moves one prayer through its states. A key whose sound flag is on goes to off. Off but
     * enabled goes to disabled. Anything else becomes on, with both flags set true. Example: a
     * never-stored "SUBUH" reads as enabled and on, so the first call switches sound off and
     * returns STATE_OFF.
     */
    public int toggleLocker(String key){
        int state = STATE_OFF;
        if(isLockerOn(key)){
            updateLockerState(key, false);
            state = STATE_OFF;
        }else if(isLockerEnabled(key)){
            // disabled now
            setLockerEnabled(key, false);
            state = STATE_DISABLED;
        }else{
            updateLockerState(key, true);
            setLockerEnabled(key, true);
            state = STATE_ON;
        }
        return state;
    }

    /**
     * Unknown codes, including the -1 that getGlobalState returns for mixed settings, give an
     * empty label.
     */
    public String getStateLabel(Context context, int state){
        switch (state){
            case STATE_DISABLED:
                return context.getString(R.string.azan_disabled);
            case STATE_OFF:
                return context.getString(R.string.azan_off);
            case STATE_ON:
                return context.getString(R.string.azan_on);
            default: return "";
        }
    }

    /**
     * The enable flag is checked first. The sound flag only chooses between the on and off icons
     * when the prayer is enabled. The initial -1 is always replaced.
     */
    public int getStateIcon(String key){
        int icon = -1;
        if(isLockerEnabled(key)){
            if(isLockerOn(key)){
                icon = R.drawable.ic_sound_on_white;
            }else{
                icon = R.drawable.ic_sound_off_white;
            }
        }else{
            icon = R.drawable.ic_disable_white;
        }
        return icon;
    }

    /**
     * Follows the same decision as getStateIcon but returns the coloured drawables.
     */
    int getStateIconColored(String key){
        int icon = -1;
        if(isLockerEnabled(key)){
            if(isLockerOn(key)){
                icon = R.drawable.ic_sound_on;
            }else{
                icon = R.drawable.ic_sound_off_gray;
            }
        }else{
            icon = R.drawable.ic_disable_dark;
        }
        return icon;
    }

    /**
     * Any code outside 0..2 falls back to the disabled icon.
     */
    public int getIconForState(int state){
        if(state == STATE_DISABLED){
            return R.drawable.ic_disable_white;
        }else if(state == STATE_OFF){
            return R.drawable.ic_sound_off_white;
        }else if(state == STATE_ON){
            return R.drawable.ic_sound_on_white;
        }
        return R.drawable.ic_disable_white;
    }

    /**
     * The enable flag lives in the same store as the sound flag, separated only by the
     * "enableLocker" prefix.
     */
    public void setLockerEnabled(String key, boolean enabled){
        put("enableLocker" + key, enabled);
    }

    /**
     * Defaults to true, so a prayer never touched counts as enabled.
     */
    public boolean isLockerEnabled(String key){
        return getBoolean("enableLocker" + key, true);
    }

    /**
     * Returns the state shared by all pray times, or -1 when they differ.
     */
    public int getGlobalState(){
        // All four flags start true, so an empty store reports STATE_DISABLED.
        boolean allLockersOn = true;
        boolean allSoundsOn = true;
        boolean allSoundsOff = true;
        boolean allLockersOff = true;
        // getAll also returns the enable flags. Those are skipped after being read and logged, so
        // only sound keys decide the result.
        for(TrayItem item : getAll()){
            String key = item.getKey();
            boolean soundOn = getBoolean(key, false);
            Logger.log("PraySound", key + " -> " + soundOn);
            if(key.startsWith("enableLocker")){ continue; }
            if(allSoundsOn && !soundOn){ allSoundsOn = false; }
            if(allSoundsOff && soundOn){ allSoundsOff = false; }
            // A sound key with no stored enable flag counts as enabled.
            boolean lockerOn = getBoolean("enableLocker" + key, true);
            if(allLockersOn && !lockerOn){ allLockersOn = false; }
            if(allLockersOff && lockerOn){ allLockersOff = false; }
        }
        // The mapping is: all enabled with sound on gives STATE_DISABLED, all enabled with sound
        // off gives STATE_OFF, and none enabled gives STATE_ON. Any other mix returns -1.
        if(allLockersOn && allSoundsOn){
            return STATE_DISABLED;
        }else if(allLockersOn && allSoundsOff){
            return STATE_OFF;
        }else if(allLockersOff){
            return STATE_ON;
        }
        return -1;
    }

    /**
     * A mixed result of -1 becomes 0 and lands on STATE_DISABLED. Example: STATE_ON is 2, and (2 +
     * 1) % 3 = 0.
     */
    public int cycleGlobalState(){
        int state = (getGlobalState() + 1) % 3;
        if(state == STATE_DISABLED){
            enableAllLockers();
        }else if(state == STATE_OFF){
            enableLockersOnly();
        }else{
            disableAllLockers();
        }
        return state;
    }

    /**
     * Applies the same writes as cycleGlobalState for a given code. Any code other than 0 or 1
     * takes the last branch.
     */
    public void setGlobalState(int state){
        if(state == STATE_DISABLED){
            enableAllLockers();
        }else if(state == STATE_OFF){
            enableLockersOnly();
        }else{
            disableAllLockers();
        }
    }

    /**
     * Writes true to every enable flag and false to every sound key. Only keys already stored are
     * touched.
     */
    private void enableLockersOnly(){
        for(TrayItem item : getAll()){
            String key = item.getKey();
            put(key, key.startsWith("enableLocker"));
        }
    }

    /**
     * Sets every stored key to true, enable flags and sound keys alike.
     */
    private void enableAllLockers(){
        for(TrayItem item : getAll()){
            put(item.getKey(), true);
        }
    }

    /**
     * Each sound key is set false along with its enable flag. The enable flags are skipped in the
     * loop because they are rewritten through their sound key.
     */
    private void disableAllLockers(){
        for(TrayItem item : getAll()){
            String key = item.getKey();
            if(key.startsWith("enableLocker")){ continue; }
            put(key, false);
            put("enableLocker" + key, false);
        }
    }

    /**
     * Returns whether a write happened. For a missing key, isLockerOn has already stored the
     * default before this comparison.
     */
    public boolean updateLockerState(String key, boolean on){
        boolean lockerOn = isLockerOn(key);
        if(lockerOn == on){
            // nothing changed
            return false;
        }
        put(key, on);
        return true;
    }

    /**
     * Sound defaults to on for every key except SYURUK, ZOHOR and ASAR, compared
     * case-insensitively. The default is written on first read, so getAll sees the key afterwards.
     */
    public boolean isLockerOn(String key){
        boolean on = getBoolean(key, !"SYURUK".equalsIgnoreCase(key)
                && !"ZOHOR".equalsIgnoreCase(key)
                && !"ASAR".equalsIgnoreCase(key));
        if(!contains(key)){
            put(key, on);
        }
        return on;
    }

    /**
     * The exact key "subuh" falls back to the subuh path and every other key to the azan path.
     * Both paths default to an empty string.
     */
    public String getReminderKey(String key){
        return prayPreferences.getString("reminder_key:" + key,
                "subuh".equals(key) ? getSubuhPath() : getAzanPath());
    }

    public void setReminderKey(String prayerKey, String reminderKey){
        prayPreferences.put("reminder_key:" + prayerKey, reminderKey);
    }

    public String getSubuhPath() {
        return prayPreferences.getString("subuh_path", "");
    }

    public void setSubuhPath(String path) {
        prayPreferences.put("subuh_path", path);
    }

    public String getAzanPath() {
        return prayPreferences.getString("azan_path", "");
    }

    public void setAzanPath(String path) {
        prayPreferences.put("azan_path", path);
    }

    public int getDefaultReminder() {
        return prayPreferences.getInt("default_reminder", 0);
    }

    /**
     * A prayer with no reminder of its own uses the default reminder, which is 0 when unset.
     */
    public int getReminder(String prayerKey) {
        return prayPreferences.getInt("reminder" + prayerKey, getDefaultReminder());
    }

    public void setReminder(String prayerKey, int reminder) {
        prayPreferences.put("reminder" + prayerKey, reminder);
    }

    /**
     * Flag keys begin with today's date key, so flags written on earlier days are not read again.
     */
    public boolean wasNotified(String prayKey){
        return prayPreferences.getBoolean(TimeUtil.todayDateKey() + prayKey, false);
    }

    public void markNotified(String prayKey){
        prayPreferences.put(TimeUtil.todayDateKey() + prayKey, true);
    }

    /**
     * The "job:" prefix keeps the scheduling flags apart from the notified flags, which use the
     * same date and prayer key.
     */
    public boolean isJobScheduled(String prayKey){
        return prayPreferences.getBoolean("job:" + TimeUtil.todayDateKey() + prayKey, false);
    }

    public void markJobScheduled(String prayKey){
        prayPreferences.put("job:" + TimeUtil.todayDateKey() + prayKey, true);
    }

}
