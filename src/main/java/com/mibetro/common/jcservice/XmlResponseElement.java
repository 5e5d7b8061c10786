package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.queue.RequestMode;
import com.mibetro.common.utils.tools.JCServiceTools;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A view of one start tag on a shared XmlPullParser. It is readable only while the parser still
 * sits on that tag. Read attributes before iterating children or calling nextText, because both
 * move the parser away.
 */
public class XmlResponseElement {
    private static final String TAG = XmlResponseElement.class.getName();
    private final XmlPullParser _parser;
    /**
     * Depth at construction. A different parser depth means the parser has moved into a child.
     */
    private final int _depth;

    private final XmlResponseElementIterator _ownerIterator;

    /**
     * Children can be iterated only once, because iteration consumes the shared parser.
     */
    private boolean _childIteratorWasCreated = false;
    private final String _name;

    public static class XmlResponseParseException extends Exception {
        public XmlResponseParseException(String message) {
            super(message);
        }

        public XmlResponseParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public XmlResponseParseException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A root element with no owner iterator, so only the parser position guards it.
     */
    public XmlResponseElement(XmlPullParser parser) {
        this(parser, null);
    }

    public XmlResponseElement(XmlPullParser parser, XmlResponseElementIterator ownerIterator) {
        if (null == parser) {
            throw new IllegalArgumentException("Parser is null");
        }
        // Fails unless the parser is on a start tag. A null name accepts any tag.
        XmlResponseElement.requireStartElement(parser, null);
        _parser = parser;
        _ownerIterator = ownerIterator;
        _name = parser.getName();
        _depth = parser.getDepth();
    }

    /**
     * For input expected to be well formed. Any parse failure is logged with the full string and
     * rethrown unchecked.
     */
    public static XmlResponseElement createFromSafeString(String xmlString) {
        try {
            return createFromStringImpl(xmlString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create XML from 'safe' string\r\n'" + xmlString + "\'");
            throw new RuntimeException(e);
        }

    }
    /**
     * Parse failures are logged with the whole input and rethrown as the checked
     * XmlResponseParseException.
     */
    public static XmlResponseElement createFromString(String xmlString) throws XmlResponseParseException {
        try {
            return createFromStringImpl(xmlString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create XML from string\r\n'" + xmlString + "\'");
            throw new XmlResponseParseException(e);
        }
    }

    private static XmlResponseElement createFromStringImpl(String xmlString) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlString));
        // Skips leading whitespace to the root start tag. The constructor rejects any other
        // position.
        parser.nextTag();
        return new XmlResponseElement(parser);
    }

    /**
     * Moves the parser to the next start or end tag, wrapping XmlPullParserException and IOException
     * into RuntimeException
     */
    public static void findNextTagSafe(XmlPullParser parser) {
        try {
            int eventType;
            do {
                // Text events are skipped until a start or end tag is reached.
                eventType = parser.next();
            } while ((XmlPullParser.END_TAG != eventType) && (XmlPullParser.START_TAG != eventType));
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Xml parsing failure", e);
        } catch (IOException e) {
            throw new RuntimeException("I/O failure", e);
        }
    }

    public static void require(XmlPullParser parser, int type, String name) {
        try {
            // A null namespace or name is not checked, so only the event type must match when both
            // are null.
            parser.require(type, null, name);
        } catch (Exception e) {
            // catch two exceptions: IOException and XmlPullParserException
            throw new RuntimeException(e);
        }
    }

    public static void requireStartElement(XmlPullParser parser, String name) {
        require(parser, XmlPullParser.START_TAG, name);
    }

    public void assertNotMovedFromTag() {
        final int depth = _parser.getDepth();
        if (_depth != depth) {
            throw new IllegalStateException("Parser has already been moved to some child element "
                    + _parser.getPositionDescription());
        }
        // The owner iterator may have moved the shared parser to a sibling at the same depth,
        // which the depth check alone misses.
        if ((null != _ownerIterator) && _ownerIterator.hasMoved()) {
            throw new IllegalStateException("Owner iterator has already been moved to some other element "
                + _parser.getPositionDescription());
        }
        try {
            int eventType = _parser.getEventType();
            // Same depth but not a start tag means the parser has reached this tag's end tag, for
            // example after nextText.
            if (XmlPullParser.START_TAG != eventType) {
                throw new IllegalStateException("Parser has already been moved to some other element "
                        + _parser.getPositionDescription());
            }
        } catch (XmlPullParserException e) {
            // should never happen
            throw new RuntimeException(e);
        }

    }

