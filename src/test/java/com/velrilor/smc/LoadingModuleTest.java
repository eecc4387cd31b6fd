/*
 * Checks the loading HUD that LoadingModule runs on its own looper thread, by moving Robolectric's
 * paused clock by hand. Each test waits for that thread to queue work and lets 300 ms pass. It
 * then calls the module and advances time with pass to see when the dialog shows, turns
 * cancellable and goes.
 */
package com.velrilor.smc;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingModuleTest {
    private final Host host = new Host();
    private final LoadingModule loading = host.get("LoadingModule");

    /** Waits, up to ten seconds of real time, until the module's looper thread has queued INIT. */
    @Before
    public void awaitLooperThread() throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; ) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // A zero next-task time means nothing is queued yet, so the loop keeps polling.
                if (looper.getThread() instanceof LoadingModule.MyHandlerThread
                        && !shadowOf(looper).getNextScheduledTaskTime().isZero()) return;
            }
            Thread.sleep(10);
        }
        fail("the module's looper thread queued nothing");
    }

    /** Moves the clock and lets the module's own looper thread run what is due. */
    private static void pass(long millis) {
        // Time moves in 100 ms steps, so pass(4500) runs 45 steps and pass(50) still runs one.
        // After each step the other loopers run whatever has become due.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
            }
        }
    }

    private static Dialog hud() {
        // Gives the module's thread 600 ms to build and show the dialog before the latest one is
        // read.
        pass(600);
        return ShadowDialog.getLatestDialog();
    }

    private static String label(Dialog hud) {
        // Expects the content view's first child to be a layout whose second child is the label
        // TextView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) hud.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(1)).getText().toString();
    }

    @Test
    public void showLoadingTurnsCancellableAfterFiveSecondsAndGoesAfterTen() {
        pass(300); // the module's looper thread builds the HUD once an activity is current
        Host.Answer answer = new Host.Answer();
        loading.showLoading("加载中", answer);
        Dialog hud = hud();
        assertTrue(hud.isShowing());
        assertEquals("加载中", label(hud));
        // Not cancellable yet, since only 600 ms have passed since showLoading.
        assertFalse(shadowOf(hud).isCancelable());

        pass(4500);
        // By now 600 + 4500 = 5100 ms have passed since showLoading, which is beyond the
        // five-second mark.
        assertTrue(shadowOf(hud).isCancelable());
        hud.onBackPressed();
        pass(100);
        assertFalse(hud.isShowing());
        // A back press answers JavaScript with cancel set to true.
        assertTrue(answer.map().getBoolean("cancel"));

        loading.showLoading("再次", answer);
        assertTrue(hud().isShowing());
        pass(10000);
        assertFalse(hud.isShowing());
    }

    @Test
    public void openLoadingStaysUpUntilDismissed() {
        pass(300);
        loading.openLoading("等待");
        Dialog hud = hud();
        pass(20000);
        assertTrue(hud.isShowing());
        assertEquals("等待", label(hud));
        assertTrue(shadowOf(hud).isCancelable());

        loading.dismissLoading();
        pass(100);
        assertFalse(hud.isShowing());
    }

    @Test
    public void dismissRightAfterShowLeavesNoHud() {
        pass(300);
        loading.openLoading("等待");
        loading.dismissLoading();
        pass(2000);
        // Robolectric resets its dialog record between tests, so null means no dialog was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
