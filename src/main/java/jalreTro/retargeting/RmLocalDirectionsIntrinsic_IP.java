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
 * InfoPanel for RmLocalDirectionsIntrinsic.
 */

public class RmLocalDirectionsIntrinsic_IP
	extends RetargetingModule_IP
	implements ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Map between the local basis and their corresponding indices in the Choice
	 */
	protected static final int[] localBasisMapping = {
			1
	};
	/**
	 * Map between the directions and their corresponding indices in the Choice
	 */
	protected static final int[] directionsMapping = {
			2, 3
	};
	/**
	 * Map between the measures and their corresponding indices in the Choice
	 */
	protected static final int[] measureMapping = {
			3, 4,
			2, 5, 6
	};
	/**
	 * Map between the element colors and their corresponding indices in the
	 * Choice
	 */
	protected static final int[] eColorMapping;
	static {
		// Here each index equals its color value, so the table is the identity. The lookups still
		// go through it, so reordering the Choice only requires editing this table.
		eColorMapping = new int[5];
		eColorMapping[0] = 0;
		eColorMapping[1] = 1;
		eColorMapping[2] = 2;
		eColorMapping[3] = 3;
		eColorMapping[4] = 4;
	}

	/**
	 * Converts a local basis to its corresponding index in the Choice
	 */
	protected static int basisToIndex(int basis) {
		// Each value must appear in the table. Otherwise init() and update(parent) throw, and the
		// panel cannot show that module state.
		for(int i = 0; i < localBasisMapping.length; ++i)
			if(localBasisMapping[i] == basis)
				return i;
		throw new IllegalArgumentException();
	}

	/**
	 * Converts an index in the Choice to its corresponding local basis.
	 */
	protected static int indexToBasis(int index) {
		// Indexes at or past the table length are rejected with IllegalArgumentException.
		if(index < localBasisMapping.length)
			return localBasisMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * Converts a direction to its corresponding index in the Choice
	 */
	protected static int directionsToIndex(int directions) {
		for(int i = 0; i < directionsMapping.length; i++)
			if(directionsMapping[i] == directions)
				return i;
		throw new IllegalArgumentException();
	}

	/**
	 * Converts an index in the Choice to its corresponding direction.
	 */
	protected static int indexToDirections(int index) {
		if(index < directionsMapping.length)
			return directionsMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * Converts a measure to its corresponding index in the Choice
	 */
	protected static int measureToIndex(int measure) {
		for(int i = 0; i < measureMapping.length; i++)
			if(measureMapping[i] == measure)
				return i;
		throw new IllegalArgumentException();
	}

	/**
	 * Converts an index in the Choice to its corresponding measure.
	 */
	protected static int indexToMeasure(int index) {
		if(index < measureMapping.length)
			return measureMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * Converts an element color to its corresponding index in the Choice
	 */
	protected static int eColorToIndex(int eColor) {
		for(int i = 0; i < eColorMapping.length; i++)
			if(eColorMapping[i] == eColor)
				return i;
		throw new IllegalArgumentException();
	}

	/**
	 * Converts an index in the Choice to its corresponding element color.
	 */
	protected static int indexToEColor(int index) {
		if(index < eColorMapping.length)
			return eColorMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * The module this panel inspects.
	 */
	protected RmLocalDirectionsIntrinsic parent;
	/**
	 * Chooser for the local Basis
	 */
	protected Choice localBasisChooser;
	/**
	 * Check box to indicate whether the principal curvatures and directions
	 * shall be used, independent of their use as local basis.
	 */
	protected Checkbox usePCs;
	/**
	 * Check box to indicate whether a second direction shall be used.
	 */
	protected Checkbox useSecondDirection;
	/**
	 * Chooser for the first direction
	 */
	protected Choice directions0Chooser;
	/**
	 * Chooser for the second direction
	 */
	protected Choice directions1Chooser;
	/**
	 * Chooser for the first measure
	 */
	protected Choice measure0Chooser;
	/**
	 * Chooser for the second measure
	 */
	protected Choice measure1Chooser;
	/**
	 * Chooser for the element color
	 */
	protected Choice eColorChooser;
	/**
	 * Checkbox to indicate whether the element colors shall be
	 * created from the second direction.
	 */
	protected Checkbox showDir1Values;
	/**
	 * Checkbox to indicate whether important elements shall be highlighted.
	 */
	protected Checkbox showImportant;
	/**
	 * Checkbox to indicate whether the first direction shall be shown.
	 */
	protected Checkbox showDir0;
	/**
	 * Checkbox to indicate whether the second direction shall be shown.
	 */
	protected Checkbox showDir1;
	/**
	 * Checkbox to indicate whether a size adaptive view shall be used.
	 */
	protected Checkbox sizeAdaptive;
	/**
	 * The size factor (scaling of directions).
	 */
	protected PuDouble sizeFactor;
	/**
	 * The impact of the measure onto the size in size adaptive mode.
	 */
	protected PuDouble measureImpact;
	/**
	 * The exponent used in the distribution of the scaling
	 * factors in the interval [distLowerBound,distUpperBound].
	 */
	protected PuDouble distExponent;
	/**
	 * Lower bound for the size adaptive view.
	 */
	protected PuDouble distLowerBound;
	/**
	 * Checkbox to indicate that values below distLowerBound shall be mapped
	 * to zero.
	 */
	protected Checkbox lowerToZero;
	/**
	 * Upper bound for the size adaptive view.
	 */
	protected PuDouble distUpperBound;

	/**
	 * Standard constructor to create a particular widget.
	 */
	public RmLocalDirectionsIntrinsic_IP() {
		// Widgets are placed row by row. gridy starts at GridBagConstraints.RELATIVE (-1), so the
		// first gridy++ puts the first widget in row 0. Full-width rows use gridwidth REMAINDER at
		// gridx 0. Label and chooser pairs use gridwidth 1, with the label in column 0 and the
		// chooser in column 1.
		GridBagLayout layout	= new GridBagLayout();
		setLayout(layout);
		GridBagConstraints layoutConstraints= new GridBagConstraints();
		layoutConstraints.weightx= 1.0f;
		// Usage activation check box
		layoutConstraints.gridwidth		= GridBagConstraints.REMAINDER;
		layoutConstraints.gridx			= 0;
		layoutConstraints.gridwidth		= GridBagConstraints.REMAINDER;
		layoutConstraints.gridx			= 0;
		layoutConstraints.gridy++;
		usePCs	= new Checkbox("Principal Curvatures for Basis, Values & Directions");
		usePCs.addItemListener(this);
		add(usePCs, layoutConstraints);
		// local basis chooser
		layoutConstraints.gridwidth= 1;
		layoutConstraints.gridy++;
		layoutConstraints.gridx= 0;
		add(new Label("Local Basis:"), layoutConstraints);
		layoutConstraints.gridx			= 1;
		localBasisChooser	= new Choice();
		localBasisChooser.add("Principal Curvatures");
		localBasisChooser.addItemListener(this);
		add(localBasisChooser, layoutConstraints);
		// use second direction toggle
		layoutConstraints.gridwidth		= GridBagConstraints.REMAINDER;
		layoutConstraints.gridx			= 0;
		layoutConstraints.gridy++;
		useSecondDirection	= new Checkbox("Use second direction");
		useSecondDirection.addItemListener(this);
		add(useSecondDirection, layoutConstraints);
		// first directions chooser
		layoutConstraints.gridwidth		= 1;
		layoutConstraints.gridy++;
		layoutConstraints.gridx			= 0;
		add(new Label("Local Directions 1:"), layoutConstraints);
		layoutConstraints.gridx			= 1;
		directions0Chooser	= new Choice();
		directions0Chooser.add("Larger Principal Curv.");
		directions0Chooser.add("Smaller Principal Curv.");
		directions0Chooser.addItemListener(this);
		add(directions0Chooser, layoutConstraints);
		// second directions chooser
		layoutConstraints.gridy++;
		layoutConstraints.gridx			= 0;
		add(new Label("Local Directions 2:"), layoutConstraints);
		layoutConstraints.gridx			= 1;
		directions1Chooser	= new Choice();
		directions1Chooser.add("Larger Principal Curv.");
		directions1Chooser.add("Smaller Principal Curv.");
		directions1Chooser.addItemListener(this);
		add(directions1Chooser, layoutConstraints);
		// first measure chooser
		layoutConstraints.gridy++;
		layoutConstraints.gridx			= 0;
		add(new Label("Measure Dir1:"), layoutConstraints);
		layoutConstraints.gridx			= 1;
		measure0Chooser	= new Choice();
		measure0Chooser.add("Larger Principal Curv.");
		measure0Chooser.add("Smaller Principal Curv.");
		measure0Chooser.add("Mean Curvatures");
		measure0Chooser.add("Uniform 0-Measure");
		measure0Chooser.add("Uniform 0.5-Measure");
		measure0Chooser.addItemListener(this);
		add(measure0Chooser, layoutConstraints);
		// second measure chooser
		layoutConstraints.gridy++;
		layoutConstraints.gridx			= 0;
		add(new Label("Measure Dir2:"), layoutConstraints);
		layoutConstraints.gridx			= 1;
		measure1Chooser	= new Choice();
		measure1Chooser.add("Larger Principal Curv.");
		measure1Chooser.add("Smaller Principal Curv.");
		measure1Chooser.add("Mean Curvatures");
		measure1Chooser.add("Uniform 0-Measure");
		measure1Chooser.add("Uniform 0.5-Measure");
		measure1Chooser.addItemListener(this);
		add(measure1Chooser, layoutConstraints);
		// element color chooser
		layoutConstraints.gridy++;
		layoutConstraints.gridx			= 0;
		add(new Label("Element Color:"), layoutConstraints);
		layoutConstraints.gridx			= 1;
		eColorChooser	= new Choice();
		eColorChooser.add("None");
		eColorChooser.add("Measure Values");
		eColorChooser.add("Measure Effective");
		eColorChooser.add("Impact");
		eColorChooser.add("Scaling");
		eColorChooser.addItemListener(this);
		add(eColorChooser, layoutConstraints);
		// Direction To Element Color Chooser
		layoutConstraints.gridwidth		= GridBagConstraints.REMAINDER;
		layoutConstraints.gridx			= 0;
		layoutConstraints.gridy++;
		showDir1Values	= new Checkbox("Make Element Colors from 2nd directions");
		showDir1Values.addItemListener(this);
		add(showDir1Values, layoutConstraints);
		// Show important toggle
		layoutConstraints.gridy++;
		showImportant	= new Checkbox("Highlight important elements");
		showImportant.addItemListener(this);
		add(showImportant, layoutConstraints);
		// Show directions
		layoutConstraints.gridy++;
		showDir0	= new Checkbox("Show 1st directions");
		showDir0.addItemListener(this);
		add(showDir0, layoutConstraints);
		layoutConstraints.gridy++;
		showDir1	= new Checkbox("Show 2nd directions");
		showDir1.addItemListener(this);
		add(showDir1, layoutConstraints);
		// size adaptive toggle
		layoutConstraints.gridy++;
		sizeAdaptive	= new Checkbox("Size adaptive");
		sizeAdaptive.addItemListener(this);
		add(sizeAdaptive, layoutConstraints);
		// size factor
		layoutConstraints.gridy++;
		// The panel is passed as the parent, so edits to this value arrive in update() with the
		// PuDouble as event source.
		sizeFactor= new PuDouble("Size Factor", this);
		add(sizeFactor.newInspector("_IP"), layoutConstraints);
		// measure impact
		layoutConstraints.gridy++;
		measureImpact= new PuDouble("Measure-Impact", this);
		add(measureImpact.newInspector("_IP"), layoutConstraints);
		// distribution exponent
		layoutConstraints.gridy++;
		distExponent= new PuDouble("Dist.-Exponent", this);
		add(distExponent.newInspector("_IP"), layoutConstraints);
		// lower bound
		layoutConstraints.gridy++;
		distLowerBound= new PuDouble("Lower bound", this);
		add(distLowerBound.newInspector("_IP"), layoutConstraints);
		// lower values to 0-toggle
		layoutConstraints.gridy++;
		lowerToZero	= new Checkbox("Set lower values to Zero");
		lowerToZero.addItemListener(this);
		add(lowerToZero, layoutConstraints);
		// upper bound
		layoutConstraints.gridy++;
		distUpperBound= new PuDouble("Upper bound(%)", this);
		add(distUpperBound.newInspector("_IP"), layoutConstraints);
		validate();
	}

	/**
	 * Specifies the parent of this widget and performs initialization
	 * afterwards.
	 * @param parent PsUpdateIf; the RmLocalDirectionsIntrinsic module
	 * @see jv.object.PsObject_IP#setParent(jv.object.PsUpdateIf)
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		// Parent must be assigned before init(), because init() reads every value from it. A
		// module of any other type makes the cast throw ClassCastException.
		super.setParent(parent);
		this.parent	= (RmLocalDirectionsIntrinsic) parent;
		init();
	}

	/**
	 * Initialize the widget, i.e. set the inspector to the values corresponding
	 * to the parent.
	 * @see jv.object.PsObject_IP#init()
	 */
	@Override
	public void init() {
		super.init();
		setName("Local Directions Intrinsic InfoPanel");
		localBasisChooser.select(basisToIndex(parent.getLocalBasis()));
		usePCs.setState(parent.isUsePCs());
		useSecondDirection.setState(parent.getNumDirections() == 2);
		directions0Chooser.select(directionsToIndex(parent.getDirections(0)));
		// Both second-direction values are read even when only one direction is in use. They must
		// therefore still be values listed in the tables.
		directions1Chooser.select(directionsToIndex(parent.getDirections(1)));
		measure0Chooser.select(measureToIndex(parent.getMeasure(0)));
		measure1Chooser.select(measureToIndex(parent.getMeasure(1)));
		eColorChooser.select(eColorToIndex(parent.getEColor()));
		showDir1Values.setState(parent.getDirForEColors() == 1);
		showImportant.setState(parent.isShowImportant());
		showDir0.setState(parent.getDirectionsAreShowing(0));
		showDir1.setState(parent.getDirectionsAreShowing(1));
		sizeAdaptive.setState(parent.isSizeAdaptive());
		// Bounds and default are set before init(), so that init() starts the slider from the
		// module's current value. The lower-bound range 0 to 0.4 and the upper-bound range 0.6 to
		// 1 do not overlap, so the lower slider stays below the upper one.
		sizeFactor.setDefBounds(0, 5, 0.1, 0.1);
		sizeFactor.setDefValue(parent.getSizeFactor());
		sizeFactor.init();
		measureImpact.setDefBounds(0, 1, 0.1, 0.1);
		measureImpact.setDefValue(parent.getMeasureImpact());
		measureImpact.init();
		distExponent.setDefBounds(0.5, 3, 0.1, 0.1);
		distExponent.setDefValue(parent.getDistExponent());
		distExponent.init();
		distLowerBound.setDefBounds(0, 0.4, 0.01, 0.05);
		distLowerBound.setDefValue(parent.getDistLowerBound());
		distLowerBound.init();
		lowerToZero.setState(parent.isLowerToZero());
		distUpperBound.setDefBounds(0.6, 1, 0.01, 0.05);
		distUpperBound.setDefValue(parent.getDistUpperBound());
		distUpperBound.init();
		// Computes the enabled states for the values just loaded. The refresh above does not do
		// this.
		update(this);
	}

	/**
	 * Reset the widgets fields according to the appropriate fields of it's
	 * parent. When the event sources is this then set the appropriate
	 * activation states.
	 * @param eventSource Object; the object which issued the update request.
	 * @return boolean; if the update was successful
	 */
	@Override
	public boolean update(Object eventSource) {
		// AWT select() and setState() calls do not fire ItemEvents, so this refresh does not echo
		// the values back into the module.
		if(eventSource == parent) {
			localBasisChooser.select(basisToIndex(parent.getLocalBasis()));
			usePCs.setState(parent.isUsePCs());
			useSecondDirection.setState(parent.getNumDirections() == 2);
			directions0Chooser.select(directionsToIndex(parent.getDirections(0)));
			directions1Chooser.select(directionsToIndex(parent.getDirections(1)));
			measure0Chooser.select(measureToIndex(parent.getMeasure(0)));
			measure1Chooser.select(measureToIndex(parent.getMeasure(1)));
			eColorChooser.select(eColorToIndex(parent.getEColor()));
			showDir1Values.setState(parent.getDirForEColors() == 1);
			showImportant.setState(parent.isShowImportant());
			showDir0.setState(parent.getDirectionsAreShowing(0));
			showDir1.setState(parent.getDirectionsAreShowing(1));
			sizeAdaptive.setState(parent.isSizeAdaptive());
			// setValue is used here instead of setDefValue, so the bounds set in init() stay in
			// effect.
			sizeFactor.setValue(parent.getSizeFactor());
			measureImpact.setValue(parent.getMeasureImpact());
			distExponent.setValue(parent.getDistExponent());
			distLowerBound.setValue(parent.getDistLowerBound());
			lowerToZero.setState(parent.isLowerToZero());
			distUpperBound.setValue(parent.getDistUpperBound());
		}
		// Set activation states
		if(eventSource == this) {
			// With principal curvatures on, the basis, direction and measure choosers are locked.
			// The second-direction display and color options stay enabled whatever the
			// second-direction box says.
			if(usePCs.getState()) {
				localBasisChooser.setEnabled(false);
				useSecondDirection.setEnabled(false);
				directions0Chooser.setEnabled(false);
				directions1Chooser.setEnabled(false);
				measure0Chooser.setEnabled(false);
				measure1Chooser.setEnabled(false);
				showDir1Values.setEnabled(true);
				showDir1.setEnabled(true);
			}
			else {
				// Otherwise every second-direction control follows the "Use second direction" box.
				boolean dir2state	= useSecondDirection.getState();
				localBasisChooser.setEnabled(true);
				useSecondDirection.setEnabled(true);
				directions0Chooser.setEnabled(true);
				directions1Chooser.setEnabled(dir2state);
				measure0Chooser.setEnabled(true);
				measure1Chooser.setEnabled(dir2state);
				showDir1Values.setEnabled(dir2state);
				showDir1.setEnabled(dir2state);
			}
			return true;
		}
		// sent by components
		else if(eventSource == sizeFactor) {
			parent.setSizeFactor(sizeFactor.getValue());
			return true;
		}
		else if(eventSource == measureImpact) {
			parent.setMeasureImpact(measureImpact.getValue());
			return true;
		}
		else if(eventSource == distExponent) {
			parent.setDistExponent(distExponent.getValue());
			return true;
		}
		else if(eventSource == distLowerBound) {
			parent.setDistLowerBound(distLowerBound.getValue());
			return true;
		}
		else if(eventSource == distUpperBound) {
			parent.setDistUpperBound(distUpperBound.getValue());
			return true;
		}
		else
			return super.update(eventSource);
	}

	/**
	 * Called when the state of an item is changed directly. We check if the
	 * parent has to be changed, i.e. the local basis etc., and into which
	 * state they have to be set.
	 * @param e ItemEvent; the corresponding ItemEvent caused by the change.
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Every branch forwards the new selection to the module. Slider changes do not come
		// through here but through update().
		Object source	= e.getSource();
		// basis part
		if(source == localBasisChooser)
			parent.setLocalBasis(indexToBasis(localBasisChooser.getSelectedIndex()));
		// This chain starts a new if, so a basis change is handled only by the statement above.
		if(source == usePCs) {
			parent.setUsePCs(usePCs.getState());
			// Only these two boxes change which controls are enabled, so only they recompute the
			// activation states.
			update(this);
		}
		else if(source == useSecondDirection) {
			// The checkbox state becomes a direction count: checked gives 2, unchecked gives 1.
			parent.setNumDirections(useSecondDirection.getState() ? 2 : 1);
			update(this);
		}
		else if(source == directions0Chooser)
			parent.setDirections(
				0,
				indexToDirections(directions0Chooser.getSelectedIndex()));
		else if(source == directions1Chooser)
			parent.setDirections(
				1,
				indexToDirections(directions1Chooser.getSelectedIndex()));
		else if(source == measure0Chooser)
			parent.setMeasure(
				0,
				indexToMeasure(measure0Chooser.getSelectedIndex()));
		else if(source == measure1Chooser)
			parent.setMeasure(
				1,
				indexToMeasure(measure1Chooser.getSelectedIndex()));
		else if(source == eColorChooser)
			parent.setEColor(indexToEColor(eColorChooser.getSelectedIndex()));
		else if(source == showDir1Values)
			parent.setDirForEColors(showDir1Values.getState() ? 1 : 0);
		else if(source == showImportant)
			parent.setShowImportant(showImportant.getState());
		else if(source == showDir0)
			parent.setDirectionsAreShowing(0, showDir0.getState());
		else if(source == showDir1)
			parent.setDirectionsAreShowing(1, showDir1.getState());
		else if(source == sizeAdaptive)
			parent.setSizeAdaptive(sizeAdaptive.getState());
		else if(source == lowerToZero)
			parent.setLowerToZero(lowerToZero.getState());
	}
}
