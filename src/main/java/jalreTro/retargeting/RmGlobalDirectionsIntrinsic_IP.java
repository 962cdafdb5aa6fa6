/*
 * Builds an AWT panel that shows and edits the settings of an RmGlobalDirectionsIntrinsic module.
 * The constructor lays out choosers, checkboxes and PuDouble inspectors, and setParent stores the
 * module and calls init, which loads slider bounds and current values from it. Edits flow to the
 * module in two ways: itemStateChanged forwards chooser and checkbox changes, and update forwards
 * slider changes. When the module itself is passed to update, every control is refreshed from it.
 * Choice positions are turned into module codes through the two mapping tables, and parent stays
 * null until setParent runs, so init and update depend on it having been called.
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
 * The infopanel for the global directions intrinsic retargeting module
 */

public class RmGlobalDirectionsIntrinsic_IP extends RetargetingModule_IP 
	implements ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Position i is the measureChooser item index and the value is the measure code given to the
	 * module, so the order must match the items added in the constructor; for example index 2,
	 * "Uniform 0-Measure", maps to code 5.
	 */
	protected static final int[]
	measureMapping = {
		 1,	// shape operator values
		 2,	// mean curvatures
		 5,	// uniform 0-measure
		 6,	// uniform 0.5-measure
	};
		
	/**
	 * Position i is the eColorChooser item index and the value is the element color code; for
	 * example index 3, "Impact", maps to code 7, and the order must match the chooser items.
	 */
	protected static final int[]
	eColorMapping = {
			0,	// none	
			1,	// measure values
			4,	// measure effective
			7,	// impact
			10	// scaling
	};

	/**
	 * Linear search of measureMapping; a code that is not in the table, such as 3, throws
	 * IllegalArgumentException, which would abort init or update when they read the module's
	 * measure.
	 */
	protected static int measureToIndex(int measure) {
		for (int i = 0; i < measureMapping.length; i++)
		if (measureMapping [i] == measure)
		return i;
		throw new IllegalArgumentException();
	}

	/**
	 * Only the upper end is checked, so with four entries an index of 4 or more throws
	 * IllegalArgumentException.
	 */
	protected static int indexToMeasure(int index) {
		if (index < measureMapping.length)
			return measureMapping [index];
		throw new IllegalArgumentException();
	}

	/**
	 * Same search as measureToIndex over eColorMapping; for example code 10 returns 4, and an
	 * unlisted code throws.
	 */
	protected static int eColorToIndex(int eColor) {
		for (int i = 0; i < eColorMapping.length; i++)
			if (eColorMapping [i] == eColor)
				return i;
		throw new IllegalArgumentException();
	}

	/**
	 * With five entries, an index of 5 or more throws IllegalArgumentException.
	 */
	protected static int indexToEColor(int index) {
		if (index < eColorMapping.length)
			return eColorMapping [index];
		throw new IllegalArgumentException();
	}

	/**
	 * Typed reference to the module, set in setParent and read by init, update and
	 * itemStateChanged.
	 */
	protected RmGlobalDirectionsIntrinsic
	parent;

	protected Choice
	measureChooser;

	protected Checkbox
	respectOrientation;

	protected Choice
	eColorChooser;
	
	/**
	 * Items X, Y and Z are passed to the module as direction 0, 1 and 2 directly, without a
	 * mapping table.
	 */
	protected Choice
	directionForEColorChooser;
	
	protected Checkbox
	showImportant;
	
	protected Checkbox
	iterative;

	protected Checkbox
	sizeAdaptive;
	
	/**
	 * The X, Y and Z factors correspond to getSizeFactor and setSizeFactor indices 0, 1 and 2 on
	 * the module.
	 */
	protected PuDouble
	sizeFactorX;
	
	protected PuDouble
	sizeFactorY;

	protected PuDouble
	sizeFactorZ;
	
	protected PuDouble
	measureImpact;
	
	protected PuDouble
	distExponent;
	
	protected PuDouble
	distLowerBound;
	
	protected Checkbox
	lowerToZero;
	
	protected PuDouble
	distUpperBound;
	
	/**
	 * The first three rows use two columns, with the label in column 0 and the chooser in column
	 * 1. Every PuDouble is created with this panel as its parent, so its changes come back through
	 * update.
	 */
	public RmGlobalDirectionsIntrinsic_IP() {
		GridBagLayout
		layout = new GridBagLayout();
		setLayout(layout);
		
		GridBagConstraints
		layoutConstraints = new GridBagConstraints();
		layoutConstraints.weightx = 1;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;

		layoutConstraints.gridx = 0;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridx = 0;
		add(new Label("Measure:"), layoutConstraints);
		layoutConstraints.gridx = 1;
		measureChooser = new Choice();
		measureChooser.add("Shape Operator Values");
		measureChooser.add("Mean Curvatures");
		measureChooser.add("Uniform 0-Measure");
		measureChooser.add("Uniform 0.5-Measure");
		measureChooser.addItemListener(this);
		add(measureChooser, layoutConstraints);
		
		layoutConstraints.gridy++;
		layoutConstraints.gridx = 0;
		add(new Label("Element Color:"), layoutConstraints);
		layoutConstraints.gridx = 1;
		eColorChooser = new Choice();
		eColorChooser.add("None");
		eColorChooser.add("Measure Values");
		eColorChooser.add("Measure Effective");
		eColorChooser.add("Impact");
		eColorChooser.add("Scaling");
		eColorChooser.addItemListener(this);
		add(eColorChooser, layoutConstraints);
		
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
		// From here on each checkbox and inspector spans the full row, starting at column 0.
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy++;
		showImportant = new Checkbox("Highlight important elements");
		showImportant.addItemListener(this);
		add(showImportant, layoutConstraints);
		
		layoutConstraints.gridy++;
		respectOrientation = new Checkbox("Respect Orientation");
		respectOrientation.addItemListener(this);
		add(respectOrientation, layoutConstraints);
		
		layoutConstraints.gridy++;
		iterative = new Checkbox("Iterative");
		iterative.addItemListener(this);
		add(iterative, layoutConstraints);
		
		layoutConstraints.gridy++;
		sizeAdaptive = new Checkbox("Size adaptive");
		sizeAdaptive.addItemListener(this);
		add(sizeAdaptive, layoutConstraints);
		
		layoutConstraints.gridy++;
		sizeFactorX = new PuDouble("Size Factor X", this);
		add(sizeFactorX.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		sizeFactorY = new PuDouble("Size Factor Y", this);
		add(sizeFactorY.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		sizeFactorZ = new PuDouble("Size Factor Z", this);
		add(sizeFactorZ.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		measureImpact = new PuDouble("Measure-Impact", this);
		add(measureImpact.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		distExponent = new PuDouble("Dist.-Exponent", this);
		add(distExponent.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		distLowerBound = new PuDouble("Lower bound", this);
		add(distLowerBound.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		lowerToZero = new Checkbox("Set lower values to Zero");
		lowerToZero.addItemListener(this);
		add(lowerToZero, layoutConstraints);

		layoutConstraints.gridy++;
		distUpperBound = new PuDouble("Upper bound(%)", this);
		add(distUpperBound.newInspector("_IP"), layoutConstraints);
		
		validate();
	}

	/**
	 * The cast throws ClassCastException for any other module type. init runs right after the cast
	 * so the controls show the new module's values at once.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		this.parent = (RmGlobalDirectionsIntrinsic)parent;
		init();
	}

	/**
	 * Each slider gets its bounds and step sizes first, then the module's current value as
	 * default, then init. The lower bound is limited to 0.0 to 0.4 and the upper bound to 0.6 to
	 * 1.0, so the two ranges cannot overlap.
	 */
	public void init() {
		super.init();
		setName("Local Directions Scaling InfoPanel");
		measureChooser.select(measureToIndex(parent.getMeasure()));
		eColorChooser.select(eColorToIndex(parent.getEColor()));
		directionForEColorChooser.select(parent.getDirectionForEColor());
		showImportant.setState(parent.isShowImportant());
		respectOrientation.setState(parent.isRespectOrientation());
		iterative.setState(parent.isIterative());
		sizeAdaptive.setState(parent.isSizeAdaptive());
		sizeFactorX.setDefBounds(0., 3, 0.1, 0.1);
		sizeFactorX.setDefValue(parent.getSizeFactor(0));
		sizeFactorX.init();
		sizeFactorY.setDefBounds(0., 3, 0.1, 0.1);
		sizeFactorY.setDefValue(parent.getSizeFactor(1));
		sizeFactorY.init();
		sizeFactorZ.setDefBounds(0., 3, 0.1, 0.1);
		sizeFactorZ.setDefValue(parent.getSizeFactor(2));
		sizeFactorZ.init();
		measureImpact.setDefBounds(0., 1, 0.1, 0.1);
		measureImpact.setDefValue(parent.getMeasureImpact());
		measureImpact.init();
		distExponent.setDefBounds(.5, 3, 0.1, 0.1);
		distExponent.setDefValue(parent.getDistExponent());
		distExponent.init();
		distLowerBound.setDefBounds(0.0, 0.4, 0.01, 0.05);
		distLowerBound.setDefValue(parent.getDistLowerBound());
		distLowerBound.init();
		lowerToZero.setState(parent.isLowerToZero());
		distUpperBound.setDefBounds(0.6, 1.0, 0.01, 0.05);
		distUpperBound.setDefValue(parent.getDistUpperBound());
		distUpperBound.init();
		update(this);
	}
	
	/**
	 * Returns true once it has handled a source. A slider source has its value written to the
	 * matching module setter, and other sources go to the superclass.
	 */
	public boolean update(Object eventSource) {
		
		// A change in the module pushes its state into every control. select and setState are used
		// for the choosers and checkboxes, and setValue for the sliders, while the bounds set in
		// init are kept.
		if (eventSource == this.parent) {
			measureChooser.select(measureToIndex(parent.getMeasure()));
			eColorChooser.select(eColorToIndex(parent.getEColor()));
			directionForEColorChooser.select(parent.getDirectionForEColor());
			showImportant.setState(parent.isShowImportant());
			respectOrientation.setState(parent.isRespectOrientation());
			iterative.setState(parent.isIterative());
			sizeAdaptive.setState(parent.isSizeAdaptive());
			sizeFactorX.setValue(parent.getSizeFactor(0));
			sizeFactorY.setValue(parent.getSizeFactor(1));
			sizeFactorZ.setValue(parent.getSizeFactor(2));
			measureImpact.setValue(parent.getMeasureImpact());
			distExponent.setValue(parent.getDistExponent());
			distLowerBound.setValue(parent.getDistLowerBound());
			lowerToZero.setState(parent.isLowerToZero());
			distUpperBound.setValue(parent.getDistUpperBound());
		}
				
		// The panel itself as source needs no forwarding, so init's update(this) returns here.
		if (eventSource == this)
			return true;
		
		else if (eventSource == sizeFactorX) {
			parent.setSizeFactor(0, sizeFactorX.getValue());
			return true;		
		}
		else if (eventSource == sizeFactorY) {
			parent.setSizeFactor(1, sizeFactorY.getValue());
			return true;		
		}
		else if (eventSource == sizeFactorZ) {
			parent.setSizeFactor(2, sizeFactorZ.getValue());
			return true;		
		}
		else if (eventSource == measureImpact) {
			parent.setMeasureImpact(measureImpact.getValue());
			return true;		
		}
		else if (eventSource == distExponent) {
			parent.setDistExponent(distExponent.getValue());
			return true;		
		}
		else if (eventSource == distLowerBound) {
			parent.setDistLowerBound(distLowerBound.getValue());
			return true;		
		}
		else if (eventSource == distUpperBound) {
			parent.setDistUpperBound(distUpperBound.getValue());
			return true;		
		}
		// Any unmatched source reaches this line, including the module after its refresh above.
		return super.update(eventSource);
	}
	
	/**
	 * Listen to chooser and checkbox changes.
	 */
	public void itemStateChanged(ItemEvent event) {
		// Each chooser or checkbox is matched to one module setter. The measure and color choosers
		// translate their index through the mapping tables, and events from other sources are
		// ignored.
		Object source	= event.getSource();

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
		
	}  // itemStateChanged

	
}
