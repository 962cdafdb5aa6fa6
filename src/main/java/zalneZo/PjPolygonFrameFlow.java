package zalneZo;

import mineVik.PgFrameField;
import mineVik.PnFrameField;

import pelveRia.PgIntrinsicPolygon;
import pelveRia.PnProjection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.geom.PwShapeOperator;

public class PjPolygonFrameFlow extends PjProject implements ActionListener {

    /**
     * File name for loading initial mesh.
     */
    public static final String DEFAULT_FILE_NAME = "models/byu/Brezel_480.byu";

    protected PjImportModel m_import;
    protected PwPolygonFrameFlow m_pwPolygonFrameFlow;

	protected PgElementSet m_geom;

	public PjPolygonFrameFlow(){
		super("EnergyMinimizerForIntrinsicPolygons Project");
		
		//
		// add the import panel
		//
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);

        //
		// add workshop for the polygon frame flow
		//
		m_pwPolygonFrameFlow = new PwPolygonFrameFlow("PolygonFrameFlow workshop");

		m_geom = null;

		// Runs init only for this exact class, so subclasses can finish their own setup before
		// calling it.
		if (this.getClass() == PjPolygonFrameFlow.class) this.init();
	}

	public void init(){
		super.init();
		//
		// set default geometry here
		//
		m_import.setFileName(DEFAULT_FILE_NAME);
		// setDisplay projects onto m_geom. If this load fails, m_geom stays null.
		loadGeometry(DEFAULT_FILE_NAME);
	}

	///////////////////////////////////////////////////////////////
	// Project interface

	/**
	 * Set display to this project.
	 */
	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);
		m_pwPolygonFrameFlow.setDisplay(disp);
		if (m_geom == null)
			return;

		// project an initial two-point polygon onto the mesh
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(2);
		p.setVertex(0, new PdVector(0.1, 0.1, 0.0));
		p.setVertex(1, new PdVector(1.0, 0.0, 0.0));
		
		PgIntrinsicPolygon curve = new PgIntrinsicPolygon(m_geom);
		PnProjection epo = new PnProjection();
		// The projected result is written into curve, which is built on the same m_geom.
		epo.projectPolygonOntoElementSet(m_geom, p, null, true, curve);            

		getDisplay().addGeometry(curve);
		
		m_pwPolygonFrameFlow.setPolygon(curve, true);
	}

	///////////////////////////////////////////////////////////////
	// EventListener interface

	public void actionPerformed(ActionEvent e){
		loadGeometry(m_import.getFileName());
	}

	/**
	 * Load a geometry and add it to the display.
	 * @param FileName filename of geometry.
	 */
	public void loadGeometry(String FileName){
		PgLoader loader = new PgLoader();
		PgGeometry[] geomNew = loader.loadGeometry((PgGeometry[])null, FileName);
		// A null result, an empty array or a null first entry all count as a failed load. The
		// current geometry is then kept.
		if (geomNew == null || geomNew.length==0 || geomNew[0]==null) {
			PsDebug.warning("loading failed, file = "+FileName);
			return;
		}
        // Only geomNew[0] is used; any further geometries in the file are dropped.
        if(geomNew.length > 1){
        	PsDebug.warning("only first geometry used, found = "+geomNew.length);
        }
        setGeometry(geomNew[0]);
	}

    /**
     * Set a geometry to this project
     */
    public boolean setGeometry(PgGeometryIf geomNew){

        // check geometry type
        if(!(geomNew instanceof PgElementSet)){
            PsDebug.warning("Geometry must be an instance of PgGeometry.");
            return false;
        }

		// unselect and remove old geometry if present
		if (m_geom!=null){
            // The old geometry is removed before m_geom is overwritten, because afterwards there
            // is no reference left to remove it.
            this.removeGeometry(m_geom);
        }

		// set given geometry as new active
 		m_geom = (PgElementSet)geomNew;

		// show geometry
		addGeometry(m_geom);

        // and select it to display movement modes
        this.selectGeometry(m_geom);

		// make the geometry the active one, must set it at first
		m_pwPolygonFrameFlow.setGeometry(m_geom);
		PnPolygonSmoothFlow energy = new PnPolygonSmoothFlow();
		energy.setGeometry(m_geom);
		m_pwPolygonFrameFlow.setVariation(energy);

		//make cover field and correlators
        int numElements = m_geom.getNumElements();
		// Holds two values per element. makeElementBasedPrincipalCurvatures fills them, and
		// makeCovering reads them.
		PdVector[] elementCurvatureValues = (PdVector[])
                        PdVector.realloc(null, numElements, 2);
						PgVectorField[] vf = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom,
												elementCurvatureValues, false);
		// vf[0] and vf[1] are the two vector fields returned for m_geom.
		PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(m_geom, vf[0], vf[1], 4);
		PnFrameField.makeCovering(field, elementCurvatureValues, 3);
		m_pwPolygonFrameFlow.setFrameField(field);
		
		return true;
    }
}
