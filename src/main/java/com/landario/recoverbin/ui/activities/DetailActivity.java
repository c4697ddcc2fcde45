/*
 * Shows one recycle-bin entry passed in the launching intent and lets the user restore, delete or
 * share it. onCreate reads the FileEntry and its list position, fills the text views, and either
 * loads a preview into iconView with Glide or shows the player view for audio and video. The
 * shared-element enter transition is postponed until that preview settles or the player is
 * prepared. onStart and onResume build and prepare an ExoPlayer for media entries, and onPause and
 * onStop release it. Every exit returns the position under "removal_bin", with RESULT_OK only
 * after a delete or restore.
 */
package com.landario.recoverbin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.landario.recoverbin.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;

import app.ui.tasks.ThemedActivity;
import app.bin.fragments.BinFragment;
import app.files.info.FileEntry;
import app.scan.ScanCallback;

import java.io.File;

/**
 * The fields are filled once in onCreate and then read by the click handlers, finishWithResult and
 * the lifecycle methods.
 */
public class DetailActivity extends ThemedActivity {

    public Context context;
    public ImageView iconView;
    public TextView nameText;
    public TextView nameLabel;
    public TextView pathText;
    public TextView typeText;
    public TextView typeLabel;
    public TextView timeText;
    public TextView timeLabel;
    public TextView sizeText;
    public TextView sizeLabel;
    public LinearLayout restoreButton;
    public LinearLayout deleteButton;
    public LinearLayout shareButton;
    /**
     * The URI is used both for the Glide preview and as the player's media source. It stays null
     * when the entry has no path.
     */
    public Uri fileUri;
    public FileEntry fileItem;
    /**
     * Index of the entry in the calling list, parsed from the "position" string extra. A value of
     * -1 marks a missing or unparsable value and makes onCreate finish early.
     */
    public int position = -1;
    /**
     * Set by delete and restore. finishWithResult turns it into RESULT_OK instead of
     * RESULT_CANCELED.
     */
    public boolean changed = false;
    /**
     * True when the MIME type starts with "video" or "audio": "audio/mpeg" gives true and
     * "image/png" gives false. It chooses the player path over the image path throughout.
     */
    public boolean isMedia = false;
    /**
     * Null whenever no player is live. onPause and onStop set it back to null after release, so
     * the next preparePlayer call builds a new player.
     */
    public ExoPlayer player;
    public PlayerView playerView;
    @SuppressLint("HandlerLeak")
    public ScanCallback eventListener = new ScanCallback() {
    };

    // Prepare media player
    public final void preparePlayer(final Uri uri) {
        // Non-media entries return at once. Their transition is started by the Glide listener or
        // by the no-URI branch in onCreate.
        if (isMedia) {
            // On a fresh launch onStart builds the player and onResume reuses it. After a pause
            // the player was released, so it is rebuilt here.
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                playerView.setPlayer(player);
                // The playback controls hide themselves after 5000 ms, that is five seconds
                // without interaction.
                playerView.setControllerShowTimeoutMs(5000);
                // Playback starts by itself from position zero as soon as prepare completes.
                player.setPlayWhenReady(true);
                player.seekTo(0L);
            }

            final ProgressiveMediaSource mediaSource;
            String userAgent = Util.getUserAgent(context, getString(R.string.app_name));
            if (isMedia) {
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                DefaultBandwidthMeter allocator = new DefaultBandwidthMeter();
                // DefaultDataSourceFactory reads local file and content URIs, so the FileProvider
                // URI built in onCreate can be played directly.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent, allocator);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // A progressive source plays one ordinary media file, and the default extractors
                // detect its container format.
                mediaSource = new ProgressiveMediaSource.Factory(
                        dataSourceFactory, extractorsFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            } else {
                mediaSource = null;
            }

            // Prepare media
            player.setMediaSource(mediaSource, true);
            // Because the source was set with resetPosition true, each prepare restarts from the
            // beginning. On a fresh launch both onStart and onResume reach this point with the
            // same player.
            player.prepare();
            // The postponed enter transition is started after every prepare, the same as after an
            // image load or failure in the non-media branch. It runs on each onStart and onResume,
            // not just the first.
            supportStartPostponedEnterTransition();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the activity still inflates its layout, then closes through
        // finishAfterTransition at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            try {
                // Any failure here resets position to -1, such as a non-numeric "position" or a
                // null mimeType throwing. The check below then closes the activity.
                this.position = Integer.parseInt(extras.getString("position"));
                this.fileItem = (FileEntry) getIntent().getSerializableExtra("item");
                isMedia = fileItem.mimeType.startsWith("video") || fileItem.mimeType.startsWith("audio");
            } catch (Exception e) {
                this.position = -1;
            }

            // For example, a missing "item" extra leaves fileItem null. The App and BinFragment
            // flags are raised so the bin list is rebuilt, and the activity closes before
            // inflating its layout.
            if (fileItem == null || position < 0) {
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;
                finish();
                return;
            }

        }

