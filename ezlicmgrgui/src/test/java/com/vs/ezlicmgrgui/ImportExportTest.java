/*
 * Exports customers, products and keys through the console's actions into each file format, reads
 * the XML exports back, imports keys from delimited and XML files, and round-trips single
 * delimited records. install() gives every test a config and an installation record first. Each
 * export or import runs on the event thread while a Dialogs thread answers the file chooser with a
 * file and each following option pane with option 0; the texts of those panes hold the counts the
 * tests check.
 */
package com.vs.ezlicmgrgui;

import static org.junit.jupiter.api.Assertions.*;

import com.enode.xalt.DefaultTableModel;
import com.vs.ezlicdb.EZCustomer;
import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZLicenseKeyDB;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicdb.EZProductDB;
import com.vs.ezlicmgrgui.actions.CustomerCRUDAction;
import com.vs.ezlicmgrgui.actions.ManageKeysAction;
import com.vs.ezlicmgrgui.actions.ProductCRUDAction;
import com.vs.ezlicmgrgui.actions.UninstAction;
import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;
import com.vs.ezlicmgrgui.models.CustomersTableModel;
import com.vs.ezlicmgrgui.models.ProductsTableModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImportExportTest extends ConsoleTest {
	/**
	 * The actions get this event, whose source is the button; each test puts the mediator to work
	 * on into the button's "mediator" client property before exporting.
	 */
	JButton button = new JButton();
	ActionEvent event = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "");

	@BeforeEach
	void install() throws Exception {
		writeConfig("vendor");
		UninstAction.createInstallation(null, dir.getPath(), false);
	}

	/** A table of the model, with design-time columns, all rows selected. */
	static JTable table(DefaultTableModel model, int columns) {
		// Column i of the column model shows model column i; setColumnModel hands the model the
		// same column model, whose count ProductsTableModel.realize reads as its column count.
		DefaultTableColumnModel cm = new DefaultTableColumnModel();
		for (int i = 0; i < columns; i++)
			cm.addColumn(new TableColumn(i));
		JTable table = new JTable(model, cm);
		model.setColumnModel(cm);
		return table;
	}

	String export(Runnable action, String name) throws Exception {
		File file = new File(dir, "export/" + name);
		// The chooser gets the file and the following option pane option 0; the chooser adds
		// nothing to the texts, so the first text is the report, which must say the records were
		// exported.
		Dialogs d = new Dialogs(file, 0);
		onEdt(action);
		List texts = d.done();
		assertTrue(texts.get(0).toString().contains("exported"), texts.toString());
		return Files.readString(file.toPath());
	}

	static EZCustomer customer(String name) {
		EZCustomer c = new EZCustomer();
		c.setCustomerName(name);
		c.setCreationDate(new Date());
		c.setModificationDate(new Date());
		// Every field gets its own value so an export can be checked by searching its text for a
		// few of them.
		String[] v = {"1 Main St", "Suite 2", "Springfield", "IL", "62701", "US", "555-1234", "555-9999",
					  "http://acme.example", "info@acme.example", "c1", "c2", "c3", "c4", "Pat", "Sales", "Good customer"};
		c.setAddress1(v[0]); c.setAddress2(v[1]); c.setCity(v[2]); c.setState(v[3]); c.setZip(v[4]);
		c.setCountry(v[5]); c.setPhone(v[6]); c.setFax(v[7]); c.setURL(v[8]); c.setEMail(v[9]);
		c.setCustom1(v[10]); c.setCustom2(v[11]); c.setCustom3(v[12]); c.setCustom4(v[13]);
		c.setIsvName(v[14]); c.setIsvTitle(v[15]); c.setNotes(v[16]);
		EZCustomer.EZContactInfo ci = c.getContactInfo();
		ci.setFirstName("Ann"); ci.setLastName("Lee"); ci.setEMail("ann@acme.example"); ci.setAltEMail("a@acme.example");
		ci.setPhone("555-1"); ci.setAltPhone("555-2"); ci.setContact1("x1"); ci.setContact2("x2");
		ci.setContact3("x3"); ci.setContact4("x4");
		return c;
	}

	/**
	 * Product, customer and options are fixed; the id, creator, published flag and key text vary
	 * to make the duplicate, new and unpublished cases of the import.
	 */
	static EZLicenseKey key(String id, String creator, boolean published, String licenseKey) {
		EZLicenseKey k = new EZLicenseKey();
		k.setId(id);
		k.setCreationDate(new Date());
		k.setCreator(creator);
		k.setProduct("Widget");
		k.setCustomer("Acme");
		k.setLicenseModel(1);
		k.setLicenseType(2);
		k.setOptions("edition=pro");
		k.setPublished(Boolean.valueOf(published));
		k.setLicenseKey(licenseKey);
		return k;
	}

	@Test
	void customersAndProductsExportToFourFormats() throws Exception {
		EZCustomer acme = customer("Acme Inc");
		// Ampersands, angle brackets and quotes test that the XML export escapes text and the
		// read-back restores it.
		acme.setCustom1("R&D <\"east\">");
		acme.setNotes("Good customer & <friend>");
		new EZCustomerDB().insertRow(acme, true);
		FilterCustomersMediator customers = new FilterCustomersMediator();
		customers.setCustomersTable(table(new CustomersTableModel(), 6));
		((CustomersTableModel) customers.getCustomersTable().getModel()).addData(new EZCustomerDB().findRow("Acme Inc"));

		EZProduct product = new EZProduct();
		product.setProductName("Widget");
		product.setCreationDate(new Date());
		product.setModificationDate(new Date());
		EZProduct.OptionDataHolder option = new EZProduct.OptionDataHolder();
		option.setOptionEnabled(Boolean.TRUE);
		option.setOptionName("edition");
		option.setOptionValue("standard & <\"pro\">");
		product.getOptionData().addElement(option);
		new EZProductDB().insertRow(product, true);
		FilterProductsMediator products = new FilterProductsMediator();
		products.setProductsTable(table(new ProductsTableModel(), 1));
		((ProductsTableModel) products.getProductsTable().getModel()).addRow(new Object[] {"Widget"});

		String[] formats = {"xml", "csv", "tab", "txt"};
		for (int i = 0; i < formats.length; i++) {
			// Customers and products share one button, so the mediator is put back and the rows
			// selected again before every export.
			button.putClientProperty("mediator", customers);
			customers.getCustomersTable().selectAll();
			String text = export(new Runnable() { public void run() { new CustomerCRUDAction().export(event); } }, "c." + formats[i]);
			assertTrue(text.contains("Acme Inc") && text.contains("Springfield") && text.contains("Good customer"), text);

			button.putClientProperty("mediator", products);
			products.getProductsTable().selectAll();
			text = export(new Runnable() { public void run() { new ProductCRUDAction().export(event); } }, "p." + formats[i]);
			assertTrue(text.contains("Widget") && text.contains("edition"), text);
		}
		// the XML exports read back through the persistence layer
		EZCustomer back = (EZCustomer) new EZCustomerDB(new File(dir, "export/c.xml").getPath(), false).getDbm().getMatchingRows(null).get(0);
		assertEquals("Ann", back.getContactInfo().getFirstName());
		assertEquals("R&D <\"east\">", back.getCustom1());
		assertEquals("Good customer & <friend>", back.getNotes());
		EZProduct p = (EZProduct) new EZProductDB(new File(dir, "export/p.xml").getPath(), false).getDbm().getMatchingRows(null).get(0);
		assertEquals("standard & <\"pro\">", ((EZProduct.OptionDataHolder) p.getOptionData().get(0)).getOptionValue());
	}

	@Test
	void keysExportToSixFormatsAndImportBack() throws Exception {
		EZLicenseKeyDB db = new EZLicenseKeyDB();
		// K1 is published and K2 is not; with Boolean.FALSE and "unpublished" passed to
		// exportRecords, every format reports one record and holds only K1's key text.
		db.getDbm().insertOrReplaceRow(key("K1", "vendor", true, "S0VZMQ=="), true, false);
		db.getDbm().insertOrReplaceRow(key("K2", "vendor", false, "S0VZMg=="), true, false);
		FilterKeysMediator keys = new FilterKeysMediator();
		keys.setActiveKeysTable(table(new ActiveKeysTableModel(), 8));
		ActiveKeysTableModel model = (ActiveKeysTableModel) keys.getActiveKeysTable().getModel();
		model.addData((EZLicenseKey) db.getDbm().findRow("K1"));
		model.addData((EZLicenseKey) db.getDbm().findRow("K2"));
		button.putClientProperty("mediator", keys);

		String[] formats = {"xml", "csv", "tab", "txt", "ini", "key"};
		for (int i = 0; i < formats.length; i++) {
			keys.getActiveKeysTable().selectAll();
			File file = new File(dir, "export/k." + formats[i]);
			Dialogs d = new Dialogs(file, 0);
			onEdt(() -> UIImportExport.exportRecords(Boolean.FALSE, event, new KeyImpExpImpl(), "mediator", "unpublished"));
			assertTrue(d.done().get(0).toString().contains("1 record(s) exported"));
			String text = Files.readString(file.toPath());
			assertTrue(text.contains("S0VZMQ==") && !text.contains("S0VZMg=="), formats[i] + ": " + text);
		}

		// imported back by someone else: K1 is there already, K3 is new, K4 unpublished, one line unreadable
		db.deleteRow("K2");
		KeyImpExpImpl impl = new KeyImpExpImpl();
		// K1 already exists with creator vendor, K3 is new with escapable characters in its
		// options, K4 is unpublished, and the delimited files end with a line that is not a key.
		EZLicenseKey[] others = {key("K1", "other", true, "S0VZMQ=="), key("K3", "other", true, "S0VZMw=="),
								 key("K4", "other", false, "S0VZNA==")};
		others[1].setOptions("edition=R&D <\"east\">");
		PrintStream csv = new PrintStream(new File(dir, "export/in.csv"));
		PrintStream tab = new PrintStream(new File(dir, "export/in.tab"));
		PrintStream xml = new PrintStream(new File(dir, "export/in.xml"));
		// Each input is written with the exporter's own header, record and footer methods, so it
		// is in the form the import reads.
		xml.println(impl.getXmlHeader(null));
		for (int i = 0; i < others.length; i++) {
			csv.println(impl.createCsvRecord(null, others[i]));
			tab.println(impl.createTabRecord(null, others[i]));
			xml.println(impl.createXmlRecord(null, others[i]));
		}
		csv.println("not,a,key");
		tab.println("not\ta\tkey");
		xml.println(impl.getXmlFooter(null));
		csv.close();
		tab.close();
		xml.close();
		String[] inputs = {"in.csv", "in.tab", "in.xml"};
		for (int i = 0; i < inputs.length; i++) {
			// K3 is deleted first so each input imports it anew.
			db.deleteRow("K3");
			boolean delimited = !inputs[i].endsWith("xml");
			// Delimited inputs raise one more option pane than XML, so the report is the third
			// text for them and the second for XML.
			Dialogs d = delimited ? new Dialogs(new File(dir, "export/" + inputs[i]), 0, 0, 0)
							 : new Dialogs(new File(dir, "export/" + inputs[i]), 0, 0);
			onEdt(() -> new ManageKeysAction().importKeys(event));
			String report = d.done().get(delimited ? 2 : 1).toString();
			// Of the three keys, K3 counts as imported, K1 as a duplicate and K4 as discarded;
			// only the delimited files have the unreadable line.
			assertTrue(report.contains("1 imported") && report.contains("1 duplicate(s)") &&
					   report.contains((delimited ? 1 : 0) + " unreadable") && report.contains("1 discarded"), report);
			assertEquals("other", ((EZLicenseKey) db.getDbm().findRow("K3")).getCreator());
			assertEquals("edition=R&D <\"east\">", ((EZLicenseKey) db.getDbm().findRow("K3")).getOptions());
			// The duplicate does not replace the stored K1, which keeps its creator, and the
			// discarded K4 is not stored.
			assertEquals("vendor", ((EZLicenseKey) db.getDbm().findRow("K1")).getCreator());
			assertNull(db.getDbm().findRow("K4"));
		}
		// The CSV import leaves files with .dsc and .bad suffixes beside its input.
		assertTrue(new File(dir, "export/in.csv.dsc").exists() && new File(dir, "export/in.csv.bad").exists());
	}

	@Test
	void delimitedRecordsKeepNullAndEmptyFields() throws Exception {
		EZCustomer c = customer("Acme Inc");
		// A null country and first name and an empty custom1 must come back as null and empty,
		// kept apart, with the fields after them unshifted.
		c.setCountry(null);
		c.getContactInfo().setFirstName(null);
		c.setCustom1("");
		CustImpExpImpl customers = new CustImpExpImpl();
		EZCustomer[] back = {(EZCustomer) customers.parseCsvRecord(null, customers.createCsvRecord(null, c)),
							 (EZCustomer) customers.parseTabRecord(null, customers.createTabRecord(null, c))};
		for (int i = 0; i < back.length; i++) {
			assertNull(back[i].getCountry());
			assertNull(back[i].getContactInfo().getFirstName());
			assertEquals("", back[i].getCustom1());
			assertEquals("c2", back[i].getCustom2());
			assertEquals("Good customer", back[i].getNotes());
		}

		EZProduct product = new EZProduct();
		product.setProductName("Widget");
		product.setCreationDate(new Date());
		product.setModificationDate(new Date());
		ProdImpExpImpl products = new ProdImpExpImpl();
		// A product with no options still round-trips its name through CSV.
		assertEquals("Widget", ((EZProduct) products.parseCsvRecord(null, products.createCsvRecord(null, product))).getProductName());

		EZLicenseKey k = key("K1", "vendor", true, "S0VZMQ==");
		// An empty options field between others must parse back as empty, with the key text after
		// it intact.
		k.setOptions("");
		KeyImpExpImpl keys = new KeyImpExpImpl();
		EZLicenseKey kBack = (EZLicenseKey) keys.parseCsvRecord(null, keys.createCsvRecord(null, k));
		assertEquals("", kBack.getOptions());
		assertEquals("S0VZMQ==", kBack.getLicenseKey());
	}
}
