/*
 * Runs one screen of a song-guessing quiz: it fetches a question from the server, plays its audio
 * or looping video in a header view, shows the answers either as a tappable list or as a
 * character-picking grid with an optional countdown, and posts the chosen answer. loadQuestion
 * fills the shared question field, then renderAnswers builds the answer views and schedules
 * playback. Submitting opens a result or message dialog, and that dialog's FragmentCallback loads
 * the next question. The lastXUrl and currentXUrl fields decide whether playback resumes or
 * restarts. dialogShowing holds playback while a dialog is up, and submitting allows only one
 * answer request at a time.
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
import com.appbox.retrofithttp.request.PostRequest;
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
import ddcg.AdSlotConfig;
import ddcg.AppConfig;
import ddcg.MediaPlayerHelper;
import ddcg.DataCallBack;
import ddcg.AdGate;
import ddcg.ClipboardHelper;
import ddcg.DialogHelper;
import ddcg.LogUtils;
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
 * Clicks are handled only for the favorite button. An account state change reloads the question
 * with both parameters "0".
 */
public class AnswerReviewFragment extends BaseFragment implements View.OnClickListener,AccountManager.AccountListener{
    private View rootView;
    /**
     * Singleton audio helper from MediaPlayerHelper.getInstance(); onDestroyView calls release on
     * it.
     */
    private MediaPlayerHelper audioPlayer;
    // data
    private List<QuestionEntity.AnswerListBean> answerList;


    // view
    private RecyclerView questionRecycler;
    /**
     * Backed by the answerList field. renderAnswers clears and refills that list in place, and
     * then appends one banner placeholder row when banner ads are on.
     */
    private AnswerListAdapter listAdapter;
    private TextView titleText;
    private TextView endText;
    private MusicHeaderView musicHeaderView;
    private VideoHeaderView videoHeaderView;
    private ImageView pkIcon;
    private ImageView fhIcon;

    /**
     * The last question parsed from a successful response. It stays null until the first success,
     * and many methods return early or take another branch while it is null.
     */
    private QuestionEntity question;
    /**
     * Taken from the question or from the invite-data response, and sent out in the
     * "update_share_stu" broadcast.
     */
    private int inviteRule=0;//分享达标要求
    /**
     * lastPlayUrl and lastVideoUrl are set only when playQuestionMedia starts media.
     * currentPlayUrl and currentVideoUrl are also set when a question loads. Equal current and
     * last values mean this question's media has already started, so resumePlayback is used
     * instead of starting it again.
     */
    private String lastPlayUrl;
    private String lastVideoUrl;
    private String currentPlayUrl;
    private String currentVideoUrl;
    /**
     * Set to the wall-clock time when a question arrives, and passed to the result dialog after
     * submitting.
     */
    private long startTime;

    private LinearLayout netEmptyLayout;
    private View contentLayout;
    private View answerHeadLayout;

    // 副标题相关
    private LinearLayout guideRedLayout;
    private TitleView titleView;
    private RelativeLayout containerLayout;

    //收藏相关
    private RelativeLayout favoriteLayout;
    private LottieAnimationView favoriteAnimation;
    private ImageView favoriteIcon;

    /**
     * While true, playQuestionMedia returns at once. Each dialog that sets it clears it when it
     * closes and then calls playQuestionMedia, so the media starts only after the dialog is gone.
     */
    private boolean dialogShowing = false;
    /**
     * Set just before the submit request and cleared in both of its callbacks. submitAnswer
     * returns at once while it is set.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Once set, onResume fetches invite data again on the resume path. No shown code sets it back
     * to false.
     */
    private boolean shareDataUpdated = false;
    private TextView timerText;
    /**
     * The single per-second ticker for the answer timer. Any old one is cancelled before a new one
     * is assigned, and onDestroyView cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Passed to every answer result and message dialog. onCreateView replaces it and onDestroyView
     * sets it to null.
     */
    private FragmentCallback callback = new FragmentCallback(this);
    //答案选择相关
    private boolean showVideo = true;//整段视频 还是音乐
    private RelativeLayout pickLayout;//选择答案容器
    private RecyclerView pickRecycler;
    /**
     * The characters offered in the pick grid, filled from the question's select list in
     * renderAnswers.
     */
    private List<String> pickItems;
    private PickAdapter pickAdapter;
    private RecyclerView answerRecycler;
    /**
     * The characters picked so far, in tap order. They are joined into user_select on submit and
     * cleared in both submit callbacks.
     */
    private List<String> selectedAnswers;
    private AnswerAdapter answerAdapter;

    /**
     * The coin animation played by the reward callbacks. When it ends, it hides itself, scales the
     * cash and no-gold views, and refreshes the coin count.
     */
    private LottieAnimationView coinAnimation;
    private TextView cashText;
    private View noGoldView;

    /**
     * Copied from the response's "like" field. 0 and -1 show the unliked icon, -2 hides the
     * favorite button when the like switch applies, and any other value shows the liked icon. A
     * tap switches it to 1 or 0.
     */
    private int likeStatus = 0;
    public boolean visible = false;
    /**
     * Set when a logged-in user taps a list answer, and never cleared in this class. The red-icon
     * animation after a later load runs only once this is true.
     */
    private boolean answerClicked = false;

