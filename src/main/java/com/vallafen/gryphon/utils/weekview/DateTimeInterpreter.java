package com.vallafen.gryphon.utils.weekview;

import java.util.Calendar;

/**
 * Texts of the WeekView's day headers and hour labels.
 */
public interface DateTimeInterpreter {

    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
