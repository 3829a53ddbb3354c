package com.torrofen.monitor;

import java.util.EventListener;

/**
 * Receives every Monitor.navigateTo once registered with Monitor.addNavigationListener.
 */
public interface NavigationListener extends EventListener {

	void navigateTo(NavigationEvent e);
}
