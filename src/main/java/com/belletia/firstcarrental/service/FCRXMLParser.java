/*
 * getXmlFromUrl sends one XML request per call and returns the raw reply text. Callers parse that
 * text and use getValue to read fields from its elements.
 */
package com.belletia.firstcarrental.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Talks to the vehicle-hire XML service: posts a request and reads single values out of the
 * parsed reply.
 */
public class FCRXMLParser {

	/**
	 * Posts the request text to the url and returns the reply body. When the service can't be
	 * reached, returns "Network is unavailable.", the text parseQuoteDetailXML checks for.
	 */
	public String getXmlFromUrl(String url, String request) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A timeout raises an IOException, so a slow service also yields the network text.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes(StandardCharsets.UTF_8));
			out.close();

			// For an HTTP error status this call throws, so a refused request also ends in the
			// catch.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				body.write(buffer, 0, len);
			}
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "Network is unavailable.";
		}
	}

	/**
	 * The text of the first element named tag below item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		// getElementsByTagName searches all descendants in document order, so a deeper element
		// with the same name can be the one found.
		Node node = item.getElementsByTagName(tag).item(0);
		// An element that exists but is empty also gives "", so callers can't tell the two cases
		// apart.
		return node == null ? "" : node.getTextContent();
	}
}
