/*
 * Shows one adapter page at a time. The children form a horizontal strip holding the current
 * position plus up to mSideBuffer positions on each side, and the view scrolls so the current page
 * fills it. setSelection rebuilds the strip: it keeps children still in range, offers dropped ones
 * to the adapter as convertViews, lays the pages out and notifies the indicator. Touch drags the
 * strip with scrollBy; on release it pages, snaps back, or clicks the current page. A main-thread
 * handler turns one page every mTimeSpan ms while auto flow is on; a touch pauses it and the end
 * of the touch restarts it.
 */
package talrivik.com.ui.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件: 一次显示适配器的一页, 左右滑动翻页, 可定时自动翻页。
 * 当前页左右各保留 mSideBuffer 页, 依次横向排开, 用 scrollTo 对准当前页。
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * 翻页回调
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    /**
     * getViewsCount also returns this as the indicator's dot count, so one number sets both the
     * buffer width and the number of dots.
     */
    private int mSideBuffer = 2;
    private int mCurrentAdapterIndex = 0;//当前页的适配器位置
    /**
     * Child i always shows adapter position mFirstAdapterIndex + i; getSelectedView, layoutPages
     * and onScrollChanged rely on this.
     */
    private int mFirstAdapterIndex = 0;//第一个子 View 的适配器位置
    private FlowIndicator mIndicator;
    /**
     * Delay in milliseconds before the first automatic page turn and between later ones.
     */
    private long mTimeSpan = 3000;
    /**
     * Records that the timer should run, so touchEnd and onAttachedToWindow know to re-post it.
     */
    private boolean mAutoFlow = false;
    /**
     * Bound to the main looper because the runnable changes views; every post and removal goes
     * through this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private float mDownX, mLastX;
    /**
     * While true, onLayout skips layoutPages, so a layout pass during a drag does not snap the
     * strip back.
     */
    private boolean mDragging = false;

    private final Runnable mFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // On the last page nothing changes, but the runnable is still re-posted, so the timer
            // keeps ticking.
            if (mAdapter != null && mCurrentAdapterIndex + 1 < mAdapter.getCount()) {
                setSelection(mCurrentAdapterIndex + 1);
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 当前页两侧各保留的页数 (首页传入实际图片张数, 指示器据此画点)
     */
    public void setmSideBuffer(int sideBuffer) {
        // Takes effect at the next setSelection; the current children are not rebuilt here.
        mSideBuffer = sideBuffer;
    }

    public int getViewsCount() {
        return mSideBuffer;
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        // Hands the indicator this view so it can read the page count and width.
        mIndicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /**
     * 每隔 timeSpan 毫秒翻到下一页
     */
    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing first leaves at most one pending runnable when this is called repeatedly.
        mHandler.removeCallbacks(mFlowRunnable);
        mHandler.postDelayed(mFlowRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mHandler.removeCallbacks(mFlowRunnable);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Children from the previous adapter are dropped rather than reused; the indexes reset to
        // match the empty strip.
        removeAllViewsInLayout();
        mFirstAdapterIndex = 0;
        mCurrentAdapterIndex = 0;
        if (adapter != null && adapter.getCount() > 0) {
            // A null or empty adapter leaves the view with no children.
            setSelection(0);
        }
    }

    @Override
    public View getSelectedView() {
        // The current page's index inside the strip; null when the strip does not hold it, for
        // example with no adapter.
        int index = mCurrentAdapterIndex - mFirstAdapterIndex;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /**
     * 显示 position 页, 重建两侧缓存: 仍在范围内的页直接保留, 移出的页交给适配器复用
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int count = mAdapter.getCount();
        // Clamps into range. For example, with count 5, position 7 becomes 4 and -1 becomes 0.
        position = Math.max(0, Math.min(position, count - 1));
        // Keeps up to mSideBuffer pages per side, cut at the ends. For example, count 5, buffer 2
        // and position 1 give first 0 and last 3.
        int first = position - Math.min(position, mSideBuffer);
        int last = position + Math.min(count - 1 - position, mSideBuffer);

        // Children are copied out first because removeAllViewsInLayout empties the child list.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        List<View> recycled = new ArrayList<View>();
        for (int i = 0; i < old.length; i++) {
            // Children whose position falls outside the new window become convertView candidates.
            if (mFirstAdapterIndex + i < first || mFirstAdapterIndex + i > last) {
                recycled.add(old[i]);
            }
        }
        removeAllViewsInLayout();
        for (int pos = first; pos <= last; pos++) {
            // The position's index in the old strip. In range means the same child already shows
            // this position and is kept; for example, old first 0, new first 1, pos 2 reuses old
            // child 2.
            int oldIndex = pos - mFirstAdapterIndex;
            View child;
            if (oldIndex >= 0 && oldIndex < old.length) {
                child = old[oldIndex];
            } else {
                // Other positions come from the adapter, which gets a dropped view to reuse while
                // any are left.
                child = mAdapter.getView(pos, recycled.isEmpty() ? null : recycled.remove(0), this);
            }
            // Added with preventRequestLayout true, so no layout request is made; layoutPages
            // positions the pages right after.
            addViewInLayout(child, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        }
        // The fields change only after the rebuild, because the loop above still reads the old
        // first index.
        mFirstAdapterIndex = first;
        mCurrentAdapterIndex = position;
        layoutPages();

        if (mIndicator != null) {
            // Called after the fields change, so getSelectedView returns the new page.
            mIndicator.onSwitched(getSelectedView(), position);
        }
    }

    /**
     * 子 View 横向排开, 每页与本控件同宽同高, 并对准当前页
     */
    private void layoutPages() {
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured to exactly this view's size, so every page is one view wide.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(i * width, 0, (i + 1) * width, height);
        }
        // Aligns the current page. For example, current 3, first 1 and width 1080 give scrollX
        // 2160. This also removes any drag offset, which is how a snap-back happens.
        scrollTo((mCurrentAdapterIndex - mFirstAdapterIndex) * width, 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // wrap_content: 取最高一页的高度
            height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children get the parent's height spec unchanged, so an AT_MOST limit still caps
                // them.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mDragging) {
            layoutPages();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            // 传给指示器的是相对当前页的偏移
            int pageLeft = (mCurrentAdapterIndex - mFirstAdapterIndex) * getWidth();
            // For example, with current child index 2, width 1080 and scrollX 2700, the indicator
            // gets 540, half a page to the right.
            mIndicator.onScrolled(h - pageLeft, v, oldh - pageLeft, oldv);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向移动超过阈值才拦截, 否则点击交给当前页自己处理
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEnd();
                break;
        }
        // Returning true once a drag starts takes the gesture from the page; until then the
        // children get the events.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    // Scrolls against the finger: moving left raises scrollX and reveals the next
                    // page.
                    scrollBy((int) (mLastX - x), 0);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    float dx = x - mDownX;
                    // 拖过四分之一宽度, 或快速滑动, 则翻页; 否则弹回当前页
                    boolean fling = ev.getEventTime() - ev.getDownTime() < 300;
                    // Cleared before paging so a later onLayout lays the pages out again.
                    mDragging = false;
                    // A fling is a gesture under 300 ms, in which any move pages; otherwise, at
                    // width 1080, a drag must pass 270 px. At either end setSelection clamps the
                    // position, so the strip snaps back to the same page.
                    if (dx < -getWidth() / 4f || (fling && dx < 0)) {
                        setSelection(mCurrentAdapterIndex + 1);
                    } else if (dx > getWidth() / 4f || (fling && dx > 0)) {
                        setSelection(mCurrentAdapterIndex - 1);
                    } else {
                        layoutPages();
                    }
                } else if (getSelectedView() != null) {
                    // A touch that never passed the slop counts as a tap on the current page.
                    getSelectedView().performClick();
                }
                touchEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancelled drag snaps back to the current page.
                layoutPages();
                touchEnd();
                break;
        }
        return true;
    }

    private void touchDown(float x) {
        mDownX = x;
        mLastX = x;
        mDragging = false;
        // A touch pauses auto flow; touchEnd re-posts it.
        mHandler.removeCallbacks(mFlowRunnable);
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            // Keeps a scrolling parent from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void touchEnd() {
        mDragging = false;
        if (mAutoFlow) {
            mHandler.removeCallbacks(mFlowRunnable);
            // Restarts the full interval from release, so a page does not turn right after a
            // swipe.
            mHandler.postDelayed(mFlowRunnable, mTimeSpan);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the timer when shown again; onDetachedFromWindow removes it so it does not run
        // while off the window.
        if (mAutoFlow) {
            mHandler.removeCallbacks(mFlowRunnable);
            mHandler.postDelayed(mFlowRunnable, mTimeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mFlowRunnable);
    }
}
