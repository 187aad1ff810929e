/*
 * Signs a user in with phone and password, or as a tourist, then opens HomeActivity. onClick
 * validates the fields and calls loginRequest. That method builds a PostLogin from the inputs and
 * the stored Province, City and County, adds app version, OS version and the push client id, and
 * passes the encoded JSON to KJHttp while a LoadingDialog shows. The success callback writes
 * Token, UserId and mode flags to the shared preferences, then starts HomeActivity and finishes.
 * Two back presses within two seconds close all pages through exitApp.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.GetLogin;
import activity.com.packetvision.domin.PostLogin;
import activity.com.packetvision.ui.ClearEditText;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.ToastUtils;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneEdit;
    private ClearEditText passwordEdit;
    private Button loginButton;
    private TextView touristText;
    private TextView forgetPasswordText;
    /**
     * 0 makes the first back press always show the exit hint.
     */
    private long lastBackTime = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        phoneEdit = (ClearEditText) findViewById(R.id.et_phonenumber);
        passwordEdit = (ClearEditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.bt_login);
        touristText = (TextView) findViewById(R.id.tv_tourist);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
    }

    @Override
    protected void initListener() {
        loginButton.setOnClickListener(this);
        touristText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // The phone is trimmed but the password is kept as typed, so spaces in it count.
                String phone = phoneEdit.getText().toString().trim();
                String pwd = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "请输入手机号码", 2000);
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "请输入密码", 2000);
                } else {
                    loginRequest(phone, pwd);
                }
                break;
            case R.id.tv_tourist:
                // null for both marks a tourist login; loginRequest derives the mode from phone ==
                // null.
                loginRequest(null, null);
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    /**
     * 登录；phone 和 pwd 为 null 时以游客身份登录
     */
    private void loginRequest(final String phone, final String pwd) {
        PostLogin postLogin = new PostLogin();
        postLogin.setTelphone(phone);
        postLogin.setPwd(pwd);
        postLogin.setProvince(MyApplication.getInstance().preferences.getString("Province", ""));
        postLogin.setCity(MyApplication.getInstance().preferences.getString("City", ""));
        postLogin.setCounty(MyApplication.getInstance().preferences.getString("County", ""));
        String clientid = MyApplication.getInstance().preferences.getString("PushId", "");
        // The push id is cached on first use; isEmpty catches both null and "", so an id the SDK
        // has not yet produced is asked for again next time.
        if (TextUtils.isEmpty(clientid)) {
            clientid = PushManager.getInstance().getClientid(this);
            MyApplication.getInstance().editor.putString("PushId", clientid).commit();
        }
        final boolean tourist = phone == null;
        try {
            // Gson output is reparsed as a JSONObject so extra fields can be added; Gson omits
            // null fields by default, so a tourist request has no phone or password.
            JSONObject jobject = new JSONObject(MyApplication.gson.toJson(postLogin));
            jobject.put("AppVersion", "Android_" + getAppVersionName());
            jobject.put("OSVersion", "Android_" + Build.VERSION.RELEASE);
            jobject.put("PushId", clientid);
            LoadingDialog.show(this);
            new KJHttp().c(ApiConstants.USER_API_BASE_URL + "Login", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(this) {
                @Override
                public void onSuccess(String data) {
                    // The dialog is dismissed first in both callbacks, whatever the outcome.
                    LoadingDialog.dismiss();
                    GetLogin login;
                    try {
                        // A malformed body ends here with a data-error toast; an empty one makes
                        // Gson return null, which the check below handles.
                        login = MyApplication.gson.fromJson(data, GetLogin.class);
                    } catch (Exception e) {
                        ToastUtils.showToast(LoginActivity.this, getString(R.string.data_error), 2000);
                        return;
                    }
                    if (login == null || !login.resultState) {
                        ToastUtils.showToast(LoginActivity.this, login == null ? getString(R.string.data_error) : login.message, 2000);
                        return;
                    }
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    // Tourist mode stores only isTourist, Token and UserId and passes the reply as
                    // the GetLogin extra; a full login stores the credentials and HasPin and sets
                    // isTourist false.
                    if (tourist) {
                        MyApplication.getInstance().editor.putBoolean("isTourist", true)
                                .putString("Token", login.Token)
                                .putString("UserId", login.UserId).commit();
                        intent.putExtra("GetLogin", login);
                    } else {
                        MyApplication.getInstance().editor.putBoolean("isLogin", true)
                                .putString("Telphone", phone)
                                .putString("Pwd", pwd)
                                .putString("Token", login.Token)
                                .putString("UserId", login.UserId)
                                .putBoolean("HasPin", login.HasPin)
                                .putBoolean("isTourist", false).commit();
                    }
                    startActivity(intent);
                    // Finishing removes the login page, so back from HomeActivity does not return
                    // here.
                    finish();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.net_error), 2000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.net_error), 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Presses at 10000 and 11500 ms exit; at 10000 and 12500 ms the second press only
            // shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtils.showToast(this, "再按一次返回键退出" + getString(R.string.app_name));
                lastBackTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exitApp();
            }
            // Consumes the back key so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Falls back to "", which makes AppVersion plain "Android_".
     */
    private String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
