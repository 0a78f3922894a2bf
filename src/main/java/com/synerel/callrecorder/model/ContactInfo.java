/*
 * Holds one recorded call, with one field per column of the calls table. SQLController fills it
 * from a row and writes it back. Two instances are equal when their ids match, whatever their
 * other fields hold.
 */
package com.synerel.callrecorder.model;

import java.io.Serializable;

/**
 * One recorded call as stored in the calls table. callType is 0 for incoming and 1 for outgoing;
 * importtent is 1 for a starred recording.
 */
public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until SQLController.addCall stores the row id, or getCalls sets it from the
     * database.
     */
    private long id;
    /**
     * String fields start as "" rather than null, so a fresh object can be displayed or compared
     * without null checks.
     */
    private String name = "";
    private String phoneNumber = "";
    /**
     * 0 incoming, 1 outgoing; getCalls filters on this column for tabs 1 and 2.
     */
    private int callType;
    private int phoneState;
    private String date = "";
    private String time = "";
    private long timeInMilis;
    private String recordPath = "";
    private String fileName = "";
    /**
     * 0 or 1. updateImprotent writes this value, and tab 3 selects rows where it is 1.
     */
    private int importtent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getPhoneState() {
        return phoneState;
    }

    public void setPhoneState(int phoneState) {
        this.phoneState = phoneState;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeInMilis() {
        return timeInMilis;
    }

    public void setTimeInMilis(long timeInMilis) {
        this.timeInMilis = timeInMilis;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getImporttent() {
        return importtent;
    }

    public void setImporttent(int importtent) {
        this.importtent = importtent;
    }

    /** Rows are the same recording when they share a database id, so a selection survives a reload. */
    @Override
    public boolean equals(Object o) {
        // Compares only the ids, so any two objects that were never saved (both id 0) count as
        // equal.
        return o instanceof ContactInfo && ((ContactInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Derived from id alone, staying consistent with equals for use in hash sets and maps.
        return Long.hashCode(id);
    }
}
