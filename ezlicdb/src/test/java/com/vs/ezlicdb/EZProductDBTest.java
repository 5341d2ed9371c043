/*
 * Tests EZProductDB: storing a product with its option rows, refusing a second product of the same
 * name with EZDBDuplicateKeyException, reading it back, replacing its option list with updateRow,
 * deleting it, and searching by name. Fresh instances are opened after writes, so the checks read
 * what was stored and not what one instance holds in memory.
 */
package com.vs.ezlicdb;

import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezdbmgr.EZDBDuplicateKeyException;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class EZProductDBTest extends TmpUserDir
{
	@Test
	void productsWithOptionsInsertFindUpdateDelete() throws Exception
	{
		EZProductDB db = new EZProductDB();
		db.insertRow(product("Widget", "edition", "standard;professional;enterprise"), true);
		try
		{
			// Only the name is compared, so different option data still counts as a duplicate.
			db.insertRow(product("Widget", "x", "y"), true);
			fail("no exception");
		}
		catch (EZDBDuplicateKeyException e)
		{
		}

		EZProduct p = new EZProductDB().findRow("Widget");
		assertEquals(date("2024-03-02"), p.getModificationDate());
		EZProduct.OptionDataHolder o = (EZProduct.OptionDataHolder)p.getOptionData().elementAt(0);
		assertTrue(o.getOptionEnabled());
		assertEquals("edition", o.getOptionName());
		assertEquals("standard;professional;enterprise", o.getOptionValue());

		EZProduct q = product("Widget", "evaluation", "false;true");
		((EZProduct.OptionDataHolder)q.getOptionData().elementAt(0)).setOptionEnabled(Boolean.FALSE);
		// product() is used here just to build one option row; the empty product name plays no
		// part.
		q.getOptionData().addElement(product("", "edition", "standard").getOptionData().elementAt(0));
		// updateRow replaces the whole option list: the stored product now has exactly the two
		// options of q, and the first of them is disabled.
		db.updateRow(q);
		Vector opts = new EZProductDB().findRow("Widget").getOptionData();
		assertEquals(2, opts.size());
		assertFalse(((EZProduct.OptionDataHolder)opts.elementAt(0)).getOptionEnabled());
		assertEquals("standard", ((EZProduct.OptionDataHolder)opts.elementAt(1)).getOptionValue());

		db.deleteRow("Widget");
		assertNull(new EZProductDB().findRow("Widget"));
	}

	@Test
	void searchByName() throws Exception
	{
		EZProductDB db = new EZProductDB();
		db.insertRow(product("Widget", "a", "b"), true);
		db.insertRow(product("Widget Pro", "a", "b"), true);
		db.insertRow(product("Gadget", "a", "b"), true);
		// An empty string matches every product. An unquoted term matches part of the name
		// regardless of case, so "widget" finds "Widget" and "Widget Pro". A term in double quotes
		// must match the whole name.
		assertEquals(3, db.getMatchingEZProducts("", null, null).size());
		assertEquals(2, db.getMatchingEZProducts("widget", null, null).size());
		Vector exact = db.getMatchingEZProducts("\"Widget\"", null, null);
		assertEquals(1, exact.size());
		assertEquals("Widget", ((EZProduct)exact.elementAt(0)).getProductName());
	}
}
