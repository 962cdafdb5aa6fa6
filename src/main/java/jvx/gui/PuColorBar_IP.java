/*
 * Holds a PuColorBarCanvas above four optional text fields for the min value, transform min,
 * transform max and max value of a PuColorBar. setParent links the canvas to the parent and builds
 * the layout, because whether the fields exist depends on the parent's m_hasControls. update
 * copies the parent's values into the fields when the event is the parent itself, showing
 * transform bounds as absolute values. actionPerformed parses an entered number, writes it to the
 * parent, repaints the canvas and calls the parent's update.
 */
package jvx.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PuColorBar_IP is the interactive panel for PuColorBar,
 * displays the 1D color bar of a PuColorBar.
 * @see PuColorBar
 */

 public class PuColorBar_IP extends PsPanel implements ActionListener{

	protected PuColorBar		 m_puColorBar;
	protected PuColorBarCanvas	 m_canvas = new PuColorBarCanvas();
	protected TextField			 m_minValueField;
    protected TextField			 m_maxValueField;
    protected TextField			 m_transformMinField;
    protected TextField			 m_transformMaxField;

	 /** Constructor */
    public PuColorBar_IP() {
		super();
		// Runs init only for this exact class, so a subclass is left to call init itself.
		if (getClass() == PuColorBar_IP.class)
			init();
 	}

	public void init() {
		super.init();
    }

	/** Build the user interface for all ColorBar controls. */
	private void makeLayout() {
		setLayout(new BorderLayout());
		add(m_canvas, BorderLayout.NORTH);	// This is the ColorBar.
		// Without controls the fields stay null; update checks the same flag before touching them.
		if(m_puColorBar.m_hasControls) {
			Panel p = new Panel(new GridLayout(1, 4));
			// Fields are added left to right in the order min value, transform min, transform max,
			// max value.
			p.add(m_minValueField	= new TextField());
			m_minValueField.addActionListener(this);
			p.add(m_transformMinField	= new TextField());
			m_transformMinField.addActionListener(this);
			p.add(m_transformMaxField	= new TextField());
			m_transformMaxField.addActionListener(this);
			p.add(m_maxValueField	= new TextField());
			m_maxValueField.addActionListener(this);
			add(p, BorderLayout.SOUTH);	// These are the numerical controls.
		}
	}

	public void setParent(PsUpdateIf parent) {
		if (!(parent instanceof PuColorBar)) {
			PsDebug.warning("Parent must be instance of PuColorBar");
			return;
		}
		super.setParent(parent);
		m_puColorBar = (PuColorBar)parent;
		m_canvas.setParent(m_puColorBar);
		m_canvas.enableContextMenu(m_puColorBar.m_allowContextMenu);
		// The layout is built here because it depends on flags of the parent set just above.
		makeLayout();
	}

	public boolean update(Object event) {
		// Only events from the own PuColorBar refresh the panel; other events go to PsPanel.
		if (event == m_puColorBar) {
			if(m_puColorBar.m_hasControls) {
				setText(m_minValueField,
						String.valueOf(m_puColorBar.m_minValue));
				setText(m_maxValueField,
						String.valueOf(m_puColorBar.m_maxValue));
				setText(m_transformMinField,
						String.valueOf(m_puColorBar.transformUnitToAbsoluteValue(m_puColorBar.m_transformMin)));
				setText(m_transformMaxField,
						String.valueOf(m_puColorBar.transformUnitToAbsoluteValue(m_puColorBar.m_transformMax)));
			}
			m_canvas.repaint();
			setEnabled(this, m_puColorBar.m_isEnabled);
			return true;
		}
		return super.update(event);
	}

	//------------------------------------------------------------------
	//						Handle Action Events

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == null) {
			return;
		}
		// A non-numeric entry makes the Double constructor throw NumberFormatException; it is
		// caught, a warning is logged and the value stays unchanged.
		try {
			if (source == m_minValueField) {
				m_puColorBar.setMinValue(new Double(m_minValueField.getText()));
				m_canvas.repaint();
				m_puColorBar.update(m_puColorBar);
			} else
			if (source == m_maxValueField) {
				m_puColorBar.setMaxValue(new Double(m_maxValueField.getText()));
				m_canvas.repaint();
				m_puColorBar.update(m_puColorBar);
			} else
			if (source == m_transformMinField) {
				// The entered absolute value is converted back to a unit fraction before being
				// stored.
				m_puColorBar.setTransformMin(
					m_puColorBar.transformAbsoluteToUnitValue(
						new Double(m_transformMinField.getText())));
				m_canvas.repaint();
				m_puColorBar.update(m_puColorBar);
			} else
			if (source == m_transformMaxField) {
				m_puColorBar.setTransformMax(
					m_puColorBar.transformAbsoluteToUnitValue(
						new Double(m_transformMaxField.getText())));
				m_canvas.repaint();
				m_puColorBar.update(m_puColorBar);
			}
		}
		catch (NumberFormatException f) {
			PsDebug.warning("Illegal number.");
		}
	}

	/** As several components have to be redrawn we may need a full repaint
	 * of the palette */
	public void repaint() {
		// The canvas is repainted explicitly in addition to the panel.
		super.repaint();
		m_canvas.repaint();
	}

}
