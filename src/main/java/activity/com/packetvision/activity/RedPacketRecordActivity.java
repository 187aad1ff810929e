/*
 * Shows the signed-in user's red packet records in a ListView. initData calls requestRecords,
 * which encodes a body holding the stored token and passes it to KJHttp with the getRecords.do
 * URL. On success, Gson parses the resultBody array into the records field, and the inner
 * RecordAdapter reads that field directly for every row. The adapter is set only after records is
 * filled, so getCount never sees a null list.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.Banks;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;

import java.util.List;

/**
 * 红包记录
 */
public class RedPacketRecordActivity extends BaseActivity {

    /** 记录类型：1 广告红包，2 专属红包，3 邀请红包，4 注册红包 */
    private static final String[] TYPES = {"", "广告红包", "专属红包", "邀请红包", "注册红包"};

    private ImageView backImage;
    private TextView titleText;
    private ListView listView;
    /**
     * Null until the first successful reply; each reply replaces it and installs a new adapter.
     */
    private List<Banks> records;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_red_packet_record);
        backImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        listView = (ListView) findViewById(R.id.lv_red_packet_record);
        titleText.setText("红包记录");
    }

    @Override
    protected void initData() {
        requestRecords();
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

    /** 红包记录列表 */
    public void requestRecords() {
        JSONObject json = new JSONObject();
        try {
            // This endpoint takes the key in lowercase, unlike the "Token" key AdServingActivity
            // sends.
            json.put("token", MyApplication.getInstance().preferences.getString("Token", ""));
            new KJHttp().c(ApiConstants.RED_PACKAGE_BASE_URL + "getRecords.do", RequestEncoder.encode(json.toString()), false,
                    new HttpCallback(this) {
                        @Override
                        public void onSuccess(String t) {
                            try {
                                JSONObject object = new JSONObject(t);
                                // getString throws if message is absent, so such a reply falls to
                                // the data-error toast even when resultState is true.
                                String message = object.getString("message");
                                if (object.getBoolean("resultState")) {
                                    records = MyApplication.gson.fromJson(object.getJSONArray("resultBody").toString(),
                                            new TypeToken<List<Banks>>() {}.getType());
                                    listView.setAdapter(new RecordAdapter());
                                    // An empty list still gets an adapter, so any old rows are
                                    // cleared before the no-records toast.
                                    if (records.isEmpty()) {
                                        ToastUtils.showToast(RedPacketRecordActivity.this, "暂无红包记录");
                                    }
                                } else if ("token失效".equals(message)) {
                                    MyApplication.getInstance().logout();
                                    ToastUtils.showToast(RedPacketRecordActivity.this, "您的账号在其它设备登录");
                                } else {
                                    ToastUtils.showToast(RedPacketRecordActivity.this, message);
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast(RedPacketRecordActivity.this, getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                            ToastUtils.showToast(RedPacketRecordActivity.this, getString(R.string.net_error));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.net_error));
        }
    }

    class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and every field below is rewritten, so no
            // value from a previous row survives.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_red_packet_record, parent, false);
            }
            Banks record = records.get(position);
            MyApplication.imageLoader.displayImage(record.getAdvertiseLogo(),
                    (ImageView) convertView.findViewById(R.id.iv_record_logo), MyApplication.failImageOptions);
            ((TextView) convertView.findViewById(R.id.tv_record_title)).setText(record.getAdvertiseTitle());
            // Only the text between the parentheses of the creation time is passed on to
            // formatDate.
            String date = StringUtils.substringBetween(record.getCreateTime(), "(", ")");
            // The bounds check maps 1 to 4 to labels and anything else to "": type 3 gives
            // TYPES[3], while 0 or 7 gives an empty label.
            String type = record.getType() > 0 && record.getType() < TYPES.length ? TYPES[record.getType()] : "";
            ((TextView) convertView.findViewById(R.id.tv_record_time)).setText(type + "  " + StringUtils.formatDate("yyyy-MM-dd HH:mm", date));
            ((TextView) convertView.findViewById(R.id.tv_record_money)).setText(String.format("+%.2f元", record.getMoney()));
            return convertView;
        }
    }
}
