/*
 * Caches the seven child views of one restored-file grid cell in public fields for the adapter's
 * binding code and wires long presses to a RestoredFilesAdapter.Listener.
 */
package app.files.info;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.adapter.RestoredFilesAdapter;

import com.landario.recoverbin.R;

/**
 * Grid cell holder for RestoredFilesAdapter; a long press sends the cell position to the listener and
 * consumes the event.
 */
public class ThumbGridHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public ImageView icon;
    public ImageView playIcon;
    public ImageView selectedIcon;
    public TextView sizeText;
    public ImageView typeIcon;
    public View cardView;
    public LinearLayout cardLayout;
    public RestoredFilesAdapter.Listener listener;

    public ThumbGridHolder(View itemView, RestoredFilesAdapter.Listener listener) {
        super(itemView);
        // Any id missing from the inflated layout leaves its field null, which binding code must
        // handle or avoid.
        this.icon = (ImageView) itemView.findViewById(R.id.itemIcon);
        this.playIcon = (ImageView) itemView.findViewById(R.id.iconPlay);
        this.selectedIcon = (ImageView) itemView.findViewById(R.id.iconSelected);
        this.sizeText = (TextView) itemView.findViewById(R.id.itemSize);
        this.typeIcon = (ImageView) itemView.findViewById(R.id.iconType);
        this.cardView = itemView.findViewById(R.id.cardView);
        this.cardLayout = (LinearLayout) itemView.findViewById(R.id.llcardView);
        this.listener = listener;
        itemView.setOnLongClickListener(this);
    }

    /**
     * getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the holder's data is being
     * updated. That value reaches the listener unchecked, and the haptic feedback plays after the
     * listener returns.
     */
    @Override
    public boolean onLongClick(View view) {
        // The current adapter position of this holder.
        this.listener.onItemLongClick(getAdapterPosition());
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
