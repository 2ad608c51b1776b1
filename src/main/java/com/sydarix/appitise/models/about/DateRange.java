/*
 * Holds a labelled span between two dates and tests whether a date falls inside it.
 */
package com.sydarix.appitise.models.about;

import java.util.Date;

public class DateRange {
	
	private Date startDate;
	private Date endDate;
	private String label;

	public DateRange(Date startDate, Date endDate, String label) {
		this.startDate = startDate; 
		this.endDate = endDate;
		this.label = label;
	}
	
	public final Date getStartDate() {
		return startDate;
	}	
	
	/**
	 * Both ends are inclusive, compared in milliseconds.
	 */
	public final boolean contains(Date x) {
		return x.getTime() >= startDate.getTime() && x.getTime() <= endDate.getTime();		
	}
	
	public final Date getEndDate() {
		return endDate;
	}
	
}
