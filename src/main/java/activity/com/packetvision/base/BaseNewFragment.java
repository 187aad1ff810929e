package activity.com.packetvision.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载的Fragment：视图建好且对用户可见时调用 lazyLoad()
 */
public abstract class BaseNewFragment extends Fragment {

	protected View rootView;
	private boolean viewCreated;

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
		initViews();
		viewCreated = true;
		if (getUserVisibleHint()) {
			lazyLoad();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && viewCreated) {
			lazyLoad();
		}
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}
}
