/*
 * Shows one archived RecycledFile passed in the launching intent and lets the user restore, delete
 * or share it. onCreate reads the item and its list position, fills the size and type views, and
 * either loads a preview into iconView with Glide or shows the player view for audio and video.
 * The enter transition is postponed until that preview settles or the player is prepared. onStart
 * and onResume build and prepare an ExoPlayer for media items, and onPause and onStop release it.
 * Exits return the position under "removal_archive", with RESULT_OK only after a delete or
 * restore.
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

import app.archive.ui.ArchivedFragment;
import app.ui.tasks.ThemedActivity;
import app.files.info.RecycledFile;
import app.scan.ScanCallback;

import java.io.File;

/**
 * The state is set up in onCreate and then shared by the button handlers, finishWithResult and the
 * lifecycle methods.
 */
public class DetailArchiveActivity extends ThemedActivity {

    public Context context;
    public ImageView iconView, typeIcon;
    public TextView typeText;
    public TextView typeLabel;
    public TextView sizeText;
    public TextView sizeLabel;
    public LinearLayout restoreButton;
    public LinearLayout deleteButton;
    public LinearLayout shareButton;
    /**
     * The URI feeds both the Glide preview and the player. It stays null when the item has no
     * path.
     */
    public Uri fileUri;
    public RecycledFile archiveItem;
    /**
     * The index comes from the "position" string extra and is used for the transition names and in
     * each result intent. It stays -1 when there were no extras.
     */
    public int position = -1;
    /**
     * Delete and restore set this flag. finishWithResult maps it to RESULT_OK, or to
     * RESULT_CANCELED when it stays false.
     */
    public boolean changed = false;
    /**
     * True for MIME types starting with "video" or "audio". "video/mp4" selects the player, while
     * "application/pdf" selects the image preview.
     */
    public boolean isMedia = false;

    /**
     * Null when no player is live. The release in onPause and onStop sets it back to null, so the
     * next preparePlayer builds a new one.
     */
    public ExoPlayer player;
    public PlayerView playerView;

    @SuppressLint("HandlerLeak")
    public ScanCallback eventListener = new ScanCallback() {
    };


    // Prepare media player
    public final void preparePlayer(final Uri uri) {
        // Non-media items skip this method. Their transition starts from the Glide listener or the
        // no-URI branch in onCreate.
        if (isMedia) {
            // A new player is built only when none exists: on first start, or after onPause
            // released the old one.
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                playerView.setPlayer(player);
                // The controls hide themselves five seconds (5000 ms) after the last interaction.
                playerView.setControllerShowTimeoutMs(5000);
                player.setPlayWhenReady(true);
                player.seekTo(0L);
            }

            final ProgressiveMediaSource mediaSource;
            String userAgent = Util.getUserAgent(context, getString(R.string.app_name));
            if (isMedia) {
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                DefaultBandwidthMeter allocator = new DefaultBandwidthMeter();
                // The default data source factory reads both file and content URIs, so the
                // FileProvider URI from onCreate plays as is.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent, allocator);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                mediaSource = new ProgressiveMediaSource.Factory(
                        dataSourceFactory, extractorsFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            } else {
                mediaSource = null;
            }

            // Prepare media
            player.setMediaSource(mediaSource, true);
            // The source was set with resetPosition true, so each prepare starts from zero. The
            // first onStart and onResume both arrive here.
            player.prepare();
            // The postponed transition starts after every prepare, matching the image branch
            // below. It runs on both onStart and onResume.
            supportStartPostponedEnterTransition();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without extras, the item is never read. Setting the MIME flag below then relies on
        // archiveItem already being set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            try {
                // Any exception while reading the extra, such as a failed cast, is treated like a
                // missing item.
                this.archiveItem = (RecycledFile) getIntent().getSerializableExtra("item");
            } catch (Exception e) {
                this.archiveItem = null;
            }

