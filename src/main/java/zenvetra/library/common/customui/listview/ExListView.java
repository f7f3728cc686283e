/*
 * Adds pull-down refresh and pull-up load to a ListView by growing a header and a footer view
 * while the finger drags, then deciding what to do on release. onTouchEvent measures the drag
 * distance from the down point and sizes the header or footer. On release, resetRun either calls
 * the ExListViewListener or starts a Scroller animation, and computeScroll applies that animation
 * frame by frame. The view catches scroll events itself to track the item count, and passes them
 * on to any listener set through setOnScrollListener.
 */
package zenvetra.library.common.customui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 *
 *<br>下拉刷新事件实现
 *
 */
public class ExListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is in progress. The value is not updated on ACTION_MOVE, so each move
	 * measures the distance from the down point, not from the previous move.
	 */
	private float _lastY;//记录上一次的坐标
	private Scroller _scroller;//使用一个滚动器来获取动画
	/**
	 * The caller's listener; the list's own scroll listener is always this object.
	 */
	private OnScrollListener _scrollListener;//滚动事件
	private ExListViewListener _notify;//下拉刷新事件
	private ExListViewHead _headView;
	private ExListViewFoot _footView;
	/**
	 * Item count from the last onScroll call, used to tell when the last row is visible.
	 */
	private int _totalItem;
	
	public ExListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public ExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public ExListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event never reached this method.
		if(_lastY == -1)_lastY = ev.getRawY();
		// While a reset animation runs, dragging does not resize the header or footer.
		if(!_scroller.isFinished())//正在动画
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {//如果点击按下
		case MotionEvent.ACTION_DOWN:
			_lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateHeadHeight(ev.getRawY());
			updateFootView(ev.getRawY());
			break;
		// Every action other than down and move, such as up or cancel, ends the gesture.
		default://手指抬起的操作
			_lastY = -1;
			resetRun();
			break;
		}
		return super.onTouchEvent(ev);
	}
	

	private void initWithContext(Context context) {
		// Calls super because the overridden setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		_lastY = -1;
		_headView = new ExListViewHead(context);
		_headView.useHeadContent();
		_footView = new ExListViewFoot(context);
		_footView.useFootContent();
		addHeaderView(_headView);
		addFooterView(_footView);
		_scroller = new Scroller(context, new DecelerateInterpolator());
	}
	
	private void updateHeadHeight(float currentY){
		float deltaY = currentY - _lastY;//下拉需要改变的长度
		// Example: a down at y 300 and a move to 360 give 60, so the header opens to 60 pixels.
		// Any upward drag, or a list not scrolled to the top, collapses it to 0.
		if(getFirstVisiblePosition() == 0 && deltaY > 0)
			_headView.setVisiableHeight((int)deltaY);
		else
			_headView.setVisiableHeight(0);
	}
	
	private void updateFootView(float currentY)
	{
		float deltaY = _lastY - currentY;
		// Opens only when the last row is visible and the finger moved up; unlike the header,
		// there is no collapse branch here.
		if(getLastVisiblePosition() == _totalItem - 1 && deltaY > 0)
			_footView.setVisiableHeight((int)deltaY);
	}
	
	private void resetRun()
	{
		// Checked in order: a header past its threshold wins over the footer, and otherwise any
		// partly open view is animated closed. When a listener is set, nothing here animates the
		// view back.
		if(_headView.needUpdate())
		{//具备更新条件
			if(_notify != null)_notify.onHeadRefresh();
			else resetHead();
		}else if(_footView.needLoad())
		{
			if(_notify != null)_notify.onFootLoad();
			else resetFoot();
		}else if(_headView.getVisiableHeight() > 0)
			resetHead();
		else if(_footView.getVisiableHeight() > 0)
			resetFoot();
	}
	
	@Override
	public void computeScroll() {
		if(_scroller.computeScrollOffset())
		{
			// The scroller carries one value, so the header takes it when open and the footer only
			// otherwise.
			if(_headView.getVisiableHeight() > 0)
				_headView.setVisiableHeight(_scroller.getCurrY());
			else if(_footView.getVisiableHeight() > 0)
				_footView.setVisiableHeight(_scroller.getCurrY());
			// Requests another frame so computeScroll runs again until the scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}
	
	public void resetHead() {
		// Animates from the current height down to 0 over 800 ms.
		_scroller.startScroll(0, _headView.getVisiableHeight(), 0, -_headView.getVisiableHeight(), 800);
        invalidate();
	}
	
	public void resetFoot() {
		_scroller.startScroll(0, _footView.getVisiableHeight(), 0, -_footView.getVisiableHeight(), 800);
        invalidate();
	}
	
	public void showHead(String content,int minHead) {
		// 0 falls back to the header's threshold. Example: at height 120 with threshold 48 the
		// delta is -72, so the header settles at 48; a smaller current height grows up to minHead
		// instead.
		if(minHead == 0)minHead = _headView.getMinUpdateHeight();
		_headView.setContent(content);
		_scroller.startScroll(0, _headView.getVisiableHeight(), 0, -(_headView.getVisiableHeight() - minHead), 800);
        invalidate();
	}
	
	public void showFoot(String content,int minFoot) {
		if(minFoot == 0)minFoot = _footView.getMinLoadHeight();
		_footView.setContent(content);
		_scroller.startScroll(0, _footView.getVisiableHeight(), 0, -(_footView.getVisiableHeight() - minFoot), 800);
        invalidate();
	}
	
	public void setExListViewListener(ExListViewListener ls)
	{
		_notify = ls;
	}
	
	/**
	 * Stores the listener instead of replacing this view's own, so onScroll keeps tracking the
	 * item count.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		_scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(_scrollListener != null)_scrollListener.onScrollStateChanged(view, scrollState);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		_totalItem = totalItemCount;
		// Collapses the footer once at least two rows lie below the visible ones, e.g. first 0
		// plus 5 visible is less than 10 - 1.
		if(firstVisibleItem + visibleItemCount < _totalItem-1)
			_footView.setVisiableHeight(0);
		if(_scrollListener != null)
			_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	
	/**
	 * Called on finger release when the header or footer has passed its threshold.
	 */
	public interface ExListViewListener
	{
		public void onHeadRefresh();
		public void onFootLoad();
	}

}
