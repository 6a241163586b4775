package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImageUploadResult;
import com.fenvetra.alpha.net.HttpProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementation of the {@link WAImageUploadResult}.
 * 
 */
public class WAImageUploadResultImpl implements WAImageUploadResult {

	/** flag indicating whether there was an error. */
	private boolean error;
	/** error code. */
	private int errorCode = 0;
	/** error message. */
	private String errorMessage;
	/** the upload id. */
	private String uploadid;
	/** the host name. */
	private String host;
	/** the server name. */
	private String server;
	/** the binary of the XML. */
	private byte[] bytes;

	/**
	 * Construct the upload result.
	 * 
	 * @param bytes
	 *            the XML.
	 * @param httpProvider
	 *            the HttpProvider.
	 * @param associationsDir
	 *            the local directory for associated media.
	 * @throws WAException
	 *             if there was a problem in parsing the result.
	 */
	public WAImageUploadResultImpl(byte[] bytes, HttpProvider httpProvider,
			File associationsDir) throws WAException {
		this.bytes = bytes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Stops the parser from resolving external entities named in the response; a
				// parser that rejects these features keeps its defaults instead of failing.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ex) {
				// parser does not support these features
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(bytes));
			createFromDOM(doc.getDocumentElement());
		} catch (ParserConfigurationException ex) {
			// Every parse failure, including the FactoryConfigurationError error, reaches the
			// caller as a WAException.
			throw new WAException(ex);
		} catch (FactoryConfigurationError ex) {
			throw new WAException(ex);
		} catch (IOException ex) {
			throw new WAException(ex);
		} catch (SAXException ex) {
			throw new WAException(ex);
		} catch (DOMException ex) {
			throw new WAException(ex);
		}
	}

	/**
	 * initialize from a node in a dom.
	 * 
	 * @param queryResult
	 *            the uploadresult element.
	 */
	private void createFromDOM(Element queryResult) {
		if (queryResult == null)
			return;
		// Any other root element leaves every field at its default, so isError() is false and
		// uploadid, host and server stay null.
		if (!queryResult.getNodeName().equals("uploadresult"))
			return;
		// DOM returns "" for an absent attribute, so a missing error flag means no error and
		// missing ids become "", not null.
		this.error = queryResult.getAttribute("error").equals("true");
		this.uploadid = queryResult.getAttribute("uploadid");

		this.host = queryResult.getAttribute("host");
		this.server = queryResult.getAttribute("server");

		// get the errors.
		if (this.error) {
			// Searches all descendants; only the first error element, and its first code and msg,
			// are read.
			NodeList errorList = queryResult.getElementsByTagName("error");
			if (errorList.getLength() > 0) {
				Element errorNode = (Element) errorList.item(0);
				NodeList list = errorNode.getElementsByTagName("code");
				if (list.getLength() > 0) {
					try {
						// A non-numeric code leaves errorCode at 0.
						this.errorCode = Integer.parseInt(list.item(0)
								.getFirstChild().getNodeValue());
						Node node = list.item(0).getFirstChild();
					} catch (NumberFormatException npe) {
					}

				}
				list = errorNode.getElementsByTagName("msg");
				if (list.getLength() > 0)
					this.errorMessage = list.item(0).getFirstChild()
							.getNodeValue();
			}
		}
	}

	@Override
	public String getXML() {
		try {
			// The upload result XML is decoded as UTF-8.
			return new String(this.bytes, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return null;
	}

	@Override
	public boolean isError() {
		return this.error;
	}

	@Override
	public int getErrorCode() {
		return this.errorCode;
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public String getUploadid() {
		return uploadid;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getServer() {
		return server;
	}
}
