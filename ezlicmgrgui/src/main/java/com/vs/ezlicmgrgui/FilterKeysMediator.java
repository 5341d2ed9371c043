package com.vs.ezlicmgrgui;

import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * Class to create a Mediator between UI Text Fields and Action Buttons.
 */
public class FilterKeysMediator
      implements DocumentListener, ListSelectionListener
{
  /**
   * Main constructor
   */
  public FilterKeysMediator()
  {
    super();
  }

  /**
   * Method setActiveKeysTable
   *
   * @param  activeKeysTable
   *
   */
  public void setActiveKeysTable(JTable activeKeysTable)
  {
    this.activeKeysTable = activeKeysTable;
    // Row selection changes on this table drive valueChanged.
    activeKeysTable.getSelectionModel().addListSelectionListener( this );
  }

  /**
   * Method getActiveKeysTable
   *
   * @return activeKeysTable
   *
   */
  public JTable getActiveKeysTable()
  {
    return activeKeysTable;
  }

  /**
   * Method setCustomerField
   *
   * @param  customerField
   *
   */
  public void setCustomerField(JTextField customerField)
  {
    this.customerField = customerField;
    // Edits to this field enable Find. Set the find action first, or the edit's exception is
    // swallowed in enableFind.
    customerField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getCustomerField
   *
   * @return customerField
   *
   */
  public JTextField getCustomerField()
  {
    return customerField;
  }

  /**
   * Method setDeleteAction
   *
   * @param  deleteAction
   *
   */
  public void setDeleteAction(AbstractAction deleteAction)
  {
    this.deleteAction = deleteAction;
  }

  /**
   * Method getDeleteAction
   *
   * @return deleteAction
   *
   */
  public AbstractAction getDeleteAction()
  {
    return deleteAction;
  }

  /**
   * Method setPublishAction
   *
   * @param  publishAction
   *
   */
  public void setPublishAction(AbstractAction publishAction)
  {
    this.publishAction = publishAction;
  }

  /**
   * Method getPublishAction
   *
   * @return publishAction
   *
   */
  public AbstractAction getPublishAction()
  {
    return publishAction;
  }

  /**
   * Method setExportAction
   *
   * @param  exportAction
   *
   */
  public void setExportAction(AbstractAction exportAction)
  {
    this.exportAction = exportAction;
  }

  /**
   * Method getExportAction
   *
   * @return exportAction
   *
   */
  public AbstractAction getExportAction()
  {
    return exportAction;
  }

  /**
   * Method setFindAction
   *
   * @param  findAction
   *
   */
  public void setFindAction(AbstractAction findAction)
  {
    this.findAction = findAction;
  }

  /**
   * Method getFindAction
   *
   * @return findAction
   *
   */
  public AbstractAction getFindAction()
  {
    return findAction;
  }

  /**
   * Method setFromDateField
   *
   * @param  fromDateField
   *
   */
  public void setFromDateField(JTextField fromDateField)
  {
    this.fromDateField = fromDateField;
    fromDateField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getFromDateField
   *
   * @return fromDateField
   *
   */
  public JTextField getFromDateField()
  {
    return fromDateField;
  }

  /**
   * Method setProductField
   *
   * @param  productField
   *
   */
  public void setProductField(JTextField productField)
  {
    this.productField = productField;
    productField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getProductField
   *
   * @return productField
   *
   */
  public JTextField getProductField()
  {
    return productField;
  }

  /**
   * Method setExpireDaysField
   *
   * @param  expireDaysField
   *
   */
  public void setExpireDaysField(JTextField expireDaysField)
  {
    this.expireDaysField = expireDaysField;
    // Edits to this field enable Find, like the other text filters.
    expireDaysField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getExpireDaysField
   *
   * @return expireDaysField
   *
   */
  public JTextField getExpireDaysField()
  {
    return expireDaysField;
  }

  /**
   * Method setQuotaThresholdField
   *
   * @param  quotaThresholdField
   *
   */
  public void setQuotaThresholdField(JTextField quotaThresholdField)
  {
    this.quotaThresholdField = quotaThresholdField;
    // Edits to this field enable Find, like the other text filters.
    quotaThresholdField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getQuotaThresholdField
   *
   * @return quotaThresholdField
   *
   */
  public JTextField getQuotaThresholdField()
  {
    return quotaThresholdField;
  }

  /**
   * Method setGetUnpublishedKeysToggle
   *
   * @param  getUnpublishedKeysToggle
   *
   */
  public void setGetUnpublishedKeysToggle(JCheckBox getUnpublishedKeysToggle)
  {
    // No listener is added, so toggling this box does not enable Find.
    this.getUnpublishedKeysToggle = getUnpublishedKeysToggle;
  }

  /**
   * Method getGetUnpublishedKeysToggle
   *
   * @return getUnpublishedKeysToggle
   *
   */
  public JCheckBox getGetUnpublishedKeysToggle()
  {
    return getUnpublishedKeysToggle;
  }

  /**
   * Method setGetPublishedKeysToggle
   *
   * @param  getPublishedKeysToggle
   *
   */
  public void setGetPublishedKeysToggle(JCheckBox getPublishedKeysToggle)
  {
    // No listener is added, so toggling this box does not enable Find.
    this.getPublishedKeysToggle = getPublishedKeysToggle;
  }

  /**
   * Method getGetPublishedKeysToggle
   *
   * @return getPublishedKeysToggle
   *
   */
  public JCheckBox getGetPublishedKeysToggle()
  {
    return getPublishedKeysToggle;
  }

  /**
   * Method setFindButton
   *
   * @param  findButton
   *
   */
  public void setFindButton(JButton findButton)
  {
    this.findButton = findButton;
  }

  /**
   * Method getFindButton
   *
   * @return findButton
   *
   */
  public JButton getFindButton()
  {
    return findButton;
  }

  /**
   * Method setGetCustomersAction
   *
   * @param  getCustomersAction
   *
   */
  public void setGetCustomersAction(AbstractAction getCustomersAction)
  {
    this.getCustomersAction = getCustomersAction;
  }

  /**
   * Method getGetCustomersAction
   *
   * @return getCustomersAction
   *
   */
  public AbstractAction getGetCustomersAction()
  {
    return getCustomersAction;
  }

  /**
   * Method setShowDetailsAction
   *
   * @param  showDetailsAction
   *
   */
  public void setShowDetailsAction(AbstractAction showDetailsAction)
  {
    this.showDetailsAction = showDetailsAction;
  }

  /**
   * Method getShowDetailsAction
   *
   * @return showDetailsAction
   *
   */
  public AbstractAction getShowDetailsAction()
  {
    return showDetailsAction;
  }

  /**
   * Method setToDateField
   *
   * @param  toDateField
   *
   */
  public void setToDateField(JTextField toDateField)
  {
    this.toDateField = toDateField;
    toDateField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getToDateField
   *
   * @return toDateField
   *
   */
  public JTextField getToDateField()
  {
    return toDateField;
  }

  /**
   * Method setManageKeysDialog
   *
   * @param  manageKeysDialog
   *
   */
  public void setManageKeysDialog( JDialog manageKeysDialog )
  {
    this.manageKeysDialog = manageKeysDialog;
  }

  /**
   * Method getManageKeysDialog
   *
   * @return manageKeysDialog
   *
   */
  public JDialog getManageKeysDialog()
  {
    return manageKeysDialog;
  }

  /**
   * Method setRecordCountField
   *
   * @param  recordCountField
   *
   */
  public void setRecordCountField(JTextField recordCountField)
  {
    this.recordCountField = recordCountField;
  }

  /**
   * Method getRecordCountField
   *
   * @return recordCountField
   *
   */
  public JTextField getRecordCountField()
  {
    return recordCountField;
  }

  /**
   * Implements the DocumentListener.changedUpdate interface.
   *
   * @param  event the document event
   *
   */
  public void changedUpdate(DocumentEvent event)
  {
  }

  /**
   * Implements the DocumentListener.insertUpdate interface.
   *
   * @param  event the document event
   *
   */
  public void insertUpdate(DocumentEvent event)
  {
    // This class never disables Find, not even when the field becomes empty.
    enableFind( event.getDocument() );
  }

  /**
   * Implements the DocumentListener.removeUpdate interface.
   *
   * @param  event the document event
   *
   */
  public void removeUpdate(DocumentEvent event)
  {
    // Emptying a field, including clearFields' setText(null), also enables Find.
    enableFind( event.getDocument() );
  }

  /**
   * Method enableFind
   *
   * @param  doc the document associated with this event
   *
   */
  private void enableFind(Document doc)
  {
    try {
      // The document is not inspected, and disableActionButtons leaves this action alone.
      findAction.setEnabled( true );
    } catch (Exception ex) {
      // errors are silently ignored here
    }
  }

  /**
   * Method valueChanged implements {@link ListSelectionListener}.valueChanged
   *
   * @param  event The List Selection Event
   *
   */
  public void valueChanged(ListSelectionEvent event)
  {
    // Called when the selection in the Keys Table changes
    try {
      // Safe only because this listener is added to a table selection model in setActiveKeysTable.
      ListSelectionModel selectionModel = (ListSelectionModel)event.getSource();
      boolean nonblank = ! selectionModel.isSelectionEmpty();
      // True only for a single selected row. Rows 4..4 qualify; rows 1 and 4 do not.
      boolean oneOnly = nonblank &&
                        selectionModel.getMaxSelectionIndex() ==
                        selectionModel.getMinSelectionIndex();
      // Each action is optional here and a null one is skipped. disableActionButtons, by contrast,
      // requires all five.
      if (deleteAction != null)
      {
        deleteAction.setEnabled(nonblank && !exportMode);
      }
      if (publishAction != null)
       {
         // Publish follows the same rule as Delete: any selection, outside export mode.
         publishAction.setEnabled(nonblank && !exportMode);
       }
      if (exportAction != null)
       {
         exportAction.setEnabled(nonblank);
       }
      if (getCustomersAction != null)
       {
         // Get Customers accepts a multi-row selection, but export mode and recursiveMode both
         // keep it off.
         getCustomersAction.setEnabled(nonblank && !exportMode && !recursiveMode);
       }
      if (showDetailsAction != null)
       {
         // Show Details is the only action here that needs exactly one row.
         showDetailsAction.setEnabled(oneOnly && !exportMode);
       }
    } catch (Exception ex) {
      EZLicenseManager.displaySystemError( getActiveKeysTable(), ex, null );
    }
  }

  /**
   * Method setExportMode
   *
   * @param  isSet
   *
   */
  public void setExportMode( boolean isSet )
  {
    exportMode = isSet;
    // In export mode only published keys are offered: Unpublished is cleared and locked, Published
    // is selected and locked. Leaving export mode unlocks both and selects both.
    getUnpublishedKeysToggle.setSelected( !isSet );
    getUnpublishedKeysToggle.setEnabled( !isSet );
    getPublishedKeysToggle.setSelected( true );
    getPublishedKeysToggle.setEnabled( !isSet );
    // Button states are not recomputed here; they follow on the next selection event.
    manageKeysDialog.setTitle( (isSet ? "Export" : "Manage") + " License Keys" );
  }

  /**
   * Method setRecursiveMode
   *
   * @param  isSet
   *
   */
  public void setRecursiveMode( boolean isSet )
  {
    recursiveMode = isSet;
    // Clearing the flag does not re-enable Get Customers; the next selection change recomputes it.
    // getCustomersAction must be set before this is called with true.
    if (isSet)
      getCustomersAction.setEnabled( false );
  }

  /**
   * Method clearFields erases all user input fields and resets the UI
   *
   */
  public void clearFields()
  {
    // setText(null) on a non-empty field fires removeUpdate, which enables Find. Find is therefore
    // left enabled after clearing.
    getCustomerField().setText(null);
    getProductField().setText(null);
    getFromDateField().setText(null);
    getToDateField().setText(null);
    getExpireDaysField().setText(null);
    getQuotaThresholdField().setText(null);
    // Both toggles end up selected and enabled, and the dialog leaves export mode.
    getGetUnpublishedKeysToggle().setSelected( true );
    getGetPublishedKeysToggle().setSelected( true );
    getGetUnpublishedKeysToggle().setEnabled( true );
    getGetPublishedKeysToggle().setEnabled( true );
    ((ActiveKeysTableModel)getActiveKeysTable().getModel()).setRowCount(0);
    // Requires the delete, publish, export, get customers and show details actions to be set,
    // because there are no null checks.
    disableActionButtons();
    exportMode = false;
    manageKeysDialog.setTitle( "Manage License Keys" );
    recordCountField.setText(null);
    recordCountField.setEnabled(false);
    // Cleared after the buttons are disabled, so Get Customers stays off until the next selection
    // recomputes it.
    recursiveMode = false;
  }

  /**
   * Method disableActionButtons
   *
   */
  public void disableActionButtons()
  {
    deleteAction.setEnabled(false);
    publishAction.setEnabled(false);
    exportAction.setEnabled(false);
    getCustomersAction.setEnabled(false);
    showDetailsAction.setEnabled(false);
  }


  /**
   * The Main Keys List.
   */
  private JTable activeKeysTable = null;
  /**
   * Customer Name Field.
   */
  private JTextField customerField = null;
  /**
   * Product Name Field.
   */
  private JTextField productField = null;
  /**
   * The oldest creation date Field.
   */
  private JTextField fromDateField = null;
  /**
   * The latest creation date Field.
   */
  private JTextField toDateField = null;
  /**
   * The number of days until expiration Field.
   */
  private JTextField expireDaysField = null;
  /**
   * The percent of quota usage Field.
   */
  private JTextField quotaThresholdField = null;
  /**
   * Field Selector to include Non-Published Keys.
   */
  private JCheckBox getUnpublishedKeysToggle = null;
  /**
   * Field Selector to include Published Keys.
   */
  private JCheckBox getPublishedKeysToggle = null;
  /**
   * The Delete Key Action Button
   */
  private AbstractAction deleteAction = null;
  /**
   * The Publish Key Action Button
   */
  private AbstractAction publishAction = null;
  /**
   * The Export Key Action Button
   */
  private AbstractAction exportAction = null;
  /**
   * The Find Action Button
   */
  private AbstractAction findAction = null;
  /**
   * The Show Key Details Action Button
   */
  private AbstractAction showDetailsAction = null;
  /**
   * The Get Customers Action Button using this license key.
   */
  private AbstractAction getCustomersAction = null;

  /**
   * The Find Action Button
   */
  private JButton findButton = null;
  /**
   * The companion dialog with the Text Field, managed by this Mediator.
   */
  private JDialog manageKeysDialog = null;
  /**
   * The Number of Matched Records Field
   */
  private JTextField recordCountField = null;
  /**
   * Set when this is an export dialog, instead of a Manage Keys dialog.
   */
  private boolean exportMode = false;
  /**
   * Set to keep the Get Customers Action disabled.
  */
   private boolean recursiveMode = false;
}
