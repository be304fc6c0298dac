/*
 * Builds the main screen in code: a ViewPager whose adapter hands out two fragments that are
 * created once and held in an array.
 */
package com.liquid.box;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvalix.answer.home.answer.AnswerFragment;
import com.belvalix.answer.home.me.PersonFragment2;

/**
 * The start: the answer page and the "me" page in one ViewPager.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // A ViewPager made in code needs an id, because FragmentPagerAdapter adds its fragments
        // into the container by that id and builds their tags from it.
        pager.setId(R.id.main_pager);
        Fragment[] pages = {new AnswerFragment(), new PersonFragment2()};
        // With this behavior, the pager reports page changes through setUserVisibleHint, and
        // fragments that are off screen are not capped at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instance each time; the adapter asks for it only when no
                // fragment for that position is already in the FragmentManager.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        setContentView(pager);
    }
}
