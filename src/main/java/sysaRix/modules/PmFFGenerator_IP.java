/*
 * Panel for the frame field generator: once attached to a PmFFGenerator it builds a row of three
 * radio checkboxes for the method, preset from getMethod, and a grid labelling the two function
 * names. Every checkbox change writes the selected method code back through setMethod, which the
 * generator's start then reads.
 */
package sysaRix.modules;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive Panel for the module FFGenerator.
 * 
 */
public class PmFFGenerator_IP extends PsPanel implements ItemListener{

	private PmFFGenerator m_pwFFGenerator;
	private Checkbox			m_useTestFrameField;
	private Checkbox			m_useFunctionFrameField;
	private Checkbox			m_useInducedFrameField;

	public void setParent(PsUpdateIf parent) {
		// check for correct parent class.
		if (!(parent instanceof PmFFGenerator)){
			// Any other parent leaves the panel unattached and without layout.
			PsDebug.warning("Parent must be instance of PmFFGenerator.");
			return;
		}
		super.setParent(parent);
		m_pwFFGenerator = (PmFFGenerator)parent;
		makeLayout();
	}

	/**
	 * Build the method choice and the function labels.
	 */
	private void makeLayout() {
		Panel p = new Panel(new GridLayout(1,3));
		// The shared group makes the three boxes exclusive, so at most one is checked at a time.
		CheckboxGroup g = new CheckboxGroup();
		p.add(m_useTestFrameField = new Checkbox("Test FF", g, m_pwFFGenerator.getMethod()==PmFFGenerator.METHOD_TESTFF));
		m_useTestFrameField.addItemListener(this);
		p.add(m_useFunctionFrameField = new Checkbox("Function FF", g, m_pwFFGenerator.getMethod()==PmFFGenerator.METHOD_FUNCTION));
		m_useFunctionFrameField.addItemListener(this);
		p.add(m_useInducedFrameField = new Checkbox("Induce from Bnd", g, m_pwFFGenerator.getMethod()==PmFFGenerator.METHOD_INDUCE_FROM_BONDARY));
		m_useInducedFrameField.addItemListener(this);
		add(p);
		p = new Panel(new GridLayout(2,2));
		p.add(new Label("Primary function:"));
		p.add(new Label(m_pwFFGenerator.getFunctionName0()));
		p.add(new Label("Secondary function:"));
		p.add(new Label(m_pwFFGenerator.getFunctionName1()));
		add(p);
	}

	public void itemStateChanged(ItemEvent e) {
		Object source=e.getSource();
		if (source==m_useTestFrameField || source==m_useFunctionFrameField || source==m_useInducedFrameField) {
			// The checks run in fixed order and the first checked box sets the method; with the
			// exclusive group only one can be set.
			if ( m_useTestFrameField.getState())
				m_pwFFGenerator.setMethod(PmFFGenerator.METHOD_TESTFF);
			else if ( m_useFunctionFrameField.getState())
				m_pwFFGenerator.setMethod(PmFFGenerator.METHOD_FUNCTION);
			else if ( m_useInducedFrameField.getState())
				m_pwFFGenerator.setMethod(PmFFGenerator.METHOD_INDUCE_FROM_BONDARY);
		}
	}
}
