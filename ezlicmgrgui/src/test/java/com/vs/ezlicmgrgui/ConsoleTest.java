package com.vs.ezlicmgrgui;

import com.vs.ezlicgen.EzLicenseConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test in a fresh working directory (user.dir, with the console's folders) and home
 * directory (user.home).
 */
public abstract class ConsoleTest {
	@TempDir
	public File dir;
	public File home;
	private String savedDir, savedHome, savedProxyHost, savedProxyPort;
	private Timer guard;
	private final List stuck = new ArrayList();

	@BeforeEach
	public void enterDirs() {
		home = new File(dir, "home");
		home.mkdir();
		new File(dir, "errlog").mkdir();
		new File(dir, "backup").mkdir();
		new File(dir, "export").mkdir();
		savedDir = System.setProperty("user.dir", dir.getPath());
		savedHome = System.setProperty("user.home", home.getPath());
		VendorLicense.invalidate();
		forgetScreens();
		// the vendor's web site is out of reach: posts go to a closed local port
		savedProxyHost = System.setProperty("http.proxyHost", "127.0.0.1");
		savedProxyPort = System.setProperty("http.proxyPort", "1");
		// a dialog left open for 20 seconds is closed, and fails the test, so that none hangs it
		guard = new Timer(true);
		guard.schedule(new TimerTask() {
			HashMap since = new HashMap();
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (!(windows[i] instanceof JDialog) || !windows[i].isVisible()) {
						since.remove(windows[i]);
					} else if (!since.containsKey(windows[i])) {
						since.put(windows[i], Long.valueOf(System.currentTimeMillis()));
					} else if (System.currentTimeMillis() - ((Long) since.get(windows[i])).longValue() > 20000) {
						stuck.add(((JDialog) windows[i]).getTitle());
						windows[i].setVisible(false);
					}
				}
			}
		}, 500, 500);
	}

	/**
	 * Makes the UI framework stand-in build its screens and shared objects anew, and forgets what
	 * an earlier start of the console left in static fields.
	 */
	public static void forgetScreens() {
		try {
			String[] maps = {"cores", "shared"};
			for (int i = 0; i < maps.length; i++) {
				java.lang.reflect.Field f = com.enode.Resource.class.getDeclaredField(maps[i]);
				f.setAccessible(true);
				((java.util.Map) f.get(null)).clear();
			}
			String[] names = {"licFirstName", "licLastName", "licCompany", "licEmail"};
			for (int i = 0; i < names.length; i++) {
				java.lang.reflect.Field f = com.vs.ezlicmgrgui.actions.RegisterAction.class.getDeclaredField(names[i]);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		EZLicenseManager.licAcceptName = EZLicenseManager.licAcceptCompany = EZLicenseManager.licAcceptEmail = null;
		EZLicenseManager.termsAccepted = false;
		javax.swing.JOptionPane.setRootFrame(null);
	}

	@AfterEach
	public void leaveDirs() {
		guard.cancel();
		if (!stuck.isEmpty())
			throw new AssertionError("dialogs left open: " + stuck);
		System.setProperty("user.dir", savedDir);
		System.setProperty("user.home", savedHome);
		restore("http.proxyHost", savedProxyHost);
		restore("http.proxyPort", savedProxyPort);
		VendorLicense.invalidate();
	}

	static void restore(String name, String value) {
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}

	/** An end-user key as generateKey builds it after its checks. */
	public static String userKey(String fields) {
		return com.vs.ezlicrun.Crypt.encode("dyAuYCM/bV==", fields + ":cksm=" + com.vs.ezlicrun.EzLicenseInfo.makeChecksum(fields), "thekey");
	}

	/** The button or menu item with this text inside c, menus included. */
	public static AbstractButton button(Container c, String text) {
		Component[] children = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()))
				return (AbstractButton) children[i];
			if (children[i] instanceof Container) {
				AbstractButton b = button((Container) children[i], text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Clicks as a user does: on the event dispatch thread. */
	public static void click(Container c, String text) {
		final AbstractButton b = button(c, text);
		onEdt(() -> b.doClick());
	}

	/** Runs the action on the event dispatch thread, as the console's handlers run, and waits. */
	public static void onEdt(Runnable action) {
		if (javax.swing.SwingUtilities.isEventDispatchThread()) {
			action.run();
			return;
		}
		try {
			javax.swing.SwingUtilities.invokeAndWait(action);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text field that follows the label with this text inside c. */
	public static JTextComponent field(Container c, String label) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText()))
				return (JTextComponent) children[i + 1];
			if (children[i] instanceof Container) {
				JTextComponent f = field((Container) children[i], label);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	public static void type(Container c, String label, String text) {
		final JTextComponent f = field(c, label);
		onEdt(() -> f.setText(text));
	}

	/** Writes an ezconfig for the user whose licence key is not a valid key. */
	public static EzLicenseConfig writeConfig(String user) throws Exception {
		EzLicenseConfig config = new EzLicenseConfig();
		config.setUserName(user);
		config.setCompanyName("Vendor Ltd");
		config.setLicenseKey("not-a-valid-key");
		config.setOptions("");
		config.setInstallDate(new Date());
		config.setUpgradeDate(new Date());
		config.setLicenseAcceptDate(new Date());
		config.setLastUseDate(new Date());
		config.setQuotaLast(100);
		config.setQuotaBalance(100);
		config.setVendorDomain("vendor.example");
		config.setVendorLuPolicy(new com.vs.ezlicgen.EzLicenseVendorLuPolicy());
		VendorLicense.invalidate();
		config.saveConfig(com.vs.ezlicrun.Crypt.encode("dyAuYCM/bV==", "boohawak", "opensesame"));
		return VendorLicense.getConfig();
	}
}
