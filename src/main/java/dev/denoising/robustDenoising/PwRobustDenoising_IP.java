/*
 * Provides the dialog panel for the robust denoising workshop, with buttons that run three
 * denoising methods and a mesh quality check on the attached workshop. init builds two button rows
 * and two empty grid panels, and setParent then fills those panels with parameter inspectors. The
 * panels therefore have to exist before setParent runs. Clicks go to the workshop, and any source
 * this class does not handle is passed to the superclass.
 */
package dev.denoising.robustDenoising;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwRobustDenoising_IP extends PjWorkshop_IP implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set in setParent; until then actionPerformed has no workshop to call.
	 */
	PwRobustDenoising m_pwMeshDenoising;
	Button m_rofiMain, m_bilNormFil, m_L0Filtering,m_meshQ;
	/**
	 * Created when the field is initialised, so both rows exist before init sets their flow
	 * layouts.
	 */
	PsPanel m_bp=new PsPanel();
	PsPanel m_bp2=new PsPanel();
	PsPanel m_sliderPanel;
	PsPanel m_L0Slider;
	
	public PwRobustDenoising_IP(){
		// Only the exact class calls init here, so subclasses run it themselves after their own
		// setup.
		if(getClass() == PwRobustDenoising_IP.class)
			init();
	}
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(true, 54000, "Mesh Denoising"));
		
		m_bp.setLayout(new FlowLayout());
		m_rofiMain = new Button("RoFi" );
		m_rofiMain.addActionListener(this);
		m_bp.add(m_rofiMain);
		
		m_bilNormFil = new Button("BNF");
		m_bilNormFil.addActionListener(this);
		m_bp.add(m_bilNormFil);
		
		m_meshQ = new Button("Mesh Quality");
		m_meshQ.addActionListener(this);
		m_bp.add(m_meshQ);
		add(m_bp);

		// Three rows for the iteration, normal-variance and isotropy-factor inspectors added in
		// setParent.
		m_sliderPanel = new PsPanel(new GridLayout(3, 1));
		add(m_sliderPanel);
		
		m_bp2.setLayout(new FlowLayout());
		m_L0Filtering = new Button("L0F");
		m_L0Filtering.addActionListener(this);
		m_bp2.add(m_L0Filtering);
		add(m_bp2);
		
		m_L0Slider = new PsPanel(new GridLayout(1,1));
		add(m_L0Slider);
		
		
	}
	
	/**
	 * Gives the dialog's notice text, one paragraph for each of the three algorithms.
	 */
	public String getNotice() {
		String note="RoFi (Robust and high fidelity) is a feature-preserving mesh denoising algorithm (Yadav et al. TVCG 2018). Face normals of the noisy input mesh are denoised in the robust statistics and bilateral filtering frameworks The vertex positions are updated using the edge-face orthogonality and differential coordinate based regularization. \n "
				+ "BNF (Bilateral Normal Filtering) is also a feture-preserving mesh denosing algorithm, "
				+ "which is based on the bilateral weighting for the face normal filetring (Zheng et al. 2011). "
				+ "For the vertex update method, this method uses face normal and corresponding edge orthogonality. \n "
				+ "L0F (L0 Mesh denoising) is a sparsity-based mesh denoising algorithm (He et al. 2013). It computes an edge-based curvature and minimizes this curvature with L0 optimization to compute noise-free surface ";
		return note;
	}
	
	protected int getDialogButtons() {
		// Keeps every button flag the superclass asks for and ORs in one extra bit.
		return super.getDialogButtons() | 8;
    }
	
	public Dimension getDialogSize() {
        return new Dimension(450, 500);
    }
	
	public void setParent( PsUpdateIf parent ) {
		super.setParent(parent);
		// Throws a ClassCastException if the parent is not a PwRobustDenoising.
		m_pwMeshDenoising = (PwRobustDenoising) parent;
        m_sliderPanel.add(m_pwMeshDenoising.m_noItera.newInspector("_IP"));
		m_sliderPanel.add(m_pwMeshDenoising.m_normVar.newInspector("_IP"));
		m_sliderPanel.add(m_pwMeshDenoising.m_isoFactor.newInspector("_IP"));
		m_L0Slider.add(m_pwMeshDenoising.m_speedFactor.newInspector("_IP"));
		// Re-lays out the dialog so the newly added inspectors get space.
		validate();
	}
	
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if(source == m_rofiMain) {
			// Turns the button red while the filter runs and sets it back to light grey once the
			// call returns.
			m_rofiMain.setBackground(new Color(200, 0, 0));
			m_pwMeshDenoising.regBilNormal();
			m_rofiMain.setBackground(new Color(225, 225, 225));
		} else if(source == m_bilNormFil) {
			 m_bilNormFil.setBackground(new Color(200, 0, 0));
			 m_pwMeshDenoising.BilNormalZheng();
			 m_bilNormFil.setBackground(new Color(225, 225, 225));
		} else if(source == m_L0Filtering) {
			 m_L0Filtering.setBackground(new Color(200, 0, 0));
			 m_pwMeshDenoising.L0_areaSparse();
			 m_L0Filtering.setBackground(new Color(225, 225, 225));
		} else if(source == m_meshQ) {
			// Mesh quality is the only action without the red highlight.
			m_pwMeshDenoising.circumCentre();
		} else {
			// Sources this class does not handle, such as the workshop dialog's own buttons, go to
			// the superclass.
			super.actionPerformed(event);
		}
	}
}
