/*
 * A user option holding the menu font and the chosen Plastic theme; it builds the panel that the
 * Preferences window shows and takes its values back on OK. applyEditor reads the combo boxes and
 * spinner that createEditor stored, so it needs createEditor to have run on the same object first.
 * The theme is kept as a class name and looked up among Plastic's installed themes on every read;
 * a change event reaches listeners only when PropertyChangeSupport finds old and new values
 * differ.
 */
package com.torrofen.monitor;

import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticTheme;
import com.torrofen.uipref.OSOption;
import com.torrofen.utils.ResourceManager;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The user options, edited in the Preferences window: the menu font and the Plastic theme. Fires
 * "menuFont" and "plasticTheme" when the window's OK changes them.
 */
public class MonitorGlobalOptions extends OSOption {

	private static final long serialVersionUID = 1L;

	private Font m_menuFont = new Font(Font.DIALOG, Font.PLAIN, 12);
	// The class name of the chosen theme; null keeps Plastic's own.
	private String m_plasticTheme;

	/**
	 * Transient, so a stored option is read back with no editor components until createEditor
	 * runs.
	 */
	private transient JComboBox<String> m_fontBox;
	private transient JSpinner m_sizeBox;
	private transient JComboBox<String> m_themeBox;

	public Font getMenuFont() {
		return m_menuFont;
	}

	/**
	 * Null when no theme was chosen or the stored class is not among the installed themes.
	 */
	public PlasticTheme getPlasticTheme() {
		for (PlasticTheme theme : themes())
			if (theme.getClass().getName().equals(m_plasticTheme)) return theme;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<PlasticTheme> themes() {
		return PlasticLookAndFeel.getInstalledThemes();
	}

	public JComponent createEditor() {
		ResourceManager rm = Monitor.getResourceManager();
		m_fontBox = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		m_fontBox.setSelectedItem(m_menuFont.getFamily());
		// Sizes run from 6 to 48 points in steps of one, starting at the current size.
		m_sizeBox = new JSpinner(new SpinnerNumberModel(m_menuFont.getSize(), 6, 48, 1));
		m_themeBox = new JComboBox<>();
		for (PlasticTheme theme : themes())
			m_themeBox.addItem(theme.getName());
		// Preselects the theme in use by its display name.
		m_themeBox.setSelectedItem(PlasticLookAndFeel.getMyCurrentTheme().getName());
		JPanel editor = new JPanel(new GridLayout(3, 2, 6, 6));
		editor.add(new JLabel(rm.getString("PREF_MENU_FONT_LABEL")));
		editor.add(m_fontBox);
		editor.add(new JLabel(rm.getString("PREF_FONT_SIZE_LABEL")));
		editor.add(m_sizeBox);
		editor.add(new JLabel(rm.getString("PREF_THEME_LABEL")));
		editor.add(m_themeBox);
		return editor;
	}

	public void applyEditor() {
		Font oldFont = m_menuFont;
		// The style is always plain; only family and size come from the editor.
		m_menuFont = new Font((String) m_fontBox.getSelectedItem(), Font.PLAIN, (Integer) m_sizeBox.getValue());
		firePropertyChange("menuFont", oldFont, m_menuFont);
		PlasticTheme oldTheme = getPlasticTheme();
		// The box's index maps onto themes() because the box was filled from that list in the same
		// order.
		PlasticTheme theme = themes().get(m_themeBox.getSelectedIndex());
		m_plasticTheme = theme.getClass().getName();
		firePropertyChange("plasticTheme", oldTheme, theme);
	}
}
