/*
 * Runs MainActivity through a full lifecycle, prints its view tree with sizes and positions,
 * echoes the about text of any open dialog, and writes the drawn decor view as a PNG; it asserts
 * nothing.
 */
package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app at its launcher activity under Robolectric, as the README says: prints the views
 * of the main screen and the message it shows, and draws the screen to target/main-screen.png.
 * Run alone with mvn -B test -Dtest=StartApp; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        // setup() runs the activity to the resumed, visible state, so the views are measured and
        // laid out before printing.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.findViewById(R.id.mainLayout), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            // The cast assumes the latest dialog is the one holding textView_about.
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.textView_about)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the qualifiers in @Config; native graphics
        // mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/main-screen.png");
    }

    private static void print(View view, String indent) {
        // Views with no id print an empty name instead of failing the resource lookup.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + view.getWidth() + "x" + view.getHeight()
                + " at " + view.getLeft() + "," + view.getTop());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth indents two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
