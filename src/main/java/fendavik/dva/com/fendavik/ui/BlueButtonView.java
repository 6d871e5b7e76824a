/*
 * A LinearLayout button that inflates view_blue_button into itself and shows a label beside a tick
 * image. Its text comes either as a plain String or as a SpannableString, and a non-null spannable
 * always wins over the plain text, because updateText checks it first. setLightBlueButton switches
 * to a grey background and hides the tick, but any later setText call shows the tick again.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

public class BlueButtonView extends LinearLayout {

    /**
     * Last plain text given; getText returns it even while a spannable is what is shown.
     */
    private String mText;
    private TextView labelTextView;
    /**
     * Only a setText call with a null SpannableString clears it and lets mText show again.
     */
    private SpannableString mSpannableText;

    public BlueButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public BlueButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BlueButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.view_blue_button, this, true);

        // Runs after inflation because setText looks up labelTextView in the inflated layout.
        // All caps defaults to true.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BlueButtonView, defStyle, 0);
        setText(a.getString(R.styleable.BlueButtonView_buttonText));
        setTextAllCaps(a.getBoolean(R.styleable.BlueButtonView_buttonAllCaps, true));
        a.recycle();

    }

    private void updateText() {
        findViewById(R.id.tickImageView).setVisibility(VISIBLE);
        // Looked up again on each update; init's setText call fills it, so getTextView has a value
        // once construction is done.
        labelTextView = (TextView)findViewById(R.id.labelTextView);
        if(mSpannableText != null)
            labelTextView.setText(mSpannableText);
        else
            labelTextView.setText(mText);
    }

    public void setText(String text) {
        mText = text;
        updateText();
    }

    public void setText(SpannableString spannableText) {
        mSpannableText = spannableText;
        updateText();
    }

    public TextView getTextView(){
        return labelTextView;
    }

    public String getText() {
        return mText;
    }

    public void setTextAllCaps(Boolean allCaps) {
        TextView labelTextView = (TextView)findViewById(R.id.labelTextView);
        labelTextView.setAllCaps(allCaps);
    }

    public void setLightBlueButton(){
        findViewById(R.id.tickImageView).setVisibility(GONE);
        findViewById(R.id.layout_view).setBackgroundResource(R.color.color_light_grey_bluebuttonview);
    }

}
