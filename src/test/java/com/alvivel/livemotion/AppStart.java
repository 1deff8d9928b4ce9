/*
 * Renders the editor once as a tool. It builds the launch Intent, adding a file Uri for the photo
 * if one is given, and runs the activity through Robolectric's setup(). It then draws the window's
 * decor view into a bitmap and saves that as a PNG.
 */
package com.alvivel.livemotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric with the photo that -Dphoto names and writes what the screen
 * shows to target/screen.png. Its name is not a test name, so only -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JavaActivity.class);
        String foto = System.getProperty("photo");
        // Without the property the screen starts with no photo, and so with its tools disabled.
        if (foto != null)
            intent.setData(Uri.fromFile(new File(foto).getAbsoluteFile()));
        JavaActivity activity = Robolectric.buildActivity(JavaActivity.class, intent).setup().get();

        View tela = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(shot));
        // The path is relative to the working directory of the test run, so the file lands
        // wherever the build was started.
        File png = new File("target/screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png);
    }
}
