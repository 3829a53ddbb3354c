package com.torrofen.monitor;

import java.awt.Font;
import java.io.PrintWriter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The right pane: the block at the address of each navigation, decoded at the current level.
 */
public class MultiplexViewer extends JScrollPane implements NavigationListener {

	private static final long serialVersionUID = 1L;

	private final Monitor m_monitor;
	private final JTextArea m_text = new JTextArea();

	public MultiplexViewer(Monitor monitor) {
		m_monitor = monitor;
		m_text.setEditable(false);
		m_text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setViewportView(m_text);
		monitor.addNavigationListener(this);
	}

	public void navigateTo(NavigationEvent e) {
		Address to = e.getAddress();
		m_text.setText(to == null ? "" : m_monitor.getMemoryManager().decode(to));
		m_text.setCaretPosition(0);
	}

	/** Writes the object shown to the log. */
	public void printObject(PrintWriter out) {
		out.println(m_text.getText());
		out.flush();
	}
}
