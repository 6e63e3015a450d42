package asha.marcus.removeunwantedobjectinphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start run, left out of the plain test run: mvn -q test -Dtest=StartRun -Dphoto=PHOTO.jpg
 * launches the app, answers the gallery's pick with that photo, and writes the paint screen as it
 * would show to target/start-run.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void run() throws Exception {
        Asha_PaintAndCropActivity act = PaintAndCropActivityTest.start(new File(System.getProperty("photo")));
        View root = act.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-run.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
