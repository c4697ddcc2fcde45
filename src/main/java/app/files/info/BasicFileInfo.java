/*
 * Builds a serializable record of one file's size, modification time, formatted labels, MIME type
 * and type icon code, all read once at construction. Static helpers share several paths through a
 * single chooser and delete a path tree. createPreview fills the two preview paths only when the
 * stored fileName value equals "pdf", ignoring case.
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicFileInfo extends ListItem implements Serializable {

    public String fileName;
    public String absolutePath;
    public long size;
    public String dateText;
    public String sizeText;
    public long dateModified;
    public String previewPath;
    public String smallPreviewPath;
    public String mimeType;

    public int typeCode;

    /**
     * fileName holds the value returned for the name by FilenameUtils.getExtension, the same call FileInfo uses for its
     * extension, and createPreview compares it with "pdf".
     */
    public BasicFileInfo(File f) {

        f.getAbsolutePath();
        fileName = FilenameUtils.getExtension(f.getName());
        f.getName();
        // File.length() gives 0 for a missing file, so sizeText then formats zero rather than
        // failing.
        size = f.length();
        sizeText = Utils.formatSize(size);
        absolutePath = f.getAbsolutePath();
        dateModified = f.lastModified();
        mimeType = Utils.mimeType(f);

        typeCode = Utils.typeIcon(f);
        // dateText holds the Utils.dayLabel grouping label, the same one FileInfo uses for its
        // date section, not a full timestamp.
        dateText = Utils.dayLabel(dateModified);
    }

    /**
     * Turns each path into a Uri, as a FileProvider content URI on API 24 and later (authority is
     * the package name plus ".provider", which must match the declared provider) and as a file URI
     * before that, then opens a chooser for ACTION_SEND_MULTIPLE. Any exception, such as a path
     * the provider does not cover, stops the whole share and is only printed.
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

            // The wildcard type covers a list that mixes file kinds, and the read grant lets the
            // receiving app open the content URIs.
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

    public void createPreview(ContextWrapper c, File outputDir) {

        if (fileName.equalsIgnoreCase("pdf")) {
            previewPath = Utils.pdfPreview(c, outputDir);
            // Derives the small preview name from the full one, e.g. /out/a.png becomes
            // /out/a_small.png; every ".png" in the path is replaced.
            smallPreviewPath = new File(previewPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }

    /**
     * Depth-first, so children go before their directory, since File.delete fails on a non-empty
     * directory. A missing path returns at once, and delete results are ignored, so failures pass
     * silently.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void deleteRecursively(String path) {

        File f = new File(path);

        if (!f.exists())
            return;

        if (f.isDirectory()) {
            try {
                // listFiles can return null on an I/O error; the resulting exception is swallowed
                // and deleting f is still attempted.
                for (File child : f.listFiles()) {
                    deleteRecursively(child.getAbsolutePath());
                }
            } catch (Exception ignored) {

            }
        }

        f.delete();
    }


}
