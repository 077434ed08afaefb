/*
 * Runs the image and video viewer against a local file server with native graphics. setUp writes
 * three solid-colour PNGs and two short WAV clips to a temporary folder and serves it. Each test
 * launches the viewer through its static starter with a list of addresses, a start index and a
 * video flag. It then checks what is shown or played, the save branches (remote, device path,
 * denied permission, failed download, refused insert) and the player's lifecycle.
 */
package com.solriria.passenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.solriria.passenger.activity.ImageActivity;
import com.work.api.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Native mode makes View.draw paint real pixels, which centre() reads to tell the thumbnails
 * apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // a_, b_ and c_thumb.png are solid red, green and blue, so a colour identifies an index:
        // blue means item 2.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "abc".charAt(i) + "_thumb.png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Two 0.3 s clips of silent 8 kHz 16-bit mono WAV: media ExoPlayer can play here.
        ByteBuffer w = ByteBuffer.allocate(4844).order(ByteOrder.LITTLE_ENDIAN);
        // allocate zero-fills the buffer, so the samples after this header are silent; the same
        // bytes are written under two names.
        w.put("RIFF".getBytes()).putInt(4836).put("WAVEfmt ".getBytes()).putInt(16).putInt(0x10001).putInt(8000)
                .putInt(16000).putInt(0x100002).put("data".getBytes()).putInt(4800);
        Files.write(new File(tmp.getRoot(), "v1.wav").toPath(), w.array());
        Files.write(new File(tmp.getRoot(), "v2.wav").toPath(), w.array());
        server = ApiServer.start(0, tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getPort() + "/files/" + name;
    }

    /**
     * Up to 500 rounds, each a 20 ms real sleep for background threads plus 50 ms of main-looper
     * time. That is about 10 s of wall time, after which the last assert fails if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Starts the viewer through its public starter and builds it from the intent that call
     * recorded, so the extras are the real ones.
     */
    private ActivityController<ImageActivity> launch(int index, boolean video, String... urls) {
        ImageActivity.launcherImageActivity(app, new ArrayList<>(Arrays.asList(urls)), index, video);
        return Robolectric.buildActivity(ImageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Draws the laid-out view into a bitmap of the same size and returns the middle pixel; a view
     * of zero size would make createBitmap throw.
     */
    private static int centre(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesOpenAtChosenItemTapClosesAndSaveStoresInMediaStore() throws Exception {
        ImageActivity a = launch(2, false, url("a_thumb.png"), url("b_thumb.png"), url("c_thumb.png")).get();
        View banner = a.findViewById(R.id.banner);
        waitFor(() -> centre(banner) == Color.BLUE);

        a.findViewById(R.id.down_img).performClick();
        // A progress dialog covers the save and is closed by the time the saved-to-album toast
        // appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> toast("已保存到系统相册"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The image media store then holds a row whose file name starts with c.png, and the media
        // scanner received that same path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).matches(".*/c\\.png[^/]*"));
            assertEquals(c.getString(0), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        }

        // A down and an up at one point, 50 ms apart, make a tap, which closes the viewer.
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void imageSaveBranches() throws Exception {
        // Item 1 is a device path, so saving it reports that path at once with no download.
        ImageActivity a = launch(1, false, url("missing.png"), "/sdcard/DCIM/p.png").get();
        View save = a.findViewById(R.id.down_img);
        save.performClick();
        assertTrue(toast("已保存到/sdcard/DCIM/p.png"));

        // On API 28 saving asks for storage permission, and -1 denies it, which gives the
        // permission-denied toast. SDK_INT is static, so it is set back right after.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        save.performClick();
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        a.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(toast("存储权限已被拒绝，无法保存"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);

        ((androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) a.findViewById(R.id.banner)).getChildAt(0)).setCurrentItem(1);
        // missing.png is not in the served folder, so after the inner pager's page changes the
        // save ends with the download-failed toast.
        save.performClick();
        waitFor(() -> toast("下载失败"));

        // A media store provider whose query and insert return null makes saving an existing image
        // fail as well. The toast is reset first so that the wait needs a new one.
        Robolectric.setupContentProvider(Refusing.class, MediaStore.AUTHORITY);
        ImageActivity b = launch(0, false, url("a_thumb.png")).get();
        ShadowToast.reset();
        b.findViewById(R.id.down_img).performClick();
        waitFor(() -> toast("下载失败"));
        b.findViewById(R.id.title_back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void videoPlaysChosenItemStopsAtItsEndAndSavesIntoMovies() throws Exception {
        ActivityController<ImageActivity> c = launch(1, true, url("v1.wav"), url("v2.wav"));
        ImageActivity a = c.get();
        Player p = ((PlayerView) a.findViewById(R.id.video)).getPlayer();
        assertEquals(2, p.getMediaItemCount());
        // When item 1 ends, the end toast shows and the player stays on v2.wav at position 0, not
        // playing.
        waitFor(() -> toast("视频播放结束"));
        assertEquals(url("v2.wav"), p.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(0, p.getCurrentPosition());
        assertFalse(p.isPlaying());

        // A remote video is saved with DownloadManager into Movies; the file name is six letters
        // or digits followed by the original name, for example Movies/a1B2c3v2.wav.
        a.findViewById(R.id.down_img).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(DownloadManager.class);
        DownloadManager.Request r = shadowOf(dm).getRequest(0);
        String path = shadowOf(r).getDestination().getPath();
        assertTrue(path, path.matches(".*/Movies/[A-Za-z0-9]{6}v2\\.wav"));
        // The saved toast and the scanner entry appear only once the request is marked successful,
        // and no video media store row is added.
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> toast("已保存到" + path));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(rows == null || rows.getCount() == 0);
        }
        // a failed download, then one cancelled (removed), end the wait too
        for (long id = 1; id <= 2; id++) {
            // Ids follow the first request's 0: id 1 is marked failed and id 2 is removed. Each
            // must end with the failed toast and the progress dialog closed.
            ShadowToast.reset();
            a.findViewById(R.id.down_img).performClick();
            if (id == 1) {
                shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
            } else {
                dm.remove(id);
            }
            waitFor(() -> toast("下载失败") && !ShadowDialog.getLatestDialog().isShowing());
        }

        // The player view's play/pause control resumes playback, pausing the activity stops it,
        // and stop then destroy leave the player idle.
        a.findViewById(androidx.media3.ui.R.id.exo_play_pause).performClick();
        assertTrue(p.isPlaying());
        c.pause();
        assertFalse(p.isPlaying());
        c.stop().destroy();
        assertEquals(Player.STATE_IDLE, p.getPlaybackState());
    }

    @Test
    public void videoErrorAndLocalVideo() throws Exception {
        // A missing video makes the player fail, and the toast text is the error's toString.
        ImageActivity a = launch(0, true, url("missing.mp4")).get();
        Player p = ((PlayerView) a.findViewById(R.id.video)).getPlayer();
        waitFor(() -> p.getPlayerError() != null);
        assertTrue(toast(p.getPlayerError().toString()));

        // A local video is saved in place: the path toast appears at once and DownloadManager
        // receives no request.
        ImageActivity b = launch(0, true, "/sdcard/Movies/m.mp4").get();
        b.findViewById(R.id.down_img).performClick();
        assertTrue(toast("已保存到/sdcard/Movies/m.mp4"));
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    /**
     * Accepts no writes and lists nothing: query and insert return null, and update and delete
     * report zero rows.
     */
    public static class Refusing extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
