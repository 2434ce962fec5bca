/*
 * Draws the overlay into a bitmap with native graphics and reads pixels back to check shape, cut
 * count, colour and drag behaviour. Each test gets a fresh activity from start, and radius repeats
 * the circle geometry the checks expect. drawn treats a pixel as ink when its alpha is over 64.
 * wedgeLines walks a circle of half the radius and rows walks the centre column, each counting
 * blank-to-ink transitions, so a line several pixels wide counts once.
 */
package com.ixlerex.cosnier.cakedivider;

import static com.ixlerex.cosnier.cakedivider.CakeDividerActivityTest.overlay;
import static com.ixlerex.cosnier.cakedivider.CakeDividerActivityTest.select;
import static com.ixlerex.cosnier.cakedivider.CakeDividerActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividerOverlayTest {
    private Activity activity;
    private DividerOverlay view;
    private int width, height, radius;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        view = overlay(activity);
        width = view.getWidth();
        height = view.getHeight();
        // The circle is expected at half the smaller side less 8 px; a 480×800 view gives 232. The
        // rectangle's top edge is checked at that same 8 px margin.
        radius = Math.min(width, height) / 2 - 8;
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean drawn(Bitmap bitmap, int x, int y) {
        // Alpha over 64 of 255 counts as drawn, so faint anti-aliased fringes don't count as
        // lines.
        return Color.alpha(bitmap.getPixel(x, y)) > 64;
    }

    /** Lines crossed by a circle of half the radius around the centre: one per wedge cut. */
    private int wedgeLines(Bitmap bitmap) {
        int lines = 0;
        // The walk starts at angle 0, and step 720 samples that point again, so a line lying at
        // angle 0 is counted once, on the wrap.
        boolean previous = drawn(bitmap, width / 2 + radius / 2, height / 2);
        for (int step = 1; step <= 720; step++) {
            // Steps are π/360, half a degree, 720 per turn.
            double angle = step * Math.PI / 360;
            boolean now = drawn(bitmap, (int) Math.round(width / 2 + Math.cos(angle) * radius / 2),
                    (int) Math.round(height / 2 + Math.sin(angle) * radius / 2));
            if (now && !previous)
                lines++;
            previous = now;
        }
        return lines;
    }

    /** Horizontal lines crossed by the centre column, the rectangle's top and bottom included. */
    private int rows(Bitmap bitmap) {
        int lines = 0;
        // Starts at 1 so each row can be compared with the one above; every line's top pixel
        // counts once.
        for (int y = 1; y < height; y++) {
            if (drawn(bitmap, width / 2, y) && !drawn(bitmap, width / 2, y - 1))
                lines++;
        }
        return lines;
    }

    @Test
    public void shapeChoiceDrawsCircleOrRectangle() {
        Bitmap circle = draw();
        // For the circle the top of the ring is drawn and the rectangle's top margin at y = 8 is
        // blank; the rectangle reverses both.
        assertTrue(drawn(circle, width / 2, height / 2 - radius));
        assertFalse(drawn(circle, width / 2, 8));

        select(activity, R.id.spinnerShapes, 1);
        Bitmap rectangle = draw();
        assertTrue(drawn(rectangle, width / 2, 8));
        assertFalse(drawn(rectangle, width / 2, height / 2 - radius));
    }

    @Test
    public void partsChoiceCutsIntoPositionPlusTwo() {
        // The default five parts give five cuts; position 0 gives two.
        assertEquals(5, wedgeLines(draw()));
        select(activity, R.id.spinnerParts, 0);
        assertEquals(2, wedgeLines(draw()));

        select(activity, R.id.spinnerShapes, 1);
        select(activity, R.id.spinnerParts, 2);
        // Position 2 is four parts: three inner cuts plus the rectangle's top and bottom make five
        // rows.
        assertEquals(4 + 1, rows(draw()));
    }

    @Test
    public void colourChoiceDrawsInItsColour() {
        // Spinner order, in line with Gray at position 3 in the activity test.
        int[] colours = {Color.BLUE, Color.RED, Color.BLACK, Color.rgb(128, 128, 128), Color.WHITE};
        for (int position = 0; position < colours.length; position++) {
            select(activity, R.id.spinnerColors, position);
            Bitmap bitmap = draw();
            // The first wedge line runs right from the centre; its most opaque pixel shows the colour.
            int best = 0;
            // Seven rows around the centre line are sampled and the most opaque kept; best starts
            // as 0, which has alpha 0. Hex strings make a failure readable.
            for (int y = height / 2 - 3; y <= height / 2 + 3; y++) {
                int pixel = bitmap.getPixel(width / 2 + radius / 2, y);
                if (Color.alpha(pixel) > Color.alpha(best))
                    best = pixel;
            }
            assertEquals("position " + position, Integer.toHexString(colours[position]), Integer.toHexString(best));
        }
    }

    @Test
    public void dragTurnsCircleAndMovesRectangleEdges() {
        float centreX = width / 2f, centreY = height / 2f;
        // A move before any touch down has no previous point and turns nothing.
        touch(view, MotionEvent.ACTION_MOVE, centreX, centreY + 50);
        assertEquals(0, view.getAngleOffset(), 0);
        // A press right of centre is angle 0; moving below centre is +π/2, since screen y grows
        // downward.
        touch(view, MotionEvent.ACTION_DOWN, centreX + 50, centreY);
        touch(view, MotionEvent.ACTION_MOVE, centreX, centreY + 50);
        assertEquals(Math.PI / 2, view.getAngleOffset(), 1e-4);
        // Turning back by 3π/4 wraps the offset to 7π/4, and on by π/2 wraps it to π/4.
        touch(view, MotionEvent.ACTION_MOVE, centreX + 50, centreY - 50);
        assertEquals(7 * Math.PI / 4, view.getAngleOffset(), 1e-4);
        touch(view, MotionEvent.ACTION_MOVE, centreX + 50, centreY + 50);
        assertEquals(Math.PI / 4, view.getAngleOffset(), 1e-4);

        select(activity, R.id.spinnerShapes, 1);
        // In rectangle mode a move sets the size offset: 20 px above the bottom gives 20, and the
        // drawn top edge moves from y = 8 to 28.
        touch(view, MotionEvent.ACTION_MOVE, centreX, height - 20);
        assertEquals(20, view.getSizeOffset(), 1e-4);
        assertTrue(drawn(draw(), width / 2, 8 + 20));
        // Just below centre is height/2 − 1 from the bottom, beyond height/3, and the offset is
        // held at height/3.
        touch(view, MotionEvent.ACTION_MOVE, centreX, height / 2 + 1);
        assertEquals(height / 3, view.getSizeOffset(), 1e-4);
    }
}
