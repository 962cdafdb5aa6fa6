/*
 * Builds the control panel for the polynomial project: an explanation text, an editable expression
 * field, a list of example expressions, a winding-number label, and "Shape" and "Display" tabs.
 * User edits flow one way: the field or list sets the expression on the parent's m_function, then
 * calls the parent's update with that function. Changes flow back through update(), which
 * refreshes the winding-number label, the expression text after zeros change, and the enabled
 * state of the segment color button. setParent must run before the tabs exist, because building
 * them reads parameters of the parent project.
 */
package garleTra;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

/**
 * User interface class for project PjFundamentalsatz.
 */
public class PjFundamentalsatz_IP  extends PjProject_IP
	implements ItemListener, ActionListener {

	/**
	 * Parent PjFundamentalsatz computing all the stuff.
	 */
	protected PjFundamentalsatz m_pjFundamentalsatz;

	/**
	 * Background of the expression field.
	 */
	private final static Color LIGHT_BLUE = new Color(220, 235, 255);


	protected PsMultiLineLabel m_pExplainTxt;
	protected TextField m_tfFunctionDefinition;
	protected java.awt.List m_lExamples;
	protected Label m_labWindingNumber;
	protected Button m_bConfigSegmentColor;
	/**
	 * Opens the color dialog of the parent's m_polygonColor, despite its "Circle" name.
	 */
	protected Button m_bConfigCircleColor;


	/**
	 * Display-mode radio buttons, created in createDisplay, so they stay null until setParent has
	 * run.
	 */
	private Checkbox m_cModeFlat;
	private Checkbox m_cModePerspective;

	/**
	 * Shape radio buttons, created in createShape during setParent.
	 */
	private Checkbox m_cCircle;
	private Checkbox m_cSquare;
	private Checkbox m_cNgon;


	/**
	 * Constructor creating the explanation text, the polynomial input,
	 * the list of examples and the winding number display.
	 */
	public PjFundamentalsatz_IP() {
		super();
		// init runs here only when the runtime class is exactly this one; an instance of a
		// subclass skips this call.
		if (this.getClass() == PjFundamentalsatz_IP.class) {
			init();
		}

		m_pExplainTxt = new PsMultiLineLabel(
			PsConfig.getMessage(
				true,
				88000,
				"Applet visualizing transformations induced by complex polynomials."
					+ " When computation of zeros is enabled, you can interactively add,"
					+ " remove and move the zeros determining a polynomial."
					+ "\n Press and click in left hand window: "
					+ "\n\t'a' to add new polynomial zeros,"
					+ "\n\t'p' to pick a zero and move it,"
					+ "\n\t'm' to mark one or more zeros and Method -> Delete -> Remove Marked Vertices, to delete them."
					+ "\n"));

		add(m_pExplainTxt, BorderLayout.NORTH);

		m_tfFunctionDefinition = new TextField("z");
		m_tfFunctionDefinition.setBackground(LIGHT_BLUE);
		m_tfFunctionDefinition.addActionListener(this);

		m_bConfigSegmentColor = new Button("Segment Color");
		m_bConfigSegmentColor.addActionListener(this);
		// Starts disabled; update() later enables it to match the state of the parent's
		// m_showFilledSegements.
		m_bConfigSegmentColor.setEnabled(false);

		m_bConfigCircleColor = new Button("Polygon Color");
		m_bConfigCircleColor.addActionListener(this);

		m_labWindingNumber = new Label("");

		m_lExamples = new java.awt.List();
		// Items follow EXAMPLE_FUNCTIONS in order, so the last list index is always the "Random"
		// entry that itemStateChanged treats specially.
		for (int i = 0; i < EXAMPLE_FUNCTIONS.length; i++) {
			m_lExamples.add(EXAMPLE_FUNCTIONS[i]);
		}
		// Index 0 is "z", which matches the initial text of the expression field.
		m_lExamples.select(0);//the first item
		m_lExamples.addItemListener(this);

		PsPanel pFunction = new PsPanel();
		pFunction.addTitle("Polynomial");
		pFunction.add(m_tfFunctionDefinition);

		add(pFunction);

		PsPanel pExamples = new PsPanel();
		pExamples.addTitle("Examples");
		pExamples.add(m_lExamples);

		add(pExamples);

		PsPanel pWindingInfoZero = new PsPanel(new GridLayout(1, 2));
		pWindingInfoZero.add(new Label("Winding number at zero:"));
		pWindingInfoZero.add(m_labWindingNumber);
		add(pWindingInfoZero);

	}

	@Override
	public void init() {
		super.init();
	}
	@Override
	public void setParent(PsUpdateIf parent) {
		// Set parent project.
		super.setParent(parent);
		// The parent must be a PjFundamentalsatz, or this cast throws ClassCastException.
		m_pjFundamentalsatz = (PjFundamentalsatz) parent;
		m_pjFundamentalsatz.m_showFilledSegements.addUpdateListener(this);

		// The tabs are built here rather than in the constructor, because createShape and
		// createDisplay read m_numOfNgonCorners, m_radius and other fields of the parent.
		PsTabPanel tabPanel = new PsTabPanel();
		tabPanel.addPanel("Shape", createShape());
		tabPanel.addPanel("Display", createDisplay());
		add(tabPanel);

		m_pjFundamentalsatz.m_WindingNumber.addUpdateListener(this);

		m_pjFundamentalsatz.m_polyZerosPS.addUpdateListener(this);
		validate();
	}

	@Override
	public boolean update(Object event) {		
		// Events are matched by identity against the parent's parameters, and each handled case
		// returns true; anything else goes to the superclass.
		if (this.m_pjFundamentalsatz.m_WindingNumber == event) {
			int wnZero = m_pjFundamentalsatz.m_WindingNumber.getValue();
			this.m_labWindingNumber.setText(Integer.toString(wnZero));
			return true;
		} else if (this.m_pjFundamentalsatz == event) {
			return true;
		} else if (this.m_pjFundamentalsatz.m_polyZerosPS == event) {
			// After the zeros point set changes, the field shows the expression currently held by
			// the parent's function.
			String expression = m_pjFundamentalsatz.m_function.getExpression();
			m_tfFunctionDefinition.setText(expression);
			return true;
		} else if (this.m_pjFundamentalsatz.m_showFilledSegements == event) {
			m_bConfigSegmentColor.setEnabled(m_pjFundamentalsatz
					.m_showFilledSegements.getState());
			return true;
		}

		return super.update(event);
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_lExamples) {
			// user selected new function in List
			String expr;
			// With the ten examples, index 9 equals getItemCount() - 1 and selects the random
			// case; indices 0 to 8 use the item text as the expression.
			if (m_lExamples.getSelectedIndex() == (m_lExamples.getItemCount() - 1)) {
				/*
				 * we select the last item which means we want RANDOM
				 * polynomial
				 */

				// but we want to see the expressions as well...
				expr = PuPolygonUtil.generateRandomPolynomialString(5, 9);
				// The random string is set first, because integrate() works on the parent's
				// function; its result then replaces the expression and is shown in the field.
				m_pjFundamentalsatz.m_function.setExpression(expr);
				expr = m_pjFundamentalsatz.integrate();
				m_pjFundamentalsatz.m_function.setExpression(expr);
			} else {
				// the item name is a String which is executable
				expr = m_lExamples.getSelectedItem();
				m_pjFundamentalsatz.m_function.setExpression(expr);
			}
			m_tfFunctionDefinition.setText(expr);
			// Hands the new expression to the parent, which recomputes from m_function.
			m_pjFundamentalsatz
					.update(m_pjFundamentalsatz.m_function);
		} else if (source == m_cModeFlat) {
			// Mode 0 is flat, mode 1 perspective, following the two radio buttons.
			m_pjFundamentalsatz.setMode(0);
		} else if (source == m_cModePerspective) {
			m_pjFundamentalsatz.setMode(1);
		} else if (source == m_cCircle) {
			m_pjFundamentalsatz
					.setShape(0);
			// The corner-count widget is enabled only while N-gon (shape 2) is selected; circle
			// (0) and square (1) disable it.
			m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel().setEnabled(
					false);
		} else if (source == m_cSquare) {
			m_pjFundamentalsatz
					.setShape(1);
			m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel().setEnabled(
					false);
		} else if (source == m_cNgon) {
			m_pjFundamentalsatz
					.setShape(2);
			// enable number of corners of circle widget
			m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel().setEnabled(
					true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_tfFunctionDefinition) {
			// the user has changed the function

			String expr = m_tfFunctionDefinition.getText();
			// The typed text is passed on unchecked; the parent's function receives it as is.
			m_pjFundamentalsatz.m_function.setExpression(expr);
			m_pjFundamentalsatz
					.update(m_pjFundamentalsatz.m_function);
			// deselect any item in the list
			m_lExamples.deselect(m_lExamples.getSelectedIndex());
		} else if (source == m_bConfigSegmentColor) {
			// the color config dialog is shown

			PsPanel infoPanel;

			infoPanel = m_pjFundamentalsatz.m_segmentColor.getInfoPanel();
			// Without an info panel, no dialog opens and only a warning is logged.
			if (infoPanel == null) {
				PsDebug
						.warning("Could not open config panel for color scheme");
				return;
			}

			// Each click builds a new dialog around the same info panel.
			createDlgPopup(infoPanel);

		} else if (source == m_bConfigCircleColor) {
			// the color config dialog is shown

			PsPanel infoPanel;

			infoPanel = m_pjFundamentalsatz.m_polygonColor.getInfoPanel();
			if (infoPanel == null) {
				PsDebug
						.warning("Could not open config panel for color scheme");
				return;
			}
			createDlgPopup(infoPanel);

		}
	}

	private void createDlgPopup(PsPanel infoPanel) {

		// Attached to the frame from PsConfig, with the false flag passed to PsDialog.
		PsDialog dlgConfig = new PsDialog(PsConfig.getFrame(), false);
		dlgConfig.add(infoPanel);
		Panel pButtons = dlgConfig
				.getBottomButtons(5);
		dlgConfig.add(pButtons, BorderLayout.SOUTH);

		// Sets this panel as the dialog's parent before packing and showing it.
		dlgConfig.setParent(this);
		dlgConfig.pack();

		dlgConfig.setVisible(true);
	}
	
	private PsPanel createShape(){
		PsPanel pShape = new PsPanel();

		
		CheckboxGroup cbgShapes = new CheckboxGroup();
		// The three shape buttons share one group, so only one can be selected; Circle starts
		// selected, matching the disabled corner widget.
		m_cCircle = new Checkbox("Circle", true, cbgShapes);
		m_cCircle.addItemListener(this);
		m_cSquare = new Checkbox("Square", false, cbgShapes);
		m_cSquare.addItemListener(this);
		m_cNgon = new Checkbox("N-gon", false, cbgShapes);
		m_cNgon.addItemListener(this);

		pShape.add(m_cCircle);
		pShape.add(m_cSquare);

		final Panel pNgon = new Panel(new GridLayout(2, 1));
		pNgon.add(m_cNgon);
		// Switch off number of corners widget until N-gon is selected
		PsPanel pNgonIP = m_pjFundamentalsatz.m_numOfNgonCorners
				.getInfoPanel();
		pNgonIP.setEnabled(false);
		pNgon.add(pNgonIP);
		pShape.add(pNgon);
		
		// Separator lines around the radius control.
		pShape.addLine(1);
		
		pShape.add(m_pjFundamentalsatz.m_radius.getInfoPanel());
		
		pShape.addLine(1);
		
		return pShape;
	}

	private PsPanel createDisplay(){
		PsPanel pDisplay = new PsPanel();
		
		PsPanel pFeatures = new PsPanel();
		pFeatures.addTitle("Features");
		pFeatures.add(m_pjFundamentalsatz.m_enableZeros.getInfoPanel());
		pFeatures.add(m_pjFundamentalsatz.m_showCovering.getInfoPanel());
		pDisplay.add(pFeatures);
		
		PsPanel pMode = new PsPanel(new GridLayout(3, 1));
		pMode.addTitle("Set Display Mode");
		CheckboxGroup cbgModes = new CheckboxGroup();
		m_cModeFlat = new Checkbox("Flat", true, cbgModes);
		m_cModeFlat.addItemListener(this);
		m_cModePerspective = new Checkbox("Perspective", false, cbgModes);
		m_cModePerspective.addItemListener(this);

		pMode.add(m_cModeFlat);
		pMode.add(m_cModePerspective);
		pDisplay.add(pMode);

		PsPanel pBackground = new PsPanel();
		pBackground.addTitle("Fill Segments");
		Panel panel = new Panel(new GridLayout(1, 2));
		// The inspector sits beside the segment color button, whose enabled state follows this
		// checkbox through update().
		panel.add(m_pjFundamentalsatz.m_showFilledSegements.newInspector("_IP"));
		panel.add(m_bConfigSegmentColor);
		pBackground.add(panel);

		pDisplay.add(pBackground);
		
		PsPanel pColors = new PsPanel();
		pColors.addTitle("Color Settings");
		PsPanel pCB = new PsPanel(new GridLayout(1, 2));
		pCB.add(m_bConfigCircleColor);
		pColors.add(pCB);

		
		pDisplay.add(pColors);
	
		return pDisplay;
	}

	/**
	 * Order matters: "Random" must stay last, because itemStateChanged detects it by position
	 * rather than by text.
	 */
	private final static String[] EXAMPLE_FUNCTIONS = {
			"z",
			"z^2",
			"z^3+2*z^2-4",
			"z^5+z",
			"5*z^10+3*z^9+2*z^7+3*z^6+2*z^3+3*z^2",
			"2*z^10+6*z^2+6*z^1",
			"9*z^10+8*z^1",
			"2*z^10+5*z^6+2*z^3+9*z^2",
			"5*z^10+4*z^7+3*z^4+8*z^1",
			"Random",
	};
}
