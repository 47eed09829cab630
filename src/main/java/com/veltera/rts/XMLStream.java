package com.veltera.rts;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.veltera.types.NumericVar;

/**
 * Writes a data item as an XML document and moves an XML document into it, following the
 * item's XML description (ICobolVar.getIXMLAttributes()). Child items without a description
 * are left out.
 */
public class XMLStream
{
	private static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";

	protected final ICobolVar item;
	private final Map<String, ICobolVar> mtomItems = new LinkedHashMap<>();

	public XMLStream(ICobolVar item)
	{
		this.item = item;
	}

	/**
	 * The items to send as MTOM attachments, by content id, found by the last writeToStringBuffer.
	 */
	public Map<String, ICobolVar> getMtomItems()
	{
		return mtomItems;
	}

	/**
	 * Appends the item as an XML document; an MTOM item is written as an xop:Include
	 * that refers to its content id.
	 */
	public void writeToStringBuffer(StringBuffer sb)
	{
		// Content ids restart at 1 for every document, so the map only holds the MTOM items of the
		// last write.
		mtomItems.clear();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writeElement(sb, item, item.getIXMLAttributes());
	}

	private void writeElement(StringBuffer sb, ICobolVar var, XMLAttributes xa)
	{
		sb.append('<').append(xa.getName());
		// Attributes must go inside the start tag before its '>', so the children are walked
		// twice: attributes here, elements after the tag is closed.
		for (ICobolVar c : xa.getChildren())
		{
			XMLAttributes cxa = c.getIXMLAttributes();
			// A child with no XML description is left out of the document.
			if (cxa != null && cxa.isAttribute())
				sb.append(' ').append(cxa.getName()).append("=\"").append(escape(text(c))).append('"');
		}
		sb.append('>');
		if (xa.isGroup())
		{
			for (ICobolVar c : xa.getChildren())
			{
				XMLAttributes cxa = c.getIXMLAttributes();
				if (cxa != null && !cxa.isAttribute())
					writeElement(sb, c, cxa);
			}
		}
		else if (xa.isMtom())
		{
			// The count runs over all MTOM items of the document, so ids stay distinct even when
			// names repeat; e.g. the second MTOM item, named photo, gets photo-2.
			String cid = xa.getName() + "-" + (mtomItems.size() + 1);
			mtomItems.put(cid, var);
			sb.append("<xop:Include xmlns:xop=\"").append(XOP_NS).append("\" href=\"cid:").append(cid).append("\"/>");
		}
		else
			sb.append(escape(text(var)));
		sb.append("</").append(xa.getName()).append('>');
	}

	private static String escape(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			// Apostrophes pass as they are; attribute values are always quoted with double quotes.
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Moves the values of an XML document into the item, storing text with the runtime's encoding.
	 */
	public void readFromString(String doc)
	{
		readFromString(doc, null);
	}

	/**
	 * Moves the values of an XML document into the item: the root element goes to the item,
	 * child elements and attributes to the described children by name (the first element of
	 * that name); items with no matching node keep their value.
	 *
	 * @param encoding the charset the text is stored with in the items, null for the runtime's
	 */
	public void readFromString(String doc, String encoding)
	{
		Element root;
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(doc))).getDocumentElement();
		}
		catch (Exception ex)
		{
			// The item keeps its values when the document does not parse, since nothing is stored
			// before this point.
			throw new VelteraRuntimeException(ex);
		}
		readElement(root, item, item.getIXMLAttributes(), encoding);
	}

	private void readElement(Element el, ICobolVar var, XMLAttributes xa, String encoding)
	{
		if (!xa.isGroup())
		{
			// getTextContent joins the text of all descendants, so markup inside an elementary
			// element is flattened.
			store(var, xa, el.getTextContent(), encoding);
			return;
		}
		for (ICobolVar c : xa.getChildren())
		{
			XMLAttributes cxa = c.getIXMLAttributes();
			if (cxa == null)
				continue;
			if (cxa.isAttribute())
			{
				if (el.hasAttribute(cxa.getName()))
					store(c, cxa, el.getAttribute(cxa.getName()), encoding);
			}
			else
			{
				// Only the first element of the name is read; text, comment and later same-named
				// nodes are skipped.
				for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element && ((Element)n).getTagName().equals(cxa.getName()))
					{
						readElement((Element)n, c, cxa, encoding);
						break;
					}
			}
		}
	}

	/**
	 * The text of an elementary item: a number for a numeric item, else its value without trailing spaces.
	 */
	protected static String text(ICobolVar var)
	{
		BigDecimal bd = number(var);
		if (bd != null)
			return bd.toPlainString();
		return var.toString().stripTrailing();
	}

	/**
	 * The value of a numeric item, null for any other item.
	 */
	protected static BigDecimal number(ICobolVar var)
	{
		return var instanceof NumericVar ? ((NumericVar)var).num().bigDecimalValue() : null;
	}

	/**
	 * Moves a text value into an elementary item: an MTOM item takes the bytes the Base64 text
	 * holds, a numeric item the number, any other item the text.
	 */
	protected static void store(ICobolVar var, XMLAttributes xa, String value, String encoding)
	{
		try
		{
			if (xa.isMtom())
				var.set(java.util.Base64.getMimeDecoder().decode(value.trim()));
			else if (var instanceof NumericVar)
				((NumericVar)var).set(new BigDecimal(value.trim()));
			else if (encoding != null)
				var.set(value.getBytes(encoding));
			else
				var.set(value);
		}
		catch (Exception ex)
		{
			throw new VelteraRuntimeException(ex);
		}
	}
}
