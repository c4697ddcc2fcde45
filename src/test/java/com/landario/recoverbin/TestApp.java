package com.landario.recoverbin;

import app.archive.ui.ArchivedFragment;
import app.archive.ui.RestoredFilesFragment;
import app.bin.fragments.BinFragment;
import app.bin.fragments.BinFragment2;
import app.prefs.AppPrefs;

import com.landario.recoverbin.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Robolectric's application for the tests (it takes "Test" + the app's class name): each test is a
 * new process, so the app's statics start as a new process has them before App runs.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        AppPrefs.instance = null;
        App.pendingItems = new ArrayList<>();
        App.pendingPaths = new ArrayList<>();
        App.pendingFiles = new ArrayList<>();
        App.pendingNames = new ArrayList<>();
        App.itemsByPath = new HashMap<>();
        App.restoredBinDir = null;
        App.restoredDir = null;
        App.thumbnailDir = null;
        App.mediaIndex = null;
        App.isSaleDay = false;
        App.rebuildDone = false;
        App.scanRunning = false;
        App.notified = false;
        ArchivedFragment.autoRefresh = false;
        RestoredFilesFragment.reloadPending = false;
        BinFragment.loadComplete = false;
        BinFragment.reloadRequested = false;
        BinFragment.needsRefresh = false;
        BinFragment2.reloadRequested = false;
        BinFragment2.sortRequested = false;
        MainActivity.lastBackPressTime = 0;
        super.onCreate();
    }
}
