/*
 * Holds one host's polling settings: host name, IP address, read and write community names,
 * timeout, retry count and poll interval. It serializes by writing its whole state as a single XML
 * string. writeExternal writes the output of toXML with writeUTF. readExternal reads that string
 * back and runs a SAX parser over it, and the nested content handler writes each element's text
 * straight into the owner's private fields. The element names emitted by the append helpers must
 * stay identical to the names the handler compares against, or that field is silently dropped on
 * read.
 */
package com.syrerio.netview.pollingparameters;

import com.syrerio.netview.xml.StreamingCharFactory;
import com.syrerio.netview.xml.XMLBuffer;
import com.syrerio.netview.xml.sax.helpers.ErrorHandlerImpl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds polling parameters.  Externalized as XML.
 *
 */
public class PollingParameters implements PollingParameterConstants, Cloneable, Externalizable {

    /**
     * Static, so the nested handler class logs through the same category as the outer class.
     */
    static final Category log=Category.getInstance(PollingParameters.class.getName());

    private String hostName;
    private String ipAddr;
    private String readCommName;
    private String writeCommName;
    private int timeout;
    private int retry;
    private int pollInterval;

    private XMLBuffer xmlbuf;

    /**
     * Strings start empty and numbers at -1, so a fresh object still serializes with every element
     * present.
     */
    public PollingParameters(){
	hostName=new String("");
	ipAddr=new String("");
	readCommName=new String("");
	writeCommName=new String("");
	timeout=-1;
	retry=-1;
	pollInterval=-1;

    }

    /**
     * The name and address are stored as given; every other field gets the same defaults as the
     * no-argument constructor.
     */
    public PollingParameters(String name,String addr){
	hostName=name;
	ipAddr=addr;
	readCommName=new String("");
	writeCommName=new String("");
	timeout=-1;
	retry=-1;
	pollInterval=-1;
    }

    /**
     * Make a copy of this object.  (Java method)
     */
    public Object clone(){
	try {
	    // Object.clone already copies the int fields, and the class implements Cloneable, so the
	    // catch branch below is not reached; the new String calls give the copy its own String
	    // objects and throw NullPointerException if a string field was set to null.
	    PollingParameters newObj=(PollingParameters)super.clone(); 
	    // need shallow copy to get all of the simple types
	    newObj.hostName=new String(hostName);
	    newObj.ipAddr=new String(ipAddr);
	    newObj.readCommName=new String(readCommName);
	    newObj.writeCommName=new String(writeCommName);
	    newObj.timeout=timeout;
	    newObj.retry=retry;
	    newObj.pollInterval=pollInterval;
	    return newObj;
	} catch (CloneNotSupportedException e){
	    return null;
	}
    }


    /**
     * Set host name 
     */
    public void setHostName(String name){
	hostName=name;
    }

    /**
     * get host name 
     */
    public String getHostName(){
	return hostName;
    }

    /**
     * Set IP address
     */
    public void setIpAddress(String addr){
	ipAddr=addr;
    }

    /**
     * get IP address
     */
    public String getIpAddress(){
	return ipAddr;
    }

    /**
     * set the timeout 
     */
    public void setTimeout(int t){
	timeout=t;
    }

    /**
     * get the timeout
     */
    public int getTimeout(){
	return timeout;
    }

    /**
     * set the number of retries 
     */
    public void setRetry(int r){
	retry=r;
    }

    /**
     * get the number of retries 
     */
    public int getRetry(){
	return retry;
    }

    /**
     * set the polling interval 
     */
    public void setPollInterval(int i){
	pollInterval=i;
    }

    /**
     * get the polling interval
     */
    public int getPollInterval(){
	return pollInterval;
    }

    /**
     * Read access Get community name 
     */
    public String getReadCommName(){
	return readCommName;
    }

    /**
     * Set community name 
     */
    public void setReadCommunityName(String name){
	readCommName=name;
    }

    /**
     * Write access  Get community name 
     */
    public String getWriteCommName(){
	return writeCommName;
    }

    /**
     * Set community name 
     */
    public void setWriteCommunityName(String name){
	writeCommName=name;
    }

