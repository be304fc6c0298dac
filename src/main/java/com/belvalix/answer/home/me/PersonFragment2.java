/*
 * Builds the account page: it inflates the layout, fills avatar, nickname and user id from the
 * AccountManager singleton, then switches the texts between logged-in and guest states.
 * onCreateView runs initViews, updateLoginState and initListeners in that order, because the later
 * two read views the first looks up. The fragment registers as an account listener in
 * initListeners and unregisters in onDestroyView, so accountStateChange refreshes the texts while
 * the view exists. Rows open customer service, web pages for the user agreement, privacy policy
 * and account removal, and the about screen, while the bottom button logs out or asks for login.
 */
package com.belvalix.answer.home.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.belvalix.answer.home.me.setting.AboutUsActivity;

import ddcg.AccountManager;
import ddcg.CustomerServiceHelper;
import ddcg.DialogHelper;
import ddcg.ImageLoader;
import ddcg.StatisticsTracker;
import ddcg.StatusBarHelper;
import ddcg.WebUrlHelper;

/**
 * 我的页面2
 */
public class PersonFragment2 extends BaseFragment implements AccountManager.AccountListener {
    /**
     * Inflated layout, set in onCreateView and used as the root for every findViewById in this
     * fragment.
     */
    private View rootView;
    ImageView avatarView;
    TextView nickNameView;
    TextView userIdView;
    /**
     * Bottom button whose text and click both follow the login state; updateLoginState treats it
     * being null as the views not yet built.
     */
    TextView logoutView;

    @Override
    public void updateAccountInfo() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_person_market, container, false);
        // Order matters: updateLoginState and initListeners read views that initViews looks up,
        // and updateLoginState then overwrites the nickname and id texts that initViews just set.
        initViews();
        updateLoginState();
        initListeners();
        return rootView;
    }

    private void updateLoginState() {
        // setUserVisibleHint can arrive before onCreateView while the views are still null, so the
        // refresh waits until they exist.
        if(logoutView == null) {
            return;
        }
        // A logged-in user who is not a visitor sees the nickname and "id:"-prefixed user id, with
        // the button offering logout. Otherwise the id is blanked and the button offers login, as
        // the button's click does.
        if(AccountManager.getInstance().isLogin() && !AccountManager.getInstance().isVisitor()) {
            logoutView.setText("退出登录");
            nickNameView.setText(AccountManager.getInstance().getNickName());
            userIdView.setText("id:" + AccountManager.getInstance().getUserId());
        } else {
            nickNameView.setText("未登录");
            userIdView.setText("");
            logoutView.setText("立即登录");
        }
    }

    private void initViews() {
        avatarView = rootView.findViewById(R.id.img_user_avatar);
        logoutView = rootView.findViewById(R.id.tv_logout);
        nickNameView = rootView.findViewById(R.id.txt_user_nick_name);
        userIdView = rootView.findViewById(R.id.txt_user_id);


        ImageLoader.load(avatarView, AccountManager.getInstance().getSource(),R.drawable.avatar_default);
        nickNameView.setText(AccountManager.getInstance().getNickName());
        userIdView.setText(AccountManager.getInstance().getUserId());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the page becomes the visible one, which need not coincide with onResume, so
        // the status bar and login texts are refreshed here too.
        if(isVisibleToUser) {
            initStatusBar();
            updateLoginState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar();
    }

    @Override
    public void initStatusBar() {
        // Only the page the user sees styles the status bar, so a hidden page resuming alongside
        // it does not override the visible page's colors.
        if (getUserVisibleHint()) {
            StatusBarHelper.with(this)
            .color(R.color.task_title_bg)
            .darkFont(true)
            .fitSystemWindows(true)
            .apply();
        }

    }

    private void initListeners() {
        // Paired with removeListener in onDestroyView, which ends these callbacks once the views
        // they update are gone.
        AccountManager.getInstance().addListener(this);

        rootView.findViewById(R.id.btn_personal_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.open(CustomerServiceHelper.DEFAULT_ENTRY);
                StatisticsTracker.track("b_click_customer_service", null);
            }
        });

        rootView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only guests or visitors get the login dialog; tapping the header while logged in
                // does nothing.
                if (AccountManager.getInstance().isVisitor() || !AccountManager.getInstance().isLogin()) {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }
        });


        // This row opens the user agreement page; the extras pass the source tag, the page title
        // and a flag for a black title to the web activity.
        rootView.findViewById(R.id.item_customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5WebViewActivity.startWebViewActivity(getActivity(), WebUrlHelper.getUserAgreementUrl(), new X5WebViewActivity.IntentHandler() {
                    @Override
                    public void handleIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }
        });

        // Opens the privacy policy with the same three extras as the agreement row.
        rootView.findViewById(R.id.item_customer_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5WebViewActivity.startWebViewActivity(getActivity(), WebUrlHelper.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentHandler() {
                    @Override
                    public void handleIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }
        });
        rootView.findViewById(R.id.item_unregister_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5WebViewActivity.startWebViewActivity(getActivity(), WebUrlHelper.getUnregisterAccountUrl(), new X5WebViewActivity.IntentHandler() {
                    @Override
                    public void handleIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "账号注销");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }
        });

        rootView.findViewById(R.id.item_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as updateLoginState, so the action matches the button text: a real
                // user is logged out and the texts refresh at once, anyone else gets the login
                // dialog.
                if(AccountManager.getInstance().isLogin() && !AccountManager.getInstance().isVisitor()) {
                    AccountManager.getInstance().logout(true);
                    updateLoginState();
                }else {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends account callbacks here because the views they write to are destroyed with this
        // call.
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public void accountStateChange() {
        updateLoginState();
    }

    /**
     * Source tag "p_user", the same value the web pages opened from this fragment receive as their
     * "from" extra.
     */
    @Override
    public String getSource() {
        return "p_user";
    }
}
