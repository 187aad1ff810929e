/*
 * Exposes XListView-style methods on top of AutoListView. setXListViewListener sends
 * AutoListView's refresh and load callbacks to one listener, and the stop and refresh-time methods
 * map onto AutoListView's completion calls. pullLoadEnable records whether loading more is
 * allowed, so that setXListViewListener can apply a disabled state again whenever it is called.
 */
package activity.com.packetvision.view;

import activity.com.packetvision.ui.AutoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 下拉刷新、上拉加载更多的列表，建在 AutoListView 之上
 */
public class XListView extends AutoListView {

	/**
	 * Defaults to true, so loading more is on until setPullLoadEnable(false) is called.
	 */
	private boolean pullLoadEnable = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 头部、底部不是数据条目：点它们不回调 onItemClick（界面按 position - 1 取数据）
	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v, null, false);
	}

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v, null, false);
	}

	/**
	 * A single listener receives both the pull-down refresh and the load-more callbacks.
	 */
	public interface OnXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Adds an onXScrolling callback to the standard scroll listener callbacks.
	 */
	public interface XListViewScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	/** 下拉刷新一直开着（调用方只开启它） */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		this.pullLoadEnable = enable;
		if (enable) {
			// Enabling only calls setIsLoadFull(false); it does not call setLoadEnable(true).
			setIsLoadFull(false);
		} else {
			// 去掉底部，不再加载更多
			setLoadEnable(false);
		}
	}

	public void setXListViewListener(final OnXListViewListener listener) {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
		setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				listener.onLoadMore();
			}
		});
		// setLoadEnable(false) is repeated here in case setPullLoadEnable(false) came before the
		// listeners were set.
		if (!pullLoadEnable) {
			setLoadEnable(false);
		}
	}

	public void stopRefresh() {
		// Ends the refresh through onRefreshCompleteNow without a time, while setRefreshTime
		// passes its time to onRefreshComplete.
		onRefreshCompleteNow();
	}

	public void stopLoadMore() {
		onLoadComplete();
	}

	public void setRefreshTime(String time) {
		onRefreshComplete(time);
	}
}
