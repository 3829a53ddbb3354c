/*
 * Keeps a list of visited addresses with a cursor into it and enables Back and Forward from the
 * cursor's position. It listens to the monitor's navigations: a null address empties the list, a
 * new address cuts off the entries after the cursor and is appended, and a repeat of the shown
 * address changes nothing. A button moves the cursor and calls Monitor.navigateTo, whose event
 * comes back here while m_stepping is set, so the step itself adds no entry.
 */
package com.torrofen.monitor;

import com.torrofen.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Back and Forward buttons over the addresses navigated to. A step made by these buttons, or a
 * navigation to the address already shown, adds no entry; a navigation to null clears the history.
 */
public class HistoryBrowser extends JPanel implements NavigationListener {

	private static final long serialVersionUID = 1L;

	private final Monitor m_monitor;
	private final List<Address> m_history = new ArrayList<>();
	/**
	 * Index of the shown entry; -1 while the history is empty.
	 */
	private int m_index = -1;
	private boolean m_stepping;
	private final JButton m_back;
	private final JButton m_forward;

	public HistoryBrowser(Monitor monitor) {
		m_monitor = monitor;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		m_back = button("BACK", -1);
		m_forward = button("FORWARD", 1);
		update();
		monitor.addNavigationListener(this);
	}

	private JButton button(String key, final int step) {
		ResourceManager rm = Monitor.getResourceManager();
		JButton b = new JButton(rm.getIcon(key + "_ICON"));
		b.setToolTipText(rm.getString(key + "_NAME"));
		b.setFocusable(false);
		b.addActionListener(e -> {
			// The cursor moves before navigating; update only enables a button when the index it
			// steps to lies inside the list.
			m_index += step;
			m_stepping = true;
			try {
				m_monitor.navigateTo(m_history.get(m_index));
			} finally {
				m_stepping = false;
			}
		});
		add(b);
		return b;
	}

	public void navigateTo(NavigationEvent e) {
		Address to = e.getAddress();
		if (to == null) {
			m_history.clear();
			m_index = -1;
		} else if (!m_stepping && (m_index < 0 || !to.equals(m_history.get(m_index)))) {
			// Entries ahead of the cursor are dropped, e.g. [A, B, C] at index 0 plus a navigation
			// to D gives [A, D] at index 1.
			m_history.subList(m_index + 1, m_history.size()).clear();
			m_history.add(to);
			m_index++;
		}
		update();
	}

	private void update() {
		m_back.setEnabled(m_index > 0);
		m_forward.setEnabled(m_index < m_history.size() - 1);
	}
}
