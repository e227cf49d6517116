/*
 * Finds the smallest column count at which the container width divided by that count is no wider
 * than the given column width.
 */
package com.zensalor.checkit.util;

import android.content.Context;

public class ColumnCalculator {
    public static int calculateColumnCount(Context context, int containerWidth, int columnWidth){
        int columnNo = 0;
        float cellWidth = Float.MAX_VALUE;

        // Example: containerWidth 1000 and columnWidth 300 give cell widths 1000, 500, 333.3 and
        // then 250. The loop stops at 250, so the result is 4.
        while(cellWidth > columnWidth) {
            columnNo += 1;
            cellWidth = (float)containerWidth / (float)columnNo;
        }

        return columnNo;
    }
}
