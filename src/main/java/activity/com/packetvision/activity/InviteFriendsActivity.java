/*
 * Builds a two-page invite screen: a pager holding an invite-friends fragment and a red-packet
 * fragment, with tab labels and indicator bars kept in step with the visible page. The title's
 * right icon opens a bottom popup to share or save a QR code, and a share dialog posts a fixed
 * message and image to QQ, WeChat, Weibo, Qzone or WeChat Moments, with a download link carrying
 * the stored user id. Each time the activity resumes, loadRedCount asks the server for a
 * red-packet count and shows or hides a badge. currentPage and previousPage are shared by the
 * pager listener, tab clicks and selectPage, and they decide whether the title icon shows and
 * whether the pager must scroll.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.adpter.MyFragmentPagerAdapter;
import activity.com.packetvision.fragment.InviteFriendsFragment;
import activity.com.packetvision.fragment.InviteRedsFragment;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.a_2;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * Handles every clickable view in the title bar and body through one onClick switch on view id.
 */
public class InviteFriendsActivity extends FragmentActivity implements
		View.OnClickListener {

	private RelativeLayout titleLayout;
	private ImageView titleLeftImage;
	private TextView titleText;
	private ImageView titleRightImage;

	/**
	 * Null until the title icon is first tapped; the popup's own item handlers set it back to null
	 * so the next tap builds a new one.
	 */
	private PopupWindow popupWindow;

	private Button shareButton;
	/**
	 * Never assigned or read in this class.
	 */
	private String inviteText;
	private LinearLayout inviteRedsLayout;
	private TextView noticeNum;
	private ImageView inviteRedNotice;
	/**
	 * Read from preferences in init and appended to every share link; if nothing is stored it is
	 * empty and the link carries no id.
	 */
	private String userId;

	private ViewPager viewPager;
	private InviteFriendsFragment friendsFragment;
	private InviteRedsFragment redsFragment;
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private MyFragmentPagerAdapter pagerAdapter;

	private TextView inviteFriendsTab;
	private View inviteFriendsIndicator;
	private TextView inviteRedsTab;
	private View inviteRedsIndicator;

	/**
	 * Holds only 0 (friends page) or 1 (red-packet page); previousPage holds the value it had
	 * before the last change.
	 */
	private int currentPage = 0;
	private int previousPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		// Registers with the application object; onDestroy removes it, so the two calls must stay
		// paired.
		MyApplication.getInstance().addActivity(this);

		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		titleLeftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleRightImage = (ImageView) findViewById(R.id.iv_title_rightimage);

		titleText.setText("邀请好友");
		titleRightImage.setVisibility(View.VISIBLE);
		Picasso.with(this).load(R.mipmap.sharetop).into(titleRightImage);

		inviteRedsLayout = (LinearLayout) findViewById(R.id.ll_invite_reds);
		noticeNum = (TextView) findViewById(R.id.tv_notice_num);
		shareButton = (Button) findViewById(R.id.bt_withdraw);

		viewPager = (ViewPager) findViewById(R.id.vp_container);
		inviteFriendsTab = (TextView) findViewById(R.id.tv_invite_friends);
		inviteFriendsIndicator = findViewById(R.id.vv_invitefriends);
		inviteRedsTab = (TextView) findViewById(R.id.tv_invite_reds);
		inviteRedsIndicator = findViewById(R.id.vv_invitereds);

		inviteRedNotice = (ImageView) findViewById(R.id.iv_invitered_tongzhi);

		// Must run after all findViewById calls, because it attaches listeners to these views and
		// reads them in showIndicator and selectPage.
		init();

	}

	protected void init() {
		titleLeftImage.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		inviteRedsLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		inviteFriendsTab.setOnClickListener(this);
		inviteRedsTab.setOnClickListener(this);

		userId = MyApplication.getInstance().preferences
				.getString("UserId", "");

		fragmentManager = getSupportFragmentManager();
		fragments = new ArrayList<Fragment>();
		// Page order in this list is what the 0 and 1 indexes refer to everywhere else: 0 is the
		// friends fragment, 1 the red-packet fragment.
		friendsFragment = InviteFriendsFragment.newInstance(this);
		redsFragment = InviteRedsFragment.newInstance(this);
		fragments.add(friendsFragment);
		fragments.add(redsFragment);
		pagerAdapter = new MyFragmentPagerAdapter(fragmentManager, fragments);
		viewPager.setAdapter(pagerAdapter);

		showIndicator(0);
		viewPager.setCurrentItem(0);
		// Keeps the indicator and title icon in step when the user swipes; the icon is hidden on
		// page 1 and shown on page 0.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				previousPage = currentPage;
				currentPage = position;
				showIndicator(position);
				if (1 == currentPage) {
					titleRightImage.setVisibility(View.GONE);
				} else if (currentPage == 0) {
					titleRightImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The optional "Flag" extra picks the start page: "0" or missing/empty opens page 0, "1"
		// opens page 1, and any other value leaves page 0 as set just above.
		String flag = getIntent().getStringExtra("Flag");
		if (!StringUtils.isEmpty(flag)) {
			if ("0".equals(flag)) {
				showIndicator(0);
				viewPager.setCurrentItem(0);
				selectPage(0);
			} else if ("1".equals(flag)) {
				showIndicator(1);
				viewPager.setCurrentItem(1);
				selectPage(1);
			}
		} else {
			showIndicator(0);
			viewPager.setCurrentItem(0);
			selectPage(0);
		}
		// Sets a second listener with the same body; it replaces the one set above, so swipe
		// handling comes from this one.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				previousPage = currentPage;
				currentPage = position;
				showIndicator(position);
				if (1 == currentPage) {
					titleRightImage.setVisibility(View.GONE);
				} else if (currentPage == 0) {
					titleRightImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_leftimage:
			finish();
			break;
		// If the popup was closed by an outside touch the field still holds it, so togglePopup
		// dismisses it and the same window is shown again here; after an item tap the field is
		// null and a new popup is built.
		case R.id.iv_title_rightimage:
			togglePopup();
			// The y offset is minus the content view's measured height, which is 0 until that view
			// has been measured.
			int height = popupWindow.getContentView().getMeasuredHeight();
			popupWindow.setAnimationStyle(R.style.post_popupwindow_anim);
			popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, -height);
			// The window stays dimmed until the popup's dismiss listener calls resetWindowAlpha.
			dimWindow();
			break;
		case R.id.ll_invite_reds:
			// Returning from this screen triggers onResume, which reloads the badge count.
			Intent redIntent = new Intent(this, GetRedListingActivity.class);
			startActivity(redIntent);
			break;
		case R.id.bt_withdraw:

			showShareDialog();
			break;
		case R.id.tv_invite_friends:
			showIndicator(0);
			// selectPage overwrites previousPage again before comparing, so the value set here
			// only matters if the position is out of range.
			previousPage = currentPage;
			selectPage(0);
			break;
		case R.id.tv_invite_reds:
			showIndicator(1);
			previousPage = currentPage;
			selectPage(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the page state and title icon, then scrolls the pager only when the page really
	 * changed; e.g. on page 0, tapping the red-packet tab gives previousPage 0 and currentPage 1,
	 * hides the icon and smooth-scrolls to page 1, while tapping the friends tab leaves both at 0
	 * and does not scroll.
	 */
	private void selectPage(int position) {
		switch (position) {
		case 0:
			previousPage = currentPage;
			currentPage = 0;
			break;
		case 1:
			previousPage = currentPage;
			currentPage = 1;
			break;
		default:
			break;
		}
		if (1 == currentPage) {
			titleRightImage.setVisibility(View.GONE);
		} else if (currentPage == 0) {
			titleRightImage.setVisibility(View.VISIBLE);
		}
		if (previousPage != currentPage) {
			// A scroll here fires onPageSelected, which sets the same values again.
			viewPager.setCurrentItem(currentPage, true);
		}
	}

	/**
	 * Only 0 and 1 change anything; any other position leaves both indicator bars as they were.
	 */
	private void showIndicator(int position) {
		switch (position) {
		case 0:
			inviteFriendsIndicator.setVisibility(View.VISIBLE);
			inviteRedsIndicator.setVisibility(View.INVISIBLE);
			break;
		case 1:
			inviteFriendsIndicator.setVisibility(View.INVISIBLE);
			inviteRedsIndicator.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void togglePopup() {
		// Only creates the popup on the first call after the field is null; it is never shown from
		// here, onClick shows it.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			createPopup();
		}
	}

	private void createPopup() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(
				R.layout.popup_zxing_selection, null);
		// The final true makes the popup focusable so it receives touches and the back key.
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetWindowAlpha();
			}
		});
		// A background drawable is set alongside setOutsideTouchable so that touches outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		TextView shareText = (TextView) popupView.findViewById(R.id.tv_share);
		TextView saveQrCodeText = (TextView) popupView
				.findViewById(R.id.tv_savazxing);
		TextView cancleText = (TextView) popupView.findViewById(R.id.tv_cancle);

		saveQrCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Cleared after dismissing so the next title-icon tap builds a fresh popup instead
				// of reusing this one.
				popupWindow = null;
				// Saving is delegated to the friends fragment; this runs whichever page is
				// visible.
				friendsFragment.saveQrCodeToAlbum();
			}
		});
		cancleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;

				// Reuses the same share dialog opened by the share button.
				showShareDialog();
			}
		});
	}

	public void resetWindowAlpha() {
		// Alpha 1 makes the activity window fully opaque again, undoing the 0.3 set by dimWindow.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1f;
		getWindow().setAttributes(params);
	}

	// 背景的灰度
	public void dimWindow() {
		// Alpha 0.3 lets 30% of the window show, so the content behind the popup looks darkened.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.3f;
		getWindow().setAttributes(params);
	}

	/**
	 * Lets code outside the activity reach the title's right icon, e.g. to change its image or
	 * visibility.
	 */
	public ImageView getTitleRightImage() {
		return titleRightImage;
	}

	public void showTitle(String title) {
		titleText.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first start, so the badge reflects changes made on
		// other screens.
		loadRedCount();
	}

	/************************************* 分享 ***************************************************/

	private UMShareListener shareListener = new UMShareListener() {
		// Each result only shows a short toast made of the platform name and a success, failure or
		// cancel message.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(InviteFriendsActivity.this,
					platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(InviteFriendsActivity.this,
					platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(InviteFriendsActivity.this,
					platform + " 分享取消了", Toast.LENGTH_SHORT).show();

		}
	};
	/**
	 * Its one callback has an empty body and this listener is not passed to any share call here.
	 */
	private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

		@Override
		public void a(a_2 snsPlatform,
				SHARE_MEDIA share_media) {
		}
	};

	/**
	 * Builds a fresh dialog on every call; each platform entry shares the same text, title, image
	 * and invite link, then closes the dialog.
	 */
	public void showShareDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View layout = layoutInflater.inflate(R.layout.share_dao, null);
		LinearLayout qqLayout = (LinearLayout) layout
				.findViewById(R.id.share_qq);
		LinearLayout wxLayout = (LinearLayout) layout.findViewById(R.id.share_wx);
		LinearLayout xinLangLayout = (LinearLayout) layout
				.findViewById(R.id.share_sina);
		LinearLayout qqzoneLayout = (LinearLayout) layout
				.findViewById(R.id.share_qqzone);
		LinearLayout wxcircleLayout = (LinearLayout) layout
				.findViewById(R.id.share_wxcircle);
		Button cancelButton = (Button) layout.findViewById(R.id.tv_bank);
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The width and content view are set after show(), so the custom layout replaces what the
		// AlertDialog installs when first shown.
		dlg.show();
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attr = dlg.getWindow().getAttributes();
		// Sets the dialog as wide as the screen, using the display width in pixels.
		attr.width = defaultDisplay.getWidth();
		dlg.getWindow().setAttributes(attr);
		dlg.getWindow().setContentView(layout);
		dlg.setCanceledOnTouchOutside(true);
		// Clearing this flag lets the dialog window interact with the soft keyboard.
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		qqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ, Weibo, Qzone and Moments request OAuth first with authListener and then
				// share at once without waiting for that result; the WeChat handler skips this
				// step.
				UMShareAPI.get(InviteFriendsActivity.this).doOauthVerify(
						InviteFriendsActivity.this, SHARE_MEDIA.QQ, authListener);
				// The image is decoded from resources again on every tap.
				UMImage umImage = new UMImage(
						InviteFriendsActivity.this,
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.shareimg)); // 资源文件
				new ShareAction(InviteFriendsActivity.this)
						.setPlatform(SHARE_MEDIA.QQ)
						.withText(
								"又好玩，又好看，趣味多多，乐享不停，动手点一点，财源滚滚来")
						.withMedia(umImage)
						.withTitle("点击下载《快点》APP")
						.withTargetUrl("http://www.download-page.example/indexd.html?invite_id="+userId)
						.setCallback(shareListener).share();
				dlg.dismiss();
			}
		});
		wxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other entries, the WeChat share starts without an OAuth request.
				UMImage umImage = new UMImage(
						InviteFriendsActivity.this,
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.shareimg)); // 资源文件

				new ShareAction(InviteFriendsActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN)
						.withText(
								"又好玩，又好看，趣味多多，乐享不停，动手点一点，财源滚滚来")
						.withMedia(umImage)
						.withTitle("点击下载《快点》APP")
						.withTargetUrl("http://www.download-page.example/indexd.html?invite_id="+userId)
						.setCallback(shareListener).share();
				dlg.dismiss();

			}
		});
		xinLangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMShareAPI.get(InviteFriendsActivity.this).doOauthVerify(
						InviteFriendsActivity.this, SHARE_MEDIA.SINA, authListener);
				UMImage umImage = new UMImage(
						InviteFriendsActivity.this,
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.shareimg)); // 资源文件

				new ShareAction(InviteFriendsActivity.this)
						.setPlatform(SHARE_MEDIA.SINA)
						.withText(
								"又好玩，又好看，趣味多多，乐享不停，动手点一点，财源滚滚来")
						.withMedia(umImage)
						.withTitle("点击下载《快点》APP")
						.withTargetUrl("http://www.download-page.example/indexd.html?invite_id="+userId)
						.setCallback(shareListener).share();
				dlg.dismiss();

			}
		});
		qqzoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMShareAPI.get(InviteFriendsActivity.this).doOauthVerify(
						InviteFriendsActivity.this, SHARE_MEDIA.QZONE, authListener);
				UMImage umImage = new UMImage(
						InviteFriendsActivity.this,
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.shareimg)); // 资源文件
				new ShareAction(InviteFriendsActivity.this)
						.setPlatform(SHARE_MEDIA.QZONE)
						.withText(
								"又好玩，又好看，趣味多多，乐享不停，动手点一点，财源滚滚来")
						.withMedia(umImage)
						.withTitle("点击下载《快点》APP")
						.withTargetUrl("http://www.download-page.example/indexd.html?invite_id="+userId)
						.setCallback(shareListener).share();
				dlg.dismiss();

			}
		});
		wxcircleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMShareAPI.get(InviteFriendsActivity.this).doOauthVerify(
						InviteFriendsActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
						authListener);
				UMImage umImage = new UMImage(
						InviteFriendsActivity.this,
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.shareimg)); // 资源文件

				new ShareAction(InviteFriendsActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.withText(
								"又好玩，又好看，趣味多多，乐享不停，动手点一点，财源滚滚来")
						.withMedia(umImage)
						.withTitle("点击下载《快点》APP")
						.withTargetUrl("http://www.download-page.example/indexd.html?invite_id="+userId)
						.setCallback(shareListener).share();
				dlg.dismiss();
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
	}

	/**
	 * Only logs on success; errors and cancels are ignored, so the share itself reports the
	 * outcome through shareListener.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Log.e("data", "分享获取的信息");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}
	};

	/***************************** 红包消息 *****************************************************/

	public void loadRedCount() {

		// A new client per call; the request body is the JSON object {"token": value} passed
		// through RequestEncoder.encode, and the token is empty when none is stored.
		final KJHttp httpUtils = new KJHttp();
		String token = MyApplication.getInstance().preferences.getString(
				"Token", "");
		final String requestUrl = ApiConstants.RED_PACKAGE_BASE_URL + "getRecommendRed.do";
		final JSONObject jObject = new JSONObject();
		try {

			jObject.put("token", token);
			Log.e("token", "红包列表token");
			// The encoded body and a callback that updates the badge are passed to the client's c
			// method.
			httpUtils.c(requestUrl, RequestEncoder.encode(jObject
					.toString()), false, new HttpCallback(this) {
				@Override
				public void onSuccess(String s) {
					Log.d("TAG", "获取红包数量:" + s);
					JSONTokener jsonTokener = new JSONTokener(s);
					try {
						// A reply that is not a JSON object, or lacks resultState or redSum,
						// throws and lands in the catch below, which shows the data-error toast
						// and leaves the badge unchanged.
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						boolean resultState = jsonObject
								.getBoolean("resultState");
						Log.e("resultState", "获取红包数量: " + resultState);
						int messageNum = jsonObject.getInt("redSum");
                        Log.e("redSum","邀请好友数量"+messageNum);
						// The badge shows only when the call succeeded and the count is non-zero;
						// e.g. 150 shows "99+", 7 shows "7", and 0 or resultState false hides both
						// the number and the notice icon.
						if(resultState && messageNum!=0){
							noticeNum.setVisibility(View.VISIBLE);
							inviteRedNotice.setVisibility(View.VISIBLE);
							if (messageNum > 99) {
								noticeNum.setText("99+");
							} else {
								noticeNum.setText(""+messageNum);
							}
						} else {
							noticeNum.setVisibility(View.GONE);
							inviteRedNotice.setVisibility(View.GONE);
						}

						// Only reached on a parsed reply; on a parse error or network failure this
						// dismiss is skipped.
						LoadingDialog.dismiss();
					} catch (Exception e) {
						ToastUtils.showToast(InviteFriendsActivity.this,
								getString(R.string.data_error));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On network failure only a toast is shown; the badge keeps its previous
					// state.
					ToastUtils.showToast(InviteFriendsActivity.this,
							getString(R.string.net_error));
				}
			});
		} catch (Exception e) {
			// Catches anything thrown while building or handing off the request, such as a
			// JSONException from put.
			e.printStackTrace();
			ToastUtils.showToast(this, getString(R.string.net_error));
		}
	}
	/***************************** 红包消息 *****************************************************/

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}

}
