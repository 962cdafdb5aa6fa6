/*
 * Builds and runs the control panel for a PwHodge workshop. The constructor lays out checkboxes
 * for showing decomposition components, graphs and features, options for zero bounds and
 * auto-decompose, and a decompose button. setParent binds the panel to its PwHodge, fills three
 * holder panels with sub-inspectors and copies option states into the checkboxes. Until then
 * m_pwHodge is null and both event handlers do nothing. update enables or disables controls and
 * relabels the button from the workshop's state. The handlers write user choices back through the
 * workshop's setters, decompose and display calls.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwHodge_IP extends PjWorkshop_IP implements ItemListener {

	/**
	 * Assigned only in setParent; both event handlers return early while it is null.
	 */
	protected PwHodge  m_pwHodge;
	/**
	 * Emptied and refilled in setParent with the inspector of the workshop's selected vector
	 * field, if there is one.
	 */
	protected PsPanel  m_pDecomp;
	protected PsPanel  m_pAllDecomp;

	/**
	 * Holders refilled in setParent: this one takes the offset and scale inspectors,
	 * m_pIconControl takes the emblem scale inspector.
	 */
	protected PsPanel  m_pGraphControl;
	protected PsPanel  m_pIconControl;

	protected Checkbox m_cRotFree;
	protected Checkbox m_cDivFree;
	protected Checkbox m_cHarmonic;
	protected Checkbox m_cUGraph;
	protected Checkbox m_cVGraph;
	protected Button   m_cDecompose;

	protected Checkbox m_cBoundsU;
	protected Checkbox m_cBoundsV;
	protected Checkbox m_cAutoDecompose;

	protected Checkbox m_cRotFeat;
	protected Checkbox m_cDivFeat;
	protected Checkbox m_cSadFeat;
	
	/**
	 * Copy of isMinimizing from the last update for the workshop; actionPerformed reads it so a
	 * click does what the button label currently shows.
	 */
	protected boolean m_bMinimizing=false;


	public PwHodge_IP() {
		setTitle(PsConfig.getMessage(51021));
		m_pAllDecomp = new PsPanel();

		m_cBoundsU=new Checkbox(PsConfig.getMessage(54082), true);
		m_cBoundsU.addItemListener(this);
		m_cBoundsV=new Checkbox(PsConfig.getMessage(54083), true);
		m_cBoundsV.addItemListener(this);

		m_cAutoDecompose=new Checkbox(PsConfig.getMessage(54084), true);
		m_cAutoDecompose.addItemListener(this);
		m_pDecomp = new PsPanel();

		m_pAllDecomp.add(m_pDecomp);

		// add controls for the visibility of the graphs
		m_pAllDecomp.addSubTitle(PsConfig.getMessage(54422));

		// Two rows of three cells hold the five component and graph checkboxes, so one cell stays
		// empty.
		Panel pan=new Panel(new GridLayout(2,3));

		m_cRotFree = new Checkbox(PsConfig.getMessage(54423));
		m_cRotFree.addItemListener(this);
		pan.add(m_cRotFree);

		m_cDivFree= new Checkbox(PsConfig.getMessage(54424));
		m_cDivFree.addItemListener(this);
		pan.add(m_cDivFree);

		m_cHarmonic= new Checkbox(PsConfig.getMessage(54425));
		m_cHarmonic.addItemListener(this);
		pan.add(m_cHarmonic);

		m_cUGraph= new Checkbox(PsConfig.getMessage(54426)+" "+"u");
		m_cUGraph.addItemListener(this);
		pan.add(m_cUGraph);

		m_cVGraph= new Checkbox(PsConfig.getMessage(54426)+" "+"v");
		m_cVGraph.addItemListener(this);
		pan.add(m_cVGraph);	 

		m_pAllDecomp.add(pan);

		m_pGraphControl=new PsPanel();
		m_pAllDecomp.add(m_pGraphControl);
		m_pAllDecomp.addLine(1);

		// add controls for the visibility of the features
		m_pAllDecomp.addSubTitle(PsConfig.getMessage(54361));

		pan=new PsPanel(new GridLayout(1,3));
		m_cDivFeat = new Checkbox(PsConfig.getMessage(54427));
		m_cDivFeat.addItemListener(this);
		pan.add(m_cDivFeat);

		m_cRotFeat = new Checkbox(PsConfig.getMessage(54428));
		m_cRotFeat.addItemListener(this);
		pan.add(m_cRotFeat);

		m_cSadFeat = new Checkbox(PsConfig.getMessage(54429));
		m_cSadFeat.addItemListener(this);
		pan.add(m_cSadFeat);		




		m_pAllDecomp.add(pan);



		m_pIconControl=new PsPanel();
		m_pAllDecomp.add(m_pIconControl);

		m_pAllDecomp.addLine(1);

		m_pAllDecomp.add(m_cAutoDecompose);
		m_pAllDecomp.add(m_cBoundsU);
		m_pAllDecomp.add(m_cBoundsV);
		m_pAllDecomp.addLine(1);
		m_cDecompose = new Button(PsConfig.getMessage(54090));
		m_cDecompose.addActionListener(this);
		m_pAllDecomp.add(m_cDecompose);

		add(m_pAllDecomp);
		validate();
		// init runs only for this exact class, so a subclass's constructor can finish its own
		// setup before init is called.
		if (getClass() == PwHodge_IP.class)
			init();
	}

	public void init() {
		super.init();
	}


	@Override
	public String getNotice() {
		return PsConfig.getMessage(54091);
	}


	public Dimension getDialogSize() {
		return new Dimension(400, 550);
	}

	public void setParent(PsUpdateIf object) {
		super.setParent(object);
		m_pwHodge = (PwHodge) object;

		// Clearing first keeps repeated setParent calls from stacking inspectors of an earlier
		// workshop.
		m_pDecomp.removeAll();
		m_pGraphControl.removeAll();
		m_pIconControl.removeAll();
		if (m_pwHodge.m_selectedVF!=null)
			m_pDecomp.add(m_pwHodge.m_selectedVF.assureInspector("Info","_IP"));
		if (m_pwHodge.m_offset!=null) 
			m_pGraphControl.add(m_pwHodge.m_offset.assureInspector("Info","_IP"));
		if (m_pwHodge.m_scale!=null)
			m_pGraphControl.add(m_pwHodge.m_scale.assureInspector("Info","_IP"));
		if (m_pwHodge.m_scaleEmblem!=null)
			m_pIconControl.add(m_pwHodge.m_scaleEmblem.assureInspector("Info","_IP"));

		// AWT's Checkbox.setState fires no ItemEvent, so syncing here does not re-enter
		// itemStateChanged or trigger a decomposition.
		m_cBoundsU.setState(m_pwHodge.m_bZeroBoundsU);
		m_cBoundsV.setState(m_pwHodge.m_bZeroBoundsV);
		m_cAutoDecompose.setState(m_pwHodge.isEnabledAutoDecompose());



	}

	public boolean update(Object event) {
		// Only notifications whose event is the bound workshop refresh the controls; all events
		// still reach super.update at the end.
		if (m_pwHodge!=null && event==m_pwHodge) {
			// disable the control instruments for the graphs if needed
			boolean bGotSomething=m_pwHodge.alreadyGotSomething();

			PsPanel.setEnabled(	m_cRotFree, bGotSomething);
			PsPanel.setEnabled(	m_cUGraph, bGotSomething);
			PsPanel.setEnabled(	m_cDivFree, bGotSomething);
			PsPanel.setEnabled(	m_cVGraph, bGotSomething);
			PsPanel.setEnabled(	m_cHarmonic, bGotSomething);

			PsPanel.setEnabled(	m_cRotFeat, bGotSomething);
			PsPanel.setEnabled(	m_cDivFeat, bGotSomething);
			PsPanel.setEnabled(	m_cSadFeat, bGotSomething);

			if (m_pwHodge!=null) {
				if (m_pwHodge.m_offset!=null)
					m_pwHodge.m_offset.setEnabled(bGotSomething);
				if (m_pwHodge.m_scale!=null)
					m_pwHodge.m_scale.setEnabled(bGotSomething);
				if (m_pwHodge.m_scaleEmblem!=null)
					m_pwHodge.m_scaleEmblem.setEnabled(bGotSomething);
			}

			// While minimizing, the button shows the message for stopping; otherwise it shows the
			// decompose label.
			m_bMinimizing=m_pwHodge.isMinimizing();
			if (m_bMinimizing)
				m_cDecompose.setLabel(PsConfig.getMessage(54095));
			else
				m_cDecompose.setLabel(PsConfig.getMessage(54090));
		}



		return  super.update(event);
	}

	public void actionPerformed(ActionEvent event) {
		if (m_pwHodge==null)
			return;
		Object source=event.getSource();
		// One button does two jobs: it stops a running minimization or starts a decomposition,
		// chosen by the cached m_bMinimizing.
		if (source==m_cDecompose) {
			if (m_bMinimizing) {
				m_pwHodge.stop();
			} else
				m_pwHodge.decompose();
			// Passing the workshop as the event matches the branch in update that refreshes
			// enablement and the button label.
			m_pwHodge.update(m_pwHodge);
		} else 
			super.actionPerformed(event);
	}

	public void itemStateChanged(ItemEvent event) {
		if (m_pwHodge==null)
			return;
		Object source=event.getSource();
		if (source==m_cBoundsU) {
			// The change is applied only when the workshop's bound differs from the checkbox. An
			// automatic decomposition then runs only if auto-decompose is on.
			if (m_pwHodge.getZeroBoundsU()!=m_cBoundsU.getState()) {
				m_pwHodge.setZeroBoundsU(m_cBoundsU.getState());
				if (m_pwHodge.isEnabledAutoDecompose())
					m_pwHodge.decompose();
				m_pwHodge.update(m_pwHodge);
			}
		} else if (source==m_cBoundsV) {
			if (m_pwHodge.getZeroBoundsV()!=m_cBoundsV.getState()) {
				m_pwHodge.setZeroBoundsV(m_cBoundsV.getState());
				if (m_pwHodge.isEnabledAutoDecompose())
					m_pwHodge.decompose();
				m_pwHodge.update(m_pwHodge);
			}
		} else if (source==m_cAutoDecompose) {
			// Enabling auto-decompose runs a decomposition at once. Disabling it only stores the
			// flag.
			m_pwHodge.setEnabledAutoDecompose(m_cAutoDecompose.getState());
			if (m_cAutoDecompose.getState()) {
				m_pwHodge.decompose();
				m_pwHodge.update(this);
			}
		} else if (source==m_cRotFree) {
			// Checkboxes map to display indices 0 (m_cRotFree), 1 (m_cDivFree) and 2
			// (m_cHarmonic). Displays 0 and 1 stay shown while their component, graph or feature
			// flag is set.
			m_pwHodge.setVisibleComponent(0,m_cRotFree.getState());
			m_pwHodge.showDisplay(0,m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
		} else if (source==m_cDivFree) {
			m_pwHodge.setVisibleComponent(1,m_cDivFree.getState());
			m_pwHodge.showDisplay(1,m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
		} else if (source==m_cHarmonic) {
			m_pwHodge.setVisibleComponent(2,m_cHarmonic.getState());
			// Display 2 has no graph or feature checkbox here, so only its component flag decides
			// visibility.
			m_pwHodge.showDisplay(2,m_pwHodge.getVisibleComponent(2));
		} else if (source==m_cUGraph) {
			m_pwHodge.setVisibleGraph(0, m_cUGraph.getState());
			m_pwHodge.showDisplay(0,m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
		} else if (source==m_cVGraph) {
			m_pwHodge.setVisibleGraph(1, m_cVGraph.getState());
			m_pwHodge.showDisplay(1,m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
		} else if (source==m_cRotFeat) {
			// bit 2: rotation centers
			if (m_cRotFeat.getState())
				m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags() | 2);
			else
				m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags() & ~2);	
			// Flags form a bitmask, so toggling leaves the other bits unchanged. With flags 1,
			// checking rotation gives 1|2=3 and unchecking gives 3&~2=1. Rotation features are
			// recomputed with false and feed display 1.
			m_pwHodge.computeFeatures(false);
			// Saddles share the feature layers, so display 1 keeps showing features while either
			// rotation or saddle detection is on.
			m_pwHodge.setVisibleFeat(1,m_cRotFeat.getState()|m_cSadFeat.getState());
			m_pwHodge.showDisplay(1,m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
		} else if (source==m_cDivFeat) {
			// bit 1: divergence centers
			if (m_cDivFeat.getState())
				m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags() | 1);
			else
				m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags() & ~1);	
			// Divergence features are recomputed with true and drive display 0, together with the
			// saddle checkbox.
			m_pwHodge.computeFeatures(true);
			m_pwHodge.setVisibleFeat(0,m_cDivFeat.getState() | m_cSadFeat.getState());
			m_pwHodge.showDisplay(0,m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
		}else if (source==m_cSadFeat) {
			// bit 4: saddles
			if (m_cSadFeat.getState())
				m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags() | 4);
			else
				m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags() & ~4);	
			// The saddle bit affects both feature sets, so both are recomputed and both displays
			// updated.
			m_pwHodge.computeFeatures(false);
			m_pwHodge.computeFeatures(true);
			m_pwHodge.setVisibleFeat(0,m_cDivFeat.getState() | m_cSadFeat.getState());
			m_pwHodge.setVisibleFeat(1,m_cRotFeat.getState()|m_cSadFeat.getState());
			m_pwHodge.showDisplay(0,m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
			m_pwHodge.showDisplay(1,m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));		
		}
	}
}
