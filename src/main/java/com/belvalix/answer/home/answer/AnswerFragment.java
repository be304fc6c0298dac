/*
 * Runs a music quiz screen. It fetches a question from the server and shows it with either a
 * looping video header or an audio header. The user answers by tapping a listed choice, or by
 * picking items into a fixed number of slots. loadQuestion parses the response into shared fields
 * (question, likeStatus, media URLs, invite data) and hands off to renderQuestion, which fills the
 * lists, starts the optional countdown and schedules playback. submitAnswer posts the choice and
 * opens a result dialog whose RewardCallback loads the next question. Lifecycle, visibility and
 * EventBus callbacks pause, resume or reload the media, while dialogShowing and submitting keep
 * playback from starting behind startup dialogs and stop a second submission while one is in
 * flight.
 */
package com.belvalix.answer.home.answer;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.HomeNavigationMessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.customview.VideoHeaderView;
import com.belvalix.answer.home.answer.adapter.AnswerAdapter;
import com.belvalix.answer.home.answer.adapter.AnswerListAdapter;
import com.belvalix.answer.home.answer.adapter.PickAdapter;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.InviteDataEntity;
import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.NewUserEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.video.AnswerVideoPlayer;

import ddcg.AccountManager;
import ddcg.DataCallBack;
import ddcg.DialogHelper;
import ddcg.AdGate;
import ddcg.AdSlotConfig;
import ddcg.AppConfig;
import ddcg.ClipboardHelper;
import ddcg.LogUtils;
import ddcg.MediaPlayerHelper;
import ddcg.NetworkUtils;
import ddcg.SpUtils;
import ddcg.StatisticsTracker;
import ddcg.StatusBarHelper;
import ddcg.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Takes part in three callback sources. View clicks arrive through onClick, for the favorite
 * button only. Login changes arrive through accountStateChange, registered in onCreateView and
 * removed in onDestroyView. Bus messages arrive through the onMessageEvent overloads, registered
 * in onCreateView and unregistered in onDestroy.
 */
public class AnswerFragment extends BaseFragment implements View.OnClickListener, AccountManager.AccountListener {
    private View rootView;
    private TextView tvQuestionTitle;
    private RecyclerView recyclerQuestion;
    private RecyclerView answerRecycler;
    private AnswerAdapter answerAdapter;
    /**
     * Rows for recyclerQuestion: the question's answers, plus one placeholder row with view type 1
     * when banner ads are on. The same list object is shared with answerListAdapter, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<QuestionEntity.AnswerListBean> answerList;
    private AnswerListAdapter answerListAdapter;
    /**
     * Singleton from MediaPlayerHelper.getInstance(), used for the audio header; it is released in
     * onDestroyView.
     */
    private MediaPlayerHelper musicPlayer;
    /**
     * Current question. It stays null until the first load with code 1, and most handlers check it
     * before use.
     */
    private QuestionEntity question;
    private MusicHeaderView musicHeaderView;
    private VideoHeaderView videoHeaderView;
    private LinearLayout layoutNetEmpty;
    private LinearLayout layoutGuideRed;
    private View layoutContent;
    private TextView tvEndText;
    private TextView cashTv;
    private TitleView titleView;
    private RecyclerView pickRecycler;
    private PickAdapter pickAdapter;
    private RelativeLayout layPick;
    /**
     * Candidate items for the pick grid. The list is shared with pickAdapter and refilled in
     * renderQuestion.
     */
    private List<String> pickItems;
    /**
     * Items picked so far, shared with answerAdapter. It is cleared when a new pick question
     * renders and when a submission returns or fails.
     */
    private List<String> selectedAnswers;
    /**
     * Time the current question was shown, in epoch milliseconds; it is passed to the result
     * dialog.
     */
    private long startTime;

    private TextView tvTimer;
    /**
     * The selection countdown. Every place that creates a new one cancels the previous one first,
     * so at most one ticks.
     */
    private CountDownTimer countDownTimer;
    private LottieAnimationView lottieCoin;
    private LottieAnimationView favoriteAnim;
    private ImageView favoriteIv;
    private ImageView ivPkIcon;
    private ImageView ivFhIcon;
    private RelativeLayout layoutContainer;
    private View layoutAnswerHead;
    private View titleLeftNoGold;
    private RelativeLayout favoriteView;
    /**
     * Set by BoxGuideMessage code 2; onResume consumes it and reloads the question.
     */
    private boolean needRefresh;

    /**
     * True while a startup dialog (lucky box, novice, invite) is open. playMedia returns early
     * while it is set, and each dismiss handler clears it and then calls playMedia.
     */
    private boolean dialogShowing = false;
    /**
     * Guards submitAnswer. It is set just before the request and cleared in both the success and
     * error handlers, so taps and timer ticks in between are ignored.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Becomes true on the first tapped choice and is never reset here; checkRedAnimation plays its
     * icon only when it is true.
     */
    private boolean isAnswer = false;
    private int inviteRule = 0;

    /**
     * Set once invite data with a task status other than -5 has arrived; after that, every
     * onResume that resumes existing media also refreshes the share data.
     */
    private boolean isUpdateShareData = false;
    /**
     * Chooses between the video and audio header for playback, pausing and release. It starts true
     * and is overwritten from show_video on each load.
     */
    private boolean isShowVideo = true;
    /**
     * lastAudioUrl and lastVideoUrl hold what playMedia last started. audioUrl and videoUrl are
     * set to the proxy address on load and to the started URL in playMedia. Equal values therefore
     * mean the current media was already started and can be resumed rather than restarted.
     */
    private String lastAudioUrl;
    private String lastVideoUrl;
    private String audioUrl;
    private String videoUrl;

    /**
     * From the response's "like" field. -2 hides the favorite button, 0 and -1 mean not liked, and
     * any other value counts as liked; onClick writes only 0 or 1.
     */
    private int likeStatus = 0;
    public boolean isLoaded = false;

    /**
     * Number of picks a pick question needs. It is 0 until such a question renders and is taken
     * from select_count.
     */
    private int answerSelect = 0;
    /**
     * Seconds left on the selection countdown. It is decremented once per tick and zeroed by
     * submitAnswer.
     */
    private long select_time = 0;
    /**
     * Set when the countdown reaches zero while the page is not visible. resumeSelectTimer then
     * submits the timeout once the page is visible again.
     */
    private boolean submitTimeout = false;

