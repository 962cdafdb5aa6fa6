/*
 * Builds an AWT panel whose controls mirror the settings of an RmConstraints module and write user
 * changes back to it. Setting the parent casts it, stores it in parent and calls init(), which
 * selects the choosers and ticks the checkboxes from the parent's getters, and gives each number
 * control its bounds and a start value. After that, changes flow both ways. Choosers and
 * checkboxes report to itemStateChanged, buttons to actionPerformed and number controls to update,
 * and each forwards the change to a parent setter or action. An update whose source is the parent
 * copies the parent's values back into the controls, and the two mapping tables translate between
 * chooser positions and the ids the parent uses.
 */
package jalreTro.retargeting;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsUpdateIf;

/**
 * Listens to its own choosers, checkboxes and buttons; the number controls reach it through update
 * because each is created with this panel as its second argument.
 */
public class RmConstraints_IP extends RetargetingModule_IP implements ItemListener, ActionListener{
	private static final long serialVersionUID = 1L;

	// measure ids in the order of the entries of measureChooser
	protected static final int[] measureMapping = {
		1 ,
		2 ,
		3 ,
		10,
		11,
		12,
		4 ,
		5
	};
	/**
	 * Linear search of measureMapping; for example, measure 10 sits at position 3, the Shape
	 * Operator X entry. An id not in the table, such as 6, throws IllegalArgumentException, so
	 * init() and update() fail if the parent holds such a measure.
	 */
	protected static int  measureToIndex(int measure){
		for(int i = 0; i < measureMapping.length; i++){
			if(measureMapping[i] == measure){
				return i;
			}
		}
		throw new IllegalArgumentException();
	}
	/**
	 * Inverse of measureToIndex: index 3 gives 10. An index at or past the table length throws
	 * IllegalArgumentException; a negative index passes the check and fails at the array access
	 * with ArrayIndexOutOfBoundsException instead.
	 */
	protected static int  indexToMeasure(int index){
		if(index < measureMapping.length){
			return measureMapping[index];
		}else{
			throw new IllegalArgumentException();
		}
	}

