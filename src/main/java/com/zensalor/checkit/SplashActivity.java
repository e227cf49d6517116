/*
 * Shows the splash layout for one second while AppPreferences is initialized. It then starts
 * MainActivity and finishes itself, so pressing back in MainActivity does not return here.
 */
package com.zensalor.checkit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.util.DeviceUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.splash_screen);

        // Uses the same orientation rule as MainActivity: tablets follow the sensor, phones stay
        // portrait.
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        AppPreferences.initialize(this, true);
        final Activity activity = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the splash screen meanwhile.
                if (activity.isFinishing()) return;
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
