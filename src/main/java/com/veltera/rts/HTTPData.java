package com.veltera.rts;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Data sent by HTTPClient: request parameters, header pairs and the parts of a multipart body.
 */
public class HTTPData
{
	/**
	 * Part type of the root part of an MTOM message (the XOP document).
	 */
	public static final int XOP_ROOT = 0;
	/**
	 * Part type of a binary attachment.
	 */
	public static final int BINARY = 2;

	/**
	 * A name and a value: a request parameter, a header or a text part of a multipart body.
	 * A part with a content id goes into a multipart/related body, one without into multipart/form-data.
	 */
	public static class Pair
	{
		public String key;
		public String value;
		String contentId;
		int type;

		public Pair(String key, String value)
		{
			// A plain pair has no content id, so it becomes a form-data part in a multipart body.
			this(key, value, null, XOP_ROOT);
		}

		/**
		 * @param type the part type, XOP_ROOT or BINARY
		 */
		public Pair(String key, String value, String contentId, int type)
		{
			this.key = key;
			this.value = value;
			this.contentId = contentId;
			this.type = type;
		}

		/**
		 * The headers of this part in a multipart body, each ending with CRLF.
		 */
		String partHeaders()
		{
			// No content id means multipart/form-data; with one it is a part of multipart/related.
			if (contentId == null)
				return "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
			// Only BINARY parts are sent as binary; every other type is marked 8bit.
			return "Content-Type: " + contentType() + "\r\n" +
				"Content-Transfer-Encoding: " + (type == BINARY ? "binary" : "8bit") + "\r\n" +
				"Content-ID: " + contentId + "\r\n";
		}

		/**
		 * The content type of this part in a multipart/related body.
		 */
		String contentType()
		{
			return "application/xop+xml; charset=UTF-8; type=\"text/xml\"";
		}

		/**
		 * The body of this part in a multipart body.
		 */
		byte[] partBody()
		{
			// Encoded as UTF-8, matching the charset named by contentType().
			return value.getBytes(StandardCharsets.UTF_8);
		}
	}

	/**
	 * A file part of a multipart body; its bytes are in contents.
	 */
	public static class MPFile extends Pair
	{
		String fileName;
		String contentType;
		public byte[] contents;

		/**
		 * @param contentType the part's content type, null for application/octet-stream
		 * @param type the part type, BINARY for an attachment
		 */
		public MPFile(String name, String fileName, String contentType, String contentId, int type)
		{
			super(name, null, contentId, type);
			this.fileName = fileName;
			// A part with a content id sends this type instead of the XOP type of a text part.
			this.contentType = contentType != null ? contentType : "application/octet-stream";
		}

		@Override
		String partHeaders()
		{
			// A form-data file part also carries the file name and its own content type.
			if (contentId == null)
				return "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n" +
					"Content-Type: " + contentType + "\r\n";
			return super.partHeaders();
		}

		@Override
		String contentType()
		{
			return contentType;
		}

		@Override
		byte[] partBody()
		{
			// A file part whose contents were never set sends an empty body.
			return contents != null ? contents : new byte[0];
		}
	}

	/**
	 * The parameters of a request, in the order they were added.
	 */
	public static class Params
	{
		public ArrayList<Pair> list = new ArrayList<>();

		/**
		 * Adds a parameter; trailing and leading spaces of name and value are dropped.
		 */
		public void add(ICobolVar name, ICobolVar value)
		{
			// The toString() value of each item is trimmed at both ends.
			list.add(new Pair(name.toString().trim(), value.toString().trim()));
		}

		/**
		 * Appends the parameters as name=value pairs, URL-encoded in UTF-8 and joined by &amp;.
		 */
		public void getUrlencodedParameters(StringBuffer sb)
		{
			for (int i = 0; i < list.size(); i++)
			{
				Pair p = list.get(i);
				if (i > 0)
					sb.append('&');
				// URLEncoder turns spaces into '+', as form encoding does.
				sb.append(URLEncoder.encode(p.key, StandardCharsets.UTF_8));
				sb.append('=');
				sb.append(URLEncoder.encode(p.value, StandardCharsets.UTF_8));
			}
		}

		/**
		 * The multipart body of the parameters, one part each, separated by the boundary.
		 */
		public ByteBuilder getMultipartParameters(String boundary)
		{
			ByteBuilder bb = new ByteBuilder();
			for (Pair p : list)
			{
				// The headers each end with CRLF, so this CRLF leaves the blank line before the
				// body.
				bb.append("--" + boundary + "\r\n" + p.partHeaders() + "\r\n");
				bb.append(p.partBody());
				bb.append("\r\n");
			}
			// The closing delimiter adds "--" after the boundary.
			bb.append("--" + boundary + "--\r\n");
			return bb;
		}
	}

	/**
	 * A growing byte buffer; only the first length() bytes of getBytes() are used.
	 */
	public static class ByteBuilder
	{
		private byte[] buf = new byte[1024];
		private int len;

		void append(byte[] b)
		{
			// Grows to double or to the size needed, whichever is larger: 1024 bytes holding 1000
			// and taking 100 more grows to 2048.
			if (len + b.length > buf.length)
			{
				byte[] nb = new byte[Math.max(buf.length * 2, len + b.length)];
				System.arraycopy(buf, 0, nb, 0, len);
				buf = nb;
			}
			System.arraycopy(b, 0, buf, len, b.length);
			len += b.length;
		}

		void append(String s)
		{
			append(s.getBytes(StandardCharsets.UTF_8));
		}

		public byte[] getBytes()
		{
			// The array itself, longer than the data; only the first length() bytes are content.
			return buf;
		}

		public int length()
		{
			return len;
		}
	}
}
