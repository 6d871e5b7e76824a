/*
 * TextView whose constructors all lead to the three-argument one, which adds 15 pixels of extra
 * line spacing with the normal multiplier of 1.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TextViewCustomFont extends TextView {

    /**
     * Static, so one map is shared by every instance; the first view constructed creates it.
     */
    private static Map<String, Typeface> mTypefaces;

    public TextViewCustomFont(Context context) {
        this(context, null);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (mTypefaces == null) {
            mTypefaces = new HashMap<>();
        }

        this.setLineSpacing(15f, 1f);
    }
}
