/*
 * Runs as a sticky foreground service that keeps copies of files removed from shared storage and
 * prepares the lists the screens read from static fields on App. onCreate sets up the folders and
 * the FileScanner, then queues an index of the storage root ahead of the first flag job, so the
 * first lists are built only after indexing ends. Folder observers, the one-second poll and
 * keepDeleted all hand their work to the same single-thread executor, so indexing, copying,
 * rebuilds and auto clear run one after another. Screens ask for work by setting App's rebuild
 * flags and wait on the ready flags that the flag job sets.
 */
package com.landario.recoverbin.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.bin.fragments.BinFragment;
import app.files.info.FileEntry;
import app.files.info.RecycledFile;
import app.prefs.AppPrefs;
import app.scan.CachedFileHandle;
import app.scan.FileScanner;

import com.landario.recoverbin.utils.Utils;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.receivers.MyNotificationPublisher;
import com.landario.recoverbin.receivers.ReceiverRestart;
import com.landario.recoverbin.ui.activities.SplashActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Keeps deleted files: holds a descriptor for each protected file (FileScanner, App.itemsByPath),
 * watches their folders and copies a deleted file into the bin folder. It also builds the bin list
 * (App.pendingItems) and the recover list (App.pendingFiles) the tabs wait for, and runs auto
 * clear. A main-thread runnable polls the shared flags each second; all file work runs on one
 * background thread.
 */
public class ServiceRecover extends Service {
    public static final String CHANNEL_SERVICE = "recover_bin_service";
    public static final String CHANNEL_DELETED = "recover_bin_deleted";
    public static final String ACTION_RESTART = "com.landario.recoverbin.RestartService";
    public static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds in one day: 86,400,000.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;
    // Auto clear periods for AppPrefs.getOpenCount() 1..3 (index 0 is off): 1 day, 7 days, 30 days.
    public static final long[] AUTO_CLEAR_PERIODS = {0, DAY, 7 * DAY, 30 * DAY};

    public AppPrefs prefs;
    /**
     * Set from Utils.storageRoot; both index and rebuildRecoverList walk the tree from here.
     */
    public File rootDir;
    // <storage root>/RecoverBin, left out of the recover list; the bin folder is its ".bin".
    public File appDir;
    /**
     * Each kept file lives here as "<ms>.<ext>", the same name autoClear parses back into a
     * deletion time.
     */
    public File binDir;
    /**
     * Keyed by folder path, so each folder has at most one FolderObserver; all are stopped and the
     * map cleared in onDestroy.
     */
    public final Map<String, FileObserver> observers = new HashMap<>();
    /**
     * The one thread runs queued jobs in order, so index, keepDeleted and the rebuilds never touch
     * App.itemsByPath at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that only drives pollRunnable.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from queuing a flag job until it finishes, so the poll never queues a second one behind
     * it.
     */
    public volatile boolean busy = false;
    /**
     * Set in onDestroy; the poll, index, the observers and collectFiles check it to stop early.
     */
    public volatile boolean stopped = false;
    /**
     * Last key handed out by keepDeleted; used only on the background thread.
     */
    public long lastKeyTime = 0;
    /**
     * Grows by one per kept file, so each deleted-file notification gets its own id above
     * NOTIFICATION_ID (2, 3, 4 ...), while the ongoing notice keeps 1.
     */
    public int notificationCount = 0;
    // The type switches as the held descriptors follow them.
    public String typeSwitches;

