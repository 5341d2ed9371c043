package com.vs.ezlicgen;

import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicenseCustomUtil;
import com.vs.ezlicrun.EzLicenseInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Extends EzLicenseInfo class to provide all of the information
 * stored in a license key.  Adds methods for parsing or generating
 * license keys.
 */
public class EzLicenseFullInfo extends EzLicenseInfo {
  /**
   * Creator's username.
   */
  private String creatorUsername = null;
  /**
   * Customer/end-user company name.
   */
  private String endCustomerCompanyName = null;
  /**
   * Product/app name.
   */
  private String productName = null;
  /**
   * Date the key was created.
   */
  private Date creationDate = null;
  /**
   * Timestamp of the time the key was created.
   */
  private long creationTimestamp = 0;
  /**
   * Configuration loaded or created during key generation.
   */
  private EzLicenseConfig config = null;
  /**
   * Special key
   */
  String spclk = Crypt.decode("dyAuYCM/bV==", "axHtYW==", "ipsic");
  /**
   * Unique ID, based on entity, machine, product, and key type.
   */
  public String getId () throws EzLicExceptionBase {
    if(getCreatorUsername() == null ||
       getUserHostNetName() == null ||
       getEndCustomerCompanyName() == null ||
       getProductName() == null ||
       getLicenseModelCode() == 0 ||
       getLicenseTypeCode() == 0)
        EzLicExceptionBase.throwLicenseException(9, "getId");

    return getCreatorUsername() + "_" + getUserHostNetName() + "_" +
      getLicenseModelCode() + "_" + getLicenseTypeCode() + "_" +
      getEndCustomerCompanyName() + "_" + getProductName();
  }
  // Get methods for fields.
  public String getCreatorUsername () {
    return creatorUsername;
  }
  public String getEndCustomerCompanyName () {
    return endCustomerCompanyName;
  }
  public String getProductName () {
    return productName;
  }
  public Date getCreationDate () {
    return creationDate;
  }
  public long getCreationTimestamp () {
    return creationTimestamp;
  }
  // Set methods for fields.
  public void setCreatorUsername (String val) {
    creatorUsername = val;
  }
  public void setEndCustomerCompanyName (String val) {
    endCustomerCompanyName = val;
  }
  public void setProductName (String val) {
    productName = val;
  }
  public void setCreationDate (Date val) {
    creationDate = val;
  }
  public void setCreationTimestamp (long val) {
    creationTimestamp = val;
  }
  /**
   * Used to generate a license key.  Performs validity checks on the
   * caller.  Also validates properties of this object.  Throws
   * exceptions if not valid in context.  Returns the license key.
   */
  public String generateKey (String user) throws EzLicExceptionBase {
    return generateKey(user, "nocando", "nocando", false);
  }
  /**
   * Full generate call.
   */
  public synchronized String generateKey (String user, String key, String cookie, boolean save) throws EzLicExceptionBase {
    // Declarations
    String licenseKey = null;
    EzLicenseVendorInfo vendorInfo = null;
    boolean vendorKey = false;
    boolean rawEvalKey = false;
    int fieldCount = 0;
    long luConsumption = 0;

    {
      String key2 = Crypt.decode("dyAuYCM/bV==", key, "opensesame");
      // See if there is a vendor key, and if so skip bypassable checks.
      if(key2.equals("wyzawik")||
         key2.equals("boohawak")) {
        vendorKey = true;
        if(key2.equals("wyzawik")) {
          // The cookie argument holds the vendor key itself; load it and
          // check its install window.
          licenseKey = cookie;
          loadKey(licenseKey);
          checkVendorInstallWindow();
          cookie = getCustomCookie();
          rawEvalKey = true;
        } else
          if(getCustomCookie() == null)
            setCustomCookie(cookie);
        vendorInfo = new EzLicenseVendorInfo();
        vendorInfo.parseVendorCookie(cookie);
      }


      // Begin real processing ...
      if(!vendorKey) {
        config = EzLicenseConfig.loadConfig();
        // Check caller authorization
        if(user == null || !user.equals(config.getUserName()))
          EzLicExceptionBase.throwLicenseException(7, null);
        // Normal case, get quota and product info from vendor key
        // Make sure we still have quota left
        luConsumption = getLuConsumption(config.getVendorLuPolicy());
        long quotaAvailable = config.getQuotaLast() - config.getQuotaBalance() + luConsumption;
        if(config.getQuotaLast() <= 0)
          EzLicExceptionBase.throwLicenseException("Bad quota last: " + config.getQuotaLast(), 9);
        if(luConsumption <= 0)
          EzLicExceptionBase.throwLicenseException("Bad lu consumption: " + luConsumption, 9);

        EzLicenseInfo brunch = new EzLicenseInfo();

        String realSpclk = Crypt.decode("dyAuYCM/bV==", "QtejQ8G/WciuXr==", spclk);
        brunch.checkLicenseKey(config.getLicenseKey(), null, null, 5,
          quotaAvailable, 50L, 0, 0L, realSpclk, 0L);
        cookie = brunch.getCustomCookie();
        vendorInfo = new EzLicenseVendorInfo();
        vendorInfo.parseVendorCookie(cookie);
        if(vendorInfo.getEval()) {
          // Force the end-user key to reflect restrictions of the source key.
          setExpirationDate(new Date(new Date().getTime() +
                                     (vendorInfo.getLuPolicy().getDemoExpirationDays() * 24 * 60 * 60 * 1000)));
          setQuotaValue(vendorInfo.getLuPolicy().getDemoQuotaLimit());
          setLicenseModeBitmap(getLicenseModeBitmap() | 1 | 2);
        }
        // Make sure generation is enabled.
        if(vendorInfo.getECommerce() != true && !key2.equals("zagwgab") )
          EzLicExceptionBase.throwLicenseException(12, "E-Commerce Capability");
      }

      // Done with checks.
      // Now use instance fields to build license key.
      if(rawEvalKey) {
        // Special case -- the vendor key is used as is.
      } else {
        // This is a normal case, full key generation
        // Setup fieldCodeList with field codes that should appear in the key.
        // First a list of inherent fields.
        int[] fieldCodeList = new int[20]; // length will never exceed this.
        fieldCodeList[fieldCount++] = 15;
        fieldCodeList[fieldCount++] = 16;
        fieldCodeList[fieldCount++] = 17;
        fieldCodeList[fieldCount++] = 18;
        fieldCodeList[fieldCount++] = 19;
        // Now the cookie, if any
        if(getCustomCookie() != null && !getCustomCookie().trim().equals(""))
          fieldCodeList[fieldCount++] = 13;
        // Now optional fields
        if((getLicenseModeBitmap() & 8) != 0) {
          // custom key
          if(getCustomKey() == null || getCustomKey().trim().equals(""))
            EzLicExceptionBase.throwLicenseException(7, null);
          fieldCodeList[fieldCount++] = 12;
        }
        if(getEnforce()) {
          // enforcement flag set
          if(config.getEdition() != 2)
            EzLicExceptionBase.throwLicenseException(12, "Key Enforcement");
          fieldCodeList[fieldCount++] = 20;
        }
        // Now model, type, and model-dependent fields
        switch(getLicenseModelCode()) {
        case 1:
          switch(getLicenseTypeCode()) {
          case 1:
            // Fall through
          case 2:
            // Fall through
          case 3:
            if(getUserHostNetName() == null)
              EzLicExceptionBase.throwLicenseException(7, null);
            fieldCodeList[fieldCount++] = (getLicenseTypeCode() == 1 ? 7 :
                                           (getLicenseTypeCode() == 3 ? 9 :
                                            8));
            if(getLicenseTypeCode() == 3) {
              if(getUsageValue() <= 0)
                EzLicExceptionBase.throwLicenseException(7, null);
              fieldCodeList[fieldCount++] = 11;
            }
            break;
          default:
            EzLicExceptionBase.throwLicenseException(7, null);
          }
          break;
        case 2:
          switch(getLicenseTypeCode()) {
          case 1:
            fieldCodeList[fieldCount++] = 4;
            break;
          case 2:
            fieldCodeList[fieldCount++] = 2;
            break;
          case 3:
            fieldCodeList[fieldCount++] = 3;
            break;
          case 4:
            fieldCodeList[fieldCount++] = 5;
            break;
          default:
            EzLicExceptionBase.throwLicenseException(7, null);
          }
          // Add host name now ...
          fieldCodeList[fieldCount++] = 8;
          break;
        default:
          EzLicExceptionBase.throwLicenseException(7, null);
        }
        if((getLicenseModeBitmap() & 1) != 0) {
          // Expiration date
          if(getExpirationDate() == null)
            EzLicExceptionBase.throwLicenseException(7, null);
          fieldCodeList[fieldCount++] = 1;
        }
        if((getLicenseModeBitmap() & 2) != 0) {
          // Usage limit
          if(getQuotaValue() <= 0)
            EzLicExceptionBase.throwLicenseException(7, null);
          fieldCodeList[fieldCount++] = 10;
        }
        if((getLicenseModeBitmap() & 4) != 0) {
          // Options
          if(getOptions() == null)
            EzLicExceptionBase.throwLicenseException(7, null);
          fieldCodeList[fieldCount++] = 6;
        }

        // Construct the key string
        // Key will now be shuffled, and its contents will be converted to string format.
        // First, the list (array) of current fields is shuffled.
        fieldCodeList = shuffleFieldCodes(fieldCodeList, fieldCount);
        String zkey = buildKeyString(fieldCodeList, fieldCount);
        if(EzLicenseInfo.checkDebug(1)) {
          System.out.println("License key prior to encoding:");
          System.out.println(zkey);
        }
        licenseKey = Crypt.encode("dyAuYCM/bV==", zkey, "thekey");
      }
    }
    // Save key to instance
    setLicenseKey(licenseKey);

    // Write final key to disk if applicable.
    // Code is different based on whether invoker is vendor or end-user
    if(!vendorKey) {
      // Normal case, update quota usage tracking.
      config.setQuotaBalance((config.getQuotaBalance() >= luConsumption ? (config.getQuotaBalance() - luConsumption) : 0L));
      config.setLastUseDate(new Date());
      config.saveConfig();
    } else {
      // Vendor key generation
      if(save) {
        config = new EzLicenseConfig();
        config.setLicenseKey(licenseKey);
        config.setLicenseMode(getLicenseModeBitmap());
        config.setOptions(getOptions());
        config.setEval(vendorInfo.getEval());
        config.setECommerce(vendorInfo.getECommerce());
        config.setEdition(vendorInfo.getEdition());
        config.setUserName(getUserHostNetName());
        config.setCompanyName(getEndCustomerCompanyName());
        config.setVendorDomain(vendorInfo.getDomain());
        config.setVendorPhone(vendorInfo.getPhone());
        // Install and upgrade dates are set to now.
        config.setInstallDate(new Date());
        config.setUpgradeDate(new Date());
        config.setExpireDate(getExpirationDate());
        config.setRegisterDate(null);
        config.setLicenseAcceptDate(null);
        config.setQuotaToDate(getQuotaValue());
        // Quota is set to the value of this key.
        config.setQuotaLast(getQuotaValue());
        config.setQuotaBalance(getQuotaValue());
        config.setVendorLuPolicy(vendorInfo.getLuPolicy());

        // Save to disk.
        config.saveConfig();
      }
    }

    return licenseKey;
  }
  /**
   * Method to re-generate a license key, by merging a newly purchased or upgraded
   * key with a previously installed key.
   * Throws exceptions.
   * This is a class method so it makes 2 EzLicenseFullInfo objects and compares them.
   */
  public static EzLicenseFullInfo regenLicenseKey (String key, long addon, String key1) throws EzLicExceptionBase {
    return regenLicenseKey ("nocando", key, addon, key1);
  }
  public static synchronized EzLicenseFullInfo regenLicenseKey (String key, String key1, long addon, String key2) throws EzLicExceptionBase {
    EzLicenseFullInfo oldKeyInfo = new EzLicenseFullInfo();
    EzLicenseFullInfo newKeyInfo = new EzLicenseFullInfo();
    String key3 = Crypt.decode("dyAuYCM/bV==", key, "opensesame");
    // Parse old key.
    oldKeyInfo.loadKey(key1);
    // Parse new key.
    newKeyInfo.loadKey(key2);

    // Vendor keys must be installed within their install window.
    if(key3.equals("wyzawik") || key3.equals("boohawak"))
      newKeyInfo.checkVendorInstallWindow();

    // Company must match unless the old key is a timed eval key.  Product, model,
    // type and metering must match, the new key must be newer, and usage must not shrink.
    if((newKeyInfo.getEndCustomerCompanyName().equals(oldKeyInfo.getEndCustomerCompanyName()) ||
        (oldKeyInfo.getUserHostNetName().equals("eval") &&
         oldKeyInfo.getExpirationDate() != null)) &&
       newKeyInfo.getProductName().equals(oldKeyInfo.getProductName()) &&
       (newKeyInfo.getCreationDate().getTime() > oldKeyInfo.getCreationDate().getTime() ||
        (newKeyInfo.getCreationDate().getTime() == oldKeyInfo.getCreationDate().getTime() &&
         newKeyInfo.getCreationTimestamp() > oldKeyInfo.getCreationTimestamp())) &&
       oldKeyInfo.getLicenseModelCode() == 1 &&
       newKeyInfo.getLicenseModelCode() == 1 &&
       oldKeyInfo.getLicenseTypeCode() == 1 &&
       newKeyInfo.getLicenseTypeCode() == 1 &&
       (oldKeyInfo.getLicenseModeBitmap() & 2) != 0 &&
       (newKeyInfo.getLicenseModeBitmap() & 2) != 0 &&
       oldKeyInfo.getUsageValue() <= newKeyInfo.getUsageValue()) {
      // Seems ok
    } else {
      String debug = "Reason";
      if(!newKeyInfo.getEndCustomerCompanyName().equals(oldKeyInfo.getEndCustomerCompanyName())) {
        debug += ":Company name mismatch";
      }
      if(!newKeyInfo.getProductName().equals(oldKeyInfo.getProductName())) {
        debug += ":Product name mismatch";
      }
      if(!(newKeyInfo.getCreationDate().getTime() > oldKeyInfo.getCreationDate().getTime() ||
          (newKeyInfo.getCreationDate().getTime() == oldKeyInfo.getCreationDate().getTime() &&
           newKeyInfo.getCreationTimestamp() > oldKeyInfo.getCreationTimestamp()))) {
        debug += ":Creation date mismatch (new " + newKeyInfo.getCreationTimestamp() + " vs old "
          + oldKeyInfo.getCreationTimestamp() + ")";
      }
      if(!(oldKeyInfo.getLicenseModelCode() == 1 &&
           newKeyInfo.getLicenseModelCode() == 1)) {
        debug += ":License model mismatch";
      }
      if(!(oldKeyInfo.getLicenseTypeCode() == 1 &&
           newKeyInfo.getLicenseTypeCode() == 1)) {
        debug += ":License type mismatch";
      }
      if(!((oldKeyInfo.getLicenseModeBitmap() & 2) != 0 &&
           (newKeyInfo.getLicenseModeBitmap() & 2) != 0)) {
        debug += ":Metering mode mismatch";
      }
      if(!(oldKeyInfo.getUsageValue() <= newKeyInfo.getUsageValue())) {
        debug += ":Usage value mismatch; old value=" + oldKeyInfo.getUsageValue() + ", new value=" + newKeyInfo.getUsageValue();
      }
      if(EzLicenseInfo.checkDebug(1))
        System.out.println("Regen failed.  " + debug);
      EzLicExceptionBase.throwLicenseException(7, debug);
    }
    // Essentials have been met; now construct new key, mainly from the new one.

    // Quota of the new key before any add-on is applied.
    long genQuotaValue = newKeyInfo.getQuotaValue();

    // A new key never expires later than a timed old key; a perpetual old key
    // makes the new key perpetual too.
    if(oldKeyInfo.getExpirationDate() != null &&
       newKeyInfo.getExpirationDate() != null &&
       newKeyInfo.getExpirationDate().after(oldKeyInfo.getExpirationDate()))
      newKeyInfo.setExpirationDate(oldKeyInfo.getExpirationDate());
    else if(oldKeyInfo.getExpirationDate() == null &&
            newKeyInfo.getExpirationDate() != null) {
      newKeyInfo.setExpirationDate(null);
      newKeyInfo.setLicenseModeBitmap(newKeyInfo.getLicenseModeBitmap() & ~1);
    }
    if(key3.equals("boohawak")) {
      // Upgrading a perpetual key: edition and e-commerce options must match.
      if(oldKeyInfo.getExpirationDate() == null) {
        if(newKeyInfo.getExpirationDate() == null) {
          String cookie = oldKeyInfo.getCustomCookie();
          EzLicenseVendorInfo vendorInfo1 = new EzLicenseVendorInfo();
          vendorInfo1.parseVendorCookie(cookie);
          cookie = newKeyInfo.getCustomCookie();
          EzLicenseVendorInfo vendorInfo2 = new EzLicenseVendorInfo();
          vendorInfo2.parseVendorCookie(cookie);
          if(vendorInfo1.getEdition() != vendorInfo2.getEdition() ||
             vendorInfo1.getECommerce() != vendorInfo2.getECommerce()) {
            EzLicExceptionBase.throwLicenseException(7, "Upgrade key options do not match original options");
          }
        }
      }
    }
    // Add the add-on quota when the old key has no expiration date.
    if(newKeyInfo.getQuotaValue() > 0 && oldKeyInfo.getExpirationDate() == null)
      newKeyInfo.setQuotaValue(newKeyInfo.getQuotaValue() + (addon > 0 ? addon : 0L));
    // Options of the old key are merged into the new key only when the old key
    // has no expiration date.
    if(newKeyInfo.getOptions() != null && !newKeyInfo.getOptions().equals("")) {
      if(oldKeyInfo.getOptions() == null || !newKeyInfo.getOptions().equals(oldKeyInfo.getOptions()))
        if(oldKeyInfo.getExpirationDate() == null)
          newKeyInfo.setOptions(mergeOptions(oldKeyInfo.getOptions(), newKeyInfo.getOptions()));
    }
    // Generate the merged key with the caller's vendor code and the new key's cookie.
    String cookie = newKeyInfo.getCustomCookie();
    newKeyInfo.generateKey(null, key, cookie, false);
    if(key3.equals("wyzawik") || key3.equals("boohawak")) {
      // Store the new key in the configuration.
      EzLicenseVendorInfo vendorInfo = new EzLicenseVendorInfo();
      vendorInfo.parseVendorCookie(cookie);
      EzLicenseConfig config = EzLicenseConfig.loadConfig();
      config.setUpgradeDate(new Date());
      config.setExpireDate(newKeyInfo.getExpirationDate());
      config.setLicenseMode(newKeyInfo.getLicenseModeBitmap());
      // Clear the eval flag if the new key is not an eval key.
      if(vendorInfo.getEval() == false)
        config.setEval(false);
      if(vendorInfo.getECommerce())
        config.setECommerce(true);
      else
        // Otherwise a timed old key clears the e-commerce flag.
        if(oldKeyInfo.getExpirationDate() != null)
          config.setECommerce(false);
      config.setOptions(newKeyInfo.getOptions());
      config.setEdition(vendorInfo.getEdition());
      config.setVendorDomain(vendorInfo.getDomain());
      config.setVendorPhone(vendorInfo.getPhone());
      config.setQuotaLast(genQuotaValue);
      // A timed old key restarts the quota total; otherwise it accumulates.
      if(oldKeyInfo.getExpirationDate() != null)
        config.setQuotaToDate(genQuotaValue);
      else
        config.setQuotaToDate(config.getQuotaToDate() + genQuotaValue);
      // Quota balance is the new key's quota, including any add-on.
      config.setQuotaBalance(newKeyInfo.getQuotaValue());
      config.setUpgradeDate(new Date());
      config.setVendorLuPolicy(vendorInfo.getLuPolicy());
      config.setLicenseKey(newKeyInfo.getLicenseKey());
      // Set user and org to provided info.
      config.setUserName(newKeyInfo.getUserHostNetName());
      config.setCompanyName(newKeyInfo.getEndCustomerCompanyName());
      if(oldKeyInfo.getUserHostNetName().equals("eval") &&
         oldKeyInfo.getExpirationDate() != null) {
        // Old key was a timed eval key, so reset host name and install directory.
        config.setInstallDir(null);
        config.setHostName(null);
      }
      config.saveConfig();
    }
    return newKeyInfo;
  }
  /**
   * Method called to parse a license key, no generation involved,
   * does not store parsed key into persistent storage.
   */
  public void parseLicenseKey (String key, String appId) throws EzLicExceptionBase {
    // First check caller authorization
    if(Crypt.decode("dyAuYCM/bV==", appId, "foohfah").equals("zapowakah")) {
      // Authorized without creator check.
    } else {
      EzLicenseFullInfo license = new EzLicenseFullInfo();
      license.loadKey(key);
      if(appId.equals(license.getCreatorUsername()) ||
         license.getCreatorUsername().equals("eval")) {
        // OK
      } else {
        if(EzLicenseInfo.checkDebug(1)) {
          System.out.println("parseLicenseKey auth check failed.\nuser: " +
                             appId + ", creator: " + license.getCreatorUsername());
        }
        EzLicExceptionBase.throwLicenseException(4, "You are not authorized to check this key");
      }
    }
    loadKey(key);
  }
  /**
   * Loads a key string into this object's fields.
   */
  private void loadKey (String key) throws EzLicExceptionBase {
    // Load/decode key.
      checkLicenseKey(key, null, null, 0, 0L, 1000000L,
                      10000000, 0L, Crypt.decode("dyAuYCM/bV==", "QtejQ8G/WciuXr==", spclk), 0L);

      // Parse key string.
      key = Crypt.decode("dyAuYCM/bV==", key, "thekey");

      StringTokenizer st = new StringTokenizer(key, ":");
      while(st.hasMoreTokens()) {
        String token = st.nextToken();
        String keyword = null;
        String value = null;
        {
          // Check for name=value pair.
          StringTokenizer pairTokenizer = new StringTokenizer(token, "=");
          if(pairTokenizer.hasMoreTokens() && (keyword = pairTokenizer.nextToken()) == null ||
             pairTokenizer.hasMoreTokens() && (value = pairTokenizer.nextToken()) == null)
            EzLicExceptionBase.throwLicenseException(1, null);
          value = token.substring(token.indexOf("=") + 1);

          // Now based on field name, call appropriate method.
          int keyCode = lookupKey(keyword);
          if(keyCode == 0)
            EzLicExceptionBase.throwLicenseException(1, null);
          switch(keyCode) {
          case 15 : // creator username
            if(this.getCreatorUsername() != null)
              EzLicExceptionBase.throwLicenseException(1, null);
            setCreatorUsername(value);
            break;
          case 16 : // creation date
            if(this.getCreationDate() != null)
              EzLicExceptionBase.throwLicenseException(1, null);
            try {
              setCreationDate(makeDate(value, 0));
            } catch (Exception e0) {
                EzLicExceptionBase.throwLicenseException(1, null);
            }
            if(getCreationDate() == null)
              EzLicExceptionBase.throwLicenseException(1, null);
            break;
          case 17 : // creation timestamp
            if(this.getCreationTimestamp() != 0)
              EzLicExceptionBase.throwLicenseException(1, null);
            try {
              setCreationTimestamp(Long.parseLong(value));
            } catch (Exception e0) {
                EzLicExceptionBase.throwLicenseException(1, null);
            }
            break;
          case 18 : // company name
            if(this.endCustomerCompanyName != null)
              EzLicExceptionBase.throwLicenseException(1, null);
            endCustomerCompanyName = value;
            break;
          case 19 : // product
            if(this.productName != null)
              EzLicExceptionBase.throwLicenseException(1, null);
            productName = value;
            break;
          }
        }
      }
      if(getCreatorUsername() == null ||
         getCreationDate() == null) {
        EzLicExceptionBase.throwLicenseException(1, (getCreatorUsername() == null ? "No creator" : "Invalid/no creation date"));
      }
  }
  /*
   * Utility methods
   */
  // Returns number of units to consume from the vendor's quota
  public long getLuConsumption (EzLicenseVendorLuPolicy luPolicy) throws EzLicExceptionBase {
    long luCount = 0;

    // Check the end-user key model and type, then convert the usage value
    // with the matching LU ratio.
    switch(getLicenseModelCode()) {
    case 1:
      switch(getLicenseTypeCode()) {
      case 1:
        // Fall through
      case 2:
        luCount = 1;
        break;
      case 3:
        luCount = (getUsageValue() / luPolicy.getFloatUserToLu());
        break;
      default:
        EzLicExceptionBase.throwLicenseException(9, null);
        break;
      }
      break;
    case 2:
      switch(getLicenseTypeCode()) {
      case 1:
        luCount = (getUsageValue() / luPolicy.getConcUserToLu());
        break;
      case 2:
        luCount = (getUsageValue() * luPolicy.getLuToCpu());
        break;
      case 3:
        luCount = (getUsageValue() / luPolicy.getCpuMhzToLu());
        break;
      case 4:
        luCount = (getUsageValue() * luPolicy.getLuToNamedUser());
        break;
      default:
        EzLicExceptionBase.throwLicenseException(9, null);
        break;
      }
      break;
    default:
      EzLicExceptionBase.throwLicenseException(9, null);
    }

    // Adjust fraction of one LU.
    if(luCount <= 0)
      luCount = 1;

    return luCount;
  } // getLuConsumption

