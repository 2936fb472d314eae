/*
 * Starts a SignInServer on a free local port and points DodCoreConfig.ServerUrl at it. It then
 * launches DodLoginActivity under Robolectric, prints the visible text of its window and stops the
 * server.
 */
package com.galrodex.dodsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import signin.SignInServer;

/** The example start: a host app that opens the login screen against the stand-in server and prints it. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void openTheLoginScreen() throws Exception {
        // Port 0 lets the JDK pick a free port, which getPort reads back. 3600 is a limited
        // account's seconds a day, and the curfew runs from 22 to 8, wrapping past midnight.
        SignInServer server = new SignInServer(0, 3600, 22, 8);
        DodCoreConfig.ServerUrl = "http://127.0.0.1:" + server.getPort();
        DodLoginActivity activity = Robolectric.buildActivity(DodLoginActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so the work the activity posted has happened
        // before the tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the tree depth-first and skips hidden subtrees. EditText is tested before TextView
     * because it is a subclass, so fields print their hint in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
