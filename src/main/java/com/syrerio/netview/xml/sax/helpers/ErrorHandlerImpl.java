package com.syrerio.netview.xml.sax.helpers;

import org.apache.log4j.Category;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An error handler that logs warnings and logs and throws errors and
 * fatal errors, so that a parse stops at the first error.
 *
 */
public class ErrorHandlerImpl implements ErrorHandler {

    static final Category log = Category.getInstance(ErrorHandlerImpl.class.getName());

    public void warning(SAXParseException e) {
	log.warn(describe(e));
    }

    public void error(SAXParseException e) throws SAXException {
	log.error(describe(e));
	// Rethrowing stops the parse at the first error; warnings are only logged.
	throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
	log.error(describe(e));
	throw e;
    }

    private static String describe(SAXParseException e) {
	// Line and column are -1 when the parser doesn't know them.
	return "line "+e.getLineNumber()+" column "+e.getColumnNumber()+": "+e.getMessage();
    }
}
