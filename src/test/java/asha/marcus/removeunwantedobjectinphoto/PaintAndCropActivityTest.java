package asha.marcus.removeunwantedobjectinphoto;

import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.mXX;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.mYY;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.paths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintAndCropActivityTest {
    static final int GREY = Color.rgb(128, 128, 128);
    static Asha_MainActivity launcher;

    /** A grey 200x200 photo with a red square at 80..119 and a blue one at 10..29. */
    static File photo() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(GREY);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(80, 80, 120, 120, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(10, 10, 30, 30, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The start as a user runs it: the launcher asks the gallery, which answers with the photo. */
    static Asha_PaintAndCropActivity start(File photo) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        launcher = Robolectric.setupActivity(Asha_MainActivity.class);
        ShadowActivity shadow = shadowOf(launcher);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent open = shadow.getNextStartedActivity();
        return Robolectric.buildActivity(Asha_PaintAndCropActivity.class, open).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger put down at the first point, moved through the others, lifted at the last. */
    static void drag(View view, float... xy) {
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[last], xy[last + 1]);
        idle();
    }

    static void tap(Activity activity, int id) {
        drag(activity.findViewById(id), 5, 5);
    }

    static Bitmap shown(Asha_PaintAndCropActivity act) {
        return ((BitmapDrawable) act.iv.getDrawable()).getBitmap();
    }

    static Bitmap render(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    static boolean marked(int pixel) {
        return Color.red(pixel) - Color.green(pixel) > 60 && Color.green(pixel) > 0;
    }

    /** Marks a diagonal from (from, from) to (to, to), taps Remove and waits for the new state. */
    static Bitmap remove(Asha_PaintAndCropActivity act, float from, float to) throws Exception {
        int states = act.reundo.size();
        drag(act.dp, from, from, (from + to) / 2, (from + to) / 2, to, to);
        tap(act, R.id.imageView3);
        waitFor(() -> act.reundo.size() == states + 1);
        return shown(act);
    }

    @Test
    public void startOpensThePickedPhotoUnderTheOverlay() throws Exception {
        Bitmap original = BitmapFactory.decodeFile(photo().getPath());
        Asha_PaintAndCropActivity act = start(photo());
        assertTrue(launcher.isFinishing());
        Bitmap bmp = shown(act);
        assertEquals(200, bmp.getWidth());
        assertEquals(200, bmp.getHeight());
        assertTrue(bmp.sameAs(original));
        assertSame(act.rl_main, act.dp.getParent());
        assertEquals(200, act.dp.getWidth());
        assertEquals(200, act.dp.getHeight());
        Bitmap screen = render(act.rl_main);
        assertEquals(Color.BLUE, screen.getPixel(20, 20));
        assertEquals(Color.RED, screen.getPixel(100, 100));
    }

    @Test
    public void cancelledPickClosesTheStart() {
        launcher = Robolectric.setupActivity(Asha_MainActivity.class);
        ShadowActivity shadow = shadowOf(launcher);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }
}
