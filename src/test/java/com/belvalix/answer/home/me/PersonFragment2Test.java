/*
 * Checks the me page of MainActivity: the login and logout button, the visitor choice in the login
 * dialog, and the rows that start web pages, customer service and the about page. Each test first
 * moves the pager to that page and waits for it to bind. Started activities are read from
 * Robolectric's recorded intents and, where their content matters, built from those intents.
 */
package com.belvalix.answer.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belvalix.answer.home.me.setting.AboutUsActivity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.box.x5Webview.X5WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ddcg.AccountManager;
import ddcg.CustomerServiceHelper;
import ddcg.WebUrlHelper;

public class PersonFragment2Test extends AppTestBase {
    /**
     * Page 1 of main_pager is the me page; waiting for tv_logout's label keeps the test from
     * reading the page before its texts are set.
     */
    private void openMePage() {
        launch();
        ViewPager pager = root.findViewById(R.id.main_pager);
        pager.setCurrentItem(1);
        waitFor(() -> text(root, R.id.tv_logout).length() > 0);
    }

    /**
     * Takes the next started intent off Robolectric's queue, so each call sees a different one,
     * and returns null if nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signedOutLoginThenLogout() {
        openMePage();
        assertEquals("未登录", text(root, R.id.txt_user_nick_name));
        assertEquals("立即登录", text(root, R.id.tv_logout));
        root.findViewById(R.id.tv_logout).performClick();
        // The positive button signs in; the page then shows the account's nick name and "id:"
        // followed by the user id.
        waitForDialog("登录").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "退出登录".equals(text(root, R.id.tv_logout)));
        assertEquals(AccountManager.getInstance().getNickName(), text(root, R.id.txt_user_nick_name));
        assertEquals("id:" + AccountManager.getInstance().getUserId(), text(root, R.id.txt_user_id));
        // A signed-in tap logs out at once with no dialog, because the labels are checked right
        // after the click without any wait.
        root.findViewById(R.id.tv_logout).performClick();
        assertEquals("未登录", text(root, R.id.txt_user_nick_name));
        assertEquals("", text(root, R.id.txt_user_id));
        assertEquals("立即登录", text(root, R.id.tv_logout));
    }

    @Test
    public void visitorIsAskedToLogInFromTheHeaderAndTheButton() {
        openMePage();
        root.findViewById(R.id.header).performClick();
        // The neutral button makes the account a visitor, whose button still carries the
        // signed-out label.
        waitForDialog("登录").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> AccountManager.getInstance().isVisitor());
        assertEquals("立即登录", text(root, R.id.tv_logout));
        root.findViewById(R.id.tv_logout).performClick();
        AlertDialog dialog = waitForDialog("登录");
        // The negative button closes the dialog and leaves isLogin() true, yet the header still
        // asks to log in afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(AccountManager.getInstance().isLogin());
        root.findViewById(R.id.header).performClick();
        waitForDialog("登录");
    }

    @Test
    public void eachItemOpensItsPage() {
        openMePage();
        // The three arrays line up by index: the row, its expected web title and its expected URL.
        int[] items = {R.id.item_customer_service, R.id.item_customer_rules, R.id.item_unregister_account};
        String[] titles = {"用户协议", "隐私政策", "账号注销"};
        String[] urls = {WebUrlHelper.getUserAgreementUrl(), WebUrlHelper.getPrivacyPolicyUrl(), WebUrlHelper.getUnregisterAccountUrl()};
        for (int i = 0; i < items.length; i++) {
            root.findViewById(items[i]).performClick();
            Intent intent = nextStarted();
            // Building X5WebViewActivity from the started intent exposes the title, its text
            // colour and the URL its web view loaded.
            X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
            TextView title = page.findViewById(R.id.tv_web_title);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(Color.BLACK, title.getCurrentTextColor());
            assertEquals(urls[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        root.findViewById(R.id.btn_personal_kefu).performClick();
        // The customer-service button is checked only by the URL extra it passes, without building
        // the activity.
        assertEquals(CustomerServiceHelper.DEFAULT_ENTRY, nextStarted().getStringExtra(X5WebViewActivity.KEY_URL));

        root.findViewById(R.id.item_about_us).performClick();
        Intent about = nextStarted();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("版本 1.0", ((TextView) aboutUs.findViewById(R.id.tv_version)).getText().toString());
    }
}
