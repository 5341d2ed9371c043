/*
 * Converts license key records to and from text for the import/export framework, writing each key
 * as an XML element, a comma- or tab-delimited line, a bare key, an INI assignment or a readable
 * text block. Only the two delimited forms can be read back; the XML, key, INI and text parsers
 * always throw. A Boolean format reference selects a partial format that leaves out the creator
 * and published fields; null means the full format. Export reads from the default key database and
 * keeps only published keys. Import opens a database at a given file and drops keys that are
 * unpublished, expired or possibly duplicated, judged against the user name and last-use date from
 * the VendorLicense configuration.
 */
package com.vs.ezlicmgrgui;

import com.vs.ezdbmgr.EZDBManager;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZLicenseKeyDB;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;

public class KeyImpExpImpl implements ImpExpInterface
{
	////////////////////////////////////////////////////////////////////////////
	// INTERFACE METHODS
	////////////////////////////////////////////////////////////////////////////

	public String getXmlHeader(Object ref)
	{
		// Opens the key-list root element that getXmlFooter closes; each createXmlRecord result is
		// one key element placed between them.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<key-list>";
	}

	public String getCsvHeader(Object ref)
	{
		// CSV, tab, key and INI output get no header or footer text from this class; only XML and
		// text formats supply them.
		return null;
	}
	
	public String getTabHeader(Object ref)
	{
		return null;
	}
	
	public String getKeyHeader(Object ref)
	{
		return null;
	}
	
	public String getIniHeader(Object ref)
	{
		return null;
	}
	
	public String getTxtHeader(Object ref)
	{
		// The text header and footer use matching dash rules around the createTxtRecord blocks.
		return "License Key List:\n-----------------\n";
	}


	public String getXmlFooter(Object ref)
	{
		return "</key-list>";
	}
	
	public String getCsvFooter(Object ref)
	{
		return null;
	}

	public String getTabFooter(Object ref)
	{
		return null;
	}

	public String getKeyFooter(Object ref)
	{
		return null;
	}

	public String getIniFooter(Object ref)
	{
		return null;
	}

	public String getTxtFooter(Object ref)
	{
		return "-----------------";
	}

	
	public EZDBManager makeDbm(Object ref) 
	{
		// Export works on the default license key database, while makeImportDbm opens one at a
		// chosen file path.
		return new EZLicenseKeyDB().getDbm();
	}

	
	public JTable getUITable(Object ref, JComponent tabComp, String filterMediatorPropertyKey) throws Exception 
	{
		// The mediator is stored as a client property of the tab component under the given key. If
		// the property is missing, the call on med throws NullPointerException; if it holds
		// another type, the cast throws ClassCastException.
		FilterKeysMediator med=(FilterKeysMediator)tabComp.getClientProperty(filterMediatorPropertyKey);
		return med.getActiveKeysTable();
	}
	
	
	public EZDBManager makeImportDbm(Object ref, String filePath) 
	{
		return new EZLicenseKeyDB(filePath, false).getDbm();
	}
	
	
	/**
	 * Key scans need no setup or teardown, so this hook and doTableScanPostamble are empty.
	 */
	public void doTableScanPreamble(Object ref) throws Exception
	{
	}


	public void doTableScanPostamble(Object ref) throws Exception
	{
	}


