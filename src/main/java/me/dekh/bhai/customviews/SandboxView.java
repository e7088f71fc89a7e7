/*
 * Draws one bitmap through a Matrix that touch gestures edit in place: onSizeChanged sets the
 * first translation, onTouchEvent posts further translations and scales onto it, and onDraw paints
 * the bitmap with it. The last finger position and the finger span are kept between events, so
 * each move applies only the change since the previous event.
 */
package me.dekh.bhai.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * The editor's canvas picture. The bitmap starts centred in the view; one finger moves it and two
 * fingers pinch to resize it about the point between them.
 */
public class SandboxView extends View {
    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Guards the centring so that a later size change, such as another layout pass, does not throw
     * away the user's moves.
     */
    private boolean placed;
    private float lastX;
    private float lastY;
    /**
     * Distance between the first two fingers at the previous event; only pointers 0 and 1 are ever
     * measured.
     */
    private float lastSpan;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!placed) {
            // For a 400 px wide view and a 100 px wide bitmap the left edge goes to 150, leaving
            // 150 px on each side.
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays carries on moving from where it is.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers, lifting index 0 leaves index 1 and lifting index 1 leaves
                // index 0; without this the next one-finger move would jump by the gap between the
                // fingers.
                lastX = event.getX(staying);
                lastY = event.getY(staying);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // Fingers 40 px apart moving to 80 px apart give a scale of 2, applied about
                    // their midpoint so the point between them stays put.
                    float scale = span / lastSpan;
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    lastSpan = span;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the view keeps receiving its MOVE and UP events.
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
