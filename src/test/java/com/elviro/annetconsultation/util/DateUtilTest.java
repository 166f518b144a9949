package com.elviro.annetconsultation.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    @Test
    public void chatTimeTakesMillisAndRelativeTimeSeconds() {
        long now = System.currentTimeMillis() - 1000;
        String clock = new SimpleDateFormat("HH:mm").format(new Date(now));
        // Chat messages keep their date in milliseconds: a message of just now shows its clock time.
        assertEquals(clock, DateUtil.formatChatTime(now));
        assertEquals(clock, DateUtil.formatRelativeTime(now / 1000));
    }
}