	public String getRealKeyFromKey(Object ref, String licKey) throws Exception 
	{
		// no change, the key is already the real key
		return licKey;
	}
	
	
	public String createXmlRecord(Object fmtRef, Object dbRecord) throws Exception
	{
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;
		
		// fmtRef is a Boolean
		boolean partialFmt=(fmtRef==null) ? false : ((Boolean)fmtRef).booleanValue();

		// Each attribute segment begins with the closing quote of the previous value, so the
		// creator segment both closes creation-date and opens creator. Expiration, quota, usage
		// limit, options and published appear only when defined, and the license key itself is the
		// element text. Example: a partial-format key with no expiration, quota, usage or options
		// yields only id, creation-date, product, customer, license-model and license-type. The
		// type name is resolved together with the license model.
		return "<key id=\"" + ImpExpManager.escapeXml(keyRef.getId()) + "\" creation-date=\"" + (new SimpleDateFormat("yyyy-MM-dd")).format(keyRef.getCreationDate()) +
					(partialFmt ? "" : "\" creator=\"" + ImpExpManager.escapeXml(keyRef.getCreator())) +
				"\" product=\"" + ImpExpManager.escapeXml(keyRef.getProduct()) + "\" customer=\"" + ImpExpManager.escapeXml(keyRef.getCustomer()) + 
				"\" license-model=\"" + EZLicenseKeyDB.mapLicenseModelToString(keyRef.getLicenseModel()) + 
				"\" license-type=\"" + EZLicenseKeyDB.mapLicenseTypeToString(keyRef.getLicenseModel(), keyRef.getLicenseType()) + "\"" +
				(!keyRef.expirationDateIsDefined() ? "" : " expiration-date=\"" + (new SimpleDateFormat("yyyy-MM-dd")).format(keyRef.getExpirationDate()) + "\"") +
				(!keyRef.quotaIsDefined() ? "" : " quota=\"" + keyRef.getQuota() + "\"") +
				(!keyRef.usageIsDefined() ? "" : " usage-limit=\"" + keyRef.getUsage() + "\"") +
				(keyRef.getOptions()==null ? "" : " options=\"" + ImpExpManager.escapeXml(keyRef.getOptions()) + "\"") +
				(partialFmt || !keyRef.publishedIsDefined() ? "" : " published=\"" + keyRef.getPublished() + "\"") +
				">\n" + keyRef.getLicenseKey() + "\n</key>";
	}

	/**
	 * Importing this format, or the key, INI and text formats, always fails with an exception, so
	 * only CSV and tab files can be imported.
	 */
	public Object parseXmlRecord(Object fmtRef, String xmlFragment) throws Exception
	{
		// not implemented
		throw new Exception("Internal error: cannot parse XML record");
	}

	public String createCsvRecord(Object fmtRef, Object dbRecord) throws Exception
	{
		// CSV and tab records share one layout and differ only in the delimiter passed on.
		return createDelimitedRecord(fmtRef, dbRecord, ",");
	}

	public Object parseCsvRecord(Object fmtRef, String txt) throws Exception
	{
		return parseDelimitedRecord(fmtRef, txt, ",");
	}

	public String createTabRecord(Object fmtRef, Object dbRecord) throws Exception
	{
		return createDelimitedRecord(fmtRef, dbRecord, "\t");
	}

	public Object parseTabRecord(Object fmtRef, String txt) throws Exception
	{
		return parseDelimitedRecord(fmtRef, txt, "\t");
	}

	public String createKeyRecord(Object fmtRef, Object dbRecord) throws Exception
	{
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;
		
		// Writes only the raw license key, with no id or other fields, so this format cannot be
		// read back.
		return keyRef.getLicenseKey();
	}

	public Object parseKeyRecord(Object fmtRef, String txt) throws Exception
	{
		// not implemented
		throw new Exception("Internal error: trying to parse a 'key' record");
	}

	public String createIniRecord(Object fmtRef, Object dbRecord) throws Exception
	{
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;
		
		// Emits one licenseKey= line per record.
		return "licenseKey=" + keyRef.getLicenseKey();
	}

	public Object parseIniRecord(Object fmtRef, String txt) throws Exception
	{
		// not implemented
		throw new Exception("Internal error: trying to parse an 'ini' record");
	}

