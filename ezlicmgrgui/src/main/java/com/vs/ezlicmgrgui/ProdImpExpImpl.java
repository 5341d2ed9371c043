/*
 * Converts EZProduct records (name, two dates, options) to and from the text formats of the
 * import/export interface. XML and plain text can only be written, CSV and tab text can be both
 * written and read, and INI and KEY requests throw. CSV, tab and text rows all come from
 * createRecord, which takes a field delimiter and uses ':' between option parts; parseRecord
 * reverses the CSV and tab forms. Only XML and plain text have header and footer strings.
 */
package com.vs.ezlicmgrgui;

import com.vs.ezdbmgr.EZDBManager;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicdb.EZProductDB;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;

public class ProdImpExpImpl implements ImpExpInterface
    {
    /**
     * The XML header opens the product-list element that the XML footer closes, so exported
     * product elements sit inside one root.
     */
    public String getXmlHeader(Object exp) { return (
"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
"<product-list>"); }

    /**
     * CSV and tab return null instead of header or footer text.
     */
    public String getCsvHeader(Object exp) { return (null); }
    public String getTabHeader(Object exp) { return (null); }
    /**
     * The column titles follow createRecord's field order: name, creation date, modification date,
     * options.
     */
    public String getTxtHeader(Object exp) { return (
"Product-Name\tCreation-date\tModification-date\tOptions\n" +
"---------------------------------------------------------------------"); }

    public String getXmlFooter(Object exp) { return (
"</product-list>"); }

    public String getCsvFooter(Object exp) { return (null); }
    public String getTabFooter(Object exp) { return (null); }
    public String getTxtFooter(Object exp) { return (
"---------------------------------------------------------------------"); }

    /**
     * Export reads from a newly made product database's manager, while makeImportDbm opens one on
     * the chosen import file.
     */
    public EZDBManager makeDbm(Object master)
        { return (new EZProductDB().getDbm()); }

    /**
     * The client property under mediatorKey must hold a FilterProductsMediator; anything else raises
     * ClassCastException.
     */
    public JTable getUITable(
        Object master, JComponent uiComponent, String mediatorKey)
        throws Exception { return (
            ((FilterProductsMediator)uiComponent.getClientProperty(mediatorKey)).
                getProductsTable()); }

    public EZDBManager makeImportDbm(Object master, String importFilePath)
        { return (new EZProductDB(importFilePath, false).getDbm()); }

    /**
     * No setup or cleanup is done around a product table scan, and keys are used unchanged.
     */
    public void doTableScanPreamble(Object master) throws Exception {}
    public void doTableScanPostamble(Object master) throws Exception {}

    public String getRealKeyFromKey(Object master, String key)
        throws Exception { return (key); }

    /**
     * Builds one product element with the dates as year-month-day and the name escaped. It adds
     * one option child per entry, each on its own line indented two spaces, so two options give
     * four lines: the opening tag, two option tags and the closing tag.
     */
    public String createXmlRecord(Object master, Object rec)
        throws Exception
        {
        EZProduct p = (EZProduct)rec;

        String optionsString = "";

        Enumeration en = p.getOptionData().elements();

        while (en.hasMoreElements())
            {
            EZProduct.OptionDataHolder optionData =
                (EZProduct.OptionDataHolder)en.nextElement();
            optionsString +=
                "\n" +
                "  <option option-enabled=\"" +
                    optionData.getOptionEnabled() +
                "\" option-name=\"" +
                    ImpExpManager.escapeXml(optionData.getOptionName()) +
                "\" option-value=\"" +
                    ImpExpManager.escapeXml(optionData.getOptionValue()) +
                "\" />";
            }

        return(
            "<product create-date=\"" +
                new SimpleDateFormat("yyyy-MM-dd").format(p.getCreationDate()) +
                "\" mod-date=\"" +
                new SimpleDateFormat("yyyy-MM-dd").
                    format(p.getModificationDate()) +
                "\" product-name=\"" +
                ImpExpManager.escapeXml(p.getProductName()) +
                "\" >" +
                optionsString +
                "\n</product>");
        }

    /**
     * XML import of products is refused; only the CSV and tab paths reach parseRecord.
     */
    public Object parseXmlRecord(Object master, String recData)
        throws Exception
        { throw (new Exception("Internal error: cannot parse XML record")); }

    /**
     * CSV and tab differ only in the field delimiter; both use ':' inside the options field.
     */
    public String createCsvRecord(Object master, Object rec) throws Exception
        { return (this.createRecord(master, rec, ",", ":")); }

    public Object parseCsvRecord(Object master, String recData)
        throws Exception { return (this.parseRecord(master, recData, ",", ":")); }

    public String createIniRecord(Object master, Object rec)
        throws Exception
        { throw (new Exception("Internal error: cannot create INI record")); }

    public Object parseIniRecord(Object master, String str)
        throws Exception
        { throw (new Exception("Internal error: cannot parse INI record")); }

    public String createKeyRecord(Object master, Object rec)
        throws Exception
        { throw (new Exception("Internal error: cannot create KEY record")); }

    public Object parseKeyRecord(Object master, String str)
        throws Exception
        { throw (new Exception("Internal error: cannot parse KEY record")); }

    public String createTabRecord(Object master, Object rec) throws Exception
        { return (this.createRecord(master, rec, "\t", ":")); }

    public Object parseTabRecord(Object master, String recData)
        throws Exception
        { return (this.parseRecord(master, recData, "\t", ":")); }

    /**
     * Text export reuses the tab layout, but text rows cannot be read back, so an import has to
     * use CSV or tab.
     */
    public String createTxtRecord(Object master, Object rec) throws Exception
        { return (this.createRecord(master, rec, "\t", ":")); }

    public Object parseTxtRecord(Object master, String recData)
        throws Exception
        { throw (new Exception("Internal error: " +
              "trying to parse a text record")); }

    /**
     * Never asks for a record to be discarded, in either direction.
     */
    public boolean checkDiscardImportRecord(Object master, Object rec)
        throws Exception { return (false); }

    public boolean checkDiscardExportRecord(Object master, Object rec)
        throws Exception { return (false); }

    /**
     * Joins options as enabled:name:value triples, with the option delimiter also between triples,
     * so (true, A, 1) and (false, B, 2) give "true:A:1:false:B:2". The name and the whole options
     * string pass through fixString for the field delimiter; the dates are written as they are.
     * Option names and values are written raw, so they must not contain ':' if parseRecord is to
     * read them back.
     */
    private String createRecord(
        Object master, Object rec, String fieldDelimiter, String optionDelimiter)
        throws Exception
        {
        EZProduct p = (EZProduct)rec;

        String optionsString = "";

        boolean firstOptionData = true;

        Enumeration en = p.getOptionData().elements();

        while (en.hasMoreElements())
            {
            EZProduct.OptionDataHolder optionData =
                (EZProduct.OptionDataHolder)en.nextElement();
            if (firstOptionData)
                firstOptionData = false;
            else
                optionsString += optionDelimiter;
            optionsString +=
                optionData.getOptionEnabled() +
                optionDelimiter +
                optionData.getOptionName() +
                optionDelimiter +
                optionData.getOptionValue();
            }

        return(
            ImpExpManager.fixString(
                    p.getProductName(), fieldDelimiter) +
                fieldDelimiter +
                new SimpleDateFormat("yyyy-MM-dd").format(p.getCreationDate()) +
                fieldDelimiter +
                new SimpleDateFormat("yyyy-MM-dd").
                    format(p.getModificationDate()) +
                fieldDelimiter +
                ImpExpManager.fixString(optionsString, fieldDelimiter));
        }

    /**
     * Reads the four fields in createRecord's order and throws "Invalid record format" when any
     * field is missing; any tokens after the options field are not read.
     */
    private Object parseRecord(
        Object master, String recData, String fieldDelimiter, String optionDelimiter)
        throws Exception
        {
        EZProduct p = new EZProduct();

        ImpExpManager.FieldTokenizer st =
            new ImpExpManager.FieldTokenizer(recData, fieldDelimiter);

        if (st.hasMoreTokens())
            p.setProductName(ImpExpManager.unfixString(
                    st.nextToken(), fieldDelimiter));
        else
            throw (new Exception("Invalid record format"));

        // Dates must start with year-month-day; SimpleDateFormat throws ParseException when the
        // token does not.
        if (st.hasMoreTokens())
            p.setCreationDate(
                new SimpleDateFormat("yyyy-MM-dd").parse(st.nextToken()));
        else
            throw (new Exception("Invalid record format"));

        if (st.hasMoreTokens())
            p.setModificationDate(
                new SimpleDateFormat("yyyy-MM-dd").parse(st.nextToken()));
        else
            throw (new Exception("Invalid record format"));

        if (st.hasMoreTokens())
            recData = ImpExpManager.unfixString(st.nextToken(), fieldDelimiter);
        else
            throw (new Exception("Invalid record format"));

        // StringTokenizer skips empty tokens, so an empty options field yields no options. An
        // empty name or value shifts the triples instead: "true::1" reads name "1" and then throws
        // for the missing value.
        StringTokenizer stOptions =
            new StringTokenizer(recData, optionDelimiter);

        Vector optionData = new Vector();
        String optionElement = null;
        while (stOptions.hasMoreTokens())
            {
            EZProduct.OptionDataHolder thisOptionData =
                new EZProduct.OptionDataHolder();

            optionElement = stOptions.nextToken();
            // Only "true", in any letter case, makes the option enabled; any other text gives
            // false rather than an error.
            thisOptionData.setOptionEnabled(new Boolean(optionElement.trim()));
            if (stOptions.hasMoreTokens())
                thisOptionData.setOptionName(stOptions.nextToken());
            else
                throw (new Exception("Invalid record format"));
            if (stOptions.hasMoreTokens())
                thisOptionData.setOptionValue(stOptions.nextToken());
            else
                throw (new Exception("Invalid record format"));

            optionData.addElement(thisOptionData);
            }

        p.setOptionData(optionData);

        return (p);
        }
    }
