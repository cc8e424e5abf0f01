package com.bririlin.bibicargo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header row and a footer row, so the data rows start at position 1. Pulling
 * down past the header refreshes; reaching the footer loads the next page while more can load.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 10;
	private final TextView header;
	private final TextView footer;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private float startY = -1;
	private boolean refreshing;
	private boolean loading;
	private boolean loadFull = true;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context, "下拉刷新");
		footer = row(context, "已全部加載");
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 24, 0, 24);
		row.setText(text);
		return row;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	public void onLoadComplete() {
		loading = false;
	}

	/**
	 * The rows held after a page arrived, 0 for an empty page. More can load only while that is
	 * a positive multiple of the page size.
	 */
	public void setResultSize(int resultSize) {
		loadFull = resultSize <= 0 || resultSize % PAGE_SIZE != 0;
		footer.setText(loadFull ? "已全部加載" : "上拉加載更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pull = 60 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				header.setText(ev.getY() - startY > pull ? "鬆開刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && !refreshing && ev.getY() - startY > pull && onRefreshListener != null) {
				refreshing = true;
				header.setText("正在刷新…");
				onRefreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& !loadFull && !loading && !refreshing && onLoadListener != null) {
			loading = true;
			footer.setText("加載中…");
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
