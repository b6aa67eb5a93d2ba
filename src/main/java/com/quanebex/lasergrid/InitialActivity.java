/*
 * Shows the start screen and opens one of two screens from it: startGrid starts LaserGridActivity
 * and startAngle starts AngleActivity. Neither method calls finish(), so this screen stays
 * underneath and Back returns to it.
 */
package com.quanebex.lasergrid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class InitialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
    }

    public void startGrid(View view){
        Intent intent = new Intent(InitialActivity.this, LaserGridActivity.class);
        startActivity(intent);
    }

    public void startAngle(View view){
        Intent intent = new Intent(InitialActivity.this, AngleActivity.class);
        startActivity(intent);
    }
}
