/*
 * Compound button view that inflates its own layout, shows a contact name and phone number taken
 * from XML attributes or setters, and holds a contact id and a personal flag for callers. The
 * setters write straight into child TextViews, so the layout must be inflated before any of them
 * run, which init does before reading attributes. Marking the button personal hides the phone
 * number line.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;

public class WhiteCallButtonView extends LinearLayout {
    private String mContactId;
    private String mName;
    private String mPhoneNumber;
    /**
     * Starts false, matching the phone line being visible.
     */
    private Boolean mPersonal = false;

    public WhiteCallButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public WhiteCallButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WhiteCallButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attaches the inflated layout to this view; must run before setName and setPhoneNumber,
        // which look up its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_white_call_button, this, true);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WhiteCallButtonView, defStyle, 0);

        // Load attributes
        String name = a.getString(R.styleable.WhiteCallButtonView_callName);
        setName(name);

        String phone = a.getString(R.styleable.WhiteCallButtonView_callPhone);
        // A null phone attribute is ignored and the layout's text stays, while a null name is
        // written and empties the name view.
        setPhoneNumber(phone);
        // Recycled after the last read; the TypedArray must not be read afterwards.
        a.recycle();
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public String getContactId() {
        return mContactId;
    }
    public void setName(String name) {
        mName = name;

        TextView nmView = (TextView)findViewById(R.id.name_text_view);
        nmView.setText(mName);

    }

    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber != null) {
            mPhoneNumber = phoneNumber;
            TextView phView = (TextView) findViewById(R.id.phone_number_text_view);
            phView.setText(mPhoneNumber);
        }
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getName() {
        return mName;
    }

    public void setPersonal(Boolean flag) {
        mPersonal = flag;
        TextView phView = (TextView)findViewById(R.id.phone_number_text_view);

        if (flag) {
            // GONE rather than INVISIBLE, so the hidden line takes no space.
            phView.setVisibility(View.GONE);
        } else {
            phView.setVisibility(View.VISIBLE);
        }
    }

    public Boolean isPersonal() {
        return mPersonal;
    }
}
