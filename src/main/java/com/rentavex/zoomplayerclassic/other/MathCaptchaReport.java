/*
 * Mutable holder for a report: device name and id, a date stamp, a target country, a running count
 * of incorrect answers and a log text built up one line at a time.
 */
package com.rentavex.zoomplayerclassic.other;

public class MathCaptchaReport {
    StringBuilder log;
    String deviceName;
    String deviceId;
    String dateStamp;
    String targetCountry;
    int incorrectCount;
    public MathCaptchaReport(){
        log= new StringBuilder();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLog() {
        return log.toString();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(String dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getTargetCountry() {
        return targetCountry;
    }

    public void setTargetCountry(String targetCountry) {
        this.targetCountry = targetCountry;
    }
    /**
     * Adds text and then "\n"; getLog returns everything added so far.
     */
    public void log(String text){
        log.append(text).append("\n");
    }

    public int getIncorrectCount() {
        return incorrectCount;
    }
    /**
     * Adds the argument to the stored count instead of replacing it; three calls with 1 give 3.
     */
    public void setIncorrectCount(int incrementValue) {
        this.incorrectCount += incrementValue;
    }
}
