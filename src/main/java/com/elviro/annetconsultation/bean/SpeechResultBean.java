/*
 * Carries one result string and a flag marking whether it is the last result; the constructor sets
 * both, setters can change either later, and toString shows the string in single quotes.
 */
package com.elviro.annetconsultation.bean;

public class SpeechResultBean {

	private String result = "";
	private boolean isLast = false;

	public SpeechResultBean(String result, boolean isLast) {
		super();
		this.result = result;
		this.isLast = isLast;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	@Override
	public String toString() {
		return "SpeechResultBean{" +
				"result='" + result + '\'' +
				", isLast=" + isLast +
				'}';
	}
}
