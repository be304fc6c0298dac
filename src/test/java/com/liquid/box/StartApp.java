package com.liquid.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import gameserver.GameServer;

/**
 * The README's start command (not a test; surefire runs it only when named): starts the game-server
 * stand-in on 127.0.0.1, points the app at it, launches MainActivity, prints the texts on the screen
 * and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        View decor = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        RecyclerView answers = decor.findViewById(R.id.recycler_question);
        AppTestBase.waitFor(() -> answers.getChildCount() > 0);
        StringBuilder screen = new StringBuilder();
        collect(decor, screen);
        System.out.println("== Screen ==\n" + screen);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start-screen.png");
        server.stop();
    }

    /** Prints the shown texts and clears animations, which Robolectric never draws to their end. */
    private static void collect(View view, StringBuilder screen) {
        view.clearAnimation();
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
