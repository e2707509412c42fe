/*
 * Lets the start run aim at another server by setting ServerConfig.BASE_URL from a system
 * property, then launches through AppTestBase.launch. It draws the resulting screen's decor view
 * into a bitmap saved as a PNG, then walks the view tree printing the texts a user would see.
 */
package com.taldavio.adcloudcp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (`bash start`): boots it from its launcher intent against the server given by
 * -Dadcloudcp.baseUrl, writes a PNG of the screen it lands on to target/screens/ and that screen's
 * visible texts to stdout. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // An empty or absent property leaves ServerConfig.BASE_URL as it already is.
        String baseUrl = System.getProperty("adcloudcp.baseUrl", "");
        if (!baseUrl.isEmpty()) {
            ServerConfig.BASE_URL = baseUrl;
        }
        Activity screen = AppTestBase.launch();
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view; Bitmap.createBitmap throws if the width or height is
        // 0, so the screen must have been measured by launch.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("adcloudcp.outDir", "target"), "screens");
        // The result of mkdirs is ignored; an existing directory is fine, and a missing one makes
        // the FileOutputStream below fail.
        dir.mkdirs();
        // Named after the activity class, so a later run landing on the same screen overwrites the
        // earlier PNG.
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
        printTexts(root);
    }

    /**
     * Depth-first, in child order. A view for which isShown is false is skipped together with its
     * whole subtree. An empty TextView falls back to its hint, and one with neither text nor hint
     * prints nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
