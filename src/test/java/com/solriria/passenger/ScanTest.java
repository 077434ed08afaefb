/*
 * Tests the QR scanner screen with a camera that sees a generated PNG chosen by a system property.
 * Each test starts from a web screen, builds the scanner and gives it a preview surface. It then
 * checks the permission gate, that equal camera reads return the text with RESULT_OK, gallery
 * picks, the flash toggle with pause and resume, and the web page's scan bridge getting the text
 * back as a JavaScript call.
 */
package com.solriria.passenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoSelectActivity;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solriria.passenger.activity.ScanQRCodeActivity;
import com.solriria.passenger.activity.WebHighActivity;
import com.solriria.passenger.fragment.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Both permissions are requested together, and both must be granted before the scanner starts.
     */
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    Application app = RuntimeEnvironment.getApplication();
    WebHighActivity web;

    @Before
    public void setUp() {
        // The web screen is the activity that starts the scanner and receives its result.
        web = Robolectric.buildActivity(WebHighActivity.class, new Intent().putExtra("WebHighActivity", "https://psg.example/")).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so that a picture set by one test does not carry into the next.
        System.clearProperty("solriria.camera.image");
    }

    /** A PNG of a QR code holding text, or of a blank page (null). */
    static File picture(String text) throws Exception {
        // Index i walks the 200x200 grid row by row, with x = i % 200 and y = i / 200; for example
        // i = 401 is pixel (1, 2). An empty BitMatrix gives an all-white page.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        BitMatrix code = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int i = 0; i < 200 * 200; i++) {
            bitmap.setPixel(i % 200, i / 200, code.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE);
        }
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The scanner, camera pointed at a picture of text, preview surface available. */
    static ActivityController<ScanQRCodeActivity> open(Intent intent, String text) throws Exception {
        System.setProperty("solriria.camera.image", picture(text).getPath());
        ActivityController<ScanQRCodeActivity> c = Robolectric.buildActivity(ScanQRCodeActivity.class, intent).setup();
        // The texture view gets a surface, and the activity's availability callback is called
        // directly with it.
        SurfaceTexture surface = new SurfaceTexture(0);
        ((TextureView) c.get().findViewById(R.id.textureview)).setSurfaceTexture(surface);
        c.get().onSurfaceTextureAvailable(surface, 100, 100);
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(int id) {
        return app.getString(id);
    }

    /**
     * The scanner returns the decoded text with its simple name as the extra key.
     */
    static String result(Activity scan) {
        return shadowOf(scan).getResultIntent().getStringExtra("ScanQRCodeActivity");
    }

    /**
     * Depth-first search that returns the first matching view, checking a parent before its
     * children, or null if none matches.
     */
    static View find(View v, Predicate<View> p) {
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return p.test(v) ? v : null;
    }

    /** On a fresh start (no gallery config yet) taps "gallery" in the scanner's title bar and picks the one picture the media store holds. */
    void pickFromGallery(Activity scan, File picture) throws Exception {
        // The media store provider lists one image with id 7, whose content stream is the given
        // file. The gallery text in the title bar opens the picker, and a tap on its only
        // thumbnail picks that image.
        GalleryFinal.init(null);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
                cursor.addRow(new Object[]{7, picture.getPath()});
                return cursor;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(app.getContentResolver()).registerInputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), new FileInputStream(picture));
        find(scan.getWindow().getDecorView(), v -> v instanceof TextView && text(R.string.gallery).equals(((TextView) v).getText().toString())).performClick();
        Activity picker = Robolectric.buildActivity(PhotoSelectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        find(picker.getWindow().getDecorView(), v -> v instanceof GFImageView).performClick();
        // Runs the work the pick posted to the main thread.
        idle(0);
    }

    @Test
    public void startAsksCameraAndAudioFirst() {
        // Denying audio (second result -1) is enough to show the camera-permission toast and start
        // nothing; granting both starts the scanner for a result with the given request code.
        ScanQRCodeActivity.start(web, 5);
        var ask = shadowOf(web).getLastRequestedPermission();
        assertArrayEquals(PERMS, ask.requestedPermissions);
        // Cleared so that an earlier start cannot satisfy the null check below.
        shadowOf(web).clearNextStartedActivities();
        web.onRequestPermissionsResult(ask.requestCode, PERMS, new int[]{0, -1});
        assertEquals(text(R.string.permission_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());

        ScanQRCodeActivity.start(web, 5);
        web.onRequestPermissionsResult(ask.requestCode, PERMS, new int[]{0, 0});
        assertEquals(5, shadowOf(web).getNextStartedActivityForResult().requestCode);

        // With both permissions already granted, starting from the page's fragment opens the
        // scanner straight away.
        shadowOf(app).grantPermissions(PERMS);
        ScanQRCodeActivity.start((BaseFragment) web.getSupportFragmentManager().getFragments().get(0), 6);
        assertEquals(ScanQRCodeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraScanReturnsTextAfterMoreThanThreeEqualReads() throws Exception {
        // The same text is read frame after frame: at 350 ms the screen is still open, and by 450
        // ms it has finished with the text.
        ScanQRCodeActivity scan = open(null, "hello 123").get();
        idle(350);
        assertFalse(scan.isFinishing());
        idle(100);
        assertTrue(scan.isFinishing());
        assertEquals("hello 123", result(scan));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    @Test
    public void galleryPictureWithCodeReturnsItsTextAtOnce() throws Exception {
        // A blank camera picture keeps the scanner open, and a gallery picture holding a code
        // finishes it at once with that text.
        ScanQRCodeActivity scan = open(null, null).get();
        pickFromGallery(scan, picture("hello 123"));
        assertTrue(scan.isFinishing());
        assertEquals("hello 123", result(scan));
    }

    @Test
    public void pictureWithoutCodeKeepsScannerOpen() throws Exception {
        // Two seconds on a blank camera picture, followed by a blank gallery pick, give the
        // cannot-recognise toast and no result.
        ScanQRCodeActivity scan = open(null, null).get();
        idle(2000);
        pickFromGallery(scan, picture(null));
        assertEquals(text(R.string.zxing_qr_can_not_recognized), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getResultIntent());
    }

    @Test
    public void flashAndLeavingCloseTheCameraAndAChangedReadRestartsTheCount() throws Exception {
        ActivityController<ScanQRCodeActivity> c = open(null, "first");
        ScanQRCodeActivity scan = c.get();
        TextView flash = scan.findViewById(R.id.btn_flash);
        // mCameraScanner and its mFlashOpen field are read by reflection to check the torch state
        // behind the label.
        Object camera = ReflectionHelpers.getField(scan, "mCameraScanner");
        // Three taps toggle on, off, on, and the label names the action the next tap will take.
        for (boolean on : new boolean[]{true, false, true}) {
            flash.performClick();
            assertEquals(text(on ? R.string.flash_close : R.string.flash_open), flash.getText().toString());
            assertEquals(on, ReflectionHelpers.getField(camera, "mFlashOpen"));
        }
        idle(350);
        // Pausing turns the flash off and resets the label and the selection; a second of idling
        // while paused does not finish the screen.
        c.pause();
        assertEquals(text(R.string.flash_open), flash.getText().toString());
        assertFalse(flash.isSelected() || ReflectionHelpers.<Boolean>getField(camera, "mFlashOpen"));
        idle(1000);
        assertFalse(scan.isFinishing());

        // After resume the new picture needs its own run of equal reads: not finished at 350 ms,
        // finished with second by 450 ms, so the earlier reads of first do not count.
        System.setProperty("solriria.camera.image", picture("second").getPath());
        c.resume();
        idle(350);
        assertFalse(scan.isFinishing());
        idle(100);
        assertEquals("second", result(scan));
    }

    @Test
    public void webPageScanCodeCallsBackWithTheText() throws Exception {
        WebView webView = web.findViewById(R.id.webview);
        // The page calls scanCode on the JavaScript interface with a callback name; once both
        // permissions are granted, the scanner is started for a result.
        Object js = shadowOf(webView).getJavascriptInterface("solriria");
        ReflectionHelpers.callInstanceMethod(js, "scanCode", ReflectionHelpers.ClassParameter.from(String.class, "cb"));
        web.onRequestPermissionsResult(shadowOf(web).getLastRequestedPermission().requestCode, PERMS, new int[]{0, 0});
        Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;

        ScanQRCodeActivity scan = open(intent, "hello 123").get();
        idle(500);
        // Passing the scanner's result back to the web screen makes it load a javascript: URL that
        // calls the callback with a JSON object holding the text.
        shadowOf(web).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("javascript:cb({\"result\":\"hello 123\"})", shadowOf(webView).getLastLoadedUrl());
    }
}
