/*
 * Keeps one installation's licensing state as a Java-serialized object in the file "ezconfig"
 * under the working directory, beside a small text file that holds the time of the last save.
 * loadConfig reads the object back, accepting only three classes, and then, unless the record is
 * the initial eval record, checks its stored install directory, host name and save time against
 * the current machine and the timestamp file. Setters mark the object dirty, and saveConfig writes
 * only a dirty object: it writes a ".new" file, renames it over the old one, and then rewrites the
 * timestamp. register and acceptLicense each run one load, modify and save cycle.
 */
package com.vs.ezlicgen;

import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicExceptionBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;

public class EzLicenseConfig implements Serializable
{
  // Constants
  public static final int EZCONFIG_VSNID = 1100;
  public static final String EZCONFIG_VSNIDSTR = "1.1.00";
  public static final String EZCONFIG_FILENAME = "ezconfig";
  /**
   * Name of the timestamp file, resolved under the working directory; it holds lastSaveTime as one
   * line of decimal text.
   */
  static final String EZCONFIG_HFILENAME = " .unwise ";

  // Instance data
  private String     installDir         = null;
  private int        vsnId              = EZCONFIG_VSNID;
  private String     hostName           = null;
  /**
   * Milliseconds since the epoch, set by saveConfig just before writing. loadConfig compares it
   * with the timestamp file, and no accessor exposes it.
   */
  private long       lastSaveTime       = 0;
  private String     licenseKey         = null;
  private int        licenseMode        = 0;
  private String     options            = null;
  private int        edition            = 1;
  private boolean    eval               = false;
  private boolean    eCommerce          = false;
  private String     userName           = null;
  private String     companyName        = null;
  private String     vendorDomain       = null;
  private String     vendorPhone        = null;
  private Date       installDate        = null;
  private Date       upgradeDate        = null;
  private Date       expireDate         = null;
  private Date       registerDate       = null;
  private Date       lastUseDate        = null;
  private boolean    noRegReminder      = false;
  private Date       licenseAcceptDate  = null;
  private long       quotaToDate        = 0;
  private long       quotaLast          = 0;
  private long       quotaBalance       = 0;
  private EzLicenseVendorLuPolicy vendorLuPolicy = null;
  /**
   * Set by every setter except setVendorLuPolicy, and cleared by loadConfig and just before
   * serialization. It is not transient, so the stored copy always carries false.
   */
  private boolean    dirty              = false;

  // Constructor
  public EzLicenseConfig()
  {
  }

  // Accessor methods

  public int                      getVsnId()             { return vsnId;             }
  public String                   getLicenseKey()        { return licenseKey;        }
  public String                   getInstallDir()        { return installDir;        }
  public String                   getHostName()          { return hostName;          }
  public int                      getLicenseMode()       { return licenseMode;       }
  public String                   getOptions()           { return options;           }
  public int                      getEdition()           { return edition;           }
  public boolean                  getEval()              { return eval;              }
  public boolean                  getECommerce()         { return eCommerce;         }
  public String                   getUserName()          { return userName;          }
  public String                   getCompanyName()       { return companyName;       }
  public String                   getVendorDomain()      { return vendorDomain;      }
  public String                   getVendorPhone()       { return vendorPhone;       }
  public java.util.Date           getInstallDate()       { return installDate;       }
  public java.util.Date           getUpgradeDate()       { return upgradeDate;       }
  public java.util.Date           getExpireDate()        { return expireDate;        }
  public java.util.Date           getRegisterDate()      { return registerDate;      }
  public java.util.Date           getLastUseDate()       { return lastUseDate;       }
  public boolean                  getNoRegReminder()     { return noRegReminder;     }
  public java.util.Date           getLicenseAcceptDate() { return licenseAcceptDate; }
  public long                     getQuotaToDate()       { return quotaToDate;       }
  public long                     getQuotaLast()         { return quotaLast;         }
  public long                     getQuotaBalance()      { return quotaBalance;      }
  public EzLicenseVendorLuPolicy  getVendorLuPolicy()    { return vendorLuPolicy;    }
  /**
   * Package-private, so only code in this package can see whether a save is still pending.
   */
  boolean checkDirty() { return dirty; }

  // Modifier methods

  public void setLicenseKey (String arg)
  {
    licenseKey = arg;
    dirty = true;
  }

  public void setVsnId (int arg)
  {
    vsnId = arg;
    dirty = true;
  }

  public void setInstallDir (String arg)
  {
    installDir = arg;
    dirty = true;
  }

  public void setHostName (String arg)
  {
    hostName = arg;
    dirty = true;
  }

  public void setLicenseMode (int arg)
  {
    licenseMode = arg;
    dirty = true;
  }

  public void setOptions (String arg)
  {
    options = arg;
    dirty = true;
  }

