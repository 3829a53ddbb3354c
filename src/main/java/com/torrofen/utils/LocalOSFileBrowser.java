package com.torrofen.utils;

import javax.swing.filechooser.FileSystemView;

/**
 * The local file system, as an OSFileChooser browses it.
 */
public class LocalOSFileBrowser {

	FileSystemView getFileSystemView() {
		return FileSystemView.getFileSystemView();
	}
}
