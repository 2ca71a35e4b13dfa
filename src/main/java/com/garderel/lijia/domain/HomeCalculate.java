/*
 * Serializable holder for a String id plus three title and content pairs: jianfei, meiji and
 * shenti. Each field has a plain getter and setter. The only constructor is the implicit
 * no-argument one, so every field starts null. No serialVersionUID is declared, so serialization
 * uses the default value the runtime computes from the class.
 */
package com.garderel.lijia.domain;

import java.io.Serializable;

public class HomeCalculate implements Serializable{
	/**
	 * The id is kept as a String, with no parsing.
	 */
	private String id;
	private String jianfei_content;
	private String meiji_content;
	private String shenti_content;
	private String jianfei_title;
	private String meiji_title;
	private String shenti_title;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJianfei_content() {
		return jianfei_content;
	}
	public void setJianfei_content(String jianfei_content) {
		this.jianfei_content = jianfei_content;
	}
	public String getMeiji_content() {
		return meiji_content;
	}
	public void setMeiji_content(String meiji_content) {
		this.meiji_content = meiji_content;
	}
	public String getShenti_content() {
		return shenti_content;
	}
	public void setShenti_content(String shenti_content) {
		this.shenti_content = shenti_content;
	}
	public String getJianfei_title() {
		return jianfei_title;
	}
	public void setJianfei_title(String jianfei_title) {
		this.jianfei_title = jianfei_title;
	}
	public String getMeiji_title() {
		return meiji_title;
	}
	public void setMeiji_title(String meiji_title) {
		this.meiji_title = meiji_title;
	}
	public String getShenti_title() {
		return shenti_title;
	}
	public void setShenti_title(String shenti_title) {
		this.shenti_title = shenti_title;
	}
	
}
