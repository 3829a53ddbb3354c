package com.torrofen.utils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The Open and Save dialogs over a file browser. The path given pre-selects a file; "" selects none.
 */
public class OSFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public static final int ApproveOption = APPROVE_OPTION;

	public OSFileChooser(LocalOSFileBrowser browser) {
		super(browser.getFileSystemView());
	}

	public int showOpenDialog(Component parent, String path) {
		select(path);
		return showOpenDialog(parent);
	}

	public int showSaveDialog(Component parent, String path) {
		select(path);
		return showSaveDialog(parent);
	}

	private void select(String path) {
		if (!path.isEmpty()) setSelectedFile(new File(path));
	}

	public String getFullPath() {
		return getSelectedFile().getAbsolutePath();
	}
}
