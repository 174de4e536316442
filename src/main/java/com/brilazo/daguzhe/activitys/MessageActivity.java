/*
 * Shows a screen with two tabs, and each tab is a MessageFragment built for one message type.
 * onCreate sets the layout, and onPostCreate sets the title, connects the pager to its adapter and
 * then the tab strip to the pager. The inner adapter keeps two parallel arrays, types and titles,
 * indexed by page position.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.fragments.MessageFragment;
import com.brilazo.user.activity.BaseActivity;

/**
 * 我的消息: system and personal messages, one tab each.
 */
public class MessageActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_my_message);
        super.onPostCreate(savedInstanceState);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpage);
        // Both views come from activity_message.
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        // The adapter is set first so the tab strip can read the page titles from it.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager and calls
     * getItem only for a position that has none yet.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {
        // The message types MessageFragment takes: 4 system, 5 personal
        private final int[] types = {4, 5};
        /**
         * Indexed in step with types: position 0 is the system tab and position 1 the personal
         * tab.
         */
        private final int[] titles = {R.string.msg_sys_msg, R.string.msg_personal_msg};

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MessageFragment.newInstance(types[position]);
        }

        @Override
        public int getCount() {
            // The count comes from types, so titles needs at least as many entries.
            return types.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getString here is the outer activity's, which the non-static inner class can reach.
            return getString(titles[position]);
        }
    }
}
