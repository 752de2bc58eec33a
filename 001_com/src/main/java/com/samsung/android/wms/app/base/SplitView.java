/*
 * Lays out three children side by side, a first pane, a draggable divider and a second pane, and
 * lets a drag on the divider resize them. The divider's touch listener turns the finger position
 * into mSecondWeight, the second pane's share of the width, and requests a layout. onMeasure then
 * writes that share into both panes' LayoutParams before LinearLayout measures. onFinishInflate
 * must run first, because it picks up the children and their LayoutParams.
 */
package com.samsung.android.wms.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.android.wms.R;

public class SplitView extends LinearLayout {
    /**
     * Tracks one drag: DOWN records the starting raw X and the divider's right edge, MOVE turns
     * the offset into a new weight, and UP ends the drag; every event is consumed.
     */
    private final View.OnTouchListener mDividerTouchListener = new OnTouchListener() {
        private float mStartX;
        private int mStartDividerRight;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    mStartDividerRight = v.getRight();
                    mStartX = event.getRawX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves count only after a DOWN on this divider has started a drag.
                    if (!v.isSelected())
                        return true;

                    float dragLength = event.getRawX() - mStartX;
                    float newSecondViewLeft = mStartDividerRight + dragLength;
                    // The second pane gets the share of the width to the right of the dragged
                    // edge, never less than mMinSecondWeight. Example: width 1000, right edge 300,
                    // drag −100 px gives left 200 and weight 0.8; dragging the edge to 700 gives
                    // 0.3, raised to 0.34.
                    float newWeight = Math.max(1 - (newSecondViewLeft / getWidth()), mMinSecondWeight);
                    float diff = newWeight - mSecondWeight;
                    // Changes under 0.001 skip the relayout.
                    if (Math.abs(diff) < 0.001f)
                            return true;
                    mSecondWeight = newWeight;
                    requestLayout();
                    break;

                case MotionEvent.ACTION_UP:
                    v.setSelected(false);
                    break;
            }

            return true;
        }
    };

    private View mDivider;
    private View mFirstView;
    private View mSecondView;
    private LinearLayout.LayoutParams mFirstViewLayoutParams;
    private LinearLayout.LayoutParams mSecondViewLayoutParams;
    private int mFirstViewWidth;
    private final float mMinSecondWeight = 0.34f;
    private final float mSnapWeight = 0.92f;

    private float mSecondWeight = 0.7f;
    private final int mSnapSize ;

    public SplitView(Context context) {
        super(context);
        mSnapSize = getResources().getDimensionPixelSize(R.dimen.split_view_snap_size);
    }

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSnapSize = getResources().getDimensionPixelSize(R.dimen.split_view_snap_size);
    }

    public SplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSnapSize = getResources().getDimensionPixelSize(R.dimen.split_view_snap_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivider = getChildAt(1);
        mDivider.setOnTouchListener(mDividerTouchListener);
        mFirstView = getChildAt(0);
        mSecondView = getChildAt(2);

        mFirstViewLayoutParams = (LayoutParams) mFirstView.getLayoutParams();
        // The inflated width is saved because the snapped layout overwrites it with mSnapSize.
        mFirstViewWidth = mFirstViewLayoutParams.width;
        mSecondViewLayoutParams = (LayoutParams) mSecondView.getLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: weight 0.8 gives the panes weights 0.2 and 0.8. Weight 0.95 is at or above
        // 0.92, so the first pane gets a fixed mSnapSize width and weight 0, and the second pane
        // takes the rest.
        if (mSecondWeight < mSnapWeight) {
            mFirstViewLayoutParams.weight = 1 - mSecondWeight;
            mFirstViewLayoutParams.width = mFirstViewWidth;
            mSecondViewLayoutParams.weight = mSecondWeight;
        } else {
            mFirstViewLayoutParams.weight = 0;
            mFirstViewLayoutParams.width = mSnapSize;
            mSecondViewLayoutParams.weight = 1;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