            // For example, if the intent has no "item", ArchivedFragment is flagged to refresh
            // itself and the activity closes before inflating its layout.
            if (archiveItem == null) {
                ArchivedFragment.autoRefresh = true;
                finish();
                return;
            }
            // The position arrives as a string and is parsed, so "5" gives 5.
            this.position = Integer.parseInt(extras.getString("position"));
        }

        isMedia = archiveItem.mimeType.startsWith("video") || archiveItem.mimeType.startsWith("audio");

        this.setContentView(R.layout.activity_detail_archive_player);

        // preparePlayer uses this context to build the player and its data sources.
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // The enter animation waits until the preview or player is ready. Every later path in this
        // class releases it.
        supportPostponeEnterTransition();

        this.iconView = findViewById(R.id.itemIcon);
        this.typeIcon = findViewById(R.id.iconType);
        this.sizeText = findViewById(R.id.itemSize);
        this.typeText = findViewById(R.id.itemType);
        this.sizeLabel = findViewById(R.id.itemSize1);
        this.typeLabel = findViewById(R.id.itemType1);
        this.deleteButton = findViewById(R.id.llDelete);
        this.restoreButton = findViewById(R.id.llRestore);
        this.shareButton = findViewById(R.id.llShare);
        this.playerView = findViewById(R.id.playerView);

        if (extras != null) {

            // The icon or the player view gets "itemIcon", whichever will be visible. Position 5
            // gives "itemIcon5", "itemSize5", "itemType5" and "iconType5", which pair with
            // same-named views in the launching screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                if (isMedia) {
                    playerView.setTransitionName("itemIcon" + this.position);
                } else {
                    iconView.setTransitionName("itemIcon" + this.position);
                }
            sizeText.setTransitionName("itemSize" + this.position);
            typeText.setTransitionName("itemType" + this.position);
            typeIcon.setTransitionName("iconType" + this.position);

            this.sizeText.setText(archiveItem.sizeText);
            // The resource picked by Utils.typeText is formatted with the extension in upper case,
            // so "mp4" shows as "MP4". An empty extension shows others_no_ext.
            if (!archiveItem.extension.isEmpty()) {
                this.typeText.setText(getString(Utils.typeText(archiveItem.mimeType),
                        archiveItem.extension.toUpperCase()));
            } else {
                this.typeText.setText(R.string.others_no_ext);
            }
            // The same typeCode drawable is also the preview placeholder below.
            typeIcon.setImageDrawable(getResources().getDrawable(archiveItem.typeCode));
            this.changed = false;

            this.sizeLabel.setText(R.string.size);
            this.typeLabel.setText(R.string.type);
            // This is the archived file itself, the source for the URI below.
            File file = new File(archiveItem.path);

            this.fileUri = null;
            if (archiveItem.path != null) {

                // The match is case-sensitive, so "report.pdf" goes through loadPreview while
                // "report.PDF" is loaded directly.
                if (archiveItem.path.endsWith("pdf")) {

                    // If loadPreview leaves a non-null previewPath, that image is shown. Otherwise
                    // the PDF file itself goes to Glide.
                    archiveItem.loadPreview(this, file);

                    if(archiveItem.previewPath != null) {

                        // From API 24 the FileProvider with authority "<package>.provider" builds
                        // a content URI, and it only serves paths set up for it. Older versions
                        // use a file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(archiveItem.previewPath));
                        } else {
                            fileUri = Uri.fromFile(new File(archiveItem.previewPath));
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


            // Only one view is visible: the icon for non-media items, the player view otherwise.
            if (!isMedia) {
                playerView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                if (fileUri != null) {
                    RequestManager glide = Glide.with(this);
                    RequestListener requestListener = new RequestListener<Object>() {
                        // Both outcomes start the postponed transition. Returning false leaves
                        // Glide to show the resource or the type-icon placeholder.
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
                    // The listener is added to the RequestManager as a default, so it applies to
                    // every request made through it.
                    glide.addDefaultRequestListener(requestListener);
                    // ALL caches both the source data and the decoded image. The typeCode drawable
                    // shows while loading, and on failure since no error drawable is set.
                    glide.load(fileUri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(getResources().getDrawable(archiveItem.typeCode))
                            .into(iconView);
                } else {
                    // With no URI the type icon is shown directly and the transition starts
                    // immediately, ending the same way as the Glide path.
                    iconView.setImageDrawable(getResources().getDrawable(archiveItem.typeCode));
                    supportStartPostponedEnterTransition();
                }
            } else {
                playerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not cancelable, so only Delete or Cancel closes it, and Cancel
                    // does nothing else.
                    new AlertDialog.Builder(DetailArchiveActivity.this)
                            .setTitle(R.string.delete)
                            .setMessage(getResources().getString(R.string.delete_caution))
                            .setPositiveButton(R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            // Confirming passes the archived path to
                                            // RecycledFile.saveRestoredPath. It also passes the
                                            // thumbnail's path when App.thumbnailDir holds a file
                                            // with the same name; no file is removed directly
                                            // here.
                                            RecycledFile.saveRestoredPath(DetailArchiveActivity.this, archiveItem.path);
                                            File file = new File(archiveItem.path);
                                            File thumbnail = new File(App.thumbnailDir, file.getName());
                                            if (thumbnail.exists()) {
                                                RecycledFile.saveRestoredPath(DetailArchiveActivity.this, thumbnail.getAbsolutePath());
                                            }
                                            changed = true;

                                            Toast toast = Toast.makeText(DetailArchiveActivity.this,
                                                    R.string.delete_success_toast,
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                            dialog.dismiss();

                                            // The caller gets the position under "removal_archive"
                                            // with RESULT_OK, and the activity ends without the
                                            // return transition.
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("removal_archive", position);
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
                public void onClick(final View v) {
                    // The result is set before restoring, and the screen stays open. changed keeps
                    // a later finishWithResult at RESULT_OK.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("removal_archive", position);
                    setResult(Activity.RESULT_OK, returnIntent);
                    // restoreFile receives the whole RecycledFile, not only its path.
                    RecycledFile.restoreFile(DetailArchiveActivity.this, archiveItem, true);
                    changed = true;

                    // Each restore also increments the count stored in prefs.
                    prefs.incrementScanCount();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The archived file itself is shared, never its preview.
                    String path2share = archiveItem.path;

                    try {
                        final File sharingFile = new File(path2share);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(DetailArchiveActivity.this,
                                    getPackageName() + ".provider", sharingFile);
                        } else {
                            uri = Uri.fromFile(sharingFile);
                        }
                        // The wildcard type lets any app appear in the chooser, and the read flag
                        // allows it to open the content URI.
                        intent.setDataAndType(uri, "*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.share_image_title));
                        intent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.share_image_body, getPackageName()));

                        startActivity(Intent.createChooser(intent, getResources()
                                .getString(R.string.share)));

                    } catch (Exception e) {
                        // Errors such as a path outside the FileProvider's roots are only logged,
                        // and no chooser appears.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Reached only when the launch intent carried no extras.
            finishAfterTransition();
        }
    }

    @Override
    public void onPause() {
        // Release frees the player's resources while the screen is paused. Setting player to null
        // makes onResume rebuild it.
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
        // onPause has already released the player by this point, so the null check normally makes
        // this a no-op.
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
        // The up arrow leaves the same way as finishWithResult, with the result set before the
        // return transition.
        if (itemId == android.R.id.home) {
            finishWithResult();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always puts the position under "removal_archive". The code is RESULT_OK after a delete or
     * restore, otherwise RESULT_CANCELED, then the shared-element return transition runs.
     */
    public void finishWithResult() {

        if (isMedia) {
            playerView.hideController();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("removal_archive", position);
        setResult(this.changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
        supportFinishAfterTransition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause this rebuilds the released player. On first launch it prepares the player
        // that onStart just built a second time.
        preparePlayer(fileUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // preparePlayer does nothing unless isMedia is true, so a null fileUri for a non-media
        // item is never used here.
        preparePlayer(fileUri);
    }
}
