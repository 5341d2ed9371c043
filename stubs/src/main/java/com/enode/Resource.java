package com.enode;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Stand-in for the UI framework's Resource service. A screen is an XMLDecoder document on the
 * class path ("xit/NAME.xit") that builds and wires its window; it is decoded once and the same
 * object is returned from then on. Objects that several screens share come from getShared.
 */
public class Resource {
	private static HashMap cores = new HashMap();
	private static HashMap shared = new HashMap();

	/**
	 * @return the screen's object, or null (after printing why) when it can't be built
	 */
	public static synchronized Object getCore(String path) {
		if (cores.containsKey(path))
			return cores.get(path);
		Object core = null;
		InputStream in = Resource.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			System.out.println("Resource: screen not found: " + path);
			return null;
		}
		final Exception[] failure = new Exception[1];
		XMLDecoder decoder = new XMLDecoder(in, null, new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				if (failure[0] == null)
					failure[0] = e;
			}
		});
		try {
			core = decoder.readObject();
		} catch (Exception e) {
			failure[0] = e;
		}
		decoder.close();
		if (failure[0] != null) {
			System.out.println("Resource: cannot build screen " + path + ": " + failure[0]);
			failure[0].printStackTrace(System.out);
			return null;
		}
		cores.put(path, core);
		return core;
	}

	/**
	 * The one object of the given class kept under this name, made on first use.
	 */
	public static synchronized Object getShared(String name, String className) throws Exception {
		Object o = shared.get(name);
		if (o == null) {
			o = Class.forName(className).getDeclaredConstructor().newInstance();
			shared.put(name, o);
		}
		return o;
	}

	public static void centerFrame(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		w.setLocation((screen.width - w.getWidth()) / 2, (screen.height - w.getHeight()) / 2);
	}
}
