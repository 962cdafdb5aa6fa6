/*
 * Builds the info panel of the MLS project: a settings section of checkboxes, a color section with
 * an exclusive group of nine coloring schemes, and a button panel. The constructor lays out the
 * widgets, but the project's own parameter panels and the Run MLS button are added only in
 * setParent, which also copies the project's flags into the checkboxes. Before setParent,
 * actionPerformed ignores clicks and update refuses events. After that, checkbox changes write
 * straight into the project's public fields, and buttons call the matching project methods.
 */
package syvaNo.mlsProcedure;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Displays a panel with the settings, coloring options and buttons of the MLS
 * procedure project.
 */
public class PjMlsProcedure_IP extends PjProject_IP
		implements ActionListener, ItemListener
{

	/**
	 * Set by setParent and null until then, which actionPerformed and update check before touching
	 * the project.
	 */
	protected PjMlsProcedure myProject;

	protected PsPanel pImportPanel;

	protected PsPanel pSettings;
	protected PsPanel pColor;

	protected Checkbox cVisualizeHyperplane;
	protected Checkbox cVisualizeApproximation;
	protected Checkbox cMarkedVerticesOnly;
	protected Checkbox cUseGivenRadius;
	protected Checkbox cUseDistanceBasedWeights;
	protected Checkbox cUseNeighborhoodCutoff;
	protected Checkbox cColorFeaturesOriginal;
	protected Checkbox cColorFeaturesProjection;

	/**
	 * Makes the nine scheme checkboxes mutually exclusive; a checkbox's index in cColoring is the
	 * value stored in the project's m_colorScheme.
	 */
	protected CheckboxGroup gColoring;
	protected Checkbox[] cColoring;

	protected PsPanel pButtonPanel;

	protected Button bRecolor;

	protected Button bDetermineRadius;
	protected Button bRunMLS;

	protected Button bSampleCube;
	protected Button bAnatPartition;

	protected Button bMeanSquaredError;
	protected Button bIteratePSigmoidParameters;

	/**
	 * Constructor. Creates the panel with checkboxes and buttons. The buttons
	 * are hooked up to the corresponding methods in our MLS project.
	 */
	public PjMlsProcedure_IP()
	{
		this.addTitle("MLS procedure");

		pImportPanel = new PsPanel();
		pImportPanel.setLayout(new GridLayout(1, 1));
		add(pImportPanel);
		addLine(1);

		pSettings = new PsPanel();
		pSettings.addTitle("Settings");
		// Room for sixteen rows: six checkboxes are added below, and setParent adds eight project
		// info panels and the Run MLS button.
		pSettings.setLayout(new GridLayout(16, 1));

		cVisualizeHyperplane = new Checkbox("Visualize Hyperplane", false);
		cVisualizeHyperplane.addItemListener(this);
		pSettings.add(cVisualizeHyperplane);

		cVisualizeApproximation = new Checkbox("Visualize Approximation", false);
		cVisualizeApproximation.addItemListener(this);
		pSettings.add(cVisualizeApproximation);

		cMarkedVerticesOnly = new Checkbox("Project marked vertices only",
				false);
		cMarkedVerticesOnly.addItemListener(this);
		pSettings.add(cMarkedVerticesOnly);

		cUseGivenRadius = new Checkbox("Use given radius", false);
		cUseGivenRadius.addItemListener(this);
		pSettings.add(cUseGivenRadius);

		cUseDistanceBasedWeights = new Checkbox("Use distance weights", true);
		cUseDistanceBasedWeights.addItemListener(this);
		pSettings.add(cUseDistanceBasedWeights);

		cUseNeighborhoodCutoff = new Checkbox("Use neigh. cutoff", false);
		cUseNeighborhoodCutoff.addItemListener(this);
		pSettings.add(cUseNeighborhoodCutoff);

		add(pSettings);
		addLine(1);

		pColor = new PsPanel();
		pColor.addTitle("Colors");
		// Eight grid rows, of which seven are filled: the row of feature checkboxes, five rows of
		// scheme checkboxes and the recolor button.
		pColor.setLayout(new GridLayout(8, 1));

		// Each such panel is one row showing two checkboxes side by side; the variable is
		// reassigned for every row.
		PsPanel pCheckboxes = new PsPanel(new GridLayout(1, 2));
		cColorFeaturesOriginal = new Checkbox("Color Original", false);
		cColorFeaturesOriginal.addItemListener(this);
		pCheckboxes.add(cColorFeaturesOriginal);

		cColorFeaturesProjection = new Checkbox("Color Projections", false);
		cColorFeaturesProjection.addItemListener(this);
		pCheckboxes.add(cColorFeaturesProjection);
		pColor.add(pCheckboxes);

		gColoring = new CheckboxGroup();
		// The length must match the number of schemes created below, because setParent and
		// itemStateChanged loop over cColoring.length and treat the index as the scheme number.
		cColoring = new Checkbox[9];
		pCheckboxes = new PsPanel(new GridLayout(1, 2));
		cColoring[0] = new Checkbox("Proj. Dist.", gColoring, false);
		cColoring[0].addItemListener(this);
		pCheckboxes.add(cColoring[0]);
		cColoring[1] = new Checkbox("Num. Iter.", gColoring, false);
		cColoring[1].addItemListener(this);
		pCheckboxes.add(cColoring[1]);
		pColor.add(pCheckboxes);

		pCheckboxes = new PsPanel(new GridLayout(1, 2));
		cColoring[2] = new Checkbox("Neigh. Dist.", gColoring, false);
		cColoring[2].addItemListener(this);
		pCheckboxes.add(cColoring[2]);
		cColoring[3] = new Checkbox("MLS Func.", gColoring, false);
		cColoring[3].addItemListener(this);
		pCheckboxes.add(cColoring[3]);
		pColor.add(pCheckboxes);

		pCheckboxes = new PsPanel(new GridLayout(1, 2));
		cColoring[4] = new Checkbox("2 Radii Comp.", gColoring, false);
		cColoring[4].addItemListener(this);
		pCheckboxes.add(cColoring[4]);
		cColoring[5] = new Checkbox("Norm. Var.", gColoring, false);
		cColoring[5].addItemListener(this);
		pCheckboxes.add(cColoring[5]);
		pColor.add(pCheckboxes);

		pCheckboxes = new PsPanel(new GridLayout(1, 2));
		cColoring[6] = new Checkbox("2x Proj. wrt P", gColoring, false);
		cColoring[6].addItemListener(this);
		pCheckboxes.add(cColoring[6]);
		cColoring[7] = new Checkbox("2x Proj. wrt P'", gColoring, false);
		cColoring[7].addItemListener(this);
		pCheckboxes.add(cColoring[7]);
		pColor.add(pCheckboxes);

		pCheckboxes = new PsPanel(new GridLayout(1, 2));
		cColoring[8] = new Checkbox("Max Princ. C.", gColoring, false);
		cColoring[8].addItemListener(this);
		pCheckboxes.add(cColoring[8]);
		pColor.add(pCheckboxes);

		bRecolor = new Button("Recolor Point Set");
		bRecolor.addActionListener(this);
		pColor.add(bRecolor);

		add(pColor);
		addLine(1);

		// Create button panel.
		pButtonPanel = new PsPanel();
		// One row for each of the five buttons added below.
		pButtonPanel.setLayout(new GridLayout(5, 1));
		bDetermineRadius = new Button("Determine Radius");
		bDetermineRadius.addActionListener(this);
		pButtonPanel.add(bDetermineRadius);
		bSampleCube = new Button("Sample Cube");
		bSampleCube.addActionListener(this);
		pButtonPanel.add(bSampleCube);
		bAnatPartition = new Button("Anat Partition");
		bAnatPartition.addActionListener(this);
		pButtonPanel.add(bAnatPartition);
		bMeanSquaredError = new Button("Mean Squared Error");
		bMeanSquaredError.addActionListener(this);
		pButtonPanel.add(bMeanSquaredError);
		bIteratePSigmoidParameters = new Button("Iterate Sigmoid Parameters");
		bIteratePSigmoidParameters.addActionListener(this);
		pButtonPanel.add(bIteratePSigmoidParameters);
		add(pButtonPanel);

		// Init dialog only if this class itself is instantiated.
		if (this.getClass() == PjMlsProcedure_IP.class)
			this.init();
	}

	/**
	 * Only forwards to the base class. The constructor calls it only when this exact class is
	 * instantiated, so a subclass constructor has to call init itself.
	 */
	public void init()
	{
		super.init();
	}

	/**
	 * Establish link to parent which must be a PjMlsProcedure project.
	 */
	public void setParent(PsUpdateIf parent)
	{
		super.setParent(parent);
		// Throws ClassCastException if the parent is not a PjMlsProcedure.
		myProject = (PjMlsProcedure) parent;
		setTitle(myProject.getName());
		// The import panel was given a one-cell grid in the constructor and receives its only
		// component here.
		pImportPanel.add(myProject.m_import.getInfoPanel());

		// Add fields to panels
		pSettings.add(myProject.m_globalRadius.getInfoPanel());
		// The order of these adds is the top-to-bottom order in the settings grid, below the six
		// checkboxes.
		pSettings.add(myProject.m_globalRadius2.getInfoPanel());
		pSettings.add(myProject.m_maxIterations.getInfoPanel());
		pSettings.add(myProject.m_threshold.getInfoPanel());
		pSettings.add(myProject.m_degreeLocal.getInfoPanel());
		pSettings.add(myProject.m_normalWeight_a.getInfoPanel());
		pSettings.add(myProject.m_normalWeight_b.getInfoPanel());
		pSettings.add(myProject.m_neighborhoodCutoffThreshhold.getInfoPanel());

		// Created here rather than in the constructor, so it lands below the project's parameter
		// fields in the settings grid.
		bRunMLS = new Button("Run MLS");
		bRunMLS.addActionListener(this);
		pSettings.add(bRunMLS);

		// Checkbox states are taken from the project. The two feature-coloring checkboxes are not
		// set here and keep their constructor state of false.
		cVisualizeHyperplane.setState(myProject.m_visualizeHyperplane);
		cVisualizeApproximation.setState(myProject.m_visualizeApproximation);
		cMarkedVerticesOnly.setState(myProject.m_markedVerticesOnly);
		cUseGivenRadius.setState(myProject.m_useGivenRadius);
		cUseDistanceBasedWeights.setState(myProject.m_useDistanceBasedWeights);
		cUseNeighborhoodCutoff.setState(myProject.m_useNeighborhoodCutoff);
		// When m_colorScheme is between 0 and 8, exactly one scheme checkbox is selected; for
		// example, 3 selects "MLS Func.". Any other value clears all nine.
		for (int i = 0; i < cColoring.length; ++i)
		{
			if (myProject.m_colorScheme == i)
				cColoring[i].setState(true);
			else
				cColoring[i].setState(false);
		}

	}

	/**
	 * Called by project to indicate that project has changed. Updates GUI
	 * components according to project state.
	 */
	public boolean update(Object event)
	{
		// Without a parent there is no project state to show, so the event is refused with false.
		if (myProject == null)
		{
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}

	/**
	 * Callback for button bar.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Clicks that arrive before setParent are dropped.
		if (myProject == null)
			return;

		Object source = event.getSource();

		// The button always passes the fixed arguments false, 30 and 0.1 to computeRadius; the
		// panel offers no field to change them.
		if (source == bDetermineRadius)
			myProject.computeRadius(false, 30, 0.1);

		// Each source is tested separately; at most one test matches, since every button is a
		// distinct object.
		if (source == bRunMLS)
			myProject.runMLS();

		if (source == bSampleCube)
			myProject.sampleCube();

		if (source == bAnatPartition)
			myProject.anatPartition();

		if (source == bMeanSquaredError)
			myProject.computeMeanSquaredErrors();

		// Checkbox changes only set project fields and never call color, so new coloring options
		// reach the point set through this button.
		if (source == bRecolor)
			myProject.color();

		if (source == bIteratePSigmoidParameters)
			myProject.iterateSigmoidParameters();
	}

	/**
	 * Copies the new state of the changed checkbox into the matching project field; it starts no
	 * computation.
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		Object source = event.getSource();

		if (source == cVisualizeHyperplane)
			myProject.m_visualizeHyperplane = cVisualizeHyperplane.getState();

		if (source == cVisualizeApproximation)
			myProject.m_visualizeApproximation = cVisualizeApproximation
					.getState();

		if (source == cMarkedVerticesOnly)
			myProject.m_markedVerticesOnly = cMarkedVerticesOnly.getState();

		if (source == cUseGivenRadius)
			myProject.m_useGivenRadius = cUseGivenRadius.getState();

		if (source == cUseDistanceBasedWeights)
			myProject.m_useDistanceBasedWeights = cUseDistanceBasedWeights
					.getState();

		if (source == cUseNeighborhoodCutoff)
			myProject.m_useNeighborhoodCutoff = cUseNeighborhoodCutoff
					.getState();

		if (source == cColorFeaturesOriginal)
			myProject.m_colorFeaturesOriginal = cColorFeaturesOriginal
					.getState();

		if (source == cColorFeaturesProjection)
			myProject.m_colorFeaturesProjection = cColorFeaturesProjection
					.getState();

		// For a scheme checkbox, its array index becomes the scheme number; for example, clicking
		// "Norm. Var." at index 5 sets m_colorScheme to 5.
		for (int i = 0; i < cColoring.length; ++i)
		{
			if (source == cColoring[i])
			{
				myProject.m_colorScheme = i;
				break;
			}
		}
	}
}
