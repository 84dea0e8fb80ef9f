package com.wellebex.gmubase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseToolTest {

    /** Offline packages and app updates pick the newest version with compareVersion(...) == 1. */
    @Test
    public void versionsCompareBySegmentNumbers() {
        assertEquals(1, BaseTool.compareVersion("1.10.0", "1.9.9"));
        assertEquals(-1, BaseTool.compareVersion("1.2", "1.2.1"));
        assertEquals(0, BaseTool.compareVersion("1.0", "1.0.0"));
        assertEquals(1, BaseTool.compareVersion("2.0", null));
    }

    /** gmu url parameters cache/history and upload timeouts arrive as text, numbers or booleans. */
    @Test
    public void looseValuesConvertOrGiveNull() {
        assertEquals(Boolean.TRUE, BaseTool.toBoolean("true"));
        assertEquals(Boolean.FALSE, BaseTool.toBoolean(0));
        assertNull(BaseTool.toBoolean("maybe"));
        assertEquals(Integer.valueOf(5000), BaseTool.toInteger("5000"));
        assertNull(BaseTool.toInteger("soon"));
    }
}
