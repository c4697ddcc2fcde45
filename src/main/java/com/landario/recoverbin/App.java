/*
 * Sets up process-wide state. When the class loads, the static lists and path map are created and
 * native-lib is loaded; attachBaseContext wraps the base context via Utils.applyLanguage, and
 * onCreate loads the shared AppPrefs, reads the day labels and resolves three working directories,
 * creating and saving each on first run. onCreate also builds remoteConfig with the value 3600 and
 * an XML resource, work getRemoteConfig repeats lazily only while the field is null.
 * fetchRemoteSettings must follow onCreate, because its listener reads preferences straight from
 * the field. A default uncaught-exception handler is installed last, wrapping whichever handler
 * was set before.
 */
package com.landario.recoverbin;

import android.content.Context;

import app.archive.ui.ArchivedFragment;
import app.files.info.FileEntry;
import app.files.info.RecycledFile;
import app.prefs.AppPrefs;
import app.scan.CachedFileHandle;
import app.scan.FileScanner;
import app.recovery.core.scan.ScanConfig;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.landario.recoverbin.utils.Utils;

import c.d.b.i.c_2;
import c.d.b.r.l;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends MultiDexApplication {
    /**
     * Both constants begin and end with File.separator, e.g. /RecoverBin/Restored/ on Android, so
     * they append to a root path without adding separators.
     */
    public static final String RESTORED_PATH = File.separator + "RecoverBin" + File.separator + "Restored" + File.separator;
    public static final String RESTORED_BIN_PATH = File.separator + "RecoverBin" + File.separator + "Restored (Bin)" + File.separator;
    public static ScanConfig configDebug;
    public static ScanConfig configBackup;
    public static long buildNumber = 3796L;
    public static ScanConfig configMain;
    public static File restoredDir;
    public static File restoredBinDir;
    public static File thumbnailDir;
    /**
     * These five collections are created once in the static initializer and are plain ArrayList
     * and HashMap instances with no locking of their own.
     */
    public static List<FileEntry> pendingItems;
    public static List<String> pendingPaths;
    public static List<RecycledFile> pendingFiles;
    public static List<String> pendingNames;
    public static Map<String, CachedFileHandle> itemsByPath;
    /**
     * The two ready flags are volatile, so a write on one thread is visible to reads on others;
     * the two rebuild-request flags are plain fields without that guarantee.
     */
    public static volatile boolean recoverListReady;
    public static boolean recoverRebuildRequested;
    public static volatile boolean binListReady;
    public static boolean binRebuildRequested;
    public static FileScanner trashIndex;
    public static FileScanner mediaIndex;
    public static FileScanner thumbIndex;
    /**
     * Both labels are null until onCreate reads them from string resources.
     */
    public static String todayLabel;
    public static String yesterdayLabel;
    public c.d.b.r.g_2 remoteConfig;
    /**
     * Null until getPreferences runs; onCreate calls it first.
     */
    public AppPrefs preferences;

    static {
        App.pendingItems = new ArrayList<>();
        App.pendingPaths = new ArrayList<>();
        App.pendingFiles = new ArrayList<>();
        App.pendingNames = new ArrayList<>();
        App.itemsByPath = new HashMap<>();
        App.restoredBinDir = null;
        App.restoredDir = null;
        App.thumbnailDir = null;
        App.recoverListReady = false;
        App.recoverRebuildRequested = false;
        App.binListReady = false;
        App.binRebuildRequested = false;
        // If loading native-lib throws, class initialization fails and no App can be created, so
        // the application cannot start.
        System.loadLibrary("native-lib");
    }

    public App() {
        super();
    }

    /**
     * Returns the field at once when it is already set, which is every call after onCreate has
     * run; the build below runs only if this is reached first.
     */
    public c.d.b.r.g_2 getRemoteConfig() {
        if (this.remoteConfig == null) {
            this.remoteConfig = c.d.b.r.g_2.b();
            long l1 = 3600L;
            l.b_2 remoteConfigSettings = new l.b_2();
            remoteConfigSettings.a(l1);
            l config = new l(remoteConfigSettings, null);
            c.d.b.r.g_2 remoteConfig = this.remoteConfig;
            // Tasks.call runs the callable on the executor remoteConfig.c_4 and returns a Task
            // that is dropped here, so the next line runs without waiting for it.
            Tasks.call(remoteConfig.c_4, new c.d.b.r.f_2(remoteConfig, config));
            this.remoteConfig.a(R.xml.remote_config_defaults);
        }
        return this.remoteConfig;
    }

    @Override
    public void attachBaseContext(Context context) {
        // A base context can be attached only once: the one wrapped with the saved locale is
        // attached, or the plain one when wrapping fails, and before MultiDex, which needs it.
        Context base = context;
        try {
            base = Utils.applyLanguage(context, Utils.savedLanguage(context, Utils.language(context)));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Writes ArchivedFragment's static autoRefresh directly; App keeps no copy of the flag.
     */
    public static void setForceFlag(boolean forceFlag) {
        ArchivedFragment.autoRefresh = forceFlag;
    }

    /**
     * Bound to native-lib, which the static initializer has always loaded before any instance
     * exists to call this on.
     */
    public native String udlt();

    /**
     * Only a successful task changes anything: it copies two values into preferences. The try
     * covers registering the listener, not onComplete, which runs later and whose exceptions are
     * not caught here.
     */
    public void fetchRemoteSettings() {
        try {
            this.getRemoteConfig().a().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        AppPrefs prefs = App.this.preferences;
                        c.d.b.r.q.l remoteConfigValues = App.this.remoteConfig.h;
                        // Active values win; otherwise fall back to the defaults
                        boolean isSaleDay = false;
                        // Lookup tries a first and b second: the result is true only if a's value
                        // matches c, or a is null or matches neither c nor d and b's value matches
                        // c. E.g. a unmatched and b matching d gives false; if b is also null or
                        // unmatched, l.a is called with the key and "Boolean" and the result stays
                        // false.
                        String val = c.d.b.r.q.l.b(remoteConfigValues.a, "is_sale_day");
                        if (val != null) {
                            if (c.d.b.r.q.l.c.matcher(val).matches()) {
                                isSaleDay = true;
                            } else if (c.d.b.r.q.l.d.matcher(val).matches()) {
                                isSaleDay = false;
                            } else {
                                val = c.d.b.r.q.l.b(remoteConfigValues.b, "is_sale_day");
                                if (val != null) {
                                    if (c.d.b.r.q.l.c.matcher(val).matches()) {
                                        isSaleDay = true;
                                    } else {
                                        if (!c.d.b.r.q.l.d.matcher(val).matches()) {
                                            c.d.b.r.q.l.a("is_sale_day", "Boolean");
                                        }
                                        isSaleDay = false;
                                    }
                                } else {
                                    c.d.b.r.q.l.a("is_sale_day", "Boolean");
                                }
                            }
                        } else {
                            val = c.d.b.r.q.l.b(remoteConfigValues.b, "is_sale_day");
                            if (val != null) {
                                if (c.d.b.r.q.l.c.matcher(val).matches()) {
                                    isSaleDay = true;
                                } else {
                                    if (!c.d.b.r.q.l.d.matcher(val).matches()) {
                                        c.d.b.r.q.l.a("is_sale_day", "Boolean");
                                    }
                                    isSaleDay = false;
                                }
                            } else {
                                c.d.b.r.q.l.a("is_sale_day", "Boolean");
                                isSaleDay = false;
                            }
                        }
                        prefs.setSaleDay(isSaleDay);
                        AppPrefs prefs2 = App.this.preferences;
                        c.d.b.r.q.l remoteConfigValues2 = App.this.remoteConfig.h;
                        long percent;
                        // Same a-then-b order for the Long, with no matching step; when both are
                        // null, l.a is called with the key and "Long" and 0 is stored.
                        Long percentVal = c.d.b.r.q.l.a(remoteConfigValues2.a, "recovery_success_percentage");
                        if (percentVal != null) {
                            percent = percentVal;
                        } else {
                            Long defaultVal = c.d.b.r.q.l.a(remoteConfigValues2.b, "recovery_success_percentage");
                            if (defaultVal != null) {
                                percent = defaultVal;
                            } else {
                                c.d.b.r.q.l.a("recovery_success_percentage", "Long");
                                percent = 0L;
                            }
                        }
                        // The cast keeps the low 32 bits, so 4294967297 would be stored as 1.
                        prefs2.setRecoverySuccessPercentage(((int) percent));
                        return;
                    }
                    return;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Reuses the static AppPrefs.instance, creating it with the application context only if it is
     * null, then caches it in the field; later calls return the cached object even if
     * AppPrefs.instance is replaced.
     */
    public AppPrefs getPreferences() {
        if (this.preferences == null) {
            if (AppPrefs.instance == null) {
                AppPrefs.instance = new AppPrefs(this.getApplicationContext());
            }
            this.preferences = AppPrefs.instance;
        }
        return this.preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the directory steps, which read this.preferences directly and would
        // throw NullPointerException while it is null.
        this.getPreferences();
        App.todayLabel = this.getString(R.string.today);
        App.yesterdayLabel = this.getString(R.string.yesterday);
        // isEmpty is called on the result, so getBinDirectory must not return null.
        String restoredBinDirPath = this.preferences.getBinDirectory();
        // An empty stored path means first run; the directory is built as RecoverBin/Restored
        // (Bin) under the root from Utils.storageRoot and saved.
        if (restoredBinDirPath.isEmpty()) {
            try {
                restoredBinDirPath = Utils.storageRoot(this).getAbsolutePath() + File.separator + "RecoverBin";
                File rootDir = new File(restoredBinDirPath);
                if (!rootDir.exists()) {
                    // mkdir makes one level only, so RecoverBin is created before its child; its
                    // boolean result is ignored.
                    rootDir.mkdir();
                }
                restoredBinDirPath = rootDir.getAbsolutePath() + File.separator + "Restored (Bin)";
                File dir = new File(restoredBinDirPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Saved only when nothing above threw; on an exception nothing is saved, the path
                // keeps its last assigned value, and the next launch takes this branch again.
                this.preferences.setBinDirectory(restoredBinDirPath);
            } catch (Exception ignored) {
            }
        }
        App.restoredBinDir = new File(restoredBinDirPath);
        if (App.restoredBinDir != null && !App.restoredBinDir.exists()) {
            // mkdirs also recreates missing parents, for a saved path whose folders have since
            // been removed.
            App.restoredBinDir.mkdirs();
        }
        String restoredDirPath = this.preferences.getBaseDirectory();
        if (restoredDirPath.isEmpty()) {
            try {
                restoredDirPath = Utils.storageRoot(this).getAbsolutePath() + File.separator + "RecoverBin";
                File rootDir2 = new File(restoredDirPath);
                if (!rootDir2.exists()) {
                    rootDir2.mkdir();
                }
                restoredDirPath = rootDir2.getAbsolutePath() + File.separator + "Restored";
                File dir2 = new File(restoredDirPath);
                if (!dir2.exists()) {
                    dir2.mkdir();
                }
                // Both the default and the current base directory get the same path, while the bin
                // directory has a single setting.
                this.preferences.setDefaultDirectory(restoredDirPath);
                this.preferences.setBaseDirectory(restoredDirPath);
            } catch (Exception ignored) {
            }
        }
        App.restoredDir = new File(restoredDirPath);
        if (App.restoredDir != null && !App.restoredDir.exists()) {
            App.restoredDir.mkdirs();
        }
        String thumbnailDirPath = this.preferences.getLastName();
        if (thumbnailDirPath.isEmpty()) {
            try {
                // Unlike the two restore folders, this one sits in internal app storage from
                // getFilesDir, and the leading dot hides it from ordinary directory listings.
                thumbnailDirPath = this.getFilesDir().getAbsolutePath() + File.separator + ".com.example.recoverbin.thumbnail";
                File dir3 = new File(thumbnailDirPath);
                if (!dir3.exists()) {
                    dir3.mkdir();
                }
                this.preferences.setLastName(thumbnailDirPath);
            } catch (Exception ignored) {
            }
        }
        App.thumbnailDir = new File(thumbnailDirPath);
        if (App.thumbnailDir != null && !App.thumbnailDir.exists()) {
            App.thumbnailDir.mkdirs();
        }
        // Same steps as getRemoteConfig but unconditional, so any object getRemoteConfig built
        // earlier is overwritten in the field.
        this.remoteConfig = c.d.b.r.g_2.b();
        long l1 = 3600L;
        l.b_2 remoteConfigSettings = new l.b_2();
        remoteConfigSettings.a(l1);
        l config = new l(remoteConfigSettings, null);
        c.d.b.r.g_2 remoteConfig = this.remoteConfig;
        Tasks.call(remoteConfig.c_4, new c.d.b.r.f_2(remoteConfig, config));
        this.remoteConfig.a(R.xml.remote_config_defaults);
        // Throwable is caught so that failing to install the handler cannot stop startup.
        try {
            // The previous handler is kept, so it still ends the process after the report.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // Uncaught exceptions are reported, then passed on
            Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // If this call throws, the previous handler is not reached.
                    c_2.a().a(e);
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(h);
        } catch (Throwable ignored) {
        }
    }
}
