/*
 * Shows the user's personal center: a settings-style screen whose rows open other activities, plus
 * income, promotion earnings, invite count and a red-packet badge loaded by two server calls.
 * initView binds the views, and initListener sends every clickable to the single onClick switch.
 * initListener also reads the token, tourist and PIN flags from the app preferences and shows the
 * optional rows. Each onResume fires both requests and shows the loading dialog. The
 * personal-center reply goes to messageHandler, which caches the fields, saves some to preferences
 * and calls refreshIncomeViews. Leaving by the title image or the hardware back key finishes with
 * RESULT_OK and the shared intent.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.AppState;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.domin.GetPersonalCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * 个人中心界面
 */
public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout titleBar;
	private ImageView leftImage;
	private TextView titleText;
	private LinearLayout rightImage;
	private View dividerLine;
	private View dividerLiner;
	private TextView noticeNumText;
	private TextView totalIncomeText;
	private TextView todayIncomeText;
	private Button withdrawButton;
	private TextView introducesText;
	private TextView totalAdvMoneyText;
	private TextView todayAdvMoneyText;
	private LinearLayout redRecordLayout;
	private LinearLayout watchHistoryLayout;
	private LinearLayout bankcardLayout;
	private LinearLayout personalInfoLayout;
	private LinearLayout inviteFriendsLayout;
	private LinearLayout redRemindersLayout;
	private ImageView redRemindersImage;
	private LinearLayout feedbackLayout;
	private LinearLayout aboutUsLayout;
	private LinearLayout areaLayout;

	/**
	 * Read once in initListener, so requestPersonalCenter keeps using that value for this
	 * activity's life; requestRedPacketCount reads the token again on every call instead.
	 */
	private String token;
	/**
	 * Starts true and is only read and flipped in onClick, which swaps the switch image to match.
	 */
	private boolean remindersOn = true; // 红包提醒
	private double totalIncome; // 总收入
	private double todayIncome;
	private String avatar; // 头像
	/**
	 * Held as Object and saved with nick + "", so a null nick is stored as the text "null".
	 */
	private Object nick; // 昵称
	private int totalIntroducerCount; // 推荐人数
	private double totalAdvMoney; // 推广所得总和
	private double todayAdvMoney; // 今日推广所得
	/**
	 * One Intent shared by every launch in onClick and passed to setResult on exit; setClass only
	 * replaces the target component each time.
	 */
	private Intent intent;
	/**
	 * Filled in initListener from the launching intent's "isAdvertisers" extra; hasPin and
	 * isTourist come from preferences, and hasPin is read again before a withdrawal.
	 */
	private boolean isAdvertiser;
	private boolean hasPin;
	private boolean isTourist;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personalcenter);
		titleBar = (RelativeLayout) findViewById(R.id.rl_title);
		leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightImage = (LinearLayout) findViewById(R.id.ll_title_rightimage);
		titleText.setText("个人中心");
		// The two dividers are separate: dividerLine goes with the area row, dividerLiner with the
		// advertiser entry in the title bar.
		dividerLine = findViewById(R.id.view_line);
		dividerLiner = findViewById(R.id.view_liner);
		noticeNumText = (TextView) findViewById(R.id.tv_notice_num);
		totalIncomeText = (TextView) findViewById(R.id.tv_totle_income);
		todayIncomeText = (TextView) findViewById(R.id.tv_today_income);
		withdrawButton = (Button) findViewById(R.id.bt_withdraw);
		introducesText = (TextView) findViewById(R.id.tv_introduces);
		totalAdvMoneyText = (TextView) findViewById(R.id.tv_total_advmoney);
		todayAdvMoneyText = (TextView) findViewById(R.id.tv_today_advmoney);
		redRecordLayout = (LinearLayout) findViewById(R.id.ll_red_record);
		watchHistoryLayout = (LinearLayout) findViewById(R.id.ll_watch_history);
		bankcardLayout = (LinearLayout) findViewById(R.id.ll_bankcard_manage);
		personalInfoLayout = (LinearLayout) findViewById(R.id.ll_personal_information);
		inviteFriendsLayout = (LinearLayout) findViewById(R.id.ll_invite_friends);
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		redRemindersLayout = (LinearLayout) findViewById(R.id.ll_red_reminders);
		redRemindersImage = (ImageView) findViewById(R.id.iv_red_reminders);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
		aboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_us);
	}

	@Override
	protected void initListener() {
		// Created once here so the same instance serves every navigation and is also the result
		// data when the screen closes.
		intent = new Intent();
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
		redRecordLayout.setOnClickListener(this);
		watchHistoryLayout.setOnClickListener(this);
		bankcardLayout.setOnClickListener(this);
		personalInfoLayout.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);
		redRemindersLayout.setOnClickListener(this);
		redRemindersImage.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);

		// An empty string when no token is stored; it is sent as is under "Token".
		token = MyApplication.getInstance().preferences.getString("Token", "");
		isTourist = MyApplication.getInstance().preferences.getBoolean(
				"isTourist", false);
		hasPin = MyApplication.getInstance().preferences.getBoolean("HasPin",
				false);
		isAdvertiser = getIntent().getBooleanExtra("isAdvertisers", false);
		// The advertiser entry and its divider become visible only when the launcher passed true;
		// otherwise they keep the visibility the layout declares.
		if (isAdvertiser) {
			rightImage.setVisibility(View.VISIBLE);
			dividerLiner.setVisibility(View.VISIBLE);
		}
		// The area row and its divider appear only when AppState.userType equals 3.
		if (AppState.userType == 3) {
			dividerLine.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every row passes the same gates in order: with no network a two-second toast; for a
		// tourist the login dialog; otherwise the target activity starts with the shared intent.
		switch (v.getId()) {
		case R.id.bt_withdraw:
			// Read again at click time so a PIN set on another screen after initListener ran is
			// seen; the read inside the network branch repeats the same lookup.
			hasPin = MyApplication.getInstance().preferences.getBoolean(
					"HasPin", false);
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				hasPin = MyApplication.getInstance().preferences.getBoolean(
						"HasPin", false);
				if (!isTourist) {
					// Without a PIN the user gets a toast and goes to SetPayPasswordActivity with
					// request code 1 instead of the withdrawal flow.
					if (hasPin) {
						intent.setClass(PersonalCenterActivity.this,
								WithdrawSelectActivity.class);
						startActivity(intent);
					} else {
						ToastUtils.showToast(PersonalCenterActivity.this,
								"请先设置支付密码");
						intent.setClass(PersonalCenterActivity.this,
								SetPayPasswordActivity.class);
						startActivityForResult(intent, 1);
					}
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_red_record:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							RedPacketRecordActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_watch_history:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							WatchPastActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_bankcard_manage:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							BankManageActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_personal_information:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							PersonalInformationActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_invite_friends:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							InviteFriendsActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_title_rightimage:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							AdServingActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_area:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							AreaActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;
		// The row and the switch image both land here and flip the same flag; an offline or
		// tourist tap leaves the flag and image unchanged.
		case R.id.ll_red_reminders:
		case R.id.iv_red_reminders:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					// Off becomes on with huadongbarhl and on becomes off with huadongbarnor; the
					// state lives only in remindersOn.
					if (!remindersOn) {
						redRemindersImage
								.setBackgroundResource(R.mipmap.huadongbarhl);
						remindersOn = true;
					} else {
						redRemindersImage
								.setBackgroundResource(R.mipmap.huadongbarnor);
						remindersOn = false;
					}
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		case R.id.ll_feedback:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							FeedBackActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}

			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}

			break;

		case R.id.ll_about_us:
			if (AppUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
				if (!isTourist) {
					intent.setClass(PersonalCenterActivity.this,
							AboutUsActivity.class);
					startActivity(intent);
				} else {
					showNotLoginDialog();
				}
			} else {
				ToastUtils
						.showToast(PersonalCenterActivity.this, "当前网络不可用", 2000);
			}
			break;

		// Finishes with RESULT_OK and the shared intent, whose component is still whatever class
		// the last navigation set.
		case R.id.iv_title_leftimage:
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Runs on first show and on every return from a child screen, so the figures and badge
		// reload each time; the dialog appears after the first request has been started.
		super.onResume();
		requestPersonalCenter();
		LoadingDialog.show(PersonalCenterActivity.this);
		requestRedPacketCount();
	}

	/**
	 * Returns "" for an empty target instead of calling substring. Callers pass String.valueOf of
	 * a double, which is never empty, so they always take the substring branch.
	 */
	private String substringOrEmpty(String target, int start, int end) {
		return StringUtils.isEmpty(target) ? "" : target
				.substring(start, end);
	}

	/** 展示收入及推广所得，小数部分补齐或截取为三位 */
	private void refreshIncomeViews() {
		// 今日推广所得
		String advMoneyInt = substringOrEmpty(String.valueOf(todayAdvMoney), 0,
				String.valueOf(todayAdvMoney).lastIndexOf("."));
		// The fraction keeps its dot. For 12.5 the text is "12.5" and lastIndexOf gives 2, so the
		// integer part is "12" and this part is ".5".
		String advMoneyFloat = substringOrEmpty(String.valueOf(todayAdvMoney),
				String.valueOf(todayAdvMoney).lastIndexOf("."),
				String.valueOf(todayAdvMoney).length());
		// Pads or cuts to a dot plus three digits. ".5" (length 2) becomes ".500", so 12.5 shows
		// as ￥12.500. ".14159" is cut to ".141", truncated rather than rounded, and a length of 4
		// is kept as is.
		if (advMoneyFloat.length() > 4) {
			advMoneyFloat = advMoneyFloat.substring(0, 4);
		} else if (advMoneyFloat.length() == 3) {
			advMoneyFloat = advMoneyFloat + "0";
		} else if (advMoneyFloat.length() == 2) {
			advMoneyFloat = advMoneyFloat + "00";
		} else if (advMoneyFloat.length() == 1) {
			advMoneyFloat = advMoneyFloat + "000";
		}
		todayAdvMoneyText.setText("￥" + advMoneyInt + advMoneyFloat);
		// 推广所得总和
		String totalAdvInt = substringOrEmpty(String.valueOf(totalAdvMoney), 0,
				String.valueOf(totalAdvMoney).lastIndexOf("."));
		// Same split and three-digit padding as today's promotion earnings, applied to
		// totalAdvMoney.
		String totalAdvFloat = substringOrEmpty(
				String.valueOf(totalAdvMoney),
				String.valueOf(totalAdvMoney).lastIndexOf("."),
				String.valueOf(totalAdvMoney).length());
		if (totalAdvFloat.length() > 4) {
			totalAdvFloat = totalAdvFloat.substring(0, 4);
		} else if (totalAdvFloat.length() == 3) {
			totalAdvFloat = totalAdvFloat + "0";
		} else if (totalAdvFloat.length() == 2) {
			totalAdvFloat = totalAdvFloat + "00";
		} else if (totalAdvFloat.length() == 1) {
			totalAdvFloat = totalAdvFloat + "000";
		}
		totalAdvMoneyText.setText("￥" + totalAdvInt + totalAdvFloat);
		// 总收入
		String totalIncomeInt = substringOrEmpty(String.valueOf(totalIncome),
				0, String.valueOf(totalIncome).lastIndexOf("."));
		// Same split and padding for totalIncome; for 100.25 this yields "100" and ".250".
		String totalIncomeFloat = substringOrEmpty(String.valueOf(totalIncome),
				String.valueOf(totalIncome).lastIndexOf("."),
				String.valueOf(totalIncome).length());
		if (totalIncomeFloat.length() > 4) {
			totalIncomeFloat = totalIncomeFloat.substring(0, 4);
		} else if (totalIncomeFloat.length() == 3) {
			totalIncomeFloat = totalIncomeFloat + "0";
		} else if (totalIncomeFloat.length() == 2) {
			totalIncomeFloat = totalIncomeFloat + "00";
		} else if (totalIncomeFloat.length() == 1) {
			totalIncomeFloat = totalIncomeFloat + "000";
		}
		totalIncomeText.setText("￥" + totalIncomeInt + totalIncomeFloat);
		// 今日收入
		String todayInt = substringOrEmpty(String.valueOf(todayIncome), 0,
				String.valueOf(todayIncome).lastIndexOf("."));
		// Same split and padding for todayIncome, shown as the last of the four figures.
		String todayFloat = substringOrEmpty(String.valueOf(todayIncome),
				String.valueOf(todayIncome).lastIndexOf("."),
				String.valueOf(todayIncome).length());
		if (todayFloat.length() > 4) {
			todayFloat = todayFloat.substring(0, 4);
		} else if (todayFloat.length() == 3) {
			todayFloat = todayFloat + "0";
		} else if (todayFloat.length() == 2) {
			todayFloat = todayFloat + "00";
		} else if (todayFloat.length() == 1) {
			todayFloat = todayFloat + "000";
		}
		todayIncomeText.setText("￥" + todayInt + todayFloat);
	}

	/** 个人中心 */
	public void requestPersonalCenter() {
		KJHttp kjHttp = new KJHttp();
		JSONObject jsonObject = new JSONObject();
		try {
			// The token goes under "Token" here. The JSON text is passed through
			// RequestEncoder.encode before being posted to the PersonalCenter endpoint.
			jsonObject.put("Token", token);
			kjHttp.c(ApiConstants.USER_API_BASE_URL + "PersonalCenter",
					RequestEncoder.encode(jsonObject.toString()), false,
					new HttpCallback(this) {
						@Override
						public void onSuccess(String arg0) {
							Log.d("alex", "个人中心返回值:" + arg0);
							// The reply is parsed twice: first loosely for resultState and
							// message, then fully by Gson into GetPersonalCenter when the result
							// succeeded.
							JSONTokener jsonParser = new JSONTokener(arg0);
							try {
								JSONObject object = (JSONObject) jsonParser
										.nextValue();
								// getBoolean and getString throw when either key is missing; that
								// lands in the catch, which closes the dialog and shows the
								// data-error toast.
								boolean resultState = object
										.getBoolean("resultState");
								String message = object.getString("message");
								if (resultState) {
									GetPersonalCenter getPersonalCenter = MyApplication.gson
											.fromJson(arg0,
													GetPersonalCenter.class);
									Message msg = Message.obtain();
									msg.what = 0;
									msg.obj = getPersonalCenter;
									// handleMessage is called directly, so the fields and views
									// update synchronously inside this callback instead of through
									// the handler's queue.
									messageHandler.handleMessage(msg);
								} else if ("token失效".equals(message)) {
									MyApplication.getInstance().logout();
									ToastUtils.showToast(
											PersonalCenterActivity.this,
											"您的账号在其它设备登录");
								} else {
									ToastUtils.showToast(
											PersonalCenterActivity.this, message);
								}
								// Every path of this reply closes the loading dialog, including
								// the parse-error catch.
								LoadingDialog.dismiss();
							} catch (Exception e) {
								LoadingDialog.dismiss();
								ToastUtils.showToast(
										PersonalCenterActivity.this,
										getString(R.string.data_error));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							LoadingDialog.dismiss();
							ToastUtils.showToast(PersonalCenterActivity.this,
									getString(R.string.net_error));
						}

					});
		} catch (Exception e) {
			// Reached if building the body or starting the call throws; the user sees the
			// network-error toast.
			e.printStackTrace();
			ToastUtils.showToast(this, getString(R.string.net_error));
		}
	}

	/**
	 * Handles only what == 0. It copies the parsed fields, commits total income, avatar and nick
	 * to preferences one key at a time, shows the invite count and redraws the money texts.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GetPersonalCenter obj = (GetPersonalCenter) msg.obj;
				totalIncome = obj.TotalIncome;
				todayIncome = obj.TodayIncome;
				avatar = obj.Avatar;
				nick = obj.Nick;
				totalIntroducerCount = obj.TotalIntroducerCount;
				totalAdvMoney = obj.TotalAdvMoney;
				todayAdvMoney = obj.TodayAdvMoney;
				// 保存总收入和头像、昵称
				MyApplication.getInstance().editor
						.putString("TotalIncome", totalIncome + "").commit();
				// String concatenation turns a null avatar into the text "null" in preferences
				// rather than removing the key.
				MyApplication.getInstance().editor
						.putString("Avatar", avatar + "").commit();
				MyApplication.getInstance().editor
						.putString("Nick", nick + "").commit();
				introducesText.setText(totalIntroducerCount + "");
				refreshIncomeViews();
				break;

			default:
				break;
			}
		}

	};

	/** 获取红包数量 */
	public void requestRedPacketCount() {
		KJHttp kjHttp = new KJHttp();
		// Reads the token again instead of using the field and sends it under lowercase "token" to
		// the red-packet service.
		String token = MyApplication.getInstance().preferences.getString(
				"Token", "");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			kjHttp.c(ApiConstants.RED_PACKAGE_BASE_URL + "getRecommendRed.do",
					RequestEncoder.encode(jsonObject.toString()), false,
					new HttpCallback(PersonalCenterActivity.this) {
						@Override
						public void onSuccess(String arg0) {
							Log.d("TAG", "获取红包数量:" + arg0);
							JSONTokener jsonParser = new JSONTokener(arg0);

							try {
								JSONObject object = (JSONObject) jsonParser
										.nextValue();
								boolean resultState = object
										.getBoolean("resultState");
								Log.e("resultState", "获取红包数量: " + resultState);
								// getInt throws when redSum is missing, even if resultState is
								// false, so such a reply ends in the data-error toast.
								int redSum = object.getInt("redSum");
								Log.e("redSum", "邀请好友数量"+redSum);
								// The badge shows only for a successful reply with a non-zero
								// count. 150 is shown as "99+" and 42 as "42"; zero or a failed
								// result hides it.
								if (resultState && redSum != 0) {
									noticeNumText.setVisibility(View.VISIBLE);
									if (redSum > 99) {
										noticeNumText.setText("99+");
									} else {
										noticeNumText.setText(redSum + "");
									}
								} else {
									noticeNumText.setVisibility(View.GONE);
								}
								LoadingDialog.dismiss();

							} catch (Exception e) {
								ToastUtils.showToast(PersonalCenterActivity.this,
										getString(R.string.data_error));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtils.showToast(PersonalCenterActivity.this,
									getString(R.string.net_error));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, getString(R.string.net_error));
		}

	}

	/** 游客模式提示登录 */
	public void showNotLoginDialog() {
		// The notlogin layout is inflated without a parent. After show() it replaces the dialog
		// window's content.
		View view = LayoutInflater.from(this).inflate(R.layout.notlogin, null);
		Button cancelButton = (Button) view.findViewById(R.id.quxiao);
		Button confirmButton = (Button) view.findViewById(R.id.queding);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setContentView(view);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom content bring up the soft
		// keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Confirm opens LoginActivity without finishing this screen, then closes the dialog;
		// cancel, back or a touch outside just close it.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled, so holding the key does not finish
		// twice. It ends with RESULT_OK like the title back image; other keys return false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return false;
		}
	}
}
