package com.enode.xalt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Stand-in for the UI framework's ModalDialog: an option pane whose options are buttons. After
 * getResponse, getValue() is the button that closed it.
 */
public class ModalDialog extends JOptionPane {
	private String title = "";

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Shows the pane over the parent until an option is pressed or the pane is closed.
	 * @return the index of the option pressed (0, OK_OPTION, for the first), or CLOSED_OPTION
	 */
	public int getResponse(Component parent) {
		Object[] options = getOptions();
		for (int i = 0; options != null && i < options.length; i++) {
			final AbstractButton b = (AbstractButton) options[i];
			if (b.getClientProperty(ModalDialog.class) == null) {
				b.putClientProperty(ModalDialog.class, Boolean.TRUE);
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setValue(b);
					}
				});
			}
		}
		setValue(UNINITIALIZED_VALUE);
		JDialog dialog = createDialog(parent, title);
		dialog.setVisible(true);
		dialog.dispose();
		for (int i = 0; options != null && i < options.length; i++)
			if (options[i] == getValue())
				return i;
		return CLOSED_OPTION;
	}
}
