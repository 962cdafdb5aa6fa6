package zalveRel.SpaceSmooth;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

/**
 * This class is an inspector frame for the project giving information and the
 * user possibility to interact with the project.
 */
public class PjSpaceSmooth_IP extends PjProject_IP implements ActionListener {

	private static final long serialVersionUID = 1L;
	// field containing reference to the project
	protected PjSpaceSmooth m_pjtest;

	protected PjWorkshop_IP m_infoPanel;

	// created interface objects
	
	protected Button m_mcFeature = new Button(" Dir Curv Feature");
	protected Button m_featureRadius;
	protected Button m_featureRadiusElem;
	protected Button m_pca2ringFeature;
	protected Button m_dualMeshCurv;
	protected Button m_scaNoise;

	protected Button m_leastProc;
	protected Button m_faceNormalPCA;
	protected Button m_faceNormalUpdate;
	protected Button m_faceNormalShape;
	protected Button m_avgEdgeLength;
	protected Button m_biAdaLap;
	protected Button m_quadErrMetric;
	
	public Checkbox m_origNorm;
	public Checkbox m_procNormPCA;
	public Checkbox m_procNormBil;
	
	private PsPanel m_sliderPanel;


	/**
	 * Constructor for inspector.
	 */
	public PjSpaceSmooth_IP() {
		super();
		// create buttons and register this inspector as their listener
		m_mcFeature.addActionListener(this);
		m_featureRadius=new Button("Feature Radius Vertex");
		m_featureRadius.addActionListener(this);
		m_featureRadiusElem = new Button("Feature Radius Element");
		m_featureRadiusElem.addActionListener(this);
		m_pca2ringFeature= new Button("PCA Radius Weighted Feature");
		m_pca2ringFeature.addActionListener(this);
		m_dualMeshCurv= new Button(" Dual Mesh Curv");
		m_dualMeshCurv.addActionListener(this);
		m_scaNoise= new Button (" Noise ");
		m_scaNoise.addActionListener(this);
		
		m_faceNormalPCA=new Button("Normal Processing PCA");
		m_faceNormalPCA.addActionListener(this);
		m_faceNormalShape=new Button("Normal Processing Shape");
		m_faceNormalShape.addActionListener(this);
		m_faceNormalUpdate= new Button("Update face normal");
		m_faceNormalUpdate.addActionListener(this);
		m_leastProc= new Button("Least Square");
		m_leastProc.addActionListener(this);
		m_avgEdgeLength=new Button ("Smoothing");
		m_avgEdgeLength.addActionListener(this);
		m_biAdaLap=new Button("Adaptive Bi-Laplacian");
		m_biAdaLap.addActionListener(this);
		m_quadErrMetric = new Button("Quadratic Error Metric");
		m_quadErrMetric.addActionListener(this);
		
		// Runs init only for this exact class, so a subclass must call init itself once its own
		// fields are set up.
		if (getClass() == PjSpaceSmooth_IP.class)
			init();
	}

	/**
	 * Init method to create inspector frame and all its components.
	 */
	public void init() {
		super.init();
		// add controls and show inspector frame
		// create panel for inspector contents
		m_sliderPanel = new PsPanel(new GridLayout(6, 1));
		// This panel is empty until setParent fills it, so init must run before setParent.
		this.add(m_sliderPanel);
		// add other items

		this.add(m_mcFeature);
		this.add(m_featureRadius);
		this.add(m_featureRadiusElem);
		this.add(m_pca2ringFeature);
		this.add(m_dualMeshCurv);
		this.add(m_scaNoise);
		this.add(m_faceNormalPCA);
		this.add(m_faceNormalShape);
		this.add(m_faceNormalUpdate);
		this.add(m_leastProc);
		this.add(m_avgEdgeLength);
		this.add(m_biAdaLap);
		this.add(m_quadErrMetric);
		
		
		
		Panel bp1 = new Panel(new GridLayout(1, 2));
		// The group makes the three normal choices mutually exclusive, with the PCA choice
		// selected at start.
		CheckboxGroup gp = new CheckboxGroup();
		// Each checkbox is added to this inspector and then to bp1, and AWT moves a component to
		// the container it was added to last, so all three end up in bp1.
		this.add(m_origNorm = new Checkbox("True Normal", false, gp));
		bp1.add(m_origNorm);
		this.add(m_procNormPCA = new Checkbox("Proc Normal PCA", true, gp));
		bp1.add(m_procNormPCA);
		this.add(m_procNormBil = new Checkbox("Proc Normal Bil", false, gp));
		bp1.add(m_procNormBil);
		this.add(bp1);

	}

