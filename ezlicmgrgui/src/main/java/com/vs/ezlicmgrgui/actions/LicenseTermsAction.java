/*
 * Collects the name, company, email and how-heard choice entered on the license terms screen,
 * checks them, and reports acceptance or decline to a remote service. The data is sent as
 * URL-encoded form text that is written to a local file, which HttpAction then posts. accept runs
 * validateFields, then doAccept, which builds the data with buildAcceptData, posts it and then
 * sets EZLicenseManager.termsAccepted; the window is hidden only when validation passes and
 * nothing throws. doDecline is static and sends a reason instead of screen fields. The four field
 * setters must be called before accept, because validation and data building read those fields
 * directly.
 */
package com.vs.ezlicmgrgui.actions;

import com.enode.PropertyMap;
import com.enode.Resource;
import com.vs.ezlicmgrgui.EZLicenseManager;

import java.awt.event.ActionEvent;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class LicenseTermsAction extends AbstractAction
{
    
    /**
     * Does no license work: it reports a system error that carries a fresh Throwable and a message
     * naming this action.
     */
    public void actionPerformed(ActionEvent e)
    {
        EZLicenseManager.displaySystemError((JComponent) e.getSource(), new Throwable(), "unimplemented LicenseTermsAction");
    }
    
    /**
     * Hides the window holding the pressed component and sends nothing; reporting a decline is
     * done separately by doDecline.
     */
    public void decline(ActionEvent e)
    {
        JComponent  src = (JComponent) e.getSource();
        
        src.getTopLevelAncestor().setVisible(false);
    }

    public void accept(ActionEvent e)
    {
        JComponent  src = null;
        
        // Any exception from doAccept or the field reads lands in the catch below, which shows the
        // exception class and message and leaves the window open so the user can try again.
        try {
            src = (JComponent) e.getSource();
            
            // On a validation failure, validateFields has already shown its own dialog and focused
            // the bad field, so this returns quietly with the window still open.
            if (!validateFields()) {
                return;
            }
            
            // Runs before the window is hidden, so a failed post keeps the terms screen up rather
            // than closing it as if the terms were accepted.
            doAccept(src);
            
            ((JComponent) e.getSource()).getTopLevelAncestor().setVisible(false);
            
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(
                    src, 
                    "The following error occurred during license term " +
                    "acceptance:\n" +
                    ex.getClass().getName()+":"+ex.getMessage() +
                    ".\n" + 
                    "Please try again at a later time.",
                    "Error During License Term Acceptance", 
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Static, so it can be called without a terms screen; it shares the accept.txt post file name
     * with doAccept.
     */
    public static void doDecline(String reason) throws Exception {
    	
    	String data = buildDeclineData(reason);
    
    	// The POST happens only when makePostFile returns true; otherwise nothing is sent and no
    	// error is raised here.
    	if (HttpAction.makePostFile(data, "accept.txt")) {
    		HttpAction.doPost("http://www.license-vendor.example/ezlm/ezlmDecline.php", 
    					   "accept.txt");
    	}
    }
    
    /**
     * termsAccepted is set only after the file was written and doPost returned without throwing;
     * if makePostFile returns false the flag is left unchanged, yet accept still hides the window.
     */
    public void doAccept(JComponent src) throws Exception {
        
    	String data = buildAcceptData();
    	
    	if (HttpAction.makePostFile(data, "accept.txt")) {
    		HttpAction.doPost("http://www.license-vendor.example/ezlm/ezlmAccept.php",
				   "accept.txt");
    		EZLicenseManager.termsAccepted = true;
    	}
    }
    
    /**
     * Joins five name=value pairs with '&', each value trimmed and URL-encoded; for example a name
     * of " Ann Lee " becomes name=Ann+Lee. howheard sends the selected PropertyMap's key, not its
     * displayed text, and the date is today's date as yyyy-MM-dd.
     */
    private String buildAcceptData() throws Exception {
    	
        String data = "name="+
        			  URLEncoder.encode(getNameField().getText().trim())+
        			  "&"+
        			  "email="+
        			  URLEncoder.encode(getEmailField().getText().trim())+
        			  "&"+
        			  "company="+
        			  URLEncoder.encode(getCompanyField().getText().trim())+
        			  "&"+
        			  "howheard="+
        			  URLEncoder.encode(
        			          ((PropertyMap) getHowHeardChooser().
        			                  getSelectedItem()).getKey())+
        			  "&"+
        			  "licenseAcceptDate="+
        			  URLEncoder.encode(
        			          new SimpleDateFormat("yyyy-MM-dd").
        			          format(new Date()));
        
        // These static fields are stored while the data is being built, so they change even when
        // the post later fails or is skipped.
        EZLicenseManager.licAcceptName    = getNameField().getText().trim();
        EZLicenseManager.licAcceptCompany = getCompanyField().getText().trim();
        EZLicenseManager.licAcceptEmail   = getEmailField().getText().trim();
        
        return data;
    }
    
    /**
     * Produces reason=<encoded reason>&licenseDeclineDate=<today as yyyy-MM-dd>; a reason of "too
     * costly" is encoded as too+costly.
     */
    private static String buildDeclineData(String reason) throws Exception {
        return "reason=" + URLEncoder.encode(reason)                   +
		  	  		  "&"                                                  +
		  	  		  "licenseDeclineDate="                                +
		  	  		  URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd").
		  			   format(new Date()));
    }
    
    /**
     * Checks name, company, email and how-heard in that order and stops at the first failure,
     * showing a single dialog and focusing that field; msg stays null only when every check
     * passes.
     */
    private boolean validateFields()
    {
        String          msg  = null;
        // The terms dialog fetched from Resource is used as the parent, so the error dialogs
        // appear over it.
        JDialog parent = (JDialog) Resource.getCore("xit/terms.xit");
        
        if (nameField.getText().trim().length() <= 0)
        {
            msg = "Please provide us with your name";
            JOptionPane.showMessageDialog(parent,
                                          msg,
                                          "Data Entry Error",
                                          JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
        }
        else if (companyField.getText().trim().length() <= 0)
        {
            msg = "Please provide us with your company name";
            JOptionPane.showMessageDialog(parent,
                                          msg,
                                          "Data Entry Error",
                                          JOptionPane.ERROR_MESSAGE);
            companyField.requestFocus();
        }
        else if (emailField.getText().trim().length() <= 0 ||
                 !CustomerCRUDAction.isValidEMail(emailField.getText().trim()))
        {
            msg = "Please provide us with a valid email address";
            JOptionPane.showMessageDialog(parent,
                                          msg,
                                          "Data Entry Error",
                                          JOptionPane.ERROR_MESSAGE);
            emailField.requestFocus();
        }
        else if (((PropertyMap) howHeardChooser.getSelectedItem())
                    .getKey().equals("select"))
        {
            msg = "Please tell us how you heard about us?";
            JOptionPane.showMessageDialog(parent,
                                          msg,
                                          "Item not selected",
                                          JOptionPane.ERROR_MESSAGE);
            howHeardChooser.requestFocus();
        }
        
        return (msg == null ? true : false);
    }
    
    public JTextComponent getNameField()
    {
        return nameField;
    }
    
    public void setNameField(JTextComponent nameField)
    {
        this.nameField = nameField;
    }
    
    public JTextComponent getCompanyField()
    {
        return companyField;
    }
    
    public void setCompanyField(JTextComponent companyField)
    {
        this.companyField = companyField;
    }
    
    public JTextComponent getEmailField()
    {
        return emailField;
    }
    
    public void setEmailField(JTextComponent emailField)
    {
        this.emailField = emailField;
    }

    public void setHowHeardChooser(JComboBox howHeardChooser)
    {
        this.howHeardChooser = howHeardChooser;
    }

    public JComboBox getHowHeardChooser()
    {
        return howHeardChooser;
    }
    
    /**
     * All four stay null until their setters are called, and accept reads them without a null
     * check.
     */
    private JTextComponent nameField        = null;
    private JTextComponent companyField     = null;
    private JTextComponent emailField       = null;
    private JComboBox      howHeardChooser  = null;
}
