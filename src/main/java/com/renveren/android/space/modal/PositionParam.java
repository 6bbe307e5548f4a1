/*
 * Carries ten string fields for the position tab, set one by one and read back unchanged; no field
 * depends on another, so the setters may run in any order, and any field never set stays null.
 */
package com.renveren.android.space.modal;

/**
 * Texts of the position tab, already formatted with their units.
 */
public class PositionParam {
	private String receiverName;
	private String latitude;
	private String longitude;
	private String altitude;
	private String hrms;
	private String vrms;
	/**
	 * Held as text like every other field, so the solution kind is never a code here and a caller
	 * compares strings if it needs to.
	 */
	private String solution;
	private String speed;
	private String bearing;
	/**
	 * Stored apart from altitude; this class neither adds nor subtracts it, so whether the
	 * altitude text already includes it depends on whoever formatted it.
	 */
	private String geoidalSeparation;

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getHrms() {
		return hrms;
	}

	public void setHrms(String hrms) {
		this.hrms = hrms;
	}

	public String getVrms() {
		return vrms;
	}

	public void setVrms(String vrms) {
		this.vrms = vrms;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/**
	 * The position tab has no bearing row, so nothing reads it back.
	 */
	public void setBearing(String bearing) {
		this.bearing = bearing;
	}

	public String getGeoidalSeparation() {
		return geoidalSeparation;
	}

	public void setGeoidalSeparation(String geoidalSeparation) {
		this.geoidalSeparation = geoidalSeparation;
	}

}
