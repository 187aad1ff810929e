/*
 * Shows a title bar with a back arrow, the app name from resources and the installed version name
 * read from PackageManager. BaseActivity runs initView, initData and initListener in that order,
 * so the views found here exist before text or listeners are set.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们：应用名和版本号
 */
public class AboutUsActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private TextView nameText;
    private TextView versionText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        backImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        nameText = (TextView) findViewById(R.id.tv_app_name);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void initData() {
        titleText.setText("关于我们");
        nameText.setText(getString(R.string.app_name));
        // If the package lookup throws, the version label keeps its layout text.
        try {
            versionText.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