  public void setEdition (int arg)
  {
    edition = arg;
    dirty = true;
  }

  public void setEval (boolean arg)
  {
    eval = arg;
    dirty = true;
  }

  public void setECommerce (boolean arg)
  {
    eCommerce = arg;
    dirty = true;
  }

  public void setUserName (String arg)
  {
    userName = arg;
    dirty = true;
  }

  public void setCompanyName (String arg)
  {
    companyName = arg;
    dirty = true;
  }

  public void setVendorDomain (String arg)
  {
    vendorDomain = arg;
    dirty = true;
  }

  public void setVendorPhone (String arg)
  {
    vendorPhone = arg;
    dirty = true;
  }

  public void setInstallDate (java.util.Date arg)
  {
    installDate = arg;
    dirty = true;
  }

  public void setUpgradeDate (java.util.Date arg)
  {
    upgradeDate = arg;
    dirty = true;
  }

  public void setExpireDate (java.util.Date arg)
  {
    expireDate = arg;
    dirty = true;
  }

  public void setRegisterDate (java.util.Date arg)
  {
    registerDate = arg;
    dirty = true;
  }

  public void setLastUseDate (java.util.Date arg)
  {
    lastUseDate = arg;
    dirty = true;
  }

  public void setNoRegReminder (boolean arg)
  {
    noRegReminder = arg;
    dirty = true;
  }

  public void setLicenseAcceptDate (java.util.Date arg)
  {
    licenseAcceptDate = arg;
    dirty = true;
  }  

  public void setQuotaToDate (long arg)
  {
    quotaToDate = arg;
    dirty = true;
  }

  public void setQuotaLast (long arg)
  {
    quotaLast = arg;
    dirty = true;
  }

  public void setQuotaBalance (long arg)
  {
    quotaBalance = arg;
    dirty = true;
  }

  /**
   * Unlike the other setters this leaves dirty unchanged, so a change to the policy alone does not
   * make saveConfig write anything.
   */
  public void setVendorLuPolicy (EzLicenseVendorLuPolicy arg)
  {
    vendorLuPolicy = arg;
  }

  /**
   * Loads the stored config, stamps the registration date and adds a bonus to all three quota
   * counters before saving. The bonus is balance * pct / 100 in long integer arithmetic, with a
   * minimum of 1: a balance of 200 at 5% gives 10, and a balance of 10 gives 50/100 = 0, which
   * becomes 1. The stored config must contain a vendor LU policy.
   */
  static synchronized void register() throws EzLicExceptionBase
  {
    // save registration config information
    EzLicenseConfig ezc = EzLicenseConfig.loadConfig();
    ezc.setRegisterDate(new Date());
    long luBonus = ( ( ezc.getQuotaBalance()
                       * ezc.getVendorLuPolicy().getPctRegistrationLuIncentive() ) / 100 );
    // Guarantees at least one unit, since integer division yields 0 whenever balance * pct is
    // below 100.
    if (luBonus == 0) { luBonus = 1; }
    ezc.setQuotaToDate(ezc.getQuotaToDate() + luBonus);
    ezc.setQuotaLast(ezc.getQuotaLast() + luBonus);
    ezc.setQuotaBalance(ezc.getQuotaBalance() + luBonus);
    ezc.saveConfig();
  }

  /**
   * Same load, modify and save cycle as register, but only the acceptance date changes.
   */
  static synchronized void acceptLicense() throws EzLicExceptionBase
  {
    // save license acceptance date
    EzLicenseConfig ezc = EzLicenseConfig.loadConfig();
    ezc.setLicenseAcceptDate(new Date());
    ezc.saveConfig();
  }

