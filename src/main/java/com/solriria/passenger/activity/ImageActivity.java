/*
 * Full-screen viewer for a list of image or video URLs, started through the launcherImageActivity
 * overloads, which pack the list, start index and video flag into the Intent. onInitView reverses
 * the list and remaps the index, then either queues every URL in an ExoPlayer playlist or shows
 * them as zoomable Banner pages through BannerImageLoader. The download button checks storage
 * permission below Android 10 and calls startDownload. Videos are fetched with DownloadManager,
 * polled on a worker thread. Images are fetched through a Cheoa downFile request whose answer
 * arrives in onResult and is written to the media store. onPause and onDestroy pause and release
 * the player.
 */
package com.solriria.passenger.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.solriria.passenger.BannerImageLoader;
import com.solriria.passenger.R;
import com.solriria.passenger.factory.OSSHelper;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.jaeger.library.StatusBarUtil;
import com.work.api.open.Cheoa;
import com.work.api.open.model.DownFileReq;
import com.work.api.open.model.DownFileResp;
import com.work.util.FileUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;
import com.workstation.permission.PermissionsResultAction;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys for the start position and the video flag; the URL list itself is stored
     * under the class's simple name.
     */
    private static final String BANNER_INDEX = "banner_index";
    private static final String BANNER_VIDEO = "banner_video";
    /**
     * The URL list in displayed order, which is the reverse of the order passed in. Banner
     * positions and playlist indexes both refer to this order.
     */
    private List<String> mImage;
    private Banner mBanner;
    /**
     * Created only in video mode, so the lifecycle methods check it for null.
     */
    private ExoPlayer mExoPlayer;
    /**
     * Selects which view startDownload reads the current item from: the player or the banner.
     */
    private boolean isVideo;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mImage = getIntent().getStringArrayListExtra(ImageActivity.class.getSimpleName());
        int index = getIntent().getIntExtra(BANNER_INDEX, 0);
        isVideo = getIntent().getBooleanExtra(BANNER_VIDEO, false);
        Collections.reverse(mImage);
        // The index is remapped so the chosen item stays chosen after the reverse. For example,
        // with 3 URLs and index 0 it becomes 3 - 1 - 0 = 2, which is where the first URL now sits.
        index = mImage.size() - 1 - index;
        if (isVideo) {
            PlayerView playerView = findViewById(R.id.video);
            playerView.setVisibility(View.VISIBLE);
            // 创建一个 ExoPlayer 实例
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setEnableDecoderFallback(true);
            mExoPlayer = new ExoPlayer.Builder(this, renderersFactory).build();
            mExoPlayer.setPlayWhenReady(false);
            mExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                    // When playback moves on by itself to the next playlist item, the player
                    // pauses and seeks back to the start of the item that just ended. Each video
                    // therefore stops after one play instead of running into the next, and a toast
                    // reports the end.
                    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                        mExoPlayer.pause();
                        mExoPlayer.seekTo(oldPosition.mediaItemIndex, 0);
                        ToastUtil.success(ImageActivity.this, R.string.toast_video_play_end);
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    // Playback errors are only reported in a long toast; the player is left as it
                    // is.
                    ToastUtil.error(ImageActivity.this, error.toString(), Toast.LENGTH_LONG);
                }
            });
            // 设置控制器显示时间
            playerView.setControllerShowTimeoutMs(3000);
            // 为 PlayerView 设置 Player
            playerView.setPlayer(mExoPlayer);
            // One MediaItem per URL in displayed order, so the remapped index is a valid playlist
            // position.
            for (String url : mImage) {
                MediaItem item = MediaItem.fromUri(url);
                mExoPlayer.addMediaItem(item);
            }
            mExoPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
            // Seeking before prepare makes loading start at the chosen video rather than the first
            // one.
            mExoPlayer.seekTo(index, 0);
            mExoPlayer.prepare();
            mExoPlayer.play();
        } else {
            mBanner = findViewById(R.id.banner);
            mBanner.setVisibility(View.VISIBLE);
            // The activity is passed in so a tap on a zoomable page can finish it.
            mBanner.setImageLoader(new BannerImageLoader(this));
            mBanner.setImages(mImage);
            mBanner.setBannerStyle(2);
            mBanner.isAutoPlay(false);
            mBanner.start();
            mBanner.setCurrentItem(index);
            // A tap that reaches the banner also closes the viewer.
            mBanner.setOnBannerListener(position -> {
                finish();
            });
        }

        // The same download button serves both modes; startDownload branches on isVideo.
        findViewById(R.id.down_img).setOnClickListener(this);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        MaterialMenuView titleBack = findViewById(R.id.title_back);
        // The back control is drawn as an X and behaves like the system back action.
        titleBack.setState(MaterialMenuDrawable.IconState.X);
        titleBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onRightClickListener(View view) {
        super.onRightClickListener(view);
    }

    /**
     * The single-URL overloads wrap the URL in a one-element list shown from index 0.
     */
    public static void launcherImageActivity(Context context, String image) {
        launcherImageActivity(context, image, false);
    }

    public static void launcherImageActivity(Context context, String image, boolean video) {
        List<String> images = new ArrayList<>();
        images.add(image);
        launcherImageActivity(context, images, 0, video);
    }

    public static void launcherImageActivity(Context context, List<String> images, int index) {
        launcherImageActivity(context, images, index, false);
    }

    public static void launcherImageActivity(Context context, List<String> images, int index, boolean video) {
        Intent intent = new Intent(context, ImageActivity.class);
        // NEW_TASK allows starting the viewer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The raw cast requires the caller's list to be an ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putStringArrayList(ImageActivity.class.getSimpleName(), (ArrayList) images);
        bundle.putInt(BANNER_INDEX, index);
        bundle.putBoolean(BANNER_VIDEO, video);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public int getInsetsStatusColor() {
        return R.color.color_222222;
    }

    @Override
    public void onClick(View v) {
        // Below Android 10, writing to shared storage needs WRITE_EXTERNAL_STORAGE. If it is
        // already held, the download starts at once; otherwise it is requested, and a denial shows
        // an explanation instead. From Android 10 on, no permission is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermission(permissions)) {
                startDownload();
                return;
            }
            onPermissionChecker(permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    startDownload();
                }

                @Override
                public void onDenied(String permission) {
                    showPermissionDeniedCamera(R.string.permission_photo);
                }
            });
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        String image = null;
        if (isVideo) {
            // 调用 getCurrentMediaItem() 获取播放器当前播放的视频
            if (mExoPlayer.getCurrentMediaItem() != null && mExoPlayer.getCurrentMediaItem().localConfiguration != null) {
                image = mExoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
            } else {
                return;
            }
            // A URL not starting with "http" is treated as already local. The saved toast shows
            // that URL and nothing is downloaded.
            if (!image.startsWith("http")) {
                ToastUtil.warning(this, getString(R.string.toast_save_image_success, image));
                return;
            }
            // A random alphanumeric prefix is joined to the piece of the URL that
            // StringUtils.subStr cuts out, with "_thumb" removed.
            String fileName = OSSHelper.generateRandomAlphaNumeric() + StringUtils.subStr(image, "", "/", 1).replace("_thumb", "");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(image));
            request.setTitle("Downloading video");
            request.setDescription(image);
            // The system notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Both branches download into the public Movies folder under the same name. On Android
            // 10 and later a media store row is inserted first, and a null row stops with an error
            // toast. The row stays empty, so it is removed again to leave the name to the download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES); // 保存到 Movies 目录
                Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    ToastUtil.error(this, R.string.toast_image_download_error);
                    return;
                }
                getContentResolver().delete(uri, null, null);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, fileName); // 将视频保存到 Movies 目录
            } else {
                // 对于 Android 9 (API 28) 及以下版本，使用 setDestinationInExternalPublicDir 方法
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, fileName); // 将视频保存到公共目录
            }
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id is what the polling thread filters on. The progress dialog shown
            // next stays up until that thread posts a dismissal.
            long downloadId = downloadManager.enqueue(request);
            showProgressLoading(false, null, 0, false);
            // A worker thread polls DownloadManager until the download succeeds, fails or is gone
            // (cancelled). On success it hands the file to the media scanner. The progress and the
            // toast are posted to the main thread, since UI calls must not run here.
            new Thread(() -> {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                boolean finished = false;
                // Pending, running and paused statuses leave finished false, so the query repeats
                // until a final state is reached.
                while (!finished) {
                    Cursor cursor = downloadManager.query(query);
                    // FAILED is the default, so a null cursor or a missing row, as after a
                    // cancelled download, ends the loop the same way a failure does.
                    int status = DownloadManager.STATUS_FAILED;
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                        status = cursor.getInt(columnIndex);
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            finished = true;
                            // Rebuilds the path the request wrote to (public Movies folder plus
                            // fileName) so the media scanner can index the new file.
                            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/" + fileName).getAbsolutePath();
                            MediaScannerConnection.scanFile(ImageActivity.this, new String[]{filePath}, null, null);
                            // The cursor is closed early on success; the isClosed check below
                            // prevents closing it twice.
                            cursor.close();
                            new Handler(Looper.getMainLooper()).post(() -> {
                                dismissProgress();
                                ToastUtil.success(this, getString(R.string.toast_save_image_success, filePath));
                            });
                        }
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        finished = true;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            dismissProgress();
                            ToastUtil.error(this, R.string.toast_image_download_error);
                        });
                    }
                }
            }).start();
        } else {
            // The banner's current position indexes mImage, which holds the same reversed list the
            // banner shows.
            image = mImage.get(mBanner.getCurrentItem());
            if (!TextUtils.isEmpty(image)) {
                // Remote images are fetched by the Cheoa session with this activity as the
                // callback, so the result lands in onResult. A non-http path only shows the saved
                // toast, and an empty path does nothing.
                if (image.startsWith("http")) {
                    DownFileReq req = new DownFileReq();
                    req.setDownloadUrl(image);
                    showProgressLoading(false, null, 0, false);
                    Cheoa.getSession().downFile(req, this);
                } else {
                    ToastUtil.success(this, getString(R.string.toast_save_image_success, image));
                }
            }
        }
    }

    @Override
    public void onResult(RequestWork req, ResponseWork resp) throws Exception {
        super.onResult(req, resp);
        if (resp.isSuccess()) {
            if (req instanceof DownFileReq) {
                if (resp instanceof DownFileResp) {
                    Bitmap bitmap = ((DownFileResp) resp).getBitmap();
                    String title = StringUtils.subStr(((DownFileReq) req).getDownloadUrl(), "", "/", 1).replace("_thumb", "");
                    String filePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, "");
                    if (filePath == null) {
                        ToastUtil.warning(this, R.string.toast_image_download_error);
                        return;
                    }
                    filePath = FileUtils.getUriPath(this, Uri.parse(filePath));
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtil.error(this, R.string.toast_parse_file_error);
                        return;
                    }
                    ToastUtil.success(this, getResources().getString(R.string.toast_save_image_success, "系统相册"));
                    try {
                        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
                    } catch (Exception e) {
                        // A failure from the scanner is rethrown wrapped, so it reaches the caller
                        // of onResult.
                        throw new Exception(e);
                    }
                }
            }
        } else {
            // Any unsuccessful response, whatever its request type, shows the download error
            // warning.
            ToastUtil.warning(this, R.string.toast_image_download_error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground.
        if (mExoPlayer != null && mExoPlayer.isPlaying()) {
            mExoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExoPlayer != null) {
            // Frees the player's codecs and buffers. In image mode mExoPlayer is null and this is
            // skipped.
            mExoPlayer.release();
        }
    }
}
