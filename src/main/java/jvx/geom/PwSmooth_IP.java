package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.rsrc.PsJavaView;

import jvx.project.PjWorkshop_IP;

/**
* PwSmooth_IP is the Interactive Panel of PwSmooth. It is used in JavaView as
* control panel for the smoothing process of a geometry.

* IP means Interactive Panel. It is intended for the use as a GUI element in
* applications.
*
* Methods:
*
* setParent --> update    prepares the GUI to the parent workshop.
* getDialogSize           gives as preferred size (370,650)
* getNotice               provides a description string
* init                    constructs the GUI elements
* itemStateChanged        reacts to checkboxes and choices
* textValueChanged        reacts to TextFields
* actionPerformed	      reacts to buttons
*
* @see PwSmooth
*/

public class PwSmooth_IP extends PjWorkshop_IP implements TextListener, ItemListener {

	// Data:
	protected PwSmooth			m_pwSmooth;			// parent workshop

	protected TextField			m_tStepwidth;		// edit field for step width

	protected TextField			m_tCurrLoop;		// display field for current loop number
	protected TextField			m_tNumLoops;		// edit field for number of loops

	protected Choice			m_cMethod;			// smoothing method

	protected Checkbox			m_cReduceRedraw;
	protected int				m_numStepsBetweenUpdate;

	protected Checkbox			m_cKeepSelected;	// checkbox: keep selected vertices fixed
	protected Checkbox			m_cKeepBoundary;	// checkbox: keep boundary vertices fixed
	protected Checkbox			m_cImplicit;		// checkbox: use implicit solver
	protected Checkbox			m_cMassMatrix;		// checkbox: use mass matrix
	protected Checkbox			m_cLumpedMass;		// checkbox: use lumped mass
	protected boolean			m_bStoreImplicit;

	protected Checkbox			m_cStepFunc;
	protected Checkbox			m_cShowGradient;

	protected Button			m_bSmooth;			// start/stop button
	protected Button			m_bReset;			// reset button

	protected Color				m_cDefaultColorOfButton;

	protected Checkbox			m_cOnlyRedGreen;
	protected Checkbox			m_cVertexColors;	// checkbox: show vertex colors
	protected Checkbox			m_cShowVertices;	// checkbox: show vertices
	protected Checkbox			m_cElementColors;	// checkbox: show element colors
	protected Checkbox			m_cUpdateElementNormals;
	protected Checkbox			m_cUpdateVertexNormals;
	protected Checkbox			m_cFlip;

	protected Panel				m_sliderPanel;		// panel with sliders for feature detection
	/**
	 * Slider value and upper bound saved while feature detection is disabled for choices 2 and 3.
	 */
	protected double			m_storeFeatureDetect;
	protected double			m_storeFeatureDetectBound;

	// for prescribed relaxation
	protected Panel				m_pPrescribed;
	protected TextField			m_tPrescNumOfSteps;
	protected TextField			m_tPrescStepWidth;
	protected TextField			m_tPrescRecompute;

	protected boolean			m_bGeomShowsElementColors;

	// status display
	protected TextField			m_tTime;
	protected TextField			m_tIter;
	protected TextField			m_tErr;

// =====================================================================
// Methods:
// =====================================================================


	public PwSmooth_IP()  {
		super();
		// For a subclass, the GUI is not built here, so init is not run from this constructor on
		// its behalf.
		if (getClass() == PwSmooth_IP.class)
			init();
	}

