/*
 * Tests the licence key database through EZLicenseKeyDB and its EZDBManager: storing, replacing,
 * finding and deleting keys, picking out the keys that expired before a given time, and mapping
 * licence model and type codes to names and back. Each test runs in an empty temporary user.dir
 * set up by TmpUserDir, so every new EZLicenseKeyDB starts from an empty store. Reading through a
 * fresh instance after a write shows that the write reached the store.
 */
package com.vs.ezlicdb;

import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezdbmgr.EZDBManager;

import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class EZLicenseKeyDBTest extends TmpUserDir
{
	@Test
	void keysInsertFindDelete() throws Exception
	{
		EZDBManager dbm = new EZLicenseKeyDB().getDbm();
		EZLicenseKey k = key("eval_h1_2_3_Acme_Widget", null);
		k.setQuota(500);
		// insertOrReplaceRow returns false when the id is new and true when it is already there.
		// The row found below still has quota 500, which only the first key set.
		assertFalse(dbm.insertOrReplaceRow(k, true, false));
		assertTrue(dbm.insertOrReplaceRow(key("eval_h1_2_3_Acme_Widget", null), true, false));

		EZLicenseKey f = (EZLicenseKey)new EZLicenseKeyDB().getDbm().findRow("eval_h1_2_3_Acme_Widget");
		assertEquals(2, f.getLicenseModel());
		assertEquals(3, f.getLicenseType());
		assertEquals(500, f.getQuota());
		// Neither usage nor an expiration date was set, and a null expiration date counts as
		// undefined.
		assertFalse(f.usageIsDefined());
		assertFalse(f.expirationDateIsDefined());
		assertNull(f.getOptions());
		assertTrue(f.getPublished());
		assertEquals("QUJD+/==", f.getLicenseKey());

		new EZLicenseKeyDB().deleteRow("eval_h1_2_3_Acme_Widget");
		assertNull(new EZLicenseKeyDB().getDbm().findRow("eval_h1_2_3_Acme_Widget"));
	}

	@Test
	void expiredKeysAreThoseExpiredBeforeNow() throws Exception
	{
		EZDBManager dbm = new EZLicenseKeyDB().getDbm();
		// Two days on either side of now keeps the outcome clear of the time that passes while the
		// test runs.
		long day = 24L * 3600 * 1000;
		Date now = new Date();
		dbm.insertOrReplaceRow(key("old", new Date(now.getTime() - 2 * day)), true, false);
		dbm.insertOrReplaceRow(key("current", new Date(now.getTime() + 2 * day)), true, false);
		// A key with a null expiration date never counts as expired, so only "old" is returned
		// below.
		dbm.insertOrReplaceRow(key("unlimited", null), true, false);

		Vector expired = new EZLicenseKeyDB().getExpiredEZKeys(now);
		assertEquals(1, expired.size());
		assertEquals("old", ((EZLicenseKey)expired.elementAt(0)).getId());
	}

	@Test
	void modelAndTypeNamesMapBothWays() throws Exception
	{
		String[] models = { "User", "Server" };
		String[][] types = { { "user", "machine", "floating" }, { "Concurrent-user", "Cpu-count", "Cpu-MHZ", "Named-user" } };
		// Model codes start at 1: model 1 has types 1 to 3 and model 2 has types 1 to 4.
		// mapLicenseTypeFromString takes no model, so every type name must be distinct across both
		// models.
		for (int m = 1; m <= 2; m++)
		{
			assertEquals(models[m - 1], EZLicenseKeyDB.mapLicenseModelToString(m));
			assertEquals(m, EZLicenseKeyDB.mapLicenseModelFromString(models[m - 1]));
			for (int t = 1; t <= types[m - 1].length; t++)
			{
				assertEquals(types[m - 1][t - 1], EZLicenseKeyDB.mapLicenseTypeToString(m, t));
				assertEquals(t, EZLicenseKeyDB.mapLicenseTypeFromString(types[m - 1][t - 1]));
			}
		}
		// Type 4 exists only under model 2, so asking for it under model 1 gives "unknown" and not
		// an exception; the reverse lookups below do throw on an unknown name.
		assertEquals("unknown", EZLicenseKeyDB.mapLicenseTypeToString(1, 4));
		try
		{
			EZLicenseKeyDB.mapLicenseModelFromString("unknown");
			fail("no exception");
		}
		catch (Exception e)
		{
		}
		try
		{
			EZLicenseKeyDB.mapLicenseTypeFromString("unknown");
			fail("no exception");
		}
		catch (Exception e)
		{
		}
	}
}
