/*
 * Serves a list of fragments to a ViewPager, one page per entry, and names each tab after the
 * page's class. instantiateItem writes the fragment the manager actually attaches back into the
 * list, so getItem and getPageTitle look at the live page.
 */
package com.prinevan.eatwhereman.list.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.prinevan.eatwhereman.fragment.FavoriteFragment;
import com.prinevan.eatwhereman.fragment.HistoryFragment;
import com.prinevan.eatwhereman.fragment.NearbyFragment;
import com.prinevan.eatwhereman.fragment.PlaceDetailsFragment;
import com.prinevan.eatwhereman.fragment.SearchFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> data;

    public ViewPagerAdapter(Context context, List data, FragmentManager fragmentManager) {
        super(fragmentManager);
        setContext(context);
        setData(data);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the list must be set before the pager asks for
        // it.
        return data.size();
    }

    public List<Fragment> getData() {
        return data;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager has no fragment stored for the
        // position.
        return data.get(position);
    }

    /**
     * After recreation the fragment manager hands back the page it kept, which then stands in the
     * list, so getItem returns the page that is shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        // This writes into the caller's list object, since setData keeps the reference it is
        // given.
        data.set(position, page);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is chosen by the first class that matches; any other fragment gets "Tab". A
        // SearchFragment page, for example, is titled "Find Food".
        Fragment item = this.getItem(position);
        String title = "Tab";

        if (item instanceof SearchFragment) {
            title = "Find Food";
        } else if (item instanceof HistoryFragment) {
            title = "History";
        } else if (item instanceof PlaceDetailsFragment) {
            title = "Shake for food!";
        } else if (item instanceof NearbyFragment) {
            title = "Nearby";
        } else if (item instanceof FavoriteFragment) {
            title = "Favorites";
        }

        return title;
    }

    // SETTERS

    public void setContext(Context context) {
        this.context = context;
    }

    public void setData(List<Fragment> data) {
        this.data = data;
    }
}
