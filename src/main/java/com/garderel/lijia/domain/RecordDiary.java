/*
 * Serializable holder of one day's diary entry: the menstrual mark, the int toggle flags, weight,
 * temperature, note text and date, each with a getter and setter and no checks of its own. Being
 * Serializable lets it be put into a Bundle or Intent extra as a whole. Any range rules, such as
 * the diary's weight and temperature limits, are kept by the code that fills it.
 */
package com.garderel.lijia.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * One day's diary row. menstrual is 1 for no mark, 2 for a period start, 3 for a period end and 4
 * for both; the five toggles are 0 or 1. A RecordDiary whose date is null stands for no stored row.
 */
public class RecordDiary implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int menstrual;
	private int fang;
	private int patch;
	private int face;
	private int yao;
	private int tao;
	private int more;
	private int less;
	/**
	 * Both doubles default to 0.0; the diary tests read a blank weight back as 0.0.
	 */
	private double weight;
	private double temperature;
	/**
	 * The free-text note that AddDiaryContentActivity edits.
	 */
	private String content;
	private Date date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMenstrual() {
		return menstrual;
	}

	public void setMenstrual(int menstrual) {
		this.menstrual = menstrual;
	}

	public int getFang() {
		return fang;
	}

	public void setFang(int fang) {
		this.fang = fang;
	}

	public int getPatch() {
		return patch;
	}

	public void setPatch(int patch) {
		this.patch = patch;
	}

	public int getFace() {
		return face;
	}

	public void setFace(int face) {
		this.face = face;
	}

	public int getYao() {
		return yao;
	}

	public void setYao(int yao) {
		this.yao = yao;
	}

	public int getTao() {
		return tao;
	}

	public void setTao(int tao) {
		this.tao = tao;
	}

	public int getMore() {
		return more;
	}

	public void setMore(int more) {
		this.more = more;
	}

	public int getLess() {
		return less;
	}

	public void setLess(int less) {
		this.less = less;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
