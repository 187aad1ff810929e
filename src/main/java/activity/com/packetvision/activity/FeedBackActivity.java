/*
 * Collects free-text feedback and submits it for the stored user. initView binds the title bar,
 * text box and submit button, and initListener makes this activity the click handler. onClick
 * either closes the screen or, once the input is non-blank, calls submitFeedback. That method
 * builds a JSON object holding the content and the numeric user id, encodes it through
 * RequestEncoder and hands it to KJHttp with an HttpCallback. The screen closes only when the
 * reply has resultState true; otherwise the server's message is shown and the text stays for
 * another try.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.HttpCallback;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * 意见反馈界面
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftImage;
    private RelativeLayout titleLayout;
    private TextView titleText, rightImage;
    private EditText feedbackEdit;
    private Button submitButton;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_feed_back);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightImage = (TextView) findViewById(R.id.iv_title_rightimage);
        titleText.setText("意见反馈");
        feedbackEdit = (EditText) findViewById(R.id.et_feedback_detail);
        submitButton = (Button) findViewById(R.id.bt_feedback);
    }

    @Override
    protected void initListener() {
        // Only the back arrow and the submit button get listeners; the right-hand title view is
        // bound but has none.
        leftImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_leftimage:
                finish();
                break;
            case R.id.bt_feedback:
                // Trimming first means input made only of spaces or newlines counts as empty and
                // shows the prompt instead of sending.
                if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim()) || " ".equals(feedbackEdit.getText().toString().trim())) {
                    Toast.makeText(this, "请输入您要提交的内容", Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback();
                }
                break;
        }

    }

    public void submitFeedback() {
        // The untrimmed text is what gets sent, so any leading or trailing whitespace the user
        // typed is kept.
        String content = feedbackEdit.getText().toString();
        // The id is stored as a string and parsed below; with no stored id the empty default makes
        // parseInt throw, the outer catch only prints it, and no request goes out.
        String userId = MyApplication.getInstance().preferences.getString("UserId", "");
        KJHttp http = new KJHttp();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("SuggestContent", content);
            jsonParams.put("UserId", Integer.parseInt(userId));
            Log.e("TAG","意见反馈用户ID" +  Integer.parseInt(userId));
            http.c(ApiConstants.USER_API_BASE_URL + "Suggestion", RequestEncoder.encode(jsonParams.toString()), false, new HttpCallback(FeedBackActivity.this) {

                @Override
                public void onSuccess(String data) {
                    Log.d("TAG", "意见返回信息返回值：:" + data);
                    JSONTokener jsonTokener = new JSONTokener(data);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // The reply must be a JSON object with a boolean resultState and a string
                        // message; a missing key or a non-object reply lands in the catch and
                        // shows no toast.
                        Boolean status = jsonObject.getBoolean("resultState");
                        String msg = jsonObject.getString("message");
                        // Success toasts the server message and closes the screen; failure shows
                        // the same kind of message but keeps the typed input.
                        if (status) {
                            Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Failure handling is left entirely to HttpCallback's own onFailure.
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
