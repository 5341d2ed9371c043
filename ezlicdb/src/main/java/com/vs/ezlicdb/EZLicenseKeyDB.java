package com.vs.ezlicdb;

import com.vs.ezdbmgr.EZDBManager;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The license key table, kept in user.dir/data/ezlicdb as a key-list, the XML that KeyImpExpImpl
 * exports. Keys are added, found and replaced through getDbm().
 */
public class EZLicenseKeyDB
{
	// Names of the license models and of their types, as the active keys table shows them. Type
	// names differ across models, so a type name alone gives its code.
	private static final String[] MODELS = { "User", "Server" };
	private static final String[][] TYPES = {
		{ "user", "machine", "floating" },
		{ "Concurrent-user", "Cpu-count", "Cpu-MHZ", "Named-user" } };

	private EZDBManager dbm;

	public EZLicenseKeyDB()
	{
		this(System.getProperty("user.dir") + File.separator + "data" + File.separator + "ezlicdb", true);
	}

	/**
	 * @param path - a table file or an exported XML file
	 * @param create - make the file's missing folder when writing
	 */
	public EZLicenseKeyDB(String path, boolean create)
	{
		dbm = new EZDBManager(path, "key-list", "key", create)
		{
			protected String getKey(Object row)
			{
				return ((EZLicenseKey)row).getId();
			}

			protected String writeRow(Object row)
			{
				EZLicenseKey k = (EZLicenseKey)row;
				return "<key" + attr("id", k.getId()) + attr("creation-date", k.getCreationDate()) +
					attr("creator", k.getCreator()) + attr("product", k.getProduct()) +
					attr("customer", k.getCustomer()) +
					attr("license-model", mapLicenseModelToString(k.getLicenseModel())) +
					attr("license-type", mapLicenseTypeToString(k.getLicenseModel(), k.getLicenseType())) +
					attr("expiration-date", k.getExpirationDate()) +
					attr("quota", k.quotaIsDefined() ? String.valueOf(k.getQuota()) : null) +
					attr("usage-limit", k.usageIsDefined() ? String.valueOf(k.getUsage()) : null) +
					attr("options", k.getOptions()) +
					attr("published", k.publishedIsDefined() ? String.valueOf(k.getPublished()) : null) +
					">\n" + escape((k.getLicenseKey() == null) ? "" : k.getLicenseKey()) + "\n</key>";
			}

			protected Object readRow(Element e) throws Exception
			{
				EZLicenseKey k = new EZLicenseKey();
				k.setId(get(e, "id"));
				k.setCreationDate(getDate(e, "creation-date"));
				k.setCreator(get(e, "creator"));
				k.setProduct(get(e, "product"));
				k.setCustomer(get(e, "customer"));
				k.setLicenseModel(mapLicenseModelFromString(get(e, "license-model")));
				k.setLicenseType(mapLicenseTypeFromString(get(e, "license-type")));
				k.setExpirationDate(getDate(e, "expiration-date"));
				if (get(e, "quota") != null)
				{
					k.setQuota(Long.parseLong(get(e, "quota")));
				}
				if (get(e, "usage-limit") != null)
				{
					k.setUsage(Long.parseLong(get(e, "usage-limit")));
				}
				k.setOptions(get(e, "options"));
				if (get(e, "published") != null)
				{
					k.setPublished(Boolean.valueOf(get(e, "published")));
				}
				k.setLicenseKey(e.getTextContent().trim());
				return k;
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
	 * @return the keys whose expiration date is before now
	 */
	public Vector getExpiredEZKeys(Date now) throws Exception
	{
		Vector rows = dbm.getMatchingRows(null);
		Vector result = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			EZLicenseKey k = (EZLicenseKey)rows.elementAt(i);
			if (k.getExpirationDate() != null && k.getExpirationDate().before(now))
			{
				result.addElement(k);
			}
		}
		return result;
	}

	/**
	 * Keys whose customer and product match (see EZCustomerDB.matches) and whose creation date
	 * lies between from and to, both days included; a null date leaves that side open.
	 */
	public Vector getMatchingEZKeys(String customer, String product, Date from, Date to) throws Exception
	{
		Vector rows = dbm.getMatchingRows(null);
		Vector result = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			EZLicenseKey k = (EZLicenseKey)rows.elementAt(i);
			if (EZCustomerDB.matches(customer, k.getCustomer()) && EZCustomerDB.matches(product, k.getProduct()) &&
				EZCustomerDB.inDays(k.getCreationDate(), from, to))
			{
				result.addElement(k);
			}
		}
		return result;
	}

	public void deleteRow(String keyId) throws Exception
	{
		dbm.deleteRow(keyId);
	}

	/**
	 * @return "User" (1), "Server" (2), or "unknown"
	 */
	public static String mapLicenseModelToString(int model)
	{
		return (model >= 1 && model <= MODELS.length) ? MODELS[model - 1] : "unknown";
	}

	/**
	 * @return the type's name within its model, or "unknown"
	 */
	public static String mapLicenseTypeToString(int model, int type)
	{
		if (model >= 1 && model <= TYPES.length && type >= 1 && type <= TYPES[model - 1].length)
		{
			return TYPES[model - 1][type - 1];
		}
		return "unknown";
	}

	public static int mapLicenseModelFromString(String name) throws Exception
	{
		for (int i = 0; i < MODELS.length; i++)
		{
			if (MODELS[i].equals(name))
			{
				return i + 1;
			}
		}
		throw new Exception("Unknown license model '" + name + "'");
	}

	/**
	 * @return the type code for a name of any model
	 */
	public static int mapLicenseTypeFromString(String name) throws Exception
	{
		for (int m = 0; m < TYPES.length; m++)
		{
			for (int i = 0; i < TYPES[m].length; i++)
			{
				if (TYPES[m][i].equals(name))
				{
					return i + 1;
				}
			}
		}
		throw new Exception("Unknown license type '" + name + "'");
	}
}