    /**
     * Copies the visibility to the static AnswerVideoPlayer.isUserVisible. While visible and the
     * page is not hidden, it refreshes the status bar and title, then resumes the current media or
     * starts it. Becoming hidden pauses the media. The countdown is resumed whenever the page
     * becomes visible, even if isPageHidden is true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AnswerVideoPlayer.isUserVisible = isVisibleToUser;
        if (isVisibleToUser && !isPageHidden) {
            initStatusBar();
            refreshTitle();
        }
        if (audioPlayer != null && question != null) {
            if (isVisibleToUser && !isPageHidden)
            {
                // Example: with audio mode, if currentPlayUrl equals lastPlayUrl, this question's
                // audio already started, so playback resumes from where it paused. Otherwise
                // playQuestionMedia starts it from the beginning.
                if ((!showVideo && currentPlayUrl.equals(lastPlayUrl))
                        || (showVideo && currentVideoUrl.equals(lastVideoUrl)))
                {
                    resumePlayback();
                }else {
                    if (question == null) {
                        loadQuestion("0", "0");
                    }else {
                        playQuestionMedia();
                    }
                }
            } else {
                // Pauses the media only when both a player and a question exist; otherwise nothing
                // is paused.
                pausePlayback();
            }
        }

        // 答案时间暂停控制
        if (isVisibleToUser) {
            // Restarts the ticker from remainingSeconds, or sends a timeout answer that became due
            // while the page was hidden.
            resumeCountdown();
        }

    }


    /**
     * Switches between the content and the error view. Content becomes INVISIBLE, so it keeps its
     * layout space. Tapping the error view retries loadQuestion with empty strings, and the
     * listener is set again on each show.
     */
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            contentLayout.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the title bar to reload its coin display. It does nothing before initViews has found
     * the view.
     */
    private void refreshTitle()
    {
        if (titleView != null)
        {
            titleView.refreshCoin();
        }
    }
    /**
     * Does nothing while the page is hidden or a dialog is up. In video mode with a video URL, it
     * sets up a looping JZDataSource on the system media engine and starts it. Otherwise it plays
     * the question's play_url through the audio helper. Each path records its URL in both its last
     * and current fields, which is how later resume checks recognise the same media.
     */
    private void playQuestionMedia() {
        if (!getUserVisibleHint() || dialogShowing) {
            return;
        }
        if (showVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null &&
                question != null && question.getVideo_url() != null) {
            JZDataSource jzDataSource = new JZDataSource(question.getVideo_url(), "");
            jzDataSource.looping = true;
            videoHeaderView.videoPlayer.setUp(jzDataSource, 0, JZMediaSystem.class);
            // Jzvd.WIFI_TIP_DIALOG_SHOWED is a static flag, so the mobile-data warning is shown at
            // most while that flag is false. startVideo is still called right after showing it.
            if (!NetworkUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                videoHeaderView.videoPlayer.showWifiDialog();
            }
            videoHeaderView.videoPlayer.startVideo();
            lastVideoUrl = question.getVideo_url();
            currentVideoUrl = question.getVideo_url();
        } else {
            if (audioPlayer != null && question != null) {
                audioPlayer.play(question.getPlay_url());
                lastPlayUrl = question.getPlay_url();
                currentPlayUrl = question.getPlay_url();
            }
        }
    }

