package com.solriria.passenger;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.provider.MediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.core.content.FileProvider;

import com.facebook.drawee.generic.RootDrawable;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoSelectActivity;

import com.solriria.passenger.activity.*;
import com.work.api.server.ApiServer;
import com.work.util.SharedUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    static final String[] CAM = {CAMERA, RECORD_AUDIO};
    static final String H = "https://h.example/";
    final Application app = RuntimeEnvironment.getApplication();
    final List<Uri[]> got = new ArrayList<>();
    Activity a;
    ShadowActivity sa;
    WebView web;
    ShadowWebView sw;
    WebViewClient client;
    WebChromeClient chrome;

    @Before
    public void setUp() throws Exception {
        // FileProvider and GalleryFinal keep an earlier test's folders and application
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        GalleryFinal.init(null);
        SharedUtils.putData("LoginActivity", "tk");
        WebHighActivity.startWebView(app, H + "p");
        a = Robolectric.buildActivity(WebHighActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        sa = shadowOf(a);
        web = a.findViewById(R.id.webview);
        sw = shadowOf(web);
        client = sw.getWebViewClient();
        chrome = sw.getWebChromeClient();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(int id) {
        tap(getLatestDialog().findViewById(id));
    }

    void js(String name, String... args) throws Exception {
        Object bridge = sw.getJavascriptInterface("solriria");
        Method m = bridge.getClass().getMethod(name, Collections.nCopies(args.length, String.class).toArray(new Class[0]));
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        idle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Intent next() {
        return sa.getNextStartedActivity();
    }

    Dialog choose(String accept, int item) {
        chrome.onShowFileChooser(web, got::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0) {
            shadowOf(picker).clickOnItem(item);
        }
        idle();
        return picker;
    }

    Uri result(String action, int code, Intent data) {
        Intent i = sa.getNextStartedActivityForResult().intent;
        assertEquals(action, i.getAction());
        sa.receiveResult(i, code, data);
        idle();
        return i.getParcelableExtra(EXTRA_OUTPUT);
    }

    @Test
    public void webScreen() {
        assertEquals(H + "p?token=tk&isCarOA=false&source=app-h5", sw.getLastLoadedUrl());
        chrome.onReceivedTitle(web, "Trip");
        assertEquals("Trip", text(R.id.web_title));
        client.onPageFinished(web, H + "#/map-point");
        assertEquals(ACCESS_FINE_LOCATION, sa.getLastRequestedPermission().requestedPermissions[0]);
        List<Boolean> allowed = new ArrayList<>();
        for (String origin : new String[]{"https://h.example", "https://x.example"}) {
            chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> Collections.addAll(allowed, allow, retain));
        }
        assertEquals(Arrays.asList(true, false, false, false), allowed);
        client.onReceivedError(web, -2, "", "");
        chrome.onProgressChanged(web, 100);
        chrome.onReceivedTitle(web, "Trip");
        assertEquals(a.getString(R.string.app_name), text(R.id.web_title));
        View error = a.findViewById(R.id.error_layout);
        assertTrue(error.isShown());
        tap(error);
        assertEquals(a.getString(R.string.text_loading), text(R.id.error_text));
        assertEquals(1, sw.getReloadInvocations());
        chrome.onProgressChanged(web, 100);
        assertFalse(error.isShown());
        tap(a.findViewById(R.id.web_close));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeOpensFiles() throws Exception {
        js("downloadImage", H + "a.png");
        assertEquals(Arrays.asList(H + "a.png"), next().getStringArrayListExtra("ImageActivity"));
        js("openFile", H + "v.mp4", "video");
        assertTrue(next().getBooleanExtra("banner_video", false));
        Files.writeString(a.getFilesDir().toPath().resolve("doc.pdf"), "%PDF");
        ApiServer server = ApiServer.start(0, a.getFilesDir());
        try {
            String files = "http://127.0.0.1:" + server.getPort() + "/files/";
            js("openFile", files + "doc.pdf");
            js("openFile", files + "none.pdf");
            for (int n = 0; n < 250 && (sa.peekNextStartedActivity() == null || getTextOfLatestToast() == null); n++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("content://com.solriria.passenger.fileprovider/cache/doc.pdf", next().getDataString());
            assertEquals(a.getString(R.string.toast_image_download_error), getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void backHeaderAndLinks() throws Exception {
        sw.setCanGoBack(true);
        js("navigateBack", "");
        js("setExtraInfoHead", "X-Key", "v");
        client.shouldOverrideUrlLoading(web, H + "next");
        assertEquals("v", sw.getLastAdditionalHttpHeaders().get("X-Key"));
        client.shouldOverrideUrlLoading(web, "https://x.example/");
        assertNull(sw.getLastAdditionalHttpHeaders());
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals("tel:10086", next().getDataString());
        client.onReceivedError(web, -2, "", "");
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(1, sw.getGoBackInvocations());
        for (String url : new String[]{"weixin://pay", "alipays://platformapi/startApp"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, next().getDataString());
        }
        sw.getDownloadListener().onDownloadStart(H + "f.apk", "", "", "", 0);
        assertTrue(next().hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay"));
        assertEquals(a.getString(R.string.toast_no_app), getTextOfLatestToast());
    }

    @Test
    public void bridgeLoginAndAgreement() throws Exception {
        js("mobileAppLogin");
        assertEquals("", SharedUtils.getString("LoginActivity"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        for (int button : new int[]{R.id.cancel, R.id.confirm}) {
            js("userXy");
            assertFalse(shadowOf(getLatestDialog()).isCancelableOnTouchOutside());
            tap(button);
            assertFalse(getLatestDialog().isShowing());
        }
        js("userXy");
        TextView content = getLatestDialog().findViewById(R.id.content);
        for (ClickableSpan link : ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)) {
            link.onClick(content);
        }
        assertEquals(a.getString(R.string.user_conceal), next().getStringExtra("WebHighActivity"));
        assertEquals(a.getString(R.string.user_agreement), next().getStringExtra("WebHighActivity"));
    }

    @Test
    public void cameraAsksFirst() {
        choose("image/*", 0);
        tap(R.id.cancel);
        choose("image/*", 0);
        getLatestDialog().onBackPressed();
        idle();
        for (int grant : new int[]{-1, 0}) {
            choose("video/*", 0);
            tap(R.id.confirm);
            a.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode, CAM, new int[]{0, grant});
            idle();
        }
        result(ACTION_VIDEO_CAPTURE, RESULT_CANCELED, null);
        shadowOf(app).grantPermissions(CAM);
        choose("image/*", 0);
        Uri out = result(ACTION_IMAGE_CAPTURE, RESULT_OK, null);
        assertEquals(Arrays.asList(null, null, null, null), got.subList(0, 4));
        assertEquals(out.getLastPathSegment(), got.get(4)[0].getLastPathSegment());
    }

    Uri image() {
        ContentValues values = new ContentValues();
        values.put(MediaColumns.DISPLAY_NAME, "a.png");
        return app.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    ViewGroup gallery(String accept, int... cells) {
        choose(accept, 1);
        Activity p = Robolectric.buildActivity(PhotoSelectActivity.class, next()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup grid = (ViewGroup) root.getChildAt(1);
        for (int cell : cells) {
            grid.getChildAt(cell).performClick();
        }
        tap(((ViewGroup) root.getChildAt(0)).getChildAt(1));
        return grid;
    }

    @Test
    public void galleryAndFilePicker() {
        Uri first = image(), second = image();
        ImageView cell = (ImageView) gallery("image/*", 0, 1).getChildAt(0);
        cell.draw(new Canvas());
        assertTrue(cell.getDrawable() instanceof RootDrawable);
        ((Activity) gallery("image/*").getContext()).onBackPressed();
        idle();
        Uri doc = Uri.parse("content://docs/1");
        choose("*/*", 2);
        result(Intent.ACTION_GET_CONTENT, RESULT_OK, new Intent().setData(doc));
        choose("*/*", -1).cancel();
        idle();
        assertArrayEquals(new Uri[]{second, first}, got.get(0));
        assertArrayEquals(new Uri[]{doc}, got.get(2));
        assertNull(got.get(1));
        assertNull(got.get(3));
    }
}
