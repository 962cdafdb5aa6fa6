/*
 * Builds the dialog panel for a PwHMF workshop, with four tabs: decomposition modes, harmonic
 * bases with matrix export, vector field import, and a norm readout. Radio-style checkbox groups
 * hold the choices. itemStateChanged sends decomposition and basis choices to the workshop's
 * setters right away. Import type and norm type are read only when their buttons are clicked.
 * actionPerformed turns button clicks into workshop calls. setParent must supply a PwHMF first;
 * until then both handlers return at once. The initially checked boxes, FD and Dirichlet, match
 * the workshop's own defaults.
 */
package dev6.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgVectorField;
import jv.loader.PgFileDialog;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsTabPanel;

import jvx.project.PjWorkshop_IP;

public class PwHMF_IP extends PjWorkshop_IP implements ItemListener {
  /**
   * Set only in setParent; null until then, and both event handlers check for it.
   */
  protected PwHMF m_pwHMF;

  /**
   * One group, so at most one mode is checked; each box's listener updates the workshop mode.
   */
  private Checkbox m_cModeHMFD, m_cModeHMFN, m_cModeFD, m_cModeFN, m_cModeFiveTerm;
  protected Button m_bDecompose;

  /**
   * The on-screen order differs from the numeric order of the BASIS_ constants; itemStateChanged
   * maps each box by identity.
   */
  private Checkbox m_cBasisDirichlet, m_cBasisExactDirichlet, m_cBasisBndCoexactDirichlet,
          m_cBasisNeumann, m_cBasisCoexactNeumann, m_cBasisBndExactNeumann;
  private Button m_bComputeBasis;
  
  private Button m_bExportMatrix;
  private Button m_bSelect;
  private TextField m_tfFile;
  /**
   * The path exportBasisMatrix receives. It changes only through the Select dialog, so text typed
   * into m_tfFile does not change the export target.
   */
  private String m_exportFile;
  
  private Button m_bSelectVFData;
  private Button m_bImportVFData;
  /**
   * Overwritten from m_tfLoadVF on each import click, so typed paths are honoured here.
   */
  private String m_importVFDataFile;
  private TextField m_tfLoadVF;
  /**
   * No item listeners are attached; their state is read when Import Data is clicked.
   */
  private Checkbox m_cImportPCVF, m_cImportLagrangeGradient, m_cImportCRCogradient;
  
  /**
   * Listeners are attached, but itemStateChanged has no branch for them; state is read at Compute
   * Norm time.
   */
  private Checkbox m_cNormL1, m_cNormL2;
  private TextField m_tfNorm;
  private Button m_bComputeNorm;
  
  private static final String DESCR_FD = "Exact-0 + Coexact + Dirichlet";
  private static final String DESCR_FN = "Exact + Coexact-0 + Dirichlet";
  private static final String DESCR_HMFD = "Exact-0 + Coexact-0 + Coexact-Harmonic + Dirichlet";
  private static final String DESCR_HMFN = "Exact-0 + Coexact-0 + Exact-Harmonic + Neumann";
  private static final String DESCR_FIVETERM = "Exact-0 + Coexact-0 + Harmonic-Center + Dirichlet + Neumann";

  private static final String	DESCR_PW =
      "Compute Hodge-type vector field decompositions and harmonic bases on triangulated surfaces with boundary.\n" +
      "The theory behind these decompositions is explained in [Hartmann, Lindqvist: Boundary-aware Hodge Decompositions for Piecewise Constant Vector Fields, CAD 2016]";
  
  //******************************************************************************************
  // Constructors.
  //******************************************************************************************

