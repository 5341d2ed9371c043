/*
 * Starts a local HTTP site before each test and points the JDK's http.proxyHost and http.proxyPort
 * properties at it, so the console's HTTP posts reach it. After each test the site is stopped and
 * the previous property values are put back. Each test compares the body the site kept for a page
 * with the post file the action wrote under errlog. It then stops the site and repeats the action
 * to check the behaviour without a site.
 */
package com.vs.ezlicmgrgui;

import static org.junit.jupiter.api.Assertions.*;

import com.enode.PropertyMap;
import com.sun.net.httpserver.HttpServer;
import com.vs.ezlicmgrgui.actions.HttpAction;
import com.vs.ezlicmgrgui.actions.LicenseTermsAction;
import com.vs.ezlicmgrgui.actions.RegisterAction;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import vendorsite.VendorSite;

/** The console's posts reach the vendor site stand-in through the JDK's proxy properties. */
class VendorSiteTest extends ConsoleTest {
	HttpServer site;
	File posts;
	/**
	 * Property values from before the test, which setProperty returns; they are put back after the
	 * test.
	 */
	String savedHost, savedPort;

	@BeforeEach
	void startSite() throws Exception {
		writeConfig("vendor");
		posts = new File(dir, "posts");
		// Port 0 leaves the choice of a free port to the system; the actual port is read back for
		// the proxy property.
		site = VendorSite.start(posts.getPath(), 0);
		savedHost = System.setProperty("http.proxyHost", "127.0.0.1");
		savedPort = System.setProperty("http.proxyPort", "" + site.getAddress().getPort());
	}

	@AfterEach
	void stopSite() {
		site.stop(0);
		restore("http.proxyHost", savedHost);
		restore("http.proxyPort", savedPort);
	}


	/** The body the site kept for the page, asserted equal to the post file's text. */
	void assertDelivered(String page, String postFile) throws Exception {
		File kept = new File(posts, "1-" + page.replace('/', '_') + ".txt");
		assertEquals(Files.readString(new File(dir, "errlog/" + postFile).toPath()).trim(), Files.readString(kept.toPath()));
	}

	@Test
	void acceptingTheTerms() throws Exception {
		LicenseTermsAction terms = new LicenseTermsAction();
		terms.setNameField(new JTextField("Ann Lee"));
		terms.setCompanyField(new JTextField("Acme Inc"));
		terms.setEmailField(new JTextField("ann@acme.example"));
		terms.setHowHeardChooser(new JComboBox(new Object[] { new PropertyMap("web", "Web") }));
		Dialogs d = new Dialogs();
		EZLicenseManager.termsAccepted = false;
		// termsAccepted is reset just before the call, so the assertion after it shows that
		// doAccept itself set it.
		terms.doAccept(null);
		assertTrue(EZLicenseManager.termsAccepted);
		assertDelivered("www.license-vendor.example/ezlm/ezlmAccept.php", "accept.txt");
		// The body is form-encoded: the space becomes + and the at sign becomes %40.
		assertTrue(Files.readString(new File(dir, "errlog/accept.txt").toPath()).startsWith("name=Ann+Lee&email=ann%40acme.example&company=Acme+Inc&howheard=web"));
		// the re-post at a later start
		assertTrue(HttpAction.doPost("http://www.vendor-site.example/ezlm/ezlmAccept.php", "accept.txt"));
		assertDelivered("www.vendor-site.example/ezlm/ezlmAccept.php", "accept.txt");
		// The decline post to its own page must carry a body equal to the current accept.txt.
		LicenseTermsAction.doDecline("too dear");
		assertDelivered("www.license-vendor.example/ezlm/ezlmDecline.php", "accept.txt");

		// without the site the terms are still accepted, silently; the file stays for a re-post
		site.stop(0);
		EZLicenseManager.termsAccepted = false;
		terms.doAccept(null);
		assertTrue(EZLicenseManager.termsAccepted);
		assertFalse(HttpAction.doPost("http://www.vendor-site.example/ezlm/ezlmAccept.php", "accept.txt"));
		// No dialog was shown anywhere in the test, not even when the site was down.
		assertTrue(d.done().isEmpty());
	}

