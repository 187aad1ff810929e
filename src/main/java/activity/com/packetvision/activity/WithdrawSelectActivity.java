/*
 * Lets the user choose a withdrawal route. When the network is up, the Alipay row opens
 * WithdrawActivity with Flag "1" and the others row opens BankCardWithdrawaActivity with Flag "3";
 * both then close this screen. The WeChat row only shows a toast. authListener,
 * fetchWechatUserInfo and bindWechat form a chain through the shared openId, accessToken and
 * intent fields. When authorization completes, the listener stores the ids; fetchWechatUserInfo
 * requests the user info with them; its handler then starts WxBandingActivity and calls
 * bindWechat.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.util.AppUtils;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.c.m;
import org.kymjs.kjframe.c.q;
import org.kymjs.kjframe.KJHttp;

public class WithdrawSelectActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout titleBar;
	private ImageView leftImage;
	private TextView titleText;
	private TextView rightText;
	/**
	 * One shared Intent is reused for every navigation, so extras put on it earlier stay on it.
	 */
	private Intent intent;
	
	private LinearLayout alipayLayout;
	private LinearLayout wechatLayout;
	private LinearLayout othersLayout;

	/**
	 * openId and accessToken are null until authListener.onComplete sets them. fetchWechatUserInfo
	 * and bindWechat both read them.
	 */
	private String openId;
	private String accessToken;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdraw_select);
		titleBar = (RelativeLayout) this.findViewById(R.id.rl_title);
		leftImage = (ImageView) this.findViewById(R.id.iv_title_leftimage);
		titleText = (TextView)  this.findViewById(R.id.tv_title_text);
		rightText=(TextView) this.findViewById(R.id.iv_title_rightimage);
		titleText.setText("提现");
		
		alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
		othersLayout=(LinearLayout) findViewById(R.id.ll_others);
	}

	@Override
	protected void initData() {
		intent = new Intent();
		leftImage.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		othersLayout.setOnClickListener(this);
		}
		
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_alipay: 
		
			// When offline, a toast is shown and this screen stays open, with no navigation.
			if (AppUtils.isNetworkAvailable(WithdrawSelectActivity.this)) {
			intent.setClass(this, WithdrawActivity.class);
			intent.putExtra("Flag", "1");
			startActivity(intent);
			// finish runs after startActivity, so pressing back on the next screen does not return
			// here.
			finish();	
			}else{
				ToastUtils.showToast(WithdrawSelectActivity.this, "当前网络不可用",
						2000);
			}
			
			break;
		case R.id.ll_wechat:
			Toast.makeText(this,"敬请期待",Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_others:
			if (AppUtils.isNetworkAvailable(WithdrawSelectActivity.this)) {
				intent.setClass(this, BankCardWithdrawaActivity.class);
				intent.putExtra("Flag", "3");
				startActivity(intent);
				finish();	
				}else{
					ToastUtils.showToast(WithdrawSelectActivity.this, "当前网络不可用",
							2000);
				}
			break;
		case R.id.iv_title_leftimage:
			finish();
		break;
		}
	}
	
	/**
	 * Receives the Umeng authorization result for a SHARE_MEDIA platform. Only onComplete
	 * continues the chain; error and cancel just show a toast.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

			Log.e("data", "分享获取的信息绑定微信： " + data.keySet());
			// Reads the "openid" and "access_token" keys from the result map; a missing key leaves
			// the field null.
			openId = data.get("openid");
			Log.e("openid", "分享获取openid： " + openId);
			accessToken = data.get("access_token");
			Log.e("access_token", "分享获取头像信息");
			Toast.makeText(WithdrawSelectActivity.this.getApplicationContext(),"成功获取微信授权信息", Toast.LENGTH_SHORT).show();
			// Starts the user-info request right away, using the two values just stored.
			fetchWechatUserInfo();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(WithdrawSelectActivity.this.getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(WithdrawSelectActivity.this.getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Reads the token from preferences when called, not from a field. It sends encoded JSON with
	 * Token and OpenId to the BindingWeiXin path through c.
	 */
	public void bindWechat() {

		KJHttp httpClient = new KJHttp();
		String token = MyApplication.getInstance().preferences.getString("Token", "");
		JSONObject params = new JSONObject();
		try {

			params.put("Token", token);
			params.put("OpenId", openId);
			Log.e("openid", "给后台传的openid: " + openId);

			httpClient.c(ApiConstants.WEIXIN_API_BASE_URL + "BindingWeiXin",
					RequestEncoder.encode(params.toString()), false, new HttpCallback(
							WithdrawSelectActivity.this) {
						@Override
						public void onSuccess(String result) {
							Log.d("TAG", "绑定微信qwqwq:" + result);
							JSONTokener jsonParser = new JSONTokener(result);
							JSONObject jsonObject = null;
							try {
								jsonObject = (JSONObject) jsonParser.nextValue();
								// Both a true and a false resultState toast the server's message.
								// A parse failure shows data_error.
								boolean status = jsonObject.getBoolean("resultState");
								String message = jsonObject.getString("message");
								if (status) {
									Log.e("status", "绑定微信是否成功" + status);
									Toast.makeText(WithdrawSelectActivity.this,message,Toast.LENGTH_SHORT).show();

								} else {
									ToastUtils.showToast(WithdrawSelectActivity.this, message);
								}
							} catch (Exception e) {
								ToastUtils.showToast(WithdrawSelectActivity.this,
										getString(R.string.data_error));
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// The failure callback and the outer catch both show net_error.
							ToastUtils.showToast(WithdrawSelectActivity.this,
									getString(R.string.net_error));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, getString(R.string.net_error));
		}

	}

	/**
	 * Builds the userinfo URL by joining accessToken and openId into the query string. It passes
	 * that URL, an empty q and an m callback to d.
	 */
	public void fetchWechatUserInfo() {
		KJHttp httpClient = new KJHttp();
		q params = new q();

		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+ openId+"&lang=zh_CN";
		httpClient.d(url,params,
				new m() {

					@Override
					public void a(String t) {
						super.a(t);
						JSONTokener jsonParser = new JSONTokener(t);

						Log.e("TAG", "获取微信用户头像名称"+t);
						try {
							// The a(String) override expects a JSON object with "nickname" and
							// "headimgurl". If either is missing, the catch shows data_error and
							// no screen is started.
							JSONObject obj = (JSONObject) jsonParser.nextValue();
							String nickName = obj.getString("nickname");
							String imgUrl = obj.getString("headimgurl");

							// Order of steps: start WxBandingActivity with both values, call
							// bindWechat with the stored openId, then finish this screen.
							intent.setClass(WithdrawSelectActivity.this, WxBandingActivity.class);
							intent.putExtra("nickname", nickName);
							intent.putExtra("headimgurl", imgUrl);
							Log.e("TAG", "nickname" + nickName);
							Log.e("TAG", "headimgurl" + imgUrl);
							startActivity(intent);
							bindWechat();
							finish();
							Toast.makeText(WithdrawSelectActivity.this,"获取成功",Toast.LENGTH_LONG).show();

						} catch (Exception e) {
							ToastUtils.showToast(WithdrawSelectActivity.this,
									getString(R.string.data_error));
						}
					}

					@Override
					public void a(int errorNo, String strMsg) {
						super.a(errorNo, strMsg);
						Toast.makeText(WithdrawSelectActivity.this,strMsg,Toast.LENGTH_LONG).show();
					}
				});
	}


}
