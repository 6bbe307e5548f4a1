/*
 * Serializable record of four text values for a source-table list entry: mount point, carrier,
 * navigation system and correction type. Each value has a getter and setter and stays null until
 * assigned.
 */
package com.renveren.android.space.modal;

import java.io.Serializable;

public class SourceTableListViewHolder implements Serializable{

	private static final long serialVersionUID = 1L;
	private String correctionType = null;
	private String mountPoint = null;
	private String carrier = null;
	private String navSystem = null;
	
	/**
	 * Parameters arrive in the order mount point, carrier, navigation system, correction type,
	 * which differs from the field order above.
	 */
	public SourceTableListViewHolder(String mountPoint,String carrier,String navSystem,String correctiontype){
		this.mountPoint = mountPoint;
		this.correctionType = correctiontype;
		this.carrier = carrier;
		this.navSystem = navSystem;
	}
	public void setCorrectionType(String correctionType){
		this.correctionType = correctionType;
	}
	public String getCorrectionType(){
		return this.correctionType ;
	}
	
	public void setMountPoint(String mountPoint){
		this.mountPoint = mountPoint;
	}
	
	public String getMountPoint(){
		return this.mountPoint;
	}
	
	public void setCarrier(String carrier){
		this.carrier = carrier;
	}
	public void setNavSystem(String navSystem){
		this.navSystem = navSystem;
	}	
	
	public String getCarrier(){
		return this.carrier;
	}
	public String getNavSystem(){
		return this.navSystem;
	}

}
