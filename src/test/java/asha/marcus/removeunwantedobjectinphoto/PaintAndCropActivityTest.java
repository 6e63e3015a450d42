/*
 * Drives the app as a user would. start() registers MediaStoreStandIn for the "media" authority
 * and inserts a generated photo's path. It then lets Asha_MainActivity pick that photo and builds
 * the paint screen from the Intent the launcher starts. The helpers send MotionEvents to the
 * overlay and buttons, idle the main looper until later results arrive, and inspect the shown
 * bitmap, rendered views and the overlay's static point lists. Because those lists are static,
 * each test counts on the new overlay's constructor clearing them.
 */
package asha.marcus.removeunwantedobjectinphoto;

import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.mXX;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.mYY;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.paths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintAndCropActivityTest {
    /**
     * Background colour of the test photo; the removal tests expect refilled boxes to come back in
     * exactly this colour.
     */
    static final int GREY = Color.rgb(128, 128, 128);
    /**
     * Static so a test can check, after start(), that the launcher finished.
     */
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
        // Lossless PNG keeps decoded pixels exact, which the sameAs and exact-colour assertions
        // depend on.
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
        // insert returns EXTERNAL_CONTENT_URI with the new row's id appended, and the provider
        // answers a query on that Uri with only that row, including its _data path.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        launcher = Robolectric.setupActivity(Asha_MainActivity.class);
        ShadowActivity shadow = shadowOf(launcher);
        // The launcher starts its pick inside onCreate, so the request is already queued when
        // setupActivity returns.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Delivers the gallery's answer; onActivityResult then starts the paint screen and
        // finishes the launcher.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent open = shadow.getNextStartedActivity();
        // setup() creates, starts and resumes the activity and makes it visible, so views are laid
        // out and have the sizes the tests assert.
        return Robolectric.buildActivity(Asha_PaintAndCropActivity.class, open).setup().get();
    }

    static void idle() {
        // Runs everything posted to the main looper, such as redraws and posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds 10 ms apart, about ten seconds. Each round idles the looper so that
        // results posted from other threads get delivered. The test fails if the condition never
        // holds.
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
        // Down time, event time and meta state are all zero; the overlay's onTouchEvent reads only
        // the action and the coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger put down at the first point, moved through the others, lifted at the last. */
    static void drag(View view, float... xy) {
        // Index of the last x. For xy = {20,40, 60,40, 100,40}, last is 4, giving DOWN (20,40),
        // MOVE (60,40), MOVE (100,40) and UP (100,40).
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // UP repeats the last point, but the overlay returns early on UP and records nothing,
        // which is why a three-point drag leaves exactly three points.
        touch(view, MotionEvent.ACTION_UP, xy[last], xy[last + 1]);
        idle();
    }

    static void tap(Activity activity, int id) {
        // One pair gives DOWN and UP at the same spot inside the view, which a clickable view
        // treats as a click.
        drag(activity.findViewById(id), 5, 5);
    }

    static Bitmap shown(Asha_PaintAndCropActivity act) {
        // Tests compare these bitmaps by identity to tell history states apart.
        return ((BitmapDrawable) act.iv.getDrawable()).getBitmap();
    }

    static Bitmap render(View view) {
        // Draws the hierarchy, overlay included, so the photo and the half-transparent marks come
        // out blended as on screen.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    static boolean marked(int pixel) {
        // A red mark at alpha 128 over grey blends to about red 191 and green 64, a gap of about
        // 127. The photo's pure red square has green 0, so the second test keeps it from counting
        // as a mark.
        return Color.red(pixel) - Color.green(pixel) > 60 && Color.green(pixel) > 0;
    }

    /** Marks a diagonal from (from, from) to (to, to), taps Remove and waits for the new state. */
    static Bitmap remove(Asha_PaintAndCropActivity act, float from, float to) throws Exception {
        return remove(act, from, from, to, to);
    }

    static Bitmap remove(Asha_PaintAndCropActivity act, float x0, float y0, float x1, float y1)
            throws Exception {
        Bitmap before = shown(act);
        // Start, midpoint and end, so the recorded points' minimum and maximum are exactly x0..x1
        // and y0..y1.
        drag(act.dp, x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1);
        tap(act, R.id.imageView3);
        // Polls instead of asserting at once, ending when the shown bitmap is a different object
        // from the one before the tap.
        waitFor(() -> shown(act) != before);
        return shown(act);
    }

    @Test
    public void startOpensThePickedPhotoUnderTheOverlay() throws Exception {
        // Decoded on its own so that sameAs compares against pixels the app never touched.
        Bitmap original = BitmapFactory.decodeFile(photo().getPath());
        Asha_PaintAndCropActivity act = start(photo());
        assertTrue(launcher.isFinishing());
        Bitmap bmp = shown(act);
        assertEquals(200, bmp.getWidth());
        assertEquals(200, bmp.getHeight());
        assertTrue(bmp.sameAs(original));
        // With the overlay the same 200x200 as the photo, the touch coordinates in the other tests
        // match photo pixels.
        assertSame(act.rl_main, act.dp.getParent());
        assertEquals(200, act.dp.getWidth());
        assertEquals(200, act.dp.getHeight());
        Bitmap screen = render(act.rl_main);
        // Before any drawing the screen shows the photo unchanged: blue at 10..29, red at 80..119.
        assertEquals(Color.BLUE, screen.getPixel(20, 20));
        assertEquals(Color.RED, screen.getPixel(100, 100));
    }

    @Test
    public void cancelledPickClosesTheStart() {
        launcher = Robolectric.setupActivity(Asha_MainActivity.class);
        ShadowActivity shadow = shadowOf(launcher);
        // RESULT_CANCELED with a null Intent takes the branch that starts nothing but still
        // finishes.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void dragMarksThePhoto() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        tap(act, R.id.draw_btn);
        drag(act.dp, 20, 40, 60, 40, 100, 40);
        // DOWN and two MOVEs give three points; only the DOWN starts a Path.
        assertEquals(Arrays.asList(20f, 60f, 100f), mXX);
        assertEquals(Arrays.asList(40f, 40f, 40f), mYY);
        assertEquals(3, Asha_DrawWithUndoRedoView.targetPoints.size());
        assertEquals(1, paths.size());
        Bitmap screen = render(act.rl_main);
        assertTrue(marked(screen.getPixel(40, 40)));
        // (40,60) lies 20 px below the stroke at y=40, so it keeps the photo's grey.
        assertEquals(GREY, screen.getPixel(40, 60));
    }

    @Test
    public void eraseWipesMarksAndTheirPoints() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        tap(act, R.id.erase_btn);
        assertEquals(Asha_DrawWithUndoRedoView.ERASE, act.dp.mode);
        tap(act, R.id.draw_btn);
        drag(act.dp, 20, 40, 60, 40, 100, 40, 140, 40, 180, 40);
        // The drag that follows is expected to erase, so this tap must leave the overlay in ERASE
        // mode.
        tap(act, R.id.setting);
        // The MOVE's segment runs from (100,20) to (100,60). The point (100,40) projects at t=0.5
        // with distance 0, so it is removed. (60,40) lies 40 away, beyond half the eraser's width,
        // and stays.
        drag(act.dp, 100, 20, 100, 60);
        // mXX, mYY and targetPoints drop the same index, so the three lists stay aligned.
        assertEquals(Arrays.asList(20f, 60f, 140f, 180f), mXX);
        assertEquals(4, Asha_DrawWithUndoRedoView.targetPoints.size());
        Bitmap screen = render(act.rl_main);
        // The CLEAR eraser wiped the mark here, so the grey shows through, while the mark at
        // (60,40) survives.
        assertEquals(GREY, screen.getPixel(100, 40));
        assertTrue(marked(screen.getPixel(60, 40)));
    }

    @Test
    public void removeRefillsTheMarkedBox() throws Exception {
        File file = photo();
        Bitmap original = BitmapFactory.decodeFile(file.getPath());
        Asha_PaintAndCropActivity act = start(file);
        // A diagonal from (70,70) to (130,130) gives the box 70..130, which covers the whole red
        // square at 80..119.
        drag(act.dp, 70, 70, 100, 100, 130, 130);
        tap(act, R.id.imageView3);
        // The progress dialog is already up straight after the tap, before the result is in.
        assertEquals("Please Wait...", shadowOf((ProgressDialog) ShadowProgressDialog.getLatestDialog())
                .getMessage().toString());
        // Once the removal is done, the history holds the original and the result.
        waitFor(() -> act.reundo.size() == 2);
        Bitmap result = shown(act);
        assertSame(act.reundo.get(1), result);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // The box is inclusive at both ends: every pixel inside must be exactly grey, and
                // every pixel outside unchanged.
                boolean inBox = x >= 70 && x <= 130 && y >= 70 && y <= 130;
                assertEquals(inBox ? GREY : original.getPixel(x, y), result.getPixel(x, y));
            }
        }
        // A finished removal also empties the overlay's recorded points and paths.
        assertTrue(mXX.isEmpty());
        assertTrue(paths.isEmpty());
    }

    /**
     * Counts pixels exactly equal to color; the test photo has 200x200 = 40000 pixels.
     */
    static int count(Bitmap bmp, int color) {
        int n = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                n += bmp.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void removeNearTheEdgesFillsTheBoxFromThePhoto() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        // Remove is tapped before anything is marked; the removals below must still work
        // afterwards.
        tap(act, R.id.imageView3);
        // The boxes touch or near each edge. The first covers the blue square (400 px) and none
        // covers the red one, so after each removal the grey count must be 40000 minus red's 1600
        // = 38400.
        float[][] strokes = {{8, 8, 40, 40}, {3, 60, 40, 100}, {6, 140, 40, 180},
                {150, 150, 192, 192}, {20, 150, 190, 192}, {20, 150, 190, 195},
                {20, 10, 190, 40}, {20, 5, 190, 40}};
        for (float[] s : strokes) {
            assertEquals(40000 - 1600, count(remove(act, s[0], s[1], s[2], s[3]), GREY));
        }
        // A box over almost the whole photo takes the red square too, so all 40000 pixels are
        // grey.
        assertEquals(40000, count(remove(act, 2, 2, 197, 197), GREY));
        // Every dialog shown during the removals must be dismissed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void undoAndRedoStepThroughTheStates() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        Bitmap o = shown(act);
        Bitmap a = remove(act, 70, 130);
        Bitmap b = remove(act, 40, 60);
        // By these assertions, redo_btn moves back through the history: from b to a, then to the
        // original o.
        tap(act, R.id.redo_btn);
        assertSame(a, shown(act));
        tap(act, R.id.redo_btn);
        assertSame(o, shown(act));
        // At the oldest state a further tap only shows a toast and keeps o.
        tap(act, R.id.redo_btn);
        assertEquals("no more for undo", ShadowToast.getTextOfLatestToast());
        assertSame(o, shown(act));
        // undo_btn moves forward again, to a and then b; past the newest state it shows a toast
        // and stays.
        tap(act, R.id.undo_btn);
        tap(act, R.id.undo_btn);
        assertSame(b, shown(act));
        tap(act, R.id.undo_btn);
        assertEquals("no more for redo", ShadowToast.getTextOfLatestToast());
        assertSame(b, shown(act));
    }

    @Test
    public void aResultAfterAStepBackKeepsTheStatesBeforeIt() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        Bitmap o = shown(act);
        Bitmap a = remove(act, 70, 130);
        remove(act, 40, 60);
        // Stepping back to a and then removing drops b, so the new results follow a and the list
        // reads o, a, c, d.
        tap(act, R.id.redo_btn);
        Bitmap c = remove(act, 40, 60);
        Bitmap d = remove(act, 140, 160);
        assertEquals(Arrays.asList(o, a, c, d), act.reundo);
        tap(act, R.id.redo_btn);
        assertSame(c, shown(act));
    }

    @Test
    public void clicksPastEitherEndStayInTheHistory() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        Bitmap o = shown(act);
        Bitmap a = remove(act, 70, 130);
        View back = act.findViewById(R.id.redo_btn);
        View forward = act.findViewById(R.id.undo_btn);
        // Extra clicks at either end must not move past it: two forwards at the newest still show
        // a, three backs land on o, and one forward returns to a.
        forward.performClick();
        forward.performClick();
        assertSame(a, shown(act));
        back.performClick();
        back.performClick();
        back.performClick();
        assertSame(o, shown(act));
        forward.performClick();
        assertSame(a, shown(act));
    }

    @Test
    public void sizePanelSetsBrushAndEraser() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        tap(act, R.id.setting);
        // The setting button opens the size panel.
        assertEquals(View.VISIBLE, act.ll_set.getVisibility());
        SeekBar brush = act.brushSeekbar;
        // Moving the thumb to the bar's middle must change the progress from 10 and copy it into
        // the overlay's brushSize.
        drag(brush, brush.getWidth() / 2f, 5);
        assertNotEquals(10, brush.getProgress());
        assertEquals(brush.getProgress(), act.dp.brushSize);
        // The panel's five children may appear only after later looper work, so this polls until
        // all five are there.
        waitFor(() -> act.llh.getChildCount() == 5);
        // Tapping the third child sets both bars and both sizes to 30.
        drag(act.llh.getChildAt(2), 5, 5);
        assertEquals(30, act.brushSeekbar.getProgress());
        assertEquals(30, act.eraserSeekbar.getProgress());
        assertEquals(30, act.dp.brushSize);
        assertEquals(30, act.dp.eraserSize);
    }

    /** Removes the red square and saves; returns the Intent that opens the share screen. */
    static Intent save(Asha_PaintAndCropActivity act) throws Exception {
        remove(act, 70, 130);
        tap(act, R.id.apply_btn);
        // The Intent that opens the share screen carries the saved file's path under "imageID".
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(Asha_ShareImageActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void saveWritesTheStateOnScreenAsJpeg() throws Exception {
        // Reset first because the flag is static and an earlier save in the same run may have set
        // it.
        Asha_Utils2.creat = false;
        Asha_PaintAndCropActivity act = start(photo());
        File saved = new File(save(act).getStringExtra("imageID"));
        assertTrue(Asha_Utils2.creat);
        // The file goes into a folder of this name at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(),
                "Remove Unwanted Object In Photo"), saved.getParentFile());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath(), opts);
        // outMimeType comes from the file's own header, which shows it was written as JPEG.
        assertEquals("image/jpeg", opts.outMimeType);
        assertEquals(200, jpeg.getWidth());
        int pixel = jpeg.getPixel(100, 100);
        // (100,100) was in the red square and must now be near grey; the tolerance of 12 allows
        // for JPEG loss.
        assertTrue(Math.abs(Color.red(pixel) - 128) < 12 && Math.abs(Color.green(pixel) - 128) < 12);
    }

    @Test
    public void shareScreenShowsAndSendsTheSavedPhoto() throws Exception {
        Intent open = save(start(photo()));
        Asha_ShareImageActivity share = Robolectric.buildActivity(Asha_ShareImageActivity.class, open)
                .setup().get();
        ImageView image = share.findViewById(R.id.share_image);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The tap must open a chooser wrapping an image/jpeg ACTION_SEND whose stream is the saved
        // file's Uri.
        tap(share, R.id.share_btn);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(open.getStringExtra("imageID"))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void closeCancelsAndFinishes() throws Exception {
        Asha_PaintAndCropActivity act = start(photo());
        // close_btn must set RESULT_CANCELED and finish the paint screen.
        tap(act, R.id.close_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }
}
