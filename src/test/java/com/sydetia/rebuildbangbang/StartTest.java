/*
 * Starts the app through the splash and checks the stored language code and the first five home
 * sections in order, four of them with their card counts.
 */
package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensHostUiWithTheSeededSections() throws Exception {
        HostUI host = AppRun.start();
        assertEquals("my", new TinyDB(host).getString("lenCode"));
        assertEquals(Arrays.asList("New Arrival: 3", "Popular: 2", "AdView", "Custom Skin: 2", "Hero Swap: 1"),
                AppRun.sections(host).subList(0, 5));
    }
}
