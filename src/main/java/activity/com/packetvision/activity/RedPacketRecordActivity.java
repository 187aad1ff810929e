package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 红包记录
 */
public class RedPacketRecordActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private ListView listView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_red_packet_record);
        backImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        listView = (ListView) findViewById(R.id.lv_red_packet_record);
        titleText.setText("红包记录");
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