        this.setContentView(R.layout.activity_detail_player);

        // preparePlayer reads this context to build the player and its data sources.
        context = this;

        this.changed = false;


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blank, so the toolbar shows only the up arrow.
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The enter animation is held until the preview or player is ready. Each path later in
        // this class calls supportStartPostponedEnterTransition to release it.
        supportPostponeEnterTransition();

        this.iconView = findViewById(R.id.itemIcon);
        this.nameText = findViewById(R.id.itemName);
        this.pathText = findViewById(R.id.itemName0);
        this.sizeText = findViewById(R.id.itemSize);
        this.timeText = findViewById(R.id.itemTime);
        this.typeText = findViewById(R.id.itemType);
        this.nameLabel = findViewById(R.id.itemName1);
        this.sizeLabel = findViewById(R.id.itemSize1);
        this.timeLabel = findViewById(R.id.itemTime1);
        this.typeLabel = findViewById(R.id.itemType1);
        this.deleteButton = findViewById(R.id.llDelete);
        this.restoreButton = findViewById(R.id.llRestore);
        this.shareButton = findViewById(R.id.llShare);
        this.playerView = findViewById(R.id.playerView);

        if (extras != null) {

            // Only the icon or the player view gets the "itemIcon" name, whichever of the two will
            // be visible. Position 3 gives "itemIcon3", "itemSize3" and "itemTime3", which pair
            // with views of the same names in the launching screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                if (isMedia) {
                    playerView.setTransitionName("itemIcon" + this.position);
                } else {
                    iconView.setTransitionName("itemIcon" + this.position);
                }

            sizeText.setTransitionName("itemSize" + this.position);
            timeText.setTransitionName("itemTime" + this.position);


            // pathText gets the display name and nameText gets the full file path, both worked out
            // with prefs.
            this.pathText.setText(fileItem.getDisplayName(prefs));
            this.nameText.setText(fileItem.getFilePath(prefs));
            // Selecting the TextView lets a marquee ellipsize scroll a long path.
            nameText.setSelected(true);
            this.timeText.setText(fileItem.dateText);
            this.sizeText.setText(fileItem.sizeText);


            try {
                // The type line formats the resource chosen by Utils.typeText with the extension
                // in upper case, so "jpg" becomes "JPG". An empty extension, or any exception,
                // falls back to others_no_ext.
                if (!fileItem.getExtension(prefs).isEmpty()) {
                    this.typeText.setText(getString(Utils.typeText(fileItem.mimeType),
                            fileItem.getExtension(prefs).toUpperCase()));
                } else {
                    this.typeText.setText(R.string.others_no_ext);
                }

            } catch (Exception e) {
                this.typeText.setText(R.string.others_no_ext);
            }

            this.nameLabel.setText(R.string.file_name);
            this.timeLabel.setText(R.string.time_of_delete);
            this.sizeLabel.setText(R.string.size);
            this.typeLabel.setText(R.string.type);
            // This is the binned copy itself, used below to build the URI.
            File file = new File(fileItem.absolutePath);

