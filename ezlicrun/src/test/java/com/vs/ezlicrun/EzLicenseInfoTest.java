/*
 * Unit tests for the license runtime. They build keys in the form the checker reads, pass them to
 * checkLicenseKey, and assert on the filled getters, the warning bitmap and the exception class
 * thrown. Dates are taken relative to the current clock, so the time-limit cases hold on any day.
 * The Crypt codec and the custom-string helpers get round-trip tests of their own.
 */
package com.vs.ezlicrun;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class EzLicenseInfoTest {
  static final long DAY = 24L * 3600 * 1000;

  /** An end-user key as generateKey builds it after its checks. */
  static String key(String fields) {
    // The checksum covers exactly the text before ":cksm=", matching parseKey's split at the last
    // such marker; the cipher id and key must equal those parseKey passes to Crypt.decode, or the
    // key decodes to noise.
    return Crypt.encode("dyAuYCM/bV==", fields + ":cksm=" + EzLicenseInfo.makeChecksum(fields), "thekey");
  }

  static String day(long offsetDays) {
    // Formats in the default time zone, as makeDate parses, so day(0) is today's date.
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetDays * DAY));
  }

  /**
   * Supplies the who, when, ts, cust and prod keywords, which parseKey accepts into its field map
   * but copies into no getter; each test appends its own name and limit fields.
   */
  static final String BASE = "who=vendor:when=2026-01-02:ts=1:cust=Acme:prod=Widget";

  static int check(String fields, int warnDays, long used, long quotaWarn) throws EzLicExceptionBase {
    // There is no handler, the grace is zero and nameMustMatch is 0, so the name "x" is never
    // compared.
    return new EzLicenseInfo().checkLicenseKey(key(BASE + ":" + fields), null, null, warnDays, used, quotaWarn, 0, 0L, "x", 0L);
  }

  @Test
  void goodKeyFillsEveryGetter() throws Exception {
    String k = key("usr=bob:" + BASE + ":exp=2099-12-31:qta=100:opt=a=1;b=2:cst=secret:cooky=Q29v=:enf=Y");
    EzLicenseInfo info = new EzLicenseInfo();
    // usr with no usage field gives model 1, type 1. Using 10 of 100 leaves 90, above the margin
    // of 50, and 2099 is far beyond 5 warning days, so no warning bit is set.
    assertEquals(0, info.checkLicenseKey(k, null, null, 5, 10L, 50L, 0, 0L, "someone", 0L));
    assertEquals(k, info.getLicenseKey());
    assertEquals(1, info.getLicenseModelCode());
    assertEquals(1, info.getLicenseTypeCode());
    // One bit each for exp, qta, opt, cst and cooky.
    assertEquals(1 | 2 | 4 | 8 | 0x10, info.getLicenseModeBitmap());
    assertEquals(100L, info.getQuotaValue());
    assertEquals(0L, info.getUsageValue());
    // Fields are split only on ':', so the ';' and '=' inside opt and the trailing '=' of the
    // cookie survive.
    assertEquals("a=1;b=2", info.getOptions());
    assertEquals("2099-12-31", new SimpleDateFormat("yyyy-MM-dd").format(info.getExpirationDate()));
    assertEquals("bob", info.getUserHostNetName());
    assertTrue(info.getEnforce());
    assertEquals("Q29v=", info.getCustomCookie());
    assertEquals("secret", info.getCustomKey());
  }

  @Test
  void modelAndTypeFollowTheFieldsPresent() throws Exception {
    // Each row holds the fields, then the expected model, type and usage value. cnc, cpu, mhz and
    // nmu with hst give model 2 with types 1 to 4, while flt pairs only with net.
    String[][] cases = {{"hst=h", "1", "2", "0"}, {"net=n:flt=7", "1", "3", "7"}, {"cnc=3:hst=h", "2", "1", "3"},
                        {"cpu=4:hst=h", "2", "2", "4"}, {"mhz=900:hst=h", "2", "3", "900"}, {"nmu=9:hst=h", "2", "4", "9"}};
    for(int i = 0; i < cases.length; i++) {
      EzLicenseInfo info = new EzLicenseInfo();
      info.checkLicenseKey(key(BASE + ":" + cases[i][0]), null, null, 0, 0L, 0L, 0, 0L, null, 0L);
      assertEquals(Integer.parseInt(cases[i][1]), info.getLicenseModelCode(), cases[i][0]);
      assertEquals(Integer.parseInt(cases[i][2]), info.getLicenseTypeCode(), cases[i][0]);
      assertEquals(Long.parseLong(cases[i][3]), info.getUsageValue(), cases[i][0]);
    }
  }

  @Test
  void badKeysAreMalformed() {
    String good = key(BASE + ":usr=bob");
    // Re-encoding the edited text keeps valid base64 but keeps the old checksum, so only the
    // checksum comparison rejects it.
    String tampered = Crypt.encode("dyAuYCM/bV==", Crypt.decode("dyAuYCM/bV==", good, "thekey").replace("bob", "bib"), "thekey");
    // In order: null, empty, undecodable text, tampered text, two names, an unknown keyword, a
    // repeated keyword, flt with hst, a date the non-lenient parser refuses, and a non-numeric
    // quota.
    String[] bad = {null, "", "not a key", tampered, key(BASE + ":usr=bob:hst=h"), key(BASE + ":usr=bob:foo=1"),
                    key(BASE + ":usr=bob:usr=al"), key(BASE + ":flt=3:hst=h"), key(BASE + ":usr=bob:exp=2099-13-45"),
                    key(BASE + ":usr=bob:qta=lots")};
    for(int i = 0; i < bad.length; i++) {
      final String k = bad[i];
      assertThrows(EzLicExceptionMalformedKey.class,
                   () -> new EzLicenseInfo().checkLicenseKey(k, null, null, 0, 0L, 0L, 0, 0L, null, 0L), "case " + i);
    }
  }

  @Test
  void timeLimits() throws Exception {
    assertEquals(0, check("usr=bob:exp=" + day(30), 5, 0L, 0L));
    // An expiry three days ahead is within the 5 warning days, giving bit 1.
    assertEquals(1, check("usr=bob:exp=" + day(3), 5, 0L, 0L));
    // the expiration day is valid through its end
    assertEquals(1, check("usr=bob:exp=" + day(0), 5, 0L, 0L));
    EzLicenseInfo info = new EzLicenseInfo();
    // With 10 grace days, a key whose date passed three days ago only sets bit 4.
    assertEquals(4, info.checkLicenseKey(key(BASE + ":usr=bob:exp=" + day(-3)), null, null, 5, 0L, 0L, 10, 0L, "x", 0L));
    // With no grace, the same key throws.
    assertThrows(EzLicExceptionExpired.class, () -> check("usr=bob:exp=" + day(-3), 5, 0L, 0L));
    // a Date handler argument caps the expiration
    assertThrows(EzLicExceptionExpired.class, () -> new EzLicenseInfo().checkLicenseKey(key(BASE + ":usr=bob:exp=" + day(300)),
        new EzLicCustomKeyHandler(), new Date(System.currentTimeMillis() - DAY), 5, 0L, 0L, 0, 0L, "x", 0L));
  }

  @Test
  void quotaLimits() throws Exception {
    assertEquals(0, check("usr=bob:qta=100", 0, 10L, 50L));
    // 100 minus 60 leaves 40, within the margin of 50, so bit 2 is set.
    assertEquals(2, check("usr=bob:qta=100", 0, 60L, 50L));
    // Negative usage is counted as 0.
    assertEquals(0, check("usr=bob:qta=100", 0, -5L, 50L));
    EzLicenseInfo info = new EzLicenseInfo();
    // 103 exceeds 100 but not 100 plus the grace of 5, so bit 8 is set instead of a throw.
    assertEquals(8, info.checkLicenseKey(key(BASE + ":usr=bob:qta=100"), null, null, 0, 103L, 50L, 0, 5L, "x", 0L));
    // 101 with no grace throws.
    assertThrows(EzLicExceptionExceededLimits.class, () -> check("usr=bob:qta=100", 0, 101L, 50L));
  }

  @Test
  void nameIsCheckedOnlyWhenAsked() throws Exception {
    String k = key(BASE + ":hst=hostA");
    // nameMustMatch 0 skips the comparison, so a different name passes.
    new EzLicenseInfo().checkLicenseKey(k, null, null, 0, 0L, 0L, 0, 0L, "hostB", 0L);
    new EzLicenseInfo().checkLicenseKey(k, null, null, 0, 0L, 0L, 0, 0L, "hostA", 1L);
    assertThrows(EzLicExceptionInvalidHostUserNet.class,
                 () -> new EzLicenseInfo().checkLicenseKey(k, null, null, 0, 0L, 0L, 0, 0L, "hostB", 1L));
    String me = System.getProperty("user.name");
    // enf=Y on a user key also compares the name with the user.name property, so the key is made
    // for the running user.
    new EzLicenseInfo().checkLicenseKey(key(BASE + ":enf=Y:usr=" + me), null, null, 0, 0L, 0L, 0, 0L, me, 1L);
    // The name matches the argument but not the system user, so enforcement rejects it.
    assertThrows(EzLicExceptionInvalidHostUserNet.class, () -> new EzLicenseInfo().checkLicenseKey(
        key(BASE + ":enf=Y:usr=not-" + me), null, null, 0, 0L, 0L, 0, 0L, "not-" + me, 1L));
    // A net key with flt is model 1, type 3, which skips the system-name comparison even with
    // enf=Y.
    new EzLicenseInfo().checkLicenseKey(key(BASE + ":net=lan1:flt=3:enf=Y"), null, null, 0, 0L, 0L, 0, 0L, "lan1", 1L);
  }

  @Test
  void customKeyHandler() throws Exception {
    // The cst value runs to the next ':', so it holds all of "oemkey=ABC=;x=1", which the stock
    // handler splits at ';' and then at the first '='.
    String k = key(BASE + ":usr=bob:cst=oemkey=ABC=;x=1");
    // the basic check takes no handler
    new EzLicenseInfo().checkSingleUserLicenseKeyBasic(k, 5, 0L, 50L, 2, 5L, "x");
    assertNull(new EzLicCustomKeyHandler().getCustomKeyValue("oemkey"));
    new EzLicenseInfo().checkLicenseKey(k, new EzLicCustomKeyHandler(), null, 0, 0L, 0L, 0, 0L, null, 0L);
    // The stored pairs are static, so a fresh instance reads what the last check stored.
    assertEquals("ABC=", new EzLicCustomKeyHandler().getCustomKeyValue("oemkey"));
    assertEquals("1", new EzLicCustomKeyHandler().getCustomKeyValue("x"));
    // A handler that returns non-zero turns into code 5.
    assertThrows(EzLicExceptionInvalidCustomKey.class, () -> new EzLicenseInfo().checkLicenseKey(k,
        new EzLicCustomLicenseInterface() { public int checkCustomKeyCode(String c, Object o) { return 1; } },
        null, 0, 0L, 0L, 0, 0L, null, 0L));
    assertThrows(EzLicExceptionMalformedKey.class,
                 () -> new EzLicenseInfo().checkSingleUserLicenseKeyBasic(null, 5, 0L, 50L, 2, 5L, "x"));
  }

  @Test
  void exceptionsByCodeAlwaysHaveAMessage() {
    // 9 and 42 are unlisted, so both go to the internal class.
    Object[][] codes = {{1, EzLicExceptionMalformedKey.class}, {7, EzLicExceptionMalformedKey.class},
                        {2, EzLicExceptionExpired.class}, {3, EzLicExceptionExceededLimits.class},
                        {4, EzLicExceptionInvalidHostUserNet.class}, {5, EzLicExceptionInvalidCustomKey.class},
                        {6, EzLicExceptionUnimplemented.class}, {9, EzLicExceptionInternal.class},
                        {10, EzLicExceptionOS.class}, {11, EzLicExceptionConfig.class},
                        {12, EzLicExceptionUnlicensedOption.class}, {42, EzLicExceptionInternal.class}};
    for(int i = 0; i < codes.length; i++) {
      final int code = ((Integer)codes[i][0]).intValue();
      EzLicExceptionBase e = assertThrows(EzLicExceptionBase.class, () -> EzLicExceptionBase.throwLicenseException(code, null));
      assertEquals(codes[i][1], e.getClass());
      assertNotNull(e.getMessage());
    }
    EzLicExceptionBase e = assertThrows(EzLicExceptionConfig.class, () -> EzLicExceptionBase.throwLicenseException("bad file", 11));
    assertEquals("bad file", e.getMessage());
    // An anonymous subclass that was never thrown keeps code 0 and no detail, yet still has a
    // message.
    assertNotNull(new EzLicExceptionBase() { }.getMessage());
  }

  @Test
  void cryptRoundTripsAnyTextOnOneSafeLine() {
    // Covers empty text, separators and markup, non-ASCII letters, and backslashes.
    String[] texts = {"", "a", "usr=bob:cst=x=y;z|w/\\ \"<&>", "Müller & Söhne, Zürich \u4e2d\u6587", "C:\\Program Files\\x"};
    for(int i = 0; i < texts.length; i++) {
      String enc = Crypt.encode("dyAuYCM/bV==", texts[i], "k" + i);
      // The output uses only the base64 alphabet, on one line.
      assertTrue(enc.matches("[A-Za-z0-9+/=]*"), enc);
      // Base64 of n bytes takes 4*ceil(n/3) characters; for n=1 that is 4, within 1*4/3+4 = 5.
      assertTrue(enc.length() <= texts[i].getBytes(java.nio.charset.StandardCharsets.UTF_8).length * 4 / 3 + 4);
      assertEquals(texts[i], Crypt.decode("dyAuYCM/bV==", enc, "k" + i));
      // Another key gives another stream, so non-empty text does not come back.
      if(texts[i].length() > 0)
        assertNotEquals(texts[i], Crypt.decode("dyAuYCM/bV==", enc, "other"));
    }
    assertEquals("", Crypt.encode("dyAuYCM/bV==", null, "k"));
    assertEquals("", Crypt.decode("dyAuYCM/bV==", null, "k"));
    // Whether the text decodes or not, the result is a string and not an exception; the next call
    // also passes a null key, which String.valueOf turns into "null".
    assertNotNull(Crypt.decode("dyAuYCM/bV==", "nocando", "opensesame"));
    assertNotNull(Crypt.decode("dyAuYCM/bV==", "not base64 at all!", null));
  }

  @Test
  void customStringsKeepOrderAndSplitAtFirstEquals() {
    // The keys keep their insertion order, and "a=b=c" splits at the first '='.
    HashMap h = EzLicenseCustomUtil.parseString("z=1;a=b=c;flag");
    assertEquals("[z, a, flag]", h.keySet().toString());
    assertEquals("b=c", h.get("a"));
    assertEquals("", h.get("flag"));
    assertEquals("z=1;a=b=c;flag=", EzLicenseCustomUtil.makeString(h));
    assertTrue(EzLicenseCustomUtil.parseString(null).isEmpty());
  }
}
