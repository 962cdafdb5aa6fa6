package jv.object;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Keeps a list of action listeners and sends action events to them, used by
 * classes which are no AWT components but fire actions, e.g. dialogs.
 */
public class PsActionSupport implements Serializable {

	/** Registered listeners. */
	protected transient Vector	m_listeners = new Vector();

	/** Restore state, listeners are not serialized and start empty. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		m_listeners = new Vector();
	}

	/** Register an action listener, a listener is registered at most once. */
	public synchronized void addActionListener(ActionListener listener) {
		if (listener != null && !m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	/** Remove an action listener. */
	public synchronized void removeActionListener(ActionListener listener) {
		m_listeners.removeElement(listener);
	}

	/** Send an action event to all registered listeners. */
	public void fireAction(ActionEvent event) {
		Vector listeners;
		synchronized (this) {
			listeners = (Vector) m_listeners.clone();
		}
		for (int i=0; i<listeners.size(); i++)
			((ActionListener) listeners.elementAt(i)).actionPerformed(event);
	}
}
