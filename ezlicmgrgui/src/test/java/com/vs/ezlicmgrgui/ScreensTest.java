/*
 * Loads each console screen by its xit resource and uses it as a person would. The tests cover
 * wiring checks, the start-up licence gate, customer and product create, edit, export and delete,
 * key import and details, the licence menus, and backup, restore and deactivation. Before each
 * test, install writes a vendor configuration and creates the installation in the test directory.
 * The static helpers screen, console and shared fetch objects through Resource.getCore and
 * Resource.getShared; KeysTest calls them too, so a mediator fetched by name is the one the loaded
 * screen uses.
 */
package com.vs.ezlicmgrgui;

import static org.junit.jupiter.api.Assertions.*;

import com.enode.Resource;
import com.vs.ezlicdb.EZCustomer;
import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicdb.EZProductDB;
import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicmgrgui.actions.UninstAction;

import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The console's screens, loaded through Resource.getCore and used as the program does. */
class ScreensTest extends ConsoleTest {
	/**
	 * Resource names under xit/, without the .xit extension; ezlmpro is the console frame and the
	 * rest are dialogs.
	 */
	static final String[] SCREENS = {"ezlmpro", "about", "register", "terms", "createCustomer", "customerDetails",
		"manageCustomers", "createProduct", "productDetails", "manageProducts", "manageKeys", "keyDetails", "chooseProduct"};

	@BeforeEach
	void install() throws Exception {
		writeConfig("vendor");
		UninstAction.createInstallation(null, dir.getPath(), false);
	}

	static Object shared(String name, Class type) throws Exception {
		// The class is passed by its full name as the second key of the lookup.
		return Resource.getShared(name, type.getName());
	}

	static JDialog screen(String name) {
		// The cast throws ClassCastException if the named resource is not a JDialog.
		return (JDialog) Resource.getCore("xit/" + name + ".xit");
	}

	static JFrame console() {
		return (JFrame) Resource.getCore("xit/ezlmpro.xit");
	}

