/*
 * Tests the PIN screen. Without a stored PIN, digits open nothing until a PIN is set through the
 * reset dialog. The back key drops the last digit. A correct PIN toasts, opens the main screen and
 * finishes the PIN screen 2000 ms later. A wrong fourth digit empties all dots. A change needs the
 * old PIN plus two equal new ones, and it lasts across launches.
 */
package com.garrilia.whatsapp;

import static com.garrilia.whatsapp.App.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrilia.whatsapp.qr.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Digit buttons 1, 2, 3 and 4, in order.
     */
    private static final int[] PIN_1234 = {R.id.ll_digit_1, R.id.ll_digit_2, R.id.ll_digit_3, R.id.ll_digit_4};

    /**
     * Opens the reset dialog, fills the old, new and confirmation fields, and confirms. The latest
     * dialog is taken to be the one the reset button opened.
     */
    private static void changePin(ActivityPassword activity, String old, String first, String second) {
        press(activity, R.id.tvResetPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText(first);
        ((EditText) dialog.findViewById(R.id.etConfirmNewPassword)).setText(second);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private static void assertOpenedTheMainScreen(ActivityPassword activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int dot(ActivityPassword activity, int id) {
        // Reads the drawable resource the dot image was created from, which tells filled dots from
        // empty ones.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstPinIsSetThenOpensTheMainScreen() throws Exception {
        ActivityPassword activity = App.launch();
        press(activity, PIN_1234);
        // No PIN is stored yet, so four digits open nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no stored PIN, an empty old PIN is accepted.
        changePin(activity, "", "1234", "1234");
        // The sequence 1, 2, 9, back, 3, 4 has the back key remove the 9, leaving 1234.
        press(activity, R.id.ll_digit_1, R.id.ll_digit_2, R.id.ll_digit_9, R.id.ll_digit_back, R.id.ll_digit_3, R.id.ll_digit_4);

        assertEquals("PIN Code match successfully", ShadowToast.getTextOfLatestToast());
        assertOpenedTheMainScreen(activity);
        // The screen is not finishing right after opening the main screen. It finishes only once
        // the looper has run 2000 ms further.
        assertFalse(activity.isFinishing());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchClearsTheDotsAndStartsOver() throws Exception {
        App.storePin("1234");
        ActivityPassword activity = App.launch();
        press(activity, R.id.ll_digit_1, R.id.ll_digit_2, R.id.ll_digit_3);
        // After three digits, the third dot is drawn green.
        assertEquals(R.drawable.drawable_circle_green, dot(activity, R.id.ivPIN3));
        // A wrong fourth digit resets all four dots to empty and starts nothing.
        press(activity, R.id.ll_digit_5);
        for (int id : new int[] {R.id.ivPIN1, R.id.ivPIN2, R.id.ivPIN3, R.id.ivPIN4}) {
            assertEquals(R.drawable.drawable_circle, dot(activity, id));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(activity, PIN_1234);
        assertOpenedTheMainScreen(activity);
    }

    @Test
    public void changeNeedsTheOldPinAndTwoEqualNewOnes() throws Exception {
        App.storePin("1234");
        ActivityPassword activity = App.launch();
        changePin(activity, "9999", "5678", "5678");
        // A wrong old PIN refuses the change.
        assertEquals("password not modified", ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes the next assertion read the second attempt's toast, not the first
        // one's.
        ShadowToast.reset();
        // The old PIN is right but the confirmation differs, which is also refused, so 1234 still
        // unlocks.
        changePin(activity, "1234", "5678", "5679");
        assertEquals("password not modified", ShadowToast.getTextOfLatestToast());
        press(activity, PIN_1234);
        assertOpenedTheMainScreen(activity);

        // A fresh launch reads the same stored preferences, so the change made here must hold for
        // later launches.
        ActivityPassword changed = App.launch();
        changePin(changed, "1234", "5678", "5678");
        press(changed, R.id.ll_digit_5, R.id.ll_digit_6, R.id.ll_digit_7, R.id.ll_digit_8);
        assertOpenedTheMainScreen(changed);
        ActivityPassword restarted = App.launch();
        press(restarted, PIN_1234);
        // After the change, the old PIN opens nothing, and the new one works on the same screen.
        assertNull(shadowOf(restarted).getNextStartedActivity());
        press(restarted, R.id.ll_digit_5, R.id.ll_digit_6, R.id.ll_digit_7, R.id.ll_digit_8);
        assertOpenedTheMainScreen(restarted);
    }
}
