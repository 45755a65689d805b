/*
 * Converts a point from BD-09 to GCJ-02 and back, with plain JUnit and no Android runtime.
 */
package com.pelvalor.android.weight.utils.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaiDuMapUtilTest {

    @Test
    public void baiduToGaodeAndBackKeepsThePointAndShiftsItOnTheWay() {
        double[] gaode = BaiDuMapUtil.baiduToGaode(39.915, 116.404);
        // BD-09 lies a few hundred metres north-east of GCJ-02
        assertTrue(gaode[0] < 39.915 && gaode[0] > 39.90);
        assertTrue(gaode[1] < 116.404 && gaode[1] > 116.39);
        double[] back = BaiDuMapUtil.gaodeToBaidu(gaode[0], gaode[1]);
        // The round trip must return within 1e-5 degrees.
        assertEquals(39.915, back[0], 1e-5);
        assertEquals(116.404, back[1], 1e-5);
    }
}
