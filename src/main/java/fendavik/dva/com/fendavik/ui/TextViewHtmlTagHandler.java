package fendavik.dva.com.fendavik.ui;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags that older Android releases leave to a tag handler: each li becomes a
 * bulleted line. Other unknown tags are ignored.
 */
public class TextViewHtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("li")) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            if (opening && tag.equalsIgnoreCase("li")) {
                output.append("\u2022 ");
            }
        }
    }
}
