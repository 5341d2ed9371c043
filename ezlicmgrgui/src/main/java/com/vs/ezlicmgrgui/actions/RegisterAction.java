package com.vs.ezlicmgrgui.actions;

import com.vs.ezlicmgrgui.EZLicenseManager;

import java.awt.event.ActionEvent;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class is responsible for the primary workflow encapsulated by the
 * functionality of the register.xit transform.
 */
public class RegisterAction extends javax.swing.AbstractAction {

    /* Saved license acceptance data from previous time acceptance was performed */
    private static String licFirstName = null;
    /**
     * These fields are static, so values stored by one instance's constructor are seen by every
     * later instance. A name with only one token leaves the last name as whatever an earlier
     * instance stored, or null.
     */
    private static String licLastName = null;
    private static String licCompany = null;
    private static String licEmail = null;

    public RegisterAction() {
        // If acceptance data is available from a previous time the license was accepted, put it to use
        if (EZLicenseManager.licAcceptName != null) {
            // The accepted name is split on spaces, and runs of spaces are skipped. Only the first
            // two tokens are used, so "Jane Q Public" gives first name "Jane" and last name "Q".
            // An empty or all-space name yields no tokens and sets neither field.
            StringTokenizer strt = new StringTokenizer(EZLicenseManager.licAcceptName, " ");
            if (strt.hasMoreTokens()) {
                licFirstName = strt.nextToken();
                if (strt.hasMoreTokens())
                    licLastName = strt.nextToken();
            }
            // Company and email are copied only when an accepted name exists, because they sit
            // inside the outer null check.
            if (EZLicenseManager.licAcceptCompany != null)
                licCompany = EZLicenseManager.licAcceptCompany;
            if (EZLicenseManager.licAcceptEmail != null)
                licEmail = EZLicenseManager.licAcceptEmail;
        }
    }

    /**
     * Default action handler invoked to facilitate event handling by the Resource.
     * ( unused )
     */
    public void actionPerformed(ActionEvent event) {
        // This handler always reports an error; the dialog's work goes through cancel, remind and
        // register instead. The event source is cast to JComponent, so a source of any other type
        // throws ClassCastException here.
        EZLicenseManager.displaySystemError((javax.swing.JComponent) event.getSource(), new java.lang.Throwable()
                , "unimplemented RegisterAction");
    }
    /**
     * Public entry point invoked when the user indicates a cancellation of the
     * registration process.
     */
    public void cancel(ActionEvent event) {
        try {
            // The config is saved before the dialog is hidden. If saving throws, the dialog stays
            // open and the error is shown against the same source component.
            doCancelRegistration();
            ((javax.swing.JComponent) event.getSource()).getTopLevelAncestor().setVisible(false);
        }
        catch (Exception excp) {
            EZLicenseManager.displaySystemError((javax.swing.JComponent) event.getSource(), excp, null);
            return;
        }
    }

    /**
     * Public entry point invoked when the user indicates a request to be
     * reminded to register at a later time.
     */
    public void remind(ActionEvent event) {
        try {
            // As in cancel, the dialog is hidden only after the config has been saved without an
            // exception.
            doRemindRegistration();
            ((javax.swing.JComponent) event.getSource()).getTopLevelAncestor().setVisible(false);
        }
        catch (Exception excp) {
            EZLicenseManager.displaySystemError((javax.swing.JComponent) event.getSource(), excp, null);
            return;
        }
    }