	public void init()	{
		super.init();
		setTitle(PsConfig.getMessage(54355));
		Panel ph;
		addSubTitle(PsConfig.getMessage(54361));
		m_cMethod = new Choice();
		m_cMethod.addItemListener(this);
		m_cMethod.add(PsConfig.getMessage(54356));
		m_cMethod.add(PsConfig.getMessage(54357));
		m_cMethod.add(PsConfig.getMessage(54358));
		m_cMethod.add(PsConfig.getMessage(54359));
		addLabelComponent(PsConfig.getMessage(54360), m_cMethod);

		m_sliderPanel = new Panel(new GridLayout(1,1));
		add(m_sliderPanel);


		// "Color channels"
		ph = new Panel();
		ph.setLayout(new GridLayout(3,2));

		m_cVertexColors=new Checkbox(PsConfig.getMessage(54362));
		m_cElementColors=new Checkbox(PsConfig.getMessage(54365));
		m_cShowVertices=new Checkbox(PsConfig.getMessage(54364));
		m_cOnlyRedGreen=new Checkbox(PsConfig.getMessage(54363));
		m_cUpdateElementNormals = new Checkbox(PsConfig.getMessage(54366));
		m_cUpdateVertexNormals = new Checkbox(PsConfig.getMessage(54367));

		m_cVertexColors.addItemListener(this);
		m_cElementColors.addItemListener(this);
		m_cOnlyRedGreen.addItemListener(this);
		m_cShowVertices.addItemListener(this);
		m_cUpdateElementNormals.addItemListener(this);
		m_cUpdateVertexNormals.addItemListener(this);

		ph.add(m_cVertexColors);
		ph.add(m_cElementColors);
		ph.add(m_cShowVertices);
		ph.add(m_cOnlyRedGreen);
		ph.add(m_cUpdateElementNormals);
		ph.add(m_cUpdateVertexNormals);

		m_cFlip = new Checkbox(PsConfig.getMessage(54466));
		m_cFlip.addItemListener(this);

		add(ph);

		// step width: ------------------------------------------------------
		addSubTitle(PsConfig.getMessage(54368));
		m_tStepwidth  = addTextField(PsConfig.getMessage(54369), 8);
		m_tStepwidth.addTextListener(this);

		// "Iterations" ----------------------------------------------------
		Panel pPanel = new Panel(new GridLayout(1,2));
		m_tCurrLoop = new TextField(8);
		m_tCurrLoop.setEditable(false);
		pPanel.add(m_tCurrLoop);

		m_tNumLoops= new TextField(8);
		m_tNumLoops.addTextListener(this);
		pPanel.add(m_tNumLoops);

		addLabelComponent(PsConfig.getMessage(54264), pPanel);

		// choices...
		ph = new Panel();
		ph.setLayout(new GridLayout(4,2));

		m_cImplicit = new Checkbox(PsConfig.getMessage(54370));
		m_cImplicit.addItemListener(this);
		ph.add(m_cImplicit);

		m_cStepFunc = new Checkbox(PsConfig.getMessage(54371));
		m_cStepFunc.addItemListener(this);
		ph.add(m_cStepFunc);

		m_cMassMatrix = new Checkbox(PsConfig.getMessage(54467));
		m_cMassMatrix.addItemListener(this);
		ph.add(m_cMassMatrix);

		m_cLumpedMass = new Checkbox(PsConfig.getMessage(54468));
		m_cLumpedMass.addItemListener(this);
		ph.add(m_cLumpedMass);

		m_cKeepBoundary = new Checkbox(PsConfig.getMessage(54131));
		m_cKeepBoundary.addItemListener(this);
		ph.add(m_cKeepBoundary);

		m_cKeepSelected=new Checkbox(PsConfig.getMessage(54372));
		m_cKeepSelected.addItemListener(this);
		ph.add(m_cKeepSelected);

		m_cReduceRedraw=new Checkbox(PsConfig.getMessage(54268));
		m_cReduceRedraw.addItemListener(this);
		ph.add(m_cReduceRedraw);

		m_cShowGradient=new Checkbox(PsConfig.getMessage(54469));
		m_cShowGradient.addItemListener(this);
		ph.add(m_cShowGradient);

		add(ph);

		// parameters for prescribed relaxation
		addSubTitle(PsConfig.getMessage(54373));
		m_pPrescribed = new Panel(new GridLayout(3,2));

		m_pPrescribed.add(new Label(PsConfig.getMessage(54374)));
		m_tPrescNumOfSteps = new TextField();
		m_tPrescNumOfSteps.addTextListener(this);
		m_pPrescribed.add(m_tPrescNumOfSteps);

		m_pPrescribed.add(new Label(PsConfig.getMessage(54375)));
		m_tPrescStepWidth = new TextField();
		m_tPrescStepWidth.addTextListener(this);
		m_pPrescribed.add(m_tPrescStepWidth);

		m_pPrescribed.add(new Label(PsConfig.getMessage(54376)));
		m_tPrescRecompute = new TextField();
		m_tPrescRecompute.addTextListener(this);
		m_pPrescribed.add(m_tPrescRecompute);

		add(m_pPrescribed);

		// status display
		m_tTime = new TextField();
		m_tTime.setEditable(false);
		m_tIter = new TextField();
		m_tIter.setEditable(false);
		m_tErr = new TextField();
		m_tErr.setEditable(false);

		// Buttons.
		Panel pBottomButtons = new Panel();
		pBottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bSmooth = new Button(PsConfig.getMessage(54377));
		m_bSmooth.addActionListener(this);
		pBottomButtons.add(m_bSmooth);

		m_bReset = new Button(PsConfig.getMessage(54378));
		m_bReset.addActionListener(this);
		pBottomButtons.add(m_bReset);

		// This captures the platform's button color before any run turns the button red, so stop
		// and reset can restore it.
		m_cDefaultColorOfButton = m_bSmooth.getBackground();

		add(pBottomButtons);
	}

