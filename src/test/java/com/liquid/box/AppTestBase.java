package com.liquid.box;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.jzvd.Jzvd;
import ddcg.AccountManager;
import ddcg.AdGate;
import ddcg.AppConfig;
import ddcg.DialogHelper;
import ddcg.SpUtils;
import gameserver.GameServer;
import signin.SignInService;

/** Starts the game-server stand-in on 127.0.0.1 and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    /** The activity's decor view: both pages of the ViewPager. */
    protected View root;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        AppConfig.endText = "";
        AppConfig.luckyBoxSwitch = 0;
        DialogHelper.luckDayDialog = null;
        SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
        // The app's statics outlive a test, while each test's clock starts anew.
        Field lastPass = AdGate.class.getDeclaredField("lastPass");
        lastPass.setAccessible(true);
        lastPass.setLong(null, -1000);
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Jzvd.releaseAllVideos();
        server.stop();
        System.clearProperty("api.host");
    }

    /** Idles the main looper until the condition holds, for a bounded time. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    protected View launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        root = controller.get().getWindow().getDecorView();
        // From here frames advance with the clock only, so a video's spinner cannot keep idling busy.
        ShadowChoreographer.setPaused(true);
        return root;
    }

    protected static void login() {
        AccountManager.getInstance().login(SignInService.signIn(false));
    }

    /** Sends a form to the stand-in server directly, as another client would. */
    protected void serverPost(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertTrue(connection.getResponseCode() == 200);
    }

    protected static AlertDialog waitForDialog(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps answer row i of the list once the rows are laid out. */
    protected void tapAnswer(int i) {
        RecyclerView list = root.findViewById(R.id.recycler_question);
        waitFor(() -> list.getChildCount() > i);
        list.getChildAt(i).findViewById(R.id.tv_answer).performClick();
    }

    /** Moves the clock past AdGate's window. */
    protected static void passGate() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
