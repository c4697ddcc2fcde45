/*
 * Fills bin list rows from FileEntry items. onBindViewHolder writes the name, date, size and
 * section label, loads a thumbnail through Glide or shows a type icon, and sets the play and
 * selection marks. It then tags the card with its position and attaches click and long-click
 * listeners. Selection is kept in the position-keyed selected map, which binding reads and
 * getSelectedItems lists. An out-of-range position, in binding or in removeItem, raises static
 * reload flags on App and BinFragment instead of throwing.
 */
package app.archive.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.recoverbin.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.MainActivity;

import app.bin.fragments.BinFragment;
import app.files.info.FileEntry;
import app.files.info.ListItemHolder;
import app.prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bin adapter directly set/bind views when {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} called.
 */
public class BinAdapter extends RecyclerView.Adapter<ListItemHolder> {

    /**
     * Row callbacks: onItemClicked gets the tapped row's index, holder and entry, and
     * onItemSelected gets the index of a long-pressed row. onCreateViewHolder also passes this
     * listener into each ListItemHolder.
     */
    public interface BinItemListener {
        void onItemClicked(int index, ListItemHolder holder, FileEntry item);

        void onItemSelected(int index);
    }

    /**
     * Owned by the adapter: the constructor copies the caller's entries in, so removeItem changes
     * only this list, not the caller's.
     */
    public List<FileEntry> items = new ArrayList<>();

    public SparseBooleanArray selected;

    public MainActivity activity;

    public BinItemListener listener;

    public AppPrefs prefs;

