/*
 * Describes one file held in the bin. Its original name, location and grouping label are rebuilt
 * from values that AppPrefs stores under the bin file's base name, and static helpers restore,
 * share and delete such files. That base name is both the preference key and the numeric timestamp
 * of the entry. Values read from preferences may be empty at construction, so the getFilePath,
 * getExtension, getFolderName and getDisplayName accessors retry the lookup later, and
 * getFolderName and getDisplayName also recompute the label through updateLabel. restoreFile
 * copies the bin copy out, deletes it, and updates the App-wide pending list and the bin screens'
 * reload flags.
 */
package app.files.info;

import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.bin.fragments.BinFragment;
import app.prefs.AppPrefs;

import com.landario.recoverbin.utils.Utils;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every field is a String or a primitive, so default Java serialization covers the whole entry.
 */
public class FileEntry implements Serializable {
    public String absolutePath;
    public int typeCode;
    public String dateText;
    public String displayName;
    public String extension;
    public String fileName;
    /**
     * Path stored in preferences under fileName, used as the restore target when isHintShown() is
     * true; absolutePath is the bin copy itself. It may stay null or empty until getFilePath finds
     * it.
     */
    public String filePath;
    public String folderPath;
    public String folderName;
    /**
     * Grouping header text for the mode from getCounterA(); it stays null when that mode is
     * outside 0-4.
     */
    public String label;
    public long modifiedTime;
    public String mimeType;
    public String previewPath;
    public String sizeText;
    public long sizeBytes;
    public String smallPreviewPath;

    public FileEntry(AppPrefs prefs, File file) {
        // Base name without its extension, e.g. bin file "12345.bin" gives "12345"; every AppPrefs
        // lookup below uses it as the key.
        this.fileName = FilenameUtils.getBaseName(file.getName());
        this.extension = prefs.getEntryText(this.fileName);
        // With stored extension "pdf" and alt entry "report" the display name becomes
        // "report.pdf"; with an empty extension it is just "report".
        this.displayName = !this.extension.isEmpty() ? prefs.getAltEntry(this.fileName) + "." + this.extension : prefs.getAltEntry(this.fileName);
        // A null alt entry becomes "", which getDisplayName later treats as missing and looks up
        // again.
        if (this.displayName == null) {
            this.displayName = "";
        }
        this.filePath = prefs.getThirdEntry(this.fileName);
        // Folder fields are set only when a path is recorded, e.g. "/x/Docs/a.txt" gives
        // folderName "Docs" and folderPath "/x/Docs".
        if (!(this.filePath == null || this.filePath.isEmpty())) {
            File f = new File(this.filePath).getParentFile();
            this.folderName = f.getName();
            this.folderPath = f.getAbsolutePath();
        }
        this.sizeBytes = file.length();
        this.sizeText = Utils.formatSize(this.sizeBytes);
        // The base name must be all digits within long range, or parseLong throws
        // NumberFormatException and no entry is built; the value serves as epoch milliseconds for
        // the date text and the day label.
        this.modifiedTime = Long.parseLong(this.fileName);
        long time = this.modifiedTime;
        // Day/month/year with 12-hour time and an AM/PM marker, in the default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy h:mm aa");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        this.dateText = sdf.format(c.getTime());
        this.absolutePath = file.getAbsolutePath();
        // Previews start unset; loadPreview fills them only for PDFs.
        this.previewPath = null;
        this.smallPreviewPath = null;
        this.mimeType = Utils.mimeType(file);
        this.typeCode = Utils.typeIcon(file);
        // Label by mode: 0 day label, 1 size group, 2 first letter of displayName, 3 folder, 4
        // extension. Any other value leaves label null.
        switch (prefs.getCounterA()) {
            case 0:
                this.label = Utils.dayLabel(this.modifiedTime);
                return;
            case 1:
                this.label = Utils.sizeGroup(this.sizeBytes);
                return;
            case 2:
                String name = this.displayName;
                if (name == null || name.length() < 1) {
                    this.label = "";
                    return;
                } else {
                    // e.g. "report.pdf" gives "R"; uppercasing uses the default locale.
                    this.label = this.displayName.substring(0, 1).toUpperCase();
                    return;
                }
            case 3:
                String str = this.folderName;
                if (str == null || str.length() < 1) {
                    this.label = "";
                    return;
                } else {
                    // Four spaces separate the folder name from its full path, e.g. "Docs
                    // (/x/Docs)".
                    this.label = this.folderName + "    (" + this.folderPath + ")";
                    return;
                }
            case 4:
                String str2 = this.extension;
                if (str2 == null || str2.length() < 1) {
                    this.label = "";
                    break;
                } else {
                    this.label = this.extension;
                    return;
                }
        }
    }

    public String getDate() {
        return this.dateText;
    }

