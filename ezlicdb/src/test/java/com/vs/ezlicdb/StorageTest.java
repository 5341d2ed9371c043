/*
 * Tests the storage under the three databases: the manual transaction mode of a database's shared
 * EZDBManager, the XML layout of the data files kept under user.dir/data, and opening an exported
 * XML file as a database of its own. With autocommit off, pending writes are seen only through the
 * manager that made them, while other instances read the stored file until commit. write() puts
 * together files with the header, record and footer lines as the exporters produce them, so their
 * parsing is checked without the GUI.
 */
package com.vs.ezlicdb;

import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezdbmgr.EZDBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Transactions, the data files, and reading the XML the exporters write.
 */
class StorageTest extends TmpUserDir
{
	@Test
	void batchRollbackDropsCommitKeepsRollbackAfterCommitChangesNothing() throws Exception
	{
		EZCustomerDB db = new EZCustomerDB();
		db.insertRow(customer("Kept", "2024-01-10", ""), true);
		EZDBManager dbm = db.getDbm();
		// getDbm returns the same manager on each call, so setAutoCommit, rollback and commit
		// below act on the manager that db writes through.
		assertSame(dbm, db.getDbm());

		// From here writes wait for commit: db sees its own pending insert and delete, while a new
		// EZCustomerDB still reads "Kept" from the stored data.
		dbm.setAutoCommit(false);
		db.insertRow(customer("Batch", "2024-01-11", ""), true);
		db.deleteRow("Kept");
		assertNotNull(db.findRow("Batch"));
		assertNotNull(new EZCustomerDB().findRow("Kept"));
		// rollback discards both pending changes, which drops "Batch" and restores "Kept".
		dbm.rollback();
		assertNull(db.findRow("Batch"));
		assertNotNull(db.findRow("Kept"));

		db.insertRow(customer("Batch", "2024-01-11", ""), true);
		// The pending insert stays unseen by a new instance until commit.
		assertNull(new EZCustomerDB().findRow("Batch"));
		dbm.commit();
		// A rollback right after a commit has nothing pending, so the committed "Batch" stays and
		// the search finds 2 customers, with "Kept".
		dbm.rollback();
		dbm.setAutoCommit(true);
		assertEquals(2, new EZCustomerDB().getMatchingEZCustomers("", null, null, "").size());
	}

