/*
 * Robolectric tests of the main activity: its preview frame, its first spinner choices, keeping
 * choices and drag offsets across a fresh activity, and when help opens. The static helpers are
 * shared with DividerOverlayTest through static imports. select runs the main looper so a spinner
 * choice reaches the overlay before anything is asserted. nextStarted removes one queued started
 * intent per call, so a test must drain the intents it doesn't check.
 */
package com.ixlerex.cosnier.cakedivider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CakeDividerActivityTest {
    /**
     * Takes the frame's last child, which relies on the overlay being added after the camera
     * preview, as the first test checks.
     */
    static DividerOverlay overlay(Activity activity) {
        FrameLayout preview = activity.findViewById(R.id.preview);
        return (DividerOverlay) preview.getChildAt(preview.getChildCount() - 1);
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so nothing reaches the
        // overlay until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the overlay only
        // reads the action and position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsPreviewUnderOverlayAndFirstChoices() {
        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        FrameLayout preview = activity.findViewById(R.id.preview);
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        assertTrue(preview.getChildAt(1) instanceof DividerOverlay);
        // Each spinner starts on its first entry.
        assertEquals("Circle", ((Spinner) activity.findViewById(R.id.spinnerShapes)).getSelectedItem());
        assertEquals("5", ((Spinner) activity.findViewById(R.id.spinnerParts)).getSelectedItem());
        assertEquals("Blue", ((Spinner) activity.findViewById(R.id.spinnerColors)).getSelectedItem());
    }

    @Test
    public void settingsAreSavedOnStopAndRestored() {
        ActivityController<CakeDividerActivity> first = Robolectric.buildActivity(CakeDividerActivity.class).setup();
        DividerOverlay view = overlay(first.get());
        // A press 50 px right of centre sits at angle 0; moving to 50 px above centre is −π/2 in
        // screen coordinates (y grows downward), which wraps to the 3π/2 asserted below.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f + 50, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() / 2f - 50);
        // Positions 1, 5 and 3 are Rectangle, "7" and Gray; parts are position plus two, so 5
        // gives 7.
        select(first.get(), R.id.spinnerShapes, 1);
        select(first.get(), R.id.spinnerParts, 5);
        select(first.get(), R.id.spinnerColors, 3);
        // With the rectangle chosen, this move changes the size offset and not the angle: a point
        // 10 px above the bottom edge gives 10.
        touch(view, MotionEvent.ACTION_MOVE, 10, view.getHeight() - 10);
        // The second activity is built from scratch with no saved instance state, so what it shows
        // can only come from data written while this one paused and stopped.
        first.pause().stop();

        Activity second = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        DividerOverlay restored = overlay(second);
        assertEquals(1, restored.getShape());
        assertEquals(7, restored.getNumberOfParts());
        assertEquals(3, restored.getColor());
        assertEquals(3 * Math.PI / 2, restored.getAngleOffset(), 1e-4);
        assertEquals(10, restored.getSizeOffset(), 1e-4);
        assertEquals("Rectangle", ((Spinner) second.findViewById(R.id.spinnerShapes)).getSelectedItem());
        assertEquals("7", ((Spinner) second.findViewById(R.id.spinnerParts)).getSelectedItem());
        assertEquals("Gray", ((Spinner) second.findViewById(R.id.spinnerColors)).getSelectedItem());
    }

    @Test
    public void onlyTheFirstStartOpensHelp() {
        Robolectric.buildActivity(CakeDividerActivity.class).setup();
        // The first start in a fresh environment opens the help screen by itself.
        assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Within the same test the second start finds what the first one stored, so no intent is
        // queued and nextStarted returns null.
        Robolectric.buildActivity(CakeDividerActivity.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void buttonAndHelpItemOpenHelp() {
        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        // Drops the help intent from the first start so the next checks see only the click's
        // intent.
        nextStarted();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.preview).getParent();
        // Clicks the last child of the layout that holds the preview frame.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
