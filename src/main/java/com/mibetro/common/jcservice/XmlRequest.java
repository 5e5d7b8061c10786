/*
 * Builds an XML request as a DOM document through start, attribute, text and end calls. _elements
 * is a stack of open elements with the innermost at its head. startTag pushes onto it and endTag
 * pops it, while attribute, text and addChild write to the head and throw IllegalStateException
 * when nothing is open. _rootTag keeps the first element, so sequence numbers can go on the root
 * at any time. getXml serialises the document without an XML declaration, and the binary payload
 * and secured attribute names are simply held.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.queue.RequestMode;
import com.mibetro.common.utils.tools.JCServiceTools;

import java.io.StringWriter;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class to create an XML-Request with more ease
 */
public class XmlRequest {
    private static final String TAG = "XmlRequest";
    public static final int OFFLINE_MESSAGES_SEQUENCE_ID = 0;
    public static final int ALERT_MESSAGES_SEQUENCE_ID = 1;
    public static final int ONLINE_MESSAGES_SEQUENCE_ID = 2;

    public static final String REQUEST_VERSION_ATTRIBUTE = "zzv";
    public static final String SEQUENCE_NUMBER_PREFIX = "z";
    public static final int NO_SEQUENCE_ID = Integer.MIN_VALUE;
    private final Document _document;
    private final LinkedList<Element> _elements;
    private Element _rootTag;

     //Binary data sent with the request
    private byte[] _binary;

    protected String[] _secureAttributes;

