/*
 * Edits a BrTextureVasarely brush through three widgets stacked in one column: a choice of three
 * variants, a scaling-factor slider and an invert checkbox. The constructor only builds the
 * widgets, so setParent must be called before any event arrives, since every handler dereferences
 * the brush. Slider changes reach the brush through update, while choice and checkbox changes
 * arrive through itemStateChanged.
 */
package jalreTro.brushes;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

public class BrTextureVasarely_IP extends Brush_IP implements ItemListener {
	private static final long serialVersionUID = 1L;
	
	// parent brush data
	protected BrTextureVasarely parent;
	
	// interface components
	protected Choice type;
	protected PuDouble scaleFactor;
	protected Checkbox inverse;
	
	/**
	 * Constructor for the BrTextureVasarely_IP class.
	 */
	public BrTextureVasarely_IP() {
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.weightx = 1.0;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		
		type = new Choice();
		type.addItemListener(this);
		type.add("Variante 1");
		type.add("Variante 2");
		type.add("Variante 3");
		add(type, layoutConstraints);
		
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy++;
		
		scaleFactor = new PuDouble("Scaling factor", this);
		add(scaleFactor.newInspector("_IP"), layoutConstraints);
		
		layoutConstraints.gridy++;
		
		inverse = new Checkbox("Invert");
		inverse.addItemListener(this);
		add(inverse, layoutConstraints);
		
		// finished to arrange the widgets, now open the panel
		validate();
	}
	
	/**
	 * Set the parent brush and initialize the panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException unless the parent is a BrTextureVasarely.
		this.parent = (BrTextureVasarely) parent;
		// init runs only after the field is assigned, because it reads the scale factor from the
		// brush.
		init();
	}
	
	/**
	 * Called by setParent.
	 * Main part of parameter initialization
	 */
	public void init() {
		super.init();
		setName("InfoPanel for Brush Texture Scale");

		// Limits the slider to 1.0 through 8.5 in steps of 0.5.
		scaleFactor.setDefBounds(1.0, 8.5, 0.5, 0.5);
		scaleFactor.setDefValue(parent.getScaleFactor());
		scaleFactor.init();

		// Passing the brush itself takes the first branch of update, which copies its values into
		// the widgets.
		update(parent);
	}
	
	public boolean update(Object source) {
		if (source == parent) {
			scaleFactor.setValue(parent.getScaleFactor());
			// The stored type is used as a list index, so it must lie from 0 to 2, or
			// Choice.select throws IllegalArgumentException.
			type.select(parent.getVasaType());
			return true;
		} else if (source == scaleFactor) {
			parent.setScaleFactor(scaleFactor.getValue());
			return true;
		}
		
		return super.update(source);
	}
	
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		
		if (source == type) {
			// The brush stores the selected index, from 0 to 2, not the label text.
			parent.setVasaType(type.getSelectedIndex());
			return;
		} else if (source == inverse) {
			parent.setInverse(inverse.getState());
			return;
		}
	}
}
