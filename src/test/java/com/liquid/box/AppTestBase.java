package com.liquid.box;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.jzvd.Jzvd;
import ddcg.AppConfig;
import ddcg.DialogHelper;
import ddcg.SpUtils;
import gameserver.GameServer;

/** Starts the game-server stand-in on 127.0.0.1 and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.start(0);
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        AppConfig.endText = "";
        AppConfig.luckyBoxSwitch = 0;
        DialogHelper.luckDayDialog = null;
        SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
    }

    @After
    public void stopServer() {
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

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
