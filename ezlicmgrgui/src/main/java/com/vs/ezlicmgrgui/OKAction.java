/*
 * Hides the splash window given at construction whenever the action fires, for example from a
 * button bound to it.
 */
package com.vs.ezlicmgrgui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JWindow;

class OKAction extends AbstractAction
    {
    public OKAction(JWindow splashScreen)
        {
        this.splashScreen = splashScreen;
        }

    public void actionPerformed(ActionEvent ae)
        {
        splashScreen.setVisible(false);
        }

    JWindow splashScreen = null;
    }
