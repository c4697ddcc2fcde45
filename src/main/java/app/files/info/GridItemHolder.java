/*
 * Holds the views of one grid cell for ArchiveAdapter and reports long presses to its
 * SelectionListener, then consumes the press and plays haptic feedback.
 */
package app.files.info;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.adapter.ArchiveAdapter;

import com.landario.recoverbin.R;

public class GridItemHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public ImageView icon;
    public ImageView playIcon;
    public ImageView selectedIcon;
    public TextView sizeText;
    public ImageView typeIcon;
    public View cardView;
    public LinearLayout cardLayout;
    public ArchiveAdapter.SelectionListener listener;

    public GridItemHolder(View itemView, ArchiveAdapter.SelectionListener listener) {
        super(itemView);
        // Lookups happen once here; any id missing from the inflated layout leaves its field null.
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
     * The position may be RecyclerView.NO_POSITION (-1) while the adapter is updating, and it is
     * passed on unchecked. Returning true keeps a normal click from following.
     */
    @Override
    public boolean onLongClick(View view) {
        // The adapter position is passed before the haptic call, so the
        // listener sees the press first.
        this.listener.onSelectionToggled(getAdapterPosition());
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
