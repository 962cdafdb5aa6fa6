package jalmeZa;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsUpdateIf;
import jvx.project.PjWorkshop_IP;

/**
 * User interface for class PwFeature: the controls of its smoothing, extraction and filter
 * parameters, and a button which starts the computation of the feature lines.
 */
public class PwFeature_IP extends PjWorkshop_IP implements ActionListener {
	/** Value of parent, a feature line workshop. */
	protected PwFeature m_pwFeature;
	/** Button to start the computation of the feature lines. */
	protected Button m_bStart;

	/** Constructor. */
	public PwFeature_IP() {
		if (getClass() == PwFeature_IP.class)
			init();
	}

	/** Initialization. */
	public void init() {
		super.init();
		setTitle("Compute Feature Lines");
	}

	/** Set feature line workshop as parent and add the panels of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwFeature = (PwFeature)parent;
		add(m_pwFeature.m_exSth_numSteps.getInfoPanel());
		add(m_pwFeature.m_exSth_stepSize.getInfoPanel());
		add(m_pwFeature.m_cuSth_epsilon.getInfoPanel());
		add(m_pwFeature.m_LineEx_maxNumGreenVert.getInfoPanel());
		add(m_pwFeature.m_filter_curvIntegral.getInfoPanel());
		add(m_pwFeature.m_filter_curvLocal.getInfoPanel());
		add(m_pwFeature.m_offsets_distance.getInfoPanel());
		Panel pButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bStart = new Button("Start");
		m_bStart.addActionListener(this);
		pButtons.add(m_bStart);
		add(pButtons);
		validate();
	}

	/** Start the computation of the feature lines; the dialog buttons go to the workshop. */
	public void actionPerformed(ActionEvent event) {
		if (m_pwFeature != null && event.getSource() == m_bStart)
			m_pwFeature.start();
		else
			super.actionPerformed(event);
	}
}
