package com.syrerio.netview.xml.dom;

/**
 * The document class that {@link com.syrerio.netview.xml.XMLHelper#parse}
 * has its parser build.
 *
 */
public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl {
}