	/** Every getter of the object's own class gives something. */
	static void assertWired(Object o) throws Exception {
		// Only methods declared on the object's own class are checked, not inherited ones. Each
		// public, no-argument getter with a non-primitive return type is called, and a null result
		// fails with Class.method as the message.
		Method[] methods = o.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().startsWith("get") && methods[i].getParameterCount() == 0 &&
				!methods[i].getReturnType().isPrimitive() && java.lang.reflect.Modifier.isPublic(methods[i].getModifiers()))
				assertNotNull(methods[i].invoke(o), o.getClass().getSimpleName() + "." + methods[i].getName());
	}

	@Test
	void everyScreenLoadsWired() throws Exception {
		// Each screen must load to a non-null object; the screen name is the failure message.
		for (int i = 0; i < SCREENS.length; i++)
			assertNotNull(Resource.getCore("xit/" + SCREENS[i] + ".xit"), SCREENS[i]);
		Class[] wired = {Mediator.class, FilterKeysMediator.class, FilterCustomersMediator.class,
			FilterProductsMediator.class, KeyDetailsMediator.class};
		String[] names = {"mediator", "keysMediator", "customersMediator", "productsMediator", "keyDetailsMediator"};
		// Names and classes are paired by index, so the two arrays must stay the same length and
		// in the same order.
		for (int i = 0; i < wired.length; i++)
			assertWired(shared(names[i], wired[i]));
		assertWired(shared("vendorLicense", com.vs.ezlicmgrgui.actions.VendorLicenseAction.class));
		assertWired(shared("customerActions", com.vs.ezlicmgrgui.actions.CustomerCRUDAction.class));
		assertWired(shared("productActions", com.vs.ezlicmgrgui.actions.ProductCRUDAction.class));

		Mediator mediator = (Mediator) shared("mediator", Mediator.class);
		// The console's customer field must hold, as a client property, the very same field object
		// that is shared as createCustomerName.
		assertSame(shared("createCustomerName", JTextField.class), mediator.getCustomerField().getClientProperty("targetCustomerField"));
		assertSame(mediator, mediator.getProductField().getClientProperty("mediator"));
		assertNotNull(mediator.getProductField().getInputVerifier());
		assertNotNull(button(console(), "Choose...").getClientProperty("dialogURI"));
		assertSame(shared("vendorLicense", com.vs.ezlicmgrgui.actions.VendorLicenseAction.class),
				   button(console(), "Restore...").getClientProperty("vmediator"));
		assertSame(shared("keysMediator", FilterKeysMediator.class), button(console(), "Manage Keys...").getClientProperty("mediator"));
		// the standard edition offers the user model only, and no third parameters tab
		assertEquals(1, mediator.getLicenseModelChooser().getItemCount());
		assertEquals(2, mediator.getLicenseParsTabbedPane().getTabCount());
		// Eight columns, with the licence key text in the last one, index 7.
		assertEquals(8, mediator.getActiveKeysTable().getModel().getColumnCount());
		assertEquals("License Key", mediator.getActiveKeysTable().getColumnModel().getColumn(7).getHeaderValue());
	}

	@Test
	void startPastTheLicenceGate() throws Exception {
		// The marker file is made before the installation is removed, and the accept date is
		// cleared and saved. main therefore starts without an accepted licence and must pass
		// through the gate.
		new File(dir, ".agilisdevenv").createNewFile();
		UninstAction.removeInstallation(null, false);
		VendorLicense.getConfig().setLicenseAcceptDate(null);
		VendorLicense.saveConfig();
		VendorLicense.invalidate();
		// The script answers the dialogs that main raises: about is closed, terms is filled with
		// its second how-heard entry and accepted, and register is put off.
		Dialogs d = new Dialogs("vendor", 0, (Dialogs.Screen) about -> click(about, "Close"), (Dialogs.Screen) terms -> {
			type(terms, "Your name:", "Ann Lee");
			type(terms, "Company:", "Vendor Ltd");
			type(terms, "E-mail:", "ann@vendor.example");
			((JComboBox) Dialogs.find(terms, JComboBox.class)).setSelectedIndex(1);
			click(terms, "Accept");
		}, (Dialogs.Screen) register -> click(register, "Remind Me Later"));
		// main runs on its own thread, and the loop waits at 100 ms intervals for up to 300 tries,
		// about 30 s, for a visible frame whose title starts with License Manager Console.
		Thread main = new Thread(() -> EZLicenseManager.main(new String[0]));
		main.start();
		JFrame frame = null;
		for (int i = 0; i < 300 && frame == null; i++) {
			Thread.sleep(100);
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++)
				if (frames[j].isVisible() && frames[j].getTitle().startsWith("License Manager Console"))
					frame = (JFrame) frames[j];
		}
		List texts = d.done();
		assertNotNull(frame, "main window");
		// The second collected text must report the malformed or invalid vendor licence key.
		assertTrue(texts.get(1).toString().contains("Malformed or invalid license key"), texts.toString());
		frame.setVisible(false);
		// Hiding the frame must let main end within 10 s, as the next assertion requires.
		main.join(10000);
		assertFalse(main.isAlive());
		// The configuration is read again to check what the gate saved: an accept date, the
		// registration reminder still on, the installation directory, and the form-encoded name in
		// accept.txt.
		VendorLicense.invalidate();
		EzLicenseConfig config = VendorLicense.getConfig();
		assertNotNull(config.getLicenseAcceptDate());
		assertFalse(config.getNoRegReminder());
		assertEquals(dir.getPath(), UninstAction.readInstallation(null, false).instDir);
		assertTrue(Files.readString(new File(dir, "errlog/accept.txt").toPath()).contains("name=Ann+Lee"));
	}

	static void fillCustomer(JDialog d) {
		// Every customer field except the company name, which callers type themselves because rows
		// are found by that name.
		String[][] values = {{"Address:", "1 Main St"}, {"City:", "Springfield"}, {"State:", "IL"}, {"Zip:", "62701"},
			{"Country:", "US"}, {"Phone:", "555-1234"}, {"E-mail:", "info@acme.example"}, {"Our representative:", "Pat"},
			{"First name:", "Ann"}, {"Last name:", "Lee"}, {"Contact phone:", "555-4321"}, {"Contact e-mail:", "ann@acme.example"}};
		for (int i = 0; i < values.length; i++)
			type(d, values[i][0], values[i][1]);
	}

	@Test
	void customers() throws Exception {
		JDialog create = screen("createCustomer");
		type(create, "Company name:", "Acme Inc");
		fillCustomer(create);
		Dialogs d = new Dialogs(0);
		click(create, "Create");
		d.done();
		// The city typed by fillCustomer is stored in the new row.
		assertEquals("Springfield", new EZCustomerDB().findRow("Acme Inc").getCity());

		// an unknown name in the console's customer field offers the create screen
		Mediator mediator = (Mediator) shared("mediator", Mediator.class);
		console();
		// An unknown customer name is typed on the event thread; verifying it opens the create
		// screen, which the script fills, creates and closes.
		onEdt(() -> mediator.getCustomerField().setText("Beta LLC"));
		d = new Dialogs(0, (Dialogs.Screen) c -> { fillCustomer(c); click(c, "Create"); click(c, "Close"); }, 0);
		onEdt(() -> mediator.getCustomerField().getInputVerifier().verify(mediator.getCustomerField()));
		d.done();
		// The same verifier now passes because that customer exists.
		assertTrue(mediator.getCustomerField().getInputVerifier().verify(mediator.getCustomerField()));

		JDialog manage = screen("manageCustomers");
		FilterCustomersMediator customers = (FilterCustomersMediator) shared("customersMediator", FilterCustomersMediator.class);
		click(manage, "Find");
		// Two customers now: one from the create screen and one from the verifier's offer.
		assertEquals("2", field(manage, "Records found:").getText());
		// The quoted name matches only the whole name, leaving one row to select.
		type(manage, "Customer:", "\"Acme Inc\"");
		click(manage, "Find");
		JTable table = customers.getCustomersTable();
		assertEquals(1, table.getRowCount());
		table.setRowSelectionInterval(0, 0);
		d = new Dialogs((Dialogs.Screen) c -> {
			assertEquals("Ann", field(c, "First name:").getText());
			type(c, "City:", "Shelbyville");
			click(c, "Update");
			click(c, "Close");
		});
		click(manage, "Details...");
		d.done();
		// The city changed on the details screen is saved to the database row.
		assertEquals("Shelbyville", new EZCustomerDB().findRow("Acme Inc").getCity());

		table.setRowSelectionInterval(0, 0);
		d = new Dialogs(new File(dir, "export/customers.csv"), 0);
		click(manage, "Export...");
		d.done();
		// The CSV export begins with the company name as its first field.
		assertTrue(Files.readString(new File(dir, "export/customers.csv").toPath()).startsWith("Acme Inc,"));
		table.setRowSelectionInterval(0, 0);
		click(manage, "Delete");
		assertNull(new EZCustomerDB().findRow("Acme Inc"));
		// Delete removes the row from the database and from the table.
		assertEquals(0, table.getRowCount());
	}

	@Test
	void products() throws Exception {
		JDialog create = screen("createProduct");
		type(create, "Product name:", "Widget");
		TableModel options = ((JTable) Dialogs.find(create, JTable.class)).getModel();
		// The options table of a new product already holds an option named edition in its first
		// row.
		assertEquals("edition", options.getValueAt(0, 1));
		Dialogs d = new Dialogs(0);
		click(create, "Create");
		d.done();
		EZProduct widget = new EZProductDB().findRow("Widget");
		// The new product is stored with two option rows.
		assertEquals(2, widget.getOptionData().size());

		JDialog manage = screen("manageProducts");
		FilterProductsMediator products = (FilterProductsMediator) shared("productsMediator", FilterProductsMediator.class);
		type(manage, "Product:", "widg");
		click(manage, "Find");
		products.getProductsTable().setRowSelectionInterval(0, 0);
		d = new Dialogs((Dialogs.Screen) p -> {
			TableModel m = ((JTable) Dialogs.find(p, JTable.class)).getModel();
			// Column 2 holds the option's values separated by semicolons; they are replaced by two
			// new values.
			assertEquals("standard;professional;enterprise", m.getValueAt(0, 2));
			m.setValueAt("gold;silver", 0, 2);
			click(p, "Update");
			click(p, "Close");
		});
		click(manage, "Details...");
		d.done();
		assertEquals("gold;silver", ((EZProduct.OptionDataHolder) new EZProductDB().findRow("Widget").getOptionData().get(0)).getOptionValue());

		// the console's chooser sets the product and its options
		Mediator mediator = (Mediator) shared("mediator", Mediator.class);
		d = new Dialogs((Dialogs.Screen) c -> {
			((JTable) Dialogs.find(c, JTable.class)).setRowSelectionInterval(0, 0);
			click(c, "OK");
		});
		click(console(), "Choose...");
		d.done();
		assertEquals("Widget", mediator.getProduct());
		// The chooser sets the console's product, and its options table shows the first of the
		// edited values.
		assertEquals("gold", mediator.getOptionsTable().getValueAt(0, 2));

		products.getProductsTable().setRowSelectionInterval(0, 0);
		d = new Dialogs(new File(dir, "export/products.xml"), 0);
		click(manage, "Export...");
		d.done();
		// The exported file opens as a product database that holds exactly the one exported row.
		assertEquals(1, new EZProductDB(new File(dir, "export/products.xml").getPath(), false).getDbm().getMatchingRows(null).size());
		products.getProductsTable().setRowSelectionInterval(0, 0);
		click(manage, "Delete");
		assertNull(new EZProductDB().findRow("Widget"));
	}

	@Test
	void keysImportedAndShown() throws Exception {
		EZLicenseKey key = new EZLicenseKey();
		key.setId("K1");
		key.setCreationDate(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-01-05"));
		// The row's creator is other, while the key text says who=vendor. The details screen below
		// shows vendor, so the Creator field follows the key text rather than the row field.
		key.setCreator("other");
		key.setProduct("Widget");
		key.setCustomer("Acme");
		key.setLicenseModel(1);
		key.setLicenseType(2);
		key.setOptions("edition=pro");
		key.setPublished(Boolean.TRUE);
		key.setLicenseKey(userKey("who=vendor:when=2026-01-05:ts=7:cust=Acme:prod=Widget:hst=build1:opt=edition=pro"));
		PrintStream csv = new PrintStream(new File(dir, "export/keys.csv"));
		// One CSV line made by the same code the import reads, with no parent argument.
		csv.println(new KeyImpExpImpl().createCsvRecord(null, key));
		csv.close();
		Dialogs d = new Dialogs(new File(dir, "export/keys.csv"), 0, 0, 0);
		click(console(), "Import Keys...");
		// The third collected text must report one imported key.
		assertTrue(d.done().get(2).toString().contains("1 imported"));

		// its details, from Manage Keys' table or pasted
		FilterKeysMediator keys = (FilterKeysMediator) shared("keysMediator", FilterKeysMediator.class);
		screen("manageKeys");
		((com.vs.ezlicmgrgui.models.ActiveKeysTableModel) keys.getActiveKeysTable().getModel())
			.addData((EZLicenseKey) new com.vs.ezlicdb.EZLicenseKeyDB().getDbm().findRow("K1"));
		keys.getActiveKeysTable().setRowSelectionInterval(0, 0);
		d = new Dialogs((Dialogs.Screen) k -> {
			assertEquals("Acme", field(k, "Customer:").getText());
			assertEquals("vendor", field(k, "Creator:").getText());
			// The details options table shows pro, the value from edition=pro, in column 2.
			assertEquals("pro", ((JTable) Dialogs.find(k, JTable.class)).getValueAt(0, 2));
			click(k, "Close");
		});
		click(screen("manageKeys"), "Details...");
		d.done();
	}

	@Test
	void licenceMenus() throws Exception {
		assertEquals("vendor", field(screen("about"), "Licensed user:").getText());
		// The about screen shows the licensed user and the units left from the written vendor
		// configuration.
		assertEquals("100", field(screen("about"), "License units left:").getText());

		JDialog terms = screen("terms");
		type(terms, "Your name:", "Ann Lee");
		type(terms, "Company:", "Vendor Ltd");
		type(terms, "E-mail:", "ann@vendor.example");
		((JComboBox) Dialogs.find(terms, JComboBox.class)).setSelectedIndex(2);
		click(terms, "Accept");
		assertTrue(EZLicenseManager.termsAccepted);
		assertTrue(Files.readString(new File(dir, "errlog/accept.txt").toPath()).contains("howheard=colleague"));

		// registering: the site can't be reached, so the file is kept to be mailed
		Dialogs d = new Dialogs((Dialogs.Screen) r -> {
			type(r, "Phone:", "555-1234");
			type(r, "E-mail:", "ann@vendor.example");
			click(r, "Register");
		}, 1);
		click(console(), "Register...");
		assertTrue(d.done().get(0).toString().contains("Not Available"));
		VendorLicense.invalidate();
		// Even though the site could not be reached, a register date is saved, the post file keeps
		// the first name, and the Register button is disabled.
		assertNotNull(VendorLicense.getConfig().getRegisterDate());
		assertTrue(Files.readString(new File(dir, "errlog/register.txt").toPath()).contains("fname=Ann"));
		assertFalse(button(console(), "Register...").isEnabled());

		// Report a Problem runs with three scripted answers and must leave errlog.txt behind.
		d = new Dialogs(0, 1, 0);
		click(console(), "Report a Problem...");
		d.done();
		assertTrue(new File(dir, "errlog/errlog.txt").exists());
	}

	@Test
	void backupRestoreAndDeactivate() throws Exception {
		// A customer stored before the backup, deleted after it, and expected back after restore.
		new EZCustomerDB().insertRow(ImportExportTest.customer("Acme Inc"), true);
		File backup = new File(dir, "backup/state.ezb");
		// A subfolder inside the backup folder, used to check that the chooser accepts
		// directories.
		new File(dir, "backup/old").mkdir();
		Dialogs d = new Dialogs((Dialogs.Screen) b -> {
			JFileChooser chooser = (JFileChooser) Dialogs.find(b, JFileChooser.class);
			// the user may browse into a folder
			assertTrue(chooser.accept(new File(dir, "backup/old")));
			chooser.setSelectedFile(backup);
			chooser.approveSelection();
		});
		click(console(), "Backup...");
		d.done();
		new EZCustomerDB().deleteRow("Acme Inc");
		d = new Dialogs(backup);
		click(console(), "Restore...");
		d.done();
		assertNotNull(new EZCustomerDB().findRow("Acme Inc"));

		// the start-up restore offer, in the directory emptied but for its backup and prepared by
		// the start command (its build and its java are stand-ins here)
		String[] gone = {"ezconfig", " .unwise ", "data/ezcustdb", "data/ezproddb", "data/ezlicdb", "data", "errlog"};
		for (int i = 0; i < gone.length; i++)
			new File(dir, gone[i]).delete();
		UninstAction.removeInstallation(null, false);
		File bin = new File(dir, "bin");
		bin.mkdir();
		// Two shell scripts that only exit 0, placed first on PATH, so console.sh runs them when
		// it calls mvn and java.
		for (int i = 0; i < 2; i++) {
			File tool = new File(bin, i == 0 ? "mvn" : "java");
			Files.writeString(tool.toPath(), "#!/bin/sh\nexit 0\n");
			tool.setExecutable(true);
		}
		// console.sh is found beside the module through the basedir system property and must exit
		// with 0.
		ProcessBuilder start = new ProcessBuilder("bash", new File(System.getProperty("basedir"), "../console.sh").getPath(), dir.getPath());
		start.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		start.environment().put("DISPLAY", ":0");
		assertEquals(0, start.inheritIO().start().waitFor());
		VendorLicense.invalidate();
		d = new Dialogs(backup);
		final boolean[] restored = new boolean[1];
		// Restore is started with no parent component on the event thread, and its result is
		// returned through the array.
		onEdt(() -> restored[0] = com.vs.ezlicmgrgui.actions.BackupRestoreAction.restore((javax.swing.JComponent) null));
		d.done();
		assertTrue(restored[0]);
		// After restore the vendor configuration and the customer are back, and the installation
		// record points at this directory again.
		assertEquals("vendor", VendorLicense.getConfig().getUserName());
		assertNotNull(new EZCustomerDB().findRow("Acme Inc"));
		assertEquals(dir.getPath(), UninstAction.readInstallation(null, false).instDir);

		// the configuration can't be removed (its password is not this build's), but the
		// development-environment marker leaves the directory as it is
		new File(dir, ".agilisdevenv").createNewFile();
		d = new Dialogs(0, 0);
		click(console(), "Deactivate...");
		List texts = d.done();
		// The second collected text must report a successful deactivation, and afterwards no
		// installation record remains.
		assertTrue(texts.get(1).toString().contains("Deactivation successful"), texts.toString());
		assertNull(UninstAction.readInstallation(null, false));
	}
}
