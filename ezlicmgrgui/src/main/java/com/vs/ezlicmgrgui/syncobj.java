package com.vs.ezlicmgrgui;

import java.awt.Frame;

/**
 * Keeps the caller waiting while any of the console's windows is up.
 */
public class syncobj {

	private static final Object monitor = new Object();

	public void doWait() throws InterruptedException {
		synchronized (monitor) {
			while (windowsUp()) {
				monitor.wait(500L);
			}
		}
	}

	private static boolean windowsUp() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isVisible()) {
				return true;
			}
		}
		return false;
	}
}
