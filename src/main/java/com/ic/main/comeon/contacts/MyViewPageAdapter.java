/*
 * Hands a fixed list of page views to a ViewPager and also serves as its page listener,
 * recolouring the two tab titles that the fragment holds. instantiateItem adds the list's view to
 * the container and returns that same view as the page key, and destroyItem removes it again. Of
 * the listener methods, only onPageSelected does anything.
 */
package com.ic.main.comeon.contacts;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ic.main.comeon.R;

import java.util.List;

/**
 * Pages of the contacts tab (0 messages, 1 friends); the title of the shown page is white, the other
 * one gray.
 */
public class MyViewPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<View> list;
    private Contacts_Fragment fragment;

    public MyViewPageAdapter(List<View> list, Contacts_Fragment fragment) {
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity test is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page by position instead of by the key object; these are the same view
        // because the key is the list entry.
        container.removeView(list.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Colours are looked up on every page change. Position 0 makes textView_private white and
        // textView_friends gray, and position 1 does the reverse. Any other position would leave
        // both titles gray.
        int white = fragment.getResources().getColor(R.color.white);
        int gray = fragment.getResources().getColor(R.color.gray_deep);
        fragment.textView_private.setTextColor(position == 0 ? white : gray);
        fragment.textView_friends.setTextColor(position == 1 ? white : gray);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
