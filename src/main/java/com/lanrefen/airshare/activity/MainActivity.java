package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrefen.airshare.activity.whatnews.WhatsNewActivity;
import com.lanrefen.airshare.tools.SavePreferencesData;

public class MainActivity extends Activity {

    private SavePreferencesData savePreferencesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        savePreferencesData = new SavePreferencesData(this);
        // Waits 3 seconds off the main thread, then opens WhatsNewActivity unless
        // "isShowCategories" is stored true. It finishes so Back skips this screen; an interrupt
        // leaves it open, and Back during the wait opens nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    boolean b = savePreferencesData.getBooleanData("isShowCategories");
                    Intent i = null;
                    if (!b) {
                        i = new Intent(MainActivity.this, WhatsNewActivity.class);
                    } else {
                        i = new Intent(MainActivity.this, DlnaActivity.class);
                    }
                    if (!isFinishing()) {
                        startActivity(i);
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