	@Test
	void registering() throws Exception {
		RegisterAction reg = new RegisterAction();
		Method[] methods = RegisterAction.class.getMethods();
		// Every public setter that takes a JTextComponent gets a new JTextField, and every one
		// that takes a JToggleButton gets a new JCheckBox, so no field is null when doRegistration
		// runs.
		for (int i = 0; i < methods.length; i++) {
			Class[] params = methods[i].getParameterTypes();
			if (methods[i].getName().startsWith("set") && params.length == 1 && params[0] == JTextComponent.class)
				methods[i].invoke(reg, new Object[] { new JTextField() });
			else if (methods[i].getName().startsWith("set") && params.length == 1 && params[0] == JToggleButton.class)
				methods[i].invoke(reg, new Object[] { new JCheckBox() });
		}
		reg.getFirstNameField().setText("Ann");
		reg.getContactEmailField().setText("ann@acme.example");
		reg.getJavaCb().setSelected(true);
		Dialogs d = new Dialogs();
		String data = reg.doRegistration(null);
		// Empty fields are still sent as empty parameters, as lname= and phone= show.
		assertTrue(data.startsWith("fname=Ann&lname=&phone=&email=ann%40acme.example") && data.contains("&javaLang=true"), data);
		assertDelivered("www.vendor.example/registration/register.php", "register.txt");
		assertTrue(HttpAction.doPost("http://www.vendor-site.example/ezlm/ezlmRegister.php", "register.txt"));
		assertDelivered("www.vendor-site.example/ezlm/ezlmRegister.php", "register.txt");
		assertNotNull(VendorLicense.getConfig().getRegisterDate());
		assertTrue(d.done().isEmpty());

		// without the site: the offer to e-mail the file, declined
		site.stop(0);
		// Answer 1 declines the offer to e-mail the file; doRegistration then returns null, and
		// exactly one message was shown.
		d = new Dialogs(1);
		final String[] none = {""};
		onEdt(() -> {
			try {
				none[0] = reg.doRegistration(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNull(none[0]);
		List texts = d.done();
		assertTrue(texts.size() == 1 && texts.get(0).toString().startsWith("Registration Web Site Not Available"), texts.toString());
	}

	@Test
	void reportingAProblem() throws Exception {
		Dialogs d = new Dialogs(0, 0);
		// Reporting an error shows two dialogs, and the bugReport file written under errlog is
		// posted.
		onEdt(() -> EZLicenseManager.displaySystemError(null, new IllegalStateException("boom"), "while testing"));
		assertEquals(2, d.done().size());
		File[] logs = new File(dir, "errlog").listFiles();
		for (int i = 0; i < logs.length; i++)
			if (logs[i].getName().startsWith("bugReport"))
				assertDelivered("www.vendor-site.example/ezlm/ezlmBugreport.php", logs[i].getName());
		// Only one body was kept, and it carries the user name and the exception message.
		assertEquals(1, posts.list().length);
		String bug = Files.readString(posts.listFiles()[0].toPath());
		assertTrue(bug.contains("&user=vendor") && bug.contains("boom"), bug);

		// without the site: "cannot be reached", and the user is asked to e-mail the file
		site.stop(0);
		d = new Dialogs(0, 0, 0);
		onEdt(() -> EZLicenseManager.displaySystemError(null, new IllegalStateException("bang"), "while testing"));
		List texts = d.done();
		// The third text must name the unreachable site and the errlog folder that holds the file.
		assertTrue(texts.get(2).toString().contains("cannot be reached") && texts.get(2).toString().contains("errlog"), texts.toString());
	}
}