	// element color ids in the order of the entries of eColorChooser
	protected static final int[] eColorMapping = new int[] {
		0,
		1,
		2,
		3,
		4,
	};
	/**
	 * eColorMapping holds 0 to 4 in order, so this returns its argument for those ids and throws
	 * IllegalArgumentException for any other value.
	 */
	protected static int  eColorToIndex(int eColor){
		for(int i = 0; i < eColorMapping.length; i++){
			if(eColorMapping[i] == eColor){
				return i;
			}
		}
		throw new IllegalArgumentException();
	}
	/**
	 * Same table, so an index from 0 to 4 comes back unchanged and 5 or more throws.
	 */
	protected static int  indexToEColor(int index){
		if(index < eColorMapping.length){
			return eColorMapping[index];
		}else{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Assigned in setParent; init() and every listener method dereference it, so setParent has to
	 * run before any of them.
	 */
	protected RmConstraints parent;
	protected Choice  measureChooser;
	protected Choice  eColorChooser;
	protected Checkbox showImportant;
	protected Checkbox showFixedVertices;
	protected Button addToFixed;
	protected Button removeFromFixed;
	protected Button clearFixed;
	protected Button selectFixed;
	protected Checkbox useStencil;
	/**
	 * Number controls whose changes arrive through update, where they are matched by identity.
	 */
	protected PuInteger	stencilSize;
	protected PuDouble	stencilPower;
	protected Checkbox respectOrientation;
	protected PuDouble measureImpact;
	protected PuDouble distExponent;
	protected PuDouble distLowerBound;
	protected PuDouble distUpperBound;

	public RmConstraints_IP() {
		super();

		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		GridBagConstraints layoutConstraints = new GridBagConstraints();

		layoutConstraints.weightx = 1;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		// add Measure chooser:
		layoutConstraints.gridx    = 0;
		// The first two rows hold a label in column 0 and a chooser in column 1, so each takes one
		// cell, replacing the REMAINDER width set above.
		layoutConstraints.gridwidth= 1;
		layoutConstraints.gridy    = 0;
		layoutConstraints.gridx    = 0;
		this.add(new Label("Scalar Measure:"), layoutConstraints);
		layoutConstraints.gridx    = 1;
		measureChooser = new Choice();
		// Entry order has to match measureMapping, because a selection is turned into a measure id
		// by its position.
		measureChooser.add("Mean Curvatures"); // check mapping above!!!!!
		measureChooser.add("Larger Principal Curvatures"); // check mapping above!!!!!
		measureChooser.add("Smaller Principal Curvatures"); // check mapping above!!!!!
		measureChooser.add("Shape Operator X"); // check mapping above!!!!!
		measureChooser.add("Shape Operator Y"); // check mapping above!!!!!
		measureChooser.add("Shape Operator Z"); // check mapping above!!!!!
		measureChooser.add("Uniform 0-Measure"); // check mapping above!!!!!
		measureChooser.add("Uniform 0.5-Measure"); // check mapping above!!!!!
		measureChooser.addItemListener(this);
		this.add(measureChooser, layoutConstraints);

		// add element color chooser:
		layoutConstraints.gridy++;
		layoutConstraints.gridx    = 0;
		this.add(new Label("Element Color:"), layoutConstraints);
		layoutConstraints.gridx    = 1;
		eColorChooser = new Choice();
		// Entry order has to match eColorMapping, since the parent's colour id is selected by
		// position.
		eColorChooser.add("None"); // check mapping above!!!!!
		eColorChooser.add("Measure Values"); // check mapping above!!!!!
		eColorChooser.add("Measure Effective"); // check mapping above!!!!!
		eColorChooser.add("Measure Impact"); // check mapping above!!!!!
		eColorChooser.add("Stencil"); // check mapping above!!!!!
		eColorChooser.addItemListener(this);
		this.add(eColorChooser, layoutConstraints);

		// From here each control fills a whole row starting at column 0, one row further down
		// after each gridy++.
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx    = 0;
		layoutConstraints.gridy++;
		showImportant = new Checkbox("Highlight important elements");
		showImportant.addItemListener(this);
		this.add(showImportant, layoutConstraints);

		layoutConstraints.gridy++;
		showFixedVertices = new Checkbox("Show fixed Vertices");
		showFixedVertices.addItemListener(this);
		this.add(showFixedVertices, layoutConstraints);

		layoutConstraints.gridy++;
		addToFixed = new Button("Add Selected Vertices to Fixed");
		addToFixed.addActionListener(this);
		this.add(addToFixed, layoutConstraints);

		layoutConstraints.gridy++;
		removeFromFixed = new Button("Remove Selected Vertices from Fixed");
		removeFromFixed.addActionListener(this);
		this.add(removeFromFixed, layoutConstraints);

		layoutConstraints.gridy++;
		selectFixed = new Button("Select Fixed Vertices");
		selectFixed.addActionListener(this);
		this.add(selectFixed, layoutConstraints);

		layoutConstraints.gridy++;
		clearFixed = new Button("Clear Fixed Vertices");
		clearFixed.addActionListener(this);
		this.add(clearFixed, layoutConstraints);

		layoutConstraints.gridy++;
		stencilSize = new PuInteger("Stencil size", this);
		this.add(stencilSize.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		stencilPower = new PuDouble("Stencil power", this);
		this.add(stencilPower.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		useStencil = new Checkbox("Use Stencil");
		useStencil.addItemListener(this);
		this.add(useStencil, layoutConstraints);

		layoutConstraints.gridy++;
		respectOrientation = new Checkbox("Respect Orientation");
		respectOrientation.addItemListener(this);
		this.add(respectOrientation, layoutConstraints);

		layoutConstraints.gridy++;
		measureImpact = new PuDouble("Measure-Impact", this);
		this.add(measureImpact.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		distExponent = new PuDouble("Dist.-Exponent", this);
		this.add(distExponent.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		distLowerBound = new PuDouble("Lower bound(%)", this);
		this.add(distLowerBound.newInspector("_IP"), layoutConstraints);

		layoutConstraints.gridy++;
		distUpperBound = new PuDouble("Upper bound(%)", this);
		this.add(distUpperBound.newInspector("_IP"), layoutConstraints);

		this.validate();
	}

	/** Link to parent module.
	*/
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// The cast throws ClassCastException for a parent that is not an RmConstraints; init()
		// follows the assignment because it reads parent.
		this.parent = (RmConstraints)parent;
		init();
	}

	/** Initialise the controls from the state of the parent module.
	*/
	public void init(){
		super.init();
		this.setName("InfoPanel for Retargeting Method Scalar");

		measureChooser.select(RmConstraints_IP.measureToIndex(parent.getMeasure()));
		eColorChooser .select(RmConstraints_IP.eColorToIndex(parent.getEColor()));
		showImportant.setState(parent.isShowImportant());
		showFixedVertices.setState(parent.isShowFixedVertices());

		// Each number control gets its default bounds and the parent's current value before its
		// init() call, so it starts at the value the parent holds.
		stencilSize.setDefBounds(1,10,1,1);
		stencilSize.setDefValue(parent.getStencilSize());
		stencilSize.init();
		stencilPower.setDefBounds(0.5,100,0.5,0.5);
		stencilPower.setDefValue(parent.getStencilPower());
		stencilPower.init();
		useStencil.setState(parent.isUseStencil());
		respectOrientation.setState(parent.isRespectOrientation());
		measureImpact.setDefBounds(0,1,0.1,0.1);
		measureImpact.setDefValue(parent.getMeasureImpact());
		measureImpact.init();
		distExponent.setDefBounds(0.5,4.0,0.1,0.1);
		distExponent.setDefValue(parent.getDistExponent());
		distExponent.init();
		// The default ranges, 0.1 to 0.5 for the lower bound and 0.6 to 1.0 for the upper bound,
		// do not overlap.
		distLowerBound.setDefBounds(0.1,0.5,0.05,0.05);
		distLowerBound.setDefValue(parent.getDistLowerBound());
		distLowerBound.init();
		distUpperBound.setDefBounds(0.6,1.0,0.05,0.05);
		distUpperBound.setDefValue(parent.getDistUpperBound());
		distUpperBound.init();
	}


	/** Update from the parent module or from one of the number controls.
	* @param  eventSource is the object that sent the update.
	*/
	public boolean update ( Object  eventSource ){
		// When the parent itself changed, every control is refreshed from its getters. This branch
		// does not return here, so the result comes from super.update.
		if (eventSource == parent) {
			measureChooser.select(RmConstraints_IP.measureToIndex(parent.getMeasure()));
			eColorChooser .select(RmConstraints_IP.eColorToIndex(parent.getEColor()));
			showImportant.setState(parent.isShowImportant());
			showFixedVertices.setState(parent.isShowFixedVertices());
			stencilSize.setValue(parent.getStencilSize());
			stencilPower.setValue(parent.getStencilPower());
			useStencil.setState(parent.isUseStencil());
			respectOrientation.setState(parent.isRespectOrientation());
			measureImpact.setValue(parent.getMeasureImpact());
			distExponent.setValue(parent.getDistExponent());
			distLowerBound.setValue(parent.getDistLowerBound());
			distUpperBound.setValue(parent.getDistUpperBound());
		}else if (eventSource == stencilSize) {
			parent.setStencilSize(stencilSize.getValue());
			return true;
		}else if (eventSource == stencilPower) {
			parent.setStencilPower(stencilPower.getValue());
			return true;
		}else if (eventSource == measureImpact) {
			parent.setMeasureImpact(measureImpact.getValue());
			return true;
		}else if (eventSource == distExponent) {
			parent.setDistExponent(distExponent.getValue());
			return true;
		}else if (eventSource == distLowerBound) {
			parent.setDistLowerBound(distLowerBound.getValue());
			return true;
		}else if (eventSource == distUpperBound) {
			parent.setDistUpperBound(distUpperBound.getValue());
			return true;
		}
		// Sources not matched above, and the parent after its refresh, are handed to the
		// superclass.
		return super.update( eventSource );
	}
	
	/**
	 * This method is triggered on selections events of the list/choices/checkboxes.
	 * @param e the item event
	 */
	public void itemStateChanged(ItemEvent e) {
		// Sources are compared by identity with the fields; events from any other component fall
		// through every branch and are ignored.
		Object source=e.getSource();
		if(source == measureChooser){
			// The selected position is turned into a measure id through measureMapping, for
			// example position 6 gives 4 (Uniform 0-Measure).
			this.parent.setMeasure(RmConstraints_IP.indexToMeasure(measureChooser.getSelectedIndex()));
		}else if(source == eColorChooser){
			this.parent.setEColor(RmConstraints_IP.eColorToIndex(eColorChooser.getSelectedIndex()));
		}else if(source == showImportant){
			this.parent.setShowImportant(showImportant.getState());
		}else if(source == showFixedVertices){
			this.parent.setShowFixedVertices(showFixedVertices.getState());
		}else if(source == useStencil){
			this.parent.setUseStencil(useStencil.getState());
		}else if(source == respectOrientation){
			this.parent.setRespectOrientation(respectOrientation.getState());
		}
	}

	/** This method is triggered on button selections events
	 * @param  e the ActionEvent
	*/
	public void actionPerformed( ActionEvent e ){
        // Each button triggers the parent action of the same name. This method keeps no state of
        // its own, and sources other than these four buttons are ignored.
        final Object source=e.getSource();
        if(source == addToFixed){
    	    this.parent.addToFixed();
        }else if(source == removeFromFixed){
    	    this.parent.removeFromFixed();
        }else if(source == clearFixed){
    	    this.parent.clearFixed();
        }else if(source == selectFixed){
    	    this.parent.selectFixed();
        }
	}
}
