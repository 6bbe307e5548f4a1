/*
 * Plain holder of eight independent strings for the correction tab: each getter returns exactly
 * what its setter last stored, nothing is parsed, checked or combined, and a field never set stays
 * null.
 */
package com.renveren.android.space.modal;

/**
 * Texts of the correction tab. A value left null keeps the dash the tab shows for no data.
 */
public class CorrectionParam {
	private String server;
	private String mountPoint;
	private String network;
	private String hostName;
	/**
	 * Port is kept as text like the rest, so no numeric range is checked and a value such as
	 * "2101" is shown as given.
	 */
	private String port;
	private String stationId;
	private String status;
	private String age;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

}
