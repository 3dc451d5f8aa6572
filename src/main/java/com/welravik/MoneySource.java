package com.welravik;

import java.util.Date;

/**
 * One cost or fund of a plan: its name (given by toString, as the lists show it), value, detail
 * and the date it was entered or last edited.
 */
public class MoneySource {
	private String name;
	private double value;
	private String observation;
	private Date date;

	public MoneySource(String name, double value, String observation, Date date) {
		this.name = name;
		this.value = value;
		this.observation = observation;
		this.date = date;
	}

	public String toString() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public String getObservation() {
		return observation;
	}

	public Date getDate() {
		return date;
	}
}
