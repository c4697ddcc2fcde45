/*
 * Captures one file's name, extension, parent folder, size, modification time, MIME type and type
 * icon code into a serializable record. It also sets a sectionLabel that groups the file under the
 * mode returned by AppPrefs.getRestoredCount. The same label switch runs in the constructor and in
 * updateSectionLabel, so the two must stay in step. getFolderName fills a missing folder name
 * lazily and then relabels. Static helpers share a list of paths through a chooser and delete a
 * path tree, and createPreview builds PDF preview paths at most once.
 */
package app.files.info;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.landario.recoverbin.utils.Utils;

import com.landario.recoverbin.R;

import org.apache.commons.io.FilenameUtils;

import app.prefs.AppPrefs;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileInfo implements Serializable {

    public String fileName;
    public String absolutePath;
    public String folderName;
    public String folderPath;
    public long size;
    public String dateText;
    public String sizeText;
    public long dateModified;
    public String path;
    public String previewPath;
    public String smallPreviewPath;
    public String mimeType;
    public String extension;
    public String sectionLabel;

    public int typeCode;

    public FileInfo(AppPrefs appPrefs, File f) {

        // getExtension returns the text after the last dot, e.g. "report.pdf" gives "pdf". A name
        // with no dot gives "", which the TYPE case turns into an empty label.
        extension = FilenameUtils.getExtension(f.getName());

        fileName = f.getName();
        if (fileName == null)
            fileName = "";

        absolutePath = f.getAbsolutePath();

        // The parent's name and path feed the FOLDER label; for /storage/Download/a.jpg they are
        // "Download" and "/storage/Download".
        if (absolutePath != null && !absolutePath.isEmpty()) {
            File parent = new File(absolutePath).getParentFile();
            folderName = parent.getName();
            folderPath = parent.getAbsolutePath();
        }

        size = f.length();
        sizeText = Utils.formatSize(size);
        dateModified = f.lastModified();

        // The pattern gives day and month without leading zeros, a four-digit year and a 12-hour
        // clock with an AM/PM marker, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy h:mm aa");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateModified);
        dateText = format.format(calendar.getTime());

        path = f.getAbsolutePath();
        // Preview paths start null, which tells createPreview it still has to build them.
        previewPath = null;
        smallPreviewPath = null;
        mimeType = Utils.mimeType(f);

        typeCode = Utils.typeIcon(f);

        // The value picks the grouping; a value outside 0 to 4 matches no case and leaves
        // sectionLabel null.
        switch (appPrefs.getRestoredCount()) {
            case 0: // DATE
                sectionLabel = Utils.dayLabel(dateModified);
                break;
            case 1: // SIZE
                sectionLabel = Utils.sizeGroup(size);
                break;
            case 2: // NAME
                if (fileName == null || fileName.length() < 1) {
                    sectionLabel = "";
                } else {
                    // Takes the first character upper-cased, e.g. "report.pdf" gives "R".
                    sectionLabel = fileName.substring(0, 1).toUpperCase();
                }
                break;
            case 3: // FOLDER
                if (folderName == null || folderName.length() < 1) {
                    sectionLabel = "";
                } else {
                    // Produces e.g. "Download    (/storage/Download)", with four spaces between
                    // the name and the full path.
                    sectionLabel = folderName + "    (" + folderPath + ")";
                }
                break;
            case 4: // TYPE
                if (extension == null || extension.length() < 1) {
                    sectionLabel = "";
                } else {
                    sectionLabel = extension;
                }
                break;
        }
    }

    /**
     * Builds content URIs through FileProvider on API 24 and later and file URIs before that. Any
     * exception aborts the whole share and is only printed.
     */
    public static void shareFiles(ContextWrapper c, List<String> filePaths) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            ArrayList<Uri> files = new ArrayList<Uri>();

            for (int i=0; i<filePaths.size(); i++) {
                File file = new File(filePaths.get(i));

                Uri uri;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // wrap File object into a content provider on API >= 24
                    uri = FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                files.add(uri);
            }

            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            intent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.share_image_title));
            intent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.share_image_body, c.getPackageName()));
            c.startActivity(Intent.createChooser(intent, c.getResources().getString(R.string.share)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getDateText() {
        return dateText;
    }

    /**
     * When folderName is empty, derives it from the parent of absolutePath and then relabels,
     * since the FOLDER label depends on it. updateSectionLabel runs even if absolutePath is empty.
     */
    public String getFolderName(AppPrefs appPrefs) {

        if (folderName == null || folderName.isEmpty()) {
            if (absolutePath != null && !absolutePath.isEmpty())
                folderName = new File(absolutePath).getParentFile().getName();

            updateSectionLabel(appPrefs);
        }

        return folderName;
    }

    /**
     * Returns at once for extensions other than pdf (case-insensitive). Otherwise it builds the
     * preview only while either path is still null, so repeated calls reuse the first result.
     */
    public void createPreview(ContextWrapper c, File outputDir) {

        if (!extension.equalsIgnoreCase("pdf"))
            return;

        if (previewPath == null || smallPreviewPath == null) {
            previewPath = Utils.pdfPreview(c, outputDir);
            // Example: /out/p.png becomes /out/p_small.png; replace changes every ".png"
            // occurrence in the path.
            smallPreviewPath = new File(previewPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }

    /**
     * Removes children before their directory, because File.delete fails on a non-empty one. A
     * missing path returns immediately, and delete results are ignored.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void deleteRecursively(String path) {

        File f = new File(path);

        if (!f.exists())
            return;

        if (f.isDirectory()) {
            try {
                // A null from listFiles raises an exception that is swallowed, and the directory
                // delete is still tried.
                for (File child : f.listFiles()) {
                    deleteRecursively(child.getAbsolutePath());
                }
            } catch (Exception ignored) {

            }
        }

        f.delete();
    }

    public String getSizeText() {
        return sizeText;
    }

    /**
     * Mirrors the constructor's switch, so an item built under one grouping mode can be relabeled
     * in place after the mode changes. Date and size labels come from the stored dateModified and
     * size values, not from re-reading the file.
     */
    public void updateSectionLabel(AppPrefs appPrefs) {
        switch (appPrefs.getRestoredCount()) {
            case 0: // DATE
                sectionLabel = Utils.dayLabel(dateModified);
                break;
            case 1: // SIZE
                sectionLabel = Utils.sizeGroup(size);
                break;
            case 2: // NAME
                if (fileName == null || fileName.length() < 1) {
                    sectionLabel = "";
                } else {
                    sectionLabel = fileName.substring(0, 1).toUpperCase();
                }
                break;
            case 3: // FOLDER
                if (folderName == null || folderName.length() < 1) {
                    sectionLabel = "";
                } else {
                    sectionLabel = folderName + "    (" + folderPath + ")";
                }
                break;
            case 4: // TYPE
                if (extension == null || extension.length() < 1) {
                    sectionLabel = "";
                } else {
                    sectionLabel = extension;
                }
                break;
        }
    }

}
