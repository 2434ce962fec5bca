/*
 * Draws the cutting guide over the camera image and lets the user adjust it by dragging. Shape 0
 * is a circle split into equal sectors by radii; any other shape is a rectangle split into equal
 * horizontal strips. Setters and configure store a value and post a redraw, and onDraw reads every
 * field afresh each time. In circle mode a drag rotates the sectors by the angle swept around the
 * view center; in rectangle mode it pulls the top and bottom edges inward, which is why the
 * activity reads angleOffset and sizeOffset back to persist them.
 */
package com.ixlerex.cosnier.cakedivider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.File;

class DividerOverlay extends SurfaceView {
    private Paint paint = new Paint();
    private RectF clipRect = new RectF();
    private int shape = 0;
    private int color = 0;
    private int numberOfParts = 5;
    private float angleOffset = 0;
    private float sizeOffset = 0;
    /**
     * -1 marks that no touch-down has been seen yet, so moves before it are ignored.
     */
    private float lastTouchX = -1, lastTouchY = -1;
    private RectF rect = new RectF();
    private Rect clipBounds = new Rect();
    private boolean showPhoto = false;
    private Bitmap photo = null;
    Matrix matrix = new Matrix();

    public DividerOverlay(Context context) {
        super(context);

        paint.setStyle(Paint.Style.STROKE);
        float scale = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * scale);
        paint.setAntiAlias(true);
        // SurfaceView skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);


        if (showPhoto) {
            File file = new File(Environment.getExternalStorageDirectory() + "/Pictures/FakeCakeFromMobileCamera.png");
            if (file.exists())
                photo = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }


    /**
     * Angle from vector u to vector v in the direction of increasing atan2, returned in [0, 2π).
     * Example: u = (1, 0), v = (0, 1) gives π/2; a small turn the other way gives just under 2π,
     * which rotate then wraps into an equal small backward turn.
     */
    private float angleBetween( float ux, float uy, float vx, float vy )
    {
        double computedAngle;

        computedAngle = Math.atan2(vy, vx) - Math.atan2( uy,ux );
        if (computedAngle < 0.0) {
            computedAngle += Math.PI * 2;
        }
        return (float) computedAngle;
    }

    public int getShape() {
        return shape;
    }

    public void rotate(float deltaAngle)
    {
        angleOffset += deltaAngle;
        // Keeps the offset in [0, 2π); adding 2π first keeps Java's remainder non-negative.
        angleOffset = (angleOffset + (float)Math.PI*2) % ((float)Math.PI*2);
        postInvalidate();
    }

    public void setShape(int newShape)
    {
        shape = newShape;
        postInvalidate();
    }

    /**
     * No range checks: shape, color and part count are stored as given.
     */
    public void configure(int shape, int numberOfParts, int color, float angleOffset, float sizeOffset) {
        this.shape = shape;
        this.numberOfParts = numberOfParts;
        this.color = color;
        this.angleOffset = angleOffset;
        this.sizeOffset = sizeOffset;
        postInvalidate();
    }

    public int getNumberOfParts() {
        return numberOfParts;
    }
    public void setNumberOfParts(int number) {
        numberOfParts = number;
        postInvalidate();
    }

    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }
    public float getAngleOffset() {return angleOffset; }
    public float getSizeOffset() {return sizeOffset; }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);

        // Background
        if (showPhoto && photo != null) {
            if (photo.getWidth() > 0) {
                canvas.drawColor(Color.BLACK);
                float factor = 2.5f * clipBounds.width() / photo.getWidth();
                matrix.reset();
                matrix.postTranslate(- photo.getWidth() / 2.f,  - photo.getHeight() / 2.f);
                matrix.postScale(factor, factor);
                matrix.postTranslate(clipBounds.width() / 2.f,  clipBounds.height() / 2.f);
                canvas.drawBitmap(photo, matrix, null);
            }
        }

        // Compute clipping circle coordinates
        clipRect.set(clipBounds);
        float centerX = clipRect.centerX();
        float centerY = clipRect.centerY();

        // Codes 1 to 4 are red, black, gray and white; 0 and any unknown code draw blue.
        switch (color) {
            case 1:
                paint.setColor(Color.rgb(255,0,0));
                break;
            case 2:
                paint.setColor(Color.rgb(0,0,0));
                break;
            case 3:
                paint.setColor(Color.rgb(128, 128, 128));
                break;
            case 4:
                paint.setColor(Color.rgb(255, 255, 255));
                break;
            case 0:
            default:
                paint.setColor(Color.rgb(0,0,255));
                break;
        }
        // The 8-pixel inset keeps the stroke inside the view: a 1080x1920 view gives radius 532.
        float radius = Math.min(clipRect.width(), clipRect.height()) / 2 - 8;
        if (shape == 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);

            // Radii start at angleOffset and are spaced 2π/numberOfParts apart: 5 parts puts 72
            // degrees between cuts.
            for (int i = 0; i < numberOfParts; i++) {
                float radAngle = i * 2 * (float) Math.PI / numberOfParts + angleOffset;
                canvas.drawLine(centerX, centerY, centerX + (float) Math.cos(radAngle) * radius, centerY + (float) Math.sin(radAngle) * radius, paint);
            }
        }
        else {
            // The width stays the circle's diameter; sizeOffset moves the top and bottom edges
            // inward by the same amount.
            rect.left = centerX - radius;
            rect.top = clipRect.top + 8 + sizeOffset;
            rect.right = rect.left + 2 * radius;
            rect.bottom = clipRect.bottom - 8 - sizeOffset;

            canvas.drawRect(rect, paint);

            for (int i = 1; i < numberOfParts; i++) {
                int position = (int)rect.top + (int)(i * rect.height() / numberOfParts);
                canvas.drawLine(rect.left, position, rect.left + rect.width(), position, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Determine the gesture
                float x = event.getX();
                float y = event.getY();

                // Skips moves before any touch-down and moves that did not change position, so no
                // angle is computed from a zero-length drag.
                if (lastTouchX == -1 && lastTouchY == -1 || lastTouchX == x && lastTouchY == y)
                    break;

                if (shape == 0) {
                    float centerX = getWidth() / 2.0f;
                    float centerY = getHeight() / 2.0f;

                    float deltaX = x - centerX;
                    float deltaY = y - centerY;
                    float norm = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    // Guards the division when the touch lies exactly on the center.
                    if (norm == 0)
                        norm = 0.01f;
                    float newVX = deltaX / norm;
                    float newVY = deltaY / norm;

                    deltaX = lastTouchX - centerX;
                    deltaY = lastTouchY - centerY;
                    norm = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    if (norm == 0)
                        norm = 0.01f;

                    // Both vectors are unit directions from the center, so only the swept angle,
                    // not the drag distance, turns the guide.
                    float angle = angleBetween(deltaX / norm, deltaY / norm, newVX, newVY);
                    rotate(angle);
                }
                else {
                    int size = getHeight();
                    // Distance to the nearer top or bottom edge, capped at a third of the height:
                    // with a 900-pixel height, y = 100 or y = 800 gives 100, while y = 450 gives
                    // 450, capped to 300.
                    float edgeDistance = y > size / 2 ? size - y : y;
                    sizeOffset = Math.max(0, Math.min(edgeDistance, size / 3));
                    postInvalidate();
                }

                lastTouchX = x;
                lastTouchY = y;
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
