package com.quanebex.lasergrid;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rotates the laser views by the phone's tilt, using the gravity sensor when present and the
 * accelerometer otherwise.
 */
public class Leveler implements SensorEventListener{
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor gravity;
    /**
     * Holds the latest y reading, which calibrate uses as the new zero.
     */
    private float y;
    private double pad;
    private ArrayList<View> lasers;
    private View angled;
    private boolean angleFinderMode;
    private TextView angleText;

    public Leveler(ArrayList<View> lasers, SensorManager sensorManager){
        this.lasers=lasers;
        this.sensorManager = sensorManager;
        //sets accelerometer and gravity variable to the desired sensor
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        pad = 0;
        this.angleFinderMode = false;
    }

    public Leveler(ArrayList<View> lasers, SensorManager sensorManager, View angled, TextView angleText){
        this(lasers, sensorManager);
        this.angled = angled;
        this.angleFinderMode=true;
        this.angleText = angleText;
    }

    //as sensor values change, this method runs
    @Override
    public void onSensorChanged(SensorEvent event) {
        //if the phone has no gravity sensor, use the accelerometer
        if(gravity==null){
            // Accelerometer events are used only when no gravity sensor exists. Otherwise they are
            // ignored even though they are registered.
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                //sets y to the y coordinate
                y = event.values[1];
                //calculates the correct angle to rotate the guiding lines based on the accelerometer values
                double angle = -Math.toDegrees(Math.asin((y)/9.81))-pad;
                if(angleFinderMode){
                    // Shows the angle before clamping, truncated toward zero, so -12.7 shows as
                    // -12.
                    angleText.setText(((int)angle)+"\u00b0");
                }
                //makes sure the laser only rotates a max of 45 degrees in either direction
                if(angle>45){
                    angle=45;
                }
                if(angle<-45){
                    angle=-45;
                }
                //rotates the guiding laser lines
                for(View laser:lasers){
                    // Animates over 100 ms here; the gravity path sets the rotation directly.
                    laser.animate().rotation((float)angle).setDuration(100);
                }
            }
        //if the gravity sensor is found, use that
        }else if(event.sensor.getType() == Sensor.TYPE_GRAVITY){
            //sets y to the y coordinate
            y = event.values[1];
            //calculates the correct angle to rotate the guiding lines based on the gravity sensor values
            double angle = -Math.toDegrees(Math.asin((y)/9.81))-pad;
            // In angle finder mode the lines follow the full unclamped angle. The ±45° clamp only
            // applies otherwise.
            if(angleFinderMode){
                angleText.setText(((int)angle)+"\u00b0");
            }else {
                //makes sure the laser only rotates a max of 45 degrees in either direction
                if (angle > 45) {
                    angle = 45;
                }
                if (angle < -45) {
                    angle = -45;
                }

            }
            //rotates the guiding laser lines
            for(View laser:lasers){
                laser.setRotation((float) angle);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //listens to the two sensors being used
    public void registerListeners(){
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, gravity,
                SensorManager.SENSOR_DELAY_UI);
    }

    //unregisters the sensors
    public void unregister(){
        // Removes this listener from every sensor it was registered on.
        sensorManager.unregisterListener(this);
    }

    //adjusts the pad based on the y value
    public void calibrate(){
        // Saves the current raw angle as the pad, so this tilt later reads 0. For example, y =
        // 4.905 gives pad = -30, and then -30 - (-30) = 0.
        pad = -Math.toDegrees(Math.asin((y)/9.81));
    }
}
