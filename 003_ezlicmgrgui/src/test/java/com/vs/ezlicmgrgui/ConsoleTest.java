package com.vs.ezlicmgrgui;

import com.vs.ezlicgen.EzLicenseConfig;

import java.io.File;
import java.util.Date;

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
	private String savedDir, savedHome;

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
	}

	@AfterEach
	public void leaveDirs() {
		System.setProperty("user.dir", savedDir);
		System.setProperty("user.home", savedHome);
		VendorLicense.invalidate();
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