    /**
    *  toString
    */
    public String toString(){
	return new String("PollingParamters[hostName="+hostName+" IP="+ipAddr+
			  " ReadCommunityName="+readCommName+
			  " WriteCommunityName="+writeCommName+
			  " timeout="+timeout+
			  " retry="+retry+
			  " pollInterval="+pollInterval+"]");
    }

    /**
       Create an XML document from this object.
    */
    public String toXML(){
	// Each call starts a new buffer in the shared xmlbuf field, which every append helper below
	// writes into, so this must run before them.
	xmlbuf=new XMLBuffer();
	// The calls run in a fixed order, so the result always reads pollingparameter, hostname,
	// ipaddress, readCommunityName, writeCommunityName, timeout, retry, pollingInterval, then the
	// closing pollingparameter tag.
	appendStartPollingParameterTag();
	appendHostName();
	appendIPAddress();
	appendReadCommunityName();
	appendWriteCommunityName();
	appendTimeout();
	appendRetry();
	appendPollingInterval();
	appendEndPollingParameterTag();
	if (log.isDebugEnabled())
	    log.debug("xml="+xmlbuf.toString());
	return xmlbuf.toString();
    }

    private void appendStartPollingParameterTag(){
	xmlbuf.appendStartTag("pollingparameter");
    }

    private void appendEndPollingParameterTag(){
	xmlbuf.appendEndTag("pollingparameter");
    }

    private void appendHostName(){
	appendSimpleElement("hostname",hostName);
    }

    private void appendIPAddress(){
	appendSimpleElement("ipaddress",ipAddr);
    }

    private void appendReadCommunityName(){
	appendSimpleElement("readCommunityName",readCommName);
    }

    private void appendWriteCommunityName(){
	appendSimpleElement("writeCommunityName",writeCommName);
    }

    private void appendTimeout(){
	// Integer.toString never adds whitespace; for example the default -1 becomes the text "-1".
	String buf=Integer.toString(timeout);
	buf.trim();
	appendSimpleElement("timeout",buf);
    }

    private void appendRetry(){
	String buf=Integer.toString(retry);
	buf.trim();
	appendSimpleElement("retry",buf);
    }

    private void appendPollingInterval(){
	String buf=Integer.toString(pollInterval);
	buf.trim();
	appendSimpleElement("pollingInterval",buf);
    }

    /**
     * Writes a start tag, the text and the matching end tag, so each field becomes one leaf
     * element holding its value.
     */
    private void appendSimpleElement(String tagName,String buf){
	xmlbuf.appendStartTag(tagName);
	xmlbuf.append(buf);
	xmlbuf.appendEndTag(tagName);
    }

    /**
       Externalizable methods below
    */

    public void readExternal(ObjectInput in) throws IOException {
	String buf;

	try {
	    // readUTF returns the string that writeExternal wrote with writeUTF, so both sides must
	    // stay a single UTF string.
	    buf=in.readUTF();
	    if (log.isDebugEnabled()) log.debug("readExternal xml="+buf);
	} catch (Exception e ){
	    log.error("Caught exception reading External:"+e,e);
	// a read failure fails the deserialization
	throw e;
	}
	StringReader sreader=new StringReader(buf);
	InputSource is=new InputSource(sreader);
	// A fresh parser and handler per call; the handler is given this object, so parsed values land
	// here, and fields whose elements are absent keep their current values.
	SAXParser parser=new SAXParser();
	parser.setContentHandler(new PollingParametersContentHandler(this));
	parser.setReaderFactory(new StreamingCharFactory());
	parser.setErrorHandler(new ErrorHandlerImpl());
	try {
	    parser.parse(is);
	} catch (Exception e){
	    // a parse failure part way through fails the deserialization
	    log.error("Caught exception parsing in read external:"+e,e);
	    // Wrapped in an IOException to fit the Externalizable signature; only the message of the
	    // original exception is carried over.
	    throw new IOException("Caught exception parsing in read external:"+e);
	}
    }

    public void writeExternal(ObjectOutput out) throws IOException {
	try{
	    // writeUTF throws UTFDataFormatException when the encoded XML exceeds 65535 bytes, and
	    // that exception is logged and rethrown here like any other IOException.
	    out.writeUTF(toXML());
	} catch (java.io.IOException ioe){
	    log.error("Caught error writing external:"+ioe,ioe);
	    throw ioe;
	}
    }