	public String createTxtRecord(Object fmtRef, Object dbRecord) throws Exception
	{
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;
		
		// fmtRef is a Boolean
		boolean partialFmt=(fmtRef==null) ? false : ((Boolean)fmtRef).booleanValue();
		
		// Follows the same field rules as the XML form: creator and published are skipped in
		// partial format, and optional fields appear only when defined. Values are written as they
		// are, without escaping.
		return "\nKey Id: " + keyRef.getId() + "\n-----------------------------------" +
				"\n\tCreation Date:\t" + (new SimpleDateFormat("yyyy-MM-dd")).format(keyRef.getCreationDate()) +
				(partialFmt ? "" : "\n\tCreator:\t" + keyRef.getCreator()) +
				"\n\tProduct:\t" + keyRef.getProduct() + "\n\tCustomer:\t" + keyRef.getCustomer() + 
				"\n\tLicense Model:\t" + EZLicenseKeyDB.mapLicenseModelToString(keyRef.getLicenseModel()) + 
				"\n\tLicense Type:\t" + EZLicenseKeyDB.mapLicenseTypeToString(keyRef.getLicenseModel(), keyRef.getLicenseType()) +
				(!keyRef.expirationDateIsDefined() ? "" : "\n\tExpiration Date:\t" + (new SimpleDateFormat("yyyy-MM-dd")).format(keyRef.getExpirationDate())) +
				(!keyRef.quotaIsDefined() ? "" : "\n\tMetered Quota:\t" + keyRef.getQuota()) +
				(!keyRef.usageIsDefined() ? "" : "\n\tConcurrent Limit:\t" + keyRef.getUsage()) +
				(keyRef.getOptions()==null ? "" : "\n\tOptions:\t" + keyRef.getOptions()) +
				(partialFmt || !keyRef.publishedIsDefined() ? "" : "\n\tPublished:\t" + keyRef.getPublished()) +
				"\n\tLicense key:\n" + keyRef.getLicenseKey() + "\n";
	}

