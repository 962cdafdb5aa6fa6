package jvx.vector;

import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

/**
 * The PwIsoline is a project which takes a vector field of a geometry 
 * and constructs the isolines of the first components (scalar field).
 */
public class PwIsoline extends PjWorkshop {
	public static final int RANGE_MAJOR	= 0;
	public static final int RANGE_LOWER	= 1;
	public static final int RANGE_HIGHER	= 2;
	public static final int RANGE_FULL		= 3;

	protected PgElementSet 	m_geomBase;
	protected PgPolygonSet	m_isolines;
	protected PuDouble		m_minLevel;
	protected PuDouble		m_maxLevel;
	protected PuDouble		m_mainLevel;
	protected PuDouble		m_discr;
	protected PdVector		m_scalar;
	protected PdVector		m_level;
	protected int			m_range;
protected boolean m_bIsShowingElements = false;
protected boolean m_bIsShowingEdges = false;

/**
 * PwIsoline constructor.
 */
public PwIsoline() {
	super(PsConfig.getMessage(54514));
	m_isolines	= new PgPolygonSet();
	m_minLevel	= new PuDouble(PsConfig.getMessage(54515), this);
	m_maxLevel	= new PuDouble(PsConfig.getMessage(54516), this);
	m_mainLevel	= new PuDouble(PsConfig.getMessage(54517), this);
	m_discr		= new PuDouble(PsConfig.getMessage(54097), this);
	m_level		= new PdVector();
	m_scalar		= new PdVector();
	// Subclasses call init() themselves.
	if (getClass() == PwIsoline.class)
		init();
}

public void init() {
	super.init();
	m_mainLevel.init();
	m_range	 	= RANGE_MAJOR;
	m_minLevel.setDefBounds(0.0,10.0,0.1,1.0);
	m_minLevel.setDefValue(0.5);
	m_minLevel.init();
	m_maxLevel.setDefBounds(0.0,10.0,0.1,1.0);
	m_maxLevel.setDefValue(0.5);
	m_maxLevel.init();
	m_mainLevel.setDefBounds(0.0,10.0,0.1,1.0);
	m_mainLevel.setDefValue(0.5);
	m_mainLevel.init();
	m_discr.setDefBounds(0.0,10.0,0.1,1.0);
	m_discr.setDefValue(0.5);
	m_discr.init();
}

public void reset() {
	super.reset();
	// The saved geometry is restored, and setGeometry then recomputes everything from it.
	if (m_geomBase != null && m_geomSave != null)
		m_geomBase.copy(m_geomSave);
	// Reset link between geometry and project.
	setGeometry(m_geomBase);
}

public boolean update(Object event) {
	if (event == m_geomBase) {
		// following Geometry events are not treated further:
		if (isUpdateSender()) return true;	// Project itself caused this event.
		if (isModal()) return true;			// Modifications are not treated immediately.
		setGeometry(m_geomBase);
		return true;
	}
	if (event == this) return super.update(this);
	else if (event == m_minLevel || event == m_maxLevel) {
		// Levels are recomputed before the isolines, because makeIsolines reads them.
		computeLevels();
		makeIsolines();
		return super.update(this);
	}
	else if (event == m_mainLevel) {
		computeLevels();
		makeIsolines();
		return super.update(this);
	}
	else if (event == m_discr) {
		computeLevels();
		makeIsolines();
		return super.update(this);
	}
	return super.update(event);
}

public void setGeometry(PgGeometry geom) {
	boolean bNewBase = (geom != m_geomBase);
	super.setGeometry(geom);
	m_geomBase = (PgElementSet)geom;
	// Visibility of a newly set geometry is recorded before being overridden below, so that cancel can restore it.
	if (bNewBase) {
		m_bIsShowingEdges = m_geomBase.isShowingEdges();
		m_bIsShowingElements = m_geomBase.isShowingElements();
	}
	if (m_geomBase.getDimOfElements() != 3) {
		PsDebug.warning("geometry must be a triangulation");
		// The base geometry is triangulated in place.
		PgElementSet.triangulate(m_geomBase);
	}

	// If no vector field is present exit.
	int num = m_geomBase.getNumVectorFields();
	if (num == 0) {
		PsDebug.warning("geometry has no vector field");
		return;
	}
	
	// Look for scalar field (dim Of vectors = 1)
	PgVectorField scalar = null;
	for (int i=0; i<num; i++) {
		scalar = m_geomBase.getVectorField(i);
		// Stops at the first field whose vectors have dimension 1.
		if (scalar.getDimOfVectors() == 1)
			break;
	}
	if (scalar == null || scalar.getDimOfVectors() != 1) {
		PsDebug.warning("geometry has no scalar field");
		return;
	}
	m_geomBase.showElements(false);
	m_geomBase.showEdges(true);
	
	// Store the function components of the scalar field.
	int nov 	= m_geomBase.getNumVertices();
	m_scalar.setSize(nov);
	for (int i=0; i<nov; i++) {
		double val = scalar.getVector(i).getEntry(0);
		m_scalar.setEntry(i,val);
	}

	// Initialize the level sliders from the range of the scalar field.
	double min 	= m_scalar.min();
	double max 	= m_scalar.max();
	// Slider ranges follow the data. Example: min=0, max=10 gives a spacing range of 0 to 5 with
	// value 1, level sliders 0 to 10, and main level 5.
	m_discr.setBounds(0.0,(max-min)/2.0,(max-min)/100.0,(max-min)/25.0);
	m_discr.setValue((max-min)/10.0);
	m_discr.update(m_discr);
	m_minLevel.setBounds(min,max,(max-min)/100.0,(max-min)/25.0);
	m_minLevel.setValue(min);
	m_minLevel.update(m_minLevel);
	m_maxLevel.setBounds(min,max,(max-min)/100.0,(max-min)/25.0);
	m_maxLevel.setValue(max);
	m_maxLevel.update(m_maxLevel);
	m_mainLevel.setBounds(min,max,(max-min)/100.0,(max-min)/25.0);
	m_mainLevel.setValue((min+max)/2.0);
	m_mainLevel.update(m_mainLevel);
	// Must follow the slider setup, because it reads their values.
	computeLevels();

	// Precompute isolines.
	int dim = m_geomBase.getDimOfVertices();
	// Set before computing, so new isoline vertices get the mesh dimension.
	m_isolines.setDimOfVertices(dim);
	makeIsolines();

	// Add the isolines to the display.
	Vector displayList = m_geomBase.getDisplayList();
	Enumeration enm = displayList.elements();
	while (enm.hasMoreElements()) {
		PvDisplayIf disp = (PvDisplayIf)enm.nextElement();
		// The isolines are added to each display of the base geometry at most once.
		if (disp.containsGeometry(m_isolines)==false)
			disp.addGeometry(m_isolines);
	}
}

public void cancel() {
	// These are the values recorded in setGeometry.
	m_geomBase.showElements	(m_bIsShowingElements);
	m_geomBase.showEdges	(m_bIsShowingEdges);
	if (m_isolines!=null) {
		Vector displayList = m_geomBase.getDisplayList();
		Enumeration enm = displayList.elements();
		while (enm.hasMoreElements()) {
			PvDisplayIf disp = (PvDisplayIf)enm.nextElement();
			if (disp.containsGeometry(m_isolines)==true) {
				disp.removeGeometry(m_isolines);		
			}
			disp.update(disp);
		}
	}
	super.cancel();
}

public PdVector getLevels() {
	return m_level;
}

public void setLevels(PdVector level) {
	if (level == null) return;
	// Values are copied in; the next slider change replaces them through computeLevels.
	m_level.copy(level);
}

public int getRangeType() {
	return m_range;
}

public void setRangeType(int type) {
	m_range = type;
}

/**
 * An array of isovalues is computed which are to be drawn in the isolines
 * geometry.
 */
protected void computeLevels() {
	double val = m_mainLevel.getValue();
	if (m_range == RANGE_MAJOR) {
		m_level.setSize(1);
		m_level.setEntry(0,val);
		return;
	}
	double min 	= m_minLevel.getValue();
	double max 	= m_maxLevel.getValue();
	double d 	= m_discr.getValue();
	double lev;
	int num;

	switch(m_range) {
		case RANGE_LOWER :
			// Levels run from min in steps of d, and val is the last level. Example: min=0, val=1,
			// d=0.3 gives 0, 0.3, 0.6, 0.9, 1. If val is d or more below min, num<=0 and the old
			// levels stay.
			num = (int) Math.ceil((val-min)/d)+1;
			if (num<=0) return;
			m_level.setSize(num);
			lev = min;
			for (int i=0; i<num-1; i++) {
				m_level.m_data[i] = lev;
				lev += d;
			}
			m_level.m_data[num-1] = val;
		 	break;
		case RANGE_HIGHER :
			// The first level is val. Then come the grid points from min at or above val, and the
			// last level is replaced by max. Example: min=0, val=1, max=2, d=0.3 gives 1, 1.2,
			// 1.5, 1.8, 2.
			num = (int) Math.ceil((val-min)/d);
			lev = min+num*d;
			num = (int) Math.ceil((max-lev)/d)+2;
			if (num<=0) return;
			m_level.setSize(num);
			for (int i=1; i<num; i++) {
				m_level.m_data[i] = lev;
				lev += d;
			}
			m_level.m_data[0] = val;
			m_level.m_data[num-1] = max;
		 	break;
		case RANGE_FULL :
			// max itself is not a level. Example: min=0, max=2, d=0.5 gives 0, 0.5, 1, 1.5. If
			// max<=min, the old levels stay.
			num = (int) Math.ceil((max-min)/d);
			if (num<=0) return;
			m_level.setSize(num);
			lev = min;		
			for (int i=0; i<num; i++) {
				m_level.m_data[i] = lev;
				lev = lev+d;
			}
		 	break;
		default :
			break;
	}
}

/**
 * The array of isovalues is obtained from the parameter dialog.
 * An array of isolines is computed.
 */
public void makeIsolines() {
	makeIsolines(m_geomBase, m_level, m_isolines, m_scalar);
	m_isolines.update(m_isolines);
}

/**
 * Make a new isolines PgPolygonSet for a geometry with given scalar field.
 * @param geom a geometry with a tiangle mesh.
 * @param levels a PdVector containing the level values.
 * @param isolines a geometry holding the computed isolines.
 * @param scalar a scalar field (hight or potential values).
 */
public static PgPolygonSet makeIsolines(
		PgElementSet geom, PdVector levels, 
		PgPolygonSet isolines, PdVector scalar) 
{ 
	// Only triangle meshes are handled; anything else returns the given isolines untouched, not
	// even cleared.
	if (geom.getDimOfElements() != 3) return isolines;
	// One scalar value per vertex is needed, indexed like the mesh vertices.
	if (scalar.m_data.length < geom.getNumVertices()) {
		PsDebug.warning("Given PdVector does not contain a fuction value " +
				"for each vertex of the given geometry.");
		return isolines;
	}
	// A given polygon set is emptied and reused, otherwise a new one is made; callers must use the
	// returned set.
	if (isolines == null)
		isolines = new PgPolygonSet(geom.getDimOfVertices());
	else {
		isolines.setNumPolygons(0);
		isolines.setNumVertices(0);
	}
	if (levels == null) {
		PsDebug.warning("No value to compute the isolines specified.");
		return isolines;
	}
	int 		noe = geom.getNumElements();
	PiVector[] 	element = geom.getElements();
	PdVector[] 	vertex  = geom.getVertices();
	PiVector 	actPoly = new PiVector(2);
	int[]   	hitVerInd = new int[3], hitLocInd = new int[3]; // indices of triangle vertices hit by the current level

	for(int i=0; i < noe; i++) {
		PiVector elem = element[i];

		// check if the current element intersects any level
		// -> if not: continue with next element
		int min=0, max=2;
		// Finds the vertices with the smallest and largest value. Max is tested on corners 1 and
		// 0, starting from 2; min on corners 1 and 2, starting from 0.
		for (int j = 1; j < 3; j++) {
			if (scalar.m_data[elem.m_data[2-j]] > scalar.m_data[elem.m_data[max]])
				max = 2-j;
			if (scalar.m_data[elem.m_data[j]] < scalar.m_data[elem.m_data[min]])
				min = j;
		}
		// Levels must be sorted ascending: the first and last entries bound them all. A triangle
		// that lies wholly above or below them is skipped.
		if (scalar.m_data[elem.m_data[min]] > levels.getLastEntry() ||
			scalar.m_data[elem.m_data[max]] < levels.getFirstEntry())
			continue;

		int a = levels.indexOfValueInOrdering(scalar.m_data[elem.m_data[min]]);
		int b = levels.indexOfValueInOrdering(scalar.m_data[elem.m_data[max]]);

		// the "upper bound" of the common fraction of levels with the triangle
		if (a == -1) 
			a = 0;
		int nop = isolines.getNumPolygons();
		// Each level adds at most one polygon, so this reserves room for b-a+1 more. Setting a
		// doubled count and then restoring it grows the capacity and keeps the count.
		if (isolines.getMaxNumPolygons() < nop + (b - a + 1)) {
			isolines.setNumPolygons(2 * isolines.getMaxNumPolygons());
			isolines.setNumPolygons(nop);
		}
		int nov = isolines.getNumVertices();
		if (isolines.getMaxNumVertices() < nov + 2 * (b - a + 1)) {
			isolines.setNumVertices(2 * isolines.getMaxNumVertices());
			isolines.setNumVertices(nov);
		}

		for (int j=a; j <= b; j++) {									// for each level intersecting the triangle
			double currLevel = levels.m_data[j];
			int cnt=0;
			for (int k=0; k < 3; k++)
				if (scalar.m_data[elem.m_data[k]] == currLevel) {
					hitVerInd[cnt] = elem.m_data[k];
					hitLocInd[cnt++] = k;									// remember triangle points hit by the level
				}
			switch (cnt) {	// switch over number of points of the triangle which are exactly on the current level

				case 0 : {	// no point hitten by the level,  ==> triangle splits polygon in 2 parts	
					int m=0;
					for (int k=0; k < 3; k++) {
						int l = (k+1) % 3;
						// Only edges that strictly cross the level count; corners exactly on it
						// are handled by the other cases.
						if (scalar.m_data[elem.m_data[k]] < currLevel && scalar.m_data[elem.m_data[l]] > currLevel ||
							scalar.m_data[elem.m_data[k]] > currLevel && scalar.m_data[elem.m_data[l]] < currLevel) {
							// x is the share along edge k to l. Example: values 1 and 3 at level 2
							// give x=0.5, the edge midpoint.
							double x = (currLevel-scalar.m_data[elem.m_data[k]])/
										(scalar.m_data[elem.m_data[l]]-scalar.m_data[elem.m_data[k]]);
							actPoly.m_data[m++] =
								isolines.addVertex(PdVector.blendNew(x,
												vertex[elem.m_data[l]], 1-x,
												vertex[elem.m_data[k]]));
						}
					}
					// Fewer than two crossings means this level misses the triangle.
					if (m != 2) continue;
					isolines.addPolygon(actPoly);
					break;
				}
				case 1 : {		// 1 point hitten by the level, ==> triangle is split by the line through hitten
				// point and midpoint of edge opposite to the hitten point, ==> if this line is hitten by the level
					int l =  elem.m_data[(hitLocInd[0]+1)%3];
					int m =  elem.m_data[(hitLocInd[0]+2)%3];
					// Both other corners lie on one side, so the level only touches this corner
					// and a one-point polygon is stored.
					if (scalar.m_data[l] < scalar.m_data[hitVerInd[0]] && scalar.m_data[m] < scalar.m_data[hitVerInd[0]]	||
						scalar.m_data[l] > scalar.m_data[hitVerInd[0]] && scalar.m_data[m] > scalar.m_data[hitVerInd[0]]) {
						// then: curr triangle is higher or lower than curr Level, ==> no splitting 
						// only exactly one polygon is touched
						actPoly.setSize(1);			// isoline is on the border of this triangle
						actPoly.m_data[0] = isolines.addVertex(vertex[hitVerInd[0]]);
						isolines.addPolygon(actPoly);
						// actPoly is reused for every level, so its size is set back to 2.
						actPoly.setSize(2);			// otherwise: poly sets goes on inside the triangle
						break;
					}
					actPoly.m_data[0] = isolines.addVertex(vertex[hitVerInd[0]]);
					// The isoline runs from the hit corner to the crossing on the opposite edge.
					double x = (currLevel-scalar.m_data[l])/(scalar.m_data[m]-scalar.m_data[l]);
					actPoly.m_data[1] = isolines.addVertex(PdVector.blendNew(x, vertex[m], 1-x, vertex[l]));
					isolines.addPolygon(actPoly);
					break;
				}
				case 2 :	// 2 points hitten by the level, ==> triangle is split by edge between hitten points
					for(int k=0; k < 2; k++)
						actPoly.m_data[k] = isolines.addVertex(vertex[hitVerInd[k]]);
					isolines.addPolygon(actPoly);
					break;
				// The whole triangle lies on the level and is stored as a closed polygon.
				case 3 : {	// 3 points on current level, ==> add triangle as isoline
					actPoly.setSize(3);
					for(int k=0; k < 3; k++)
						actPoly.m_data[k] = isolines.addVertex(vertex[elem.m_data[k]]);
					int l = isolines.addPolygon(actPoly);
					isolines.setClosed(l, true);
					actPoly.setSize(2);
					break;
				}

				default :
					break;
			}
		}
	}
	// Neighbouring triangles each add their own copy of a shared point. Points closer than 1e-10
	// are identified before the polygons are joined.
	PuCleanMesh.identifyVertices(isolines, 1.e-10);
	PwCleanMesh.joinPolygons(isolines);
	return isolines;
}

/**
 * Set whether the function value is displayed as a label for
 * each vertex or only the index.
 */
protected void showFunctionAsVertexLabels(boolean tag) {
	// Set function value as names for each vertex.
	int nov 	= m_geomBase.getNumVertices();
	PdVector[]	vertex = m_geomBase.getVertices();
	if (tag) {
		for (int i=0; i<nov; i++)
			vertex[i].setName(Double.toString(m_scalar.getEntry(i)));
	} else {
		for (int i=0; i<nov; i++)
			vertex[i].setName(Integer.toString(i));
	}
	m_geomBase.showVertices(tag);
	m_geomBase.showVertexLabels(true);
}

}
