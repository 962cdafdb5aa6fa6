package jvx.geom;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the histogram workshop: choice of the quantity and the histogram panel.
 * @see PwHistogram
 */
public class PwHistogram_IP extends PjWorkshop_IP implements ItemListener {
	/** Link to workshop. */
	protected PwHistogram	m_pwHistogram;
	/** Choice of quantity. */
	protected Choice			m_cQuantity;
	/** Panel holding the histogram panel. */
	protected Panel			m_pHistogram;

	/**
	 * Constructor.
	 */
	public PwHistogram_IP() {
		super();
		if (getClass() == PwHistogram_IP.class)
			init();
	}

	/**
	 * Initialize panel.
	 */
	public void init() {
		super.init();
		setTitle("Histogram");
		Panel pChoice = new Panel(new GridLayout(1, 2));
		pChoice.add(new Label("Quantity"));
		m_cQuantity = new Choice();
		m_cQuantity.addItemListener(this);
		pChoice.add(m_cQuantity);
		add(pChoice);
		m_pHistogram = new Panel(new GridLayout(1, 1));
		add(m_pHistogram);
	}

	/**
	 * Set parent workshop and show its histogram.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwHistogram = (PwHistogram)parent;
		m_cQuantity.removeAll();
		for (int i = 0; i < PwHistogram.m_quantityName.length; i++)
			m_cQuantity.add(PwHistogram.m_quantityName[i]);
		m_cQuantity.select(m_pwHistogram.getQuantity());
		m_pHistogram.removeAll();
		m_pHistogram.add(m_pwHistogram.getHistogram().newInspector("_IP"));
		validate();
	}

	/**
	 * Get dialog size.
	 */
	public Dimension getDialogSize() {
		return new Dimension(500, 550);
	}

	/**
	 * Select the quantity of the histogram.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == m_cQuantity)
			m_pwHistogram.setQuantity(m_cQuantity.getSelectedIndex());
	}
}
