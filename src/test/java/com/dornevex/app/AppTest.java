/*
 * Smoke checks for startup. The application object is the App class, and the home screen builds
 * with its preview, its prompt and a hidden head view. Its loading dialog can also be shown and
 * then dismissed.
 */
package com.dornevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsAndHomeOpensWithItsViews() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.act_preview));
        assertNotNull(home.findViewById(R.id.txt_prompt));
        assertEquals(View.GONE, home.findViewById(R.id.head).getVisibility());
    }

    @Test
    public void loadingDialogShowsAndHides() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.showLoadingDialog();
        // Idling the main looper lets any work queued by showLoadingDialog run before the dialog
        // is looked up; the same is done after dismissing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        home.dismissLoadingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
