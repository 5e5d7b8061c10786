package com.mibetro.common.jcservice;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Iterates over sibling start tags named _expectedTag at _expectedDepth on a shared parser. The
 * parser's position is the iterator's state, so the caller must not move it between next() and the
 * following hasNext() except inside the returned element.
 */
class XmlResponseElementIterator implements Iterator<XmlResponseElement> {

    private XmlNextChildState _nextChildState = XmlNextChildState.NotStarted;
    private final int _expectedDepth;
    private XmlPullParser _parser;
    private final String _expectedTag;

    public XmlResponseElementIterator(XmlPullParser parser, String expectedTag, int expectedDepth) {
        _parser = parser;
        _expectedTag = expectedTag;
        _expectedDepth = expectedDepth;
    }

    /**
     * Moves the parser at most once per element. HasMore and End are cached so that repeated
     * hasNext() calls return the same answer without advancing. After an element has been handed
     * out (StartedNeedCheck), the parser first skips to that element's closing tag, because the
     * caller may have left it anywhere inside.
     */
    private boolean calculateNextState() {
        if(XmlNextChildState.HasMore == _nextChildState) {
            return true;
        }
        else if(XmlNextChildState.End == _nextChildState) {
            return false;
        }
        if(XmlNextChildState.StartedNeedCheck == _nextChildState) {
            findNextClosingTag(_expectedDepth, _expectedTag);
        }
        final int state;
        try {
            XmlResponseElement.findNextTagSafe(_parser);
            state = _parser.getEventType();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Any event other than START_TAG ends iteration permanently; later calls return false.
        _nextChildState = (XmlPullParser.START_TAG == state ? XmlNextChildState.HasMore : XmlNextChildState.End);
        return _nextChildState == XmlNextChildState.HasMore;
    }

    public void assertAtLeastExpectedDepth(int expectedDepth) {
        if(expectedDepth > _parser.getDepth()) {
            throw new IllegalStateException("Parser has already been moved to some parent element "
                    + _parser.getPositionDescription());
        }
    }

    public void assertAtLeastExpectedDepthOrEndTag(int expectedDepth) {
        if(expectedDepth > _parser.getDepth()) {
            throw new IllegalStateException("Parser has already been moved to some parent element "
                    + _parser.getPositionDescription());
        }
    }

    /**
     * Moves parser until tag closing is reached.
     * @param depth closing tag depth
     * @param closingTag null for no tag name check
     */
    public void findNextClosingTag(int depth, String closingTag) {
        assertAtLeastExpectedDepthOrEndTag(depth);
        try {
            // Keeps advancing while deeper than depth, or while at depth on something other than
            // an END_TAG. The loop stops on the end tag at depth.
            while(_parser.getDepth() > depth
                    || (_parser.getDepth() == depth && _parser.getEventType() != XmlPullParser.END_TAG)) {
                XmlResponseElement.findNextTagSafe(_parser);
            }
            assertAtLeastExpectedDepthOrEndTag(depth);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Xml parsing failure", e);
        }
        // A null closingTag skips the name check; only the depth and event type are ensured.
        if(closingTag != null) {
            XmlResponseElement.require(_parser, XmlPullParser.END_TAG, closingTag);
        }
    }

    /**
     * Returns true if the parser has already been moved to the next child or to the end of children.
     */
    public boolean hasMoved() {
        switch (_nextChildState) {
            case HasMore:
            case End:
                return true;
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        return calculateNextState();
    }

    @Override
    public XmlResponseElement next() {
        // Iterator has ended by reaching the end
        if(XmlNextChildState.End == _nextChildState) {
            throw new NoSuchElementException();
        }
        // No element was reached and we've reached end of children
        if (XmlNextChildState.HasMore != _nextChildState && !calculateNextState()) {
            throw new NoSuchElementException();
        }
        // Element was reached (questionable validation)
        assertAtLeastExpectedDepth(_expectedDepth);
        // Fails if the current start tag is not _expectedTag. The element receives this iterator
        // so it can work with the same parser.
        XmlResponseElement.requireStartElement(_parser, _expectedTag);
        final XmlResponseElement element = new XmlResponseElement(_parser, this);
        // The next hasNext() will skip whatever remains of this element before looking for a
        // sibling.
        _nextChildState = XmlNextChildState.StartedNeedCheck;
        return element;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /** State of the search for the next child element. */
    public static enum XmlNextChildState {
        NotStarted,         //In this state parser always at START_TAG or it's the beginning of XML-document
        StartedNeedCheck,   //In this state parser was at START_TAG and can move anywhere - need to check
        HasMore,            //In this state parser was at START_TAG and can't move anywhere and checked that's START_TAG
        End                 //In this state parser was at END_TAG
    }
}
