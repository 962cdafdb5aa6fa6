/*
 * Builds an AWT inspector panel for an RmLocalDirectionsScaling module, mirrors the module's
 * settings in its controls and writes user edits back to the module. The constructor lays out
 * choosers, checkboxes and PuDouble value inspectors. setParent stores the module and calls init,
 * which loads every control from the module's getters. Checkbox and Choice edits arrive in
 * itemStateChanged, which calls the matching module setter. PuDouble edits arrive in update, which
 * also refreshes all controls when the module itself is the event and recomputes enabled states
 * when the panel is. Choice positions are translated to module codes through the static mapping
 * arrays.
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

public class RmLocalDirectionsScaling_IP extends RetargetingModule_IP
	implements ItemListener {

	private static final long serialVersionUID=1L;

	/** module's parent RmLocalDirectionsScaling */
	protected RmLocalDirectionsScaling parent;

	/** GUI elements */
	protected Choice modeChooser;
	protected Checkbox usePCs, useSecondDirection;
	protected Choice directions0Chooser, directions1Chooser, measure0Chooser,
		measure1Chooser, eColorChooser;
	protected Checkbox showDir1Values, showImportant, showDir0, showDir1;
	protected PuDouble sizeFactor, measureImpact, distExponent, distLowerBound,
		distUpperBound;
	protected Checkbox lowerToZero;

	/** the mapping of values for the modeChooser */
	protected static final int modeMapping[]={1, 2};

	/** the mapping of values for the directionsChoosers */
	protected static final int directionsMapping[]={2, 3};

	/** the mapping of values for the measureChoosers */
	protected static final int measureMapping[]={3, 4, 2, 5, 6};

	/** the mapping of values for the eColorChooser */
	protected static final int eColorMapping[]={0, 1, 2, 5, 6, 7, 8, 9, 10};

	/** Conversion Functions */

	protected static int modeToIndex(int mode) {
		// Linear search for the Choice position holding this mode code; for example, mode 2 gives
		// index 1. A code that is not in modeMapping throws IllegalArgumentException, which would
		// escape from init or update.
		for(int i=0; i<modeMapping.length; ++i)
			if(modeMapping[i]==mode)
				return i;
		throw new IllegalArgumentException();
	}

	/**
	 * The index is a Choice position; for example, index 0 gives mode 1. An index at or past the
	 * array length throws IllegalArgumentException.
	 */
	protected static int indexToMode(int index) {
		if(index<modeMapping.length)
			return modeMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * Directions code 2 maps to position 0 and code 3 to position 1, matching the order of the
	 * items added to both directions choosers.
	 */
	protected static int directionsToIndex(int directions) {
		for(int i=0; i<directionsMapping.length; ++i)
			if(directionsMapping[i]==directions)
				return i;
		throw new IllegalArgumentException();
	}

	protected static int indexToDirections(int index) {
		if(index<directionsMapping.length)
			return directionsMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * measureMapping is not in ascending order, so, for example, measure 3 gives index 0 and
	 * measure 2 gives index 2, the "Mean Curvatures" entry.
	 */
	protected static int measureToIndex(int measure) {
		for(int i=0; i<measureMapping.length; ++i)
			if(measureMapping[i]==measure)
				return i;
		throw new IllegalArgumentException();
	}

	protected static int indexToMeasure(int index) {
		if(index<measureMapping.length)
			return measureMapping[index];
		throw new IllegalArgumentException();
	}

	/**
	 * eColorMapping skips codes 3 and 4, so a module returning either of them makes this throw;
	 * for example, code 5 gives index 3, "Impact X".
	 */
	protected static int eColorToIndex(int eColor) {
		for(int i=0; i<eColorMapping.length; ++i)
			if(eColorMapping[i]==eColor)
				return i;
		throw new IllegalArgumentException();
	}

	protected static int indexToEColor(int index) {
		if(index<eColorMapping.length)
			return eColorMapping[index];
		throw new IllegalArgumentException();
	}

	public RmLocalDirectionsScaling_IP() {
		// Rows are either a label in column 0 with a control in column 1, or one control spanning
		// the whole row (gridwidth REMAINDER); gridy is advanced after each row.
		GridBagLayout infoPanelLayout=new GridBagLayout();
		setLayout(infoPanelLayout);

		GridBagConstraints infoPanelLayoutConstraints=new GridBagConstraints();
		infoPanelLayoutConstraints.weightx=1.0;
		infoPanelLayoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
		infoPanelLayoutConstraints.gridx=0;
		// Only this later gridwidth of 1 takes effect, so the mode row holds two one-cell items.
		infoPanelLayoutConstraints.gridwidth=1;

		infoPanelLayoutConstraints.gridy=0;
		infoPanelLayoutConstraints.gridx=0;
		add(new Label("Mode:"), infoPanelLayoutConstraints);

		infoPanelLayoutConstraints.gridx=1;
		modeChooser=new Choice();
		modeChooser.add("Components");
		modeChooser.add("Inner Product");
		// Listeners are registered before parent is set, so events must not arrive before
		// setParent has run.
		modeChooser.addItemListener(this);
		add(modeChooser, infoPanelLayoutConstraints);

		// Switches to full-width rows for the two checkboxes that follow.
		infoPanelLayoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
		infoPanelLayoutConstraints.gridx=0;
		infoPanelLayoutConstraints.gridy++;

		usePCs=new Checkbox("Use Principal Curvatures for Values & Directions");
		usePCs.addItemListener(this);
		add(usePCs, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		useSecondDirection=new Checkbox("Use second direction");
		useSecondDirection.addItemListener(this);
		add(useSecondDirection, infoPanelLayoutConstraints);

		// Switches back to two-column rows for the labelled choosers.
		infoPanelLayoutConstraints.gridwidth=1;
		infoPanelLayoutConstraints.gridy++;

		infoPanelLayoutConstraints.gridx=0;
		add(new Label("Local Directions 1:"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridx=1;
		directions0Chooser=new Choice();
		directions0Chooser.add("Larger Principal Curv.");
		directions0Chooser.add("Smaller Principal Curv.");
		directions0Chooser.addItemListener(this);
		add(directions0Chooser, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		infoPanelLayoutConstraints.gridx=0;
		add(new Label("Local Directions 2:"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridx=1;
		directions1Chooser=new Choice();
		directions1Chooser.add("Larger Principal Curv.");
		directions1Chooser.add("Smaller Principal Curv.");
		directions1Chooser.addItemListener(this);
		add(directions1Chooser, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		infoPanelLayoutConstraints.gridx=0;
		add(new Label("Measure Dir1:"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridx=1;
		// The five items must stay in the same order as measureMapping, because itemStateChanged
		// converts the selected position through it.
		measure0Chooser=new Choice();
		measure0Chooser.add("Larger Principal Curv.");
		measure0Chooser.add("Smaller Principal Curv.");
		measure0Chooser.add("Mean Curvatures");
		measure0Chooser.add("Uniform 0-Measure");
		measure0Chooser.add("Uniform 0.5-Measure");
		measure0Chooser.addItemListener(this);
		add(measure0Chooser, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		infoPanelLayoutConstraints.gridx=0;
		add(new Label("Measure Dir2:"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridx=1;
		measure1Chooser=new Choice();
		measure1Chooser.add("Larger Principal Curv.");
		measure1Chooser.add("Smaller Principal Curv.");
		measure1Chooser.add("Mean Curvatures");
		measure1Chooser.add("Uniform 0-Measure");
		measure1Chooser.add("Uniform 0.5-Measure");
		measure1Chooser.addItemListener(this);
		add(measure1Chooser, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		infoPanelLayoutConstraints.gridx=0;
		add(new Label("Element Color:"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridx=1;
		// The nine items correspond one to one with the nine eColorMapping entries.
		eColorChooser=new Choice();
		eColorChooser.add("None");
		eColorChooser.add("Measure Values");
		eColorChooser.add("Measure Effective");
		eColorChooser.add("Impact X");
		eColorChooser.add("Impact Y");
		eColorChooser.add("Impact Z");
		eColorChooser.add("Scaling X");
		eColorChooser.add("Scaling Y");
		eColorChooser.add("Scaling Z");
		eColorChooser.addItemListener(this);
		add(eColorChooser, infoPanelLayoutConstraints);

		infoPanelLayoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
		infoPanelLayoutConstraints.gridx=0;
		infoPanelLayoutConstraints.gridy++;
		showImportant=new Checkbox("Highlight important elements");
		showImportant.addItemListener(this);
		add(showImportant, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		showDir1Values=new Checkbox("Make Element Colors from 2nd directions");
		showDir1Values.addItemListener(this);
		add(showDir1Values, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		showDir0=new Checkbox("Show 1st directions");
		showDir0.addItemListener(this);
		add(showDir0, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		showDir1=new Checkbox("Show 2nd directions");
		showDir1.addItemListener(this);
		add(showDir1, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		// Passing this as the PuDouble's parent is what lets its value changes reach update with
		// the PuDouble as the event; its inspector panel is what gets added to the layout.
		sizeFactor=new PuDouble("Size Factor", this);
		add(sizeFactor.newInspector("_IP"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		measureImpact=new PuDouble("Measure-Impact", this);
		add(measureImpact.newInspector("_IP"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		distExponent=new PuDouble("Dist.-Exponent", this);
		add(distExponent.newInspector("_IP"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		distLowerBound=new PuDouble("Lower bound", this);
		add(distLowerBound.newInspector("_IP"), infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		lowerToZero=new Checkbox("Set lower values to Zero");
		lowerToZero.addItemListener(this);
		add(lowerToZero, infoPanelLayoutConstraints);
		infoPanelLayoutConstraints.gridy++;

		distUpperBound=new PuDouble("Upper bound(%)", this);
		add(distUpperBound.newInspector("_IP"), infoPanelLayoutConstraints);

		validate();
	}

	/**
	 * The parent must be an RmLocalDirectionsScaling, otherwise the cast throws
	 * ClassCastException. this.parent has to be assigned before init, because init reads every
	 * setting through it.
	 */
	@Override public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		this.parent=(RmLocalDirectionsScaling)parent;

		/* init module's PsUpdateIf parameters */

		init();
	}

	/**
	 * Must run only after parent is set, since every line below dereferences it.
	 */
	@Override public void init() {
		super.init();
		setName("Local Directions Scaling InfoPanel");

		// Choice.select and Checkbox.setState do not generate ItemEvents in AWT, so loading values
		// here does not call the module's setters back.
		modeChooser.select(modeToIndex(parent.getMode()));
		usePCs.setState(parent.isUsePCs());
		// The checkbox is ticked only when the module reports exactly 2 directions.
		useSecondDirection.setState(parent.getNumDirections()==2);
		directions0Chooser.select(directionsToIndex(parent.getDirections(0)));
		directions1Chooser.select(directionsToIndex(parent.getDirections(1)));
		measure0Chooser.select(measureToIndex(parent.getMeasure(0)));
		measure1Chooser.select(measureToIndex(parent.getMeasure(1)));
		eColorChooser.select(eColorToIndex(parent.getEColor()));

		showDir1Values.setState(parent.getDirForEColors()==1);
		showImportant.setState(parent.isShowImportant());
		showDir0.setState(parent.getDirectionsAreShowing(0));
		showDir1.setState(parent.getDirectionsAreShowing(1));

		// Each slider gets fixed bounds, here 0 to 5, and its default value from the module; init
		// on the PuDouble then applies them.
		sizeFactor.setDefBounds(0, 5, 0.1, 0.1);
		sizeFactor.setDefValue(parent.getSizeFactor());
		sizeFactor.init();

		measureImpact.setDefBounds(0, 1, 0.1, 0.1);
		measureImpact.setDefValue(parent.getMeasureImpact());
		measureImpact.init();

		distExponent.setDefBounds(0.5, 3.0, 0.1, 0.1);
		distExponent.setDefValue(parent.getDistExponent());
		distExponent.init();

		distLowerBound.setDefBounds(0, 0.4, 0.01, 0.05);
		distLowerBound.setDefValue(parent.getDistLowerBound());
		distLowerBound.init();

		lowerToZero.setState(parent.isLowerToZero());

		distUpperBound.setDefBounds(0.6, 1.0, 0.01, 0.05);
		distUpperBound.setDefValue(parent.getDistUpperBound());
		distUpperBound.init();

		// Sets the enabled state of dependent controls from the checkbox states just loaded.
		update(this);
	}

	/**
	 * Dispatches on the identity of the event object: the module, this panel or one of the five
	 * PuDoubles.
	 */
	@Override public boolean update(Object event) {

		// After refreshing, this branch does not return; the module matches none of the tests
		// below, so the call ends in super.update.
		if(event==parent) {
			modeChooser.select(modeToIndex(parent.getMode()));
			usePCs.setState(parent.isUsePCs());
			useSecondDirection.setState(parent.getNumDirections()==2);
			directions0Chooser.select(directionsToIndex(parent.getDirections(0)));
			directions1Chooser.select(directionsToIndex(parent.getDirections(1)));
			measure0Chooser.select(measureToIndex(parent.getMeasure(0)));
			measure1Chooser.select(measureToIndex(parent.getMeasure(1)));
			eColorChooser.select(eColorToIndex(parent.getEColor()));

			showDir1Values.setState(parent.getDirForEColors()==1);
			showImportant.setState(parent.isShowImportant());
			showDir0.setState(parent.getDirectionsAreShowing(0));
			showDir1.setState(parent.getDirectionsAreShowing(1));

			// Sliders take the module's current values here, whereas init set them as defaults
			// together with their bounds.
			sizeFactor.setValue(parent.getSizeFactor());
			measureImpact.setValue(parent.getMeasureImpact());
			distExponent.setValue(parent.getDistExponent());
			distLowerBound.setValue(parent.getDistLowerBound());
			lowerToZero.setState(parent.isLowerToZero());
			distUpperBound.setValue(parent.getDistUpperBound());
		}

		/* module-options affect the infoPanel */
		if(event==this) {
			// With principal curvatures in use, the direction and measure choices are disabled,
			// but the second-direction display options stay enabled whatever useSecondDirection
			// says.
			if(usePCs.getState()) {
				useSecondDirection.setEnabled(false);
				directions0Chooser.setEnabled(false);
				directions1Chooser.setEnabled(false);
				measure0Chooser.setEnabled(false);
				measure1Chooser.setEnabled(false);
				showDir1Values.setEnabled(true);
				showDir1.setEnabled(true);
			}
			else {
				// Without principal curvatures, every second-direction control follows the
				// useSecondDirection checkbox; for example, unticked disables directions1Chooser,
				// measure1Chooser, showDir1Values and showDir1.
				boolean dir2state=useSecondDirection.getState();
				useSecondDirection.setEnabled(true);
				directions0Chooser.setEnabled(true);
				directions1Chooser.setEnabled(dir2state);
				measure0Chooser.setEnabled(true);
				measure1Chooser.setEnabled(dir2state);
				showDir1Values.setEnabled(dir2state);
				showDir1.setEnabled(dir2state);
			}
			// The panel event has been handled here, so it is not passed to the superclass.
			return true;
		}
		else if(event==sizeFactor) {
			// Slider branches only push the new value to the module; they do not refresh the other
			// controls.
			parent.setSizeFactor(sizeFactor.getValue());
			return true;
		}
		else if(event==measureImpact) {
			parent.setMeasureImpact(measureImpact.getValue());
			return true;
		}
		else if(event==distExponent) {
			parent.setDistExponent(distExponent.getValue());
			return true;
		}
		else if(event==distLowerBound) {
			parent.setDistLowerBound(distLowerBound.getValue());
			return true;
		}
		else if(event==distUpperBound) {
			parent.setDistUpperBound(distUpperBound.getValue());
			return true;
		}

		// Any event not matched above is left to RetargetingModule_IP.
		return super.update(event);
	}

	/** implementation of ItemListener */
	public void itemStateChanged(ItemEvent e) {
		// Each branch converts the control's state to the module's representation and calls one
		// setter; only usePCs and useSecondDirection also refresh the panel.
		Object source=e.getSource();
		if(source==modeChooser) {
			// Converts the selected position to a mode code, for example position 1 to mode 2.
			parent.setMode(indexToMode(modeChooser.getSelectedIndex()));
		}
		else if(source==usePCs) {
			parent.setUsePCs(usePCs.getState());
			// Re-evaluates which controls are enabled now that the principal-curvature option has
			// changed.
			update(this);
		}
		else if(source==useSecondDirection) {
			// A ticked box means 2 directions and an unticked box means 1; update(this) then
			// enables or disables the second-direction controls.
			parent.setNumDirections(useSecondDirection.getState() ? 2 : 1);
			update(this);
		}
		else if(source==directions0Chooser) {
			// Index 0 of setDirections addresses the first direction set, and the choice position
			// is turned into code 2 or 3.
			parent.setDirections(0, indexToDirections(directions0Chooser.getSelectedIndex()));
		}
		else if(source==directions1Chooser) {
			parent.setDirections(1, indexToDirections(directions1Chooser.getSelectedIndex()));
		}
		else if(source==measure0Chooser) {
			parent.setMeasure(0, indexToMeasure(measure0Chooser.getSelectedIndex()));
		}
		else if(source==measure1Chooser) {
			// Sends the second direction's measure code, for example position 4 gives code 6.
			parent.setMeasure(1, indexToMeasure(measure1Chooser.getSelectedIndex()));
		}
		else if(source==eColorChooser) {
			parent.setEColor(indexToEColor(eColorChooser.getSelectedIndex()));
		}
		else if(source==showDir1Values) {
			// Element colors come from direction 1 when ticked and from direction 0 otherwise,
			// matching the ==1 test in init.
			parent.setDirForEColors(showDir1Values.getState() ? 1 : 0);
		}
		else if(source==showImportant) {
			parent.setShowImportant(showImportant.getState());
		}
		else if(source==showDir0) {
			// Index 0 toggles display of the first directions and index 1 that of the second.
			parent.setDirectionsAreShowing(0, showDir0.getState());
		}
		else if(source==showDir1) {
			parent.setDirectionsAreShowing(1, showDir1.getState());
		}
		else if(source==lowerToZero) {
			// Events from sources not listed here are ignored.
			parent.setLowerToZero(lowerToZero.getState());
		}
	}
}
