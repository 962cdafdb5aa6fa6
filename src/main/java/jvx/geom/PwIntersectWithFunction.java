package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnRootFinder;

/**
 * This section class provides functions to find the intersection of a geometry
 * with a level set of a function, or with a level set of vertex based scalar data,
 * where the data is the dot product of a user defined vector with the vertex normals.
 */
public class PwIntersectWithFunction extends  PwIntersectElementSet
{
// Variables:

	/**
	 * Function f(x,y,z), for which the intersection is to be found.
	 */
	protected PuFunction		m_function;

	/**
	 * Level where function is cut, graphical slider.
	 */
	protected PuDouble			m_level;

	/**
	 * String containing initial given function.
	 */
	protected String			m_defaultFunction = "u*u+v*v+w*w";

	/**
	 * Scalars defined on geometry, may be used instead of m_function.
	 */
	protected PdVector			m_vertexData;

	/**
	 * Flag for operation mode.
	 */
	public static final int	FUNCTION = 0;
	public static final int	DATA = 1;
	protected int				m_mode = FUNCTION;

	/**
	 * Normal vector used in computing m_vertexData from the vertex normals.
	 */
	protected PdVector			m_normal;


// Constructors/Initializers:

	/**
	 * Constructor initializes the function and the slider of the cutting level.
	 */
	public PwIntersectWithFunction() {
		super( PsConfig.getMessage(48006));

		// initialize the fuction
		m_function = new PuFunction( 3, 1);
		m_function.setVariables( new String[] {"u", "v", "w"} );
		m_function.setExpression( m_defaultFunction );
		m_function.setParent( this);
		m_function.setName(PsConfig.getMessage(45005));

		// initialize the slider for cutting level
		m_level = new PuDouble(PsConfig.getMessage(54059),this);
		m_level.setDefBounds( 0.0,  10.0,    0.1, 1.0);
		m_level.setDefValue(1.0);
		m_level.init();

		// initialize m_bFractionize and m_bCutElement for singleton
		m_bFractionize = new boolean[1];
		// These are one-element arrays, and index 0 is the only slot this class uses.
		m_bCutElements = new boolean[1];
		m_bFractionize[0] = false;
		// By default elements are cut along the level, rather than only building the polygon set.
		m_bCutElements[0] = true;

		m_cancelUpdateList= new Vector();
		m_cancelRemoveList= new Vector();

		m_normal = new PdVector(0.,0.,1.);

		// super.init runs only for this exact class. A subclass must call it after its own
		// constructor setup.
		if( getClass() == PwIntersectWithFunction.class) super.init();
	}

	/**
	 * Set new geometry.
	 */
	public void setGeometry(PgGeometry geom) {
		PgGeometry prevGeom = m_geom;
		super.setGeometry(geom);

		// The save copy is cloned on the first call and whenever a different geometry is set,
		// and every intersection restarts from it. A different geometry also drops the element
		// set array, so the next intersection works on the new geometry.
		if( m_geomSave == null || m_geom != prevGeom) {
			m_geomSave = (PgGeometry)m_geom.clone();
			m_elSet = null;
		}

		int dim = m_geom.getDimOfVertices();
		m_function.setNumVariables(dim);

		// set default function
		if( dim == 4) {
			m_function.setVariables(new String[] {"u0", "u1", "u2", "u3"} );
			m_function.setExpression("u0*u0+u1*u1+u2*u2+u3*u3");
		} else if ( dim == 3) {
			m_function.setVariables( new String[] {"u", "v", "w"} );
			m_function.setExpression("u*u+v*v+w*w");
		} else if ( dim == 2) {
			m_function.setVariables( new String[] {"u", "v"} );
			m_function.setExpression("u*u+v*v");
		} else if ( dim == 1) {
			m_function.setVariables( new String[] {"u"} );
			m_function.setExpression("u");
		} else {
			// For other dimensions this returns without computing bounds. The variable count was
			// already set from dim.
			PsDebug.warning("void dimension of geometry, dim = "+dim);
			return;
		}
		computeBounds();
	}

