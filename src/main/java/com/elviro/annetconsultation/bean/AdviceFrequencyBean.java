/*
 * Describes one dosing frequency by code and text, with an id and a per-day count also kept as
 * strings, which callers have to parse themselves if they need numbers.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceFrequencyBean implements Serializable{

	private String id;
	private String frequencyCode;//频次编码
	private String frequencyDescription;//频次描述
	private String timesPerDay;//每天的次数

	/**
	 * Takes only the code and the description; id and timesPerDay start as "" and are filled only
	 * through their setters, so a freshly built bean has an empty id.
	 */
	public AdviceFrequencyBean(String frequencyCode, String frequencyDescription) {
		super();
		this.id = "";
		this.frequencyCode = frequencyCode;
		this.frequencyDescription = frequencyDescription;
		this.timesPerDay = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrequencyCode() {
		return frequencyCode;
	}

	public void setFrequencyCode(String frequencyCode) {
		this.frequencyCode = frequencyCode;
	}

	public String getFrequencyDescription() {
		return frequencyDescription;
	}

	public void setFrequencyDescription(String frequencyDescription) {
		this.frequencyDescription = frequencyDescription;
	}

	public String getTimesPerDay() {
		return timesPerDay;
	}

	public void setTimesPerDay(String timesPerDay) {
		this.timesPerDay = timesPerDay;
	}

	@Override
	public String toString() {
		return "AdviceFrequencyBean{" +
			"id='" + id + '\'' +
			", frequencyCode='" + frequencyCode + '\'' +
			", frequencyDescription='" + frequencyDescription + '\'' +
			", timesPerDay='" + timesPerDay + '\'' +
			'}';
	}
}
