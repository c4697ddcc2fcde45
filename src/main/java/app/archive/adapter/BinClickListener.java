/*
 * Passes a tap on a restored-list row to the adapter's listener with the row's index, holder and
 * FileInfo.
 */
package app.archive.adapter;

import android.view.View;

import app.files.info.DetailItemHolder;

/**
 * Delegating click handling to fragment, implementation depend on selection status.
 */
public class BinClickListener implements View.OnClickListener {
    public final DetailItemHolder holder;
    public final RestoredAdapter adapter;

    public BinClickListener(RestoredAdapter adapter, DetailItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The index comes from the card tag set during bind, so a missing tag makes the cast
        // throw.
        int position = (int) v.getTag();
        adapter.listener.onItemClicked(position, holder, adapter.items.get(position));
    }
}
