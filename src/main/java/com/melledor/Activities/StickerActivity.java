/*
 * Builds the sticker picker from a ViewPager whose pages are the sticker category fragments, and a
 * TabLayout tied to it that takes its labels from the pager's titles. The adapter reads the tab
 * titles from a string array, and that array alone sets how many pages exist.
 */
package com.melledor.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.melledor.R;
import com.melledor.fragment.BoomFragment;
import com.melledor.fragment.CrazyFragment;
import com.melledor.fragment.Emoji1;
import com.melledor.fragment.Emoji2;
import com.melledor.fragment.LoveFragment;
import com.melledor.fragment.LoveText;
import com.melledor.fragment.TagFragment;

/**
 * The sticker picker: one tab per sticker category. A tap on a sticker (in its fragment) stores
 * its drawable id under "selectimage" in TinyDB and closes this screen.
 */
public class StickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new StickerPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    /**
     * FragmentPagerAdapter keeps each page's fragment once created, so getItem runs only for a
     * position that has no fragment yet.
     */
    private class StickerPagerAdapter extends FragmentPagerAdapter {

        /**
         * Read from the outer activity's resources when the adapter is built in onCreate.
         */
        private String[] titles = getResources().getStringArray(R.array.sticker_tabs);

        StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 5 map to fixed categories and every other position gets a
            // TagFragment, so with seven titles the last tab is the tag page.
            switch (position) {
                case 0:
                    return new LoveFragment();
                case 1:
                    return new BoomFragment();
                case 2:
                    return new CrazyFragment();
                case 3:
                    return new Emoji1();
                case 4:
                    return new Emoji2();
                case 5:
                    return new LoveText();
                default:
                    return new TagFragment();
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, not from the switch above; each extra
            // title would show another TagFragment.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