    /**
     * Looks up the original path lazily when it was not found at construction, with its folder
     * fields.
     */
    public String getFilePath(AppPrefs pprefs) {
        if (this.filePath == null || this.filePath.isEmpty()) {
            this.filePath = pprefs.getThirdEntry(this.fileName);
            // The label is not recomputed here, so a folder-mode label set while the path was
            // missing stays "" until updateLabel or getFolderName runs.
            if (!(this.filePath == null || this.filePath.isEmpty())) {
                this.folderName = new File(this.filePath).getParentFile().getName();
                this.folderPath = new File(this.filePath).getParentFile().getAbsolutePath();
            }
        }
        return this.filePath;
    }

    /**
     * Looks up the extension again only while it is null or empty; displayName is left as it was,
     * so a caller that needs both should use getDisplayName.
     */
    public String getExtension(AppPrefs pprefs) {
        String str = this.extension;
        if (str == null || str.isEmpty()) {
            this.extension = pprefs.getEntryText(this.fileName);
        }
        return this.extension;
    }

    /**
     * While folderName is missing, re-reads filePath from preferences even if it was already set
     * and fills the folder fields when a path exists. It then refreshes the label so folder
     * grouping sees the result. It may still return null when nothing is recorded.
     */
    public String getFolderName(AppPrefs pprefs) {
        if (this.folderName == null || this.folderName.isEmpty()) {
            this.filePath = pprefs.getThirdEntry(this.fileName);
            if (!(this.filePath == null || this.filePath.isEmpty())) {
                this.folderName = new File(this.filePath).getParentFile().getName();
                this.folderPath = new File(this.filePath).getParentFile().getAbsolutePath();
            }
            updateLabel(pprefs);
        }
        return this.folderName;
    }

    /**
     * While the display name is empty, rebuilds both the extension and the display name as the
     * constructor does, then updates the label, since modes 2 and 4 read them.
     */
    public String getDisplayName(AppPrefs pprefs) {
        if (this.displayName == null || this.displayName.isEmpty()) {
            this.extension = pprefs.getEntryText(this.fileName);
            this.displayName = !this.extension.isEmpty() ? pprefs.getAltEntry(this.fileName) + "." + this.extension : pprefs.getAltEntry(this.fileName);
            updateLabel(pprefs);
        }
        return this.displayName;
    }