  /**
   * Always reads from the current working directory, so a process started elsewhere finds no file
   * and gets code 10. On success the returned object starts clean.
   */
  public static synchronized EzLicenseConfig loadConfig() throws EzLicExceptionBase
  {
    EzLicenseConfig ezc = new EzLicenseConfig();
    String fullEzPath = System.getProperty( "user.dir" )
      + System.getProperty("file.separator")
      + EZCONFIG_FILENAME;
    try
    {
      FileInputStream in = new FileInputStream(fullEzPath);
      ObjectInputStream inEz = new ObjectInputStream(in)
      {
        // Only the config, its LU policy and Date may appear in the stream. Any other class raises
        // InvalidClassException, which is an IOException and is therefore reported as code 10. A
        // new field type stored here must be added to this list.
        protected Class<?> resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException
        {
          String name = desc.getName();
          if ( ! (    name.equals( EzLicenseConfig.class.getName() )
                   || name.equals( EzLicenseVendorLuPolicy.class.getName() )
                   || name.equals( Date.class.getName() ) ) )
            throw new InvalidClassException( name, "Unexpected class in ezconfig" );
          return super.resolveClass(desc);
        }
      };
      ezc = (EzLicenseConfig) inEz.readObject();
      inEz.close();

      // Check initial license eval case
      boolean fTimeChk = ( ! (    ezc.getEval() 
                               && ezc.getUserName().equals("eval") ) );

      if ( fTimeChk )
      {
        // May be running from another directory than install dir.
        // Check this and generate exception if required.
        if ( ezc.getInstallDir() != null )
        {
          // Exact string comparison with the current working directory, so a moved installation or
          // a different path spelling is rejected with code 11.
          if ( ! ezc.getInstallDir().equals( System.getProperty( "user.dir" ) ) )
          {
            System.err.println ("Invalid ezconfig file");
            EzLicExceptionBase.throwLicenseException("Invalid ezconfig file", 11);
          }
        }
        
        // Check machine name
        if ( ezc.getHostName() != null )
        {
          // A failed local host lookup throws UnknownHostException, an IOException, so it ends as
          // code 10 rather than 11.
          if ( ! ezc.getHostName().equals( InetAddress.getLocalHost().getHostName() ) )
          {
            System.err.println ("Invalid ezconfig file");
            EzLicExceptionBase.throwLicenseException("Invalid ezconfig file", 11);
          }
        }
        
        // Check lastSaveTime
        if ( ezc.lastSaveTime < readStoredTimestamp() )
        {
          System.err.println ("Invalid ezconfig file");
          EzLicExceptionBase.throwLicenseException("Invalid ezconfig file", 11);
        }
      }
    }
    catch(IOException e)
    {
      System.err.println ("IOException: " + e.getMessage());
      EzLicExceptionBase.throwLicenseException("Unable to read from ezconfig", 10);
    }
    catch(ClassNotFoundException e)
    {
      System.err.println ("Class not found: " + e.getMessage());
      EzLicExceptionBase.throwLicenseException("Invalid ezconfig file", 11);
    }
    catch(EzLicExceptionBase e)
    {
      throw e;
    }
    catch(Exception e)
    {
      System.err.println ("Exception: " + e.getMessage());
      EzLicExceptionBase.throwLicenseException("Unable to read from ezconfig", 10);
    }

    // Clears the flag restored from the stream, so only later setter calls make the next save
    // write.
    ezc.dirty = false;
    return ezc;
  }

  /**
   * Fills in a missing install directory and host name, stamps lastSaveTime, writes to
   * "ezconfig.new", replaces "ezconfig" with it and then rewrites the timestamp file. A host
   * lookup failure is ignored and leaves hostName null, so loadConfig later skips the host check.
   */
  synchronized void saveConfig() throws EzLicExceptionBase
  {
    // Don't bother writing if we are not dirty
    if ( ! dirty )
      return;

    // Make sure we have a valid install dir and host name
    if (getInstallDir() == null)
      setInstallDir( System.getProperty( "user.dir" ) );
    try
    {
      if ( getHostName() == null )
        setHostName( InetAddress.getLocalHost().getHostName() );
    }
    catch (Exception e) { }

    // Update our last modified time (used for config file tamper-checking)
    lastSaveTime = new Date().getTime();

    // Write out self to dir
    String fullEzPath = System.getProperty( "user.dir" )
        + System.getProperty("file.separator")
        + EZCONFIG_FILENAME;
    String fullEzPathNew = fullEzPath.concat(".new");
    File   fEzNew  = new File( fullEzPathNew  );
    File   fEz  = new File( fullEzPath  );
    try
    {
      FileOutputStream out = new FileOutputStream(fullEzPathNew);
      ObjectOutput outEzc = new ObjectOutputStream(out);
      // Cleared before writeObject so that the serialized copy records a clean state. The
      // IOException handler sets it again, so a failed write can be retried.
      dirty = false;
      outEzc.writeObject(this);
      outEzc.flush();
      outEzc.close();
      // The old file is deleted before the rename; renameTo on some platforms will not replace an
      // existing target.
      fEz.delete();
      fEz = new File( fullEzPath  ); // In unlikely case someone added a new config file while we were busy writing the old one
      if ( fEzNew.renameTo(fEz) )
      {
        if ( ! fEz.exists() )
          throw new Exception("*** Internal error: newly-renamed-to config file thinks it doesn't exist! ***");
      }
      else
      {
        throw new Exception("*** Cannot rename new config file ***");
      }
      // Written only after the rename succeeds, so the timestamp matches the lastSaveTime now on
      // disk. An older copy of ezconfig restored later carries a smaller value and fails
      // loadConfig.
      writeStoredTimestamp();
    }
    catch(IOException e)
    {
      dirty = true;
      System.err.println ("IOException: " + e.getMessage());
      EzLicExceptionBase.throwLicenseException("Unable to write to ezconfig", 10);
    }
    catch(Exception e)
    {
      EzLicExceptionBase.throwLicenseException("Unable to commit ezconfig changes." +
                                               "  Message: " + e.getMessage(), 9);
    }
  }

