/*
 * Every test uses the default constructor, so the table lives in user.dir/data/ezcustdb. A new
 * EZCustomerDB reading back shows what reached the file, since with autocommit on the manager
 * keeps no rows between calls.
 */
package com.vs.ezlicdb;

import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezdbmgr.EZDBDuplicateKeyException;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class EZCustomerDBTest extends TmpUserDir
{
	@Test
	void insertRefusesSecondOfSameNameAndFindsByName() throws Exception
	{
		// The name needs entity escaping, and the notes hold quotes, an empty line and a non-ASCII
		// letter, so one round trip checks escaping and newlines.
		new EZCustomerDB().insertRow(customer("Acme & <Sons>", "2024-01-10", "line \"one\"\n\nline two \u00e9"), true);
		EZCustomer dup = customer("Acme & <Sons>", "2024-02-01", "");
		try
		{
			new EZCustomerDB().insertRow(dup, true);
			fail("no exception");
		}
		catch (EZDBDuplicateKeyException e)
		{
		}

		EZCustomer c = new EZCustomerDB().findRow("Acme & <Sons>");
		assertEquals("line \"one\"\n\nline two \u00e9", c.getNotes());
		assertEquals(date("2024-01-10"), c.getCreationDate());
		assertEquals("Springfield", c.getCity());
		assertEquals("Ann", c.getContactInfo().getFirstName());
		// An unset contact field is left out of the element and reads back as null.
		assertNull(c.getContactInfo().getLastName());
		// Lookup is by exact name, so a prefix of a stored name finds nothing.
		assertNull(new EZCustomerDB().findRow("Acme"));
	}

	@Test
	void updateAndDelete() throws Exception
	{
		EZCustomerDB db = new EZCustomerDB();
		db.insertRow(customer("Acme", "2024-01-10", ""), true);
		EZCustomer c = customer("Acme", "2024-01-10", "moved");
		c.setCity("Shelbyville");
		db.updateRow(c);
		assertEquals("Shelbyville", new EZCustomerDB().findRow("Acme").getCity());
		assertEquals("moved", new EZCustomerDB().findRow("Acme").getNotes());
		try
		{
			// updateRow never inserts: an unknown name raises an exception.
			db.updateRow(customer("Nobody", "2024-01-10", ""));
			fail("no exception");
		}
		catch (Exception e)
		{
		}

		db.deleteRow("Acme");
		assertNull(new EZCustomerDB().findRow("Acme"));
	}

	@Test
	void searchByNameNotesAndCreationDays() throws Exception
	{
		EZCustomerDB db = new EZCustomerDB();
		// The time is dropped on save, so this row counts as the 9th and falls outside a range
		// starting on the 10th.
		db.insertRow(customer("Acme Corp", "2024-01-09 23:59", "VIP client"), true);
		db.insertRow(customer("ACME Ltd", "2024-01-20 15:30", "slow payer"), true);
		db.insertRow(customer("Acme Corporation", "2024-01-21", "vip"), true);
		db.insertRow(customer("Globex", "2024-01-15", ""), true);

		assertEquals(4, db.getMatchingEZCustomers("", null, null, "").size());
		assertEquals("[Acme Corp, ACME Ltd, Acme Corporation]", names(db.getMatchingEZCustomers("acme", null, null, "")));
		// Quotes make the name compare exactly, so Acme Corporation is left out.
		assertEquals("[Acme Corp]", names(db.getMatchingEZCustomers("\"Acme Corp\"", null, null, "")));
		// The notes filter ignores case, matching VIP client and vip but not slow payer.
		assertEquals("[Acme Corp, Acme Corporation]", names(db.getMatchingEZCustomers("", null, null, "vip")));
		// both days count whole
		assertEquals("[ACME Ltd, Globex]",
			names(db.getMatchingEZCustomers("", date("2024-01-10"), date("2024-01-20"), "")));
		// With only an upper bound, the 15th counts whole, so Globex is kept.
		assertEquals("[Acme Corp, Globex]", names(db.getMatchingEZCustomers("", null, date("2024-01-15"), "")));
	}

	private static String names(Vector v)
	{
		Vector n = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			n.addElement(((EZCustomer)v.elementAt(i)).getCustomerName());
		}
		return n.toString();
	}
}
