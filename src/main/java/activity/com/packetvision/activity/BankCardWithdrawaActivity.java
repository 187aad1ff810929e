/*
 * Withdrawal screen: initView binds the title bar, card row, amount texts and button, and initData
 * wires the back icon and the card row. Tapping the card row opens BankSelectActivity to pick a
 * card, and the back icon closes this screen.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 银行卡提现界面
 */
public class BankCardWithdrawaActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private ImageView leftImage;
    private TextView titleText;
    private TextView rightTitleText;
    private Intent intent;
    private LinearLayout bankCardSelector;
    private ImageView bankIcon;
    private TextView bankNameText;
    private TextView bankNumberText;
    private TextView moneyText;
    private TextView totalMoneyText;
    private Button withdrawButton;

    private int maxAmount = 200;
    private int minAmount = 200;

    @Override
    protected void initView() {
        // Views are looked up right after the layout is set, so initData can attach listeners to
        // them.
        setContentView(R.layout.activity_bank_card_withdrawa);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightTitleText = (TextView) findViewById(R.id.iv_title_rightimage);
        titleText.setText("提现");

        bankCardSelector = (LinearLayout) findViewById(R.id.ll_select_bankcard);
        bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankNumberText = (TextView) findViewById(R.id.tv_bank_number);
        moneyText = (TextView) findViewById(R.id.tv_money);
        totalMoneyText = (TextView) findViewById(R.id.tv_totle_money);
        withdrawButton = (Button) findViewById(R.id.bt_withdraw);

    }

    @Override
    protected void initData() {
        // One Intent is reused; each click calls setClass on it before starting the target
        // activity.
        intent = new Intent();
        leftImage.setOnClickListener(this);
        bankCardSelector.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the card row have this listener, so other ids never reach here.
        switch (v.getId()){
            case R.id.iv_title_leftimage:
                finish();
                break;
            case R.id.ll_select_bankcard:
                intent.setClass(BankCardWithdrawaActivity.this,BankSelectActivity.class);
                startActivity(intent);
                break;
        }
    }
}
