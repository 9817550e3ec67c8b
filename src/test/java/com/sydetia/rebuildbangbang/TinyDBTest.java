/*
 * Checks TinyDB defaults for keys never set (an empty string, 0, false and an empty list). It also
 * checks that a list comes back unchanged, including an item with a comma and an empty item, and
 * that after remove, getString gives an empty string again.
 */
package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TinyDBTest {
    @Test
    public void unsetValuesAndLists() {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        assertEquals("", db.getString("url"));
        assertEquals(0, db.getInt("personalAds"));
        assertFalse(db.getBoolean("bannerAds"));
        assertTrue(db.getListString("MostList").isEmpty());

        ArrayList<String> list = new ArrayList<>(Arrays.asList("/Mage/Eudora/Thunder", "a,b", ""));
        db.putListString("NewList-1", list);
        assertEquals(list, db.getListString("NewList-1"));
        db.putString("Eudora", "Thunder");
        db.remove("Eudora");
        assertEquals("", db.getString("Eudora"));
    }
}
