/*
 * Builds a DOM Document from a reply stream, with a new default builder for each call. Read or
 * parse errors go to the caller.
 */
package com.belletia.firstcarrental.service;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses a service reply into a DOM tree.
 */
public class XMLDOMParser {

	public Document getDocument(InputStream inputStream) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
	}
}
