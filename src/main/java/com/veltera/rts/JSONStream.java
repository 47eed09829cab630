package com.veltera.rts;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;
import org.json.JSONWriter;

/**
 * Writes a data item as a JSON document and moves a JSON document into it, following the
 * item's XML description: a group is an object whose members are its described children
 * by element name (attributes are members like the others), a numeric item is a number,
 * an MTOM item is the Base64 text of its bytes, any other item a string. The name of the
 * item itself is not written, so it never has MTOM attachments.
 */
public class JSONStream
	extends XMLStream
{
	public JSONStream(ICobolVar item)
	{
		super(item);
	}

	/**
	 * Appends the item as a JSON document.
	 */
	@Override
	public void writeToStringBuffer(StringBuffer sb)
	{
		JSONStringer js = new JSONStringer();
		writeValue(js, item, item.getIXMLAttributes());
		sb.append(js.toString());
	}

	private void writeValue(JSONWriter js, ICobolVar var, XMLAttributes xa)
	{
		// A group becomes an object; only children with a description are written.
		if (xa.isGroup())
		{
			js.object();
			for (ICobolVar c : xa.getChildren())
			{
				XMLAttributes cxa = c.getIXMLAttributes();
				if (cxa != null)
				{
					js.key(cxa.getName());
					writeValue(js, c, cxa);
				}
			}
			js.endObject();
		}
		else if (xa.isMtom())
			js.value(java.util.Base64.getEncoder().encodeToString(var.getBytes()));
		else
		{
			// Text is written only when the item gives no number.
			BigDecimal bd = number(var);
			js.value(bd != null ? bd : text(var));
		}
	}

	/**
	 * Moves the values of a JSON document into the item: members go to the described children
	 * by name; items with no member, or a null one, keep their value.
	 *
	 * @param encoding the charset the text is stored with in the items, null for the runtime's
	 */
	@Override
	public void readFromString(String doc, String encoding)
	{
		Object root;
		try
		{
			// Any parse failure is rethrown as a runtime error with JAVA_EXCEPTION.
			root = new JSONTokener(doc).nextValue();
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
		readValue(root, item, item.getIXMLAttributes(), encoding);
	}

	private void readValue(Object val, ICobolVar var, XMLAttributes xa, String encoding)
	{
		// A JSON null leaves the item as it was.
		if (val == JSONObject.NULL)
			return;
		if (xa.isGroup())
		{
			// A group takes only an object; an array or scalar fails.
			if (!(val instanceof JSONObject))
				throw new VelteraRuntimeException(new IllegalArgumentException(
					"JSON object expected for " + xa.getName() + ": " + val));
			JSONObject obj = (JSONObject)val;
			for (ICobolVar c : xa.getChildren())
			{
				XMLAttributes cxa = c.getIXMLAttributes();
				// Children with no member of their name keep their value.
				if (cxa != null && obj.has(cxa.getName()))
					readValue(obj.get(cxa.getName()), c, cxa, encoding);
			}
		}
		else
			store(var, xa, val.toString(), encoding);
	}
}
