package jvx.primitive;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Interactor panel for PuIntervalDescr.
*/
public class PuIntervalDescr_IP extends PsPanel implements ItemListener {
	protected PuIntervalDescr m_descr;    // parent object.
	protected Checkbox m_cULink;			// toggle showing a single u-line
	protected Panel   m_pBounds;
	protected Label   m_lULines;

/**
* Default Constructor.
*/
	public PuIntervalDescr_IP() {
		super();
		// Only the exact class initializes here; subclasses call init() themselves.
		if (getClass() == PuIntervalDescr_IP.class) {
			init();
		}
	}

/**
* Initialization of all elements
*/
	public void init() {
		super.init();
		// Specify Visible ULines:
		Panel pLink = new Panel(new GridLayout(1,2));
		m_cULink = new Checkbox(PsConfig.getMessage(51071));
		m_cULink.addItemListener(this);
		pLink.add(m_cULink);
		add(pLink);

		m_pBounds = new Panel(new GridLayout(3,1));
		add(m_pBounds);
	}

/**
* Set parent object (object this panel is showing the contents of).
* Copies values into panel.
* @param parent Parent object.
*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_descr = (PuIntervalDescr) parent;
		// Cleared first so that attaching another descriptor does not stack panels. The panels
		// belong to the descriptor's own number objects, so editing them changes the descriptor
		// directly.
		m_pBounds.removeAll();
		m_pBounds.add(m_descr.m_uMin.getInfoPanel());
		m_pBounds.add(m_descr.m_uMax.getInfoPanel());
		m_pBounds.add(m_descr.m_discr.getInfoPanel());
	}

/**
* Notify of object change.
* @param o Notifying object.
*/
	public boolean update(Object o) {
		if (m_descr == null) {
			PsDebug.warning("missing domain");
			return true;
		} else if (o == m_descr) {
			// Keeps the checkbox in step with strip mode when the change came from elsewhere, e.g.
			// copy().
			PsPanel.setState(m_cULink, m_descr.isShowingULine());
			return true;
		}
		return super.update(o);
	}

/** 
* Invoked when user clicks check boxes.
* @param e ItemEvent.
*/   
	public void itemStateChanged(ItemEvent e) {
		PsDebug.notify("entered");
		if (m_descr == null) return;
		Object source = e.getSource();
		if (source == m_cULink) {
			// showULine already changed the bounds and discretization; the update passes that
			// change on to the descriptor's listeners.
			m_descr.showULine(m_cULink.getState());
			m_descr.update(m_descr);
		}
	}

}
