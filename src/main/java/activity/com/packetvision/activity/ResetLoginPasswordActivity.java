/*
 * Lets a signed-in user change the login password using the token stored in preferences. A click
 * on the submit button checks the network, then validateAndSubmit, then submitResetPwd. Validation
 * copies the three input fields into instance fields, and submitResetPwd reads those fields, so
 * validation must always run first. If the server reports a successful reset, the activity calls
 * logout with the same token, and only that second reply's success ends the local session through
 * MyApplication. A failed reset whose message is the token-invalid text also ends the session at
 * once.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.ui.ClearEditText;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * 重置登录密码
 */
public class ResetLoginPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private Intent intent;
	private RelativeLayout titleLayout;
	private ImageView leftImage;
	private TextView titleText;
	private TextView rightImage;
	private ClearEditText oldPasswordInput;// 输入原始密码
	private ClearEditText newPasswordInput;// 输入新密码
	private ClearEditText newPasswordAginInput;// 再次输入新密码
	private Button registButton;
	private String oldPassword;
	private String newPassword;
	private String newPasswordAgain;
	/**
	 * Read once in initData from the preferences key "Token", with an empty string when nothing is
	 * stored; both the reset and the logout requests send it.
	 */
	private String token;

	@Override
	protected void initView(){
		setContentView(R.layout.activity_reset_login_password);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightImage = (TextView) findViewById(R.id.iv_title_rightimage);
		titleText.setText("重置密码");
		oldPasswordInput = (ClearEditText) findViewById(R.id.et_password);
		newPasswordInput = (ClearEditText) findViewById(R.id.et_newpassword);
		newPasswordAginInput = (ClearEditText) findViewById(R.id.et_newpassword_agin);
		registButton = (Button) findViewById(R.id.bt_regist);
	}

	@Override
	protected void initData(){
		intent = new Intent();
		leftImage.setOnClickListener(this);
		registButton.setOnClickListener(this);
		// With no stored token the value is "" and the request is still sent, carrying an empty
		// Token.
		token = MyApplication.getInstance().preferences.getString("Token", "");
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			// 修改密码
			case R.id.bt_regist:
				// The network check comes before any field check, so with no network even empty
				// fields produce only the network toast.
				boolean netFlag = AppUtils.isNetworkAvailable(ResetLoginPasswordActivity.this);
				if (netFlag) {
					validateAndSubmit();
				} else {
					ToastUtils.showToast(ResetLoginPasswordActivity.this, "当前网络不可用", 2000);
				}
				break;
			case R.id.iv_title_leftimage:
				finish();
				break;
		}
	}

	/**
	 * 校验数据并提交
	 */
	private void validateAndSubmit() {
		// The checks below return at the first failure, so only one toast appears, in this order:
		// old empty, new empty, new length, retype empty, mismatch, new same as old.
		oldPassword=oldPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();
		newPasswordAgain = newPasswordAginInput.getText().toString();
		// 密码不能为空
		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"输入原密码不能为空");
			return;
		}
		// 密码不能为空
		if (TextUtils.isEmpty(newPassword)) {
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"输入新密码不能为空");
			return;
		}
		// Length is counted in chars, 6 to 16 inclusive: "abc12" (5) is rejected, "abc123" (6)
		// passes. The retype field has no length check of its own because the equality check below
		// forces it to the same length.
		if (newPassword.length() <6 || newPassword.length() > 16) {
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"请输入6-16位新密码");
			return;
		}
		// 密码不能为空
		if (TextUtils.isEmpty(newPasswordAgain)) {
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"再次输入新密码不能为空");

			return;
		}
		if (!newPassword.equals(newPasswordAgain)) {
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"输入的两次新密码不相同");
			return;
		}
		// This is reached only after newPassword equals newPasswordAgain, so both tests compare
		// the old password against the same value.
		if (oldPassword.equals(newPassword)||oldPassword.equals(newPasswordAgain)) {
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"输入的新旧密码不能相同");
			return;
		}
		// 数据校验通过后 提交数据
		submitResetPwd();
	}

	/**
	 * 提交重置密码数据
	 */
	private void submitResetPwd() {
		KJHttp kjh = new KJHttp();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Token", token);
			jsonObject.put("OldPwd", oldPassword);
			jsonObject.put("NewPwd", newPassword);
			// The JSON with Token, OldPwd and NewPwd is serialized and passed through
			// RequestEncoder.encode. It is then handed to kjh.c with the ResetPwd URL and a
			// callback bound to this activity.
			kjh.c(ApiConstants.USER_API_BASE_URL + "ResetPwd", RequestEncoder.encode(jsonObject.toString()), false, new HttpCallback(ResetLoginPasswordActivity.this) {

				@Override
				public void onSuccess(String t) {
					JSONTokener jsonTokener = new JSONTokener(t);
					try {
						// The reply must parse to a JSON object with a boolean resultState and a
						// string message. A cast failure or a missing key falls into the catch and
						// shows data_error.
						JSONObject result = (JSONObject) jsonTokener.nextValue();
						boolean state = result.getBoolean("resultState");
						Log.d("wei","status: "+state);
						String message = result.getString("message");
						Log.d("wei","message: "+message);
						if(state) {
                            ToastUtils.showToast(ResetLoginPasswordActivity.this,message);

                            // The server's success message is shown first. The local session is
                            // cleared only when the LogOut reply also reports success.
                            logout(token);
						}else{
							// The message must match exactly; any other failure message is shown
							// to the user unchanged.
							if("token失效".equals(message)){
								MyApplication.getInstance().logout();
								ToastUtils.showToast(ResetLoginPasswordActivity.this,"您的账号在其它设备登录");
							}else {
								ToastUtils.showToast(ResetLoginPasswordActivity.this, message);
							}
						}

					} catch (Exception e) {
						ToastUtils.showToast(ResetLoginPasswordActivity.this, getString(R.string.data_error));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtils.showToast(ResetLoginPasswordActivity.this, getString(R.string.net_error));
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			ToastUtils.showToast(ResetLoginPasswordActivity.this,getString(R.string.net_error));
		}
	}

	/**
	 * 提交数据退出登录,清空session
	 */
	public void logout(String Token) {
		KJHttp kjh = new KJHttp();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Token", Token);
			kjh.c(ApiConstants.USER_API_BASE_URL + "LogOut", RequestEncoder.encode(jsonObject.toString()), false, new HttpCallback(this) {

				@Override
				public void onSuccess(String t) {
					Log.e("wei", "退出返回json:" + t);
					JSONTokener jsonTokener = new JSONTokener(t);
					try {
						// Uses the same parsing as the reset reply, but parse errors are
						// swallowed. A false resultState leaves the local session in place.
						JSONObject result = (JSONObject) jsonTokener.nextValue();
						boolean resultState = result.getBoolean("resultState");
						String message = result.getString("message");
						if(resultState) {
							MyApplication.getInstance().logout();
						}

					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Shows only a toast, so the user stays signed in locally after a failed
					// logout call.
					ToastUtils.showToast(ResetLoginPasswordActivity.this,"网络访问失败");
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtils.showToast(ResetLoginPasswordActivity.this,"网络访问失败");
		}

	}

}
