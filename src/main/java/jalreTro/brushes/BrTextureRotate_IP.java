/*
 * Provides the control panel for a BrTextureRotate brush: a slider for the rotation angle in
 * degrees and a checkbox for the fuzzy mode. Slider changes reach update and are written to the
 * brush, and checkbox toggles go through itemStateChanged. An update event from the brush
 * refreshes both controls.
 */
package jalreTro.brushes;

import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

public class BrTextureRotate_IP extends Brush_IP implements ItemListener {

    private static final long serialVersionUID = 1L;
    /////////////////////////////////////////////////////////////////////////////
    // instance variables
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Parent brush
     */
    protected BrTextureRotate parent;
    protected PuDouble angle;
    protected Checkbox fuzzyBrush;

    /////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////
    public BrTextureRotate_IP() {

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // create Layout
        GridBagConstraints layoutConstraints = new GridBagConstraints();
        layoutConstraints.weightx = 1;
        layoutConstraints.gridwidth = 0;
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 0;

        // The slider is given this panel as its parent, which is why its changes arrive in update
        // with the slider as the event.
        angle = new PuDouble("Rotate by (deg):", this);
        this.add(angle.newInspector("_IP"), layoutConstraints);
        layoutConstraints.gridy++;

        fuzzyBrush = new Checkbox("Use fuzzy brush");
        fuzzyBrush.addItemListener(this);
        this.add(fuzzyBrush, layoutConstraints);

        this.validate();
    }

    /////////////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Set parent brush.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        this.parent = (BrTextureRotate) parent;
        // init reads the brush's angle, so it must follow the assignment of parent.
        init();
    }

    /**
     * Initialize content.
     */
    public void init() {
        super.init();
        this.setName("InfoPanel for Brush Texture Rotate");

        // Restricts the slider to -90 to 90 degrees, with 1 for both increment arguments; the
        // brush's current angle is seeded as the default.
        angle.setDefBounds(-90,90,1,1);
        angle.setDefValue(parent.getAngle());
        angle.init();
    }

    /**
     * Handle update events.
     */
    public boolean update(Object event)  {
        // The checkbox state is set only here, when the brush sends itself; init does not touch
        // it.
        if (event == parent) {
            angle.setValue(parent.getAngle());
            fuzzyBrush.setState(parent.isFuzzyBrush());
        }
        if (event == angle)
            parent.setAngle(angle.getValue());
        return super.update(event);
    }

    /**
     * Handle ItemStateChanged Events
     */
    public void itemStateChanged(ItemEvent e) {
        Object source= e.getSource();
        // Any other item source is ignored.
        if (source == fuzzyBrush) {
            parent.setFuzzyBrush(fuzzyBrush.getState());
            return;
        }
    }

}