	/**
	 * Set mode for function or vector data.
	 */
	public void setMode(int mode) {
		m_mode = mode;
		computeBounds();
	}

	/**
	 * Return mode for function or vector data.
	 */
	public int getMode( ) {
		return m_mode;
	}

	/**
	 * Returns the string containing the function expression.
	 *
	 * @return expression of the function, or null if there is no function.
	 */
	public String getFunction() {
		// Returns null when no function is defined.
		if ( m_function.getNumFunctions () == 0)
			return null;
		return m_function.getExpression();
	}

	/**
	 * Sets initial string (function expression of initial function).
	 */
	public void setFunction(String s) {
		m_defaultFunction = new String(s);
		m_function.setExpression(m_defaultFunction);
		computeBounds();
	}

	/**
	 * Set scalar data on geometry.
	 */
	public void setScalarData( PdVector data) {
		m_vertexData = data;
		computeBounds();
	}

	/**
	 * Get current level of intersection.
	 */
	public double getLevel() {
		return m_level.getValue();
	}

	/**
	 * Set level for intersection.
	 */
	public void setLevel(double level) {
		m_level.setValue(level);
	}

	/**
	 * Get update event from geometry or user interface.
	 */
	public boolean update(Object event) {
		if(event==this ) {
			intersect();
			return super.update( this);
		}

		if(event == m_level) {
			intersect();
			return super.update( this);
		}

		// The slider range depends on the function values at the vertices, so the bounds are
		// recomputed before intersecting.
		if(event == m_function) {
			// compute bounds for level
			computeBounds();
			// recompute intersection
			intersect();
			return super.update( this);
		}

		return super.update( event);
	}

	/**
	 * Compute bounds of current function of geometry.
	 */
	private void computeBounds() {
		// The slider position is saved as a fraction of the old range so the level keeps its
		// relative place in the new range. For example, level 1.0 on [0,10] gives 0.1, and with
		// new bounds [2,4] the level becomes 2.2.
		double sliderPosition = (m_level.getValue()-m_level.getMin())/
								(m_level.getMax()-m_level.getMin());
		if (m_geom == null)
			return;
		int i, nov = ((PgPointSet)m_geomSave).getNumVertices();
		if (nov < 1)
			return;
		// The min starts at MAX_VALUE and the max at NEGATIVE_INFINITY, so the first finite value
		// replaces both.
		double min = Double.MAX_VALUE;
		double max = Double.NEGATIVE_INFINITY;
		double f;
		if (m_mode == FUNCTION) {
			PdVector[] vertex = ((PgPointSet)m_geomSave).getVertices();
			for(i=0; i<nov; i++) {
				f = m_function.eval(0, vertex[i].m_data);
				if(f<min)
					min=f;
				if(f>max)
					max=f;
			}
			// A function that is constant on all vertices would give a zero range and zero slider
			// steps, so the range is widened by 1 on each side. For example, all values 3 give
			// [2,4] with step 0.02.
			if(max-min < 1.e-10) {
				max=max+1.;
				min=min-1.;
			}
		} else {
			// In DATA mode the bounds are always [-1,1], whatever the vertex data holds.
			max = 1.0;
			min = -1.0;
		}
		m_level.setBounds( min,max,(max-min)/100,(max-min)/10);
		m_level.setValue( min + sliderPosition * (max-min));
	}

// Methods:

	/**
	 * Intersect fractionized geometry with given function or vector data, depending on mode.
	 */
	public void intersect() {
		if (m_mode == FUNCTION)
			intersectWithFunction();
		else
			intersectWithPdVector();
	}

	/**
	 * Intersect fractionized geometry with given function.
	 */
	public void intersectWithFunction() {
		// make sure there is an array of PgElementSet's
		if(m_elSet == null) {
			// When created here, m_elSet[0] is the same object as m_geom.
			m_elSet = new PgElementSet[1];
			m_elSet[0] = (PgElementSet)m_geom;
		}

		// set New geometry equal to save copy
		m_elSet[0].copy(m_geomSave);

		// initialize global variables
		reset();

		// use the current value of the slider for cutting level
		intersectWithFunction(m_level.getValue());

		// The cut result is copied back into m_geom.
		m_geom.copy(m_elSet[0]);
	}