    /**
     * Public entry point invoked when the user indicates a confirmation of the
     * registration process.
     */
    public void register(ActionEvent event) {
        // This is declared outside the try so the catch block can use it as the dialog parent. If
        // the cast fails, it is still null, and JOptionPane then falls back to its default frame.
        javax.swing.JComponent parent  = null;

        try {
            // Save the parent for any dialogs that may ensue
            parent = (javax.swing.JComponent)event.getSource();

            // Perform validations
            if (!validateInput())
                return;

            // Attempt to transmit the information to the registration web site
            doRegistration(parent);

            // Apply any registration bonus to the license quota
            com.vs.ezlicgen.EzLicenseConfig config = com.vs.ezlicmgrgui.VendorLicense.getConfig();
            config.setRegisterDate(new Date());
            // The bonus is computed from the balance before any of the three additions below, so
            // the percentage applies to the pre-registration balance. For example, a balance of
            // 250 at 10 percent adds 25 to each counter. An evaluation config gets 0 and the
            // counters stay unchanged.
            long bonus = computeRegistrationQuota();
            config.setQuotaToDate(config.getQuotaToDate() + bonus);
            config.setQuotaLast(config.getQuotaLast() + bonus);
            config.setQuotaBalance(config.getQuotaBalance() + bonus);
            // The config is saved once, after all three counters are updated. If this throws, the
            // in-memory config already holds the bonus, the dialog stays open and the error dialog
            // is shown.
            com.vs.ezlicmgrgui.VendorLicense.saveConfig();

            // Hide the dialog
            ((javax.swing.JComponent)event.getSource()).getTopLevelAncestor().setVisible(false);
        }
        catch(Exception excp) {
            // The text shown is "ClassName:message", and an exception without a message appears as
            // "ClassName:null".
            String msg = excp.getClass().getName() + ":" + excp.getMessage();
            JOptionPane.showMessageDialog(parent,
                "The following error occurred during registration:\n"
                + msg
                + ".\n"
                + "Please try registering again at a later time.",
                "Error During Registration",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Perform any post-cancellation processing
     * @throws Exception
     */
    public void doCancelRegistration()
            throws Exception
    {
        com.vs.ezlicmgrgui.VendorLicense.getConfig().setNoRegReminder(true);
        com.vs.ezlicmgrgui.VendorLicense.saveConfig();
    }

    /**
     * Perform any post-"remind-me-later" processing
     * @throws Exception
     */
    public void doRemindRegistration()
            throws Exception
    {
        com.vs.ezlicmgrgui.VendorLicense.getConfig().setNoRegReminder(false);
        com.vs.ezlicmgrgui.VendorLicense.saveConfig();
    }

    /**
     * Perform any post-confirm processing
     * @throws Exception
     */
    public String doRegistration(javax.swing.JComponent parent)
        throws Exception
    {
        // Build the post data
        String postData = buildPostData();

        // Cache the post data in a file	
        boolean saved = com.vs.ezlicmgrgui.actions.HttpAction.makePostFile(postData, "register.txt");
        // If the file could not be written, no post is attempted. The register date is still
        // recorded and the post data is still returned below.
        if ( saved ) {
            // Invoke the web site
            boolean isOk = com.vs.ezlicmgrgui.actions.HttpAction.doPost("http://www.vendor.example/registration/register.php", "register.txt");
            // When the post fails, the user is offered the captured file as a fallback.
            if ( !isOk ) {
                // Display the final panel
                int choice = JOptionPane.showConfirmDialog(parent,
                    "There seems to be a problem with the registration web site at the moment.\n"
                    + "Your registration information has been captured in a file.\n"
                    + "Would you like to email the registration information file instead?",
                    "Registration Web Site Not Available",
                    JOptionPane.YES_NO_OPTION);
                // Answering No or closing the dialog returns null before the register date is
                // stored. register() ignores the return value either way.
                if ( choice != JOptionPane.YES_OPTION )
                    return null;
                // The file name shown is resolved from the same "register.txt" name passed to
                // makePostFile, so the user is pointed at the file just written.
                JOptionPane.showMessageDialog(parent,
                    "To receive proper license quota credit for registering, \n"
                    + "please email the contents of the following file as \n"
                    + "inline text to register@vendor.example:\n"
                    + com.vs.ezlicmgrgui.actions.HttpAction.makeFullPostFileName("register.txt"),
                    "Getting Credited For Your Product Registration",
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }

        // Remember the registration
        com.vs.ezlicmgrgui.VendorLicense.getConfig().setRegisterDate(new Date());
        com.vs.ezlicmgrgui.VendorLicense.saveConfig();
        
        // The returned string is the same text that was written to the file and posted.
        return postData;
    }

    /**
     * Generates the POST data that will be transmitted to the registration server
     * @return POST data that will be transmitted to the registration server
     * @throws Exception
     */
    private String buildPostData()
        throws Exception
    {
        // Build the post data string, to be used for both the POST request and saving to a file
        String postData = "fname=" + URLEncoder.encode(getFirstNameField().getText().trim());
        // Every text value is trimmed and URL-encoded with the single-argument encoder, which uses
        // the platform default charset. A space becomes "+", so "Jane Doe" is sent as "Jane+Doe".
        // Key names are fixed and are not encoded.
        postData += "&" + "lname=" + URLEncoder.encode(getLastNameField().getText().trim());
        postData += "&" + "phone=" + URLEncoder.encode(getContactPhoneField().getText().trim());
        postData += "&" + "email=" + URLEncoder.encode(getContactEmailField().getText().trim());
        // The checkbox state is appended as the literal "true" or "false", and this key is always
        // sent.
        postData += "&" + "emailPermission=" + getPermissionCb().isSelected();
        // Optional fields are sent only when they are non-blank. The required fields above are
        // always sent, and validateInput has already ensured they are not empty.
        if ( ( getCompanyField().getText() != null ) && ( !getCompanyField().getText().trim().equals("")) )
            postData += "&" + "company=" + URLEncoder.encode(getCompanyField().getText().trim());
        if ( ( getWebSiteField().getText() != null ) && ( !getWebSiteField().getText().trim().equals("")) )
            postData += "&" + "url=" + URLEncoder.encode(getWebSiteField().getText().trim());
        if ( ( getAlternatePhoneField().getText() != null ) && ( !getAlternatePhoneField().getText().trim().equals("")) )
            postData += "&" + "altphone=" + URLEncoder.encode(getAlternatePhoneField().getText().trim());
        if ( ( getAlternateEmailField().getText() != null ) && ( !getAlternateEmailField().getText().trim().equals("")) )
            postData += "&" + "altemail=" + URLEncoder.encode(getAlternateEmailField().getText().trim());
        // Each category box adds its key only when selected, so an unselected box sends nothing
        // rather than "false".
        if ( getJavaCb().isSelected() )
            postData += "&javaLang=true";
        if ( getCppCb().isSelected() )
            postData += "&cppLang=true";
        if ( getCshCb().isSelected() )
            postData += "&cshLang=true";
        if ( getPerlCb().isSelected() )
            postData += "&perlLang=true";
        if ( getVbCb().isSelected() )
            postData += "&vbLang=true";
        // validateInput guarantees that this text is non-blank whenever the box is checked.
        if ( getOthlCb().isSelected() )
            postData += "&otherLang=" + URLEncoder.encode(getOtherLangField().getText().trim());
        if ( getGameCb().isSelected() )
            postData += "&gameApp=true";
        if ( getUtilCb().isSelected() )
            postData += "&utilApp=true";
        if ( getToolCb().isSelected() )
            postData += "&toolApp=true";
        if ( getShwCb().isSelected() )
            postData += "&shwApp=true";
        if ( getSbizCb().isSelected() )
            postData += "&sbizApp=true";
        if ( getEntCb().isSelected() )
            postData += "&entApp=true";
        if ( getSrvCb().isSelected() )
            postData += "&srvApp=true";
        if ( getOthaCb().isSelected() )
            postData += "&otherApp=" + URLEncoder.encode(getOtherAppField().getText().trim());
        if ( getWinCb().isSelected() )
            postData += "&winPlat=true";
        if ( getMacCb().isSelected() )
            postData += "&macPlat=true";
        if ( getLnxCb().isSelected() )
            postData += "&lnxPlat=true";
        if ( getUnixCb().isSelected() )
            postData += "&unixPlat=true";
        if ( getOthpCb().isSelected() )
            postData += "&otherPlat=" + URLEncoder.encode(getOtherPlatField().getText().trim());
        // Dates are sent as yyyy-MM-dd. If the config returns a null date, formatting throws, and
        // the exception reaches register's catch block before anything is posted.
        postData += "&" + "installDate=" + URLEncoder.encode(new java.text.SimpleDateFormat("yyyy-MM-dd").format(com.vs.ezlicmgrgui.VendorLicense.getConfig().getInstallDate()));
        postData += "&" + "upgradeDate=" + URLEncoder.encode(new java.text.SimpleDateFormat("yyyy-MM-dd").format(com.vs.ezlicmgrgui.VendorLicense.getConfig().getUpgradeDate()));
        postData += "&" + "licenseAcceptDate=" + URLEncoder.encode(new java.text.SimpleDateFormat("yyyy-MM-dd").format(com.vs.ezlicmgrgui.VendorLicense.getConfig().getLicenseAcceptDate()));
        // The register date is taken from the current clock, not from the value stored in the
        // config.
        postData += "&" + "registerDate=" + URLEncoder.encode(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The quota figures are read before register() adds the bonus, so the server receives the
        // pre-registration values.
        postData += "&" + "quotaToDate=" + com.vs.ezlicmgrgui.VendorLicense.getConfig().getQuotaToDate();
        postData += "&" + "quotaLast=" + com.vs.ezlicmgrgui.VendorLicense.getConfig().getQuotaLast();
        postData += "&" + "licenseKey=" + URLEncoder.encode(com.vs.ezlicmgrgui.VendorLicense.getConfig().getLicenseKey());

        return postData;
    }

    /**
     * Private data validation routine
     * @return true if data entered by the user is valid, false otherwise
     */
    private boolean validateInput() {
        // The error dialogs are parented to the register dialog, which is looked up by its
        // resource name and must be a JDialog.
        JDialog parent = (JDialog)com.enode.Resource.getCore("xit/register.xit");

        // A null status means the input is valid. The chain stops at the first failing check, so
        // each click shows one message and moves focus to one field. Required fields are checked
        // first, then the "other" texts, then the formats.
        String status = null;
        if ( firstNameField.getText().trim().length() <= 0 ) {
            status = "Please provide a First Name field value";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            firstNameField.requestFocus();
        }
        else if ( lastNameField.getText().trim().length() <= 0 ) {
            status = "Please provide a Last Name field value";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            lastNameField.requestFocus();
        }
        else if ( companyField.getText().trim().length() <= 0 ) {
            status = "Please provide a Company field value";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            companyField.requestFocus();
        }
        else if ( contactPhoneField.getText().trim().length() <= 0 ) {
            status = "Please provide a Phone Number field value";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            contactPhoneField.requestFocus();
        }
        else if ( contactEmailField.getText().trim().length() <= 0 ) {
            status = "Please provide an Email field value";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            contactEmailField.requestFocus();
        }
        else if ( othlCb.isSelected() && (otherLangField.getText().trim().length() <= 0) ) {
            status = "Please specify the name for the 'Other Language' selection";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            otherLangField.requestFocus();
        }
        else if ( othaCb.isSelected() && (otherAppField.getText().trim().length() <= 0) ) {
            status = "Please specify the name for the 'Other Application' selection";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            otherAppField.requestFocus();
        }
        else if ( othpCb.isSelected() && (otherPlatField.getText().trim().length() <= 0) ) {
            status = "Please specify the name for the 'Other Platform' selection";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            otherPlatField.requestFocus();
        }
        else if ( !com.vs.ezlicmgrgui.actions.CustomerCRUDAction.isValidEMail(contactEmailField.getText().trim()) ) {
            status = "Please specify a valid contact email address (xxx@xxx.xxx)";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            contactEmailField.requestFocus();
        }
        else if ( (alternateEmailField.getText().trim().length() > 0) && !com.vs.ezlicmgrgui.actions.CustomerCRUDAction.isValidEMail(alternateEmailField.getText().trim()) ) {
            status = "Please specify a valid alternate contact email address (xxx@xxx.xxx)";
            JOptionPane.showMessageDialog(parent,
                status,
                "Data Entry Error",
                JOptionPane.ERROR_MESSAGE);
            alternateEmailField.requestFocus();
        }
        else if ( (webSiteField.getText().trim().length() > 0) && !com.vs.ezlicmgrgui.actions.CustomerCRUDAction.isValidUrl(webSiteField.getText().trim()) ) {
            status = "Please specify a valid URL (http://xxx.xxx.xxx)";
            JOptionPane.showMessageDialog(parent,
                    status,
                    "Data Entry Error",
                    JOptionPane.ERROR_MESSAGE);
            webSiteField.requestFocus();
        }

        return status == null;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getWebSiteField() {
        return webSiteField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setWebSiteField(javax.swing.text.JTextComponent val) {
        this.webSiteField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getFirstNameField() {
        return firstNameField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setFirstNameField(javax.swing.text.JTextComponent val) {
        this.firstNameField = val;
        // This pre-fills the widget from previously accepted license data and overwrites any text
        // it already held.
        if ( licFirstName != null )
            firstNameField.setText(licFirstName);
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getLastNameField() {
        return lastNameField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setLastNameField(javax.swing.text.JTextComponent val) {
        this.lastNameField = val;
        if ( licLastName != null )
            lastNameField.setText(licLastName);
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getCompanyField() {
        return companyField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setCompanyField(javax.swing.text.JTextComponent val) {
        this.companyField = val;
        if ( licCompany != null )
            companyField.setText(licCompany);
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getContactPhoneField() {
        return contactPhoneField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setContactPhoneField(javax.swing.text.JTextComponent val) {
        this.contactPhoneField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getAlternatePhoneField() {
        return alternatePhoneField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setAlternatePhoneField(javax.swing.text.JTextComponent val) {
        this.alternatePhoneField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getContactEmailField() {
        return contactEmailField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setContactEmailField(javax.swing.text.JTextComponent val) {
        this.contactEmailField = val;
        if ( licEmail != null )
            contactEmailField.setText(licEmail);
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getAlternateEmailField() {
        return alternateEmailField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setAlternateEmailField(javax.swing.text.JTextComponent val) {
        this.alternateEmailField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getOtherLangField() {
        return otherLangField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setOtherLangField(javax.swing.text.JTextComponent val) {
        this.otherLangField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getOtherAppField() {
        return otherAppField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setOtherAppField(javax.swing.text.JTextComponent val) {
        this.otherAppField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.text.JTextComponent getOtherPlatField() {
        return otherPlatField;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setOtherPlatField(javax.swing.text.JTextComponent val) {
        this.otherPlatField = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getPermissionCb() {
        return permissionCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setPermissionCb(javax.swing.JToggleButton val) {
        this.permissionCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getJavaCb() {
        return javaCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setJavaCb(javax.swing.JToggleButton val) {
        this.javaCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getCppCb() {
        return cppCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setCppCb(javax.swing.JToggleButton val) {
        this.cppCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getCshCb() {
        return cshCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setCshCb(javax.swing.JToggleButton val) {
        this.cshCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getPerlCb() {
        return perlCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setPerlCb(javax.swing.JToggleButton val) {
        this.perlCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getVbCb() {
        return vbCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setVbCb(javax.swing.JToggleButton val) {
        this.vbCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getOthlCb() {
        return othlCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setOthlCb(javax.swing.JToggleButton val) {
        this.othlCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getGameCb() {
        return gameCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setGameCb(javax.swing.JToggleButton val) {
        this.gameCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getUtilCb() {
        return utilCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setUtilCb(javax.swing.JToggleButton val) {
        this.utilCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getToolCb() {
        return toolCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setToolCb(javax.swing.JToggleButton val) {
        this.toolCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getShwCb() {
        return shwCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setShwCb(javax.swing.JToggleButton val) {
        this.shwCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getSbizCb() {
        return sbizCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setSbizCb(javax.swing.JToggleButton val) {
        this.sbizCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getEntCb() {
        return entCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setEntCb(javax.swing.JToggleButton val) {
        this.entCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getSrvCb() {
        return srvCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setSrvCb(javax.swing.JToggleButton val) {
        this.srvCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getOthaCb() {
        return othaCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setOthaCb(javax.swing.JToggleButton val) {
        this.othaCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getWinCb() {
        return winCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setWinCb(javax.swing.JToggleButton val) {
        this.winCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getMacCb() {
        return macCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setMacCb(javax.swing.JToggleButton val) {
        this.macCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getLnxCb() {
        return lnxCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setLnxCb(javax.swing.JToggleButton val) {
        this.lnxCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getUnixCb() {
        return unixCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setUnixCb(javax.swing.JToggleButton val) {
        this.unixCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JToggleButton getOthpCb() {
        return othpCb;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setOthpCb(javax.swing.JToggleButton val) {
        this.othpCb = val;
    }

    /**
     * Main automatic getter used by the Resource service to access GUI Widgets.
     */
    public javax.swing.JLabel getRegisterMsgLabel() {
        return registerMsgLabel;
    }

    /**
     * Main automatic setter used by the Resource service to remember GUI Widgets.
     */
    public void setRegisterMsgLabel(javax.swing.JLabel val) {
        // A null message means the config could not be read, and the label is then left empty. The
        // message is built a second time only when the first build succeeds. With 10 percent, an
        // evaluation config reads "...Additional 10 Percent License Units Upon Your First
        // Purchase", and a full license with a computed 25 reads "...Additional 25 With Immediate
        // Effect".
        this.registerMsgLabel = val;
        // Use the label to display the registration incentive
        registerMsgLabel.setText(buildRegisterMessage() == null ? "" : "Register Your Product Today And Receive An Additional " + buildRegisterMessage());
    }

    /**
     * Builds and returns the message string to display
     * to the user explaining the registration incentive
     * @return Registration incentive explanation message for the user
     */
    private String buildRegisterMessage() {
        String msg = null;
        com.vs.ezlicgen.EzLicenseConfig config = null;
        try {
            config = com.vs.ezlicmgrgui.VendorLicense.getConfig();
        }
        catch (Exception excp) {
            // The error is shown here and null is returned, so setRegisterMsgLabel falls back to
            // an empty label.
            EZLicenseManager.displaySystemError(null, excp, null);
            return null;
        }

        // Evaluation configs show the policy percentage, because computeRegistrationQuota returns
        // 0 for them.
        if ( config.getEval() ) {
            msg = String.valueOf(config.getVendorLuPolicy().getPctRegistrationLuIncentive())
                + " Percent License Units Upon Your First Purchase";
        }
        else {
            msg = String.valueOf(computeRegistrationQuota()) + " With Immediate Effect";
        }

        // Done with incentive message build
        return msg;
    }

    /**
     * Computes and returns the license quota credited immediately
     * as a result of the registration
     * @return quota credit for registering, 0 for evaluation licenses
     */
    private long computeRegistrationQuota() {
        long quota = 0;
        com.vs.ezlicgen.EzLicenseConfig config = null;
        try {
            config = com.vs.ezlicmgrgui.VendorLicense.getConfig();
        }
        catch (Exception excp) {
            // After reporting the error, this returns 0, so register() adds no bonus.
            EZLicenseManager.displaySystemError(null, excp, null);
            return 0;
        }

        // Percentage of the current balance, at least 1
        if ( !config.getEval() ) {
            // The product is divided after multiplying, and the result is truncated. A balance of
            // 250 at 10 percent gives 25. A balance of 5 at 10 percent gives 0, and a balance of 0
            // also gives 0; both are raised to 1 below.
            quota = (config.getQuotaBalance() * config.getVendorLuPolicy().getPctRegistrationLuIncentive()) / 100;
            if (quota == 0)
                quota = 1;
        }

        return quota;
    }

    /* GUI Widget declarations */
    private javax.swing.text.JTextComponent webSiteField = null;
    /**
     * These remain null until the Resource service calls the setters. validateInput reads the
     * fields directly, so every widget must be set before register is invoked.
     */
    private javax.swing.text.JTextComponent firstNameField = null;
    private javax.swing.text.JTextComponent lastNameField = null;
    private javax.swing.text.JTextComponent companyField = null;
    private javax.swing.text.JTextComponent contactPhoneField = null;
    private javax.swing.text.JTextComponent alternatePhoneField = null;
    private javax.swing.text.JTextComponent contactEmailField = null;
    private javax.swing.text.JTextComponent alternateEmailField = null;
    private javax.swing.text.JTextComponent otherLangField = null;
    private javax.swing.text.JTextComponent otherAppField = null;
    private javax.swing.text.JTextComponent otherPlatField = null;
    private javax.swing.JToggleButton permissionCb = null;
    private javax.swing.JToggleButton javaCb = null;
    private javax.swing.JToggleButton cppCb = null;
    private javax.swing.JToggleButton cshCb = null;
    private javax.swing.JToggleButton perlCb = null;
    private javax.swing.JToggleButton vbCb = null;
    private javax.swing.JToggleButton othlCb = null;
    private javax.swing.JToggleButton gameCb = null;
    private javax.swing.JToggleButton utilCb = null;
    private javax.swing.JToggleButton toolCb = null;
    private javax.swing.JToggleButton shwCb = null;
    private javax.swing.JToggleButton sbizCb = null;
    private javax.swing.JToggleButton entCb = null;
    private javax.swing.JToggleButton srvCb = null;
    private javax.swing.JToggleButton othaCb = null;
    private javax.swing.JToggleButton winCb = null;
    private javax.swing.JToggleButton macCb = null;
    private javax.swing.JToggleButton lnxCb = null;
    private javax.swing.JToggleButton unixCb = null;
    private javax.swing.JToggleButton othpCb = null;
    private javax.swing.JLabel registerMsgLabel = null;
}
