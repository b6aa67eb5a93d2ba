/*
 * Drives the app under Robolectric. Each test calls open, which clicks a button on a fresh start
 * screen, checks the intent it started, adds a fake sensor of a chosen type and then sets up the
 * target screen from that intent. The test then feeds tilt readings and checks line rotations, the
 * degrees text, the countdown views, the toast, the camera and the sensor listeners. The helpers
 * keep no state between calls, so every open builds new screens.
 */
package com.quanebex.lasergrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

//runs the app as its launcher does: the start screen, then the screen that a button opens
@RunWith(RobolectricTestRunner.class)
public class LaserGridTest {
    //clicks the button, checks what it starts and opens that on a phone with the given sensor
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, int button, int sensorType) {
        // setup runs the start screen through create, start and resume, so its buttons are
        // attached and clickable.
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        initial.findViewById(button).performClick();
        Intent started = shadowOf(initial).getNextStartedActivity();
        // Compares class names, so a button that starts the wrong screen fails here and not on a
        // later lookup.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes that intent to the screen under test, just as a
        // real launch would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started);
        // The sensor is added after the screen object exists but before setup runs its lifecycle,
        // so it is already present when create and resume run.
        shadowOf(sensors(controller.get())).addSensor(ShadowSensor.newInstance(sensorType));
        return controller.setup();
    }

    private static SensorManager sensors(Activity activity) {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    //sends a reading of the sensor with the given y value
    private static void tilt(Activity activity, int sensorType, float y) {
        SensorManager manager = sensors(activity);
        // Only y is set. The expected angles in the tests fit minus the arcsine of y over about
        // 9.81: 4.905 gives -30 and 9.8 gives -87.41.
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(manager.getDefaultSensor(sensorType), new float[]{0, y, 0}).build());
    }

    private static void assertLines(Activity activity, double degrees, int... lines) {
        for (int line : lines) {
            // Rotations are floats, so each one only has to match within a hundredth of a degree.
            assertEquals(degrees, activity.findViewById(line).getRotation(), 0.01);
        }
    }

    private static String degrees(Activity activity) {
        return ((TextView) activity.findViewById(R.id.degrees)).getText().toString();
    }

    @Test
    public void startScreenOpensBothScreens() {
        open(LaserGridActivity.class, R.id.grid, Sensor.TYPE_GRAVITY);
        open(AngleActivity.class, R.id.angle_finder, Sensor.TYPE_GRAVITY);
    }

    @Test
    public void gridTurnsEveryLineClampedAndShowsCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity grid = open(LaserGridActivity.class, R.id.grid, Sensor.TYPE_GRAVITY).get();
        assertTrue(((ViewGroup) grid.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        // A reading of 4.905 is half of gravity, so the lines turn to -30. At -9.8 the unclamped
        // angle would be near 87, but the grid stops at 45.
        tilt(grid, Sensor.TYPE_GRAVITY, 4.905f);
        assertLines(grid, -30, R.id.h1, R.id.h2, R.id.v1, R.id.v2);
        tilt(grid, Sensor.TYPE_GRAVITY, -9.8f);
        assertLines(grid, 45, R.id.h1, R.id.h2, R.id.v1, R.id.v2);
    }

    @Test
    public void gridTurnsByAccelerometerClampedWithoutGravitySensor() {
        Activity grid = open(LaserGridActivity.class, R.id.grid, Sensor.TYPE_ACCELEROMETER).get();
        tilt(grid, Sensor.TYPE_ACCELEROMETER, 4.905f);
        // Advances the main looper clock by a second, so any work the reading posted with a delay
        // runs before the lines are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertLines(grid, -30, R.id.h1, R.id.h2, R.id.v1, R.id.v2);
        tilt(grid, Sensor.TYPE_ACCELEROMETER, 9.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A reading of 9.8 would be about -87 unclamped, so this shows the limit is -45 on the
        // accelerometer path as well.
        assertLines(grid, -45, R.id.h1, R.id.h2, R.id.v1, R.id.v2);
    }

    @Test
    public void angleFinderShowsDegreesUnclamped() {
        Activity finder = open(AngleActivity.class, R.id.angle_finder, Sensor.TYPE_ACCELEROMETER).get();
        tilt(finder, Sensor.TYPE_ACCELEROMETER, 4.905f);
        assertEquals("-30\u00b0", degrees(finder));
        finder = open(AngleActivity.class, R.id.angle_finder, Sensor.TYPE_GRAVITY).get();
        tilt(finder, Sensor.TYPE_GRAVITY, 9.8f);
        // The angle finder shows whole degrees, so -87.41 is displayed as -87 while the lines keep
        // the exact value.
        assertEquals("-87\u00b0", degrees(finder));
        assertLines(finder, -87.41, R.id.h1, R.id.v1);
    }

    @Test
    public void zeroCountsDownThenReadsRelativeToHeldTilt() {
        Activity finder = open(AngleActivity.class, R.id.angle_finder, Sensor.TYPE_GRAVITY).get();
        View calibrate = finder.findViewById(R.id.calibrate);
        TextView timer = finder.findViewById(R.id.timer);
        finder.findViewById(R.id.zero).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, calibrate.getVisibility());
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The countdown shows 11 straight after the click, once the looper has run its queued
        // work.
        assertEquals("11", timer.getText().toString());
        //the tilt held when the countdown ends becomes zero
        tilt(finder, Sensor.TYPE_GRAVITY, 4.905f);
        // Ten seconds of idling runs the countdown to its end, so the -30 reading sent just before
        // it becomes the new zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.INVISIBLE, calibrate.getVisibility());
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals("Calibration Successful", ShadowToast.getTextOfLatestToast());
        tilt(finder, Sensor.TYPE_GRAVITY, 4.905f);
        assertEquals("0\u00b0", degrees(finder));
        tilt(finder, Sensor.TYPE_GRAVITY, 0);
        // A flat reading is normally 0, but it reads 30 here because the zero was set at -30.
        assertEquals("30\u00b0", degrees(finder));
    }

    @Test
    public void cameraAskedForShownAndReleased() {
        ActivityController<AngleActivity> controller = open(AngleActivity.class, R.id.angle_finder, Sensor.TYPE_GRAVITY);
        AngleActivity finder = controller.get();
        // The screen asks for the camera with request code 2, and the permission result below
        // answers that same code.
        assertEquals(2, shadowOf(finder).getLastRequestedPermission().requestCode);
        //the screen pauses while asking
        controller.pause();
        shadowOf(finder.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A result of 0 is the framework's granted value, which makes the screen open camera 0.
        finder.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The camera is kept in a private field, so it is read by reflection to inspect its state
        // after the screen pauses.
        Camera camera = ReflectionHelpers.getField(finder, "mCamera");
        controller.resume();
        ViewGroup preview = finder.findViewById(R.id.camera_preview);
        assertEquals(1, preview.getChildCount());
        CameraPreview cameraPreview = (CameraPreview) preview.getChildAt(0);
        //the preview starts when its surface is created
        for (SurfaceHolder.Callback callback : shadowOf(cameraPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraPreview.getHolder());
        }
        assertTrue(shadowOf(camera).isPreviewing());
        controller.pause();
        // Pausing releases the camera and unregisters every sensor listener, so nothing keeps
        // running in the background.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(sensors(finder)).getListeners().isEmpty());
    }
}
