/*
 * Traces lines through a tetrahedral frame field for display. addSeeds caches the tetra volumes
 * and places seeds at random, weighted by volume. shootSeed then walks each seed along one of
 * three field directions, tetra by tetra, and carries the direction index across each face through
 * the covering's matching. The segments collect in three colored polygon sets, which
 * updateGeometries adds to m_display on first use. setGeometry must have supplied a PgParamGeom3D
 * before addSeeds runs.
 */
package sysaRix.framefieldLic3d;

import sysaRix.PgParamGeom3D;
import sysaRix.covering.PnCovering3D;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.project.PjWorkshop;
import jvx.volume.PwTetraSet;

/**
 * This class implements a Line Integral Convolutions (short Lic) for
 * frame fields on tetrahedra. The workshop shoots seeds into the 
 * manifold following randomly on of the directions of the threed 
 * dimensional frame field.
 */
public class PwFrameFieldLic3D extends PjWorkshop {
	
	///////////////////////////////////////////////////////////////////////
	// Instance variables
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Currently handled geometry.
	 */
	protected PgParamGeom3D m_geom;
	
	protected PuDouble m_licSize = new PuDouble("Lic Size");
	protected PuInteger m_numSeeds = new PuInteger("Num Seeds");
	
	/**
	 * The volumes are filled by addSeeds and read by findSeed.
	 */
	private PdVector m_tetraVolumes;
	private double m_volume;
	/**
	 * There is one polygon set per frame axis, selected by layer%3.
	 */
	private PgPolygonSet[] m_polygonSets;
	private boolean m_geometriesAdded;
	
	
	///////////////////////////////////////////////////////////////////////
	// Initialization
	///////////////////////////////////////////////////////////////////////
 
    public PwFrameFieldLic3D(){
    	super("FrameFieldLic3D workshop");
        // init runs here only for this exact class, so a subclass constructor has to call it.
        if (getClass() == PwFrameFieldLic3D.class)
             init();
    }
    
    public PwFrameFieldLic3D(PgParamGeom3D geom){
    	this();
    	setGeometry(geom);
    }

    public void init(){
       super.init();
       
       m_licSize.setDefBounds( 0, 1024, 10, 10);
	   m_licSize.setDefValue( 16.);
	   m_licSize.init();
	   
	   m_numSeeds.setDefBounds( 0, 1024, 1, 1);
	   m_numSeeds.setDefValue( 256);
	   m_numSeeds.init();
	   
	   m_polygonSets = new PgPolygonSet[3];
	   for (int i = 0; i < 3; i++){
		   m_polygonSets[i] = new PgPolygonSet(3);
		   m_polygonSets[i].setName("Lic "+i);
		   m_polygonSets[i].showVertices(false);
	   }
	   
	   m_polygonSets[0].setGlobalPolygonColor(Color.RED);
	   m_polygonSets[1].setGlobalPolygonColor(Color.GREEN);
	   m_polygonSets[2].setGlobalPolygonColor(Color.BLUE);
    }

    ///////////////////////////////////////////////////////////////////////
    // Accessing
    ///////////////////////////////////////////////////////////////////////
    
    public void setGeometry( PgGeometry geom) {
        // Other geometry types are rejected with a warning, and the previous geometry stays in
        // place.
        if( geom == null 
            || !(geom instanceof PgParamGeom3D)) {
        	PsDebug.warning("Geom is not an PgParamGeom3D.");
        	return;
        }
        super.setGeometry( geom);
        m_geom = (PgParamGeom3D)geom;
        update( this);
    }

    public void setDisplay( PvDisplayIf display){
        super.setDisplay( display);
    }

    public boolean update(Object event) {
        return super.update(event);
    }
    
    public String getName(){
    	return "FrameFieldLic3D workshop";
    }
    
    public void addSeeds(){
    	int numSeeds = m_numSeeds.getValue();
	    double licSize = m_licSize.getValue();
	    int numT = m_geom.getNumTetras();
	    m_tetraVolumes = new PdVector(numT);
	    for (int t = 0; t < numT; t++){
	    	m_tetraVolumes.m_data[t] = m_geom.getVolumeOfTetra(t);
	    }
	    m_volume = m_tetraVolumes.sum(); 
	    PdBary seed;
	    for (int i = 0; i < numSeeds; i++){
	    	seed = findSeed();
	    	if (seed != null){
    		    shootSeed(seed,(int)(Math.random()*3),licSize);
	    	}
	    }
	    updateGeometries();
    }
    
