/*
 * Lets the user paint over an unwanted area of a photo, fills that area's bounding box with pixels
 * copied from beside it, and saves the result as a JPEG. onCreate decodes the image named by the
 * intent's content URI, lays a drawing view over it, and puts the original bitmap at index 0 of
 * the history list. The drawing view records stroke coordinates in shared static lists (mXX, mYY,
 * paths, targetPoints), and each action here clears them once it has used them. RemoveObjectTask
 * replaces the static bitmap and appends it to the history. The undo and redo handlers move
 * bitsize through that list, and the apply button writes the current bitmap to disk and opens the
 * share screen.
 */
package asha.marcus.removeunwantedobjectinphoto;

import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.mXX;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.mYY;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.paths;
import static asha.marcus.removeunwantedobjectinphoto.Asha_DrawWithUndoRedoView.targetPoints;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the editing state for one photo: bitmap is the image shown, filled and saved, reundo keeps
 * every state in order, and bitsize is the index of the state on screen.
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Asha_PaintAndCropActivity extends Activity implements
        OnClickListener {
    RelativeLayout lastVG;
    ImageView done, draw, erase, setting;
    public static Bitmap mResImageBmp;

    int w;
    /**
     * Static working image; each fill, undo, redo and save reads or replaces this one reference.
     */
    public static Bitmap bitmap;
    Asha_DrawWithUndoRedoView dp;
    public static ImageView crv;
    ImageView iv, iv2, removedone;
    /**
     * MODE starts as DRAW; the values 0 and 1 are passed as they are to the drawing view's
     * setMode.
     */
    int DRAW = 0, ERASE = 1, MODE = DRAW;
    int brushSize, eraserSize;

    public static RectF rect = new RectF();
    public static RelativeLayout rl_main;
    /**
     * bWidth and bHeight are the decoded bitmap's pixel size, and the drawing view is laid out at
     * exactly that size.
     */
    public static int bWidth;
    public static int bHeight;
    public LinearLayout llh;
    ProgressDialog pd;
    File GalleryFolder;
    /**
     * History of images: index 0 is the original photo, and each finished fill appends one entry.
     */
    ArrayList<Bitmap> reundo = new ArrayList<Bitmap>();
    File file;
    LinearLayout ll_set;
    SeekBar brushSeekbar, eraserSeekbar, sk;
    InterstitialAd entryInterstitialAd;
    /**
     * bitsize is the index in reundo of the state on screen; siz is a scratch copy of the index
     * being tried, and bitsize is rolled back when it falls out of range.
     */
    int count = 0, bitsize = 0, siz;
    /**
     * Set by any undo or redo step and never cleared here, so every later fill trims the history
     * first.
     */
    boolean reunclick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.asha_activity_paint_and_crop);
        // The interstitial starts loading now so that it may be ready by the time the apply button
        // checks isLoaded.
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        entryInterstitialAd.loadAd(adRequest);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        rl_main = findViewById(R.id.rl_main);

        DisplayMetrics dmx = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmx);
        int screenHeight = dmx.heightPixels;
        int screenWidth = dmx.widthPixels;
        // Resolved once; getOutPutPath builds every save path inside this folder.
        GalleryFolder = createFolder();

        // The caller must pass a content URI under "kOriImageUri"; parseFilePath turns it into a
        // file path through MediaStore's DATA column.
        Uri imgUri = getIntent().getParcelableExtra("kOriImageUri");
        String mOriImagePath = parseFilePath(imgUri);
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Decoded at full size with default options; decodeFile returns null when the file can't
        // be decoded, and getWidth then throws.
        bitmap = BitmapFactory.decodeFile(mOriImagePath, opts);
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();

        // The drawing view is sized to the bitmap's pixel dimensions. RemoveObjectTask later
        // scales the bitmap to the view's real size, so stroke coordinates index straight into
        // pixels.
        dp = new Asha_DrawWithUndoRedoView(this);
        RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
                bWidth, bHeight);
        paras.height = bHeight;
        paras.width = bWidth;
        dp.setLayoutParams(paras);

        iv = findViewById(R.id.imageView1);
        iv2 = findViewById(R.id.imageView2);
        crv = findViewById(R.id.imageView4);
        iv.setImageBitmap(bitmap);
        // Added after the layout's own children, so it is drawn above iv and receives the touches.
        rl_main.addView(dp);

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.apply_btn).setOnClickListener(this);
        removedone = findViewById(R.id.imageView3);
        removedone.setOnClickListener(this);
        ll_set = findViewById(R.id.ll_set);
        erase = findViewById(R.id.erase_btn);
        erase.setOnClickListener(this);
        setting = findViewById(R.id.setting);
        setting.setOnClickListener(this);
        draw = findViewById(R.id.draw_btn);
        draw.setOnClickListener(this);
        llh = findViewById(R.id.llh);
        llh.setGravity(Gravity.CENTER);

        // Adds five brush-size preset thumbnails to llh.
        new addThumbsToHs().execute();
        brushSeekbar = findViewById(R.id.brush_seekBar);
        eraserSeekbar = findViewById(R.id.eraser_seekBar);
        brushSeekbar.setOnSeekBarChangeListener(brushSeekChangeListener);
        eraserSeekbar.setOnSeekBarChangeListener(eraserSeekChangeListener);
        // Moving from 0 to 10 fires onProgressChanged, so brushSize and eraserSize start at 10.
        // The drawing view only gets a size from onStopTrackingTouch or a thumbnail tap.
        brushSeekbar.setProgress(10);
        eraserSeekbar.setProgress(10);

        ImageView undo = findViewById(R.id.undo_btn);
        ImageView redo = findViewById(R.id.redo_btn);
        undo.setOnClickListener(this);
        redo.setOnClickListener(this);
        ll_set.setVisibility(View.GONE);
        // This handler on the redo button steps back one state. It returns true and so consumes
        // the touch, which means a tap doesn't reach the redo_btn branch of onClick.
        redo.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        removedone.setVisibility(View.VISIBLE);
                        ll_set.setVisibility(View.GONE);
                        reunclick = true;
                        // Example: at bitsize 2, siz becomes 1 and reundo[1] is shown. At bitsize
                        // 0, siz becomes -1, bitsize goes back to 0 and only the toast appears.
                        siz = --bitsize;
                        if (siz < 0) {
                            siz = ++bitsize;
                            Toast.makeText(getApplicationContext(),
                                    "no more for undo", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            bitmap = reundo.get(siz);
                            iv.setImageBitmap(reundo.get(siz));
                            dp.clearFocus();
                            // Drops the pending stroke so its bounding box can't be filled on the
                            // image just brought back.
                            paths.clear();
                            targetPoints.clear();
                            mXX.clear();
                            mYY.clear();
                        }
                        redo.setBackgroundResource(R.drawable.selector);

                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears the pressed highlight on release.
                        redo.setBackground(null);

                        break;
                }
                return true;
            }
        });

        // Returns false, so the tap still reaches onClick's erase_btn branch, which sets erase
        // mode. This handler only discards the pending stroke and shows the press.
        erase.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        removedone.setVisibility(View.VISIBLE);
                        ll_set.setVisibility(View.GONE);
                        dp.clearFocus();
                        paths.clear();
                        targetPoints.clear();
                        mXX.clear();
                        mYY.clear();
                        erase.setBackgroundResource(R.drawable.selector);
                        break;
                    case MotionEvent.ACTION_UP:
                        erase.setBackground(null);
                        break;
                }
                return false;
            }
        });

        // This handler on the undo button steps forward one state. It consumes the touch, just as
        // the redo handler does.
        undo.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ll_set.setVisibility(View.GONE);
                        removedone.setVisibility(View.VISIBLE);
                        reunclick = true;
                        siz = ++bitsize;

                        // Example: with 3 states at bitsize 2, siz becomes 3, which equals the
                        // size, so bitsize goes back to 2 and the image stays the same.
                        if (siz == reundo.size()) {
                            siz = --bitsize;
                            Toast.makeText(getApplicationContext(),
                                    "no more for redo", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            bitmap = reundo.get(siz);
                            iv.setImageBitmap(reundo.get(siz));
                            dp.clearFocus();
                            paths.clear();
                            targetPoints.clear();
                            mXX.clear();
                            mYY.clear();
                        }
                        undo.setBackgroundResource(R.drawable.selector);
                        break;
                    case MotionEvent.ACTION_UP:
                        undo.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return true;
            }
        });

        // Added last, so the original becomes entry 0 while bitsize is still 0.
        reundo.add(bitmap);
    }

    /**
     * Looks up the DATA column for the URI and reads its first row. A null cursor or one with no
     * rows makes the following calls throw, so the URI must resolve to a MediaStore image.
     */
    private String parseFilePath(Uri uri) {
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
                null, null);

        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();

        return filePath;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.imageView3) {
            removedone.setVisibility(View.VISIBLE);
            // The fill task needs a drawn stroke, so nothing starts before one is drawn.
            if (mXX.isEmpty()) {
                return;
            }
            dp.setRectF();
            Toast.makeText(getApplicationContext(), "please wait",
                    Toast.LENGTH_SHORT).show();
            // The task reads mXX, mYY and the view size off the UI thread and puts its result on
            // screen in onPostExecute.
            new RemoveObjectTask().execute();
        } else if (id == R.id.draw_btn) {
            ll_set.setVisibility(View.GONE);
            removedone.setVisibility(View.VISIBLE);
            erase.setBackgroundResource(0);
            setting.setBackgroundResource(0);
            draw.setBackgroundResource(R.drawable.selector);
            MODE = DRAW;
            dp.setMode(MODE);
        } else if (id == R.id.apply_btn) {
            Asha_Utils2.creat = true;
            // Discards the unfilled stroke; only bitmap, which is the last fill or the chosen
            // history state, is written.
            dp.clearFocus();
            paths.clear();
            targetPoints.clear();
            mXX.clear();
            mYY.clear();
            if (saveImage()) {
                Toast.makeText(getApplicationContext(),
                        "Image Saved in Remove Object", Toast.LENGTH_SHORT)
                        .show();
                Intent shareIntent = new Intent(this,
                        Asha_ShareImageActivity.class);

                // file is set by saveImage to the new JPEG, and its path goes to the share screen
                // as "imageID".
                shareIntent.putExtra("imageID", file.getAbsolutePath());
                startActivity(shareIntent);
            } else {
                Toast.makeText(getApplicationContext(), "Error in Image Saved ",
                        Toast.LENGTH_SHORT).show();
            }
            // Shown whether or not the save worked, but only if the ad finished loading in the
            // meantime.
            if (entryInterstitialAd.isLoaded()) {
                entryInterstitialAd.show();
            }
        } else if (id == R.id.erase_btn) {
            draw.setBackgroundResource(0);
            erase.setBackgroundResource(R.drawable.selector);
            MODE = ERASE;
            dp.setMode(MODE);
        } else if (id == R.id.setting) {
            // Hides the fill button while the size panel is open; the mode is also set to ERASE.
            removedone.setVisibility(View.GONE);
            ll_set.setVisibility(View.VISIBLE);
            draw.setBackgroundResource(0);
            erase.setBackgroundResource(0);
            setting.setBackgroundResource(R.drawable.selector);
            MODE = ERASE;
            dp.setMode(MODE);
        } else if (id == R.id.undo_btn) {
            reunclick = true;
            // Same step forward as the undo touch handler, but without clearing the highlight or
            // hiding the size panel.
            siz = ++bitsize;
            if (siz == reundo.size()) {
                siz = --bitsize;
                Toast.makeText(getApplicationContext(), "no more for undo",
                        Toast.LENGTH_SHORT).show();
            } else {
                bitmap = reundo.get(siz);
                iv.setImageBitmap(reundo.get(siz));
                dp.clearFocus();
                paths.clear();
                targetPoints.clear();
                mXX.clear();
                mYY.clear();
            }

        } else if (id == R.id.redo_btn) {
            reunclick = true;
            // Same step back as the redo touch handler.
            siz = --bitsize;
            if (siz < 0) {
                siz = ++bitsize;
                Toast.makeText(getApplicationContext(), "no more for redo",
                        Toast.LENGTH_SHORT).show();
            } else {
                bitmap = reundo.get(siz);
                iv.setImageBitmap(reundo.get(siz));
                dp.clearFocus();
                paths.clear();
                targetPoints.clear();
                mXX.clear();
                mYY.clear();
            }
        }
    }

    /**
     * onProgressChanged only records the value; the drawing view receives it when the finger
     * lifts.
     */
    OnSeekBarChangeListener brushSeekChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dp.setBrushSize(brushSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            brushSize = progress;

        }
    };
    /**
     * Same pattern for the eraser: the stored size is passed to the drawing view on release.
     */
    OnSeekBarChangeListener eraserSeekChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dp.setEraserSize(eraserSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            eraserSize = progress;

        }
    };

    OnClickListener onThumbClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            for (int idx = 0; idx < llh.getChildCount(); idx++) {
                llh.getChildAt(idx);

            }

            // The tag is the Integer from addThumbsToHs; joining it to "" and parsing turns it
            // back into an int. Example: tag 3 gives size 30 for both brush and eraser, and both
            // seek bars move to 30.
            int selectedItemIndex = Integer.parseInt("" + v.getTag());
            brushSize = eraserSize = selectedItemIndex * 10;
            dp.setBrushSize(brushSize);
            // The eraser also gets brushSize, which equals eraserSize here.
            dp.setEraserSize(brushSize);
            brushSeekbar.setProgress(brushSize);
            eraserSeekbar.setProgress(eraserSize);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views may only be created and added on the UI thread, so the background step just posts the
     * work there with runOnUiThread.
     */
    private class addThumbsToHs extends AsyncTask<Void, Void, Void> {
        int i = 0;

        @Override
        protected Void doInBackground(Void... params) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The loop counter is the field i; the thumbnails are tagged 1 to 5.
                    for (i = 1; i <= 5; i++) {
                        ImageView thumb = new ImageView(Asha_PaintAndCropActivity.this);
                        thumb.setImageResource(R.drawable.thumb);
                        thumb.setTag(i);
                        thumb.setOnClickListener(onThumbClick);
                        llh.addView(thumb);
                    }
                }
            });
            return null;
        }

    }

    /**
     * Builds the filled image pixel by pixel. Each pixel inside the stroke's bounding box is
     * copied from a nearby row or column, and every other pixel is copied unchanged.
     */
    private class RemoveObjectTask extends
            AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user can't act until onPostExecute dismisses it.
            pd = new ProgressDialog(Asha_PaintAndCropActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // bmp is the output, at the view's size.
            Bitmap bmp = Bitmap.createBitmap(dp.getWidth(), dp.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Scaling the source to the view's size lets the same x and y address matching pixels
            // in bitmap and bmp.
            bitmap = Bitmap.createScaledBitmap(bitmap, dp.getWidth(),
                    dp.getHeight(), true);
            // The bounding box of the drawn stroke. Collections.min and max throw
            // NoSuchElementException when nothing has been drawn, so onClick starts this task only
            // once the lists are non-empty.
            int minXIndex = mXX.indexOf(Collections.min(mXX));
            int minYIndex = mYY.indexOf(Collections.min(mYY));
            int maxXIndex = mXX.indexOf(Collections.max(mXX));
            int maxYIndex = mYY.indexOf(Collections.max(mYY));
            float lastx = mXX.get(maxXIndex);
            float lasty = mYY.get(maxYIndex);
            float frstx = mXX.get(minXIndex);
            float frsty = mYY.get(minYIndex);
            // Example: frstx 100 and lastx 300 give halfWidth 100 and midpoint 200; pixels left of
            // 200 are filled from the left and the rest from the right.
            int halfWidth = (int) ((lastx - frstx) / 2);
            int midpoint = (int) (halfWidth + frstx);
            int diffX = (int) (lastx - frstx);
            int diffY = (int) (lasty - frsty);
            // ud picks the direction of the fill. It is 1 only when the box is more than 50 pixels
            // wider than it is tall; the top half is then filled from above and the bottom half
            // from below. Example: 200 by 100 gives 100 > 50, ud 1, and midpoint frsty + 50. Every
            // other shape uses ud 0, which fills from the left and right.
            int ud;
            if (diffX == diffY) {
                ud = 0;
            } else if (diffX > diffY) {
                int total = diffX - diffY;
                if (total > 50) {
                    ud = 1;
                    int halfHeight = (int) ((lasty - frsty) / 2);
                    midpoint = (int) (halfHeight + frsty);
                } else {
                    ud = 0;
                }
            } else {
                int total = diffY - diffX;
                if (total > 50) {
                    ud = 0;
                } else {
                    ud = 0;
                }
            }

            Paint p = new Paint();
            p.setColor(Color.BLUE);
            dp.getWidth();
            // Columns run left to right and rows top to bottom, so every bmp.getPixel read below
            // (x - 5, x - 10, y - 5, y - 10, y - 13) lands on a pixel this loop has already
            // written; changing the loop order would read unset pixels from bmp.
            for (int x = 0; x < dp.getWidth(); x++) {
                for (int y = 0; y < dp.getHeight(); y++) {
                    // Pixels outside the bounding box are copied from the scaled source.
                    if ((x >= frstx && x <= lastx)
                            && (y >= frsty && y <= lasty)) {
                        if (ud == 1) {
                            if (y <= midpoint) {
                                // When the box starts within 5 rows of the top, there is nothing
                                // above to copy, so the colour 10 rows below the box is used,
                                // clamped to the last row.
                                if (frsty == 0 || (frsty < 5)) {
                                    bmp.setPixel(x, y,
                                            bitmap.getPixel(x, Math.min((int) (lasty + 10),
                                                    dp.getHeight() - 1)));
                                } else if (frsty < 13 && (frsty >= 5)) {
                                    // A top edge in rows 5 to 12 copies from 5 rows up. The first
                                    // rows of the box read rows above frsty, which already hold
                                    // source pixels.
                                    bmp.setPixel(x, y, bmp.getPixel(x, y - 5));
                                } else
                                    bmp.setPixel(x, y, bmp.getPixel(x, y - 13));
                            } else {
                                // When the bottom edge is within 5 rows of the view's bottom, the
                                // formula reduces to y - 10: it copies from 10 rows up in bmp.
                                if ((lasty == (dp.getHeight()))
                                        || (lasty + 5 >= (dp.getHeight()))) {
                                    bmp.setPixel(x, y,
                                            bmp.getPixel(x, midpoint - 10
                                                    + (y - midpoint)));
                                } else if (lasty + 10 >= (dp.getHeight()) && (lasty + 5 < (dp.getHeight()))) {
                                    // An edge 5 to 10 rows from the bottom copies source row lasty
                                    // + 5, which is still in range.
                                    bmp.setPixel(x, y,
                                            bitmap.getPixel(x, (int) (lasty + 5)));
                                } else
                                    bmp.setPixel(x, y,
                                            bitmap.getPixel(x, (int) (lasty + 10)));
                            }
                        } else if (x <= midpoint) {
                            // When the box starts within 6 columns of the left edge, each pixel
                            // takes the colour 10 columns right of the box, clamped to the last
                            // column.
                            if (frstx == 0 || frstx < 6) {

                                bmp.setPixel(x, y, bitmap.getPixel(
                                        Math.min((int) (lastx + 10), dp.getWidth() - 1), y));

                            } else if ((frstx < 11) && (frstx >= 6)) {
                                // A left edge in columns 6 to 10 copies 5 columns left, from
                                // pixels the loop has already written.
                                bmp.setPixel(x, y,
                                        bmp.getPixel(x - 5, y));
                            } else {
                                bmp.setPixel(x, y, bmp.getPixel(x - 10, y));
                            }

                        } else {
                            // Near the right edge, midpoint - 10 + (x - midpoint) is x - 10, so
                            // the pixel 10 columns left in bmp is copied.
                            if ((lastx == (dp.getWidth()))
                                    || (lastx + 7 > (dp.getWidth()))) {
                                bmp.setPixel(x, y,
                                        bmp.getPixel(midpoint - 10
                                                + (x - midpoint), y));
                            } else if (lastx + 10 < (dp.getWidth())) {
                                bmp.setPixel(
                                        x,
                                        y,
                                        bitmap.getPixel((int) (lastx + 10), y));
                            } else
                                bmp.setPixel(x, y,
                                        bitmap.getPixel((int) (lastx + 5), y));
                        }

                    } else {
                        bmp.setPixel(x, y, bitmap.getPixel(x, y));
                    }
                }
            }
            // The result goes through the static field; the null return value is ignored, and
            // onPostExecute reads bitmap instead.
            bitmap = bmp;
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            pd.dismiss();
            // Once undo or redo has been used, every later result first drops the states after the
            // shown one. Example: 4 states shown at bitsize 1 lose indices 3 and 2, the new result
            // goes in at index 2, and bitsize becomes 2.
            if (reunclick) {
                // drop every state after the current one, from the end backwards
                for (int x = reundo.size() - 1; x > bitsize; x--) {
                    reundo.remove(x);
                }
            }
            // The new state is appended after any trimming, and bitsize then points at it as the
            // last entry.
            reundo.add(bitmap);
            bitsize = reundo.size() - 1;
            iv.setImageBitmap(bitmap);
            dp.clearFocus();
            paths.clear();
            targetPoints.clear();
            mXX.clear();
            mYY.clear();
        }

    }

    /**
     * Writes bitmap as a JPEG at quality 80 to a new timestamped path, stores that path in file
     * and asks the media scanner to index it. Returns true on success, or false if any step
     * throws.
     */
    private boolean saveImage() {

        boolean result;
        String outputFilename = getOutPutPath();
        file = new File(outputFilename);
        // A file already at the timestamped path is deleted first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {

            Uri newUri = Uri.parse("file://" + file.getPath());
            fos = new FileOutputStream(file);
            bitmap.compress(CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            MediaScannerConnection.scanFile(Asha_PaintAndCropActivity.this,
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpg"}, null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            // A failed write closes the stream too, so the file is not left open.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Example: a save at 1000 ms gives the folder path followed by "/blurSnap_1000.jpg", so each
     * save gets its own name.
     */
    public String getOutPutPath() {
        return GalleryFolder.getAbsolutePath() + "/blurSnap_"
                + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns the "Remove Unwanted Object In Photo" folder under external storage and creates it
     * if it is missing. When mkdirs fails, the storage root is returned instead.
     */
    private File createFolder() {
        File folder = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            folder = Environment.getExternalStorageDirectory();
        } else {
            folder = Environment.getExternalStorageDirectory();
        }

        if (folder == null) {
            folder = Environment.getExternalStorageDirectory();
        } else {
            File f = new File(folder, "Remove Unwanted Object In Photo");

            if (!f.exists()) {
                if (!f.mkdirs()) {
                    folder = Environment.getExternalStorageDirectory();
                } else {
                    folder = f;
                }
            } else {
                folder = f;
            }
        }
        return folder;
    }

}
