/*
 * Backs a RecyclerView with a mixed list of LabelItem headers and RecycledFile cards, binding each
 * card's size, type icon, Glide preview, play badge and selection state. The constructor copies
 * the given rows into the adapter's own list. getItemViewType maps headers to 0 and everything
 * else to 1, and onCreateViewHolder uses that value to choose the holder. Taps and long presses go
 * to SelectionListener. The selection lives in the public selected array, which the adapter only
 * reads, so whoever handles onSelectionToggled must change it. A bind or removal at a bad position
 * sets static flags on App and ArchivedFragment instead of touching the list.
 */
package app.archive.adapter;

import android.net.Uri;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.recoverbin.utils.Utils;

import c.d.b.i.c_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.archive.ui.ArchiveFragment;
import app.archive.ui.ArchivedFragment;
import app.files.info.GridItemHolder;
import app.files.info.LabelItem;
import app.files.info.ListItem;
import app.files.info.RecycledFile;
import app.files.info.TextItemHolder;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, rows whose path ends in "pdf" load their rendered small preview instead of the
     * file itself; see onBindViewHolder.
     */
    public boolean pdfMode;
    public MainActivity activity;
    public SelectionListener listener;
    /**
     * Keyed by row position and read with a false default. The adapter never writes to it after
     * construction, so SelectionListener handlers must keep it current.
     */
    public SparseBooleanArray selected;
    public List<ListItem> items = new ArrayList<>();

    public interface SelectionListener {
        void onItemClick(GridItemHolder holderG, RecycledFile item, int position);

        void onSelectionToggled(int position);
    }

    public ArchiveAdapter(MainActivity activity, ArchiveFragment fragment,
                          List<ListItem> items, int mode, boolean pdfMode,
                          SelectionListener listener) {

        // items was just set to a new list, so clear removes nothing here and addAll copies the
        // caller's rows. Later changes to the caller's list are not seen, and a null list throws.
        if (this.items != null) this.items.clear();
        this.items.addAll(items);

        this.activity = activity;
        this.pdfMode = pdfMode;
        this.listener = listener;

        selected = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // Headers get type 0 and every other ListItem gets type 1; onCreateViewHolder depends on
        // these exact values.
        if (items.get(position) instanceof LabelItem)
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        try {
            // View type 1 is a file card, 0 a header (see getItemViewType).
            if (viewType == 1) {

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_archive, parent, false);

                return new GridItemHolder(view, listener);

            } else {

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_header, parent, false);

                return new TextItemHolder(view);
            }

        } catch (Exception ignored) {

            // Any failure falls back to a header holder.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_header, parent, false);

            return new TextItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ListItem item;
        try {
            // items.get throws for a position outside the list. The row is then left as it was and
            // the three static flags are set, the same way removeItem handles a bad position.
            item = items.get(position);
        } catch (Exception ignored) {

            try {
                App.recoverRebuildRequested = true;
                App.recoverListReady = false;
                ArchivedFragment.autoRefresh = true;
            } catch (Exception ignored1) {
            }

            return;
        }

        try {

            if (item instanceof RecycledFile) {

                final GridItemHolder grid = (GridItemHolder) holder;
                RecycledFile target = (RecycledFile) item;
                grid.sizeText.setText(target.sizeText);

                grid.typeIcon.setImageDrawable(activity.getResources().getDrawable(target.typeCode));
                File file = new File(target.path != null ? target.path : "");

                // The preview is loaded only for an existing file that Utils.isAudio does not match;
                // otherwise the type icon is used as the image.
                if (target.path != null && !Utils.isAudio(file)
                        && file.exists()) {

                    Uri uri;

                    // loadPreview runs only while smallPreviewPath is null, so it is tried on each
                    // bind until it yields a path; the PDF itself is loaded if it never does. The
                    // suffix check is case-sensitive and has no dot, so "a.PDF" fails it.
                    if (pdfMode && target.path.endsWith("pdf")) {

                        if (target.smallPreviewPath == null)
                            target.loadPreview(activity, file);

                        if (target.smallPreviewPath != null) {

                            // From Android N the URI comes from FileProvider with the package name
                            // plus ".provider" as authority. That provider must cover the file's
                            // directory, or getUriForFile throws into the outer catch. Older
                            // versions use a file: URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                uri = FileProvider.getUriForFile(activity,
                                        activity.getPackageName() + ".provider", new File(target.smallPreviewPath));

                            } else
                                uri = Uri.fromFile(new File(target.smallPreviewPath));

                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(file);
                        } else {

                            uri = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".provider", file);
                        }

                    } else {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(file);
                        } else {

                            uri = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".provider", file);
                        }
                    }

                    // The type icon serves as placeholder while Glide loads, and
                    // DiskCacheStrategy.ALL keeps both the source and the transformed image on
                    // disk.
                    Glide.with(activity)
                            .load(uri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(activity.getResources().getDrawable(target.typeCode))
                            .into(grid.icon);

                } else {
                    grid.icon.setImageDrawable(activity.getResources().getDrawable(target.typeCode));
                }

                // The play badge is set on both branches because a recycled holder may still carry
                // the previous row's visibility.
                if (Utils.isVideo(file)
                        || Utils.isAudio(file)) {
                    grid.playIcon.setVisibility(View.VISIBLE);
                } else {
                    grid.playIcon.setVisibility(View.GONE);
                }

                // Transition names embed the position so each row's names are unique; for example,
                // row 3 gives "itemIcon3", "iconType3" and "itemSize3".
                ViewCompat.setTransitionName(grid.icon, "itemIcon" + position);
                ViewCompat.setTransitionName(grid.typeIcon, "iconType" + position);
                ViewCompat.setTransitionName(grid.sizeText, "itemSize" + position);

                // update checked state
                grid.cardLayout.setActivated(selected.get(position, false));
                grid.selectedIcon.setVisibility(!selected.get(position, false) ?
                        View.GONE :
                        View.VISIBLE);

                // add gestures
                grid.cardView.setTag(position);
                // The tag holds the position as of this bind, and the handlers read the tag
                // instead of capturing position. removeItem rebinds later rows so their tags
                // follow the shift.
                grid.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // toggle position
                        int position = (int) v.getTag();
                        // selected is re-read right after this call, so the listener must update
                        // it before returning for the card to show the new state.
                        listener.onSelectionToggled(position);

                        // do some haptic feedback :)
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        // update checked state
                        grid.cardLayout.setActivated(selected.get(position, false));
                        grid.selectedIcon.setVisibility(!selected.get(position, false) ?
                                View.GONE :
                                View.VISIBLE);

                        return true;
                    }
                });

                grid.cardView.setTag(position);
                grid.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            int position = (int) v.getTag();
                            // The item is looked up at tap time. A tag past the list end throws
                            // and the empty catch drops the tap; header rows are never reported.
                            ListItem item = items.get(position);

                            if (item instanceof RecycledFile)
                                listener.onItemClick(grid, (RecycledFile) item, position);

                        } catch (Exception ignored) {
                        }
                    }
                });


            } else {

                // Any item that is not a RecycledFile is treated as a LabelItem, so a third
                // ListItem type would fail these casts and land in the catch below.
                TextItemHolder holderNormal = (TextItemHolder) holder;
                LabelItem labelItem = (LabelItem) item;

                holderNormal.textView.setText(labelItem.label);
            }

        } catch (Exception ex) {
            // A bind failure leaves just this row as far as it was bound, and is reported; a
            // relaunched task would bind the same data and fail again.
            c_2.a().a(ex);
        }
    }

    /**
     * Removes one row and animates it out. A position outside the list changes nothing in the list
     * and instead sets the same rebuild flags as a failed bind.
     */
    public void removeItem(int position) {

        if (position < 0 || position >= getItemCount()) {

            App.recoverRebuildRequested = true;
            App.recoverListReady = false;
            ArchivedFragment.autoRefresh = true;

            return;
        }

        items.remove(position);

        notifyItemRemoved(position);

        int itemCount = items.size();
        // Rebinding from position onward lets the shifted rows refresh their position tags.
        // Without it, a tap on the row after a removed one would report that row's old index.
        notifyItemRangeChanged(position, itemCount);
    }

    /**
     * Counts every entry in selected, so a cleared selection must be deleted from the array, not
     * set to false, to stop being counted.
     */
    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns Integer keys in ascending order, since SparseBooleanArray keeps its keys sorted;
     * entries stored as false are included too.
     */
    public List getSelectedPositions() {

        List positions = new ArrayList(selected.size());
        for (int i = 0; i < selected.size(); i++)
            positions.add(selected.keyAt(i));
        return positions;
    }
}
