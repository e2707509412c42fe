/*
 * Launch screen that shows the splash layout and calls the native unInstallWatchInit. After 1500
 * ms it opens the main screen if the stored user has a positive userId, otherwise the login
 * screen. Either way it then finishes.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;

/**
 * 功能描述: "闪屏"页面
 */

public class SplashActivity extends AppCompatActivity {

    private ImageView splashImage = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        unInstallWatchInit();
        splashImage = (ImageView) findViewById(R.id.iv_splash);
        // The runnable runs on the main thread after the view's 1500 ms delay.
        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A userId of 0 or less counts as not logged in.
                if(AdCloudApplication.getInstance().getUserInfo().userId > 0){
                    Intent intent = new Intent(SplashActivity.this,MainActivity2.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 1500);

    }
    static {
        // The static block runs when the class is initialized, before onCreate. That binds the
        // native method before unInstallWatchInit is called. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("native-lib");
    }

    public native  void unInstallWatchInit();
}
