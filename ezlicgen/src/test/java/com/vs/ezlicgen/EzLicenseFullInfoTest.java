/*
 * Tests EzLicenseFullInfo and EzLicenseConfig: parsing an end-user key that only its creator may
 * read, refusing to generate keys without a valid vendor licence, and saving and loading the
 * encrypted ezconfig in user.dir, including the refusal that follows a tamper stamp newer than the
 * save. Test keys are colon-separated name=value fields with a checksum from
 * EzLicenseInfo.makeChecksum appended, encoded with Crypt.encode, so parseLicenseKey takes them as
 * well formed. user.dir points at a temporary folder for each test.
 */
package com.vs.ezlicgen;

import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicExceptionConfig;
import com.vs.ezlicrun.EzLicExceptionInternal;
import com.vs.ezlicrun.EzLicExceptionInvalidHostUserNet;
import com.vs.ezlicrun.EzLicExceptionMalformedKey;
import com.vs.ezlicrun.EzLicenseInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzLicenseFullInfoTest {
  @TempDir Path dir;
  String oldDir;

  @BeforeEach
  void enterDir() { oldDir = System.setProperty("user.dir", dir.toString()); }

  @AfterEach
  void leaveDir() { System.setProperty("user.dir", oldDir); }

  /** An end-user key as generateKey builds it after its checks. */
  static String key(String fields) {
    // The checksum covers exactly the field text that comes before ":cksm=".
    return Crypt.encode("dyAuYCM/bV==", fields + ":cksm=" + EzLicenseInfo.makeChecksum(fields), "thekey");
  }

  /** The password VendorLicense builds for saveConfig(String). */
  static final String PASSWORD = Crypt.encode("dyAuYCM/bV==", "boohawak", "opensesame");

  @Test
  void parseLicenseKeyForItsCreatorOnly() throws Exception {
    // As the assertions below show, usr is read as the user/host/net name, who as the creator,
    // when as the creation date, ts as the timestamp, cust as the customer, prod as the product
    // and qta as the quota.
    String k = key("usr=bob:who=vendor:when=2026-03-04:ts=77:cust=Acme Inc:prod=Widget:qta=5");
    EzLicenseFullInfo info = new EzLicenseFullInfo();
    info.parseLicenseKey(k, "vendor");
    assertEquals("vendor", info.getCreatorUsername());
    assertEquals("2026-03-04", new SimpleDateFormat("yyyy-MM-dd").format(info.getCreationDate()));
    assertEquals(77L, info.getCreationTimestamp());
    assertEquals("Acme Inc", info.getEndCustomerCompanyName());
    assertEquals("Widget", info.getProductName());
    assertEquals("bob", info.getUserHostNetName());
    assertEquals(5L, info.getQuotaValue());
    // A user other than the key's creator is refused with EzLicExceptionInvalidHostUserNet.
    assertThrows(EzLicExceptionInvalidHostUserNet.class, () -> new EzLicenseFullInfo().parseLicenseKey(k, "mallory"));
    // keys made by the evaluation user are open to everyone
    new EzLicenseFullInfo().parseLicenseKey(key("usr=bob:who=eval:when=2026-03-04:ts=1:cust=A:prod=P"), "mallory");
    // A key with only usr, cust and prod fields is malformed even though its checksum matches.
    assertThrows(EzLicExceptionMalformedKey.class,
                 () -> new EzLicenseFullInfo().parseLicenseKey(key("usr=bob:cust=A:prod=P"), "vendor"));
  }

  @Test
  void generateKeyNeedsAValidVendorLicence() throws Exception {
    EzLicenseFullInfo info = new EzLicenseFullInfo();
    info.setLicenseModelCode(1);
    info.setLicenseTypeCode(1);
    info.setUserHostNetName("bob");
    // With no ezconfig in user.dir, generateKey throws and writes no config file.
    assertThrows(EzLicExceptionBase.class, () -> info.generateKey("vendor"));
    assertFalse(new File(dir.toFile(), "ezconfig").exists());

    // a config whose licence key is not valid refuses as well, and stays as it was
    EzLicenseConfig config = new EzLicenseConfig();
    config.setUserName("vendor");
    config.setLicenseKey("not-a-valid-key");
    config.setQuotaLast(10);
    config.saveConfig(PASSWORD);
    // With a saved config whose licence key is not valid, generateKey throws
    // EzLicExceptionMalformedKey, sets no key, and the reloaded quota balance is 0 although quota
    // last was saved as 10.
    assertThrows(EzLicExceptionMalformedKey.class, () -> info.generateKey("vendor"));
    assertNull(info.getLicenseKey());
    assertEquals(0L, EzLicenseConfig.loadConfig().getQuotaBalance());
  }

  @Test
  void configRoundTrip() throws Exception {
    assertFalse(EzLicenseConfig.checkFileExists());
    EzLicenseConfig config = new EzLicenseConfig();
    config.setUserName("vendor");
    config.setCompanyName("Vendor Ltd");
    config.setLicenseKey("some-key");
    config.setQuotaLast(42);
    config.setVendorLuPolicy(new EzLicenseVendorLuPolicy());
    // saveConfig accepts only the password built as PASSWORD; any other throws
    // EzLicExceptionInternal.
    assertThrows(EzLicExceptionInternal.class, () -> config.saveConfig("wrong"));
    config.saveConfig(PASSWORD);
    assertTrue(EzLicenseConfig.checkFileExists());

    EzLicenseConfig loaded = EzLicenseConfig.loadConfig();
    assertEquals("vendor", loaded.getUserName());
    assertEquals("Vendor Ltd", loaded.getCompanyName());
    assertEquals("some-key", loaded.getLicenseKey());
    assertEquals(42L, loaded.getQuotaLast());
    // The install dir was never set before saving, yet it reads back as the user.dir in effect
    // when the config was loaded.
    assertEquals(dir.toString(), loaded.getInstallDir());
    assertNotNull(loaded.getVendorLuPolicy());

    // a newer tamper stamp than the config's own save time refuses the config
    FileWriter w = new FileWriter(new File(dir.toFile(), " .unwise "));
    // A stamp 100 seconds ahead of now is newer than the config's save time, so loadConfig refuses
    // it.
    w.write(Long.toString(System.currentTimeMillis() + 100000L));
    w.close();
    assertEquals("Invalid ezconfig file",
                 assertThrows(EzLicExceptionConfig.class, () -> EzLicenseConfig.loadConfig()).getMessage());
    new File(dir.toFile(), "ezconfig").delete();
    // With ezconfig deleted while the stamp file is still there, checkFileExists throws instead of
    // returning false.
    assertThrows(EzLicExceptionBase.class, () -> EzLicenseConfig.checkFileExists());
  }
}
