/*
 * Provides the AWT panel that edits an RmLocalScalar's settings and passes changes in both
 * directions. Choices and checkboxes report through itemStateChanged, and the PuDouble sliders
 * report through update(Object). Each then calls the matching setter on the module. When the
 * module itself is the event source, update copies every module value back into the controls.
 * setParent must run before any event, because it stores the module and fills the controls through
 * init.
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

public class RmLocalScalar_IP extends RetargetingModule_IP implements ItemListener {


	private static final long serialVersionUID = 1L;


	
	////////// data fields //////////
	
	////////// maps indices used by Choices (starting from 0) to constants used in RmLocalScalar //////////
	protected static final int measureMapping[] = new int[]{	RmLocalScalar.MEASURE_MEAN,
																RmLocalScalar.MEASURE_LPC,
																RmLocalScalar.MEASURE_SPC,
																RmLocalScalar.MEASURE_UNIFORM0,
																RmLocalScalar.MEASURE_UNIFORM05,
																};
	/**
	 * Like measureMapping, entry i must match the i-th item added to the matching Choice in the
	 * constructor, or selections map to the wrong constant.
	 */
	protected static final int eColorMapping[] = new int[]{		RmLocalScalar.ECOLOR_NONE, 
																RmLocalScalar.ECOLOR_MEASURE,
																RmLocalScalar.ECOLOR_EFFECTIVE,
																RmLocalScalar.ECOLOR_IMPACT,
																RmLocalScalar.ECOLOR_SCALING,
																};
	
	/**
	 * Linear search from constant to Choice index. Example: MEASURE_UNIFORM0 gives 3. An unknown
	 * constant throws.
	 */
	protected static int measureToIndex(int measure) {
		for(int i = 0; i < measureMapping.length; i++)
			if(measureMapping[i] == measure)
				return i;
		throw new IllegalArgumentException();
	}
	
	/**
	 * Reverse of measureToIndex. Example: index 1 gives MEASURE_LPC. Indices at or past the array
	 * length throw IllegalArgumentException.
	 */
	protected static int indexToMeasure(int index) {
		if(index < measureMapping.length)
			return measureMapping[index];
		throw new IllegalArgumentException();
	}
	
	protected static int eColorToIndex(int eColor) {
		for(int i = 0; i < eColorMapping.length; i++)
			if(eColorMapping[i] == eColor)
				return i;
		throw new IllegalArgumentException();
	}
	
	protected static int indexToEColor(int index) {
		if(index < eColorMapping.length)
			return eColorMapping[index];
		throw new IllegalArgumentException();
	}
	
	
	
	////////// data fields //////////
	/** assigned retargeting module */
	protected RmLocalScalar parent;
	/**
	 * Each control mirrors the module field of the same name; parent is the module they write to.
	 */
	protected Choice		measureChooser;
	protected Choice		eColorChooser;
	protected Checkbox		showImportant;
	protected PuDouble		sizeFactor;
	protected PuDouble		measureImpact;
	protected PuDouble		distExponent;
	protected PuDouble 		distLowerBound;
	protected Checkbox		lowerToZero;
	protected PuDouble		distUpperBound;


	
	

	
	
	////////// methods //////////
	public RmLocalScalar_IP() {
		// Rows 0 and 1 pair a label in column 0 with a Choice in column 1. Every later row holds
		// one control spanning the full width.
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.weightx = 1;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		//---------------
		layoutConstraints.gridx = 0;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridx = 0;
		Label measureLabel = new Label("Scalar Measure:");
		add(measureLabel, layoutConstraints);
		layoutConstraints.gridx = 1;
		measureChooser = new Choice();
		measureChooser.add("Mean Curvatures");
		measureChooser.add("Larger Principal Curvatures");
		measureChooser.add("Smaller Principal Curvatures");
		measureChooser.add("Uniform 0-Measure");
		measureChooser.add("Uniform 0.5-Measure");
		measureChooser.addItemListener(this);
		add(measureChooser, layoutConstraints);
		layoutConstraints.gridy++;
		layoutConstraints.gridx = 0;
		Label eColorLabel = new Label("Element Color:");
		add(eColorLabel, layoutConstraints);
		layoutConstraints.gridx = 1;
		eColorChooser = new Choice();
		eColorChooser.add("None");
		eColorChooser.add("Measure Values");
		eColorChooser.add("Measure Effective");
		eColorChooser.add("Measure Impact");
		eColorChooser.add("Effective Scaling");
		eColorChooser.addItemListener(this);
		add(eColorChooser, layoutConstraints);
		//---------------
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy++;
		showImportant = new Checkbox("Highlight important elements");
		showImportant.addItemListener(this);
		add(showImportant, layoutConstraints);
		//---------------
		layoutConstraints.gridy++;
		// Passing this as the listener routes slider changes into update(Object).
		sizeFactor = new PuDouble("Size Factor", this);
		add(sizeFactor.newInspector("_IP"), layoutConstraints);
		//---------------
		layoutConstraints.gridy++;
		measureImpact = new PuDouble("Measure-Impact", this);
		add(measureImpact.newInspector("_IP"), layoutConstraints);
		//---------------
		layoutConstraints.gridy++;
		distExponent = new PuDouble("Dist.-Exponent", this);
		add(distExponent.newInspector("_IP"), layoutConstraints);
		//---------------
		layoutConstraints.gridy++;
		distLowerBound = new PuDouble("Lower bound", this);
		add(distLowerBound.newInspector("_IP"), layoutConstraints);
		//---------------
		layoutConstraints.gridy++;
		lowerToZero = new Checkbox("Set lower values to Zero");
		lowerToZero.addItemListener(this);
		add(lowerToZero, layoutConstraints);
		//---------------
		layoutConstraints.gridy++;
		distUpperBound = new PuDouble("Upper bound(%)", this);
		add(distUpperBound.newInspector("_IP"), layoutConstraints);
		//---------------

		validate();
	}

	/**
	 * Needs parent to be set. For each slider, bounds and value are set before the slider's init.
	 */
	public void init() {
		super.init();
		this.setName("InfoPanel for Retargeting Method Scalar");
		measureChooser.select(measureToIndex(parent.getMeasure()));
		eColorChooser.select(eColorToIndex(parent.getEColor()));
		showImportant.setState(parent.isShowImportant());
		// These bounds match the range setSizeFactor accepts, so slider values cannot make it
		// throw.
		sizeFactor.setDefBounds(0, RmLocalScalar.sizeFactorMax, 0.1, 0.1);
		sizeFactor.setDefValue(parent.getSizeFactor());
		sizeFactor.init();
		measureImpact.setDefBounds(0, 1, 0.1, 0.1);
		measureImpact.setDefValue(parent.getMeasureImpact());
		measureImpact.init();
		// The slider allows 0.5 to 3, narrower than the module's only check of non-negative
		// values.
		distExponent.setDefBounds(0.5, 3., 0.1, 0.1);
		distExponent.setDefValue(parent.getDistExponent());
		distExponent.init();
		// The slider top of 0.4 and the upper slider's bottom of 0.6 below match the single limits
		// the module's setters check.
		distLowerBound.setDefBounds(0., 0.4, 0.01, 0.05);
		distLowerBound.setDefValue(parent.getDistLowerBound());
		distLowerBound.init();
		lowerToZero.setState(parent.isLowerToZero());
		distUpperBound.setDefBounds(0.6, 1., 0.01, 0.05);
		distUpperBound.setDefValue(parent.getDistUpperBound());
		distUpperBound.init();
	}

	/**
	 * The cast requires an RmLocalScalar; any other PsUpdateIf throws ClassCastException. The
	 * following init fills the controls from it.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		this.parent = (RmLocalScalar) parent;
		init();
	}

	public boolean update(Object eventSource) {
		// After syncing, control falls through to the final else, so the base class also handles
		// the module's event.
		if (eventSource == this.parent) {
			measureChooser.select(measureToIndex(parent.getMeasure()));
			eColorChooser.select(eColorToIndex(parent.getEColor()));
			showImportant.setState(parent.isShowImportant());
			sizeFactor.setValue(parent.getSizeFactor());
			measureImpact.setValue(parent.getMeasureImpact());
			distExponent.setValue(parent.getDistExponent());
			distLowerBound.setValue(parent.getDistLowerBound());
			lowerToZero.setState(parent.isLowerToZero());
			distUpperBound.setValue(parent.getDistUpperBound());
		}

		// respond to property changes of assigned udata object
		// (value changes by manual inputs)
		if (eventSource == sizeFactor) {
			// Each slider forwards its new value to the matching setter, which may recolor and
			// retarget the module.
			parent.setSizeFactor(sizeFactor.getValue());
			
		} else if (eventSource == measureImpact) {
			parent.setMeasureImpact(measureImpact.getValue());
			
		} else if (eventSource == distExponent) {
			parent.setDistExponent(distExponent.getValue());
			
		} else if (eventSource == distLowerBound) {
			parent.setDistLowerBound(distLowerBound.getValue());
			
		} else if (eventSource == distUpperBound) {
			parent.setDistUpperBound(distUpperBound.getValue());
			
		} else {
			// Events from other sources, the module included, go to the base class, whose result
			// is returned.
			return super.update(eventSource);
			
		}
		return true;
	}

	
	/**
	 * Choices and checkboxes fire item events rather than update(Object), so their changes reach
	 * the module only through this method.
	 */
	public void itemStateChanged(ItemEvent cce) {
		Object source = cce.getSource();

		if (source == measureChooser) {
			parent.setMeasure(indexToMeasure(measureChooser.getSelectedIndex()));
			
		} else if (source == eColorChooser) {
			parent.setEColor(indexToEColor(eColorChooser.getSelectedIndex()));
			
		} else if (source == showImportant) {
			parent.setShowImportant(showImportant.getState());
			
		} else if (source == lowerToZero) {
			parent.setLowerToZero(lowerToZero.getState());
			
		}
	}

}
