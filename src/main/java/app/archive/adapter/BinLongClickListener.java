/*
 * Long-press handler that reports the row to the listener's onItemSelected, gives haptic feedback,
 * then redraws the row's selection marks from the adapter's selected map.
 */
package app.archive.adapter;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.files.info.DetailItemHolder;

/**
 * Essentially an activator, turns on selection mode.
 */
public class BinLongClickListener implements View.OnLongClickListener {
    public final RestoredAdapter adapter;
    public final DetailItemHolder holder;

    public BinLongClickListener(RestoredAdapter adapter, DetailItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        int position = (int) v.getTag();
        adapter.listener.onItemSelected(position);
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Reading selected after the listener call shows whatever that call changed without
        // waiting for a rebind. Returning true consumes the press, so no click follows.
        holder.cardLayout.setActivated(adapter.selected.get(position, false));
        holder.selectedIcon.setVisibility(adapter.selected.get(position, false) ? View.VISIBLE : View.GONE);
        return true;
    }
}