  private void checkVendorInstallWindow () throws EzLicExceptionBase {
    Date createDate = getCreationDate();
    // Vendor keys must be installed within 4 days of creation.
    Date lastInstallDate = new Date(createDate.getTime() + 345600000);
    Date today = new Date();
    if(today.after(lastInstallDate)) {
      if(EzLicenseInfo.checkDebug(1)) {
        System.out.println("Vendor license key not installed on time.");
        System.out.println("createDate: " + createDate);
        System.out.println("lastInstallDate: " + lastInstallDate);
        System.out.println("today: " + today);
      }
      EzLicExceptionBase.throwLicenseException(2, "Vendor license key was not installed on time.");
    }
  }
  /**
   * Merges 2 separate strings into one; the resulting string
   * contains the name/values from both passed-in strings.  Values
   * from the second string replace duplicates from the first.
   */
  private static String mergeOptions (String s0, String s1) throws EzLicExceptionBase {
    HashMap h = EzLicenseCustomUtil.parseString(s0);
    HashMap r = EzLicenseCustomUtil.parseString(s1);

    Iterator it = r.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      h.put(pairs.getKey(), pairs.getValue());
    }

    return EzLicenseCustomUtil.makeString(h);
  }
  /**
   * Method to shuffle the units in the key.
   */
  private int[] shuffleFieldCodes (int fieldCodes[], int fieldCount) {
    long curMillis = new Date().getTime();
    int time = (int)(curMillis % 367);

    int access = 0;
    int shuffledFieldCodes[] = new int[fieldCount];

    for (int i = 0; i < fieldCount; i ++) {
      access = (time + i) % fieldCount;
      shuffledFieldCodes[access] = fieldCodes[i];
    }

    return shuffledFieldCodes;
  }
  /**
   * Routine builds key string
   */
  private String buildKeyString (int[] fieldCodeList, int fieldCount) {
    if(fieldCount == 0)
      return null;
    String key = fieldToString(fieldCodeList[0]);
    for(int i = 1; i < fieldCount; i++)
      key += ":" + fieldToString(fieldCodeList[i]);

    // Add checksum.
    int checksum = EzLicenseInfo.makeChecksum(key);
    if(EzLicenseInfo.checkDebug(5))
      System.out.println("Checksum: " + checksum);
    key += ":cksm=" + checksum;

    return key;
  }
  /**
   * Returns the string image of a specific field of this object.
   */
  private String fieldToString (int fieldCode) {
    String retString = null;

    switch(fieldCode) {
    case 20:
      retString = "enf=Y";
      break;
    case 12:
      retString = "cst=" + getCustomKey();
      break;
    case 13:
      retString = "cooky=" + getCustomCookie();
      break;
    case 15:
      retString = "who=" + getCreatorUsername();
      break;
    case 16:
      retString = "when=" + (new SimpleDateFormat("yyyy-MM-dd")).format(getCreationDate());
      break;
    case 17:
      retString = "ts=" + (getCreationTimestamp() != 0 ? getCreationTimestamp() : getCreationDate().getTime());
      break;
    case 7:
      retString = "usr=" + getUserHostNetName();
      break;
    case 2:
      retString = "cpu=" + getUsageValue();
      break;
    case 8:
      retString = "hst=" + getUserHostNetName();
      break;
    case 3:
      retString = "mhz=" + getUsageValue();
      break;
    case 4:
      retString = "cnc=" + getUsageValue();
      break;
    case 5:
      retString = "nmu=" + getUsageValue();
      break;
    case 9:
      retString = "net=" + getUserHostNetName();
      break;
    case 1:
      retString = "exp=" + (new SimpleDateFormat("yyyy-MM-dd")).format(getExpirationDate());
      break;
    case 10:
      retString = "qta=" + getQuotaValue();
      break;
    case 11:
      retString = "flt=" + getUsageValue();
      break;
    case 6:
      retString = "opt=" + getOptions();
      break;
    case 18:
      retString = "cust=" + getEndCustomerCompanyName();
      break;
    case 19:
      retString = "prod=" + getProductName();
      break;
    default:
      // Unknown field code.
      retString = null;
      break;
    }

    return retString;
  }
}