    // Polls each second; one flag job at a time goes to the background thread.
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!busy && !stopped) {
                busy = true;
                try {
                    executor.execute(flagJob);
                } catch (Exception e) {
                    // execute throws once the executor is shut down; busy is reset so the flag is
                    // not left set.
                    busy = false;
                }
            }
            // The poll reposts itself on every tick, busy or not, until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public Runnable flagJob = new Runnable() {
        @Override
        public void run() {
            try {
                // Auto clear runs first on every run, so a bin rebuild later in the same run
                // already misses the cleared files.
                autoClear();
                if (App.binRebuildRequested) {
                    App.binRebuildRequested = false;
                    // Switch changes are only picked up when a bin rebuild is requested.
                    applyTypeSwitches();
                    rebuildBinList();
                    // A request raised while rebuilding is served by the next tick.
                    if (!App.binRebuildRequested) {
                        App.binListReady = true;
                    }
                }
                if (App.recoverRebuildRequested) {
                    App.recoverRebuildRequested = false;
                    rebuildRecoverList();
                    if (!App.recoverRebuildRequested) {
                        App.recoverListReady = true;
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                // Any error ends this run quietly; busy is always freed so the next tick can queue
                // another run.
                busy = false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        App app = (App) getApplication();
        prefs = app.getPreferences();
        // Channels exist only from Android O; on older versions the channel id given to the
        // builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_DELETED, getString(R.string.deleted_files), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Called before any setup that can fail, so the service is in the foreground even when the
        // folders cannot be made.
        startForeground(NOTIFICATION_ID, buildNotification(CHANNEL_SERVICE, getString(R.string.app_name), getString(R.string.activate_bin_enabled), true));
        try {
            rootDir = Utils.storageRoot(app);
            appDir = new File(rootDir, "RecoverBin");
            binDir = new File(appDir, ".bin");
            if (!binDir.exists()) {
                binDir.mkdirs();
            }
            // BinFragment loads only once this path is set.
            prefs.setLastPath(binDir.getAbsolutePath());
            App.mediaIndex = new FileScanner(this);
        } catch (Exception e) {
            // Returning here skips the flags, the index and the poll, so the service stays in the
            // foreground but does no work.
            e.printStackTrace();
            return;
        }
        // Index first, so the lists are ready only once the files are protected.
        App.binRebuildRequested = true;
        App.recoverRebuildRequested = true;
        // Set before the first flag job is queued, so the poll cannot add a second one while the
        // index is still running.
        busy = true;
        // Recorded now so applyTypeSwitches acts only on a later change.
        typeSwitches = readTypeSwitches();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                index(rootDir);
            }
        });
        // Queued after the index job, so it runs only once indexing has finished.
        executor.execute(flagJob);
        handler.postDelayed(pollRunnable, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each startForegroundService must be followed by startForeground.
        startForeground(NOTIFICATION_ID, buildNotification(CHANNEL_SERVICE, getString(R.string.app_name), getString(R.string.activate_bin_enabled), true));
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Set first, so a running index, collectFiles or observer event stops early before the
        // executor is shut down.
        stopped = true;
        handler.removeCallbacks(pollRunnable);
        if (App.mediaIndex != null) {
            App.mediaIndex.scanAborted = true;
        }
        executor.shutdown();
        try {
            // Waits at most two seconds for queued jobs before the watchers and descriptors are
            // released.
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        for (FileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        observers.clear();
        try {
            for (CachedFileHandle handle : new ArrayList<>(App.itemsByPath.values())) {
                handle.close();
            }
            App.itemsByPath.clear();
        } catch (Exception ignored) {
        }
        App.mediaIndex = null;
        stopForeground(true);
        // The restart broadcast to ReceiverRestart is sent only while prefs.isNotifyEnabled() is
        // true.
        if (prefs != null && prefs.isNotifyEnabled()) {
            Intent restart = new Intent(ACTION_RESTART);
            restart.setClass(this, ReceiverRestart.class);
            sendBroadcast(restart);
        }
        super.onDestroy();
    }

    /**
     * Every notification opens SplashActivity with FROM_SERVICE set; request code 0 with
     * FLAG_UPDATE_CURRENT makes them share one PendingIntent whose extras each build refreshes.
     * Ongoing ones stay; the others cancel themselves when tapped.
     */
    public Notification buildNotification(String channel, String title, String text, boolean ongoing) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("FROM_SERVICE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from Android M.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        return new NotificationCompat.Builder(this, channel)
                .setSmallIcon(android.R.drawable.ic_menu_delete)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }

    /**
     * Indexes dir with the FileScanner, drops the bin folder's own files and watches every folder
     * that holds an indexed file. Runs on the background thread.
     */
    public void index(File dir) {
        FileScanner scanner = App.mediaIndex;
        if (scanner == null || stopped || dir == null) {
            return;
        }
        scanner.scanDirectory(dir);
        // The trailing separator keeps a sibling folder such as ".bin2" from matching the bin path
        // ".bin/".
        String binPath = binDir.getAbsolutePath() + File.separator;
        Iterator<Map.Entry<String, CachedFileHandle>> it = App.itemsByPath.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CachedFileHandle> entry = it.next();
            // Bin files lose their descriptor, and the bin folder is never watched on their
            // account, so clearing the bin does not copy files back into it.
            if (entry.getKey().startsWith(binPath)) {
                entry.getValue().close();
                it.remove();
                continue;
            }
            String folder = new File(entry.getKey()).getParent();
            // Observers are only added here; a folder later left with no indexed file stays
            // watched.
            if (folder != null && !observers.containsKey(folder)) {
                FileObserver observer = new FolderObserver(folder);
                observers.put(folder, observer);
                observer.startWatching();
            }
        }
    }

    /**
     * One character per key in TYPE_SWITCHES order, e.g. "10110" when the first, third and fourth
     * are on; the whole string is compared to spot a change.
     */
    public String readTypeSwitches() {
        StringBuilder switches = new StringBuilder();
        for (String key : Utils.TYPE_SWITCHES) {
            switches.append(prefs.isKeyEnabled(key) ? '1' : '0');
        }
        return switches.toString();
    }

    /**
     * Once a type switch changed: files of a type now off lose their held descriptor, and the
     * storage is indexed again for a type now on (the scanner skips the files it holds).
     */
    public void applyTypeSwitches() {
        String switches = readTypeSwitches();
        if (switches.equals(typeSwitches)) {
            return;
        }
        typeSwitches = switches;
        Iterator<Map.Entry<String, CachedFileHandle>> it = App.itemsByPath.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CachedFileHandle> entry = it.next();
            // Utils.isIndexed is false once the file's type switch is off, and for files of no
            // listed type.
            if (!Utils.isIndexed(prefs, new File(entry.getKey()))) {
                entry.getValue().close();
                it.remove();
            }
        }
        // A full index adds descriptors for a type just turned on.
        index(rootDir);
    }

    public class FolderObserver extends FileObserver {
        public final String folder;

        public FolderObserver(String folder) {
            // DELETE and MOVED_FROM lead to keepDeleted; CREATE, CLOSE_WRITE and MOVED_TO lead to
            // a fresh index of the folder.
            super(folder, FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
            this.folder = folder;
        }

        @Override
        public void onEvent(int event, String name) {
            // A null name comes with events on the watched folder itself.
            if (name == null || stopped) {
                return;
            }
            final String path = folder + File.separator + name;
            // Masking with ALL_EVENTS drops extra flag bits, so the comparisons below see the bare
            // event.
            final int type = event & FileObserver.ALL_EVENTS;
            try {
                // onEvent runs on the observer's own thread; the work moves to the executor so it
                // is ordered with the other file jobs.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (type == FileObserver.DELETE || type == FileObserver.MOVED_FROM) {
                            keepDeleted(path);
                        } else {
                            // A new or rewritten file gets a fresh descriptor.
                            CachedFileHandle old = App.itemsByPath.remove(path);
                            if (old != null) {
                                old.close();
                            }
                            // Indexing the folder also starts a watcher for it if it now holds an
                            // indexed file.
                            index(new File(folder));
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies a deleted file from its held descriptor into the bin as "<ms>.<ext>" and records the
     * prefs entries FileEntry reads under "<ms>".
     */
    public void keepDeleted(String path) {
        // Removed at once, so a second delete event for the same path finds no handle and returns.
        CachedFileHandle handle = App.itemsByPath.remove(path);
        if (handle == null) {
            return;
        }
        if (handle.descriptor == null) {
            handle.close();
            return;
        }
        String name = new File(path).getName();
        String extension = FilenameUtils.getExtension(name);
        // Distinct keys for deletions within the same millisecond.
        long time = Math.max(System.currentTimeMillis(), lastKeyTime + 1);
        lastKeyTime = time;
        String key = Long.toString(time);
        // E.g. "photo.jpg" deleted at 1700 gives "1700.jpg"; a name with no extension gives just
        // "1700".
        File dest = new File(binDir, extension.isEmpty() ? key : key + "." + extension);
        try {
            if (!binDir.exists()) {
                binDir.mkdirs();
            }
            // Positional transfer reads the file from its start, whatever the descriptor's offset.
            FileChannel in = new FileInputStream(handle.descriptor.getFileDescriptor()).getChannel();
            FileOutputStream out = new FileOutputStream(dest);
            try {
                long size = in.size();
                long position = 0;
                // transferTo may move fewer bytes than asked, so the loop goes on from the new
                // position; a zero count stops it.
                while (position < size) {
                    long count = in.transferTo(position, size - position, out.getChannel());
                    if (count <= 0) {
                        break;
                    }
                    position += count;
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partial copy is deleted and the descriptor closed; no prefs entries
            // are written and no flags raised.
            dest.delete();
            handle.close();
            return;
        }
        handle.close();
        // The extension, the base name and the original path are stored under the same key.
        prefs.setEntryText(key, extension);
        prefs.setAltEntry(key, FilenameUtils.getBaseName(name));
        prefs.setThirdEntry(key, path);
        App.binRebuildRequested = true;
        App.binListReady = false;
        BinFragment.reloadRequested = true;
        try {
            Intent publish = new Intent(this, MyNotificationPublisher.class);
            publish.putExtra("notification", buildNotification(CHANNEL_DELETED, getString(R.string.file_kept_in_bin), name, false));
            // Each kept file gets its own notification id from notificationCount.
            publish.putExtra("notification_id", NOTIFICATION_ID + 1 + notificationCount++);
            sendBroadcast(publish);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds new lists and assigns them only at the end; files FileEntry cannot read are left out.
     */
    public void rebuildBinList() {
        List<FileEntry> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        File[] files = binDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                try {
                    FileEntry entry = new FileEntry(prefs, file);
                    items.add(entry);
                    paths.add(entry.filePath);
                } catch (Exception ignored) {
                }
            }
        }
        // Index i of App.pendingPaths is the path of item i of App.pendingItems.
        App.pendingItems = items;
        App.pendingPaths = paths;
    }

    public void rebuildRecoverList() {
        List<RecycledFile> files = new ArrayList<>();
        collectFiles(rootDir, files);
        // Newest first: modified times 5 and 9 give the file at 9 first.
        Collections.sort(files, new Comparator<RecycledFile>() {
            @Override
            public int compare(RecycledFile a, RecycledFile b) {
                return Long.compare(b.modifiedTime, a.modifiedTime);
            }
        });
        App.pendingFiles = files;
    }

    /**
     * Recurses through every folder except appDir, which holds the bin, so kept files never show
     * in the recover list.
     */
    public void collectFiles(File dir, List<RecycledFile> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (stopped) {
                return;
            }
            if (file.isDirectory()) {
                if (!file.equals(appDir)) {
                    collectFiles(file, out);
                }
            } else {
                try {
                    out.add(new RecycledFile(file));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * E.g. index 2 gives 7 days: a bin file named "1000.jpg" is deleted once now minus 1000
     * exceeds 604,800,000 ms; one exactly that old stays.
     */
    public void autoClear() {
        int index = prefs.getOpenCount();
        if (index < 1 || index >= AUTO_CLEAR_PERIODS.length) {
            return;
        }
        File[] files = binDir.listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean cleared = false;
        for (File file : files) {
            long time;
            try {
                // The name is the time of deletion.
                time = Long.parseLong(FilenameUtils.getBaseName(file.getName()));
            } catch (NumberFormatException e) {
                // Names that are not a number fall back to the file's modified time.
                time = file.lastModified();
            }
            // A file that cannot be deleted does not count as cleared.
            if (now - time > AUTO_CLEAR_PERIODS[index] && file.delete()) {
                cleared = true;
            }
        }
        // Flags are raised only when something was removed; inside the flag job, the bin rebuild
        // then runs in the same run.
        if (cleared) {
            App.binRebuildRequested = true;
            App.binListReady = false;
            BinFragment.reloadRequested = true;
        }
    }
}
