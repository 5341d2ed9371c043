package com.vs.ezlicrun;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

/**
 * Holds the information stored in a license key, and checks a key at run time.
 */
public class EzLicenseInfo {
  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  private String licenseKey = null;
  private int licenseModelCode = 0;
  private int licenseTypeCode = 0;
  private int licenseModeBitmap = 0;
  private long usageValue = 0;
  private long quotaValue = 0;
  private String options = null;
  private Date expirationDate = null;
  private String userHostNetName = null;
  private boolean enforce = false;
  private String customCookie = null;
  private String customKey = null;

  public EzLicenseInfo() { }

  // Get methods for fields.
  public String getLicenseKey () { return licenseKey; }
  public int getLicenseModelCode () { return licenseModelCode; }
  public int getLicenseTypeCode () { return licenseTypeCode; }
  public int getLicenseModeBitmap () { return licenseModeBitmap; }
  public long getUsageValue () { return usageValue; }
  public long getQuotaValue () { return quotaValue; }
  public String getOptions () { return options; }
  public Date getExpirationDate () { return expirationDate; }
  public String getUserHostNetName () { return userHostNetName; }
  public boolean getEnforce () { return enforce; }
  public String getCustomCookie () { return customCookie; }
  public String getCustomKey () { return customKey; }

  // Set methods for fields.
  public void setLicenseKey (String val) { licenseKey = val; }
  public void setLicenseModelCode (int val) { licenseModelCode = val; }
  public void setLicenseTypeCode (int val) { licenseTypeCode = val; }
  public void setLicenseModeBitmap (int val) { licenseModeBitmap = val; }
  public void setUsageValue (long val) { usageValue = val; }
  public void setQuotaValue (long val) { quotaValue = val; }
  public void setOptions (String val) { options = val; }
  public void setExpirationDate (Date val) { expirationDate = val; }
  public void setUserHostNetName (String val) { userHostNetName = val; }
  public void setEnforce (boolean val) { enforce = val; }
  public void setCustomCookie (String val) { customCookie = val; }
  public void setCustomKey (String val) { customKey = val; }

  /**
   * Checks a license key and fills this object from it.  Returns a bitmap of
   * warnings: 1 expiring within warnDays, 2 quota within quotaWarn of its limit,
   * 4 expired but within expireGraceDays, 8 quota exceeded but within quotaGrace.
   * handlerArg is passed to the custom key handler; a Date there also caps the
   * expiration.  The name is checked only when nameMustMatch is non-zero.
   */
  public int checkLicenseKey (String key, EzLicCustomLicenseInterface handler, Object handlerArg,
                              int warnDays, long quotaUsed, long quotaWarn, int expireGraceDays,
                              long quotaGrace, String name, long nameMustMatch) throws EzLicExceptionBase {
    parseKey(key);

    // Name and operating system checks
    if(nameMustMatch != 0) {
      if(!getUserHostNetName().equals(name))
        EzLicExceptionBase.throwLicenseException(4, null);
      if(getEnforce() && !(licenseModelCode == 1 && licenseTypeCode == 3)) {	// a network name has no OS check
        String osName = null;
        try {
          osName = (licenseModelCode == 1 && licenseTypeCode == 1) ? System.getProperty("user.name")
            : InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
          EzLicExceptionBase.throwLicenseException(10, "Unable to get the host name: " + e.getMessage());
        }
        if(!getUserHostNetName().equals(osName))
          EzLicExceptionBase.throwLicenseException(4, null);
      }
    }

    // Custom key
    if(handler != null && (licenseModeBitmap & 8) != 0) {
      if(handler.checkCustomKeyCode(customKey, handlerArg) != 0)
        EzLicExceptionBase.throwLicenseException(5, null);
    }

    int warnings = 0;
    long now = new Date().getTime();

    // Time limit: the expiration day is valid through its end.
    long limit = Long.MAX_VALUE;
    if(expirationDate != null) {
      Calendar c = Calendar.getInstance();
      c.setTime(expirationDate);
      c.add(Calendar.DATE, 1);
      limit = c.getTimeInMillis();
    }
    if(handlerArg instanceof Date && ((Date)handlerArg).getTime() < limit)
      limit = ((Date)handlerArg).getTime();
    if(limit != Long.MAX_VALUE) {
      if(now > limit + expireGraceDays * DAY_MILLIS)
        EzLicExceptionBase.throwLicenseException(2, null);
      else if(now > limit)
        warnings |= 4;
      else if(limit - now < warnDays * DAY_MILLIS)
        warnings |= 1;
    }

    // Quota
    if((licenseModeBitmap & 2) != 0) {
      long used = (quotaUsed > 0 ? quotaUsed : 0);
      if(used > quotaValue + quotaGrace)
        EzLicExceptionBase.throwLicenseException(3, null);
      else if(used > quotaValue)
        warnings |= 8;
      else if(quotaValue - used <= quotaWarn)
        warnings |= 2;
    }
    return warnings;
  }

  /**
   * The same checks with no custom key handler.
   */
  public int checkSingleUserLicenseKeyBasic (String key, int warnDays, long quotaUsed, long quotaWarn,
                                             int expireGraceDays, long quotaGrace, String name) throws EzLicExceptionBase {
    return checkLicenseKey(key, null, null, warnDays, quotaUsed, quotaWarn, expireGraceDays,
                           quotaGrace, name, 0L);
  }