  public PwHMF_IP() {
    super();
    setTitle("Compute Hodge-Type Decompositions");
    // The default export target is the JavaView user base directory with exportmatrix.txt
    // appended.
    m_exportFile = new StringBuilder().append(PsConfig.getUserBase()).append("exportmatrix.txt").toString();
    
    PsTabPanel tabPanel = new PsTabPanel();
    PsPanel pDecompositions = new PsPanel();

    // Five rows of two columns, filled row by row, so each mode checkbox sits beside its
    // description label.
    PsPanel pMode			= new PsPanel(new GridLayout(5,2));
    CheckboxGroup cbgModes	= new CheckboxGroup();
    m_cModeFD = new Checkbox("Fundamental-Dirichlet",               true,  cbgModes);
      m_cModeFD.addItemListener( this);
    m_cModeFN = new Checkbox("Fundamental-Neumann",             	 false, cbgModes);
      m_cModeFN.addItemListener( this);
    m_cModeHMFD = new Checkbox("HMF-Dirichlet",   false, cbgModes);
      m_cModeHMFD.addItemListener( this);
    m_cModeHMFN = new Checkbox("HMF-Neumann",   false, cbgModes);
      m_cModeHMFN.addItemListener( this);
    m_cModeFiveTerm = new Checkbox("Five-Term*", false, cbgModes);
      m_cModeFiveTerm.addItemListener( this);

    pMode.add(m_cModeFD);
    pMode.add(new PsMultiLineLabel( DESCR_FD ));
    pMode.add(m_cModeFN);
    pMode.add(new PsMultiLineLabel( DESCR_FN ));
    pMode.add(m_cModeHMFD);
    pMode.add(new PsMultiLineLabel( DESCR_HMFD ));
    pMode.add(m_cModeHMFN);
    pMode.add(new PsMultiLineLabel( DESCR_HMFN ));
    pMode.add(m_cModeFiveTerm);
    pMode.add(new PsMultiLineLabel( DESCR_FIVETERM ));
    pDecompositions.add(pMode);
    // The asterisk on the Five-Term box refers to this note.
    pDecompositions.add(new Label("*Only reasonable for genus = 0"));
    
    Panel pDecompose = new Panel(new FlowLayout());
    m_bDecompose = new Button ("Decompose");
    m_bDecompose.addActionListener( this);
    pDecompose.add( m_bDecompose);
    pDecompositions.add(pDecompose);

    PsPanel pBases = new PsPanel();
    PsPanel pModeBasis = new PsPanel();
    CheckboxGroup cbgBases	= new CheckboxGroup();
    // Dirichlet starts checked, matching the workshop's basis mode of 0 before any change.
    m_cBasisDirichlet = new Checkbox("Dirichlet",               true,  cbgBases);
      m_cBasisDirichlet.addItemListener( this);
    m_cBasisExactDirichlet = new Checkbox("Exact Dirichlet",    false, cbgBases);
      m_cBasisExactDirichlet.addItemListener( this);
    m_cBasisBndCoexactDirichlet = new Checkbox("Bnd.-Coexact Dirichlet",    false, cbgBases);
      m_cBasisBndCoexactDirichlet.addItemListener( this);
    
    m_cBasisNeumann = new Checkbox("Neumann",  false, cbgBases);
      m_cBasisNeumann.addItemListener( this);
    m_cBasisCoexactNeumann = new Checkbox("Coexact Neumann",    false, cbgBases);
      m_cBasisCoexactNeumann.addItemListener( this);
    m_cBasisBndExactNeumann = new Checkbox("Bnd.-Exact Neumann",    false, cbgBases);
      m_cBasisBndExactNeumann.addItemListener( this);
      
    pModeBasis.add(m_cBasisDirichlet);
    pModeBasis.add(m_cBasisExactDirichlet);
    pModeBasis.add(m_cBasisBndCoexactDirichlet);
    
    pModeBasis.add(m_cBasisNeumann);
    pModeBasis.add(m_cBasisCoexactNeumann);
    pModeBasis.add(m_cBasisBndExactNeumann);
    pBases.add(pModeBasis);
    
    PsPanel pExportMatrix = new PsPanel();
    m_tfFile = new TextField(m_exportFile);  pExportMatrix.add(m_tfFile);
    Panel pSelectExport = new Panel(new GridLayout(1,2));
    m_bSelect = new Button("Select");     m_bSelect.addActionListener(this);
    pSelectExport.add( m_bSelect);
    m_bExportMatrix = new Button("Export Matrix");  m_bExportMatrix.addActionListener(this);
    pSelectExport.add(m_bExportMatrix);
    pExportMatrix.add(pSelectExport);
    pBases.add(pExportMatrix);
    
    m_bComputeBasis = new Button ("Compute Basis");
    m_bComputeBasis.addActionListener(this);
    // Stays disabled; its click handler only warns.
    m_bComputeBasis.setEnabled(false);
    pBases.add(m_bComputeBasis);
    
    PsPanel pIO = new PsPanel();
    
    // Four rows: a caption, then the three import-type choices.
    Panel pImportAs = new Panel( new GridLayout( 4,1));
    pImportAs.add( new Label("Import as..."));
    CheckboxGroup cbgImportMode = new CheckboxGroup();
    m_cImportPCVF = new Checkbox( "PCVF", true, cbgImportMode);
    m_cImportLagrangeGradient = new Checkbox( "Lagrange-Gradient", false, cbgImportMode);
    m_cImportCRCogradient = new Checkbox( "CR-Cogradient", false, cbgImportMode);
    pImportAs.add( m_cImportPCVF);
    pImportAs.add( m_cImportLagrangeGradient);
    pImportAs.add( m_cImportCRCogradient);
    pIO.add(pImportAs);
    
    PsPanel pLoad = new PsPanel();
    // The initial text is a prompt, not a path; clicking Import Data before selecting a file
    // passes this text as the filename.
    m_tfLoadVF = new TextField("Vector Field Data File");  pLoad.add( m_tfLoadVF);
    Panel pSelectImport = new Panel( new GridLayout( 1,2));
    m_bSelectVFData = new Button( "Select VF Data");  m_bSelectVFData.addActionListener(this);
    m_bImportVFData = new Button( "Import Data");  m_bImportVFData.addActionListener(this);
    pSelectImport.add( m_bSelectVFData);
    pSelectImport.add( m_bImportVFData);
    pLoad.add( pSelectImport);
    pIO.add( pLoad);
    
    PsPanel pInfo = new PsPanel();
    PsPanel psNorm = new PsPanel(new GridLayout(2,2));
    CheckboxGroup cbgNorms = new CheckboxGroup();
    m_cNormL1 = new Checkbox("L1", false, cbgNorms); m_cNormL1.addItemListener( this);
    // L2 starts checked, so Compute Norm uses the L2 norm by default.
    m_cNormL2 = new Checkbox("L2", true, cbgNorms); m_cNormL2.addItemListener( this);
    m_tfNorm = new TextField();
    m_bComputeNorm = new Button("Compute Norm"); m_bComputeNorm.addActionListener( this);
    psNorm.add(m_cNormL1); psNorm.add(m_cNormL2);
    psNorm.add(m_tfNorm); psNorm.add(m_bComputeNorm);
    pInfo.add( psNorm);
    
    tabPanel.addPanel("Decompositions", pDecompositions);
    tabPanel.addPanel("Harmonic Bases", pBases);
    tabPanel.addPanel("I/O", pIO);
    tabPanel.addPanel("Info", pInfo);
    this.add( tabPanel);
    
    // Lays out the panel tree after all components have been added.
    validate();

    // Same guard as in PwHMF: init runs only when the exact class is constructed.
    if (this.getClass() == PwHMF_IP.class) {
      this.init();
    }
  }

