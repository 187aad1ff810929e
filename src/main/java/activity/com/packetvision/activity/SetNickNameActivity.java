/*
 * Edits the user's nickname. initData pre-fills the field from the shared static
 * ApiConstants.nickName and focuses it. The save button sends the stored token and the typed name
 * to the SetNick endpoint. As soon as submitNickName returns, the click handler gives the name
 * back to the caller with result code PersonalInformationActivity.REQUEST_NICKNAME, updates
 * ApiConstants.nickName and finishes. The server reply is handled in submitNickName's callback,
 * which only shows toasts, or ends the session when the message is the token-invalid text.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.util.ApiConstants;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * 设置昵称界面
 */
public class SetNickNameActivity extends BaseActivity implements View.OnClickListener {
    private TextView backView;
    private TextView saveView;
    private EditText nickInput;
    private String token;
    private  String nickName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_nickname);
        backView = (TextView) findViewById(R.id.tv_rel_second_back);
        saveView = (TextView) findViewById(R.id.tv_rel_second_save);
        nickInput = (EditText) findViewById(R.id.et_act_pit_edit);
    }

    @Override
    protected void initData() {
        // Pre-fills the field from the value kept in ApiConstants, which this screen updates on
        // save, so reopening shows the last saved name.
        nickInput.setText(ApiConstants.nickName);
        nickInput.setFocusable(true);
        nickInput.setFocusableInTouchMode(true);
        nickInput.requestFocus();

        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_rel_second_back:
                onBackPressed();
                break;
            case R.id.tv_rel_second_save:
                // Only an empty string is rejected; a name made only of spaces passes this check.
                if (nickInput.getText().toString().length() == 0) {
                    Toast.makeText(SetNickNameActivity.this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    submitNickName();

                    if (nickInput.getText().toString().length() != 0) {
                        Intent intent = new Intent();
                        // The caller reads the name under the key "name". The result code is
                        // REQUEST_NICKNAME, so the caller must match on that value as the result
                        // code.
                        intent.putExtra("name", nickInput.getText().toString());
                        setResult(PersonalInformationActivity.REQUEST_NICKNAME, intent);
                        ApiConstants.nickName = nickInput.getText().toString();
                    }
                    finish();
                }
                break;

            default:
                break;
        }


    }
    /**
     * 提交数据
     */
    public void submitNickName() {

        // The token is read fresh from preferences on each save, with "" when none is stored.
        token = MyApplication.getInstance().preferences.getString("Token", "");
        nickName = nickInput.getText().toString();
        KJHttp kjh = new KJHttp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", token);
            jsonObject.put("Nick",nickName);
            // The JSON with Token and Nick is passed through RequestEncoder.encode and handed to
            // kjh.c with the SetNick URL and a callback bound to this activity.
            kjh.c(ApiConstants.USER_API_BASE_URL + "SetNick", RequestEncoder.encode(jsonObject.toString()), false, new HttpCallback(SetNickNameActivity.this) {

                @Override
                public void onSuccess(String t) {
                    Log.e("TAG", "个人资料json:" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    try {
                        JSONObject response = (JSONObject) jsonTokener.nextValue();
                        boolean resultState = response.getBoolean("resultState");
                        String message = response.getString("message");
                        if (resultState) {

                            ToastUtils.showToast(SetNickNameActivity.this, message);
                        } else {
                            // The message must match exactly; on a match the session is ended and
                            // the user is told the account signed in on another device.
                            if ("token失效".equals(message)) {
                                MyApplication.getInstance().logout();
                                ToastUtils.showToast(SetNickNameActivity.this, "您的账号在其它设备登录");
                            } else {
                                ToastUtils.showToast(SetNickNameActivity.this, message);
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the reply is not a JSON object or lacks resultState or
                        // message.
                        ToastUtils.showToast(SetNickNameActivity.this, getString(R.string.data_error));
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ToastUtils.showToast(SetNickNameActivity.this, "网络访问失败");
                }
            });
        } catch (Exception e) {
            // Covers a JSONException from put or an exception thrown while handing off the
            // request, and shows the network failure toast.
            e.printStackTrace();
            ToastUtils.showToast(this, "网络访问失败");
        }

    }
}
