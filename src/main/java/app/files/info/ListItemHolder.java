/*
 * Holds the views of one bin-list row for BinAdapter, looked up once in the constructor. Long
 * presses on the row go to the BinItemListener, are consumed and play haptic feedback.
 */
package app.files.info;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.adapter.BinAdapter;

import com.landario.recoverbin.R;

public class ListItemHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public ImageView icon;
    public TextView infoText;
    public TextView nameText;
    public TextView timeText;
    public ImageView playIcon;
    public TextView sizeText;
    public ImageView selectedIcon;
    public View cardView;
    public LinearLayout cardLayout;
    public BinAdapter.BinItemListener listener;

    public ListItemHolder(View itemView, BinAdapter.BinItemListener listener) {
        super(itemView);
        // findViewById returns null for any of these ids absent from the inflated row layout, and
        // that null is stored as is.
        this.icon = (ImageView) itemView.findViewById(R.id.itemIcon);
        this.nameText = (TextView) itemView.findViewById(R.id.itemName);
        this.sizeText = (TextView) itemView.findViewById(R.id.itemSize);
        this.timeText = (TextView) itemView.findViewById(R.id.itemTime);
        this.cardView = itemView.findViewById(R.id.cardView);
        this.infoText = (TextView) itemView.findViewById(R.id.itemText);
        this.playIcon = (ImageView) itemView.findViewById(R.id.iconPlay);
        this.selectedIcon = (ImageView) itemView.findViewById(R.id.iconSelected);
        this.cardLayout = (LinearLayout) itemView.findViewById(R.id.llcardView);
        this.listener = listener;
        itemView.setOnLongClickListener(this);
    }

    /**
     * getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the adapter is updating, and the
     * listener gets it unchecked; returning true stops a click from also firing.
     */
    @Override
    public boolean onLongClick(View view) {
        // The holder's adapter position at the time of the press.
        this.listener.onItemSelected(getAdapterPosition());
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
