package com.torrofen.uipref;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A user option: stored by OSPrefManager and edited in its option window.
 */
public abstract class OSOption implements Serializable {

	private static final long serialVersionUID = 1L;

	// Listeners are not stored; a read option starts with none.
	private transient PropertyChangeSupport m_support;

	public void addPropertyChangeListener(PropertyChangeListener l) {
		support().addPropertyChangeListener(l);
	}

	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		support().firePropertyChange(name, oldValue, newValue);
	}

	private PropertyChangeSupport support() {
		if (m_support == null) m_support = new PropertyChangeSupport(this);
		return m_support;
	}

	/** The component that the option window shows for this option, filled with its values. */
	public abstract JComponent createEditor();

	/** Takes the values of the editor made last; called by the option window's OK. */
	public abstract void applyEditor();
}
