/*
 * A LinearLayout menu row that inflates view_menu_next_button and shows one label read from the
 * menuText attribute. It gives itself a light blue background only when no background was set, and
 * setText both updates the label and decides whether it is shown in capitals.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

public class MenuNextButtonView extends LinearLayout {

    private String mText;

    public MenuNextButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public MenuNextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MenuNextButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_next_button, this, true);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuNextButtonView, defStyle, 0);

        // A background from XML or a style is kept; only a view with none gets the default colour.
        Drawable background = getBackground();
        if (background == null) {
            setBackgroundDrawable(getResources().getDrawable(R.color.button_bg_light_blue));
        }
        // Runs after inflation, since updateText looks up labelTextView.
        setText(a.getString(R.styleable.MenuNextButtonView_menuText));
        a.recycle();
    }

    private void updateText() {
        TextView labelTextView = (TextView) findViewById(R.id.labelTextView);
        labelTextView.setText(mText);
        // "FAQS", in any letter case, keeps its typed case. Every other label, or none, is shown
        // all caps.
        if("FAQS".equalsIgnoreCase(mText))
            labelTextView.setAllCaps(false);
        else
            labelTextView.setAllCaps(true);
    }

    /**
     * Example: "Faqs" shows as typed, while "Help" shows as HELP.
     */
    public void setText(String text) {
        mText = text;
        updateText();
    }
}
