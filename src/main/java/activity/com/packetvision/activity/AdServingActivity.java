/*
 * Lists an advertiser's placements or, when started with a non-zero "Id" extra, the claim records
 * of one placement, both in the same ListView. initView reads the extra and picks the title.
 * initData builds a JSON body with the stored Token (plus Id in detail mode) and passes it,
 * encoded, to KJHttp with the AdvThrowInfo or AdvThrowDetails URL and an HttpCallback. onSuccess
 * hands the reply to show, which parses it into the matching model and adapter. Tapping a row in
 * list mode starts this same activity with that row's Id, so one class serves both levels.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.adpter.AdvThrowDetailsAdapter;
import activity.com.packetvision.adpter.AdvThrowInfoAdapter;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.AdvThrowDetails;
import activity.com.packetvision.domin.AdvThrowInfor;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.ToastUtils;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;

/**
 * 广告投放：广告商投放的广告；带广告 Id 启动时为该广告的投放详情（领取人）
 */
public class AdServingActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private ListView listView;
    private int advId;
    private AdvThrowInfor infor;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ad_serving);
        backImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        listView = (ListView) findViewById(R.id.lv_ad_serving);
        // 0 is the default when no Id extra is present and selects list mode; every later branch
        // tests advId against 0.
        advId = getIntent().getIntExtra("Id", 0);
        titleText.setText(advId == 0 ? "广告投放" : "投放详情");
    }

    @Override
    protected void initData() {
        JSONObject json = new JSONObject();
        try {
            json.put("Token", MyApplication.getInstance().preferences.getString("Token", ""));
            if (advId != 0) {
                json.put("Id", advId);
            }
            new KJHttp().c(ApiConstants.ADVERTISEMENT_API_BASE_URL + (advId == 0 ? "AdvThrowInfo" : "AdvThrowDetails"),
                    RequestEncoder.encode(json.toString()), false, new HttpCallback(this) {
                        @Override
                        public void onSuccess(String t) {
                            try {
                                show(t);
                            } catch (Exception e) {
                                ToastUtils.showToast(AdServingActivity.this, getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                            ToastUtils.showToast(AdServingActivity.this, getString(R.string.net_error));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.net_error));
        }
    }

    /**
     * Both branches set ok, message and count so the toast logic below is shared; count is 0
     * whenever the reply failed.
     */
    private void show(String t) {
        boolean ok;
        String message;
        int count;
        if (advId == 0) {
            // Kept in a field because the item click handler reads row Ids from its list.
            infor = MyApplication.gson.fromJson(t, AdvThrowInfor.class);
            ok = infor.resultState;
            message = infor.message;
            count = ok ? infor.AdvThrowInforList.size() : 0;
            if (ok) {
                listView.setAdapter(new AdvThrowInfoAdapter(this, infor.AdvThrowInforList));
            }
        } else {
            AdvThrowDetails details = MyApplication.gson.fromJson(t, AdvThrowDetails.class);
            ok = details.resultState;
            message = details.message;
            count = ok ? details.AdvThrowDetailsList.size() : 0;
            if (ok) {
                listView.setAdapter(new AdvThrowDetailsAdapter(this, details.AdvThrowDetailsList));
            }
        }
        // Order matters: an empty success shows the no-data toast, a "token失效" message logs out
        // before showing the other-device notice, and any other failure shows the server's
        // message.
        if (ok && count == 0) {
            ToastUtils.showToast(this, advId == 0 ? "暂无投放的广告" : "暂无领取记录");
        } else if ("token失效".equals(message)) {
            // logout finishes every registered activity, this one included, and starts
            // LoginActivity.
            MyApplication.getInstance().logout();
            ToastUtils.showToast(this, "您的账号在其它设备登录");
        } else if (!ok) {
            ToastUtils.showToast(this, message);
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the list level opens details; rows in detail mode do nothing.
                if (advId == 0) {
                    Intent intent = new Intent(AdServingActivity.this, AdServingActivity.class);
                    intent.putExtra("Id", infor.AdvThrowInforList.get(position).Id);
                    startActivity(intent);
                }
            }
        });
    }
}
