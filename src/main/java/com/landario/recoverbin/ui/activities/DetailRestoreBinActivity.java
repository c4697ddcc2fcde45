/*
 * Shows one bin entry on a detail screen that opens with a shared-element transition. onCreate
 * reads a serialized FileInfo and a position string from the intent, shows the title, full path,
 * restore time, size and type, and builds contentUri from item.path or from a PDF's small preview.
 * Files that are not video or audio go into iconView through Glide. Video and audio play in an
 * ExoPlayer that loadMedia creates in onStart and onResume and that onPause and onStop release.
 * Deleting removes the file, its thumbnail and its prefs history entry, and every exit returns the
 * position under "restore_removal_bin", with RESULT_OK only after a delete.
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
import app.bin.fragments.BinFragment2;
import app.files.info.FileInfo;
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

public class DetailRestoreBinActivity extends ThemedActivity {
    /**
     * The bin entry on show, read from the "item" extra; its path field drives loading, sharing
     * and deleting, while absolutePath is only displayed.
     */
    public FileInfo item;

    public TextView nameView;
    public TextView sizeView;
    public TextView timeView;
    public TextView typeView;
    public TextView titleView;

    public TextView nameLabel;
    public TextView sizeLabel;
    public TextView timeLabel;
    public TextView typeLabel;

    public ImageView iconView;

    public LinearLayout deleteButton;
    public LinearLayout shareButton;

    /**
     * Index of the entry in the caller's list; it suffixes the transition names and is returned in
     * every result. A parse failure sets it back to -1, and any negative value closes the screen.
     */
    public int position = -1;

    /**
     * Becomes true only in the delete confirmation; finishWithResult turns it into RESULT_OK.
     */
    public boolean deleted = false;

    public ScanCallback listener = new ScanCallback() {};

    public Context context;

    /**
     * FileProvider content uri on API 24 and up, a file uri below, or null when item.path is null;
     * both Glide and loadMedia read it.
     */
    public Uri contentUri;

    /**
     * Lives only while the screen is visible: loadMedia creates it, and onPause and onStop release
     * it and set it to null.
     */
    public ExoPlayer player;

    public PlayerView playerView;

    /**
     * Picks the player or the icon and gates every player call.
     */
    public boolean isMedia = false;

    @Override
    public void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            try {
                // The position is parsed first: a missing or non-numeric string, or an item of the
                // wrong type, throws into the catch, which sets -1 so the check below rejects it.
                position = Integer.parseInt(bundle.getString("position"));
                item = (FileInfo) getIntent().getSerializableExtra("item");
            } catch (Exception e) {
                position = -1;
            }
            // On rejection, before closing, this sets App.binRebuildRequested and the BinFragment2
            // reloadRequested and sortRequested flags to true and App.binListReady to false; all
            // four are static state shared with other classes.
            if (item == null || position < 0) {
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment2.reloadRequested = true;
                BinFragment2.sortRequested = true;
                finish();
                return;
            }
        }

        // For example "audio/ogg" gives true and "application/pdf" gives false.
        isMedia = item.mimeType.startsWith("video") || item.mimeType.startsWith("audio");

        setContentView(R.layout.activity_detail_bin_restore_player);

        context = DetailRestoreBinActivity.this;

        deleted = false;

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The enter transition waits until supportStartPostponedEnterTransition, which the Glide
        // listener, the direct icon branch or loadMedia calls; without one of them it would stay
        // on hold.
        supportPostponeEnterTransition();


        // views
        iconView = findViewById(R.id.itemIcon);
        titleView = findViewById(R.id.itemName0);
        nameView = findViewById(R.id.itemName);
        typeView = findViewById(R.id.itemType);
        sizeView = findViewById(R.id.itemSize);
        timeView = findViewById(R.id.itemTime);

        nameLabel = findViewById(R.id.itemName1);
        sizeLabel = findViewById(R.id.itemSize1);
        timeLabel = findViewById(R.id.itemTime1);
        typeLabel = findViewById(R.id.itemType1);

        deleteButton = findViewById(R.id.llDelete);
        shareButton = findViewById(R.id.llShare);

        playerView = findViewById(R.id.playerView);

        if (bundle != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(isMedia){
                    // With position 2 the names become "itemIcon2", "itemSize2" and "itemTime2",
                    // pairing these views with views of the same name in the transition; the
                    // player view takes the icon's name for media.
                    playerView.setTransitionName("itemIcon" + position);
                }else {
                    iconView.setTransitionName("itemIcon" + position);
                }
                sizeView.setTransitionName("itemSize" + position);
                timeView.setTransitionName("itemTime" + position);
            }

            item.updateSectionLabel(prefs);
            titleView.setText(item.fileName);
           if (item.absolutePath == null || item.absolutePath.isEmpty()) {
                if (item.absolutePath != null && !item.absolutePath.isEmpty()) {
                item.folderName = new File(item.absolutePath)
                        .getParentFile()
                        .getName();
                }
            }
            // The name row shows the full absolute path, and setSelected(true) lets it scroll when
            // the TextView uses marquee ellipsizing.
            nameView.setText(item.absolutePath);
            nameView.setSelected(true);
            timeView.setText(item.dateText);
            sizeView.setText(item.sizeText);

            // check if we have details about this file
            try {
                // A null extension throws inside the try and ends with the same no-extension text
                // as an empty one; otherwise the upper-cased extension is formatted into the
                // string resource that Utils.typeText returns for the mime type.
                if (!item.extension.isEmpty()) {
                    // set details
                    typeView.setText(
                            getString(
                                    Utils.typeText(item.mimeType),
                                    item.extension.toUpperCase()
                            )
                    );
                } else {
                    typeView.setText(R.string.others_no_ext);
                }
            } catch (Exception e) {
                typeView.setText(R.string.others_no_ext);
            }

            nameLabel.setText(R.string.file_name);
            // This screen's time row is labelled as the time of restore and shows item.dateText.
            timeLabel.setText(R.string.time_of_restore);
            sizeLabel.setText(R.string.size);
            typeLabel.setText(R.string.type);

            // Loading, deleting and sharing all use item.path, while the rows above show
            // item.absolutePath.
            File selectedFile = new File(item.path);

            String filePath = item.path;

            // Starts from null so that a null path leaves no uri and the type icon is drawn
            // directly.
            contentUri = null;
            // only build a uri when there is a path
            if (filePath != null) {
                // Same "pdf" suffix rule, with the preview taken from smallPreviewPath.
                if (filePath.endsWith("pdf")) {
                    // Applies the same rule to paths ending in "pdf" (not only ".pdf"):
                    // createPreview may fill smallPreviewPath, and when it stays null the file
                    // itself is used.
                    item.createPreview(this, selectedFile);
                    if (item.smallPreviewPath != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // API 24 and up forbid file uris passed outside the app, so a content
                            // uri under package name + ".provider" is built; older versions use
                            // Uri.fromFile.
                            contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(item.smallPreviewPath));
                        } else {
                            contentUri = Uri.fromFile(new File(item.smallPreviewPath));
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
                // Only one view is visible: the player for video and audio, the icon for
                // everything else.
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

                    // Added as a default listener of this RequestManager so it sees the load
                    // below; returning false in both callbacks leaves target handling to Glide.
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

            // Deleting asks for confirmation; with setCancelable(false) only the two buttons close
            // the dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog
                            .Builder(DetailRestoreBinActivity.this)
                            .setTitle(R.string.deleted_file)
                            .setMessage(getResources().getString(R.string.delete_caution))
                            .setPositiveButton(
                                    R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // delete actual file
                                            FileInfo.deleteRecursively(item.path);

                                            // The path is also passed to prefs.removeFromHistory
                                            // before the thumbnail is handled.
                                            prefs.removeFromHistory(item.path);

                                            // delete thumbnail
                                            File thumbFile = new File(
                                                    App.thumbnailDir,
                                                    new File(item.path).getName()
                                            );

                                            // The thumbnail has the file's name inside
                                            // App.thumbnailDir, so /a/b/clip.mp4 maps to
                                            // thumbnailDir/clip.mp4, and it is removed only when
                                            // present.
                                            if (thumbFile.exists()) {
                                                FileInfo.deleteRecursively(thumbFile.getAbsolutePath());
                                            }
                                            deleted = true;

                                            // show toast
                                            Toast.makeText(
                                                    DetailRestoreBinActivity.this,
                                                    R.string.delete_success_toast,
                                                    Toast.LENGTH_LONG
                                            ).show();
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            // RESULT_OK and the position go back right away,
                                            // through a plain finish rather than the
                                            // shared-element finish.
                                            intent.putExtra("restore_removal_bin", position);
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

            // Shares the file at item.path with a read grant on its uri. Any failure, such as
            // getUriForFile rejecting a path outside the provider's roots, is only printed and
            // nothing is shown.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get path
                    String imagePath = item.path;

                    // create file path
                    try {
                        File file = new File(imagePath);

                        // create intent
                        Intent intent = new Intent(Intent.ACTION_SEND);

                        // add uri based on sdk
                        Uri photoURI;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(
                                    DetailRestoreBinActivity.this,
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
            // Without extras the screen closes through the return transition.
            finishAfterTransition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow gives the same result as back.
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release runs in both onPause and onStop; the null check makes the second one a no-op,
        // and the next onStart or onResume builds a new player.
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
        // onStart and onResume both call loadMedia; the second call reuses the player and sets the
        // source again, so playback restarts from the beginning.
        loadMedia(contentUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMedia(contentUri);
    }

    public void finishWithResult() {
        if (isMedia) {
            // The controller is hidden before the return transition runs.
            playerView.hideController();
        }

        Intent intent = new Intent();
        intent.putExtra("restore_removal_bin", position);
        // RESULT_OK means the entry at this position was deleted; otherwise RESULT_CANCELED is
        // sent with the same extra.
        if (deleted) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        supportFinishAfterTransition();
    }

    // creates the player on first use and prepares the given uri for playback
    public final void loadMedia(Uri mUri) {
        // A no-op for non-media files, whose transition is started in onCreate.
        if (isMedia) {
            if (player == null) {
                DefaultRenderersFactory renderersFactory =
                        new DefaultRenderersFactory(context);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                // Built only when no player exists, using the default renderers, track selector
                // and load control.
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                playerView.setPlayer(player);
                // Controls hide after 5000 ms of no interaction, and playWhenReady makes playback
                // start once the source is ready.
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
                // the app name; the default extractors detect the container format.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)), new DefaultBandwidthMeter());

                DefaultExtractorsFactory extractorsFactory =
                        new DefaultExtractorsFactory();
                mediaSource = new ProgressiveMediaSource.Factory(
                        dataSourceFactory, extractorsFactory)
                        .createMediaSource(MediaItem.fromUri(mUri));
            }


            // Passing true resets to the start of the new source, and prepare begins loading it.
            player.setMediaSource(mediaSource, true);
            player.prepare();

            // The postponed transition starts right after prepare is called, without waiting for
            // the first frame.
            supportStartPostponedEnterTransition();
        }
    }
}
