/*
 * Builds the inspector panel for the point-set denoising project and forwards its button and
 * checkbox events to that project. setParent stores the project in m_pjtest and lays out four
 * sections: loader, main parameters, process and optional parameters. It also creates most of the
 * controls, so setParent must run before any of them can fire events. update returns false until
 * m_pjtest has been set. The parameter inspectors are taken from the project's own parameter
 * objects, so slider edits act directly on the project.
 */
package zalveRel.pointSetDenoising;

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

public class PjPointSetDenoising_IP extends PjProject_IP implements ActionListener, ItemListener{
	
	private static final long serialVersionUID = 1L;

	/**
	 *  Instance of parent
	 */
	protected PjPointSetDenoising m_pjtest;
	
	protected PjWorkshop_IP m_infoPanel;
	//	Controller
	protected Button m_pointSetDenoising = new Button(" Points Set Smoothing");
	protected Button m_browse;
	protected TextField  m_textFieldLoad ;
	protected JFileChooser m_fileChooser;
	protected Button m_load;
	protected Checkbox m_kdtreeOnce;
	protected Checkbox m_kdtreePerIter;
	/**
	 * The denoising button exists from field initialisation, so its listener is attached here
	 * rather than in setParent. init runs only for this exact class, so a subclass must call init
	 * itself.
	 */
	public PjPointSetDenoising_IP(){
		m_pointSetDenoising.addActionListener(this);
		if(getClass() == PjPointSetDenoising_IP.class)
			init();
	}
	
	public void init() {
		super.init();
	}
	
	/**
	 * The project is cast to PjPointSetDenoising. The inspectors below need its parameter fields
	 * m_numIteration, m_rho, m_tau, m_epsilon, m_numKnn, m_d and m_alpha.
	 */
	public void setParent( PsUpdateIf parent) {
		
		super.setParent( parent);
		m_pjtest = (PjPointSetDenoising)m_project;
		setTitle("NVT-based Point Set Denoising");			
		Font f = new Font(null, Font.BOLD, 14);
		PsPanel panelMain;
		
		
		// load sec
		PsPanel loadPanel1 = new PsPanel( new GridLayout (4, 1));
		Label label = new Label("Loader");
		label.setFont(f);
		label.setAlignment(Label.CENTER);
		loadPanel1.add(label);
		// The field starts with the project's default file name, so pressing Load at once loads
		// that file.
		m_textFieldLoad = new TextField(PjPointSetDenoising.m_defFileName);
		loadPanel1.add( m_textFieldLoad);
		PsPanel loadButtonPanel = new PsPanel( new GridLayout (1, 2));
		m_load = new Button( "Load");
		m_load.addActionListener(this);
		loadButtonPanel.add(m_load);
		m_browse = new Button("Browse");
		m_browse.addActionListener(this);
		loadButtonPanel.add(m_browse);
		m_fileChooser = new JFileChooser();
		loadPanel1.add(loadButtonPanel);
		add(loadPanel1);
		
		// main parameter sec
		PsPanel sliderMajor = new PsPanel(new GridLayout(5, 1));
		Label label0 = new Label("Main Parameters");
		label0.setFont(f);
		label0.setAlignment(Label.CENTER);
		sliderMajor.add(label0);
		panelMain = m_pjtest.m_numIteration.newInspector("_IP");
		sliderMajor.add(panelMain);
		panelMain = m_pjtest.m_rho.newInspector("_IP");
		sliderMajor.add(panelMain);
		panelMain = m_pjtest.m_tau.newInspector("_IP");
		sliderMajor.add(panelMain);
		add(sliderMajor);
		
		// process sec
		PsPanel processPanel = new PsPanel(new GridLayout(4, 1));
		Label label2 = new Label("Process");
		label2.setFont(f);
		label2.setAlignment(Label.CENTER);
		processPanel.add(label2);
		processPanel.add(m_pointSetDenoising);
		PsPanel subProcess = new PsPanel(new GridLayout(1, 2));
		m_kdtreeOnce = new Checkbox("One KdTree");
		// The initial states match a single KdTree, and itemStateChanged keeps the two boxes
		// opposite from then on.
		m_kdtreeOnce.setState(true);
		m_kdtreeOnce.addItemListener(this);
		m_kdtreePerIter = new Checkbox("KdTree/Iteration");
		m_kdtreePerIter.setState(false);
		m_kdtreePerIter.addItemListener(this);
		subProcess.add(m_kdtreeOnce);
		subProcess.add(m_kdtreePerIter);
		processPanel.add(subProcess);
		add(processPanel);
		
		// minor parameter sec
		PsPanel sliderMinor = new PsPanel(new GridLayout(6, 1));
		Label label1 = new Label("Optional Parameters");
		label1.setFont(f);
		label1.setAlignment(Label.CENTER);
		sliderMinor.add(label1);
		panelMain = m_pjtest.m_epsilon.newInspector("_IP");
		sliderMinor.add(panelMain);
		panelMain = m_pjtest.m_numKnn.newInspector("_IP");
		sliderMinor.add(panelMain);
		panelMain = m_pjtest.m_d.newInspector("_IP");
		sliderMinor.add(panelMain);
		panelMain = m_pjtest.m_alpha.newInspector("_IP");
		sliderMinor.add(panelMain);
		add(sliderMinor);
	}
	
	/**
	 * Returns false with a warning while setParent has not yet set m_pjtest.
	 */
	public boolean update( Object event){
		// test for consistency of parent
		if( m_pjtest == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update( event);
	}

	/**
	 * One event may be checked against all three buttons, but a source matches at most one of
	 * them.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == m_pointSetDenoising){
			// The button is red while the parent's denoising call runs on this event thread and
			// turns back to grey when that call returns.
			m_pointSetDenoising.setBackground(new Color(200, 0, 0));
			((PjPointSetDenoising)m_parent).pointSetDenoising();
			m_pointSetDenoising.setBackground(new Color(225, 225, 225));
		}
		if( source == m_browse ) {		
			int returnVal = m_fileChooser.showOpenDialog(this);
			// The chosen file is loaded right away and its path is then copied into the text
			// field, so a later Load reloads the same file.
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_fileChooser.getSelectedFile().getPath();
				((PjPointSetDenoising)m_parent).load( filepath);
				m_textFieldLoad.setText( m_fileChooser.getSelectedFile().getPath());
			}
		}
		
		// The path is taken exactly as typed in the text field.
		if ( source == m_load )
			((PjPointSetDenoising)m_parent).load( m_textFieldLoad.getText());
	}

	public void itemStateChanged(ItemEvent e) {
		// the two checkboxes are kept mutually exclusive
		Object source = e.getSource();
		// Either box sends the parent the state of One KdTree. For example, ticking
		// KdTree/Iteration clears One KdTree and passes false.
		if(source == m_kdtreeOnce){
			m_kdtreePerIter.setState(!m_kdtreeOnce.getState());
			((PjPointSetDenoising)m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
		}
		if(source == m_kdtreePerIter){
			m_kdtreeOnce.setState(!m_kdtreePerIter.getState());
			((PjPointSetDenoising)m_parent).setKdTreeOnce(m_kdtreeOnce.getState());
		}
		
	}
}