	@Test
	void dataSurviveNewInstanceInDataFolder() throws Exception
	{
		new EZCustomerDB().insertRow(customer("Acme", "2024-01-10", "n"), true);
		new EZProductDB().insertRow(product("Widget", "edition", "standard"), true);
		new EZLicenseKeyDB().getDbm().insertOrReplaceRow(key("k1", null), true, false);

		assertEquals("n", new EZCustomerDB().findRow("Acme").getNotes());
		assertEquals(1, new EZProductDB().findRow("Widget").getOptionData().size());
		assertNotNull(new EZLicenseKeyDB().getDbm().findRow("k1"));
		// Each database has its own file in the data folder, paired by index with its list
		// element. Each file begins with the UTF-8 XML declaration and that element, each on its
		// own line.
		String[] files = { "ezcustdb", "ezproddb", "ezlicdb" };
		String[] lists = { "<customer-list>", "<product-list>", "<key-list>" };
		for (int i = 0; i < files.length; i++)
		{
			String text = new String(Files.readAllBytes(new File(tmp, "data/" + files[i]).toPath()), "UTF-8");
			assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + lists[i] + "\n"), text);
		}
	}

	@Test
	void exportedXmlReadsBackThroughGetMatchingRows() throws Exception
	{
		// as CustImpExpImpl, ProdImpExpImpl and KeyImpExpImpl write it, through ImpExpManager's println
		String cust = write("c.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<customer-list>",
			"<customer create-date=\"2024-01-10\" mod-date=\"2024-01-11\" customer-name=\"Acme\" " +
			"address1=\"1 Main St\" address2=\"null\" city=\"Springfield\" state=\"IL\" zip=\"62701\" " +
			"country=\"US\" company-phone=\"555-0100\" company-fax=\"\" company-url=\"http://acme.example\" " +
			"company-email=\"info@acme.example\" custom1=\"\" custom2=\"\" custom3=\"\" custom4=\"\" >" +
			"\n  <contact first-name=\"Ann\" last-name=\"Lee\" contact-email=\"ann@acme.example\" " +
			"contact-altemail=\"\" contact-phone=\"555-0101\" contact-altphone=\"\" contact1=\"\" " +
			"contact2=\"\" contact3=\"\" contact4=\"\" />" +
			"\n  <isv-representative isv-rep-name=\"Bob\" isv-rep-title=\"Sales\" >" +
			"\n        <text>first line</text>\n        <text>second line</text>" +
			"\n  </isv-representative>\n</customer>",
			"</customer-list>");
		String prod = write("p.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<product-list>",
			"<product create-date=\"2024-03-01\" mod-date=\"2024-03-02\" product-name=\"Widget\" >" +
			"\n  <option option-enabled=\"true\" option-name=\"edition\" option-value=\"standard;professional\" />" +
			"\n  <option option-enabled=\"false\" option-name=\"evaluation\" option-value=\"false;true\" />" +
			"\n</product>",
			"</product-list>");
		String keys = write("k.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<key-list>",
			"<key id=\"eval_h1_1_2_Acme_Widget\" creation-date=\"2024-01-05\" creator=\"eval\" " +
			"product=\"Widget\" customer=\"Acme\" license-model=\"User\" license-type=\"machine\" " +
			"expiration-date=\"2025-01-05\" quota=\"100\" published=\"true\">\nQUJD+/==\n</key>",
			"</key-list>");

		// The constructor taking a path and false reads the given file and not the data folder,
		// and getMatchingRows(null) returns every record in it. The check at the end shows that no
		// data folder is created.
		Vector rows = new EZCustomerDB(cust, false).getDbm().getMatchingRows(null);
		EZCustomer c = (EZCustomer)rows.elementAt(0);
		assertEquals(1, rows.size());
		assertEquals("Acme", c.getCustomerName());
		assertEquals(date("2024-01-10"), c.getCreationDate());
		// An attribute written as "null" reads back as null, while an empty attribute stays an
		// empty string.
		assertNull(c.getAddress2());
		assertEquals("", c.getFax());
		assertEquals("info@acme.example", c.getEmail());
		assertEquals("Lee", c.getContactInfo().getLastName());
		assertEquals("Sales", c.getIsvTitle());
		// Each text child of isv-representative becomes one line of the notes, and the lines are
		// joined by a newline.
		assertEquals("first line\nsecond line", c.getNotes());

		EZProduct p = (EZProduct)new EZProductDB(prod, false).getDbm().getMatchingRows(null).elementAt(0);
		assertEquals("Widget", p.getProductName());
		assertEquals(2, p.getOptionData().size());
		EZProduct.OptionDataHolder o = (EZProduct.OptionDataHolder)p.getOptionData().elementAt(1);
		assertFalse(o.getOptionEnabled());
		assertEquals("evaluation", o.getOptionName());
		assertEquals("false;true", o.getOptionValue());

		EZLicenseKey k = (EZLicenseKey)new EZLicenseKeyDB(keys, false).getDbm().getMatchingRows(null).elementAt(0);
		assertEquals("eval_h1_1_2_Acme_Widget", k.getId());
		// Model and type names map back to codes: "User" gives 1 and "machine" gives 2. The key
		// text is the element's content without the newlines around it.
		assertEquals(1, k.getLicenseModel());
		assertEquals(2, k.getLicenseType());
		assertEquals(date("2025-01-05"), k.getExpirationDate());
		assertEquals(100, k.getQuota());
		// The record has no usage attribute, so usage stays undefined.
		assertFalse(k.usageIsDefined());
		assertTrue(k.getPublished());
		assertEquals("QUJD+/==", k.getLicenseKey());
		assertFalse(new File(tmp, "data").exists());
	}

	/**
	 * Writes the header, the record and the footer as three println lines in the platform's
	 * default encoding, and returns the path the database constructors take.
	 */
	private String write(String name, String header, String record, String footer) throws Exception
	{
		File f = new File(tmp, name);
		PrintStream out = new PrintStream(new FileOutputStream(f));
		out.println(header);
		out.println(record);
		out.println(footer);
		out.close();
		return f.getPath();
	}
}
