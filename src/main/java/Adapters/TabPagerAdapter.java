/*
 * Pages are the views passed in. Each is added to the ViewPager container when needed, removed
 * again when destroyed, and serves as its own key object. Titles come from the list only when
 * titles are enabled.
 */
package Adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * A PagerAdapter over a fixed list of views, with optional page titles.
 */
public class TabPagerAdapter extends PagerAdapter {

    /**
     * Stored as given, not copied. A page view must have no parent when instantiateItem adds it,
     * or addView fails.
     */
    private final List<View> pages;
    private final boolean showTitles;
    private final List<String> titles;

    public TabPagerAdapter(List<View> pages) {
        this(pages, false, null);
    }

    public TabPagerAdapter(List<View> pages, String[] titles) {
        this(pages, true, Arrays.asList(titles));
    }

    public TabPagerAdapter(List<View> pages, boolean showTitles, List<String> titles) {
        this.pages = pages;
        this.showTitles = showTitles;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity decides the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With titles off, no title list, or fewer titles than pages, the page gets null.
        if (!showTitles || titles == null || position >= titles.size()) return null;
        return titles.get(position);
    }
}