            this.fileUri = null;
            if (fileItem.absolutePath != null) {

                // The test is case-sensitive on the end of the path, so "scan.pdf" takes the
                // preview route while "scan.PDF" is loaded directly.
                if (fileItem.absolutePath.endsWith("pdf")) {

                    // If loadPreview leaves a non-null smallPreviewPath, that image becomes the
                    // source. Otherwise the PDF file itself is handed to Glide.
                    fileItem.loadPreview(this, file);

                    if(fileItem.smallPreviewPath != null) {

                        // From API 24 (N) the URI comes from the FileProvider with authority
                        // "<package>.provider", which only serves paths set up for it. Earlier
                        // versions use a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(fileItem.smallPreviewPath));
                        } else {
                            fileUri = Uri.fromFile(new File(fileItem.smallPreviewPath));
                        }

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }

                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                }

            }

            // Only one of the two views is shown: the icon for non-media entries, the player view
            // otherwise.
            if (!isMedia) {
                playerView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                if (fileUri != null) {
                    RequestManager glide = Glide.with(this);
                    RequestListener requestListener = new RequestListener<Object>() {
                        // Both callbacks start the postponed transition, whether or not the preview
                        // decodes.
                        // Returning false lets Glide still put the result or the placeholder into
                        // iconView.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                            supportStartPostponedEnterTransition();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                            supportStartPostponedEnterTransition();
                            return false;
                        }
                    };
                    // addDefaultRequestListener attaches the listener to every request made
                    // through this RequestManager, not only to the load below.
                    glide.addDefaultRequestListener(requestListener);
                    // DiskCacheStrategy.ALL caches both the source data and the decoded result.
                    // The typeCode drawable is shown while loading, and also on failure because no
                    // error drawable is set.
                    glide.load(fileUri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(getResources().getDrawable(fileItem.typeCode))
                            .into(iconView);
                } else {
                    // With no URI the type icon is drawn directly and the transition is started at
                    // once, so both paths end the same way.
                    iconView.setImageDrawable(getResources().getDrawable(fileItem.typeCode));
                    supportStartPostponedEnterTransition();
                }
            } else {
                // Media entries hide the icon. The player is attached later, in preparePlayer from
                // onStart.
                playerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled by back or an outside tap, so only Delete or
                    // Cancel closes it. Cancel changes nothing.
                    new AlertDialog.Builder(DetailActivity.this)
                            .setTitle(R.string.deleted_file)
                            .setMessage(getResources().getString(R.string.delete_caution))
                            .setPositiveButton(R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The binned copy is removed first, then any thumbnail
                                            // in App.thumbnailDir stored under the same file name.
                                            // A bin file named photo.jpg has its thumbnail at
                                            // thumbnailDir/photo.jpg.
                                            FileEntry.deleteRecursive(fileItem.absolutePath);
                                            File file = new File(fileItem.absolutePath);
                                            File thumbnail = new File(App.thumbnailDir, file.getName());
                                            if (thumbnail.exists()) {
                                                FileEntry.deleteRecursive(thumbnail.getAbsolutePath());
                                            }
                                            changed = true;

                                            Toast toast = Toast.makeText(DetailActivity.this,
                                                    R.string.delete_success_toast,
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                            dialog.dismiss();

                                            // The caller receives the entry's position under
                                            // "removal_bin" with RESULT_OK. The activity then
                                            // finishes without the return transition.
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("removal_bin", position);
                                            setResult(Activity.RESULT_OK, returnIntent);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                }
            });

            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before restoring, and the activity stays open. changed
                    // makes a later finishWithResult report RESULT_OK as well.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("removal_bin", position);
                    setResult(Activity.RESULT_OK, returnIntent);
                    // restoreFile receives the binned path, the path getFilePath works out from
                    // prefs, and the entry itself.
                    FileEntry.restoreFile(DetailActivity.this, fileItem.absolutePath,
                            fileItem.getFilePath(prefs), true, fileItem);
                    changed = true;

                    // Each restore also increments the count kept in prefs.
                    prefs.incrementScanCount();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The binned file itself is shared, not any preview image made from it.
                    String path2share = fileItem.absolutePath;

                    try {
                        final File sharingFile = new File(path2share);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(DetailActivity.this,
                                    getPackageName() + ".provider", sharingFile);
                        } else {
                            uri = Uri.fromFile(sharingFile);
                        }
                        // The wildcard type lets any receiving app appear in the chooser, and the
                        // read flag lets that app open the content URI.
                        intent.setDataAndType(uri, "*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.share_image_title));
                        // The body string is formatted with the package name.
                        intent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.share_image_body, getPackageName()));

                        startActivity(Intent.createChooser(intent, getResources()
                                .getString(R.string.share)));

                    } catch (Exception e) {
                        // A failure, such as a path outside the FileProvider's roots, is only
                        // logged, and no chooser opens.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // This is reached only when the launch intent had no extras.
            finishAfterTransition();
        }
    }


    @Override
    public void onPause() {
        // Release frees the player's resources while the screen is in the background. Setting
        // player to null makes onResume build a new one.
        super.onPause();
        if (isMedia) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause runs before onStop and has already released the player, so player is normally
        // null here and nothing happens.
        if (isMedia) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar's up arrow takes the same exit as finishWithResult: it sets the result, then
        // plays the return transition.
        if (itemId == android.R.id.home) {
            finishWithResult();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The position is always returned under "removal_bin". The code is RESULT_OK if a delete or
     * restore set changed, otherwise RESULT_CANCELED, and the activity leaves through the
     * shared-element return transition.
     */
    public void finishWithResult() {

        if (isMedia) {
            playerView.hideController();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("removal_bin", position);
        setResult(this.changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
        supportFinishAfterTransition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fileUri may be null for a non-media entry, but preparePlayer uses it only when isMedia
        // is true.
        preparePlayer(fileUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a fresh launch this call builds and prepares the player. The onResume call right
        // after it prepares the same player again from the start.
        preparePlayer(fileUri);
    }

}
