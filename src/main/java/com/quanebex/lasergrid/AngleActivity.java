package com.quanebex.lasergrid;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AngleActivity extends AppCompatActivity {
    // creates all the variables used throughout this activity
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout preview;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor gravity;
    private float y;
    private double pad;
    private ArrayList<View> lasers;
    private TextView timer;
    private CountDownTimer countDownTimer;
    private TextView angleText;
    private View calibrate;
    protected Leveler leveler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //connect layout xml file to java file
        setContentView(R.layout.activity_angle);

        //tell app is be oriented horizontally
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //keeps the screen active and bright the whole time the app is used
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //sets all the relevant layout items into variables
        calibrate = findViewById(R.id.calibrate);
        timer = findViewById(R.id.timer);
        angleText = findViewById(R.id.degrees);
        View h1 = findViewById(R.id.h1);
        View v1 = findViewById(R.id.v1);
        View angle = findViewById(R.id.angle);
        lasers = new ArrayList<>();
        lasers.add(h1);
        lasers.add(v1);
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // The four-argument constructor switches the leveler into angle finder mode, so it also
        // writes the degree text.
        leveler = new Leveler(lasers, sensorManager, angle, angleText);
        // Runs for 10 s and ticks each second. onTick shows millisUntilFinished/1000+1, so 9999 ms
        // shows 10 and 500 ms shows 1; the display never reads 0.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timer.setText(""+(millisUntilFinished/1000+1));
            }

            @Override
            public void onFinish() {
                // Zeroes the level at whatever tilt the last sensor reading holds when the
                // countdown ends.
                leveler.calibrate();
                calibrate.setVisibility(View.INVISIBLE);
                timer.setVisibility(View.INVISIBLE);
                Toast.makeText(AngleActivity.this, "Calibration Successful", Toast.LENGTH_SHORT).show();
            }
        };
    }

    //registers the sensor listeners and recalls the camera when resuming
    @Override
    protected void onResume() {
        super.onResume();
        leveler.registerListeners();
        // Request code 2 is not checked later; onRequestPermissionsResult just rechecks the
        // permission.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else if (mCamera == null) {
            // Create an instance of Camera
            mCamera = getCameraInstance();
            // getCameraInstance returns null when the camera cannot be opened, so the preview is
            // only built when it succeeds.
            if(mCamera != null) {
                // Create our Preview view and set it as the content of our activity.
                mPreview = new CameraPreview(this, mCamera);
                preview = findViewById(R.id.camera_preview);
                // Clears any earlier preview so resuming does not stack a second preview view.
                preview.removeAllViews();
                preview.addView(mPreview);
            }else{
                Toast.makeText(this, "Camera is not available.", Toast.LENGTH_LONG).show();
            }
        }

    }

    //unregisters the sensor listeners and releases the camera when pausing
    @Override
    protected void onPause() {
        super.onPause();
        leveler.unregister();
        // This only runs if a camera is held. onPause resets mCamera to null so the next onResume
        // opens the camera again.
        if(mCamera != null){
            // The preview callback and surface callback are detached before release, so nothing
            // uses the released camera.
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
        }
    }

    //used to get the first camera, returns null if it cannot be opened
    public Camera getCameraInstance(){
        Camera c = null;
        try {
            // Opens camera id 0. Any exception, such as the camera being busy, leaves c null.
            c = Camera.open(0);
        }
        catch (Exception e){
        }
        return c;
    }

    //handles the permissions request at the beginning of the app when camera efect must be turned on
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current permission state instead of grantResults, so the request code and
        // arrays do not matter here.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Create an instance of Camera
            mCamera = getCameraInstance();
            // Create our Preview view and set it as the content of our activity.
            mPreview = new CameraPreview(this, mCamera);
            FrameLayout preview = findViewById(R.id.camera_preview);
            preview.addView(mPreview);
        }
    }

    //shows the countdown, after which the level is zeroed at the y coordinate the phone is then pointed at
    public void zero(View view) {
        calibrate.setVisibility(View.VISIBLE);
        timer.setVisibility(View.VISIBLE);
        // Cancelling first makes a second press restart from 10 instead of running two countdowns.
        countDownTimer.cancel();
        countDownTimer.start();
    }
}
