package com.vs.ezlicmgrgui;

import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicExceptionBase;

/**
 * The vendor's own configuration (ezconfig), loaded once and shared by the whole console, so that
 * changes made through getConfig() are the ones saveConfig() writes.
 */
public class VendorLicense {

	private static EzLicenseConfig config = null;

	public static synchronized EzLicenseConfig getConfig() throws EzLicExceptionBase {
		if (config == null) {
			config = EzLicenseConfig.loadConfig();
		}
		return config;
	}

	public static synchronized void saveConfig() throws EzLicExceptionBase {
		getConfig().saveConfig(Crypt.encode("dyAuYCM/bV==", "boohawak", "opensesame"));
	}

	/**
	 * Drops the cached configuration, so that the next getConfig() reads ezconfig again.
	 */
	public static synchronized void invalidate() {
		config = null;
	}
}
