/*
 * Holds one saved NTRIP caster connection. The id is null until the entity is stored and then
 * holds its row key, which NtripHistoryDao writes back after an insert. The full constructor takes
 * the fields in the order of the table's columns.
 */
package com.renveren.android.space.entity;

import java.io.Serializable;

/**
 * Serializable so instances can travel in Intents or Bundles. Keep serialVersionUID fixed so
 * previously serialized instances still deserialize.
 */
public class NtripHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long so that null can mean not yet stored; an insert then lets the database assign the
	 * key.
	 */
	private Long id;
	private String hostname;
	private String friendlyname;
	private String port;
	private String mountpoint;
	private String username;
	private String password;
	/**
	 * The source-table STR line of the mount point, empty when it was entered by hand.
	 */
	private String strrecord;

	/**
	 * No-argument constructor for callers that fill the fields through the setters.
	 */
	public NtripHistory() {

	}

	/**
	 * Sets only the key; all other fields stay null.
	 */
	public NtripHistory(Long id) {
		this.id = id;
	}

	public NtripHistory(Long id, String hostname, String friendlyname, String port, String mountpoint,
			String username, String password, String strrecord) {
		this.id = id;
		this.hostname = hostname;
		this.friendlyname = friendlyname;
		this.port = port;
		this.mountpoint = mountpoint;
		this.username = username;
		this.password = password;
		this.strrecord = strrecord;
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

	public String getStrrecord() {
		return strrecord;
	}

	public void setStrrecord(String strrecord) {
		this.strrecord = strrecord;
	}

}
