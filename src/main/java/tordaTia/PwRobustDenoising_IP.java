package tordaTia;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the workshop PwRobustDenoising: the buttons run RoFi denoising and the
 * mesh quality measure, the sliders set its parameters.
 */
public class PwRobustDenoising_IP extends PjWorkshop_IP {
	private static final long serialVersionUID = 1L;
	/** Workshop of this panel. */
	protected PwRobustDenoising m_pwRobustDenoising;
	protected Button m_bRofi, m_bMeshQuality;
	protected PsPanel m_sliderPanel;

	/**
	 * Constructor, calls init only for this exact class.
	 */
	public PwRobustDenoising_IP() {
		if (getClass() == PwRobustDenoising_IP.class)
			init();
	}
	/**
	 * Create the buttons and the empty slider panel.
	 */
	public void init() {
		super.init();
		setTitle("RoFi Denoising");
		PsPanel bp = new PsPanel(new FlowLayout());
		m_bRofi = new Button("RoFi");
		m_bRofi.addActionListener(this);
		bp.add(m_bRofi);
		m_bMeshQuality = new Button("Mesh Quality");
		m_bMeshQuality.addActionListener(this);
		bp.add(m_bMeshQuality);
		add(bp);
		m_sliderPanel = new PsPanel(new GridLayout(3, 1));
		add(m_sliderPanel);
	}
	/**
	 * Set the workshop and add the inspectors of its parameters.
	 * @param parent workshop PwRobustDenoising
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwRobustDenoising = (PwRobustDenoising)parent;
		m_sliderPanel.add(m_pwRobustDenoising.m_noItera.newInspector("_IP"));
		m_sliderPanel.add(m_pwRobustDenoising.m_normVar.newInspector("_IP"));
		m_sliderPanel.add(m_pwRobustDenoising.m_isoFactor.newInspector("_IP"));
		validate();
	}
	/**
	 * RoFi runs regBilNormal, Mesh Quality runs circumCentre; other sources go to the superclass.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bRofi)
			m_pwRobustDenoising.regBilNormal();
		else if (source == m_bMeshQuality)
			m_pwRobustDenoising.circumCentre();
		else
			super.actionPerformed(event);
	}
}
