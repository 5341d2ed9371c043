package com.vs.ezlicmgrgui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers, in order, the modal dialogs a test meets, from a background thread. A File answers a
 * file chooser (CANCEL cancels it); an Integer picks an option pane's option (its index when the
 * pane has its own options); a String is typed into an input pane; a Screen works a screen.
 * A dialog beyond the answers is closed and reported by done(), so no test hangs.
 */
public class Dialogs extends Thread {
	public interface Screen {
		void use(JDialog dialog) throws Exception;
	}

	public static final Object CANCEL = "cancel";

	private final LinkedList answers = new LinkedList();
	private final Set answered = new HashSet();
	private final Set shown = new HashSet();
	/** The title and message of each option pane met, in order. */
	public final List texts = new ArrayList();
	private final List errors = new ArrayList();
	private volatile boolean stopped = false;

	public Dialogs(Object... answers) {
		for (int i = 0; i < answers.length; i++)
			this.answers.add(answers[i]);
		setDaemon(true);
		start();
	}

	public void run() {
		while (!stopped) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				final Window w = windows[i];
				if (!(w instanceof JDialog) || !w.isShowing()) {
					answered.remove(w);
					shown.remove(w);
				} else if (!shown.add(w) && answered.add(w)) {
					// answered from its second sighting on, once what its showing set off has run
					final Object answer;
					synchronized (this) {
						answer = answers.isEmpty() ? null : answers.removeFirst();
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							answer((JDialog) w, answer);
						}
					});
				}
			}
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void answer(JDialog d, Object answer) {
		try {
			JFileChooser chooser = (JFileChooser) find(d, JFileChooser.class);
			JOptionPane pane = (JOptionPane) find(d, JOptionPane.class);
			if (pane != null)
				texts.add(d.getTitle() + ": " + pane.getMessage());
			if (answer == null) {
				errors.add("unexpected dialog " + d.getTitle() + (pane == null ? "" : ": " + pane.getMessage()));
				d.setVisible(false);
			} else if (answer instanceof Screen) {
				((Screen) answer).use(d);
			} else if (chooser != null) {
				if (answer instanceof File) {
					chooser.setSelectedFile((File) answer);
					chooser.approveSelection();
				} else {
					chooser.cancelSelection();
				}
			} else if (answer instanceof String) {
				pane.setInputValue(answer);
				pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			} else {
				int n = ((Integer) answer).intValue();
				pane.setValue(pane.getOptions() == null ? Integer.valueOf(n) : pane.getOptions()[n]);
			}
		} catch (Throwable t) {
			errors.add("cannot answer " + d.getTitle() + ": " + t);
			d.setVisible(false);
		}
	}

	/** The first component of the class inside c, or null. */
	public static Component find(Container c, Class type) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				return children[i];
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Stops answering and fails unless every answer was used and no other dialog came. */
	public List done() throws Exception {
		Thread.sleep(100);
		stopped = true;
		join();
		if (!errors.isEmpty() || !answers.isEmpty())
			throw new AssertionError("dialogs: " + errors + ", unused answers: " + answers + ", seen: " + texts);
		return texts;
	}
}
