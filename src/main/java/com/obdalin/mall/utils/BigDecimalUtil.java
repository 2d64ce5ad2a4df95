package com.obdalin.mall.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts come from the server in hundredths (fen); this turns them into yuan for display,
 * e.g. ("12345", 2) gives "123.45".
 */
public class BigDecimalUtil {

    public static String transferAmountToBigDecimal(String amount, int scale) {
        return new BigDecimal(amount).movePointLeft(2).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
