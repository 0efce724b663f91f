/*
 * Calls GradeFormatter's static helpers directly with edge values: grades above, below and inside
 * the range, texts at and just past the length bounds, and strings mixing ASCII, Chinese, emoji
 * and line breaks.
 */
package com.zenralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeFormatterTest {

    /** Photo.getGrade goes through adjustGrade: kept within 0..9.9, one decimal. */
    @Test
    public void adjustGradeClampsAndRounds() {
        // 12.3 is clamped down to 9.9, and -1 up to 0.0.
        assertEquals(9.9, GradeFormatter.adjustGrade(12.3), 0);
        assertEquals(0.0, GradeFormatter.adjustGrade(-1), 0);
        // 7.46 rounds to one decimal, giving 7.5. formatGrade keeps one decimal even for a whole
        // number, so 8 prints as "8.0".
        assertEquals(7.5, GradeFormatter.adjustGrade(7.46), 0);
        assertEquals("7.5", GradeFormatter.formatGrade(7.46));
        assertEquals("8.0", GradeFormatter.formatGrade(8));
    }

    /** Both bounds belong to the range; null text is never valid. */
    @Test
    public void lengthRangeIncludesBothBounds() {
        assertTrue(GradeFormatter.isLengthInRange("123456", 6, 18));
        assertFalse(GradeFormatter.isLengthInRange("12345", 6, 18));
        // Exactly 18 characters is the upper bound and passes; 19 characters fails.
        assertTrue(GradeFormatter.isLengthInRange("123456789012345678", 6, 18));
        assertFalse(GradeFormatter.isLengthInRange("1234567890123456789", 6, 18));
        assertFalse(GradeFormatter.isLengthInRange(null, 1, 20));
    }

    /** The introduction limit counts Chinese and emoji as 2; the name filter drops emoji and breaks. */
    @Test
    public void charCountWeightsAndNameFilter() {
        // a and b count 1 each (2), 颜值 counts 2 per character (4), and the emoji written as a
        // surrogate pair counts 2 in all.
        assertEquals(2 + 4 + 2, GradeFormatter.getCharCount("ab颜值\uD83D\uDE00"));
        assertEquals("小明 Li", GradeFormatter.filterText("小明\uD83D\uDE00 \nLi\u2764"));
    }
}
