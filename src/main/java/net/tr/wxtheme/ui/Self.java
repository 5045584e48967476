/*
 * Shows a two-tab pager backed by SelfAdapter, titled from string resources. It also exposes the
 * running activity through a static get().
 */
package net.tr.wxtheme.ui;

import android.os.Bundle;

import com.toraysoft.widget.tabviewpager.TabViewPager;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.SelfAdapter;

public class Self extends ThemeBase {
    SelfAdapter adapter;
    TabViewPager mTabViewPager;
    /**
     * Set in onCreate and cleared in onDestroy. get() returns null when no instance is alive.
     */
    static Self instance;

    public static Self get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self);
        instance = this;

        initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
        initActionBarDisplayHomeAsUpEnabled(true);
        initActionBarDisplayShowHomeEnabled(true);
        initActionBarTitle(getString(R.string.main_bottombar_name_self));

        mTabViewPager = (TabViewPager) findViewById(R.id.self_tabviewpager);
        adapter = new SelfAdapter(getSupportFragmentManager());
        adapter.setTabs(new String[]{getString(R.string.self_tab_title1), getString(R.string.self_tab_title2)});
        mTabViewPager.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only when the field still points to this activity, so destroying an older
        // instance does not wipe a newer one already stored.
        if (instance == this) {
            instance = null;
        }
    }
}
