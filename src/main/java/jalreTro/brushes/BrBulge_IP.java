/*
 * Shows and edits a BrBulge's settings in an AWT panel with a direction choice, three checkboxes
 * and four number fields. setParent binds the brush and must run before init, which sets the field
 * ranges and reads the brush's values as defaults. Checkbox and choice changes reach the brush
 * through itemStateChanged, and number fields reach it through update. An update coming from the
 * brush copies all of its values back into the widgets.
 */
package jalreTro.brushes;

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
 * Infopanel for BrBulge, i.e. for a bulge brush
 *
 */
public class BrBulge_IP extends Brush_IP implements ItemListener {
	
	private static final long serialVersionUID = 1L;
	
	// attention: those indices are hard coded in the infopanel again!
	protected static final int[] directionsMapping = new int[] { BrBulge.DIRECTION_NORMAL, BrBulge.DIRECTION_X, BrBulge.DIRECTION_Y, BrBulge.DIRECTION_Z, BrBulge.DIRECTION_CUSTOM };
	
	/**
	 * Linear search from a direction constant to its Choice index; a constant missing from the
	 * table, such as 2, throws IllegalArgumentException.
	 */
	protected static int directionsToIndex(int index) {
		for (int i=0; i<directionsMapping.length; i++)
			if (directionsMapping[i] == index)
				return i;
		throw new IllegalArgumentException();
	}
	
	/**
	 * Inverse of directionsToIndex; an index past the end of the table throws
	 * IllegalArgumentException.
	 */
	protected static int indexToDirections(int index) {
		if (index < directionsMapping.length)
			return directionsMapping[index];
		throw new IllegalArgumentException();
	}
	
	/**
	 * Typed reference to the brush given to setParent, which every handler below reads or writes.
	 */
	protected BrBulge parent;
	
	protected Choice direction;
	protected Checkbox outward;
	protected Checkbox toTarget;
	protected Checkbox actualNormals;
	
	protected PuDouble slope;
	protected PuDouble plateauSize;
	protected PuDouble smoothness;
	protected PuDouble fadeOut;
	
	public BrBulge_IP() {
		super();
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridx = 0;
		
		constraints.gridwidth = 1;
		// Row 0 holds the label and the choice in two cells; each later row spans the full width
		// and sits one row lower.
		constraints.gridy = 0;
		constraints.gridx = 0;
		Label label = new Label("Direction:");
		this.add(label, constraints);
	
		constraints.gridx = 1;
		direction = new Choice();
		direction.add("Normal");
		direction.add("X");
		direction.add("Y");
		direction.add("Z");
		direction.add("Custom");
		direction.addItemListener(this);
		this.add(direction, constraints);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridx = 0;
		constraints.gridy ++;
		outward = new Checkbox("Outward, i.e. in normal-direction");
		outward.addItemListener(this);
		this.add(outward, constraints);
		
		constraints.gridy ++;
		toTarget = new Checkbox("Transform to target shape");
		toTarget.addItemListener(this);
		this.add(toTarget, constraints);
		
		constraints.gridy ++;
		actualNormals = new Checkbox("Use the current normals");
		actualNormals.addItemListener(this);
		this.add(actualNormals, constraints);
		
		constraints.gridy ++;
		slope = new PuDouble("Slope (deg)", this);
		this.add(slope.newInspector("_IP"), constraints);
		
		constraints.gridy ++;
		plateauSize = new PuDouble("Plateau-size (%)", this);
		this.add(plateauSize.newInspector("_IP"), constraints);
		
		constraints.gridy ++;
		smoothness = new PuDouble("Smoothness", this);
		this.add(smoothness.newInspector("_IP"), constraints);
		
		constraints.gridy ++;
		fadeOut = new PuDouble("Strength of fade-out", this);
		this.add(fadeOut.newInspector("_IP"), constraints);
		
		validate();
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException for any parent that is not a BrBulge; init runs after
		// the assignment because it reads parent.
		this.parent = (BrBulge)parent;
		init();
	}
	
	public void init() {
		super.init();
		setName("InfoPanel for Brush Bulge");
		
		// These ranges lie within what the BrBulge setters accept: slope starts at 1 rather than
		// 0, and plateau size stops at 0.80 rather than 0.85.
		this.slope.setDefBounds(1, 90, 1, 1);
		this.slope.setDefValue(parent.getSlope());
		this.slope.init();
		
		this.plateauSize.setDefBounds(0, 0.80, 0.01, 0.01);
		this.plateauSize.setDefValue(parent.getPlateauSize());
		this.plateauSize.init();
		
		this.smoothness.setDefBounds(0, 1, 0.01, 0.01);
		this.smoothness.setDefValue(parent.getSmoothness());
		this.smoothness.init();
		
		this.fadeOut.setDefBounds(0, 4, 0.1, 0.1);
		this.fadeOut.setDefValue(parent.getFadeOut());
		this.fadeOut.init();
	}
	
	/** Receive update events.
	* @param eventSource calling object.
	*/
	public boolean update(Object eventSource) {
		// A brush update refreshes every widget and then falls through to super.update. A
		// number-field event, by contrast, is written to the brush and consumed with true.
		if (eventSource == parent) {
			// directionsToIndex throws if the brush holds a direction missing from the mapping
			// table.
			direction.select(directionsToIndex(parent.getDirection()));
			outward.setState(parent.isOutward());
			toTarget.setState(parent.isToTarget());
			actualNormals.setState(parent.isActualNormals());
			slope.setValue(parent.getSlope());
			plateauSize.setValue(parent.getPlateauSize());
			smoothness.setValue(parent.getSmoothness());
			fadeOut.setValue(parent.getFadeOut());
		}
		if (eventSource == slope) {
			parent.setSlope(slope.getValue());
			return true;
		}
		if (eventSource == plateauSize) {
			parent.setPlateauSize(plateauSize.getValue());
			return true;
		}
		if (eventSource == smoothness) {
			parent.setSmoothness(smoothness.getValue());
			return true;
		}
		if (eventSource == fadeOut) {
			parent.setFadeOut(fadeOut.getValue());
			return true;
		}
		return super.update(eventSource);
	}
	
	/**
	 * Each widget's new state is written straight to the brush; setDirection also switches the
	 * custom picker on or off.
	 */
	public void itemStateChanged(ItemEvent evt) {
		Object source = evt.getSource();
		
		if (source == direction) {
			parent.setDirection(indexToDirections(direction.getSelectedIndex()));
			return;
		}
		if (source == outward) {
			parent.setOutward(outward.getState());
			return;
		}
		if (source == toTarget) {
			parent.setToTarget(toTarget.getState());
			return;
		}
		if (source == actualNormals) {
			parent.setActualNormals(actualNormals.getState());
			return;
		}
	}
}
