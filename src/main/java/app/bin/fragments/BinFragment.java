/*
 * Shows the bin's entries from App.pendingItems in a RecyclerView and lets the user delete,
 * restore, share or select them through a contextual action mode. Loading runs in LoadTask.
 * onPreExecute clears items, doInBackground waits on App.binListReady, sorts when needsRefresh is
 * set and copies entries with a positive size, and onPostExecute swaps them into items and runs
 * BinListRefresher to refill the adapter. A one-second poll, started in onResume and removed in
 * onPause, starts a new load when the static reloadRequested flag is set and no load is running.
 * Emptying the bin, or meeting a zero-size entry during a load, sets that flag along with App
 * flags, so the next load waits for a rebuilt list.
 */
package app.bin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPrefs;
import app.archive.adapter.BinAdapter;
import app.files.info.FileEntry;
import app.files.info.ListItemHolder;
import app.scan.AppHelper;

import androidx.core.view.ViewCompat;
import com.landario.recoverbin.utils.Utils;

import c.d.b.i.c_2;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.DetailActivity;
import com.landario.recoverbin.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BinFragment extends Fragment implements BinAdapter.BinItemListener {

    public View rootView;
    /**
     * These flags are static, so every instance and the running LoadTask share them.
     * reloadRequested is set by emptyBin, by LoadTask and by a sort picked during a load, and the
     * poll clears it.
     */
    public static boolean loadComplete;
    public static boolean reloadRequested = false;
    public static boolean needsRefresh = false;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public AppPrefs settings;
    public BinAdapter adapter;
    /**
     * Set in onPreExecute and cleared in onPostExecute. The poll and the sort options check it so
     * they do not start a second load while one is running.
     */
    public boolean loading = false;
    /**
     * Volatile because onPause sets it on the UI thread while doInBackground reads it on a worker
     * thread. Each LoadTask resets it in onPreExecute.
     */
    public volatile boolean cancelled = false;
    /**
     * Passed to the BinAdapter constructor. Selection positions index into both this list and the
     * adapter, so every removal below updates both in the same step to keep them aligned.
     */
    public List<FileEntry> items = new ArrayList<>();
    /**
     * One of the codes 0 to 4 listed at the sort menu cases. It is passed to
     * Utils.sortPendingItems and saved through setCounterA.
     */
    public int sortOrder = 0;
    public int loadedCount;
    /**
     * Posts pollRunnable. It is created when the fragment is constructed, so its callbacks run on
     * that thread's looper.
     */
    public Handler handler = new Handler();
    public Button activateButton;
    public LinearLayout activateLayout;

    // Reloads the list once a reload has been requested and no load is running.
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (reloadRequested) {
                if (recyclerView != null && !loading) {
                    // The flag is cleared before the task starts, so the next tick does not start
                    // a second load. needsRefresh makes the new task sort again.
                    reloadRequested = false;
                    needsRefresh = true;
                    // Read back from settings because a sort picked during a load saved its code
                    // there and not in a running task.
                    sortOrder = settings.getCounterA();
                    new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // The poll reposts itself whether or not it loaded anything. Only the removeCallbacks
            // in onPause stops it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Deletes each selected entry's file, and any thumbnail with the same file name, then removes
     * that entry from the adapter and from items.
     */
    public final void deleteSelected() {
        try {
            List<Integer> selectedItems = adapter.getSelectedItems();

            // Walks the selection from its last entry so that, when the selection is in ascending
            // order, a removal does not shift positions still to be handled. For example, with
            // selection [1, 4], 4 goes first and 1 still points at the same entry.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                try {
                    int position = selectedItems.get(i);
                    FileEntry item = items.get(position);

                    FileEntry.deleteRecursive(item.absolutePath);
                    File f = new File(item.absolutePath);
                    // The thumbnail is matched by file name alone, so the entry /a/b/c.jpg maps to
                    // c.jpg inside App.thumbnailDir.
                    File file = new File(App.thumbnailDir, f.getName());
                    if (file.exists()) {
                        FileEntry.deleteRecursive(file.getAbsolutePath());
                    }
                    adapter.removeItem(position);
                    items.remove(position);
                } catch (Exception ignored) {
                }
            }
            // The whole list is redrawn once after all removals, rather than once per row.
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the file of every pending entry. When App.pendingItems is null or empty, nothing is
     * deleted and no flag is set.
     */
    public final void emptyBin() {
        List<FileEntry> list = App.pendingItems;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < App.pendingItems.size(); i++) {
                FileEntry.deleteRecursive(App.pendingItems.get(i).absolutePath);
            }
            // Asks for the bin list to be rebuilt. The poll then reloads because reloadRequested
            // is set below.
            App.binRebuildRequested = true;
            // A following LoadTask waits until binListReady is true again before it reads
            // pendingItems.
            App.binListReady = false;
            reloadRequested = true;
            needsRefresh = true;
        }
    }

    /**
     * Same backward order as deleteSelected. An entry leaves the list and the scan count rises
     * only if restoreFile restored it. Returns false when any selected entry was not restored.
     */
    public final boolean restoreSelected() {
        // Starts true, so an empty selection reports success.
        boolean restored = true;
        try {
            List<Integer> selectedItems = adapter.getSelectedItems();

            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                try {
                    int position = selectedItems.get(i);
                    FileEntry item = items.get(position);

                    // The host activity must be a MainActivity; any other host makes the cast
                    // throw, and the entry counts as not restored.
                    MainActivity ma = (MainActivity) getActivity();
                    String absolutePath = item.absolutePath;
                    String filePath = item.getFilePath(settings);
                    // When restoreFile returns false, the entry stays in items and in the adapter,
                    // and no scan count is added.
                    if (!FileEntry.restoreFile(ma, absolutePath, filePath, false, item)) {
                        restored = false;
                        continue;
                    }
                    settings.incrementScanCount();
                    adapter.removeItem(position);
                    items.remove(position);
                } catch (Exception ignored) {
                    restored = false;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        return restored;
    }

    /**
     * Collects the paths of the selected entries, in reverse selection order, and passes them to
     * shareFiles only when at least one was found. The selection itself is left unchanged.
     */
    public final void shareSelected() {
        try {
            List<Integer> selectedItems = adapter.getSelectedItems();
            List<String> urls = new ArrayList<>();

            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                try {
                    int position = selectedItems.get(i);
                    FileEntry item = items.get(position);

                    urls.add(item.absolutePath);

                } catch (Exception ignored) {
                }
            }

            if (!urls.isEmpty()) {
                FileEntry.shareFiles(getActivity(), urls);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the action mode on the first toggle, then flips the position in adapter.selected. For
     * example, tapping positions 2 and 5 sets the title to "2". Tapping both again brings the
     * count to 0 and finishes the mode.
     */
    public final void toggleSelection(int position) {

        if (actionMode == null) {
            actionMode = ((MainActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }

        if (adapter.selected.get(position, false)) {
            adapter.selected.delete(position);
        } else {
            adapter.selected.put(position, true);
        }
        // Redraws only the toggled row so that its selected look updates.
        adapter.notifyItemRangeChanged(position, 1);

        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Created in onCreateView. actionMode is null whenever no contextual bar is shown, and each
     * handler below sets it back to null after finishing it.
     */
    public ActionModeCallback actionModeCallback;
    public ActionMode actionMode;

    @Override
    public void onResume() {
        super.onResume();
        // The first poll runs one second after resume; after that, each run posts the next one.
        handler.postDelayed(pollRunnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still waiting for binListReady sees this flag and leaves its wait loop.
        cancelled = true;
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Static pass-throughs that the dialog listeners call with BinFragment.this.
     */
    public static void callEmptyBin(BinFragment fragment) {
        fragment.emptyBin();
    }

    public static void callDeleteSelected(BinFragment fragment) {
        fragment.deleteSelected();
    }

    public static boolean callRestoreSelected(BinFragment fragment) {
        return fragment.restoreSelected();
    }

    /**
     * The dialog cannot be dismissed from outside, so only its two buttons close it. Both finish
     * the action mode, and onDestroyActionMode then clears the selection.
     */
    public final void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deleted_files)
                .setMessage(getResources().getString(R.string.delete_files_caution))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callDeleteSelected(BinFragment.this);
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }
                        Toast.makeText(getActivity(), R.string.delete_success_toast, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public final void showRestoreConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.restore_files)
                .setMessage(getResources().getString(R.string.restore_files_message))
                .setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The success toast appears only when every selected entry was restored.
                        // Either way the action mode ends.
                        boolean restored = callRestoreSelected(BinFragment.this);
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }
                        if (restored) {
                            Toast.makeText(getActivity(), R.string.restore_files_success_message, Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Drives the contextual bar. Each action first stores mode in actionMode so the dialog
     * handlers can finish it later.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_menu_bin_cab, menu);
            menu.findItem(R.id.menu_share_multiple)
                    .getIcon()
                    .setTint(getResources().getColor(R.color.textColorLightDefault));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delte:
                    actionMode = mode;
                    showDeleteConfirm();
                    return true;
                case R.id.menu_restore:
                    actionMode = mode;
                    showRestoreConfirm();
                    return true;
                case R.id.menu_share_multiple:
                    actionMode = mode;
                    shareSelected();
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }
                    return true;
                case R.id.menu_select_all:
                    actionMode = mode;
                    // Marks every adapter position, so the title shows the full count. For
                    // example, 7 rows give the title "7".
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.selected.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                    int count = adapter.selected.size();
                    actionMode.setTitle(String.valueOf(count));
                    actionMode.invalidate();
                    return true;
                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether through a button or the system back, so the
            // selection never outlives the bar.
            adapter.selected.clear();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // settings must be set first, because sortOrder and the activation banner below both read
        // it.
        settings = ((App) getActivity().getApplicationContext()).getPreferences();
        this.rootView = inflater.inflate(R.layout.fragment_bin, container, false);
        sortOrder = settings.getCounterA();

        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BinAdapter((MainActivity) getActivity(), this, items, BinFragment.this);
        recyclerView.setAdapter(adapter);
        actionModeCallback = new ActionModeCallback();

        activateLayout = rootView.findViewById(R.id.ll_activateBin);
        activateButton = rootView.findViewById(R.id.button_activateBin);

        // The activation banner shows only while notifications are disabled.
        activateLayout.setVisibility(settings.isNotifyEnabled() ? View.GONE : View.VISIBLE);

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the enabled flag, closes every activity in the task, then starts
                // MainActivity in a new task so that the app comes back with the setting applied.
                settings.setNotifyEnabled(true);

                try {
                    Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }

                getActivity().finishAffinity();

                try {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out);
                    BinFragment.this.startActivity(
                            new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK),
                            options.toBundle()
                    );
                } catch (Throwable ignored) {
                }
            }
        });

        // Each view creation starts its own first load, apart from the poll.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onItemSelected(int position) {
        toggleSelection(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 matches the one openDetail uses.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {

            if(adapter != null){
                // DetailActivity returns the row to drop under "removal_bin". The same index is
                // removed from the adapter and from items so they stay aligned.
                int clickedIndex = data.getIntExtra("removal_bin", -1);
                adapter.removeItem(clickedIndex);
                items.remove(clickedIndex);
            }
        }
    }

    @Override
    public void onItemClicked(int position, ListItemHolder holder, FileEntry item) {
        // While the contextual bar is showing, taps change the selection instead of opening the
        // detail screen.
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            openDetail(holder, item, position);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void openDetail(ListItemHolder holder, FileEntry item, int position) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);

        intent.putExtra("item", item);
        // The position is sent as a String, not as an int extra.
        intent.putExtra("position", Integer.toString(position));

        // The icon, name, size and time views are paired with their transition names for the
        // shared-element animation into DetailActivity.
        Pair[] sharedElements = new Pair[]{
                new Pair<>(holder.icon, ViewCompat.getTransitionName(holder.icon)),
                new Pair<>(holder.nameText, ViewCompat.getTransitionName(holder.nameText)),
                new Pair<>(holder.sizeText, ViewCompat.getTransitionName(holder.sizeText)),
                new Pair<>(holder.timeText, ViewCompat.getTransitionName(holder.timeText))};


        startActivityForResult(intent, 999, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedElements).toBundle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_bin, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_empty_bin:
                // The confirm dialog appears only when the list has entries; otherwise a toast
                // says there is nothing to empty.
                if (items != null && !items.isEmpty()) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.empty_restore_bin)
                                .setMessage(getResources().getString(R.string.empty_restore_bin_message))
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        callEmptyBin(BinFragment.this);
                                        Toast.makeText(getActivity(), R.string.empty_bin_success_toast, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();

                                        // Starts a load at once. Because emptyBin cleared
                                        // App.binListReady, the task waits in doInBackground until
                                        // the list is rebuilt.
                                        needsRefresh = true;
                                        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .setCancelable(false)
                                .show();
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        Toast.makeText(getActivity(), R.string.empty_bin_nothing_toast, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }
                }
                return true;
            case R.id.menu_sort_type:
                // Sort options act only when notifications are enabled. The codes are 0 date, 1
                // size, 2 name, 3 folder and 4 type. A reload runs only if the list has entries;
                // while a load runs, the poll reloads once it ends.
                if (settings.isNotifyEnabled()) {
                    sortOrder = 4;
                    settings.setCounterA(sortOrder);
                    if (loading) {
                        reloadRequested = true;
                    } else if (items != null && !items.isEmpty()) {
                        needsRefresh = true;
                        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                return true;
            // Same steps as menu_sort_type with code 2. The following cases differ only in the
            // code they save.
            case R.id.menu_sort_name:
                if (settings.isNotifyEnabled()) {
                    sortOrder = 2;
                    settings.setCounterA(sortOrder);
                    if (loading) {
                        reloadRequested = true;
                    } else if (items != null && !items.isEmpty()) {
                        needsRefresh = true;
                        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                return true;
            case R.id.menu_sort_size:
                if (settings.isNotifyEnabled()) {
                    sortOrder = 1;
                    settings.setCounterA(sortOrder);
                    if (loading) {
                        reloadRequested = true;
                    } else if (items != null && !items.isEmpty()) {
                        needsRefresh = true;
                        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                return true;
            case R.id.menu_sort_date:
                if (settings.isNotifyEnabled()) {
                    sortOrder = 0;
                    settings.setCounterA(sortOrder);
                    if (loading) {
                        reloadRequested = true;
                    } else if (items != null && !items.isEmpty()) {
                        needsRefresh = true;
                        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                return true;
            case R.id.menu_sort_folder:
                if (settings.isNotifyEnabled()) {
                    sortOrder = 3;
                    settings.setCounterA(sortOrder);
                    if (loading) {
                        reloadRequested = true;
                    } else if (items != null && !items.isEmpty()) {
                        needsRefresh = true;
                        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    /**
     * Reads App.pendingItems on the thread-pool executor. items, then the adapter through
     * BinListRefresher, take the result on the UI thread.
     */
    public final class LoadTask extends AsyncTask<Void, Integer, String> {
        // Outer fragment, read by BinListRefresher.
        final BinFragment fragment = BinFragment.this;
        // Filled in the background; items takes it on the UI thread once the load ends.
        final List<FileEntry> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // cancelled is reset so that an earlier onPause does not end this load. The list is emptied
            // before the background step refills it.
            loadComplete = false;
            cancelled = false;
            progressBar.setVisibility(View.VISIBLE);
            activateLayout.setVisibility(settings.isNotifyEnabled() ? View.GONE : View.VISIBLE);

            // Set before the background step starts, so a poll tick or sort option during the load
            // only requests a reload.
            loading = true;
            loadedCount = 0;
            if (items != null) {
                items.clear();
            }

            emptyView.setText(R.string.loading);
            AppHelper.startBlinkAnimation(emptyView);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // All four conditions must hold; otherwise loaded stays empty and the list shows
                // no entries.
                if (settings.isNotifyEnabled() && getActivity() != null && !settings.getLastPath().isEmpty() && App.pendingItems != null) {

                    // Wait until the scan results are available or the fragment is paused.
                    while (!App.binListReady) {
                        // Each pass rechecks cancelled, so onPause ends the wait even if
                        // binListReady never turns true.
                        if (cancelled) break;
                    }
                    if (!cancelled) {

                        if (needsRefresh) {
                            // The flag is cleared before sorting, so each requested refresh sorts
                            // once.
                            needsRefresh = false;
                            Utils.sortPendingItems(settings, sortOrder);
                        }

                        for (int i = 0; i < App.pendingItems.size(); i++) {
                            try {
                                FileEntry item = App.pendingItems.get(i);
                                // Only entries with a positive size are shown. An entry of size 0
                                // or less takes the branch below.
                                if (item.sizeBytes > 0) {

                                    item.updateLabel(settings);
                                    // The contains check keeps an entry that appears twice in
                                    // pendingItems from being listed twice, using FileEntry's
                                    // equality.
                                    if (!loaded.contains(item)) {
                                        loaded.add(item);
                                    }
                                } else {
                                    // An empty entry is removed and a fresh reload is requested.
                                    FileEntry.deleteRecursive(item.absolutePath);
                                    App.binRebuildRequested = true;
                                    App.binListReady = false;
                                    reloadRequested = true;
                                    needsRefresh = true;
                                    // The rest of the entries are skipped in this round. The poll
                                    // reloads them once binListReady is true again.
                                    return "";
                                }

                            } catch (Exception ignored) {
                            }

                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBar.setVisibility(View.GONE);
                try {
                    emptyView.getAnimation().cancel();
                } catch (Exception ignored) {
                }
                emptyView.setAlpha(1);
                // The empty message follows App.pendingItems, not loaded.
                if (App.pendingItems.isEmpty()) {
                    emptyView.setText(R.string.empty_bin);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setText("");
                    emptyView.setVisibility(View.GONE);
                }
                needsRefresh = false;
                // items gets its final contents here on the UI thread, replacing the list that
                // onPreExecute cleared.
                items.clear();
                items.addAll(loaded);
                try {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                    // refresher at once. This refills the adapter before loading is cleared.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new BinListRefresher(LoadTask.this));
                } catch (Exception ignored) {
                }
                // Once this is false, the next poll tick may start the reload that was requested
                // during this load.
                loading = false;
                loadComplete = true;
                if (!settings.isNotifyEnabled()) {
                    emptyView.setVisibility(View.GONE);
                    activateLayout.setVisibility(View.VISIBLE);
                } else {
                    activateLayout.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                // A failure anywhere above goes to c_2.a().a(e) instead of escaping onPostExecute.
                c_2.a().a(e);
            }

            super.onPostExecute(result);
        }
    }
}
