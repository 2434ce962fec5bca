/*
 * Hosts the main screen: a camera preview with a cutting-guide overlay stacked on top of it in one
 * frame, three spinners that feed shape, part count and color into the overlay, and an options
 * menu that cycles cameras or opens the help screen. Overlay settings are read from private
 * preferences in onCreate and written back in onStop, so a guide rotated or resized by touch
 * survives restarts. The camera is opened in onResume and released in onPause, and
 * m_cameraCurrentlyLocked carries the chosen index across that cycle.
 */
package com.ixlerex.cosnier.cakedivider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

@SuppressLint("NewApi")
public class CakeDividerActivity extends Activity implements AdapterView.OnItemSelectedListener {
    private SharedPreferences m_preferences;
    private DividerOverlay m_view;
    private CameraPreview m_preview;
    private Camera m_camera = null;
    private int m_numberOfCameras = 0;
    /**
     * -1 means no camera has been chosen yet; onResume replaces it with m_defaultCameraId on first
     * use.
     */
    private int m_cameraCurrentlyLocked = -1;
    private int m_defaultCameraId = 0;

    public void buttonInfoClick(View v)
    {
        Intent intention = new Intent(this, InfoActivity.class);
        startActivity(intention);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Create our Preview view and set it as the content of our activity.
        m_preview = new CameraPreview(this);
        m_view = new DividerOverlay(this);
        FrameLayout preview = (FrameLayout) findViewById(R.id.preview);
        // Order matters: the preview is added first so the overlay added after it draws on top of
        // the camera image.
        preview.addView(m_preview);
        preview.addView(m_view);

        m_preferences = getSharedPreferences("CakeDividerSettings", MODE_PRIVATE);
        int shape = m_preferences.getInt("shape", 0);
        int numberOfParts = m_preferences.getInt("numberOfPart", 5);
        int color = m_preferences.getInt("color", 0);
        float angleOffset = m_preferences.getFloat("angleOffset", 0);
        float sizeOffset = m_preferences.getFloat("sizeOffset", 0);
        // Puts the stored values into the overlay directly; the spinner selections set below then
        // show the same values.
        m_view.configure(shape, numberOfParts, color, angleOffset, sizeOffset);

        Spinner spinnerShapes = (Spinner) findViewById(R.id.spinnerShapes);
        spinnerShapes.setOnItemSelectedListener(this);
        spinnerShapes.setSelection(shape);
        Spinner spinnerParts = (Spinner) findViewById(R.id.spinnerParts);
        spinnerParts.setOnItemSelectedListener(this);
        // The parts spinner starts at two parts, so its position is the count minus 2; the default
        // of 5 parts selects position 3.
        spinnerParts.setSelection(numberOfParts - 2);
        Spinner spinnerColors = (Spinner) findViewById(R.id.spinnerColors);
        spinnerColors.setOnItemSelectedListener(this);
        spinnerColors.setSelection(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            m_numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Each back-facing camera overwrites the default, so the highest-numbered back camera
            // wins; if none faces back, camera 0 stays the default.
            for (int i = 0; i < m_numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    m_defaultCameraId = i;
                }
            }
        }
        else {
            // Older platforms are treated as having one camera, reached through the no-argument
            // Camera.open in onResume.
            m_numberOfCameras = 1;
            m_defaultCameraId = 0;
        }

        if (m_numberOfCameras == 0) {
            Toast.makeText(this, getResources().getString(R.string.error_no_camera), Toast.LENGTH_LONG).show();
        }

        // On the very first launch the flag is cleared at once and the help screen is opened.
        boolean isFirstRun = m_preferences.getBoolean("firstrun", true);
        if (isFirstRun) {
            m_preferences.edit().putBoolean("firstrun", false).commit();
            buttonInfoClick(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        MenuItem item = menu.findItem(R.id.switch_cam);

        // The switch item is hidden when no camera was found.
        item.setVisible(m_numberOfCameras > 0);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinnerShapes) {
            m_view.setShape(position);
        }
        else if (parent.getId() == R.id.spinnerParts) {
            // Inverse of the mapping in onCreate: position 0 means two parts.
            m_view.setNumberOfParts(position + 2);
        }
        else if (parent.getId() == R.id.spinnerColors) {
            m_view.setColor(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.switch_cam:
                if (m_numberOfCameras == 1) {
                    // We only have one camera: inform user with alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.camera_alert))
                            .setNeutralButton("Close", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                }

                // The current camera must be released before another can be opened; it is detached
                // from the preview first.
                if (m_camera != null) {
                    m_camera.stopPreview();
                    m_preview.setCamera(null);
                    m_camera.release();
                    m_camera = null;
                }

                // Cycles through camera indices: with 3 cameras and camera 2 locked, (2 + 1) % 3
                // opens camera 0. Starting from -1 it opens camera 0.
                m_camera = Camera.open((m_cameraCurrentlyLocked + 1) % m_numberOfCameras);
                m_cameraCurrentlyLocked = (m_cameraCurrentlyLocked + 1) % m_numberOfCameras;
                m_preview.startPreview(m_camera);
                m_camera.startPreview();
                return true;
            case R.id.help:
                buttonInfoClick(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Because the Camera object is a shared resource, it's very
        // important to release it when the activity is paused.
        if (m_camera != null) {
            // Detaching first keeps the preview's surface callbacks from using a camera after it
            // is released.
            m_preview.setCamera(null);
            m_camera.release();
            m_camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (m_numberOfCameras != 0) {
            if (m_cameraCurrentlyLocked == -1)
                m_cameraCurrentlyLocked = m_defaultCameraId;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Opens the remembered index, so a camera picked through the menu is reopened
                // after a pause.
                m_camera = Camera.open(m_cameraCurrentlyLocked);
            }
            else {
                m_camera = Camera.open();
            }
            m_preview.setCamera(m_camera);
        }
    }

    @Override
    protected void onStop ()
    {
        super.onStop();
        // Saves the overlay's current state, including rotation and size changes made by touch,
        // under the same keys onCreate reads.
        SharedPreferences.Editor e = m_preferences.edit();
        e.putInt("shape", m_view.getShape());
        e.putInt("numberOfPart", m_view.getNumberOfParts());
        e.putInt("color", m_view.getColor());
        e.putFloat("angleOffset", m_view.getAngleOffset());
        e.putFloat("sizeOffset", m_view.getSizeOffset());
        e.commit();
    }
}
