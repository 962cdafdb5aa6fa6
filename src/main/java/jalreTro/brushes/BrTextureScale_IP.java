/*
 * Provides the control panel for a BrTextureScale brush: a list of scaling directions, a slider
 * for the factor and a fuzzy-mode checkbox. A static table translates between list positions and
 * the brush's direction constants in both directions. User changes flow to the brush through
 * itemStateChanged and update. When the brush sends itself as the update event, every control is
 * reset from its state.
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

public class BrTextureScale_IP extends Brush_IP implements ItemListener {

    private static final long serialVersionUID = 1L;
    /////////////////////////////////////////////////////////////////////////////
    // instance variables
    /////////////////////////////////////////////////////////////////////////////

    protected static final int[] directionsMapping;
    static {
        // Entry order must match the order in which the constructor adds items to the Choice,
        // since the selected position is used as the table index; for example, position 3 maps to
        // DIRECTION_FRAME1, whose value is 8.
        directionsMapping = new int[9];
        directionsMapping[0] = BrTextureScale.DIRECTION_ALL;
        directionsMapping[1] = BrTextureScale.DIRECTION_TEXTURE_U;
        directionsMapping[2] = BrTextureScale.DIRECTION_TEXTURE_V;
        directionsMapping[3] = BrTextureScale.DIRECTION_FRAME1;
        directionsMapping[4] = BrTextureScale.DIRECTION_FRAME2;
        directionsMapping[5] = BrTextureScale.DIRECTION_X;
        directionsMapping[6] = BrTextureScale.DIRECTION_Y;
        directionsMapping[7] = BrTextureScale.DIRECTION_Z;
        directionsMapping[8] = BrTextureScale.DIRECTION_CUSTOM;
    }
    /**
     * Maps a direction-number to a direction-index
     */
    protected static int directionsToIndex(int dir) {
        // Linear search over the nine entries, e.g. DIRECTION_CUSTOM (6) returns 8; a constant not
        // in the table throws IllegalArgumentException.
        for (int i = 0; i < directionsMapping.length; i++)
            if (directionsMapping[i] == dir)
                return i;
        throw new IllegalArgumentException();
    }

    /**
     * Maps a direction-index to a direction-number
     */
    protected static int indexToDirections(int idx) {
        // Positions of 9 or more throw IllegalArgumentException.
        if (idx < directionsMapping.length)
            return directionsMapping[idx];
        throw new IllegalArgumentException();
    }

    /**
     * Parent brush
     */
    protected BrTextureScale parent;

    protected Choice direction;

    protected PuDouble scaleFactor;

    protected Checkbox fuzzyBrush;

    /////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////
    public BrTextureScale_IP() {

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // create Layout
        GridBagConstraints layoutConstraints = new GridBagConstraints();
        layoutConstraints.weightx = 1;
        layoutConstraints.gridwidth = 0;
        layoutConstraints.gridx = 0;

        // The label and the list share one row in two cells, so gridwidth is set to 1 here,
        // overriding the REMAINDER value set just above.
        layoutConstraints.gridwidth = 1;
        layoutConstraints.gridy=0;
        layoutConstraints.gridx=0;
        this.add(new Label("Scaling directions:"),layoutConstraints);
        layoutConstraints.gridx=1;
        direction = new Choice();
        direction.add("All");
        direction.add("Texture Direction 1"); //U
        direction.add("Texture Direction 2"); //V
        direction.add("Larger Princ. Curv. (red)"); //frame1
        direction.add("Smaller Princ. Curv. (green)"); //frame2
        direction.add("X");
        direction.add("Y");
        direction.add("Z");
        direction.add("Custom");
        direction.addItemListener(this);
        this.add(direction, layoutConstraints);

        // Back to full-width rows for the slider and the checkbox below the direction row.
        layoutConstraints.gridwidth = 0;
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy++;
        scaleFactor = new PuDouble("Scaling factor", this);
        this.add(scaleFactor.newInspector("_IP"), layoutConstraints);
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
        this.parent = (BrTextureScale) parent;
        init();
    }

    /**
     * Initialize content.
     */
    public void init() {
        super.init();
        this.setName("InfoPanel for Brush Texture Scale");

        // The slider runs from 0.8 to 1.3 with 0.01 for both increment arguments, staying above
        // the 0.1 floor that the brush's setScaleFactor enforces.
        scaleFactor.setDefBounds(0.8,1.3,0.01,0.01);
        scaleFactor.setDefValue(parent.getScaleFactor());
        scaleFactor.init();
    }

    /**
     * Handle update events.
     */
    public boolean update(Object event)  {
        if (event == parent) {
            // The brush's direction constant is turned back into a list position; a value outside
            // the table would throw here.
            direction.select(directionsToIndex(parent.getDirection()));
            scaleFactor.setValue(parent.getScaleFactor());
            fuzzyBrush.setState(parent.isFuzzyBrush());
        }
        if (event == scaleFactor)
            parent.setScaleFactor(scaleFactor.getValue());
        return super.update(event);
    }

    /**
     * Handle ItemStateChanged Events
     */
    public void itemStateChanged(ItemEvent e) {
        Object source= e.getSource();
       if (source == direction) {
            // The list position is translated into a constant before it reaches the brush, whose
            // setDirection also switches the custom picker on or off.
            parent.setDirection(indexToDirections(direction.getSelectedIndex()));
            return;
        }
        if (source == fuzzyBrush) {
            parent.setFuzzyBrush(fuzzyBrush.getState());
            return;
        }
    }

}
