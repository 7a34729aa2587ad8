/*
 * Robolectric test that starts a local platform server on port 18080 and builds the example
 * MainActivity. It polls the activity's status text until an "init " line appears and requires
 * that line to read "init 11 success". It then clicks login and prints the login dialog's view
 * tree. The server is stopped in finally, so the port is released even when an assertion fails.
 */
package com.pelsara.swyj.gg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sh.platformserver.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the example game against the platform stand-in on loopback, waits for init,
 * presses login and prints the init result and the login dialog's views.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStartTest {

    @Test
    public void startShowsInitAndLoginDialog() throws Exception {
        PlatformServer server = new PlatformServer(18080);
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String init = null;
            // Up to 400 rounds with a 50 ms sleep each, so about 20 seconds. Each round idles the
            // main looper so posted callbacks update the status, then keeps the last line starting
            // with "init ".
            for (int i = 0; i < 400 && init == null; i++) {
                ShadowLooper.idleMainLooper();
                for (String line : activity.status.getText().toString().split("\n")) {
                    if (line.startsWith("init ")) {
                        init = line;
                    }
                }
                Thread.sleep(50);
            }
            System.out.println(init);
            // String.valueOf makes the failure message read "null" when no init line appeared in
            // time.
            assertTrue(String.valueOf(init), "init 11 success".equals(init));

            activity.login.performClick();
            // Idling runs the pending fragment transaction, so the dialog can be found by its tag.
            ShadowLooper.idleMainLooper();
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("login_fragment");
            assertNotNull("no login dialog", dialog);
            System.out.println("login dialog:");
            print(dialog.getView(), "  ");
        } finally {
            server.stop();
        }
    }

    /** Prints each shown view: class, id name and text (an empty field shows its hint). */
    private static void print(View view, String indent) {
        // A GONE view is skipped together with its whole subtree.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            // The hint is printed only for an empty EditText, so empty input fields still show
            // what they ask for.
            if (view instanceof EditText && text.getText().length() == 0) {
                line.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
