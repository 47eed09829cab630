/*
 * Sends HTTP GET and POST requests built from runtime variables and returns the response. Setters
 * store credentials, header pairs and parameters. Each request opens a connection through
 * setConnection, which applies auth and headers, writes any body, and then calls doRequest.
 * doRequest triggers the exchange, picks the charset and buffers the whole body. Getters read
 * responseCode, response and the live connection, turning the body into text, XML or JSON data.
 * Parameters are cleared once sent; credentials and headers stay for later requests.
 */
package com.veltera.rts;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HTTPClient 
{
	private HttpURLConnection httpConn;
	private HTTPData.Params parameters;
	private ArrayList headerProperties;
	private String user;
	private String password;
	private int responseCode;
	private byte[] response;
	private String encoding;
	private String lastRequest;

	private void setConnection(String strUrl)
	throws MalformedURLException, IOException
	{
		{
			String lowerUrl = strUrl.toLowerCase();
			if (lowerUrl.startsWith("https://"))
			{
				String trustStore = Config.getProperty(".net.ssl.trust_store", null);
				if (trustStore != null && trustStore.length() > 0 && !"*".equals(trustStore))
				{
					System.setProperty("javax.net.ssl.trustStore", trustStore);
					String trustStorePassword = Config.getProperty(".net.ssl.trust_store_password", null);
					if (trustStorePassword != null)
						System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
				}
			}
			else if (!strUrl.toLowerCase().startsWith("http://"))
				strUrl = "http://" + strUrl;
			URL url = new URL(strUrl);
			// The old connection is dropped so later header and status calls refer to the new
			// request.
			if (httpConn != null)
			{
				httpConn.disconnect();
				httpConn = null;
			}
			httpConn = (HttpURLConnection)url.openConnection();
		}
		// With a password, Basic auth carries base64 of user:password; without one, user is sent
		// as a Bearer token.
		if (user != null)
		{
			String auth;
			if (password != null)
			{
				// user/password authentication
				auth = "Basic " +
					new String(Base64.encode((user + ":" + password).getBytes()));
			}
			else
			{
				// token authentication
				auth = "Bearer " + user;
			}
			httpConn.setRequestProperty("Authorization", auth);
		}
		// Header pairs persist across requests; setRequestProperty replaces a value for the same
		// key, so the last pair added wins.
		if (headerProperties != null)
		{
			for (int i = 0, num = headerProperties.size(); i < num; i++)
			{
				HTTPData.Pair cp = (HTTPData.Pair)headerProperties.get(i);
				httpConn.setRequestProperty(cp.key, cp.value);
			}
		}
	}

	private void sendPost(HTTPData.ByteBuilder outContent)
	{
		OutputStream out;
		try
		{
			out = httpConn.getOutputStream();
		}
		catch (SSLHandshakeException ex)
		{
			if (!(httpConn instanceof HttpsURLConnection) ||
					!Config.getProperty("veltera.http.ignore_certificates", false))
				throw new VelteraRuntimeException(ex);
			HttpsURLConnection httpsConn = (HttpsURLConnection)httpConn;
			// Create a trust manager that does not validate certificate chains                          
			TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() 
			{
				@Override
				public X509Certificate[] getAcceptedIssuers() 
				{
					return null;
				}
				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) 
				{
					// do nothing
				}
				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) 
				{
					// do nothing
				}
			}
			};
			// Install the all-trusting trust manager
			SSLContext sc;
			try 
			{
				sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, null);
				httpsConn.setSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				out = httpConn.getOutputStream();
			}
			catch (Exception ex2)
			{
				throw new VelteraRuntimeException(ex2);
			}
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
		try
		{
			// Writes only the first length() bytes of getBytes().
			out.write(outContent.getBytes() ,0, outContent.length());
			out.flush();
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
	}

	private void sendPost(String outContent)
	{
		OutputStream out;
		try
		{
			out = httpConn.getOutputStream();
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
		try
		{
			// The text body is always encoded as UTF-8.
			byte[] b = outContent.getBytes("UTF-8");
			out.write(b, 0, b.length);
			out.flush();
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
	}

	/**
	 * Must run before sendPost, because enabling output here is what allows getOutputStream.
	 */
	private void connectPost(String strUrl)
	{
		try
		{
			setConnection(strUrl);
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
		try
		{
			httpConn.setRequestMethod("POST");
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
		httpConn.setDoOutput(true);
		httpConn.setDoInput (true);
	}

	/**
	 * getResponseCode sends the request; encoding defaults to UTF-8 unless Content-Type names a
	 * charset.
	 */
	private void doRequest()
	{
		try
		{
			responseCode = httpConn.getResponseCode();
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}

		encoding = "UTF-8";

		// scan the response headers for the charset of the Content-Type
		for (int i = 0; ; i++)
		{
			String val = httpConn.getHeaderField(i);
			if (val == null)
				break;
			String key = httpConn.getHeaderFieldKey(i);
			if ("Content-Type".equalsIgnoreCase(key))
			{
				int idx = val.indexOf("charset=");
				if (idx >= 0)
				{
					encoding = "";
					// Example: "text/html; charset=ISO-8859-1; x" yields "ISO-8859-1", stopping at
					// a space or ';'.
					for (int j = idx + "charset=".length(), x = val.length(); j < x; j++)
					{
						char c = val.charAt(j);
						if (c == ' ' || c == ';')
							break;
						encoding += c;
					}
				}
			}
		}

		try 
		{
			response = null;
			InputStream isr;
			// Status 400 and above is read from the error stream; a null stream gives an empty
			// body.
			if (responseCode >= 400)
				isr = httpConn.getErrorStream();
			else
				isr = httpConn.getInputStream();
			byte[] buffer = new byte[8192];
			if (isr != null)
				while (true)
				{
					int rc = isr.read(buffer, 0, buffer.length);
					if (rc < 0)
						break;
					if (response == null)
					{
						// A full first chunk is kept and a new buffer allocated so it is not
						// overwritten; reads of 8192 then 100 bytes end as 8292 bytes.
						if (rc == buffer.length)
						{
							response = buffer;
							buffer = new byte[buffer.length];
						}
						else
						{
							response = new byte[rc];
							System.arraycopy(buffer, 0, response, 0, rc);
						}
					}
					else
					{
						byte[] newb = new byte[response.length + rc];
						System.arraycopy(response, 0, newb, 0, response.length);
						System.arraycopy(buffer, 0, newb, response.length, rc);
						response = newb;
					}
				}
			else
				response = new byte[0];
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
	}

	public void setAuth(ICobolVar usr, ICobolVar pwd)
	{
		user = usr.toString();
		password = pwd.toString();
	}

	/**
	 * Clearing the password makes setConnection use Bearer auth.
	 */
	public void setAuth(ICobolVar tok)
	{
		user = tok.toString();
		password = null;
	}

	private void setHeaderProperty(String key, String value)
	{
		if (headerProperties == null)
			headerProperties = new ArrayList();
		headerProperties.add(new HTTPData.Pair(key, value));
	}

	public void setHeaderProperty(ICobolVar key, ICobolVar value)
	{
		setHeaderProperty(key.toString().trim(), value.toString().trim());
	}

	/**
	 * Without a connection, value is left unchanged; a missing header gives an empty string.
	 */
	public void getHeaderProperty(ICobolVar key, ICobolVar value)
	{
		if (httpConn != null)
		{
			String prop =  httpConn.getHeaderField(key.toString().trim());
			if (prop != null)
				value.set(httpConn.getHeaderField(key.toString().trim()));
			else
				value.set("");
		}
	}

	/**
	 * Parameters are consumed and cleared by the next doPost, doGet or multipart post.
	 */
	public void setParameter(ICobolVar name, ICobolVar value)
	{
		if (parameters == null)
			parameters = new HTTPData.Params();
		parameters.add(name, value);
	}

	/**
	 * Uses the JSON type unless .rest.default_stream is "xml".
	 */
	public void doPostEx(ICobolVar strUrl, ICobolVar content)
	{
		ICobolVar type;
		if (Config.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml"))
			type = Factory.getStrLiteral("application/xml");
		else
			type = Factory.getStrLiteral("application/json");
		doPostEx(strUrl, type, content);
	}

	/**
	 * Content without XML attributes is sent as trimmed text. Otherwise it is serialized with
	 * JSONStream when the type contains "/json", else with XMLStream. Only XML with MTOM items
	 * goes out as multipart/related. That path returns early because doPostMultipart0 already
	 * performs the request. lastRequest is set only for serialized single-part bodies.
	 */
	public void doPostEx(ICobolVar strUrl, ICobolVar type, ICobolVar content)
	{
		XMLStream stream;
		String contentType = type.toString().trim();
		if (content.getIXMLAttributes() == null)
		{
			setHeaderProperty("Content-Type", contentType);
			connectPost(strUrl.toString().trim());
			sendPost(content.toString().trim());
		}
		else
		{
			if (contentType.contains("/json"))
				stream = new JSONStream(content);
			else
				stream = new XMLStream(content);
			StringBuffer sb = new StringBuffer();
			stream.writeToStringBuffer(sb);
			Map<String, ICobolVar> mtomItems = stream.getMtomItems();
			if ((stream instanceof JSONStream) || mtomItems.isEmpty())
			{
				setHeaderProperty("Content-Type", contentType);
				connectPost(strUrl.toString().trim());
				sendPost(sb.toString());
				lastRequest = sb.toString();
			}
			else
			{
				HTTPData.Params p = new HTTPData.Params();
				// The envelope is the root part; each MTOM item follows as a binary part tagged
				// with its key in angle brackets.
				p.list.add(new HTTPData.Pair("myenvelope", sb.toString(), "<rootpart@vendor.example>", HTTPData.XOP_ROOT));
				for (String key : mtomItems.keySet())
				{
					HTTPData.MPFile mpfile = new HTTPData.MPFile(key, key, null, "<" + key + ">", HTTPData.BINARY);
					mpfile.contents = mtomItems.get(key).getBytes();
					p.list.add(mpfile);
				}
				doPostMTOM(strUrl.toString(), p);
				return;
			}
		}
		doRequest();
	}

	public void doPost(ICobolVar strUrl, HTTPData.Params p)
	{
		parameters = p;
		doPost(strUrl);
	}

	public void doPostMultipart(ICobolVar strUrl)
	{
		// The current time in milliseconds makes the boundary differ between calls.
		String boundary = "--------velteRa-FormBoundary-" +
			System.currentTimeMillis();
		setHeaderProperty("Content-Type", "multipart/form-data; boundary=" +
				boundary);
		doPostMultipart0(strUrl.toString(), boundary);
	}

	private void doPostMTOM(String strUrl, HTTPData.Params p)
	{
		String boundary = "--------velteRa-FormBoundary-" +
			System.currentTimeMillis();
		parameters = p;
		setHeaderProperty("SOAPAction", "soap");
		setHeaderProperty("Content-Type", "multipart/related; type=\"application/xop+xml\"; " +
			"start=\"<rootpart@vendor.example>\"; start-info=\"text/xml\"; boundary=" +
			boundary);
		doPostMultipart0(strUrl, boundary);
	}

	private void doPostMultipart0(String strUrl, String boundary)
	{
		connectPost(strUrl.toString());
		if (parameters != null)
		{
			sendPost(parameters.getMultipartParameters(boundary));
			parameters = null;
		}
		doRequest();
	}

	public void doPostMultipart(ICobolVar strUrl, HTTPData.Params p)
	{
		parameters = p;
		doPostMultipart(strUrl);
	}

	public void doPost(ICobolVar strUrl)
	{
		connectPost(strUrl.toString());
		if (parameters != null)
		{
			StringBuffer outParms = new StringBuffer();
			parameters.getUrlencodedParameters(outParms);
			sendPost(outParms.toString());
			parameters = null;
		}
		doRequest();
	}

	public void doGet(String strUrl, HTTPData.Params p)
	{
		parameters = p;
		doGet(strUrl);
	}

	/**
	 * Parameters are appended to the query, after "&" if the URL already has '?', so "h/p?x=1"
	 * gains "&"; they are then cleared.
	 */
	public void doGet(String strUrl)
	{
		if (parameters != null)
		{
			StringBuffer newUrl = new StringBuffer(strUrl);
			String prefix = (strUrl.indexOf('?') >= 0) ? "&" : "?";
			newUrl.append(prefix);
			parameters.getUrlencodedParameters(newUrl);
			strUrl = newUrl.toString();
			parameters = null;
		}
		try
		{
			setConnection(strUrl);
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
		doRequest();
	}

	public void getResponseCode(ICobolVar rc)
	{
		rc.set(responseCode);
	}

	/**
	 * Without a connection, the result is a single space.
	 */
	public void getResponseMessage(ICobolVar rc)
	{
		if (httpConn != null)
		{
			try
			{
				rc.set(httpConn.getResponseMessage());
			}
			catch (Exception ex)
			{
				throw new VelteraRuntimeException(ex);
			}
		}
		else
			rc.set(new byte[] {' '});
	}

	/**
	 * Decodes with the charset doRequest found; an unknown charset becomes a
	 * VelteraRuntimeException.
	 */
	private String getResponseString()
	{
		if (response != null)
		{
			if (encoding != null)
			{
				try
				{
					return new String(response, 0, response.length, encoding);
				}
				catch (UnsupportedEncodingException ex)
				{
					throw new VelteraRuntimeException(ex);
				}
			}
			else
				return new String(response, 0, response.length);
		}
		else
			return "";
	}

	public void getResponsePlain(ICobolVar res)
	{
		if (response != null)
			res.set(getResponseString());
		else
			res.set(new byte[] {' '});
	}
	
	public void getRequestPlain(ICobolVar res)
	{
		if (lastRequest != null)
			res.set(lastRequest);
		else
			res.set(new byte[] {' '});
	}
	
	public void getResponseEx(ICobolVar res)
	{
		if (response != null)
		{
			// String.valueOf turns a missing header into "null", which matches neither test and so
			// selects JSON unless xml is the configured default.
			if (String.valueOf(httpConn.getHeaderField("Content-Type")).contains("xml") ||
					Config.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml"))
				getResponseXML(res);
			else
				getResponseJSON(res);
		}
		else
			res.set(new byte[] {' '});
	}

	public void getResponseEx(ICobolVar res, String encoding)
	{
		if (response != null)
		{
			if (String.valueOf(httpConn.getHeaderField("Content-Type")).contains("xml") ||
					Config.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml"))
				getResponseXML(res, encoding);
			else
				getResponseJSON(res, encoding);
		}
		else
			res.set(new byte[] {' '});
	}

	public void getResponseXML(ICobolVar res)
	{
		if (response != null)
		{
			XMLStream xml = new XMLStream(res);
			xml.readFromString(getResponseString());
		}
		else
			res.set(new byte[] {' '});
	}

	public void getResponseXML(ICobolVar res, String encoding)
	{
		if (response != null)
		{
			XMLStream xml = new XMLStream(res);
			xml.readFromString(getResponseString(), encoding);
		}
		else
			res.set(new byte[] {' '});
	}

	public void getResponseJSON(ICobolVar res)
	{
		if (response != null)
		{
			JSONStream json = new JSONStream(res);
			json.readFromString(getResponseString());
		}
		else
			res.set(new byte[] {' '});
	}

	public void getResponseJSON(ICobolVar res, String encoding)
	{
		if (response != null)
		{
			JSONStream json = new JSONStream(res);
			json.readFromString(getResponseString(), encoding);
		}
		else
			res.set(new byte[] {' '});
	}

	/**
	 * Writes the raw bytes of the last response to the path resolved by File.get.
	 */
	public void saveResponseRaw(ICobolVar fileName)
	{
		try (FileOutputStream out = new FileOutputStream(File.get(fileName.toString().trim())))
		{
			out.write(response, 0, response.length);
		}
		catch (IOException ex)
		{
			throw new VelteraRuntimeException(ex);
		}
	}

	/**
	 * Needs an opened connection, which only a request creates.
	 */
	public String getMethod()
	{
		return httpConn.getRequestMethod();
	}
}
