/*
 * Card picker for withdrawal: lists cards through BankSelectAdapter over bankList, which starts
 * empty here. The back icon closes the screen and the plus icon opens AddBankcardDetailActivity.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.adpter.BankSelectAdapter;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.IndexLogo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现界面中 选择银行卡界面
 */
public class BankSelectActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout titleBar;
    private ImageView leftImage;
    private TextView titleText;
    private ImageView rightImage;
    private Intent intent;
    private ListView bankListView;
    private List<IndexLogo> bankList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bank_select);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightImage = (ImageView) findViewById(R.id.iv_title_rightimage);
        // The title reads "提现" (withdraw), matching the screen that opens this picker.
        titleText.setText("提现");
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.mipmap.addicon);
        bankListView = (ListView) findViewById(R.id.lv_bank_manage);


    }

    @Override
    protected void initData() {
        // A single Intent is reused; onClick sets its target class before each startActivity.
        intent = new Intent();
        leftImage.setOnClickListener(this);

        rightImage.setOnClickListener(this);

        BankSelectAdapter adapter = new BankSelectAdapter(this,bankList);
        bankListView.setAdapter(adapter);
        // Notified immediately after setAdapter, while bankList is still empty.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Both title icons share this activity as their listener, so the view id picks the action.
        switch (v.getId()){
            case R.id.iv_title_leftimage:
                finish();
                break;
            case R.id.iv_title_rightimage:
                intent.setClass(BankSelectActivity.this,AddBankcardDetailActivity.class);
                startActivity(intent);
                break;
        }
    }
}