	/**
	 * Intersect fractionized geometry with given vector data.
	 */
	public void intersectWithPdVector() {
		// make sure there is an array of PgElementSet's
		if(m_elSet == null) {
			m_elSet = new PgElementSet[1];
			m_elSet[0] = (PgElementSet)m_geom;
		}

		// set New geometry equal to save copy
		m_elSet[0].copy(m_geomSave);

		// initialize global variables
		reset();

		// use the current value of the slider for cutting level
		intersectWithPdVector(m_level.getValue());

		m_geom.copy(m_elSet[0]);
	}

	/**
	 * Use scalar product of m_normal with vertex normal as data at vertices.
	 */
	public void computeVertexDataFromNormal() {
		int i;
		PgElementSet elSet = (PgElementSet)m_geom;
		if (!elSet.hasVertexNormals())
			elSet.makeVertexNormals();
		int nov = elSet.getNumVertices();
		// The array is reallocated only when its size differs from the vertex count. Otherwise it
		// is overwritten in place.
		if (m_vertexData == null || m_vertexData.getSize() != nov)
			m_vertexData = new PdVector(nov);
		PdVector normal = PdVector.copyNew(m_normal);
		// A zero-length m_normal cannot be normalized, so m_vertexData keeps its earlier values.
		if (!normal.normalize())
			return;
		for (i=0; i<nov; i++)
			m_vertexData.m_data[i] = PdVector.dot(normal, elSet.getVertexNormal(i));
	}

	/**
	 * Split the fractionized geometry into the part below the level and
	 * the part above the level. The intersected geometry keeps the part
	 * below the level, and the part above the level is returned as pgelementset.
	 */
	public PgElementSet splitAtFunction() {
		// The intersection runs first so the mesh has edges along the level set before it is
		// split.
		intersectWithFunction();
		PgElementSet elSetHigh = splitFunctionIntersectedGeometry();
		elSetHigh.setName(m_geom.getName()+" +");
		m_geom.setName(m_geom.getName()+" -");
		return elSetHigh;
	}

	/**
	 * Split the fractionized geometry into the part below the level and
	 * the part above the level. The intersected geometry keeps the part
	 * below the level, and the part above the level is returned as pgelementset.
	 */
	public PgElementSet splitAtPdVector() {
		intersectWithPdVector();
		PgElementSet elSetHigh = splitDataIntersectedGeometry();
		elSetHigh.setName(m_geom.getName()+" +");
		m_geom.setName(m_geom.getName()+" -");
		return elSetHigh;
	}

	/**
	 * Ask for positive or negative part of flat geometry.
	 */
	public void clip(boolean bPositive ) {
		if (m_mode == FUNCTION)
			clipAtFunction(bPositive);
		else
			clipAtPdVector(bPositive);
	}

	/**
	 * Ask for positive or negative part of flat geometry.
	 */
	public void clipAtFunction(boolean bPositive ) {
		intersectWithFunction();
		PgElementSet geom2 = splitFunctionIntersectedGeometry();
		// With bPositive set, m_geom is replaced by the part above the level. Otherwise m_geom
		// already holds the part below.
		if ( bPositive)  {
			if ( geom2 != null)
				m_geom.copy( geom2);
			else {
				((PgElementSet)m_geom).setNumElements( 0);
				((PgElementSet)m_geom).setNumVertices( 0);
			}
		}
	}

	/**
	 * Ask for positive or negative part of flat geometry.
	 */
	public void clipAtPdVector(boolean bPositive ) {
		intersectWithPdVector();
		PgElementSet geom2 = splitDataIntersectedGeometry();
		if ( bPositive)  {
			if ( geom2 != null)
				m_geom.copy( geom2);
			else {
				((PgElementSet)m_geom).setNumElements( 0);
				((PgElementSet)m_geom).setNumVertices( 0);
			}
		}
	}

