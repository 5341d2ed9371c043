package com.vs.ezlicmgrgui.actions;

import java.util.StringTokenizer;

/**
 * The installation record kept in the user's home directory: one line holding the install and
 * last update times and the installation directory.
 */
public class InstInfo {

	public String instDir = null;
	public long instTs = 0;
	public long updTs = 0;

	/**
	 * Reads a record made by makeInstInfoString. Times after curTimeMs, or an update before the
	 * install, make it invalid.
	 * @return false when the record is not valid
	 */
	public boolean parseInstInfoString(String s, long curTimeMs) {
		try {
			StringTokenizer st = new StringTokenizer(s, "|");
			long inst = Long.parseLong(st.nextToken());
			long upd = Long.parseLong(st.nextToken());
			String dir = s.substring(s.indexOf('|', s.indexOf('|') + 1) + 1);
			if (inst <= 0 || upd < inst || upd > curTimeMs || dir.equals("")) {
				return false;
			}
			instTs = inst;
			updTs = upd;
			instDir = dir;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String makeInstInfoString() {
		return instTs + "|" + updTs + "|" + instDir;
	}
}
