/*
 * Builds an AWT control panel for a BrTextureConstraints brush and keeps the panel and the brush
 * in step in both directions. Button presses and checkbox toggles arrive through actionPerformed
 * and itemStateChanged and are forwarded straight to the matching parent method. The two numeric
 * sliders report their changes through update, which copies the new values into the brush. When
 * the brush announces a change itself, update pulls every value and checkbox state back into the
 * controls. setParent must run before any event reaches the panel, because every handler
 * dereferences parent.
 */
package jalreTro.brushes;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

public class BrTextureConstraints_IP extends Brush_IP implements ItemListener, ActionListener {

    private static final long serialVersionUID = 1L;
    /////////////////////////////////////////////////////////////////////////////
    // instance variables
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Parent brush
     */
    protected BrTextureConstraints parent;
    /**
     * Each button is matched by identity in actionPerformed, so a new button needs both a listener
     * registration and a branch there.
     */
    protected Button addToDraggables;
    protected Button removeFromDraggables;
    protected Button projectDraggable;
    protected Button toggleSelectedGeometry;
    /**
     * Slider models created with this panel as their update parent, so their changes come back
     * through update.
     */
    protected PuDouble radius;
    protected PuDouble weight;
    protected Checkbox autoProject;
    protected Checkbox hideTexture;
    protected Checkbox showWeights;
    /////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////
    public BrTextureConstraints_IP() {

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // create Layout
        GridBagConstraints layoutConstraints = new GridBagConstraints();
        layoutConstraints.weightx = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so every control fills a full row of
        // its own, and only gridy changes between additions.
        layoutConstraints.gridwidth = 0;
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 0;

        addToDraggables = new Button("Add to draggables");
        addToDraggables.addActionListener(this);
        this.add(addToDraggables, layoutConstraints);
        layoutConstraints.gridy++;

        removeFromDraggables = new Button("Remove from draggables");
        removeFromDraggables.addActionListener(this);
        this.add(removeFromDraggables, layoutConstraints);
        layoutConstraints.gridy++;


        projectDraggable = new Button("Project draggable");
        projectDraggable.addActionListener(this);
        this.add(projectDraggable, layoutConstraints);
        layoutConstraints.gridy++;

        toggleSelectedGeometry = new Button("Toggle selected geometry");
        toggleSelectedGeometry.addActionListener(this);
        this.add(toggleSelectedGeometry, layoutConstraints);
        layoutConstraints.gridy++;

        radius = new PuDouble("Radius", this);
        this.add(radius.newInspector("_IP"), layoutConstraints);
        layoutConstraints.gridy++;

        weight = new PuDouble("Weight", this);
        this.add(weight.newInspector("_IP"), layoutConstraints);
        layoutConstraints.gridy++;


        autoProject = new Checkbox("Project automatically");
        autoProject.addItemListener(this);
        this.add(autoProject, layoutConstraints);
        layoutConstraints.gridy++;


        hideTexture = new Checkbox("Hide texture");
        hideTexture.addItemListener(this);
        this.add(hideTexture, layoutConstraints);
        layoutConstraints.gridy++;

        showWeights = new Checkbox("Show weights");
        showWeights.addItemListener(this);
        this.add(showWeights, layoutConstraints);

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
        this.parent = (BrTextureConstraints) parent;
        // init reads its defaults from the brush, so it can only run once parent is set; calling
        // it here is what first loads the sliders.
        init();
    }

    /**
     * Initialize content.
     */
    public void init() {
        super.init();
        this.setName("InfoPanel for Brush Flatten");
        // The weight slider spans 0 to 20 and the radius slider 0 to 15; the brush's current
        // values become the defaults before init applies them.
        weight.setDefBounds(0,20,.5,.5);
        weight.setDefValue(parent.getWeight());
        weight.init();

        radius.setDefBounds(0,15,.5,.5);
        radius.setDefValue(parent.getRadius());
        radius.init();
    }

    /**
     * Handle update events.
     */
    public boolean update(Object event)  {
        // init gives defaults only to the sliders; the three checkboxes take the brush's state
        // only here, when the brush sends itself as the event.
        if (event == parent) {
            weight.setValue(parent.getWeight());
            radius.setValue(parent.getRadius());
            autoProject.setState(parent.isAutoProject());
            hideTexture.setState(parent.isHideTexture());
            showWeights.setState(parent.isShowWeights());
        }
        // A slider move arrives with the slider as the event and is pushed into the brush;
        // super.update still runs for every event.
        if (event == weight)
            parent.setWeight(weight.getValue());
        if (event == radius)
            parent.setRadius(radius.getValue());
        return super.update(event);
    }

   
    /**
     * Handle ItemStateChanged Events
     */
    public void itemStateChanged(ItemEvent e) {
        // Sources are compared by identity, and an event from any other component is ignored.
        Object source= e.getSource();
        if (source == autoProject) {
            parent.setAutoProject(autoProject.getState());
            return;
        }
        if (source == hideTexture) {
            parent.setHideTexture(hideTexture.getState());
            return;
        }
        if (source == showWeights) {
            parent.setShowWeights(showWeights.getState());
            return;
        }
    }

    /**
     * Handle Action Events
     */
    public void actionPerformed(ActionEvent e) {
        // Each press triggers one brush operation and returns; the handler itself changes nothing
        // in the panel.
        Object source= e.getSource();
        if (source == addToDraggables) {
            parent.addToDraggables();
            return;
        }
        if (source == removeFromDraggables) {
            parent.removeFromDraggables();
            return;
        }
        if (source == projectDraggable) {
            parent.projectDraggables();
            return;
        }
        if (source == toggleSelectedGeometry) {
            parent.toggleSelectedGeometry();
            return;
        }
    }

}
