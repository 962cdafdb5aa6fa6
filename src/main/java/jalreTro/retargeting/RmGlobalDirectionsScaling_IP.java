/*
 * Builds and runs the settings panel for an RmGlobalDirectionsScaling module. The constructor lays
 * out AWT choosers, checkboxes and PuDouble inspectors in a two-column grid. setParent binds the
 * module and then calls init, which loads the module's values into every control. After that, two
 * paths carry edits to the module: itemStateChanged handles choosers and checkboxes, and update
 * handles the numeric PuDouble fields. update also refreshes all controls when the module itself
 * reports a change. The static mapping tables convert between the codes the module stores and
 * chooser positions, so their order must match the order in which the constructor adds chooser
 * items.
 */
package jalreTro.retargeting;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

/**
 * InfoPanel for the RetargetingModule RmGlobalDirectionsScaling
 * 
 */
public class RmGlobalDirectionsScaling_IP extends RetargetingModule_IP implements ItemListener {
	private static final long serialVersionUID = 1L;

	// translate measure-values into indices in the selector
	protected static final int[] measureMapping 	= new int[] { 1, 2, 5, 6 };
	/**
	 * Finds a measure code's position by linear search through measureMapping: measure 5 gives
	 * index 2. A code missing from the table, such as 3, throws IllegalArgumentException, and that
	 * exception propagates out of init or update.
	 */
	protected static int measureToIndex(int measure) {
		for (int i=0; i < measureMapping.length; i++)
			if (measureMapping[i] == measure)
				return i;
		throw new IllegalArgumentException();
	}
	/**
	 * Reverse lookup of measureToIndex: index 3 gives measure 6. Indices at or past the table
	 * length throw IllegalArgumentException.
	 */
	protected static int indexToMeasure(int index) {
		if (index < measureMapping.length)
			return measureMapping[index];
		throw new IllegalArgumentException();
	}
	
	// translate eColor-values into indices in the selector
	protected static final int[] eColorMapping = new int[] { 0, 1, 4, 7, 10 };
	/**
	 * Same linear search for element-color codes: eColor 7 gives index 3. An unlisted code throws
	 * IllegalArgumentException.
	 */
	protected static int eColorToIndex(int eColor) {
		for (int i=0; i < eColorMapping.length; i++)
			if (eColorMapping[i] == eColor)
				return i;
		throw new IllegalArgumentException();
	}
	/**
	 * Reverse lookup of eColorToIndex: index 4 gives eColor 10.
	 */
	protected static int indexToEColor(int index) {
		if (index < eColorMapping.length)
			return eColorMapping[index];
		throw new IllegalArgumentException();
	}


	///////////////////////////////////////////////////////////////////////////
	// Members
	protected RmGlobalDirectionsScaling parent;

	// selectors
	protected Choice measureChooser;
	protected Checkbox respectOrientation;
	protected Choice eColorChooser;
	/**
	 * The position in this chooser is passed to and from the module unmapped, so 0, 1 and 2 stand
	 * for X, Y and Z in the order the items are added.
	 */
	protected Choice directionForEColorChooser;

	// flags
	protected Checkbox showImportant;
	protected Checkbox iterative;
	protected Checkbox sizeAdaptive;

	// numeric elements
	protected PuDouble sizeFactorX, sizeFactorY, sizeFactorZ;
	/**
	 * Each PuDouble is created with this panel as its update target, so changes the user makes to
	 * it come back through update(Object).
	 */
	protected PuDouble measureImpact, distExponent, distLowerBound, distUpperBound;
	protected Checkbox lowerToZero;