    public String getAttributeValue(String name) {
        assertNotMovedFromTag();
        // Returns null when the attribute is absent.
        return _parser.getAttributeValue(null, name);
    }

    /**
     * An absent or empty attribute returns defValue, which may itself be null.
     */
    public Boolean getBoolAttribute(String name, Boolean defValue) {
        String sValue = getAttributeValue(name);
        return Tools.isEmpty(sValue) ? defValue : JCServiceTools.parseJCServiceBool(sValue);
    }

    public boolean getBoolAttribute(String name) {
        return JCServiceTools.parseJCServiceBool(getAttributeValue(name));
    }

    public boolean getBoolAttribute(String name, boolean defValue) {
        String sValue = getAttributeValue(name);
        return Tools.isEmpty(sValue) ? defValue : JCServiceTools.parseJCServiceBool(sValue);
    }

    /**
     * Returns iterator for all child element of the current XMl tag
     */
    public Iterable<XmlResponseElement> getChildren() {
        return getChildren(null);
    }

    /**
     * Returns iterator for child XML tags that match the given tag name
     * @param childTagName Child node tag name
     */
    public Iterable<XmlResponseElement> getChildren(String childTagName) {
        // Must run while the parser is on this tag, because XmlElementIterable takes its depth
        // from the current position.
        assertNotMovedFromTag();
        if (_childIteratorWasCreated) {
            throw new IllegalStateException("Xml Child iterator has already been created");
        }
        _childIteratorWasCreated = true;
        return new XmlElementIterable(childTagName);
    }

    /**
     * Returns JCService date/time from the specified attribute.
     * @param name Attribute name
     */
    public long getDateAttribute(String name) {
        String value = getAttributeValue(name);
        // An empty or absent value throws IllegalStateException here, whereas the int and double
        // variants throw IllegalArgumentException.
        if (Tools.isEmpty(value)) {
            throw new IllegalStateException("xml attribute '" + name + "' is empty");
        }
        return JCServiceTools.parseJCServiceDateTime(value);
    }

    /**
     * Returns JCService date/time from the specified attribute.
     * @param name Attribute name
     */
    public long getDateAttribute(String name, long def) {
        String value = getAttributeValue(name);
        return Tools.isEmpty(value) ? def : JCServiceTools.parseJCServiceDateTime(value);
    }

    /**
     * Returns decimal from the specified attribute. Throws an exception if it is absent.
     * @param name Attribute name
     */
    public BigDecimal getDecimalAttribute(String name) {
        String value = getAttributeValue(name);
        if (Tools.isEmpty(value)) {
            throw new IllegalStateException("xml attribute '" + name + "' is empty");
        }
        // A present but non-numeric value throws NumberFormatException.
        return new BigDecimal(value);
    }

    /**
     * Returns decimal from the specified attribute if it is not empty. Otherwise returns default value.
     * @param name Attribute name
     * @param def Default value
     */
    public BigDecimal getDecimalAttribute(String name, BigDecimal def) {
        String value = getAttributeValue(name);
        return Tools.isEmpty(value) ? def : new BigDecimal(value);
    }

    /**
     * Returns double from the specified attribute. Throws an exception if it is absent.
     * @param name Attribute name
     */
    public double getDoubleAttribute(String name) {
        String value = getAttributeValue(name);
        if (Tools.isEmpty(value)) {
            throw new IllegalArgumentException("xml attribute '" + name + "' is empty");
        }
        return Double.parseDouble(value);
    }

    /**
     * Returns double from the specified attribute if it is not empty. Otherwise returns default value.
     * @param name Attribute name
     * @param def Default value
     */
    public double getDoubleAttribute(String name, double def) {
        String value = getAttributeValue(name);
        return Tools.isEmpty(value) ? def : Double.parseDouble(value);
    }