    /**
     * Renders a preview only for a "pdf" extension in any case, and only while either preview path
     * is missing, so repeated calls reuse earlier results. The small path is only derived from the
     * name here, e.g. "/p/doc.png" gives "/p/doc_small.png".
     */
    public void loadPreview(ContextWrapper context, File file) {
        if (this.extension.equalsIgnoreCase("pdf") && (this.previewPath == null || this.smallPreviewPath == null)) {
            this.previewPath = Utils.pdfPreview(context, file);
            this.smallPreviewPath = new File(this.previewPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }

    public String getSize() {
        return this.sizeText;
    }

    // Recomputes the grouping label for the current sort mode.
    public void updateLabel(AppPrefs prefs) {
        switch (prefs.getCounterA()) {
            case 0:
                this.label = Utils.dayLabel(this.modifiedTime);
                return;
            case 1:
                this.label = Utils.sizeGroup(this.sizeBytes);
                return;
            case 2:
                String str = this.displayName;
                if (str == null || str.length() < 1) {
                    this.label = "";
                    return;
                } else {
                    this.label = this.displayName.substring(0, 1).toUpperCase();
                    return;
                }
            case 3:
                String str2 = this.folderName;
                if (str2 == null || str2.length() < 1) {
                    this.label = "";
                    return;
                } else {
                    this.label = this.folderName + "    (" + this.folderPath + ")";
                    return;
                }
            case 4:
                String str3 = this.extension;
                if (str3 == null || str3.length() < 1) {
                    this.label = "";
                    return;
                } else {
                    this.label = this.extension;
                    return;
                }
            // Mode values outside 0-4 keep the previous label.
            default:
                return;
        }
    }

    /**
     * Moves the bin copy at toPath back to its recorded path when isHintShown() is true, otherwise
     * into App.restoredBinDir under the display name. The bin copy is deleted only after the copy
     * step. Returns false, keeping the bin copy, when the restore failed.
     */
    public static boolean restoreFile(final AppCompatActivity activity, String toPath, String SharedPrefsFileStored, boolean prompt, FileEntry item) {
        AppPrefs prefs;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Preferences come from the App instance, so the activity's application must be App or
            // the cast throws and the restore returns false.
            prefs = ((App) activity.getApplicationContext()).getPreferences();
            // The fallback target, e.g. display name "a.jpg" gives restoredBinDir + "/a.jpg"; it
            // is also the path shown in the snackbar when isHintShown() is false.
            String restoredPath = App.restoredBinDir + File.separator + item.getDisplayName(prefs);
            fis = new FileInputStream(new File(toPath));
            File file = prefs.isHintShown() ? new File(SharedPrefsFileStored) : new File(restoredPath);
            File parent = file.getParentFile();
            // Missing parent folders are created; the result of mkdirs is ignored, so a failure
            // surfaces as an exception from createNewFile or the stream.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // createNewFile keeps an existing file and the FileOutputStream then truncates it, so
            // a file already at the target is overwritten.
            file.createNewFile();
            fos = new FileOutputStream(file);
            Utils.copy(fis, fos, file);
            // A failed flush or close may leave the copy short: it throws, so the restore fails
            // and the source is kept.
            fis.close();
            fos.flush();
            fos.close();
            // deleteRecursive also handles a folder at toPath, removing its contents first.
            deleteRecursive(toPath);
            // The media scan lets other apps see the restored file; with a null callback nothing
            // waits for it to finish.
            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, null);
            prefs.addToHistory(file.getAbsolutePath());
            if (prompt) {
                // The message names the same target chosen above because it reads isHintShown()
                // again.
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.restore_success_message, new Object[]{prefs.isHintShown() ? SharedPrefsFileStored : restoredPath}), 0);
                snackbar.setAction(R.string.open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action view's tag holds the restored File, and toString gives its
                        // path back.
                        File file = new File(v.getTag().toString());
                        // Scanning again yields a content Uri in the callback, which the VIEW
                        // intent uses with a MIME type taken from the file name. The activity
                        // closes once the viewer has started.
                        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(uri, Utils.mimeType(file.getAbsolutePath()));
                                    intent.addFlags(268435456);
                                    activity.startActivity(intent);
                                    activity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                int actionColor = activity.getResources().getColor(R.color.textColorLightDefault);
                ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(actionColor);
                // onClick reads this tag back to find the file to open.
                snackbar.getView().findViewById(R.id.snackbar_action).setTag(file.getAbsoluteFile());
                // Allows up to four lines so a long path shows in full; any failure is ignored and
                // the default limit stays.
                try {
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(4);
                } catch (Exception e2) {
                }
                snackbar.show();
                snackbar.addCallback(new Snackbar.Callback() {
                    // Closes the screen once the snackbar is dismissed.
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // fos is only opened after fis, so a null fis leaves nothing open.
            try {
                fis.close();
                fos.close();
            } catch (Exception e) {
            }
            return false;
        }
        // Drop the restored file from the pending list; once nothing is pending, ask the bin screens to refresh.
        try {
            // With no pending list, these checks are skipped and the bin screens are flagged at
            // once.
            if (App.pendingItems != null && !App.pendingItems.isEmpty() && App.pendingPaths != null) {
                if (App.pendingPaths.contains(SharedPrefsFileStored)) {
                    for (int i = 0; i < App.pendingItems.size(); i++) {
                        FileEntry toRemove = App.pendingItems.get(i);
                        // Pending entries match by their recorded original path, compared with the
                        // target of a recorded-path restore; getFilePath may do a preferences
                        // lookup here.
                        if (toRemove.getFilePath(prefs).equals(SharedPrefsFileStored)) {
                            App.pendingItems.remove(toRemove);
                            App.pendingPaths.remove(SharedPrefsFileStored);
                        }
                    }
                }
                // While other items are still pending, the reload flags stay unset until the list
                // is empty.
                if (App.pendingItems != null && !App.pendingItems.isEmpty()) {
                    return true;
                }
            }
            // Tells App and BinFragment to rebuild and refresh the bin list; any Throwable here is
            // swallowed, and the file is still reported as restored.
            App.binRebuildRequested = true;
            App.binListReady = false;
            BinFragment.reloadRequested = true;
            BinFragment.needsRefresh = true;
        } catch (Throwable e) {
        }
        return true;
    }

    /**
     * Sends all paths in one SEND_MULTIPLE chooser with any MIME type. On API 24 and up each file
     * gets a content Uri from the FileProvider with authority package name + ".provider"; older
     * devices get file Uris. If any Uri cannot be built, the whole share is dropped and the
     * exception only printed.
     */
    public static void shareFiles(ContextWrapper activity, List<String> paths) {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            ArrayList<Uri> uris = new ArrayList<>();
            for (int x = 0; x < paths.size(); x++) {
                File file = new File(paths.get(x));
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                uris.add(uri);
            }
            shareIntent.setType("*/*");
            shareIntent.addFlags(1);
            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            shareIntent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.share_image_title));
            shareIntent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.share_image_body, new Object[]{activity.getPackageName()}));
            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share)));
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Removes a file, or a folder depth first with its children before the folder itself. A null
     * child listing is swallowed by the catch, and delete results are ignored, so a path that
     * cannot be removed stays without notice.
     */
    public static void deleteRecursive(String restoredPath) {
        File file = new File(restoredPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                try {
                    for (File child : file.listFiles()) {
                        deleteRecursive(child.getAbsolutePath());
                    }
                } catch (Exception e) {
                }
            }
            file.delete();
        }
    }
}