    public static void main(String[] argv){
	String name="testhost";
	String addr="203.0.113.70";
    }

    /**
       Inner class PollingParametersContentHandler
    */
    public static class PollingParametersContentHandler extends DefaultHandler {
	
	/**
	 * Holds the qName of the most recent start tag, which decides which field the gathered text
	 * goes to.
	 */
	private String lastElement;
	/**
	 * Collects the text chunks of the current element and is cleared at every start tag.
	 */
	private final StringBuffer text=new StringBuffer();
	private final PollingParameters owner;

	public PollingParametersContentHandler( PollingParameters h ) {
	    owner=h;
	}

	public void ignorableWhitespace(char[] ch, int start, int len ) {
	    String rc=new String(ch,start,len);
	    if (log.isDebugEnabled()) log.debug("in ignorable ws ="+rc);
	}

	public void characters(char[] ch, int start, int len ){
	    if (log.isDebugEnabled()){
		int totallen=ch.length;
		log.debug("ch.len="+totallen+" passed in len="+len);
		log.debug("in characters raw ch:");
		for (int i=start;i < start+len;i++ ){
		    log.debug(""+ch[i]);
		}
		log.debug("\n");
	    }

	    // SAX may deliver one element's text in several chunks; they are joined until the next
	    // start tag.
	    text.append(ch,start,len);
	    // Each chunk reassigns the field with all the text gathered so far, so the final chunk
	    // leaves the whole value; chunks "test" then "host" set "test" and then "testhost".
	    String rc=text.toString();
	    rc.trim();

	    // Text directly under the root element is ignored, and element names matched by no branch
	    // fall through without changing the owner.
	    if ( lastElement.equals("pollingparameter") ) {
		return;
	    } else if (lastElement.equals("hostname")){
		if (log.isDebugEnabled()) log.debug("setting hostname="+rc);
		owner.hostName=rc;
		return;
	    }  else if (lastElement.equals("ipaddress")){
		if (log.isDebugEnabled()) log.debug("setting ipaddr="+rc);
		owner.ipAddr=rc;
		return;
	    }  else if (lastElement.equals("readCommunityName")){
		if (log.isDebugEnabled()) log.debug("setting read="+rc);
		owner.readCommName=rc;
		return;
	    }  else if (lastElement.equals("writeCommunityName")){
		if (log.isDebugEnabled()) log.debug("setting write="+rc);
		owner.writeCommName=rc;
		return;
	    }  else if (lastElement.equals("timeout")){
		if (log.isDebugEnabled()) log.debug("setting timeout="+rc);
		// Text that is not a decimal integer throws NumberFormatException, which ends the parse
		// and fails readExternal.
		Integer idata=Integer.valueOf(rc);
		if (log.isDebugEnabled())
		    log.debug("idata="+idata);
		owner.timeout=idata.intValue();
		return;
	    }  else if (lastElement.equals("retry")){
		if (log.isDebugEnabled()) log.debug("setting retry="+rc);
		// Radix 10 parses exactly as Integer.valueOf(rc) does in the timeout branch.
		Integer idata=Integer.valueOf(rc,10);
		owner.retry=idata.intValue();
		return;
	    } else if (lastElement.equals("pollingInterval")){
		if (log.isDebugEnabled()) log.debug("setting polling interval="+rc);
		Integer idata=Integer.valueOf(rc,10);
		owner.pollInterval=idata.intValue();
		return;
		
	    } 
	}

	public void startDocument() {
	    if (log.isDebugEnabled()) log.debug("sax parser: startDocument()");
	}

	public void endDocument() {
	    if (log.isDebugEnabled()) log.debug("sax parser: end of document()");
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts ) {
	    if (log.isDebugEnabled()) log.debug("In startelement q="+qName);
	    // Both the element name and the cleared buffer are needed before the first characters call
	    // of this element arrives.
	    lastElement=qName;
	    text.setLength(0);
	}
	
	/**
	 * lastElement is left unchanged here, so text that arrives after an end tag and before the
	 * next start tag is still added to the previous element's buffer.
	 */
	public void endElement(String namespaceURI, String localName, String qName ) {
	    if (log.isDebugEnabled()) log.debug("In end element");
	}

    }

}
