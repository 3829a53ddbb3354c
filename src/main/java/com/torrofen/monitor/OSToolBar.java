package com.torrofen.monitor;

import javax.swing.JToolBar;

/**
 * The tool bars above the two panes.
 */
public class OSToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public OSToolBar(int orientation) {
		super(orientation);
	}
}
