/*
 * Holds a fixed list of page fragments and hands them to the pager by index. addFragment only
 * appends and does not notify the pager, so the count the pager sees is whatever was added before
 * it asked.
 */
package app.beacon.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in the order they are added. Tab titles are set by the activities after the pages are
 * added.
 */
public class FramePagerAdapter extends FragmentPagerAdapter {
    /**
     * Index in this list is the page position; getItem and getFragment return the same stored
     * instance and never build a new one.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public FramePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
