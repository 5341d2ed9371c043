/*
 * Exercises the console's action helpers in the temporary directories ConsoleTest sets up: the
 * installation record, backup and restore, error logging into errlog, and posting form-data files.
 * Calls that raise modal dialogs run through onEdt while a Dialogs thread answers them in order,
 * and the pane texts it gathers are checked afterwards.
 */
package com.vs.ezlicmgrgui;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicmgrgui.actions.BackupRestoreAction;
import com.vs.ezlicmgrgui.actions.HttpAction;
import com.vs.ezlicmgrgui.actions.InstInfo;
import com.vs.ezlicmgrgui.actions.UninstAction;
import com.vs.ezlicrun.Crypt;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionsTest extends ConsoleTest {

	@Test
	void installationRecord() throws Exception {
		String here = dir.getPath();
		// With no record yet, the check with the fourth flag set passes and the one with the fifth
		// flag set fails; after createInstallation that second check passes and the record names
		// this directory.
		assertTrue(UninstAction.checkInstallation(null, here, false, true, false));
		assertFalse(UninstAction.checkInstallation(null, here, false, false, true));
		assertTrue(UninstAction.createInstallation(null, here, false));
		assertTrue(UninstAction.checkInstallation(null, here, false, false, true));
		assertEquals(here, UninstAction.readInstallation(null, false).instDir);

		// a record naming another directory fails the check, with its message
		assertTrue(UninstAction.createInstallation(null, new File(dir, "other").getPath(), false));
		Dialogs d = new Dialogs(0, 0);
		// The one-element array carries the result out of the lambda; both option panes the check
		// raises are answered with option 0.
		final boolean[] valid = {true};
		onEdt(() -> valid[0] = UninstAction.checkValidInstallation(null));
		assertFalse(valid[0]);
		List texts = d.done();
		assertTrue(texts.get(0).toString().contains("another"), texts.toString());
		assertTrue(texts.get(1).toString().contains("not valid"), texts.toString());

		// a record updated in the future, or unreadable, is corrupt
		InstInfo future = new InstInfo();
		future.instDir = here;
		future.instTs = System.currentTimeMillis();
		// An update time an hour past now fails parseInstInfoString's upd > curTimeMs test, and a
		// record that isn't numbers fails Long.parseLong, so both are refused.
		future.updTs = future.instTs + 3600000L;
		assertTrue(UninstAction.updateInstFile(null, future.makeInstInfoString(), false));
		assertNull(UninstAction.readInstallation(null, false));
		assertTrue(UninstAction.updateInstFile(null, "garbage", false));
		assertFalse(UninstAction.checkInstallation(null, here, false, false, false));

		assertTrue(UninstAction.removeInstallation(null, false));
		assertFalse(new File(home, " .ezlminst").exists());
	}

	@Test
	void backupAndRestore() throws Exception {
		writeConfig("vendor");
		new EZCustomerDB().insertRow(ImportExportTest.customer("Acme Inc"), true);
		File zip = new File(dir, "backup/b.ezb");
		// The backup holds the customer and the original company name; both are then changed so
		// each restore shows what it brings back.
		BackupRestoreAction.doBackup(zip);
		new EZCustomerDB().deleteRow("Acme Inc");
		VendorLicense.getConfig().setCompanyName("Changed");
		VendorLicense.saveConfig();

		// a config that loads is kept
		BackupRestoreAction.doRestore(zip);
		assertNotNull(new EZCustomerDB().findRow("Acme Inc"));
		VendorLicense.invalidate();
		assertEquals("Changed", VendorLicense.getConfig().getCompanyName());

		// with none, the backup's config comes back, and the installation is recorded
		EzLicenseConfig.removeConfig(Crypt.encode("dyAuYCM/bV==", "boohawak", "opensesame"));
		new EZCustomerDB().deleteRow("Acme Inc");
		BackupRestoreAction.doRestore(zip);
		VendorLicense.invalidate();
		assertEquals("Vendor Ltd", VendorLicense.getConfig().getCompanyName());
		assertEquals("vendor", VendorLicense.getConfig().getUserName());
		assertNotNull(new EZCustomerDB().findRow("Acme Inc"));
		assertEquals(dir.getPath(), UninstAction.readInstallation(null, false).instDir);
		assertTrue(new File(dir, "backup/b.ezb").exists());
	}

	@Test
	void systemErrorsAreLogged() throws Exception {
		writeConfig("vendor");
		// The third of the three answered panes names the errlog folder.
		Dialogs d = new Dialogs(0, 1, 0);
		onEdt(() -> EZLicenseManager.displaySystemError(null, new IllegalStateException("boom"), "while testing"));
		List texts = d.done();
		assertTrue(texts.get(2).toString().contains("errlog"), texts.toString());
		String log = Files.readString(new File(dir, "errlog/errlog.txt").toPath());
		assertTrue(log.contains("while testing") && log.contains("IllegalStateException") && log.contains("boom"), log);
		File[] bugs = new File(dir, "errlog").listFiles();
		String bug = null;
		// Should several bug reports exist, the last one listed is the one checked.
		for (int i = 0; i < bugs.length; i++)
			if (bugs[i].getName().startsWith("bugReport"))
				bug = Files.readString(bugs[i].toPath());
		assertTrue(bug.startsWith("bugDate=") && bug.contains("&user=vendor") && bug.contains("boom"), bug);
	}

	@Test
	void postFilesAreSent() throws Exception {
		final String[] received = new String[1];
		// Port 0 takes a free port. Java's default http.nonProxyHosts includes localhost, so the
		// proxy ConsoleTest points at a closed port is bypassed here.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ezlm/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				received[0] = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes());
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/ezlm/ezlmAccept.php";
		try {
			// Before makePostFile there is no file, so doPost returns false without connecting.
			assertFalse(HttpAction.doPost(url, "accept.txt"));
			assertTrue(HttpAction.makePostFile("name=Ann+Lee&email=ann%40acme.example", "accept.txt"));
			assertTrue(new File(dir, "errlog/accept.txt").exists());
			assertTrue(HttpAction.doPost(url, "accept.txt"));
			// makePostFile's println adds a line separator and doPost trims the text before
			// sending, so the body equals the data exactly.
			assertEquals("POST name=Ann+Lee&email=ann%40acme.example", received[0]);
		} finally {
			server.stop(0);
		}
		// With the server stopped the connection fails, and doPost catches that and returns false.
		assertFalse(HttpAction.doPost(url, "accept.txt"));
	}
}
