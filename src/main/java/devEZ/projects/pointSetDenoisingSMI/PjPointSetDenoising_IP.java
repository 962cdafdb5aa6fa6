/*
 * Control panel for the point set denoising project. The widgets are built in setParent, because
 * they read the parameters and default file name from the parent project. Button clicks call the
 * project's load and pointSetDenoising methods. The two kd-tree checkboxes are kept mutually
 * exclusive, and the project's kd-tree mode follows the "One KdTree" box.
 */
package devEZ.projects.pointSetDenoisingSMI;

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

//=============================================================================

/**
 * Interactive panel for the denoising of point sets.
 * 
 */

//=============================================================================
public class PjPointSetDenoising_IP extends PjProject_IP implements
        ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	
	/** Main project this panel belongs to */
    protected PjPointSetDenoising m_pjtest;

    /* (optional) info panels for testing and debugging of an algorithm. */
    protected PjWorkshop_IP m_infoPanel;

    /**
     * Created at field initialisation so the constructor can attach the listener before setParent
     * builds the other widgets.
     */
    protected Button m_pointSetDenoising = new Button(" Point Set Denoising");
	protected Button m_browse;
	protected TextField m_textFieldLoad;
	protected JFileChooser m_fileChooser;
	protected Button m_load;
	protected Checkbox m_kdtreeOnce;
	protected Checkbox m_kdtreePerIter;

    // -----------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public PjPointSetDenoising_IP() {
        m_pointSetDenoising.addActionListener(this);

        // Runs init only for this exact class, so a subclass can finish its own construction
        // before initialising.
        if (getClass() == PjPointSetDenoising_IP.class) {
            init();
        }
    }

    // -----------------------------------------------------------------------------
    /**
     * Init method for creation of panel.
     */
    public void init() {
        super.init();
    }

    // -----------------------------------------------------------------------------
    /**
     * Set parent for the panel.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The project must be a PjPointSetDenoising; its parameter fields are read below to build
        // the inspectors.
        m_pjtest = (PjPointSetDenoising) m_project;
        setTitle("NVT-based Point Set Denoising");

        Font f = new Font(null, Font.BOLD, 14);
        
        /* Load Panel */
		PsPanel loadPanel1 = new PsPanel(new GridLayout(4, 1));
		Label label = new Label("Loader");
		label.setFont(f);
		// Alignment 1 is Label.CENTER.
		label.setAlignment(1);
		loadPanel1.add(label);
		// The text field starts out holding the project's default file name.
		m_textFieldLoad = new TextField(PjPointSetDenoising.m_defFileName);
		loadPanel1.add(m_textFieldLoad);
		// add buttons
		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));
		// File load operations.
		m_load = new Button("Load");
		m_load.addActionListener(this);
		loadButtonPanel.add(m_load);
		// Browse for files and load selected file.
		m_browse = new Button("Browse");
		m_browse.addActionListener(this);
		loadButtonPanel.add(m_browse);
		m_fileChooser = new JFileChooser();
		loadPanel1.add(loadButtonPanel);
		add(loadPanel1);


		
        /*main parameters*/
		PsPanel sliderMajor = new PsPanel(new GridLayout(5, 1)); 
		Label label0 = new Label("Main Parameters");
		label0.setFont(f);
		label0.setAlignment(1);
		sliderMajor.add(label0);
		// Each inspector is an editor panel bound to one of the project's parameters, so edits
		// take effect on the project directly.
		sliderMajor.add(m_pjtest.m_numIteration.newInspector("_IP"));
		sliderMajor.add(m_pjtest.m_rho.newInspector("_IP"));
		sliderMajor.add(m_pjtest.m_tau.newInspector("_IP"));
		add(sliderMajor);
		
        /*process*/
		PsPanel processPanel = new PsPanel(new GridLayout(4, 1)); 
		Label label2 = new Label("Process");
		label2.setFont(f);
		label2.setAlignment(1);
		processPanel.add(label2);
		processPanel.add(m_pointSetDenoising);
		PsPanel subProcess = new PsPanel(new GridLayout(1, 2)); 
		m_kdtreeOnce = new Checkbox("One KdTree");
		// The defaults match the exclusive pair: one tree for all iterations.
		m_kdtreeOnce.setState(true);
		m_kdtreeOnce.addItemListener(this);
		m_kdtreePerIter = new Checkbox("KdTree/Iteration");
		m_kdtreePerIter.setState(false);
		m_kdtreePerIter.addItemListener(this);
		subProcess.add(m_kdtreeOnce);
		subProcess.add(m_kdtreePerIter);
		processPanel.add(subProcess);

		add(processPanel);



        /*optional parameters*/
		PsPanel sliderMinor = new PsPanel(new GridLayout(6, 1)); 
		Label label1 = new Label("Optional Parameters");
		label1.setFont(f);
		label1.setAlignment(1);
		sliderMinor.add(label1);
		sliderMinor.add(m_pjtest.m_epsilon.newInspector("_IP"));
		sliderMinor.add(m_pjtest.m_numKnn.newInspector("_IP"));
		sliderMinor.add(m_pjtest.m_d.newInspector("_IP"));
		sliderMinor.add(m_pjtest.m_alpha.newInspector("_IP"));
        add(sliderMinor);
    }
    
    public boolean update(Object event) {
        // m_pjtest is set only in setParent, so updates that arrive before then are refused.
        if (m_pjtest == null){
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        return super.update(event);
    }
    
    
    
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

		if (source == m_pointSetDenoising) {
			// The button turns red for the length of the call, which runs synchronously in this
			// handler, and is reset to grey afterwards.
			m_pointSetDenoising.setBackground(new Color(200, 0, 0));
			((PjPointSetDenoising) m_parent).pointSetDenoising();		
			m_pointSetDenoising.setBackground(new Color(225, 225, 225));

		}

		if (source == m_browse) {
			int returnVal = m_fileChooser.showOpenDialog(this);
			// The file is loaded only when the dialog is approved, and the chosen path is copied
			// into the text field so that Load reloads it.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_fileChooser.getSelectedFile().getPath();
				((PjPointSetDenoising) m_parent).load(filepath);
				m_textFieldLoad.setText(m_fileChooser.getSelectedFile().getPath());
			}
		}
		
		// Loads whatever path is currently typed in the text field.
		if (source == m_load) {
				((PjPointSetDenoising) m_parent).load(m_textFieldLoad.getText());
		}
				
    }

	/**
	 * Implementation of the ItemListener interface.
	 * 
	 * @param e
	 *            event to be handled
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_kdtreeOnce){
			// Setting the other box from code fires no ItemEvent, so this does not loop. Both
			// branches pass the state of the "once" box to the project.
			m_kdtreePerIter.setState(!m_kdtreeOnce.getState());
			((PjPointSetDenoising) m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
		}
		if(source == m_kdtreePerIter){
			m_kdtreeOnce.setState(!m_kdtreePerIter.getState());
			((PjPointSetDenoising) m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
		}

	}


}
