/*
 * Builds and drives the control panel of the denoising project. setParent stores the parent
 * project in m_pjtest and lays out four sections: a loader with a path field and Load and Browse
 * buttons, the main parameter inspectors, the denoising button with a pair of kd-tree checkboxes,
 * and the optional parameter inspectors. Button and checkbox events are forwarded to the parent
 * cast to PjPointSetDenoising, so setParent must run before the panel is used; update refuses to
 * work until it has.
 */
package syvaNo.pointSetDenoising;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFileChooser;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

/**
 * PjPointSetDenoising_IP, it is the interface for the project
 * PjPointSetDenoising.
 */
public class PjPointSetDenoising_IP extends PjProject_IP implements ActionListener, ItemListener {

    /** serial version UID */
    private static final long serialVersionUID = 1L;

    // -- Member Variables -------------------------------------

    /** Reference to the denoising project. */
    protected PjPointSetDenoising m_pjtest;

    protected PjWorkshop_IP m_infoPanel;

    /** Start the Denoising. */
    protected Button m_pointSetDenoising = new Button(" Point Set Denoising");

    /**
     * Opens m_fileChooser; an approved choice is loaded at once and its path is copied into
     * m_textFieldLoad.
     */
    protected Button m_browse;

    /**
     * Path used by the Load button; it starts as the project's default file name and is
     * overwritten by each approved Browse choice.
     */
    protected TextField m_textFieldLoad;

    protected JFileChooser m_fileChooser;

    protected Button m_load;

    /**
     * These two checkboxes act as one switch: itemStateChanged sets each to the negation of the
     * other, starting with One KdTree checked.
     */
    protected Checkbox m_kdtreeOnce;
    protected Checkbox m_kdtreePerIter;

    // -- Constructors --
    // ----------------------------------------------------------

    /**
     * Constructor, registers the denoising button listener.
     */
    public PjPointSetDenoising_IP() {
	super();
	// This button is created at declaration, so its listener is attached here; the other controls
	// are built and wired in setParent.
	m_pointSetDenoising.addActionListener(this);

	// init runs here only for an instance of exactly this class; a subclass constructor does not
	// get it from this call.
	if (getClass() == PjPointSetDenoising_IP.class)
	    init();
    }

    // -- Set_up -------------------------------------------------------

    @Override
    public void init() {
	super.init();
    }

    /**
     * Builds the panel for the given parent project.
     */
    @Override
    public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// All inspectors below read from m_pjtest, so this cast must come before them; a project of
	// another type throws ClassCastException here.
	m_pjtest = (PjPointSetDenoising) m_project;
	setTitle("NVT-based Point Set Denoising");

	Font f = new Font(null, Font.BOLD, 14);

	// construct a PsPanel to contain the loader
	PsPanel loadPanel1 = new PsPanel(new GridLayout(4, 1));
	Label label = new Label("Loader");

	label.setFont(f);
	label.setAlignment(Label.CENTER);
	loadPanel1.add(label);
	m_textFieldLoad = new TextField(PjPointSetDenoising.m_defFileName);

