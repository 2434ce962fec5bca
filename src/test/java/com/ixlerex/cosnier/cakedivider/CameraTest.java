/*
 * Tests of camera handling, with ShadowCamera's static registry standing in for hardware: cameras
 * are registered by id and facing before the activity starts, and the activity opens, releases,
 * switches and configures them. parameters opens and releases a camera to reach the Parameters
 * object the shadow keeps for that id. Changes made there before setup therefore show up when the
 * app opens that camera. Opening on resume, releasing on pause, switching, the one-camera alert,
 * the no-camera toast, preview size choice and flash mode are all checked by reading the
 * CameraPreview's camera field.
 */
package com.ixlerex.cosnier.cakedivider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private static void addCameras(int... facings) {
        // The array index becomes the camera id, so argument order decides which id faces back.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The parameters that ShadowCamera keeps for camera id and hands to whoever opens it. */
    private static Camera.Parameters parameters(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    private static CameraPreview preview(Activity activity) {
        // The CameraPreview is the frame's first child; its camera field is null while no camera
        // is open.
        return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.preview)).getChildAt(0);
    }

    @Test
    public void resumeOpensBackCameraPauseReleasesItLaterResumeReopensLastChosen() {
        // The front camera is at 0 and the back camera at 1, so the resume opening id 1 shows the
        // back camera is preferred over the lower id.
        addCameras(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<CakeDividerActivity> controller = Robolectric.buildActivity(CakeDividerActivity.class).setup();
        Camera back = preview(controller.get()).camera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(back).isReleased());

        controller.pause();
        assertTrue(shadowOf(back).isReleased());
        // Pausing clears the field as well as releasing the camera.
        assertNull(preview(controller.get()).camera);

        controller.resume();
        // Switching moves to camera 0; the later pause and resume reopen id 0, so the choice
        // outlives the release.
        shadowOf(controller.get()).clickMenuItem(R.id.switch_cam);
        controller.pause().resume();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(preview(controller.get()).camera).isReleased());
    }

    @Test
    public void switchCyclesTwoCamerasReleasingTheOldOne() {
        // Back camera at 0, so switching goes 0 → 1 and then wraps to 0.
        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        Camera first = preview(activity).camera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        Camera second = preview(activity).camera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(first).isReleased());
        // The newly opened camera is already previewing after the switch.
        assertTrue(shadowOf(second).isPreviewing());

        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void switchWithOneCameraAlertsAndKeepsIt() {
        // With a single camera the switch shows an alert with the camera_alert text and keeps the
        // same Camera object open.
        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK);
        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        Camera camera = preview(activity).camera;

        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.camera_alert), message.getText().toString());
        assertSame(camera, preview(activity).camera);
        assertFalse(shadowOf(camera).isReleased());
    }

    @Test
    public void noCameraShowsToastAndHidesSwitch() {
        // No cameras are registered, so opening fails with the error_no_camera toast, the field
        // stays null and the switch menu item is hidden.
        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        assertEquals(activity.getString(R.string.error_no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(preview(activity).camera);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.switch_cam).isVisible());
    }

    @Test
    public void previewSizeKeepsTheRotatedRatioElseTheNearestHeight() {
        // Camera 0 faces back and opens first; the two switches then reach cameras 1 and 2 in
        // turn.
        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT,
                Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        int width = preview(activity).getWidth(), height = preview(activity).getHeight();
        // Camera 1 has a size of the view's rotated ratio and one of the view's height but a wide
        // ratio; camera 2 only sizes of wide ratios.
        Camera.Parameters ratio = parameters(1);
        // Starts an empty size list, so only the sizes added next are offered.
        shadowOf(ratio).initSupportedPreviewSizes();
        shadowOf(ratio).addSupportedPreviewSize(3 * height, height);
        // (height, width) is the view's size turned a quarter, and it wins below over (3·height,
        // height), whose height matches the view but whose ratio doesn't.
        shadowOf(ratio).addSupportedPreviewSize(height, width);
        Camera.Parameters nearest = parameters(2);
        shadowOf(nearest).initSupportedPreviewSizes();
        shadowOf(nearest).addSupportedPreviewSize(4 * height, height / 2);
        // Neither size has the rotated ratio; (3·height, height − 1) misses the view height by 1
        // against height/2 for the other, so it is chosen.
        shadowOf(nearest).addSupportedPreviewSize(3 * height, height - 1);

        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        Camera.Size chosen = preview(activity).camera.getParameters().getPreviewSize();
        assertEquals(height, chosen.width);
        assertEquals(width, chosen.height);

        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        chosen = preview(activity).camera.getParameters().getPreviewSize();
        assertEquals(3 * height, chosen.width);
        assertEquals(height - 1, chosen.height);
    }

    @Test
    public void openingCameraTurnsOffIntoTorchAndTorchIntoOn() {
        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters off = parameters(0);
        // Camera 0 starts in "off" and camera 1 in "torch", each offering off, on and torch.
        shadowOf(off).setSupportedFlashModes("off", "on", "torch");
        off.setFlashMode("off");
        Camera.Parameters torch = parameters(1);
        shadowOf(torch).setSupportedFlashModes("off", "on", "torch");
        torch.setFlashMode("torch");

        Activity activity = Robolectric.buildActivity(CakeDividerActivity.class).setup().get();
        // Opening camera 0 turned its "off" into "torch"; opening camera 1 on the switch turns its
        // "torch" into "on".
        assertEquals("torch", preview(activity).camera.getParameters().getFlashMode());
        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        assertEquals("on", preview(activity).camera.getParameters().getFlashMode());
    }
}
