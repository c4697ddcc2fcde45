/*
 * Describes one file as a list item, with its size, date label, type and MIME values read straight
 * from the file. Static helpers share files, restore one by copying it into App.restoredDir, and
 * remember which source paths were restored. restoreFile copies and closes the streams, then
 * records the source path through saveRestoredPath and triggers a media scan. It can show a
 * snackbar and finally flags RestoredFilesFragment for reload. The source file is left in place;
 * only a copy is made.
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

import app.archive.ui.RestoredFilesFragment;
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
import java.util.ArrayList;
import java.util.List;

public class RecycledFile extends ListItem implements Serializable {
    public int typeCode;
    public String dateText;
    public String extension;
    public String fileName;
    public long modifiedTime;
    public String mimeType;
    public String path;
    public String previewPath;
    public String sizeText;
    public long sizeBytes;
    public String smallPreviewPath;

    public RecycledFile(File file) {
        file.getAbsolutePath();
        // The extension excludes the dot and is "" for a name without one, e.g. "a.tar.gz" gives
        // "gz".
        this.extension = FilenameUtils.getExtension(file.getName());
        this.fileName = file.getName();
        this.sizeBytes = file.length();
        this.sizeText = Utils.formatSize(this.sizeBytes);
        this.path = file.getAbsolutePath();
        // Unlike FileEntry, the time here is the file's own lastModified value, which is 0 when
        // the file does not exist.
        this.modifiedTime = file.lastModified();
        this.mimeType = Utils.mimeType(file);
        this.typeCode = Utils.typeIcon(file);
        // dateText holds the day label rather than a formatted date and time.
        this.dateText = Utils.dayLabel(this.modifiedTime);
    }

    /**
     * Renders a preview for any PDF on every call, replacing earlier paths; e.g. preview
     * "/p/doc.png" gives small path "/p/doc_small.png".
     */
    public void loadPreview(ContextWrapper context, File file) {
        if (this.extension.equalsIgnoreCase("pdf")) {
            this.previewPath = Utils.pdfPreview(context, file);
            this.smallPreviewPath = new File(this.previewPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }

    /**
     * Shares all given paths through one SEND_MULTIPLE chooser. API 24 and up uses FileProvider
     * content Uris with authority package name + ".provider", older versions file Uris. Any
     * failure aborts the whole share with only a stack trace.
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
     * Copies the file into App.restoredDir under its own name, records the source path, and can
     * show a snackbar with an Open action. Any exception ends the method, before the reload flag
     * is set, and it returns false.
     */
    public static boolean restoreFile(final AppCompatActivity activity, RecycledFile file, boolean prompt) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File source = new File(file.path);
            // The target keeps the source's file name, e.g. "a.jpg" becomes restoredDir +
            // "/a.jpg"; a file already there is truncated and overwritten.
            String restoredPath = App.restoredDir + File.separator + file.fileName;
            File dest = new File(restoredPath);
            fis = new FileInputStream(source);
            File parent = dest.getParentFile();
            // Missing parent folders are created; the result of mkdirs is ignored, so a failure
            // surfaces from createNewFile or the stream.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            dest.createNewFile();
            fos = new FileOutputStream(dest);
            Utils.copy(fis, fos, dest);
            // A failed flush or close may leave the copy short: it throws, so the restore fails.
            fis.close();
            fos.flush();
            fos.close();
            // The source path is recorded only after the copy and close succeeded, so a failed
            // restore is not remembered.
            saveRestoredPath(activity, file.path);
            MediaScannerConnection.scanFile(activity, new String[]{dest.toString()}, null, null);
            if (prompt) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.restore_success_message, restoredPath), 0);
                snackbar.setAction(R.string.open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the restoredPath string set below.
                        File file = new File(v.getTag().toString());
                        // Scanning again yields a content Uri in the callback for the VIEW intent;
                        // the activity closes once the viewer has started.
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
                snackbar.getView().findViewById(R.id.snackbar_action).setTag(restoredPath);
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
            RestoredFilesFragment.reloadPending = true;
        } catch (Exception e3) {
            // fos is only opened after fis, so a null fis leaves nothing open.
            try {
                fis.close();
                fos.close();
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }

    // Appends the path to the "]"-separated list of restored paths unless it is already there.
    public static void saveRestoredPath(AppCompatActivity activity, String path) {
        AppPrefs prefs = ((App) activity.getApplicationContext()).getPreferences();
        boolean added = true;
        StringBuilder sb = new StringBuilder();
        // Rebuilds the whole stored string from the current list, e.g. saved ["a", "b"] and new
        // path "c" give "a]b]c]".
        List<String> savedList = prefs.getSavedList();
        for (int x = 0; x < savedList.size(); x++) {
            sb.append(savedList.get(x) + "]");
            // Matching ignores case, so "/x/A.JPG" already saved counts as a match for "/x/a.jpg".
            if (savedList.get(x).equalsIgnoreCase(path)) {
                added = false;
            }
        }
        // Writes only when the path is new, through the static AppPrefs.prefs; apply() saves in
        // the background without reporting failure.
        if (added) {
            sb.append(path + "]");
            AppPrefs.prefs.edit().putString("jjhhyutvhw2", sb.toString()).apply();
        }
    }
}
