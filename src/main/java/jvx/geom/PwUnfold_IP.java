/*
 * Builds the AWT control panel of an unfolding workshop and passes user input on to the PwUnfold
 * instance bound in setParent. The constructor lays out checkboxes, text fields and buttons.
 * setParent must run before any listener fires, because every handler reads m_pwUnfold; it also
 * embeds the animation's own info panel. The action, item and text handlers write settings into
 * the workshop's fields or its static tab sizes, then trigger timestep, recompute or animation
 * moves. update copies the workshop's state back into the widgets, re-enables buttons a handler
 * disabled, and shows the improve panel only while more than one part exists.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;

import jv.anim.PsAnimation_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the unfolding workshop.
 */
public class PwUnfold_IP extends	PjWorkshop_IP
							 implements ActionListener, ItemListener, TextListener {

	protected PwUnfold			m_pwUnfold;
	protected Button			m_bUnfold, m_bRefold, m_bImprove;
	protected PsPanel			m_animPanel;
	protected PsAnimation_IP	m_psAnimation_IP;

	protected Checkbox			m_cSplices;
	protected Checkbox			m_cAutoFit;

	/**
	 * Last part count shown in the labels; it starts at 1 so the improve panel stays hidden until
	 * update reports a larger count.
	 */
	protected int				m_numOfParts = 1;
	protected PsMultiLineLabel  m_lNumOfParts;
	/**
	 * Original button background, captured in setParent and used to restore buttons that a handler
	 * painted red while busy.
	 */
	protected Color				m_colorOfButtons;
	protected PsPanel			m_pImprove;
	protected Checkbox			m_cFixElement;
	protected TextField			m_tFixElement;
	protected TextField			m_tDiamFirstFrame;
	protected TextField			m_tDiamLastFrame;
	protected Label				m_lParts;
	protected Checkbox			m_cShowControl;
	protected Button            m_bDeselectAll;
	protected Button            m_bStoreEdges;
	
	private static final boolean m_bShowSpliceControl = true;
	protected TextField			m_tSpliceFirst;
	protected TextField			m_tSpliceSecond;
	protected TextField			m_tSpliceThird;
	
	protected Checkbox			m_cUnfoldUniformly;
	protected Checkbox			m_cStepUnfold_BETA;

	/**
	 * Create layout panel.
	 */
	public PwUnfold_IP() {

		setTitle(PsConfig.getMessage(48015));

		///////////////////////////////////////////////////////
		// Unfolding algrithm at first
		PsPanel pUnfold= new PsPanel(new GridLayout(3,2));
		add(pUnfold);		
		
		// auto-fit button
		m_cAutoFit= new Checkbox(PsConfig.getMessage(54476));
		m_cAutoFit.addItemListener(this);
		pUnfold.add(m_cAutoFit);
		
		// panel for first bounding box diagonal
		PsPanel panel= new PsPanel(new GridLayout(1,2));
		Label l = new Label(PsConfig.getMessage(54477));
		panel.add(l);
		m_tDiamFirstFrame= new TextField(8);
		m_tDiamFirstFrame.addActionListener(this);
		panel.add(m_tDiamFirstFrame);
		pUnfold.add(panel);
		// Filler cell that puts the last-diagonal panel in the second column of the second row,
		// under the first-diagonal panel.
		pUnfold.add(new Label(""));
		
		// panel for last bounding box diagonal
		panel= new PsPanel(new GridLayout(1,2));
		l = new Label(PsConfig.getMessage(54478));
		panel.add(l);
		m_tDiamLastFrame= new TextField(8);
		m_tDiamLastFrame.addActionListener(this);
		panel.add(m_tDiamLastFrame);
		pUnfold.add(panel);
		
		// button for enabling fixed element.
		m_cFixElement= new Checkbox(PsConfig.getMessage(54479));
		m_cFixElement.addItemListener(this);
		pUnfold.add(m_cFixElement);
		m_tFixElement= new TextField(8);
		m_tFixElement.addActionListener(this);
		pUnfold.add(m_tFixElement);
		
		///////////////////////////////////////////////////////
		// splices button at last		
		pUnfold = new PsPanel(new GridLayout(1,2));
		add(pUnfold);
		
		m_cSplices = new Checkbox(PsConfig.getMessage(true, 58000, "Add Tabs to Unfolding"));
		m_cSplices.addItemListener(this);
		pUnfold.add(m_cSplices);
		
		// panel for text fields for spliceSizes
		PsPanel pSpliceSize = new PsPanel(new GridLayout(1,4));
		pSpliceSize.add(new Label("Size of Tabs"));
		// TextField
		m_tSpliceFirst = new TextField(8);
		// The tab-size fields start from static values on PwUnfold, and textValueChanged writes
		// back into those statics, so every workshop instance sees the same sizes.
		m_tSpliceFirst.setText(String.valueOf(PwUnfold.SPLICES_FIRST));
		m_tSpliceFirst.addTextListener(this);
		pSpliceSize.add(m_tSpliceFirst);		
		// TextField
		m_tSpliceSecond = new TextField(8);
		m_tSpliceSecond.setText(String.valueOf(PwUnfold.SPLICES_SECOND));
		m_tSpliceSecond.addTextListener(this);
		pSpliceSize.add(m_tSpliceSecond);
		// TextField
		m_tSpliceThird = new TextField(8);
		m_tSpliceThird.setText(String.valueOf(PwUnfold.SPLICES_THIRD));
		m_tSpliceThird.addTextListener(this);
		pSpliceSize.add(m_tSpliceThird);
		add(pSpliceSize);
				
		// checkboxes for selecting mode
		PsPanel p2 = new PsPanel(new FlowLayout(FlowLayout.CENTER));
		// Checkbox for editable control polygon
		m_cShowControl= new Checkbox(PsConfig.getMessage(true, 54000, "Select Edges"), false);
		m_cShowControl.addItemListener(this);
		p2.add(m_cShowControl);
		// Button for deselecting all edges
		m_bDeselectAll= new Button(PsConfig.getMessage(true, 54000, "Deselect all"));
		// Disabled until edge selection mode is switched on in itemStateChanged.
		m_bDeselectAll.setEnabled(false);
		m_bDeselectAll.addActionListener(this);
		p2.add(m_bDeselectAll);
		m_bStoreEdges= new Button(PsConfig.getMessage(true, 54000, "Save unfolding (jvx)"));
		m_bStoreEdges.addActionListener(this);
		p2.add(m_bStoreEdges);
		add(p2);
		
		///////////////////////////////////////////////////////
		// Panel to embed animation.
		m_animPanel= new PsPanel(new BorderLayout());
		add(m_animPanel);
		
		// Animationcontrols:
		panel= new PsPanel(new GridLayout(1,2,8,2));
		m_bUnfold= new Button(PsConfig.getMessage(54208));
		m_bUnfold.addActionListener(this);
		panel.add(m_bUnfold);
		m_bRefold= new Button(PsConfig.getMessage(54209));
		m_bRefold.addActionListener(this);
		panel.add(m_bRefold);
		add(panel);
		
		// The improve panel starts hidden; update shows it once the workshop reports more than one
		// part.
		m_pImprove = new PsPanel();
		m_lNumOfParts = new PsMultiLineLabel("");
		m_lParts = new Label("");
		m_pImprove.add(m_lParts);
		panel = new PsPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		m_bImprove= new Button(PsConfig.getMessage(54393));
		m_bImprove.addActionListener(this);
		panel.add(m_bImprove);
		m_pImprove.add(panel);
		m_pImprove.setVisible(false);
		add(m_pImprove);

		///////////////////////////////////////////////////////
		// Initialise here only if this is not a derived class.
		Class curClass = getClass();
		// cachedClass is looked up once and kept for all later constructions; a failed lookup is
		// rethrown as NoClassDefFoundError.
		if(cachedClass == null) {
			try {
				cachedClass= Class.forName("jvx.geom.PwUnfold_IP");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// init runs here only when the runtime class is exactly PwUnfold_IP; for a subclass this
		// constructor skips it.
		if(curClass == cachedClass)
			init();
	}

	/**
	 * Initialisation of the panel.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Get default Size of dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(350,600);
	}
	
	/**
	 * Get a relevant notice string giving the user more details about the workshop's function.
	 */
	public String getNotice() {
		return PsConfig.getMessage(true, 58000, "Geometry is unfolded to a planar domain such that faces do not overlap. "
						   + "If the geometry contains areas with negative curvature, unconnected planar regions will occur. "
						   + "To flip tabs select the tabs geometry and klick tabs while holding the 'n' key pressed. "
						   + "Select Edges mode: click edges while holding the 'n' key pressed; all not selected edges will be cut."
			);
	}

	/**
	 * Init panels for animation_ip.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwUnfold, otherwise this cast throws ClassCastException.
		m_pwUnfold= (PwUnfold)parent;
		// Read before any handler can paint the button red, so the stored colour is the original
		// one.
		m_colorOfButtons= m_bUnfold.getBackground();
		
		// Add the AnimationPanel.
		m_animPanel.removeAll();
		m_psAnimation_IP= (PsAnimation_IP) m_pwUnfold.m_anim.getInfoPanel();
		m_animPanel.add(m_psAnimation_IP, BorderLayout.CENTER);
		validate();
	}

	/**
	 * Update is called whenever object has changed.
	 */
	public boolean update(Object event) {
		// Only PwUnfold events refresh these widgets; any other event goes to the superclass.
		if(event instanceof PwUnfold) {
			PsPanel.setState(m_cSplices, m_pwUnfold.isShowingSplices());
			PsPanel.setState(m_cAutoFit, m_pwUnfold.m_bAutoFit);
			PsPanel.setState(m_cFixElement, m_pwUnfold.isEnabledFixingElement());
			PsPanel.setText(m_tDiamFirstFrame, String.valueOf(m_pwUnfold.m_diamBB[0]));
			PsPanel.setText(m_tDiamLastFrame, String.valueOf(m_pwUnfold.m_diamBB[1]));
			PsPanel.setText(m_tFixElement, String.valueOf(m_pwUnfold.getFixedElement()));
			// A count of zero is ignored and the previous text stays. For example, a change from 1
			// to 3 rewrites both labels here, and the check below then shows the improve panel.
			if (m_pwUnfold.m_numOfParts != m_numOfParts && m_pwUnfold.m_numOfParts != 0) {
				m_numOfParts = m_pwUnfold.m_numOfParts;
				m_lNumOfParts.setText(PsConfig.getMessage(58050) + " " + m_numOfParts + " " + PsConfig.getMessage(58051) + " " +  PsConfig.getMessage(54483));
				m_lParts.setText(PsConfig.getMessage(58050) + " " + m_numOfParts + " " + PsConfig.getMessage(58051) + " " +  PsConfig.getMessage(54484));
				m_lNumOfParts.validate();
				m_pImprove.validate();
				validate();
			}
			// Undoes the disabling done by the Unfold button in actionPerformed once the workshop
			// reports back.
			if (!m_bUnfold.isEnabled()) {
				m_bUnfold.setEnabled(true);
				m_bUnfold.setBackground(m_colorOfButtons);
			}
			// The Improve button is reset only when it shows a non-default label and the workshop
			// reports that it has stopped.
			if (!m_bImprove.getLabel().equals(PsConfig.getMessage(54393)) && m_pwUnfold.m_bStopped) {
				m_bImprove.setLabel(PsConfig.getMessage(54393));
				m_bImprove.setBackground(m_colorOfButtons);
				m_bImprove.setEnabled(true);
			} 
			
			if (m_numOfParts > 1 && !m_pImprove.isVisible()) {
				m_pImprove.setVisible(true);
				validate();
			} else if (m_numOfParts <= 1 && m_pImprove.isVisible()) {
				m_pImprove.setVisible(false);
				validate();
			}
			return true;
		}
		return super.update(event);
	}

	/**
	 * Interface ActionListener
	 */
	public void actionPerformed(ActionEvent event) {
		Object obj= event.getSource();
		if(obj == m_bUnfold) {
			// Any running animation is stopped before the time is changed.
			m_pwUnfold.stopAnimation();

			// The button is disabled and turned red only when a time change will follow; update
			// re-enables it.
			if(m_pwUnfold.m_anim.getTime() != m_pwUnfold.m_anim.getMaxTime()) {
				m_bUnfold.setEnabled(false);
				m_bUnfold.setBackground(Color.red);
			}
			
			// When the time is already at its maximum but the geometry is not unfolded, timestep
			// is called directly for that time instead of setting a time equal to the current one.
			if(m_pwUnfold.m_isUnfold==false && m_pwUnfold.m_anim.getTime() == m_pwUnfold.m_anim.getMaxTime())
				m_pwUnfold.timestep(m_pwUnfold.m_anim.getMaxTime());
			else
				m_pwUnfold.m_anim.setTime(m_pwUnfold.m_anim.getMaxTime());
			
			// fit all displays of the geometry
			Enumeration enm= m_pwUnfold.m_geom.getDisplays();
			PvDisplayIf disp;
			while(enm.hasMoreElements()) {
				disp= (PvDisplayIf)enm.nextElement();
				disp.fit();
			}

		} else if(obj == m_bRefold) {
			m_pwUnfold.stopAnimation();
			
			// Refolding jumps the animation to its minimum time.
			m_pwUnfold.m_anim.setTime(m_pwUnfold.m_anim.getMinTime());
		
			// fit all displays of the geometry
			Enumeration enm= m_pwUnfold.m_geom.getDisplays();
			PvDisplayIf disp;
			while(enm.hasMoreElements()) {
				disp= (PvDisplayIf)enm.nextElement();
				disp.fit();
			}
			
		} else if(obj == m_bImprove) {
			// The button's label decides the action: the default label starts the workshop and
			// turns the button red; any other label stops the workshop and disables the button
			// until update sees m_bStopped.
			if(m_bImprove.getLabel().equals(PsConfig.getMessage(54393))) {
				m_bImprove.setLabel(PsConfig.getMessage(54394));
				m_bImprove.setBackground(Color.red);
				m_pwUnfold.start();
			} else {
				m_bImprove.setLabel(PsConfig.getMessage(54485));
				m_bImprove.setEnabled(false);
				m_pwUnfold.stop();
			}
		} else if(obj == m_tDiamFirstFrame) {
			try{
				double val= Double.valueOf(m_tDiamFirstFrame.getText()).doubleValue();
				
				// The first diagonal must be strictly positive, while the last one below also
				// accepts zero; rejected numbers are dropped without a warning, and only parse
				// failures are logged.
				if (val > 0)
					m_pwUnfold.m_diamBB[0]= val;
			} catch(NumberFormatException e) {
				PsDebug.warning("wrong format = "+m_tDiamFirstFrame.getText());
			}
		} else if(obj == m_tDiamLastFrame) {
			try{
				double val= Double.valueOf(m_tDiamLastFrame.getText()).doubleValue();
				
				if (val >= 0)
					m_pwUnfold.m_diamBB[1]= val;
			} catch(NumberFormatException e) {
				PsDebug.warning("wrong format = "+m_tDiamLastFrame.getText());
			}
		} else if(obj == m_tFixElement) {
			try{
				int val= Integer.parseInt(m_tFixElement.getText());
				
				// Indices outside 0 to one below the element count keep the old fixed element, but
				// timestep still runs at the current time.
				if (val >= 0 && val < m_pwUnfold.m_geom.getNumElements())
					m_pwUnfold.m_fixedElement= val;
				m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
			} catch(NumberFormatException e) {
				PsDebug.warning("wrong format = "+m_tFixElement.getText());
			}
		} else if(obj == m_bDeselectAll) {
			// Deselection alone is followed by recompute so the unfolding reflects the cleared
			// edge set.
			m_pwUnfold.unselectAllEdges();
			m_pwUnfold.recompute();
		} else if(obj == m_bStoreEdges) {
			m_pwUnfold.storeEdges();
		} else
			super.actionPerformed(event);
	}

	/**
	 * Interface ItemListener
	 */
	public void itemStateChanged(ItemEvent event) {
		Object obj= event.getSource();
		if(obj == m_cSplices) {
			// The flag is always stored, but tabs are redrawn now only when the animation is not
			// running.
			m_pwUnfold.m_showSplice= m_cSplices.getState();
			if(!m_pwUnfold.m_anim.isRunning()) {
				m_pwUnfold.showSplices(m_cSplices.getState());
			}
		} else if (obj == m_cShowControl) {
			m_pwUnfold.showPolygonSet(m_cShowControl.getState());
			m_bDeselectAll.setEnabled(m_cShowControl.getState());
			// Weight 2 is set while in edge selection mode and 0 otherwise, and the unfolding is
			// then recomputed with it.
			if (m_cShowControl.getState())
				m_pwUnfold.setWeight(2);
			else
				m_pwUnfold.setWeight(0);
			m_pwUnfold.recompute();
		} else if(obj == m_cAutoFit) {
			m_pwUnfold.m_bAutoFit = m_cAutoFit.getState();
		} else if(obj == m_cFixElement) {
			m_pwUnfold.setEnabledFixingElement(m_cFixElement.getState());
			// Toggling the fixed element re-evaluates the current frame so the change shows at
			// once.
			m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
		} else if(obj == m_cUnfoldUniformly) {
			// Each mode checkbox sets a flattening version, 0 or 1, and recomputes the current
			// frame.
			m_pwUnfold.m_flattenVersion = 0;
			m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
		} else if(obj == m_cStepUnfold_BETA) {
			m_pwUnfold.m_flattenVersion = 1;
			m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
		}
	}

	
	/**
	 * Interface TextListener
	 */
	public void textValueChanged(TextEvent event) {
		Object src= event.getSource();
		// All three fields are parsed on any edit. If one fails, the warning names the field that
		// fired the event, and earlier fields have already been stored; for example, typing "abc"
		// into the second field stores the first value, then stops before the third.
		if (src == m_tSpliceFirst || src == m_tSpliceSecond || src == m_tSpliceThird) {
			try {
				PwUnfold.SPLICES_FIRST = Double.valueOf(m_tSpliceFirst.getText());
				PwUnfold.SPLICES_SECOND = Double.valueOf(m_tSpliceSecond.getText());
				PwUnfold.SPLICES_THIRD = Double.valueOf(m_tSpliceThird.getText());
			} catch(NumberFormatException e) {
				PsDebug.warning("wrong format = "+((TextField)src).getText());
				return;
			}
			// Tabs are redrawn with the new sizes, and the tab geometry, if one exists, is told to
			// update.
			m_pwUnfold.showSplices();
			if (m_pwUnfold.m_splice != null)
				m_pwUnfold.m_splice.update(null);
		}
	}

	/**
	 * Shared by all instances and filled on the first construction; the constructor compares it
	 * with getClass() to decide whether to call init.
	 */
	static Class	cachedClass;	
}
