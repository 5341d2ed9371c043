/*
 * Holds a vendor's edition, flags, contact details, creation time and LU policy, and converts them
 * to and from an encoded cookie string. makeVendorCookie joins name=value pairs with ';' and
 * encodes the result. parseVendorCookie decodes a cookie and applies each pair to this object,
 * first replacing the LU policy with a default one. Unlike the LU policy, this class is not
 * Serializable and travels only as a cookie.
 */
package com.vs.ezlicgen;

import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicExceptionBase;

import java.util.StringTokenizer;

public class EzLicenseVendorInfo
{

  public static final int EZLIC_EDITION_STANDARD = 1;
  public static final int EZLIC_EDITION_PRO      = 2;

  // Instance data
  private int     edition            = EZLIC_EDITION_STANDARD;
  private boolean eval               = true;
  private boolean eCommerce          = false;
  private String  domain             = null;
  private String  phone              = null;
  private long    creationTimestamp  = 0;
  private EzLicenseVendorLuPolicy luPolicy = null;

  // Accessor methods
  public int                      getEdition()           { return edition;           }
  public boolean                  getEval()              { return eval;              }
  public boolean                  getECommerce()         { return eCommerce;         }
  public String                   getDomain()            { return domain;            }
  public String                   getPhone()             { return phone;             }
  public long                     getCreationTimestamp() { return creationTimestamp; }
  public EzLicenseVendorLuPolicy  getLuPolicy()          { return luPolicy;          }

  // Modifier methods
  public void setEdition (int arg)            { edition = arg;            }
  public void setEval (boolean arg)           { eval = arg;               }
  public void setECommerce (boolean arg)      { eCommerce = arg;          }
  public void setDomain (String arg)          { domain = arg;             }
  public void setPhone (String arg)           { phone = arg;              }
  public void setCreationTimestamp (long arg) { creationTimestamp = arg;  }
  public void setLuPolicy(EzLicenseVendorLuPolicy arg) {
    luPolicy = arg;              
  }

  // Constructor
  public EzLicenseVendorInfo()
  {
  }

  /**
   * Requires a non-null LU policy. Values are concatenated as text, so a null domain is written as
   * "null", for example "dom=null;ph=null;ts=0;eval=Y;ecom=N;ed=1;inc=5;...". Parsing that back
   * sets the domain to the four-letter string "null". A ';' or '=' inside a domain or phone value
   * would corrupt the pairs.
   */
  public String makeVendorCookie()
  {
    char   siter   = ';';
    String cookie  = "dom=" + getDomain()
                     + siter + "ph=" + getPhone()
                     + siter + "ts=" +  getCreationTimestamp()
                     + siter + "eval=" + ( getEval() ? "Y" : "N" )
                     + siter + "ecom=" + ( getECommerce() ? "Y" : "N" )
                     + siter + "ed=" + getEdition()
                     + siter + "inc=" + getLuPolicy().getPctRegistrationLuIncentive()
                     + siter + "dexp=" + getLuPolicy().getDemoExpirationDays()
                     + siter + "dquot=" + getLuPolicy().getDemoQuotaLimit()
                     + siter + "cncl=" + getLuPolicy().getConcUserToLu()
                     + siter + "cpul=" + getLuPolicy().getLuToCpu()
                     + siter + "mhzl=" + getLuPolicy().getCpuMhzToLu()
                     + siter + "fltl=" + getLuPolicy().getFloatUserToLu()
                     + siter + "nmul=" + getLuPolicy().getLuToNamedUser();
    return ( Crypt.encode( "dyAuYCM/bV==", cookie, "cooky" ) );
  }

  /**
   * Keys not set by the cookie keep their current values here, while the policy fields fall back
   * to defaults because a new policy is installed. Unknown keys are ignored. StringTokenizer skips
   * empty segments, so ";;" is harmless.
   */
  public void parseVendorCookie(String enicVend) throws EzLicExceptionBase
  {
    String dicVend = null;
    dicVend  =  Crypt.decode( "dyAuYCM/bV==", enicVend, "cooky" );
    StringTokenizer strTok1 = new StringTokenizer(dicVend,";");
    // Start from a fresh lu policy that the cookie's settings fill in
    setLuPolicy(new EzLicenseVendorLuPolicy());
    while (strTok1.hasMoreTokens())
    {
      // Get name=value pair
      String tmpStrA = strTok1.nextToken();
      String key = null;
      String value = null;
      // Splitting on '=' keeps only the text between the first and second '=': "dom=a=b" sets the
      // domain to "a". A pair with no '=' leaves value null, which the numeric keys reject with
      // NumberFormatException.
      StringTokenizer strTok = new StringTokenizer(tmpStrA,"=");
      if (    ( strTok.hasMoreTokens() && ( key   = strTok.nextToken() ) == null )
              || ( strTok.hasMoreTokens() && ( value = strTok.nextToken() ) == null ) )
        EzLicExceptionBase.throwLicenseException( 1, null );
      // Set value based on key
      if      ( key.equalsIgnoreCase( "dom" ))
        setDomain( value );
      else if ( key.equalsIgnoreCase( "ph" ))
        setPhone( value );
      else if ( key.equalsIgnoreCase( "ts" ))
        setCreationTimestamp( Long.parseLong(value) );
      else if ( key.equalsIgnoreCase( "eval" ))
        setEval( value.equalsIgnoreCase("Y") ? true : false );
      else if ( key.equalsIgnoreCase( "ecom" ))
        setECommerce( value.equalsIgnoreCase("Y") ? true : false );
      else if ( key.equalsIgnoreCase( "ed" ))
        setEdition( new Integer(value) );
      else if ( key.equals( "inc" ))
        getLuPolicy() .setPctRegistrationLuIncentive( Integer.valueOf(value) );
      else if ( key.equals( "dexp" ))
        getLuPolicy() .setDemoExpirationDays( Integer.valueOf(value) );
      else if ( key.equals( "dquot" ))
        getLuPolicy() .setDemoQuotaLimit( Integer.valueOf(value) );

      else if ( key.equals( "cncl" ))
        getLuPolicy() .setConcUserToLu( Integer.valueOf(value) );
      else if ( key.equals( "cpul" ))
        getLuPolicy() .setLuToCpu( Integer.valueOf(value) );
      else if ( key.equals( "mhzl" ))
        getLuPolicy() .setCpuMhzToLu( Integer.valueOf(value) );
      else if ( key.equals( "fltl" ))
        getLuPolicy() .setFloatUserToLu( Integer.valueOf(value) );
      else if ( key.equals( "nmul" ))
        getLuPolicy() .setLuToNamedUser( Integer.valueOf(value) );
    }
  }

}
