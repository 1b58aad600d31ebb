/*
 * Hosts the splash screen by placing a SplashScreenFragment in a container when the activity is
 * created. Back presses are ignored.
 */
package com.solnonia.hvat.main_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.crash.CrashReportHandler;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the crash handler when the session's preference asks for it.
        CrashReportHandler.CrashHandlerManager.install(this.getApplicationContext());
        // Adds the fragment only when the container is empty. After recreation the fragment
        // manager restores the earlier fragment, and a second one would stack on top of it.
        if (this.getSupportFragmentManager().findFragmentById(16908290) == null) {
            FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
            trans.add(16908290, new SplashScreenFragment());
            trans.commit();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
