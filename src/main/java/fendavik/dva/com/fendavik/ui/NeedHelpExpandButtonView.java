/*
 * A FrameLayout menu row that inflates view_needhelp_menu_button_expand and shows a label, a
 * subtext and an expand arrow. After each subtext change, every phrase listed in the
 * need_help_now_italics string array is italicized where it first appears in the subtext. The
 * expanded state is kept only in isExpand, flipped together with the arrow image by
 * expandCollapseButton; the show and hide methods change only the arrow's visibility, not that
 * state.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

public class NeedHelpExpandButtonView extends FrameLayout {

    /**
     * Hold the last values given; null when the attribute is absent.
     */
    private String mText , mSubtext;
    private boolean isExpand = false;

    public NeedHelpExpandButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public NeedHelpExpandButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NeedHelpExpandButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.view_needhelp_menu_button_expand, this, true);

        // Inflation must come first because both setters look up views.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NeedHelpMenuButtonView, defStyle, 0);
        setText(a.getString(R.styleable.NeedHelpMenuButtonView_helpText));
        setSubtext(a.getString(R.styleable.NeedHelpMenuButtonView_helpSubtext));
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
     * Only the first occurrence of each phrase is italicized, and the match is case-sensitive.
     * Example: in "Call now, call now" with the phrase "call now", only 10 to 18 is styled.
     */
    public void SetItalicTexts(TextView textView, String[] subtext) {
        try {
            // The text is read back as a plain String, so any styling already on it is dropped
            // when it is rebuilt.
            String myText = textView.getText().toString();
            SpannableString stringSpan = new SpannableString(myText);
            for (int i = 0; i < subtext.length; i++) {

                int startIndexOfAction = myText.indexOf(subtext[i]);
                int endIndexOfAction = startIndexOfAction + subtext[i].length();

                // A missing phrase gives start -1, and an empty phrase gives start 0 and end 0;
                // both are skipped.
                if(startIndexOfAction >= 0 && endIndexOfAction > 0)
                    stringSpan.setSpan(new StyleSpan(Typeface.ITALIC), startIndexOfAction, endIndexOfAction, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            textView.setText(stringSpan);
        }
        catch (Exception e)
        {
            // A failure, such as a null phrase, leaves the text as it was and only prints the
            // trace.
            e.printStackTrace();
        }

    }

    private void updateSubtext() {
        TextView textView = (TextView)findViewById(R.id.subTextView);
        textView.setText(mSubtext);
        // Runs on every subtext change; a null subtext reads back as an empty string, so no phrase
        // matches.
        SetItalicTexts(textView, getResources().getStringArray(R.array.need_help_now_italics ));
    }

    public void setSubtext(String text) {
        mSubtext = text;
        updateSubtext();
    }

    public void expandCollapseButton() {
        ImageView arrowImageView = (ImageView) findViewById(R.id.imageExpandCollapse);
        // Each call flips isExpand and sets the matching blue arrow.
        if(isExpand) {
            isExpand = false; arrowImageView.setImageResource(R.drawable.ic_down_arrow_blue);
        }
        else {
            isExpand = true; arrowImageView.setImageResource(R.drawable.ic_up_arrow_blue);
        }
    }

    public void showExpandCollapseButton() {
        ImageView arrowImageView = (ImageView) findViewById(R.id.imageExpandCollapse);
        arrowImageView.setVisibility(VISIBLE);
    }

    public void hideExpandCollapseButton() {
        ImageView arrowImageView = (ImageView) findViewById(R.id.imageExpandCollapse);
        arrowImageView.setVisibility(GONE);
    }

    /**
     * Like the no-argument version, but also sets the next image: shown when showNext is true,
     * hidden otherwise.
     */
    public void hideExpandCollapseButton(boolean showNext) {
        ImageView arrowImageView = (ImageView) findViewById(R.id.imageExpandCollapse);
        arrowImageView.setVisibility(GONE);

        ImageView imgNext = (ImageView)findViewById(R.id.imageNext);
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
