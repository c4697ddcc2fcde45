/*
 * Runs on the UI thread after a bin load. It replaces the adapter's own item list with the
 * fragment's items and redraws every row. The task it holds serves only to reach that fragment.
 */
package app.bin.fragments;

import app.archive.adapter.RestoredAdapter;
import app.files.info.FileInfo;

import java.util.List;

public class AdapterRefresher implements Runnable {
    public final BinFragment2.LoadBinTask loadTask;

    public AdapterRefresher(BinFragment2.LoadBinTask task) {
        this.loadTask = task;
    }

    @Override
    public void run() {
        RestoredAdapter adapter = (RestoredAdapter) loadTask.fragment.recyclerView.getAdapter();
        List<FileInfo> newList = loadTask.fragment.items;

        adapter.items.clear();
        adapter.items.addAll(newList);
        adapter.notifyDataSetChanged();
    }
}
