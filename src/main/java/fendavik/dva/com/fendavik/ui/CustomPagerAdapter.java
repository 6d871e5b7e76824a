/*
 * Builds the staying-calm pager's pages straight from the StayingCalmStep enum, so the count and
 * order of pages follow the enum. Each page is inflated, filled and attached in instantiateItem,
 * which hands back the page view itself as its key. isViewFromObject and destroyItem treat that
 * key as the view.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.fragments.StayingCalmStepFragment.StayingCalmStep;

/**
 * One page per staying-calm step, in the steps' declaration order, each showing the step's title
 * and info text.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Context mContext;

    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    public StayingCalmStep getItemAtPosition(int position) {
        // Position must lie in 0 to getCount() - 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return StayingCalmStep.values()[position];
    }

    @Override
    public int getCount() {
        return StayingCalmStep.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached because the adapter adds the page to the container itself just
        // below.
        View page = LayoutInflater.from(mContext).inflate(R.layout.view_staying_calm_page, container, false);
        StayingCalmStep step = getItemAtPosition(position);
        ((TextView) page.findViewById(R.id.title_view)).setText(step.getTitleStringID());
        ((TextView) page.findViewById(R.id.text_view)).setText(step.getInfoStringID());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
