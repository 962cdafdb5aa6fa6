package jvx.numeric;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PnJacobi_IP offers a user interface panel for numeric method Jacobi.
 */
public class	PnJacobi_IP
	extends PsPanel
	implements ItemListener {
	protected PnJacobi		m_jacobi;
	// interactive components
	protected Checkbox		m_cDoublePrecision;	

	/**
	 * init() runs only for the exact class, so subclasses are not initialized twice.
	 */
	public PnJacobi_IP() {
		if (getClass()==PnJacobi_IP.class)
			init();
	}
	
	/**
	 * Initialize panel.
	 */
	public void init() {
		super.init();	
		
		m_cDoublePrecision = new Checkbox(PsConfig.getMessage(54292));
		m_cDoublePrecision.addItemListener(this);
		add(m_cDoublePrecision);

	}
	
	/** 
	 * Set client to the panel.
	 */
	public void setParent(PsUpdateIf client) {
		super.setParent(client);
		// The client must be a PnJacobi; any other client makes this cast throw.
		m_jacobi = (PnJacobi)client;
	}

	/** 
	 * Update of the GUI from with the client calls this method to
	 * notify all parents of a change which has been done to the client. 
	 * Whenever a geometry is changed, this method needs to be called to 
	 * get the interactive components updated. 
	 */
	public boolean update(Object event) {
		// Without a parent, the panel does not forward the update.
		if (m_jacobi == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		// The checkbox is synced only when the event is the solver itself.
		if (m_jacobi == event) {
			setState(m_cDoublePrecision, m_jacobi.isDoublePrecision());
		}
		return super.update(event);
	}

	/** 
	 * Item listener action for interactive.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (m_jacobi == null)
			return;
		
		Object source = event.getSource();
		
		if (source == null)
			return;
		if (source == m_cDoublePrecision) {
			m_jacobi.setDoublePrecision(m_cDoublePrecision.getState());
			// Notifying the solver lets other panels on it refresh.
			m_jacobi.update(m_jacobi);
		} 
	}
}
