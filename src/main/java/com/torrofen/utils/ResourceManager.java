package com.torrofen.utils;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The strings and icons of a resource bundle. An icon's value is its path on the class path.
 */
public class ResourceManager {

	private final ResourceBundle m_bundle;

	public ResourceManager(String bundleName) {
		m_bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getString(String key) {
		return m_bundle.getString(key);
	}

	public ImageIcon getIcon(String key) {
		return new ImageIcon(ResourceManager.class.getResource(getString(key)));
	}
}