	protected PgElementSet splitIntersectedGeometry() {
		if (m_mode == FUNCTION)
			return splitFunctionIntersectedGeometry();
		else
			return splitDataIntersectedGeometry();
	}

	protected PgElementSet splitFunctionIntersectedGeometry() {
		int i;

		PgElementSet geom = (PgElementSet)m_geom;

		// go through polygonset and cut along
		// don't cut for space fractionizing
		if(! m_bFractionize[0])
			PwCleanMesh.cutAlongPolygonSet( geom, m_polygonSet);

		int nov = geom.getNumVertices();
		PdVector[] vertex = geom.getVertices();
		boolean[] vLow = new boolean[nov];

		double level = m_level.getValue();
		for (i = 0; i < nov; i++)
			vLow[i] = (m_function.eval(0, vertex[i].m_data)-level < -1.e-10);
		return splitGeometry(geom, vLow);
	}

	protected PgElementSet splitDataIntersectedGeometry() {
		int i;

		PgElementSet geom = (PgElementSet)m_geom;

		// go through polygonset and cut along
		// don't cut for space fractionizing
		if(! m_bFractionize[0])
			PwCleanMesh.cutAlongPolygonSet( geom, m_polygonSet);

		int nov = geom.getNumVertices();
		boolean[] vLow = new boolean[nov];

		double level = m_level.getValue();
		for (i = 0; i < m_vertexData.getSize(); i++)
			vLow[i] = (m_vertexData.m_data[i]-level < -1.e-10);
		// Vertices with no data entry are never low.
		for (i = m_vertexData.getSize(); i < nov; i++)
			vLow[i] = false;
		return splitGeometry(geom, vLow);
	}

	protected PgElementSet splitGeometry(PgElementSet geom, boolean[] vLow) {
		int i,j;
		int numLowElements = 0;

		PiVector[] element = geom.getElements();
		int noe = geom.getNumElements();
		boolean[] eLow = new boolean[noe];
		for (i = 0; i < noe; i++) {
			int elSize = element[i].getSize();
			eLow[i] = false;
			for (j = 0; j < elSize; j++) {
				// An element is low if any of its vertices is low.
				if (vLow[element[i].m_data[j]]) {
					eLow[i] = true;
					numLowElements++;
					break;
				}
			}
		}
		// The clone is taken before tagging. Tag 2 marks elements that removeMarkedElements
		// deletes: low elements leave the clone, and the rest leave m_geom.
		PgElementSet elSetHigh = (PgElementSet)geom.clone();
		for (i = 0; i < noe; i++) {
			if (eLow[i])
				elSetHigh.setTagElement(i, 2);
			else
				m_geom.setTagElement(i, 2);
		}
		// Elements are removed before unused vertices, so vertices used only by removed elements
		// become unused. The boundary is rebuilt after that.
		geom.removeMarkedElements();
		geom.removeUnusedVertices();
		PwBoundary.makeBoundary(geom);
		elSetHigh.removeMarkedElements();
		elSetHigh.removeUnusedVertices();
		PwBoundary.makeBoundary(elSetHigh);
		return elSetHigh;
	}

	/**
	 * Do intersection at the given level.
	 */
	public void intersect(double level) {
		if (m_mode == FUNCTION)
			intersectWithFunction(level);
		else
			intersectWithPdVector(level);
	}