	///////////////////////////////////////////////////////////////////////////
	// Construction
	public RmGlobalDirectionsScaling_IP() {
		// setup selectors, checkboxes and display of numeric properties.
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		// A weight of 1 lets the grid columns take up extra horizontal width.
		layoutConstraints.weightx = 1.;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx = 0;

		// Label & chooser on gridy=0
		layoutConstraints.gridwidth = 1;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridx = 0;
		add(new Label("Measure:"), layoutConstraints);

		layoutConstraints.gridx = 1;
		measureChooser = new Choice();
		measureChooser.add("Shape Operator Values"); // 1
		measureChooser.add("Mean Curvatures"); // 2
		measureChooser.add("Uniform 0-Measure"); // 5
		measureChooser.add("Uniform 0.5-Measure"); // 6
		// All choosers and checkboxes register this panel, so their changes arrive in
		// itemStateChanged and are told apart by source there.
		measureChooser.addItemListener(this);
		add(measureChooser, layoutConstraints);

		// Label & chooser on gridy=1
		layoutConstraints.gridy++;
		layoutConstraints.gridx = 0;
		add(new Label("Element Color:"), layoutConstraints);

		layoutConstraints.gridx = 1;
		eColorChooser = new Choice();
		eColorChooser.add("None"); // 0
		eColorChooser.add("Measure Values"); // 1
		eColorChooser.add("Measure Effective"); // 4
		eColorChooser.add("Impact"); // 7
		eColorChooser.add("Scaling"); // 10
		eColorChooser.addItemListener(this);
		add(eColorChooser, layoutConstraints);

		// Label & chooser on gridy=2
		layoutConstraints.gridy++;
		layoutConstraints.gridx = 0;
		add(new Label("Color Dir:"), layoutConstraints);

		layoutConstraints.gridx = 1;
		directionForEColorChooser = new Choice();
		directionForEColorChooser.add("X");
		directionForEColorChooser.add("Y");
		directionForEColorChooser.add("Z");
		directionForEColorChooser.addItemListener(this);
		add(directionForEColorChooser, layoutConstraints);

		// Checkboxes on gridx=0, gridwidth=REMAINDER
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx = 0;

		// Checkboxes on gridy=3,4
		layoutConstraints.gridy++;
		showImportant = new Checkbox("Highlight important elements");
		showImportant.addItemListener(this);
		add(showImportant, layoutConstraints);

		layoutConstraints.gridy++;
		respectOrientation = new Checkbox("Respect Orientation");
		respectOrientation.addItemListener(this);
		add(respectOrientation, layoutConstraints);

		// Checkboxes on gridy=5,6
		layoutConstraints.gridy++;
		iterative = new Checkbox("Iterative");
		iterative.addItemListener(this);
		add(iterative, layoutConstraints);

		layoutConstraints.gridy++;
		sizeAdaptive = new Checkbox("Size adaptive");
		sizeAdaptive.addItemListener(this);
		add(sizeAdaptive, layoutConstraints);

		// Numeric elements on gridy=7,8,9
		layoutConstraints.gridy++;
		// newInspector("_IP") creates the PuDouble's panel, and that panel is what gets added to
		// the grid.
		sizeFactorX = new PuDouble("Size Factor X", this);
		add(sizeFactorX.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		sizeFactorY = new PuDouble("Size Factor Y", this);
		add(sizeFactorY.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		sizeFactorZ = new PuDouble("Size Factor Z", this);
		add(sizeFactorZ.newInspector("_IP"), layoutConstraints);

		// Numeric elements on gridy=10
		layoutConstraints.gridy++;
		measureImpact = new PuDouble("Measure-Impact", this);
		add(measureImpact.newInspector("_IP"), layoutConstraints);

		// Numeric elements on gridy=11
		layoutConstraints.gridy++;
		distExponent = new PuDouble("Dist.-Exponent", this);
		add(distExponent.newInspector("_IP"), layoutConstraints);

		// Numeric elements on gridy=12
		layoutConstraints.gridy++;
		distLowerBound = new PuDouble("Lower bound", this);
		add(distLowerBound.newInspector("_IP"), layoutConstraints);

		// Checkbox on gridy=13
		layoutConstraints.gridy++;
		lowerToZero = new Checkbox("Set lower values to Zero");
		lowerToZero.addItemListener(this);
		add(lowerToZero, layoutConstraints);

		// Numeric elements on gridy=14
		layoutConstraints.gridy++;
		distUpperBound = new PuDouble("Upper bound(%)", this);
		add(distUpperBound.newInspector("_IP"), layoutConstraints);

		validate();
	}

	/**
	 * The cast throws ClassCastException for any other module type. init runs only after the field
	 * is assigned, because every control reads its value from parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		this.parent = (RmGlobalDirectionsScaling) parent;
		init();
	}

	public void init() {
		super.init();
		setName("Local Directions Scaling InfoPanel");

		// initialize gui elements
		measureChooser.select(measureToIndex(parent.getMeasure()));
		eColorChooser.select(eColorToIndex(parent.getEColor()));
		directionForEColorChooser.select(parent.getDirectionForEColor());

		showImportant.setState(parent.isShowImportant());
		respectOrientation.setState(parent.isRespectOrientation());
		iterative.setState(parent.isIterative());
		sizeAdaptive.setState(parent.isSizeAdaptive());

		// The default bounds are set before the value and before init, so init applies both. With
		// the bounds given below, the lower-bound range of 0 to 0.4 and the upper-bound range of
		// 0.6 to 1 do not overlap.
		sizeFactorX.setDefBounds(0, 3, 0.1, 0.1);
		sizeFactorX.setDefValue(parent.getSizeFactor(0));
		sizeFactorX.init();

		sizeFactorY.setDefBounds(0, 3, .1, .1);
		sizeFactorY.setDefValue(parent.getSizeFactor(1));
		sizeFactorY.init();

		sizeFactorZ.setDefBounds(0, 3, .1, .1);
		sizeFactorZ.setDefValue(parent.getSizeFactor(2));
		sizeFactorZ.init();

		measureImpact.setDefBounds(0, 1, .1, .1);
		measureImpact.setDefValue(parent.getMeasureImpact());
		measureImpact.init();

		distExponent.setDefBounds(.5, 3, .1, .1);
		distExponent.setDefValue(parent.getDistExponent());
		distExponent.init();

		distLowerBound.setDefBounds(0, .4, .01, 0.05);
		distLowerBound.setDefValue(parent.getDistLowerBound());
		distLowerBound.init();

		lowerToZero.setState(parent.isLowerToZero());

		distUpperBound.setDefBounds(0.6, 1., 0.01, 0.05);
		distUpperBound.setDefValue(parent.getDistUpperBound());
		distUpperBound.init();

		// Because this is not parent, update(this) skips the refresh block and returns true at the
		// self check.
		update(this);
	}

	/**
	 * Handles three kinds of event. If the module itself changed, all controls are reloaded. A
	 * self event stops here. An event from a PuDouble writes that value to the matching module
	 * setter. Anything else goes to the superclass.
	 */
	public boolean update(Object event) {
		// After the refresh, control falls through. parent matches none of the checks that follow,
		// so this event also reaches super.update.
		if (event == parent) {
			measureChooser.select(measureToIndex(parent.getMeasure()));
			eColorChooser.select(eColorToIndex(parent.getEColor()));
			directionForEColorChooser.select(parent.getDirectionForEColor());

			showImportant.setState(parent.isShowImportant());
			respectOrientation.setState(parent.isRespectOrientation());
			iterative.setState(parent.isIterative());
			sizeAdaptive.setState(parent.isSizeAdaptive());

			// Indices 0, 1 and 2 address the X, Y and Z size factors. The same indices are used in
			// the setters below.
			sizeFactorX.setValue(parent.getSizeFactor(0));
			sizeFactorY.setValue(parent.getSizeFactor(1));
			sizeFactorZ.setValue(parent.getSizeFactor(2));

			measureImpact.setValue(parent.getMeasureImpact());
			distExponent.setValue(parent.getDistExponent());
			distLowerBound.setValue(parent.getDistLowerBound());
			lowerToZero.setState(parent.isLowerToZero());
			distUpperBound.setValue(parent.getDistUpperBound());
		}
		// Returns true without calling super, which keeps init's call from going further.
		if (event == this)
			return true;
		// Each numeric field pushes only its own value. For example, editing Size Factor Y calls
		// setSizeFactor(1, value).
		if (event == sizeFactorX) {
			parent.setSizeFactor(0, sizeFactorX.getValue());
			return true;
		} else if (event == sizeFactorY) {
			parent.setSizeFactor(1, sizeFactorY.getValue());
			return true;
		} else if (event == sizeFactorZ) {
			parent.setSizeFactor(2, sizeFactorZ.getValue());
			return true;
		} else if (event == measureImpact) {
			parent.setMeasureImpact(measureImpact.getValue());
			return true;
		} else if (event == distExponent) {
			parent.setDistExponent(distExponent.getValue());
			return true;
		} else if (event == distLowerBound) {
			parent.setDistLowerBound(distLowerBound.getValue());
			return true;
		} else if (event == distUpperBound) {
			parent.setDistUpperBound(distUpperBound.getValue());
			return true;
		}

		// Events that match none of the checks above, including the module refresh, go to the base
		// panel.
		return super.update(event);
	}


	///////////////////////////////////////////////////////////////////////////
	// event handling

	public void itemStateChanged(ItemEvent event) {
		// The source is compared by identity against each control. Chooser positions are converted
		// back to module codes: choosing "Impact", at index 3, sets eColor 7. A source that
		// matches no branch is ignored.
		Object source = event.getSource();
		if (source == measureChooser)
			parent.setMeasure(indexToMeasure(measureChooser.getSelectedIndex()));
		else if (source == eColorChooser)
			parent.setEColor(indexToEColor(eColorChooser.getSelectedIndex()));
		else if (source == directionForEColorChooser)
			parent.setDirectionForEColor(directionForEColorChooser.getSelectedIndex());
		else if (source == showImportant)
			parent.setShowImportant(showImportant.getState());
		else if (source == respectOrientation)
			parent.setRespectOrientation(respectOrientation.getState());
		else if (source == iterative)
			parent.setIterative(iterative.getState());
		else if (source == sizeAdaptive)
			parent.setSizeAdaptive(sizeAdaptive.getState());
		else if (source == lowerToZero)
			parent.setLowerToZero(lowerToZero.getState());
	}
}
