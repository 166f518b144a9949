/*
 * Checks Md5Utils.md5 against the standard MD5 digest of "abc" in any letter case, and checks that
 * two calls on the same input agree.
 */
package com.elviro.annetconsultation.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {
    @Test
    public void hashesTwiceAlike() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc").toLowerCase());
        assertEquals(Md5Utils.md5("abc"), Md5Utils.md5("abc"));
    }
}
