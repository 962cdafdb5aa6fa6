/*
 * Builds the control panel of the point-set normals workshop and forwards its two buttons to it.
 * setParent casts the parent to PwPointSetNormals and adds, in order, two slider pairs (k and eps
 * for the PCA neighbourhood, k and eps for the consistency edges), the connected k-graph checkbox
 * and the two buttons. Slider values and the checkbox state are read only when a button is
 * pressed.
 */
package syvaNo.pointSetNormals;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

import jvx.project.PjWorkshop_IP;

public class PwPointSetNormals_IP extends PjWorkshop_IP implements ActionListener {

    protected PwPointSetNormals pwPointSetNormals;

    protected PsPanel projectPanel;

    protected PsMultiLineLabel textIntroduction;

    protected PsMultiLineLabel textkPCA;

    protected PuInteger sliderKPCA;

    protected PuDouble sliderEpsPCA;

    protected PsMultiLineLabel textkEdges;

    protected PuInteger sliderKEdges;

    protected PuDouble sliderEpsEdges;

    protected Checkbox checkboxCKG;

    protected Button buttonCreateNormalField;

    protected Button buttonMakeNormalFieldConsistent;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setParent(final PsUpdateIf parent) {
        super.setParent(parent);

        // Reference to projects workshop.
        pwPointSetNormals = (PwPointSetNormals) parent;

        // Build the GUI.
        projectPanel = new PsPanel();

        textIntroduction = new PsMultiLineLabel("Use it to create a (consistent) normal field for a given point cloud.");
        projectPanel.add(textIntroduction);

        textkPCA = new PsMultiLineLabel(
                "The following values corresponds to the kNN-search for the PCA of the point cloud normal creation.");
        projectPanel.add(textkPCA);

        sliderKPCA = new PuInteger("k (PCA)");
        // k (PCA) allows -1 to 20 and starts at 10; it becomes the k of each neighbour query in
        // the normal computation.
        sliderKPCA.setBounds(-1, 20);
        sliderKPCA.setValue(10);
        sliderKPCA.addUpdateListener(this);
        projectPanel.add(sliderKPCA.getInfoPanel());

        sliderEpsPCA = new PuDouble("eps (PCA)");
        sliderEpsPCA.setBounds(-1.0, 10.0);
        // eps starts at its lower bound of -1 and is passed unchanged to the neighbour search.
        sliderEpsPCA.setValue(-1.0);
        sliderEpsPCA.addUpdateListener(this);
        projectPanel.add(sliderEpsPCA.getInfoPanel());

        textkEdges = new PsMultiLineLabel(
                "The following values correspond to the process of adding edges (kNN) in the normal field consistency.");
        projectPanel.add(textkEdges);

        sliderKEdges = new PuInteger("k (Edges)");
        // k (Edges) starts at 5 and, unlike k (PCA), cannot go below 1.
        sliderKEdges.setBounds(1, 20);
        sliderKEdges.setValue(5);
        sliderKEdges.addUpdateListener(this);
        projectPanel.add(sliderKEdges.getInfoPanel());

        sliderEpsEdges = new PuDouble("eps (Edges)");
        sliderEpsEdges.setBounds(-1.0, 10.0);
        sliderEpsEdges.setValue(-1.0);
        sliderEpsEdges.addUpdateListener(this);
        projectPanel.add(sliderEpsEdges.getInfoPanel());

        // No listener is attached; its state matters only when the consistency button is pressed.
        checkboxCKG = new Checkbox("Use connected k-graph method.", false);
        projectPanel.add(checkboxCKG);

        buttonCreateNormalField = new Button("Create normal field");
        buttonCreateNormalField.addActionListener(this);
        projectPanel.add(buttonCreateNormalField);

        buttonMakeNormalFieldConsistent = new Button("Make normal field consistent");
        buttonMakeNormalFieldConsistent.addActionListener(this);
        projectPanel.add(buttonMakeNormalFieldConsistent);

        this.add(projectPanel);
    }

    // -- Action Listener ------------------------------------------------
    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();

        // Each press reads the current slider values, so a change takes effect on the next press.
        if (source == buttonCreateNormalField)
            pwPointSetNormals.createNormalField(sliderKPCA.getValue(), sliderEpsPCA.getValue());

        if (source == buttonMakeNormalFieldConsistent)
            pwPointSetNormals.makeNormalFieldConsistentAsWorkshop(sliderKEdges.getValue(), sliderEpsEdges.getValue(),
                    checkboxCKG.getState());
    }

    /**
     * Returns true for every event without calling super.update, so slider changes are not passed
     * on; they are only read on button presses.
     */
    @Override
    public boolean update(final Object event) {
        return true;
    }

}
