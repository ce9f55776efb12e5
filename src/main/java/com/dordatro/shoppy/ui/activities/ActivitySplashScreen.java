package com.dordatro.shoppy.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.preferences.AppPreferences;

public class ActivitySplashScreen extends AppCompatActivity
{
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
        // Applied before setContentView so that the splash layout uses the same display setting as
        // the main screen.
        AppUtils.applyDisplaySetting(new AppPreferences(sharedPreferences).getDisplaySetting(), this);
        setContentView(R.layout.activity_splash_screen);
        // Only the two-pane layout may rotate; otherwise lock the orientation to portrait
        if (!AppState.twoPane)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set the version
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText(getString(R.string.appVersion, "1.9"));

        TextView slogan = (TextView) findViewById(R.id.slogon);
        slogan.setTypeface(ActivityMainList.lightTypeface, Typeface.ITALIC);
        // Start the AsyncTask
        new PreloadTask().execute();
        // The thread to wait for splash screen events
        Thread splashThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int waited = 0;
                    // Splash screen pause time
                    int splashDuration = 1500;
                    // The main screen opens only once loading is done and at least 1500 ms have
                    // passed. The check runs every 100 ms, so a load finishing at 1720 ms exits at
                    // 1800 ms.
                    while (!loaded || waited < splashDuration)
                    {
                        sleep(100);
                        waited += 100;
                    }
                }
                catch (InterruptedException e)
                {
                    // The main screen is opened in the finally block
                }
                finally
                {
                    // This runs in finally, so the main screen opens even after an interrupt.
                    finish();
                    Intent i = new Intent(ActivitySplashScreen.this,
                            ActivityMainList.class);
                    startActivity(i);
                }
            }
        };
        splashThread.start();
    }

    // Background task that marks the splash screen as loaded once it has finished.
    private class PreloadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Nothing is loaded here, so the 1500 ms minimum alone sets how long the splash screen
         * stays.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // After everything is loaded
            loaded = true;
            super.onPostExecute(result);
        }
    }
}
