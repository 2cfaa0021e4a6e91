/*
 * Tells a listener when a horizontal scroll has stopped and where it stopped. startScrollerTask
 * records the scroll offset and posts mScrollerTask 100 ms later. The task compares the offset
 * again, then either re-arms itself or reports the stop followed by exactly one edge callback.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动停止的横向滚动视图
 */
public class ScrollViewCustom extends HorizontalScrollView {

	// 检查滚动位置的间隔(ms)
	private static final int CHECK_INTERVAL = 100;

	private int mInitialPosition;
	private OnScrollStopListner mListener = null;
	private Runnable mScrollerTask = null;

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollerTask = new Runnable() {
			public void run() {
				int newPosition = getScrollX();
				if (mInitialPosition != newPosition) {
					// 仍在滚动，继续检查
					startScrollerTask();
				} else if (mListener != null) {
					mListener.onScrollStoped();
					if (newPosition <= 0) {
						mListener.onScrollToLeftEdge();
					} else if (getChildCount() > 0 && newPosition + getWidth() >= getChildAt(0).getWidth()) {
						mListener.onScrollToRightEdge();
					} else {
						mListener.onScrollToMiddle();
					}
				}
			}
		};
	}

	/**
	 * 开始检查滚动位置，直到滚动停止
	 */
	public void startScrollerTask() {
		mInitialPosition = getScrollX();
		postDelayed(mScrollerTask, CHECK_INTERVAL);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		mListener = listener;
	}

	/**
	 * 滚动停止回调
	 */
	public interface OnScrollStopListner {
		void onScrollToLeftEdge();
		void onScrollToRightEdge();
		void onScrollToMiddle();
		void onScrollStoped();
	}
}
