package com.syrerio.netview.xml;

import java.io.Reader;

import org.apache.xerces.framework.XMLErrorReporter;
import org.apache.xerces.readers.DefaultReaderFactory;
import org.apache.xerces.readers.StreamingCharReader;
import org.apache.xerces.readers.XMLEntityHandler;
import org.apache.xerces.utils.StringPool;

/**
 * A reader factory whose character readers are
 * <code>StreamingCharReader</code>s, so that a parser reads a character
 * stream as it arrives rather than waiting to fill its buffer.
 *
 */
public class StreamingCharFactory extends DefaultReaderFactory {

    /**
     * Only character readers are replaced; the other readers come from DefaultReaderFactory
     * unchanged.
     */
    public XMLEntityHandler.EntityReader createCharReader(XMLEntityHandler entityHandler,
							   XMLErrorReporter errorReporter,
							   boolean sendCharDataAsCharArray,
							   Reader reader,
							   StringPool stringPool) throws Exception {
	// Every argument is passed through unchanged.
	return new StreamingCharReader(entityHandler, errorReporter, sendCharDataAsCharArray,
				       reader, stringPool);
    }
}
