package com.vs.ezlicdb;

import com.vs.ezdbmgr.EZDBDuplicateKeyException;
import com.vs.ezdbmgr.EZDBManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The customer table, kept in user.dir/data/ezcustdb as a customer-list, the XML that
 * CustImpExpImpl exports.
 */
public class EZCustomerDB
{
	private EZDBManager dbm;

	public EZCustomerDB()
	{
		this(System.getProperty("user.dir") + File.separator + "data" + File.separator + "ezcustdb", true);
	}

	/**
	 * @param path - a table file or an exported XML file
	 * @param create - make the file's missing folder when writing
	 */
	public EZCustomerDB(String path, boolean create)
	{
		dbm = new EZDBManager(path, "customer-list", "customer", create)
		{
			protected String getKey(Object row)
			{
				return ((EZCustomer)row).getCustomerName();
			}

			protected String writeRow(Object row)
			{
				EZCustomer c = (EZCustomer)row;
				EZCustomer.EZContactInfo ci = c.getContactInfo();
				return "<customer" + attr("create-date", c.getCreationDate()) +
					attr("mod-date", c.getModificationDate()) + attr("customer-name", c.getCustomerName()) +
					attr("address1", c.getAddress1()) + attr("address2", c.getAddress2()) +
					attr("city", c.getCity()) + attr("state", c.getState()) + attr("zip", c.getZip()) +
					attr("country", c.getCountry()) + attr("company-phone", c.getPhone()) +
					attr("company-fax", c.getFax()) + attr("company-url", c.getURL()) +
					attr("company-email", c.getEmail()) + attr("custom1", c.getCustom1()) +
					attr("custom2", c.getCustom2()) + attr("custom3", c.getCustom3()) +
					attr("custom4", c.getCustom4()) + " >" +
					"\n  <contact" + attr("first-name", ci.getFirstName()) + attr("last-name", ci.getLastName()) +
					attr("contact-email", ci.getEMail()) + attr("contact-altemail", ci.getAltEMail()) +
					attr("contact-phone", ci.getPhone()) + attr("contact-altphone", ci.getAltPhone()) +
					attr("contact1", ci.getContact1()) + attr("contact2", ci.getContact2()) +
					attr("contact3", ci.getContact3()) + attr("contact4", ci.getContact4()) + " />" +
					"\n  <isv-representative" + attr("isv-rep-name", c.getIsvName()) +
					attr("isv-rep-title", c.getIsvTitle()) + " >" +
					(c.getNotes().length() == 0 ? "" : "\n        <text>" + escape(c.getNotes()) + "</text>") +
					"\n  </isv-representative>\n</customer>";
			}

			protected Object readRow(Element e) throws Exception
			{
				EZCustomer c = new EZCustomer();
				c.setCreationDate(getDate(e, "create-date"));
				c.setModificationDate(getDate(e, "mod-date"));
				c.setCustomerName(get(e, "customer-name"));
				c.setAddress1(get(e, "address1"));
				c.setAddress2(get(e, "address2"));
				c.setCity(get(e, "city"));
				c.setState(get(e, "state"));
				c.setZip(get(e, "zip"));
				c.setCountry(get(e, "country"));
				c.setPhone(get(e, "company-phone"));
				c.setFax(get(e, "company-fax"));
				c.setURL(get(e, "company-url"));
				c.setEMail(get(e, "company-email"));
				c.setCustom1(get(e, "custom1"));
				c.setCustom2(get(e, "custom2"));
				c.setCustom3(get(e, "custom3"));
				c.setCustom4(get(e, "custom4"));
				Element ce = (Element)e.getElementsByTagName("contact").item(0);
				EZCustomer.EZContactInfo ci = new EZCustomer.EZContactInfo();
				ci.setFirstName(get(ce, "first-name"));
				ci.setLastName(get(ce, "last-name"));
				ci.setEMail(get(ce, "contact-email"));
				ci.setAltEMail(get(ce, "contact-altemail"));
				ci.setPhone(get(ce, "contact-phone"));
				ci.setAltPhone(get(ce, "contact-altphone"));
				ci.setContact1(get(ce, "contact1"));
				ci.setContact2(get(ce, "contact2"));
				ci.setContact3(get(ce, "contact3"));
				ci.setContact4(get(ce, "contact4"));
				c.setContactInfo(ci);
				Element ie = (Element)e.getElementsByTagName("isv-representative").item(0);
				c.setIsvName(get(ie, "isv-rep-name"));
				c.setIsvTitle(get(ie, "isv-rep-title"));
				// the exporter writes one text element per notes line
				NodeList nl = e.getElementsByTagName("text");
				String notes = "";
				for (int i = 0; i < nl.getLength(); i++)
				{
					notes += ((i > 0) ? "\n" : "") + nl.item(i).getTextContent();
				}
				c.setNotes(notes);
				return c;
			}
		};
	}

	/**
	 * @return the same manager at every call
	 */
	public EZDBManager getDbm()
	{
		return dbm;
	}

	/**
	 * @param failOnDuplicate - when false, a customer already there is kept and no error is raised
	 */
	public void insertRow(EZCustomer c, boolean failOnDuplicate) throws Exception
	{
		if (dbm.insertOrReplaceRow(c, true, false) && failOnDuplicate)
		{
			throw new EZDBDuplicateKeyException("Customer '" + c.getCustomerName() + "' already exists");
		}
	}

	public void updateRow(EZCustomer c) throws Exception
	{
		if (!dbm.insertOrReplaceRow(c, false, true))
		{
			throw new Exception("Customer '" + c.getCustomerName() + "' not found");
		}
	}

	public void deleteRow(String customerName) throws Exception
	{
		dbm.deleteRow(customerName);
	}

	/**
	 * @return the customer, or null
	 */
	public EZCustomer findRow(String customerName) throws Exception
	{
		return (EZCustomer)dbm.findRow(customerName);
	}

	/**
	 * Customers whose name and notes match (see matches) and whose creation date lies between
	 * from and to, both days included; a null date leaves that side open.
	 */
	public Vector getMatchingEZCustomers(String name, Date from, Date to, String notes) throws Exception
	{
		Vector rows = dbm.getMatchingRows(null);
		Vector result = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			EZCustomer c = (EZCustomer)rows.elementAt(i);
			if (matches(name, c.getCustomerName()) && matches(notes, c.getNotes()) &&
				inDays(c.getCreationDate(), from, to))
			{
				result.addElement(c);
			}
		}
		return result;
	}

	/**
	 * A filter in double quotes matches exactly; any other matches a part of the value, ignoring
	 * case. An empty or null filter matches everything.
	 */
	static boolean matches(String filter, String value)
	{
		if (filter == null || filter.length() == 0)
		{
			return true;
		}
		if (value == null)
		{
			return false;
		}
		if (filter.length() > 1 && filter.startsWith("\"") && filter.endsWith("\""))
		{
			return value.equals(filter.substring(1, filter.length() - 1));
		}
		return (value.toLowerCase().indexOf(filter.toLowerCase()) >= 0);
	}

	/**
	 * Whether the date falls on a day from the day of from to the day of to.
	 */
	static boolean inDays(Date d, Date from, Date to)
	{
		if (from == null && to == null)
		{
			return true;
		}
		return d != null && (from == null || !d.before(day(from, 0))) && (to == null || d.before(day(to, 1)));
	}

	// the start of the day of d, moved by add days
	private static Date day(Date d, int add)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, add);
		return cal.getTime();
	}
}
