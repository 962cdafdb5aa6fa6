/*
 * Control panel for a PgDomain: a radio pair picks the rectangular (type 0) or polar (type 1)
 * domain type, and the domain's descriptor inspector is embedded below it. Choosing a type sets it
 * on the domain, recomputes the domain, rebuilds the embedded inspector and notifies the domain.
 * An update from the domain sets the title and the radio selection.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of a domain.
 */

public class PgDomain_CP extends PsPanel implements ItemListener {
	protected PgDomain m_domain;
	protected PsPanel m_pDomainType;
	protected Checkbox m_cRect;
	protected Checkbox m_cPolar;
	protected CheckboxGroup gColorMode;
	protected Panel m_pDescr;

	public PgDomain_CP() {
		if (getClass() == PgDomain_CP.class)
			init(); // safeguard against late init in sub constructors
	}

	public void init() {
		super.init();
		setInsetSize(4);
		addTitle("");
		/////////////// Add definitions of Domain type.
		m_pDomainType = new PsPanel(new GridLayout(1, 2));
		m_pDomainType.addSubTitle(PsConfig.getMessage(true,
				50000, "Type"));
		Panel pDomainType = new Panel(new GridLayout(1, 2));
		gColorMode = new CheckboxGroup();
		/* Add rect type button. */
		m_cRect = new Checkbox(PsConfig.getMessage(true,
				50000, "Rect"), gColorMode, true);
		m_cRect.addItemListener(this);
		pDomainType.add(m_cRect);
		/* Add polar type button. */
		m_cPolar = new Checkbox(PsConfig.getMessage(true,
				50000, "Polar"), gColorMode, false);
		m_cPolar.addItemListener(this);
		pDomainType.add(m_cPolar);
		m_pDomainType.add(pDomainType);
		add(m_pDomainType);
		/* Add Descriptions. */
		m_pDescr = new Panel(new GridLayout(1, 1));
		add(m_pDescr);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgDomain; a domain with no descriptor leaves the embedded area
		// empty.
		m_domain = (PgDomain) parent;
		m_pDescr.removeAll();
		if (m_domain.m_descr != null) {
			m_pDescr.add(m_domain.m_descr.assureInspector("Info", "_IP"));
		}
	}

	public boolean update(Object object) {
		PsDebug.notify("called");
		if (m_domain == null) {
			PsDebug.warning("missing domain");
			return true;
		}
		// Only updates from the domain refresh the title and radio choice; other objects go to the
		// base panel.
		if (object == m_domain) {
			/* Set Frame's Title. */
			setTitle(PsConfig.getMessage(51054) + " "
					+ m_domain.getName());
			// domain type 0 is rectangular, 1 is polar
			if (m_domain.getDomainType() == 0)
				gColorMode.setSelectedCheckbox(m_cRect);
			else
				gColorMode.setSelectedCheckbox(m_cPolar);
			return true;
		}
		return super.update(object);
	}

	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		// Interactive setting of domain properties
		PsDebug.notify("entered");
		if (source == m_cRect) {
			m_domain.setDomainType(0);
		} else if (source == m_cPolar) {
			m_domain.setDomainType(1);
		}
		/* Recompute domain. */
		m_domain.compute();

		m_pDescr.removeAll();
		if (m_domain.m_descr != null) {
			m_pDescr.add(m_domain.m_descr.assureInspector("Info", "_IP"));
			m_pDescr.validate();
		}
		// The panel passes itself as the event when it notifies the domain.
		m_domain.update(PgDomain_CP.this);
	}
}