    /**
     * The page is visible when the hint is true and isPageHidden is false. The hint is mirrored
     * into AnswerVideoPlayer's static flag first. Once both the player and a question exist, a
     * visible page resumes the same media or starts new media, and a hidden page pauses it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AnswerVideoPlayer.isUserVisible = isVisibleToUser;

        if (isVisibleToUser && !isPageHidden) {
            initStatusBar();
            refreshTitleView();
        }
        if (musicPlayer != null && question != null) {
            if (isVisibleToUser && !isPageHidden) {
                // Only the header in use is compared: audio URLs when isShowVideo is false, video
                // URLs when it is true.
                boolean musicSame = !isShowVideo && audioUrl.equals(lastAudioUrl);
                boolean videoSame = isShowVideo && videoUrl.equals(lastVideoUrl);
                if (musicSame || videoSame) {
                    resumePlayback();
                } else {
                    if (question == null) {
                        loadQuestion("0", "0");
                    } else {
                        playMedia();
                    }
                }
            } else {
                pausePlayback();
            }
        }

        // Runs even when the media block was skipped, so a pending countdown or timeout continues
        // whenever the page becomes visible.
        if (isVisibleToUser) {
            resumeSelectTimer();
        }
    }

    /**
     * Swaps the content area for the empty view. While the empty view shows, tapping it reloads
     * with empty is_relive and question_id values.
     */
    private void showNetEmpty(boolean show) {
        if (show) {
            layoutContent.setVisibility(View.INVISIBLE);
            layoutNetEmpty.setVisibility(View.VISIBLE);
            layoutNetEmpty.setOnClickListener(v -> loadQuestion("", ""));
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            layoutNetEmpty.setVisibility(View.GONE);
        }
    }

    private void refreshTitleView() {
        if (titleView != null) {
            titleView.refreshCoin();
        }
    }

    /**
     * Listener handed to the result and message dialogs. It holds the fragment weakly, so a dialog
     * keeping this listener does not keep the fragment reachable. Every callback reloads a
     * question and re-enables coin updates, which submitAnswer had switched off.
     */
    static class RewardCallback implements DialogHelper.AdRewardListener {
        WeakReference<AnswerFragment> fragmentRef;

        public RewardCallback(AnswerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWatchAd() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtils.d("AnswerFragment", "onWatchAd");
                // Watching an ad asks for a relive: is_relive "1" with the current question id, so
                // the same question comes back. Without a question it falls back to a fresh load
                // with "0","0".
                if (fragmentRef.get().question == null)
                    fragmentRef.get().loadQuestion("0", "0");
                else
                    fragmentRef.get().loadQuestion("1", fragmentRef.get().question.getQuestion_id());
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().refreshTitleView();
            }
        }

