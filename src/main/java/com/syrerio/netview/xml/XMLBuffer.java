package com.syrerio.netview.xml;

/**
 * Builds an XML document as text.  Text is escaped with
 * {@link XMLHelper#normalize(String)}.
 *
 */
public class XMLBuffer {

    private StringBuffer buf = new StringBuffer();

    /**
     * Appends the start tag of an element.
     */
    public void appendStartTag(String tagName) {
	// Tag names are written unescaped, so they must already be valid names; only text given to
	// append is escaped.
	buf.append('<').append(tagName).append('>');
    }

    /**
     * Appends the end tag of an element.
     */
    public void appendEndTag(String tagName) {
	buf.append("</").append(tagName).append('>');
    }

    /**
     * Appends escaped text; null appends nothing.
     */
    public void append(String text) {
	buf.append(XMLHelper.normalize(text));
    }

    public String toString() {
	return buf.toString();
    }
}