    /**
     * Preferences come from the App behind the activity's application context, so that context
     * must be an App or the cast throws ClassCastException.
     */
    public BinAdapter(MainActivity activity, BinFragment fragment, List<FileEntry> items, BinItemListener listener) {
        if (this.items != null) this.items.clear();
        this.items.addAll(items);
        this.activity = activity;
        this.listener = listener;
        this.prefs = ((App) activity.getApplicationContext()).getPreferences();
        this.selected = new SparseBooleanArray();
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bin, parent, false);
        return new ListItemHolder(v, listener);
    }


    @Override
    public void onViewRecycled(ListItemHolder holder) {
        // cleanup here performance reason to free up resources
        holder.cardView.setOnLongClickListener(null);
    }

    /**
     * Binds every field of one row. Any failure after the item is found leaves just that row as
     * far as it was bound.
     */
    @Override
    public void onBindViewHolder(final ListItemHolder holder, final int position) {

        FileEntry item;

        try {

            item = items.get(position);

        } catch (Exception e) {

            try {
                // Reached when the position lies past the end of the list. It raises the same
                // static flags as the bad-position branch of removeItem and returns with the
                // holder untouched, so the row keeps whatever it showed before.
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;

            } catch (Exception ignored) {


            }


            return;
        }

        try {

            holder.nameText.setText(item.getDisplayName(prefs));
            holder.nameText.setSelected(true);
            holder.timeText.setText(item.getDate());
            holder.sizeText.setText(item.getSize());


            // With counterA at 3, the label is styled from the folder-name length to its end. For
            // label "Camera 2 files" and folder name "Camera", indexes 6 to 14 are shrunk to 70%
            // and recoloured. Any exception, such as a folder name longer than the label, falls
            // back to the plain label.
            if (prefs.getCounterA() == 3) {

                try {
                    int endIndex = item.getFolderName(prefs).length();
                    int summaryLength = item.label.length();
                    SpannableString infoString = createHighlightedText(activity, item.label, endIndex, summaryLength, R.font.open_sans_light);
                    holder.infoText.setText(infoString);

                } catch (Exception ignored) {
                    holder.infoText.setText(item.label);
                }

            } else {

                holder.infoText.setText(item.label);

            }


            Uri uri;
            // A null path stands as an empty one, so it reaches the else branch below.
            File imageFile = new File(item.absolutePath != null ? item.absolutePath : "");
            // Only an existing, non-audio file gets a Glide thumbnail; audio files and null or
            // missing paths show the static type icon.
            if (item.absolutePath != null && !Utils.isAudio(imageFile) && imageFile.exists()) {

                // PDFs show a preview image: loadPreview runs while smallPreviewPath is unset, and
                // if it stays null the PDF itself goes to Glide. The suffix test is
                // case-sensitive, so a path ending in "PDF" takes the plain-file branch.
                if (item.absolutePath.endsWith("pdf")) {

                    if (item.smallPreviewPath == null) {

                        item.loadPreview(activity, imageFile);

                    }

                    if (item.smallPreviewPath != null) {

                        // Below API 24 a file URI is used. From 24 on, FileProvider builds a
                        // content URI under the authority <package>.provider and throws
                        // IllegalArgumentException for a file outside its configured paths. The
                        // outer catch absorbs that, leaving the row partly bound.
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(new File(item.smallPreviewPath));
                        } else {
                            File f = new File(item.smallPreviewPath);
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f);
                        }

                    } else {
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(imageFile);
                        } else {
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                        }
                    }


                } else {

                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(imageFile);
                    } else {
                        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                    }

                }

                holder.icon.setTag(position);

                // item.typeCode serves as the drawable resource id for the placeholder shown until
                // the image arrives; DiskCacheStrategy.ALL lets Glide cache the load on disk.
                Glide
                        .with(activity)
                        .load(uri)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .placeholder(activity.getResources().getDrawable(item.typeCode))
                        .into(holder.icon);

            } else {

                holder.icon.setImageDrawable(activity.getResources().getDrawable(item.typeCode));


            }

            // The play badge depends only on the file type, so it is set even when the thumbnail
            // was skipped.
            if (Utils.isVideo(imageFile) || Utils.isAudio(imageFile)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            // hiding label info
            if ((position > 0) && (items.get(position - 1).label.equals(item.label))) {
                // The label works as a section header, shown only where it differs from the
                // previous row's: labels A, A, B show at rows 0 and 2 and hide at row 1.
                holder.infoText.setVisibility(View.GONE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
            }

            // Updating transition title and image
            ViewCompat.setTransitionName(holder.icon, "itemIcon" + position);
            holder.nameText.setTransitionName("itemName" + position);
            holder.timeText.setTransitionName("itemTime" + position);
            holder.sizeText.setTransitionName("itemSize" + position);

            // Selected state
            holder.cardLayout.setActivated(selected.get(position, false));

            // Displaying selected
            holder.selectedIcon.setVisibility(selected.get(position, false) ? View.VISIBLE : View.GONE);

            // Tags
            holder.cardView.setTag(position);

            // Handling long click on list itemView
            holder.cardView.setOnLongClickListener(new ItemLongClickListener(this, holder));

            // setting the position as tag
            holder.cardView.setTag(position);

            // attaching onClickListener to itemView to open item
            holder.cardView.setOnClickListener(new ItemClickListener(this, holder));

            // RecyclerView may throw IllegalStateException for a change notice sent while it lays
            // out, so that case is ignored and the row stays as bound.
            if (item.getDisplayName(prefs) == null || item.getDisplayName(prefs).isEmpty()) {

                // rebind the row while its name is not available yet
                try {
                    notifyItemChanged(position);
                } catch (Exception ignored) {

                }

            }

        } catch (Exception e) {

            // binding failed: only this row stays as bound so far, since a restarted app would
            // bind the same data and fail again

        }

    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * An out-of-range position removes nothing and raises the same static reload flags as a failed
     * bind.
     */
    public void removeItem(int position) {

        if (position >= 0 && position < getItemCount()) {
            items.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one shift up; rebinding them from position on refreshes their
            // position tags, transition names and header visibility.
            notifyItemRangeChanged(position, items.size());


        } else {
            App.binRebuildRequested = true;
            App.binListReady = false;
            BinFragment.reloadRequested = true;
            BinFragment.needsRefresh = true;
        }

    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns the positions stored as keys in selected, in ascending order since
     * SparseBooleanArray keeps its keys sorted; the raw list holds Integer values.
     */
    public List getSelectedItems() {
        List items = new ArrayList(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            items.add(selected.keyAt(i));
        }
        return items;
    }

    /**
     * Marks input from start inclusive to end exclusive with 70% size, the font's style and a
     * theme colour. setSpan throws IndexOutOfBoundsException when start exceeds end or either lies
     * outside input.
     */
    public static SpannableString createHighlightedText(Context c, String input, int start, int end, int font) {
        SpannableString original = new SpannableString(input);

        Typeface smallesTypeface = ResourcesCompat.getFont(c, font);

        original.setSpan(new RelativeSizeSpan(0.7f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // StyleSpan takes only the typeface's style flags, so the range gets the bold or italic
        // setting of the font rather than the font family.
        original.setSpan(new StyleSpan(smallesTypeface.getStyle()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TypedValue typedValue = new TypedValue();
        c.getTheme().resolveAttribute(R.attr.textColorDarkSummary, typedValue, true);
        int color = typedValue.data;

        original.setSpan(new ForegroundColorSpan(color), start, end, 0);
        return original;
    }

}
