/*
 * Drives the launcher activity through Robolectric's full lifecycle, renders its decor view into a
 * bitmap of the same size and saves that as PNG; the native graphics mode is what makes the
 * drawing produce real pixels.
 */
package me.dekh.bhai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, through MyApplication and the manifest's launcher activity, and
 * writes a picture of the home screen to target/home-screen.png. Left out of the plain test run;
 * run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("me.dekh.bhai", "me.dekh.bhai.CodeLauncherActivity");
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and have a nonzero size before the bitmap is sized from them.
        CodeLauncherActivity home = Robolectric.buildActivity(CodeLauncherActivity.class, launch)
                .setup().get();
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, so the write fails if no target folder
        // exists there.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
