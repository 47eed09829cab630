/*
 * Runs HTTPClient against a local HttpServer that records each request's method, raw query,
 * headers and body in seen, and answers 201 with the current respType and respBody plus an X-Test
 * header. Tests send through the client with PicX literals and fields, then inspect the last
 * recorded request or receive into fields and groups. The person group carries XML attributes that
 * steer how it is written as JSON, XML or MTOM and read back from JSON or XML responses. seen,
 * respType and respBody are static and shared by all tests, so the test that changes the response
 * resets it at its end.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.veltera.types.Pic9Comp_3;
import com.veltera.types.PicInt;
import com.veltera.types.PicX;

class HTTPClientTest
{
	static HttpServer server;
	static String url;
	/** requests seen: method, URI, headers, body */
	static final List<Object[]> seen = new ArrayList<>();
	/**
	 * volatile because the server handler reads these on its own thread while tests assign them.
	 */
	static volatile String respType = "text/plain";
	static volatile String respBody = "hello";

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the system choose a free port, which url then picks up after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (seen)
			{
				// The body is kept as ISO-8859-1, so each byte maps to exactly one character and
				// bytes can be compared as sent.
				seen.add(new Object[] {ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders(), new String(body, StandardCharsets.ISO_8859_1)});
			}
			byte[] out = respBody.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", respType);
			ex.getResponseHeaders().add("X-Test", "v1");
			// Answering 201 makes the code and message assertions show values that come from this
			// server.
			ex.sendResponseHeaders(201, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	static Object[] last()
	{
		synchronized (seen)
		{
			return seen.get(seen.size() - 1);
		}
	}

	static PicX lit(String s)
	{
		return Factory.getStrLiteral(s);
	}

	static PicX x(int len)
	{
		// A standalone item over its own zeroed bytes, used as a receiving field.
		return new PicX(new byte[len], 0, len, null, null, "x", false, false);
	}

	/** person group: id attribute, name, age (packed) and, when mtom, two MTOM items */
	static PicX person(boolean mtom)
	{
		// 22 bytes: id 0 to 2, name 3 to 12, packed age 13 to 15, doc 16 to 18 and pic 19 to 21.
		PicX g = x(22);
		PicX id = new PicX(g, 0, 3, null, null, "id", false, false);
		PicX name = new PicX(g, 3, 10, null, null, "name", false, false);
		Pic9Comp_3 age = new Pic9Comp_3(g, 13, 3, 1, true, null, null, "age", 0, false);
		PicX doc = new PicX(g, 16, 3, null, null, "doc", false, false);
		PicX pic = new PicX(g, 19, 3, null, null, "pic", false, false);
		id.setXMLAttributes(new XMLAttributes("id", XMLAttributes.ATTRIBUTE));
		name.setXMLAttributes(new XMLAttributes("name", XMLAttributes.ELEMENT));
		age.setXMLAttributes(new XMLAttributes("age", XMLAttributes.ELEMENT));
		doc.setXMLAttributes(new XMLAttributes("doc", XMLAttributes.MTOM));
		pic.setXMLAttributes(new XMLAttributes("pic", XMLAttributes.MTOM));
		// Without mtom, doc and pic are not among the group's children, so they are neither
		// written nor read.
		g.setXMLAttributes(mtom ? new XMLAttributes("person", XMLAttributes.ELEMENT, id, name, age, doc, pic)
			: new XMLAttributes("person", XMLAttributes.ELEMENT, id, name, age));
		id.set("7");
		// The name holds &, < and a double quote, so both JSON and XML escaping show up.
		name.set("A&<\"b");
		age.set(new BigDecimal("30.5"));
		doc.set("D1");
		pic.set("P2");
		return g;
	}

	@Test
	void getAndPostWithParameters(@TempDir Path dir) throws Exception
	{
		HTTPClient c = new HTTPClient();
		HTTPData.Params p = new HTTPData.Params();
		// Trailing spaces are trimmed from both name and value, and the value is form-encoded,
		// with space as + and & as %26.
		p.add(lit("q "), lit("a b&c"));
		p.add(lit("n"), lit("1"));
		// The parameters are appended after the query already in the URL.
		c.doGet(url + "?z=0", p);
		assertEquals("GET", last()[0]);
		assertEquals("z=0&q=a+b%26c&n=1", last()[1]);
		PicInt rc = new PicInt(new byte[4], 0, 9, null, null, "rc", false);
		PicX msg = x(10), hdr = x(5), res = x(8);
		c.getResponseCode(rc);
		c.getResponseMessage(msg);
		c.getHeaderProperty(lit("X-Test"), hdr);
		c.getResponsePlain(res);
		assertEquals(201, rc.toint());
		// Received values are padded with spaces to the field length: Created to 10, v1 to 5,
		// hello to 8.
		assertEquals("Created   ", msg.toString());
		assertEquals("v1   ", hdr.toString());
		assertEquals("hello   ", res.toString());
		Path f = dir.resolve("out.txt");
		// Writes the response body to the named file as received.
		c.saveResponseRaw(lit(f.toString()));
		assertEquals("hello", Files.readString(f));

		c.setParameter(lit("k"), lit("x&y=1 z"));
		c.doPost(lit(url));
		assertEquals("POST", last()[0]);
		// setParameter values go into a form-encoded POST body, with = as %3D.
		assertEquals("k=x%26y%3D1+z", last()[3]);
	}

	@Test
	void authorizationAndHeaders()
	{
		HTTPClient c = new HTTPClient();
		// The two-argument setAuth sends Basic credentials; the one-argument form below sends a
		// Bearer token.
		c.setAuth(lit("user"), lit("pw"));
		c.setHeaderProperty(lit("X-App "), lit("demo "));
		c.doGet(url);
		Headers h = (Headers)last()[2];
		assertEquals("Basic dXNlcjpwdw==", h.getFirst("Authorization"));
		// Header names and values lose their trailing spaces.
		assertEquals("demo", h.getFirst("X-App"));
		c.setAuth(lit("tok"));
		c.doGet(url);
		assertEquals("Bearer tok", ((Headers)last()[2]).getFirst("Authorization"));
	}

	@Test
	void postMultipartFormData()
	{
		HTTPClient c = new HTTPClient();
		c.setParameter(lit("a"), lit("1"));
		c.setParameter(lit("b"), lit("x y"));
		c.doPostMultipart(lit(url));
		String type = ((Headers)last()[2]).getFirst("Content-Type");
		assertTrue(type.startsWith("multipart/form-data; boundary="), type);
		// The boundary is read from the header so the exact body can be compared; each parameter
		// becomes a form-data part with its value unencoded.
		String b = type.substring(type.indexOf('=') + 1);
		assertEquals("--" + b + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n" +
			"--" + b + "\r\nContent-Disposition: form-data; name=\"b\"\r\n\r\nx y\r\n--" + b + "--\r\n", last()[3]);
	}

	@Test
	void postExPlainJsonXmlAndMtom()
	{
		HTTPClient c = new HTTPClient();
		// A plain literal is trimmed and sent as application/json unless
		// veltera.rest.default_stream is xml.
		c.doPostEx(lit(url), lit("just text   "));
		assertEquals("application/json", ((Headers)last()[2]).getFirst("Content-Type"));
		assertEquals("just text", last()[3]);
		System.setProperty("veltera.rest.default_stream", "xml");
		try
		{
			c.doPostEx(lit(url), lit("<a/>"));
			assertEquals("application/xml", ((Headers)last()[2]).getFirst("Content-Type"));
		}
		finally
		{
			System.clearProperty("veltera.rest.default_stream");
		}

		c = new HTTPClient();
		c.doPostEx(lit(url), person(false));
		// The id attribute becomes a plain JSON member, only the quote is escaped, and the packed
		// age becomes the number 30.5.
		assertEquals("{\"id\":\"7\",\"name\":\"A&<\\\"b\",\"age\":30.5}", last()[3]);
		PicX req = x(60);
		// getRequestPlain returns the body of the request just sent.
		c.getRequestPlain(req);
		assertEquals(last()[3], req.toString().trim());

		c = new HTTPClient();
		// With an explicit content type the group is written as XML: id as an attribute, and &, <
		// and the quote escaped.
		c.doPostEx(lit(url), lit("text/xml"), person(false));
		assertEquals("text/xml", ((Headers)last()[2]).getFirst("Content-Type"));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><person id=\"7\"><name>A&amp;&lt;&quot;b</name>" +
			"<age>30.5</age></person>", last()[3]);

		int before = seen.size();
		c = new HTTPClient();
		// MTOM items become xop:Include references whose cid is built from the item name and a
		// running number, and their raw bytes go into separate parts of the same multipart/related
		// request; the padding space in D1 and P2 is kept.
		c.doPostEx(lit(url), lit("text/xml"), person(true));
		assertEquals(before + 1, seen.size(), "one request for all attachments");
		String type = ((Headers)last()[2]).getFirst("Content-Type");
		assertTrue(type.startsWith("multipart/related; type=\"application/xop+xml\""), type);
		String body = (String)last()[3];
		assertTrue(body.contains("<doc><xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"cid:doc-1\"/></doc>" +
			"<pic><xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"cid:pic-2\"/></pic>"), body);
		assertTrue(body.contains("Content-ID: <doc-1>\r\n\r\nD1 \r\n"), body);
		assertTrue(body.contains("Content-ID: <pic-2>\r\n\r\nP2 \r\n"), body);
	}

	@Test
	void responsesIntoDescribedGroup()
	{
		HTTPClient c = new HTTPClient();
		PicX g = person(true);
		respType = "application/json";
		// Members are matched by name in any order; null for id leaves 7 in place, and other has
		// no item and is skipped.
		respBody = "{\"name\":\"Bo\",\"age\":-4.25,\"id\":null,\"doc\":\"WFla\",\"other\":1}";
		c.doGet(url);
		c.getResponseEx(g);
		// The first 13 bytes cover id and name.
		assertEquals("7  Bo        ", g.toString().substring(0, 13));
		Pic9Comp_3 age = (Pic9Comp_3)g.getIXMLAttributes().getChildren()[2];
		// -4.25 received into one decimal place ends as -4.2.
		assertEquals(0, new BigDecimal("-4.2").compareTo(age.num().bigDecimalValue()));
		// The MTOM item doc ends up holding XYZ from the JSON string given for it.
		assertEquals("XYZ", g.getIXMLAttributes().getChildren()[3].toString());

		respType = "text/xml; charset=UTF-8";
		// The root name differs from person, and the name inside x does not end up in the group.
		respBody = "<p id=\"9\"><x><name>no</name></x><name>Çé</name><age>12</age></p>";
		c.doGet(url);
		// The UTF-8 body is converted into ISO-8859-1 bytes in the group, one byte for each
		// accented letter.
		c.getResponseEx(g, "ISO-8859-1");
		assertEquals("9  \u00c7\u00e9        ", new String(g.getBytes(), 0, 13, StandardCharsets.ISO_8859_1));
		assertEquals(0, new BigDecimal("12").compareTo(age.num().bigDecimalValue()));

		respBody = "<p><age>x</age></p>";
		c.doGet(url);
		// A non-numeric age makes getResponseXML throw.
		assertThrows(VelteraRuntimeException.class, () -> c.getResponseXML(g));
		// Restores the shared response for the other tests.
		respType = "text/plain";
		respBody = "hello";
	}
}
