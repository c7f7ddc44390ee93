/*
 * Checks Util's two format validators, using cases that each break a single rule.
 */
package com.fenberel.examine.common;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    @Test
    public void taiwanIdNeedsLetterSexDigitAndChecksum() {
        // Under the usual checksum A counts as 10, weighted 1 and 9, and the next eight digits are
        // weighted 8 down to 1, with the last digit added as is. That gives
        // 1+0+8+14+18+20+20+18+14+8+9 = 130, a multiple of 10. The same sum with a last digit of 8
        // is 129, which fails.
        assertTrue(Util.checkCardId("A123456789"));
        assertTrue("O counts as 35", Util.checkCardId("O100000004"));
        assertFalse("bad check digit", Util.checkCardId("A123456788"));
        assertFalse("checksum holds, but 3 is no sex digit", Util.checkCardId("A323456783"));
        assertFalse("no letter", Util.checkCardId("1123456789"));
        assertFalse("lower-case letter", Util.checkCardId("a123456789"));
        assertFalse("too short", Util.checkCardId("A12345678"));
    }

    @Test
    public void mobileIsTenDigitsFrom09() {
        assertTrue(Util.isMobile("0912345678"));
        assertFalse(Util.isMobile("091234567"));
        assertFalse(Util.isMobile("09123456789"));
        assertFalse(Util.isMobile("0812345678"));
        assertFalse(Util.isMobile("09-2345678"));
    }
}
