/*
 * Immutable holder of a window's start and end times and start and end dates as display strings;
 * nothing parses or checks them, so any text passes through to the card.
 */
package com.melbera.callsms.model;

/**
 * One time window as DateTimeListAdapter shows it on a card.
 */
public class DateTimeModel {
    private String timeFrom, timeTo, dateFrom, dateTo;

    public DateTimeModel(String timeFrom, String timeTo, String dateFrom, String dateTo) {
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }
}
