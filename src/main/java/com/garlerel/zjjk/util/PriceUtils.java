/*
 * Formats a price with comma grouping and at most three decimals. With the default HALF_EVEN
 * rounding, 1234.5678 becomes "1,234.568" and 1000.0 becomes "1,000".
 */
package com.garlerel.zjjk.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PriceUtils {

    public static String formatPrice(double price) {
        NumberFormat nf = new DecimalFormat("#,###.###");

        return nf.format(price);
    }
}