    /**
     * Returns int from the specified attribute. Throws exception if the attribute is empty.
     * @param name Attribute name
     */
    public int getIntAttribute(String name) {
        String value = getAttributeValue(name);
        if (Tools.isEmpty(value)) {
            throw new IllegalArgumentException("xml attribute '" + name + "' is empty");
        }
        return Integer.parseInt(value);
    }

    /**
     * Returns int from the specified attribute.
     * @param name Attribute name
     * @param def Default value for this attribute
     */
    public int getIntAttribute(String name, int def) {
        String value = getAttributeValue(name);
        return Tools.isEmpty(value) ? def : Integer.parseInt(value);
    }

    /**
     * Returns int from the specified attribute and converts it into binary string.
     * @param name Attribute name
     */
    public String getIntBinaryMaskAttribute(String name) {
        int maskValue = getIntAttribute(name);
        return JCServiceTools.getBitStringFromInt(maskValue);
    }

    /**
     * Returns int from the specified attribute and converts it into binary string.
     *
     * @param name   Attribute name
     * @param defVal Default value for this attribute
     */
    public String getIntBinaryMaskAttribute(String name, int defVal) {
        int maskValue = getIntAttribute(name, defVal);
        return JCServiceTools.getBitStringFromInt(maskValue);
    }

    public String getName() {
        return _name;
    }

    public Double getOptionalDoubleAttribute(String attributeName) {
        String stringValue = getAttributeValue(attributeName);
        // An absent or empty value gives null instead of a default. A non-numeric value throws
        // NumberFormatException.
        return Tools.isEmpty(stringValue) ? null : Double.parseDouble(stringValue);
    }

    public RequestMode getRm() {
        return RequestMode.parseFromXmlString(getAttributeValue("rm"));
    }

    public long getUtcDateAttribute(String name) {
        String value = getAttributeValue(name);
        return JCServiceTools.parseJCServiceUtcDateTime(value);
    }

    /**
     * Returns UTC date/time parsed from the specified attribute if it is not empty; otherwise returns the default value
     *
     * @param name Attribute name
     * @param defUtc Default value for this attribute
     */
    public long getUtcDateAttribute(String name, long defUtc) {
        String value = getAttributeValue(name);
        return Tools.isEmpty(value) ? defUtc : JCServiceTools.parseJCServiceUtcDateTime(value);
    }

    /**
     * Returns xs attribute of the XML response. This attribute must be present in the JCService root tag, because
     * absent xs code is considered by the client as invalid response.
     */
    public XsCode getXsResult() {
        // Integer.MIN_VALUE marks a missing attribute, so an @xs of exactly that value is also
        // reported as missing.
        int xsValue = getIntAttribute("xs", Integer.MIN_VALUE);
        if (Integer.MIN_VALUE == xsValue) {
            throw new IllegalStateException("JCService response doesn't contain @xs attribute");
        }
        // Only XsCode.valueOf failures are mapped here. A non-numeric @xs has already thrown
        // NumberFormatException in getIntAttribute.
        try {
            return XsCode.valueOf(xsValue);
        }
        catch (NumberFormatException e) {
            throw new IllegalStateException("@xs attribute is not valid");
        }
    }

    public String nextText() {
        // Leaves the parser on this tag's end tag. Any later attribute read or getChildren call on
        // this element then fails.
        assertNotMovedFromTag();
        try {
            return _parser.nextText();
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Xml parsing failure", e);
        } catch (IOException e) {
            throw new RuntimeException("I/O failure", e);
        }
    }

    public void requireStartTag(String name) {
        // Checks the current parser position, not this element's, so it works even after the
        // parser has moved.
        require(_parser, XmlPullParser.START_TAG, name);
    }

    public class XmlElementIterable implements Iterable<XmlResponseElement> {

        private final String _expectedTag;
        private final int _expectedDepth;

        public XmlElementIterable(String childTag) {
            _expectedTag = childTag;
            // Child depth is this tag's depth plus one. For example, a root at depth 1 has its
            // children at depth 2.
            _expectedDepth = _parser.getDepth() + 1;
        }

        public Iterator<XmlResponseElement> iterator() {
            // Each call builds a new iterator on the same parser, so a second traversal starts
            // wherever the first left it.
            return new XmlResponseElementIterator(_parser, _expectedTag, _expectedDepth);
        }
    }
}