	loadPanel1.add(m_textFieldLoad);
	PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));
	m_load = new Button("Load");

	m_load.addActionListener(this);
	loadButtonPanel.add(m_load);

	m_browse = new Button("Browse");
	m_browse.addActionListener(this);
	loadButtonPanel.add(m_browse);
	m_fileChooser = new JFileChooser();
	loadPanel1.add(loadButtonPanel);
	add(loadPanel1);

	PsPanel sliderMajor = new PsPanel(new GridLayout(5, 1));
	Label label0 = new Label("Main Parameters");

	label0.setFont(f);
	label0.setAlignment(Label.CENTER);
	sliderMajor.add(label0);
	sliderMajor.add(m_pjtest.m_numIteration.newInspector("_IP"));
	sliderMajor.add(m_pjtest.m_rho.newInspector("_IP"));
	sliderMajor.add(m_pjtest.m_tau.newInspector("_IP"));
	add(sliderMajor);

	PsPanel processPanel = new PsPanel(new GridLayout(4, 1));
	Label label2 = new Label("Process");

	label2.setFont(f);
	label2.setAlignment(Label.CENTER);
	processPanel.add(label2);

	processPanel.add(m_pointSetDenoising);
	PsPanel subProcess = new PsPanel(new GridLayout(1, 2));
	m_kdtreeOnce = new Checkbox("One KdTree");
	// The initial states already obey the switch rule, and setState sends no item event, so
	// setKdTreeOnce is not called until the user clicks one of the boxes.
	m_kdtreeOnce.setState(true);
	m_kdtreeOnce.addItemListener(this);
	m_kdtreePerIter = new Checkbox("KdTree/Iteration");
	m_kdtreePerIter.setState(false);
	m_kdtreePerIter.addItemListener(this);

	subProcess.add(m_kdtreeOnce);
	subProcess.add(m_kdtreePerIter);
	processPanel.add(subProcess);

	add(processPanel);

	PsPanel sliderMinor = new PsPanel(new GridLayout(6, 1));
	Label label1 = new Label("Optional Parameters");

	label1.setFont(f);
	label1.setAlignment(Label.CENTER);
	sliderMinor.add(label1);
	sliderMinor.add(m_pjtest.m_epsilon.newInspector("_IP"));
	sliderMinor.add(m_pjtest.m_numKnn.newInspector("_IP"));
	sliderMinor.add(m_pjtest.m_d.newInspector("_IP"));
	sliderMinor.add(m_pjtest.m_alpha.newInspector("_IP"));
	add(sliderMinor);
    }

    /**
     * Update method. Called by updateAll methods and event handler.
     * 
     * @param event
     *            update event that could contain info about what changed.
     * @return false if no parent is set, otherwise the result of the super
     *         class update
     */
    @Override
    public boolean update(Object event) {
	// m_pjtest is only set in setParent, so null here means the panel was never attached to its
	// project.
	if (m_pjtest == null) {
	    PsDebug.warning("missing parent, setParent not called");
	    return false;
	}
	return super.update(event);
    }

    // -- Methods ------------------------------------------------

    /**
     * Handles the denoising, browse and load buttons.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source == m_pointSetDenoising) {
	    // pointSetDenoising runs synchronously on the event thread, so the button is set red
	    // before it starts and back to light grey after it returns.
	    m_pointSetDenoising.setBackground(new Color(200, 0, 0));
	    ((PjPointSetDenoising) m_parent).pointSetDenoising();
	    m_pointSetDenoising.setBackground(new Color(225, 225, 225));
	}
	if (source == m_browse) {
	    // The dialog is modal; cancel or an error returns another value and nothing is loaded.
	    int returnVal = m_fileChooser.showOpenDialog(this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
		String filepath = m_fileChooser.getSelectedFile().getPath();
		((PjPointSetDenoising) m_parent).load(filepath);
		// Copying the path after loading lets Load reload the same file later.
		m_textFieldLoad.setText(m_fileChooser.getSelectedFile().getPath());
	    }
	}
	if (source == m_load)
	    ((PjPointSetDenoising) m_parent).load(m_textFieldLoad.getText());

    }

    /**
     * Keeps the checkboxes complementary and reports the state of One KdTree to the project.
     * Example: unchecking One KdTree checks KdTree/Iteration and calls setKdTreeOnce(false);
     * checking KdTree/Iteration gives the same result. setState on the other box sends no item
     * event, so the handler does not recurse.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	if (source == m_kdtreeOnce) {
	    m_kdtreePerIter.setState(!m_kdtreeOnce.getState());
	    ((PjPointSetDenoising) m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
	}
	if (source == m_kdtreePerIter) {
	    m_kdtreeOnce.setState(!m_kdtreePerIter.getState());
	    ((PjPointSetDenoising) m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
	}

    }

}