	/**
	* Setup the connection between inspector and workshop.
	*/
	public void setParent(PsUpdateIf parent)	{
		super.setParent(parent);
		// The parent must be a PwSmooth, otherwise the cast throws. Everything below reads
		// workshop fields through this reference.
		m_pwSmooth = (PwSmooth)parent;
		if(m_pwSmooth.m_geom != null)	{
			// This remembers whether the geometry showed element colors before this panel changed
			// it, so that unchecking element colors can restore that state.
			m_bGeomShowsElementColors = m_pwSmooth.m_geom.isShowingElementColors();
		}
		// This copies the workshop's initial redraw interval, so the reduce-redraw box can switch
		// between it and 1.
		m_numStepsBetweenUpdate = m_pwSmooth.m_numOfStepBetweenUpdates;
		// The feature-detection inspector must be placed before update and validate, so that it is
		// laid out with the rest of the panel.
		m_sliderPanel.add(m_pwSmooth.m_featureDetect.newInspector("_IP"));

		update(m_pwSmooth);

		// The method choice is selected from the workshop's method value. It is not set by update,
		// so it changes only here and through the user.
		PsPanel.select(m_cMethod, m_pwSmooth.m_method);
		// enable or disable reset button
		if(!PsJavaView.isEnabledWorkshopBackup())	{
			m_bReset.setEnabled(false);
		}
		
		validate();
	}

