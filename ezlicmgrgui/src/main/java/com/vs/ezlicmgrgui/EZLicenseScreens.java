package com.vs.ezlicmgrgui;

import java.util.StringTokenizer;

/**
 * A collection of EZLicense XML panel definitions.
 */
public class EZLicenseScreens
{
  /** EZLicenseManager Version */
  public static final String EZLICENSE_VERSION_STRING = "1.1.00";
  /** EZLicenseManager Vendor Name */
  public static final String EZLICENSE_VENDOR_NAME = "Sample Vendor Co";

  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_MAIN = "xit/ezlmpro.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_ABOUT = "xit/about.xit";
  /**
   * Same panel as EZLICSCREEN_ABOUT, so requesting either id loads the About screen definition.
   */
  public static final String EZLICSCREEN_MANAGEMYLICENSE = EZLICSCREEN_ABOUT;
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_REGISTER = "xit/register.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_TERMS = "xit/terms.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_DEFINECUSTOMER = "xit/createCustomer.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_MANAGECUSTOMERS = "xit/manageCustomers.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_CUSTOMERDETAILS = "xit/customerDetails.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_MANAGEKEYS = "xit/manageKeys.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_PUBLISHKEYS = "xit/publishKeys.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_KEYDETAILS = "xit/keyDetails.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_MANAGEPRODUCTS = "xit/manageProducts.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_PRODUCTDETAILS = "xit/productDetails.xit";
  /** EZLicenseManager Screen Id */
  public static final String EZLICSCREEN_DEFINEPRODUCT = "xit/createProduct.xit";

  /** EZLicenseManager decline website */
  public static final String EZLMDECLINE_URL = "http://www.vendor.example/ezlm/ezlmDecline.php";
  /** EZLicenseManager accept website */
  public static final String EZLMACCEPT_URL = "http://www.vendor.example/ezlm/ezlmAccept.php";
  /** EZLicenseManager terms & conditions acceptance file name */
  public static final String EZLMACCEPT_FILENAME = "accept.txt";
  /** EZLicenseManager registration website */
  public static final String EZLMREGISTER_URL = "http://www.vendor.example/ezlm/ezlmRegister.php";
  /** EZLicenseManager registration file name */
  public static final String EZLMREGISTER_FILENAME = "register.txt";
  /** EZLicenseManager bug reporting website */
  public static final String EZLMBUGREPORT_URL = "http://www.vendor.example/ezlm/ezlmBugreport.php";

  /**
   * Purpose:  Method to strip off key's spaces, tabs and newlines.
   *
   * @param key Test string to be stripped.
   * @return Stripped string.
   */
  public static String stripKey(String key)
  {
    // Starting empty means that an empty key, or one made only of spaces, tabs and newlines,
    // yields "".
    String tmpLic = "";
    try
       {
         // Only space, newline and tab are delimiters, so carriage returns and other whitespace
         // stay in the key. For example, " AB CD\n\tEF " becomes "ABCDEF".
         StringTokenizer stToken = new StringTokenizer(key,
             " \n\t");
         while (stToken.hasMoreTokens())
         {
           String tmp = stToken.nextToken();
           // Tokens are joined with nothing between them, so the key keeps its original character
           // order.
           tmpLic += tmp;
         }
       }
      catch (Exception ex)
       {
         // A null key makes the tokenizer constructor throw. That exception is caught here, so the
         // method returns "" instead of failing.
         System.out.println("*** Got exception: " + ex.getMessage());
       }
      return tmpLic;
  }
}
