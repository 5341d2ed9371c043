package com.vs.ezdbmgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One table kept in one XML text file, in the dialect the console's exporters write: a header
 * line, a list element, and one record element per row. Rows are beans and their key is a String.
 * The file is read at every call, and written after every change while autocommit is on. With
 * autocommit off, the rows read first stay in memory until commit() writes them or rollback()
 * drops them. Subclasses turn one row into its record element and back.
 */
public abstract class EZDBManager
{
	private File file;
	private String listTag;
	private String rowTag;
	private boolean create;
	private boolean autoCommit = true;
	// The rows of the open transaction, or null when none is open.
	private Vector pending = null;

	/**
	 * @param create - make the file's missing folder when writing
	 */
	protected EZDBManager(String path, String listTag, String rowTag, boolean create)
	{
		this.file = new File(path);
		this.listTag = listTag;
		this.rowTag = rowTag;
		this.create = create;
	}

	protected abstract String getKey(Object row);

	protected abstract Object readRow(Element e) throws Exception;

	/** The record element of one row, as the exporter writes it but with escaped values. */
	protected abstract String writeRow(Object row);

	/**
	 * Changes not committed when autocommit is switched are dropped.
	 */
	public void setAutoCommit(boolean on)
	{
		autoCommit = on;
		pending = null;
	}

	public void commit() throws Exception
	{
		if (pending != null)
		{
			save(pending);
		}
		pending = null;
	}

	public void rollback() throws Exception
	{
		pending = null;
	}

	/**
	 * @return the row with this key, or null
	 */
	public Object findRow(String key) throws Exception
	{
		Vector rows = load();
		int i = indexOf(rows, key);
		return (i < 0) ? null : rows.elementAt(i);
	}

	/**
	 * A key that is not there is ignored.
	 */
	public void deleteRow(String key) throws Exception
	{
		Vector rows = load();
		int i = indexOf(rows, key);
		if (i >= 0)
		{
			rows.removeElementAt(i);
			store(rows);
		}
	}

	/**
	 * @param criteria - only null is used: every row, in file order
	 */
	public Vector getMatchingRows(Object criteria) throws Exception
	{
		return new Vector(load());
	}

	/**
	 * A new key is added when insert is set, an existing one is replaced when replace is set.
	 * @return true if the key was already there
	 */
	public boolean insertOrReplaceRow(Object row, boolean insert, boolean replace) throws Exception
	{
		Vector rows = load();
		int i = indexOf(rows, getKey(row));
		if (i >= 0 && replace)
		{
			rows.setElementAt(row, i);
			store(rows);
		}
		else if (i < 0 && insert)
		{
			rows.addElement(row);
			store(rows);
		}
		return (i >= 0);
	}

	private int indexOf(Vector rows, String key)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			if (getKey(rows.elementAt(i)).equals(key))
			{
				return i;
			}
		}
		return -1;
	}

	private Vector load() throws Exception
	{
		if (pending != null)
		{
			return pending;
		}
		Vector rows = new Vector();
		// a missing or empty file is an empty table
		if (file.length() > 0)
		{
			NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).
				getElementsByTagName(rowTag);
			for (int i = 0; i < nl.getLength(); i++)
			{
				rows.addElement(readRow((Element)nl.item(i)));
			}
		}
		if (!autoCommit)
		{
			pending = rows;
		}
		return rows;
	}

	private void store(Vector rows) throws Exception
	{
		if (autoCommit)
		{
			save(rows);
		}
	}

	private void save(Vector rows) throws Exception
	{
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + listTag + ">\n");
		for (int i = 0; i < rows.size(); i++)
		{
			sb.append(writeRow(rows.elementAt(i))).append('\n');
		}
		sb.append("</" + listTag + ">\n");
		if (create)
		{
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try
		{
			out.write(sb.toString());
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * The text as XML content or attribute value in plain ASCII, so the file keeps its meaning
	 * through line-by-line copies in any charset.
	 */
	protected static String escape(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			int c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c >= ' ' && c < 0x7f) sb.append((char)c);
			else
			{
				if (c >= 0xd800 && c < 0xdc00 && i + 1 < s.length())
				{
					c = 0x10000 + ((c - 0xd800) << 10) + (s.charAt(++i) - 0xdc00);
				}
				sb.append("&#" + c + ";");
			}
		}
		return sb.toString();
	}

	/** ' name="value"', or nothing for null. */
	protected static String attr(String name, String value)
	{
		return (value == null) ? "" : " " + name + "=\"" + escape(value) + "\"";
	}

	protected static String attr(String name, Date value)
	{
		return (value == null) ? "" : attr(name, new SimpleDateFormat("yyyy-MM-dd").format(value));
	}

	/**
	 * An attribute's value; null when the element or attribute is missing, or when the value is
	 * the text "null" that the exporters write for null.
	 */
	protected static String get(Element e, String name)
	{
		if (e == null || !e.hasAttribute(name) || e.getAttribute(name).equals("null"))
		{
			return null;
		}
		return e.getAttribute(name);
	}

	protected static Date getDate(Element e, String name) throws Exception
	{
		String s = get(e, name);
		return (s == null) ? null : new SimpleDateFormat("yyyy-MM-dd").parse(s);
	}
}
