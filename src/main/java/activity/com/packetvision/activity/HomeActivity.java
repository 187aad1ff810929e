/*
 * Drives the app's home screen. initView binds rings of circular logo views and requests the index
 * data. initListener loads the stored token, user id and tourist flag and may ask for location,
 * storage and phone permissions. onResume starts an AMap location fix and a login, and the login
 * result flows through messageHandler case 1, which fills the logo rings, winner ticker, balance
 * counter and invitation dialogs. The province, city and county fields feed every server request;
 * once UpdateUserLocation succeeds, a tap on the centre image fetches an advertisement and opens
 * PosterActivity, while refreshRunnable re-queries Index every 10 seconds.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.adpter.RandomLogoGridAdapter;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.DeviceUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.util.AppState;
import activity.com.packetvision.domin.GetHome;
import activity.com.packetvision.domin.GetLogin;
import activity.com.packetvision.domin.IndexLogo;
import activity.com.packetvision.domin.RolesList;
import activity.com.packetvision.domin.WmList;
import activity.com.packetvision.service.DownloadService;
import activity.com.packetvision.ui.CircleImageViewNew;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.squareup.picasso.Picasso;
import com.igexin.sdk.PushManager;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * Acts as the click listener for every tappable view and keeps nearly all of its state in fields
 * shared by the lifecycle methods, the HTTP callbacks and messageHandler, so the order in which
 * those run decides what each request sends.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private String token;
    private String userId;
    /**
     * Replaced only by the login result in messageHandler; both refresh methods re-render the
     * ticker from this list but never reassign it, so the ticker text follows the last login
     * response.
     */
    private List<WmList> winnerList = new ArrayList<>();
    private ImageView personalCenterButton;
    private ImageView noticesButton;
    private TextView titleView;
    /**
     * Balance shown in surplusRedTextView, set from the login's RestMoney or from the Index
     * response and narrowed to float because animateRedNumber animates floats.
     */
    private float restMoney;
    /**
     * Time in milliseconds of the last accepted centre tap, read by isDoubleClick; it starts at 0,
     * so the first tap is always far more than 500 ms later and counts as a new tap.
     */
    private long lastClickTime;
    /**
     * Set true only at the very end of messageHandler case 1; until then every onResume repeats
     * the login, or the tourist replay, so an exception inside the handler means another attempt
     * on the next resume.
     */
    private boolean isDataLoaded = false;

    /**
     * Becomes true only when UpdateUserLocation answers with resultState true. It gates the
     * centre-tap flow in onClick and stops onResume and onRequestPermissionsResult from starting
     * new location updates.
     */
    private boolean isLocationUploaded = false;
    /**
     * Matched in onRequestPermissionsResult; results that carry any other request code are passed
     * to super and otherwise ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    private boolean isFirstRun;
    /**
     * Requested together on API 23 and up; getDeniedPermissions filters this list so the system
     * prompt only lists entries that still need asking.
     */
    protected String[] permissions = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Text views for the winner ticker, the located place, the daily claim count and the animated
     * balance; the three data views are written by the refresh methods and messageHandler.
     */
    private TextView winnerTextView;
    private TextView locationTextView;
    private TextView redNumbersTextView;
    private TextView surplusRedTextView;
    /**
     * Invitation reward count taken from the login response and shown in both invitation dialogs.
     */
    private int introduceRedPacketsCount;
    /**
     * Invitee reward amount from the login response; receiveIntroduceRedPacket sends it as Money
     * and showRedPacketMoneyDialog displays it.
     */
    private double redPacketsMoney;
    private LocationManager locationManager;
    private boolean isTourist;
    /**
     * Starts true and is cleared only when every requested permission is granted; initListener
     * prompts only while it is true and the CheckPermissions preference is still unset.
     */
    private boolean isPermissionPending = true;
    private LocationManagerProxy locationProxy;
    private RandomLogoGridAdapter adapter;
    private String extraText;
    private String osVersion;
    /**
     * Remaining claims for today as reported by the last Index response. It defaults to 0, so a
     * centre tap before the first refresh answers shows the no-chance dialog instead of fetching
     * an advertisement.
     */
    private int todayPedPacketsCount;
    private String imei;
    private List<RolesList> rolesList;
    /**
     * Only ever set to true, by the role scan in messageHandler, and passed to
     * PersonalCenterActivity as the isAdvertisers extra.
     */
    private boolean isAdvertiser = false;
    private int advertiseId;
    private List<IndexLogo> indexLogos = new ArrayList<>();
    private CircleImageViewNew outerImageOne;
    private CircleImageViewNew outerImageTwo;
    private CircleImageViewNew outerImageThree;
    private CircleImageViewNew outerImageFour;
    private CircleImageViewNew coatImageOne;
    private CircleImageViewNew coatImageTwo;
    private CircleImageViewNew coatImageThree;
    private CircleImageViewNew coatImageFour;
    private CircleImageViewNew coreImageOne;
    private CircleImageViewNew coreImageTwo;
    private FrameLayout outerLayout;
    private FrameLayout coatLayout;
    private FrameLayout coreLayout;
    private RippleBackground rippleBackground;
    private CircleImageViewNew centerImage;
    /**
     * Static, so it outlives this instance and is shared by every HomeActivity. True makes
     * refreshRunnable run refreshHomeData, which can open showRegisteredDialog; false selects
     * refreshHomeDataSimple, which never does. The registration dialogs set it false while they
     * are open, so a timer tick cannot stack a second copy.
     */
    private static boolean isRefreshEnabled = true;
    /**
     * Registration-reward values read by the full refresh; all three must be non-zero to open
     * showRegisteredDialog, and a non-zero properId also suppresses the invitation dialogs in
     * messageHandler.
     */
    private int properCounts;
    private double properMoney;
    private int properId;
    private CircleImageViewNew centerBackgroundImage;
    private CircleImageViewNew centerCoreImage;
    /**
     * Today's month and day, compared in onClick against a fixed window in which the centre image
     * shows a notice instead of starting a claim.
     */
    private int month;
    private int dayOfMonth;

    /**
     * Looks up versionName through the package manager; on any failure it returns a fixed fallback
     * string, which loginRequest then compares with the server's version, so a failed lookup
     * behaves like an outdated install whenever the server reports a different name.
     */
    public String getAppVersionName() {
        String versionName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.1";
        }
        return versionName;
    }

    /**
     * Only osVersion survives this method; loginRequest sends it as OSVersion, so it has to run
     * before the first login, which initView guarantees by calling it first.
     */
    private void initDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        osVersion = Build.VERSION.RELEASE;
    }

    /**
     * One RotateAnimation instance is shared by all four outer logos; the RELATIVE_TO_SELF 0.5
     * pivots turn each view about its own centre, and going from 360 to 0 turns them opposite to
     * startCoatRotation. Fill-after keeps the last frame applied between repeats.
     */
    public void startOuterRotation() {
        RotateAnimation mAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        mAnimation.setRepeatCount(-1);//这个为 -1 表示 无限循环
        mAnimation.setInterpolator(new LinearInterpolator());
        outerImageOne.startAnimation(mAnimation);
        outerImageTwo.startAnimation(mAnimation);
        outerImageThree.startAnimation(mAnimation);
        outerImageFour.startAnimation(mAnimation);
    }

    /**
     * Same set-up as startOuterRotation but running from 0 to 360, so the coat logos turn in the
     * other direction.
     */
    public void startCoatRotation() {
        RotateAnimation mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        mAnimation.setRepeatCount(-1);//这个为 -1 表示 无限循环
        mAnimation.setInterpolator(new LinearInterpolator());
        coatImageOne.startAnimation(mAnimation);
        coatImageTwo.startAnimation(mAnimation);
        coatImageThree.startAnimation(mAnimation);
        coatImageFour.startAnimation(mAnimation);
    }

    /**
     * Mirrors startOuterRotation for the two core logos, with the same 360 to 0 direction.
     */
    public void startCoreRotation() {
        RotateAnimation mAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        mAnimation.setRepeatCount(-1);//这个为 -1 表示 无限循环
        mAnimation.setInterpolator(new LinearInterpolator());
        coreImageOne.startAnimation(mAnimation);
        coreImageTwo.startAnimation(mAnimation);
    }

    /**
     * Uses a property animator on the layout's rotation value instead of a view animation, so the
     * FrameLayout really rotates and carries all of its children with it; ValueAnimator.INFINITE
     * keeps it repeating.
     */
    public void rotateOuterLayout() {
        ObjectAnimator rotateOuterAnimation = ObjectAnimator.ofFloat(outerLayout, "rotation", 0f, 360f);
        rotateOuterAnimation.setDuration(0);
        rotateOuterAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateOuterAnimation.setInterpolator(new LinearInterpolator());
        rotateOuterAnimation.start();
    }

    /**
     * Runs from 360 to 0, opposite to the outer and core layouts; clearAnimation afterwards only
     * removes view animations on the layout and leaves the property animator just started running.
     */
    public void rotateCoatLayout() {
        ObjectAnimator rotateCoatnimation = ObjectAnimator.ofFloat(coatLayout, "rotation", 360f, 0f);
        rotateCoatnimation.setDuration(0);
        rotateCoatnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateCoatnimation.setInterpolator(new LinearInterpolator());
        rotateCoatnimation.start();
        coatLayout.clearAnimation();
    }

    /**
     * Same direction as rotateOuterLayout, applied to the innermost ring's layout.
     */
    public void rotateCoreLayout() {
        ObjectAnimator rotateCoreAnimation = ObjectAnimator.ofFloat(coreLayout, "rotation", 0f, 360f);
        rotateCoreAnimation.setDuration(0);
        rotateCoreAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateCoreAnimation.setInterpolator(new LinearInterpolator());
        rotateCoreAnimation.start();
    }

    /**
     * Binds every view, schedules the reveal of the centre layers, starts the intro animations and
     * fires the first Index refresh. That refresh runs before any location fix, so it sends empty
     * province, city and county; if no UserId is stored yet, parseInt fails inside refreshHomeData
     * and only the network-failure toast appears.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_home);
        // Must come before any login, because it fills osVersion, which loginRequest sends.
        initDisplayMetrics();
        noticesButton = (ImageView) findViewById(R.id.iv_notices);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("快点");
        personalCenterButton = (ImageView) findViewById(R.id.iv_personal_center);
        winnerTextView = (TextView) findViewById(R.id.tv_getred);
        locationTextView = (TextView) findViewById(R.id.tv_getred_location);
        surplusRedTextView = (TextView) findViewById(R.id.tv_surplus_red);
        redNumbersTextView = (TextView) findViewById(R.id.tv_red_numbers);
        this.outerImageOne = (CircleImageViewNew) findViewById(R.id.outer_img_one);
        this.outerImageTwo = (CircleImageViewNew) findViewById(R.id.outer_img_two);
        this.outerImageThree = (CircleImageViewNew) findViewById(R.id.outer_img_three);
        this.outerImageFour = (CircleImageViewNew) findViewById(R.id.outer_img_four);
        this.coatImageOne = (CircleImageViewNew) findViewById(R.id.coat_img_one);
        this.coatImageTwo = (CircleImageViewNew) findViewById(R.id.coat_img_two);
        this.coatImageThree = (CircleImageViewNew) findViewById(R.id.coat_img_three);
        this.coatImageFour = (CircleImageViewNew) findViewById(R.id.coat_img_four);
        this.coreImageOne = (CircleImageViewNew) findViewById(R.id.core_img_one);
        this.coreImageTwo = (CircleImageViewNew) findViewById(R.id.core_img_two);
        this.outerLayout = (FrameLayout) findViewById(R.id.fl_outer);
        this.coatLayout = (FrameLayout) findViewById(R.id.fl_coat);
        this.coreLayout = (FrameLayout) findViewById(R.id.fl_core);
        centerImage = (CircleImageViewNew) findViewById(R.id.iv_center_image);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        centerBackgroundImage = (CircleImageViewNew) findViewById(R.id.center_img);
        centerCoreImage = (CircleImageViewNew) findViewById(R.id.center_core_img);
        // After 4500 ms both centre layers are made visible regardless of their initial
        // visibility, giving the intro animations below time to play first; the runnable goes
        // through messageHandler, so it runs on the main thread.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                centerBackgroundImage.setVisibility(View.VISIBLE);
                centerCoreImage.setVisibility(View.VISIBLE);
            }
        }, 4500);
        // Turns the background centre image from 1 to 0.5 degrees about its centre over 3000 ms,
        // once, after a 3 ms start offset.
        RotateAnimation animation = new RotateAnimation(1, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(0);
        animation.setStartOffset(3);
        animation.setRepeatMode(Animation.RESTART);
        animation.setDuration(3000);
        centerBackgroundImage.startAnimation(animation);
        animation.start();
        // Fades the core centre image from fully opaque to half transparent over one second; as a
        // property animator it leaves alpha at 0.5 when it ends, so no fill setting is needed.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(centerCoreImage, "alpha", 1f, 0.5f);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimation.setStartDelay(1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.start();
        refreshHomeData();
        Time time = new Time();
        time.setToNow();
        // android.text.format.Time counts months from 0, hence the +1; a raw value of 0 becomes
        // month 1, matching the month numbers tested in onClick.
        month = time.month + 1;
        dayOfMonth = time.monthDay;
        Log.e("TAG", "month" + month);
        Log.e("TAG", "date" + dayOfMonth);

    }

    /**
     * Runs after initView: registers click handling, picks the download server, loads the session
     * from preferences, shows the first-run guide once and, on API 23 and up, may prompt for
     * permissions.
     */
    @Override
    protected void initListener() {

        personalCenterButton.setOnClickListener(this);
        noticesButton.setOnClickListener(this);
        centerImage.setOnClickListener(this);
        outerImageOne.setOnClickListener(this);
        outerImageTwo.setOnClickListener(this);
        outerImageThree.setOnClickListener(this);
        outerImageFour.setOnClickListener(this);
        coatImageOne.setOnClickListener(this);
        coatImageTwo.setOnClickListener(this);
        coatImageThree.setOnClickListener(this);
        coatImageFour.setOnClickListener(this);
        coreImageOne.setOnClickListener(this);
        coreImageTwo.setOnClickListener(this);


        intent = new Intent();
        // nextInt(2) yields 0 or 1, so the index is 1 or 2 and selects APK_URL or APK_URL_2 in the
        // update dialogs; it is picked once per activity instance, so retries within one visit use
        // the same server.
        downloadServerIndex = new Random().nextInt(2) + 1;
        Log.e("TAG", "load随机数" + downloadServerIndex);
        initImei();
        // All three fall back to defaults when nothing is stored; token is re-read before each
        // advertisement fetch and userId before each Index or location call, so these first values
        // can go stale after a login.
        token = MyApplication.getInstance().preferences.getString("Token", "");
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
        isTourist = MyApplication.getInstance().preferences.getBoolean("isTourist", false);
        locationTextView.setText("定位中...");
        // 获得SharedPreferences对象
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        //第一次安装该应用时没有存值，所以返回默认值true；之后把这个布尔值改为false存进去，
        //下次就能返回false了。因此就可以判断用户是不是第一次使用该应用了。
        isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        //通过SharedPreferences#edit 获取到 SharedPreferences.Editor，用来修改存储的值
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.e("isFirstRun", "是否第一次进入" + isFirstRun);
        // The value read from the local "share" file is copied into the app-wide preferences
        // before that file is flipped to false, so the app-wide copy is true on exactly the first
        // run and false afterwards.
        MyApplication.getInstance().editor.putBoolean("isFirstRun", isFirstRun).commit();
        // Only on the first launch is the local flag switched to false and the guide dialog shown;
        // every later launch skips both.
        if (isFirstRun) {
            //修改isFirstRun的值
            editor.putBoolean("isFirstRun", false);
            //提交修改
            editor.commit();
            //展示引导页面
            showFirstRunGuide();
        }
        // The prompt is skipped only when the location upload already succeeded and at least one
        // of city and county is non-empty; otherwise the permission check below runs.
        if (!(StringUtils.isEmpty(city) && StringUtils.isEmpty(county)) && isLocationUploaded) {

        } else {
            // SDK_INT > 22 means API 23 and up, where runtime permissions exist; the
            // CheckPermissions preference, written when the prompt is shown, stops later launches
            // from prompting again.
            if (Build.VERSION.SDK_INT > 22) {
                if (isPermissionPending && !MyApplication.getInstance().preferences.getBoolean("CheckPermissions", false)) {
                    requestPermissions(permissions);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notices://消息
                if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    // Setting the shared flag true before leaving means the next timer tick after
                    // returning runs the full refresh.
                    isRefreshEnabled = true;
                    Log.e("TAG", "点击消息" + isRefreshEnabled);
                    intent.setClass(HomeActivity.this, NoticeActivity.class);
                    // Request code 333 is shared by every child screen; onActivityResult ignores
                    // it and refreshes on any RESULT_OK.
                    startActivityForResult(intent, 333);
                } else {
                    ToastUtils.showToast(HomeActivity.this, "当前网络不可用", 2 * 1000);
                }
                break;
            case R.id.iv_personal_center://个人中心
                if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    isRefreshEnabled = true;
                    Log.e("TAG", "点击个人中心" + isRefreshEnabled);
                    intent.setClass(HomeActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("isAdvertisers", isAdvertiser);
                    startActivityForResult(intent, 333);
                } else {
                    ToastUtils.showToast(HomeActivity.this, "当前网络不可用", 2 * 1000);
                }
                break;

            case R.id.iv_center_image://点击中心图片
                // Inside a fixed window near the turn of the first and second months, a notice
                // toast replaces the whole claim flow; this test runs before the network check, so
                // it applies offline too.
                if (month == 1 && dayOfMonth > 23) {
                        Log.e("TAG", "1月");
                    ToastUtils.showToast(HomeActivity.this, "春节放假期间快点APP暂停服务，于2017年2月10日恢复，敬请谅解。祝您春节快乐！");
                } else if (month == 2 && dayOfMonth < 10) {
                        Log.e("TAG", "2月");
                    ToastUtils.showToast(HomeActivity.this, "春节放假期间快点APP暂停服务，于2017年2月10日恢复，敬请谅解。祝您春节快乐！");
                } else if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    isRefreshEnabled = true;
                    Log.e("TAG", "点击中心图片" + isRefreshEnabled);
                    // Claiming needs a successful location upload plus at least one non-empty
                    // place name; otherwise the branch below explains what is missing instead of
                    // calling the server.
                    if (!(StringUtils.isEmpty(city) && StringUtils.isEmpty(county)) && isLocationUploaded) {
                        isDoubleClick();
                        Log.e("TodayPedPacketsCount", "今日可领红包次数判断" + todayPedPacketsCount);
                        // The count comes from the most recent Index response; before any response
                        // it is still 0, so an early tap lands here as well.
                        if (todayPedPacketsCount == 0) {
                            showTodayNoChanceDialog();
                        } else {
                            // Calling onResume directly repeats its steps: the pending refresh is
                            // re-posted 10 s out, the ripple restarts, and location or login are
                            // retried if still pending.
                            onResume();
                            fetchAdvertisement();
                            // The loading dialog is dismissed by fetchAdvertisement's callbacks,
                            // either after the response is handled or on failure.
                            LoadingDialog.show(HomeActivity.this);
                        }
                    } else {
                        // The dialog text depends on the GPS provider: with GPS off, tag 0 points
                        // to the location settings; with GPS on, tag 1 uses the permission
                        // wording.
                        initLocationManager();
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showLocationDialog(0);
                        } else {
                            showLocationDialog(1);
                        }
                    }
                } else {
                    ToastUtils.showToast(HomeActivity.this, "当前网络不可用", 2 * 1000);
                }
                // Every centre tap stops the ripple, whatever branch ran above; onResume is what
                // starts it again.
                rippleBackground.stopRippleAnimation();
                break;
        }
    }

    /**
     * Removing refreshRunnable before re-posting keeps exactly one pending refresh, even though
     * onClick also calls this method; without it each call would add another 10-second chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        messageHandler.removeCallbacks(refreshRunnable);
        messageHandler.postDelayed(refreshRunnable, 10000);
        rippleBackground.startRippleAnimation();
        if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
            // Location is requested on every resume until an upload succeeds; stopping first
            // removes the listener from any previous proxy and destroys it before a new instance
            // is fetched.
            if (!isLocationUploaded) {
                stopLocationUpdates();
                initLocationManager();
                startLocationUpdates();
            }
            if (!isDataLoaded) {
                // Signed-in users log in against the server; tourists instead replay the GetLogin
                // that the launching screen put in the intent extras through the same handler
                // path.
                if (!isTourist) {
                    loginRequest();
                } else {
                    GetLogin login = (GetLogin) getIntent().getSerializableExtra("GetLogin");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = login;
                    // handleMessage is invoked directly rather than sent, so the login data is
                    // applied synchronously before onResume returns.
                    messageHandler.handleMessage(msg);
                }

            }
        } else {
            ToastUtils.showToast(HomeActivity.this, "当前网络不可用", 2 * 1000);
        }
    }

    //定位服务和位置信息dialog
    private void showLocationDialog(final int tag) {
        // Tag 0 means the location service is off and tag 1 that permissions are missing; both
        // reuse one layout, with the extra tip hidden for tag 1. For tag 1 the button opens
        // application settings only on API 23 and up; on older versions it just closes the dialog.
        View inflate = LayoutInflater.from(HomeActivity.this).inflate(R.layout.product, null);
        TextView tv_location_service = (TextView) inflate.findViewById(R.id.tv_location_service);
        TextView tv_location_tips = (TextView) inflate.findViewById(R.id.tv_location_tips);
        TextView tv_tip_more = (TextView) inflate.findViewById(R.id.tv_tip_more);
        ImageView iv_product_colse = (ImageView) inflate.findViewById(R.id.iv_product_colse);
        Button btn_go_product = (Button) inflate.findViewById(R.id.btn_go_product);
        if (tag == 0) {
            tv_location_service.setText("定位服务未开启");
            tv_location_tips.setText("请开启\"定位服务\"");
        } else if (tag == 1) {
            tv_tip_more.setVisibility(View.GONE);
            tv_location_service.setText("定位权限未开启");
            if (Build.VERSION.SDK_INT > 22) {
                tv_location_tips.setText("在设置—权限管理—开启\"位置信息\"、\"存储空间\"、\"手机状态\"权限,以正常使用定位获取红包功能");
            } else {
                tv_location_tips.setText("请开启\"位置信息\"权限,以正常使用定位获取红包功能");
            }
        }
        // The window content is replaced after show(), once the dialog window exists; every dialog
        // in this class follows the same order.
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the custom content work with the soft keyboard,
        // which AlertDialog otherwise blocks when it holds no editable view.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        iv_product_colse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_go_product.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tag == 0) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else if (tag == 1) {
                    if (Build.VERSION.SDK_INT > 22) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                    }
                }
                dialog.dismiss();

            }
        });
    }

    /**
     * Asks only for what getDeniedPermissions returns; the CheckPermissions flag is written as
     * soon as the system prompt is requested, regardless of the user's answer.
     */
    private void requestPermissions(String... permissions) {
        List<String> deniedPermissions = getDeniedPermissions(permissions);
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(HomeActivity.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), PERMISSION_REQUEST_CODE);
            //标记已经询问过用户是否授予了指定权限
            MyApplication.getInstance().editor.putBoolean("CheckPermissions", true).commit();
        }
    }

    /**
     * A permission is listed when it is not granted or when the system says a rationale should be
     * shown; for example, with both location permissions granted and phone state denied, only
     * phone state is returned. The result is never null, only possibly empty.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(HomeActivity.this, per) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, per)) {
                result.add(per);
            }
        }
        return result;
    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED; an empty array therefore
     * counts as all granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        boolean isAllGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return isAllGranted;
    }

    /**
     * Any denial shows the permission variant of the location dialog; a full grant clears
     * isPermissionPending and restarts location updates if no upload has succeeded yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT > 22) {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (!allPermissionsGranted(grantResults)) {
                    showLocationDialog(1);
                } else {
                    isPermissionPending = false;
                    if (!isLocationUploaded) {
                        stopLocationUpdates();
                        initLocationManager();
                        startLocationUpdates();
                    }
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the pending refresh here stops the 10-second polling while the screen is
        // hidden; onResume posts it again.
        messageHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ripple only runs while the activity is in front; onResume restarts it.
        rippleBackground.stopRippleAnimation();
    }

    /**
     * Counts the balance label from start to end over one second at a constant rate, shown with
     * two decimals; for example 0 to 12.5 displays 6.25 halfway through. String.format uses the
     * default locale, so the decimal separator follows the device.
     */
    private void animateRedNumber(float start, float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                surplusRedTextView.setText(String.format("%.2f", animatedValue));
            }
        });
        valueAnimator.start();
    }

    /**
     * Re-posts itself 10000 ms after each run, so once started it keeps polling until onStop or
     * onResume removes it. The static isRefreshEnabled chooses between the full refresh and the
     * simple one without the registration prompt.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("TAG", "ischai" + isRefreshEnabled);
            if (!isRefreshEnabled) {
                refreshHomeDataSimple();
            } else {
                refreshHomeData();
            }
            messageHandler.postDelayed(this, 10000);
        }
    };


    /**
     * Prefers the cached IMEI, then DeviceUtils.getImei(); when both are empty a fixed fallback is
     * cached instead, so later launches reuse whatever value was stored first.
     */
    private void initImei() {
        imei = MyApplication.getInstance().preferences.getString("IMEI", "");
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtils.getImei();
            if (TextUtils.isEmpty(imei)) {
                imei = "000000000000000";
                MyApplication.getInstance().editor.putString("IMEI", imei).commit();
            } else {
                MyApplication.getInstance().editor.putString("IMEI", imei).commit();
            }
        }
        Log.d("home", "Account:" + imei);
    }

    /**
     * Posts the stored phone and password, app and OS versions, push client id and the current
     * location to the Login endpoint. On success it stores the session, hands the parsed GetLogin
     * to messageHandler case 1, then offers an update when the version names differ; a rejected
     * login shows the server's message.
     */
    public void loginRequest() {
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        String clientid = MyApplication.getInstance().preferences.getString("PushId", "");
        // The push client id is cached once obtained; if PushManager returns an empty id it is
        // stored empty and requested again on the next login.
        if (TextUtils.isEmpty(clientid)) {
            clientid = PushManager.getInstance().getClientid(this);
            MyApplication.getInstance().editor.putString("PushId", clientid).commit();
        }
        String telphone = MyApplication.getInstance().preferences.getString("Telphone", "");
        String pwd = MyApplication.getInstance().preferences.getString("Pwd", "");
        try {
            jobject.put("AppVersion", "Android_" + getAppVersionName());
            jobject.put("OSVersion", "Android_" + osVersion);
            jobject.put("PushId", clientid);
            jobject.put("Telphone", telphone);
            jobject.put("Pwd", pwd);
            Log.d("home", "City: " + city);
            jobject.put("City", city);
            jobject.put("County", county);
            // Only province is coerced to an empty string; city and county are sent as they are,
            // and JSONObject.put with a null value drops that key from the body.
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            jobject.put("Province", province);
            http.c(ApiConstants.USER_API_BASE_URL + "Login", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(this) {
                @Override
                public void onSuccess(String data) {
                    JSONTokener json = new JSONTokener(data);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        // A missing key or non-object body lands in the catch and shows the
                        // data-error toast, and so does any exception thrown while messageHandler
                        // applies the login.
                        boolean resultState = obj.getBoolean("resultState");
                        String message = obj.getString("message");
                        if (resultState) {
                            String token = obj.getString("Token");
                            String id = obj.getString("UserId");
                            boolean hasPin = obj.getBoolean("HasPin");
                            // The session is written one key at a time, each with its own commit,
                            // before the UI is updated.
                            MyApplication.getInstance().editor.putBoolean("isFirst", false).commit();
                            MyApplication.getInstance().editor.putString("Token", token).commit();
                            MyApplication.getInstance().editor.putString("UserId", id).commit();
                            MyApplication.getInstance().editor.putBoolean("HasPin", hasPin).commit();
                            MyApplication.getInstance().editor.putBoolean("isTourist", false).commit();
                            // The same response text is parsed twice: by JSONObject for the flags
                            // above, and by gson into GetLogin for the handler and the version
                            // check.
                            GetLogin login = MyApplication.gson.fromJson(data, GetLogin.class);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = login;
                            messageHandler.handleMessage(msg);
                            Log.d("home", "本机版本号： " + getAppVersionName());
                            Log.d("home", "服务器版本号： " + login.Android_StaticCurrentVersion);
                            Log.d("home", "是否强制更新： " + login.IsForcedUpdate);
                            // Any difference in version name opens the update dialog, not only an
                            // older local one; local 1.2 against server 1.1 still prompts, while
                            // an empty server version skips the check.
                            if (!StringUtils.isEmpty(login.Android_StaticCurrentVersion)) {
                                if (!getAppVersionName().equals(login.Android_StaticCurrentVersion)) {
                                    showUpdateDialog(login.IsForcedUpdate);
                                }
                            }
                        } else {
                            ToastUtils.showToast(HomeActivity.this, message);
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(HomeActivity.this, getString(R.string.data_error));
                    }

                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {

                    ToastUtils.showToast(HomeActivity.this, getString(R.string.net_error));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(HomeActivity.this, getString(R.string.net_error));
        }

    }


    /**
     * 异步对服务器发送请求
     */
    public void fetchHomeData() {
        // Sends the same Index request as refreshHomeData and passes the gson-parsed GetHome to
        // messageHandler as message 0 instead of updating views itself.
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
        try {
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            jobject.put("Province", province);
            jobject.put("City", city);
            jobject.put("County", county);
            // Integer.parseInt fails on an empty or non-numeric stored UserId; the
            // NumberFormatException is caught below and reported as a network failure, with no
            // request sent.
            jobject.put("Id", Integer.parseInt(userId));
            http.c(ApiConstants.USER_API_BASE_URL + "Index", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(this) {
                @Override
                public void onSuccess(String t) {
                    Log.d("home", "主页返回值:" + t);
                    GetHome home = MyApplication.gson.fromJson(t, GetHome.class);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = home;
                    messageHandler.handleMessage(msg);
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    ToastUtils.showToast(HomeActivity.this, "网络访问失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(HomeActivity.this, "网络访问失败");
        }

    }

    /**
     * Sends province, city, county and the numeric user id to UpdateUserLocation; only resultState
     * true sets isLocationUploaded, which unlocks centre taps and ends location retries. Called
     * from the location listener only when both city and county are non-empty.
     */
    public void updateUserLocation() {
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
        try {
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            jobject.put("Province", province);
            jobject.put("City", city);
            jobject.put("County", county);
            jobject.put("Id", Integer.parseInt(userId));
            http.c(ApiConstants.USER_API_BASE_URL + "UpdateUserLocation", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(this) {
                @Override
                public void onSuccess(String t) {
                    JSONTokener json = new JSONTokener(t);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        boolean resultState = obj.getBoolean("resultState");
                        // A response without TodayPedPacketsCount throws here, before resultState
                        // is read, so isLocationUploaded stays false and the next resume retries
                        // location.
                        obj.getInt("TodayPedPacketsCount");
                        if (resultState) {
                            isLocationUploaded = true;
                        } else {
                            String message = obj.getString("message");
                            ToastUtils.showToast(HomeActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    ToastUtils.showToast(HomeActivity.this, "网络访问失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(HomeActivity.this, "网络访问失败");
        }

    }

    /**
     * Sends the stored token to getAdvertisement.do; on success every resultBody field is copied
     * into extras for PosterActivity, started with request code 333 so a RESULT_OK return
     * refreshes the home data. Every listed key must be present, otherwise the catch shows the
     * data-error toast.
     */
    public void fetchAdvertisement() {
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        token = MyApplication.getInstance().preferences.getString("Token", "");
        try {
            jobject.put("token", token);
            http.c(ApiConstants.RED_PACKAGE_BASE_URL + "getAdvertisement.do", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(HomeActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("json", "红包所有的返回值：" + t);
                    JSONTokener json = new JSONTokener(t);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        String message = obj.getString("message");
                        Boolean resultState = obj.getBoolean("resultState");
                        if (resultState) {
                            JSONObject resultBody = obj.getJSONObject("resultBody");
                            Log.e("resultBody", "主页红包返回resultBody" + resultBody);
                            Log.e("resultState", "普通红包的resultState" + resultState);
                            String advertiseContentPic = resultBody.getString("advertiseContentPic");
                            Log.e("advertiseContentPic", "advertiseContentPic" + advertiseContentPic);
                            String advertiseContentMedia = resultBody.getString("advertiseContentMedia");
                            Log.e("advertiseContentMedia", "advertiseContentMedia" + advertiseContentMedia);
                            int size = resultBody.getInt("size");
                            String brandName = resultBody.getString("brandName");
                            String brandLogo = resultBody.getString("brandLogo");
                            String attachPic = resultBody.getString("attachPic");
                            String attachLink = resultBody.getString("attachLink");
                            String advertiseLogo = resultBody.getString("advertiseLogo");
                            Log.e("advertiseLogo", "advertiseLogo" + advertiseLogo);
                            String advertiseTitle = resultBody.getString("advertiseTitle");
                            Double redPackageMoney = resultBody.getDouble("redPackageMoney");
                            Log.e("redPackageMoney", "redPackageMoneyhttp" + redPackageMoney);
                            int type = resultBody.getInt("type");
                            Log.e("type", "type" + type);
                            // Kept in a field as well as passed as an extra, so the last
                            // advertisement id outlives this callback.
                            advertiseId = resultBody.getInt("advertiseId");
                            String properTitle = resultBody.getString("properTitle");
                            String properLink = resultBody.getString("properLink");
                            Double properMoney = resultBody.getDouble("properMoney");
                            Intent intent = new Intent(HomeActivity.this, PosterActivity.class);
                            intent.putExtra("advertiseContentPic", advertiseContentPic);
                            intent.putExtra("advertiseContentMedia", advertiseContentMedia);
                            intent.putExtra("brandLogo", brandLogo);
                            intent.putExtra("advertiseLogo", advertiseLogo);
                            intent.putExtra("advertiseTitle", advertiseTitle);
                            intent.putExtra("redPackageMoney", redPackageMoney);
                            intent.putExtra("properTitle", properTitle);
                            intent.putExtra("brandName", brandName);
                            intent.putExtra("size", size);
                            intent.putExtra("type", type);
                            intent.putExtra("properLink", properLink);
                            intent.putExtra("properMoney", properMoney);
                            intent.putExtra("advertiseId", advertiseId);
                            intent.putExtra("attachPic", attachPic);
                            intent.putExtra("attachLink", attachLink);
                            startActivityForResult(intent, 333);
                            Log.e("userInfos", "userInfos" + String.valueOf(indexLogos));
                        } else {
                            // A server message reporting an invalid token logs the user out
                            // through MyApplication.logout and says the account signed in
                            // elsewhere; any other failure message is shown as it is.
                            if ("token失效".equals(message)) {
                                MyApplication.getInstance().logout();
                                ToastUtils.showToast(HomeActivity.this, "您的账号在其它设备登录");
                            } else {
                                ToastUtils.showToast(HomeActivity.this, message);
                            }
                        }
                        // Dismissed after both result branches; an exception earlier in the try
                        // jumps past this line.
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                        ToastUtils.showToast(HomeActivity.this, getString(R.string.data_error));
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(HomeActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                    LoadingDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Only resultCode is examined, so any child returning RESULT_OK triggers a full refresh,
     * whichever request code started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                refreshHomeData();
                break;

        }
    }

    /**
     * 异步对服务器发送请求
     */
    public void receiveIntroduceRedPacket() {
        // Claims the invitee reward by sending the user id and redPacketsMoney to
        // GetIntroduceRedPackets; on success the amount dialog opens. The server message is
        // toasted on every parsed response, a second time when successful, and parse errors are
        // swallowed silently.
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        try {
            // userId is the field as last read from preferences by the Index or location calls,
            // not a fresh read.
            jobject.put("Id", Integer.parseInt(userId));
            Log.e("Tag", "UserIdlq" + userId);
            jobject.put("Money", redPacketsMoney);
            Log.e("Tag", "redPacketsMoneylq" + redPacketsMoney);
            http.c(ApiConstants.USER_API_BASE_URL + "GetIntroduceRedPackets", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(HomeActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG", "领取邀请红包返回值" + t);
                    JSONTokener json = new JSONTokener(t);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        String message = obj.getString("message");
                        Boolean resultState = obj.getBoolean("resultState");
                        if (resultState) {
                            showRedPacketMoneyDialog();
                            Log.e("userInfos", "userInfos" + String.valueOf(indexLogos));
                            ToastUtils.showToast(HomeActivity.this, message);
                        }
                        ToastUtils.showToast(HomeActivity.this, message, 0);
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(HomeActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stays 0 until initListener picks 1 or 2; while it is 0 neither branch in the update dialogs
     * assigns downloadUrl.
     */
    private int downloadServerIndex;

    /**
     * 异步对服务器发送请求
     */
    public void refreshHomeData() {
        // Full Index refresh: updates the daily count label, re-renders the ticker from
        // winnerList, animates the balance from 0, and reads the registration-reward fields,
        // opening showRegisteredDialog when all three are non-zero. Runs from initView,
        // onActivityResult and every timer tick while isRefreshEnabled is true.
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
        try {
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            jobject.put("Province", province);
            jobject.put("City", city);
            jobject.put("County", county);
            jobject.put("Id", Integer.parseInt(userId));
            http.c(ApiConstants.USER_API_BASE_URL + "Index", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(HomeActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("json", "刷新界面返回值" + t);
                    JSONTokener json = new JSONTokener(t);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        Boolean resultState = obj.getBoolean("resultState");
                        // Assigned before resultState is checked, so even a rejected response
                        // changes what the next centre tap sees.
                        todayPedPacketsCount = obj.getInt("TodayPedPacketsCount");
                        Log.e("resultState", "resultState" + resultState);
                        if (resultState) {
                            redNumbersTextView.setText("今日可领取红包次数:" + todayPedPacketsCount);
                            Log.e("TodayPedPacketsCount", "今日可领取红包次数刷新: " + todayPedPacketsCount);
                            if (winnerList != null && winnerList.size() > 0) {
                                String winner = "";
                                for (int i = 0; i < winnerList.size(); i++) {
                                    winner = winner + "   恭喜" + winnerList.get(i).getNick() + "获得" + winnerList.get(i).getMoney() + "元红包";
                                }
                                winnerTextView.setText(winner);
                            }
                            GetHome getHome = MyApplication.gson.fromJson(t, GetHome.class);
                            restMoney = (float) getHome.getRestMoney();
                            // Only positive balances animate, and each refresh restarts the count
                            // from 0, so the label visibly counts up every 10 seconds.
                            if (restMoney > 0) {
                                animateRedNumber(0f, restMoney);
                            }
                            // If any of these keys is missing, the exception goes to the empty
                            // catch below and the registration prompt is silently skipped.
                            properCounts = obj.getInt("ProperCounts");
                            properMoney = obj.getDouble("ProperMoney");
                            properId = obj.getInt("ProperId");
                            Log.e("TAG", "ProperCounts" + properCounts);
                            Log.e("TAG", "ProperMoney" + properMoney);
                            Log.e("TAG", "ProperId" + properId);

                            // For example ProperId 5, ProperCounts 1 and ProperMoney 2.0 open the
                            // dialog, while a ProperMoney of 0 alone suppresses it.
                            if (properId != 0 && properCounts != 0 && properMoney != 0) {
                                showRegisteredDialog();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(HomeActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                    LoadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request and label updates as refreshHomeData but without reading the Proper fields, so
     * it can never open the registration dialog; the timer uses it while isRefreshEnabled is
     * false.
     */
    public void refreshHomeDataSimple() {
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
        try {
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            jobject.put("Province", province);
            jobject.put("City", city);
            jobject.put("County", county);
            jobject.put("Id", Integer.parseInt(userId));
            http.c(ApiConstants.USER_API_BASE_URL + "Index", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(HomeActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("json", "刷新界面返回值" + t);
                    JSONTokener json = new JSONTokener(t);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        Boolean resultState = obj.getBoolean("resultState");
                        todayPedPacketsCount = obj.getInt("TodayPedPacketsCount");
                        Log.e("resultState", "resultState" + resultState);
                        if (resultState) {
                            redNumbersTextView.setText("今日可领取红包次数:" + todayPedPacketsCount);
                            Log.e("TodayPedPacketsCount", "今日可领取红包次数刷新: " + todayPedPacketsCount);
                            if (winnerList != null && winnerList.size() > 0) {
                                String winner = "";
                                for (int i = 0; i < winnerList.size(); i++) {
                                    winner = winner + "   恭喜" + winnerList.get(i).getNick() + "获得" + winnerList.get(i).getMoney() + "元红包";
                                }
                                winnerTextView.setText(winner);
                            }
                            GetHome getHome = MyApplication.gson.fromJson(t, GetHome.class);
                            restMoney = (float) getHome.getRestMoney();
                            if (restMoney > 0) {
                                animateRedNumber(0f, restMoney);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(HomeActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                    LoadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void showIntroducedDialog() {
        // Shown to an invitee by messageHandler; the get button starts receiveIntroduceRedPacket
        // and closes at once without waiting for its answer.
        View introducedView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.activity_homeons_dialog, null);
        ImageView img_ones_bank = (ImageView) introducedView.findViewById(R.id.img_ones_bank);
        TextView shows_number = (TextView) introducedView.findViewById(R.id.tv_ones_shows);
        Button btn_get = (Button) introducedView.findViewById(R.id.btn_ones_get);
        shows_number.setText("恭喜您获得" + introduceRedPacketsCount + "个邀请红包");
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(introducedView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        img_ones_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_get.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                receiveIntroduceRedPacket();
                dialog.dismiss();
            }
        });
    }

    public void showRedPacketMoneyDialog() {
        // Shows redPacketsMoney by plain string concatenation of the double, so an amount of 5
        // appears as 5.0; its button opens InviteFriendsActivity with no extras.
        View moneyView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.activity_home_money_dialog, null);
        ImageView img_money_bank = (ImageView) moneyView.findViewById(R.id.img_money_bank);
        TextView get_money = (TextView) moneyView.findViewById(R.id.get_money);
        TextView btn_money_bank = (Button) moneyView.findViewById(R.id.btn_money_bank);
        get_money.setText(redPacketsMoney + "");
        Log.e("RedPacketsMoney", "打开红包显示的金额数: " + redPacketsMoney);
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(moneyView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        img_money_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_money_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, InviteFriendsActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    public void showIntroduceDialog() {
        // Inviter variant of the reward dialog: the button opens InviteFriendsActivity with Flag
        // "1", whereas the no-chance dialog passes "0".
        View introduceView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.activity_home_dialog, null);
        ImageView img_d_bank = (ImageView) introduceView.findViewById(R.id.img_d_bank);
        TextView shows_number = (TextView) introduceView.findViewById(R.id.tv_shows_number);
        Button btn_get = (Button) introduceView.findViewById(R.id.btn_get);
        shows_number.setText("恭喜您获得" + introduceRedPacketsCount + "个邀请红包");
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(introduceView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        img_d_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_get.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, InviteFriendsActivity.class);
                intent.putExtra("Flag", "1");
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    private void initLocationManager() {
        // The platform LocationManager is only used in onClick to test whether the GPS provider is
        // on; actual fixes come from the AMap proxy.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

    }

    private void startLocationUpdates() {
        // Requests AMap updates from the "lbs" provider at 2000 ms and 10 m; the listener stops
        // updates after the first non-null fix, so each start yields at most one handled fix.
        locationProxy = LocationManagerProxy.getInstance(HomeActivity.this);
        locationProxy.requestLocationUpdates("lbs", 2000, 10, locationListener);
    }

    //停止定位
    private void stopLocationUpdates() {
        // With no proxy this just nulls the field; otherwise it removes the listener and destroys
        // the proxy, so startLocationUpdates always fetches a new instance.
        if (locationProxy != null) {
            locationProxy.removeUpdates(locationListener);
            locationProxy.destory();
        }
        locationProxy = null;
    }

    /**
     * Start empty and are overwritten by every handled AMap fix, which can leave them null; each
     * fix is also written to the app-wide preferences.
     */
    private String city = "";
    private String county = "";
    private String province = "";

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Every non-null fix overwrites the place fields and ends updates, even if city or
            // county is empty; the upload is sent only when both are non-empty, so an incomplete
            // fix leaves isLocationUploaded false until the next resume tries again.
            if (aMapLocation != null) {
                Double geoLat = aMapLocation.getLatitude();
                Double geoLng = aMapLocation.getLongitude();
                Bundle locBundle = aMapLocation.getExtras();
                if (locBundle != null) {
                    String cityCode = locBundle.getString("citycode");
                    String desc = locBundle.getString("desc");
                }
                Log.d("home", "Home省:" + aMapLocation.getProvince() + "\n" + " Home市:" + aMapLocation.getCity()
                        + "\n" + " Home县:" + aMapLocation.getDistrict());

                province = aMapLocation.getProvince();
                city = aMapLocation.getCity();
                county = aMapLocation.getDistrict();
                MyApplication.getInstance().editor.putString("Province", province).commit();
                MyApplication.getInstance().editor.putString("City", city).commit();
                MyApplication.getInstance().editor.putString("County", county).commit();
                locationTextView.setText(city + county);
                if (StringUtils.isEmpty(city) || StringUtils.isEmpty(county)) {

                } else {
                    updateUserLocation();
                }
                stopLocationUpdates();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

    };

    //提示今日没有机会再领取对话框
    private void showTodayNoChanceDialog() {
        // Shown when the daily count is 0; the invite button opens InviteFriendsActivity with Flag
        // "0" and closes the dialog.
        View moneyView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.todat_not_dialog, null);
        ImageView iv_colse = (ImageView) moneyView.findViewById(R.id.iv_colse);
        Button btn_noce_invite = (Button) moneyView.findViewById(R.id.btn_noce_invite);
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(moneyView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        iv_colse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_noce_invite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, InviteFriendsActivity.class);
                intent.putExtra("Flag", "0");
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * True when this call falls within 500 ms of the last accepted one; only accepted calls move
     * lastClickTime. Taps 300 ms then 700 ms after an accepted tap give true and then false, and a
     * zero or negative gap, as after a clock change, counts as a new tap.
     */
    private boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < 500L)
            return true;
        lastClickTime = currentTime;
        return false;
    }

    private void showFirstRunGuide() {
        // Shown only on the first run from initListener; touches outside do not close it, only its
        // button does.
        View guideView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.homeguide, null);
        //组件实例化
        ImageView zhidao_button = (ImageView) guideView.findViewById(R.id.zhidao);
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(guideView);
        dialog.setCanceledOnTouchOutside(false);//点击外部不可关闭
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //点击事件
        zhidao_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the main thread's looper;
     * it also carries refreshRunnable and the delayed reveal from initView. Only message 1,
     * carrying a GetLogin, is acted on.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    GetLogin login = (GetLogin) msg.obj;
                    //账户支持多角色
                    rolesList = login.RolesList;
                    MyApplication.getInstance().editor.putBoolean("isAdvertisers", false);
                    if (rolesList != null && rolesList.size() > 0) {
                        for (int i = 0; i < rolesList.size(); i++) {
                            // An account can hold several roles: Id 2 with the advertiser role
                            // text marks an advertiser, and Id 3 with the agent role text sets
                            // AppState.userType to 3; both id and text must match.
                            if (rolesList.get(i).Id == 2 && "广告商".equals(rolesList.get(i).Role)) {
                                isAdvertiser = true;
                            }
                            if (rolesList.get(i).Id == 3 && "代理商".equals(rolesList.get(i).Role)) {
                                AppState.userType = 3;
                            }
                        }
                    }
                    if (StringUtils.isEmpty(login.RestMoney + "")) {
                    } else {
                        restMoney = (float) login.RestMoney;
                        animateRedNumber(0f, restMoney);
                    }
                    // Inviters with a positive count get showIntroduceDialog and invitees with a
                    // positive amount get showIntroducedDialog; both are suppressed while properId
                    // is non-zero, which depends on whether a full refresh has already answered.
                    String identity = login.Identity;
                    if (!TextUtils.isEmpty(identity)) {
                        if ("邀请人".equals(identity)) {
                            introduceRedPacketsCount = login.IntroduceRedPacketsCount;
                            if (introduceRedPacketsCount > 0 && properId == 0) {
                                showIntroduceDialog();
                            }
                        } else if ("被邀请人".equals(identity)) {
                            introduceRedPacketsCount = login.IntroduceRedPacketsCount;
                            redPacketsMoney = login.RedPacketsMoney;
                            if (redPacketsMoney > 0 && properId == 0) {
                                showIntroducedDialog();
                            }
                        }
                    }
                    indexLogos = login.IndexLogo;
                    // Logos are applied only when more than nine entries exist: indices 0 to 3
                    // fill the outer ring, 4 to 7 the coat ring, 8 and 9 the core. With nine or
                    // fewer the views keep their layout images, and entries past index 9 are
                    // ignored.
                    if (indexLogos != null && indexLogos.size() > 9) {
                        Picasso.with(HomeActivity.this).load(indexLogos.get(0).getAdvertiseLogo()).into(outerImageOne);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(1).getAdvertiseLogo()).into(outerImageTwo);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(2).getAdvertiseLogo()).into(outerImageThree);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(3).getAdvertiseLogo()).into(outerImageFour);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(4).getAdvertiseLogo()).into(coatImageOne);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(5).getAdvertiseLogo()).into(coatImageTwo);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(6).getAdvertiseLogo()).into(coatImageThree);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(7).getAdvertiseLogo()).into(coatImageFour);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(8).getAdvertiseLogo()).into(coreImageOne);
                        Picasso.with(HomeActivity.this).load(indexLogos.get(9).getAdvertiseLogo()).into(coreImageTwo);
                    }
                    // Each winner adds three spaces, the nick and the amount to one long ticker
                    // line; a null or empty list leaves the previous text in place.
                    winnerList = login.WmList;
                    if (winnerList != null && winnerList.size() > 0) {
                        String winner = "";
                        for (int i = 0; i < winnerList.size(); i++) {
                            winner = winner + "   恭喜" + winnerList.get(i).getNick() + "获得" + winnerList.get(i).getMoney() + "元红包";
                        }
                        winnerTextView.setText(winner);
                    }
                    isDataLoaded = true;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Forced updates hide the cancel button and block back and outside dismissal. Confirming on
     * Wi-Fi starts DownloadService directly, while any other network opens showWifiWarningDialog;
     * this dialog stays open after confirming.
     */
    private void showUpdateDialog(boolean isForcedUpdate) {
        final boolean isForced = isForcedUpdate;
        View introducedView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_app_updatetip, null);
        Button tv_cancle = (Button) introducedView.findViewById(R.id.tv_cancle);
        Button tv_sure = (Button) introducedView.findViewById(R.id.tv_sure);
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        if (isForced) {
            tv_cancle.setVisibility(View.GONE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.getWindow().setContentView(introducedView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    if (AppUtils.getNetworkType(HomeActivity.this) == AppUtils.NETWORK_WIFI) {
                        // The running check matches DownloadService by its class-name string, so a
                        // second tap does not start a parallel download; renaming the service
                        // requires changing this string too.
                        if (!AppUtils.isServiceRunning(HomeActivity.this, "activity.com.packetvision.service.DownloadService")) {
                            ToastUtils.showToast(HomeActivity.this, "开始下载");
                            if (downloadServerIndex == 1) {
                                downloadUrl = ApiConstants.APK_URL;
                            }
                            if (downloadServerIndex == 2) {
                                downloadUrl = ApiConstants.APK_URL_2;
                            }
                            Intent startService = new Intent(HomeActivity.this, DownloadService.class);
                            startService.putExtra("downloadurl", downloadUrl);
                            startService(startService);
                            Log.e("updateApp", "load" + downloadUrl);
                        }
                    } else {
                        showWifiWarningDialog(isForced);
                    }
                } else {
                    ToastUtils.showToast(HomeActivity.this, "当前网络不可用", 2 * 1000);
                }
            }
        });

    }

    private String downloadUrl;

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    long lastBackPressTime = 0;

    /**
     * Reuses the update layout with replaced texts to confirm a download off Wi-Fi; it closes only
     * when the download actually starts, and a forced update keeps it modal.
     */
    private void showWifiWarningDialog(boolean isForcedUpdate) {
        final boolean isForced = isForcedUpdate;
        View introducedView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_app_updatetip, null);
        TextView tv_details = (TextView) introducedView.findViewById(R.id.tv_details);
        Button tv_cancle = (Button) introducedView.findViewById(R.id.tv_cancle);
        Button tv_sure = (Button) introducedView.findViewById(R.id.tv_sure);
        tv_details.setText("您的网络不是WIFI状态，确认下载吗？");
        tv_cancle.setText("取消");
        tv_sure.setText("确认下载");
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        if (isForced) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.getWindow().setContentView(introducedView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    if (!AppUtils.isServiceRunning(HomeActivity.this, "activity.com.packetvision.service.DownloadService")) {
                        ToastUtils.showToast(HomeActivity.this, "开始下载");
                        dialog.dismiss();
                        if (downloadServerIndex == 1) {
                            downloadUrl = ApiConstants.APK_URL;
                        }
                        if (downloadServerIndex == 2) {
                            downloadUrl = ApiConstants.APK_URL_2;
                        }
                        Intent startService = new Intent(HomeActivity.this, DownloadService.class);
                        startService.putExtra("downloadurl", downloadUrl);
                        startService(startService);
                        Log.e("notWifi", "load" + downloadUrl);
                    }
                } else {
                    ToastUtils.showToast(HomeActivity.this, "当前网络不可用", 2 * 1000);
                }
            }
        });

    }

    /**
     * For signed-in users the first back press shows a hint and a second one within 2000 ms exits
     * the app; a press at t+1500 ms exits, one at t+2500 ms shows the hint again. Tourists are
     * sent to LoginActivity, this screen finishes, and the key still reaches super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isTourist) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.showToast(HomeActivity.this, "再按一次返回键退出" + getResources().getString(R.string.app_name));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    MyApplication.getInstance().exitApp();
                }
                return true;
            } else {
                // The shared intent field is reused, so any extras put on it for earlier screens,
                // such as isAdvertisers, go along to LoginActivity.
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 异步对服务器发送请求
     */
    public void receiveProperRedPackets() {
        // Claims the registration reward by sending properId, properMoney, the advertiseId string
        // saved in preferences (empty if none) and the numeric user id to GetProperRedPackets; on
        // success showRegisterMoneyDialog displays properMoney.
        String savedAdvertiseId = MyApplication.getInstance().preferences.getString("advertiseId", "");
        KJHttp http = new KJHttp();
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("Id", properId);
            Log.e("TAG", "ProperId: " + properId);
            jobject.put("Money", properMoney);
            Log.e("TAG", "Money: " + properMoney);
            jobject.put("AdvId", savedAdvertiseId);
            jobject.put("UserId", Integer.parseInt(userId));
            Log.e("TAG", "UserId: " + Integer.parseInt(userId));
            http.c(ApiConstants.USER_API_BASE_URL + "GetProperRedPackets", RequestEncoder.encode(jobject.toString()), false, new HttpCallback(HomeActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG", "h5注册成功返回值：" + t);
                    JSONTokener json = new JSONTokener(t);
                    try {
                        JSONObject obj = (JSONObject) json.nextValue();
                        String message = obj.getString("message");
                        Boolean resultState = obj.getBoolean("resultState");
                        if (resultState) {
                            showRegisterMoneyDialog();
                            ToastUtils.showToast(HomeActivity.this, message);
                        }
                        ToastUtils.showToast(HomeActivity.this, message, 0);
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(HomeActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }

    }

    public void showRegisteredDialog() {
        // Disabling the full refresh while this dialog is open stops the next timer tick from
        // opening another copy; both buttons turn it back on, and only the get button claims the
        // reward.
        isRefreshEnabled = false;
        View moneyView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.activity_registerred_dialog, null);
        ImageView register_bank = (ImageView) moneyView.findViewById(R.id.img_register_bank);
        TextView btn_get_register = (Button) moneyView.findViewById(R.id.btn_get_register);
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(moneyView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        register_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRefreshEnabled = true;
                dialog.dismiss();
            }
        });
        btn_get_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRefreshEnabled = true;
                receiveProperRedPackets();
                dialog.dismiss();
            }
        });

    }

    public void showRegisterMoneyDialog() {
        // Holds the simple refresh while the amount is on screen, for the same reason as
        // showRegisteredDialog; the label shows properMoney, and both buttons just re-enable the
        // full refresh and close.
        isRefreshEnabled = false;
        View moneyView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.activity_register_money_dialog, null);
        ImageView img_registermoney_bank = (ImageView) moneyView.findViewById(R.id.img_registermoney_bank);
        TextView get_money = (TextView) moneyView.findViewById(R.id.get_registermoney);
        TextView btn_money_bank = (Button) moneyView.findViewById(R.id.btn_registermoney_bank);
        get_money.setText(properMoney + "");
        Log.e("RedPacketsMoney", "打开红包显示的金额数: " + redPacketsMoney);
        final Dialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(moneyView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        img_registermoney_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRefreshEnabled = true;
                dialog.dismiss();
            }
        });
        btn_money_bank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRefreshEnabled = true;
                dialog.dismiss();
            }
        });
    }


}
