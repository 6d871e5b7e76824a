/*
 * A LinearLayout radio row that inflates view_radio_button and shows a label with a tick image
 * whose drawable follows the view's own selected state. Selection is held in View's selected flag
 * rather than a field here, and the overridden setSelected keeps the image in step with it.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

public class RadioButtonView extends LinearLayout {

    private String mText;

    public RadioButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public RadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RadioButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.view_radio_button, this, true);

        // The row starts unselected unless the attributes say otherwise. Inflation must come
        // first because updateTickImage needs tickImageView.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RadioButtonView, defStyle, 0);
        setText(a.getString(R.styleable.RadioButtonView_radioText));
        // Goes through the override, so the tick drawable matches the starting selection.
        setSelected(a.getBoolean(R.styleable.RadioButtonView_radioSelected, false));
        a.recycle();
    }

    private void updateText() {
        TextView labelTextView = (TextView)findViewById(R.id.labelTextView);
        labelTextView.setText(mText);
    }

    private void updateTickImage() {
        ImageView tickImageView = (ImageView)findViewById(R.id.tickImageView);
        // Reads isSelected after super.setSelected has stored the new value.
        tickImageView.setImageResource(isSelected() ? R.drawable.radio_white_selected : R.drawable.radio_white_unselected);
    }

    public void setText(String text) {
        mText = text;
        updateText();
    }

    @Override
    public void setSelected(boolean selected) {
        // Must run before updateTickImage, which reads the flag this call stores.
        super.setSelected(selected);
        updateTickImage();
    }

}
