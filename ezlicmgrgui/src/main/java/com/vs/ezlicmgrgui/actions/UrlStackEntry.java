/*
 * Plain record pairing a URL with a text element and a frame name; the constructor sets all three
 * public fields.
 */
package com.vs.ezlicmgrgui.actions;

import java.net.URL;

import javax.swing.text.Element;

class UrlStackEntry {
  public UrlStackEntry(URL p_url, 
                       Element p_srcEl, 
                       String p_frame) {
    url = p_url;
    srcElement = p_srcEl;
    frame = p_frame;
    }
  public URL url = null;
  public Element srcElement = null;
  public String frame = null;
  }
