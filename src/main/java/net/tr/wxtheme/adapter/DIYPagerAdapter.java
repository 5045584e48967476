/*
 * Backs a custom-tab view pager with three DIY fragments, each built once in the constructor from
 * the context, and hands the pager the caller's tab views. The page count comes from the tab
 * array, while the pages come from the fixed fragment array, so both are read by the same
 * position.
 */
package net.tr.wxtheme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.toraysoft.widget.customtabviewpager.CustomTabFragmentPagerAdapter;

import net.tr.wxtheme.ui.diy.DIYChatFragment;
import net.tr.wxtheme.ui.diy.DIYChatlistFragment;
import net.tr.wxtheme.ui.diy.DIYFragment;
import net.tr.wxtheme.ui.diy.DIYLauncherFragment;

public class DIYPagerAdapter extends CustomTabFragmentPagerAdapter {

    Fragment[] items;
    Context mContext;
    View[] tabs;

    DIYFragment launcherFragment;
    DIYFragment chatlistFragment;
    DIYFragment chattingFragment;

    public DIYPagerAdapter(Context context,
                           FragmentManager fm, View[] tabs) {
        super(fm);
        mContext = context;
        this.tabs = tabs;

        launcherFragment = new DIYLauncherFragment(mContext);
        chatlistFragment = new DIYChatlistFragment(mContext);
        chattingFragment = new DIYChatFragment(mContext);

        items = new Fragment[]{launcherFragment, chatlistFragment,
                chattingFragment};
    }

    @Override
    public int getCount() {
        // Only positions 0 to 2 have a fragment, so the tab array must hold at most three views
        // for getItem to succeed.
        return tabs.length;
    }

    @Override
    public Fragment getItem(int position) {
        return items[position];
    }

    @Override
    public View[] getTabViews() {
        return tabs;
    }

}
