/*
 * Drives the Manage Keys screen and the console's key buttons against a fresh installation that
 * holds two stored keys. It checks filter counts, actions that depend on the selection,
 * publishing, export, delete, import, Generate and Clear. Before each test, installWithTwoKeys
 * writes the configuration, creates the installation, stores K1 and K2 and loads the manageKeys
 * screen, and only then fetches the shared keysMediator. Tests act on the GUI through the
 * inherited type, click and field helpers. They read results both from the mediator's tables and
 * from the key database through db.getDbm().
 */
package com.vs.ezlicmgrgui;

import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZLicenseKeyDB;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicdb.EZProductDB;
import com.vs.ezlicmgrgui.actions.UninstAction;
import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The key handlers of Manage Keys and of the console. */
class KeysTest extends ConsoleTest {
	/**
	 * Key database opened after the installation exists; tests read rows back through getDbm() to
	 * check what the GUI stored, changed or removed.
	 */
	EZLicenseKeyDB db;
	/**
	 * Mediator shared by the Manage Keys screen; its tables and toggles are read directly to check
	 * what a find or an action left on screen.
	 */
	FilterKeysMediator keys;
	JDialog manage;

	@BeforeEach
	void installWithTwoKeys() throws Exception {
		writeConfig("vendor");
		UninstAction.createInstallation(null, dir.getPath(), false);
		db = new EZLicenseKeyDB();
		// Ten days ahead, 10 × 24 × 3600 × 1000 = 864,000,000 ms, which falls inside the 30-day
		// expiry window tested in findByEachFilter.
		Date soon = new Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000);
		// K1 is published, created 2026-01-05, expires soon and has quota 50. K2 is unpublished,
		// created 2026-03-01, never expires and has quota 500. Each filter below therefore keeps
		// exactly one of them.
		add("K1", "Acme Inc", "Widget", "2026-01-05", true, soon, 50);
		add("K2", "Beta LLC", "Gadget", "2026-03-01", false, null, 500);
		// The screen is loaded before the shared mediator is fetched, so the mediator the tests
		// query is the one that screen uses.
		manage = ScreensTest.screen("manageKeys");
		keys = (FilterKeysMediator) ScreensTest.shared("keysMediator", FilterKeysMediator.class);
	}

	void add(String id, String customer, String product, String created, boolean published, Date expires, long quota) throws Exception {
		// Model, type and options are fixed for both keys, so the filters and exports only see
		// differences in id, customer, product, dates, publication and quota.
		EZLicenseKey k = new EZLicenseKey();
		k.setId(id);
		k.setCreationDate(new SimpleDateFormat("yyyy-MM-dd").parse(created));
		k.setCreator("vendor");
		k.setCustomer(customer);
		k.setProduct(product);
		k.setLicenseModel(1);
		k.setLicenseType(2);
		k.setPublished(Boolean.valueOf(published));
		if (expires != null)
			k.setExpirationDate(expires);
		k.setQuota(quota);
		k.setOptions("edition=pro");
		// The key text is built from a colon-separated field list whose exp field is present only
		// when an expiry is given. The key text therefore carries the same customer, product, host
		// h1 and quota as the row.
		k.setLicenseKey(userKey("who=vendor:when=" + created + ":ts=1:cust=" + customer + ":prod=" + product + ":hst=h1:qta=" + quota +
			(expires == null ? "" : ":exp=" + new SimpleDateFormat("yyyy-MM-dd").format(expires))));
		db.getDbm().insertOrReplaceRow(k, true, false);
	}

	/** Finds with the filter label set to the value, the others empty. */
	int find(String label, String value) {
		// Every label is written on each call, and the ones not chosen are cleared, so no filter
		// value from an earlier find carries over.
		String[] labels = {"Customer:", "Product:", "Created from:", "to:", "Expiring within (days):", "Quota at most:"};
		for (int i = 0; i < labels.length; i++)
			type(manage, labels[i], labels[i].equals(label) ? value : "");
		click(manage, "Find");
		// The count comes from the screen's Records found field, not from the table's row count.
		return Integer.parseInt(field(manage, "Records found:").getText());
	}

	@Test
	void findByEachFilter() throws Exception {
		// With every filter empty both keys match, so at this point both published and unpublished
		// keys are listed.
		assertEquals(2, find("", ""));
		// Matching ignores case and accepts part of a name: lower-case acme finds K1's customer,
		// which is shown in column 4.
		assertEquals(1, find("Customer:", "acme"));
		assertEquals("Acme Inc", keys.getActiveKeysTable().getValueAt(0, 4));
		// A quoted value must match a whole customer name.
		assertEquals(1, find("Customer:", "\"Beta LLC\""));
		assertEquals(1, find("Product:", "Gadget"));
		// From 2026-02-01 keeps only K2, created 2026-03-01. To 2026-01-05 keeps only K1, so the
		// upper bound includes its own day.
		assertEquals(1, find("Created from:", "2026-02-01"));
		assertEquals(1, find("to:", "2026-01-05"));
		// Only K1 expires within 30 days; K2 has no expiry date at all.
		assertEquals(1, find("Expiring within (days):", "30"));
		// At most 100 keeps K1 with 50 and drops K2 with 500.
		assertEquals(1, find("Quota at most:", "100"));
		// With the published-keys toggle off, only unpublished K2 remains. The toggle is turned
		// back on afterwards so later finds list both keys again.
		keys.getGetPublishedKeysToggle().setSelected(false);
		assertEquals(1, find("", ""));
		assertEquals("K2", keys.getActiveKeysTable().getValueAt(0, 0));
		keys.getGetPublishedKeysToggle().setSelected(true);
		Dialogs d = new Dialogs(0);
		// A quoted part of a name matches nothing, because quotes ask for the whole name; the find
		// runs inside a Dialogs script.
		assertEquals(0, find("Customer:", "\"Acme\""));
		d.done();

		// a date must be a real day, with nothing after it
		JTextComponent from = field(manage, "Created from:");
		String[] wrong = {"2026-13-45", "2026-01-05x"};
		for (int i = 0; i < wrong.length; i++) {
			type(manage, "Created from:", wrong[i]);
			final boolean[] valid = {true};
			d = new Dialogs(0);
			// The verifier runs on the event thread, and its answer leaves the lambda through a
			// one-element array because captured locals must be effectively final.
			onEdt(() -> valid[0] = from.getInputVerifier().verify(from));
			d.done();
			assertFalse(valid[0], wrong[i]);
		}
	}

	@Test
	void manageKeysOfACustomerAndOfAProduct() throws Exception {
		// A customer named like K1's customer, so that the first row of Manage Customers is that
		// customer.
		new EZCustomerDB().insertRow(ImportExportTest.customer("Acme Inc"), true);
		JDialog customers = ScreensTest.screen("manageCustomers");
		click(customers, "Find");
		((FilterCustomersMediator) ScreensTest.shared("customersMediator", FilterCustomersMediator.class)).getCustomersTable().setRowSelectionInterval(0, 0);
		// after Export Keys, Manage Keys of a customer manages again
		Dialogs d = new Dialogs((Dialogs.Screen) k -> click(k, "Close"));
		// Export Keys opens the keys screen in export mode, and the script closes it at once. The
		// later Manage Keys must still allow Delete, which shows the mode was reset.
		click(ScreensTest.console(), "Export Keys...");
		d.done();
		d = new Dialogs((Dialogs.Screen) k -> {
			// Manage Keys for the selected customer lists only that customer's key, K1.
			assertEquals(1, keys.getActiveKeysTable().getRowCount());
			assertEquals("K1", keys.getActiveKeysTable().getValueAt(0, 0));
			keys.getActiveKeysTable().setRowSelectionInterval(0, 0);
			assertTrue(button(k, "Delete").isEnabled());
			click(k, "Close");
		});
		click(customers, "Manage Keys...");
		d.done();

		// A product named like K2's product, so Manage Keys of it must list only K2.
		EZProduct gadget = new EZProduct();
		gadget.setProductName("Gadget");
		gadget.setCreationDate(new Date());
		gadget.setModificationDate(new Date());
		new EZProductDB().insertRow(gadget, true);
		JDialog products = ScreensTest.screen("manageProducts");
		click(products, "Find");
		((FilterProductsMediator) ScreensTest.shared("productsMediator", FilterProductsMediator.class)).getProductsTable().setRowSelectionInterval(0, 0);
		d = new Dialogs((Dialogs.Screen) k -> {
			assertEquals(1, keys.getActiveKeysTable().getRowCount());
			assertEquals("K2", keys.getActiveKeysTable().getValueAt(0, 0));
			click(k, "Close");
		});
		click(products, "Manage Keys...");
		d.done();
	}

	@Test
	void publishExportDeleteAndImportBack() throws Exception {
		// The only key whose customer matches this filter is K2, which is unpublished.
		find("Customer:", "Beta");
		keys.getActiveKeysTable().setRowSelectionInterval(0, 0);
		File keyFile = new File(dir, "export/beta.key");
		// Publish writes the key to the file the script supplies and marks K2 as published, both
		// in its database row and in table column 2.
		Dialogs d = new Dialogs(keyFile, 0);
		click(manage, "Publish...");
		d.done();
		assertTrue(((EZLicenseKey) db.getDbm().findRow("K2")).getPublished());
		assertEquals("true", keys.getActiveKeysTable().getValueAt(0, 2));
		// the file the end customer gets passes jdemo
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "jdemo", keyFile.getPath(), "h1").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		// Exit code 0 and the Node Locked text in the output are both required.
		assertTrue(out.contains("Node Locked"), out);

		// export mode: the selected published keys, in full
		File all = new File(dir, "export/all.xml");
		d = new Dialogs((Dialogs.Screen) k -> {
			// In export mode the unpublished-keys toggle is disabled. After K2 was published, a
			// find with the customer filter cleared selects both keys, and both are exported to
			// all.xml.
			assertFalse(keys.getGetUnpublishedKeysToggle().isEnabled());
			type(k, "Customer:", "");
			click(k, "Find");
			keys.getActiveKeysTable().selectAll();
			click(k, "Export...");
			click(k, "Close");
		}, all, 0);
		click(ScreensTest.console(), "Export Keys...");
		List texts = d.done();
		assertTrue(texts.get(0).toString().contains("2 record(s) exported"), texts.toString());
		// The export holds full rows, including the creator field.
		assertTrue(Files.readString(all.toPath()).contains("creator=\"vendor\""));

		// Delete removes every selected key from the database and from the table, so the import
		// below can only restore them from all.xml.
		find("", "");
		keys.getActiveKeysTable().selectAll();
		click(manage, "Delete");
		assertEquals(0, db.getDbm().getMatchingRows(null).size());
		assertEquals(0, keys.getActiveKeysTable().getRowCount());

		d = new Dialogs(all, 0, 0);
		click(ScreensTest.console(), "Import Keys...");
		// The second collected text reports the import count, and both rows are back.
		assertTrue(d.done().get(1).toString().contains("2 imported"));
		assertEquals(2, db.getDbm().getMatchingRows(null).size());
	}

	@Test
	void generateIsRefusedWithoutAValidVendorLicence() throws Exception {
		// The console must be loaded before its shared mediator is fetched.
		ScreensTest.console();
		Mediator mediator = (Mediator) ScreensTest.shared("mediator", Mediator.class);
		onEdt(() -> {
			mediator.getCustomerField().setText("Acme Inc");
			mediator.getProductField().setText("Widget");
			mediator.getUserLicenseDataField().setText("bob");
		});
		// The button is enabled once customer, product and user data are filled. The refusal
		// checked below therefore comes from the click handler, not from a disabled button.
		assertTrue(mediator.getGenerateButton().isEnabled());
		Dialogs d = new Dialogs(0);
		onEdt(() -> mediator.getGenerateButton().doClick());
		assertTrue(d.done().get(0).toString().contains("could not be generated"));
		// After the refusal nothing has changed: the database still holds two keys, the console
		// table is empty and the quota balance is still 100.
		assertEquals(2, db.getDbm().getMatchingRows(null).size());
		assertEquals(0, mediator.getActiveKeysTable().getRowCount());
		assertEquals(100, VendorLicense.getConfig().getQuotaBalance());
	}

	@Test
	void clearLeavesTheKeyDatabase() throws Exception {
		ScreensTest.console();
		Mediator mediator = (Mediator) ScreensTest.shared("mediator", Mediator.class);
		JTable table = mediator.getActiveKeysTable();
		((ActiveKeysTableModel) table.getModel()).addData((EZLicenseKey) db.getDbm().findRow("K1"));
		((ActiveKeysTableModel) table.getModel()).addData((EZLicenseKey) db.getDbm().findRow("K2"));
		table.setRowSelectionInterval(1, 1);
		// Clear removes only the selected row, K2, from the table; both keys remain in the
		// database.
		click(ScreensTest.console(), "Clear");
		assertEquals(1, table.getRowCount());
		assertEquals("K1", table.getValueAt(0, 0));
		assertEquals(2, db.getDbm().getMatchingRows(null).size());
	}
}
