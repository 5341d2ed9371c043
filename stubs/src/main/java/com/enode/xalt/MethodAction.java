package com.enode.xalt;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

/**
 * Stand-in wiring for the UI framework: the action of a control, calling the public method of
 * the target that takes the ActionEvent, by name. A mediator that enables or disables it thereby
 * enables or disables the control.
 */
public class MethodAction extends AbstractAction {
	private Object target;
	private String method;

	public MethodAction(String name, Object target, String method) {
		super(name);
		this.target = target;
		this.method = method;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			target.getClass().getMethod(method, new Class[] { ActionEvent.class }).invoke(target, new Object[] { e });
		} catch (InvocationTargetException ex) {
			throw new RuntimeException(ex.getCause());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
