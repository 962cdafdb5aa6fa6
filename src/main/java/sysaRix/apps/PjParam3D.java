package sysaRix.apps;

import sysaRix.PgParamGeom3D;
import sysaRix.loader.PjImportParamModel3D;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

//--------------------------------------------------------
// Program Class
//--------------------------------------------------------
/**
 * Program part of project for Parameterizer3D.
 */
//--------------------------------------------------------

public class PjParam3D extends PjProject implements ActionListener {

    //-----------------------------------------------------
    // Class Variables
    //-----------------------------------------------------
    private final static String DEFAULT_FILENAME
						= "models/volume/Brezel-Tets-2.jvx";
    
    //-----------------------------------------------------
    // Instance Variables
    //-----------------------------------------------------
    /** Importer */
    protected PjImportParamModel3D m_import;
    /** Parameterizer module */
    protected PwParameterizer3D m_pwParameterizer;    

    protected PgGeometryIf m_geom;          // geometry to work on.

//--------------------------------------------------------
/**
 * Constructor, constructing a project.
 */
//--------------------------------------------------------
public PjParam3D() {
	super( "Parameterizer 3D Project");

	// Create importer
	m_import = new PjImportParamModel3D();
	m_import.setTypeOfInfoPanel( 0);
	Dimension dim = m_import.getInfoPanel().getSize();
	dim.width = dim.width + 100;
	m_import.getInfoPanel().setSize( dim);
	
	// Import geometry with name filename
	m_import.setFileName( DEFAULT_FILENAME);
	// The listener is registered only after this first load, so the initial load does not trigger
	// actionPerformed; init() loads the model instead.
	m_import.load( DEFAULT_FILENAME);
	m_import.addActionListener( this);

	// The module must exist before init(), since init loads the model and setGeometry hands it to
	// m_pwParameterizer.
	initWorkshop();
	// Only the exact class initializes here; a subclass calls init itself after its own
	// construction, so init runs once.
	if ( getClass() == PjParam3D.class)
		init();

}
protected void initWorkshop() {
	// Create a module
	m_pwParameterizer = new PwParameterizer3D();

}

//--------------------------------------------------------
/**
 * Initialize project by loading the imported model.
 */
//--------------------------------------------------------
public void init() {
	super.init();

	loadModel();
}
public void setDisplay( PvDisplayIf disp) {
	super.setDisplay( disp);
	if ( disp != null) 
		disp.setEnabled3DLook( true);
	// The display is forwarded to the module even when it is null.
	m_pwParameterizer.setDisplay( disp);

}

//---------------------------------------------------------
/**
 * When the importer signals a change, the model is
 * loaded again.
 */
//---------------------------------------------------------
public void actionPerformed( ActionEvent e) {

	Object src = e.getSource();
	if ( src == m_import) {
		loadModel();
	}
}
private void loadModel() {
	// get geometry of importer.
	PgGeometryIf geom = m_import.getGeometry();
	
	// get boundary of geometry, if it exists
	String name = geom.getName();
	int num = m_import.getNumGeometries();
	PgGeometryIf bndGeom = null;
	for (int i=0; i<num; i++) {
		// The boundary is found by the name "Bnd[0] of <name>", ignoring case; with several
		// matches the last one wins, and with none bndGeom stays null.
		if ( m_import.getGeometry(i).getName().equalsIgnoreCase("Bnd[0] of "+name)) 
			bndGeom = m_import.getGeometry(i);
	}
	
	//add Geometry to project
	setGeometry( geom, bndGeom);
}
//---------------------------------------------------------
/**
 * Set geomery to this project, i.e. geom is added to the display
 * and the work is done for it.
 * This is usually called after the import has been done.
 * If possible create a PgParamGeom3D for this geometry.
 * @param geom the geometry.
 * @return true if the geometry was set, false otherwise.
 */
//---------------------------------------------------------
public boolean setGeometry( PgGeometryIf geom, PgGeometryIf bndGeom) {
	if ( geom == null)
		return false;
	// 34 is the jvx type of a tetrahedra set
	if (( geom instanceof PgJvxSrc) && ( geom.getType() == 34)) {
		PgTetraSet ts = new PgTetraSet( 3);
		ts.setJvx( (PgJvxSrc)geom);
		geom = ts;
	}
	// The project geometry is set before the type checks, so a rejected geometry is still set on
	// the project when false is returned.
	super.setGeometry( geom);
	if ( !( geom instanceof PgTetraSet)) {
		PsDebug.warning("Geometry must be an instance of PgTetraSet.");
		return false;
	}
	if ((bndGeom!=null) && !( bndGeom instanceof PgElementSet)) {
		PsDebug.warning("Boundary geometry must be an instance of PgElementSet.");
		return false;
	}
	PgParamGeom3D pGeom;
	if ( geom instanceof PgParamGeom3D)
		pGeom = (PgParamGeom3D) geom;
	else {
		// A new PgParamGeom3D is built as a copy, with its neighbour and edge-star data created
		// here; the name is carried over from the source.
		pGeom = new PgParamGeom3D();
		pGeom.copy( (PgTetraSet)geom);
		pGeom.makeNeighbour();
		pGeom.m_data.makeEdgeStars();
		pGeom.setName( geom.getName());
	}
	PgElementSet bnd = (bndGeom==null)?null:(PgElementSet) bndGeom;
	pGeom.removeTexture();
	pGeom.loadCache(bnd);
	// The previous geometry has its data cleared, is updated and is removed before the new one
	// replaces it.
	if ( m_geom != null) {
		if ( m_geom instanceof PgParamGeom3D)
			((PgParamGeom3D)m_geom).m_data.clear();
		m_geom.update( m_geom);
		removeGeometry( m_geom);
	}
	
	m_geom = pGeom;
	// The importer is given the parameterization geometry in place of the one it loaded.
	m_import.setGeometry(pGeom);
	addGeometry( m_geom);
	selectGeometry( m_geom);
	m_pwParameterizer.setGeometry( (PgGeometry) m_geom);
	return true;
}

}
