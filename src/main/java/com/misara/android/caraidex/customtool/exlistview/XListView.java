package com.misara.android.caraidex.customtool.exlistview;

import android.content.Context;
import android.util.AttributeSet;

import zenvetra.library.common.customui.listview.ExListView;

/**
 * Pull-to-refresh list under the XListView names, on the library's ExListView (its head view is
 * list position 0). A released pull keeps the head open until stopRefresh.
 */
public class XListView extends ExListView {
	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	private IXListViewListener _listener;
	private boolean _pullRefresh = true;
	private boolean _pullLoad = true;
	private String _refreshTime = "";

	private ExListView.ExListViewListener _exListener = new ExListView.ExListViewListener() {
		@Override
		public void onHeadRefresh() {
			if (_pullRefresh && _listener != null) {
				showHead(_refreshTime.length() == 0 ? "正在刷新..." : "正在刷新... 上次更新:" + _refreshTime, 0);
				_listener.onRefresh();
			} else {
				resetHead();
			}
		}

		@Override
		public void onFootLoad() {
			if (_pullLoad && _listener != null) {
				showFoot("正在加载...", 0);
				_listener.onLoadMore();
			} else {
				resetFoot();
			}
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setExListViewListener(_exListener);
	}

	public void setPullRefreshEnable(boolean enable) {
		_pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		_pullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		_listener = listener;
	}

	public void stopRefresh() {
		resetHead();
	}

	/** Shown in the head on the next refresh. */
	public void setRefreshTime(String time) {
		_refreshTime = time;
	}
}