  /**
   * Decodes the key, verifies its checksum and fills the fields.
   */
  private void parseKey (String key) throws EzLicExceptionBase {
    licenseKey = key;
    licenseModelCode = licenseTypeCode = licenseModeBitmap = 0;
    usageValue = quotaValue = 0;
    options = userHostNetName = customCookie = customKey = null;
    expirationDate = null;
    enforce = false;
    if(key == null || key.equals(""))
      EzLicExceptionBase.throwLicenseException(1, null);

    String text = Crypt.decode("dyAuYCM/bV==", key, "thekey");
    int cksmPos = text.lastIndexOf(":cksm=");
    try {
      if(cksmPos < 0 || Integer.parseInt(text.substring(cksmPos + 6)) != makeChecksum(text.substring(0, cksmPos)))
        EzLicExceptionBase.throwLicenseException(1, null);
    } catch (NumberFormatException e) {
      EzLicExceptionBase.throwLicenseException(1, null);
    }

    HashMap fields = new HashMap();
    StringTokenizer st = new StringTokenizer(text.substring(0, cksmPos), ":");
    while(st.hasMoreTokens()) {
      String token = st.nextToken();
      int eq = token.indexOf('=');
      int code = (eq > 0 ? lookupKey(token.substring(0, eq)) : 0);
      if(code == 0 || code == 14 || fields.put(Integer.valueOf(code), token.substring(eq + 1)) != null)
        EzLicExceptionBase.throwLicenseException(1, null);
    }

    try {
      String name = null;
      int names = 0;
      for(int code = 7; code <= 9; code++) {
        if(fields.get(Integer.valueOf(code)) != null) {
          name = (String)fields.get(Integer.valueOf(code));
          names++;
        }
      }
      String usage = null;
      int usages = 0;
      int usageCode = 0;
      int[] usageCodes = {4, 2, 3, 5, 11};
      for(int i = 0; i < usageCodes.length; i++) {
        if(fields.get(Integer.valueOf(usageCodes[i])) != null) {
          usage = (String)fields.get(Integer.valueOf(usageCodes[i]));
          usageCode = usageCodes[i];
          usages++;
        }
      }
      if(names != 1 || usages > 1)
        EzLicExceptionBase.throwLicenseException(1, null);
      userHostNetName = name;
      if(usage != null)
        usageValue = Long.parseLong(usage);

      // Model and type from the fields present
      boolean hst = fields.get(Integer.valueOf(8)) != null;
      if(fields.get(Integer.valueOf(7)) != null && usageCode == 0) {
        licenseModelCode = 1; licenseTypeCode = 1;
      } else if(hst && usageCode == 0) {
        licenseModelCode = 1; licenseTypeCode = 2;
      } else if(fields.get(Integer.valueOf(9)) != null && usageCode == 11) {
        licenseModelCode = 1; licenseTypeCode = 3;
      } else if(hst && usageCode != 11) {
        licenseModelCode = 2;
        licenseTypeCode = (usageCode == 4 ? 1 : usageCode == 2 ? 2 : usageCode == 3 ? 3 : 4);
      } else
        EzLicExceptionBase.throwLicenseException(1, null);

      String value;
      if((value = (String)fields.get(Integer.valueOf(1))) != null) {
        if((expirationDate = makeDate(value, 0)) == null)
          EzLicExceptionBase.throwLicenseException(1, null);
        licenseModeBitmap |= 1;
      }
      if((value = (String)fields.get(Integer.valueOf(10))) != null) {
        quotaValue = Long.parseLong(value);
        licenseModeBitmap |= 2;
      }
      if((options = (String)fields.get(Integer.valueOf(6))) != null)
        licenseModeBitmap |= 4;
      if((customKey = (String)fields.get(Integer.valueOf(12))) != null)
        licenseModeBitmap |= 8;
      if((customCookie = (String)fields.get(Integer.valueOf(13))) != null)
        licenseModeBitmap |= 0x10;
      if((value = (String)fields.get(Integer.valueOf(20))) != null)
        enforce = value.equals("Y");
    } catch (NumberFormatException e) {
      EzLicExceptionBase.throwLicenseException(1, null);
    }
  }

  /**
   * Returns the code of a key field keyword, or 0 if it is not one.
   */
  protected int lookupKey (String keyword) {
    String[] keywords = {"exp", "cpu", "mhz", "cnc", "nmu", "opt", "usr", "hst", "net", "qta",
                         "flt", "cst", "cooky", "cksm", "who", "when", "ts", "cust", "prod", "enf"};
    for(int i = 0; i < keywords.length; i++)
      if(keywords[i].equals(keyword))
        return i + 1;
    return 0;
  }

  /**
   * Parses a yyyy-MM-dd date, giving the start of that day moved by the given
   * number of days; null if the text is not such a date.
   */
  protected Date makeDate (String value, int days) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    format.setLenient(false);
    try {
      Calendar c = Calendar.getInstance();
      c.setTime(format.parse(value));
      c.add(Calendar.DATE, days);
      return c.getTime();
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Checksum of the key text that precedes its cksm field.
   */
  public static int makeChecksum (String key) {
    CRC32 crc = new CRC32();
    crc.update(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    return (int)(crc.getValue() & 0x7fffffff);
  }

  /**
   * True when debug output of the given level is on: the environment variable
   * EZLMDEBUG, as the console reads it, holds that level or a higher one.
   */
  public static boolean checkDebug (int level) {
    try {
      return Integer.parseInt(System.getenv("EZLMDEBUG").trim()) >= level;
    } catch (Exception e) {
      return false;
    }
  }
}
