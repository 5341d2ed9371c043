/*
 * Runs the jdemo program in a separate JVM on the current class path and checks its output and
 * exit codes for key files in several formats. It also exercises the sample custom key handler
 * in-process. Keys are built with the same cipher id, key and checksum that the runtime checker
 * expects.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicenseInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdemoTest {
  @TempDir Path dir;
  String out;

  /** An end-user key as generateKey builds it after its checks. */
  static String key(String fields) {
    return Crypt.encode("dyAuYCM/bV==", fields + ":cksm=" + EzLicenseInfo.makeChecksum(fields), "thekey");
  }

  static final String GOOD = key("who=vendor:when=2026-01-02:ts=1:cust=Acme:prod=Widget:usr=bob:exp=2099-12-31:qta=100:cst=abc");

  int jdemo(String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    // Uses the running JVM's own java binary, so the child matches the test's runtime.
    cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "jdemo";
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Merging stderr into stdout and reading all of it before waitFor keeps the child from
    // blocking on a full pipe and lets failures show in the assertion messages.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    out = new String(in.readAllBytes());
    return p.waitFor();
  }

  String file(String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text).toString();
  }

  @Test
  void readsEveryKeyFileForm() throws Exception {
    // Splits the key across lines with indentation, so the xml, txt and plain forms must rejoin
    // the pieces; the ini, csv, tab and key forms hold the unbroken key.
    String k = GOOD.substring(0, 20) + "\n  " + GOOD.substring(20);
    String[][] files = {
      {"k.xml", "<?xml version=\"1.0\"?>\n<key-list>\n<key id=\"1\">\n" + k + "\n</key>\n</key-list>\n"},
      {"k.txt", "License Key List:\n-----------------\n\nKey Id: 1\n----------\n\tCustomer:\tAcme\n\tLicense key:\n" + k + "\n-----------------"},
      {"k.ini", "key1=" + GOOD + "\nkey2=other\n"},
      {"k.csv", "1,Acme,Widget," + GOOD + "\n"},
      {"k.tab", "1\tAcme\tWidget\t" + GOOD + "\n"},
      {"k.key", GOOD + "\n"},
      {"plain", "\n" + k + "\n"}};
    for(int i = 0; i < files.length; i++) {
      assertEquals(0, jdemo(file(files[i][0], files[i][1]), "bob"), files[i][0] + ": " + out);
      // The key printed must equal the unbroken key for every form.
      assertTrue(out.contains("License key: [" + GOOD + "]"), files[i][0] + ": " + out);
    }
    // These checks read the output of the last run, the plain file.
    assertTrue(out.contains("Named User"), out);
    assertTrue(out.contains("Quota Value: 100"), out);
    assertTrue(out.contains("Custom Key: [abc]"), out);
    assertTrue(out.contains("User / host name: bob"), out);
    assertFalse(out.contains("Time Limited Key Is About To Expire"), out);
    assertTrue(out.contains("Quota Limited Key Is About To Expire"), out);
    assertTrue(out.contains("License key validation successful."), out);
  }

  @Test
  void exitCodes() throws Exception {
    // As asserted: 1 for no arguments or unreadable file contents, 2 for a missing file, 3 for a
    // key that fails the check.
    assertEquals(1, jdemo());
    assertTrue(out.contains("Usage"), out);
    assertEquals(2, jdemo(dir.resolve("missing.key").toString(), "bob"));
    assertEquals(1, jdemo(file("bad.xml", "no xml here"), "bob"));
    assertEquals(1, jdemo(file("bad.csv", "no delimiter " + GOOD), "bob"));
    String expired = key("who=vendor:when=2020-01-02:ts=1:cust=Acme:prod=Widget:usr=bob:exp=2020-02-01");
    // A long-past expiry gives the check failure, as does text that does not decode to a key.
    assertEquals(3, jdemo(file("old.key", expired), "bob"));
    assertTrue(out.contains("License key check failed"), out);
    assertEquals(3, jdemo(file("junk.key", "junk"), "bob"));
  }

  @Test
  void sampleCustomKeyHandler() throws Exception {
    String k = key("who=v:when=2026-01-02:ts=1:cust=A:prod=P:hst=h1:cst=s3cret");
    // Passes the expected custom key as the handler argument; a different argument makes the
    // sample handler throw its own exception type.
    new EzLicenseInfo().checkLicenseKey(k, new MyCustomKeyHandler(), "s3cret", 0, 0L, 0L, 0, 0L, "h1", 0L);
    assertThrows(MyExceptionHandler.class, () -> new EzLicenseInfo().checkLicenseKey(
        k, new MyCustomKeyHandler(), "other", 0, 0L, 0L, 0, 0L, "h1", 0L));
    assertNotNull(new MyExceptionHandler().getMessage());
  }
}