    /**
     * A ParserConfigurationException is rethrown unchecked, so construction either yields an empty
     * document or fails outright.
     */
    public XmlRequest() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            _document = db.newDocument();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        _elements = new LinkedList<Element>();
    }

    private Document getDocument() {
        return _document;
    }

    /**
     * This method sanitizes XML string by removing invalid symbols
     * @param srcText Source text, must not be null
     * @return Sanitized text
     */
    public static String sanitizeXmlText(String srcText) {
        StringBuilder sb = new StringBuilder(srcText.length() + 100);
        for (int i = 0; i < srcText.length(); i++) {
            char c = srcText.charAt(i);

            // Tab, line feed and carriage return are below 0x20 but valid in XML, so they are kept.
            if (c == 0x9 || c == 0xa || c == 0xd
                    || (c >= 0x0020 && c <= 0xd7ff)
                    || (c >= 0xe000 && c <= 0xfffd)) {
                // UTF-16 surrogates (D800-DFFF) are dropped, so supplementary characters are lost
                sb.append(c);
            } else {
                // drop characters that are not valid in XML
                Log.e(TAG, "Skip char '" + c + "' #" + ((int) c));
            }
        }
        // Example: the text a, U+0001, b comes back as ab, with one log entry for the dropped
        // control character.
        return sb.toString();
    }

    public void addChild(XmlRequest request) {
        if (_elements.isEmpty()) {
            throw new IllegalStateException("Can't add child request. Request document is empty.");
        }

        final Document doc = request.getDocument();
        final Node requestRootTag = doc.getFirstChild();
        // adoptNode moves the first child node of the other request's document into this one,
        // detaching it from its source, so the child request no longer holds that tree.
        final Node node = _document.adoptNode(requestRootTag);
        _elements.peek().appendChild(node);
    }

    public void addRm(RequestMode rm) {
        attribute("rm", rm.getXmlModeChar());
    }

    public void attribute(String attributeName, char value) {
        attribute(attributeName, Character.toString(value));
    }

    public void attribute(String attributeName, double value) {
        attribute(attributeName, Double.toString(value));
    }

    public void attribute(String attributeName, int value) {
        attribute(attributeName, Integer.toString(value));
    }

    public void attribute(String attributeName, long value) {
        attribute(attributeName, Long.toString(value));
    }

    public void attribute(String attributeName, Boolean value) {
        // Null becomes an empty attribute value, true becomes 1 and false 0, matching the
        // primitive overload below.
        String svalue = value == null ? "" : (value ? "1" : "0");
        attribute(attributeName, svalue);
    }

    public void attribute(String attributeName, String value) {
        if (_elements.isEmpty()) {
            throw new IllegalStateException("Can't add attribute. All tags are closed.");
        }
        // Attributes always go on the innermost open element; setting the same name again replaces
        // the earlier value, as DOM setAttribute does.
        final Element root = _elements.peek();
        root.setAttribute(attributeName, Tools.nvl(value));
    }

    public void attribute(String attributeName, boolean value) {
        String svalue = value ? "1" : "0";
        attribute(attributeName, svalue);
    }

    public void attributeLocalTime(String attributeName, long millisUtc) {
        attribute(attributeName, JCServiceTools.formatJCServiceDateTime(millisUtc));
    }

    public void attributeRequestVersion(int version) {
        attribute(REQUEST_VERSION_ATTRIBUTE, version);
    }

    public void attributeServerUtcTime(String attributeName, long millisUtc) {
        // Prepends u to the UTC-formatted value, unlike attributeLocalTime, which writes the local
        // form without a prefix.
        attribute(attributeName, "u" + JCServiceTools.formatJCServiceUtcDateTime(millisUtc));
    }

    /**
     * Only verifies balance; it neither closes tags nor changes the document.
     */
    public void endDocument() {
        if (!_elements.isEmpty()) {
            throw new IllegalStateException("There are not closed tags.");
        }
    }

    public void endTag(String name) {
        if (_elements.isEmpty()) {
            throw new IllegalStateException("All tags are closed.");
        }
        // Pops the innermost open element; the name argument takes no part, so closing order alone
        // decides nesting.
        _elements.removeFirst();
    }

    public byte[] getBinary() {
        return _binary;
    }

    public String getXml() {
        final DOMSource domSource = new DOMSource(_document);
        final StringWriter writer = new StringWriter();
        final StreamResult result = new StreamResult(writer);
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Output omits the XML declaration; a fresh Transformer is created per call and
            // transform errors are rethrown unchecked.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(domSource, result);
            return writer.getBuffer().toString();
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasBinary() {
        return null != _binary;
    }

    public void setBinary(byte[] binary) {
        _binary = binary;
    }

    public void setSecuredAttributes(String... attributesToSecure) {
        _secureAttributes = attributesToSecure;
    }

    /**
     * Sets request number for the specified Mibetro sequence id
     */
    public void setSequenceNumber(RequestsSequence requestsSequence, int number) {
        // Checks _rootTag rather than the open-element stack, so the number can still be set after
        // every tag has been closed.
        if (null == _rootTag) {
            throw new IllegalStateException("Can't set request number. Request document is empty.");
        }
        if (RequestsSequence.NoSequence == requestsSequence) {
            throw new IllegalArgumentException("RequestsSequence.NoSequence is not allowed");
        }

        // The attribute name is the prefix plus the sequence id; for example, id 2 with number 17
        // gives z2="17" on the root element, whatever tag is currently open.
        _rootTag.setAttribute(SEQUENCE_NUMBER_PREFIX + requestsSequence.getSequenceId(),
                String.valueOf(number));
    }

    public void startTag(String name) {
        Element element = _document.createElement(name);
        if (_elements.isEmpty()) {
            // The first element becomes the document root; opening another element once the root
            // is closed makes the DOM reject a second root, as a document holds only one element
            // child.
            _document.appendChild(element);
            _rootTag = element;
        } else {
            _elements.peek().appendChild(element);
        }

        // Pushing to the front keeps the innermost open element at the head, where peek and
        // removeFirst find it.
        _elements.addFirst(element);
    }

    public void text(String text) {
        if (_elements.isEmpty()) {
            throw new IllegalStateException("Can't set text. All tags are closed.");
        }

        // Text is sanitised first, so characters outside the accepted XML ranges are dropped and
        // logged before the text node is built.
        String sanitizedText = sanitizeXmlText(text);

        Node xmlTextNode = _document.createTextNode(sanitizedText);

        _elements.peek().appendChild(xmlTextNode);
    }
}
