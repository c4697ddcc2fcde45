/*
 * Shows one recovered file on a detail screen that opens with a shared-element transition.
 * onCreate reads a serialized BasicFileInfo and a position string from the intent, fills the size
 * and type rows, and builds contentUri for the file or for a generated PDF preview. Files that are
 * not video or audio are drawn into iconView through Glide. Video and audio play in an ExoPlayer
 * that loadMedia builds in onStart and onResume and that onPause and onStop release. The enter
 * transition waits until the image loads or fails, or until the player is prepared, and every exit
 * returns the position under "removal_restore", with RESULT_OK only after a confirmed delete.
 */
package com.landario.recoverbin.ui.activities;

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

import app.scan.ScanCallback;
import app.files.info.BasicFileInfo;
import app.ui.tasks.ThemedActivity;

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

import java.io.File;

public class DetailRestoreActivity extends ThemedActivity {
    /**
     * The file on show; set from the "item" extra, and when that cannot be read onCreate finishes
     * before any view is inflated.
     */
    public BasicFileInfo item;

    public TextView sizeView;
    public TextView typeView;

    public TextView sizeLabel;
    public TextView typeLabel;

    public ImageView iconView;
    public ImageView typeIcon;

    public LinearLayout deleteButton;
    public LinearLayout shareButton;

    /**
     * Index of the item in the caller's list, parsed from the "position" string extra; it suffixes
     * the transition names and is sent back in every result. Stays -1 when the intent has no
     * extras.
     */
    public int position = -1;

    /**
     * Set only by a confirmed delete; finishWithResult maps it to RESULT_OK, otherwise
     * RESULT_CANCELED.
     */
    public boolean deleted = false;

    public ScanCallback listener = new ScanCallback() {};

    public Context context;

    /**
     * Uri given to Glide or to the player: a FileProvider content uri on API 24 and up, a file uri
     * below, and null when the path is null.
     */
    public Uri contentUri;

    /**
     * Exists only between loadMedia and the next onPause or onStop, which release it and set it to
     * null so loadMedia builds a fresh one.
     */
    public ExoPlayer player;

    public PlayerView playerView;

    /**
     * Chooses between playerView and iconView and gates every player call, including both
     * loadMedia and the release in onPause and onStop.
     */
    public boolean isMedia = false;

