/*
 * onCreateView asks the subclass for its view through inflateView and detaches it from any earlier
 * parent. It then runs initViews and lazyLoad and returns the view.
 */
package activity.com.packetvision.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：建好视图后调用 initViews()、lazyLoad()
 */
public abstract class BaseNewFragment extends Fragment {

	protected View rootView;

	protected abstract View inflateView(LayoutInflater inflater);

	protected void initViews() {
	}

	protected void lazyLoad() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateView(inflater);
		// rootView 可能被复用，先从旧的父布局移除
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Both hooks run before onCreateView returns, so the view is not yet in the fragment's
		// container.
		initViews();
		lazyLoad();
		return view;
	}
}
