/*
 * Checks the four-cell PIN dialog on its own. Digit keys fill the cells and DPAD_LEFT steps back.
 * The fourth digit ends entry: it compares against the launcher's stored PIN, closes the dialog
 * and reports the outcome to the listener, with a toast only on a mismatch.
 */
package com.brivetor.lexus;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetor.lexus.dialog.PincodeDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PincodeDialogTest extends PortalTestBase {

    /**
     * Collects each listener call. JUnit makes a new instance for every test, so the list starts
     * empty each time.
     */
    private final List<Boolean> results = new ArrayList<>();

    private PincodeDialog show() {
        PincodeDialog dialog = new PincodeDialog(RuntimeEnvironment.getApplication());
        dialog.setListener(results::add);
        dialog.show();
        idle();
        return dialog;
    }

    private static int cellColor(PincodeDialog dialog, int cell) {
        LinearLayout cells = dialog.findViewById(R.id.wpincode_input_layout);
        return ((TextView) cells.getChildAt(cell)).getCurrentTextColor();
    }

    @Test
    public void digitsFillCellsLeftStepsBackAndPinIsChecked() throws Exception {
        installLauncher(0x31323334);
        PincodeDialog dialog = show();
        press(dialog, KeyEvent.KEYCODE_1);
        press(dialog, KeyEvent.KEYCODE_9);
        // After 1 and 9, cell 1 (holding the 9) and cell 2 (still empty) show the colors asserted.
        // LEFT moves back, so 2 overwrites the 9, and 1, 2, 3, 4 then match with no toast.
        assertEquals(0xFFFFFFFF, cellColor(dialog, 1));
        assertEquals(0xFF888888, cellColor(dialog, 2));
        press(dialog, KeyEvent.KEYCODE_DPAD_LEFT);
        for (int key : new int[]{KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4}) {
            press(dialog, key);
        }
        assertEquals(List.of(true), results);
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void mismatchToastsAndCloses() throws Exception {
        installLauncher(0x31323334);
        PincodeDialog dialog = show();
        // Four zeros against the stored PIN report false, show the mismatch toast and close the
        // dialog.
        for (int i = 0; i < 4; i++) {
            press(dialog, KeyEvent.KEYCODE_0);
        }
        assertEquals(List.of(false), results);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pincode_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultPinIsFourZeros() throws Exception {
        // Four zeros pass both with no launcher installed and with one installed but no PIN
        // stored, and no toast is ever shown.
        PincodeDialog withoutLauncher = show();
        for (int i = 0; i < 4; i++) {
            press(withoutLauncher, KeyEvent.KEYCODE_0);
        }
        installLauncher(null);
        PincodeDialog dialog = show();
        for (int i = 0; i < 4; i++) {
            press(dialog, KeyEvent.KEYCODE_0);
        }
        assertEquals(List.of(true, true), results);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
