package com.landario.recoverbin.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import app.prefs.AppPrefs;
import app.scan.RecoveredFileComparator;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's static helpers: sizes and dates as text, file types from the extension, the settings'
 * type filter, the bin sort, PDF previews, stream copies, the language and a few intents.
 */
public class Utils {

    /**
     * Key of the chosen language in the default SharedPreferences (the store AppPrefs uses).
     */
    private static final String LANGUAGE_KEY = "app_language";

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_DOCUMENT = 4;
    private static final int TYPE_COMPRESSED = 5;

    /**
     * The keys of the type switches that SettingsFragment stores, from TYPE_IMAGE to
     * TYPE_COMPRESSED.
     */
    public static final String[] TYPE_SWITCHES = {"uyfuy7787", "ddrrffe56", "99kiy7b", "xxdrf45", "66hy7rb"};

    /**
     * Extension to MIME type for the common types; MimeTypeMap is asked only for the rest, since
     * it may know nothing (e.g. under Robolectric).
     */
    private static final Map<String, String> mimeTypes = new HashMap<>();

    static {
        // images
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("jpe", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("webp", "image/webp");
        mimeTypes.put("heic", "image/heic");
        mimeTypes.put("heif", "image/heif");
        mimeTypes.put("tif", "image/tiff");
        mimeTypes.put("tiff", "image/tiff");
        mimeTypes.put("ico", "image/x-icon");
        mimeTypes.put("svg", "image/svg+xml");
        // videos
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("m4v", "video/mp4");
        mimeTypes.put("3gp", "video/3gpp");
        mimeTypes.put("3gpp", "video/3gpp");
        mimeTypes.put("3g2", "video/3gpp2");
        mimeTypes.put("mkv", "video/x-matroska");
        mimeTypes.put("webm", "video/webm");
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("wmv", "video/x-ms-wmv");
        mimeTypes.put("flv", "video/x-flv");
        mimeTypes.put("mpg", "video/mpeg");
        mimeTypes.put("mpeg", "video/mpeg");
        mimeTypes.put("ts", "video/mp2ts");
        // audio
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("wav", "audio/x-wav");
        mimeTypes.put("ogg", "audio/ogg");
        mimeTypes.put("oga", "audio/ogg");
        mimeTypes.put("opus", "audio/ogg");
        mimeTypes.put("m4a", "audio/mp4");
        mimeTypes.put("aac", "audio/aac");
        mimeTypes.put("flac", "audio/flac");
        mimeTypes.put("amr", "audio/amr");
        mimeTypes.put("awb", "audio/amr-wb");
        mimeTypes.put("wma", "audio/x-ms-wma");
        mimeTypes.put("mid", "audio/midi");
        mimeTypes.put("midi", "audio/midi");
        // documents
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("xls", "application/vnd.ms-excel");
        mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.put("odt", "application/vnd.oasis.opendocument.text");
        mimeTypes.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
        mimeTypes.put("odp", "application/vnd.oasis.opendocument.presentation");
        mimeTypes.put("rtf", "application/rtf");
        mimeTypes.put("epub", "application/epub+zip");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("csv", "text/csv");
        mimeTypes.put("htm", "text/html");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("xml", "text/xml");
        mimeTypes.put("json", "application/json");
        // archives
        mimeTypes.put("zip", "application/zip");
        mimeTypes.put("rar", "application/x-rar-compressed");
        mimeTypes.put("7z", "application/x-7z-compressed");
        mimeTypes.put("tar", "application/x-tar");
        mimeTypes.put("gz", "application/gzip");
        mimeTypes.put("tgz", "application/gzip");
        mimeTypes.put("bz2", "application/x-bzip2");
        mimeTypes.put("xz", "application/x-xz");
    }

    /**
     * The size as text with one decimal at most, e.g. 1536 bytes gives "1.5 KB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(value) + " " + units[unit];
    }

    /**
     * The group label of a size for the size sort; larger groups come first in that sort.
     */
    public static String sizeGroup(long bytes) {
        long kb = 1024L;
        long mb = kb * 1024L;
        long gb = mb * 1024L;
        if (bytes >= gb) {
            return "> 1 GB";
        } else if (bytes >= 100 * mb) {
            return "100 MB - 1 GB";
        } else if (bytes >= 10 * mb) {
            return "10 MB - 100 MB";
        } else if (bytes >= mb) {
            return "1 MB - 10 MB";
        } else if (bytes >= 100 * kb) {
            return "100 KB - 1 MB";
        } else if (bytes >= 10 * kb) {
            return "10 KB - 100 KB";
        }
        return "< 10 KB";
    }

    /**
     * App.todayLabel or App.yesterdayLabel for a time on those days, otherwise the date.
     */
    public static String dayLabel(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar day = Calendar.getInstance();
        if (App.todayLabel != null && sameDay(time, day)) {
            return App.todayLabel;
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (App.yesterdayLabel != null && sameDay(time, day)) {
            return App.yesterdayLabel;
        }
        return DateFormat.getDateInstance(DateFormat.LONG).format(time.getTime());
    }

    private static boolean sameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The MIME type from the file's extension; the wildcard type when it is not known.
     */
    public static String mimeType(File file) {
        return mimeType(file.getName());
    }

    /**
     * The MIME type from the path's extension; the wildcard type when it is not known.
     */
    public static String mimeType(String path) {
        String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = mimeTypes.get(extension);
        if (type == null) {
            try {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } catch (Exception ignored) {
            }
        }
        return type != null ? type : "*/*";
    }

    /**
     * The type group of a MIME type: one of the TYPE_ values.
     */
    private static int typeOf(String mimeType) {
        if (mimeType == null) {
            return TYPE_OTHER;
        }
        String type = mimeType.toLowerCase(Locale.ROOT);
        if (type.startsWith("image/")) {
            return TYPE_IMAGE;
        } else if (type.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (type.startsWith("audio/")) {
            return TYPE_AUDIO;
        } else if (type.equals("application/zip")
                || type.equals("application/x-zip-compressed")
                || type.equals("application/x-rar-compressed")
                || type.equals("application/vnd.rar")
                || type.equals("application/x-7z-compressed")
                || type.equals("application/x-tar")
                || type.equals("application/gzip")
                || type.equals("application/x-gzip")
                || type.equals("application/x-bzip2")
                || type.equals("application/x-xz")) {
            return TYPE_COMPRESSED;
        } else if (type.startsWith("text/")
                || type.equals("application/pdf")
                || type.equals("application/msword")
                || type.equals("application/rtf")
                || type.equals("application/epub+zip")
                || type.equals("application/json")
                || type.startsWith("application/vnd.ms-")
                || type.startsWith("application/vnd.openxmlformats-officedocument.")
                || type.startsWith("application/vnd.oasis.opendocument.")) {
            return TYPE_DOCUMENT;
        }
        return TYPE_OTHER;
    }

    /**
     * The drawable id of the file's type icon.
     */
    public static int typeIcon(File file) {
        switch (typeOf(mimeType(file))) {
            case TYPE_IMAGE:
                return R.drawable.ic_type_image;
            case TYPE_VIDEO:
                return R.drawable.ic_type_video;
            case TYPE_AUDIO:
                return R.drawable.ic_type_audio;
            case TYPE_DOCUMENT:
                return R.drawable.ic_type_document;
            case TYPE_COMPRESSED:
                return R.drawable.ic_type_compressed;
            default:
                return R.drawable.ic_type_other;
        }
    }

    /**
     * The string id of the type text; each takes the extension as its argument.
     */
    public static int typeText(String mimeType) {
        switch (typeOf(mimeType)) {
            case TYPE_IMAGE:
                return R.string.type_image;
            case TYPE_VIDEO:
                return R.string.type_video;
            case TYPE_AUDIO:
                return R.string.type_audio;
            case TYPE_DOCUMENT:
                return R.string.type_document;
            case TYPE_COMPRESSED:
                return R.string.type_compressed;
            default:
                return R.string.type_other;
        }
    }

    public static boolean isImage(File file) {
        return typeOf(mimeType(file)) == TYPE_IMAGE;
    }

    public static boolean isVideo(File file) {
        return typeOf(mimeType(file)) == TYPE_VIDEO;
    }

    public static boolean isAudio(File file) {
        return typeOf(mimeType(file)) == TYPE_AUDIO;
    }

    public static boolean isCompressed(File file) {
        return typeOf(mimeType(file)) == TYPE_COMPRESSED;
    }

    /**
     * Whether the file is indexed: its type's switch in the settings is on. Files of no listed
     * type have no switch and are not indexed.
     */
    public static boolean isIndexed(AppPrefs prefs, File file) {
        int type = typeOf(mimeType(file));
        return type != TYPE_OTHER && prefs.isKeyEnabled(TYPE_SWITCHES[type - 1]);
    }

    /**
     * Sorts App.pendingItems in the given sort order.
     */
    @SuppressWarnings("unchecked")
    public static void sortPendingItems(AppPrefs prefs, int sortOrder) {
        Collections.sort(App.pendingItems, new RecoveredFileComparator(sortOrder, prefs));
    }

    /**
     * Renders the first page of the PDF to a PNG in App.thumbnailDir, and a smaller copy beside it
     * whose name ends in "_small.png" instead of ".png". The PNG's path is returned even when the
     * rendering fails, since the callers derive the small path from it.
     */
    public static String pdfPreview(ContextWrapper context, File pdf) {
        File dir = App.thumbnailDir != null ? App.thumbnailDir : context.getCacheDir();
        // The name holds ".png" only at its end, so the callers' replace touches just that.
        String name = "pdf_" + Integer.toHexString(pdf.getAbsolutePath().hashCode());
        File preview = new File(dir, name + ".png");
        File small = new File(dir, name + "_small.png");
        if (preview.exists() && small.exists() && preview.lastModified() >= pdf.lastModified()) {
            return preview.getAbsolutePath();
        }
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            descriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            if (renderer.getPageCount() > 0) {
                page = renderer.openPage(0);
                // Page sizes are in points; the longer side is drawn at 1024 pixels at most.
                float scale = Math.min(2f, 1024f / Math.max(1, Math.max(page.getWidth(), page.getHeight())));
                int width = Math.max(1, Math.round(page.getWidth() * scale));
                int height = Math.max(1, Math.round(page.getHeight() * scale));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                writePng(bitmap, preview);
                float smallScale = Math.min(1f, 256f / Math.max(width, height));
                Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(width * smallScale)),
                        Math.max(1, Math.round(height * smallScale)), true);
                writePng(smallBitmap, small);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (page != null) {
                    page.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (renderer != null) {
                    // Closing the renderer also closes the descriptor.
                    renderer.close();
                } else if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return preview.getAbsolutePath();
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Copies the input stream into the output stream, which writes the file dest; the caller
     * closes both streams.
     */
    public static void copy(FileInputStream in, FileOutputStream out, File dest) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * The storage root under which the RecoverBin folders are made.
     */
    public static File storageRoot(App app) {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The intent that shares the app; the caller wraps it in a chooser.
     */
    public static Intent shareAppIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_image_title));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_image_body, context.getPackageName()));
        return intent;
    }

    /**
     * The app's language code: the saved one, else the default locale's language.
     */
    public static String language(Context context) {
        return savedLanguage(context, Locale.getDefault().getLanguage());
    }

    /**
     * The saved language, or the fallback when none is saved.
     */
    public static String savedLanguage(Context context, String fallback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(LANGUAGE_KEY, fallback);
    }

    /**
     * Saves the language, applies its locale to the context's resources and returns the context
     * to use with it.
     */
    @SuppressWarnings("deprecation")
    public static Context applyLanguage(Context context, String language) {
        // Committed at once, since a language choice is followed by a restart.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LANGUAGE_KEY, language).commit();
        // "pt-rBR", "pt-BR" and "pt_BR" all give language pt, country BR.
        String[] parts = language.split("[-_]");
        Locale locale;
        if (parts.length > 1) {
            String country = parts[1].length() == 3 && parts[1].startsWith("r") ? parts[1].substring(1) : parts[1];
            locale = new Locale(parts[0], country);
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    /**
     * Opens the app's store page, or the web page when no store app is there.
     */
    public static void openStorePage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens a mail to the address.
     */
    public static void sendMail(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        activity.startActivity(intent);
    }
}
