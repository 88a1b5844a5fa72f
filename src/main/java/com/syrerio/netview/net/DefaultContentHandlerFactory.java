package com.syrerio.netview.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

import org.apache.log4j.Category;

/**
 * Content handlers for the MIME types the clients read:
 * <code>text/plain</code> gives the body as a <code>String</code>,
 * <code>application/x-java-serialized-object</code> the object read back.
 *
 */
public class DefaultContentHandlerFactory implements ContentHandlerFactory {

    static final Category log = Category.getInstance(DefaultContentHandlerFactory.class.getName());

    /**
     * The classes that a serialized object read back may hold: the
     * project's own and those of <code>java.lang</code> and
     * <code>java.util</code>.
     */
    public static final ObjectInputFilter SERIAL_FILTER =
	ObjectInputFilter.Config.createFilter("com.syrerio.netview.**;java.lang.*;java.util.*;!*");

    /**
     * Returns the handler for a MIME type, or null for a type it does not know.
     */
    public ContentHandler createContentHandler(String mimetype) {
	if (log.isDebugEnabled())
	    log.debug("createContentHandler `"+mimetype+"'");
	if ("text/plain".equals(mimetype))
	    return new TextContentHandler();
	if ("application/x-java-serialized-object".equals(mimetype))
	    return new SerializedObjectContentHandler();
	return null;
    }

    /**
     * Reads the body as text, in UTF-8.
     */
    static class TextContentHandler extends ContentHandler {
	public Object getContent(URLConnection conn) throws IOException {
	    InputStream in = conn.getInputStream();
	    try {
		// The whole body is read into memory, and always decoded as UTF-8, whatever charset the
		// response names.
		return new String(in.readAllBytes(), "UTF-8");
	    } finally {
		in.close();
	    }
	}
    }

    /**
     * Reads the body back as a serialized object.
     */
    static class SerializedObjectContentHandler extends ContentHandler {
	public Object getContent(URLConnection conn) throws IOException {
	    // The constructor already reads the stream header, so a body that isn't serialized data
	    // fails here.
	    ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
	    // This must come before readObject; a class the filter rejects throws
	    // InvalidClassException.
	    in.setObjectInputFilter(SERIAL_FILTER);
	    try {
		return in.readObject();
	    } catch (ClassNotFoundException e) {
		// Wrapped because getContent can throw only IOException.
		throw new IOException("Class of the serialized object not found -- `"+e.getMessage()+"'");
	    } finally {
		in.close();
	    }
	}
    }
}
