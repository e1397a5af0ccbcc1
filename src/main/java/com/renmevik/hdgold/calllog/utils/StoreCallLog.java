/*
 * Holds one call-log entry as six strings with plain getters and setters and no validation or
 * formatting. DBHandlerCallLog writes each field to its TEXT column and fills a new instance per
 * row when reading. CallLogListFragment shows name, number, call type, datetime and duration;
 * imageUri is stored but not shown in that list.
 */
package com.renmevik.hdgold.calllog.utils;

/**
 * One call-log row, as the call screen stores it and the call-log list shows it.
 */
public class StoreCallLog {
    private String name;
    private String number;
    private String imageUri;
    private String datetime;
    private String duration;
    private String callType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
