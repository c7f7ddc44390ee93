package com.fenberel.examine.common;

public class Util {

    /**
     * A Taiwan mobile number: ten digits beginning 09.
     */
    public static boolean isMobile(String str) {
        return str != null && str.matches("09\\d{8}");
    }

    /**
     * A Taiwan national ID: a letter, 1 or 2, seven digits and a check digit. The letter counts as
     * its two-digit area code; the weighted sum (1, 9, then 8 down to 1, then 1 for the check
     * digit) must be a multiple of ten.
     */
    public static boolean checkCardId(String id) {
        if (id == null || !id.matches("[A-Z][12]\\d{8}"))
            return false;
        int area = AREA_CODES[id.charAt(0) - 'A'];
        int sum = area / 10 + (area % 10) * 9;
        for (int i = 1; i < 9; i++)
            sum += (id.charAt(i) - '0') * (9 - i);
        sum += id.charAt(9) - '0';
        return sum % 10 == 0;
    }

    private static final int[] AREA_CODES = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
            22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};
}
