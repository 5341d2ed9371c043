package com.vs.ezlicdb;

import com.vs.ezdbmgr.EZDBDuplicateKeyException;
import com.vs.ezdbmgr.EZDBManager;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The product table, kept in user.dir/data/ezproddb as a product-list, the XML that
 * ProdImpExpImpl exports.
 */
public class EZProductDB
{
	private EZDBManager dbm;

	public EZProductDB()
	{
		this(System.getProperty("user.dir") + File.separator + "data" + File.separator + "ezproddb", true);
	}

	/**
	 * @param path - a table file or an exported XML file
	 * @param create - make the file's missing folder when writing
	 */
	public EZProductDB(String path, boolean create)
	{
		dbm = new EZDBManager(path, "product-list", "product", create)
		{
			protected String getKey(Object row)
			{
				return ((EZProduct)row).getProductName();
			}

			protected String writeRow(Object row)
			{
				EZProduct p = (EZProduct)row;
				String s = "<product" + attr("create-date", p.getCreationDate()) +
					attr("mod-date", p.getModificationDate()) + attr("product-name", p.getProductName()) + " >";
				Vector opts = p.getOptionData();
				for (int i = 0; i < opts.size(); i++)
				{
					EZProduct.OptionDataHolder o = (EZProduct.OptionDataHolder)opts.elementAt(i);
					s += "\n  <option" + attr("option-enabled", String.valueOf(o.getOptionEnabled())) +
						attr("option-name", o.getOptionName()) + attr("option-value", o.getOptionValue()) + " />";
				}
				return s + "\n</product>";
			}

			protected Object readRow(Element e) throws Exception
			{
				EZProduct p = new EZProduct();
				p.setCreationDate(getDate(e, "create-date"));
				p.setModificationDate(getDate(e, "mod-date"));
				p.setProductName(get(e, "product-name"));
				NodeList nl = e.getElementsByTagName("option");
				for (int i = 0; i < nl.getLength(); i++)
				{
					Element oe = (Element)nl.item(i);
					EZProduct.OptionDataHolder o = new EZProduct.OptionDataHolder();
					o.setOptionEnabled(Boolean.valueOf(oe.getAttribute("option-enabled")));
					o.setOptionName(get(oe, "option-name"));
					o.setOptionValue(get(oe, "option-value"));
					p.getOptionData().addElement(o);
				}
				return p;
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
	 * @param failOnDuplicate - when false, a product already there is kept and no error is raised
	 */
	public void insertRow(EZProduct p, boolean failOnDuplicate) throws Exception
	{
		if (dbm.insertOrReplaceRow(p, true, false) && failOnDuplicate)
		{
			throw new EZDBDuplicateKeyException("Product '" + p.getProductName() + "' already exists");
		}
	}

	public void updateRow(EZProduct p) throws Exception
	{
		if (!dbm.insertOrReplaceRow(p, false, true))
		{
			throw new Exception("Product '" + p.getProductName() + "' not found");
		}
	}

	public void deleteRow(String productName) throws Exception
	{
		dbm.deleteRow(productName);
	}

	/**
	 * @return the product, or null
	 */
	public EZProduct findRow(String productName) throws Exception
	{
		return (EZProduct)dbm.findRow(productName);
	}

	/**
	 * Products whose name matches as customer names do, created from the day of from to the day
	 * of to; a null date leaves that side open.
	 */
	public Vector getMatchingEZProducts(String name, Date from, Date to) throws Exception
	{
		Vector rows = dbm.getMatchingRows(null);
		Vector result = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			EZProduct p = (EZProduct)rows.elementAt(i);
			if (EZCustomerDB.matches(name, p.getProductName()) && EZCustomerDB.inDays(p.getCreationDate(), from, to))
			{
				result.addElement(p);
			}
		}
		return result;
	}
}
