/*
 * Handles a long press on a BinAdapter row: it reports the tagged position to the adapter's
 * listener, gives haptic feedback, then redraws the card from adapter.selected.
 */
package app.archive.adapter;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.files.info.ListItemHolder;

public class ItemLongClickListener implements View.OnLongClickListener {

    public final ListItemHolder holder;
    public final BinAdapter adapter;

    public ItemLongClickListener(BinAdapter adapter, ListItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {

        // toggle position
        int position = (int) v.getTag();
        // The listener must update adapter.selected before returning, since the lines below only
        // read it.
        adapter.listener.onItemSelected(position);

        // do some haptic feedback :)
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // update checked state
        holder.cardLayout.setActivated(adapter.selected.get(position, false));
        holder.selectedIcon.setVisibility(!adapter.selected.get(position, false) ?
                View.GONE :
                View.VISIBLE);

        return true;
    }
}
