package com.syrerio.netview.xml;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.FutureResult;
import EDU.oswego.cs.dl.util.concurrent.ThreadedExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper {

	final static Category LOG = Category.getInstance(XMLHelper.class.getName());
	
	// Parse from an input stream
	public Document parse(InputStream stream) throws IOException {
		// Both overloads just wrap the input in an InputSource and go through the same parse.
		return parse(new InputSource(stream));
	}
	
	// Parse from a reader
	public Document parse(Reader reader) throws IOException {
		return parse(new InputSource(reader));
	}
	
	// Parse from an xml input source
	public Document parse(InputSource inputSource) throws IOException {
		Document retDoc = null;
		
		try {
			DOMParser domParser = new DOMParser();
			// The parser builds its documents with this document class in place of its own
			// default.
			domParser.setProperty("http://apache.org/xml/properties/dom/document-class-name", 
					"com.syrerio.netview.xml.dom.DocumentImpl");
			// do not resolve external entities where the parser allows it
			try {
				domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) {
				LOG.warn("parse: cannot disable external entities", e);
			}
			domParser.parse(inputSource);
			retDoc = domParser.getDocument();
		}
		catch (IOException e) {
			LOG.error("parse",e);
			// IO and parse errors both come out as IOException, with the cause message copied into
			// the text.
			throw new IOException("Error while reading XML input source -- `"+e.getMessage()+"'");
		}
		catch (SAXException e) {
			LOG.error("parse",e);
			throw new IOException("Error while parsing XML input source -- `"+e.getMessage()+"'");
		}
		
		// Returns the document built by the parser.
		return retDoc;
	}
	
	
	 // A small static helper for now...
	 
	 public static String getElementData(Element parent, String elementTag) {
		 String elementVal="";
		 
		 // Throws NullPointerException when no element has elementTag; an empty element gives "".
		 Node tNode = parent.getElementsByTagName(elementTag).item(0).getFirstChild();
		 
		 // Only the first child is read, so text split into several nodes comes back cut short.
		 if(null != tNode)
			 elementVal = ((CharacterData)tNode).getData();
		 
		 return elementVal;
	 }// end-getElementData
    
    
    
    /**
     * Normalize a string so that it can be used inside an XML
     * document outside of a CDATA block.
     *
     * @see #normalize(char,String)
     */
    public static String normalize(String s) {
        // A null string gives an empty result instead of an exception.
        StringBuffer str = new StringBuffer(((s != null) ? s.length() : 0)+100);
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }
                case '>': {
                    str.append("&gt;");
                    break;
                }
                case '&': {
                    str.append("&amp;");
                    break;
                }
                case '"': {
                    // The double quote is always escaped here; the single quote is left as it is.
                    str.append("&quot;");
                    break;
                }
                case '\t':
                case '\r':
                case '\n': {
                    str.append(ch);
                    break;
                }
                default: {
                    // Control characters other than tab, CR and LF are dropped silently.
                    if (ch >= ' ') {
                        str.append(ch);
                    }
                }
            }
        }
        return str.toString();
    } // normalize(String):String

    /**
     * Normalize a string so that it can be used inside a quoted XML
     * attribute value.
     *
     * @see #normalize(String)
     */
    public static String normalize(char quote, String s) {
        // Unlike normalize(String), this throws on a null s.
        StringBuffer str = new StringBuffer(s.length()+100);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }
                case '>': {
                    str.append("&gt;");
                    break;
                }
                case '&': {
                    str.append("&amp;");
                    break;
                }
                case '"': {
                    // Only the quote character that matches quote is escaped, so the other kind
                    // stays literal inside the attribute.
                    if (ch == quote) {
                        str.append("&quot;");
                    }
                    else {
                        str.append(ch);
                    }
                    break;
                }
                case '\'': {
                    if (ch == quote) {
                        str.append("&apos;");
                    }
                    else {
                        str.append(ch);
                    }
                    break;
                }
                case '\t':
                case '\r':
                case '\n': {
                    str.append(ch);
                    break;
                }
                default: {
                    if (ch >= ' ') {
                        str.append(ch);
                    }
                }
            }
        }
        return str.toString();
    } // normalize(char,String):String
    
    // Deserialize a string generated with deep serialization of a document
	// Executes a utility serialization thread
	public Document deserialize(Reader reader) throws IOException {
		final Reader ior = reader;
		Document doc = null;
		
		Executor executor = new ThreadedExecutor();
		FutureResult future = new FutureResult();
		
		try {
			// Runs the parse on a new thread and blocks until it is done, so the caller waits just
			// as with a direct call.
			executor.execute(future.setter(new Callable() {
				public Object call() throws Exception {
					return parse(ior);
				}
			}));
			// A parse failure or an interrupt is logged and null is returned, not thrown.
			doc = (Document)future.get();
			
			if (LOG.isDebugEnabled())
				LOG.debug("deserialize FutureResult.get returned `"+doc+"'");
		}
		catch (InterruptedException e) {LOG.error("deserialize",e);}
		catch (InvocationTargetException e) {LOG.error("deserialize",e);}
		
		if (LOG.isDebugEnabled())
			LOG.debug("deserialize returning `"+doc+"'");
		
		return doc;
	} // end-deserialize
	
	// Returns a reader over the serialized document. Another thread writes
	// the XML serialization into a pipe that feeds the returned reader.
	public Reader serialize(Document doc) throws IOException {
		// Create our pipe
		PipedWriter pwriter = new PipedWriter();
		// The reader is connected before the writer thread starts, so nothing written can be lost.
		PipedReader preader = new PipedReader(pwriter);
		final PrintWriter out = new PrintWriter(pwriter);
		
		// Create our output format
		final OutputFormat format = new OutputFormat(doc);
		// keep the text's white space, line breaks included, as it is
		format.setPreserveSpace(true);
		final Element documentElement = doc.getDocumentElement();
		
		Runnable serializer = new Runnable() {
			public void run() {
				try {
					new XMLSerializer(out, format).serialize(documentElement);
				}
				catch (IOException e) {
					LOG.error("serialize", e);
				}
				finally {
					// Closing the writer ends the stream for the reader, even when serializing
					// fails.
					out.close();
				}
			}
		};
		
		// The writer runs on its own thread, because a pipe writer and reader on one thread can
		// block for good once the pipe buffer fills.
		new Thread(serializer, "Serializer").start();
		
		return preader;
	}// end-serialize
   
   // Writes the serialized representation of the xml doc to the writer
   public void print(Document doc, Writer writer) throws IOException {
   		// Set out printwriter
   		BufferedReader reader = new BufferedReader(serialize(doc));
   		PrintWriter outWriter = new PrintWriter(writer);
   		char[] buf = new char[4096];
   		
   		// copied as it comes, line breaks included
   		for (int n = reader.read(buf); -1 != n; n = reader.read(buf))
   			outWriter.write(buf, 0, n);
		
   		// Closes the caller's writer as well.
   		outWriter.close();
   }// end-print
}
