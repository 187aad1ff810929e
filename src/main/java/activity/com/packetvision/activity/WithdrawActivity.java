/*
 * Lets the user pick a withdrawal amount, enter an account and a name, and send a withdrawal
 * request. initView binds the views and initData uses them: it wires the click listeners, reads
 * the token and balance from the app preferences, and sets the labels from the Flag extra. Amount
 * buttons set money and the shown amount and highlight the chosen button through the handler. The
 * confirm button runs validateWithdraw, which opens PayPasswordActivity for a result.
 * onActivityResult then takes the returned password and calls submitWithdraw, which sends the
 * encoded JSON and toasts the server's reply.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.ui.ClearEditText;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

public class WithdrawActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout titleBar;
	private ImageView leftImage;
	private TextView titleText;
	private TextView rightImage;
	private Intent intent;

	private TextView numberLabel;           // 账号文本
	private ClearEditText accountEdit;      // 输入账号
	private ClearEditText nameEdit;         //用户名
	private TextView moneyText;             // 提现金额
	private Button btnOneHundred;
	private Button btnTwenty;
	private Button btnFifty;
	private Button btnTen;
	private Button btnFiveHundred;
	private Button btnOneThousand;
	private Button btnOk;

	private String alipayAccount;           // 提现账号
	private String realName;

	
	/**
	 * Amount that is sent as Money. It starts at 10, so confirming without tapping an amount
	 * button submits 10. The buttons overwrite it with 10, 20, 30, 50 or 100.
	 */
	private double money = 10;                   // 提现金额
	private String token;                   // token
	private String payPassword;             // 支付密码
	/**
	 * Balance kept as a string and parsed with Double.parseDouble at each use. validateWithdraw
	 * re-reads it from preferences before checking the amount.
	 */
	private String totalIncome;             // 红包总余额
	/**
	 * "1", "2" or "3" from the Flag extra picks the title and account label. A null, empty or
	 * other value keeps the texts set in initView.
	 */
	private String flag;                    // 标识是支付宝、微信还是银行卡转账

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdraw);
		titleBar = (RelativeLayout) this.findViewById(R.id.rl_title);
		leftImage = (ImageView) this.findViewById(R.id.iv_title_leftimage);
		titleText = (TextView) this.findViewById(R.id.tv_title_text);
		rightImage = (TextView) this.findViewById(R.id.iv_title_rightimage);
		titleText.setText("转账");

		numberLabel = (TextView) findViewById(R.id.tv_withdraw_number);
		accountEdit = (ClearEditText) findViewById(R.id.et_withdraw_number);
		nameEdit = (ClearEditText) findViewById(R.id.et_withdraw_username);
		moneyText = (TextView) findViewById(R.id.et_withdraw_money);
		btnTen = (Button) findViewById(R.id.bt_ten);
		btnTwenty = (Button) findViewById(R.id.bt_twenty);
		btnFifty = (Button) findViewById(R.id.bt_fifty);
		btnOneHundred=(Button) findViewById(R.id.bt_onehundred);
		btnFiveHundred = (Button) findViewById(R.id.bt_fivehundred);
		btnOneThousand = (Button) findViewById(R.id.bt_onethousand);
		btnOk = (Button) findViewById(R.id.bt_whthdraw_ok);
	}

	@Override
	protected void initData() {
		// This one Intent is reused later by validateWithdraw to launch PayPasswordActivity.
		intent = new Intent();
		leftImage.setOnClickListener(this);
		btnTwenty.setOnClickListener(this);
		btnFifty.setOnClickListener(this);
		btnOneHundred.setOnClickListener(this);
		btnFiveHundred.setOnClickListener(this);
		btnOneThousand.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		token = MyApplication.getInstance().preferences.getString("Token", "");
		totalIncome = MyApplication.getInstance().preferences.getString("TotalIncome", "");
		// The shown amount drops by one when the balance is below the amount plus one. For
		// example, a balance of 10.5 shows 9 while money stays 10; only the text changes.
		if (Double.parseDouble(totalIncome) >= 11) {
			moneyText.setText("10");
		} else {
			moneyText.setText("9");
		}

		// 标识信息，避免混淆
		flag = getIntent().getStringExtra("Flag");
		if (flag != null && !"".equals(flag)) {
			if ("1".equals(flag)) {
				titleText.setText("提现至支付宝");
				numberLabel.setText("支付宝账号");
			} else if ("2".equals(flag)) {
				titleText.setText("提现至微信");
				numberLabel.setText("微信账号");
			} else if ("3".equals(flag)) {
				titleText.setText("提现至银行卡");
				numberLabel.setText("银行卡账号");
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Taken from the message pool; its what field carries the button index used by
		// highlightButton.
		Message msg=Message.obtain();
		switch (v.getId()) {
		case R.id.bt_twenty:
			money = 10;                     // 金额定死
			if (Double.parseDouble(totalIncome) >= 11) {
				moneyText.setText("10");
			} else {
				moneyText.setText("9");
			}
			// highlight the selected button
			msg.what = 1;
			// handleMessage is called directly rather than sent, so the highlight runs at once on
			// the current thread instead of being queued.
			handler.handleMessage(msg);
			break;
		case R.id.bt_fifty:
			money = 20;
			if (Double.parseDouble(totalIncome) >= 21) {
				moneyText.setText("20");
			} else {
				moneyText.setText("19");
			}
			msg.what = 2;
			handler.handleMessage(msg);
			break;
		case R.id.bt_onehundred:
			money = 30;
			if (Double.parseDouble(totalIncome) >= 31) {
				moneyText.setText("30");
			} else {
				moneyText.setText("29");
			}
			msg.what = 3;
			handler.handleMessage(msg);
			break;
        case R.id.bt_fivehundred:
            money = 50;
            if (Double.parseDouble(totalIncome) >= 51) {
                moneyText.setText("50");
            } else {
                moneyText.setText("49");
            }
            msg.what = 4;
            handler.handleMessage(msg);
            break;
        case R.id.bt_onethousand:
            money = 100;
            if (Double.parseDouble(totalIncome) >= 101) {
                moneyText.setText("100");
            } else {
                moneyText.setText("99");
            }
            msg.what = 5;
            handler.handleMessage(msg);
            break;
		case R.id.bt_whthdraw_ok:
			// The network check comes before validation, so no field is checked and no password
			// screen opens while offline.
			if (AppUtils.isNetworkAvailable(WithdrawActivity.this)) {
				validateWithdraw();
			} else {
				ToastUtils.showToast(WithdrawActivity.this,
						"当前网络不可用", 2000);
			}

			break;
		case R.id.iv_title_leftimage:
			finish();
			break;
		}
	}



	/**
	 * Forwards msg.what to highlightButton; this is the only message handling it does.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			highlightButton(msg.what);
		}
	};
	/**
	 * Resets all six buttons to the default background first, so only one stays yellow. Index 0
	 * maps to btnTen and 1 to 5 to the other buttons in order; any other index leaves all six
	 * reset.
	 */
	private void highlightButton(int index) {
		
		btnTen.setBackgroundResource(R.mipmap.btn_getcode);
		btnTwenty.setBackgroundResource(R.mipmap.btn_getcode);
		btnFifty.setBackgroundResource(R.mipmap.btn_getcode);
		btnOneHundred.setBackgroundResource(R.mipmap.btn_getcode);
		btnFiveHundred.setBackgroundResource(R.mipmap.btn_getcode);
		btnOneThousand.setBackgroundResource(R.mipmap.btn_getcode);
		switch (index) {
		case 0:
			btnTen.setBackgroundResource(R.drawable.btn_circlelittle_yellow);
			break;
		case 1:
			btnTwenty.setBackgroundResource(R.drawable.btn_circlelittle_yellow);
			break;
		case 2:
			btnFifty.setBackgroundResource(R.drawable.btn_circlelittle_yellow);
			break;
		case 3:
			btnOneHundred.setBackgroundResource(R.drawable.btn_circlelittle_yellow);
			break;
		case 4:
			btnFiveHundred.setBackgroundResource(R.drawable.btn_circlelittle_yellow);
			break;
		case 5:
			btnOneThousand.setBackgroundResource(R.drawable.btn_circlelittle_yellow);
			break;
		}
	}

		
	

	// 验证提现信息
	private void validateWithdraw() {

		// Checks run in order and the first failure shows a toast and stops. The password screen
		// opens only when the token, amount range, balance, account and name all pass.
		if (TextUtils.isEmpty(token)) {
			ToastUtils.showToast(WithdrawActivity.this, "账号异常，请重新登录");
		} else if (money < 1 || money > 100) {
			ToastUtils.showToast(WithdrawActivity.this, "提现金额必须在1-100元之间");
		} else {
			// Reads the latest stored balance. For example, money 20 against a stored "15" is
			// rejected, while money 10 against "15" passes.
			totalIncome = MyApplication.getInstance().preferences.getString("TotalIncome", "");
			if (money > Double.parseDouble(totalIncome)) {
				ToastUtils.showToast(WithdrawActivity.this, "提现金额不能大于红包总余额");
			} else {

				alipayAccount = accountEdit.getText().toString();
				if (TextUtils.isEmpty(alipayAccount)) {
					ToastUtils.showToast(WithdrawActivity.this, "账号不能为空");
				}
				else {
					realName = nameEdit.getText().toString();
					if (TextUtils.isEmpty(realName)) {
						ToastUtils.showToast(WithdrawActivity.this, "认证的姓名不能为空");
					}
					else {
					// The name must pass StringUtils.isChinese, after the empty check above.
					if (!StringUtils.isChinese(realName)){
						ToastUtils.showToast(WithdrawActivity.this, "认证的姓名必须为中文");
					}
					else {                                              // 跳转支付密码界面
					intent.setClass(this, PayPasswordActivity.class);
					// Request code 1; onActivityResult switches only on resultCode and does not
					// check this code.
					startActivityForResult(intent, 1);				
					}
					}
				}
			}
		}

	}

	// Override 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK is handled, and the password comes from the "PAYWORD" extra. An empty
		// password sends nothing and shows no message.
		switch (resultCode) {
		case RESULT_OK:
			payPassword = intent.getExtras()
					.getString("PAYWORD");
			if (!TextUtils.isEmpty(payPassword)) {
				if (AppUtils.isNetworkAvailable(WithdrawActivity.this)) {
					// submitWithdraw also reads money, alipayAccount and realName, which
					// validateWithdraw set just before the password screen opened.
					submitWithdraw(token);
				} else {
					ToastUtils.showToast( WithdrawActivity.this,
							"当前网络不可用", 2000);
				}
			}
			break;
		default:
			break;
		}
	}	

	// 提交提现申请
	private void submitWithdraw(String token) {
		KJHttp httpClient = new KJHttp();
		// The body has the keys Token, Money, Pin, AlipayAccount and Name. Its JSON string goes
		// through RequestEncoder.encode before being passed to c together with an HttpCallback.
		JSONObject params = new JSONObject();
		try {
			params.put("Token", token);
			params.put("Money", money);
			
			Log.d("wei","提现金额Money:"+money);
			params.put("Pin", payPassword);
			params.put("AlipayAccount", alipayAccount);
			params.put("Name",realName);
			httpClient.c(ApiConstants.ALIPAY_API_BASE_URL + "Alipays", RequestEncoder.encode(params.toString()),
					false, new HttpCallback(this) {

						@Override
						public void onSuccess(String result) {

							Log.e("wei","提现返回json:"+result);
							JSONTokener jsonParser = new JSONTokener(result);
							JSONObject jsonObject;
							try {
								// The reply must be a JSON object with a boolean resultState and a
								// string message. A cast failure or a missing key falls to the
								// catch below and shows data_error.
								jsonObject = (JSONObject) jsonParser.nextValue();
								boolean status = jsonObject.getBoolean("resultState");
								String message = jsonObject.getString("message");
								
								if (status) {
									ToastUtils.showToast(WithdrawActivity.this, message);                     // 提示信息
								}
								else if ("token失效".equals(message)) {
									MyApplication.getInstance().logout();
									ToastUtils.showToast( WithdrawActivity.this, "您的账号在其它设备登录");
								} else {
									ToastUtils.showToast( WithdrawActivity.this, message);
								}

							} catch (Exception e) {
								ToastUtils.showToast( WithdrawActivity.this, getString(R.string.data_error));
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtils.showToast(
									WithdrawActivity.this, "网络访问失败");
						}

					});
		} catch (Exception e) {
			// Catches a JSONException from put and anything thrown while starting the call,
			// showing a network-failure toast.
			e.printStackTrace();
			ToastUtils.showToast(this, "网络访问失败");
		}
	}

}
