/*
 * Binds FileInfo items from the restored-files list into DetailItemHolder rows, following the same
 * steps and display rules as the bin list. Each bind first calls updateSectionLabel, so
 * sectionLabel, which supplies the header text and its visibility, reflects the current
 * preferences. BinClickListener and BinLongClickListener read the row index from the card tag and
 * call the RestoredItemListener, while selection is kept in the position-keyed selected map.
 * Positions outside the list raise static reload flags on App and BinFragment2 rather than
 * throwing.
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

import app.bin.fragments.BinFragment2;
import app.files.info.DetailItemHolder;
import app.files.info.FileInfo;
import app.prefs.AppPrefs;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.RestoredActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bin adapter directly set/bind views when {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} called.
 */
public class RestoredAdapter extends RecyclerView.Adapter<DetailItemHolder> {

    /**
     * The adapter hands this listener to each DetailItemHolder, and the two row listeners call it
     * with the row index read from the card tag.
     */
    public interface RestoredItemListener {
        /**
         * Called when one of the items is clicked.
         *
         * @param position position of item clicked
         * @param holder   holder of the item clicked
         * @param file     file object of item clicked.
         */
        void onItemClicked(int position, DetailItemHolder holder, FileInfo file);

        /**
         * Called when is item is longClicked.
         *
         * @param position position of item longClicked.
         */
        void onItemSelected(int position);
    }

    /**
     * The constructor copies the given list into this one, so removals here leave the caller's
     * list as it was.
     */
    public List<FileInfo> items = new ArrayList<>();

    /**
     * Keyed by adapter position; binding and BinLongClickListener read it to draw the activated
     * card and the check icon.
     */
    public SparseBooleanArray selected;

    public RestoredActivity activity;

    public RestoredItemListener listener;

    public AppPrefs prefs;


