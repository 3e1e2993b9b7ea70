/*
 * Supplies a ViewPager with one RunRecordFragment per channel, titled by the channel name and
 * sharing one record type. Replacing the channel list rebuilds the pages.
 */
package com.sytevel.orienteering.main.home.records.run;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.home.records.ChannelItem;

import java.util.ArrayList;

public class RunRecordViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ChannelItem> userChannelList;
    /**
     * Holds the last fragment built by getItem, which is not necessarily the page on screen.
     */
    private Fragment currentFragment;
    private final String mRecordType;


    public RunRecordViewPagerAdapter(FragmentManager fm,
                                     ArrayList<ChannelItem> userChannelList, String mRecordType) {
        super(fm);
        this.userChannelList = userChannelList;
        this.mRecordType = mRecordType;
    }

    @Override
    public Fragment getItem(int position) {
        // With no list or an out-of-range position, it returns the last built fragment, which is
        // null before any page has been built.
        if (userChannelList == null || position >= userChannelList.size()) {
            return currentFragment;
        }
        currentFragment = RunRecordFragment.newInstance(userChannelList
                .get(position), mRecordType);
        return currentFragment;
    }

    /**
     * getCount and getPageTitle both need a non-null channel list.
     */
    public int getCount() {
        return userChannelList.size();
    }

    public CharSequence getPageTitle(int position) {
        return userChannelList.get(position).channelName;
    }

    public void setUserChannelList(ArrayList<ChannelItem> userChannelList) {
        this.userChannelList = userChannelList;
        notifyDataSetChanged();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the base finishUpdate is logged and swallowed instead of
        // propagating.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            Lg.e("NullPointerException:", e);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Reporting POSITION_NONE marks every existing page as changed, so notifyDataSetChanged in
     * setUserChannelList makes the pager re-instantiate its pages for the new list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