	/**
	 * Set parent of this inspector.
	 * 
	 * @param parent
	 *            parent project.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The project must be a PjSpaceSmooth, or this cast throws.
		m_pjtest = (PjSpaceSmooth) m_project;
		// Set title of Inspector Frame.
		setTitle("Shape Space Smoothing");
		// add info panel of the import and the parameter inspectors
		PsPanel pLoad = m_pjtest.m_import.getInfoPanel();
		this.add(pLoad);
		// Rows fill the six-row grid top to bottom in this order.
		m_sliderPanel.add(m_pjtest.m_featureRadius.newInspector("_IP"));
		m_sliderPanel.add(m_pjtest.m_centerVert.newInspector("_IP"));
		m_sliderPanel.add(m_pjtest.m_variance.newInspector("_IP"));
		m_sliderPanel.add(m_pjtest.m_numIteration.newInspector("_IP"));
		m_sliderPanel.add(m_pjtest.m_dampingFactor.newInspector("_IP"));
		m_sliderPanel.add(m_pjtest.m_multiPurpose.newInspector("_IP"));
	}

	/**
	 * Update method; warns and returns false if no parent has been set yet.
	 * 
	 * @param event
	 *            fired from the observed data object.
	 */
	public boolean update(Object event) {
		// m_pjtest is set only in setParent, so updates before that are refused.
		if (m_pjtest == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}

	/**
	 * Standard method of ActionListener to listen to actions of the used
	 * GUI-items.
	 * 
	 * @param e
	 *            action event fired by GUI-items
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Sources are matched by identity, and an event from any other source does nothing.
		if (source == m_mcFeature) {
			((PjSpaceSmooth) m_parent).featureDetWeightproc();
		}else if(source == m_featureRadius) {
			((PjSpaceSmooth) m_parent).selectVert();
		}else if(source == m_featureRadiusElem) {
			((PjSpaceSmooth) m_parent).selectElem();
		} else if (source == m_pca2ringFeature) {
			// The normal source picks the method: true normals, PCA-processed normals, or
			// bilateral-processed normals when neither of the first two is checked.
			if (m_origNorm.getState()) {
				((PjSpaceSmooth) m_parent).featureDetWeight();
			} else if (m_procNormPCA.getState()) {
				((PjSpaceSmooth) m_parent).featureNormalVotingTensor();
				} else {
					((PjSpaceSmooth) m_parent).featureDetWeightprocBil();
				}
		} else if(source == m_dualMeshCurv) {
			((PjSpaceSmooth) m_parent).dualMeshDirCurv();
		} else if(source == m_faceNormalPCA) {
			((PjSpaceSmooth) m_parent).faceNormProcPCA();
		} else if(source == m_faceNormalShape) {
			((PjSpaceSmooth) m_parent).faceNormalshapeAnisoOpt();
		} else if(source == m_scaNoise) {
			((PjSpaceSmooth) m_parent).meanCordinate();
		} else if(source == m_leastProc) {
			((PjSpaceSmooth) m_parent).leastSquareFace();
		} else if(source == m_faceNormalUpdate) {
			((PjSpaceSmooth) m_parent).changeFaceNormal();
		} else if(source == m_avgEdgeLength) {
			((PjSpaceSmooth) m_parent).smoothingUpdate();
		} else if(source == m_biAdaLap) {
			((PjSpaceSmooth) m_parent).selectVertCurv();
		} else if(source == m_quadErrMetric) {
			((PjSpaceSmooth) m_parent).quadErrMetVertUpdate();
		}
	}
}
