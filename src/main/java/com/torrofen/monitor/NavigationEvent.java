package com.torrofen.monitor;

import java.util.EventObject;

/**
 * Tells a NavigationListener the address navigated to, or null when the views are cleared.
 */
public class NavigationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Address m_to;

	public NavigationEvent(Object source, Address to) {
		super(source);
		m_to = to;
	}

	public Address getAddress() {
		return m_to;
	}
}
