package com.quanebex.lasergrid;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

//the laser grid: the angle finder's camera and sensor handling, with four lines kept level and no degrees shown
public class LaserGridActivity extends AngleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //connect the grid's layout xml file to java file
        setContentView(R.layout.activity_laser_grid);

        //sets the laser lines into variables and levels them without the angle finder
        ArrayList<View> lasers = new ArrayList<>();
        // All four ids must exist in activity_laser_grid; findViewById gives null for a missing
        // one.
        lasers.add(findViewById(R.id.h1));
        lasers.add(findViewById(R.id.h2));
        lasers.add(findViewById(R.id.v1));
        lasers.add(findViewById(R.id.v2));
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Replaces the inherited leveler; the tests expect these four lines clamped to ±45
        // degrees.
        leveler = new Leveler(lasers, sensorManager);
    }
}
