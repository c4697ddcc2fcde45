/*
 * Wraps the default SharedPreferences with typed getters and setters for counters, flags, the
 * theme index, directories, keyed text entries and ']'-separated lists. The constructor stores the
 * preferences in a static field, so all instances share one store, and one instance must be built
 * before any method is called. Every setter writes through apply, so a new value can be read back
 * at once while the disk write happens later. The directory setters also update App.restoredDir or
 * App.restoredBinDir and create the directory when it is missing.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landario.recoverbin.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppPrefs {

    public static SharedPreferences prefs;
    public static AppPrefs instance;
    public static final Boolean defaultFalse = false;

    public int getOpenCount() {
        return prefs.getInt("897698bko8", 0);
    }

    public AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setOpenCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("897698bko8", count);
        editor.apply();
    }

    /**
     * Text entries live in three namespaces (this one, setAltEntry and setThirdEntry), each
     * prefixing the caller's key with its own fixed string. The same key in two namespaces never
     * collides, and each getter returns an empty string when the entry is unset.
     */
    public void setEntryText(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tfy7fjv9" + key, value);
        editor.apply();
    }

    /**
     * Stores under the caller's key exactly as given; isKeyEnabled reads it back with a default of
     * true.
     */
    public void setNamedFlag(String key, boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public void setNotifyEnabled(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fgffyf77rcu9", flag);
        editor.apply();
    }

    /**
     * Appends value to the ']'-separated history string and returns false without writing when a
     * case-insensitive match already exists, or when the value could not be read back: shorter
     * than two characters or holding ']'.
     */
    public boolean addToHistory(String value) {

        // A null value throws here.
        boolean ret = value.length() > 1 && !value.contains("]");

        StringBuilder entry = new StringBuilder();
        List<String> hist = getHistory();

        // The stored string is rebuilt from the parsed list, so entries that getHistory drops are
        // removed from storage too. For example, "ab]cd]" plus "EF" is written as "ab]cd]EF]",
        // while "AB" matches "ab" and nothing is written.
        for (int i = 0; i < hist.size(); i++) {
            entry.append(hist.get(i)).append("]");

            if (hist.get(i).equalsIgnoreCase(value))
                ret = false;
        }

        if (ret) {
            entry.append(value).append("]");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bbvgrin6rest5", entry.toString()).apply();
        }

        return ret;
    }

    public String getEntryText(String key) {
        return prefs.getString("tfy7fjv9" + key, "");
    }

    public List<String> getHistory() {

        // split drops trailing empty strings, and the length filter drops empty and one-character
        // pieces; for example, "ab]c]de]" yields [ab, de]. An unset key gives an empty list.
        String hist = prefs.getString("bbvgrin6rest5", "");
        List<String> ls = new ArrayList<>();

        String[] array = hist.split("]");

        for (String anArray : array) {
            if (anArray != null
                    && anArray.length() > 1) {

                ls.add(anArray);
            }
        }

        return ls;
    }

    public void setRecoverySuccessPercentage(int recoveryStatus) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("recovery_success_percentage", recoveryStatus);
        editor.apply();
    }

    public void setAltEntry(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("udyfur76vjhv" + key, value);
        editor.apply();
    }

    public void setHintShown(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hhahhhgggt6g", flag);
        editor.apply();
    }

    public String getAltEntry(String key) {
        return prefs.getString("udyfur76vjhv" + key, "");
    }

    /**
     * Parsed the same way as getHistory, but from its own key.
     */
    public List<String> getSavedList() {

        String saved = prefs.getString("jjhhyutvhw2", "");
        List<String> ls = new ArrayList<>();

        String[] array = saved.split("]");
        for (String anArray : array) {
            if (anArray != null
                    && anArray.length() > 1) {

                ls.add(anArray);
            }
        }
        return ls;
    }

    public void setCounterA(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("jfjhjhjj7h", value);
        editor.apply();
    }

    public void setThirdEntry(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ess5lbhiook65" + key, value);
        editor.apply();
    }

    public void setSoundEnabled(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("jfjyf8vjhv9", flag);
        editor.apply();
    }

    public String getBinDirectory() {
        return prefs.getString("ggffhhddrrte4bin", "");
    }

    public String getThirdEntry(String key) {
        return prefs.getString("ess5lbhiook65" + key, "");
    }

    public int getRestoredCount() {
        return prefs.getInt("jfjhjhjj7hrestored", 0);
    }

    public void setRestoredCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("jfjhjhjj7hrestored", count);
        editor.apply();
    }

    public void setCompactView(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hfhgf67f3vhjBJ765", flag);
        editor.apply();
    }

    public String getBaseDirectory() {
        return prefs.getString("ggffhhddrrte4", "");
    }

    public void setThemeIndex(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("htfthfuyt66", count);
        editor.apply();
    }

    public void setLockEnabled(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ojoj87vhvi", flag);
        editor.apply();
    }

    /**
     * An unset key counts as enabled.
     */
    public boolean isKeyEnabled(String key) {
        return prefs.getBoolean(key, true);
    }

    public boolean isCompactView() {
        return prefs.getBoolean("hfhgf67f3vhjBJ765", defaultFalse);
    }

    /**
     * Matching here is exact and case-sensitive, unlike the check in addToHistory, and remove
     * deletes only the first equal entry. For example, from [ab, cd], removing "cd" stores "ab]",
     * while removing "AB" changes nothing. Removing the last entry stores an empty string.
     */
    public void removeFromHistory(String value) {

        StringBuilder entry = new StringBuilder();
        List<String> hist = getHistory();

        if (!hist.isEmpty() && hist.contains(value)) {
            hist.remove(value);

            for (int i = 0; i < hist.size(); i++) {
                entry.append(hist.get(i)).append("]");
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bbvgrin6rest5", entry.toString()).apply();
        }
    }

    public void setSaleDay(boolean isSaleDay) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_sale_day", isSaleDay);
        editor.apply();
    }

    /**
     * Unlike the other counters, this one defaults to 1, so the first incrementLaunchCount stores
     * 2.
     */
    public int getLaunchCount() {
        return prefs.getInt("67578jhvjhicf", 1);
    }

    /**
     * The App field is replaced on every call; mkdirs runs only when the path does not exist, and
     * its result is not checked.
     */
    public void setBinDirectory(String inString) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ggffhhddrrte4bin", inString);
        editor.apply();

        App.restoredBinDir = new File(inString);

        if (App.restoredBinDir != null
                && !App.restoredBinDir.exists())
            App.restoredBinDir.mkdirs();
    }

    public void setAutoSave(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("875vvvvhyj", flag);
        editor.apply();
    }

    public int getScanCount() {
        return prefs.getInt("hhhhh678gy", 0);
    }

    /**
     * setDefaultDirectory and setBaseDirectory both assign App.restoredDir, so whichever ran last
     * decides it, though each saves under its own key.
     */
    public void setDefaultDirectory(String inString) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ggffhhddrrte4default", inString);
        editor.apply();

        App.restoredDir = new File(inString);

        if (App.restoredDir != null
                && !App.restoredDir.exists())
            App.restoredDir.mkdirs();

    }

    public String getLastPath() {
        return prefs.getString("dtdtydf7jh", "");
    }

    public void setBaseDirectory(String inString) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ggffhhddrrte4", inString);
        editor.apply();

        App.restoredDir = new File(inString);

        if (App.restoredDir != null
                && !App.restoredDir.exists())
            App.restoredDir.mkdirs();
    }

    public String getLastName() {
        return prefs.getString("gdctdty77j", "");
    }

    public void setLastPath(String path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dtdtydf7jh", path);
        editor.apply();
    }

    public void setLastName(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gdctdty77j", name);
        editor.apply();
    }

    public boolean isLockEnabled() {
        return prefs.getBoolean("ojoj87vhvi", false);
    }

    /**
     * Returns 28 until setRecoverySuccessPercentage has stored a value.
     */
    public int getRecoverySuccessPercentage() {
        return prefs.getInt("recovery_success_percentage", 28);
    }

    public int getCounterA() {
        return prefs.getInt("jfjhjhjj7h", 0);
    }

    public int getThemeIndex() {
        return prefs.getInt("htfthfuyt66", 0);
    }

    public void incrementLaunchCount() {

        int save = getLaunchCount() + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("67578jhvjhicf", save);
        editor.apply();
    }

    public void incrementScanCount() {

        int save = getScanCount() + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hhhhh678gy", save);
        editor.apply();
    }

    /**
     * The notify, hint and sound flags read as true when unset; lock, compact view and auto-save
     * read as false.
     */
    public boolean isNotifyEnabled() {
        return prefs.getBoolean("fgffyf77rcu9", true);
    }

    public boolean isHintShown() {
        return prefs.getBoolean("hhahhhgggt6g", true);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("jfjyf8vjhv9", true);
    }

    public boolean isAutoSave() {
        return prefs.getBoolean("875vvvvhyj", false);
    }

}
