/*
 * Shows one tab of restored files, picked by type, as a three-column grid of date headers and file
 * thumbnails. LoadFilesTask walks the base directory on a worker thread, keeps files that pass
 * matchesFilter, sorts them newest first and builds items through addFileItem; RefreshUiRunnable
 * then copies items into the adapter. A one-second poll, live between onResume and onPause, starts
 * a new load when the shared static reload counter differs from this tab's own count. A long press
 * starts an action mode whose selection can be deleted from storage or shared, and a tap opens a
 * detail screen whose result can remove one row.
 */
package app.archive.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import com.landario.recoverbin.utils.Utils;

import app.archive.adapter.RestoredFilesAdapter;
import app.files.info.BasicFileInfo;
import app.files.info.LabelItem;
import app.files.info.ListItem;
import app.files.info.ThumbGridHolder;
import app.prefs.AppPrefs;
import app.scan.AppHelper;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.DetailRestoreActivity;
import com.landario.recoverbin.ui.activities.RestoredActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoredFilesFragment extends Fragment implements RestoredFilesAdapter.Listener
{
	/**
	 * A reload request shared by all tabs; the first poll that sees it true clears it and
	 * increments reloadRequests. onCreateView and onPreExecute also clear it.
	 */
	public static boolean reloadPending = false;
	/** Counts the requests taken from reloadPending; each tab reloads once for every one. */
	public static int reloadRequests = 0;
	/**
	 * Starts equal to the shared count, so a new tab ignores requests made before it existed; the
	 * poll reloads whenever the two differ.
	 */
	public int reloadsDone = reloadRequests;
	public View rootView;
	public AppPrefs prefs;
	/**
	 * Set in onPause and cleared in onPreExecute; while true, doInBackground skips the scan and
	 * items keeps its previous rows.
	 */
	public boolean paused = false;
	public int type = 1;
	public RestoredFilesAdapter adapter;
	public RecyclerView recyclerView;
	/**
	 * True from onPreExecute until the end of onPostExecute; the poll waits for it to clear.
	 */
	public boolean loading = false;
	/**
	 * Display rows: a LabelItem before each run of files with the same date text, followed by
	 * those files.
	 */
	public List<ListItem> items = new ArrayList<>();
	public List<LabelItem> headers = new ArrayList<>();
	public Handler handler = new Handler();
	public ProgressBar progressBar;
	public int visibleCount = 0;
	public RestoredPagerFragment pager;
	public boolean scanning;
	public TextView emptyView;
    public ActionMode actionMode;
    public SelectionCallback selectionCallback;
	public RestoredFilesFragment() {}
	/**
	 * Re-posts itself every second while resumed. The recyclerView check waits for the view, the
	 * !loading check avoids overlapping loads, and reloadsDone is updated before the task starts
	 * so one request gives one load per tab.
	 */
	public Runnable pollRunnable = new Runnable() {
		@Override
		public void run()
		{
			// The first tab to poll turns a requested reload into a count, so every tab sees it.
			if (reloadPending)
			{
				reloadPending = false;
				reloadRequests++;
			}
			if (reloadsDone != reloadRequests && recyclerView != null && !loading)
			{
				reloadsDone = reloadRequests;
				new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// reschedule itself
			handler.postDelayed(this, 1000);
		}
	};
	/**
	 * The pager lives only in this field, not in the arguments; with the no-argument constructor
	 * it stays null and notifyCountsChanged does nothing.
	 */
	public RestoredFilesFragment(RestoredPagerFragment pager)
	{
		this.pager = pager;
	}

	/**
	 * The type travels in the arguments bundle and is read back in onCreateView, defaulting to 1.
	 */
	public static RestoredFilesFragment newInstance(int type, RestoredPagerFragment pager)
	{
		RestoredFilesFragment frag = new RestoredFilesFragment(pager);
		Bundle args = new Bundle();
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;
	}

	public ArrayList<File> foundFiles=new ArrayList<>();
	public List<BasicFileInfo> files = new ArrayList<>();
	public List<String> excludedPaths = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		reloadPending = false;
		prefs = ((App) getActivity().getApplicationContext()).getPreferences();
		rootView = inflater.inflate(R.layout.fragment_restored, container, false);
		progressBar = rootView.findViewById(R.id.progressBar);
		type = getArguments().getInt("type", 1);

        selectionCallback = new SelectionCallback();
		emptyView = rootView.findViewById(R.id.empty_view);
		recyclerView = rootView.findViewById(R.id.recyclerView);


		GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				RestoredFilesAdapter a = adapter;
				if (a != null)
				{
					// Reads the adapter field on each call, because this lookup is installed
					// before the adapter exists.
					switch (a.getItemViewType(position))
					{
						case 0:
							return 3; // view type 0 spans the whole row
						default:
							return 1; // 1 column for each item
					}
				}
				return 1; // default when adapter not ready
			}
		});
		recyclerView.setLayoutManager(manager);


		items = new ArrayList<>();
		adapter = new RestoredFilesAdapter((RestoredActivity) getActivity(), this, items, type, type == 4, this);

		recyclerView.setAdapter(adapter);


		recyclerView.getAdapter().notifyDataSetChanged();

	    new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return rootView;
	}

    /**
     * Deletes each selected file and its same-named thumbnail from disk and removes its row from
     * the adapter. Positions are walked from last to first so each removal only shifts later rows,
     * assuming getSelectedPositions is ascending; an item that throws is skipped.
     */
    public final void removeSelectedFromStorage() {
        try {
            List<Integer> selectedPositions = adapter.getSelectedPositions();

            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                try {
                    int position = selectedPositions.get(i);
                    // items is not touched inside the loop, so it still indexes the rows as they
                    // were before any removal.
                    ListItem item = items.get(position);

                    if (item instanceof BasicFileInfo) {
                        BasicFileInfo fileToDelete = (BasicFileInfo) item;

                        // Delete file and thumbnail
                        BasicFileInfo.deleteRecursively(fileToDelete.absolutePath);
                        File file = new File(fileToDelete.absolutePath);
                        File thumbFile = new File(App.thumbnailDir, file.getName());
                        if (thumbFile.exists()) {
                            BasicFileInfo.deleteRecursively(thumbFile.getAbsolutePath());
                        }

                        // Remove from the adapter itself
                        adapter.removeItem(position);

                    }
                } catch (Exception e) {
                    // Skip item
                }
            }

            // One single UI update
            adapter.notifyDataSetChanged();

            // Sync the local list with the adapter's
            items.clear();
            // items is rebuilt from the adapter's list so both hold the same rows; a null adapter
            // list leaves items empty.
            items.addAll(adapter.items == null ? new ArrayList<>() : adapter.items);

            // Update tab counts
            notifyCountsChanged();

        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * Depth-first walk that appends each matching file under dir to foundFiles; recursive calls
     * share that field, so their return value is not used. A directory that cannot be listed
     * (null) or is empty adds nothing.
     */
    public final ArrayList<File> collectFiles(File dir) {

        File listFile[] = dir.listFiles();
        if(listFile != null && listFile.length > 0)
        {
            for(int i = 0; i < listFile.length; i++)
            {
                if(listFile[i].isDirectory())
                {
                    collectFiles(listFile[i]);
                }
                else
                {
                	if(matchesFilter(listFile[i], excludedPaths))
					{
						foundFiles.add(listFile[i]);
					}

                }
            }
        }
        return foundFiles;
    }
	@Override
	public void onItemLongClick(int position)
	{
		toggleSelection(position);
	}

	/**
	 * Appends a file row, first adding a date header when the file's date text differs, ignoring
	 * case, from the last header. items holds headers.size() headers plus key files, so
	 * headers.size()+key is the end of the list when key counts the files already added. Example
	 * with dates A, A, B and keys 0, 1, 2: header A at 0, file at 1; file at 1+1=2; header B at
	 * 1+2=3, file at 2+2=4.
	 */
	public void addFileItem(BasicFileInfo singleFile, int key) {
		// Key 0 marks a load's first file, so a header is always added and the empty headers list
		// is never read.
		if (key == 0)
		{
			items.add(headers.size()+key, new LabelItem(singleFile.dateText));
			headers.add(new LabelItem(singleFile.dateText));
		}
		else if (!headers.get(headers.size() - 1).label.equalsIgnoreCase(singleFile.dateText))
		{
			items.add(headers.size()+key, new LabelItem(singleFile.dateText));
			headers.add(new LabelItem(singleFile.dateText));
		}
		items.add(headers.size()+key, singleFile);
	}
    /**
     * Starts the action mode on the first selection, flips this row's state and redraws it. With
     * nothing left selected the mode is finished, which clears the selection through
     * onDestroyActionMode; otherwise the title shows the count.
     */
    public final void toggleSelection(int position)
	{

		if (actionMode == null) {
			actionMode = ((RestoredActivity)getActivity()).startSupportActionMode(selectionCallback);
		}

		//toggle
		if (adapter.selectedItems.get(position, false)) {
			adapter.selectedItems.delete(position);
		} else {
			adapter.selectedItems.put(position, true);
		}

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
     * Gathers the absolute paths of selected file rows, skipping headers and positions that throw,
     * and calls shareFiles only when at least one was found.
     */
    public final void shareSelected() {
        try {
            List<Integer> selectedPositions = adapter.getSelectedPositions();

            List<String> paths = new ArrayList<>();
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                try {
                    int position = selectedPositions.get(i);
                    ListItem listItem = items.get(position);

                    if (listItem instanceof BasicFileInfo) {
                        paths.add(((BasicFileInfo) listItem).absolutePath);
                    }
                } catch (Exception e) {
                    // Skip item
                }
            }

            if (!paths.isEmpty()) {
                BasicFileInfo.shareFiles(getActivity(), paths);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Refuses files under one fixed app-data path and exact matches in excludedFiles, then tests
     * by type; type 4 is a case-sensitive .pdf suffix check and an unknown type refuses
     * everything.
     */
    public final boolean matchesFilter(File file, List<String> excludedFiles)
	{
		if (file.getAbsolutePath().contains("/Android/data/com.google.android.apps.maps"))
		{
			return false;
		}
		else if (excludedFiles.contains(file.getAbsolutePath()))
		{
			return false;
		}
		switch (type)
		{
			case 1:
				return Utils.isImage(file);
			case 2:
				return Utils.isVideo(file);
			case 3:
				return Utils.isAudio(file);
			case 4:
				return file.getAbsolutePath().endsWith(".pdf");
			case 5:
				return Utils.isCompressed(file);
		}
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Polling starts one second after resume and onPause removes it, so only resumed tabs
		// check for reloads.
		handler.postDelayed(pollRunnable, 1000);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
		handler.removeCallbacks(pollRunnable);
	}
    @Override
    public void onActivityResult(int i, int resultCode, Intent data)
    {
        if (i == 990)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if (adapter == null) {
                    return;
                }

                // The detail screen returns the row position as removal_restore, and that index is
                // removed from both the adapter and items.
                int removePosition = data.getIntExtra("removal_restore", -1);
                adapter.removeItem(removePosition);
                items.remove(removePosition);

				// Check if only header remains
                try
                {
					// A single remaining row that is a header means its last file is gone, so the
					// header is removed too and the empty message is shown.
					if (items.size() == 1)
					{
						// Remove the last header as well
						if (items.get(0) instanceof LabelItem)
						{
							adapter.removeItem(0); // removes header from adapter
							items.remove(0);
							headers.clear();
							notifyCountsChanged();
							emptyView.setAlpha(1);
							emptyView.setText(R.string.empty_archive);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
                catch (Exception e)
                {

				}
				notifyCountsChanged();
            }
        }
    }
    @Override
    public void onItemClick(ThumbGridHolder holder, BasicFileInfo data, int position) {
		if (actionMode != null)
		{
			toggleSelection(position);
		}
		else
		{
			openDetail(holder, data, position);
		}
    }
	/**
	 * Rebuilds items: onPreExecute on the UI thread resets state and zeroes tab counts,
	 * doInBackground scans the disk and fills files, items and headers, and onPostExecute sets the
	 * empty message and hands items to the adapter.
	 */
	public final class LoadFilesTask extends AsyncTask<Void, Void, String>
	{
		// outer fragment, for helpers outside this class
		public final RestoredFilesFragment fragment = RestoredFilesFragment.this;

		@Override
		public String doInBackground(Void... params)
		{
			// Do the work here on bgThread.
			try
			{
				if (getActivity() != null)
				{
					if (!paused)
					{
						// All lists are cleared up front because collectFiles appends to
						// foundFiles and addFileItem to items and headers.
						files.clear();
						foundFiles.clear();
						items.clear();
						headers.clear();
						List<File> filteredFiles = new ArrayList<>();
						excludedPaths = prefs.getSavedList();
						filteredFiles.addAll(collectFiles(new File(prefs.getBaseDirectory())));
						for (int i = 0; i < filteredFiles.size(); i++)
						{
							File path = new File(filteredFiles.get(i).getAbsolutePath());
							final BasicFileInfo singleFile = new BasicFileInfo(path);
							singleFile.createPreview(getActivity(), path);
							files.add(singleFile);
							// Keeps files newest first by dateModified; the list is re-sorted
							// after each add, and only the final order is used.
							Collections.sort(files, new DateComparator(this));
						}
						for (int i = 0; i < files.size(); i++)
						{
							scanning = true;
							final File path = new File(files.get(i).absolutePath);
							// The filter is checked again on the sorted files; visibleCount is
							// both the key for addFileItem and the number of files placed so far.
							if (matchesFilter(path, excludedPaths))
							{
									addFileItem(files.get(i), visibleCount);

								visibleCount++;
							}
						}
						scanning = false;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return "";
		}
		@Override
		public void onPreExecute()
		{
			reloadPending = false;
			loading = true;
			paused = false;
			// Must restart at 0: addFileItem treats key 0 as a load's first file and uses the key
			// to find the insert position.
			visibleCount = 0;
			progressBar.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.loading);
			AppHelper.startBlinkAnimation(emptyView);
			// Only the first four entries are zeroed; the tabs then redraw, so they read 0 while
			// loading.
			for (int i = 0; i < 4; i++)
			{
				RestoredPagerFragment.itemCounts[i] = 0;
			}
			if (pager != null)
			{
				pager.updateTabCounts();
			}
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(String result)
		{

			try
			{
				progressBar.setVisibility(View.GONE);
				try
				{
					emptyView.getAnimation().cancel();
				}
				catch(Exception e)
				{

				}
				emptyView.setAlpha(1);
				if (items.isEmpty())
				{
					emptyView.setText(R.string.empty_archive);
					emptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyView.setText("");
					emptyView.setVisibility(View.GONE);
				}
				try
				{
					Activity activity = getActivity();
					if (activity != null)
					{
						// Since onPostExecute runs on the UI thread, runOnUiThread runs the
						// refresh at once, so the adapter is updated before loading is cleared.
						activity.runOnUiThread(new RefreshUiRunnable(LoadFilesTask.this));
					}
				}
				catch (Exception e)
				{

				}

				// Cleared last, so the poll can start another load only after this one's items
				// have reached the adapter.
				loading = false;

			}
			catch (Throwable e)
			{
				c.d.b.i.c_2.a().a(e);
			}

			super.onPostExecute(result);
		}
	}
	/**
	 * Writes this tab's file count, rows minus headers, into itemCounts at index type-1 and
	 * redraws all tab labels; two headers and five files give 7-2=5. Without a pager nothing
	 * happens.
	 */
	public void notifyCountsChanged()
	{
		// Update tab counts
		if (pager != null)
		{
			switch (type)
			{
				case 1:
					RestoredPagerFragment.itemCounts[0] = items.size() - headers.size();
					break;
				case 2:
					RestoredPagerFragment.itemCounts[1] = items.size() - headers.size();
					break;
				case 3:
					RestoredPagerFragment.itemCounts[2] = items.size() - headers.size();
					break;
				case 4:
					RestoredPagerFragment.itemCounts[3] = items.size() - headers.size();
					break;
				case 5:
					RestoredPagerFragment.itemCounts[4] = items.size() - headers.size();
					break;
			}
			pager.updateTabCounts();
		}
	}
    /**
     * Multi-select menu: delete asks for confirmation, select all marks every file row, and share
     * sends the selection and ends the mode. However the mode ends, the selection is cleared.
     */
    public class SelectionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_menu_bin_cab, menu);
            menu.findItem(R.id.menu_share_multiple).getIcon().setTint(getResources().getColor(R.color.textColorLightDefault));
            menu.findItem(R.id.menu_restore).setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId())
            {
                case R.id.menu_delte:
                    actionMode = mode;
                    showDeleteConfirm();
                    return true;
                case R.id.menu_restore:
                    return true;
                case R.id.menu_select_all:
                    actionMode = mode;
                    // put all file positions in selectedItems; header rows are not files
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.items.get(i) instanceof BasicFileInfo)
                            adapter.selectedItems.put(i, true);
                    }
                    adapter.notifyDataSetChanged();

                    int count = adapter.selectedItems.size();
                    actionMode.setTitle(String.valueOf(count));
                    actionMode.invalidate();
                    return true;
                case R.id.menu_share_multiple:
                    actionMode = mode;
                    shareSelected();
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
            // Runs when the mode ends through finish() or when the user closes it; clearing here
            // stops rows staying highlighted afterwards.
            adapter.selectedItems.clear();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    }
	/**
	 * Not cancelable, so the mode ends only through a button: Delete removes the selected files
	 * from storage, ends the mode and shows a toast, while Cancel just ends the mode.
	 */
	public final void showDeleteConfirm()
	{
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.deleted_files)
				.setMessage(getResources().getString(R.string.delete_files_caution))
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						removeSelectedItems(RestoredFilesFragment.this);
						if (actionMode != null)
						{
							actionMode.finish();
							actionMode = null;
						}
						Toast.makeText(getActivity(), R.string.delete_success_toast, Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (actionMode != null)
						{
							actionMode.finish();
							actionMode = null;
						}
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();
	}
	public static void removeSelectedItems(RestoredFilesFragment frag)
	{
		frag.removeSelectedFromStorage();}
	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	/**
	 * Opens the detail screen with the item and its position as a string, animating the thumbnail,
	 * type icon and size text as shared elements by transition name; request code 990 brings the
	 * result back to onActivityResult.
	 */
	public void openDetail(ThumbGridHolder holder, BasicFileInfo data, int position)
	{

		Intent intent = new Intent(getActivity(), DetailRestoreActivity.class);
		intent.putExtra("item", data);
		intent.putExtra("position", Integer.toString(position));

		Pair<View, String> thumbNailPair = new Pair<>(holder.icon, ViewCompat.getTransitionName(holder.icon));


		Pair<View, String> iconPair = new Pair<>(holder.typeIcon, ViewCompat.getTransitionName(holder.typeIcon));

		Pair<View, String> sizePair = new Pair<>(holder.sizeText, ViewCompat.getTransitionName(holder.sizeText));
		ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumbNailPair, iconPair, sizePair);
		startActivityForResult(intent, 990, activityOptions.toBundle());
	}
}