	public Object parseTxtRecord(Object fmtRef, String txt) throws Exception
	{
		// not implemented
		throw new Exception("Internal error: trying to parse a text record");
	}
	
	
	/**
	 * A key is discarded if it is unpublished, or if it has an expiration date and the current
	 * time is strictly after it; a null expiration date never counts as expired.
	 */
	public boolean checkDiscardImportRecord(Object fmtRef, Object dbRecord) throws Exception 
	{
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;
		
		// unpublished or expired records are not imported
		if ((!keyRef.getPublished()) || ((keyRef.getExpirationDate()!=null) && ((new Date()).after(keyRef.getExpirationDate())))) return true;
		
		// is there a possible conflict?
		if (keyRef.getCreator().equalsIgnoreCase(VendorLicense.getConfig().getUserName())) 
		{
			// created by this user since the last use: may be a duplicate
			boolean possibleConflict=!keyRef.getCreationDate().before(VendorLicense.getConfig().getLastUseDate());
			
			// A key whose creator matches the configured user name, ignoring case, is skipped when
			// it was created on or after the last-use date. Example: a key created at the same
			// instant as the last-use date is not before it, so it is skipped; one created a
			// moment earlier is imported.
			if (possibleConflict)
			{
				return true;	// skip this key
			}
		}

		return false;
	}
	
	
	/**
	 * Export keeps only published keys; unlike import, expiry is not checked.
	 */
	public boolean checkDiscardExportRecord(Object fmtRef, Object dbRecord) throws Exception 
	{
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;
		
		// unpublished records are not exported
		return !keyRef.getPublished();
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// UTILITY METHODS
	////////////////////////////////////////////////////////////////////////////
	
	private String createDelimitedRecord(Object fmtRef, Object dbRecord, String delimiter) throws Exception 
	{
		// fmtRef is a Boolean
		boolean partialFmt=(fmtRef==null) ? false : ((Boolean)fmtRef).booleanValue();
		
		// dbRecord is a EZLicenseKey;
		EZLicenseKey keyRef=(EZLicenseKey)dbRecord;

		// Full format writes 13 fields: id, creation date, creator, product, customer, model,
		// type, expiration, quota, usage, options, published and key. Partial format drops creator
		// and published, leaving 11. Undefined optional values are written as [NULL]. Creator,
		// product, customer and options go through fixString with the delimiter, but id and key do
		// not.
		return keyRef.getId() + delimiter + 
				(new SimpleDateFormat("yyyy-MM-dd")).format(keyRef.getCreationDate()) + delimiter + 
				(partialFmt ? "" : ImpExpManager.fixString(keyRef.getCreator(), delimiter) + delimiter) + 
				ImpExpManager.fixString(keyRef.getProduct(), delimiter) + delimiter + 
				ImpExpManager.fixString(keyRef.getCustomer(), delimiter) + delimiter + 
				EZLicenseKeyDB.mapLicenseModelToString(keyRef.getLicenseModel()) + delimiter + 
				EZLicenseKeyDB.mapLicenseTypeToString(keyRef.getLicenseModel(), keyRef.getLicenseType()) + delimiter + 
				(keyRef.expirationDateIsDefined() ? 
						((new SimpleDateFormat("yyyy-MM-dd")).format(keyRef.getExpirationDate())) : "[NULL]") + delimiter + 
				(keyRef.quotaIsDefined() ? (keyRef.getQuota() + "") : "[NULL]") + delimiter + 
				(keyRef.usageIsDefined() ? (keyRef.getUsage() + "") : "[NULL]") + delimiter + 
				(keyRef.getOptions()==null ? "[NULL]" : ImpExpManager.fixString(keyRef.getOptions(), delimiter)) + delimiter + 
				(partialFmt ? "" : ((keyRef.publishedIsDefined() ? (keyRef.getPublished() + "") : "[NULL]") + delimiter)) +
				keyRef.getLicenseKey();
	}

	private Object parseDelimitedRecord(Object fmtRef, String txt, String delimiter) throws Exception 
	{
		EZLicenseKey keyRef=new EZLicenseKey();
		// An empty field between adjacent delimiters is read as an empty token, so the positions
		// line up.
		ImpExpManager.FieldTokenizer tok=new ImpExpManager.FieldTokenizer(txt, delimiter);
		
		// Key id 
		String val=null;
		
		// Tokens are read in the fixed full-format order of createDelimitedRecord, so 13 are
		// needed. Fewer throws "Invalid record format", and any tokens after the key are ignored.
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		keyRef.setId(tok.nextToken());
		
		// 'creation date' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		// A malformed date makes SimpleDateFormat.parse throw ParseException, which ends the parse
		// of this record.
		keyRef.setCreationDate((new SimpleDateFormat("yyyy-MM-dd")).parse(val));
		
		// 'creator' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		keyRef.setCreator(val);
		
		// 'product' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		keyRef.setProduct(val);
		
		// 'customer' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		keyRef.setCustomer(val);
		
		// 'license model' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		keyRef.setLicenseModel(EZLicenseKeyDB.mapLicenseModelFromString(val));
		
		// 'license type' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		// The type is mapped from its string alone, unlike mapLicenseTypeToString, which also
		// takes the model.
		keyRef.setLicenseType(EZLicenseKeyDB.mapLicenseTypeFromString(val));
		
		// 'expiration date' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		// A [NULL] token leaves the setter uncalled, so the field keeps whatever a new
		// EZLicenseKey holds.
		if (!val.equals("[NULL]")) keyRef.setExpirationDate((new SimpleDateFormat("yyyy-MM-dd")).parse(val));
		
		// 'quota' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		// Long.parseLong throws NumberFormatException for any value that is neither numeric nor
		// [NULL].
		if (!val.equals("[NULL]")) keyRef.setQuota(Long.parseLong(val));
		
		// 'usage' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		if (!val.equals("[NULL]")) keyRef.setUsage(Long.parseLong(val));
		
		// 'options' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		if (!val.equals("[NULL]")) keyRef.setOptions(val);
		
		// 'published' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		// new Boolean(String) yields true only for "true" in any letter case; any other text
		// becomes false.
		if (!val.equals("[NULL]")) keyRef.setPublished(new Boolean(val.trim()));
		
		// 'key' field
		if (!tok.hasMoreTokens()) throw new Exception("Invalid record format");
		val=tok.nextToken();
		// The key is taken as the thirteenth token as it stands, with no trimming.
		keyRef.setLicenseKey(val);
		
		// No checks beyond the token count and value parsing are made here.
		return keyRef;
		
	}

}
