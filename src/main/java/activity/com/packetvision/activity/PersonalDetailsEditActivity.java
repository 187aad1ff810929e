/*
 * Edits one profile field in a single text box and returns the text to the caller. The "Flag"
 * extra, "1" to "6", picks the title, and "1" also switches to a numeric keyboard; "ComeDates"
 * prefills the box. Save returns the text under "EDIT", with the same Flag, only when the text is
 * non-empty; the back image finishes without a result.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.ToastUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 个人信息编辑 */
public class PersonalDetailsEditActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout titleBar;
	private ImageView leftImage;
	private TextView titleText;
	private TextView rightText;
	private EditText editText;
	/**
	 * Expected to be "1" through "6". Any other value keeps the layout's title and is not sent
	 * back on save.
	 */
	private String flag;
	private String value;
	private Intent resultIntent;
	private String comeDates;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal_details_edit);

		titleBar = (RelativeLayout) findViewById(R.id.rl_title);
		leftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightText = (TextView) findViewById(R.id.iv_title_rightimage);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		editText = (EditText) findViewById(R.id.et_edit_information);
	}

	@Override
	protected void initListener() {
		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		resultIntent = new Intent();
		flag = getIntent().getStringExtra("Flag");
		comeDates = getIntent().getStringExtra("ComeDates");
		if ("1".equals(flag)) {
			titleText.setText("年龄");
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if ("2".equals(flag)) {
			titleText.setText("现居地");
		} else if ("3".equals(flag)) {
			titleText.setText("情感情况");
		} else if ("4".equals(flag)) {
			titleText.setText("学历");
		} else if ("5".equals(flag)) {
			titleText.setText("职业");
		} else if ("6".equals(flag)) {
			titleText.setText("月收入");
		}
		editText.setText(comeDates);
		// Places the cursor after the prefilled text so typing appends to it.
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_leftimage:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;

		case R.id.iv_title_rightimage:
			value = editText.getText().toString();
			// Whitespace-only text counts as non-empty here and is returned unchanged.
			if(!TextUtils.isEmpty(value)){
				Bundle bundle = new Bundle();
				bundle.putString("EDIT", value);
				// Sends the incoming flag back so the caller can tell which field the text belongs
				// to; a flag outside "1" to "6" adds no Flag key.
				if ("1".equals(flag)) {
					bundle.putString("Flag", "1");
				} else if ("2".equals(flag)) {
					bundle.putString("Flag", "2");
				} else if ("3".equals(flag)) {
					bundle.putString("Flag", "3");
				} else if ("4".equals(flag)) {
					bundle.putString("Flag", "4");
				} else if ("5".equals(flag)) {
					bundle.putString("Flag", "5");
				} else if ("6".equals(flag)) {
					bundle.putString("Flag", "6");
				} 
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}else{
				ToastUtils.showToast(this,"数据不能为空");
			}
			break;
		}
	}
}
