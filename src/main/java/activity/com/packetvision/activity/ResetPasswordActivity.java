/*
 * Sets a new password for a phone number that the calling screen passes in the extra "PHONE"; no
 * session token is used. A submit click checks the network, then validateInput copies both
 * password fields into instance fields and checks them. Only after that does submitModifyPwd send
 * the phone and the new password from those fields to the ModifyPwd endpoint. When the server
 * reports success, the reusable intent field opens LoginActivity and this screen finishes; the
 * server's message is shown for every reply that parses.
 */
package activity.com.packetvision.activity;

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
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private Intent intent;
	private RelativeLayout titleLayout;
	private ImageView leftImage;
	private TextView titleText;
	private TextView rightImage;
	/**
	 * Null when the caller omitted the extra; TextUtils.isEmpty treats null and "" alike, so
	 * validateInput stops at its first check.
	 */
	private String phone;
	private ClearEditText newPasswordInput;// 输入密码
	private ClearEditText newPasswordAginInput;// 再次输入密码
	private Button registButton;
	private String password;
	private String passwordAgain;

	@Override
	protected void initView(){
		setContentView(R.layout.activity_reset_password);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightImage = (TextView) findViewById(R.id.iv_title_rightimage);
		titleText.setText("忘记密码");
		newPasswordInput = (ClearEditText) findViewById(R.id.et_password);
		newPasswordAginInput = (ClearEditText) findViewById(R.id.et_password_agin);
		registButton = (Button) findViewById(R.id.bt_regist);
	}

	@Override
	protected void initData(){
		// Created once here and reused in onSuccess to start LoginActivity.
		intent = new Intent();
		leftImage.setOnClickListener(this);
		registButton.setOnClickListener(this);
		phone = getIntent().getStringExtra("PHONE");
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			// 修改密码
			case R.id.bt_regist:
				boolean netFlag = AppUtils.isNetworkAvailable(ResetPasswordActivity.this);
				if (netFlag) {
					validateInput();
				} else {
					ToastUtils.showToast(ResetPasswordActivity.this, "当前网络不可用", 2000);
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
	private void validateInput() {
		password = newPasswordInput.getText().toString();
		passwordAgain = newPasswordAginInput.getText().toString();
		// 手机号不能为空
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(ResetPasswordActivity.this,"手机号码不能为空，");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(ResetPasswordActivity.this,"输入密码不能为空");
			return;
		}
		// The 6 to 16 char range applies to both fields with the same toast; a 17-char entry and a
		// 5-char entry are both rejected.
		if (password.length() <6 || password.length() > 16) {
			ToastUtils.showToast(ResetPasswordActivity.this,"请输入6-16位密码");
			return;
		}
		// 密码不能为空
		if (TextUtils.isEmpty(passwordAgain)) {
			ToastUtils.showToast(ResetPasswordActivity.this,"再次输入密码不能为空");
			return;
		}
		if (passwordAgain.length() < 6 || passwordAgain.length() > 16) {
			ToastUtils.showToast(ResetPasswordActivity.this,"请输入6-16位密码");
			return;
		}
		// This is compared only after both fields pass the length checks, so the mismatch message
		// appears only for inputs of valid length.
		if (!password.equals(passwordAgain)) {
			ToastUtils.showToast(ResetPasswordActivity.this,"输入的两次密码不相符");
			return;
		}
		// 数据校验通过后 提交数据
		submitModifyPwd();

	}
	/**
	 * 提交修改密码数据
	 */
	private void submitModifyPwd() {
		KJHttp kjh = new KJHttp();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Telphone", phone);
			jsonObject.put("NewPwd", password);
			// The JSON with Telphone and NewPwd is passed through RequestEncoder.encode and handed
			// to kjh.c with the ModifyPwd URL and a callback bound to this activity.
			kjh.c(ApiConstants.USER_API_BASE_URL + "ModifyPwd", RequestEncoder.encode(jsonObject.toString()), false, new HttpCallback(ResetPasswordActivity.this) {

				@Override
				public void onSuccess(String t) {
					JSONTokener jsonTokener = new JSONTokener(t);
					try {
						JSONObject result = (JSONObject) jsonTokener.nextValue();
						boolean statu = result.getBoolean("resultState");
                       Log.d("wei","status: "+statu);
						String message = result.getString("message");
                        Log.d("wei","message: "+message);
                        // On a false resultState the form stays open so the user can retry.
                        if(statu) {
                            intent.setClass(ResetPasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                            // This runs for both outcomes, after finish() on success, so the
                            // server's text is shown either way.
                            ToastUtils.showToast(ResetPasswordActivity.this,message);


					} catch (Exception e) {
						// Reached when the reply is not a JSON object or lacks resultState or
						// message.
						ToastUtils.showToast(ResetPasswordActivity.this, getString(R.string.data_error));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtils.showToast(ResetPasswordActivity.this, getString(R.string.net_error));
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			ToastUtils.showToast(ResetPasswordActivity.this,getString(R.string.net_error));
		}
	}

}
