/*
 * Runs a login screen where a phone number and either an SMS code or a password are sent through
 * the Cheoa session; on success a token is stored and a web view is opened. The send-code and
 * submit buttons first ask for a fresh timestamp tagged "smsCode" or "login". onResult then signs
 * appId, timestamp, nonce and appSecret with SHA-256 and sends the matching request, so that tag
 * string is the only link between the two steps. A radio group switches and persists the login
 * mode, and one text watcher on all three inputs keeps submit enabled only when the needed fields
 * are filled. A successful AliPhoneResp sets up a PhoneNumberAuthHelper whose token leads to a
 * regAndLogin call.
 */
package com.solriria.passenger.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.passenger.SolririaApplication;
import com.solriria.passenger.R;
import com.solriria.passenger.adapter.CountryAdapter;
import com.solriria.passenger.dialog.CountryDialog;
import com.solriria.passenger.utils.Constants;
import com.dd.processbutton.iml.ActionProcessButton;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.work.api.open.Cheoa;
import com.work.api.open.model.AliPhoneResp;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.AppLoginResp;
import com.work.api.open.model.GetNowTimestampResp;
import com.work.api.open.model.GetSmsCodeReq;
import com.work.api.open.model.GetSmsCodeResp;
import com.work.api.open.model.RegAndLoginReq;
import com.work.api.open.model.client.OpenCountry;
import com.work.api.open.model.client.OpenExtend;
import com.work.api.open.model.client.OpenNowTimestamp;
import com.work.util.AppUtils;
import com.work.util.EncryptUtils;
import com.work.util.KeyboardUtils;
import com.work.util.PhoneUtils;
import com.work.util.SharedUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener
        , BaseQuickAdapter.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Preference key for the last chosen login mode; a missing value reads as true, so SMS login
     * is the default.
     */
    private final static String LOGIN_TYPE_SMS = "login_type_sms";

    private View mRegister, mSelectLayout;
    private TextView mForget, mSend;

    private ActionProcessButton mSubmit;

    private EditText mSmsCode;
    private MaterialEditText mPhone, mPassword;

    private RadioGroup mLoginGroup;
    private RadioButton mSmsLogin, mPwdLogin;

    private CheckBox mCheckedXY;
    private View mSmsLayout, mXyLayout;
    /**
     * Holds the selected country, whose code goes into every SMS and login request and whose name
     * and number label the phone field.
     */
    private CountryDialog mCountry;

    /**
     * Stays null until a successful AliPhoneResp arrives, so every use checks for null first.
     */
    private PhoneNumberAuthHelper mPhoneNumAuth;

    /**
     * Countdown in seconds before another SMS code may be requested; reset to 60 when the
     * countdown ends.
     */
    private int mTimer = 60;
    private Handler mHandler;
    /**
     * Ticks once a second after a code is sent. Starting at 60, the first run shows 59 and the run
     * that shows 0 leaves mTimer at 0. The next run re-enables the send button, so it stays
     * disabled for about 61 seconds.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mTimer > 0) {
                mTimer--;
                mSend.setText(getString(R.string.text_sms_timer, mTimer));
                mHandler.postDelayed(this, 1000);
            } else {
                // The runnable reposts itself only in the branch above, so this removal just
                // clears any stray copy before the reset.
                mHandler.removeCallbacks(this);
                mSend.setEnabled(true);
                mSend.setText(R.string.text_retry_sms);
                mTimer = 60;
            }
        }
    };

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mLoginGroup = findViewById(R.id.login_group);
        mSmsLogin = findViewById(R.id.sms_type);
        mPwdLogin = findViewById(R.id.pwd_type);
        mPassword = findViewById(R.id.password);

        mSmsLayout = findViewById(R.id.sms_layout);
        mSubmit = findViewById(R.id.submit);
        mSmsCode = findViewById(R.id.sms_code);
        mPhone = findViewById(R.id.phone);
        mSend = findViewById(R.id.send);
        mSelectLayout = findViewById(R.id.select_layout);
        mCheckedXY = findViewById(R.id.checked_xy);
        mForget = findViewById(R.id.forget);
        TextView version = findViewById(R.id.version);
        AppUtils.AppInfo app = AppUtils.getAppInfo(this);
        if (app != null)
            version.setText(getString(R.string.text_version, app.getVersionName()));
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // 默认禁用登陆
        setSubEnable(false);

        mForget.setOnClickListener(this);
        mLoginGroup.setOnCheckedChangeListener(this);

        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.conceal).setOnClickListener(this);
        findViewById(R.id.country_change).setOnClickListener(this);
        View weChat = findViewById(R.id.wx_login);
        weChat.setOnClickListener(this);
        findViewById(R.id.select_wx).setOnClickListener(this);
        findViewById(R.id.select_phone).setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mSmsCode.addTextChangedListener(this);
        mSend.setOnClickListener(this);
        mPhone.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        View service = findViewById(R.id.contact_service);
        mRegister = findViewById(R.id.register);

        // In CarOA mode the service, register, WeChat and selection views are hidden, but their
        // listeners are still attached below.
        if (SolririaApplication.isCarOA()) {
            service.setVisibility(View.GONE);
            mRegister.setVisibility(View.GONE);
            weChat.setVisibility(View.GONE);
            mSelectLayout.setVisibility(View.GONE);
        }

        service.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        // Bound to the main looper so the countdown runnable may update mSend directly.
        mHandler = new Handler(getMainLooper());
        mCountry = new CountryDialog().setItemClickListener(this);

        // Prefills the phone field with the string stored under this class's simple name.
        String phone = SharedUtils.getString(LoginActivity.class.getSimpleName());
        mPhone.setText(phone);
        // Posted so the cursor moves to the end only after the text has been laid out.
        mPhone.post(() -> mPhone.setSelection(Objects.requireNonNull(mPhone.getText()).toString().length()));
        // The checked-change listener was attached above, so this check runs onCheckedChanged and
        // sets up the matching layout.
        mLoginGroup.check(SharedUtils.getBoolean(LOGIN_TYPE_SMS, true) ? R.id.sms_type : R.id.pwd_type);
        showXy();
    }

    /**
     * Shows the terms panel with clickable spans for the agreement and privacy titles. Confirm
     * runs checkPermission, hides the panel and applies the status-bar style; cancel only hides
     * it.
     */
    private void showXy() {
        mXyLayout = findViewById(R.id.xy_layout);
        mXyLayout.setVisibility(View.VISIBLE);

        String text = getString(R.string.text_xy_dialog);
        List<String> temps = new ArrayList<>();
        temps.add(getString(R.string.text_agreement));
        temps.add(getString(R.string.text_conceal));

        TextView content = findViewById(R.id.content);
        content.setText(StringUtils.getClickSpan(text, temps, v -> {
            // Each span's tag holds its title text; anything other than the agreement title opens
            // the privacy page.
            String t = (String) v.getTag();
            if (getString(R.string.text_agreement).equals(t))
                WebHighActivity.startWebView(this, getString(R.string.user_agreement));
            else
                WebHighActivity.startWebView(this, getString(R.string.user_conceal));
        }, ContextCompat.getColor(this, R.color.color_2da0f0)));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from flashing a background color.
        content.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));

        findViewById(R.id.cancel).setOnClickListener(v -> mXyLayout.setVisibility(View.GONE));
        findViewById(R.id.confirm).setOnClickListener(v -> {
            checkPermission();
            mXyLayout.setVisibility(View.GONE);
            setStatusBar();
        });
    }

    private void checkPermission() {
        if (!SolririaApplication.isCarOA())
            Cheoa.getSession().getSInfo(this);
        SolririaApplication application = (SolririaApplication) getApplication();
        application.initGallery();
    }

    /**
     * Labels the phone field with the selected country's name and its formatted dialing number in
     * brackets.
     */
    private void updateCountry() {
        OpenCountry country = mCountry.getSelectCountry();
        String cName = country.getName() + "(" + getString(R.string.text_country_code, country.getNumber()) + ")";
        mPhone.setFloatingLabelText(cName);
    }

    /**
     * Swaps the background drawable along with the enabled state, so the button's look always
     * matches whether it can be pressed.
     */
    private void setSubEnable(boolean enable) {
        if (enable) {
            mSubmit.setBackgroundCompat(ContextCompat.getDrawable(this, R.drawable.shape_2da0f0_radius_5));
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setBackgroundCompat(ContextCompat.getDrawable(this, R.drawable.shape_dbe7ef_radius_5));
            mSubmit.setEnabled(false);
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void setStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));

        // Adds to the existing system UI flags instead of replacing them. The light status bar
        // flag needs API 23 and the light navigation bar flag needs API 26, so each is set only on
        // those versions.
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        //设置状态栏黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // 底部导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the request code is ignored; any result equal to Constants.GetCode hides the
        // selection layout.
        if (resultCode == Constants.GetCode)
            mSelectLayout.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shared by the phone, password and SMS code fields, and called directly by onCheckedChanged
     * with dummy arguments that are never read. Submit is enabled only when the phone field and
     * the credential for the current mode are non-empty after trimming.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mLoginGroup.getCheckedRadioButtonId() == R.id.sms_type) {
            boolean isChecked = !TextUtils.isEmpty(mSmsCode.getText().toString().trim());
            if (isChecked)
                isChecked = !TextUtils.isEmpty(Objects.requireNonNull(mPhone.getText()).toString().trim());
            setSubEnable(isChecked);
        } else {
            boolean isChecked = !TextUtils.isEmpty(Objects.requireNonNull(mPassword.getText()).toString().trim());
            if (isChecked)
                isChecked = !TextUtils.isEmpty(Objects.requireNonNull(mPhone.getText()).toString().trim());
            setSubEnable(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once for every click, so mPhone must hold non-null text even for cases that ignore
        // it.
        String phone = Objects.requireNonNull(mPhone.getText()).toString().trim();
        switch (v.getId()) {
            case R.id.agreement:
                WebHighActivity.startWebView(this, getString(R.string.user_agreement));
                break;
            case R.id.conceal:
                WebHighActivity.startWebView(this, getString(R.string.user_conceal));
                break;
            case R.id.contact_service:
                PhoneUtils.dial(this, getString(R.string.text_contact_service_phone));
                break;
            case R.id.country_change:
                mCountry.show(getSupportFragmentManager(), "country");
                break;
            case R.id.select_phone:
                // Closing the screen this way requires the agreement checkbox; otherwise a toast
                // is shown and nothing else happens.
                if (!mCheckedXY.isChecked()) {
                    ToastUtil.info(this, R.string.toast_bottom_xy);
                    return;
                }
                finish();
                break;
            case R.id.send:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.error(this, mPhone.getHint().toString());
                    return;
                }
                // Disabled right away so repeated taps cannot start several requests; onResult
                // re-enables it on failure or when the countdown ends.
                mSend.setEnabled(false);
                mSend.setText(R.string.text_sending);
                // 获取新鲜数据
                Cheoa.getSession().getNowTimestamp(this, "smsCode");
                break;
            case R.id.submit:
                KeyboardUtils.hideSoftInput(this);
                // 发起登录
                // 获取新鲜数据
                Cheoa.getSession().getNowTimestamp(this, "login");
                // Submit stays disabled at progress 50 until the AppLoginResp branch of onResult
                // resets it.
                mSubmit.setEnabled(false);
                mSubmit.setProgress(50);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isLogin is true the screen goes straight on without showing the form; otherwise the
        // country label is refreshed, for example after the country dialog closes.
        if (isLogin())
            toHome();
        else
            updateCountry();
    }

    private void toHome() {
        // On API 33 and later the notification permission is asked for at most once. The flag is
        // cleared before the request, so a denial is not asked about again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean askNotification = SharedUtils.getBoolean("location_permission_manager", true);
            String[] notificationPermission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            if (askNotification && !hasPermission(notificationPermission)) {
                SharedUtils.putData("location_permission_manager", false);
                onPermissionChecker(notificationPermission, null);
            }
        }
        WebHighActivity.startWebView(LoginActivity.this, "https://web.example/#/pages/login/auto");
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        // When the timestamp call fails, nonce, sign, timestamp and appId all stay null, and the
        // tagged follow-up request below is still built with those values.
        if (response instanceof GetNowTimestampResp) {
            String nonce = null;
            String sign = null;
            String timestamp = null;
            String appId = null;
            if (response.isSuccess()) {
                OpenNowTimestamp o = ((GetNowTimestampResp) response).getData();
                nonce = o.getNonce();
                timestamp = o.getTimestamp();
                appId = o.getAppId();
                // The string being signed has the form appId=A&timestamp=T&nonce=N&appSecret=S,
                // and its SHA-256 hash becomes the sign value.
                StringBuilder builder = new StringBuilder();
                builder.append("appId");
                builder.append("=");
                builder.append(o.getAppId());
                builder.append("&");
                builder.append("timestamp");
                builder.append("=");
                builder.append(o.getTimestamp());
                builder.append("&");
                builder.append("nonce");
                builder.append("=");
                builder.append(o.getNonce());
                builder.append("&");
                builder.append("appSecret");
                builder.append("=");
                builder.append(o.getAppSecret());
                sign = EncryptUtils.getSHA256(builder.toString());
            }

            // The first positional parameter is the tag passed to getNowTimestamp in onClick, and
            // it decides which request follows.
            String tag = (String) response.getPositionParams(0);
            if ("smsCode".equals(tag)) {
                GetSmsCodeReq req = new GetSmsCodeReq();
                req.setNonce(nonce);
                req.setTimestamp(timestamp);
                req.setAppId(appId);
                req.setSign(sign);
                req.setPhone(Objects.requireNonNull(mPhone.getText()).toString());
                // The phone is sent untrimmed here, although the empty check in onClick used the
                // trimmed text.
                req.setSmsType(1);
                req.setCountryCode(mCountry.getSelectCountry().getCode());
                Cheoa.getSession().getSmsCode(req, this);
            } else if ("login".equals(tag)) {
                AppLoginReq req = new AppLoginReq();
                // Only the credential for the current mode is set; the other field's content is
                // not sent.
                if (mLoginGroup.getCheckedRadioButtonId() == R.id.sms_type)
                    req.setCode(mSmsCode.getText().toString().trim());
                else
                    req.setPassword(Objects.requireNonNull(mPassword.getText()).toString().trim());
                req.setNonce(nonce);
                req.setTimestamp(timestamp);
                req.setAppId(appId);
                req.setSign(sign);
                req.setPhone(Objects.requireNonNull(mPhone.getText()).toString());
                req.setCountryCode(mCountry.getSelectCountry().getCode());
                Cheoa.getSession().appLogin(req, this);
            }
        } else if (response instanceof GetSmsCodeResp) {
            if (response.isSuccess()) {
                mSend.setText(R.string.text_send_success);
                // The first tick comes one second later, so the success text shows briefly before
                // the countdown starts.
                mHandler.postDelayed(runnable, 1000);
                mSmsCode.requestFocus();
            } else {
                // Code 106 re-enables the button at once with its original text and no countdown.
                // Any other failure shows a fail text, then re-enables with retry text one second
                // later.
                if (response.getCode() == 106) {
                    ToastUtil.info(this, response.getMessage());
                    mSend.setEnabled(true);
                    mSend.setText(R.string.text_get_sms_code);
                    return;
                }
                mSend.setText(R.string.text_send_fail);
                mSend.postDelayed(() -> {
                    mSend.setEnabled(true);
                    mSend.setText(R.string.text_retry_sms);
                }, 1000);
                ToastUtil.warning(this, response.getMessage());
            }
        } else if (response instanceof AppLoginResp) {
            // Submit is restored before the result is checked, so the button is usable again on
            // success and on failure alike.
            mSubmit.setProgress(0);
            mSubmit.setEnabled(true);
            if (response.isSuccess()) {
                AppLoginResp login = (AppLoginResp) response;
                SharedUtils.putData(LoginActivity.class.getSimpleName(), login.getData().getToken());
                toHome();
            } else {
                AppLoginResp login = (AppLoginResp) response;
                OpenExtend extend = login.getExtend();
                if (extend != null) {
                    // Shows the attempts left, counting from ten; after 3 failed logins, for
                    // example, the message gets 7.
                    if (login.getCode() == 107)
                        mPassword.setError(getString(R.string.text_password_error, 10 - extend.getFailedLoginTimes()));
                }
                ToastUtil.warning(this, response.getMessage());
                if (mPhoneNumAuth != null)
                    mPhoneNumAuth.hideLoginLoading();
            }
        } else if (response instanceof AliPhoneResp && response.isSuccess() && !isFinishing()) {
            mPhoneNumAuth = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
                @Override
                public void onTokenSuccess(String str) {
                    TokenRet tokenRet = TokenRet.fromJson(str);
                    // Exact string codes from the helper decide the path: "600000" sends the token
                    // to regAndLogin, "600024" asks for a login token again, and any other code is
                    // ignored.
                    if ("600000".equals(tokenRet.getCode())) {
                        String token = tokenRet.getToken();
                        RegAndLoginReq req = new RegAndLoginReq();
                        req.setAccessToken(token);
                        Cheoa.getSession().regAndLogin(req, LoginActivity.this);
                    } else if ("600024".equalsIgnoreCase(tokenRet.getCode()))
                        mPhoneNumAuth.getLoginToken(LoginActivity.this, 80000);
                }

                @Override
                public void onTokenFailed(String str) {
                }
            });
            mPhoneNumAuth.setAuthUIConfig(new AuthUIConfig.Builder()
                    .setLogoHidden(false)
                    .setStatusBarHidden(true)
                    .setLogoImgDrawable(ContextCompat.getDrawable(this, R.mipmap.logo))
                    .setLogoScaleType(ImageView.ScaleType.MATRIX).create());
            mPhoneNumAuth.getReporter().setLoggerEnable(true);
            mPhoneNumAuth.setAuthSDKInfo(((AliPhoneResp) response).getData());
            // Configuration, logging and SDK info are all set before the environment check, which
            // is the last call in this branch.
            mPhoneNumAuth.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
        }
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Clicks from any other adapter are ignored, as is a position with no item.
        if (adapter instanceof CountryAdapter) {
            CountryAdapter countryAdapter = (CountryAdapter) adapter;
            OpenCountry country = countryAdapter.getItem(position);
            if (country != null) {
                mCountry.dismiss();
                // The dialog closes first, then the selection is stored and the phone label is
                // refreshed from it.
                mCountry.setSelectCountry(country);
                updateCountry();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The selected mode's tab is drawn at 30sp and the other at 20sp. Password mode also shows
        // the forgot and register views, and the choice is saved for the next launch.
        if (checkedId == R.id.sms_type) {
            mSmsLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            mPwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mPassword.setVisibility(View.GONE);
            mSmsLayout.setVisibility(View.VISIBLE);
            mForget.setVisibility(View.GONE);
            mRegister.setVisibility(View.GONE);
            SharedUtils.putData(LOGIN_TYPE_SMS, true);
        } else {
            mPwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            mSmsLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mPassword.setVisibility(View.VISIBLE);
            mSmsLayout.setVisibility(View.GONE);
            mForget.setVisibility(View.VISIBLE);
            mRegister.setVisibility(View.VISIBLE);
            SharedUtils.putData(LOGIN_TYPE_SMS, false);
        }
        // Rechecks the submit button against the fields of the mode just selected.
        onTextChanged("", 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mPhoneNumAuth != null)
                mPhoneNumAuth.quitLoginPage();
            // Cleanup errors are swallowed so that destruction always finishes.
            mHandler.removeCallbacks(runnable);
        } catch (Exception ignore) {
        }
    }
}