	/**
	 * Do intersection with the function at the given level.
	 */
	protected void intersectWithFunction(double level) {
		PdVector value= new PdVector(3);
		PdVector[] vertices= new PdVector[3];
		PdVector zv, z1,z2;

		// run through all of the sub-elements and divide them if their
		// vertices are on either side of the cutting plane
		int numSubEl = m_subElements[0].size();

		// initialize element at which cuts are starting to be made,
		// increment currentIndex by 1 after each element
		for (m_currentIndex[0] = 0; m_currentIndex[0] < numSubEl; m_currentIndex[0]++) {
			int numPosDist = 0;
			int numNegDist = 0;
			int numZeroDist = 0;

			PiVector subEl = (PiVector) m_subElements[0].elementAt(m_currentIndex[0]);

			for(int i=0;i<3;i++) {
				vertices[i] = (PdVector) m_vertices[0].elementAt(subEl.m_data[i]);
				value.m_data[i] = m_function.eval(0, vertices[i].m_data)-level;

				// Values within 1e-10 of the level count as on the level and are set to exactly
				// 0.0. The index searches below test == 0.0 and != 0.0 and rely on this.
				if (value.m_data[i] > 1.e-10 )
					numPosDist++;
				else if ( value.m_data[i] < -1.e-10 )
					numNegDist++;
				else {
					numZeroDist++;
					value.m_data[i] = 0.0;
				}
			}

			// A triangle lying wholly on the level is skipped.
			if(numZeroDist != 3) { ;}
			else continue;

		// if all three vertices are at the same side of the plane nothing
		// needs to be done
			if(numNegDist != 3) { ;}
			else continue;

			if(numPosDist != 3) { ;}
			else continue;

		// if one vertex is on the plane and the other two vertices are
		// on the same side of the plane, nothing needs to be done
			if(numZeroDist == 1)
				if(numNegDist == 2) continue;
				else if(numPosDist == 2) continue;

		// if two vertices are on the plane, cut along the triangle.
			if(numZeroDist == 2) {
				int index;
				// Two vertices are on the level, so index is the vertex off it. The opposite edge
				// lies on the level and becomes a polygon edge without adding any vertex.
				if (value.m_data[0] != 0.0) index = 0;
				else if (value.m_data[1] != 0.0) index = 1;
			 	else index = 2;

				if (m_bCutElements[0]) {
					divideElement(0, index);

					m_polygonSetXEdges[0].addElement(new PiVector(subEl.m_data[(index+1)%3], subEl.m_data[(index+2)%3]));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex(vertices[(index+1)%3])
						, addPolygonSetVertex(vertices[(index+2)%3])));
			}

		// if one vertex is on the plane, another on one side, and the third
		// on the other side of the plane, cut the triangle in two
			else if(numZeroDist == 1) {
				int index;
				// Index is the vertex on the level, and the other two lie on opposite sides. The
				// root is searched on the edge between them.
				if(value.m_data[0] == 0.0) index = 0;
				else if (value.m_data[1] == 0.0) index = 1;
				else index = 2;
				// This finds a point where the function equals level between the two vertices off
				// the level.
				double[] z = PnRootFinder.findValue(m_function, vertices[(index+2)%3].m_data,
					vertices[(index+1)%3].m_data, level);
					zv = new PdVector(z);

				if (m_bCutElements[0]) {
					int newVertex = addVertex(0,subEl.m_data[(index+1)%3], subEl.m_data[(index+2)%3], zv);
					divideIntoTwo(0, newVertex, index);

					m_polygonSetXEdges[0].addElement(new PiVector(subEl.m_data[index], newVertex));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex(vertices[index])
						,addPolygonSetVertex(zv)));
			}

