/*
 * Supplies static lists and arrays for the app's menu fragments, navigation, category filter and
 * settings choices. Every call builds new objects, so a caller can change what it gets without
 * affecting later calls. The settings methods come in pairs: a display label array and a value
 * array whose entries match by index.
 */
package com.prinevan.eatwhereman;

import android.support.v4.app.Fragment;

import com.prinevan.eatwhereman.domain.NavItem;
import com.prinevan.eatwhereman.domain.SimpleDomain;
import com.prinevan.eatwhereman.fragment.HistoryFragment;
import com.prinevan.eatwhereman.fragment.PlaceDetailsFragment;
import com.prinevan.eatwhereman.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class DataContentProvider {

    /**
     * Returns three new fragment instances on each call, in the order details, history, search.
     */
    public static List<Fragment> getMenuFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new PlaceDetailsFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new SearchFragment());

        return fragments;
    }

    /**
     * Ids run 1 to 3 in list order, so each item's id is its index plus one.
     */
    public static List<NavItem> getNavigations() {
        List<NavItem> navItems = new ArrayList<>();
        navItems.add(new NavItem(1, "Shake"));
        navItems.add(new NavItem(2, "Browse"));
        navItems.add(new NavItem(3, "Setting"));

        return navItems;
    }

    public static List<SimpleDomain> getVenueCategories() {

        List<SimpleDomain> list = new ArrayList<>();
        // titles, keys and ids are parallel arrays matched by index; only titles sets the
        // loop bound, so the other two need at least as many entries.
        String[] titles = {"All", "Cafe", "Bakery", "Food Court", "Bistro", "Dessert",
                "Diner", "Nightlife"};
        String[] keys = {"4d4b7105d754a06374d81259", "4bf58dd8d48988d16d941735", "4bf58dd8d48988d16a941735",
                "4bf58dd8d48988d120951735", "52e81612bcbc57f1066b79f1", "4bf58dd8d48988d1d0941735",
                "4bf58dd8d48988d147941735", "4d4b7105d754a06376d81259"};
        // "All" gets -1 and the others 0 to 6, so ids[i] is always i - 1. For example, "Cafe" at
        // index 1 gets id 0.
        int[] ids = new int[]{-1, 0,
                1, 2, 3, 4,
                5, 6};

        for (int i = 0; i < titles.length; i++) {
            SimpleDomain simpleDomain = new SimpleDomain();
            simpleDomain.set_id(ids[i]);
            simpleDomain.setKey(keys[i]);
            simpleDomain.setTitle(titles[i]);
            list.add(simpleDomain);
        }


        return list;
    }

    public static String[] getNumOfPlacesSettings() {
        return new String[]{"20", "40", "60", "80", "100"};
    }

    /**
     * Identical to the labels, entry for entry.
     */
    public static String[] getNumOfPlacesSettingsVals() {
        return new String[]{"20", "40", "60", "80", "100"};
    }

    /**
     * The fifth entry is null here and in the value array below, so both arrays still have five
     * aligned entries.
     */
    public static String[] getNumOfHistorySettings() {
        return new String[]{"30 items", "60 items", "90 items", "120 items", null};
    }

    public static String[] getNumOfHistorySettingsVals() {
        return new String[]{"30", "60", "90", "120", null};
    }

    /**
     * Labels carry the unit "m" while the value array holds the bare numbers, so "300m" pairs with
     * "300".
     */
    public static String[] getDistanceSettings() {
        return new String[]{"100m", "300m", "500m", "700m", "1000m"};
    }

    public static String[] getDistanceSettingsVals() {
        return new String[]{"100", "300", "500", "700", "1000"};
    }

    public static String[] getShakeSensitivity() {
        return new String[]{"1.0", "2.0", "3.0", "4.0", "5.0"};
    }

    public static String[] getShakeSensitivityVals() {
        return new String[]{"1.0", "2.0", "3.0", "4.0", "5.0"};
    }

}