  //******************************************************************************************
  // Methods
  //******************************************************************************************

  /**
   * Returns notice.
   */
  public String getNotice() {
    return PwHMF_IP.DESCR_PW;
  }
  
  @Override
  public Dimension getDialogSize() {
    // Fixed dialog size in pixels: 500 wide, 600 high.
    return new Dimension(500, 600);
  }

  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // A parent that is not a PwHMF throws ClassCastException here.
    m_pwHMF = ((PwHMF) parent);
  }

  public void actionPerformed(ActionEvent event) {
    // Events before setParent are ignored, including those meant for super.
    if (m_pwHMF == null) return;
    Object anEventSource = event.getSource();

    if (anEventSource == m_bDecompose) {
      m_pwHMF.decompose();
      // After the mesh update inside decompose, the workshop itself is updated so its listeners
      // refresh.
      m_pwHMF.update(m_pwHMF);
    } else if (anEventSource == m_bComputeNorm) {
      // Reads the mesh field directly, so the norm is of whatever field is selected now, not the
      // field last decomposed.
      PgVectorField vf = m_pwHMF.m_geom.getSelectedVectorField();
      double norm = 0;
      if (m_cNormL1.getState()) {
        norm = PuHMFUtil.norm(vf, 1);
      } else if (m_cNormL2.getState()) {
        norm = PuHMFUtil.norm(vf, 2);
      } else {
        // -1 is shown only if neither norm box is checked.
        norm = -1;
      }
      
      m_tfNorm.setText(Double.toString(norm));
    } else if (anEventSource == m_bComputeBasis) {
      PsDebug.warning("Not implemented yet.");
    } else if (anEventSource == m_bSelect) {
      PgFileDialog fd   = new PgFileDialog(PsConfig.getFrame(), "Select File",
                                           java.awt.FileDialog.SAVE);
      fd.show();
      // Cancelling keeps the previous export path and text.
      if (!fd.isFileSelected()) return;
      m_exportFile   = fd.getDirectory() + fd.getFile();
      m_tfFile.setText(m_exportFile);
    } else if (anEventSource == m_bExportMatrix) {
      // Red marks the button while the export runs synchronously on the event thread; it returns
      // to gray afterwards, even when export only warns.
      m_bExportMatrix.setBackground(Color.red);
      m_pwHMF.exportBasisMatrix(m_exportFile);
      m_bExportMatrix.setBackground(Color.gray);
    } else if (anEventSource == m_bSelectVFData) {
      // A LOAD dialog; the chosen path is written to m_tfLoadVF, which the import branch reads.
      PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(), "Select VF Data", java.awt.FileDialog.LOAD);
      fd.show();
      if (!fd.isFileSelected()) return;
      m_importVFDataFile = fd.getDirectory() + fd.getFile();
      m_tfLoadVF.setText(m_importVFDataFile);
    } else if (anEventSource == m_bImportVFData) {
      // Vector field types: 0 = PCVF, 1 = Lagrange gradient, 2 = CR cogradient
      m_importVFDataFile = m_tfLoadVF.getText();
      // The checked box picks the integer type code; if none is checked, nothing is imported.
      if (m_cImportPCVF.getState()) {
        // m_importVFDataFile is read from the text field, which Select VF Data also fills.
        m_pwHMF.importVFs(m_importVFDataFile, 0);
      } else if (m_cImportLagrangeGradient.getState()) {
        m_pwHMF.importVFs(m_importVFDataFile, 1);
      } else if (m_cImportCRCogradient.getState()) {
        m_pwHMF.importVFs(m_importVFDataFile, 2);
      }
    } else {
      // Unmatched sources, such as the workshop's own buttons, go to PjWorkshop_IP.
      super.actionPerformed(event);
    }
  }

  public void itemStateChanged(ItemEvent event) {
    // Same guard as actionPerformed; a choice made before setParent is lost, and the workshop
    // keeps its default.
    if (m_pwHMF == null) return;
    Object anEventSource	= event.getSource();
    // Matching is by source identity; norm boxes match no branch, and import boxes never fire here
    // because they have no listener.
    if      (anEventSource == m_cModeFD) m_pwHMF.setDecompositionMode( PwHMF.DECOMPOSITION_MODE_FD );
    else if (anEventSource == m_cModeFN) m_pwHMF.setDecompositionMode( PwHMF.DECOMPOSITION_MODE_FN );
    else if (anEventSource == m_cModeHMFD) m_pwHMF.setDecompositionMode( PwHMF.DECOMPOSITION_MODE_HMFD );
    else if (anEventSource == m_cModeHMFN) m_pwHMF.setDecompositionMode( PwHMF.DECOMPOSITION_MODE_HMFN );
    else if (anEventSource == m_cModeFiveTerm) m_pwHMF.setDecompositionMode( PwHMF.DECOMPOSITION_MODE_FIVETERM );
    
    else if (anEventSource == m_cBasisDirichlet) m_pwHMF.setBasisMode( PwHMF.BASIS_DIRICHLET );
    else if (anEventSource == m_cBasisNeumann) m_pwHMF.setBasisMode( PwHMF.BASIS_NEUMANN );
    else if (anEventSource == m_cBasisExactDirichlet) m_pwHMF.setBasisMode( PwHMF.BASIS_EXACT_DIRICHLET );
    else if (anEventSource == m_cBasisBndCoexactDirichlet) m_pwHMF.setBasisMode( PwHMF.BASIS_BNDCOEXACT_DIRICHLET );
    else if (anEventSource == m_cBasisCoexactNeumann) m_pwHMF.setBasisMode( PwHMF.BASIS_COEXACT_NEUMANN );
    else if (anEventSource == m_cBasisBndExactNeumann) m_pwHMF.setBasisMode( PwHMF.BASIS_BNDEXACT_NEUMANN );
  }

}