		// if one vertex is at a distance h above the plane, and the other
		// vertices are each at a distance less than h above the plane,
		// cut the triangle in three.
		//
		// note: if the distance were equal to h, then two of the vertices would
		// be on the plane and this case would have been covered under twoZero
			else if(numPosDist == 1) {
				int index;
				// This is reached only with no vertex on the level: one above and two below. Index
				// is the lone vertex above, and both of its edges are cut.
				if(value.m_data[0] > 0.0) index = 0;
				else if (value.m_data[1] > 0.0) index = 1;
				else index = 2;
				double[] z = PnRootFinder.findValue(m_function, vertices[index].m_data,
					vertices[(index+1)%3].m_data, level);
				z1 = new PdVector(z);
				z = PnRootFinder.findValue(m_function, vertices[index].m_data,
					vertices[(index+2)%3].m_data, level);
				z2 = new PdVector(z);

				if (m_bCutElements[0]) {
					int newVertex1 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+1)%3], z1);
					int newVertex2 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+2)%3], z2);
					divideIntoThree(0, newVertex1, newVertex2, index);

					m_polygonSetXEdges[0].addElement(new PiVector(newVertex1, newVertex2));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex(z1),
						addPolygonSetVertex(z2)));
			}
		// if one vertex is at a negative distance less than -h below the
		// plane, and the other two vertices are at distances greater than
		// -h below the plane, cut the polygon in three
		//
		// note: if the distance were equal to -h, then two of the vertices would
		// be on the plane and this case would have been covered under twoZero
			else {
				// This is reached with no vertex on the level: two above and one below. Index is
				// the lone vertex below.
				int index;

				if(value.m_data[0] < 0.0) index = 0;
				else if (value.m_data[1] < 0.0) index = 1;
				else index = 2;
				double[] z = PnRootFinder.findValue(m_function, vertices[index].m_data,
					vertices[(index+1)%3].m_data, level);
				z1 = new PdVector(z);
				z = PnRootFinder.findValue(m_function, vertices[index].m_data,
					vertices[(index+2)%3].m_data, level);
				z2 = new PdVector(z);

				if (m_bCutElements[0]) {
					int newVertex1 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+1)%3], z1);
					int newVertex2 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+2)%3], z2);
					divideIntoThree(0, newVertex1, newVertex2, index);

					m_polygonSetXEdges[0].addElement(new PiVector(newVertex1, newVertex2));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex(z1)
						,addPolygonSetVertex(z2)));
			}
		}
		// When elements are cut, the polygon edges use the element set's own vertex indices, so
		// the vertex array is copied after conformize has settled them.
		if (m_bCutElements[0]) {
			conformize(0);
			int nop = m_polygonSetXEdges[0].size();
			m_polygonSet.setNumPolygons(nop);
			for(int i=0;i<nop;i++)
				m_polygonSet.setPolygon(i, (PiVector) m_polygonSetXEdges[0].elementAt(i));
			m_polygonSet.setNumVertices(m_elSet[0].getNumVertices());
			m_polygonSet.setVertices( (PdVector[])m_elSet[0].getVertices().clone() );
		} else {
			int nop = m_polygonSetEdges.size();
			int nopv = m_polygonSetVertices.size();
			m_polygonSet.setNumVertices(nopv);
			for(int i=0;i<nopv;i++)
				m_polygonSet.setVertex(i, (PdVector) m_polygonSetVertices.elementAt(i));
			for(int i=0;i<nop;i++)
				m_polygonSet.setPolygon(i, (PiVector) m_polygonSetEdges.elementAt(i));
			// Neighbouring triangles add the same crossing point separately, so coincident polygon
			// vertices within 1e-10 are merged.
			PuCleanMesh.identifyVertices(m_polygonSet, 1.e-10);
		}
		m_polygonSet.setGlobalPolygonColor( new Color( 255,0,0));
		m_polygonSet.showVertices(false);
	}
	/**
	 * Do intersection with the vertex data at the given level.
	 */
	protected void intersectWithPdVector(double level) {
		PdVector value= new PdVector(3);
		PdVector zv;
		double sv;

		// Store vertex data as one-dimensional vectors, extended by new vertices
		computeVertexDataFromNormal();
		Vector vd = new Vector();
		int nov = m_elSet[0].getNumVertices();
		for (int i=0;i<nov;i++)
			vd.addElement( new PdVector(m_vertexData.m_data[i]));


		// run through all of the sub-elements and divide them if their
		// vertices are on either side of the cutting plane
		int numSubEl = m_subElements[0].size();

		// initialize element at which cuts are starting to be made,
		// increment currentIndex by 1 after each element
		for (m_currentIndex[0] = 0; m_currentIndex[0] < numSubEl; m_currentIndex[0]++) {
			int numPosDist = 0;
			int numNegDist = 0;
			int numZeroDist = 0;

			PiVector subEl = (PiVector) m_subElements[0].elementAt(m_currentIndex[0]);

			for(int i=0;i<3;i++) {
				// Vertices made by earlier cuts carry the value level in vd, so they count as zero
				// here.
				value.m_data[i] = ((PdVector)vd.elementAt(subEl.m_data[i])).m_data[0] - level;
				if (value.m_data[i] > 1.e-10 )
					numPosDist++;
				else if ( value.m_data[i] < -1.e-10 )
					numNegDist++;
				else {
					numZeroDist++;
					value.m_data[i] = 0.0;
				}
			}

			if(numZeroDist != 3) { ;}
			else continue;

		// if all three vertices are at the same side of the plane nothing
		// needs to be done
			if(numNegDist != 3) { ;}
			else continue;

			if(numPosDist != 3) { ;}
			else continue;

		// if one vertex is on the plane and the other two vertices are
		// on the same side of the plane, nothing needs to be done
			if(numZeroDist == 1)
				if(numNegDist == 2) continue;
				else if(numPosDist == 2) continue;

		// if two vertices are on the plane, cut along the triangle.
			if(numZeroDist == 2) {
				int index;
				if (value.m_data[0] != 0.0) index = 0;
				else if (value.m_data[1] != 0.0) index = 1;			 	else index = 2;
				if (m_bCutElements[0]) {

					divideElement(0, index);

					m_polygonSetXEdges[0].addElement(new PiVector(subEl.m_data[(index+1)%3], subEl.m_data[(index+2)%3]));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex((PdVector)m_vertices[0].elementAt(subEl.m_data[(index+1)%3]))
						, addPolygonSetVertex((PdVector)m_vertices[0].elementAt(subEl.m_data[(index+2)%3]))));
			}

		// if one vertex is on the plane, another on one side, and the third
		// on the other side of the plane, cut the triangle in two
			else if(numZeroDist == 1) {
				int index;
				if(value.m_data[0] == 0.0) index = 0;
				else if (value.m_data[1] == 0.0) index = 1;				else index = 2;
				// The crossing point is found by linear interpolation on the edge, with weights
				// v1/(v1-v2) and -v2/(v1-v2). For example, v1=0.3 and v2=-0.1 give sv=0.4, so 0.75
				// goes on the second vertex and 0.25 on the first. The signs are opposite, so sv
				// is never zero.
				sv = value.m_data[(index+1)%3] - value.m_data[(index+2)%3];
				zv = PdVector.blendNew(
					 value.m_data[(index+1)%3]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[(index+2)%3])
					,-value.m_data[(index+2)%3]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[(index+1)%3]));
				if (m_bCutElements[0]) {
					int newVertex = addVertex(0,subEl.m_data[(index+1)%3], subEl.m_data[(index+2)%3], zv);
					// addVertex may return an index that already exists for an edge shared with a
					// neighbour. vd grows only for indices it does not hold yet, so it stays
					// indexed like m_vertices[0], and the new vertex lies exactly on the level.
					if (newVertex >= vd.size())
						vd.addElement(new PdVector(level));
					divideIntoTwo(0, newVertex, index);

					m_polygonSetXEdges[0].addElement(new PiVector(subEl.m_data[index], newVertex));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex((PdVector)m_vertices[0].elementAt(subEl.m_data[index]))
						,addPolygonSetVertex(zv)));
			}

		// if one vertex is at a distance h above the plane, and the other
		// vertices are each at a distance less than h above the plane,
		// cut the triangle in three.
		//
		// note: if the distance were equal to h, then two of the vertices would
		// be on the plane and this case would have been covered under twoZero
			else if(numPosDist == 1) {
				int index;
				if(value.m_data[0] > 0.0) index = 0;
				else if (value.m_data[1] > 0.0) index = 1;
				else index = 2;
				sv = value.m_data[index] - value.m_data[(index+1)%3];
				PdVector zv1 = PdVector.blendNew(
					 value.m_data[index]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[(index+1)%3])
					,-value.m_data[(index+1)%3]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[index]));
				sv = value.m_data[index] - value.m_data[(index+2)%3];
				PdVector zv2 = PdVector.blendNew(
					 value.m_data[index]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[(index+2)%3])
					,-value.m_data[(index+2)%3]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[index]));
				if (m_bCutElements[0]) {
					int newVertex1 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+1)%3], zv1);
					if (newVertex1 >= vd.size())
						vd.addElement(new PdVector(level));
					int newVertex2 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+2)%3], zv2);
					if (newVertex2 >= vd.size())
						vd.addElement(new PdVector(level));
					divideIntoThree(0, newVertex1, newVertex2, index);

					m_polygonSetXEdges[0].addElement(new PiVector(newVertex1, newVertex2));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex(zv1)
						,addPolygonSetVertex(zv2)));
			}
		// if one vertex is at a negative distance less than -h below the
		// plane, and the other two vertices are at distances greater than
		// -h below the plane, cut the polygon in three
		//
		// note: if the distance were equal to -h, then two of the vertices would
		// be on the plane and this case would have been covered under twoZero
			else {
				int index;
				if(value.m_data[0] < 0.0) index = 0;
				else if (value.m_data[1] < 0.0) index = 1;
				else index = 2;
				sv = value.m_data[index] - value.m_data[(index+1)%3];
				PdVector zv1 = PdVector.blendNew(
					 value.m_data[index]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[(index+1)%3])
					,-value.m_data[(index+1)%3]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[index]));
				sv = value.m_data[index] - value.m_data[(index+2)%3];
				PdVector zv2 = PdVector.blendNew(
					 value.m_data[index]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[(index+2)%3])
					,-value.m_data[(index+2)%3]/sv,(PdVector)m_vertices[0].elementAt(subEl.m_data[index]));
				if (m_bCutElements[0]) {
					int newVertex1 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+1)%3], zv1);
					if (newVertex1 >= vd.size())
						vd.addElement(new PdVector(level));
					int newVertex2 = addVertex(0,subEl.m_data[index], subEl.m_data[(index+2)%3], zv2);
					if (newVertex2 >= vd.size())
						vd.addElement(new PdVector(level));
					divideIntoThree(0, newVertex1, newVertex2, index);

					m_polygonSetXEdges[0].addElement(new PiVector(newVertex1, newVertex2));
				} else
					m_polygonSetEdges.addElement(new PiVector(
						addPolygonSetVertex(zv1)
						,addPolygonSetVertex(zv2)));
			}
		}
		if (m_bCutElements[0]) {
			conformize(0);
			int nop = m_polygonSetXEdges[0].size();
			m_polygonSet.setNumPolygons(nop);
			for(int i=0;i<nop;i++)
				m_polygonSet.setPolygon(i, (PiVector) m_polygonSetXEdges[0].elementAt(i));
			m_polygonSet.setNumVertices(m_elSet[0].getNumVertices());
			m_polygonSet.setVertices( (PdVector[])m_elSet[0].getVertices().clone() );
		} else {
			int nop = m_polygonSetEdges.size();
			int nopv = m_polygonSetVertices.size();
			m_polygonSet.setNumVertices(nopv);
			for(int i=0;i<nopv;i++)
				m_polygonSet.setVertex(i, (PdVector) m_polygonSetVertices.elementAt(i));
			for(int i=0;i<nop;i++)
				m_polygonSet.setPolygon(i, (PiVector) m_polygonSetEdges.elementAt(i));
			PuCleanMesh.identifyVertices(m_polygonSet, 1.e-10);
		}
		m_polygonSet.setGlobalPolygonColor( new Color( 255,0,0));
		m_polygonSet.showVertices(false);
		// Vertices added by the cut get the value level, so m_vertexData covers every vertex
		// again. splitDataIntersectedGeometry then sees them as not low, since level-level is 0.
		int nnov = m_elSet[0].getNumVertices();
		m_vertexData.setSize(nnov);
		for (int i=nov; i<nnov; i++)
			m_vertexData.m_data[i] = level;
	}
}
