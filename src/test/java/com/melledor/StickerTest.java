/*
 * Opens StickerActivity and pages through its ViewPager. For each page it checks the fragment
 * class, and that the page's RecyclerView lists as many items as that category's sticker array.
 * TABS and STICKERS are parallel arrays indexed by page position, so both must change together
 * when a tab is added or reordered.
 */
package com.melledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.melledor.Activities.StickerActivity;
import com.melledor.fragment.BoomFragment;
import com.melledor.fragment.CrazyFragment;
import com.melledor.fragment.Emoji1;
import com.melledor.fragment.Emoji2;
import com.melledor.fragment.LoveFragment;
import com.melledor.fragment.LoveText;
import com.melledor.fragment.TagFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    private static final Class<?>[] TABS = {LoveFragment.class, BoomFragment.class, CrazyFragment.class,
            Emoji1.class, Emoji2.class, LoveText.class, TagFragment.class};
    private static final int[] STICKERS = {R.array.love_stickers, R.array.boom_stickers, R.array.crazy_stickers,
            R.array.emoji1_stickers, R.array.emoji2_stickers, R.array.love_text_stickers, R.array.tag_stickers};

    /** Shows tab i, checking that it holds that category's stickers. */
    private static void showTab(StickerActivity activity, int i) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(i, false);
        // Runs the pager's pending fragment work so the page's fragment exists and has a view
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the page by the android:switcher:<pager id>:<position> tag that
        // FragmentPagerAdapter gives its fragments, so this lookup relies on the pager using that
        // adapter kind.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
        assertEquals(TABS[i], fragment.getClass());
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        TypedArray stickers = activity.getResources().obtainTypedArray(STICKERS[i]);
        // An empty array would make the count check pass trivially, so each category must hold at
        // least one sticker.
        assertTrue(stickers.length() > 0);
        assertEquals(stickers.length(), grid.getAdapter().getItemCount());
    }

    @Test
    public void eachTabListsItsStickers() {
        // One activity serves the whole loop, so any state a page keeps between visits shows up in
        // the final recheck of the first tab.
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        for (int i = 0; i < TABS.length; i++) {
            showTab(activity, i);
        }
        // Back on the first tab its view is made anew: the stickers are not listed twice.
        showTab(activity, 0);
    }
}
