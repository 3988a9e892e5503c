/*
 * Checks the result that FilterActivity sends back, which is three int extras named inter, type
 * and pay, read by the ok helper after the confirm button is pressed. Radio groups three and four
 * behave as one pay choice: checking a button in one clears the other.
 */
package com.android.iev.map;

import static com.android.iev.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.android.iev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

	/**
	 * Presses confirm, asserts that the screen finishes with RESULT_OK, and returns the extras in
	 * the order inter, type, pay. A missing key comes back as -1 in the array.
	 */
	private static int[] ok(Activity filter) {
		click(filter, R.id.filter_ok_button);
		assertTrue(filter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		Intent result = shadowOf(filter).getResultIntent();
		return new int[] {result.getIntExtra("inter", -1), result.getIntExtra("type", -1), result.getIntExtra("pay", -1)};
	}

	@Test
	public void payRowsThreeAndFourAreOneChoice() {
		Activity filter = Robolectric.setupActivity(FilterActivity.class);
		click(filter, R.id.filter_rg1_button2);
		click(filter, R.id.filter_rg2_button1);
		click(filter, R.id.filter_rg3_button3);
		click(filter, R.id.filter_rg4_button1);
		// Picking in group four cleared group three's earlier pick.
		assertEquals(-1, ((RadioGroup) filter.findViewById(R.id.filter_radioGroup3)).getCheckedRadioButtonId());
		click(filter, R.id.filter_rg3_button4);
		assertEquals(-1, ((RadioGroup) filter.findViewById(R.id.filter_radioGroup4)).getCheckedRadioButtonId());
		assertEquals(R.id.filter_rg3_button4, ((RadioGroup) filter.findViewById(R.id.filter_radioGroup3)).getCheckedRadioButtonId());
		// Traced: rg1 button2 gives inter 2, rg2 button1 gives type 1, and the last pay pick, rg3
		// button4, gives pay 5.
		assertEquals("[2, 1, 5]", java.util.Arrays.toString(ok(filter)));
	}

	@Test
	public void rowThreeButtonThreeGivesSixAndResetZeroes() {
		Activity filter = Robolectric.setupActivity(FilterActivity.class);
		click(filter, R.id.filter_rg3_button3);
		// A lone rg3 button3 gives pay 6, against 5 for button4 above.
		assertEquals(6, ok(filter)[2]);

		filter = Robolectric.setupActivity(FilterActivity.class);
		click(filter, R.id.filter_rg1_button4);
		click(filter, R.id.filter_rg4_button2);
		// Reset clears every group, including the rg4 pick, so all three extras come back as 0
		// rather than the helper's -1.
		click(filter, R.id.filter_reset_tv);
		assertEquals(-1, ((RadioGroup) filter.findViewById(R.id.filter_radioGroup1)).getCheckedRadioButtonId());
		assertEquals("[0, 0, 0]", java.util.Arrays.toString(ok(filter)));
	}
}
