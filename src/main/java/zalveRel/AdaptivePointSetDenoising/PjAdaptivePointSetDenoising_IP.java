/*
 * Builds the control panel for the denoising project and passes user actions on to it. setParent
 * casts the project and then fills the panel from top to bottom: a file loader, the main parameter
 * inspectors, the process buttons with the kd-tree checkboxes, and the optional parameter
 * inspectors. update does nothing until setParent has run. Each button click calls one method on
 * the parent project. The two kd-tree checkboxes are kept opposite to each other, and the state of
 * "One KdTree" is sent to the project.
 */
package zalveRel.AdaptivePointSetDenoising;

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

public class PjAdaptivePointSetDenoising_IP extends PjProject_IP implements ActionListener, ItemListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set in setParent. update refuses to work while it is still null.
	 */
	protected PjAdaptivePointSetDenoising m_pjtest;
	protected PjWorkshop_IP m_infoPanel;

	/**
	 * This button is built when the field is set up, and its listener is attached in the
	 * constructor. The other buttons and fields are built in the constructor or in setParent.
	 */
	protected Button m_pointSetDenoising = new Button(" Point Set Denoising");
	protected Button m_directionalCurvature;
	protected Button m_normalBasedCurvature;
	protected Button m_bilateralFiltering;
	protected Button m_browse;

	protected TextField m_textFieldLoad;
	protected JFileChooser m_fileChooser;
	protected Button m_load;

	protected Checkbox m_kdtreeOnce;
	protected Checkbox m_kdtreePerIter;


	/**
	 * init runs here only when the runtime class is exactly this one, so a subclass constructor
	 * skips it at this point.
	 */
	public PjAdaptivePointSetDenoising_IP()
	{
		m_pointSetDenoising.addActionListener(this);

		// Directional curvature button
		m_directionalCurvature = new Button(" Directional Curvature");
		m_directionalCurvature.addActionListener(this);

		// Normal based curvature button
		m_normalBasedCurvature = new Button(" Normal Based Curvature");
		m_normalBasedCurvature.addActionListener(this);

		m_bilateralFiltering = new Button(" Bilateral Filtering");
		m_bilateralFiltering.addActionListener(this);

		if ( getClass() == PjAdaptivePointSetDenoising_IP.class )	init();
	}

	@Override
	public void init()	{
		super.init();
	}
	
	@Override
	public void setParent(PsUpdateIf parent)	{
		super.setParent(parent);
		// Must come before the inspectors below, because they read parameter fields through
		// m_pjtest. It throws ClassCastException if the project is of another type.
		m_pjtest = (PjAdaptivePointSetDenoising) m_project;
		// apply composition-order (add top down)

		setTitle("NVT-based Point Set Denoising");

		// A null family name gives the default font, used bold at 14 points for every section
		// heading.
		Font f = new Font(null, Font.BOLD, 14);

		// File loader panel
		PsPanel loadPanel1 = new PsPanel(new GridLayout(4, 1));
		Label label = new Label("Loader");
		label.setFont(f);
		label.setAlignment(Label.CENTER);
		loadPanel1.add(label);
		m_textFieldLoad = new TextField(PjAdaptivePointSetDenoising.m_defFileName);
		loadPanel1.add(m_textFieldLoad);	
		
		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));
		m_load = new Button("Load");
		m_load.addActionListener(this);
		loadButtonPanel.add(m_load);

		m_browse = new Button("Browse");
		m_browse.addActionListener(this);
		loadButtonPanel.add(m_browse);
		
		// One chooser is made here and reused on every Browse click.
		m_fileChooser = new JFileChooser();

		loadPanel1.add(loadButtonPanel);
		add(loadPanel1);

		// Major parameters slider
		PsPanel sliderMajor = new PsPanel(new GridLayout(5, 1));
		Label label0 = new Label("Main Parameters");
		label0.setFont(f);
		label0.setAlignment(Label.CENTER);
		sliderMajor.add(label0);
		sliderMajor.add(m_pjtest.m_numIteration.newInspector("_IP"));
		sliderMajor.add(m_pjtest.m_rho.newInspector("_IP"));
		sliderMajor.add(m_pjtest.m_tau.newInspector("_IP"));
		add(sliderMajor);

		// Compute Buttons
		PsPanel processPanel = new PsPanel(new GridLayout(4, 1));

		Label label2 = new Label("Process");
		label2.setFont(f);
		label2.setAlignment(Label.CENTER);
		processPanel.add(label2);
		processPanel.add(m_pointSetDenoising);

		// KdTree checkboxes 
		PsPanel subProcess = new PsPanel(new GridLayout(1, 2));

		// setState does not fire item events, so these starting states are not sent to the project
		// until the user clicks a checkbox.
		m_kdtreeOnce = new Checkbox("One KdTree");
		m_kdtreeOnce.setState(true);
		m_kdtreeOnce.addItemListener(this);
		m_kdtreePerIter = new Checkbox("KdTree/Iteration");
		m_kdtreePerIter.setState(false);
		m_kdtreePerIter.addItemListener(this);

		subProcess.add(m_kdtreeOnce);
		subProcess.add(m_kdtreePerIter);
		processPanel.add(subProcess);

		processPanel.add(m_directionalCurvature);
		processPanel.add(m_normalBasedCurvature);
		processPanel.add(m_bilateralFiltering);
		add(processPanel);


		// Minor paramteries slider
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

	@Override
	public boolean update(Object event)	{
		// Any update that arrives before setParent is logged and reported as not handled.
		if (m_pjtest == null){
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}

		return super.update(event);
	}

	@Override
	public void actionPerformed(ActionEvent e)	{	
		// Each process branch turns its button red (200,0,0), runs the project method on the event
		// thread and then restores light grey (225,225,225). The tint only lasts for the length of
		// that call.
		Object source = e.getSource();
		if(source == m_pointSetDenoising)	{
			m_pointSetDenoising.setBackground(new Color(200,0,0));
			((PjAdaptivePointSetDenoising)m_parent).pointSetDenoising();
			m_pointSetDenoising.setBackground(new Color(225,225,225));
		}	
		
		if(source == m_directionalCurvature)	{
			m_directionalCurvature.setBackground(new Color(200,0,0));
			((PjAdaptivePointSetDenoising)m_parent).DirectionalCurvature();
			m_directionalCurvature.setBackground(new Color(225,225,225));
		}

		if(source == m_normalBasedCurvature)	{
			m_normalBasedCurvature.setBackground(new Color(200,0,0));
			((PjAdaptivePointSetDenoising)m_parent).normalBasedCurvature();
			m_normalBasedCurvature.setBackground(new Color(225,225,225));
		}	
		if(source == m_bilateralFiltering)	{
			m_bilateralFiltering.setBackground(new Color(200,0,0));
			((PjAdaptivePointSetDenoising)m_parent).bilateralSmoothing();
			m_bilateralFiltering.setBackground(new Color(225,225,225));
		}
		if(source == m_browse)	{
			// The open dialog is modal. Only APPROVE_OPTION loads the file, so cancelling leaves
			// the project and the text field unchanged.
			int returnVal = m_fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_fileChooser.getSelectedFile().getPath();
				((PjAdaptivePointSetDenoising)m_parent).load(filepath);
				// Set after the load, so that Load can repeat it with the same path.
				m_textFieldLoad.setText(m_fileChooser.getSelectedFile().getPath());
			}
		}
		// Loads whatever the field holds, whether it was typed in or filled by Browse.
		if(source == m_load)	{
			((PjAdaptivePointSetDenoising)m_parent).load(m_textFieldLoad.getText());
		}
	}


	@Override
	public void itemStateChanged(ItemEvent e)	{
		// Clicking either box sets the other to the opposite state, so exactly one stays checked.
		// Unchecking one checks the other. The project always receives the state of "One KdTree".
		// For example, checking "KdTree/Iteration" clears "One KdTree" and calls
		// setKdTreeOnce(false).
		Object source = e.getSource();
		if(source == m_kdtreeOnce)	{
			m_kdtreePerIter.setState(!m_kdtreeOnce.getState());
			((PjAdaptivePointSetDenoising)m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
		}
		if(source == m_kdtreePerIter)	{
			m_kdtreeOnce.setState(!m_kdtreePerIter.getState());
			((PjAdaptivePointSetDenoising)m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
		}
	}
}
