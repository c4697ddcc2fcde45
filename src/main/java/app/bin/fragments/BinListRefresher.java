/*
 * Runs on the UI thread after a load to replace the adapter's items with the fragment's items and
 * redraw the whole RecyclerView.
 */
package app.bin.fragments;

import app.archive.adapter.BinAdapter;
import app.files.info.FileEntry;

import java.util.List;

public class BinListRefresher implements Runnable {
    public final BinFragment.LoadTask task;

    public BinListRefresher(BinFragment.LoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BinAdapter adapter = (BinAdapter) task.fragment.recyclerView.getAdapter();
        List<FileEntry> items = task.fragment.items;
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
