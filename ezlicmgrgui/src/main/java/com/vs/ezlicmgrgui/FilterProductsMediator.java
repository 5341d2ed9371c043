package com.vs.ezlicmgrgui;

import com.vs.ezlicmgrgui.models.ProductsTableModel;

import javax.swing.AbstractAction;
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
 * Class to create a Mediator between Products Text Field and Action Buttons.
 */
public class FilterProductsMediator
      implements DocumentListener, ListSelectionListener
{
  /**
   * Main constructor
   */
  public FilterProductsMediator()
  {
    super();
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
   * Method setProductField
   *
   * @param  productField
   *
   */
  public void setProductField(JTextField productField)
  {
    this.productField = productField;
    // Edits to this field enable Find. Set the find action before any text reaches this field, or
    // each edit reports an error.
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
   * Method setProductsTable
   *
   * @param  productsTable
   *
   */
  public void setProductsTable(JTable productsTable)
  {
    this.productsTable = productsTable;
    // Row selection changes on this table drive valueChanged.
    productsTable.getSelectionModel().addListSelectionListener( this );
  }

  /**
   * Method getProductsTable
   *
   * @return productsTable
   *
   */
  public JTable getProductsTable()
  {
    return productsTable;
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
   * Method setManageProductsDialog
   *
   * @param  manageProductsDialog
   *
   */
  public void setManageProductsDialog( JDialog manageProductsDialog )
  {
    this.manageProductsDialog = manageProductsDialog;
  }

  /**
   * Method getManageProductsDialog
   *
   * @return manageProductsDialog
   *
   */
  public JDialog getManageProductsDialog()
  {
    return manageProductsDialog;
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
    // This class never disables Find, so emptying the field also leaves it enabled.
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
    try {
      // Safe only because this listener is added to a table selection model in setProductsTable.
      ListSelectionModel selectionModel = (ListSelectionModel)event.getSource();
      boolean nonblank = ! selectionModel.isSelectionEmpty();
      // True only for a single selected row. Rows 2..2 qualify; rows 2 and 6 do not.
      boolean oneOnly = nonblank &&
                        selectionModel.getMaxSelectionIndex() ==
                        selectionModel.getMinSelectionIndex();
      // Each action is optional here and a null one is skipped. disableActionButtons, by contrast,
      // requires all four.
      if (deleteAction != null)
      {
        deleteAction.setEnabled(nonblank && !exportMode);
      }
      if (exportAction != null)
       {
         exportAction.setEnabled(nonblank);
       }
      if (manageKeysAction != null)
       {
         // Products have no recursive mode, so Manage Keys needs only one row and no export mode.
         manageKeysAction.setEnabled(oneOnly && !exportMode);
       }
      if (showDetailsAction != null)
       {
         showDetailsAction.setEnabled(oneOnly && !exportMode);
       }
    } catch (Exception ex) {
      EZLicenseManager.displaySystemError( getProductsTable(), ex, null );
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
    // Only the flag and the title change. Button states follow on the next selection event.
    manageProductsDialog.setTitle( (isSet ? "Export" : "Manage") + " Products" );
  }

  /**
   * Method clearFields erases all user input fields and resets the UI
   *
   */
  public void clearFields()
  {
    // setText(null) on a non-empty field fires removeUpdate, which enables Find. Find therefore
    // stays enabled after clearing.
    productField.setText(null);
    ((ProductsTableModel)productsTable.getModel()).setRowCount(0);
    // Requires the delete, export, manage keys and show details actions to be set, because there
    // are no null checks.
    disableActionButtons();
    // exportMode is not reset here, only the title. Call setExportMode to change the mode.
    manageProductsDialog.setTitle( "Manage Products" );
    recordCountField.setText(null);
    recordCountField.setEnabled(false);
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
   * The Delete Product Action Button
   */
  private AbstractAction deleteAction = null;
  /**
   * The Export Products Action Button
   */
  private AbstractAction exportAction = null;
  /**
   * The Find Action Button
   */
  private AbstractAction findAction = null;
  /**
   * The Manage Product License Keys Action Button
   */
  private AbstractAction manageKeysAction = null;
  /**
   * The Text Field to enter a filter pattern for Product Search.
   */
  private JTextField productField = null;
  /**
   * The Main Products List.
   */
  private JTable productsTable = null;
  /**
   * The Show Product Details Action Button
   */
  private AbstractAction showDetailsAction = null;
  /**
   * The companion dialog with the Text Field, managed by this Mediator.
   */
  private JDialog manageProductsDialog = null;
  /**
   * The Number of Matched Records Field
   */
  private JTextField recordCountField = null;
  /**
   * Set when this is an export dialog, instead of a Manage Products dialog.
   */
  private boolean exportMode = false;


}
