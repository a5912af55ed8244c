/*
 * Holds one server-configured notice: a title, a message, a start and end date kept as raw
 * strings, a version number and a blocking flag. Only setters fill the fields. Until they run,
 * versionCheck is 0.0 and blockingCall is false.
 */
package com.cytario.elpasosunmetro.model;

/**
 * The notice configured on the server. Title and message start empty and the dates null, so
 * nothing is due until getSecrets fills them.
 */
public class AppSecret {

    /**
     * The title and message default to empty strings rather than null, so they can be read before
     * the server data arrives.
     */
    private String title = "";
    private String message = "";
    /**
     * The dates are left unparsed. Whatever reads them must handle null and whatever format the
     * server sends.
     */
    private String startDate;
    private String endDate;
    /**
     * Compared as a double, so a value such as 2.5 is valid, but a three-part version like 2.5.1
     * cannot be expressed.
     */
    private double versionCheck;
    private boolean blockingCall;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public double getVersionCheck() {
        return versionCheck;
    }

    public void setVersionCheck(double versionCheck) {
        this.versionCheck = versionCheck;
    }

    public boolean isBlockingCall() {
        return blockingCall;
    }

    public void setBlockingCall(boolean blockingCall) {
        this.blockingCall = blockingCall;
    }
}
