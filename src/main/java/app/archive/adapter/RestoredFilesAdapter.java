/*
 * Feeds a RecyclerView with a mixed list of header labels and file entries, drawing files as
 * thumbnail cards and headers as plain text rows. getItemViewType sorts each item into one of two
 * view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it,
 * loading file thumbnails with Glide. Selection is kept in a position-keyed boolean map. A card's
 * long press hands the event to the Listener and then reads that map back, while clicks on file
 * cards go to the same Listener. When a position no longer matches the list, the adapter sets
 * static refresh flags on App and ArchivedFragment instead of failing.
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
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import com.landario.recoverbin.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.files.info.BasicFileInfo;
import app.files.info.LabelItem;
import app.files.info.ListItem;
import app.files.info.TextItemHolder;
import app.files.info.ThumbGridHolder;
import app.archive.ui.ArchivedFragment;
import app.archive.ui.RestoredFilesFragment;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.RestoredActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoredFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ListItem> items = new ArrayList<>();
    /**
     * Keys are adapter positions, not items, so removing a row does not shift them. Each bind
     * reads the entry for the row's current position, and a missing key reads as not selected.
     */
    public SparseBooleanArray selectedItems;
    public Listener listener;
    public RestoredActivity activity;
    /**
     * When set, PDF entries show a generated preview image rather than the file itself.
     */
    public boolean pdfMode;

    /**
     * The given list is copied into the adapter's own list, so later changes to the caller's list
     * are not seen here. The fragment and type arguments are not kept.
     */
    public RestoredFilesAdapter(RestoredActivity activity, RestoredFilesFragment filesFragment, List<ListItem> items, int type, boolean pdfMode, final Listener listener) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items.addAll(items);
        this.activity = activity;
        this.pdfMode = pdfMode;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // LabelItem rows get type 0 and every other item type 1, and onCreateViewHolder relies on
        // this same numbering.
        ListItem item = this.items.get(position);
        if (item instanceof LabelItem) {
            return 0;
        } else {
            return 1;
        }
    }



    public void removeItem(int position) {
        // An index outside the list leaves items untouched and only raises the three refresh
        // flags, for example removeItem(5) on a list of five entries.
        if (position < 0 || position >= getItemCount()) {
            App.recoverRebuildRequested = true;
            App.recoverListReady = false;
            ArchivedFragment.autoRefresh = true;
        }
        else {
            this.items.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one now sit one position earlier, so they are rebound to
            // refresh their position tags, transition names and selection state.
            notifyItemRangeChanged(position, items.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // view type 1 marks file entries, 0 marks headers
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_archive, parent, false);

                return new ThumbGridHolder(view, listener);
            } else { // LabelItem
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_header, parent, false);

                return new TextItemHolder(view);
            }
        } catch (Exception e) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_header, parent, false);

            return new TextItemHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {

            ListItem item;
            // A position past the end of the list aborts this bind and raises the same refresh
            // flags as removeItem.
            try {
                item = items.get(position);
            }
            catch (Exception ignored) {
                App.recoverRebuildRequested = true;
                App.recoverListReady = false;
                ArchivedFragment.autoRefresh = true;
                return;
            }


            if (item instanceof BasicFileInfo) {
                ThumbGridHolder thumbHolder = (ThumbGridHolder) holder;
                final BasicFileInfo storageInfo = (BasicFileInfo) item;

                    thumbHolder.sizeText.setText(storageInfo.sizeText);
                    thumbHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(storageInfo.typeCode));

                    Uri uri;
                    // A null path becomes an empty File, which does not exist, so such an entry
                    // falls through to the plain type icon below.
                    File fileUri = new File(storageInfo.absolutePath != null ? storageInfo.absolutePath : "");
                    if (storageInfo.absolutePath != null && !Utils.isAudio(fileUri) && fileUri.exists()) {
                        // Only PDF mode with a path ending in "pdf" takes the preview route. A
                        // missing preview is generated here and kept on the entry for later binds.
                        if (pdfMode && storageInfo.absolutePath.endsWith("pdf")) {
                            if (storageInfo.smallPreviewPath == null)
                                storageInfo.createPreview(activity, fileUri);
                            // If preview generation left no path, the PDF file itself is loaded
                            // instead.
                            if (storageInfo.smallPreviewPath != null){
                                // From Android N on, the file is exposed through the FileProvider
                                // whose authority is the package name plus ".provider". Earlier
                                // versions use a direct file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",new File(storageInfo.smallPreviewPath));
                                } else {
                                    // Below N a plain file URI of the preview.
                                    uri = Uri.fromFile(new File(storageInfo.smallPreviewPath));
                                }
                            }
                            else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", fileUri);
                                } else {
                                    uri = Uri.fromFile(fileUri);
                                }
                            }

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", fileUri);
                            } else {
                                uri = Uri.fromFile(fileUri);
                            }
                        }
                        // The type drawable shows as a placeholder until Glide finishes, and
                        // DiskCacheStrategy.ALL caches both the source and the resized image on
                        // disk.
                        Glide.with(activity).load(uri)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .placeholder(activity.getResources().getDrawable(storageInfo.typeCode))
                                .into(thumbHolder.icon);
                    } else {
                        // Audio files, missing files and null paths get no thumbnail load, just
                        // the drawable for their type code.
                        thumbHolder.icon.setImageDrawable(activity.getResources().getDrawable(storageInfo.typeCode));
                    }

                // Video and audio show the play overlay and other kinds hide it, which also resets
                // a recycled holder.
                if (Utils.isVideo(fileUri) || Utils.isAudio(fileUri))
                    thumbHolder.playIcon.setVisibility(View.VISIBLE);
                else
                    thumbHolder.playIcon.setVisibility(View.GONE);

                // Names include the position, for example itemIcon3 for row 3, so each row's
                // shared-element transition views stay distinct.
                ViewCompat.setTransitionName(thumbHolder.icon, "itemIcon" + position);


                // View.setTransitionName exists only from Lollipop on, while ViewCompat above
                // handles older versions itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    thumbHolder.typeIcon.setTransitionName("iconType" + position);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thumbHolder.sizeText.setTransitionName("itemSize" + position);
                }

                thumbHolder.cardLayout.setActivated(selectedItems.get(position, false));
                thumbHolder.selectedIcon.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.GONE);
                // Both handlers below read the row's position from this tag.
                thumbHolder.cardView.setTag(position);
                thumbHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View itemView) {
                        // The listener runs first, so any selection change it makes is already in
                        // selectedItems when the card's activated state and check icon are
                        // refreshed just after.
                        int idx = (int) itemView.getTag();
                        listener.onItemLongClick(idx);
                        itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        thumbHolder.cardLayout.setActivated(selectedItems.get(idx, false));
                        thumbHolder.selectedIcon.setVisibility(selectedItems.get(idx, false) ? View.VISIBLE : View.GONE);
                        return true;
                    }
                });

                thumbHolder.cardView.setTag(position);
                thumbHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View itemView) {
                        try {
                            // The item is looked up again at click time. If the list has shrunk,
                            // the lookup throws and the click is dropped, and label rows are never
                            // forwarded.
                            int idx = (int) itemView.getTag();
                            ListItem item = items.get(idx);
                            if (item instanceof BasicFileInfo)
                                listener.onItemClick(thumbHolder, (BasicFileInfo) item, idx);
                        } catch (Exception ignored) {
                        }
                    }
                });


            } else {
                // Any item that is not a file entry lands here and is drawn as a header showing
                // its label.
                TextItemHolder lh = (TextItemHolder) holder;
                LabelItem labelItem = (LabelItem) item;

                lh.textView.setText(labelItem.label);
            }
        } catch (Exception e) {
            // A bind failure leaves just this row as far as it was bound, and is reported; the
            // screen stays open.
            c.d.b.i.c_2.a().a(e);
        }
    }


    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, since SparseBooleanArray keeps its keys
     * sorted.
     */
    public List getSelectedPositions() {
        List itemLocations = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            itemLocations.add(selectedItems.keyAt(i));
        }
        return itemLocations;
    }

    /**
     * Receives card long presses with the row position, and clicks on file cards with the holder,
     * the entry and its position.
     */
    public interface Listener {
        void onItemLongClick(int position);
        void onItemClick(ThumbGridHolder view, BasicFileInfo info, int position);
    }
}
