/*
 * Serializable record of a saved host entry: a Long id plus hostname, friendly name and port. The
 * port is held as text, so nothing here checks that it is numeric or in range. Any field may be
 * left null by the shorter constructors.
 */
package com.renveren.android.space.entity;

import java.io.Serializable;

public class DipHistory implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it can be null, as the no-argument constructor leaves it.
	 */
	private Long id;
	private String hostname;
	private String friendlyname;
	private String port;

	public DipHistory() {

	}

	public DipHistory(Long id) {
		this.id = id;
	}

	public DipHistory(Long id, String hostname, String friendlyname, String port) {
		this.id = id;
		this.hostname = hostname;
		this.friendlyname = friendlyname;
		this.port = port;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getFriendlyname() {
		return friendlyname;
	}

	public void setFriendlyname(String friendlyname) {
		this.friendlyname = friendlyname;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
