package com.vs.ezlicmgrgui;

import com.vs.ezdbmgr.EZDBManager;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Callbacks through which ImpExpManager imports and exports one kind of record. ctx is the
 * context object given to the ImpExpManager.
 */
public interface ImpExpInterface {

	// Header and footer lines of each format; null means none.
	public String getXmlHeader(Object ctx);
	public String getCsvHeader(Object ctx);
	public String getTabHeader(Object ctx);
	public String getTxtHeader(Object ctx);
	public String getXmlFooter(Object ctx);
	public String getCsvFooter(Object ctx);
	public String getTabFooter(Object ctx);
	public String getTxtFooter(Object ctx);

	// The database the records come from or go to
	public EZDBManager makeDbm(Object ctx);

	// The table of the component's mediator, kept under the given client property
	public JTable getUITable(Object ctx, JComponent tabComp, String filterMediatorPropertyKey) throws Exception;

	// A database read from an XML file to import
	public EZDBManager makeImportDbm(Object ctx, String filePath);

	public void doTableScanPreamble(Object ctx) throws Exception;
	public void doTableScanPostamble(Object ctx) throws Exception;

	// The database key of a table id
	public String getRealKeyFromKey(Object ctx, String key) throws Exception;

	public String createXmlRecord(Object ctx, Object dbRecord) throws Exception;
	public String createCsvRecord(Object ctx, Object dbRecord) throws Exception;
	public String createTabRecord(Object ctx, Object dbRecord) throws Exception;
	public String createTxtRecord(Object ctx, Object dbRecord) throws Exception;
	public String createIniRecord(Object ctx, Object dbRecord) throws Exception;
	public String createKeyRecord(Object ctx, Object dbRecord) throws Exception;

	public Object parseXmlRecord(Object ctx, String record) throws Exception;
	public Object parseCsvRecord(Object ctx, String record) throws Exception;
	public Object parseTabRecord(Object ctx, String record) throws Exception;
	public Object parseTxtRecord(Object ctx, String record) throws Exception;
	public Object parseIniRecord(Object ctx, String record) throws Exception;
	public Object parseKeyRecord(Object ctx, String record) throws Exception;

	// true when the record is to be left out
	public boolean checkDiscardImportRecord(Object ctx, Object record) throws Exception;
	public boolean checkDiscardExportRecord(Object ctx, Object record) throws Exception;
}