    /**
     * Sets up the view before the first request, because loadQuestion's callbacks write into these
     * views. Then it registers for account changes, runs the first-launch invite check and the
     * lucky-box check, and subscribes to EventBus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        // A recreated view gets a new callback, since onDestroyView drops the old one.
        callback = new FragmentCallback(this);
        initViews();
        // The first load sends is_relive "0" and an empty question_id.
        loadQuestion("0", "");
        // Removed again in onDestroyView.
        AccountManager.getInstance().addListener(this);
        checkFirstEnterInvite();
        LogUtils.d("setUserVisibleHint",">>onCreateView ");
        loadLuckyBoxInfo();
        // Paired with unregister in onDestroy; a recreated view finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Runs only when AppConfig.luckyBoxSwitch is 1. The response is parsed into LottieEntry, and
     * the dialog opens only when code is 1 and at least one list entry has button_status 1 or 2.
     * Network errors and parse exceptions are ignored.
     */
    private void loadLuckyBoxInfo() {
        if (AppConfig.luckyBoxSwitch == 1){
            RetrofitHttpManager.post("http://api.example/reward/lucky_box_info")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onError(ApiException e) {

                        }

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                LottieEntry lottieEntry = new Gson().fromJson((String) result, LottieEntry.class);
                                if (null != lottieEntry && lottieEntry.getCode() == 1){
                                    boolean isShow = false;
                                    if (null != lottieEntry.getData().getLucky_list()){
                                        for (int i = 0;i < lottieEntry.getData().getLucky_list().size();i++){
                                            // The loop does not break, so any match is enough.
                                            // Example: statuses [0, 2, 0] set isShow on the second
                                            // entry, and [0, 3] leave it false.
                                            if (lottieEntry.getData().getLucky_list().get(i).getButton_status() == 1 || lottieEntry.getData().getLucky_list().get(i).getButton_status() == 2){
                                                isShow = true;
                                            }
                                        }
                                    }
                                    if (isShow){
                                        // Set before the dialog opens, so a delayed
                                        // playQuestionMedia from renderAnswers does nothing until
                                        // onClose clears it.
                                        dialogShowing = true;
                                        DialogHelper.showLuckyBoxDialog(getActivity(), lottieEntry.getData(), new DialogHelper.LuckyBoxListener() {
                                            @Override
                                            public void onClose(boolean isJump) {
                                                StatisticsTracker.track("u_click_box_dialog",null);
                                                dialogShowing = false;
                                                // Playback resumes unless onClose reports a jump elsewhere.
                                                if (!isJump) {
                                                    playQuestionMedia();
                                                }
                                            }
                                        });
                                    }
                                }
                            }catch (Exception e){

                            }
                        }
                    });
        }
    }

    /**
     * Runs at most once per stored preferences: the flag defaults to true and is written false
     * before anything else. It is skipped when liteMode is 1. The clipboard is read in a Runnable
     * posted to the decor view. An empty clipboard goes straight to the novice dialog, and any
     * other text is submitted as an invite code.
     */
    private void checkFirstEnterInvite() {
        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.liteMode!=1) {//邀请入口
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override public void run() {
                    LogUtils.d("AnswerFragment","postNewUserSubmit ClipBoardUtil.paste() "+ClipboardHelper.paste());
                    // ClipboardHelper.paste() is called again here and in the branch below, so
                    // each call reads the clipboard afresh.
                    if (ClipboardHelper.paste().isEmpty()) {
                        dialogShowing = true;
                        DialogHelper.showNoviceDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                playQuestionMedia();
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
     * Every outcome ends in the novice dialog, whose dismissal clears dialogShowing and starts
     * playback. A code-1 response with data first shows the inviter dialog, and the novice dialog
     * follows its confirm. Network errors, other codes and null data go straight to the novice
     * dialog.
     */
    private void submitInviteCode(String code) {

        LogUtils.d("AnswerFragment","postNewUserSubmit invite_code "+code);
        RetrofitHttpManager.post("http://api.example/invite/share_user_submit")
                .params("invite_code",code)
                .execute(new SimpleCallBack() {
                    @Override public void onError(ApiException e) {

                        LogUtils.d("AnswerFragment","postNewUserSubmit ApiException "+e);

                        dialogShowing = true;
                        DialogHelper.showNoviceDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                playQuestionMedia();
                            }
                        });

                    }

                    @Override public void onSuccess(Object result) {

                        LogUtils.d("AnswerFragment","postNewUserSubmit result "+result);

                        NewUserEntry entry =
                                GsonUtils.getGson().fromJson((String) result, NewUserEntry.class);
                        // A Gson parse exception here is not caught in this method.
                        if (null != entry && entry.getCode()==1 && entry.getData() != null) {
                            // 显示邀请新人弹窗
                            StatisticsTracker.track("b_show_new_user_dialog",null);
                            // need_level is turned into a string by concatenating it with "".
                            DialogHelper.showInviterDialog(getContext(), entry.getData().getInviter_head(),
                                    entry.getData().getInviter_nickname(),
                                    entry.getData().getInvite_reward(),
                                    entry.getData().getNeed_level()+"", new DialogHelper.NewUserDialogListener() {
                                        // dialogShowing is raised only when the inviter dialog is
                                        // confirmed, not while the inviter dialog itself is open.
                                        @Override public void onConfirm() {
                                            dialogShowing = true;
                                            DialogHelper.showNoviceDialog(getActivity(),
                                                    new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            dialogShowing = false;
                                                            playQuestionMedia();
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            dialogShowing = true;
                            DialogHelper.showNoviceDialog(getActivity(), new DialogInterface.OnDismissListener() {
                                @Override public void onDismiss(DialogInterface dialog) {
                                    dialogShowing = false;
                                    playQuestionMedia();
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Finds all views and builds the three recyclers with their adapters. selectCount is still 0
     * when AnswerAdapter is built; renderAnswers sets the real count later. It ends by applying
     * lite-mode and favorite state with the default showVideo of true and likeStatus of 0.
     */
    private void initViews() {

        coinAnimation = rootView.findViewById(R.id.lottie_coin);
        coinAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The same scale animation instance is started on both views, so they scale
                // together. refreshTitle then shows the updated coin total.
                coinAnimation.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cashText.startAnimation(anim);
                noGoldView.startAnimation(anim);
                refreshTitle();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        musicHeaderView = rootView.findViewById(R.id.music_header_view);
        videoHeaderView = rootView.findViewById(R.id.video_header_view);
        titleText = rootView.findViewById(R.id.tv_question_title);
        guideRedLayout = rootView.findViewById(R.id.layout_guide_red);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        questionRecycler = rootView.findViewById(R.id.recycler_question);

        // The same helper instance is also released in onDestroyView.
        audioPlayer = MediaPlayerHelper.getInstance();

        cashText = rootView.findViewById(R.id.cash_tv);
        noGoldView = rootView.findViewById(R.id.title_left_no_gold);

        // 标题栏
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);

        // 收藏
        favoriteLayout = rootView.findViewById(R.id.favorite_view);
        favoriteLayout.setOnClickListener(this);
        favoriteAnimation = rootView.findViewById(R.id.favorite);
        favoriteIcon = rootView.findViewById(R.id.favorite_iv);
        pkIcon = rootView.findViewById(R.id.iv_pk_icon);
        fhIcon = rootView.findViewById(R.id.iv_fh_icon);


        // This list object is handed to the adapter and must only be changed in place;
        // renderAnswers clears and refills it.
        answerList = new ArrayList<>();
        listAdapter = new AnswerListAdapter(getActivity(), answerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionRecycler.setLayoutManager(linearLayoutManager);

        questionRecycler.setAdapter(listAdapter);

        // 选字答题
        timerText = rootView.findViewById(R.id.tv_timer);
        pickLayout = rootView.findViewById(R.id.lay_pick);
        pickRecycler = rootView.findViewById(R.id.pick_recycler);
        // The pick grid lays characters out 10 per row, and the selected-answer grid below uses 7
        // per row.
        GridLayoutManager mgrPick = new GridLayoutManager(getContext(), 10);
        pickRecycler.setLayoutManager(mgrPick);
        pickItems = new ArrayList<>();

        pickAdapter = new PickAdapter(getContext(), pickItems, new PickAdapter.OnPickListener() {
            @Override public void onPick(View v, String item) {
                // Example with selectCount 4: the first three picks only fill slots, and the
                // fourth makes the size 4 and submits with -1. A pick when the slots are already
                // full submits again. With selectCount 0, the first pick goes to the else branch
                // and submits an empty selection.
                if (selectedAnswers.size() < selectCount) {
                    selectedAnswers.add(item);
                    answerAdapter.notifyDataSetChanged();
                    if (selectedAnswers.size() == selectCount) {
                        submitAnswer(-1);
                    }
                } else {
                    submitAnswer(-1);
                }
            }
        });
        pickRecycler.setAdapter(pickAdapter);

        answerRecycler = rootView.findViewById(R.id.answer_recycler);
        GridLayoutManager mgrAnswer = new GridLayoutManager(getContext(), 7);
        answerRecycler.setLayoutManager(mgrAnswer);

        selectedAnswers = new ArrayList<>();
        answerAdapter = new AnswerAdapter(getContext(), selectedAnswers, selectCount);
        answerRecycler.setAdapter(answerAdapter);

        // applyProgressState reads showVideo, which is still its default here.
        applyProgressState();
        initFavoriteState();
    }

    /**
     * Sets the slide-in-from-right layout animation, forces a rebind with notifyDataSetChanged,
     * and schedules the animation so the children animate on the next layout. The recycler must
     * already have an adapter.
     */
    private void playLayoutAnimation(RecyclerView recycler) {
        LayoutAnimationController ac =
                AnimationUtils.loadLayoutAnimation(recycler.getContext(),
                        R.anim.layout_animation_from_right);
        recycler.setLayoutAnimation(ac);
        recycler.getAdapter().notifyDataSetChanged();
        recycler.scheduleLayoutAnimation();
    }

    /**
     * Code 1 reloads the question with "0" and "0". Code 2 only refreshes the music header, and
     * other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent message) {
        if (message.code == 1) {
            loadQuestion("0", "0");
        } else if (message.code == 2) {
            if (musicHeaderView != null) {
                musicHeaderView.refresh();
            }
        }
    }

    /**
     * Only code 1 is used. It assumes initViews has already found the music header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent message) {
        if (message.code == 1) {
            musicHeaderView.addBarrage(message);
        }
    }

    /**
     * PK 图标位移动画
     */
    private void animatePkIcon() {
        pkIcon.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        // Moves the icon from its own place by -15% of the parent's width and +70% of its height
        // over 1.8 s. The end listener then clears the animation and hides the icon.
        TranslateAnimation t = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,-0.15f,
                Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,0.7f);
        t.setDuration(1800);
        animationSet.addAnimation(t);
        pkIcon.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                pkIcon.clearAnimation();
                pkIcon.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void animateFhIcon() {
        fhIcon.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        // Moves by +33% of the parent's width and -27% of its height over 1.5 s, then clears and
        // hides the icon in the same way.
        TranslateAnimation t = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,0.33f,
                Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,-0.27f);
        t.setDuration(1500);
        animationSet.addAnimation(t);
        fhIcon.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fhIcon.clearAnimation();
                fhIcon.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * 加载题目
     *
     * @param isReLive
     */
    private void loadQuestion(String isReLive, String questionId) {
        // Without a connection, it shows the error view and sends no request. Otherwise it first
        // stops the current media, using the showVideo value of the question being replaced. Code
        // 1 fills the whole screen, and -404 hides the headers and loads the behaviors config.
        // Other codes show the server message, or a fallback when the message is empty. Parse
        // exceptions show the error view.
        LogUtils.d("setUserVisibleHint",">>loadData ");
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            showEmptyState(true);
            return;
        }
        releaseMedia();
        RetrofitHttpManager.post("http://api.example/game/get_question")
                .params("is_relive", isReLive)
                .params("question_id", questionId)
                .execute(new SimpleCallBack() {
                    @Override public void onError(ApiException e) {
                        LogUtils.e( e);
                        LogUtils.d("AnswerFragment", "onError question=e "+e);

                        showEmptyState(true);

                    }

                    @Override public void onSuccess(Object result) {
                        LogUtils.d("AnswerFragment", "question=" + result);
                        try {

                            // The body is read twice: Gson builds QuestionEntity from "data", and
                            // the raw JSON object supplies the separate "like" field.
                            JSONObject resultJSON = new JSONObject((String) result);
                            if (resultJSON.optInt("code") == 1) {
                                showEmptyState(false);
                                question = GsonUtils.getGson().fromJson(resultJSON.optString("data"),
                                        QuestionEntity.class);
                                //单独处理like
                                JSONObject resultData = resultJSON.optJSONObject("data");
                                LogUtils.d("like",">>>like"+resultData.optInt("like"));
                                likeStatus = resultData.optInt("like");
                                HashMap<String, String> maps = new HashMap<>();
                                maps.put("musicId", question.getMusic_id());
                                StatisticsTracker.track("b_answer_show", maps);

                                // Later passed to the result dialog.
                                startTime = System.currentTimeMillis();
                                if (question.getEvaluation_rule() == 1) {
                                    // The guide dialog shows only once per stored preferences, for
                                    // questions with evaluation_rule 1.
                                    if (SpUtils.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                                        SpUtils.putBoolean("file_user_data", "evaluation_guide_first", false);
                                        DialogHelper.showGuideDialog(getContext());
                                    }
                                }

                                // Both current URLs take the proxied audio URL, while
                                // playQuestionMedia records the raw URLs in the last fields.
                                String playUrl = BaseApplication.getProxy().getProxyUrl(question.getPlay_url());
                                currentPlayUrl = playUrl;
                                currentVideoUrl = playUrl;
                                //收藏
                                initFavoriteState();
                                // The broadcast carries the rule, the invite data's toString and
                                // the invite URL. It is sent only when invite data exists and its
                                // task_status is not -5, and sending it turns on the onResume
                                // re-fetch.
                                inviteRule = question.getInvite_rule();
                                String inviteUrl = question.getInvite_url();
                                if (question.getInvite_data() != null && question.getInvite_data()
                                        .getTask_status()!=-5) {
                                    shareDataUpdated = true;
                                    Intent intent = new Intent("update_share_stu");
                                    intent.putExtra("invite_rule", inviteRule);
                                    intent.putExtra("result", question.getInvite_data().toString());
                                    intent.putExtra("invite_url", inviteUrl);
                                    LocalBroadcastManager.getInstance(getContext())
                                            .sendBroadcast(intent);
                                }
                                // show_video 1 selects the video header and hides the music one.
                                // Any other value does the opposite. showVideo records the choice
                                // for playback, pause and release.
                                if (question.getShow_video() == 1) {
                                    showVideo = true;
                                    videoHeaderView.setVisibility(View.VISIBLE);
                                    musicHeaderView.setVisibility(View.GONE);
                                    videoHeaderView.setData(getActivity(),question);
                                } else {
                                    showVideo = false;
                                    videoHeaderView.setVisibility(View.GONE);
                                    musicHeaderView.setVisibility(View.VISIBLE);
                                    musicHeaderView.setData(getActivity(), question);
                                }
                                titleText.setText(question.getTitle());


                                // 绑定好友提示弹窗
                                if (question.getShow_friend() == 1) {
                                    // The message is HTML with the game level inside a coloured
                                    // font tag.
                                    String gameMessage = "您已猜对歌曲<font color = '#E65F16'> " + question.getGame_level() + " </font>首，快去绑定好友提现吧～";
                                    DialogHelper.showBindFriendDialog(getContext(), gameMessage);
                                }

                                if (question.isShow_lucky_phone_window()) {
                                    DialogHelper.showLuckyPhoneDialog(getActivity(), question.getLucky_phone_bg(),
                                            question.getLucky_phone_msg());
                                }

                                //大额提现提示
                                if (question.getShow_big_extract_notice() == 1) {
                                    // Levels 80 and 120 each get their own tracking event. The
                                    // notice dialog is shown for any level once the flag is 1.
                                    if (question.getGame_level() == 80) {
                                        StatisticsTracker.track("b_show_gamelevel_80", null);
                                    } else if (question.getGame_level() == 120) {
                                        StatisticsTracker.track("b_show_gamelevel_120", null);
                                    }
                                    DialogHelper.showBigExtractNoticeDialog(getActivity(),
                                            question.getBig_extract_notice_msg(), question.getBig_extract_notice_btn());
                                }

                                //滚动消息
                                if (AppConfig.scrollMsgMode == 2) {
                                    // Scroll messages go to the music header only when
                                    // scrollMsgMode is 2 and the question asks for them, even in
                                    // video mode.
                                    if (question.isShow_scroll_msg()) {
                                        musicHeaderView.setScrollMessages(question.getScroll_msg_list());
                                    }
                                }

                                //有任务通知时通知首页导航
                                if(null != question.getTask_notify_msg()&&
                                        !question.getTask_notify_msg().equals("")){
                                    // Any non-empty task notice posts a navigation event with code
                                    // 0.
                                    EventBus.getDefault().post(new HomeNavigationMessageEvent(0));
                                }
                                // renderAnswers runs first so the banner placeholder row exists
                                // before loadBannerAd gives the adapter its ad. The red-icon timer
                                // is restarted on every successful load.
                                renderAnswers();
                                showNoviceExtract();
                                applyProgressState();
                                loadBannerAd();
                                startRedAnimationTimer();

                            } else if (resultJSON.optInt("code") == -404) {
                                // The title is hidden, and the answer area is left for
                                // loadBehaviorsConfig to fill.
                                videoHeaderView.setVisibility(View.GONE);
                                musicHeaderView.setVisibility(View.GONE);
                                titleText.setVisibility(View.GONE);
                                loadBehaviorsConfig();
                            } else {
                                Toast.makeText(BaseApplication.getContext(),
                                        TextUtils.isEmpty(resultJSON.optString("message")) ? "请重试" : resultJSON.optString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception above, including a null "data" object, lands here and
                            // shows the error view.
                            LogUtils.e("AnswerFragment", e);
                            showEmptyState(true);
                        }
                    }
                });

    }


    private void startRedAnimationTimer(){
        // A one-shot timer: there is one 1-second interval and the work is in onFinish.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // question is read when the timer finishes, so a load that finished in between
                // supplies its red_animation.
                QuestionEntity.RedAnimationBean red = question.getRed_animation();
                // Only "pk_tab" and "fh_tab" start an animation, and only after an answer has been
                // tapped.
                if (null != red && answerClicked) {
                    String t = red.getT();
                    if ("pk_tab".equals(t)) {
                        animatePkIcon();
                    } else if ("fh_tab".equals(t)) {
                        animateFhIcon();
                    }
                }
            }
        }.start();
    }



    /**
     * 答案列表插入横幅广告
     */
    private void loadBannerAd() {
        // Does nothing when banner ads are turned off.
        if (!AppConfig.showBannerAd) {
            return;
        }
        // Asks for one express banner at width 600 and height 0 with template 100.
        UnionAdSlot adSlot = new UnionAdSlot.Builder().setSlotId(AdSlotConfig.getBannerSlotId())
                .setAdCount(1)
                .setExpressViewSize(600, 0)
                .setTemplate(100)
                .build();
        UnionBannerAd ad =
                AdUnionTool.getAdTool().getAdManager().loadBannerAd(adSlot);
        // A banner returned at once is rendered and given to the list adapter. Otherwise one is
        // fetched, and the first non-null one in the result is used. Fetch errors are ignored.
        if (ad != null) {
            ad.render();
            listAdapter.setBannerAd(ad);
        } else {
            AdUnionTool.getAdTool()
                    .getAdManager()
                    .fetchBannerAd(adSlot,
                            new UnionBannerAd.UnionBannerAdListener() {
                                @Override public void onError(int i, String s) {

                                }

                                @Override public void onLoad(List<UnionBannerAd> list) {
                                    if (list != null && !list.isEmpty() && list.get(0) != null) {
                                        list.get(0).render();
                                        listAdapter.setBannerAd(list.get(0));
                                    }
                                }
                            });
        }
    }

    /**
     * Refreshes the share state after returning to the page. The status check and the payload
     * both come from this response.
     */
    private void loadInviteData() {
        RetrofitHttpManager.post("http://api.example/invite/invite_data")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        LogUtils.d("AnswerFragment", "invite_data=" + result);
                        try {
                            JSONObject resultJSON = new JSONObject((String) result);
                            if (resultJSON.optInt("code") == 1) {
                                InviteDataEntity inviteDataEntity =
                                        GsonUtils.getGson()
                                                .fromJson(resultJSON.optString("data"),
                                                        InviteDataEntity.class);
                                // Same broadcast as in loadQuestion. Missing invite data or
                                // task_status -5 sends nothing. A null data object raises an
                                // exception here, which is only logged.
                                inviteRule = inviteDataEntity.getInvite_rule();
                                String inviteUrl = inviteDataEntity.getInvite_url();
                                if (inviteDataEntity.getInvite_data()!=null
                                        && inviteDataEntity.getInvite_data().getTask_status() != -5) {
                                    shareDataUpdated = true;
                                    Intent intent = new Intent("update_share_stu");
                                    intent.putExtra("invite_rule", inviteRule);
                                    intent.putExtra("result", inviteDataEntity.getInvite_data().toString());
                                    intent.putExtra("invite_url", inviteUrl);
                                    LocalBroadcastManager.getInstance(getContext())
                                            .sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.d("AnswerFragment", "updateShareData error:"+ e.getMessage());

                        }
                    }
                });
    }

    /**
     * Only used for the -404 case. It stores end_text globally and re-renders; a failure shows the
     * empty state, whose click retries.
     */
    private void loadBehaviorsConfig() {
        RetrofitHttpManager.post("http://api.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        showEmptyState(true);
                    }
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // With code 1 but no "data" object, reading end_text throws, and the
                            // catch below shows the error view.
                            JSONObject object = new JSONObject((String) result);
                            int code = object.optInt("code");
                            JSONObject data = object.optJSONObject("data");
                            if (code == 1) {
                                // end_text is stored in shared AppConfig. renderAnswers then takes
                                // its end-state branch when the text is non-empty, and returns
                                // early when it is empty and no question has loaded.
                                AppConfig.endText = data.optString("end_text");
                                showEmptyState(false);
                                renderAnswers();
                            } else {
                                showEmptyState(true);
                            }
                        } catch (Exception e) {
                            showEmptyState(true);
                        }
                    }
                });
    }

    /**
     * The novice cash-out dialog opens only while the page is visible and the question's
     * show_novice_extract is 1.
     */
    private void showNoviceExtract() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getShow_novice_extract() == 1) {
            DialogHelper.showNoviceExtractDialog(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also pauses the barrage and stops the PK icon animation. The FH icon is left as it is.
        pausePlayback();
        if (musicHeaderView !=null)
        {
            musicHeaderView.pauseBarrage();
        }
        if (pkIcon != null) {
            pkIcon.clearAnimation();
            pkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("AnswerFragment", "onDestroy ");
        // All videos are released only in video mode. Audio is released earlier, in onDestroyView.
        if (showVideo  && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            Jzvd.releaseAllVideos();
        }
        // Pairs with the registration guard in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage message) {
        // Code 1 reloads at once with empty parameters. Code 2 only sets needRefresh, and onResume
        // reloads then.
        if (message.code == 1) {
            loadQuestion("", "");
        } else if (message.code == 2) {
            needRefresh = true;
        }
    }

    /**
     * Video mode releases every Jzvd player. Audio mode stops the helper. Because it reads
     * showVideo, calling it before a new question changes that field stops the old question's
     * media.
     */
    private void releaseMedia() {
        if (showVideo  && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            Jzvd.releaseAllVideos();
        } else {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        }
    }

    /**
     * In video mode, a player still showing its poster image is released, and otherwise the video
     * is paused. Exceptions from pausing are swallowed. In audio mode the helper is paused.
     */
    private void pausePlayback() {

        if (showVideo  && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            if (videoHeaderView.videoPlayer.posterImageView != null
                    && videoHeaderView.videoPlayer.posterImageView.getVisibility() == View.VISIBLE) {
                Jzvd.releaseAllVideos();
            } else {
                try {
                    videoHeaderView.videoPlayer.pauseVideo();
                } catch (Exception e) {
                }
            }
        } else {
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        }
    }

    /**
     * Returns while the page is hidden. Otherwise it resumes the video or audio, and swallows
     * exceptions from resuming video.
     */
    private void resumePlayback() {
        if (!getUserVisibleHint()) {
            return;
        }

        if (showVideo  && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            try {
                videoHeaderView.videoPlayer.resumeVideo();
            } catch (Exception e) {
            }
        } else {
            if (audioPlayer != null) {
                audioPlayer.resume();
            }
        }
    }

    /**
     * A non-empty AppConfig.endText always wins: it shows the end text, hides both answer views
     * and puts the header into its end state, even with no question. Otherwise it needs a
     * question. It refills the answer list, sets the click handler, starts playback after a delay,
     * chooses list or pick mode, and (re)starts the answer timer.
     */
    private void renderAnswers() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            pickLayout.setVisibility(View.GONE);
            if (showVideo) {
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
        // Only the music header is reset; the video header was set up when the question loaded.
        if (!showVideo) {
            musicHeaderView.resetState();
        }

        //答案列表
        questionRecycler.setVisibility(View.VISIBLE);
        // Cleared and refilled in place, because the adapter holds this same list.
        answerList.clear();
        answerList.addAll(question.getAnswer_list());
        // The extra row has viewType 1 and no answer data, and loadBannerAd later supplies its ad.
        if (AppConfig.showBannerAd) {
            QuestionEntity.AnswerListBean element = new QuestionEntity.AnswerListBean();
            element.setViewType(1);
            answerList.add(element);
        }

        if (question.getShow_market_guide() == 1) {
            DialogHelper.showGuideDialog(getActivity());
        }

        // The layout animation's notifyDataSetChanged also makes the adapter draw the refilled
        // list.
        playLayoutAnimation(questionRecycler);
        applyRightAnswer();
        // The listener is replaced on each render. A logged-out user gets the login dialog and
        // nothing is submitted. Otherwise the tapped position is submitted.
        listAdapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position) {
                if (!AccountManager.getInstance().isLogin()) {
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }
                answerClicked = true;
                submitAnswer(position);
            }
        });
        answerHeadLayout.setVisibility(View.VISIBLE);
        // Playback starts half a second later, and playQuestionMedia still checks visibility and
        // dialogs at that moment.
        answerHeadLayout.postDelayed(new Runnable() {
            @Override public void run() {
                playQuestionMedia();
            }
        }, 500);



        // 新答案组件
        if (question.getSelect_list() != null && question.getSelect_list().size() > 0) {
            // A non-empty select list switches to pick mode: the answer list is hidden and the
            // pick grid shows the new characters with cleared slots.
            questionRecycler.setVisibility(View.GONE);
            pickLayout.setVisibility(View.VISIBLE);
            pickItems.clear();
            selectedAnswers.clear();
            LogUtils.d("pick_data", question.getSelect_list() + "  ");
            pickItems.addAll(question.getSelect_list());
            // The adapter is given the new slot count so it can lay out that many empty slots.
            selectCount = question.getSelect_count();
            answerAdapter.setSelectCount(selectCount);
            pickAdapter.notifyDataSetChanged();
            pickLayout.setVisibility(View.VISIBLE);
        } else {
            pickLayout.setVisibility(View.GONE);
        }
        // The time limit is read for list questions too, so a list question can also time out.
        remainingSeconds = question.getSelect_time();
        // The old ticker is cancelled so two never count the same field, and an untimed question
        // keeps none.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // With no time limit, the timer text is hidden and no ticker runs.
        if (remainingSeconds > 0) {

            timerText.setVisibility(View.VISIBLE);
            timerText.setText(remainingSeconds + "s");
            // Integer.MAX_VALUE ms is about 24.8 days, so onFinish is practically never reached
            // and the ticker runs until cancelled. Example with select_time 3: "3s" is set first.
            // The first tick comes right at start, and ticks show 3, 2 and 1 while counting down
            // to 0. About three seconds in, a tick finds 0 and submits a timeout.
            countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (remainingSeconds > 0) {
                        timerText.setText(remainingSeconds + "s");
                        remainingSeconds--;
                    } else {
                        timerText.setText(remainingSeconds + "s");
                        // When hidden, the timeout is only marked. resumeCountdown submits it once
                        // the page is visible again.
                        if (getUserVisibleHint()) {
                            submitAnswer(-2);
                        } else {
                            timeoutPending = true;
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            countDownTimer.start();
        } else {
            timerText.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the question's right answer to the list adapter when both exist.
     */
    private void applyRightAnswer() {
        if (listAdapter != null && question != null) {
            listAdapter.setRightAnswer(question.getRight_answer());
        }
    }


    /**
     * A login or logout reloads a fresh question with "0" and "0".
     */
    @Override
    public void accountStateChange() {
        LogUtils.d("AnswerFragment", "accountStateChange");
        loadQuestion("0", "0");
    }

    /**
     * Only logs; account info changes do not refresh this page.
     */
    @Override
    public void updateAccountInfo() {
        LogUtils.d("AnswerFragment", "updateAccountInfo");
    }

    @Override
    public void onClick(View view) {
        // Requires login and a loaded question. The icon or animation is switched before the
        // request, and the request sends the new likeStatus as "status". Example: from 0 a tap
        // sets 1 and plays the like animation; from 1 a tap sets 0 and shows the no_like icon.
        if (view.getId() == R.id.favorite_view) {

            //收藏
            LogUtils.d("like",">>>initFavorite >>like"+likeStatus);

            if (!AccountManager.getInstance().isLogin()) {
                DialogHelper.showLoginDialog(getActivity());
                return;
            }

            if (question == null) {
                return;
            }
            HashMap<String, String> map;
            // -1 is handled like 0, so it becomes 1 on the next tap.
            if (likeStatus == 0 || likeStatus == -1){
                map = new HashMap<>();
                map.put("music_id", question.getMusic_id());
                StatisticsTracker.track("b_like_click",map);
                favoriteAnimation.setVisibility(View.VISIBLE);
                favoriteAnimation.playAnimation();
                favoriteIcon.setVisibility(View.GONE);
                likeStatus = 1;
            }else{
                map = new HashMap<>();
                map.put("music_id", question.getMusic_id());
                StatisticsTracker.track("b_like_click",map);
                StatisticsTracker.track("b_like_click_cancel", null);
                favoriteIcon.setVisibility(View.VISIBLE);
                favoriteAnimation.setVisibility(View.GONE);
                likeStatus = 0;
                favoriteIcon.setBackgroundResource(R.drawable.no_like);
            }

            PostRequest postRequest = RetrofitHttpManager.post("http://api.example/behaviors/like_music")
                    .params("music_id", question.getMusic_id())
                    .params("status",""+likeStatus);
            postRequest.execute(new SimpleCallBack() {
                @Override
                public void onError(ApiException e) {
                    ToastUtils.makeText(getContext(), "操作失败",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Object result) {
                    LogUtils.d("AnswerFragment","URL_LIKE_MUSIC="+result);
                    try {

                        JSONObject resultJSON = new JSONObject((String)result);
                        // The toast text depends on likeStatus when the response arrives.
                        if (resultJSON.optInt("code") == 1){
                            if (likeStatus==1){
                                ToastUtils.makeText(getActivity(), "收藏成功，可以去我的页面歌单听完整哦～",Toast.LENGTH_SHORT).show();
                            }else{
                                ToastUtils.makeText(getActivity(), "取消收藏",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            ToastUtils.makeText(getContext(), "操作失败",Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e){
                        ToastUtils.makeText(getContext(), "操作失败",Toast.LENGTH_LONG).show();
                        LogUtils.d("AnswerFragment", "submitAnswer error:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Set by BoxGuideMessage code 2, and consumed and cleared by onResume, which then reloads.
     */
    private boolean needRefresh;
    /**
     * The number of characters a pick question needs. It is 0 until renderAnswers reads it.
     */
    private int selectCount = 0; // 选多少个答案
    /**
     * Seconds left on the answer timer. The ticker counts it down, submitAnswer sets it to 0, and
     * 0 means no running limit.
     */
    private long remainingSeconds = 0;// 答题剩余时间秒
    /**
     * Set when the time ran out while the page was hidden. resumeCountdown submits the timeout and
     * submitAnswer clears the flag.
     */
    private boolean timeoutPending = false;// 答题时间到标志

    /**
     * pos is a list index, -1 for the picked characters, or -2 for a timeout. It returns while no
     * question is loaded, while AdGate blocks, or while a submit is in flight. It adds two
     * elapsed-time values, stops the timer and coin updates, then posts. Every outcome opens a
     * dialog holding callback, whose actions load the next question.
     */
    private void submitAnswer(int pos) {
        // Only one submit can be in flight. The atomic flag is cleared in both callbacks.
        if (question == null || AdGate.isBlocked() || submitting.get()) {
            return;
        }

        long localUsedTime = 0;
        long agreementTime = 0;
        // Both values are read in whole seconds. Example: a stored local_used_time of 1,000,000 ms
        // with the clock at 1,065,500 gives 65,500 ms, which becomes 65. An agreement_time of
        // 1,012,000 gives 12,000 ms, which becomes 12. With nothing stored, both stay 0.
        long time = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext())
                .getLong("local_used_time", 0);
        if (time > 0) {
            localUsedTime = System.currentTimeMillis() - time;
            long agreementTimestamp =
                    SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext())
                            .getLong("agreement_time", 0);
            if (agreementTimestamp > 0) {
                agreementTime = agreementTimestamp - time;
            }
        }
        localUsedTime = localUsedTime / 1000;
        LogUtils.d("AnswerFragment", "loadData  local_used_time>>" + localUsedTime);
        agreementTime = agreementTime / 1000;
        LogUtils.d("AnswerFragment", "loadData  agreement_time>>" + agreementTime);

        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", question.getQuestion_id());
        if (pos == -1 || pos == -2) {
            if (pos == -1) {
                // The picks are joined with no separator, so ["A", "B", "C"] is sent as "ABC".
                StringBuilder userSelect = new StringBuilder();
                for (String value : selectedAnswers) {
                    userSelect.append(value);
                }
                map.put("user_select", userSelect.toString());
            } else {
                // A timeout is sent as answer_id "-1" with no selection.
                map.put("answer_id", "-1");
            }
        } else {
            // Indexes the question's own answer list with the position from the list adapter.
            map.put("answer_id", "" + question.getAnswer_list().get(pos).getAnswer_id());
            LogUtils.d("AnswerFragment",
                    "question_id=" + question.getQuestion_id() + "answer=" + pos);
        }
        // Clearing both values before the request stops a later resumeCountdown from restarting
        // the ticker or sending a second timeout.
        remainingSeconds = 0;
        timeoutPending = false;
        map.put("local_used_time", "" + localUsedTime);
        map.put("agreement_time", "" + agreementTime);
        // Raised just before the request, after all early returns, so every path that sets it
        // reaches a callback that clears it.
        submitting.set(true);
        // Coin updates stay off until a dialog callback turns them back on.
        titleView.setCanUpdateCoin(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        RetrofitHttpManager.post("http://api.example/game/submit_answer").params(map)
                .execute(new SimpleCallBack() {
                    // Stops media, shows a network error dialog and clears the picks. The pick
                    // slots' adapter is not refreshed here.
                    @Override public void onError(ApiException e) {
                        submitting.set(false);
                        releaseMedia();
                        DialogHelper.showMessageDialog(getActivity(), "网络异常", callback);
                        selectedAnswers.clear();
                    }

                    @Override public void onSuccess(Object result) {
                        LogUtils.d("AnswerFragment", "submitAnswer=" + result);
                        submitting.set(false);
                        selectedAnswers.clear();
                        try {
                            JSONObject resultJSON = new JSONObject((String) result);
                            if (resultJSON.optInt("code") == 1) {
                                AnswerEntity answerEntity = new Gson().fromJson(
                                        resultJSON.optJSONObject("data").toString(),
                                        AnswerEntity.class);
                                // Media is released before the dialog only when resultDialogMode
                                // is 0 and resultDialogType is 0 or 1. In every other setting it
                                // keeps playing under the dialog. The same check is repeated on
                                // the error paths below.
                                if (AppConfig.resultDialogMode == 0 &&
                                        (AppConfig.resultDialogType == 0
                                                || AppConfig.resultDialogType
                                                == 1)) {
                                    releaseMedia();
                                }
                                DialogHelper.showAnswerResultDialog(getActivity(),
                                        answerEntity, startTime, callback);
                            } else {
                                if (AppConfig.resultDialogMode == 0 &&
                                        (AppConfig.resultDialogType == 0
                                                || AppConfig.resultDialogType
                                                == 1)) {
                                    releaseMedia();
                                }
                                DialogHelper.showMessageDialog(getActivity(), resultJSON.optString("message"), callback);
                            }
                        } catch (Exception e) {
                            LogUtils.d("AnswerFragment", "submitAnswer error:" + e.getMessage());
                            if (AppConfig.resultDialogMode == 0 &&
                                    (AppConfig.resultDialogType == 0
                                            || AppConfig.resultDialogType == 1)) {
                                releaseMedia();
                            }
                            DialogHelper.showMessageDialog(getActivity(), "数据异常", callback);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("setUserVisibleHint","onResume updateShareData>>isUpdateShareData "+shareDataUpdated);
        initStatusBar();

        refreshTitle();
        // The empty checks cover the state before any question has loaded. In that case
        // playQuestionMedia runs, and it plays nothing while question is null.
        if ((!TextUtils.isEmpty(currentPlayUrl) && currentPlayUrl.equals(lastPlayUrl))
                ||(!TextUtils.isEmpty(currentVideoUrl) && currentVideoUrl.equals(lastVideoUrl))) {
            resumePlayback();
            // Invite data is fetched again only on the resume path, and only once a broadcast has
            // been sent before.
            if (shareDataUpdated) {
                loadInviteData();
            }
        } else {
            playQuestionMedia();
        }
        // A reload requested through BoxGuideMessage code 2 runs here, once.
        if (needRefresh) {
            needRefresh = false;
            loadQuestion("", "");
        }

        // The barrage is on by default and resumes only when a question has loaded.
        boolean barrageOpen = SpUtils.getBoolean("file_user_data", "key_barrage_status", true);
        if (musicHeaderView != null && question != null && barrageOpen) {
            musicHeaderView.resumeBarrage();
        }

        if (getUserVisibleHint()) {
            resumeCountdown();
        }
    }

    /**
     * With time left, it cancels any ticker and starts a new one from the remaining seconds, using
     * the same tick rule as renderAnswers. With no time left but a pending timeout, it submits the
     * timeout now. Otherwise it does nothing.
     */
    private void resumeCountdown() {
        if (remainingSeconds > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            timerText.setText(remainingSeconds + "s");
            countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000L) {
                @Override public void onTick(long millisUntilFinished) {
                    if (remainingSeconds > 0) {
                        timerText.setText(remainingSeconds + "s");
                        remainingSeconds--;
                    } else {
                        timerText.setText(remainingSeconds + "s");
                        if (getUserVisibleHint()) {
                            submitAnswer(-2);
                        } else {
                            timeoutPending = true;
                        }
                    }
                }

                @Override public void onFinish() {

                }
            };
            countDownTimer.start();
        } else if (timeoutPending) {
            submitAnswer(-2);
        }
    }

    /**
     * Dark status-bar text is applied only while the page is visible.
     */
    @Override
    public void initStatusBar() {
        if (getUserVisibleHint()) {
            StatusBarHelper.with(this).darkFont(true).apply();
        }
    }

    /**
     * Releases the shared audio helper, stops the answer ticker and stops account callbacks.
     * Setting callback to null leaves later dialogs without it until onCreateView makes a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        callback = null;
        AccountManager.getInstance().removeListener(this);
    }

    private void applyProgressState() {
        // In lite mode, progress is hidden in whichever header is active, and the first
        // layout_progress_answer found under the root is hidden too.
        if (AppConfig.liteMode == 1) {
            if (showVideo) {
                videoHeaderView.hideProgress();
            } else {
                musicHeaderView.hideProgress();
            }

            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }


    private void initFavoriteState() {
        LogUtils.d("like",">>>initFavorite like"+likeStatus);
        // The favorite button is managed only when AppConfig.likeSwitch is "s".
        if (AppConfig.likeSwitch.equals("s")){
            // -2 hides the button entirely. Any other value shows the static icon with the liked
            // or unliked background, never the running animation.
            if (likeStatus == -2){
                favoriteLayout.setVisibility(View.GONE);
            }else{
                favoriteLayout.setVisibility(View.VISIBLE);
                favoriteAnimation.setVisibility(View.GONE);
                favoriteIcon.setVisibility(View.VISIBLE);
                if (likeStatus == 0 || likeStatus == -1){
                    favoriteIcon.setBackgroundResource(R.drawable.no_like);
                }else{
                    favoriteIcon.setBackgroundResource(R.drawable.like);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            // Codes other than 7, 8 and 9 are ignored.
            case 7:
                // Reloads the same question by id, or the current one before any has loaded.
                loadQuestion("0", question == null ? "0" : question.getQuestion_id());
                break;
            // Code 8 refreshes the lucky-day data only while its dialog is already open. Code 9
            // fetches and opens it in any case.
            case 8:
                if (!DialogHelper.luckDayDialog.isShowing()) {
                    return;
                }
                loadLuckDayInfo();
                break;
            case 9:
                loadLuckDayInfo();
                break;
        }
    }

    /**
     * The response is parsed into LuckListEntry and passed to the lucky-day dialog. Parse and
     * dialog exceptions are only logged, and the base DataCallBack handles errors.
     */
    private void loadLuckDayInfo() {
        RetrofitHttpManager.post("http://api.example/reward/lucky_day_info").execute(new DataCallBack() {
            @Override public void onError(ApiException e) {
                super.onError(e);
            }

            @Override public void onSuccess(Object result) {
                super.onSuccess(result);
                LogUtils.d("getLuckData", (String) result);
                try {
                    LuckListEntry entry = new Gson().fromJson((String) result, LuckListEntry.class);
                    DialogHelper.showLuckDayDialog(getContext(), entry);
                } catch (Exception e) {
                    LogUtils.d("getLuckData", e.getMessage());
                }
            }
        });
    }


    /**
     * The page name reported for this screen.
     */
    @Override public String getPageName() {
        return "p_answer_review";
    }

    /**
     * Receives the result and message dialog actions. It holds the fragment only through a
     * WeakReference, so an open dialog does not keep the fragment alive. Each method returns when
     * the fragment is gone, and otherwise loads another question and turns coin updates back on.
     */
    static class FragmentCallback implements DialogHelper.AdRewardListener {
        WeakReference<AnswerReviewFragment> fragmentRef;

        public FragmentCallback(AnswerReviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * With a question loaded, it reloads that question with is_relive "1" and its id.
         * Otherwise it loads a fresh one. Then it refreshes the coin display.
         */
        @Override public void onWatchAd() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.d("AnswerFragment", "onWatchAd");
            if (fragmentRef.get().question == null) {
                fragmentRef.get().loadQuestion("0", "0");
            } else {
                fragmentRef.get().loadQuestion("1",
                        fragmentRef.get().question.getQuestion_id());
            }
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitle();
        }

        /**
         * Loads the next question, plays the coin sound and starts the coin animation. When that
         * animation ends, the coin display is refreshed.
         */
        @Override public void onReward() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.d("AnswerFragment", "onReward");
            fragmentRef.get().loadQuestion("0", "0");
            MediaPlayerHelper.getSoundInstance()
                    .playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().coinAnimation.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimation.playAnimation();
        }

        /**
         * Same steps as onReward, with coin updates turned on before the sound.
         */
        @Override public void onRewardDouble() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.d("AnswerFragment", "onRewardDouble");
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            MediaPlayerHelper.getSoundInstance()
                    .playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().coinAnimation.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimation.playAnimation();
        }

        /**
         * Loads the next question and refreshes the coin display without the coin sound or
         * animation.
         */
        @Override public void onJump() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.d("AnswerFragment", "onJump");
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitle();
        }
    }

}
