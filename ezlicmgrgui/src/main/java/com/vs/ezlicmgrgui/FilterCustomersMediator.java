package com.vs.ezlicmgrgui;

import com.vs.ezlicmgrgui.models.CustomersTableModel;

import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * Class to create a Mediator between Customer's Table Selection, Text Fields, and Action Buttons.
 */
public class FilterCustomersMediator
      implements DocumentListener, ListSelectionListener, ListDataListener
{
  /**
   * Main constructor
   */
  public FilterCustomersMediator()
  {
    super();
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
    // Every edit to this field enables Find. Set the find action before any text reaches this
    // field, or each edit reports an error through displaySystemError.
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
   * Method setCustomersTable
   *
   * @param  customersTable
   *
   */
  public void setCustomersTable(JTable customersTable)
  {
    this.customersTable = customersTable;
    // Row selection changes on this table drive setButtonState through valueChanged.
    customersTable.getSelectionModel().addListSelectionListener( this );
  }

  /**
   * Method getCustomersTable
   *
   * @return customersTable
   *
   */
  public JTable getCustomersTable()
  {
    return customersTable;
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
   * Method setManageKeysAction
   *
   * @param  manageKeysAction
   *
   */
  public void setManageKeysAction(AbstractAction manageKeysAction)
  {
    this.manageKeysAction = manageKeysAction;
  }

  /**
   * Method getManageKeysAction
   *
   * @return manageKeysAction
   *
   */
  public AbstractAction getManageKeysAction()
  {
    return manageKeysAction;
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
   * Method setNotesField
   *
   * @param  notesField
   *
   */
  public void setNotesField(JTextField notesField)
  {
    this.notesField = notesField;
    notesField.getDocument().addDocumentListener( this );
  }

  /**
   * Method getNotesField
   *
   * @return notesField
   *
   */
  public JTextField getNotesField()
  {
    return notesField;
  }

  /**
   * Method setManageCustomersDialog
   *
   * @param  manageCustomersDialog
   *
   */
  public void setManageCustomersDialog( JDialog manageCustomersDialog )
  {
    this.manageCustomersDialog = manageCustomersDialog;
  }

  /**
   * Method getManageCustomersDialog
   *
   * @return manageCustomersDialog
   *
   */
  public JDialog getManageCustomersDialog()
  {
    return manageCustomersDialog;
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
    // Removing text also enables Find. Emptying a field, including clearFields' setText(null),
    // therefore leaves Find enabled.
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
      // The document is not inspected; any change in any watched field counts.
      // disableActionButtons leaves this action alone.
      findAction.setEnabled( true );
    } catch (Exception ex) {
      EZLicenseManager.displaySystemError( null, ex, null );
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
    // Called when a row is selected in the Table
    setButtonState( event, ( ListSelectionModel ) event.getSource() );
  }

  /**
   * Method intervalAdded implements {@link ListDataListener}.intervalAdded
   *
   * @param  event The List Data Event
   *
   */
  public void intervalAdded(ListDataEvent event)
  {
    // The event source must be a ListSelectionModel. The cast runs before setButtonState's try
    // block, so any other source type throws to the caller.
    setButtonState( event, (ListSelectionModel) event.getSource() );
  }

  /**
   * Method intervalRemoved
   *
   * @param  event The List Data Event
   *
   */
  public void intervalRemoved(ListDataEvent event)
  {
    // Same precondition as intervalAdded: the source must be a ListSelectionModel.
    setButtonState( event, (ListSelectionModel) event.getSource() );
  }

  /**
   * Method contentsChanged
   *
   * @param  event The List Data Event
   *
   */
  public void contentsChanged(ListDataEvent event)
  {
    // Same precondition as intervalAdded: the source must be a ListSelectionModel.
    setButtonState( event, (ListSelectionModel) event.getSource() );
  }

  /**
   * Method setButtonState updates Enable state of Action Buttons based on number
   * of rows and rows selected.
   *
   * @param  event The Event that triggered this update
   * @param  selectionModel The selection model being tracked.
   *
   */
  public void setButtonState(
      EventObject           event,
      ListSelectionModel    selectionModel )
  {
    try {
      boolean nonblank = ! selectionModel.isSelectionEmpty();
      // True only for a single selected row. Rows 3..3 give max == min. Rows 2 and 5 give 5 != 2,
      // even though nothing lies between them.
      boolean oneOnly = nonblank &&
                        selectionModel.getMaxSelectionIndex() ==
                        selectionModel.getMinSelectionIndex();
      // Each action is optional here and a null one is skipped. disableActionButtons, by contrast,
      // requires all four.
      if (deleteAction != null)
       {
         // Delete, Manage Keys and Show Details stay off in export mode, while Export depends only
         // on having a selection.
         deleteAction.setEnabled(nonblank && !exportMode);
       }
      if (exportAction != null)
       {
         exportAction.setEnabled(nonblank);
       }
      if (manageKeysAction != null)
       {
         // recursiveMode keeps Manage Keys off even with exactly one row selected.
         manageKeysAction.setEnabled(oneOnly && !exportMode && !recursiveMode);
       }
      if (showDetailsAction != null)
       {
         showDetailsAction.setEnabled(oneOnly && !exportMode);
       }
    } catch (Exception ex) {
      EZLicenseManager.displaySystemError( getCustomersTable(), ex, null );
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
    // Only the flag and the title change here. Button states follow on the next selection event.
    manageCustomersDialog.setTitle( (isSet ? "Export" : "Manage") + " Customers" );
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
    // Clearing the flag does not re-enable Manage Keys; the next selection change recomputes it.
    // manageKeysAction must be set before this is called with true.
    if (isSet)
      manageKeysAction.setEnabled( false );
  }

  /**
   * Method clearFields erases all user input fields and resets the UI
   *
   */
  public void clearFields()
  {
    // setText(null) on a non-empty field fires removeUpdate, which enables Find. Find is therefore
    // left enabled after clearing.
    customerField.setText(null);
    notesField.setText(null);
    fromDateField.setText(null);
    toDateField.setText(null);
    ((CustomersTableModel)customersTable.getModel()).clear();
    // Requires the delete, export, manage keys and show details actions to be set, because there
    // are no null checks.
    disableActionButtons();
    // exportMode is not reset here, only the title. Call setExportMode to change the mode.
    manageCustomersDialog.setTitle( "Manage Customers" );

    recordCountField.setText(null);
    recordCountField.setEnabled(false);
    // Cleared after the buttons are disabled, so Manage Keys stays off until the next selection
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
    exportAction.setEnabled(false);
    manageKeysAction.setEnabled(false);
    showDetailsAction.setEnabled(false);
  }


  /**
   * The Customer Name Field.
   */
  private JTextField customerField = null;
  /**
   * The Customer Notes Field.
   */
  private JTextField notesField = null;
  /**
   * The Customers List.
   */
  private JTable customersTable = null;
  /**
   * The Delete Customer Action Button
   */
  private AbstractAction deleteAction = null;
  /**
   * The Export Customer(s) Action Button
   */
  private AbstractAction exportAction = null;
  /**
   * The Find Action Button
   */
  private AbstractAction findAction = null;
  /**
   * The earliest creation date Field.
   */
  private JTextField fromDateField = null;
  /**
   * The Manage Customer License Keys Action Button
   */
  private AbstractAction manageKeysAction = null;
  /**
   * The Show Customer Details Action Button
   */
  private AbstractAction showDetailsAction = null;
  /**
   * The latest creation date Field.
   */
  private JTextField toDateField = null;
  /**
   * The companion dialog with the Text Field, managed by this Mediator.
   */
  private JDialog manageCustomersDialog = null;
  /**
   * The Number of Matched Records Field
   */
  private JTextField recordCountField = null;
  /**
   * Set when this is an export dialog, instead of a Manage Customers dialog.
   */
  private boolean exportMode = false;
  /**
   * Set to keep the Manage Keys Action disabled.
   */
  private boolean recursiveMode = false;
}
