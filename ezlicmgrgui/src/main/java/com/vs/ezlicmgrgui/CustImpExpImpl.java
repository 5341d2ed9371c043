/*
 * Converts customer records between the license database and several file formats for the
 * import/export code behind ImpExpInterface. Export reads an EZCustomer field by field. XML
 * escapes each value into attributes and splits notes into text lines. Plain text skips null
 * fields. CSV and tab share one delimited writer that puts a null marker in empty optional
 * columns. Import works only for CSV and tab, through one parser that reads the same 30 columns in
 * the same order and turns the marker back into null; the remaining parse and create methods
 * always throw.
 */
package com.vs.ezlicmgrgui;

import com.vs.ezdbmgr.EZDBManager;
import com.vs.ezlicdb.EZCustomer;
import com.vs.ezlicdb.EZCustomerDB;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Holds no fields, so every method works only from its arguments; the ctx argument is accepted
 * everywhere but never read.
 */
public class CustImpExpImpl implements ImpExpInterface
{
	public CustImpExpImpl()
	{
	}

	/**
	 * Opens the customer-list root element that getXmlFooter closes; each createXmlRecord result
	 * is one customer element meant to sit between the two.
	 */
	public String getXmlHeader(Object ctx)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<customer-list>";
	}

	/**
	 * With no field-name row, the meaning of each column rests only on the fixed order shared by
	 * createDelimitedRecord and parseDelimitedRecord.
	 */
	public String getCsvHeader(Object ctx)
	{
		return null;
		//we're not printing a header with the list of fields
	}

	public String getTabHeader(Object ctx)
	{
		return null;
		//we're not printing a header with the list of fields
	}

	public String getTxtHeader(Object ctx)
	{
		// Paired with getTxtFooter so that the createTxtRecord blocks appear between an underlined
		// title and a closing rule.
		return "Customer List:\n--------------\n";
	}

	public String getXmlFooter(Object ctx)
	{
		return "</customer-list>";
	}

	public String getCsvFooter(Object ctx)
	{
		return null;
	}

	public String getTabFooter(Object ctx)
	{
		return null;
	}

	public String getTxtFooter(Object ctx)
	{
		return "---------------";
	}

	/**
	 * Builds a new EZCustomerDB with its no-argument constructor on every call and returns only
	 * its manager; the database object itself is not kept here.
	 */
	public EZDBManager makeDbm(Object ctx)
	{
		//get the customer object
		EZCustomerDB customerDb = new EZCustomerDB();
		//get it's Dbm
		return customerDb.getDbm();
	}

	/**
	 * Finds the customers table through the mediator that the UI component stores as a client
	 * property under mediatorKey, not by searching the component tree.
	 */
	public JTable getUITable(Object ctx, JComponent ui, String mediatorKey)
		throws Exception
	{
		//get the UI table
		FilterCustomersMediator mediator = (FilterCustomersMediator)ui.getClientProperty(mediatorKey);
		// The client property stored under mediatorKey must be a FilterCustomersMediator. Any other object
		// fails the cast, and a missing one throws NullPointerException.
		return mediator.getCustomersTable();
	}

	public EZDBManager makeImportDbm(Object ctx, String filePath)
	{
		// Unlike makeDbm, opens the customer database at the given file path; the false flag is
		// passed on to EZCustomerDB as is.
		return new EZCustomerDB(filePath, false).getDbm();
	}

	/**
	 * No setup or teardown is needed around a table scan, so both hooks return without doing
	 * anything.
	 */
	public void doTableScanPreamble(Object ctx)
		throws Exception
	{
		//nothing really needed.
	}

	public void doTableScanPostamble(Object ctx)
		throws Exception
	{
		//nothing needed.
	}

	/**
	 * Keys are used unchanged, so lookups receive exactly the key they were given.
	 */
	public String getRealKeyFromKey(Object ctx, String key)
		throws Exception
	{
		//we use the real key
		return key;
	}

	/**
	 * Builds one customer element. Company and address fields are its attributes, and two child
	 * elements follow: contact and isv-representative.
	 */
	public String createXmlRecord(Object ctx, Object dbRecord)
		throws Exception
	{
		//we should get a EZCustomer object.
		EZCustomer cust = (EZCustomer)dbRecord;
		// Each contact value passes through ImpExpManager.escapeXml before it is placed between
		// double quotes, and the contact element is self-closing because all of its data sits in
		// attributes.
		String childElements = "\n  <contact first-name=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getFirstName()) + "\" " +
			"last-name=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getLastName()) + "\" " +
			"contact-email=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getEMail()) + "\" " +
			"contact-altemail=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getAltEMail()) + "\" " +
			"contact-phone=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getPhone()) + "\" " +
			"contact-altphone=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getAltPhone()) + "\" " +
			"contact1=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getContact1()) + "\" " +
			"contact2=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getContact2()) + "\" " +
			"contact3=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getContact3()) + "\" " +
			"contact4=\"" + ImpExpManager.escapeXml(cust.getContactInfo().getContact4()) + "\" " +
			"/>";

		//put the notes inside <text> nodes.
		String note = cust.getNotes().trim();
		// Stays empty when the trimmed notes are empty, so isv-representative is then written with
		// no text children.
		String noteElements = "";
		if (note.length() > 0)
		{
			// we dont want to miss the last line...append a \n if not
			// present
			if (!note.substring(note.length() - 1).equals("\n"))
			{
				note += "\n";
			}

			// StringTokenizer never returns empty tokens, so blank lines disappear: notes "a\n\nb"
			// trim to the same text, gain a final newline, and give the tokens "a" and "b", hence
			// two text elements.
			StringTokenizer st = new StringTokenizer(note, "\n");
			while (st.hasMoreTokens())
			{
				String sNote = st.nextToken();
				noteElements += ("\n        <text>" + ImpExpManager.escapeXml(sNote) + "</text>");
			}
		}
		// The representative's name and title are attributes of this element, and the note lines
		// built above become its children.
		childElements += ("\n  <isv-representative isv-rep-name=\"" + ImpExpManager.escapeXml(cust.getIsvName()) + "\" " +
			"isv-rep-title=\"" + ImpExpManager.escapeXml(cust.getIsvTitle()) + "\" " +
			">" +
			noteElements +
			"\n  </isv-representative>");

		// Both dates use the yyyy-MM-dd pattern that parseDelimitedRecord expects on import, so a
		// date read back keeps its day but loses any time of day.
		return "<customer create-date=\"" +
			new SimpleDateFormat("yyyy-MM-dd").format(cust.getCreationDate()) + "\" " +
			"mod-date=\"" +
			new SimpleDateFormat("yyyy-MM-dd").format(cust.getModificationDate()) + "\" " +
			"customer-name=\"" + ImpExpManager.escapeXml(cust.getCustomerName()) + "\" " +
			"address1=\"" + ImpExpManager.escapeXml(cust.getAddress1()) + "\" " +
			"address2=\"" + ImpExpManager.escapeXml(cust.getAddress2()) + "\" " +
			"city=\"" + ImpExpManager.escapeXml(cust.getCity()) + "\" " +
			"state=\"" + ImpExpManager.escapeXml(cust.getState()) + "\" " +
			"zip=\"" + ImpExpManager.escapeXml(cust.getZip()) + "\" " +
			"country=\"" + ImpExpManager.escapeXml(cust.getCountry()) + "\" " +
			"company-phone=\"" + ImpExpManager.escapeXml(cust.getPhone()) + "\" " +
			"company-fax=\"" + ImpExpManager.escapeXml(cust.getFax()) + "\" " +
			"company-url=\"" + ImpExpManager.escapeXml(cust.getURL()) + "\" " +
			"company-email=\"" + ImpExpManager.escapeXml(cust.getEmail()) + "\" " +
			"custom1=\"" + ImpExpManager.escapeXml(cust.getCustom1()) + "\" " +
			"custom2=\"" + ImpExpManager.escapeXml(cust.getCustom2()) + "\" " +
			"custom3=\"" + ImpExpManager.escapeXml(cust.getCustom3()) + "\" " +
			"custom4=\"" + ImpExpManager.escapeXml(cust.getCustom4()) + "\" " +
			">" + childElements + "\n</customer>";
	}

	public Object parseXmlRecord(Object ctx, String xml)
		throws Exception
	{
		// XML is export-only here, so any attempt to read a customer back from XML fails at once.
		throw new Exception("Internal error: cannot parse XML record");
	}

	public String createCsvRecord(Object ctx, Object dbRecord)
		throws Exception
	{
		// CSV and tab records differ only in the delimiter passed to the shared writer.
		return createDelimitedRecord(ctx, dbRecord, ",");
	}

	public Object parseCsvRecord(Object ctx, String csv)
		throws Exception
	{
		// Parses with the same delimiter that createCsvRecord writes, so a CSV file produced here
		// can be imported back.
		return parseDelimitedRecord(ctx, csv, ",");
	}

	public String createIniRecord(Object ctx, Object dbRecord)
		throws Exception
	{
		// INI and key formats are not supported for customers in either direction; each of these
		// four methods always throws.
		throw new Exception("Internal error: cannot create INI record");
	}

	public Object parseIniRecord(Object ctx, String ini)
		throws Exception
	{
		throw new Exception("Internal error: cannot parse INI record");
	}

	public String createKeyRecord(Object ctx, Object dbRecord)
		throws Exception
	{
		throw new Exception("Internal error: cannot create KEY record");
	}

	public Object parseKeyRecord(Object ctx, String key)
		throws Exception
	{
		throw new Exception("Internal error: cannot parse KEY record");
	}

	public String createTabRecord(Object ctx, Object dbRecord)
		throws Exception
	{
		// Same column layout as CSV, with a tab between columns.
		return createDelimitedRecord(ctx, dbRecord, "\t");
	}

	public Object parseTabRecord(Object ctx, String tab)
		throws Exception
	{
		// Mirrors createTabRecord, reading the tab-separated columns in the same order.
		return parseDelimitedRecord(ctx, tab, "\t");
	}

	/**
	 * Builds a readable block with one tab-indented label and value per line; unlike the delimited
	 * writer, it applies no ImpExpManager escaping to the values.
	 */
	public String createTxtRecord(Object ctx, Object dbRecord)
		throws Exception
	{
		EZCustomer cust = (EZCustomer)dbRecord;
		// The dashes follow the customer name on the same line. Address1 is always printed, and a
		// null value would show as the text null through string concatenation.
		String strResult = "\nCustomer: " + cust.getCustomerName() + "-----------------------------------" +
			"\n\tCreation Date:\t" + new SimpleDateFormat("yyyy-MM-dd").format(cust.getCreationDate()) +
			"\n\tModification Date:\t" + new SimpleDateFormat("yyyy-MM-dd").format(cust.getModificationDate()) +
			"\n\tAddress:\t" + cust.getAddress1();
		// Optional fields appear only when non-null, while the delimited writer always writes a
		// column and fills it with the null marker instead.
		if (cust.getAddress2() != null)
		{
			strResult += ("\n\tAddress (continued:\t" + cust.getAddress2());
		}

		//the following fields are mandatory
		strResult += ("\n\tCity:\t" + cust.getCity() +
			"\n\tState:\t" + cust.getState() +
			"\n\tZip:\t" + cust.getZip());

		//the following fields can be null
		if (cust.getCountry() != null)
		{
			strResult += ("\n\tCountry:\t" + cust.getCountry());
		}
		if (cust.getPhone() != null)
		{
			strResult += ("\n\tPhone:\t" + cust.getPhone());
		}
		if (cust.getFax() != null)
		{
			strResult += ("\n\tFax:\t" + cust.getFax());
		}
		if (cust.getURL() != null)
		{
			strResult += ("\n\tURL:\t" + cust.getURL());
		}
		if (cust.getEmail() != null)
		{
			strResult += ("\n\tEmail:\t" + cust.getEmail());
		}
		if (cust.getCustom1() != null)
		{
			strResult += ("\n\tCustom1:" + "\t" + cust.getCustom1());
		}
		if (cust.getCustom2() != null)
		{
			strResult += ("\n\tCustom2:" + "\t" + cust.getCustom2());
		}
		if (cust.getCustom3() != null)
		{
			strResult += ("\n\tCustom3:" + "\t" + cust.getCustom3());
		}
		if (cust.getCustom4() != null)
		{
			strResult += ("\n\tCustom4:" + "\t" + cust.getCustom4());
		}

		//the contact details all can be null
		//we'll display only those fields that are non-null.
		if (cust.getContactInfo().getFirstName() != null)
		{
			// Contact fields follow the same rule as the company fields above: a null value leaves
			// out both the label and the line.
			strResult += "\n\tContact First Name:\t" + cust.getContactInfo().getFirstName();
		}
		if (cust.getContactInfo().getLastName() != null)
		{
			strResult += "\n\tContact LastName:\t" + cust.getContactInfo().getLastName();
		}
		if (cust.getContactInfo().getEMail() != null)
		{
			strResult += "\n\tContact Email:\t" + cust.getContactInfo().getEMail();
		}
		if (cust.getContactInfo().getAltEMail() != null)
		{
			strResult += "\n\tContact Alternate Email:\t" + cust.getContactInfo().getAltEMail();
		}
		if (cust.getContactInfo().getPhone() != null)
		{
			strResult += "\n\tContact Phone:\t" + cust.getContactInfo().getPhone();
		}
		if (cust.getContactInfo().getAltPhone() != null)
		{
			strResult += "\n\tContact Alternate Phone:\t" + cust.getContactInfo().getAltPhone();
		}
		if (cust.getContactInfo().getContact1() != null)
		{
			strResult += "\n\tContact Custom Field #1:\t" + cust.getContactInfo().getContact1();
		}
		if (cust.getContactInfo().getContact2() != null)
		{
			strResult += "\n\tContact Custom Field #2:\t" + cust.getContactInfo().getContact2();
		}
		if (cust.getContactInfo().getContact3() != null)
		{
			strResult += "\n\tContact Custom Field #3:\t" + cust.getContactInfo().getContact3();
		}
		if (cust.getContactInfo().getContact4() != null)
		{
			strResult += "\n\tContact Custom Field #4:\t" + cust.getContactInfo().getContact4();
		}

		//also the isv rep stuff
		if (cust.getIsvName() != null)
		{
			// The representative's name and title are printed after all contact fields, in the
			// same relative order as in the delimited columns.
			strResult += "\n\tISV Representative:\t" + cust.getIsvName();
		}
		if (cust.getIsvTitle() != null)
		{
			strResult += "\n\tISV Title:\t" + cust.getIsvTitle();
		}

		// Dump notes
		if (cust.getNotes() != null)
		{
			// Notes go out raw under their own label, keeping their line breaks, whereas the
			// delimited writer turns them into bars.
			strResult += "\n\tNotes:\n" + cust.getNotes();
		}

		return strResult;
	}

	public Object parseTxtRecord(Object ctx, String txt)
		throws Exception
	{
		// Plain text is export-only, so importing it always fails.
		throw new Exception("Internal error: trying to parse a text record");
	}

	public boolean checkDiscardImportRecord(Object ctx, Object oRec)
		throws Exception
	{
		// No record is filtered on import; every parsed customer is passed on.
		return false;
	}

	public boolean checkDiscardExportRecord(Object ctx, Object oRec)
		throws Exception
	{
		// Likewise, every customer is exported.
		return false;
	}

	/**
	 * Writes 30 columns in a fixed order: name, both dates, address1, address2, city, state, zip,
	 * country, phone, fax, URL, email, custom1 to custom4, ten contact fields, ISV name and title,
	 * then notes. parseDelimitedRecord reads them back in exactly this order, so a column added or
	 * moved here must be matched there.
	 */
	private String createDelimitedRecord(Object ctx, Object dbRecord, String sDel)
		throws Exception
	{
		EZCustomer cust = (EZCustomer)dbRecord;
		String strResult = "";
		// Stands in for null in optional columns; unfixOptionalField compares a column with this
		// same constant to turn it back into null.
		String nullString=ImpExpManager.IMPEXP_NULL_SUB_STR;

		//the following fields are mandatory
		strResult += ImpExpManager.fixString(cust.getCustomerName(), sDel) +
			sDel + new SimpleDateFormat("yyyy-MM-dd").format(cust.getCreationDate()) +
			sDel + new SimpleDateFormat("yyyy-MM-dd").format(cust.getModificationDate()) +
			sDel + ImpExpManager.fixString(cust.getAddress1(), sDel) +
			sDel + (cust.getAddress2() == null ? nullString : ImpExpManager.fixString(cust.getAddress2(), sDel)) +
			sDel + ImpExpManager.fixString(cust.getCity(), sDel) +
			sDel + ImpExpManager.fixString(cust.getState(), sDel) +
			sDel + ImpExpManager.fixString(cust.getZip(), sDel);

		//the following fields can be null
		strResult += sDel + (cust.getCountry() == null ? nullString : ImpExpManager.fixString(cust.getCountry(), sDel));
		strResult += sDel + (cust.getPhone() == null ? nullString : ImpExpManager.fixString(cust.getPhone(), sDel));
		// Example with sDel ",": a customer with no fax writes the marker between two commas in
		// the eleventh column, and on import unfixOptionalField maps that column back to null.
		strResult += sDel + (cust.getFax() == null ? nullString : ImpExpManager.fixString(cust.getFax(), sDel));
		strResult += sDel + (cust.getURL() == null ? nullString : ImpExpManager.fixString(cust.getURL(), sDel));
		strResult += sDel + (cust.getEmail() == null ? nullString : ImpExpManager.fixString(cust.getEmail(), sDel));
		strResult += sDel + (cust.getCustom1() == null ? nullString : ImpExpManager.fixString(cust.getCustom1(), sDel));
		strResult += sDel + (cust.getCustom2() == null ? nullString : ImpExpManager.fixString(cust.getCustom2(), sDel));
		strResult += sDel + (cust.getCustom3() == null ? nullString : ImpExpManager.fixString(cust.getCustom3(), sDel));
		strResult += sDel + (cust.getCustom4() == null ? nullString : ImpExpManager.fixString(cust.getCustom4(), sDel));

		//the contact details all can be null
		strResult += sDel + (cust.getContactInfo().getFirstName() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getFirstName(), sDel));
		strResult += sDel + (cust.getContactInfo().getLastName() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getLastName(), sDel));
		strResult += sDel + (cust.getContactInfo().getEMail() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getEMail(), sDel));
		strResult += sDel + (cust.getContactInfo().getAltEMail() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getAltEMail(), sDel));
		strResult += sDel + (cust.getContactInfo().getPhone() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getPhone(), sDel));
		strResult += sDel + (cust.getContactInfo().getAltPhone() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getAltPhone(), sDel));
		strResult += sDel + (cust.getContactInfo().getContact1() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getContact1(), sDel));
		strResult += sDel + (cust.getContactInfo().getContact2() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getContact2(), sDel));
		strResult += sDel + (cust.getContactInfo().getContact3() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getContact3(), sDel));
		strResult += sDel + (cust.getContactInfo().getContact4() == null ? nullString : ImpExpManager.fixString(cust.getContactInfo().getContact4(), sDel));

		//also the isv rep stuff and note
		strResult += sDel + (cust.getIsvName() == null ? nullString : ImpExpManager.fixString(cust.getIsvName(), sDel));
		strResult += sDel + (cust.getIsvTitle() == null ? nullString : ImpExpManager.fixString(cust.getIsvTitle(), sDel));

		// Expand all \n to | for readability
		strResult += sDel + (cust.getNotes() == null ? nullString : ImpExpManager.fixString(ImpExpManager.fixString(cust.getNotes(), sDel), "\n", "|"));

		// No delimiter follows the last column, so a full record of 30 columns holds 29
		// delimiters.
		return strResult;
	}

	/**
	 * Every one of the 30 columns must be present. A missing one throws Invalid record format
	 * after the earlier setters have already filled the new object, and that object is then never
	 * returned. Tokens after the notes column are never read.
	 */
	private Object parseDelimitedRecord(Object ctx, String sRec, String sDel)
		throws Exception
	{
		//make a customer object
		EZCustomer cust = new EZCustomer();
		//create a blank contact-info object in it
		cust.setContactInfo(new EZCustomer.EZContactInfo());
		//break it up
		ImpExpManager.FieldTokenizer st = new ImpExpManager.FieldTokenizer(sRec, sDel);
		//the first field has to be the customer name
		if (st.hasMoreTokens())
		{
			// Mandatory columns go straight through ImpExpManager.unfixString; only optional
			// columns go through unfixOptionalField and can become null.
			cust.setCustomerName(ImpExpManager.unfixString(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}

		//let's get all the fields in the same order
		if (st.hasMoreTokens())
		{
			// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
			// following month instead of failing. Text that does not fit the pattern throws
			// ParseException, which the caller receives.
			cust.setCreationDate(new SimpleDateFormat("yyyy-MM-dd").parse(st.nextToken()));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setModificationDate(new SimpleDateFormat("yyyy-MM-dd").parse(st.nextToken()));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setAddress1(ImpExpManager.unfixString(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			// Address2 is optional, unlike address1, matching the null check in
			// createDelimitedRecord.
			cust.setAddress2(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setCity(ImpExpManager.unfixString(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setState(ImpExpManager.unfixString(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setZip(ImpExpManager.unfixString(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setCountry(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setPhone(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setFax(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setURL(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setEMail(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setCustom1(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setCustom2(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setCustom3(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setCustom4(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		// Contact columns rely on the blank contact-info object created at the start, so these
		// setters always have an object to fill.
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setFirstName(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setLastName(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setEMail(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setAltEMail(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setPhone(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setAltPhone(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setContact1(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setContact2(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setContact3(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.getContactInfo().setContact4(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setIsvName(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		if (st.hasMoreTokens())
		{
			cust.setIsvTitle(unfixOptionalField(st.nextToken(), sDel));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		// Replace all | with newlines for readability
		if (st.hasMoreTokens())
		{
			// The delimiter step runs first and the bar-to-newline step second, with the same
			// nesting the writer uses for the notes column.
			cust.setNotes(
				ImpExpManager.unfixString(
					ImpExpManager.unfixString(st.nextToken(), sDel), "\n", "|"));
		}
		else
		{
			throw new Exception("Invalid record format");
		}
		// By this point all 30 columns have been read and a fully populated customer is returned;
		// any shortfall has already thrown.
		return cust;
	}

	/**
	 * A field of a column that createDelimitedRecord fills with the null marker when the value is
	 * null: the marker gives null again.
	 */
	private static String unfixOptionalField(String sField, String sDel)
	{
		// The comparison is exact and runs before unfixString, so only a column that holds nothing
		// but the marker becomes null; any other value is passed through unfixString.
		return sField.equals(ImpExpManager.IMPEXP_NULL_SUB_STR) ? null : ImpExpManager.unfixString(sField, sDel);
	}
}
