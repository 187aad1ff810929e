/*
 * Runs the first half of password recovery: confirm a phone number with the server, text it a
 * verification code, check the code, then open ResetPasswordActivity with that number. Pressing
 * get-code calls requestForgetPassword, which records phoneNumber and, on a true resultState, goes
 * through checkPhoneAndSendCode to sendSmsCode unless a code is already pending. A successful send
 * sets codeSent, disables the button and starts countdownRunnable on the shared handler, which
 * ticks once a second and clears codeSent when it ends. The submit button calls verifySmsCode only
 * for the number that was recorded.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.SignUtils;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.ui.ClearEditText;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.c.q;
import org.kymjs.kjframe.KJHttp;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private ImageView leftImage;
    private TextView rightImage, getCodeButton;
    private Button registButton;
    private TextView titleText;
    private ClearEditText phoneEdit;
    private EditText codeEdit;
    private String phoneNumber;
    private Intent intent;
    /**
     * Blocks a second SMS while a code is pending; set on a successful send and cleared when the
     * countdown reaches zero.
     */
    boolean codeSent = false; // 是否发送过验证码了
    /**
     * Created while the activity is constructed on the main thread, so countdownRunnable runs on
     * that thread and can update the button directly.
     */
    Handler handler = new Handler();
    /**
     * Seconds left before another code may be requested; put back to 60 when the countdown
     * finishes.
     */
    private int countdown = 60;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_password);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightImage = (TextView) findViewById(R.id.iv_title_rightimage);
        titleText.setText("忘记密码");
        registButton = (Button) findViewById(R.id.bt_regist);
        getCodeButton = (TextView) findViewById(R.id.bt_getcode);
        phoneEdit = (ClearEditText) findViewById(R.id.et_phonenumber);
        codeEdit = (EditText) findViewById(R.id.et_verify_code);
    }

    @Override
    protected void initListener() {
        // A single Intent is reused for every navigation to the reset screen.
        intent = new Intent();
        registButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        leftImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_regist:
                // The network check comes first, so no verification request starts while offline.
                if (AppUtils.isNetworkAvailable(this)) {
                    // phoneNumber is set only by requestForgetPassword, so submitting before
                    // requesting a code, or after changing the number, asks for the number that
                    // received the code instead of verifying.
                    if (phoneNumber != null && phoneNumber.equals(phoneEdit.getText().toString())) {
                        verifySmsCode();
                    } else {
                        ToastUtils.showToast(this, "请输入获取验证码的手机号码");
                    }
                } else {
                    ToastUtils.showToast(this, "当前网络不可用", 2000);
                }
                break;
            case R.id.iv_title_leftimage:
                finish();
                break;
            case R.id.bt_getcode:
                if (AppUtils.isNetworkAvailable(this)) {
                    requestForgetPassword();

                } else {
                    ToastUtils.showToast(this, "当前网络不可用", 2000);

                }
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void checkPhoneAndSendCode() {
        // Numbers shorter than 11 characters are refused here; anything 11 or longer passes this
        // check.
        if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
            ToastUtils.showToast(this, "请输入正确的手机号码");
        } else {
            sendSmsCode();
        }
    }

    /**
     * 获取短信验证码接口
     */
    public void sendSmsCode() {
        KJHttp http = new KJHttp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("telphone", phoneEdit.getText().toString());
        params.put("port_type", "2");
        params.put("app_type", "2");
        params.put("event_type", "3");// 事件类型
        // The parameter map is serialized to JSON and passed through SignUtils.encrypt with the
        // SIGN_KEY literal; the outgoing body carries only the resulting sign field, so the
        // parameters reach the server solely inside it.
        JSONObject jsonObject = new JSONObject(params);
        JSONObject jsonParams = new JSONObject();
        try {
            String signtext = SignUtils.encrypt(jsonObject.toString(), "SIGN_KEY");
            jsonParams.put("sign", signtext);
            Log.e("TAG", "加密之后的数据" + signtext);
            q json = new q();
            json.a(jsonParams.toString());
            http.c(ApiConstants.API_BASE_URL + "sendSMS.php", json, false, new HttpCallback(ForgetPasswordActivity.this) {
                @Override
                public void onSuccess(String data) {
                    Log.d("TAG", "获取验证码返回值:" + data);
                    try {
                        JSONTokener jsonTokener = new JSONTokener(data);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // Here resultState is read as an integer where 1 means sent, unlike the
                        // boolean resultState in the ForgetPwd reply.
                        int status = jsonObject.getInt("resultState");

                        if (status == 1) {
                            codeSent = true;
                            // The button stays unclickable until countdownRunnable finishes; the
                            // first tick is posted one second after the send succeeds.
                            getCodeButton.setClickable(false);
                            handler.postDelayed(countdownRunnable, 1000);
                            ToastUtils.showToast(ForgetPasswordActivity.this, getString(R.string.registactivity_activity_codeisSend));
                        } else {
                            String message = jsonObject.getString("message");
                            ToastUtils.showToast(ForgetPasswordActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void verifySmsCode() {

        KJHttp http = new KJHttp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("telphone", phoneEdit.getText().toString());
        params.put("app_type", "2");
        params.put("port_type", "2");
        // The code travels with the same telephone and type fields and is signed the same way as
        // in sendSmsCode.
        params.put("code", codeEdit.getText().toString());
        JSONObject jsonObject = new JSONObject(params);
        JSONObject jsonParams = new JSONObject();
        try {
            String signtext = SignUtils.encrypt(jsonObject.toString(), "SIGN_KEY");
            jsonParams.put("sign", signtext);
            q json = new q();
            json.a(jsonParams.toString());
            http.c(ApiConstants.API_BASE_URL + "verifySMS.php", json, false, new HttpCallback(ForgetPasswordActivity.this) {
                @Override
                public void onSuccess(String data) {
                    Log.e("TAG", "验证短信接口返回值:" + data);
                    JSONTokener jsonTokener = new JSONTokener(data);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        int status = jsonObject.getInt("resultState");
                        String msg = jsonObject.getString("message");
                        // On success the reset screen starts and this activity stays on the back
                        // stack; the server message is toasted in both cases.
                        if (status == 1) {

                            intent.setClass(ForgetPasswordActivity.this, ResetPasswordActivity.class);
                            // phoneNumber is passed rather than the field text; the submit check
                            // has already made the two equal.
                            intent.putExtra("PHONE",phoneNumber);
                            startActivity(intent);
                        }
                        Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 忘记密码接口，成功后发送验证码
     */
    public void requestForgetPassword() {
        // Recording the number here is what later allows verifySmsCode to run for exactly this
        // value.
        phoneNumber = phoneEdit.getText().toString();
        KJHttp http = new KJHttp();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Telphone", phoneNumber);
            http.c(ApiConstants.USER_API_BASE_URL + "ForgetPwd", RequestEncoder.encode(jsonParams.toString()), false, new HttpCallback(ForgetPasswordActivity.this) {
                @Override
                public void onSuccess(String data) {
                    JSONTokener jsonTokener = new JSONTokener(data);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Boolean status = jsonObject.getBoolean("resultState");
                        Log.d("wei", "status: " + status);
                        // codeSent stops a second SMS if this reply arrives while an earlier code
                        // is still pending.
                        if (status) {
                            // 是否已经发送过短信
                            if (!codeSent) {
                                checkPhoneAndSendCode();
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            ToastUtils.showToast(ForgetPasswordActivity.this, message);
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed shows the data-error text; transport
                        // failures below show the net-error text instead.
                        ToastUtils.showToast(ForgetPasswordActivity.this, getString(R.string.data_error));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ToastUtils.showToast(ForgetPasswordActivity.this, getString(R.string.net_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.net_error));
        }
    }


    /**
     * 倒计时
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The count drops before it is shown, so the first tick shows 59, and the 60th tick
            // reaches 0 and restores the button about 60 seconds after the send.
            countdown--;
            getCodeButton.setSelected(true);
            getCodeButton.setTextColor(Color.parseColor("#999999"));
            getCodeButton.setText(countdown + getString(R.string.registactivity_activity_s_latergetcode));
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                getCodeButton.setSelected(false);
                getCodeButton.setClickable(true);
                getCodeButton.setText(R.string.registactivity_activity_newgetcode);
                getCodeButton.setTextColor(Color.parseColor("#333333"));
                // Resetting the count and codeSent lets the next tap request a fresh code with a
                // full 60-second wait.
                countdown = 60;
                codeSent = false;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks keeps the countdown from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
    }
}
