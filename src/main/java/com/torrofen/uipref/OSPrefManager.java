package com.torrofen.uipref;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Holds the user options, the system options and the window rectangles of a program, and stores
 * them in a file in the user's home directory. An option is named by its class name, so one that
 * was never stored is made from it.
 */
public class OSPrefManager {

	private static OSPrefManager m_default;

	private HashMap<String, Object> m_userOptions = new HashMap<>();
	private HashMap<String, Object> m_systemOptions = new HashMap<>();
	private HashMap<String, OSWindowRectangle> m_rectangles = new HashMap<>();

	/** Reads and writes everything the manager holds in one file. */
	public class Stream {
		private final File m_file;

		Stream(File file) {
			m_file = file;
		}

		/** Replaces what the manager holds with the file's contents; on failure it keeps it. */
		@SuppressWarnings("unchecked")
		public void readOptions() throws IOException, InterruptedException {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_file))) {
				HashMap<String, Object> user = (HashMap<String, Object>) in.readObject();
				HashMap<String, Object> system = (HashMap<String, Object>) in.readObject();
				m_rectangles = (HashMap<String, OSWindowRectangle>) in.readObject();
				m_userOptions = user;
				m_systemOptions = system;
			} catch (ClassNotFoundException | ClassCastException e) {
				throw new IOException(e);
			}
		}

		public void writeOptions() throws IOException {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_file))) {
				out.writeObject(m_userOptions);
				out.writeObject(m_systemOptions);
				out.writeObject(m_rectangles);
			}
		}
	}

	public static synchronized OSPrefManager getDefault() {
		if (m_default == null) m_default = new OSPrefManager();
		return m_default;
	}

	public Stream getStream(String fileName) {
		return new Stream(new File(System.getProperty("user.home"), fileName));
	}

	public Object getUserOption(String name) {
		return option(m_userOptions, name);
	}

	public Object getSystemOption(String name) {
		return option(m_systemOptions, name);
	}

	private static Object option(HashMap<String, Object> options, String name) {
		Object option = options.get(name);
		if (option == null) {
			try {
				option = Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(name, e);
			}
			options.put(name, option);
		}
		return option;
	}

	public OSWindowRectangle getRectangle(String name) {
		return m_rectangles.get(name);
	}

	public void addRectangle(String name, OSWindowRectangle rectangle) {
		m_rectangles.put(name, rectangle);
	}

	/** The window that edits the user options; OK hands each editor's values to its option. */
	public void showOptionWindow(Component parent, String title, boolean modal) {
		final List<OSOption> options = new ArrayList<>();
		JPanel editors = new JPanel();
		editors.setLayout(new BoxLayout(editors, BoxLayout.Y_AXIS));
		for (Object option : m_userOptions.values())
			if (option instanceof OSOption) {
				options.add((OSOption) option);
				editors.add(((OSOption) option).createEditor());
			}
		JOptionPane pane = new JOptionPane(editors, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
			if (Integer.valueOf(JOptionPane.OK_OPTION).equals(e.getNewValue()))
				for (OSOption option : options)
					option.applyEditor();
		});
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setModal(modal);
		dialog.setVisible(true);
	}
}
