/*
 * Loads the link from the "properLink" intent extra into a WebView, using BaseActivity's initView,
 * initData and initListener hooks in that order. Every way of leaving the page (the title-bar back
 * icon, the back key, or any other finish() call) goes through the overridden finish, which first
 * sends message 999 to PosterActivity's static handler when that handler is set.
 */
package activity.com.packetvision.webview;

import activity.com.packetvision.R;
import activity.com.packetvision.activity.PosterActivity;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.AppUtils;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 打开广告的第三方链接；离开时通知海报页显示专属红包
 */
public class ThirdWebViewActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private WebView webView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_third_webview);
        backImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        webView = (WebView) findViewById(R.id.wv_third);
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.app_name));
        AppUtils.configureWebView(webView);
        String properLink = getIntent().getStringExtra("properLink");
        // Without the extra, the WebView stays blank.
        if (properLink != null) {
            webView.loadUrl(properLink);
        }
    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish, so leaving through the icon also sends the message to
                // PosterActivity.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes straight to finish, so WebView history is never walked back.
        finish();
    }

    @Override
    public void finish() {
        // The message is skipped when PosterActivity's handler is null.
        if (PosterActivity.messageHandler != null) {
            PosterActivity.messageHandler.sendEmptyMessage(999);
        }
        super.finish();
    }
}
