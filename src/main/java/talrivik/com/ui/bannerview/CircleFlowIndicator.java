/*
 * Draws one ring per page count reported by the attached ViewFlow, plus a filled dot over the
 * current ring, and slides the dot between rings while the user drags. ViewFlow calls onSwitched
 * after each page change and onScrolled with the scroll offset relative to the current page; both
 * redraw. The count is 0 until a ViewFlow is set.
 */
package talrivik.com.ui.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图圆点指示器: 每张实际图片一个点, 当前页实心, 其余空心
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private ViewFlow mViewFlow;
    private int mCurrent = 0;
    private float mScrollFraction = 0f;//拖动中相对当前页的偏移(页)
    private final float mRadius;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        requestLayout();
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        int count = getCount();
        // Folds adapter positions past the dot count back onto a dot. For example, with count 3,
        // position 4 gives dot 1.
        mCurrent = count > 0 ? position % count : 0;
        mScrollFraction = 0f;
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        int width = mViewFlow == null ? 0 : mViewFlow.getWidth();
        // Offset as a fraction of a page. For example, width 1080 and h 540 give 0.5, so the dot
        // sits halfway to the next ring.
        mScrollFraction = width > 0 ? (float) h / width : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes four radii of width, matching the spacing in onDraw. At radius 4dp, that
        // is 16dp per dot.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 4 * mRadius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float spacing = 4 * mRadius;
        // Centres the row: the first centre lies half of the leftover width in, where leftover is
        // the width minus count-1 spacings.
        float left = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The ring radius is reduced by half the stroke so the ring's outer edge stays at
            // mRadius.
            canvas.drawCircle(left + i * spacing, cy, mRadius - mStrokePaint.getStrokeWidth() / 2, mStrokePaint);
        }
        if (count > 0) {
            canvas.drawCircle(left + (mCurrent + mScrollFraction) * spacing, cy, mRadius, mFillPaint);
        }
    }
}
