/*
 * Fluent builder for one fragment's status bar: with() starts it, color, darkFont and
 * fitSystemWindows record settings, and apply writes them to the host activity's window. Nothing
 * changes until apply is called, and apply does nothing while the fragment has no activity.
 */
package ddcg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

public class StatusBarHelper {
    private final Fragment fragment;
    private int colorRes;
    private boolean darkFont;
    private boolean fitSystemWindows;

    private StatusBarHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static StatusBarHelper with(Fragment fragment) {
        return new StatusBarHelper(fragment);
    }

    public StatusBarHelper color(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public StatusBarHelper darkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public StatusBarHelper fitSystemWindows(boolean fitSystemWindows) {
        this.fitSystemWindows = fitSystemWindows;
        return this;
    }

    public void apply() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // A color resource of 0, the default, leaves the current status bar color alone.
        if (colorRes != 0) {
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
        View decor = window.getDecorView();
        // Only the light-status-bar bit is toggled; all other visibility flags are kept.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Targets the activity's root layout, the first child of android.R.id.content.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }
}
