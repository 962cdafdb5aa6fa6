/*
 * Builds and drives an AWT control panel for a PnEnergyMinimizer. Users pick an energy, set loop
 * count and inner epsilon, run, step or suspend the minimization, and ask for spectrum output such
 * as eigenvectors, eigenvalues, gradient or Hessian. init creates the widgets in two tabs, and
 * setParent binds the minimizer and fills the solver list. update copies minimizer state into the
 * widgets, while actionPerformed and itemStateChanged write user input back into minimizer fields
 * and call its methods. Eigenvector print and show requests run on separate threads through run,
 * which m_busyBox guards. Both handlers return early until setParent has set m_energyMinimizer.
 */
package jvx.numeric;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.vecmath.PdVector;

import jvx.thirdParty.acmeGui.BusyBox;
import jvx.thirdParty.acmeGui.NoticeBox;

/**
*<p>
* This is the InfoPanel for energy minimization.
*</p>
*/
public class  PnEnergyMinimizer_IP extends PsPanel 
		implements Runnable, ActionListener, ItemListener {

		////////////////////////////////////////////////////////////
		// Basic fields.
		////////////////////////////////////////////////////////////

		// The minimizer to which this InfoPanel is attached.
		protected PnEnergyMinimizer  m_energyMinimizer;

		/**
		 * m_energyPanel holds the energy controls and m_spectrumPanel the Hessian, solver and
		 * output controls; init fills both once and they stay for the panel's lifetime.
		 */
		protected PsPanel m_energyPanel;
		protected PsPanel m_spectrumPanel;
		/**
		 * The item order, index 0 to 7, must match both the index dispatch in itemStateChanged and
		 * the class-to-label matching in update; inserting an entry shifts every later index and
		 * breaks both.
		 */
		protected Choice	m_cEnergy;

		// number of running loops.
		protected TextField  m_tNumLoops;

		// number of current loop.
		protected TextField  m_tCurrLoop;

		// termination epsilon for all conjugate gradient methods.
		protected TextField  m_tCGEps;

		// initial value of energy.
		protected TextField  m_tInitialEnergy;

		// final value of energy.
		protected TextField  m_tFinalEnergy;

		// Length of the gradient.
		protected TextField  m_tGradientLength;

		// Number of iterations of conjugate gradient method.
		protected TextField  m_tNumIterations;

		// state of log options.
		protected Checkbox m_cLogEnergy,
											m_cReduceRedraw,
											m_cShowGrad,
											m_cTangential,
											m_cNormal;


		// state of update options.
		protected Checkbox  m_cUpdateNormals,
												m_cUpdateDomain;


		////////////////////////////////////////////////////////////
		// Attributes.
		////////////////////////////////////////////////////////////

		// Panel with direchlet parameters.
		protected Panel	m_pDiri;

		// State of m_energyMinimizer.
		protected Checkbox  m_cFixMarked;


		////////////////////////////////////////////////////////////
		// Spectrum Parameters
		////////////////////////////////////////////////////////////
		
		protected Checkbox m_cHessian, m_cIndex;
		/**
		 * Makes the Hessian and index boxes mutually exclusive; update and itemStateChanged change
		 * the selection through the group rather than through the boxes.
		 */
		protected CheckboxGroup m_gHessian;
		protected Checkbox m_cFixedBnd, m_cNeumannBnd;   // boundary 
		/**
		 * Makes the fixed and Neumann boundary boxes mutually exclusive; the Neumann box starts
		 * disabled and is enabled only when the Hessian option is picked.
		 */
		protected CheckboxGroup m_gBoundary;
		protected Choice m_cSolver;
		/**
		 * Holds the settings panel of the selected eigen solver; setParent fills it with solver
		 * 0's panel and itemStateChanged swaps it when the solver choice changes.
		 */
		protected Panel m_pSolverIP;

    /**
     * Item 0 is the none entry and item i+1 stands for eigenvector i, so the selected index minus
     * one is what showEigenvector receives; update rebuilds the items when the eigenvalue count
     * changes.
     */
    protected Choice m_cShowEV;
    protected Choice m_cPrint;
    /**
     * Array positions are the indices itemStateChanged and run switch on: 0 does nothing, 1 and 2
     * start a background thread, and 3 to 6 call the minimizer directly on the event thread.
     */
    protected String[] m_printChoice = {
					PsConfig.getMessage(54246), // "none",
					PsConfig.getMessage(54247), // "Print eigenvectors",
					PsConfig.getMessage(54248), // "Print eigenvalue",
					PsConfig.getMessage(54249), // "Print gradient",
					PsConfig.getMessage(54250), // "Print Hessian",
					PsConfig.getMessage(54251), // "Test eigenvalues",
					PsConfig.getMessage(54252)  // "Save and exit",
    };

    public final static String SOLVER_SETTINGS = "solver_settings";

		////////////////////////////////////////////////////////////
		// Buttons.
		////////////////////////////////////////////////////////////

		// Button to do the calculations.
		protected Button m_bStep,
									 m_bMinimize;

		// color of Step and Minimize buttons
		private Color m_minimizeColor;

		// Suspend / Resume algorithm.
		protected Button  m_bSuspend;

		// Slider panel for area weight
		protected PsPanel m_pSlider;
    
    // TabPanel
    protected PsTabPanel  m_tabPanel;

		////////////////////////////////////////////////////////////
		// constructors
		////////////////////////////////////////////////////////////

		public PnEnergyMinimizer_IP() {
				// init runs only when the runtime class is exactly this class, so a subclass
				// instance does not get init from this constructor. The Class object is loaded
				// through class$ on first use and then cached in the static field.
				if (getClass() == (clsPnEnergyMinimizer_IP != null
						? clsPnEnergyMinimizer_IP
						: (clsPnEnergyMinimizer_IP =
						   			PnEnergyMinimizer_IP.class$("jvx.numeric.PnEnergyMinimizer_IP")))) {
			    this.init();
				}
		}

		/**
		* Initialize the InfoPanel.
		*/
		public void  init() {
				// super.init comes first so the base panel is set up before the title and tabs are
				// added to it.
				super.init();

				this.addTitle(PsConfig.getMessage(54253)); // "Energy Minimization");

        // The tab panel and both tab pages are created before any widget so the sections below
        // have a page to add to.
        m_tabPanel = new PsTabPanel();
        this.add(m_tabPanel);

        // Energy tab panel
        m_energyPanel = new PsPanel();
        // The same message lookup for the tab title is used in update to enable or disable the
        // spectrum tab, so the two calls must stay identical.
        m_tabPanel.addPanel(PsConfig.getMessage(true, 54000, "Energy"), m_energyPanel);

        // Spectrum tab panel.
        m_spectrumPanel = new PsPanel();
        m_tabPanel.addPanel(PsConfig.getMessage(true, 54000, "Spectrum"), m_spectrumPanel);


				/////////////////////////////////////////////////////////////
				// Energy pulldown menu.
				m_cEnergy = new Choice();
				// The listener is attached before the items are added; in AWT a programmatic
				// select does not fire an ItemEvent, so the select below does not create an
				// energy.
				m_cEnergy.addItemListener(this);
				m_cEnergy.add( PsConfig.getMessage(54254) ) ;  // "Dirichlet"
				m_cEnergy.add( PsConfig.getMessage(54255) ) ;  // "Area"
				m_cEnergy.add( PsConfig.getMessage(54256) ) ;  // "Conformal"
				m_cEnergy.add( PsConfig.getMessage(54257) ) ;  // "Spring"
				m_cEnergy.add( PsConfig.getMessage(54258) ) ;  // "Alignment"
				m_cEnergy.add( PsConfig.getMessage(54259) ) ;  // "Volume"
				m_cEnergy.add( PsConfig.getMessage(54260) ) ;  // "Area+Volume"
				m_cEnergy.add( PsConfig.getMessage(true, 54000, "Gauss Curvature") ) ;  // "Gauss Curvature"
				// Index 1 is only the initial display; the first update from the minimizer
				// replaces it with the label of the energy actually in use.
				m_cEnergy.select(1); // PnAreaEnergy default.
				m_energyPanel.addLabelComponent( PsConfig.getMessage(54261), 	// "Energy : ",
						m_cEnergy );

				// Two read-only fields side by side: the left shows the initial energy and the
				// right the current or final energy, both written only by update.
				Panel panel1 = new Panel();
				panel1.setLayout( new GridLayout( 1, 2 ) );

				// Informations about energy.
				m_tInitialEnergy = new TextField( 8 );
				m_tInitialEnergy.setEditable( false );
				panel1.add( m_tInitialEnergy );

				m_tFinalEnergy = new TextField( 8 );
				m_tFinalEnergy.setEditable( false );
				panel1.add( m_tFinalEnergy );

				m_energyPanel.addLabelComponent( PsConfig.getMessage(54262), 
						panel1 );    // "Energy :" 

				/////////////////////////////////////////////////////////////
				m_tGradientLength = m_energyPanel.addTextField( PsConfig.getMessage(54263),	
						8 );  // "Gradient Length :"
				m_tGradientLength.setEditable( false );

				/////////////////////////////////////////////////////////////
				// max loop number.
        
				panel1 = new Panel();
				// The left field shows the current loop read-only; the right field holds the
				// maximal loop count, which is editable and committed only when Enter fires an
				// action event.
				panel1.setLayout( new GridLayout( 1, 2 ) );

        // number of current loop
				m_tCurrLoop = new TextField( 8 );
				m_tCurrLoop.setEditable( false );

        // maximal number of loops
				m_tNumLoops = new TextField( 8 );
				// Enter triggers actionPerformed, which parses the text as an int into m_numLoops;
				// typing without Enter changes nothing, and the next update overwrites the text.
				m_tNumLoops.addActionListener( this );

				panel1.add( m_tCurrLoop );
				panel1.add( m_tNumLoops );

				m_energyPanel.addLabelComponent( PsConfig.getMessage(54264), panel1 );// "Run"

				/////////////////////////////////////////////////////////////
				// initial number of inner iterations.
				m_tNumIterations = m_energyPanel.addTextField( PsConfig.getMessage(54265), 8 );  // "Inner Iterations :"
				// Read-only; update fills it from the minimizer's m_numIterations.
				m_tNumIterations.setEditable( false );

				/////////////////////////////////////////////////////////////
				// CG_EPS termination epsilon for CG
				m_tCGEps = m_energyPanel.addTextField( PsConfig.getMessage(54266), 8);    // "Inner Eps :" 
				// Enter triggers actionPerformed, which parses the text as a double into m_cgEps.
				m_tCGEps.addActionListener( this );

				////////////////////////////////////////////////////
        // log options (with panel1).
				panel1 = new Panel();
				// One row of three boxes: log energy, reduce redraw and show gradient, each
				// handled in itemStateChanged.
				panel1.setLayout( new GridLayout( 1, 3 ) );
				m_cLogEnergy = new Checkbox(PsConfig.getMessage(54267));  // "Log Energy" 
				m_cLogEnergy.addItemListener( this );
				panel1.add( m_cLogEnergy );

				m_cReduceRedraw = new Checkbox(PsConfig.getMessage(54268));  // "Reduce Redraw" 
				m_cReduceRedraw.addItemListener( this );
				panel1.add( m_cReduceRedraw );

				m_cShowGrad = new Checkbox(PsConfig.getMessage(true, 54000, "Show Gradient"));  // "Show Gradient" 
				m_cShowGrad.addItemListener( this );
				panel1.add( m_cShowGrad );

				m_energyPanel.add( panel1 );

				/////////////////////////////////////////////////////////////
				// update and variation options.

				m_energyPanel.addSubTitle(PsConfig.getMessage(54269));  // "Update and variation options:");

				Panel pVariation = new Panel();
				// A 2x2 grid: the tangential and normal variation boxes in the first row, the
				// normals and domain update flags in the second.
				pVariation.setLayout( new GridLayout(2, 2) );

				m_cTangential = new Checkbox(PsConfig.getMessage(54130));  // "Tangential"
				m_cTangential.addItemListener( this );
				pVariation.add( m_cTangential );

				m_cNormal = new Checkbox(PsConfig.getMessage(54129));  // "Normal" ) ); 
				m_cNormal.addItemListener( this );
				pVariation.add( m_cNormal );

				m_cUpdateNormals = new Checkbox(PsConfig.getMessage(54270));  // "Update Normals" ) ) ;
				m_cUpdateNormals.addItemListener( this );
				pVariation.add( m_cUpdateNormals );

				m_cUpdateDomain = new Checkbox(PsConfig.getMessage(54271));  // "Update Domain" ) ) ;
				m_cUpdateDomain.addItemListener( this );
				pVariation.add( m_cUpdateDomain );

				m_energyPanel.add( pVariation );

				/////////////////////////////////////////////////////////////
				// buttons.
				Panel  m_pBottomButtons;
				// Kept local despite its m_ prefix, because only the three buttons inside it are
				// needed later.
				m_pBottomButtons = new Panel( new FlowLayout( FlowLayout.CENTER ) );
				m_bStep = new Button(PsConfig.getMessage(54033));  // "Step" 
				m_bStep.addActionListener( this );
				m_pBottomButtons.add( m_bStep );
 
				m_bMinimize = new Button(PsConfig.getMessage(54278));  // "Minimize"
				m_bMinimize.addActionListener( this );
				m_pBottomButtons.add( m_bMinimize );

				m_bSuspend = new Button(PsConfig.getMessage(54035));  // "Suspend"
				m_bSuspend.addActionListener( this );
				// Suspend starts disabled; only pressing Minimize enables it, so a Step run can
				// never be suspended from this panel.
				m_bSuspend.setEnabled( false );
				m_pBottomButtons.add( m_bSuspend );

				m_energyPanel.add( m_pBottomButtons );

				/////////////////////////////////////////////////////////////
				// initialize and add slider panel
				m_pSlider = new PsPanel();
				// Empty at first; it holds the mean-curvature panel of the Area+Volume energy only
				// while that energy is selected.
				m_energyPanel.add( m_pSlider );


        // Spectrum Panel
        PsPanel pSpectrum = new PsPanel();

				/////////////////////////////////////////////////////////////
				// Hessian Type
        PsPanel pHessian = new PsPanel();
				pHessian.addTitle(PsConfig.getMessage(54250));  // "Hessian"
        Panel pHessianBoxes = new Panel(new GridLayout(2, 2));
        pHessian.add(pHessianBoxes);

				m_gHessian = new CheckboxGroup();
				// Hessian starts selected; update switches to the index option when the minimizer
				// reports m_bHessianIsL2Normalized as true.
				m_cHessian = new Checkbox( PsConfig.getMessage(54250), m_gHessian, true );
				m_cHessian.addItemListener( this );
				pHessianBoxes.add( m_cHessian );

				m_cIndex = new Checkbox( PsConfig.getMessage(54273), m_gHessian, false );
				m_cIndex.addItemListener( this );
				pHessianBoxes.add( m_cIndex );

				m_gBoundary = new CheckboxGroup();
				m_cFixedBnd = new Checkbox( PsConfig.getMessage(54274), m_gBoundary, true );
				m_cFixedBnd.addItemListener( this );
				pHessianBoxes.add( m_cFixedBnd );

				m_cNeumannBnd = new Checkbox( PsConfig.getMessage(54275), m_gBoundary, false ); 
				// Starts disabled even though Hessian is preselected; it becomes enabled only
				// after the user clicks the Hessian option.
				m_cNeumannBnd.setEnabled( false );
				m_cNeumannBnd.addItemListener( this );
				pHessianBoxes.add( m_cNeumannBnd );

				// Marked Vertices.
				m_cFixMarked = new Checkbox( PsConfig.getMessage(54340) );  // " Fix Vertices "
				m_cFixMarked.addItemListener( this );
        pHessian.add(m_cFixMarked);

        pSpectrum.add(pHessian);

				///////////////////////////////////////////////////////////////
				// solver
        PsPanel pSolver = new PsPanel();
        pSolver.addTitle(PsConfig.getMessage(true, 54000, "Solver"));

				m_cSolver = new Choice();
				m_cSolver.addItemListener( this );
				// The Choice stays empty here; setParent adds the solver names once the minimizer
				// is known.
				pSolver.addLabelComponent(PsConfig.getMessage(true, 54000, "Solver"), m_cSolver);   // "Solver"

				// BorderLayout lets the single solver panel added later fill the whole area.
				m_pSolverIP = new Panel( new BorderLayout() );
				pSolver.add( m_pSolverIP );

        pSpectrum.add(pSolver);

        ////////////////////////////////////////////////////////////////
        PsPanel pOutput = new PsPanel();
        pOutput.addTitle(PsConfig.getMessage(true, 54000, "Output"));
 
				m_cShowEV = new Choice();
				m_cShowEV.addItemListener( this );
				pOutput.addLabelComponent( PsConfig.getMessage(54276), m_cShowEV );  // "Show Eigenvector"

				m_cPrint = new Choice();
				m_cPrint.addItemListener( this );
				for( int i = 0; i < m_printChoice.length; i++ )
					m_cPrint.add( m_printChoice[i] );
				// Index 0 is the none entry, so no print action is pending at start.
				m_cPrint.select( 0 );
				pOutput.addLabelComponent( PsConfig.getMessage(54277), m_cPrint );  // "Print"

        pSpectrum.add(pOutput);
        m_spectrumPanel.add(pSpectrum);

		}


		////////////////////////////////////////////////////////////
		// standard methods of PsUpdateIf.
		////////////////////////////////////////////////////////////

		/**
		* Set a InfoPanel's parent.
		* As defined in superclass PsUpdateIf.
		* Update local fields that are taken from the parent.
		*/
		public void  setParent( PsUpdateIf  parent ) {
				// The parent is cast to PnEnergyMinimizer, so any other parent type throws
				// ClassCastException right after the superclass stores it.
				super.setParent( parent );
				m_energyMinimizer = (PnEnergyMinimizer) parent;

				// update AreaVol-tab.
        m_pSlider.removeAll();

				// update spectrum tab.
				String[] sn = m_energyMinimizer.getEigenSolver();
				// Each solver name becomes one Choice item in the same order, so the selected
				// index can be passed directly to setEigenSolver and getEigenSolverPanel.
				for( int i = 0; i < sn.length; i++ )
						m_cSolver.add( sn[i] );
				// Selecting index 0 and showing its panel needs at least one solver name, and
				// keeps the Choice and the panel showing the same solver.
				m_cSolver.select(0);

				Panel s_ip =m_energyMinimizer.getEigenSolverPanel( 0 );
        m_pSolverIP.add( s_ip );

				// validate lays out the panel just added; without it the solver panel may not
				// appear until the next layout pass.
				this.validate();
		}


		/**
		* Updates data from parent. This method is called whenever the parent
		* for which this object is a panel is updated. Only the parent is
		* allowed to call this method.
		* As defined in superclass PsObject.
		*/
		public boolean  update( Object event ) {
				// Returns true whenever this panel handles the event, including the case with no
				// parent; other events return whatever super.update returns.
				String  ch;
				PdVector gradient;
				PsDebug.notify("called");

				// With no parent there is nothing to show; the event still counts as handled.
				if( m_energyMinimizer == null ) {
						PsDebug.notify("missing parent");
						return true;
				}
				else if( m_energyMinimizer == event ) {

						/////////////////////////////////////////////////////////
						// Set state variable.

						// Update normals.
						PsPanel.setState( m_cUpdateNormals, m_energyMinimizer.m_bUpdateNormals );
						// Update Domain.
						PsPanel.setState( m_cUpdateDomain, m_energyMinimizer.m_bUpdateDomain );
						// Log energy.
						PsPanel.setState( m_cLogEnergy, m_energyMinimizer.m_bLogEnergy );
						// Reduce redraw.
						PsPanel.setState( m_cReduceRedraw, m_energyMinimizer.m_bReduceRedraw );
						// Fix marked vertices.
						PsPanel.setState( m_cFixMarked, m_energyMinimizer.m_bFixMarkedVertices );

						// Display loop number.
						PsPanel.setText( m_tCurrLoop, String.valueOf(m_energyMinimizer.m_currLoop) );
						// Both loop fields are rewritten on every update, so a loop count typed
						// but not committed with Enter is lost at the next refresh.
						PsPanel.setText( m_tNumLoops, String.valueOf(m_energyMinimizer.m_numLoops) );

						// Set termination tolerance for CG method.
						if( m_tCGEps != null )
								PsPanel.setText( m_tCGEps, String.valueOf(m_energyMinimizer.m_cgEps) );

						// Display enegy values.
						if (m_energyMinimizer.isRunning() == false) {
								// The initial energy is rewritten only while no run is active, so
								// during a run the left field keeps the start value while the
								// right field follows progress.
								PsPanel.setText(m_tInitialEnergy, 
										PuString.toString(m_energyMinimizer.m_initialEnergy));
						}
						PsPanel.setText( m_tFinalEnergy,
								PuString.toString(m_energyMinimizer.m_finalEnergy));

						// Display num iterations.
						PsPanel.setText( m_tNumIterations,
								String.valueOf(m_energyMinimizer.m_numIterations) );

						// Everything that depends on the energy object, including the energy
						// label, the spectrum tab and the eigenvector list, is skipped while no
						// energy is set.
						if( m_energyMinimizer.m_energy != null ) {

								// Set Tangential.
								PsPanel.setState( m_cTangential, m_energyMinimizer.m_energy.m_bTangential );
								// Set Normal.
								PsPanel.setState( m_cNormal, m_energyMinimizer.m_energy.m_bNormal );

								// ch stays empty if the energy's class matches none of the eight
								// below, and enableSpectrumTab stays false unless the area branch
								// sets it.
								ch = "";
                boolean enableSpectrumTab = false;
		
								// clazz belong to jvx.numeric.PnDiriEnergy ?
								if( m_energyMinimizer.m_energy.getClass() == (clsDiriEnergy != null
										? clsDiriEnergy
										: (clsDiriEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnDiriEnergy")))) {
										ch = PsConfig.getMessage(54254);  // "Dirichlet";
								}

								// clazz belong to jvx.numeric.PnAreaEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsAreaEnergy != null
										? clsAreaEnergy
										: (clsAreaEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnAreaEnergy")))) {
										ch = PsConfig.getMessage(54255);  // "Area";
                    // The area energy is the only case that enables the spectrum tab; every other
                    // energy, and any unmatched class, leaves it disabled.
                    enableSpectrumTab = true;
								}

								// clazz belong to jvx.numeric.PnConfEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsConfEnergy != null
										? clsConfEnergy
										: (clsConfEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnConfEnergy")))) {
										ch = PsConfig.getMessage(54256);  // "Conformal";
								}

								// clazz belong to jvx.numeric.PnSpringEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsSpringEnergy != null
										? clsSpringEnergy
										: (clsSpringEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnSpringEnergy")))) {
										ch = PsConfig.getMessage(54257);  // "Spring";
								}

								// clazz belong to jvx.numeric.PnAlignmentEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsAlignmentEnergy != null
										? clsAlignmentEnergy
										: (clsAlignmentEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnAlignmentEnergy")))) {
										ch = PsConfig.getMessage(54258);  // "Alignment";
								}

								// clazz belong to jvx.numeric.PnVolumeEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsVolumeEnergy != null
										? clsVolumeEnergy
										: (clsVolumeEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnVolumeEnergy")))) {
										ch = PsConfig.getMessage(54259);  // "Volume";
								}

								// clazz belong to jvx.numeric.PnAreaVolEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsAreaVolEnergy != null
										? clsAreaVolEnergy
										: (clsAreaVolEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnAreaVolEnergy")))) {
										ch = PsConfig.getMessage(54260);  // "Area+Volume";
								}

								// clazz belong to jvx.numeric.PnGaussEnergy ?
								else if( m_energyMinimizer.m_energy.getClass() == (clsGaussEnergy != null
										? clsGaussEnergy
										: (clsGaussEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnGaussEnergy")))) {
										ch = PsConfig.getMessage(true, 54000, "Gauss Curvature");
								}

								// The Choice and slider area are rebuilt only when the shown label
								// differs from the energy in use, which avoids a layout pass on
								// every update.
								if( ch.equals( m_cEnergy.getSelectedItem() ) == false ) {

										m_cEnergy.select( ch );
                    
                    // update Panel with Slider
                    m_pSlider.removeAll();

                    // clazz belong to jvx.numeric.PnAreaVolEnergy ?
								    if (m_energyMinimizer.m_energy.getClass() == (clsAreaVolEnergy != null
								    		? clsAreaVolEnergy
								    		: (clsAreaVolEnergy = PnEnergyMinimizer_IP.class$("jvx.numeric.PnAreaVolEnergy")))) {
								        // For Area+Volume the slider area shows the info panel of
								        // the energy's m_meanCurvature.
								        m_pSlider.add(((PnAreaVolEnergy)m_energyMinimizer.m_energy).m_meanCurvature.getInfoPanel());
								    }

										validate();

								}
                // This runs on every update, not only when the energy changed, so the spectrum tab
                // always matches the current energy.
                m_tabPanel.setEnableTab(PsConfig.getMessage(true, 54000, "Spectrum"), enableSpectrumTab);
		
								// The eigenvalue count is 0 when no eigenvalue vector exists yet.
								int numVar = m_energyMinimizer.m_eValue != null
										? m_energyMinimizer.m_eValue.getSize() 
										: 0;
		
								// update Choice Elements if the number of eigenvalues changed.
								if( numVar != m_cShowEV.getItemCount()-1 ) {
										// The Choice is hidden and disabled while its items are
										// removed and re-added, then shown and enabled again.
										m_cShowEV.setEnabled( false );
										m_cShowEV.setVisible( false );

										if( m_cShowEV.getItemCount() > 0 )
												m_cShowEV.removeAll();

										m_cShowEV.add( PsConfig.getMessage(54246) );   // "none"
										for( int i = 0; i < numVar; i++ )
												m_cShowEV.add( PsConfig.getMessage(54279) + " " + i );   // "Eigen"

										m_cShowEV.setVisible( true );
										m_cShowEV.setEnabled( true );
								}
					
								// When the minimizer's m_vf is null the choice falls back to index
								// 0, the none item.
								if( m_energyMinimizer.m_vf == null ) 
										m_cShowEV.select( 0 );
						}

						// Update the gradient length.
						if( m_energyMinimizer.m_energy != null ) {
								// The gradient is evaluated at the current coordinates on every
								// update, and the result's length fills the field; a null gradient
								// shows the N/A text instead.
								gradient = m_energyMinimizer.m_energy.evalGradient( m_energyMinimizer.m_coord, null );
								if( gradient != null ) {
										PsPanel.setText( m_tGradientLength,
												PuString.toString(gradient.length()) );
										// The gradient display is redrawn only while the Show
										// Gradient box is checked.
										if( m_cShowGrad.getState() )          // update displayed gradient
												m_energyMinimizer.showGradient();
								}
								else
										PsPanel.setText( m_tGradientLength, 
												PsConfig.getMessage(54280) );   // "N/A"
						}


						// The minimizer drives only one direction here: an L2-normalized Hessian
						// moves the selection to the index option, but a false flag never moves it
						// back.
						if( m_gHessian.getSelectedCheckbox() == m_cHessian 
								&& m_energyMinimizer.m_bHessianIsL2Normalized == true )
								m_gHessian.setSelectedCheckbox( m_cIndex );

						// Likewise, an energy that uses the constraint matrix moves the boundary
						// selection to Neumann, and the reverse is never done here.
						if( m_gBoundary.getSelectedCheckbox() == m_cFixedBnd
								&& m_energyMinimizer.m_energy != null
								&& m_energyMinimizer.m_energy.m_bUseConstrainMatrix == true )
								m_gBoundary.setSelectedCheckbox( m_cNeumannBnd );

						// Buttons are reset once the minimizer is idle, unless Suspend reads
						// Resume; a suspended run is also not running, so without this check its
						// Stop and Resume state would be wiped.
						if( m_energyMinimizer.isRunning() == false 
								&& m_bSuspend.getLabel().equals(PsConfig.getMessage(54036)) == false ) {   // "Resume"
								// Activate the buttons in normal color, independently of 
								// whether the system is frozen or not.
								if( m_minimizeColor != null ){
										m_bStep.setBackground( m_minimizeColor );
										m_bMinimize.setBackground( m_minimizeColor );
								}

								PsPanel.setLabel( m_bStep, PsConfig.getMessage(54033) );   // "Step"
								PsPanel.setLabel( m_bMinimize, PsConfig.getMessage(54278) );    // "Minimize"
								PsPanel.setLabel( m_bSuspend, PsConfig.getMessage(54035) );    // "Suspend"
								PsPanel.setEnabled( m_bSuspend, false );
						}
				}
				else
						return super.update( event );

				return true;

		}



		////////////////////////////////////////////////////////////
		// interface ItemListener, ActionListener
		////////////////////////////////////////////////////////////

		/**
		* Invoked when an action occurs for an ActionListener.
		* As defined in interface ActionListener.
		*/
		public void  actionPerformed( ActionEvent  event ) {

				// Every action is ignored until setParent has bound a minimizer.
				if( m_energyMinimizer == null ) return;

				Object source = event.getSource();

				// Maximal loops number.
				if( source == m_tNumLoops ) {
						try {
								// A bad number only logs a warning, and m_numLoops keeps its
								// previous value.
								m_energyMinimizer.m_numLoops= Integer.parseInt( m_tNumLoops.getText() );
								PsDebug.notify("m_numLoops="+m_energyMinimizer.m_numLoops );
						}
						catch( NumberFormatException ex ) {
								PsDebug.warning("wrong format = "+m_tNumLoops.getText(), this);
						}
				}
				// CG termination epsilon
				else if( m_tCGEps != null && source == m_tCGEps ) {
						try {
								// The text is parsed as a Double; malformed text throws
								// NumberFormatException, which is logged, and m_cgEps stays
								// unchanged.
								m_energyMinimizer.m_cgEps = (new Double( m_tCGEps.getText() )).doubleValue();
								PsDebug.notify("m_cgEps="+m_energyMinimizer.m_cgEps );
						}
						catch( NumberFormatException ex ) {
								PsDebug.warning("wrong format = "+m_tCGEps.getText(), this);
						}
				}

				else if( source == m_bStep ) {
						// The button label is the toggle state: the Step label means idle, and any
						// other label (Stop) means a run is active.
						if( m_bStep.getLabel().equals(PsConfig.getMessage(54033)) ) {   // "Step"
								// The normal background is saved before the button turns red so it
								// can be restored on stop or by update.
								m_minimizeColor = m_bStep.getBackground();
								m_bStep.setBackground( Color.red );
								m_bStep.setLabel( PsConfig.getMessage(54018) );   // "Stop"
								// step receives the current m_numLoops, the value last committed
								// from the loop field.
								m_energyMinimizer.step( m_energyMinimizer.m_numLoops );
						}
						else {
								// A stop via Step restores the colour and label here; update also
								// restores them once the minimizer reports it is idle.
								if( m_minimizeColor != null )
										m_bStep.setBackground( m_minimizeColor );
								m_bStep.setLabel( PsConfig.getMessage(54033) );   // "Step"
								m_energyMinimizer.stop();
						}
				}

				else if ( source == m_bMinimize ) {
						// Same label-as-state toggle as Step, using the Minimize label as the idle
						// marker.
						if( m_bMinimize.getLabel().equals(PsConfig.getMessage(54278) ) ) {   // "Minimize"
								m_minimizeColor = m_bMinimize.getBackground();
								m_bMinimize.setBackground( Color.red );
								m_bMinimize.setLabel( PsConfig.getMessage(54018) );   // "Stop"
								// Suspend becomes usable only while a Minimize run is active.
								m_bSuspend.setEnabled( true );
								m_energyMinimizer.minimize();
						}
						else {
								if( m_minimizeColor != null )
										m_bMinimize.setBackground( m_minimizeColor );
								m_bMinimize.setLabel( PsConfig.getMessage(54278) );   // "Minimize"
								// Stopping also disables Suspend and restores its label, so the
								// next Minimize does not start in the Resume state.
								m_bSuspend.setEnabled( false );
								m_bSuspend.setLabel( PsConfig.getMessage(54035) );    // "Suspend"
								m_energyMinimizer.stop();
						}
				}

				else if( source == m_bSuspend ) {
						// The label picks the branch: from the Suspend label the run is stopped
						// and the label becomes Resume, and from Resume the minimizer is started
						// again.
						if( m_bSuspend.getLabel().equals(PsConfig.getMessage(54035)) ) {  // "Suspend"
								m_bSuspend.setLabel( PsConfig.getMessage(54036) );   // "Resume"
								m_energyMinimizer.stop();
						}
						else {
								m_bSuspend.setLabel( PsConfig.getMessage(54035) );    // "Suspend"
								m_energyMinimizer.start();
						}
				}

				else if( source == m_busyBox )
						PnJacobi.setInterrupted( true );
		}


		/**
		* Invoked when an item has changed state.
		* As defined in interface ItemListener.
		*/
		public void itemStateChanged( ItemEvent  event ) {

				// Item changes are ignored until setParent has bound a minimizer.
				if( m_energyMinimizer == null ) return;

				Object  source = event.getSource();
				int  ind;
		
				// An event without a source is dropped before any widget comparison.
				if( source == null )
						return;

				// Energy.
				else if( source == m_cEnergy ) {

						// The index follows the item order set in init: 0 Dirichlet up to 7 Gauss
						// Curvature.
						ind = m_cEnergy.getSelectedIndex();
						PsDebug.notify( "choice ="+ind );

						// Each index creates a fresh energy object of the matching class; an index
						// outside 0 to 7 returns before the slider area is touched.
						if( ind == 0 )
								m_energyMinimizer.setEnergy( new PnDiriEnergy() );

						else if( ind == 1 )
								m_energyMinimizer.setEnergy( new PnAreaEnergy() );

						else if( ind == 2 )
								m_energyMinimizer.setEnergy( new PnConfEnergy() );

						else if( ind == 3 )
								m_energyMinimizer.setEnergy( new PnSpringEnergy() );

						else if( ind == 4 )
								m_energyMinimizer.setEnergy( new PnAlignmentEnergy() );

						else if( ind == 5 )
								m_energyMinimizer.setEnergy( new PnVolumeEnergy() );

						else if( ind == 6 )
								m_energyMinimizer.setEnergy( new PnAreaVolEnergy() );

						else if( ind == 7 )
								m_energyMinimizer.setEnergy( new PnGaussEnergy() );

						else return;

            // update Panel with Slider
            m_pSlider.removeAll();

            // clazz belong to jvx.numeric.PnAreaVolEnergy ?
						if( ind == 6 )
                m_pSlider.add(((PnAreaVolEnergy)m_energyMinimizer.m_energy).m_meanCurvature.getInfoPanel());

						// Relays out the slider area after its contents changed.
						this.validate();

						// Passing the minimizer as its own event is the same form this panel's
						// update checks for before refreshing the widgets.
						m_energyMinimizer.update( m_energyMinimizer );

				}


				// UpdateNormals.
				else if( source == m_cUpdateNormals ) {
						// The flag is written at once; normals are recomputed and the surface
						// refreshed only when it is switched on.
						m_energyMinimizer.m_bUpdateNormals = m_cUpdateNormals.getState();
						if( m_energyMinimizer.m_bUpdateNormals ) {
								m_energyMinimizer.m_surface.makeVertexNormals();
								m_energyMinimizer.m_surface.update(null);
						}
				}

				// Update Domain.
				else if( source == m_cUpdateDomain ) {
						// Domain updating goes through the setter, and then the domain is
						// refreshed with a null event.
						m_energyMinimizer.setUpdateDomain( m_cUpdateDomain.getState() );
						m_energyMinimizer.m_domain.update(null);
				}

				// Tangential.
				else if( source == m_cTangential ) {
						// The variation flags live on the energy object, so without an energy the
						// box changes nothing in the minimizer.
						if( m_energyMinimizer.m_energy != null ) {
								m_energyMinimizer.m_energy.m_bTangential = m_cTangential.getState();
								m_energyMinimizer.showNone();
								m_energyMinimizer.m_surface.update( m_energyMinimizer.m_surface );
						}
				}

				// Normal.
				else if( source == m_cNormal ) {
						if( m_energyMinimizer.m_energy != null ) {
								m_energyMinimizer.m_energy.m_bNormal = m_cNormal.getState();
								m_energyMinimizer.showNone();
								m_energyMinimizer.m_surface.update( m_energyMinimizer.m_surface );
						}
				}

				// Log.
				else if( source == m_cLogEnergy ) {
						// Turning logging on or off writes a start or end marker to the debug
						// output, taken from the message table.
						m_energyMinimizer.m_bLogEnergy = m_cLogEnergy.getState();
						if( m_energyMinimizer.m_bLogEnergy == true )
								PsDebug.message( "\n" + PsConfig.getMessage( 63022 ) + " ..." );
						else
								PsDebug.message( "\n\t... " + PsConfig.getMessage( 63023 ) + "\n" );
				}

				// Reduce redraw.
				else if( source == m_cReduceRedraw ){
						// Only the flag is stored; nothing is redrawn here.
						m_energyMinimizer.m_bReduceRedraw = m_cReduceRedraw.getState();
				}

				// Show gradient.
				else if( source == m_cShowGrad ){
						// Showing the gradient resets the eigenvector choice to none; the
						// eigenvector branch below unchecks this box in turn, so only one of the
						// two displays is active.
						if( m_cShowGrad.getState() == true ) {
								m_cShowEV.select( 0 );
								m_energyMinimizer.showGradient();
								m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
						}
						else {
								m_energyMinimizer.showNone();
								m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
						}
				}

				// Fix marked vertices.
				else if( source == m_cFixMarked ) {
						m_energyMinimizer.setEnabledFixVertices( m_cFixMarked.getState() );
						m_energyMinimizer.m_surface.update( m_energyMinimizer.m_surface );
				}

				else if( source == m_cShowEV ) {
						ind = m_cShowEV.getSelectedIndex();
						PsDebug.notify( "choice ="+ind );

						// Index i shows eigenvector i-1; index 0 clears the display.
						if( ind > 0 ) {
								m_cShowGrad.setState( false );
								// With no eigenvectors computed yet, the work goes to a new thread
								// running run; m_printType -1 sends run to its show branch, and
								// m_numInst keeps thread names distinct, e.g. Show_2_0 then
								// Show_2_1.
								if( m_energyMinimizer.m_eVector == null ) {
										m_showType = ind;
										m_printType = -1;
										new Thread( this, "Show_"+ind+"_"+ m_numInst++ ).start();
								}
								else {
										// Eigenvectors already exist, so the chosen one is shown
										// directly on the event thread.
										m_energyMinimizer.showEigenvector( ind-1 );
										m_energyMinimizer.m_surface.update(null);
								}
						}
						else {
								m_energyMinimizer.showNone();
								m_energyMinimizer.m_surface.update( m_energyMinimizer.m_surface );
						}
				}

				else if( source == m_cPrint ) {
		
						ind = m_cPrint.getSelectedIndex();
						PsDebug.notify( "print choice ="+ind );
						// m_printType is stored for every index, but only indices 1 and 2 start
						// run; the rest act right here on the event thread.
						m_printType = ind;

						switch( ind ) {
								case 0:          // none.
										break;
								case 1:          // eigenvectors.
										new Thread( this, "Print_"+ind+"_"+ m_numInst++ ).start();
										break;
								case 2:          // Eigenvalues.
										new Thread( this, "Print_"+ind+"_"+ m_numInst++ ).start();
										break;
								case 3:          // Gradient.
										m_energyMinimizer.printGradient();
										break;
								case 4:          // Hessian.
										m_energyMinimizer.printHessian();
										break;
								case 5:          // Test eigenvalues.
										m_energyMinimizer.getEnergy().testEigenvalues();
										break;
								case 6:          // Save eigenvectors.
										m_energyMinimizer.saveEigenvectors();
										break;
						} // switch
				}
				else if( source == m_cHessian ) {
						// Choosing the plain Hessian clears the L2 flag and makes the Neumann
						// boundary selectable.
						m_energyMinimizer.m_bHessianIsL2Normalized = false;
						m_cNeumannBnd.setEnabled( true );
						m_energyMinimizer.showNone();
						m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
				}
				else if( source == m_cIndex ) {
						// Choosing the index option sets the L2 flag, turns the constraint matrix
						// off and forces the fixed boundary, since Neumann is offered only with
						// the plain Hessian.
						m_energyMinimizer.m_bHessianIsL2Normalized = true;
						m_cNeumannBnd.setEnabled( false );
						m_energyMinimizer.setEnabledConstrainMatrix( false );
						m_gBoundary.setSelectedCheckbox( m_cFixedBnd );
						m_energyMinimizer.showNone();
						m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
				}
				else if( source == m_cFixedBnd ) {
						m_energyMinimizer.setEnabledConstrainMatrix( false );
						m_energyMinimizer.showNone();
						m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
				}
				else if( source == m_cNeumannBnd ) {
						// If Neumann is chosen while the Hessian box is not selected and an energy
						// exists, a message is logged and the selection moves back to Hessian.
						if( m_energyMinimizer.m_energy !=null && !m_cHessian.getState() ) {
								PsDebug.message( PsConfig.getMessage( 63024 ) );
								m_gHessian.setSelectedCheckbox( m_cHessian );
						}
						m_energyMinimizer.m_bHessianIsL2Normalized = false;
						m_energyMinimizer.setEnabledConstrainMatrix( true );
						m_energyMinimizer.showNone();
						m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
				}
				else if( source == m_cSolver ) {
						// The solver is switched first; its settings panel replaces the old one
						// only when one is returned, and otherwise the previous panel stays
						// visible.
						m_energyMinimizer.setEigenSolver( m_cSolver.getSelectedIndex() );
						Panel s_ip = m_energyMinimizer.getEigenSolverPanel( m_cSolver.getSelectedIndex() );
				
						if( s_ip != null ) {
								m_pSolverIP.removeAll();
								m_pSolverIP.add( s_ip );
								m_energyMinimizer.showNone();
								m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
								this.validate();
						}
				}
		}


		////////////////////////////////////////////////////////////
		// 
		////////////////////////////////////////////////////////////

		int        m_numInst = 0;


		////////////////////////////////////////////////////////////
		// Print and Show Buttons.
		////////////////////////////////////////////////////////////

		BusyBox m_busyBox = null;

		// Selected print option, or -1 when showing an eigenvector.
		int        m_printType;

		// Selected eigenvector choice to show.
		int        m_showType;


		/**
		 * Runs on its own thread, started from itemStateChanged for eigenvector showing and
		 * printing; m_printType and m_showType, set before the thread starts, choose the work.
		 */
		public void  run() {

				// A request that arrives while a busy box exists is dropped, so a second
				// computation does not start on top of one in progress.
				if( m_busyBox != null ) return;

				// Eigenvectors available only for Energy = area.
				if( !(m_energyMinimizer.m_energy instanceof PnAreaEnergy) ) {
						// The area check uses instanceof, so subclasses of the area energy pass
						// here, unlike the exact class match in update.
						PsDebug.warning("Eigenvectors available only for energy = area.");
						NoticeBox nb = new NoticeBox(PsConfig.getFrame(), PsConfig.getMessage(58052));
						nb.setLocation( 150, 500 );
						nb.setSize( 250, 150 );
						nb.setVisible( true );
						return;
				}

				int  ind;

				// Create and show busy box.
				m_busyBox = new BusyBox( PsConfig.getFrame(), PsConfig.getMessage(58053) ); //"Calculating, ...");
				// Pressing the busy box's button reaches actionPerformed, which sets the Jacobi
				// interrupt flag.
				m_busyBox.addActionListener( this );
				m_busyBox.setLocation( 150, 500 );
				m_busyBox.setSize( 250, 150 );
				m_busyBox.start();

				// The interrupt flag is cleared before work starts so an earlier cancel does not
				// stop this run.
				PnJacobi.setInterrupted( false );

				// Print.
				if( m_printType > 0 ) {
						// Only values 1 and 2 reach this switch from the print choice; any other
						// positive value just closes the busy box.
						switch( m_printType ) {
								case 1:          // Print eigenvectors.
										m_energyMinimizer.printEigenvectors();
										break;
								case 2:          // Print eigenvalues.
										m_energyMinimizer.printEigenvalues();
										break;
						} // switch
						m_busyBox.done();
				}

				// Show.
				else {
						// The show branch is taken when m_printType is -1, as set by the
						// eigenvector choice.
						ind = m_showType;
						if( ind > 0 ) 
								m_energyMinimizer.showEigenvector( ind-1 );

						m_busyBox.done();
						// The surface is refreshed after the busy box closes so the newly shown
						// eigenvector is drawn.
						m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
				}
				// Clearing the busy box lets the next request pass the guard at the start of run.
				m_busyBox = null;
		}

    // get the TabPanel
    public PsTabPanel getTabPanel() {
        return m_tabPanel;
    }

		/**
		* Wrap for Class.forName
		*/
		private static Class  class$( String  name ) {
				// Turns the checked ClassNotFoundException into the unchecked
				// NoClassDefFoundError, so the inline lookups need no try block.
				try {
						return  Class.forName( name );
				} catch( ClassNotFoundException _x ) {
						throw  new NoClassDefFoundError(_x.getMessage());
				}
		}

		/**
		 * Class objects cached by the lookups in the constructor and update; each is null until
		 * first used and shared by all instances.
		 */
		static Class  clsPnEnergyMinimizer_IP,
									clsDiriEnergy,
									clsAreaEnergy,
									clsConfEnergy,
									clsSpringEnergy,
									clsAlignmentEnergy,
									clsVolumeEnergy,
									clsAreaVolEnergy,
									clsGaussEnergy;
}
