/*
 * Holds the vendor's eight integer LU settings, with defaults given at the field initializers. An
 * instance is serialized inside ezconfig and carried field by field in the vendor cookie.
 */
package com.vs.ezlicgen;

import java.io.Serializable;

/**
 * Serializable because loadConfig reads it from ezconfig and accepts it by its fully qualified
 * class name, so moving or renaming this class would make saved configs unreadable.
 */
public class EzLicenseVendorLuPolicy implements Serializable
{
  // Instance data
  private int pctRegistrationLuIncentive = 5; // Registreation bonus (percent of balance)
  private int demoExpirationDays         = 5; // Demo expires in 5 days
  private int demoQuotaLimit             = 5; // 5 LU inital quota for demos
  private int concUserToLu               = 1; // 1 Local  Unit = 1 concurrent user
  private int luToCpu                    = 20;// 20 Local Units = 1 CPU
  private int cpuMhzToLu                 = 20; // 20 Local Units = 1 CPU MHz
  private int floatUserToLu              = 1; // 1 Local Unit = 1 floating user
  private int luToNamedUser              = 20; // 20 Local Units = 1 named user

  // Accessor methods
  public int getPctRegistrationLuIncentive() { return pctRegistrationLuIncentive; }
  public int getDemoExpirationDays         () { return demoExpirationDays         ; }
  public int getDemoQuotaLimit             () { return demoQuotaLimit             ; }
  public int getConcUserToLu               () { return concUserToLu               ; }
  public int getLuToCpu                    () { return luToCpu                    ; }
  public int getCpuMhzToLu                 () { return cpuMhzToLu                 ; }
  public int getFloatUserToLu              () { return floatUserToLu              ; }
  public int getLuToNamedUser              () { return luToNamedUser              ; }

  // Modifier methods
  public void setPctRegistrationLuIncentive (int arg) { pctRegistrationLuIncentive = arg; }
  public void setDemoExpirationDays         (int arg) { demoExpirationDays          = arg; }
  public void setDemoQuotaLimit             (int arg) { demoQuotaLimit              = arg; }
  public void setConcUserToLu               (int arg) { concUserToLu                = arg; }
  public void setLuToCpu                    (int arg) { luToCpu                     = arg; }
  public void setCpuMhzToLu                 (int arg) { cpuMhzToLu                  = arg; }
  public void setFloatUserToLu              (int arg) { floatUserToLu               = arg; }
  public void setLuToNamedUser              (int arg) { luToNamedUser               = arg; }
}