	/**
	* Inspector and workshop exchange events by "update" calls.
	* The event in which the inspector is interested is marked in the workshop
	* by calling "super.update()". The observer (inspector) receives that
	* update call and checks if the call originates from its target workshop.
	*/
	public boolean update(Object event)	{
		// Without a parent workshop, this only reports the problem and still returns true.
		if(m_pwSmooth==null)	{
			PsDebug
				.notify("missing parent");
			return true;
		}

		// Only updates from the own workshop refresh the fields. Other events go to the
		// superclass.
		if (event == m_pwSmooth) {
			boolean bPrescribed = 	(m_pwSmooth.m_method == PwSmooth.METHOD_ANISO_PRESCRIBED)
								||	(m_pwSmooth.m_method == PwSmooth.METHOD_ISO_PRESCRIBED);
			// The prescribed-relaxation fields are editable only for the two prescribed methods.
			PsPanel.setEnabled(m_pPrescribed, bPrescribed);

			if(m_pwSmooth.m_geom != null)
				PsPanel.setState(m_cShowVertices, m_pwSmooth.m_geom.isShowingVertices());
			PsPanel.setText(m_tStepwidth, String.valueOf(m_pwSmooth.m_stepwidth));
			PsPanel.setText(m_tCurrLoop,  String.valueOf(m_pwSmooth.m_currLoop));
			PsPanel.setText(m_tNumLoops, String.valueOf(m_pwSmooth.m_maxNumLoops));
			PsPanel.setText(m_tPrescNumOfSteps, String.valueOf(m_pwSmooth.m_prescSteps));
			PsPanel.setText(m_tPrescStepWidth, String.valueOf(m_pwSmooth.m_prescStepWidth));
			PsPanel.setText(m_tPrescRecompute, String.valueOf(m_pwSmooth.m_prescRecompute));
			PsPanel.setState(m_cKeepBoundary, m_pwSmooth.m_bKeepBoundary);
			PsPanel.setState(m_cKeepSelected, m_pwSmooth.m_bKeepSelected);
			PsPanel.setState(m_cImplicit, m_pwSmooth.m_bImplicit);
			PsPanel.setState(m_cMassMatrix, m_pwSmooth.m_bUseMassMatrix);
			PsPanel.setState(m_cLumpedMass, m_pwSmooth.m_bUseLumpedMass);
			PsPanel.setState(m_cStepFunc, m_pwSmooth.m_bStepFunc);
			// The box is checked whenever the workshop redraws at any interval other than every
			// step. An interval of 0 or 5 both show as checked.
			PsPanel.setState(m_cReduceRedraw, (m_pwSmooth.m_numOfStepBetweenUpdates != 1));
			PsPanel.setState(m_cVertexColors, m_pwSmooth.m_bShowVertCol);
			PsPanel.setState(m_cElementColors, m_pwSmooth.m_bShowElemCol);

			PsPanel.setState(m_cOnlyRedGreen, m_pwSmooth.m_bUseRedGreen);
			PsPanel.setState(m_cUpdateElementNormals, m_pwSmooth.m_bUpdateElementNormals);
			PsPanel.setState(m_cUpdateVertexNormals, m_pwSmooth.m_bUpdateVertexNormals);
			PsPanel.setState(m_cShowGradient, m_pwSmooth.m_bShowGradient);
			PsPanel.setState(m_cFlip, m_pwSmooth.m_bFlip);

			// update status display
			m_tTime.setText("" + m_pwSmooth.m_time);
			m_tIter.setText("" + m_pwSmooth.m_solverIter);
			m_tErr.setText("" + m_pwSmooth.m_solverErr);

			// This puts the idle label back when a run ends without the button being pressed. The
			// label check skips the reset when the button is already idle.
			if (!m_pwSmooth.m_bRunning && !m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))) {
				// reset label and color of the start button
				m_bSmooth.setLabel(PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
			}

			return true;
		}
		return super.update(event);
	}

	/**
	* Get preferred size of the dialog.
	*/
	public Dimension getDialogSize()	{
		return new Dimension(370, 650);
	}

	/**
	* Give some information of the method.
	*/
	public String getNotice()	{
		return PsConfig.getMessage(54379);
	}

