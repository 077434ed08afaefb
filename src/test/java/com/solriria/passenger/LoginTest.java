/*
 * Tests the login screen against a local API server, with stdout captured so that the printed SMS
 * messages, and the codes in them, can be read back. Each case opens the screen with a plain
 * intent, works the widgets and idles the main looper. The cases cover SMS sending with its
 * countdown, wrong and rate-limited codes, password login with a tries counter, one-click sign-in,
 * the country picker and the service and agreement links. A successful login saves a 32-character
 * token and opens the web screen with it.
 */
package com.solriria.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.solriria.passenger.activity.LoginActivity;
import com.solriria.passenger.activity.WebHighActivity;
import com.work.api.server.ApiServer;
import com.work.util.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13900000000";
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, null);
        System.setProperty("solriria.api.host", "http://127.0.0.1:" + server.getPort());
        // Autoflush makes each printed line show up in log at once, where send() and the code
        // regex read it.
        System.setOut(new PrintStream(log, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        server.stop();
    }

    // as the web page's mobileAppLogin opens it
    static LoginActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Up to 250 rounds of a 20 ms real sleep plus running due main-thread work, about 5 s in all,
     * then asserts the condition.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Idling after the click runs whatever the click posted, so callers see its effects.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean submits(Activity a) {
        return a.findViewById(R.id.submit).isEnabled();
    }

    /**
     * Waits for the next screen to start, then checks that the saved token has 32 characters and
     * that a web screen built from the started intent loads the auto-login page with that token.
     */
    static void loggedIn(Activity a) throws InterruptedException {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        String token = SharedUtils.getString("LoginActivity");
        assertEquals(32, token.length());
        Activity web = Robolectric.buildActivity(WebHighActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://web.example/#/pages/login/auto?token=" + token + "&isCarOA=false&source=app-h5",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * The button reads sending right after the tap, the server log then shows the message to the
     * given country prefix and number, and finally the button reads sent.
     */
    void send(Activity a, String number) throws Exception {
        type(a, R.id.phone, PHONE);
        click(a, R.id.send);
        assertEquals("发送中…", text(a, R.id.send));
        await(() -> log.toString().contains("SMS to +" + number + " " + PHONE));
        await(() -> text(a, R.id.send).equals("已发送"));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity a = open();
        send(a, "86");
        // One second after sending, the button shows 59 seconds left; 64 more seconds carry it
        // past the 60-second countdown, and it is enabled again with the retry text.
        idle(1);
        assertEquals("59秒后重试", text(a, R.id.send));
        idle(64);
        assertEquals("重新获取", text(a, R.id.send));
        assertTrue(a.findViewById(R.id.send).isEnabled());
        // The six-digit code comes from the captured log line.
        Matcher m = Pattern.compile("SMS to \\+86 " + PHONE + ": (\\d{6})").matcher(log.toString());
        assertTrue(m.find());
        type(a, R.id.sms_code, m.group(1));
        click(a, R.id.submit);
        loggedIn(a);
    }

    @Test
    public void smsErrors() throws Exception {
        LoginActivity a = open();
        // With no number entered, tapping send only shows the enter-phone toast and the label
        // stays the same.
        click(a, R.id.send);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(a, R.id.send));
        send(a, "86");

        // A second screen sending to the same number within 60 s is refused: the toast says to
        // retry later, and the button stays enabled with its default label.
        LoginActivity b = open();
        type(b, R.id.phone, PHONE);
        click(b, R.id.send);
        await(() -> "验证码已发送，请60秒后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", text(b, R.id.send));
        assertTrue(b.findViewById(R.id.send).isEnabled());

        // A wrong code shows the error toast, leaves submit enabled for another try and stores no
        // token, so the saved value is an empty string.
        type(b, R.id.sms_code, "0");
        click(b, R.id.submit);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submits(b));
        assertEquals("", SharedUtils.getString("LoginActivity"));
    }

    @Test
    public void passwordLogin() throws Exception {
        // Switching to password mode on one screen carries over to the next screen, which shows
        // the password field and hides the SMS row.
        click(open(), R.id.pwd_type);
        LoginActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.password).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sms_layout).getVisibility());
        type(a, R.id.phone, "13800138000");
        type(a, R.id.password, "123456");
        click(a, R.id.submit);
        loggedIn(a);
    }

    @Test
    public void submitNeedsFieldsAndWrongPasswordCountsTries() throws Exception {
        LoginActivity a = open();
        // Submit needs a phone number and a non-blank code; a single space counts as empty.
        type(a, R.id.sms_code, "1");
        assertFalse(submits(a));
        type(a, R.id.phone, "13800138000");
        assertTrue(submits(a));
        type(a, R.id.sms_code, " ");
        assertFalse(submits(a));

        // In password mode the password field is required instead of the code.
        click(a, R.id.pwd_type);
        type(a, R.id.phone, "13800138000");
        assertFalse(submits(a));
        type(a, R.id.password, "bad");
        assertTrue(submits(a));
        MaterialEditText password = a.findViewById(R.id.password);
        // Each wrong password lowers the remaining tries shown on the field, 9 and then 8, and
        // each shows the same account-or-password toast.
        for (int left = 9; left >= 8; left--) {
            click(a, R.id.submit);
            String error = "密码错误，还可尝试" + left + "次";
            await(() -> password.getError() != null && error.equals(password.getError().toString()));
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void oneClickSignIn() throws Exception {
        // The agreement panel is shown first; cancel hides it and starts nothing.
        LoginActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.xy_layout).getVisibility());
        click(a, R.id.cancel);
        assertEquals(View.GONE, a.findViewById(R.id.xy_layout).getVisibility());
        assertNull(shadowOf(a).peekNextStartedActivity());

        // Confirm hides the panel and logs in with no phone or code entered.
        a = open();
        click(a, R.id.confirm);
        assertEquals(View.GONE, a.findViewById(R.id.xy_layout).getVisibility());
        loggedIn(a);
    }

    @Test
    public void countryPicker() throws Exception {
        LoginActivity a = open();
        MaterialEditText phone = a.findViewById(R.id.phone);
        assertEquals("中国(+86)", phone.getFloatingLabelText().toString());
        // The picker loads five countries, narrows to three for a name search and to one for a
        // code search; picking that one closes the dialog and relabels the phone field.
        click(a, R.id.country_change);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("country");
        RecyclerView list = d.getDialog().findViewById(R.id.recycler_view);
        EditText search = d.getDialog().findViewById(R.id.search);
        await(() -> list.getAdapter().getItemCount() == 5);
        search.setText("中国");
        await(() -> list.getAdapter().getItemCount() == 3);
        search.setText("852");
        await(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isAdded());
        assertEquals("中国香港(+852)", phone.getFloatingLabelText().toString());
        // Sending now uses the 852 prefix.
        send(a, "852");

        // The chosen country is kept for the next screen.
        a = open();
        assertEquals("中国香港(+852)", ((MaterialEditText) a.findViewById(R.id.phone)).getFloatingLabelText().toString());
    }

    @Test
    public void serviceAndAgreementLinks() {
        LoginActivity a = open();
        // The service link opens the dialer with the support number. The agreement link and the
        // second clickable span in the content text each open the web screen, with the user page
        // and the privacy page.
        click(a, R.id.contact_service);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());
        click(a, R.id.agreement);
        assertEquals("https://web.example/#/pages/agreement/user", shadowOf(a).getNextStartedActivity().getStringExtra("WebHighActivity"));
        TextView content = a.findViewById(R.id.content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[1].onClick(content);
        assertEquals("https://web.example/#/pages/agreement/privacy", shadowOf(a).getNextStartedActivity().getStringExtra("WebHighActivity"));
    }
}
