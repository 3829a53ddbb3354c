package com.torrofen.uipref;

import java.awt.Rectangle;

/**
 * The stored bounds of a window or pane.
 */
public class OSWindowRectangle extends Rectangle {

	private static final long serialVersionUID = 1L;
}
