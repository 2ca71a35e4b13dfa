/*
 * SAX handler for the home calculation data. startElement creates a HomeCalculate for each
 * homecalculate element, taking its id attribute, and clears the text buffer at every element.
 * characters collects text, and endElement trims it and stores it in the current entry by the
 * element's name. The list from getAll is complete only after parsing ends.
 */
package com.garderel.lijia.util;

import com.garderel.lijia.domain.HomeCalculate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads homecalculate.xml: one homecalculate element per cycle day, with its id as an attribute
 * and the three title/content pairs as child elements.
 */
public class XMLHomeHandler extends DefaultHandler {
	/**
	 * Entries in document order.
	 */
	private List<HomeCalculate> all = new ArrayList<HomeCalculate>();
	private HomeCalculate current;
	private StringBuilder text = new StringBuilder();

	public List<HomeCalculate> getAll() {
		return all;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("homecalculate".equals(qName)) {
			current = new HomeCalculate();
			// The id is kept as a string; Attributes.getValue gives null when the attribute is
			// absent.
			current.setId(attributes.getValue("id"));
			all.add(current);
		}
		// Reset at every opening tag, so each field element starts with an empty buffer.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Whitespace around a value, such as line breaks in the XML, is trimmed before storing.
		String value = text.toString().trim();
		if ("jianfei_title".equals(qName)) {
			current.setJianfei_title(value);
		} else if ("jianfei_content".equals(qName)) {
			current.setJianfei_content(value);
		} else if ("meiji_title".equals(qName)) {
			current.setMeiji_title(value);
		} else if ("meiji_content".equals(qName)) {
			current.setMeiji_content(value);
		} else if ("shenti_title".equals(qName)) {
			current.setShenti_title(value);
		} else if ("shenti_content".equals(qName)) {
			current.setShenti_content(value);
		}
	}
}