  /**
   * The dirty test comes first, so a clean object returns without checking the password. Otherwise
   * the password is used to decode a fixed string, and the result must equal one of two accepted
   * literals, or code 9 is raised before anything is written.
   */
  public synchronized void saveConfig(String password) throws EzLicExceptionBase
  {
    // Don't bother writing if we are not dirty
    if ( ! dirty )
      return;
    // Check password
    String dencit = Crypt.decode( "dyAuYCM/bV==", password, "o" + "pensesame" );
    if ( ! (    dencit.equals("wy" + "zawik")
             || dencit.equals("boohaw" + "ak") ) )
      EzLicExceptionBase.throwLicenseException( 9, null );
    saveConfig();
  }

  /**
   * Uses the same password check as saveConfig(String), then deletes the timestamp file, the
   * ".new" file and "ezconfig" in that order. Files that do not exist are skipped. Because the
   * test short-circuits, the first delete that fails stops the rest and raises code 10.
   */
  public static synchronized void removeConfig(String password) throws EzLicExceptionBase
  {
    // Check password
    String dencit = Crypt.decode( "dyAuYCM/bV==", password, "o" + "pensesame" );
    if ( ! (    dencit.equals("wy" + "zawik")
             || dencit.equals("boohaw" + "ak") ) )
      EzLicExceptionBase.throwLicenseException( 9, null );

    // Delete ezconfig file
    String    fullEzPath    = System.getProperty( "user.dir" )
      + System.getProperty("file.separator")
      + EZCONFIG_FILENAME;
    String    fullHfilePath = System.getProperty( "user.dir" )
      + System.getProperty("file.separator")
      + EZCONFIG_HFILENAME;
    String    fullEzPathNew = fullEzPath.concat( ".new" );
    File fEz        = new File( fullEzPath    );
    File fEzNew     = new File( fullEzPathNew );
    File fHfile     = new File( fullHfilePath );
    if ( ( fHfile.exists()  && ! fHfile.delete() )
         || ( fEzNew.exists() && ! fEzNew.delete() )
         || ( fEz.exists()    && ! fEz.delete() ) )
    {
      EzLicExceptionBase.throwLicenseException("Unable to clean up EasyLicenser configuration", 10);
    }
  }

  /**
   * Returns whether "ezconfig" exists. If it is missing while the timestamp file holds a nonzero
   * time, the installation is treated as invalid and code 11 is raised; if both are missing the
   * result is false.
   */
  public static boolean checkFileExists() throws EzLicExceptionBase
  {
    String fullEzPath = System.getProperty( "user.dir" )
      + System.getProperty("file.separator")
      + EZCONFIG_FILENAME;
    File   fEz  = new File( fullEzPath  );

    // Make sure to check the Easy Licenser timestamp when checking for presence of config file
    if ( (! fEz.exists()) && (readStoredTimestamp() != 0L) )
    {
      System.err.println ("Dirty config");
      EzLicExceptionBase.throwLicenseException("Invalid EasyLicenser installation", 11);
    }
    return ( fEz.exists() );
  }

  /**
   * Overwrites the timestamp file with one line holding lastSaveTime in decimal. Errors propagate
   * to saveConfig.
   */
  private void writeStoredTimestamp() throws Exception
  {
    File unwiseFile = new File( System.getProperty( "user.dir" )
                                + System.getProperty("file.separator")
                                + EZCONFIG_HFILENAME );
    FileOutputStream out       = new FileOutputStream( unwiseFile );
    PrintStream      printer   = new PrintStream( out );
    printer.println( (Long.toString( (long) lastSaveTime ).toString()) );
    printer.flush();
    printer.close();
  }

  /**
   * Returns the time on the first line of the timestamp file, trimmed. It returns 0 when the file
   * is absent or empty, cannot be parsed, or cannot be read, because every exception is swallowed.
   */
  private static long readStoredTimestamp()
  {
    // Open unwise file
    File unwiseFile = new File( System.getProperty( "user.dir" )
                                + System.getProperty("file.separator")
                                + EZCONFIG_HFILENAME );

    long    fTime  = 0L;
    if ( unwiseFile.exists() )
    {
      String  currentLine = null;

      try {
        BufferedReader input = new BufferedReader( new InputStreamReader(
                                   new FileInputStream(unwiseFile) ) );
        currentLine = input.readLine();
        input.close();
        if ( currentLine != null )
          fTime  = Long.parseLong( currentLine.trim() );
      } catch (Exception e) { }
    }
    return fTime;
  }

}