    /**
     * The activity's application context must be an App, whose getPreferences supplies prefs;
     * otherwise the cast throws ClassCastException.
     */
    public RestoredAdapter(RestoredActivity activity, BinFragment2 fragment, List<FileInfo> items, RestoredItemListener listener) {
        if (this.items != null) this.items.clear();
        this.items.addAll(items);
        this.activity = activity;
        this.listener = listener;
        this.prefs = ((App) activity.getApplicationContext()).getPreferences();
        this.selected = new SparseBooleanArray();
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only ever rebound
     * at the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public DetailItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bin, parent, false);
        return new DetailItemHolder(v, listener);
    }

    /**
     * The next bind sets a new long-click listener, so nothing needed is lost by clearing it here.
     */
    @Override
    public void onViewRecycled(DetailItemHolder holder) {
        // cleanup here performance reason to free up resources
        holder.cardView.setOnLongClickListener(null);
    }

    /**
     * Like the bin adapter, but the section label is refreshed before binding. A failure leaves
     * just that row as far as it was bound.
     */
    @Override
    public void onBindViewHolder(final DetailItemHolder holder, final int position) {

        FileInfo item;

        try {

            item =  items.get(position);

        } catch (Exception e) {

            try {
                // Index out of range: the same four static flags as the else branch of removeItem
                // are raised and the method returns, leaving the holder with its previous content.
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment2.reloadRequested = true;
                BinFragment2.sortRequested = true;

            } catch (Exception ignored) {


            }


            return;
        }

        try {

            // Refreshed before anything reads sectionLabel, so the header text below uses the
            // label for the current preferences.
            item.updateSectionLabel(prefs);
            holder.nameText.setText(item.fileName);
            holder.nameText.setSelected(true);
            holder.timeText.setText(item.getDateText());
            holder.sizeText.setText(item.getSizeText());

            // When counterA is 3, the span runs from the folder-name length to the label end:
            // label "Music 5 files" with folder name "Music" styles indexes 5 to 13. If the folder
            // name is longer than the label, setSpan throws and the plain label is shown instead.
            if (prefs.getCounterA() == 3) {

                try {
                    int endIndex = item.getFolderName(prefs).length();
                    int summaryLength = item.sectionLabel.length();
                    SpannableString infoString = createHighlightedText(activity, item.sectionLabel, endIndex, summaryLength, R.font.open_sans_light);
                    holder.infoText.setText(infoString);

                } catch (Exception ignored) {

                    holder.infoText.setText(item.sectionLabel);
                }

            } else {

                holder.infoText.setText(item.sectionLabel);
            }


            Uri uri;
            // A null path stands as an empty one, so it takes the type icon below.
            File imageFile = new File(item.path != null ? item.path : "");
            // A Glide load happens only for an existing file that is not audio; a null path, a
            // missing file or an audio file shows the type icon.
            if (item.path != null && !Utils.isAudio(imageFile) && imageFile.exists()) {

                // For PDFs, createPreview is tried once per bind while smallPreviewPath is null. A
                // preview path that turns up is loaded instead of the PDF; otherwise the PDF file
                // itself is. The "pdf" suffix check is case-sensitive.
                if (item.path.endsWith("pdf")) {

                    if (item.smallPreviewPath == null) {

                        item.createPreview(activity, imageFile);

                    }

                    if (item.smallPreviewPath != null) {

                        // File URIs are used below API 24. From 24 on, the content URI comes from
                        // the FileProvider registered as <package>.provider; a file outside its
                        // paths makes getUriForFile throw, ending the bind through the outer
                        // catch.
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

                // typeCode is used as the drawable resource id for the placeholder and fallback
                // icon.
                Glide
                        .with(activity)
                        .load(uri)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .placeholder(activity.getResources().getDrawable(item.typeCode))
                        .into(holder.icon);

            } else {

                // Without a thumbnail, the type drawable is set directly.
                holder.icon.setImageDrawable(activity.getResources().getDrawable(item.typeCode));


            }

            // Video and audio rows get the play badge whether or not a thumbnail was loaded.
            if (Utils.isVideo(imageFile) || Utils.isAudio(imageFile)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            // hiding label info
            if ((position > 0) && (items.get(position - 1).sectionLabel.equals(item.sectionLabel))) {
                // Header rule: the section label shows only when it differs from the previous
                // row's, e.g. labels X, Y, Y show at rows 0 and 1 and hide at row 2.
                holder.infoText.setVisibility(View.GONE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
            }

            // Updating transition title and image
            ViewCompat.setTransitionName(holder.icon, "itemIcon" + position);
            // Names carry the position so shared-element transitions find one view per row, such
            // as itemTime7 for row 7.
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
            holder.cardView.setOnLongClickListener(new BinLongClickListener(this, holder));

            // setting the position as tag
            holder.cardView.setTag(position);

            // attaching onClickListener to itemView to open item
            holder.cardView.setOnClickListener(new BinClickListener(this, holder));

            item.updateSectionLabel(prefs);

            // A non-empty fileName finishes the bind here; a null or empty one falls through to
            // ask for this row to be bound again.
            if (item.fileName != null) {
                item.updateSectionLabel(prefs);
                if (!item.fileName.isEmpty()) {
                    return;
                }
            }

            // rebind the row while its name is not available yet
            try {
                // RecyclerView may reject a change notice sent during layout with
                // IllegalStateException; that case is ignored.
                notifyItemChanged(position);
            } catch (Exception ignored) {

            }

        } catch (Exception e) {

            // binding failed: only this row stays as bound so far, since a relaunched screen
            // would bind the same data and fail again

        }

    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Removes and animates only a valid position; any other value changes no row and sets the
     * static reload flags.
     */
    public void removeItem(int position) {

        if (position >= 0 && position < getItemCount()) {
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinding from the removed position on gives the shifted rows their new index in
            // tags, transition names and header visibility.
            notifyItemRangeChanged(position, items.size());


        } else {
            App.binRebuildRequested = true;
            App.binListReady = false;
            BinFragment2.reloadRequested = true;
            BinFragment2.sortRequested = true;
        }

    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * The result lists the keys of selected, which are row positions in ascending order, as raw
     * Integer elements.
     */
    public List getSelectedItems() {
        List items = new ArrayList(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            items.add(selected.keyAt(i));
        }
        return items;
    }


    /**
     * Applies 70% size, the font's style flags and the textColorDarkSummary theme colour to input
     * between start and end, with end excluded. A start beyond end or outside input makes setSpan
     * throw IndexOutOfBoundsException.
     */
    public static SpannableString createHighlightedText(Context c, String input, int start, int end, int font) {
        SpannableString original = new SpannableString(input);

        Typeface smallesTypeface = ResourcesCompat.getFont(c, font);

        original.setSpan(new RelativeSizeSpan(0.7f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the style bits of the loaded typeface reach the text, not the typeface itself.
        original.setSpan(new StyleSpan(smallesTypeface.getStyle()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TypedValue typedValue = new TypedValue();
        c.getTheme().resolveAttribute(R.attr.textColorDarkSummary, typedValue, true);
        int color = typedValue.data;

        original.setSpan(new ForegroundColorSpan(color), start, end, 0);
        return original;
    }

}
