package com.renveren.android.space.modal;

import java.io.Serializable;

/**
 * Connection parameters of a correction server (NTRIP, direct IP or RTX over IP). Gson stores it in
 * the preferences under its field names, so renaming a field loses the stored value.
 */
public class CorrectionServerCredentialsParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hostname;
	private String port;
	private String mountpoint;
	private String username;
	private String password;
	private String strRecord;
	private String friendlyName;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getMountpoint() {
		return mountpoint;
	}

	public void setMountpoint(String mountpoint) {
		this.mountpoint = mountpoint;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStrRecord() {
		return strRecord;
	}

	public void setStrRecord(String strRecord) {
		this.strRecord = strRecord;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

}