// =====================================================================
// interface implementations
// =====================================================================

	/**
	* Track buttons and react.
	* This is part of the ActionListener interface.
	*/
	public void actionPerformed(ActionEvent ae)	{
		Object ob = ae.getSource();
		if (ob == m_bSmooth)	{
			// The button label holds the run state. The idle label starts a run and shows the
			// running label in red; any other label stops the run and restores the idle look.
			if (m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))) {
				m_bSmooth.setLabel(PsConfig.getMessage(54018));
				m_bSmooth.setBackground(Color.red);
				m_pwSmooth.start();
			} else {
				m_bSmooth.setLabel(PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
				m_pwSmooth.stop();
			}
		} else if (ob == m_bReset) {
			m_pwSmooth.resetVertices();
			// After vertices are reset, colors are recomputed only while vertex colors are shown.
			// The geometry is redrawn in either case.
			if (m_pwSmooth.m_bShowVertCol) {
				m_pwSmooth.updateColors();
			}
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else {
			super.actionPerformed(ae);
		}
	}

	/**
	* Track text fields and react on text entry or deletion.
	* This is part of the TextListener interface.
	*/
	public void textValueChanged(TextEvent te)	{
		Object ob = te.getSource();
		try {
			if(ob == m_tStepwidth)	{
				// Text that Double.valueOf cannot read, such as empty text or a half typed number,
				// is ignored and the workshop field keeps its last parsed value.
				m_pwSmooth.m_stepwidth = Double.valueOf(m_tStepwidth.getText()).doubleValue();
			} else if(ob == m_tNumLoops)	{
				// Integer.parseInt rejects empty text, decimals and values beyond int range; the
				// workshop field is then left unchanged.
				m_pwSmooth.m_maxNumLoops = Integer.parseInt(m_tNumLoops.getText());
			} else if (ob == m_tPrescNumOfSteps) {
				m_pwSmooth.m_prescSteps = Integer.parseInt(m_tPrescNumOfSteps.getText());
			} else if (ob == m_tPrescRecompute) {
				m_pwSmooth.m_prescRecompute = Integer.parseInt(m_tPrescRecompute.getText());
			} else if (ob == m_tPrescStepWidth) {
				m_pwSmooth.m_prescStepWidth = Double.valueOf(m_tPrescStepWidth.getText()).doubleValue();
			}
		} catch (NumberFormatException e) {
			// Incomplete input; keep the previous value until the text can be parsed.
		}
	}

	/**
	* Track check boxes and react on state change.
	* This is part of the ItemListener interface.
	*/
	public void itemStateChanged(ItemEvent ie)	{
		Object ob = ie.getSource();

		if (ob == m_cMethod) {
			int method = m_cMethod.getSelectedIndex();
			// Choice indices 1 and 2 map to method 1, and every other index maps to method 0. This
			// is separate from the feature detection split below, which groups 0,1 against 2,3.
			if (method != 1 && method != 2) {
				m_pwSmooth.m_method = 0;
			} else {
				m_pwSmooth.m_method = 1;
			}

			// disable feature detection for the last two choices, restore it for the first two
			if (method > 1 && m_pwSmooth.m_featureDetect.isEnabled()) {
				m_storeFeatureDetect = m_pwSmooth.m_featureDetect.getValue();
				m_storeFeatureDetectBound = m_pwSmooth.m_featureDetect.getMax();
				// Switching to choice 2 or 3 saves the slider's value and upper bound, widens the
				// bound to Double.MAX_VALUE, pins the value there and disables the slider. The
				// isEnabled guard keeps a later switch between 2 and 3 from overwriting the saved
				// values.
				m_pwSmooth.m_featureDetect.setBounds(m_pwSmooth.m_featureDetect.getMin(), Double.MAX_VALUE);
				m_pwSmooth.m_featureDetect.setValue(Double.MAX_VALUE);
				m_pwSmooth.m_featureDetect.setEnabled(false);
			}
			// Switching back to choice 0 or 1 restores the saved bound before the saved value, so
			// the value is not clamped against the widened range.
			if (method < 2 && !m_pwSmooth.m_featureDetect.isEnabled()) {
				m_pwSmooth.m_featureDetect.setBounds(m_pwSmooth.m_featureDetect.getMin(), m_storeFeatureDetectBound);
				m_pwSmooth.m_featureDetect.setValue(m_storeFeatureDetect);
				m_pwSmooth.m_featureDetect.setEnabled(true);
			}

			// if vertex colors are currently shown, the colors must be updated
			if (m_cVertexColors.getState()) {
				m_pwSmooth.updateColors();
				m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
			}
		} else if(ob == m_cReduceRedraw) {
			if(m_cReduceRedraw.getState()) {
				// Checked restores the interval captured from the workshop in setParent. Unchecked
				// forces a redraw on every step.
				m_pwSmooth.m_numOfStepBetweenUpdates = m_numStepsBetweenUpdate;
			} else {
				m_pwSmooth.m_numOfStepBetweenUpdates = 1;
			}
		} else if (ob == m_cKeepSelected) {
			m_pwSmooth.m_bKeepSelected = m_cKeepSelected.getState();
		} else if (ob == m_cKeepBoundary) {
			if (m_cKeepBoundary.getState()) {
				// Boundary vertices are marked on the geometry before the flag is set, so that the
				// smoother sees a current marking once the flag is on.
				m_pwSmooth.m_geom.markBoundary();
			}
			m_pwSmooth.m_bKeepBoundary = m_cKeepBoundary.getState();
		} else if (ob == m_cStepFunc) {
			m_pwSmooth.m_bStepFunc = m_cStepFunc.getState();
		} else if (ob == m_cImplicit) {
			m_pwSmooth.m_bImplicit = m_cImplicit.getState();
		} else if (ob == m_cMassMatrix) {
			m_pwSmooth.m_bUseMassMatrix = m_cMassMatrix.getState();
			// Lumped mass is only selectable while the mass matrix is in use. Its stored flag is
			// left as it is when the box is disabled.
			m_cLumpedMass.setEnabled(m_pwSmooth.m_bUseMassMatrix);
		} else if (ob == m_cLumpedMass) {
			m_pwSmooth.m_bUseLumpedMass = m_cLumpedMass.getState();
		} else if (ob == m_cVertexColors) {
			m_pwSmooth.m_bShowVertCol = m_cVertexColors.getState();
			m_pwSmooth.updateColors();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cOnlyRedGreen) {
			m_pwSmooth.m_bUseRedGreen = m_cOnlyRedGreen.getState();
			m_pwSmooth.updateColors();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cShowVertices) {
			// This one box controls both vertex coloring and vertex display.
			m_pwSmooth.m_geom.showVertexColors(m_cShowVertices.getState());
			m_pwSmooth.m_geom.showVertices(m_cShowVertices.getState());
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cElementColors) {
			if (m_cElementColors.getState()) {
				// Element colors are taken from the vertices, so vertex colors are switched on and
				// computed first if they are off.
				if(!m_pwSmooth.m_bShowVertCol) {
					// automatically set show vertex colors (if not selected) on set element colors
					m_cVertexColors.setState(true);
					m_pwSmooth.m_bShowVertCol = true;
					m_pwSmooth.updateColors();
				}
				// smoothed element colors shown:
				m_pwSmooth.m_geom.showElementColors(true);
				m_pwSmooth.m_geom.showElementColorFromVertices(true);
				m_pwSmooth.m_geom.showSmoothElementColors(true);
			} else {
				// constant element colors shown:
				m_pwSmooth.m_geom.showElementColors(m_bGeomShowsElementColors);
				m_pwSmooth.m_geom.showElementColorFromVertices(false);
				m_pwSmooth.m_geom.showSmoothElementColors(false);
			}
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cUpdateElementNormals) {
			m_pwSmooth.m_bUpdateElementNormals = m_cUpdateElementNormals.getState();
			m_pwSmooth.m_geom.makeElementNormals();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cUpdateVertexNormals) {
			m_pwSmooth.m_bUpdateVertexNormals = m_cUpdateVertexNormals.getState();
			m_pwSmooth.m_geom.makeVertexNormals();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cShowGradient) {
			m_pwSmooth.m_bShowGradient = m_cShowGradient.getState();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (ob == m_cFlip) {
			m_pwSmooth.m_bFlip = m_cFlip.getState();
		}
		// Every item change, including a source that matches no branch, ends by notifying the
		// workshop with the feature-detection slider as the event.
		m_pwSmooth.update(m_pwSmooth.m_featureDetect);
	}
}
