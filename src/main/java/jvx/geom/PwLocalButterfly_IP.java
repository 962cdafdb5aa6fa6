/*
 * Builds the dialog for an adaptive subdivision workshop and forwards its events to that workshop.
 * One radio group picks how triangles are marked (by hand, by curvature or by area), a second
 * picks the scheme that places new vertices (Butterfly, Loop or Planar), and a Refine button runs
 * one refinement. init creates the panels, and setParent must follow it because it fills the
 * slider panel with three parameter inspectors taken from the workshop. The marking choice sets
 * the workshop's m_markBy and enables only the sliders that choice uses; pressing Refine locks the
 * scheme choice until enableCheckboxes is called.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwLocalButterfly_IP extends PjWorkshop_IP
        implements ItemListener {

    /**
     * Set only in setParent; every listener below dereferences it, so the dialog must have its
     * parent before it receives events.
     */
    protected PwLocalButterfly  m_pwButterfly;

    protected Button           m_bRefine;
    protected Checkbox          m_cCurvature;
    protected Checkbox          m_cArea;
    protected Checkbox          m_cHand;
    protected Checkbox          m_cPlanar;
    protected Checkbox          m_cButterfly;
    protected Checkbox          m_cLoop;

    /**
     * Created empty in init and filled in setParent, top to bottom, with the tolerance,
     * maximum-steps and percentage inspectors.
     */
    private PsPanel             m_pSlider;
    private PsPanel             m_toleranceIP;
    private PsPanel             m_percentageIP;
    private PsPanel             m_maxNumStepsIP;

    /** Constructor for class construction.
     * Only defines the interface. Call init() to set it up.
     */
    public PwLocalButterfly_IP() {
        // Runs init only for this exact class, so a subclass constructor does not build the panels
        // twice and has to call init itself.
        if (getClass() == PwLocalButterfly_IP.class) {
            init();
        }
    }

    /**
     * Init dialog elements.
     */
    public void init() {
        super.init();
        setTitle(PsConfig.getMessage(true, 54000, "Adaptive ElementSet Subdivision"));
        // select panel
        PsPanel pCheckbox = new PsPanel();
        pCheckbox.setLayout(new GridLayout(3, 1));
        // The group makes the three marking choices mutually exclusive, and Hand starts selected.
        CheckboxGroup cbgSelect = new CheckboxGroup();
        m_cHand = new Checkbox(PsConfig.getMessage(54438), true, cbgSelect);
        m_cHand.addItemListener(this);
        pCheckbox.add(m_cHand);
        m_cCurvature = new Checkbox(PsConfig.getMessage(54439), false, cbgSelect);
        m_cCurvature.addItemListener(this);
        pCheckbox.add(m_cCurvature);
        m_cArea = new Checkbox(PsConfig.getMessage(54440), false, cbgSelect);
        m_cArea.addItemListener(this);
        pCheckbox.add(m_cArea);
        add(pCheckbox);
        // scheme panel
        PsPanel pCheckbox2 = new PsPanel();
        pCheckbox2.setLayout(new GridLayout(3, 1));
        // A separate group, so a scheme and a marking mode are chosen independently of each other.
        CheckboxGroup cbgScheme = new CheckboxGroup();
        m_cButterfly = new Checkbox(PsConfig.getMessage(true, 54000, "Butterfly"), true, cbgScheme);
        m_cButterfly.addItemListener(this);
        pCheckbox2.add(m_cButterfly);
        m_cLoop = new Checkbox(PsConfig.getMessage(true, 54000, "Loop"), false, cbgScheme);
        m_cLoop.addItemListener(this);
        pCheckbox2.add(m_cLoop);
        m_cPlanar = new Checkbox(PsConfig.getMessage(true, 54000, "Planar"), false, cbgScheme);
        m_cPlanar.addItemListener(this);
        pCheckbox2.add(m_cPlanar);
        add(pCheckbox2);
        // slider panel
        m_pSlider = new PsPanel();
        // Three rows for the three parameter inspectors, which are added later in setParent
        // because they come from the parent workshop.
        m_pSlider.setLayout(new GridLayout(3, 1));
        add(m_pSlider);
        // button panel
        PsPanel m_pButtons = new PsPanel();
        m_pButtons.setLayout(new FlowLayout());
        m_bRefine = new Button(PsConfig.getMessage(54160));
        m_bRefine.addActionListener(this);
        m_pButtons.add(m_bRefine);
        add(m_pButtons);
    }


    /**
     * Returns string giving some information and help to what
     * this inspector does.
     */
    public String getNotice() {
        return PsConfig.getMessage(true, 58000, "All selected triangles will be bisected." +
                " The connectivity is handled by newest-vertex bisection," +
                " the geometrical information is computed by Loop or" +
                " Butterfly subdivision." +
		" To select or unselect triangles by hand, hold the 'n' key pressed." );
    }

    /** 
     * Define here which buttons should appear on dialog.
     */
    protected int getDialogButtons() {
        // Adds the dialog button flag with value 8 to the set chosen by the superclass.
        return super.getDialogButtons() | 8;
    }

    /**
     * Returns a dimension giving the width and height of this
     * inspector that is useful in a container which supports
     * automatic layouting by preferred size.
     */
    public Dimension getDialogSize() {
        return new Dimension(400, 400);
    }

    /**
     * Interface method.
     * Set parent workshop to corresponding workshop.
     * @param parent workshop or inspector.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The parent must be a PwLocalButterfly, otherwise the cast throws ClassCastException.
        m_pwButterfly = (PwLocalButterfly)parent;
        // The back-reference lets the workshop reach this dialog, for example to call
        // enableCheckboxes.
        m_pwButterfly.m_ip = this;
        m_toleranceIP = m_pwButterfly.m_tolerance.newInspector("_IP");
        m_pSlider.add(m_toleranceIP);
        // All three sliders start disabled because hand marking is the initial choice;
        // itemStateChanged enables them per mode.
        m_toleranceIP.setEnabled(false);
        m_maxNumStepsIP = m_pwButterfly.m_maxNumSteps.newInspector("_IP");
        m_pSlider.add(m_maxNumStepsIP);
        m_maxNumStepsIP.setEnabled(false);
        m_percentageIP = m_pwButterfly.m_percentage.newInspector("_IP");
        m_pSlider.add(m_percentageIP);
        m_percentageIP.setEnabled(false);
        // Lays out again the inspectors that were added after the dialog was first built.
        validate();
    }

    /**
     * enable Loop, Planar and Butterfly checkboxes again
     */
    protected void enableCheckboxes() {
        m_cLoop.setEnabled(true);
        m_cPlanar.setEnabled(true);
        m_cButterfly.setEnabled(true);
    }

    /**
     * Action method.
     * @param event the action event.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == m_bRefine) {
            // disable Loop, Planar and Butterfly checkboxes
            m_cLoop.setEnabled(false);
            m_cPlanar.setEnabled(false);
            m_cButterfly.setEnabled(false);
            // Saves the button colour so it can be restored once refinement returns; red marks the
            // work in progress.
            Color bg = m_bRefine.getBackground();
            m_bRefine.setBackground(Color.red);
            // Curvature marking uses its own refinement and then updates the element set so that
            // its listeners see the new mesh. Hand and area marking share refine().
            if (m_cCurvature.getState()) {
                m_pwButterfly.refineByCurvature();
                m_pwButterfly.m_elementSet.update(m_pwButterfly.m_elementSet);
            } else {
                m_pwButterfly.refine();
                if (m_cArea.getState()) {
                    // Under area marking, re-sends the percentage parameter's update after
                    // refining, the same call made when area marking is selected.
                    m_pwButterfly.m_percentage.update(m_pwButterfly.m_percentage);
                }
            }
            m_bRefine.setBackground(bg);
        } else {
            super.actionPerformed(event);
        }
    }

    /**
     * Item state change listener method.
     * @param event item event.
     */
    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        // Each marking choice enables only the sliders it uses and stores a code in m_markBy: Hand
        // 0, Curvature 1, Area 2.
        if (source == m_cHand) {
            m_toleranceIP.setEnabled(false);
            m_maxNumStepsIP.setEnabled(false);
            m_percentageIP.setEnabled(false);
            // Hand marking clears the current selection and updates the element set so that the
            // display drops the old marks.
            m_pwButterfly.unselectAllElements();
            m_pwButterfly.m_elementSet.update(
                    m_pwButterfly.m_elementSet);
            m_pwButterfly.m_markBy = 0;
        } else if (source == m_cCurvature) {
            m_toleranceIP.setEnabled(true);
            m_maxNumStepsIP.setEnabled(true);
            m_percentageIP.setEnabled(false);
            // Passes the tolerance parameter to the workshop's update as if it had changed, so the
            // workshop handles it with the current value.
            m_pwButterfly.update(m_pwButterfly.m_tolerance);
            m_pwButterfly.m_markBy = 1;
        } else if (source == m_cArea) {
            m_toleranceIP.setEnabled(false);
            m_maxNumStepsIP.setEnabled(false);
            m_percentageIP.setEnabled(true);
            m_pwButterfly.m_percentage.update(
                    m_pwButterfly.m_percentage);
            m_pwButterfly.m_markBy = 2;
        } else if (source == m_cPlanar) {
            // The scheme boxes only pass the matching constant to setScheme; they do not refine
            // anything themselves.
            m_pwButterfly.setScheme(PwLocalButterfly.PLANAR);
        } else if (source == m_cButterfly) {
            m_pwButterfly.setScheme(PwLocalButterfly.BUTTERFLY);
        } else if (source == m_cLoop) {
            m_pwButterfly.setScheme(PwLocalButterfly.LOOP);
        }
    }

}
