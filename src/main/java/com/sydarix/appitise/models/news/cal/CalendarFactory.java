/*
 * Declares an empty class with no fields or methods.
 */
package com.sydarix.appitise.models.news.cal;

public class CalendarFactory {
}
