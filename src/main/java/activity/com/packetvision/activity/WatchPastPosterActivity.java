/*
 * Shows one watched advertisement: it plays the media URL in a VideoView when there is one,
 * otherwise it hides the player and shows a back button at once. The content picture is shown in a
 * ViewPager with an optional auto-slide, and an optional link image opens AttachLink in an
 * external viewer with the user id appended. A one-second countdown runnable is started either
 * when the video is prepared or right away when there is no video. onPause and onResume save and
 * restore the playback position.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史的海报的界面
 */
public class WatchPastPosterActivity extends BaseActivity implements View.OnClickListener{
    private TextView posterTitleText;
    private ImageView backImage;
    private ViewPager viewPager;
    private FrameLayout videoContainer;
    private VideoView videoView;
    private TextView countdownText;
    private int playPosition; // 播放当前时长
    private int statusCode;
    private List<String> posterList;
    private ImageView backPosterImage;
    private int position = 0;
    private ImageView adLinkImage;
    private Intent intent;
    private String AdvertiseContentPic;
    private String  AdvertiseContentMedia;
    private String AttachPic;
    private String AttachLink;
    private String userId;
    private MyAdapter pagerAdapter;
    Handler countdownHandler = new Handler();
    /**
     * Runs once a second: it lowers countdown, shows it padded to two digits, and posts itself
     * again while the value stays positive. For example, 10 becomes 09, then 08, down to 00, which
     * is the last repost-free run.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                if (countdown < 10) {
                    countdownText.setText("0" + countdown);
                } else {
                    countdownText.setText("" + countdown);
                }
            }

            if (countdown > 0) {
                countdownHandler.postDelayed(countdownTask, 1000);
            }
        }
    };
    /**
     * onStop sets this to zero, so a pending countdown run drives it negative, skips the text
     * update and does not post itself again.
     */
    private int countdown;

    @Override
    protected void initView() {
        setContentView(R.layout.watchpastposter_activity);
        backImage=(ImageView)findViewById(R.id.iv_title_leftimage);
        backPosterImage = (ImageView) findViewById(R.id.iv_title_leftpics);//backhome
        viewPager = (ViewPager) findViewById(R.id.vp_advertising_pictures);
        adLinkImage = (ImageView) findViewById(R.id.tv_ad_links);//广告的链接图片
        videoView = (VideoView) findViewById(R.id.vv_players);
        videoContainer = (FrameLayout) findViewById(R.id.fl_players);

        AdvertiseContentPic=getIntent().getStringExtra("AdvertiseContentPic");//得到viewpager的图片地址
        AdvertiseContentMedia=getIntent().getStringExtra("AdvertiseContentMedia");
        Log.e("AdvertiseContentPic","收到的pic图片"+AdvertiseContentPic);
        Log.e("AdvertiseContentMedia","收到的meida视频"+AdvertiseContentMedia);
        AttachPic=getIntent().getStringExtra("AttachPic");//得到链接的图片和链接
        AttachLink=getIntent().getStringExtra("AttachLink");
        Log.e("AttachPic","AttachPic"+AttachPic);
        Log.e("AttachLink","AttachLink"+AttachLink);
        //设置图片
        if (!AttachPic.equals("")){
            adLinkImage.setVisibility(View.VISIBLE);
            Picasso.with(WatchPastPosterActivity.this).load(AttachPic).into(adLinkImage);
        }
        // Read now so the link click can append it as the userid query parameter.
        userId = MyApplication.getInstance().preferences.getString("UserId", "");
    }

    @Override
    protected void initListener() {
        posterList = new ArrayList<String>();
        intent=new Intent();
        backImage.setOnClickListener(this);
        backPosterImage.setOnClickListener(this);
        adLinkImage.setOnClickListener(this);
        String url = AdvertiseContentMedia;
        Log.e("url","urlaaa"+url);
        // Also rejects the literal text "null", so a media field that arrives as that string is
        // treated as no video.
        if (!url.equals("") && !url.equals("null") && !url.equals(null)) {
            playVideo(url);
        } else {
            // Without a video the countdown starts at once, the player container collapses, and
            // the alternate back image takes its place.
            countdownHandler.postDelayed(countdownTask, 1000);
            videoContainer.setVisibility(View.GONE);
            backPosterImage.setVisibility(View.VISIBLE);
        }
        // The list always holds exactly one entry here, so the size-greater-than-one check below
        // never starts the auto-slide.
        posterList.add(AdvertiseContentPic);//赋值给每个图片地址
        pagerAdapter = new MyAdapter();
        if (posterList.size() > 0) {
            viewPager.setAdapter(pagerAdapter);
            if (posterList.size() > 1) {
                slideHandler.postDelayed(slideTask, 3000L);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override //页面选择的时候调用
            public void onPageSelected(int position) {
                // Keeps slideIndex in step with manual swipes, so an active auto-slide continues
                // from the page the user chose.
                slideIndex = position;
            }
            @Override//页面滑动中调用
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override//页滑动状态改变时调用
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        //视频播放暂停
        if (videoView != null && videoView.isPlaying()) {
            // Saves the position in milliseconds only when the video is actually playing. onResume
            // acts only if a position greater than zero was saved.
            playPosition = videoView.getCurrentPosition(); // 得到播放位置.
            videoView.pause();
            Log.d("wei", playPosition + "  播放当前时长");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //视频暂停后继续播放
        if (playPosition > 0) {
            Log.d("wei", playPosition + "  继续播放当前时长");
            // Restarts playback and then seeks to the saved position, so the video resumes near
            // the point where it was paused.
            videoView.start();
            videoView.seekTo(playPosition);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        countdown = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_leftimage://返回键
                finish();
                break;
            case R.id.iv_title_leftpics://返回键
                finish();
                break;
            case R.id.tv_ad_links://链接图标
                Log.e("TAG","点了我进入链接");
                // Opened with ACTION_VIEW, so any app that handles the link's scheme may show it.
                String url = AttachLink+"?userid="+userId;
                Log.e("TAG","url观看历史"+url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
        }
    }

    /**
     * Playback and the countdown both start only after the media is prepared, so a slow or failing
     * load never starts the countdown.
     */
    private void playVideo(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                Log.d("wei", videoView.getDuration() + "  播放总时长");
                countdownHandler.postDelayed(countdownTask, 1000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }
    Handler slideHandler = new Handler();
    /**
     * Index of the page shown by the auto-slide. Manual swipes update it through the page
     * listener.
     */
    private int slideIndex = 0;
    //Viewpager的适配器

    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return posterList.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = new ImageView(WatchPastPosterActivity.this);
            MyApplication.imageLoader.displayImage(posterList.get(position), imageView, MyApplication.failImageOptions);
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
    /**
     * Moves to the next page every three seconds and wraps around. With three posters, index 2
     * becomes 3, wraps to 0, and the pager shows the first page.
     */
    Runnable slideTask  = new Runnable() {
        @Override
        public void run() {
            slideIndex++;
            if (slideIndex >= posterList.size()) {
                slideIndex = 0;
            }
            viewPager.setCurrentItem(slideIndex);
            slideHandler.postDelayed(slideTask, 3000L);
        }
    };
}
