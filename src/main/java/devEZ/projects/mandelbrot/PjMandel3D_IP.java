/*
 * Builds the inspector panel for a PjMandel3D project and turns button clicks into calls on that
 * project. The constructor creates the buttons and registers this panel as their listener, and
 * init creates the slider panel. setParent then takes the project from the parent and lays out the
 * import info panel, the iteration and step-size sliders, a bound text field with Set and Reset,
 * and the processing buttons. setParent must run before update or any click, since m_myProject
 * stays null until then.
 */
package devEZ.projects.mandelbrot;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjMandel3D_IP extends PjProject_IP
				        implements ActionListener, ItemListener
{
	//////////////////////////////
	// attributes
	PjMandel3D					m_myProject;
	// the mandelbrot generative methods
	Button 						m_processST = new Button("Process (ST)");
	Button 						m_processMT;
	// button for starting surface generation
	Button 						m_marchingCubes;
	// boundary fine tuning
	Button 						m_set;
	Button 						m_reset;
	TextField 					m_d;

	private PsPanel 			m_sliderPanel;

	///////////////////////////////
	// constructor

	/**
	 * init() is only called here if this is not a derived class, to avoid
	 * double initialization.
	 */
	public PjMandel3D_IP() {
		// set the actionListener
		m_processST.addActionListener(this);
		m_processMT = new Button("Process (MT)");
		m_processMT.addActionListener(this);
		m_marchingCubes = new Button("Marching Cubes");
		m_marchingCubes.addActionListener(this);
		m_reset = new Button("Reset");
		m_reset.addActionListener(this);
		m_set = new Button("Set");
		m_set.addActionListener(this);

		
		// m_sliderPanel is created only in init, so a subclass that skips init makes setParent
		// fail with a null panel.
		if (this.getClass()== PjMandel3D_IP.class)
			init();
	}

	/**
	 * init all the sub panels
	 */
	@Override	
	public void init() {
		super.init();
		// parameters interactive panel
		m_sliderPanel = new PsPanel(new GridLayout(3,1));
	}


	@Override
	public void setParent( PsUpdateIf parent ) {
		super.setParent( parent );
		// establish reference to my project
		m_myProject = (PjMandel3D)m_project;
		setTitle("Something");
		
		// setup the layout
		PsPanel pLoadP = m_myProject.m_import.getInfoPanel();
		add(pLoadP);
		m_sliderPanel.add( m_myProject.m_iterations.newInspector( "_IP" ) );
		m_sliderPanel.add( m_myProject.m_stepsize.newInspector( "_IP" ) );
		add(m_sliderPanel);
		PsPanel pan = new PsPanel(new GridLayout(1,3));
		// Set parses this text with Double.parseDouble, so text that is not a number, such as
		// "abc", throws NumberFormatException from actionPerformed.
		m_d = new TextField(".25");
		pan.add(m_d);
		pan.add(m_set);
		pan.add(m_reset);
		add(pan);
		PsPanel buttonPanel = new PsPanel( new GridLayout( 1,2 ));
		buttonPanel.add( m_processST );
		buttonPanel.add( m_processMT );
		add(m_marchingCubes);
		add(buttonPanel);		
	}
	
	
	@Override
	public boolean update( Object event ) {
		// Without this check, a call before setParent would reach inspector code with no project.
		if( m_myProject == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update( event );
	}


		///////////////////////////////////////////////
	///////////////////////////////////////////////////
	// EventHandle methods

	public
	void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		
		// The tests are not chained with else, but a source equals at most one button, so each
		// click runs one action.
		if (source == m_processST)//single threaded drawing
			m_myProject.generateMandeln(false);
		if (source == m_processMT)//MultiThreaded Drawing
			m_myProject.generateMandeln(true);
		if (source ==  m_marchingCubes)
			m_myProject.generateMarchingCubes();
		if (source == m_set)
			m_myProject.setBounds(Double.parseDouble(m_d.getText()));
		// Reset passes a fixed bound of 0.0, while Set uses the value typed in m_d.
		if (source == m_reset)
			m_myProject.setBounds(0.0);
	}
	
	public
	void itemStateChanged( ItemEvent e ) {
		e.getSource();
	}

}
