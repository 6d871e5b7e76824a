/*
 * A FrameLayout footer button that reads its label from the footerText attribute, inflates
 * view_blue_footer_button and keeps the label TextView in step with mText on each setText. Here
 * the attribute is read before inflation, which works because the text is only stored at that
 * point and is applied by updateText afterward.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

/**
 * Footer button with one label.
 */
public class BlueFooterButtonView extends FrameLayout {

    private String mText;

    public BlueFooterButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public BlueFooterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BlueFooterButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BlueFooterButtonView, defStyle, 0);
        mText = a.getString(R.styleable.BlueFooterButtonView_footerText);
        a.recycle();

        // Must come before updateText, which looks up labelTextView in this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_blue_footer_button, this, true);
        updateText();
    }

    private void updateText() {
        // A missing attribute leaves mText null, which shows an empty label.
        TextView labelTextView = (TextView)findViewById(R.id.labelTextView);
        labelTextView.setText(mText);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        updateText();
    }

}
