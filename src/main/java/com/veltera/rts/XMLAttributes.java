package com.veltera.rts;

/**
 * The XML description of a data item, which the compiled program gives it with
 * ICobolVar.setXMLAttributes: the element name of the item, how it is written
 * (element, attribute of its parent's element or MTOM attachment) and, for a group,
 * its described child items in order. XMLStream and JSONStream work from it.
 */
public class XMLAttributes
	implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The item is written as an element.
	 */
	public static final int ELEMENT = 0;
	/**
	 * The item is written as an attribute of its parent's element.
	 */
	public static final int ATTRIBUTE = 1;
	/**
	 * The item's bytes are sent as an MTOM attachment (inline as Base64 where there is no attachment).
	 */
	public static final int MTOM = 2;

	private final String name;
	private final int kind;
	private final ICobolVar[] children;

	/**
	 * @param name the element (or attribute) name
	 * @param kind ELEMENT, ATTRIBUTE or MTOM
	 * @param children the child items of a group, in order; none for an elementary item
	 */
	public XMLAttributes(String name, int kind, ICobolVar... children)
	{
		this.name = name;
		this.kind = kind;
		// A varargs call with no children gives an empty array, making the item elementary.
		this.children = children;
	}

	public String getName()
	{
		return name;
	}

	public boolean isAttribute()
	{
		// An attribute is still a member like the others in JSON.
		return kind == ATTRIBUTE;
	}

	public boolean isMtom()
	{
		// Only MTOM items are written as Base64 text in JSON.
		return kind == MTOM;
	}

	/**
	 * True for a group, whose value is made of its children.
	 */
	public boolean isGroup()
	{
		// Any child makes a group, whatever its kind.
		return children.length > 0;
	}

	public ICobolVar[] getChildren()
	{
		return children;
	}
}
