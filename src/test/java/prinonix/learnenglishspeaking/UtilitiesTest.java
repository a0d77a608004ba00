/*
 * Checks the timer text and the conversions between a playback position and a seek-bar percentage.
 */
package prinonix.learnenglishspeaking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
    private final Utilities utils = new Utilities();

    @Test
    public void timerShowsMinutesAndSecondsAndHoursFromOneHour() {
        // 5999 ms truncates to 5 seconds, shown with two digits.
        assertEquals("0:05", utils.milliSecondsToTimer(5_999));
        assertEquals("12:34", utils.milliSecondsToTimer((12 * 60 + 34) * 1000L));
        assertEquals("1:02:03", utils.milliSecondsToTimer((3600 + 2 * 60 + 3) * 1000L));
    }

    @Test
    public void progressAndPositionConvertBothWays() {
        assertEquals(25, utils.getProgressPercentage(15_000, 60_000));
        // A zero duration yields 0 instead of failing.
        assertEquals(0, utils.getProgressPercentage(0, 0));
        assertEquals(45_000, utils.progressToTimer(75, 60_000));
    }
}
