/*
 * Base class of the database tests: each test runs with user.dir pointing at a JUnit temporary
 * folder, so databases stored under user.dir start empty and are removed after the test. The
 * static builders make customers, products and keys with fixed dates and fields, which the tests
 * then check against.
 */
package com.vs.ezlicdb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test in an empty temporary user.dir.
 */
abstract class TmpUserDir
{
	@TempDir
	File tmp;

	private String savedUserDir;

	@BeforeEach
	void enterTmp()
	{
		savedUserDir = System.getProperty("user.dir");
		// user.dir is set before each test and restored after it, so no test sees another's data
		// and the property is left as it was found.
		System.setProperty("user.dir", tmp.getPath());
	}

	@AfterEach
	void leaveTmp()
	{
		System.setProperty("user.dir", savedUserDir);
	}

	static Date date(String s) throws Exception
	{
		// A string longer than ten characters is read as a date with hours and minutes, and a
		// shorter one as a date only, both in the default time zone; "2024-03-01" gives local
		// midnight.
		return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s);
	}

	static EZCustomer customer(String name, String created, String notes) throws Exception
	{
		EZCustomer c = new EZCustomer();
		c.setCustomerName(name);
		c.setCreationDate(date(created));
		c.setModificationDate(date(created));
		c.setCity("Springfield");
		c.setNotes(notes);
		c.getContactInfo().setFirstName("Ann");
		return c;
	}

	/**
	 * Builds one enabled option with the given name and value. Creation is 2024-03-01 and
	 * modification 2024-03-02, which the product tests read back.
	 */
	static EZProduct product(String name, String optionName, String optionValue) throws Exception
	{
		EZProduct p = new EZProduct();
		p.setProductName(name);
		p.setCreationDate(date("2024-03-01"));
		p.setModificationDate(date("2024-03-02"));
		EZProduct.OptionDataHolder o = new EZProduct.OptionDataHolder();
		o.setOptionEnabled(Boolean.TRUE);
		o.setOptionName(optionName);
		o.setOptionValue(optionValue);
		p.getOptionData().addElement(o);
		return p;
	}

	/**
	 * Model 2 and type 3 are fixed, and a null expires gives a key without an expiration date.
	 */
	static EZLicenseKey key(String id, Date expires) throws Exception
	{
		EZLicenseKey k = new EZLicenseKey();
		k.setId(id);
		k.setCreationDate(date("2024-01-05"));
		k.setCreator("eval");
		k.setProduct("Widget");
		k.setCustomer("Acme");
		k.setLicenseModel(2);
		k.setLicenseType(3);
		k.setExpirationDate(expires);
		k.setPublished(Boolean.TRUE);
		k.setLicenseKey("QUJD+/==");
		return k;
	}
}
