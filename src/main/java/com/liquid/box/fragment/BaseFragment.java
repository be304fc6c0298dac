/*
 * Base for pages, with empty hooks for status bar setup and page naming plus a hidden flag.
 */
package com.liquid.box.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    /** True while the fragment is hidden. */
    protected boolean isPageHidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only for show and hide fragment transactions, not for ViewPager
        // page swipes, so the flag does not follow those.
        isPageHidden = hidden;
    }

    public void initStatusBar() {
    }

    public String getPageName() {
        return "";
    }

    public String getSource() {
        // Defaults to the page name, which is empty unless a subclass overrides getPageName.
        return getPageName();
    }
}
