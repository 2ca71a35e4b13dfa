/*
 * Serializable holder for a name, start and end time strings, a nature, a property, a govern value
 * and a picture reference, with a getter and setter for each. The five-argument constructor fills
 * every field except property and govern. Those two stay null until their setters are called.
 */
package com.garderel.lijia.domain;

import java.io.Serializable;

public class Constellation implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String name;
	private String startTime;
	private String endTime;
	private String nature;
	private String property;
	private String govern;
	private String pic;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getGovern() {
		return govern;
	}

	public void setGovern(String govern) {
		this.govern = govern;
	}

	public Constellation(){}
	
	/**
	 * The arguments are stored as given, with no parsing or checking of the time strings.
	 */
	public Constellation(String name, String startTime, String endTime,
			String nature, String pic) {
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.nature = nature;
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
	
	
	
	
}
