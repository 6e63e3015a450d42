package asha.marcus.removeunwantedobjectinphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The transparent overlay that lies over the photo. In DRAW mode a finger's drag marks the
 * unwanted object and records every touched point; in ERASE mode it wipes marks and their points.
 */
public class Asha_DrawWithUndoRedoView extends View {
    public static ArrayList<Float> mXX = new ArrayList<Float>();
    public static ArrayList<Float> mYY = new ArrayList<Float>();
    public static ArrayList<PointF> targetPoints = new ArrayList<PointF>();
    public static ArrayList<Path> paths = new ArrayList<Path>();

    static final int DRAW = 0, ERASE = 1;
    int mode = DRAW;
    int brushSize = 10, eraserSize = 10;
    private Bitmap marks;
    private Canvas marksCanvas;
    private Path path;
    private float lastX, lastY;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The marks are kept opaque and shown half see-through, so the photo shows under them.
    private final Paint show = new Paint();

    public Asha_DrawWithUndoRedoView(Context context) {
        super(context);
        brush.setColor(Color.RED);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        show.setAlpha(128);
        // A new overlay shows no marks, so no points are recorded for it.
        mXX.clear();
        mYY.clear();
        targetPoints.clear();
        paths.clear();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    /** Sets the selection rectangle to the box of the recorded points; the screen calls it only
     * once a stroke is drawn. */
    public void setRectF() {
        Asha_PaintAndCropActivity.rect.set(Collections.min(mXX), Collections.min(mYY),
                Collections.max(mXX), Collections.max(mYY));
    }

    /** Also wipes the marks: the screen calls it each time it empties the point lists. */
    @Override
    public void clearFocus() {
        super.clearFocus();
        if (marks != null) {
            marks.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        marks = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        marksCanvas = new Canvas(marks);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (marks != null) {
            canvas.drawBitmap(marks, 0, 0, show);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        if (mode == DRAW) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path = new Path();
                path.moveTo(x, y);
                paths.add(path);
            } else {
                path.lineTo(x, y);
            }
            brush.setStrokeWidth(brushSize);
            marksCanvas.drawLine(lastX, lastY, x, y, brush);
            mXX.add(x);
            mYY.add(y);
            targetPoints.add(new PointF(x, y));
        } else {
            eraser.setStrokeWidth(eraserSize);
            marksCanvas.drawLine(lastX, lastY, x, y, eraser);
            for (int i = targetPoints.size() - 1; i >= 0; i--) {
                if (distanceToSegment(targetPoints.get(i), x, y) <= eraserSize / 2f) {
                    targetPoints.remove(i);
                    mXX.remove(i);
                    mYY.remove(i);
                }
            }
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** The distance from p to the eraser's last move, from (lastX, lastY) to (x, y). */
    private float distanceToSegment(PointF p, float x, float y) {
        float dx = x - lastX, dy = y - lastY;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0
                : Math.max(0, Math.min(1, ((p.x - lastX) * dx + (p.y - lastY) * dy) / lengthSquared));
        return PointF.length(p.x - lastX - t * dx, p.y - lastY - t * dy);
    }
}
