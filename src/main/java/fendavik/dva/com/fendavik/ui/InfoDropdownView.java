/*
 * A collapsible info panel: tapping the header container toggles a dropdown area and swaps the
 * arrow between up and down images. Before opening, a click closes every other open
 * InfoDropdownView among the children of the view three levels above the header. setDropdownText
 * formats the body: text with ■ markers gets bullet spans, one bold run from a <b>…</b> pair and
 * italics on a fixed phrase, while other text holding certain HTML tags goes through
 * Html.fromHtml. A listener, set through setTitleText, hears the title each time a dropdown opens.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fendavik.dva.com.fendavik.R;

public class InfoDropdownView extends LinearLayout implements View.OnClickListener {

    private ViewGroup mButtonContainer;
    private ViewGroup mDropdownContainer;
    private ImageView mArrowImageView;
    /**
     * Set only through setIsOpen, so the container's visibility and the arrow image follow it.
     */
    private boolean mIsOpen;
    /**
     * Null until setTitleText supplies one; setTitle leaves it unchanged.
     */
    private InfoDropDownDrawerOpenedListener mListener;

    // <editor-fold desc="Construction">

    public InfoDropdownView(Context context) {
        super(context);
        init(null, 0);
    }

    public InfoDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public InfoDropdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_info_dropdown, this, true);
        mButtonContainer = (ViewGroup)findViewById(R.id.button_container);
        mDropdownContainer = (ViewGroup)findViewById(R.id.dropdown_container);
        mArrowImageView = (ImageView)findViewById(R.id.arrow_image_view);
        mButtonContainer.setOnClickListener(this);

        // Must come after the lookups above, because setIsOpen uses mDropdownContainer and
        // mArrowImageView. It starts closed unless the attributes say otherwise.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InfoDropdownView, defStyle, 0);
        setTitle(a.getString(R.styleable.InfoDropdownView_dropdownTitle));
        setDropdownText(a.getString(R.styleable.InfoDropdownView_dropdownText));
        setIsOpen(a.getBoolean(R.styleable.InfoDropdownView_dropdownOpen, false));
        a.recycle();
    }

    // </editor-fold>

    // <editor-fold desc="Title and text">

    public void setTitle(final String titleText) {
        TextView titleTextView = (TextView)findViewById(R.id.title_text_view);
        titleTextView.setText(titleText);
    }

    /**
     * Also stores the listener, replacing any earlier one; a null listener turns notifications
     * off.
     */
    public void setTitleText(final String titleText, InfoDropDownDrawerOpenedListener listener) {
        mListener = listener;
        TextView titleTextView = (TextView)findViewById(R.id.title_text_view);
        titleTextView.setText(titleText);
    }

    /**
     * Keeps the current open state; it only removes the arrow and the click listener, so taps can
     * no longer toggle the dropdown.
     */
    public void hideExpandCollapseButton() {

        mArrowImageView.setVisibility(GONE);
        mButtonContainer.setOnClickListener(null);

    }

    public void setDropdownText(String dropdownText) {
        TextView dropdownTextView = (TextView)findViewById(R.id.dropdown_text_view);
        dropdownTextView.setText(dropdownText);

        // Text with no marker and none of the HTML tags checked below stays as set plainly above,
        // tags and all.
        if(!TextUtils.isEmpty(dropdownText)){
            if(dropdownText.contains("■")){

                // bullet markers are replaced by BulletSpans at the recorded positions
                ArrayList<Integer> positions =  countChars(dropdownText, "■");
                String bulletsGone = dropdownText.replaceAll("■", "");
                // Indices are taken before the tags are stripped, and only the first <b> and first
                // </b> count. Example: in "x<b>go</b>" start is 1 and end is 6, so the bold span
                // below runs from 1 to 3, covering "go" in "xgo".
                int startIndexOfAction = bulletsGone.indexOf("<b>");
                int endIndexOfAction = bulletsGone.indexOf("</b>");
                // Each marker moves back by the tag characters removed before it.
                for(int i=0; i<positions.size(); i++)
                    positions.set(i, bulletsGone.substring(0, positions.get(i)).replace("<b>","").replace("</b>","").length());
                bulletsGone = bulletsGone.replace("<b>","").replace("</b>","");

                SpannableString stringSpan = new SpannableString(bulletsGone);
                // Each bullet is a zero-width span at the start of its item with an 8 pixel gap;
                // the last uses color 0 and the others black.
                for(int i=0; i<positions.size(); i++){
                    if(i == positions.size()-1)
                    stringSpan.setSpan(new BulletSpan(8, 0), positions.get(i),positions.get(i), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    else
                        stringSpan.setSpan(new BulletSpan(8, Color.BLACK), positions.get(i),positions.get(i), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // The span covers the first occurrence in the stripped text; any exception from
                // setSpan is printed, and the rest of the formatting still runs.
                if(dropdownText.contains("My Settings")) {
                    int startIndexOfMySettings = bulletsGone.indexOf("My Settings");
                    int endIndexOfMySettings = startIndexOfMySettings + "My Settings".length();
                    try {
                        stringSpan.setSpan(new StyleSpan(Typeface.ITALIC), startIndexOfMySettings, endIndexOfMySettings, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // end index is shifted by the removed "<b>" tag
                if(startIndexOfAction != -1 && endIndexOfAction != -1)
                    stringSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfAction,endIndexOfAction -3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                dropdownTextView.setText(stringSpan);
            }
            else if(dropdownText.contains("<i>") || dropdownText.contains("<href>") || dropdownText.contains("<p>"))
            {

                // Reached only when there is no ■ marker; the rendered HTML replaces the plain
                // text set above.
                dropdownTextView.setText(Html.fromHtml(dropdownText));

            }

        }
    }

    /**
     * Returns the positions of the characters of chars in text, each shifted back by the
     * number of matches before it, i.e. the positions after those characters are removed.
     */
    public static ArrayList<Integer> countChars(String text, String chars){
        // Each distinct character of chars is searched only once, so a repeated character cannot
        // add its matches twice.
        char[] ch=chars.toCharArray();
        int flag;
        ArrayList<Integer> intPositions = new ArrayList<Integer>();

        // Example: text "a■b■" with chars "■" finds 1 and 3 and stores 1 and 2.
        for(int i=0; i<chars.length(); i++){
            flag=0;
            for(int j=0; j<i; j++){
                if(ch[i]==ch[j]){
                    flag=1;
                    break;
                }
            }
            if(flag==0){
                int index = text.indexOf(ch[i]);
                while(index != -1){

                    // The shift counts every match found so far. Positions are exact when chars is
                    // a single character, as setDropdownText uses it.
                    intPositions.add(index - intPositions.size() );
                    // Searching from index+1 finds each later occurrence once and stops at -1.
                    index = text.indexOf(ch[i], index+1);
                }
            }
        }
        return  intPositions;
    }

    /**
     * Sets already-styled text as given, skipping the marker and tag handling of setDropdownText.
     */
    public void setDropdownAttributedText(Spanned dropdownText) {
        TextView dropdownTextView = (TextView)findViewById(R.id.dropdown_text_view);
        dropdownTextView.setText(dropdownText);
    }

    public interface InfoDropDownDrawerOpenedListener {
        void onDrawerOpened(final String title);
    }

    // </editor-fold>

    // <editor-fold desc="Open/close">

    public void setIsOpen(boolean isOpen) {
        // The listener hears the title before the container becomes visible. It fires on every
        // call with true, including repeat opens; during init no listener is set yet.
        mIsOpen = isOpen;
        if(mListener != null && mIsOpen) {
            TextView titleTextView = (TextView)findViewById(R.id.title_text_view);
            mListener.onDrawerOpened(titleTextView.getText().toString());
        }
        // GONE, not INVISIBLE, so a closed dropdown takes no space in the layout.
        mDropdownContainer.setVisibility(mIsOpen ? VISIBLE : GONE);
        mArrowImageView.setImageResource(mIsOpen ? R.drawable.dropdown_up_arrow : R.drawable.dropdown_down_arrow);
    }

    // </editor-fold>

    // <editor-fold desc="Events">

    @Override
    public void onClick(final View v) {
        if(v == mButtonContainer) {
            if( ! mIsOpen) {
                // close other dropdowns in this list
                ViewGroup row = ((ViewGroup) v.getParent().getParent().getParent());
                for(int itemPos = 0; itemPos < row.getChildCount(); itemPos++) {
                    final View view = row.getChildAt(itemPos);
                    if(view instanceof InfoDropdownView) {
                        InfoDropdownView dropdownView = (InfoDropdownView)view;
                        if(dropdownView.mIsOpen) {
                            dropdownView.setIsOpen(false);
                        }
                    }
                }
            }
            // Opens after the others have closed, or closes this one when it was open; others are
            // left alone when closing.
            setIsOpen(!mIsOpen);
        }
    }

    // </editor-fold>

}
