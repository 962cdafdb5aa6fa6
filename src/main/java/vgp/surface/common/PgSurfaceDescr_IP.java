package vgp.surface.common;

import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Enumeration;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

import jvx.surface.PgDomainDescr_IP;

/**
 * Info panel of a surface descriptor: the sliders of its parameters above the domain panel.
 */
public class PgSurfaceDescr_IP extends PgDomainDescr_IP {
	/** Panel with inspectors of the parameters of the descriptor. */
	protected Panel		m_pParameter;

	public PgSurfaceDescr_IP() {
		if (getClass() == PgSurfaceDescr_IP.class)
			init();
	}

	public void init() {
		m_pParameter = new Panel(new GridLayout(0, 1));
		add(m_pParameter);
		super.init();
	}

	/**
	 * Add inspectors of the parameters of the descriptor, then those of its domain.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pParameter.removeAll();
		Enumeration parms = ((PgSurfaceDescr)parent).getParameters();
		while (parms.hasMoreElements())
			m_pParameter.add(((PsObject)parms.nextElement()).newInspector("_IP"));
		validate();
	}
}
