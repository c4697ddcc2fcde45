/*
 * Shows one category of archived files (picked by an integer type) in a three-column grid, with
 * full-width date header rows between groups of files. Files come in through addItem, and
 * refreshList copies them into the adapter. The per-type file count is written into the shared
 * ArchivedFragment.tabCounts array and pushed to the parent listener. Tapping a file opens a
 * detail screen whose result can remove that file. Once a selection starts, a contextual action
 * mode lets the user delete, restore, share or select all files. Each of those goes through a
 * confirmation dialog where needed, then finishes the mode, which clears the selection.
 */
package app.archive.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.recoverbin.utils.Utils;

import app.archive.adapter.ArchiveAdapter;
import app.files.info.GridItemHolder;
import app.files.info.LabelItem;
import app.files.info.ListItem;
import app.files.info.RecycledFile;
import app.prefs.AppPrefs;
import app.scan.AppHelper;

import c.d.b.i.c_2;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.DetailArchiveActivity;
import com.landario.recoverbin.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveFragment extends Fragment implements ArchiveAdapter.SelectionListener {

    public RecyclerView recyclerView;
    public ArchiveAdapter adapter;
    public ActionMode actionMode;
    /**
     * Category code read from the "type" argument. acceptFile maps 1 to images, 2 to video, 3 to
     * audio, 4 to names ending ".pdf" and 5 to compressed files; any other value accepts nothing.
     */
    public int archiveType = 1;

    public TextView emptyView;
    /**
     * Rows in display order, date LabelItem headers mixed with RecycledFile entries; addItem
     * builds it and refreshList copies it into the adapter.
     */
    public List<ListItem> items = new ArrayList<>();
    /**
     * One entry per header inserted into items, so items.size() - headers.size() is the number of
     * files and headers.size() is the offset from a file's position to its index in items.
     */
    public List<LabelItem> headers = new ArrayList<>();
    public ActionModeCallback actionCallback;
    public ProgressBar progressBar;
    public int pendingCount = 0;
    public Button activateButton;
    public LinearLayout activateLayout;
    public AppPrefs settings;
    public View rootView;
    /**
     * Parent that owns the tab counts and the scan; it is null when the fragment is built through
     * the no-argument constructor, as the framework does on recreation, so every use checks for
     * null or is wrapped in a catch.
     */
    public ArchivedFragment listener;

    public ArchiveFragment(){}

    public ArchiveFragment(ArchivedFragment listener){
        this.listener = listener;
    }

    /**
     * Stores the category in the arguments bundle so onCreateView can read it back; the listener
     * is only held in a field.
     */
    public static ArchiveFragment newInstance(int param1, ArchivedFragment listener) {
        ArchiveFragment fragment = new ArchiveFragment(listener);
        Bundle args = new Bundle();

        args.putInt("type", param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = ((App)getActivity().getApplicationContext()).getPreferences();

        rootView = inflater.inflate(R.layout.fragment_type_archive, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        Bundle b = getArguments();
        // A missing arguments bundle throws here and falls back to type 1, the image category.
        try {
            this.archiveType = b.getInt("type", 1);
        }
        catch (Exception ex)
        {
            archiveType = 1;
        }
        actionCallback = new ActionModeCallback();

        emptyView = rootView.findViewById(R.id.empty_view);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Three spans per row: a file cell takes one span and a row of view type 0 takes all
        // three, so headers always sit alone on their row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes the whole row
                if (adapter != null)
                    return adapter.getItemViewType(position) != 0 ? 1 : 3;

                return 1;
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        items = new ArrayList<>();
        // The final flag tells the adapter whether this is the PDF category, type 4.
        adapter = new ArchiveAdapter((MainActivity) getActivity(), this, items, archiveType,
                archiveType == 4, ArchiveFragment.this);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();

        activateLayout = rootView.findViewById(R.id.ll_activateBin);
        activateButton = rootView.findViewById(R.id.button_activateBin);

        // The activation banner is shown only while notifications are disabled in the preferences.
        activateLayout.setVisibility(settings.isNotifyEnabled() ? View.GONE : View.VISIBLE);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling notifications takes effect only after a restart, so all activities of
                // the task are closed and the main screen is started again in a fresh task. If
                // closing fails, the method returns without relaunching.
                try {
                    settings.setNotifyEnabled(true);
                    try{
                        Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex){}
                    getActivity().finishAffinity();
                }catch (Exception ex){
                    return;
                }
                try {
                    // Relaunch the main screen after closing all activities
                    Bundle options = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                            android.R.anim.fade_in,
                            android.R.anim.fade_out).toBundle();

                    startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP), options);
                }catch (Throwable ex){}
            }
        });
        // Puts the screen into its loading state before any file arrives through addItem.
        startLoading();

        try{
            // Only the PDF category asks the parent to start a scan when its view is created.
            if (archiveType == 4)
                listener.startScan();
        }
        catch (Exception ex) { }
        return rootView;
    }

    public class ActionModeCallback implements ActionMode.Callback {

        public ActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_menu_bin_cab, menu);

            Drawable drawable = menu.findItem(R.id.menu_share_multiple).getIcon();
            drawable.setTint(getResources().getColor(R.color.textColorLightDefault));

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change; the title and
            // invalidate calls elsewhere refresh the mode.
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


                // Only RecycledFile rows are marked, so header positions never become selected.
                // The title then shows the number of marked entries, for example 6 for two headers
                // and six files.
                case R.id.menu_select_all:
                    actionMode = mode;

                    // Every file position is marked; date header rows are not files.
                    for (int i = 0; i < adapter.getItemCount(); i++)
                        if (adapter.items.get(i) instanceof RecycledFile)
                            adapter.selected.put(i, true);

                    adapter.notifyDataSetChanged();
                    int count = adapter.selected.size();
                    actionMode.setTitle(String.valueOf(count));
                    actionMode.invalidate();

                    return true;

                case R.id.menu_share_multiple:
                    actionMode = mode;

                    // Sharing needs no confirmation, so the mode is finished right after the share
                    // request.
                    shareSelectedFiles();
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }
                    return true;
                default:
                    return false;

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every path that finishes the mode, whether after delete, restore, share, cancel or
            // an emptied selection, ends here and drops the whole selection.
            adapter.selected.clear();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    }

    public final void showDeleteConfirm() {
        // The dialog cannot be cancelled by back or an outside tap, so the action mode is finished
        // only through one of its two buttons.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleted_files)
                .setMessage(getResources().getString(R.string.delete_files_caution))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runDelete(ArchiveFragment.this);
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }
                        // The success toast is shown once runDelete returns, without checking how
                        // many items were removed.
                        Toast.makeText(getActivity(), R.string.delete_success_toast, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    public static void runDelete(ArchiveFragment fragment)
    {
        fragment.deleteSelectedFiles();
    }

    /**
     * For each selected file, it records the file's path, and its thumbnail path when a thumbnail
     * exists in App.thumbnailDir, through saveRestoredPath, then removes the row from the adapter.
     * A failure on one item skips only that item.
     */
    public final void deleteSelectedFiles()
    {
        try {
            List<Integer> selectedPosition = adapter.getSelectedPositions();

            // Selected positions are walked from the end of the list, so when they are in
            // ascending order, removing a later row does not shift the positions still to be
            // handled.
            for (int i = selectedPosition.size() - 1; i >= 0; i--) {
                try {
                    Integer pos = selectedPosition.get(i);
                    if (items.get(pos) instanceof RecycledFile) {
                        RecycledFile item = (RecycledFile) items.get(pos);

                        RecycledFile.saveRestoredPath((MainActivity) getActivity(), item.path);
                        File source = new File(item.path);

                        File thumb = new File(App.thumbnailDir, source.getName());
                        if (thumb.exists()) {
                            RecycledFile.saveRestoredPath((MainActivity) getActivity(), thumb.getAbsolutePath());
                        }

                        adapter.removeItem(pos);
                    }
                } catch (Exception ex) {
                }
            }
            adapter.notifyDataSetChanged();
            // items is rebuilt from the adapter's list after the removals, so the file count in
            // updateCounts matches what is displayed.
            items.clear();
            items.addAll(adapter.items == null ? new ArrayList<>() : adapter.items);
            updateCounts();
        } catch (Exception ex) {
        }
    }

    public final void showRestoreConfirm() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restore_files)
                .setMessage(getResources().getString(R.string.restore_files_message))
                .setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean restored = runRestore(ArchiveFragment.this);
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
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    public static boolean runRestore(ArchiveFragment fragment)
    {
        return fragment.restoreSelectedFiles();
    }

    // Returns false when any selected file was not restored.
    public final boolean restoreSelectedFiles() {
        boolean restored = true;
        try {
            List<Integer> selectedPosition = adapter.getSelectedPositions();

            for (int i = selectedPosition.size() - 1; i >= 0; i--) {
                try {
                    Integer pos = selectedPosition.get(i);
                    if (items.get(pos) instanceof RecycledFile) {
                        RecycledFile item = (RecycledFile) items.get(pos);

                        if (!RecycledFile.restoreFile((MainActivity) getActivity(), item, false)) {
                            restored = false;
                            continue;
                        }
                        settings.incrementScanCount();
                        adapter.removeItem(pos);
                    }
                } catch (Exception ex) {
                    restored = false;
                }
            }
            adapter.notifyDataSetChanged();
            items.clear();
            items.addAll(adapter.items == null ? new ArrayList<>() : adapter.items);
            updateCounts();
        } catch (Exception ex) {
        }
        return restored;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Collects the paths of the selected file rows, skipping headers, and hands them to
     * RecycledFile.shareFiles only when at least one was found. Paths are added in reverse
     * selection order.
     */
    public final void shareSelectedFiles() {
        try {
            List<Integer> selectedPosition = adapter.getSelectedPositions();

            List<String> files = new ArrayList<>();
            for (int i = selectedPosition.size() - 1; i >= 0; i--) {
                try {
                    Integer pos = selectedPosition.get(i);
                    if (items.get(pos) instanceof RecycledFile) {
                        RecycledFile item = (RecycledFile) items.get(pos);

                        files.add(item.path);
                    }
                } catch (Exception ex) {
                }
            }

            if (!files.isEmpty()) {
                RecycledFile.shareFiles(getActivity(), files);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Decides whether a scanned file belongs in this category. Paths under one app's Android/data
     * folder and any path listed in thumbs are rejected first. The PDF check is a case-sensitive
     * suffix match, so ".PDF" is rejected.
     */
    public boolean acceptFile(File file, List<String> thumbs)
    {
        // Google Maps app data is never listed
        if (file.getAbsolutePath().contains("/Android/data/com.google.android.apps.maps"))
            return false;

        if (thumbs.contains(file.getAbsolutePath()))
            return false;

        switch (archiveType)
        {
            case 1: return Utils.isImage(file);
            case 2: return Utils.isVideo(file);
            case 3: return Utils.isAudio(file);
            case 4: return file.getAbsolutePath().endsWith(".pdf");
            case 5: return Utils.isCompressed(file);
            default: return false;
        }
    }

    /**
     * Resets the screen before a new load: shows the progress bar and a blinking loading text,
     * empties the rows and headers, zeroes the first four tab counts and asks the parent to redraw
     * them.
     */
    public void startLoading(){
        try {
            pendingCount = 0;

            activateLayout.setVisibility(settings.isNotifyEnabled() ? View.GONE : View.VISIBLE);

            progressBar.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.loading);
            if (items != null) {
                items.clear();
                headers.clear();
                if (adapter != null) {
                    adapter.items.clear();
                    adapter.items.addAll(new ArrayList<>());
                    adapter.notifyDataSetChanged();
                }
            }
            AppHelper.startBlinkAnimation(emptyView);

            for (int i = 0; i < 4; i++) {
                ArchivedFragment.tabCounts[i] = 0;
            }

            if (listener != null)
                listener.updateTabCounts();
        }
        catch (Exception ex){}
    }

    /**
     * Ends the loading state and shows the collected rows. It stops the blink, resets the empty
     * view to full opacity, shows the empty message only when items is empty, then replaces the
     * adapter's contents with items.
     */
    public void refreshList() {
        try {
            progressBar.setVisibility(View.GONE);

            try {
                emptyView.getAnimation().cancel();
            } catch (Exception ex) {
            }

            emptyView.setAlpha(1.0f);

            if (items.isEmpty()) {
                emptyView.setText(R.string.empty_archive);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setText("");
                emptyView.setVisibility(View.GONE);
            }

            updateCounts();
            ArchiveAdapter adapter = ((ArchiveAdapter) recyclerView.getAdapter());
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();

            // While notifications are disabled, the activation banner takes the place of the empty
            // message.
            if (!settings.isNotifyEnabled()) {
                emptyView.setVisibility(View.GONE);
                activateLayout.setVisibility(View.VISIBLE);
            } else
                activateLayout.setVisibility(View.GONE);
        }
        catch (Throwable ex)
        {
            // Any failure while refreshing is handed to c_2.a().a.
            c_2.a().a(ex);
        }
    }

    /**
     * Inserts a file at its position among files only, writing a new date header when needed.
     * Example: a file at position 0 dated A puts a header at index 0 and the file at 1. A file at
     * position 1 with date A goes to index 1+1=2. A file at position 2 with date B adds a header
     * at 2+1=3 and the file at 2+2=4. Files must arrive grouped by date, because only the last
     * header is compared.
     */
    public void addItem(RecycledFile file, int position){
        try {
            if (position == 0) {
                items.add(position + headers.size(), new LabelItem(file.dateText));
                headers.add(new LabelItem(file.dateText));
            }
            else {
                if (!headers.get(headers.size() - 1).label.equalsIgnoreCase(file.dateText)) {
                    items.add(position + headers.size(), new LabelItem(file.dateText));
                    headers.add(new LabelItem(file.dateText));
                }
            }
            items.add(position + headers.size(), file);
            updateCounts();
        }catch (Throwable ex){}
    }

    /**
     * Writes the file count, rows minus headers, into this category's tabCounts slot; for example
     * 7 rows with 2 headers give 5. Nothing is written or refreshed without a listener.
     */
    public void updateCounts(){
        if (listener != null){
            switch (archiveType){
                case 1: ArchivedFragment.tabCounts[0] = items.size() - headers.size(); break;
                case 2: ArchivedFragment.tabCounts[1] = items.size() - headers.size(); break;
                case 3: ArchivedFragment.tabCounts[2] = items.size() - headers.size(); break;
                case 4: ArchivedFragment.tabCounts[3] = items.size() - headers.size(); break;
                case 5: ArchivedFragment.tabCounts[4] = items.size() - headers.size(); break;
            }

            listener.updateTabCounts();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 990 is the one openDetail uses. The detail screen returns the index of the
        // row to drop in "removal_archive", with -1 when that extra is absent.
        if (requestCode == 990 && resultCode == Activity.RESULT_OK)
        {
            if (adapter != null)
            {
                int removePosition = data.getIntExtra("removal_archive", -1);
                adapter.removeItem(removePosition);
                items.remove(removePosition);

                try {
                    // Only the date header is left
                    if (items.size() == 1 && items.get(0) instanceof LabelItem) {
                        adapter.removeItem(0);
                        items.remove(0);
                        headers.clear();
                        updateCounts();

                        emptyView.setAlpha(1.0f);
                        emptyView.setText(R.string.empty_archive);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex){}

                updateCounts();
            }
        }
    }

    @Override
    public void onItemClick(GridItemHolder viewHolder, RecycledFile file, int position){
        // A tap toggles selection while the action mode is active and otherwise opens the detail
        // screen.
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            openDetail(viewHolder, file, position);
        }
    }

    @Override
    public void onSelectionToggled(int currentPosition)
    {
        // Called by the adapter to toggle a row; toggleSelection starts the action mode if none is
        // active.
        toggleSelection(currentPosition);
    }

    public void openDetail(GridItemHolder viewHolder, RecycledFile file, int position)
    {
        // The position is sent as a string, and the icon, type icon and size text are shared with
        // the detail screen as transition elements under their transition names.
        Intent intent = new Intent(getActivity(), DetailArchiveActivity.class);
        intent.putExtra("item", file);
        intent.putExtra("position", Integer.toString(position));

        Pair<View, String> thumbNailPair = new Pair<>(viewHolder.icon, ViewCompat.getTransitionName(viewHolder.icon));
        Pair<View, String> iconPair = new Pair<>(viewHolder.typeIcon, ViewCompat.getTransitionName(viewHolder.typeIcon));
        Pair<View, String> sizePair = new Pair<>(viewHolder.sizeText, ViewCompat.getTransitionName(viewHolder.sizeText));
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumbNailPair, iconPair, sizePair);

        // The result arrives in onActivityResult under the same 990 request code.
        startActivityForResult(intent, 990, options.toBundle());
    }

    /**
     * Starts the action mode on the first selection and flips the row's selected state. When the
     * count drops to zero, the mode is finished, which clears the selection through
     * onDestroyActionMode; otherwise the title shows the new count.
     */
    public final void toggleSelection(int pos) {
        if (actionMode == null)
            actionMode = ((MainActivity) getActivity()).startSupportActionMode(actionCallback);

        if (adapter.selected.get(pos, false)) {
            adapter.selected.delete(pos);
        } else {
            adapter.selected.put(pos, true);
        }
        // Only the toggled row is redrawn, not the whole list.
        adapter.notifyItemRangeChanged(pos, 1);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
