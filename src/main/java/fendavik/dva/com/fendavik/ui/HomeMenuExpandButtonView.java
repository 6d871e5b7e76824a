/*
 * A FrameLayout menu row that inflates view_home_menu_button_expand and shows a label and an arrow
 * that flips between down and up images. The expanded state lives only in isExpand:
 * expandCollapseButton toggles it and swaps the arrow, and getExpandColapse reports it.
 * hideExpandCollapseButton removes the arrow, optionally showing a next image instead, and
 * hideBorder hides the row's border view.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

public class HomeMenuExpandButtonView extends FrameLayout {

    private String mText;
    /**
     * Starts false; only expandCollapseButton changes it, and it changes the arrow image in the
     * same step, so the state and the image stay paired.
     */
    private boolean isExpand = false;

    public HomeMenuExpandButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public HomeMenuExpandButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HomeMenuExpandButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_menu_button_expand, this, true);

        // Reads MenuNextButtonView's styleable. Inflation must come first because setText needs
        // labelTextView.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuNextButtonView, defStyle, 0);
        setText(a.getString(R.styleable.MenuNextButtonView_menuText));
        a.recycle();
    }

    private void updateText() {
        TextView labelTextView = (TextView)findViewById(R.id.labelTextView);
        labelTextView.setText(mText);
    }

    public void setText(String text) {
        mText = text;
        updateText();
    }

    /**
     * Toggles: a collapsed row becomes expanded with the up arrow, and an expanded one collapses
     * with the down arrow.
     */
    public void expandCollapseButton() {
        ImageView arrowImageView = (ImageView) findViewById(R.id.imageExpandCollapse);
        if (isExpand) {
            isExpand = false;
            arrowImageView.setImageResource(R.drawable.ic_down_arrow);
        } else {
            isExpand = true;
            arrowImageView.setImageResource(R.drawable.ic_up_arrow);
        }
    }

    /**
     * Hiding the arrow does not reset isExpand; showNext true shows imageNext, false hides it.
     */
    public void hideExpandCollapseButton(boolean showNext) {
        ImageView arrowImageView = (ImageView) findViewById(R.id.imageExpandCollapse);
        arrowImageView.setVisibility(GONE);
        ImageView imgNext = (ImageView) findViewById(R.id.imageNext);
        imgNext.setVisibility(showNext ? VISIBLE : GONE);
    }

    public boolean getExpandColapse(){
        return isExpand;
    }

    public void hideBorder() {
        View border = findViewById(R.id.border);
        border.setVisibility(GONE);
    }
}
