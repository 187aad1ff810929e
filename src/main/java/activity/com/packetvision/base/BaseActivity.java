/*
 * Registers each subclass with MyApplication in onCreate and unregisters it in onDestroy, so
 * exitApp can finish it. onCreate then runs initView, initData and initListener in that fixed
 * order.
 */
package activity.com.packetvision.base;

import activity.com.packetvision.MyApplication;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 设置布局、查找控件 */
	protected void initView() {
	}

	protected void initData() {
	}

	protected void initListener() {
	}
}