    private void shootSeed(PdBary startPoint, int layer, double len){
    	double actLen = 0;
    	PdVector prevPoint = PwTetraSet.getVertex(null,m_geom,startPoint);
    	int t = startPoint.getElementInd();
    	int forbiddenFace = -1;
    	boolean ok = false;
    	// Each pass runs to the nearest face plane ahead, or stops when the length budget is used
    	// up. It then steps into the neighbouring tetra through that face, mapping layer through
    	// the face's matching.
    	while (!ok){
    		PdVector dir = m_geom.m_data.m_field.getVector(t,layer<3 ? 0 : 2,layer%3,null);
    		if (forbiddenFace >= 0){
                // test whether the direction points inwards
            	PdVector normal = PwTetraSet.makeFaceNormal(m_geom,t,forbiddenFace);
            	if (normal.dot(dir) < 0) return;
            }
    		double dist = Double.MAX_VALUE;
    		PiVector tet = m_geom.getTetra(t);
    		int face = -1;
    		for (int i = 0; i < 4; i++){
    			// The entry face and planes behind the point, which give a negative parameter, are
    			// skipped. The nearest remaining plane becomes the exit face.
    			if (i == forbiddenFace) continue;
    			double d = computeLineDistance(prevPoint,dir,tet.m_data[(i+1)%4],tet.m_data[(i+2)%4],tet.m_data[(i+3)%4]);
    			if (d < 0) continue;
    			if (d < dist){
    				dist = d;
    				face = i;
    			}
    		}
    		// The last segment is clipped to the remaining budget. When no plane lies ahead,
    		// Double.MAX_VALUE is clipped the same way.
    		if (dist > len - actLen){
    			dist = len - actLen;
    			ok = true;
    		}
            
    		PdVector point = PdVector.blendNew(1,prevPoint,dist,dir);
    		actLen += point.dist(prevPoint);
    		// Each segment gets two new vertices, so segments share no vertices.
    		int ind0 = m_polygonSets[layer%3].addVertex(prevPoint);
    		int ind1 = m_polygonSets[layer%3].addVertex(point);
    		m_polygonSets[layer%3].addPolygon(new PiVector(ind0,ind1));
    		// get the matching
    		PiVector m = m_geom.m_data.m_covering.getMatching(t,face);
    		layer = PnCovering3D.applyMatching(m,layer);
    		int pt = t;
    		t = m_geom.getNeighbour(t).m_data[face];
    		if (t < 0) {
    			// reached bndry
    			return;
    		}
    		// The face leading back to pt is forbidden, so the line cannot step straight back out.
    		forbiddenFace = m_geom.getNeighbour(t).getIndexOf(pt);
    		// continue the line from the end of the last segment
    		prevPoint = point;
    		
    	}
    }

    private double computeLineDistance(PdVector base, PdVector dir, int v0, int v1, int v2){
    	// Face i uses the three vertices other than vertex i. The method returns the line's
    	// parameter along dir at that face's plane.
    	PdVector normal = PdVector.crossNew( PdVector.subNew( m_geom.getVertex(v1), m_geom.getVertex(v0)),
    			           PdVector.subNew( m_geom.getVertex(v2), m_geom.getVertex(v0)));
    	normal.normalize();
    	return PuVectorGeom.intersectionOfLineAndPlane(new PdVector(3),base,dir,m_geom.getVertex(v0),normal);
    }
    
    private PdBary findSeed(){
    	double s = Math.random();
    	int numT = m_geom.getNumTetras();
    	double volume = 0;
    	for (int t = 0; t < numT; t++){
    		volume += m_tetraVolumes.m_data[t];
    		// A tetra is chosen with probability proportional to its volume. For example, with
    		// volumes 1 and 3 and s=0.5, the running sum first passes the threshold 2 at the
    		// second tetra.
    		if (volume > s * m_volume){
    			PdBary bary = new PdBary(Math.random(), Math.random(), Math.random(), Math.random());
    			bary.setElementInd(t);
    			bary.validate();
    			return bary;
    		}
    	}
    	PsDebug.warning("No seed found");
    	return null;
    }
    
    private void updateGeometries(){
    	// The polygon sets are added to the display only on the first call; later calls just
    	// refresh them.
    	if (!m_geometriesAdded){
    		for (int i = 0; i < 3; i++){
                m_display.addGeometry(m_polygonSets[i]);
    		}
    		m_geometriesAdded = true;
    	}
    	for (int i = 0; i < 3; i++){
    		m_polygonSets[i].update(m_polygonSets[i]);
    	}
    }
}