        @Override
        public void onReward() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtils.d("AnswerFragment", "onReward");
                fragmentRef.get().loadQuestion("0", "0");
                MediaPlayerHelper.getSoundInstance().playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().lottieCoin.setVisibility(View.VISIBLE);
                fragmentRef.get().lottieCoin.playAnimation();
            }
        }

        @Override
        public void onRewardDouble() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtils.d("AnswerFragment", "onRewardDouble");
                fragmentRef.get().loadQuestion("0", "0");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                MediaPlayerHelper.getSoundInstance().playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().lottieCoin.setVisibility(View.VISIBLE);
                fragmentRef.get().lottieCoin.playAnimation();
            }
        }

        @Override
        public void onJump() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtils.d("AnswerFragment", "onJump");
                fragmentRef.get().loadQuestion("0", "0");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().refreshTitleView();
            }
        }
    }

    private RewardCallback rewardCallback = new RewardCallback(this);

    /**
     * Starts the current question's media from the beginning. It returns early when the hint says
     * hidden or a startup dialog is open; the dismiss handlers call it again later.
     */
    private void playMedia() {
        if (!getUserVisibleHint() || dialogShowing) {
            return;
        }
        // Video branch. The data source loops so the clip repeats until released, and
        // JZMediaSystem is the player engine.
        if (isShowVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null && question != null && question.getVideo_url() != null) {
            JZDataSource jzDataSource = new JZDataSource(question.getVideo_url(), "");
            jzDataSource.looping = true;
            videoHeaderView.videoPlayer.setUp(jzDataSource, 0, JZMediaSystem.class);
            // Off Wi-Fi, the player's Wi-Fi prompt is shown unless Jzvd.WIFI_TIP_DIALOG_SHOWED is
            // already set; startVideo runs either way.
            if (!NetworkUtils.isWifiConnected(getContext())) {
                if (!Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                    videoHeaderView.videoPlayer.showWifiDialog();
                }
            }
            videoHeaderView.videoPlayer.startVideo();
            lastVideoUrl = question.getVideo_url();
            videoUrl = question.getVideo_url();
        } else if (musicPlayer != null && question != null) {
            musicPlayer.play(question.getPlay_url());
            lastAudioUrl = question.getPlay_url();
            audioUrl = question.getPlay_url();
        }
    }

    /**
     * Order matters here. initViews must bind every view before loadQuestion, because the response
     * handler writes to those views. The first load sends is_relive "0" with an empty question id.
     * The isRegistered check keeps a second call from registering the bus subscriber twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        rewardCallback = new RewardCallback(this);
        initViews();
        loadQuestion("0", "");
        AccountManager.getInstance().addListener(this);
        showNewUserDialog();
        LogUtils.d("setUserVisibleHint", ">>onCreateView ");
        loadLuckyBox();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Runs only when AppConfig.luckyBoxSwitch is 1. The dialog opens if any lucky_list entry has
     * button_status 1 or 2. Parse errors and request errors are ignored, so nothing shows in those
     * cases.
     */
    private void loadLuckyBox() {
        if (AppConfig.luckyBoxSwitch == 1) {
            RetrofitHttpManager.post("http://api.songgame.example/reward/lucky_box_info")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            handleLuckyBox((String) t);
                        }

                        public void handleLuckyBox(String response) {
                            try {
                                LottieEntry entry = new Gson().fromJson(response, LottieEntry.class);
                                if (entry != null && entry.getCode() == 1) {
                                    boolean isShow = false;
                                    if (entry.getData().getLucky_list() != null) {
                                        for (int i = 0; i < entry.getData().getLucky_list().size(); i++) {
                                            if (entry.getData().getLucky_list().get(i).getButton_status() == 1 || entry.getData().getLucky_list().get(i).getButton_status() == 2) {
                                                isShow = true;
                                            }
                                        }
                                    }
                                    if (isShow) {
                                        dialogShowing = true;
                                        // While the dialog is open, dialogShowing holds back
                                        // playMedia. On close, a false result restarts playback
                                        // and a true result leaves it stopped.
                                        DialogHelper.showLuckyBoxDialog(getActivity(), entry.getData(), result -> {
                                            StatisticsTracker.track("u_click_box_dialog", null);
                                            dialogShowing = false;
                                            if (!result) {
                                                playMedia();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(ApiException e) {
                        }
                    });
        }
    }

    /**
     * Runs once per stored flag. The first-enter flag is cleared before anything is shown, so the
     * dialogs never repeat even if the user leaves early. It is skipped entirely when
     * AppConfig.liteMode is 1.
     */
    private void showNewUserDialog() {
        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.liteMode != 1) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            // Posted to the decor view so it runs on a later main-thread pass, after the window is
            // attached; the clipboard is read at that time.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(
                            "AnswerFragment", "postNewUserSubmit ClipBoardUtil.paste() "
                                    + ClipboardHelper.paste()
                    );
                    // An empty clipboard goes straight to the novice dialog. Any other clipboard
                    // text is sent as an invite code. Every path ends in a novice dialog whose
                    // dismissal resumes playback.
                    if (ClipboardHelper.paste().isEmpty()) {
                        dialogShowing = true;
                        DialogHelper.showNoviceDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                playMedia();
                            }
                        });
                    } else {
                        submitInviteCode(ClipboardHelper.paste());
                    }
                }
            });
        }
    }

    /**
     * Posts the clipboard text as invite_code. A response with code 1 and data opens the inviter
     * dialog, and confirming it opens the novice dialog. A failed request, another code or missing
     * data opens the novice dialog directly.
     */
    private void submitInviteCode(String value) {
        LogUtils.d("AnswerFragment", "postNewUserSubmit invite_code "
                + value);
         RetrofitHttpManager.post("http://api.songgame.example/invite/share_user_submit")
                 .params("invite_code", value)
                 .execute(new SimpleCallBack() {
                     @Override
                     public void onSuccess(Object t) {
                         handleSubmitResult((String) t);
                     }

                     @Override
                     public void onError(ApiException e) {
                         LogUtils.d("AnswerFragment", "postNewUserSubmit ApiException " + e);
                         dialogShowing = true;
                         DialogHelper.showNoviceDialog(getActivity(), new DialogInterface.OnDismissListener() {
                             @Override
                             public void onDismiss(DialogInterface dialog) {
                                 dialogShowing = false;
                                 playMedia();
                             }
                         });
                     }

                     public void handleSubmitResult(String response) {
                         LogUtils.d("AnswerFragment", "postNewUserSubmit result " + response);
                         NewUserEntry newUserEntry =
                                 GsonUtils.getGson().fromJson(response, NewUserEntry.class);
                         if (newUserEntry != null &&
                                 newUserEntry.getCode() == 1 &&
                                 newUserEntry.getData() != null) {
                             StatisticsTracker.track("b_show_new_user_dialog", null);
                             // Shows the inviter's head image, nickname and reward, with
                             // need_level converted to a String for the dialog.
                             DialogHelper.showInviterDialog(
                                     getContext(),
                                     newUserEntry.getData().getInviter_head(),
                                     newUserEntry.getData().getInviter_nickname(),
                                     newUserEntry.getData().getInvite_reward(),
                                     String.valueOf(newUserEntry.getData().getNeed_level()),
                                     new DialogHelper.NewUserDialogListener() {

                                         @Override
                                         public void onConfirm() {
                                             dialogShowing = true;
                                             DialogHelper.showNoviceDialog(
                                                     getActivity(),
                                                     new DialogInterface.OnDismissListener() {
                                                         @Override
                                                         public void onDismiss(DialogInterface dialog) {
                                                             dialogShowing = false;
                                                             playMedia();
                                                         }
                                                     }
                                             );
                                         }
                                     }
                             );
                         } else {
                             dialogShowing = true;
                             DialogHelper.showNoviceDialog(getActivity(), new DialogInterface.OnDismissListener() {
                                 @Override
                                 public void onDismiss(DialogInterface dialog) {
                                     dialogShowing = false;
                                     playMedia();
                                 }
                             });
                         }
                     }
                 });
    }

    /**
     * Binds every view field and sets up three recycler views: the vertical answer list, the pick
     * grid and the answer slot grid. Load handlers dereference these fields, so this must run
     * before any load.
     */
    private void initViews() {
        lottieCoin = rootView.findViewById(R.id.lottie_coin);
        lottieCoin.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieCoin.setVisibility(View.GONE);
                final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cashTv.startAnimation(anim);
                titleLeftNoGold.startAnimation(anim);
                refreshTitleView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        musicHeaderView = rootView.findViewById(R.id.music_header_view);
        videoHeaderView = rootView.findViewById(R.id.video_header_view);

        tvQuestionTitle = rootView.findViewById(R.id.tv_question_title);
        layoutGuideRed = rootView.findViewById(R.id.layout_guide_red);
        layoutAnswerHead = rootView.findViewById(R.id.layout_answer_head);
        layoutNetEmpty = rootView.findViewById(R.id.layout_net_empty);
        layoutContent = rootView.findViewById(R.id.layout_content);
        tvEndText = rootView.findViewById(R.id.tv_end_text);
        recyclerQuestion = rootView.findViewById(R.id.recycler_question);
        musicPlayer = MediaPlayerHelper.getInstance();
        cashTv = rootView.findViewById(R.id.cash_tv);
        titleLeftNoGold = rootView.findViewById(R.id.title_left_no_gold);
        layoutContainer = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        favoriteView = rootView.findViewById(R.id.favorite_view);
        favoriteView.setOnClickListener(this);
        favoriteAnim = rootView.findViewById(R.id.favorite);
        favoriteIv = rootView.findViewById(R.id.favorite_iv);
        ivPkIcon = rootView.findViewById(R.id.iv_pk_icon);
        ivFhIcon = rootView.findViewById(R.id.iv_fh_icon);

        answerList = new ArrayList<>();
        answerListAdapter = new AnswerListAdapter(getActivity(), answerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerQuestion.setLayoutManager(layoutManager);
        recyclerQuestion.setAdapter(answerListAdapter);

        tvTimer = rootView.findViewById(R.id.tv_timer);
        layPick = rootView.findViewById(R.id.lay_pick);
        pickRecycler = rootView.findViewById(R.id.pick_recycler);
        // The pick grid has 10 columns, so for example 20 candidates fill two rows.
        GridLayoutManager pickManager = new GridLayoutManager(getContext(), 10);
        pickRecycler.setLayoutManager(pickManager);
        pickItems = new ArrayList<>();
        pickAdapter = new PickAdapter(getContext(), pickItems, new PickAdapter.OnPickListener() {
            @Override
            public void onPick(View view, String item) {
                // Collects picks until answerSelect is reached, then submits with -1. For example,
                // with answerSelect 3, the first two picks only update the slots and the third
                // submits. A pick made while the slots are already full submits the current
                // selection again.
                if (selectedAnswers.size() < answerSelect) {
                    selectedAnswers.add(item);
                    answerAdapter.notifyDataSetChanged();
                    if (selectedAnswers.size() == answerSelect) {
                        submitAnswer(-1);
                    }
                } else {
                    submitAnswer(-1);
                }
            }
        });
        pickRecycler.setAdapter(pickAdapter);

        answerRecycler = rootView.findViewById(R.id.answer_recycler);
        // The slot grid for picked items has 7 columns.
        GridLayoutManager answerManager = new GridLayoutManager(getContext(), 7);
        answerRecycler.setLayoutManager(answerManager);

        selectedAnswers = new ArrayList<>();
        // answerSelect is still 0 here; renderQuestion updates the adapter through setSelectCount
        // when a pick question arrives.
        answerAdapter = new AnswerAdapter(getContext(), selectedAnswers, answerSelect);
        answerRecycler.setAdapter(answerAdapter);
        // Called before any question has loaded, so the header chosen is the video one while
        // isShowVideo is still true.
        hideAnswerProgress();
        initFavorite();
    }

    /**
     * notifyDataSetChanged runs after the layout animation is set and before scheduling, so the
     * freshly bound rows are what slide in from the right.
     */
    private void animateListIn(RecyclerView view) {
        // 设置布局动画
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(view.getContext(), R.anim.layout_animation_from_right);


        view.setLayoutAnimation(controller);

        // 重新加载数据
        view.getAdapter().notifyDataSetChanged();

        // 调度动画
        view.scheduleLayoutAnimation();
    }

    /**
     * Code 1 loads a fresh question with "0","0", and code 2 only refreshes the music header.
     * Other codes do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent messageEvent) {
        if (messageEvent.code == 1) {
            loadQuestion("0", "0");
        } else if (messageEvent.code == 2) {
            if (musicHeaderView != null) {
                musicHeaderView.refresh();
            }
        }
    }

    /**
     * Only code 1 adds a barrage item to the music header; nothing checks whether the music header
     * is the one showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent barrageMessageEvent) {
        if (barrageMessageEvent.code == 1) {
            musicHeaderView.addBarrage(barrageMessageEvent);
        }
    }

    /**
     * Shows the PK icon and slides it for 1.8 s. The offsets are fractions of the parent, so in a
     * 1000×2000 px parent it moves 150 px left and 1400 px down. When the animation ends, the icon
     * is cleared and hidden.
     */
    private void playPkIconAnim() {
        ivPkIcon.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, // fromXDelta
                Animation.RELATIVE_TO_PARENT, -0.15f, // toXDelta (向左移动)
                Animation.RELATIVE_TO_PARENT, 0.00f, // fromYDelta
                Animation.RELATIVE_TO_PARENT, 0.70f  // toYDelta (向底部移动)
        );
        translateAnimation.setDuration(1800);
        animationSet.addAnimation(translateAnimation);

        ivPkIcon.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivPkIcon.clearAnimation();
                ivPkIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Same pattern for the other icon, over 1.5 s: 0.33 of the parent width to the right and 0.27
     * of its height upward.
     */
    private void playFhIconAnim() {
        ivFhIcon.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.33f, // (向右移动)
                Animation.RELATIVE_TO_PARENT, 0.00f,
                Animation.RELATIVE_TO_PARENT, -0.27f  // (向顶部移动)
        );
        translateAnimation.setDuration(1500);
        animationSet.addAnimation(translateAnimation);

        ivFhIcon.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivFhIcon.clearAnimation();
                ivFhIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * isRelive is "1" only on the watch-ad path; questionId names the question to relive or
     * continue from. Without a network the empty view shows and no request is made. Otherwise the
     * current media is released before the request, so old audio or video stops while the next
     * question loads.
     */
    private void loadQuestion(String isRelive, String questionId) {
        LogUtils.d("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            // No network: show the empty view
            showNetEmpty(true);
            return;
        }
        releaseMedia();

        RetrofitHttpManager.post("http://api.songgame.example/game/get_question")
                .params("is_relive", isRelive)
                .params("question_id", questionId)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtils.e(e);
                        LogUtils.d("AnswerFragment", "onError question=e " + e);
                        showNetEmpty(true);
                    }

                    public void handleResponse(String response) {
                        LogUtils.d("AnswerFragment", "question=" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Code 1 is the only path that replaces question. likeStatus is read
                            // from the raw JSON "like" field rather than from the entity.
                            if (json.optInt("code") == 1) {
                                showNetEmpty(false);
                                question = GsonUtils.getGson().fromJson(json.optString("data"),
                                        QuestionEntity.class);
                                JSONObject jsonObject = json.optJSONObject("data");
                                LogUtils.d("like", ">>>like" + jsonObject.optInt("like"));
                                likeStatus = jsonObject.optInt("like");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("musicId", question.getMusic_id());
                                StatisticsTracker.track("b_answer_show", map);
                                // Taken after the show event is tracked; the result dialog uses it
                                // as the moment the question appeared.
                                startTime = System.currentTimeMillis();
                                // The evaluation guide is shown only for questions with
                                // evaluation_rule 1, and only the first time, because the flag is
                                // cleared before the dialog opens.
                                if (question.getEvaluation_rule() == 1 && SpUtils.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                                    SpUtils.putBoolean("file_user_data", "evaluation_guide_first", false);
                                    DialogHelper.showGuideDialog(getContext());
                                }

                                // Both URL fields get the proxy address for play_url, even for
                                // video. Until playMedia overwrites them with the started URL,
                                // they differ from the last-started values, so onResume starts
                                // fresh media.
                                String proxyUrl = BaseApplication.getProxy().getProxyUrl(question.getPlay_url());
                                audioUrl = proxyUrl;
                                videoUrl = proxyUrl;
                                // Called after likeStatus has been updated, so the favorite icon
                                // matches the new question.
                                initFavorite();

                                inviteRule = question.getInvite_rule();
                                String inviteUrl = question.getInvite_url();
                                // Broadcasts the invite rule, the invite data string and the
                                // invite URL locally unless the data is missing or its task status
                                // is -5. Once it has sent, isUpdateShareData keeps onResume
                                // refreshing this data.
                                if (question.getInvite_data() != null &&
                                        question.getInvite_data().getTask_status() != -5) {
                                    isUpdateShareData = true;
                                    Intent intent = new Intent("update_share_stu");
                                    intent.putExtra("invite_rule", inviteRule);
                                    intent.putExtra("result", question.getInvite_data().toString());
                                    intent.putExtra("invite_url", inviteUrl);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                                // show_video 1 selects the video header and any other value
                                // selects the music header. The choice sets isShowVideo, which
                                // playMedia, pausePlayback and releaseMedia all branch on.
                                if (question.getShow_video() == 1) {
                                    isShowVideo = true;
                                    videoHeaderView.setVisibility(View.VISIBLE);
                                    musicHeaderView.setVisibility(View.GONE);
                                    videoHeaderView.setData(getActivity(), question);
                                } else {
                                    isShowVideo = false;
                                    videoHeaderView.setVisibility(View.GONE);
                                    musicHeaderView.setVisibility(View.VISIBLE);
                                    musicHeaderView.setData(getActivity(), question);
                                }
                                tvQuestionTitle.setText(question.getTitle());
                                // Builds HTML text with the game level highlighted in an orange
                                // font tag and shows it in the bind-friend dialog.
                                if (question.getShow_friend() == 1) {
                                    String html = "您已猜对歌曲" +
                                            "<font color = '#E65F16'> " +
                                            question.getGame_level() +
                                            " </font>" +
                                            "首，快去绑定好友提现吧～";
                                    DialogHelper.showBindFriendDialog(getContext(), html);
                                }
                                if (question.isShow_lucky_phone_window()) {
                                    DialogHelper.showLuckyPhoneDialog(getActivity(), question.getLucky_phone_bg(), question.getLucky_phone_msg());
                                }
                                // Levels 80 and 120 get their own tracking events; the notice
                                // dialog shows for any level when the flag is 1.
                                if (question.getShow_big_extract_notice() == 1) {
                                    if (question.getGame_level() == 80) {
                                        StatisticsTracker.track("b_show_gamelevel_80", null);
                                    } else if (question.getGame_level() == 120) {
                                        StatisticsTracker.track("b_show_gamelevel_120", null);
                                    }
                                    DialogHelper.showBigExtractNoticeDialog(getActivity(), question.getBig_extract_notice_msg(), question.getBig_extract_notice_btn());
                                }
                                // Scroll messages reach the music header only when
                                // AppConfig.scrollMsgMode is 2 and the question enables them.
                                if (AppConfig.scrollMsgMode == 2) {
                                    if (question.isShow_scroll_msg()) {
                                        musicHeaderView.setScrollMessages(question.getScroll_msg_list());
                                    }
                                }

                                // A non-empty task notification posts a navigation event with
                                // index 0; null and "" both skip it.
                                if (question.getTask_notify_msg() != null && !question.getTask_notify_msg().equals("")) {
                                    EventBus.getDefault().post(new HomeNavigationMessageEvent(0));
                                }
                                // Rendering comes first. The novice-extract dialog, the lite-mode
                                // progress hiding, the banner and the delayed red icon animation
                                // then act on the rendered screen.
                                renderQuestion();
                                showNoviceExtract();
                                hideAnswerProgress();
                                loadBannerAd();
                                checkRedAnimation();
                            } else if (json.optInt("code") == -404) {
                                videoHeaderView.setVisibility(View.GONE);
                                musicHeaderView.setVisibility(View.GONE);
                                tvQuestionTitle.setVisibility(View.GONE);
                                loadBehaviorConfig();
                            } else {
                                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(json.optString("message")) ? "请重试" : json.optString("message")
                                        , Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            LogUtils.e("AnswerFragment", e);
                            showNetEmpty(true);
                        }
                    }
                });
    }

    /**
     * The total equals the interval, so this works as a single 1 s delay ending in onFinish.
     * question is read when the delay ends, and the icon plays only after the user has tapped an
     * answer.
     */
    private void checkRedAnimation() {
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                QuestionEntity.RedAnimationBean redAnimation = question.getRed_animation();
                if (redAnimation != null && isAnswer) {
                    String t = redAnimation.getT();
                    if ("pk_tab".equals(t)) {
                        playPkIconAnim();
                    } else if ("fh_tab".equals(t)) {
                        playFhIconAnim();
                    }

                }
            }
        }.start();
    }

    /**
     * Only when AppConfig.showBannerAd is set. It uses a banner the ad manager already holds, or
     * else fetches one asynchronously and uses the first item of the list. setBannerAd feeds the
     * placeholder row that renderQuestion appends.
     */
    private void loadBannerAd() {
        if (!AppConfig.showBannerAd) return;
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(AdSlotConfig.getBannerSlotId())
                .setAdCount(1)
                .setExpressViewSize(600, 0)
                .setTemplate(100)
                .build();
        UnionBannerAd unionBannerAd = AdUnionTool.getAdTool().getAdManager().loadBannerAd(unionAdSlot);
        if (unionBannerAd != null) {
            unionBannerAd.render();
            answerListAdapter.setBannerAd(unionBannerAd);
        } else {
            AdUnionTool.getAdTool().getAdManager().fetchBannerAd(unionAdSlot, new UnionBannerAd.UnionBannerAdListener() {
                @Override
                public void onLoad(List<UnionBannerAd> list) {
                    if (list != null && list.get(0) != null) {
                        list.get(0).render();
                        answerListAdapter.setBannerAd(list.get(0));
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }

    }

    /**
     * Refetches invite data and rebroadcasts it under the same rules as loadQuestion: only code 1
     * is used, and task status -5 or missing data sends nothing. Errors are only logged.
     */
    private void updateShareData() {
        RetrofitHttpManager.post("http://api.songgame.example/invite/invite_data")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleInviteData((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    public void handleInviteData(String response) {
                        LogUtils.d("AnswerFragment", "invite_data=" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("code") == 1) {
                                InviteDataEntity inviteDataEntity =
                                        GsonUtils.getGson().fromJson(json.optString("data"),
                                                InviteDataEntity.class);
                                inviteRule = inviteDataEntity.getInvite_rule();
                                String inviteUrl = inviteDataEntity.getInvite_url();
                                if (inviteDataEntity.getInvite_data() != null &&
                                        inviteDataEntity.getInvite_data().getTask_status() != -5) {
                                    isUpdateShareData = true;
                                    Intent intent = new Intent("update_share_stu");
                                    intent.putExtra("invite_rule", inviteRule);
                                    intent.putExtra("result", inviteDataEntity.getInvite_data().toString());
                                    intent.putExtra("invite_url", inviteUrl);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.d("AnswerFragment", "updateShareData error:" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Code 1 stores end_text in AppConfig and re-renders; a non-empty end text switches
     * renderQuestion into its end state. Any other code, an error or a parse failure shows the
     * empty view.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("http://api.songgame.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleBehaviorConfig((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        showNetEmpty(true);
                    }

                    public void handleBehaviorConfig(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int reqCode = json.optInt("code");
                            JSONObject data = json.optJSONObject("data");
                            if (reqCode == 1) {
                                AppConfig.endText = data.optString("end_text");
                                showNetEmpty(false);
                                renderQuestion();
                            } else {
                                showNetEmpty(true);
                            }
                        } catch (Exception e) {
                            showNetEmpty(true);
                        }
                    }
                });
    }

    /**
     * Shown only while the page is visible and the current question has show_novice_extract 1.
     */
    private void showNoviceExtract() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getShow_novice_extract() == 1) {
            DialogHelper.showNoviceExtractDialog(getActivity());
        }
    }

    /**
     * Besides pausing media and the barrage, the PK icon animation is stopped and the icon hidden,
     * so it is not left mid-slide on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        if (musicHeaderView != null) {
            musicHeaderView.pauseBarrage();
        }

        if (ivPkIcon != null) {
            ivPkIcon.clearAnimation();
            ivPkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * releaseAllVideos is called only when the video header was in use. The bus unregistration
     * pairs with the registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("AnswerFragment", "onDestroy ");
        if (isShowVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            Jzvd.releaseAllVideos();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 1 reloads immediately. Code 2 only sets needRefresh, so the reload waits for the next
     * onResume. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage message) {
        int code = message.code;
        if (code != 1) {
            if (code == 2) {
                needRefresh = true;
            }
        } else {
            loadQuestion("", "");
        }
    }

    /**
     * Branches on isShowVideo. Jzvd.releaseAllVideos releases every Jzvd player rather than only
     * the header's, and the audio player is stopped, not released.
     */
    private void releaseMedia() {
        if (isShowVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            Jzvd.releaseAllVideos();
        } else if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * A visible poster image is taken to mean the video is not showing frames, so the player is
     * released instead of paused. Pause failures are swallowed so lifecycle callbacks carry on.
     */
    private void pausePlayback() {
        if (isShowVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            if (videoHeaderView.videoPlayer.posterImageView != null && videoHeaderView.videoPlayer.posterImageView.getVisibility() == View.VISIBLE) {
                Jzvd.releaseAllVideos();
            } else {
                try {
                    videoHeaderView.videoPlayer.pauseVideo();
                } catch (Exception ignore) {
                }
            }
        } else if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Continues paused media without reloading it. It does nothing while the hint says hidden, and
     * resume failures in the video player are swallowed.
     */
    private void resumePlayback() {
        if (!getUserVisibleHint()) {
            return;
        }

        if (isShowVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            try {
                videoHeaderView.videoPlayer.resumeVideo();
            } catch (Exception ignore) {
            }
        } else if (musicPlayer != null) {
            musicPlayer.resume();
        }
    }

    /**
     * Called after a successful load and after the end text is fetched. A non-empty
     * AppConfig.endText always takes priority: the answer UI is hidden and the header shows its
     * end state, even when a question exists.
     */
    private void renderQuestion() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            tvEndText.setVisibility(View.VISIBLE);
            tvEndText.setText(Html.fromHtml(AppConfig.endText));
            recyclerQuestion.setVisibility(View.GONE);
            layPick.setVisibility(View.GONE);
            if (isShowVideo) {
                videoHeaderView.showEndState();
                videoHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            } else {
                musicHeaderView.showEndState();
                musicHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            }
            return;
        }
        if (question == null) {
            return;
        }
        // Only the music header is reset between questions; the video header was already given new
        // data in loadQuestion.
        if (!isShowVideo) {
            musicHeaderView.resetState();
        }
        recyclerQuestion.setVisibility(View.VISIBLE);
        answerList.clear();
        // The answers are copied into the shared list, then the placeholder row is appended last,
        // so the banner sits below the choices.
        answerList.addAll(question.getAnswer_list());

        if (AppConfig.showBannerAd) {
            QuestionEntity.AnswerListBean answer = new QuestionEntity.AnswerListBean();
            answer.setViewType(1);
            answerList.add(answer);
        }

        if (question.getShow_market_guide() == 1) {
            DialogHelper.showGuideDialog(getActivity());
        }

        // The list is animated in and the right answer is passed to the adapter before the click
        // listener is set.
        animateListIn(recyclerQuestion);
        updateRightAnswer();
        // Set again on every render. Tapping without a login opens the login dialog. With a login,
        // isAnswer is marked and the tapped position is submitted as an index into answer_list.
        answerListAdapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position) {
                if (!AccountManager.getInstance().isLogin()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    isAnswer = true;
                    submitAnswer(position);
                }
            }
        });

        layoutAnswerHead.setVisibility(View.VISIBLE);
        // Playback starts 500 ms after the header becomes visible. playMedia checks visibility and
        // dialogs when the delay ends, so a page hidden by then stays silent.
        layoutAnswerHead.postDelayed(new Runnable() {
            @Override
            public void run() {
                playMedia();
            }
        }, 500);
        // A non-empty select_list switches to pick mode. The tap list is hidden, the candidates
        // and required count come from the question, and previous picks are cleared.
        if (question.getSelect_list() != null && question.getSelect_list().size() > 0) {
            recyclerQuestion.setVisibility(View.GONE);
            layPick.setVisibility(View.VISIBLE);
            pickItems.clear();
            selectedAnswers.clear();
            LogUtils.d("pick_data", question.getSelect_list() + "  ");
            pickItems.addAll(question.getSelect_list());
            answerSelect = question.getSelect_count();
            answerAdapter.setSelectCount(answerSelect);
            pickAdapter.notifyDataSetChanged();
            layPick.setVisibility(View.VISIBLE);
        } else {
            layPick.setVisibility(View.GONE);
        }

        // The countdown is restarted for every question. Any running timer is cancelled first, and
        // a select_time of 0 or less hides the timer view.
        select_time = question.getSelect_time();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (select_time > 0) {
            tvTimer.setVisibility(View.VISIBLE);
            tvTimer.setText(select_time + "s");
            // The total is Integer.MAX_VALUE ms (about 24.8 days), so onFinish in practice never
            // runs and ticking stops only through cancel. Tracing select_time 3: the first tick
            // fires at start and shows 3s, then 2s and 1s follow. The next tick shows 0s and
            // submits with -2, or sets submitTimeout when hidden. If submitAnswer returns early,
            // the following tick tries again.
            countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (select_time > 0) {
                        tvTimer.setText(select_time + "s");
                        select_time--;
                    } else {
                        tvTimer.setText(select_time + "s");
                        if (getUserVisibleHint()) {
                            submitAnswer(-2);
                        } else {
                            submitTimeout = true;
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        } else {
            tvTimer.setVisibility(View.GONE);
        }
    }


    /**
     * Passes the right answer to the list adapter; both the adapter and a question must exist.
     */
    private void updateRightAnswer() {
        if (answerListAdapter != null && question != null) {
            answerListAdapter.setRightAnswer(question.getRight_answer());
        }
    }

    /**
     * Login state changed, so a fresh question is loaded with "0","0".
     */
    @Override
    public void accountStateChange() {
        LogUtils.d("AnswerFragment", "accountStateChange");
        loadQuestion("0", "0");
    }

    @Override
    public void updateAccountInfo() {
        LogUtils.d("AnswerFragment", "updateAccountInfo");
    }

    /**
     * Only the favorite view is handled. A login is required, and nothing happens without a
     * question.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favorite_view) {
            LogUtils.d("like", ">>>initFavorite >>like" + likeStatus);
            if (!AccountManager.getInstance().isLogin()) {
                DialogHelper.showLoginDialog(getActivity());
                return;
            }
            if (question == null) {
                return;
            }
            // Liked (any value but 0 and -1) turns to 0 with the static icon. Otherwise it turns
            // to 1 and the Lottie heart plays. The UI changes at once, before the server answers.
            if (likeStatus != 0 && likeStatus != -1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("music_id", question.getMusic_id());
                StatisticsTracker.track("b_like_click", map);
                StatisticsTracker.track("b_like_click_cancel", null);
                favoriteIv.setVisibility(View.VISIBLE);
                favoriteAnim.setVisibility(View.GONE);
                likeStatus = 0;
                favoriteIv.setBackgroundResource(R.drawable.no_like);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("music_id", question.getMusic_id());
                StatisticsTracker.track("b_like_click", map);
                favoriteAnim.setVisibility(View.VISIBLE);
                favoriteAnim.playAnimation();
                favoriteIv.setVisibility(View.GONE);
                likeStatus = 1;
            }
            // Sends the new likeStatus (0 or 1) for the current music id.
            RetrofitHttpManager.post("http://api.songgame.example/behaviors/like_music")
                    .params("music_id", question.getMusic_id())
                    .params("status", likeStatus + "")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            handleLikeResult((String) t);
                        }

                        @Override
                        public void onError(ApiException e) {
                            ToastUtils.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                       }

                        // Reads likeStatus when the response arrives, so the toast reflects the
                        // latest toggle. On failure the screen keeps the toggled state and only a
                        // failure toast shows.
                        public void handleLikeResult(String response) {
                            LogUtils.d("AnswerFragment", "URL_LIKE_MUSIC=" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.optInt("code") == 1) {
                                    if (likeStatus == 1) {
                                        ToastUtils.makeText(getActivity(), "收藏成功，可以去我的页面歌单听完整哦～", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtils.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ToastUtils.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                ToastUtils.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                                LogUtils.d("AnswerFragment", "submitAnswer error:" + e.getMessage());
                            }
                        }
                    });
        }
    }


    /**
     * answer is an index into answer_list, or -1 to submit the picked items, or -2 for a timeout.
     * Nothing is sent when there is no question, when AdGate blocks, or while a submission is in
     * flight.
     */
    private void submitAnswer(int answer) {
        if (question == null || AdGate.isBlocked() || submitting.get()) {
            return;
        }
        long agreementTime = 0;
        long usedTime = 0;
        // local_used_time and agreement_time are stored epoch milliseconds. Each is measured from
        // local_used_time and sent in whole seconds. For example, stored 1 000 000, agreement 1
        // 003 000 and now 1 045 500 give usedTime 45 and agreementTime 3. Either value stays 0
        // when its stored time is missing.
        long lastTimestamp = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("local_used_time", 0);
        if (lastTimestamp > 0) {
            long agreementTimestamp = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            usedTime = System.currentTimeMillis() - lastTimestamp;
            if (agreementTimestamp > 0) {
                agreementTime = agreementTimestamp - lastTimestamp;
            }
        }
        // 本地答题时长
        usedTime = usedTime / 1000;
        LogUtils.d("AnswerFragment", "loadData  local_used_time>>" + usedTime);
        agreementTime = agreementTime / 1000;
        LogUtils.d("AnswerFragment", "loadData  agreement_time>>" + agreementTime);
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", question.getQuestion_id());
        // -1 sends the picks joined without separators, so ["A","B","C"] becomes user_select
        // "ABC". -2 sends answer_id "-1". Any other value sends that row's answer_id.
        if (answer == -1 || answer == -2) {
            if (answer == -1) {
                StringBuilder userSelect = new StringBuilder();
                for (String value : selectedAnswers) {
                    userSelect.append(value);
                }
                params.put("user_select", userSelect.toString());
            } else {
                params.put("answer_id", "-1");
            }
        } else {
            params.put("answer_id", question.getAnswer_list().get(answer).getAnswer_id() + "");
            LogUtils.d("AnswerFragment", "question_id=" + question.getQuestion_id() +
                    "answer=" + answer);
        }
        // The countdown state is zeroed before the request, so resumeSelectTimer will neither
        // restart the countdown nor resubmit. The running timer is cancelled below.
        select_time = 0;
        submitTimeout = false;
        params.put("local_used_time", usedTime + "");
        params.put("agreement_time", agreementTime + "");
        submitting.set(true);
        // Coin updates stay off until a RewardCallback method turns them back on after the result
        // dialog.
        titleView.setCanUpdateCoin(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        RetrofitHttpManager.post("http://api.songgame.example/game/submit_answer")
                .params(params)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleAnswerResult((String) t);
                    }

                    // On a failed request the guard and picks are cleared, media is released, and
                    // a message dialog carrying rewardCallback lets the user move on.
                    @Override
                    public void onError(ApiException e) {
                        submitting.set(false);
                        releaseMedia();
                        DialogHelper.showMessageDialog(getActivity(), "网络异常", rewardCallback);
                        selectedAnswers.clear();
                    }

                    // The guard and picks are cleared before parsing, so a new submission is
                    // possible whatever the outcome.
                    public void handleAnswerResult(String result) {
                        LogUtils.d("AnswerFragment", "submitAnswer=" + result);
                        submitting.set(false);
                        selectedAnswers.clear();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("code") == 1) {
                                AnswerEntity answerEntity = new Gson().fromJson(json.optJSONObject("data").toString(), AnswerEntity.class);
                                // Media is released only when resultDialogMode is 0 and
                                // resultDialogType is 0 or 1. Otherwise it keeps playing behind
                                // the dialog. The same rule applies to the message and
                                // parse-failure paths below.
                                if (AppConfig.resultDialogMode == 0 && (AppConfig.resultDialogType == 0 || AppConfig.resultDialogType == 1)) {
                                    releaseMedia();
                                }
                                DialogHelper.showAnswerResultDialog(getActivity(), answerEntity, startTime, rewardCallback);
                            } else {
                                if (AppConfig.resultDialogMode == 0 && (AppConfig.resultDialogType == 0 || AppConfig.resultDialogType == 1)) {
                                    releaseMedia();
                                }
                                DialogHelper.showMessageDialog(getActivity(), json.optString("message"), rewardCallback);
                            }
                        } catch (Exception e) {
                            LogUtils.d("AnswerFragment", "submitAnswer error:" + e.getMessage());
                            if (AppConfig.resultDialogMode == 0 && (AppConfig.resultDialogType == 0 || AppConfig.resultDialogType == 1)) {
                                releaseMedia();
                            }
                            DialogHelper.showMessageDialog(getActivity(), "数据异常", rewardCallback);
                        }
                    }
                });
    }


    /**
     * Restores the status bar and coin count. It then resumes or restarts media, runs a deferred
     * reload, resumes the barrage and continues the countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("setUserVisibleHint", "onResume updateShareData>>isUpdateShareData " + isUpdateShareData);
        initStatusBar();
        refreshTitleView();
        // Uses isEmpty checks, so before any load neither flag is set and playMedia runs;
        // playMedia does nothing without a question.
        boolean musicSame = !TextUtils.isEmpty(audioUrl) && audioUrl.equals(lastAudioUrl);
        boolean videoSame = !TextUtils.isEmpty(videoUrl) && videoUrl.equals(lastVideoUrl);
        if (musicSame || videoSame) {
            resumePlayback();
            if (isUpdateShareData) {
                updateShareData();
            }
        } else {
            playMedia();
        }

        // The flag is cleared before the reload, so a second resume does not reload again.
        if (needRefresh) {
            needRefresh = false;
            loadQuestion("", "");
        }
        // The barrage resumes only when the stored barrage setting is on (default true) and a
        // question exists.
        boolean status = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
        if (musicHeaderView != null && question != null && status) {
            musicHeaderView.resumeBarrage();
        }
        if (getUserVisibleHint()) {
            resumeSelectTimer();
        }
    }

    /**
     * With seconds left it starts a new countdown from select_time, using the same tick rule as
     * renderQuestion. Otherwise a timeout recorded while hidden is submitted now.
     */
    private void resumeSelectTimer() {
        if (select_time > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            tvTimer.setText(select_time + "s");
            countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (select_time > 0) {
                        tvTimer.setText(select_time + "s");
                        select_time--;
                    } else {
                        tvTimer.setText(select_time + "s");
                        if (getUserVisibleHint()) {
                            submitAnswer(-2);
                        } else {
                            submitTimeout = true;
                        }

                    }
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        } else if (submitTimeout) {
            submitAnswer(-2);
        }
    }

    /**
     * Dark status bar text is applied only while the page is visible.
     */
    @Override
    public void initStatusBar() {
        if (getUserVisibleHint()) {
            StatusBarHelper.with(this).darkFont(true).apply();
        }
    }

    /**
     * Frees the shared audio player, stops the countdown, drops the reward callback reference and
     * removes the account listener added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        rewardCallback = null;
        AccountManager.getInstance().removeListener(this);


    }

    /**
     * Acts only when AppConfig.liteMode is 1. It hides the progress in whichever header
     * isShowVideo selects, plus the first layout_progress_answer view found under the root.
     */
    private void hideAnswerProgress() {
        if (AppConfig.liteMode == 1) {
            if (isShowVideo) {
                videoHeaderView.hideProgress();
            } else {
                musicHeaderView.hideProgress();
            }
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }


    // Initializes the favorite button
    private void initFavorite() {
        // Acts only when AppConfig.likeSwitch is "s"; otherwise the button keeps its current
        // state. The static icon is shown even for a liked song, and the Lottie heart plays only
        // after a tap.
        LogUtils.d("like", ">>>initFavorite like"+likeStatus);
        if (AppConfig.likeSwitch.equals("s")) {
            if (likeStatus == -2) {
                favoriteView.setVisibility(View.GONE);
            } else {
                favoriteView.setVisibility(View.VISIBLE);
                favoriteAnim.setVisibility(View.GONE);
                favoriteIv.setVisibility(View.VISIBLE);
                if (likeStatus != 0 && likeStatus != -1) {
                    favoriteIv.setBackgroundResource(R.drawable.like);
                } else {
                    favoriteIv.setBackgroundResource(R.drawable.no_like);
                }
            }
        }
    }

    /**
     * Code 8 reloads the luck-day data only while that dialog is already showing; otherwise it
     * returns. Code 9 always reloads it. Code 7 reloads with is_relive "0" and the current
     * question id, or "0" when there is none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 8:
                if (!DialogHelper.luckDayDialog.isShowing()) return;
                // falls through
            case 9:
                loadLuckDayInfo();
                break;
            case 7:
                loadQuestion("0", question == null ? "0" : question.getQuestion_id());
                break;

        }
    }

    /**
     * The response is first handed to DataCallBack's own onSuccess, then parsed and shown in the
     * luck-day dialog. Parse failures are only logged.
     */
    private void loadLuckDayInfo() {
        RetrofitHttpManager.post("http://api.songgame.example/reward/lucky_day_info").execute(new DataCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleLuckDay((String) t);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleLuckDay(String response) {
                super.onSuccess(response);
                LogUtils.d("getLuckData", response);
                try {
                    LuckListEntry luckEntry = new Gson().fromJson(response, LuckListEntry.class);
                    DialogHelper.showLuckDayDialog(getContext(), luckEntry);
                } catch (Exception e) {
                    LogUtils.d("getLuckData", e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the fixed page key "p_answer".
     */
    @Override
    public String getPageName() {
        return "p_answer";
    }
}
