/*
 * Plain holder for up to four display strings, two primary and two secondary, with getters and
 * setters for each. Every field starts as an empty string, so a getter returns "" rather than null
 * unless null was passed in or set.
 */
package com.renveren.android.space.modal;

public class ListViewHolder {
	private String primaryText1 = "";
	private String primaryText2 = "";

	private String secondaryText1 = "";
	private String secondaryText2 = "";
	
	/**
	 * Only the first primary and secondary texts are set here; primaryText2 and secondaryText2
	 * keep their empty-string defaults.
	 */
	public ListViewHolder(String primaryText1, String secondaryText1) {
		super();
		
		this.primaryText1 = primaryText1;
		this.secondaryText1 = secondaryText1;
	}
	
	public ListViewHolder(String primaryText1, String primaryText2,
			String secondaryText1, String secondaryText2) {
		super();
		this.primaryText1 = primaryText1;
		this.primaryText2 = primaryText2;
		this.secondaryText1 = secondaryText1;
		this.secondaryText2 = secondaryText2;
	}
	
	
	public void setPrimaryText1(String primaryText1){
		this.primaryText1 = primaryText1;
	}
	public void setPrimaryText2(String primaryText2){
		this.primaryText2 = primaryText2;
	}
	public void setSecondaryText1(String secondaryText1){
		this.secondaryText1 = secondaryText1;
	}
	public void setSecondaryText2(String secondaryText2){
		this.secondaryText2 = secondaryText2;
	}	
	
	public String getPrimaryText1(){
		return this.primaryText1;
	}
	public String getPrimaryText2(){
		return this.primaryText2;
	}
	public String getSecondaryText1(){
		return this.secondaryText1;
	}
	public String getSecondaryText2(){
		return this.secondaryText2;
	}

}
