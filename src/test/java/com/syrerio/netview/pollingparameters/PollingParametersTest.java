/*
 * Checks that PollingParameters survives Java serialization when its values hold XML-special
 * characters. The toString output must match before and after, and the read community name must
 * come back exactly as it was set.
 */
package com.syrerio.netview.pollingparameters;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class PollingParametersTest {

    @Test
    public void parametersSurviveSerializationWithEscapedCharacters() throws Exception {
	PollingParameters p = new PollingParameters("router1.example.com", "192.0.2.10");
	p.setReadCommunityName("pub&lic<1>");
	p.setWriteCommunityName("\"priv\"");
	p.setTimeout(5);
	p.setRetry(3);
	p.setPollInterval(300);
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeObject(p);
	out.close();
	Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	assertEquals(p.toString(), back.toString());
	// The value is compared with the literal that was set, so any escaping that is kept in the
	// stored field would fail here.
	assertEquals("pub&lic<1>", ((PollingParameters)back).getReadCommName());
    }
}
