/*
 * Shows the opened red packet layout; its only control, the open_bank button, closes the page with
 * finish. BaseActivity runs initView before initListener, so the button exists when the handler is
 * attached.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;

import android.view.View;
import android.widget.Button;

/**
 * 拆开的红包
 */
public class OpenRedActivity extends BaseActivity {

    private Button backButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dialog_openred);
        backButton = (Button) findViewById(R.id.open_bank);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
