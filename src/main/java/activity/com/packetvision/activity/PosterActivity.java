/*
 * Shows a poster advertisement, either a video or a still picture, and when its countdown reaches
 * zero leads the user through a chain of red-packet dialogs: open the packet, optionally claim an
 * exclusive packet, share to a social platform, and see a share-success screen. The countdown runs
 * on pageHandler through countdownRunnable, which writes a zero-padded number into countdownText;
 * a TextWatcher on that label opens the first dialog when it reads "00". Video playback, the pause
 * position and the countdown are kept in step across onPause/onStop/onResume using
 * playbackPosition, resumeFromStop and the static isWeb flag. Each dialog button either moves to
 * the next dialog or finishes with RESULT_OK and the shared resultIntent. Claims and shares are
 * reported to the red-packet server, and their JSON replies decide which dialog follows.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.ui.CircleImageViewNew;
import activity.com.packetvision.ui.RoundAngleImageView;
import activity.com.packetvision.webview.ThirdWebViewActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.c.q;

/**
 * @描述:海报广告页面
 */

public class PosterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 展示倒计时的控件
     */
    private TextView countdownText;
    /**
     * 广告图的切换控件
     */
    private ViewPager adPager;
    /**
     * Banner for the advertiser's link; it stays hidden unless an attachPic URL arrives in the
     * intent, and tapping it opens attachLink in an external viewer.
     */
    private ImageView adLinkImage;
    /**
     * 播放视屏的界面
     */
    private VideoView adVideoView;
    /**
     * 广告页面的图片链接
     */
    private String advertisePic;
    /**
     * 广告页面的媒体链接
     */
    private String advertiseMedia;
    /**
     * 广告id
     */
    private int advertiseId;
    /**
     * 广告标题
     */
    private String advertiseTitle;
    /**
     * 红包金额
     */
    private Double redPacketMoney;
    /**
     * 专属链接
     */
    private String attachLink;
    /**
     * 商家名字
     */
    private String brandName;
    /**
     * 红包记录类型
     */
    private int redPacketType;
    /**
     * 专属红包的金额
     */
    private Double properMoney;
    /**
     * 商家的Logo
     */
    private String advertiseLogo;
    /**
     * 广告链接的图片
     */
    private String attachPic;
    /**
     * 视频的播放总时长
     */
    private int videoDuration;
    /**
     * 展示视频播放剩余时长的倒计时时间
     */
    private int countdownSeconds;
    /**
     * 拆红包后专属 title
     */
    private String properTitle;
    /**
     * 专属title页面的专属链接
     */
    private String properLink;
    /**
     * 品牌Logo
     */
    private String brandLogo;

    /**
     * Main-thread handler that drives countdownRunnable one second at a time; onStop and onResume
     * remove and re-post the runnable here so at most one tick is pending.
     */
    Handler pageHandler = new Handler();
    /**
     * 没有视频时的倒计时秒数
     */
    private int countdownSize;
    /**
     * 视频文件暂停时的播放位置 单位 ms
     */
    private int playbackPosition;

    /**
     * 视屏剩余时长 单位 s
     */
    private int remainingSeconds;
    private boolean isPlaying;
    /**
     * 记录的是当前的倒计时
     */
    Runnable countdownRunnable = new Runnable() {
        // Each tick first decrements, then shows the value, then re-posts only while the value is
        // still positive. Starting from 12, the first tick shows "11" and the last one shows "00"
        // and stops. The "00" text is what the TextWatcher in initListener reacts to.
        @Override
        public void run() {
            Log.e("size", "sizerunnable" + countdownSeconds);
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                // Values below 10 are padded to two digits, e.g. 7 becomes "07", so the final
                // value is exactly "00" and onStop can parse the label back into a number.
                if (countdownSeconds < 10) {
                    countdownText.setText("0" + countdownSeconds);
                } else {
                    countdownText.setText("" + countdownSeconds);
                }
            }
            if (countdownSeconds > 0) {
                pageHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Image URLs shown by the ViewPager; initListener adds advertisePic as its single entry, and
     * MyAdapter and carouselRunnable both size themselves from this list.
     */
    private List<String> pictureUrls = new ArrayList<String>();

    private RelativeLayout adRootLayout;
    /**
     * Adapter bound to adPager in initListener; it reads pictureUrls directly, so list changes
     * show up through it.
     */
    private MyAdapter pagerAdapter;
    Handler carouselHandler = new Handler();
    /**
     * Index of the page on screen; the carousel advances it and the page-change listener
     * overwrites it after a manual swipe, so the timer continues from where the user left off.
     */
    private int currentPage = 0;
    // 轮播图的控制定时器
    Runnable carouselRunnable = new Runnable() {
        @Override
        public void run() {
            currentPage++;
            if (currentPage >= pictureUrls.size()) {
                currentPage = 0;
            }
            adPager.setCurrentItem(currentPage);
            carouselHandler.postDelayed(this, 3000);
        }

    };

    /**
     * 拆红包的图片
     */
    private ImageView redPacketImage;
    /**
     * 红包名
     */
    private TextView titleText;
    /**
     * 专属还是普通红包
     */
    private TextView subtitleText;

    /**
     * Share text, title, image URL and target URL that every platform button in showShareDialog
     * uses; they stay null until the response to fetchShareContent arrives.
     */
    private String shareContent, shareTitle, shareContentPic, shareUrl;

    /**
     * Created in initListener and returned with RESULT_OK at each place this class calls finish();
     * no extras are put into it here.
     */
    private Intent resultIntent;
    /**
     * 判断是否成功领取过专属红包
     */
    private int exclusiveClaimed = 0;
    /**
     * 判断是否分享过
     */
    private int shareRewarded = 0;
    /**
     * Read from the application preferences in initView and appended as the userid query parameter
     * when the ad link is opened.
     */
    private String userId;

    /**
     * 判断页面是否是跳转到网页
     */
    public static boolean isWeb = false;
    /**
     * Static handler replaced on every initView; a message whose what is 999 opens the exclusive
     * red-packet dialog, and any other code is ignored.
     */
    public static Handler messageHandler;

    @Override
    protected void initView() {
        // Reads the advertisement data from the intent extras. Numeric extras read through
        // getExtras() fall back to 0 or 0.0 when absent, so a missing redPackageMoney shows as
        // 0.0.
        setContentView(R.layout.poster_activity);
        isWeb = false;
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        adPager = (ViewPager) findViewById(R.id.vp_advertising_picture);
        adLinkImage = (ImageView) findViewById(R.id.tv_ad_link);
        adVideoView = (VideoView) findViewById(R.id.vv_player);
        advertisePic = getIntent().getStringExtra("advertiseContentPic");
        Log.e("advertiseContentPic", "advertiseContentPic" + "qq" + advertisePic);
        advertiseMedia = getIntent().getStringExtra("advertiseContentMedia");
        brandLogo = getIntent().getStringExtra("brandLogo");
        Log.e("brandLogo", "brandLogo" + "qq" + brandLogo);
        advertiseTitle = getIntent().getStringExtra("advertiseTitle");
        redPacketMoney = getIntent().getExtras().getDouble("redPackageMoney");
        attachLink = getIntent().getExtras().getString("attachLink");
        attachPic = getIntent().getExtras().getString("attachPic");
        Log.e("attachPic", "attachPic" + attachPic);
        Log.e("attachLink", "attachLink" + attachLink);
        brandName = getIntent().getExtras().getString("brandName");
        Log.e("redPackageMoney", "redPackageMoney" + "qq" + redPacketMoney);
        properTitle = getIntent().getStringExtra("properTitle");
        properLink = getIntent().getStringExtra("properLink");
        advertiseLogo = getIntent().getStringExtra("advertiseLogo");
        properMoney = getIntent().getExtras().getDouble("properMoney");
        countdownSize = getIntent().getExtras().getInt("size");
        redPacketType = getIntent().getExtras().getInt("type");
        advertiseId = getIntent().getExtras().getInt("advertiseId");
        Log.e("size", "size" + "qq" + countdownSeconds);
        Log.e("type", "type" + "qq" + redPacketType);
        Log.e("url", "url" + "qq" + advertiseLogo);

        // The link banner is shown only when attachPic is neither empty nor the literal text
        // "null", which is how a missing picture arrives in this intent.
        if (!attachPic.equals("") && !attachPic.equals("null") && !attachPic.equals(null)) {
            adLinkImage.setVisibility(View.VISIBLE);
            Picasso.with(this).load(attachPic).into(adLinkImage);

        }
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 999:
                        showExclusiveRedPacket();
                        break;
                }
            }
        };
        // Cached user id; an empty string is the default when no UserId preference has been
        // stored.
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
    }

    @Override
    protected void initListener() {
        resultIntent = new Intent();
        adLinkImage.setOnClickListener(this);
        // This watcher turns the countdown display into the trigger: when countdownRunnable writes
        // "00", the red-packet dialog opens. Any other text, including "01", does nothing.
        countdownText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("00".equals(s.toString())) {
                    showRedPacketDialog();
                }
            }
        });
        String url = advertiseMedia;
        Log.e("url", "url" + "aaa" + url);
        // With a media URL, playVideo sets the countdown from the video length once it is
        // prepared. Otherwise the countdown starts at once from the "size" extra and the video
        // view is hidden; e.g. size 5 shows "04" after one second and "00" after five.
        if (!url.equals("") && !url.equals("null") && !url.equals(null)) {
            playVideo(url);
        } else {
            countdownSeconds = countdownSize;
            pageHandler.postDelayed(countdownRunnable, 1000);
            adVideoView.setVisibility(View.GONE);
        }
        pictureUrls.add(advertisePic);

        pagerAdapter = new MyAdapter();
        // The adapter is set only for a non-empty list, and the carousel timer starts only for two
        // or more pictures, so a single picture stays still.
        if (pictureUrls.size() > 0) {
            adPager.setAdapter(pagerAdapter);
            if (pictureUrls.size() > 1) {
                carouselHandler.postDelayed(carouselRunnable, 3000);
            }

        }
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        playbackPosition = adVideoView.getCurrentPosition();
        adVideoView.pause();
        Log.d("wei", "" + playbackPosition + "  " + "播放当前时长");
    }

    /**
     * Set by onStop and cleared in onResume, so the second block of onResume runs once per
     * stop/start cycle.
     */
    private boolean resumeFromStop = false;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
        Log.e("isweb", "isweb" + isWeb);
        // Skipped while isWeb is true, so returning from the share dialog's platforms does not
        // restart the video.
        if (!isWeb) {
            /* 剩余时长 = 总时长 - 当前播放到的时长, 按秒为单位*/
            remainingSeconds = (videoDuration - playbackPosition) / 1000;
            Log.e("wei", "回到界面获取的当前时长" + playbackPosition);
            if (remainingSeconds > 0) {
                Log.d("wei", "" + playbackPosition + "  " + "继续播放当前时长");
                adVideoView.start();
                // Seeks to the saved position so playback continues from where onPause left it
                // instead of from the start.
                adVideoView.seekTo(playbackPosition);
                // The pending tick is removed before a new one is posted, so a resume never leaves
                // two ticks running and the countdown never speeds up.
                pageHandler.removeCallbacks(countdownRunnable);
                pageHandler.postDelayed(countdownRunnable, 1000);
            }
        }
        Log.e("onResume", "onResume" + ":" + countdownSeconds);
        if (resumeFromStop) {
            // Clearing the prepared listener stops a later onPrepared from setting
            // countdownSeconds back to the full video length; the countdown instead continues from
            // the value onStop read off the label.
            adVideoView.setOnPreparedListener(null);
            if (countdownSeconds > 0) {
                pageHandler.removeCallbacks(countdownRunnable);
                pageHandler.postDelayed(countdownRunnable, 1000);
            }
            resumeFromStop = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recovers the current count from the label, e.g. "07" becomes 7. It relies on the label
        // holding the digits countdownRunnable writes, and the pending tick is then removed so
        // nothing runs while stopped.
        countdownSeconds = Integer.parseInt(countdownText.getText().toString());
        Log.d("onStop", "onStop" + ":" + countdownSeconds);
        pageHandler.removeCallbacks(countdownRunnable);
        resumeFromStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ad_link:
                // Stores the advertisement id in the shared preferences before leaving the page;
                // the link itself becomes attachLink plus "?userid=" plus the cached id.
                MyApplication.getInstance().editor.putString("advertiseId", "" + advertiseId).commit();
                Log.e("TAG", "红包界面点了我进入链接");
                String url = attachLink + "?userid=" + userId;
                Log.e("TAG", "专属连接" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                break;
            case R.id.iv_title_leftimage:
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 播放视频广告
     */
    private void playVideo(String url) {
        // Playback and the countdown wait for onPrepared, because the duration that sets the
        // countdown is only known after the media is prepared.
        adVideoView.setVideoURI(Uri.parse(url));
        adVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback is not started while isWeb is true. Otherwise the countdown starts at
                // duration divided by 1000, e.g. 15400 ms gives 15, and the first tick comes one
                // second later.
                if (!isWeb) {
                    adVideoView.start();

                    Log.d("weiwqwq", "" + adVideoView.getDuration() + "  " + "播放总时长");
                    videoDuration = adVideoView.getDuration();
                    Log.e("length", "视频的长度" + videoDuration);
                    countdownSeconds = videoDuration / 1000;
                    Log.e("size", "size" + countdownSeconds);
                    pageHandler.postDelayed(countdownRunnable, 1000);
                }

            }
        });
        // The completion listener does nothing, so the end of playback changes no state; the
        // countdown alone decides when the red packet appears.
        adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }

    /**
     * First dialog of the chain, shown when the countdown reaches "00". It starts
     * fetchShareContent right away so the share fields are likely filled before the user reaches
     * showShareDialog.
     */
    public void showRedPacketDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_dialog_receivered, null);
        ImageView redPacket = (ImageView) popView.findViewById(R.id.tv_open_red);
        TextView shopsName = (TextView) popView.findViewById(R.id.shops_name);
        fetchShareContent();
        shopsName.setText(brandName);
        CircleImageViewNew shopsImage = (CircleImageViewNew) popView.findViewById(R.id.shops_img);
        Picasso.with(this).load(advertiseLogo).into(shopsImage);
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);
        // Touches outside the dialog do not dismiss it, so the user has to tap the red packet to
        // go on.
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        redPacket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The claim is sent only when the network is up, but showOpenRedDialog appears
                // either way, so the amount is shown even if no record reached the server.
                if (AppUtils.isNetworkAvailable(PosterActivity.this)) {
                    submitRedPacketRecord();
                } else {
                    ToastUtils.showToast(PosterActivity.this, "当前网络不可用", 2000);
                }
                showOpenRedDialog();
                builder.dismiss();
                // The guide dialog is shown once per install: the isFirstRuns flag in the "share"
                // preferences is cleared the first time, and only when properTitle holds an image
                // URL.
                SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
                boolean isFirstRun = sp.getBoolean("isFirstRuns", true);
                //获取编辑器
                SharedPreferences.Editor editor = sp.edit();
                Log.e("isFirstRuns", "红包页面第一次运行" + isFirstRun);
                if (isFirstRun && !properTitle.equals("") && !properTitle.equals("null") && !properTitle.equals(null)) {
                    //运行过一次后更新配置文件
                    Log.d("debug", "第一次运行");
                    editor.putBoolean("isFirstRuns", false);
                    editor.commit();
                    showGuideDialog();
                }

            }
        });

    }

    /**
     * 专属红包金额弹窗
     */
    private void showExclusiveRedDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.exclusive_open_dialog, null);
        Button exclusiveAgreement = (Button) popView.findViewById(R.id.exclusive_open_bank);
        Button openRedNames = (Button) popView.findViewById(R.id.open_red_names);

        /**
         * 专属红包展示的金额
         */
        TextView openRedMoney = (TextView) popView.findViewById(R.id.open_red_money);
        /**
         * 专属红包展示的 图标
         */
        CircleImageViewNew openShopsImage = (CircleImageViewNew) popView.findViewById(R.id.open_shops_imgs);
        Picasso.with(this).load(advertiseLogo).into(openShopsImage);
        openRedMoney.setText("" + redPacketMoney);
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);

        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        exclusiveAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent);
                finish();
                builder.dismiss();

            }
        });

    }

    /**
     * 拆红包的dialog
     */
    public void showOpenRedDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_dialog_openred, null);
        Button share = (Button) popView.findViewById(R.id.open_share);
        Button bank = (Button) popView.findViewById(R.id.open_bank);
        RoundAngleImageView imgRedName = (RoundAngleImageView) popView.findViewById(R.id.img_red_name);
        ImageView imgRedf = (ImageView) popView.findViewById(R.id.img_red_f);

        TextView honghuang = (TextView) popView.findViewById(R.id.honghuang);
        CircleImageViewNew openShopsImage = (CircleImageViewNew) popView.findViewById(R.id.open_shops_imga);

        TextView openRedMoney = (TextView) popView.findViewById(R.id.open_red_moneya);
        // The tiers do not overlap: 1.5 gets the first caption, 3.0 the second, 5.0 the third.
        // Amounts of 0.99 or below keep whatever text the layout holds.
        if (redPacketMoney > 0.99 && redPacketMoney <= 1.99) {
            honghuang.setText("洪荒之力爆发");
        }
        if (redPacketMoney > 1.99 && redPacketMoney <= 4.99) {
            honghuang.setText("幸运女神眷顾");
        }
        if (redPacketMoney > 4.99) {
            honghuang.setText("主角光环降临");
        }
        // The amount is shown through Double's string form, so 2.0 appears as "2.0" and not
        // "2.00".
        openRedMoney.setText("" + redPacketMoney);
        Log.e("properTitle", "判断properTitle" + properTitle);
        // properTitle is used as an image URL; the exclusive image and its marker appear only when
        // it is neither empty nor the text "null".
        if (!properTitle.equals("") && !properTitle.equals("null") && !properTitle.equals(null)) {
            imgRedName.setVisibility(View.VISIBLE);
            Picasso.with(this).load(properTitle).into(imgRedName);
            imgRedf.setVisibility(View.VISIBLE);
        }
        Picasso.with(this).load(advertiseLogo).into(openShopsImage);
        Log.e("money", "money" + openRedMoney);
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
                builder.dismiss();

            }
        });
        bank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent);
                finish();
                builder.dismiss();

            }
        });
        imgRedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the advertisement id in preferences, then opens properLink inside
                // ThirdWebViewActivity instead of an external viewer.
                MyApplication.getInstance().editor.putString("advertiseId", "" + advertiseId).commit();
                Intent intent = new Intent(PosterActivity.this, ThirdWebViewActivity.class);
                intent.putExtra("properLink", properLink);
                startActivity(intent);
                builder.dismiss();
            }
        });
    }

    /**
     * 领取专属红包后的dialog
     */
    public void showExclusiveOpenDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_dialog_openredt, null);
        Button share = (Button) popView.findViewById(R.id.open_share);
        Button bank = (Button) popView.findViewById(R.id.open_bank);

        CircleImageViewNew openShopsImage = (CircleImageViewNew) popView.findViewById(R.id.open_shops_imga);
        TextView openRedMoney = (TextView) popView.findViewById(R.id.open_red_moneya);
        openRedMoney.setText("" + properMoney);
        Picasso.with(this).load(advertiseLogo).into(openShopsImage);
        Log.e("money", "money" + openRedMoney);
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        bank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent);
                finish();
                builder.dismiss();

            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
                builder.dismiss();

            }
        });
    }

    /**
     * 分享成功的dialog
     */
    private void showShareSucceedDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.share_succeed, null);
        Button bank = (Button) popView.findViewById(R.id.share_succeed_bank);

        ImageView imgShareF = (ImageView) popView.findViewById(R.id.img_share_f);
        RoundAngleImageView shareSucceedTitle = (RoundAngleImageView) popView.findViewById(R.id.share_succeed_title);
        CircleImageViewNew openShopsImage = (CircleImageViewNew) popView.findViewById(R.id.open_shops_img);
        Log.e("exclusive", "分享成功判断是否领过专属" + exclusiveClaimed);
        // The exclusive banner is offered here only when the exclusive packet has not been claimed
        // yet (exclusiveClaimed is not 1) and properTitle holds a URL.
        if (exclusiveClaimed != 1 && !properTitle.equals("") && !properTitle.equals("null") && !properTitle.equals(null)) {
            shareSucceedTitle.setVisibility(View.VISIBLE);
            Picasso.with(this).load(properTitle).into(shareSucceedTitle);
            imgShareF.setVisibility(View.VISIBLE);
        }

        Picasso.with(this).load(advertiseLogo).into(openShopsImage);
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        bank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent);
                finish();
                builder.dismiss();

            }
        });
        shareSucceedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().editor.putString("advertiseId", "" + advertiseId).commit();
                Intent intent = new Intent(PosterActivity.this, ThirdWebViewActivity.class);
                intent.putExtra("properLink", properLink);
                startActivity(intent);
                builder.dismiss();
            }
        });
    }

    /**
     * 专属红包
     * 点一下提交专属红包记录
     */
    private void showExclusiveRedPacket() {
        View popView = LayoutInflater.from(this).inflate(R.layout.exclusive_red, null);
        ImageView exclusiveRed = (ImageView) popView.findViewById(R.id.exclusive_open_red);
        TextView exclusiveName = (TextView) popView.findViewById(R.id.exclusive_name);
        CircleImageViewNew shopsImage = (CircleImageViewNew) popView.findViewById(R.id.exclusive_img);
        Picasso.with(this).load(advertiseLogo).into(shopsImage);
        exclusiveName.setText(brandName);
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        exclusiveRed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitExclusiveRecord();
                builder.dismiss();

            }
        });

    }

    /**
     * 已经领取过专属红包
     */
    private void showObtainedDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.exclusive_open_dialog, null);
        Button exclusiveAgreement = (Button) popView.findViewById(R.id.exclusive_open_bank);

        /**
         * 专属红包展示的金额
         */
        TextView openRedMoney = (TextView) popView.findViewById(R.id.open_red_money);
        /**
         * 专属红包展示的 图标
         */
        CircleImageViewNew openShopsImage = (CircleImageViewNew) popView.findViewById(R.id.open_shops_imgs);
        Picasso.with(this).load(advertiseLogo).into(openShopsImage);

        openRedMoney.setText("获得" + properMoney + "元");

        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);

        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        exclusiveAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PosterActivity.this, HomeActivity.class);
                startActivity(intent);
                builder.dismiss();

            }
        });
    }

    public void showShareDialog() {
        // Setting isWeb before the platform apps open keeps onResume and onPrepared from
        // restarting the video when the user comes back.
        isWeb = true;
        /* 这里把它视为一个网页*/
        View popView = LayoutInflater.from(this).inflate(R.layout.share_dao, null);
        LinearLayout qq = (LinearLayout) popView.findViewById(R.id.share_qq);
        LinearLayout wx = (LinearLayout) popView.findViewById(R.id.share_wx);
        LinearLayout xinlang = (LinearLayout) popView.findViewById(R.id.share_sina);
        LinearLayout qqzone = (LinearLayout) popView.findViewById(R.id.share_qqzone);
        LinearLayout wxFriends = (LinearLayout) popView.findViewById(R.id.share_wxcircle);
        Button back = (Button) popView.findViewById(R.id.tv_bank);

        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = builder.getWindow().getAttributes();
        // The dialog is widened to the full display width; unlike the other dialogs this one can
        // be dismissed by touching outside it.
        params.width = display.getWidth();
        builder.getWindow().setAttributes(params);
        Window window = builder.getWindow();
        window.setContentView(popView);
        builder.setCanceledOnTouchOutside(true);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent);
                finish();
                builder.dismiss();

            }
        });
        qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For this platform an OAuth check through authListener is started just before the
                // share; the share result itself is delivered to shareListener.
                UMShareAPI.get(PosterActivity.this).doOauthVerify(PosterActivity.this, SHARE_MEDIA.QQ, authListener);
                UMImage image = new UMImage(PosterActivity.this, shareContentPic);
                new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .withText(shareContent)
                        .withMedia(image)
                        .withTitle(shareTitle)
                        .withTargetUrl(shareUrl)
                        .setCallback(shareListener)
                        .share();
                builder.dismiss();
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The WEIXIN button shares directly, with no OAuth step before it, and uses the
                // same share fields as the other platforms.
                UMImage image = new UMImage(PosterActivity.this, shareContentPic);
                new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText(shareContent)
                        .withMedia(image)
                        .withTitle(shareTitle)
                        .withTargetUrl(shareUrl)
                        .setCallback(shareListener)
                        .share();
                builder.dismiss();

            }
        });
        xinlang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMShareAPI.get(PosterActivity.this).doOauthVerify(PosterActivity.this, SHARE_MEDIA.SINA, authListener);
                UMImage image = new UMImage(PosterActivity.this, shareContentPic);
                new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.SINA)
                        .withText(shareContent)
                        .withMedia(image)
                        .withTitle(shareTitle)
                        .withTargetUrl(shareUrl)
                        .setCallback(shareListener)
                        .share();
                builder.dismiss();
            }
        });
        qqzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMShareAPI.get(PosterActivity.this).doOauthVerify(PosterActivity.this, SHARE_MEDIA.QZONE, authListener);
                UMImage image = new UMImage(PosterActivity.this, shareContentPic);
                new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .withText(shareContent)
                        .withMedia(image)
                        .withTitle(shareTitle)
                        .withTargetUrl(shareUrl)
                        .setCallback(shareListener)
                        .share();
                builder.dismiss();
            }
        });
        wxFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UMShareAPI.get(PosterActivity.this).doOauthVerify(PosterActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, authListener);
                UMImage image = new UMImage(PosterActivity.this, shareContentPic);
                new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText(shareContent)
                        .withMedia(image)
                        .withTitle(shareTitle)
                        .withTargetUrl(shareUrl)
                        .setCallback(shareListener)
                        .share();
                builder.dismiss();
            }
        });
    }


    /**
     * auth callback interface
     **/
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            /* 取消的回调 */
        }
    };

    /**
     * 分享成功的回调处理
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(PosterActivity.this, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                submitShareRecord();
                Toast.makeText(PosterActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failure only shows a toast and logs the cause, so the user can still use the share
            // dialog's other paths.
            Toast.makeText(PosterActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            setResult(RESULT_OK, resultIntent);
            finish();
            Toast.makeText(PosterActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to UMShareAPI, which the Umeng SDK needs in order to
        // deliver the platform's answer to authListener and shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送红包记录
     */
    public void submitRedPacketRecord() {
        String token = MyApplication.getInstance().preferences.getString("Token", "");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Rounds the amount to two decimals before sending, e.g. 1.236 becomes "1.24" and is
        // parsed back to 1.24.
        Double money = Double.parseDouble(decimalFormat.format(redPacketMoney));
        KJHttp httpClientRedPacket = new KJHttp();
        JSONObject serviceRedPacket = new JSONObject();
        try {
            serviceRedPacket.put("advertiseId", advertiseId);
            serviceRedPacket.put("token", token);
            serviceRedPacket.put("money", money);
            serviceRedPacket.put("type", redPacketType);
            // The JSON payload goes through RequestEncoder before it is handed to KJHttp with the
            // setRecords.do endpoint and the callback below.
            q keyData = RequestEncoder.encode(serviceRedPacket.toString());
            httpClientRedPacket.c(ApiConstants.RED_PACKAGE_BASE_URL + "setRecords.do", keyData, false, new HttpCallback(PosterActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.d("TAG", "拆红包返回值" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    try {
                        JSONObject messageJSON = (JSONObject) jsonTokener.nextValue();
                        String messageString = messageJSON.getString("message");
                        Boolean resultState = messageJSON.getBoolean("resultState");

                        // A rejected reply whose message is "token失效" logs the user out and
                        // explains that the account is signed in elsewhere; any other rejection
                        // shows the server's message as is.
                        if (!resultState.booleanValue()) {
                            if ("token失效".equals(messageString)) {
                                MyApplication.getInstance().logout();
                                ToastUtils.showToast(PosterActivity.this, "您的账号在其它设备登录");
                            } else {
                                ToastUtils.showToast(PosterActivity.this, messageString);
                            }

                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(PosterActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送专属红包记录
     */
    public void submitExclusiveRecord() {
        String token = MyApplication.getInstance().preferences.getString("Token", "");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        Double money = Double.parseDouble(decimalFormat.format(properMoney));
        KJHttp httpClientRedPacket = new KJHttp();
        JSONObject serviceRedPacket = new JSONObject();
        try {
            serviceRedPacket.put("advertiseId", advertiseId);
            serviceRedPacket.put("token", token);
            serviceRedPacket.put("money", money);
            serviceRedPacket.put("type", 2);//2专属红包领取记录
            q keyData = RequestEncoder.encode(serviceRedPacket.toString());
            httpClientRedPacket.c(ApiConstants.RED_PACKAGE_BASE_URL + "setRecords.do", keyData, false, new HttpCallback(PosterActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("json", "专属红包记录返回值" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    try {
                        JSONObject messageJSON = (JSONObject) jsonTokener.nextValue();
                        String messageString = messageJSON.getString("message");
                        Boolean resultState = messageJSON.getBoolean("resultState");

                        // exclusiveClaimed is set before the dialog appears so a later
                        // share-success dialog no longer offers the exclusive banner.
                        if (resultState.booleanValue()) {
                            exclusiveClaimed = 1;
                            showExclusiveOpenDialog();
                            Log.e("exclusive", "已成功领取专属" + exclusiveClaimed);
                        }
                        // The server message is shown whether or not the claim was accepted.
                        Toast.makeText(PosterActivity.this, messageString, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(PosterActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送分享记录
     */
    public void submitShareRecord() {
        String token = MyApplication.getInstance().preferences.getString("Token", "");
        KJHttp httpClientShare = new KJHttp();
        JSONObject serviceShare = new JSONObject();
        try {
            serviceShare.put("advertiseId", advertiseId);
            serviceShare.put("token", token);
            q keyData = RequestEncoder.encode(serviceShare.toString());
            httpClientShare.c(ApiConstants.RED_PACKAGE_BASE_URL + "insertShare.do", keyData, false, new HttpCallback(PosterActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("json", "分享红包返回值" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    try {
                        JSONObject messageJSON = (JSONObject) jsonTokener.nextValue();
                        String messageString = messageJSON.getString("message");
                        Boolean resultState = messageJSON.getBoolean("resultState");

                        if (resultState.booleanValue()) {
                            shareRewarded = 1;
                            // The loading dialog is shown and dismissed around building the
                            // success dialog, all on the same callback.
                            LoadingDialog.show(PosterActivity.this);
                            showShareSucceedDialog();
                            LoadingDialog.dismiss();
                        } else if ("token失效".equals(messageString)) {
                            MyApplication.getInstance().logout();
                            ToastUtils.showToast(PosterActivity.this, "您的账号在其它设备登录");
                        } else {
                            ToastUtils.showToast(PosterActivity.this, messageString);
                        }
                    } catch (Exception e) {
                        // Unlike the other requests, a reply that cannot be parsed here shows the
                        // data_error string.
                        ToastUtils.showToast(PosterActivity.this, getString(R.string.data_error));
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(PosterActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取分享内容
     */
    public void fetchShareContent() {

        KJHttp httpClient = new KJHttp();

        JSONObject service = new JSONObject();
        try {
            service.put("advertiseId", advertiseId);
            Log.e("advertiseId", "分享红包内容advertiseId" + advertiseId);
            q keyData = RequestEncoder.encode(service.toString());
            httpClient.c(ApiConstants.RED_PACKAGE_BASE_URL + "getShareContent.do", keyData, false, new HttpCallback(PosterActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.e("json", "分享红包返回值" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    try {
                        JSONObject messageJSON = (JSONObject) jsonTokener.nextValue();

                        String messageString = messageJSON.getString("message");
                        Boolean resultState = messageJSON.getBoolean("resultState");
                        // resultBody is read before resultState is checked, so a reply without
                        // that object goes to the empty catch and no fields are set.
                        JSONObject result = messageJSON.getJSONObject("resultBody");
                        if (resultState.booleanValue()) {
                            result.getString("id");
                            shareTitle = result.getString("shareTitle");
                            shareContent = result.getString("shareContent");
                            shareContentPic = result.getString("shareContentPic");
                            shareUrl = result.getString("shareURL");
                            Log.e("TAG", "红包分享链接" + shareUrl);
                        }

                        Toast.makeText(PosterActivity.this, messageString, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    Toast.makeText(PosterActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * One-time guide dialog opened from showRedPacketDialog; the exclusive hint images and the
     * properTitle picture appear only when properTitle holds a URL, and both buttons just close
     * it.
     */
    public void showGuideDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.posterguide, null);

        RoundAngleImageView imgGuide = (RoundAngleImageView) popView.findViewById(R.id.btn_guide);

        ImageView guideBank = (ImageView) popView.findViewById(R.id.btn_guide_bank);
        ImageView zhuanshu = (ImageView) popView.findViewById(R.id.zhuanshu);
        ImageView shangjia = (ImageView) popView.findViewById(R.id.shangjia);
        ImageView xiangxia = (ImageView) popView.findViewById(R.id.xiangxia);
        if (!properTitle.equals("") && !properTitle.equals("null") && !properTitle.equals(null)) {
            zhuanshu.setVisibility(View.VISIBLE);
            shangjia.setVisibility(View.VISIBLE);
            xiangxia.setVisibility(View.VISIBLE);
            imgGuide.setVisibility(View.VISIBLE);
            Picasso.with(this).load(properTitle).into(imgGuide);
        }

        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(popView);
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        imgGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.dismiss();

            }
        });
        guideBank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.dismiss();

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes with RESULT_OK like the dialog buttons; repeats of a held
        // key and all other keys return false and are treated as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Pager adapter over pictureUrls; each page is a full-bleed ImageView created on demand and
     * removed again when the pager drops it.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = new ImageView(PosterActivity.this);
            // Images load through the application's image loader with its failure options, and
            // FIT_XY stretches each picture to fill the page.
            MyApplication.imageLoader.displayImage(pictureUrls.get(position), imageView, MyApplication.failImageOptions);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
