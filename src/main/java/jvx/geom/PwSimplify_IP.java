/*
 * Builds the dialog panel for a mesh-simplification workshop and keeps its option boxes in step
 * with the PwSimplify parent. Each checkbox change is forwarded to a setter on the parent. The
 * panel enforces two dependencies: flipping edges needs angle checks and 3-dimensional elements,
 * and forced simplification needs angle or normal checks. setParent links both ways and must run
 * after init, since it fills the slider panel that init creates. The simplify button locks the
 * options and runs the parent's simplify, then calls the parent's update, which re-enters update
 * here to unlock and resync the boxes.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSimplify_IP extends PjWorkshop_IP implements ItemListener {

	/**
	 * Set by setParent; every handler dereferences it, so the panel cannot be used before a parent
	 * is attached.
	 */
	protected PwSimplify m_pwSimplify;
	
	protected Checkbox m_cCheckNormals, m_cForceSimplify, m_cKeepBoundary, 
			m_cKeepMarkedVertices, m_cCheckAngles, m_cFlipEdges, 
			m_cShowNumTriangles, m_cQuadrics, m_cEdgeLength;
	protected Button m_bSimplify;
	protected TextField m_tNumEl;
	/**
	 * Holds the absolute/percent choice from init and the target-number inspector added in
	 * setParent.
	 */
	private PsPanel m_sliderPanel;
	protected Checkbox m_cAbsolute, m_cPercent;
	
	public PwSimplify_IP() {
		// subclasses call init() themselves
		if(getClass()==PwSimplify_IP.class)
			init();
	}	

	@Override
	public void init() {
		super.init();		
    setTitle(PsConfig.getMessage(54187));
		m_tNumEl = addTextField(PsConfig.getMessage(54188), 10);
    // Read-only; update writes the current element count into it.
    m_tNumEl.setEditable(false);
            
		m_sliderPanel = new PsPanel(new GridLayout(2, 1));
		add(m_sliderPanel);
		
		Panel pCheckboxes = new PsPanel(new GridLayout(1,2));
		// Absolute is the initial choice; selecting either box calls the parent's setSliderType.
		CheckboxGroup cg = new CheckboxGroup();
		m_cPercent = new Checkbox(PsConfig.getMessage(true, 54000, "Percent Target Number"),
				cg, false);
		m_cPercent.addItemListener(this);
		m_cAbsolute = new Checkbox(PsConfig.getMessage(true, 54000, "Absolute Target Number"),
				cg, true);
		m_cAbsolute.addItemListener(this);
		pCheckboxes.add(m_cAbsolute);
		pCheckboxes.add(m_cPercent);		
		m_sliderPanel.add(pCheckboxes);
		
    PsPanel pCheckbox = new PsPanel();
    pCheckbox.setLayout(new GridLayout(4,2));

    // Quadrics and edge length are exclusive; only the edge-length state is copied to the parent,
    // as its priority flag.
    CheckboxGroup cg2 = new CheckboxGroup();
    m_cQuadrics = new Checkbox(PsConfig.getMessage(true, 54000, "Quadrics"),
        cg2, true);
    m_cQuadrics.addItemListener(this);
    pCheckbox.add(m_cQuadrics);
    
    m_cEdgeLength = new Checkbox(PsConfig.getMessage(true, 54000, "Edge Length"),
        cg2, false);    
    m_cEdgeLength.addItemListener(this);
    pCheckbox.add(m_cEdgeLength);   
    
		m_cKeepBoundary = new Checkbox(
				PsConfig.getMessage(54190), false);
		m_cKeepBoundary.addItemListener(this);
		pCheckbox.add(m_cKeepBoundary);
		m_cKeepMarkedVertices = new Checkbox(
				PsConfig.getMessage(54191), true);
		m_cKeepMarkedVertices.addItemListener(this);
		pCheckbox.add(m_cKeepMarkedVertices);        
		m_cCheckNormals = new Checkbox(
				PsConfig.getMessage(54192), true);
		m_cCheckNormals.addItemListener(this);
		pCheckbox.add(m_cCheckNormals);
		m_cForceSimplify = new Checkbox(
				PsConfig.getMessage(54193), true);
		m_cForceSimplify.addItemListener(this);
		pCheckbox.add(m_cForceSimplify);
		
		m_cCheckAngles = new Checkbox(
				PsConfig.getMessage(54194), false);
		m_cCheckAngles.addItemListener(this);
		pCheckbox.add(m_cCheckAngles);
		m_cFlipEdges = new Checkbox(
				PsConfig.getMessage(54195), false);
		m_cFlipEdges.addItemListener(this);
		pCheckbox.add(m_cFlipEdges);
		add(pCheckbox);

    PsPanel pBottomButtons = new PsPanel();
    pBottomButtons.setLayout(new FlowLayout());
    m_bSimplify = new Button(PsConfig.getMessage(54197));
    m_bSimplify.addActionListener(this);        
    pBottomButtons.add(m_bSimplify);  
    add(pBottomButtons);
    
	}
	
	public String getNotice() {
		return PsConfig.getMessage(58045)+PsConfig.getMessage(58046)+".";
	}
	
	protected int getDialogButtons() {
		// Keeps the inherited dialog buttons and sets the bit with value 8 on top of them.
		return super.getDialogButtons() | 8;
	}
	
	public Dimension getDialogSize() {
		return new Dimension(400,400);
	}
	
  public void setParent(PsUpdateIf parent){
    super.setParent(parent);
    m_pwSimplify = (PwSimplify)parent;
    // The back-link lets the workshop reach this panel.
    m_pwSimplify.m_infoPanel = this;    
    // Adds to m_sliderPanel, so init must have run first.
    m_sliderPanel.add(m_pwSimplify.m_targetNumber.assureInspector("Info", "_IP"));
    //if the vertices are not 3-dimensional, the quadratic error metric is not available
    if (    m_pwSimplify.m_elementSet != null 
        && (m_pwSimplify.m_elementSet.getDimOfVertices() != 3)) {
      // Without 3-dimensional vertices, edge-length priority is selected and both choices are
      // locked.
      m_cQuadrics.setState(false);
      m_cQuadrics.setEnabled(false);
      m_cEdgeLength.setState(true);
      m_cEdgeLength.setEnabled(false);
    }
  }

  @Override
  public boolean update(Object event) {
    // Only the parent's own updates resync the boxes, returning true without calling the
    // superclass; other events are passed on.
    if (event == m_pwSimplify) {
      // Re-enables the boxes that actionPerformed disabled; the flip and force boxes are enabled
      // only through the dependency checks below.
      m_cCheckAngles.setEnabled(true);
      m_cCheckNormals.setEnabled(true);
      m_cKeepBoundary.setEnabled(true);
      m_cKeepMarkedVertices.setEnabled(true);      
      PsPanel.setState(m_cCheckAngles, m_pwSimplify.isEnabledCheckAngles());
      PsPanel.setState(m_cCheckNormals, m_pwSimplify.isEnabledCheckNormals());
      PsPanel.setState(m_cForceSimplify, m_pwSimplify
          .isEnabledForceSimplify());

      PsPanel.setState(m_cKeepBoundary, m_pwSimplify.isEnabledKeepBoundary());
      PsPanel.setState(m_cKeepMarkedVertices, m_pwSimplify
          .isEnabledKeepMarkedVertices());
      // Flip edges is allowed only for 3-dimensional elements with angle checks on; otherwise it
      // is cleared both here and in the parent.
      if (m_pwSimplify.m_elementSet.getDimOfElements() == 3
          && m_cCheckAngles.getState()) {
        m_cFlipEdges.setEnabled(true);
      } else {
        m_cFlipEdges.setState(false);
        m_cFlipEdges.setEnabled(false);
        m_pwSimplify.setEnabledFlipEdges(false);
      }
      // The same rule for forced simplification: it needs angle or normal checks.
      if (m_cCheckAngles.getState() || m_cCheckNormals.getState()) {
        m_cForceSimplify.setEnabled(true);
      } else {
        m_cForceSimplify.setState(false);
        m_cForceSimplify.setEnabled(false);
        m_pwSimplify.setEnabledForceSimplify(false);
      }
      int noe = m_pwSimplify.m_elementSet.getNumElements();
      m_tNumEl.setText(String.valueOf(noe));
      return true;
    }
    else
      return super.update(event);
  }

	@Override
    public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bSimplify) {
			// Options are locked during the run and unlocked again by update when the parent is
			// updated at the end.
			m_cCheckAngles.setEnabled(false);
			m_cCheckNormals.setEnabled(false);
			m_cKeepBoundary.setEnabled(false);
			m_cFlipEdges.setEnabled(false);
			m_cForceSimplify.setEnabled(false);
			m_cKeepMarkedVertices.setEnabled(false);	
			// The background is saved so it can be restored after the red busy state.
			Color bg = m_bSimplify.getBackground();
			m_bSimplify.setLabel(PsConfig.getMessage(54329));
			m_bSimplify.setBackground(Color.red);
			m_bSimplify.setEnabled(false);
			// Edge flipping on the element set runs once, before simplification.
			if (m_cFlipEdges.getState()) {
				m_pwSimplify.m_elementSet.flipEdges();
			}
			m_bSimplify.setLabel(PsConfig.getMessage(54350));
			m_pwSimplify.simplify();
			// This call re-enters update here through the parent, unlocking the options and
			// refreshing the element count.
			m_pwSimplify.update(m_pwSimplify); // updating all panels
			m_bSimplify.setLabel(PsConfig.getMessage(54197));
			m_bSimplify.setBackground(bg);
			m_bSimplify.setEnabled(true);
		}
		else 
      super.actionPerformed(event);
	}

	@Override
    public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_cKeepBoundary) {
			m_pwSimplify.setEnabledKeepBoundary(m_cKeepBoundary.getState());
		}
		else if (source == m_cKeepMarkedVertices) {
			m_pwSimplify.setEnabledKeepMarkedVertices(m_cKeepMarkedVertices.getState());
		}
		else if (source == m_cCheckNormals) {
			m_pwSimplify.setEnabledCheckNormals(m_cCheckNormals.getState());
			// Turning off normal checks while angle checks are off also clears and disables forced
			// simplification in the parent.
			if (m_cCheckAngles.getState() || m_cCheckNormals.getState()) {
				m_cForceSimplify.setEnabled(true);
			}
			else {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}
		}
		else if (source == m_cForceSimplify) {
			m_pwSimplify.setEnabledForceSimplify(m_cForceSimplify.getState());
		}
		else if (source == m_cCheckAngles) {
			m_pwSimplify.setEnabledCheckAngles(m_cCheckAngles.getState());
			// Turning off angle checks clears flip edges; turning them on re-enables it only for
			// 3-dimensional elements.
			if (!m_cCheckAngles.getState()) {
				m_cFlipEdges.setState(false);
				m_cFlipEdges.setEnabled(false);
				m_pwSimplify.setEnabledFlipEdges(false);
			}
			else if (m_pwSimplify.m_elementSet.getDimOfElements() == 3){
				m_cFlipEdges.setEnabled(true);
			}
			if (m_cCheckAngles.getState() || m_cCheckNormals.getState()) {
				m_cForceSimplify.setEnabled(true);
			}
			else {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}				
		}
		else if (source == m_cFlipEdges) {
			m_pwSimplify.setEnabledFlipEdges(m_cFlipEdges.getState());
		}
		else if (source == m_cAbsolute) {
			// Absolute maps to slider type 1 and percent to 0.
			m_pwSimplify.setSliderType(1);
		}
		else if (source == m_cPercent) {
			m_pwSimplify.setSliderType(0);
    }
    else if (source == m_cQuadrics || source == m_cEdgeLength) {
      // Either radio event reads only the edge-length box, so the flag is true exactly when
      // edge-length priority is selected.
      m_pwSimplify.m_bPrioritiseByEdgeLength = m_cEdgeLength.getState();
    }
	
	}     

}
