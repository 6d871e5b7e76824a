package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fendavik.dva.com.fendavik.R;

/**
 * A view for drawing a progress bar filled to a fraction between 0 and 1. Fill in the progress
 * bar by setting its fill progress with <code>setFillWidth</code>.
 */
public class ProgressDividerView extends LinearLayout {

    // <editor-fold desc="Private fields">

    private float mFillProgress = 0f;

    // </editor-fold>

    // <editor-fold desc="Construction">

    public ProgressDividerView(Context context) {
        super(context);
        init(null, 0);
    }

    public ProgressDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressDividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressDividerView, defStyle, 0);
        // The starting fill. Unlike setFillWidth, this value is not clamped.
        mFillProgress = a.getFloat(R.styleable.ProgressDividerView_fill, mFillProgress);
        a.recycle();

        // Must come before updateFill, which needs fill_view and blank_fill_view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress_divider, this, true);
        updateFill();
    }

    // </editor-fold>

    private void updateFill() {
        final View fillView = findViewById(R.id.fill_view);
        final View blankFillView = findViewById(R.id.blank_fill_view);
        LayoutParams lp = (LayoutParams)fillView.getLayoutParams();
        // At zero progress the blank view is hidden, and shown again for any other.
        blankFillView.setVisibility(mFillProgress == 0f ? GONE : VISIBLE);
        // At 1 or more, the weight below would divide by zero, so the fill takes the full width
        // instead.
        if(mFillProgress >= 1f) {
            // fill entire width
            lp.width = LayoutParams.MATCH_PARENT;
        } else {
            lp.width = 0;
            // If the blank view has weight 1, the fill gets share p. For p = 0.25 the weight is
            // 1/3, and 1/3 : 1 is a quarter of the width.
            lp.weight = mFillProgress / (1f - mFillProgress);
        }
        fillView.setLayoutParams(lp);
    }

    // <editor-fold desc="Properties">

    public float getFillProgress() { return mFillProgress; }

    public void setFillWidth(float fillProgress) {
        // Clamped to the 0..1 range, so 1.5 becomes 1 and -0.2 becomes 0.
        mFillProgress = Math.max(Math.min(fillProgress, 1f), 0f);
        updateFill();
    }

    // </editor-fold>

}
