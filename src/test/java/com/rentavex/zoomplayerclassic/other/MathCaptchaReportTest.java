/*
 * Checks that MathCaptchaReport joins logged lines, each ending in a newline, and that
 * setIncorrectCount adds to the count rather than replacing it.
 */
package com.rentavex.zoomplayerclassic.other;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathCaptchaReportTest {

    @Test
    public void keepsItsLogLinesAndAddsUpTheIncorrectCount() {
        MathCaptchaReport report = new MathCaptchaReport();
        report.log("2+2=5");
        report.log("3+3=7");
        report.setIncorrectCount(1);
        report.setIncorrectCount(2);
        assertEquals("2+2=5\n3+3=7\n", report.getLog());
        assertEquals(3, report.getIncorrectCount());
    }
}
