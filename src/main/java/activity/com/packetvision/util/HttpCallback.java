/*
 * Turns the superclass's two a(...) callbacks into the overridable hooks onSuccess and onFailure.
 * Both a methods are final, so subclasses override only the hooks.
 */
package activity.com.packetvision.util;

import android.content.Context;

import org.kymjs.kjframe.c.m;

/**
 * 请求回调：成功交给 onSuccess(String)，失败交给 onFailure(Throwable, int, String)
 */
public class HttpCallback extends m {

	protected Context context;

	public HttpCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void a(String t) {
		onSuccess(t);
	}

	@Override
	public final void a(int errorNo, String strMsg) {
		// For example, code 404 with text "Not Found" produces an Exception whose message is "404:
		// Not Found".
		onFailure(new Exception(errorNo + ": " + strMsg), errorNo, strMsg);
	}

	public void onSuccess(String t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
