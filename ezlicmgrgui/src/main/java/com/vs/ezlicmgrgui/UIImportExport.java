package com.vs.ezlicmgrgui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Exports the selected rows of a table to a file, and imports a file into a database, asking the
 * user for the file and reporting the outcome.
 */
public class UIImportExport {

	private static final String[] EXPORT_EXTENSIONS = { "xml", "csv", "tab", "txt", "ini", "key" };
	private static final String[] IMPORT_EXTENSIONS = { "xml", "csv", "tab" };

	/**
	 * Writes the records of the selected rows of the table that the source's mediator (client
	 * property mediatorKey) holds.
	 * @param ctx - context handed to the handler (for keys, Boolean.TRUE is the partial format)
	 * @param discardReason - what the handler leaves out, for the report; may be null
	 */
	public static void exportRecords(Object ctx, ActionEvent ae, ImpExpInterface impl,
									 String mediatorKey, String discardReason) {
		JComponent source = null;
		ImpExpManager manager = null;
		try {
			source = (JComponent) ae.getSource();
			JTable table = impl.getUITable(ctx, source, mediatorKey);
			if (table.getSelectedRowCount() == 0) {
				JOptionPane.showMessageDialog(source, "Please select the records to export.",
											  "Nothing To Export", JOptionPane.WARNING_MESSAGE);
				return;
			}
			File file = chooseFile(source, true, EXPORT_EXTENSIONS);
			if (file == null) {
				return;
			}
			manager = new ImpExpManager(impl, ctx, file.getAbsolutePath(), true,
										ImpExpManager.getFileFormat(file.getName()));
			long count = manager.exportUITable(table, 0, impl.makeDbm(ctx), false);
			long discarded = manager.getDiscardRecordCount();
			JOptionPane.showMessageDialog(source, (count - discarded) + " record(s) exported to\n" + file.getAbsolutePath() +
										  (discarded == 0 ? "" : "\n" + discarded + " record(s) left out" +
										   (discardReason == null ? "" : " (" + discardReason + ")")),
										  "Export Complete", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			try {
				if (manager != null) {
					manager.rollback();
				}
			} catch (Exception e2) {
			}
			JOptionPane.showMessageDialog(source, "The export could not be completed:\n" + e.getMessage(),
										  "Export Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Reads the records of a file into the handler's database. Duplicates, unreadable lines and
	 * records the handler discards go to the files .dup, .bad and .dsc beside it.
	 * @param discardReason - what the handler discards, for the report
	 */
	public static void importRecords(Object ctx, ActionEvent ae, ImpExpInterface impl, String discardReason) {
		JComponent source = null;
		try {
			source = (JComponent) ae.getSource();
			File file = chooseFile(source, false, IMPORT_EXTENSIONS);
			if (file == null) {
				return;
			}
			int format = ImpExpManager.getFileFormat(file.getName(), true);
			Object[] choices = { "Keep The Existing Record", "Replace It", "Stop The Import" };
			int dupChoice = JOptionPane.showOptionDialog(source, "What should happen when a record is already there?",
												   "Duplicate Records", JOptionPane.DEFAULT_OPTION,
												   JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
			if (dupChoice < 0) {
				return;
			}
			boolean reject = (format != ImpExpManager.IMPEXP_FORMAT_XML) &&
				JOptionPane.showConfirmDialog(source, "Skip records that cannot be read, and go on?",
											  "Unreadable Records", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			ImpExpManager manager = new ImpExpManager(impl, ctx, file.getAbsolutePath(), false, format);
			long count = manager.importToDb(impl.makeDbm(ctx), dupChoice != 2, dupChoice == 1, reject,
											(format == ImpExpManager.IMPEXP_FORMAT_XML) ?
											impl.makeImportDbm(ctx, file.getAbsolutePath()) : null);
			long dups = manager.getDupRecordCount();
			long bad = manager.getBadRecordCount();
			long discarded = manager.getDiscardRecordCount();
			JOptionPane.showMessageDialog(source, count + " record(s) read from " + file.getAbsolutePath() + "\n" +
										  (count - bad - discarded - (dupChoice == 1 ? 0 : dups)) + " imported\n" +
										  dups + " duplicate(s)" + (dups == 0 ? "" : ", listed in " + file.getName() + ".dup") + "\n" +
										  bad + " unreadable" + (bad == 0 ? "" : ", listed in " + file.getName() + ".bad") + "\n" +
										  discarded + " discarded, " + discardReason +
										  (discarded == 0 ? "" : ", listed in " + file.getName() + ".dsc"),
										  "Import Complete", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(source, "The import could not be completed; nothing was imported:\n" +
										  e.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Asks for a file in the export folder with one of the extensions.
	 * @return the file, or null when the user cancels
	 */
	private static File chooseFile(JComponent parent, boolean save, String[] extensions) {
		JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir"), ImpExpManager.IMPEXP_DEFAULT_DIRECTORY));
		String description = "";
		for (int i = 0; i < extensions.length; i++) {
			description += (i == 0 ? "" : ", ") + "." + extensions[i];
		}
		chooser.setFileFilter(new KeyFileFilter(extensions, "Files (" + description + ")"));
		while (true) {
			int rc = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File file = chooser.getSelectedFile();
			if (new KeyFileFilter(extensions, null).accept(file)) {
				if (save || file.exists()) {
					return file;
				}
				JOptionPane.showMessageDialog(parent, "No such file: " + file.getAbsolutePath(),
											  "Invalid File Name", JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(parent, "Please choose a file ending in one of: " + description,
											  "Invalid File Name", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
