/*
 * SAX handler for constellation data. startElement creates a Constellation for each constellation
 * element, and it clears the text buffer at every element. characters collects text, and
 * endElement trims it and stores it in the current Constellation by the element's name. The list
 * from getConstellation is complete only after parsing ends.
 */
package com.garderel.lijia.util;

import com.garderel.lijia.domain.Constellation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads constellation.xml: one constellation element per sign, its fields as child elements.
 */
public class XMLContentHandler extends DefaultHandler {
	/**
	 * Signs in document order, each added as soon as its element opens.
	 */
	private List<Constellation> constellations = new ArrayList<Constellation>();
	private Constellation current;
	/**
	 * SAX may deliver one element's text in several characters calls, so the pieces are gathered
	 * here.
	 */
	private StringBuilder text = new StringBuilder();

	public List<Constellation> getConstellation() {
		return constellations;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("constellation".equals(qName)) {
			current = new Constellation();
			constellations.add(current);
		}
		// Reset at every opening tag, so text before a child element does not run into the child's
		// value.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Element names not listed below, the closing constellation tag among them, are ignored.
		String value = text.toString().trim();
		if ("name".equals(qName)) {
			current.setName(value);
		} else if ("startTime".equals(qName)) {
			current.setStartTime(value);
		} else if ("endTime".equals(qName)) {
			current.setEndTime(value);
		} else if ("nature".equals(qName)) {
			current.setNature(value);
		} else if ("property".equals(qName)) {
			current.setProperty(value);
		} else if ("govern".equals(qName)) {
			current.setGovern(value);
		} else if ("pic".equals(qName)) {
			current.setPic(value);
		}
	}
}
