/*
 * Dialog panel for the denoising workshop. One button runs face selection and the other runs the
 * full denoising loop on the parent workshop. setParent fills a four-row grid with slider
 * inspectors for the iteration, variance, radius and threshold parameters. setParent must follow
 * init, because init creates the slider panel.
 */
package valtaZo;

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

public class PwEnvtDenoising_IP extends PjWorkshop_IP implements ActionListener {
	private static final long serialVersionUID = 1L;
    PwEnvtDenoising m_pwMeshDenoising;
    protected Button m_featureRadiusElem;
    protected Button m_envtDenosing;
    private PsPanel m_sliderPanel;
    PsPanel m_bp = new PsPanel();
    PsPanel m_bp2 = new PsPanel();

    public PwEnvtDenoising_IP() {
        // Only the exact class initialises here; subclasses call init themselves.
        if (getClass() == PwEnvtDenoising_IP.class) {
			init();
		}
    }

    public void init() {
        super.init();
        // Uses the configured message text when one exists, otherwise the given title.
        setTitle(PsConfig.getMessage(true, 54000, "Mesh Denoising"));
        m_bp.setLayout(new FlowLayout());
        m_featureRadiusElem = new Button("Radius");
        m_featureRadiusElem.addActionListener(this);
        m_bp.add(m_featureRadiusElem);

        m_envtDenosing = new Button("ENVT Denoising");
        m_envtDenosing.addActionListener(this);
        m_bp.add(m_envtDenosing);
        this.add(m_bp);
        // Four rows, one for each parameter inspector added in setParent.
        m_sliderPanel = new PsPanel(new GridLayout(4, 1));
        this.add(m_sliderPanel);
    }

    public String getNotice() {	
        return " ENVT-based algorithm is a feature-preserving mesh denoising algorithm (Miller et al. TVCG 2017). "
        		+ "Face normals of the noisy input mesh are denoised in normal voting tensor framework "
        		+ "The vertex positions are updated using the edge-face orthogonality ";
    }

    protected int getDialogButtons() {
        return super.getDialogButtons() | 8;
    }

    public java.awt.Dimension getDialogSize() {
        return new java.awt.Dimension(450, 500);
    }

    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The parent must be a PwEnvtDenoising, or the cast throws ClassCastException.
        m_pwMeshDenoising = (PwEnvtDenoising) parent;
        m_sliderPanel.add(m_pwMeshDenoising.m_numIteration.newInspector("_IP"));
        m_sliderPanel.add(m_pwMeshDenoising.m_variance.newInspector("_IP"));
        m_sliderPanel.add(m_pwMeshDenoising.m_featureRadius.newInspector("_IP"));
        m_sliderPanel.add(m_pwMeshDenoising.m_lbnThreshold.newInspector("_IP"));
        // Lays out the inspectors that were just added.
        validate();
    }

    /**
     * Handles the denoising and radius selection buttons; other actions go to the
     * superclass.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        
	   // Each button is tinted red while its workshop call runs on the event thread, then restored
	   // to grey.
	   if (source == m_envtDenosing) {
			m_envtDenosing.setBackground(new Color(200, 0, 0));
			m_pwMeshDenoising.smoothingUpdate();
			m_envtDenosing.setBackground(new Color(225, 225, 225));
        } else if (source == m_featureRadiusElem) {
			m_featureRadiusElem.setBackground(new Color(200, 0, 0));
			m_pwMeshDenoising.selectElem();
			m_featureRadiusElem.setBackground(new Color(225, 225, 225));
		} else
            super.actionPerformed(event);
    }
    

   
}
