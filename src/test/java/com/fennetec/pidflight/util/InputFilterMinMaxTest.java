package com.fennetec.pidflight.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {
    /** Types the keys one by one into an empty field filtered to min..max and returns what stays. */
    private static SpannableStringBuilder type(int min, int max, String keys) {
        SpannableStringBuilder field = new SpannableStringBuilder();
        field.setFilters(new InputFilter[] {new InputFilterMinMax(min, max)});
        for (char key : keys.toCharArray()) {
            field.append(key);
        }
        return field;
    }

    @Test
    public void onlyNumbersOnTheWayIntoTheRangeCanBeTyped() {
        // 1 is below 5 but leads to 15; 150 is above 100.
        assertEquals("15", type(5, 100, "150").toString());
        assertEquals("0", type(5, 100, "0").toString());
        assertEquals("", type(5, 100, "-").toString());
        assertEquals("", type(5, 100, "x").toString());
        // A minus sign, and negatives down to the minimum, only where the minimum is negative.
        assertEquals("-5", type(-10, 100, "-50").toString());

        // The number is checked as it would stand with the key at the cursor: 42, not 24.
        SpannableStringBuilder field = type(0, 30, "2");
        field.insert(0, "4");
        assertEquals("2", field.toString());
    }
}
