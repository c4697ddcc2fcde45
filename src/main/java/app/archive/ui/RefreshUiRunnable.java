/*
 * Runs on the UI thread after a load: it refreshes the tab counts, then replaces the adapter's
 * rows with the fragment's items and redraws the whole list.
 */
package app.archive.ui;

import app.archive.adapter.RestoredFilesAdapter;
import app.files.info.ListItem;

import java.util.List;

public class RefreshUiRunnable implements Runnable
{
    public final RestoredFilesFragment.LoadFilesTask task;
    public RefreshUiRunnable(RestoredFilesFragment.LoadFilesTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.fragment.notifyCountsChanged();

        RestoredFilesAdapter adapter =
                (RestoredFilesAdapter) task.fragment.recyclerView.getAdapter();

        List<ListItem> list = task.fragment.items;

        // Cleared first so the rows are replaced rather than appended.
        adapter.items.clear();
        adapter.items.addAll(list);

        adapter.notifyDataSetChanged();
    }
}
