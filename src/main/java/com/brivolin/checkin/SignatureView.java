/*
 * Captures a finger-drawn signature as a single Path. Touch events extend the path, and only the
 * rectangle around each new segment is redrawn. Any touch enables the activity's finalize button,
 * and clearSignature empties the path, which the dialog listeners pair with disabling that button.
 * encodeBitmap turns a bitmap into Base64 JPEG text.
 */
package com.brivolin.checkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

public final class SignatureView extends View {

    final SignatureActivity activity;
    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * Last point handled, used as one corner of the next redraw rectangle.
     */
    private float lastX, lastY;
    /**
     * Reused for every event so touch handling does not allocate.
     */
    private final RectF bounds = new RectF();

    public SignatureView(SignatureActivity signActivity, Context context) {
        super(context, null);
        activity = signActivity;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width 5 is why the redraw rectangle is padded by 2.5, half the stroke, on every
        // side.
        paint.setStrokeWidth(5f);
    }

    public final void clearSignature() {
        path.reset();
        // Redraws the whole view, because the path no longer covers any particular region.
        invalidate();
    }

    public static String encodeBitmap(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 JPEG drops any alpha channel. Base64.DEFAULT wraps the output with line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        // Runs before the action check, so even events that return false enable the button.
        activity.finalizeButton.setEnabled(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new stroke without drawing, so separate strokes are not joined by a
                // line.
                path.moveTo(eventX, eventY);
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                // The rectangle starts as the span from the last point to this one. For example,
                // last (10,20) and event (30,15) give left 10, right 30, top 15, bottom 20.
                bounds.left = Math.min(lastX, eventX);
                bounds.right = Math.max(lastX, eventX);
                bounds.top = Math.min(lastY, eventY);
                bounds.bottom = Math.max(lastY, eventY);

                // Batched intermediate points are added in order so fast strokes keep their shape,
                // and they widen the rectangle to cover them.
                int n = event.getHistorySize();
                for (int i = 0; i < n; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);

                    // else-if is enough because a value below left cannot also be above right.
                    if (historicalX < bounds.left)
                        bounds.left = historicalX;
                    else if (historicalX > bounds.right)
                        bounds.right = historicalX;

                    if (historicalY < bounds.top)
                        bounds.top = historicalY;
                    else if (historicalY > bounds.bottom)
                        bounds.bottom = historicalY;

                    path.lineTo(historicalX, historicalY);
                }

                path.lineTo(eventX, eventY);
                // With the example bounds this redraws (7,12,32,22): each side moves out by 2.5
                // and the int casts truncate.
                invalidate((int) (bounds.left - 2.5f),
                        (int) (bounds.top - 2.5f),
                        (int) (bounds.right + 2.5f),
                        (int) (bounds.bottom + 2.5f));
                break;

            default:
                // Other actions draw nothing and leave lastX/lastY unchanged.
                return false;
        }

        lastX = eventX;
        lastY = eventY;
        return true;
    }
}
