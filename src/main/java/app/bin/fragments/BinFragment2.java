/*
 * Shows the files in the bin history as a list and lets the user sort them, select rows in an
 * action mode, share or delete them, or open one in a detail screen. LoadBinTask reads the history
 * off the UI thread, drops empty files and sorts on request. It then hands the result to items
 * and, through AdapterRefresher, to the adapter. The loading flag and the static reloadRequested
 * and sortRequested flags tie the menu, the load task and a one-second poll together: a request
 * made while a load runs waits until the poll sees loading cleared. The chosen sort key is stored
 * in the preferences so later loads reuse it.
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

import androidx.core.view.ViewCompat;

import app.archive.adapter.RestoredAdapter;
import app.files.info.DetailItemHolder;
import app.files.info.FileInfo;
import app.prefs.AppPrefs;
import app.scan.AppHelper;
import app.scan.ScanItemComparator;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.DetailRestoreBinActivity;
import com.landario.recoverbin.ui.activities.RestoredActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BinFragment2 extends Fragment implements RestoredAdapter.RestoredItemListener {

    /**
     * True from onPreExecute until the end of onPostExecute; while it is set, sort picks and the
     * poll start no other load.
     */
    public boolean loading = false;
    public AppPrefs binStore;
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * Set by onPause and cleared when a load starts; a background pass that finds it set skips
     * reading the history.
     */
    public boolean paused = false;
    public ActionMode actionMode;
    public ActionModeCallback actionModeCallback;
    public View rootView;
    public RecyclerView recyclerView;
    public RestoredAdapter adapter;
    public int loadIndex;
    /**
     * Passed to the adapter constructor and refilled by each load; positions in it are the row
     * positions used for selection, deletion and sharing.
     */
    public List<FileInfo> items = new ArrayList<>();

    public LinearLayout activateBinLayout;
    /**
     * Sort key 0 to 4 handed to ScanItemComparator; the menu maps date, size, name, folder and
     * type to these values in that order.
     */
    public int sortType = 0;
    /**
     * Static, so these flags are shared by every instance of this fragment. The load task sets
     * both when it prunes an empty file; a sort picked during a load sets reloadRequested.
     */
    public static boolean reloadRequested = false;
    public static boolean sortRequested = false;
    /**
     * Created with no looper argument, so it posts to the thread that builds the fragment; the
     * poll runs through it.
     */
    public Handler handler = new Handler();
    // Checks once a second whether a reload of the bin was requested.
    public Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            // Acts only once the view exists and no load is active, so a request made during a
            // load waits for that load to end.
            if (BinFragment2.reloadRequested && recyclerView != null && loading == false) {
                reloadRequested = false;
                // Forces the next load to sort, using the sort key reread from the preferences,
                // where the menu stored it.
                BinFragment2.sortRequested = true;
                sortType = binStore.getRestoredCount();
                new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            // Reposts itself unconditionally, so the poll keeps running every 1000 ms until onPause
            // removes it.
            handler.postDelayed(_runnable, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences come from the App object; they hold the bin history and the stored sort
        // key read just below.
        binStore = ((App) getActivity().getApplicationContext()).getPreferences();
        rootView = inflater.inflate(R.layout.fragment_bin, container, false);

        sortType = binStore.getRestoredCount();

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager managerA = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(managerA);

        // The adapter gets this fragment as its listener, so taps and selections arrive in
        // onItemClicked and onItemSelected.
        adapter = new RestoredAdapter(((RestoredActivity) getActivity()), BinFragment2.this, items, BinFragment2.this);
        recyclerView.setAdapter(adapter);

        actionModeCallback = new ActionModeCallback();

        activateBinLayout = (LinearLayout)rootView.findViewById(R.id.ll_activateBin);
        Button activateBinButton = (Button) rootView.findViewById(R.id.button_activateBin);

        activateBinLayout.setVisibility(View.GONE);


        // First load; it sorts only if sortRequested is already set, because this path does not
        // set it.
        new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        return this.rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the one-second reload poll; onPause removes it again.
        handler.postDelayed(_runnable, 1000);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
        // Stops the poll, so no reload starts while the fragment is not resumed.
        handler.removeCallbacks(_runnable);
    }

    @Override
    public void onItemSelected(int position) {
        toggleSelection(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 959 is the request code openDetail uses; the detail screen returns the position of the
        // row to drop under restore_removal_bin.
        if (requestCode == 959 && resultCode == Activity.RESULT_OK && adapter != null) {
            int i = data.getIntExtra("restore_removal_bin", -1);
            // Removes the row from the adapter and from items so that both stay aligned by
            // position.
            adapter.removeItem(i);
            items.remove(i);
        }
    }

    @Override
    public void onItemClicked(int position, DetailItemHolder holderA, FileInfo file) {
        // While the action mode is open, a tap toggles the row instead of opening it.
        if (this.actionMode != null) {
            toggleSelection(position);
            return;
        }
        openDetail(holderA, file, position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater infladore) {
        infladore.inflate(R.menu.fragment_menu_bin, menu);
        // The empty-bin entry of this menu stays hidden in this fragment.
        menu.findItem(R.id.menu_empty_bin).setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The first toggled row creates actionMode. A key present in selected means the row is
     * selected. Selecting rows 2 and 5 passes "2" to setTitle().
     */
    public final void toggleSelection(int position) {
        if (this.actionMode == null) {
            this.actionMode = ((RestoredActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
        }
        if (this.adapter.selected.get(position, false)) {
            this.adapter.selected.delete(position);
        } else {
            this.adapter.selected.put(position, true);
        }
        // Redraws only the toggled row.
        this.adapter.notifyItemRangeChanged(position, 1);
        int currentSelectCount = this.adapter.getSelectedCount();

        // Deselecting the last row closes the action mode; otherwise the title shows the count and
        // the menu is asked to refresh.
        if (currentSelectCount == 0) {
            this.actionMode.finish();
            this.actionMode = null;
        } else {
            this.actionMode.setTitle(String.valueOf(currentSelectCount));
            this.actionMode.invalidate();
        }
    }

    public void finishActionMode() {
        if(this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }
    }

    /**
     * Deletes each selected file and its thumbnail from disk, drops its path from the history and
     * removes its row. Walking from the last selected entry means that, when positions are
     * ascending, each removal leaves the positions still to be handled in place; with rows 2 and 5
     * selected, row 5 goes first, then row 2. A failure on one row skips that row and the loop
     * goes on.
     */
    public final void deleteSelected() {
        try {
            List<Integer> list = this.adapter.getSelectedItems();
            for (int i = list.size() - 1; i >= 0; i--){
                try {
                    int position = list.get(i);
                    FileInfo fileInfo = this.items.get(position);
                    FileInfo.deleteRecursively(fileInfo.path);
                    binStore.removeFromHistory(fileInfo.path);

                    File file = new File(fileInfo.path);
                    // Thumbnails sit under App.thumbnailDir under the file's bare name.
                    File thumb = new File(App.thumbnailDir, file.getName());
                    if (thumb.exists()) {
                        FileInfo.deleteRecursively(thumb.getAbsolutePath());
                    }

                    adapter.removeItem(position);
                    items.remove(position);
                } catch (Exception exxx) {}
            }
            this.adapter.notifyDataSetChanged();
        }catch (Exception eee) {}
    }

    /**
     * Collects the paths of the selected rows in reverse order and shares them in one call; rows
     * that fail to resolve are skipped, and nothing is shared when none resolve.
     */
    public final void shareSelected() {
        try {
            List<Integer> list = this.adapter.getSelectedItems();

            List<String> paths = new ArrayList<String>();
            for (int i = list.size() - 1; i >= 0; i--){
                try {
                    int position = list.get(i);
                    FileInfo fileInfo = this.items.get(position);
                    paths.add(fileInfo.path);
                } catch (Exception exxx) {}
            }

            if (!paths.isEmpty()){FileInfo.shareFiles(getActivity(), paths);}
        }catch (Exception eee) {}
    }

    /**
     * Not cancelable, so only its buttons close the dialog; both buttons end the action mode, and
     * only the positive one deletes.
     */
    public final void showDeleteConfirmDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleted_files)
                .setMessage(getResources().getString(R.string.delete_files_caution))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BinFragment2.this.deleteSelected();

                        if (BinFragment2.this.actionMode != null) {
                            BinFragment2.this.actionMode.finish();
                            BinFragment2.this.actionMode = null;
                        }
                        Toast.makeText(BinFragment2.this.getActivity(), R.string.delete_success_toast, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (BinFragment2.this.actionMode != null) {
                            BinFragment2.this.actionMode.finish();
                            BinFragment2.this.actionMode = null;
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item stores its key and then either leaves the reload to the poll while a load
        // runs or reloads at once. With an empty list nothing reloads, but the stored key applies
        // to the next load.
        switch (item.getItemId()) {
            case R.id.menu_sort_date:
                binStore.setRestoredCount(0);
                sortType = 0;
                // While a load runs, the poll reloads once it ends.
                if (loading) {
                    reloadRequested = true;
                } else if (items != null && !items.isEmpty()) {
                    sortRequested = true;
                    new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return true;
            case R.id.menu_sort_size:
                binStore.setRestoredCount(1);
                sortType = 1;
                if (loading) {
                    reloadRequested = true;
                } else if (items != null && !items.isEmpty()) {
                    sortRequested = true;
                    new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return true;

            case R.id.menu_sort_name:
                binStore.setRestoredCount(2);
                sortType = 2;
                if (loading) {
                    reloadRequested = true;
                } else if (items != null && !items.isEmpty()) {
                    sortRequested = true;
                    new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return true;

            case R.id.menu_sort_folder:
                binStore.setRestoredCount(3);
                sortType = 3;
                if (loading) {
                    reloadRequested = true;
                } else if (items != null && !items.isEmpty()) {
                    sortRequested = true;
                    new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return true;

            case R.id.menu_sort_type:
                binStore.setRestoredCount(4);
                sortType = 4;
                if (loading) {
                    reloadRequested = true;
                } else if (items != null && !items.isEmpty()) {
                    sortRequested = true;
                    new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return true;

            default:
                break;
        }
        // Items not handled here fall through to the default handling.
        return false;
    }

    /**
     * Opens the detail screen for one row, passing the file and its position as a string; the
     * position comes back in onActivityResult. The row's four views become shared elements,
     * matched by their transition names.
     */
    public void openDetail(DetailItemHolder holderA, FileInfo file, int position) {
        Intent intent = new Intent(getActivity(), DetailRestoreBinActivity.class);
        intent.putExtra("item", file);
        intent.putExtra("position", Integer.toString(position));
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this.getActivity(), new Pair[]{
                new Pair(holderA.icon, ViewCompat.getTransitionName(holderA.icon)),
                new Pair(holderA.nameText, ViewCompat.getTransitionName(holderA.nameText)),
                new Pair(holderA.sizeText, ViewCompat.getTransitionName(holderA.sizeText)),
                new Pair(holderA.timeText, ViewCompat.getTransitionName(holderA.timeText))
        }).toBundle();
        this.startActivityForResult(intent, 959, options);
    }

    /**
     * Reads the bin history on the thread pool; items, then the adapter, take the result on the
     * UI thread once done.
     */
    public final class LoadBinTask extends AsyncTask<Void, Void, String> {
        // Lets the adapter refresher reach the fragment that started this task.
        public final BinFragment2 fragment = BinFragment2.this;
        // Filled in the background; items takes it on the UI thread once the load ends.
        public final List<FileInfo> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Cleared here so that a pause before this load does not stop it from reading the
            // history.
            paused = false;
            progressBar.setVisibility(View.VISIBLE);
            activateBinLayout.setVisibility(View.GONE);
            loading = true;
            loadIndex = 0;
            if (items != null){
                items.clear();
            }
            emptyView.setText(R.string.loading);
            AppHelper.startBlinkAnimation(emptyView);
            super.onPreExecute();
        }


        @Override
        public String doInBackground(Void... params) {
            try {
                List<String> pathList = binStore.getHistory();

                // Nothing is read if the fragment has lost its activity, the history is empty, or
                // the fragment paused after onPreExecute.
                if (getActivity() != null && !pathList.isEmpty()) {
                    if (!paused){
                        for (int i = 0; i < pathList.size(); ++i) {
                            try {
                                File file = new File(pathList.get(i));
                                if (file.exists()){
                                    FileInfo fileItem = new FileInfo(binStore, file);
                                    // A file of size zero or less is deleted and dropped from the
                                    // history, and the load stops early. Rows read so far are
                                    // still shown, and the flags set here make the poll run a
                                    // sorted reload. For a history of a, b and c where b is empty,
                                    // this load shows a alone and the next one shows a and c.
                                    if (fileItem.size <= 0){
                                        FileInfo.deleteRecursively(fileItem.path);
                                        binStore.removeFromHistory(fileItem.path);
                                        reloadRequested = true;
                                        sortRequested = true;
                                        return "";
                                    }
                                    fileItem.updateSectionLabel(binStore);
                                    // Skips a file already in loaded, as judged by FileInfo's
                                    // equals.
                                    if (!loaded.contains(fileItem)) {
                                        loaded.add(fileItem);
                                    }
                                }
                            } catch (Exception ignored){}
                        }
                        // Sorts by sortType only on request; the flag is then cleared, so a later
                        // plain load keeps the history order.
                        if (!loaded.isEmpty() && sortRequested){
                            AppPrefs sPrefs = binStore;
                            int i = sortType;
                            List<FileInfo> sList = loaded;
                            if (sList != null && !sList.isEmpty()) {
                                ScanItemComparator cSort = new ScanItemComparator(i, sPrefs);
                                Collections.sort(sList, cSort);
                            }
                        }
                        sortRequested = false;
                    }
                }
            } catch (Exception exx){}
            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            try{
                progressBar.setVisibility(View.GONE);
                // getAnimation returns null when no animation is set; the catch covers that case
                // and any failure to cancel.
                try {
                    emptyView.getAnimation().cancel();
                } catch (Exception ignored) {  }
                // Restores full opacity in case the blink animation left the view partly
                // transparent.
                emptyView.setAlpha(1.0f);
                // items takes the new list only here, on the UI thread; the background pass never
                // touches items.
                items.clear();
                items.addAll(loaded);

                if (items.isEmpty()){
                    emptyView.setText(R.string.empty_archive);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setText("");
                    emptyView.setVisibility(View.GONE);
                }

                // Cleared again because an early return leaves it set; the poll sets it anew
                // before it reloads.
                sortRequested = false;

                try {
                    if (getActivity() != null){
                        // Runs at once if already on the UI thread, copying items into the
                        // adapter's list and redrawing every row.
                        getActivity().runOnUiThread(new AdapterRefresher(LoadBinTask.this));
                    }
                } catch (Exception eex) {}

                // Cleared last, so the poll starts no new load until this result has been applied.
                loading = false;
                activateBinLayout.setVisibility(View.GONE);
            } catch (Throwable th) {
                c.d.b.i.c_2.a().a(th);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Menu of the selection mode: share, delete and select all act on adapter.selected, while the
     * restore entry is hidden and only ends the mode.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_menu_bin_cab, menu);
            android.graphics.drawable.Drawable shareIcon = menu.findItem(R.id.menu_share_multiple).getIcon();
            // Tints the share icon with the light text color.
            shareIcon.setTint(getResources().getColor(R.color.textColorLightDefault));
            menu.findItem(R.id.menu_restore).setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports the menu as unchanged whenever invalidate asks for a
            // refresh.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_restore:
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }
                    return true;

                case R.id.menu_share_multiple:
                    // Share closes the mode right after sharing; delete leaves it open until a
                    // dialog button ends it.
                    actionMode = mode;
                    shareSelected();
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }
                    return true;

                case R.id.menu_delte:
                    actionMode = mode;
                    showDeleteConfirmDialog();
                    return true;

                case R.id.menu_select_all:
                    actionMode = mode;
                    // Marks positions 0 up to getItemCount() exclusive. The title shows the resulting
                    // key count.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.selected.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                    int selectedCount = adapter.selected.size();
                    actionMode.setTitle(String.valueOf(selectedCount));
                    actionMode.invalidate();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the mode ends, the selection is cleared, every row is redrawn and the
            // fragment drops its handle to the mode.
            adapter.selected.clear();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    }
}
