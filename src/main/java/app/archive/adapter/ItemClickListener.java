/*
 * Forwards a tap on a BinAdapter row to the adapter's listener, together with the holder and the
 * item at the position held in the view's Integer tag.
 */
package app.archive.adapter;

import android.view.View;

import app.files.info.ListItemHolder;

public class ItemClickListener implements View.OnClickListener {

    public final ListItemHolder holder;
    public final BinAdapter adapter;

    public ItemClickListener(BinAdapter adapter, ListItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        adapter.listener.onItemClicked(position, holder, adapter.items.get(position));
    }
}