    @Override
    public void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            try {
                item = (BasicFileInfo) getIntent().getSerializableExtra("item");
                // For example "video/mp4" or "audio/mpeg" give true and "image/jpeg" gives false.
                // An extra of another type, a null item or a null mimeType throws here, and the
                // catch leaves item null so the check below finishes the screen.
                isMedia = item.mimeType.startsWith("video") || item.mimeType.startsWith("audio");
            } catch (Exception e) {
                item = null;
            }
            if (item == null) {
                finish();
                return;
            }
            // The position arrives as a String extra and is parsed only after the item has been
            // accepted.
            position = Integer.parseInt(bundle.getString("position"));
        }

        setContentView(R.layout.activity_detail_restored_player);
        context = DetailRestoreActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // Holds the shared-element enter transition until supportStartPostponedEnterTransition is
        // called; each display path below calls it (the Glide listener, the direct icon branch, or
        // loadMedia), and without that call the transition would stay on hold.
        supportPostponeEnterTransition();

        // views
        iconView = findViewById(R.id.itemIcon);
        typeIcon = findViewById(R.id.iconType);
        sizeView = findViewById(R.id.itemSize);
        typeView = findViewById(R.id.itemType);

        sizeLabel = findViewById(R.id.itemSize1);
        typeLabel = findViewById(R.id.itemType1);

        deleteButton = findViewById(R.id.llDelete);
        shareButton = findViewById(R.id.llShare);

        playerView = findViewById(R.id.playerView);

        if (bundle != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(isMedia){
                    // Names carry the position, so position 4 gives "itemIcon4", letting the
                    // transition pair these views with views of the same name; for media the
                    // player view takes the icon's name.
                    playerView.setTransitionName("itemIcon" + position);
                }else {
                    iconView.setTransitionName("itemIcon" + position);
                }
                sizeView.setTransitionName("itemSize" + position);
                typeView.setTransitionName("itemType" + position);
                typeIcon.setTransitionName("iconType" + position);
            }

            sizeView.setText(item.sizeText);

            // check if we have details about this file
            if (!item.fileName.isEmpty()) {
                // set details
                typeView.setText(
                        getString(
                                Utils.typeText(item.mimeType),
                                item.fileName.toUpperCase()
                        )
                );
            } else {
                typeView.setText(R.string.others_no_ext);
            }

            // item.typeCode is used as a drawable resource id. The same id is the placeholder and
            // the fallback icon below.
            typeIcon.setImageDrawable(getResources().getDrawable(item.typeCode));

            sizeLabel.setText(R.string.size);
            typeLabel.setText(R.string.type);

            deleted = false;

            File selectedFile = new File(item.absolutePath);

            String filePath = item.absolutePath;

            // Reset before the path checks so a file with no path keeps a null uri and the type
            // icon is shown instead.
            contentUri = null;
            // only build a uri when there is a path
            if (filePath != null) {
                // Matches any path ending in "pdf", not only a ".pdf" extension. When
                // createPreview yields previewPath, that preview is shown.
                if (filePath.endsWith("pdf")) {
                    // createPreview may fill item.previewPath; when it stays null the PDF file
                    // itself is used.
                    item.createPreview(this, selectedFile);
                    if (item.previewPath != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On API 24 and up a file uri passed outside the app throws
                            // FileUriExposedException, so a content uri under the authority
                            // package name + ".provider" is used there; older versions use
                            // Uri.fromFile.
                            contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(item.previewPath));
                        } else {
                            contentUri = Uri.fromFile(new File(item.previewPath));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", selectedFile);
                        } else {
                            contentUri = Uri.fromFile(selectedFile);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", selectedFile);
                    } else {
                        contentUri = Uri.fromFile(selectedFile);
                    }
                }
            }

            if (!isMedia) {
                // Only one of the player and the icon is visible: the player for video and audio,
                // the icon for everything else.
                playerView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                if (contentUri != null) {
                    RequestManager glide = Glide.with(this);

                    // start the postponed transition once the image loads or fails
                    RequestListener<Object> glideRequestListener = new RequestListener<Object>() {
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

                    // Registered as a default listener on this RequestManager so it fires for the
                    // load below; returning false in both callbacks still lets Glide update
                    // iconView itself.
                    glide.addDefaultRequestListener(glideRequestListener);

                    // DiskCacheStrategy.ALL caches both the source data and the transformed image,
                    // and the type icon shows as the placeholder until the load ends.
                    glide.load(contentUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(getResources().getDrawable(item.typeCode)).into(iconView);
                } else {
                    // Nothing is loaded here, so the glide listener never fires and the postponed
                    // transition has to be started directly.
                    iconView.setImageDrawable(getResources().getDrawable(item.typeCode));
                    supportStartPostponedEnterTransition();
                }
            } else {
                playerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            // Deleting needs confirmation; setCancelable(false) means the dialog closes only
            // through its two buttons, not through back or an outside tap.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog
                            .Builder(DetailRestoreActivity.this)
                            .setTitle(R.string.delete)
                            .setMessage(getResources().getString(R.string.delete_caution))
                            .setPositiveButton(
                                    R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // delete actual file
                                            BasicFileInfo.deleteRecursively(item.absolutePath);

                                            // delete thumbnail
                                            File thumbFile = new File(
                                                    App.thumbnailDir,
                                                    new File(item.absolutePath).getName()
                                            );

                                            // The thumbnail has the same file name inside
                                            // App.thumbnailDir, so /a/b/IMG_1.jpg maps to
                                            // thumbnailDir/IMG_1.jpg, and it is removed only when
                                            // it exists.
                                            if (thumbFile.exists()) {
                                                BasicFileInfo.deleteRecursively(thumbFile.getAbsolutePath());
                                            }
                                            deleted = true;

                                            // show toast
                                            Toast.makeText(
                                                    DetailRestoreActivity.this,
                                                    R.string.delete_success_toast,
                                                    Toast.LENGTH_LONG
                                            ).show();

                                            dialog.dismiss();

                                            // After a delete the result goes straight back as
                                            // RESULT_OK with the position, through a plain finish
                                            // instead of the shared-element finish.
                                            Intent intent = new Intent();
                                            intent.putExtra("removal_restore", position);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                }
            });

            // Shares the original file rather than any preview. Any failure, such as getUriForFile
            // rejecting a path outside the provider's configured roots, is only printed and the
            // chooser is not shown.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get path
                    String imagePath = item.absolutePath;

                    // create file path
                    try {
                        File file = new File(imagePath);

                        // create intent
                        Intent intent = new Intent(Intent.ACTION_SEND);

                        // add uri based on sdk
                        Uri photoURI;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(
                                    DetailRestoreActivity.this,
                                    getPackageName() + ".provider",
                                    file
                            );
                        } else {
                            photoURI = Uri.fromFile(file);
                        }

                        intent.setDataAndType(photoURI, "*/*");
                        // temporary read permission for the receiving app
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, photoURI);

                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_image_title));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_image_body, getPackageName()));

                        // show chooser
                        startActivity(
                                Intent.createChooser(
                                        intent,
                                        getResources().getString(R.string.share)
                                )
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without extras nothing is filled in, so the screen closes through the return
            // transition right away.
            finishAfterTransition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow gives the same result as back, through finishWithResult.
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release runs in both onPause and onStop; the null check turns the second call into a
        // no-op.
        if (isMedia && player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isMedia && player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call comes first; the result is then set and the screen finished through
        // finishWithResult.
        super.onBackPressed();
        finishWithResult();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart and onResume both call loadMedia: the first call builds the player, and the
        // second reuses it and sets the same source again, which restarts playback from the
        // beginning.
        loadMedia(contentUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMedia(contentUri);
    }

    public void finishWithResult() {
        if (isMedia) {
            // The controller is hidden before the return transition starts.
            playerView.hideController();
        }

        Intent intent = new Intent();
        intent.putExtra("removal_restore", position);
        // RESULT_OK tells the caller the file at this position was deleted; otherwise
        // RESULT_CANCELED is sent with the same extra.
        if (deleted) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        supportFinishAfterTransition();
    }

    // creates the player on first use and prepares the given uri for playback
    public final void loadMedia(Uri mUri) {
        // Does nothing for non-media files, whose transition is started from onCreate instead.
        if (isMedia) {
            if (player == null) {
                DefaultRenderersFactory renderersFactory =
                        new DefaultRenderersFactory(context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                // Built only when no player exists, with default renderers, track selector and
                // load control.
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                playerView.setPlayer(player);
                // Controls hide after 5000 ms of no interaction, and with playWhenReady set
                // playback starts as soon as preparation allows.
                playerView.setControllerShowTimeoutMs(5000);
                player.setPlayWhenReady(true);
                player.seekTo(0L);
            }

            ProgressiveMediaSource mediaSource = null;

            if (isMedia) {
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                // The data source reads the content or file uri and sends a user agent built from
                // the app name; the default extractors detect the container format from the data.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)), new DefaultBandwidthMeter());

                DefaultExtractorsFactory extractorsFactory =
                        new DefaultExtractorsFactory();
                mediaSource = new ProgressiveMediaSource.Factory(
                        dataSourceFactory, extractorsFactory)
                        .createMediaSource(MediaItem.fromUri(mUri));
            }


            // Passing true resets playback to the start of the new source; prepare then starts
            // loading it.
            player.setMediaSource(mediaSource, true);
            player.prepare();

            // The postponed transition starts right after prepare is called, without waiting for
            // the first frame.
            supportStartPostponedEnterTransition();
        }
    }
}
