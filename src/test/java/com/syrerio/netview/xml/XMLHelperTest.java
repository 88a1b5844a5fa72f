package com.syrerio.netview.xml;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLHelperTest {

    @Test
    public void parseBuildsTheProjectsDocumentAndReadsElementData() throws Exception {
	Document doc = new XMLHelper().parse(new StringReader("<hosts><host>router1 &amp; switch2</host><empty/></hosts>"));
	assertTrue(doc instanceof com.syrerio.netview.xml.dom.DocumentImpl);
	assertEquals("router1 & switch2", XMLHelper.getElementData(doc.getDocumentElement(), "host"));
	assertEquals("", XMLHelper.getElementData(doc.getDocumentElement(), "empty"));
    }

    @Test(expected = IOException.class)
    public void parseTurnsABadDocumentIntoAnIOException() throws Exception {
	new XMLHelper().parse(new StringReader("<hosts><host></hosts>"));
    }

    @Test
    public void normalizeEscapesMarkupAndDropsControlCharacters() {
	assertEquals("&lt;a b=&quot;c&quot;&gt; &amp; it's\t\n", XMLHelper.normalize("<a b=\"c\"> & it's\t\u0001\n"));
	assertEquals("", XMLHelper.normalize(null));
	assertEquals("it&apos;s \"c\"", XMLHelper.normalize('\'', "it's \"c\""));
    }

    @Test
    public void aSerializedDocumentReadsBackAndPrintsWithItsLineBreaks() throws Exception {
	XMLHelper helper = new XMLHelper();
	Document doc = helper.parse(new StringReader("<hosts><host>line one\nline two</host></hosts>"));
	Element back = helper.deserialize(helper.serialize(doc)).getDocumentElement();
	assertEquals("line one\nline two", XMLHelper.getElementData(back, "host"));
	StringWriter out = new StringWriter();
	helper.print(doc, out);
	assertTrue(out.toString(), out.toString().contains("<host>line one\nline two</host>"));
	assertNull(helper.deserialize(new StringReader("<hosts>")));
    }
}
