/*
 * Bank card management screen: lists cards through BankManageAdapter over bankList, which starts
 * empty here. The plus icon opens AddBankcardDetailActivity. A long press on a card shows a popup
 * from the bottom of the list and dims the window to 0.3 alpha. Dismissing the popup restores full
 * alpha through its dismiss listener. The popupWindow field tracks the popup: the first long press
 * builds it, and its two buttons dismiss it and null the field so the next long press builds it
 * anew.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.adpter.BankManageAdapter;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.IndexLogo;
import activity.com.packetvision.util.AppUtils;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡管理界面
 */
public class BankManageActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private ImageView leftImage;
    private TextView titleText;
    private ImageView rightImage;
    private Intent intent;
    private ListView bankListView;
    private List<IndexLogo> bankList = new ArrayList<>();

    /**
     * Null until the first long press, and set back to null by either popup button.
     */
    private PopupWindow popupWindow;



    @Override
    protected void initView() {
        setContentView(R.layout.activity_bank_manage);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightImage = (ImageView) findViewById(R.id.iv_title_rightimage);
        titleText.setText("银行卡管理");
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.mipmap.addicon);
        bankListView = (ListView) findViewById(R.id.lv_bank_manage);


    }

    @Override
    protected void initData() {
        intent = new Intent();

        BankManageAdapter adapter = new BankManageAdapter(this,bankList);
        bankListView.setAdapter(adapter);
        // Notified right after setAdapter; the list it shows is the empty bankList.
        adapter.notifyDataSetChanged();

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(BankManageActivity.this,AddBankcardDetailActivity.class);
                startActivity(intent);

            }
        });

        bankListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // With no popup, togglePopup builds one. With one still held, for example after an
                // outside-touch dismissal, it only dismisses it, and the same instance is shown
                // again below.
                togglePopup(position);
                popupWindow.setAnimationStyle(R.style.post_popupwindow_anim);
                // The negative y offset lifts the popup above the list's bottom edge by 113 dp
                // (via AppUtils.dpToPx) plus one pixel.
                popupWindow.showAsDropDown(bankListView, 0, -AppUtils.dpToPx(113)-1);
                dimWindowAlpha();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

    }

    private void togglePopup(int position){
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            createPopup(position);
        }
    }

    private void createPopup(final int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_post_selection, null);
        // The final true makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });
        // A background drawable is set together with outside-touchable so a touch outside closes
        // the popup. That path calls onDismiss but leaves popupWindow non-null.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        TextView lianJieFaBu = (TextView) contentView.findViewById(R.id.tv_linkText);
        TextView quXiao = (TextView) contentView.findViewById(R.id.tv_cancle);

        //链接发布
        lianJieFaBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Nulling the field after dismiss makes the next long press create a fresh popup.
                popupWindow = null;

            }
        });

        //取消
        quXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

    }

    protected void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full opacity undoes dimWindowAlpha; it is called from the popup's dismiss listener.
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    protected void dimWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is up; only the dismiss listener resets
        // it.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

}
