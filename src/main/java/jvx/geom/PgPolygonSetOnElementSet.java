package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

/**
 * Polygon set whose vertices lie on elements of a triangulated element set,
 * each vertex described by barycentric coordinates within an element.
 */
public class PgPolygonSetOnElementSet extends PgPolygonSet {

	protected PgElementSet			m_geom;
	/**
	 * Elements are triangles, so every bary vector has three coordinates.
	 */
	protected static final int 		m_dimOfElements=3;

	// Description of vertices by barycentric coordinates on elements
	protected PdBary				m_vertexBary[];

	// Cached class object, used to call init() only for direct instances of this class.
	static Class thisClass;


	/**
	 * Constructor using the dimension of vertices of the given element set.
	 * @param geom element set the polygons live on.
	 */
	public PgPolygonSetOnElementSet(PgElementSet geom)	{
		// geom must not be null here, because its vertex dimension is read.
		this(geom,geom.getDimOfVertices());
	}

	/**
	 * Constructor for a specified dimension of vertices.
	 * @param geom element set the polygons live on.
	 * @param aVertexDim dimension of vertices to use.
	 */
	public PgPolygonSetOnElementSet(PgElementSet geom, int aVertexDim){
		super(aVertexDim);
		m_geom=geom;
		// Starts as an empty array; setMaxNumVertices later resizes it together with the vertices.
		m_vertexBary=new PdBary[0];
		// init() runs only when this exact class is instantiated, so a subclass can call it itself
		// once its own fields are set.
		Class cls0=getClass();Class cls1=thisClass;
		if(cls1==null) {
			try {cls1=Class.forName("jvx.geom.PgPolygonSetOnElementSet");}
			catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
			thisClass=cls1;
		}
		if(cls0==cls1) init(); 
	}

	/**
	 * For proper initialization of new created polygon method init() must
	 * be called.
	 */	
	public void init() 	{ 
		super.init(); 
	}

	// Methods

	public PgElementSet getGeometry() {return m_geom;}

	/**
	 * Set element set to use.
	 */
	public void setGeometry(PgElementSet geom) {
		// Only element sets with three vertices per element are accepted; otherwise the previous
		// geometry is kept.
		if(geom.getDimOfElements()!=3){
			PsDebug.warning("Geometry is not triangulated.");
			return;
		}
		m_geom=geom;
	}

    /** 
     * Clone method. Invoked by system clone method.
     * clone geometry, if existing.
     * @return cloned copy of current PgPolygon object.
     */
	public Object clone()
	{
		PgPolygonSetOnElementSet aPoly = (PgPolygonSetOnElementSet)super.clone();
		if (aPoly == null)
		   return null;
		// The clone is given this object's element set; bary coordinates go through
		// P_Vector.clone.
		if (m_geom != null)
			aPoly.setGeometry(m_geom);
		if (m_vertexBary != null)
			aPoly.m_vertexBary = (PdBary[])P_Vector.clone(m_vertexBary);
		return aPoly;
	}

	/**
	 * Copy PsObject object to current PgPolygon object.
	 * @param object source object, by default a PgPolygon object.
	 */
	public void copy(PsObject object)
	{
		super.copy(object);
		if (object == null)
			return;
		if (!(object instanceof PgPolygonSetOnElementSet))
		   return;
		PgPolygonSetOnElementSet poly=(PgPolygonSetOnElementSet)object;
		// Copies m_numVertices entries, the vertex count in effect after super.copy.
		PdBary.copy(m_vertexBary,0,poly.m_vertexBary,0,m_numVertices);
	}

	public boolean merge(PgGeometryIf aGeom) {
		// Taken before super.merge appends vertices; the appended bary entries start here, e.g. 5
		// old plus 3 new fill slots 5..7.
		int oldNov=getNumVertices();
		if(super.merge(aGeom)==false) {return false;}
		if(!(aGeom instanceof PgPolygonSetOnElementSet)) return false;
		PgPolygonSetOnElementSet geom=(PgPolygonSetOnElementSet)aGeom;
		// Bary data is only taken from a set on the same element set.
		if(geom.m_geom!=m_geom) return false;
		int argNov=geom.getNumVertices();
		PdBary.copy(m_vertexBary,oldNov,geom.m_vertexBary,0,argNov);
		return true;
	}

	/**
	 * Blend between two polygon geometries aGeom and bGeom and store result
	 * in current geometry block. Note that we assume that all three geometry
	 * blocks have the same number of vertices and polygons. If not, this will
	 * cause a program crash.
	 */
	public boolean blend(double sFactor, PgGeometry aGeom, double tFactor, PgGeometry bGeom) {
		if (!super.blend(sFactor, aGeom, tFactor, bGeom))
			return false;
		// Both inputs must be of this class, or blend reports failure.
		if ((aGeom instanceof PgPolygonSetOnElementSet) && (bGeom instanceof PgPolygonSetOnElementSet)) {
			PgPolygonSetOnElementSet a=(PgPolygonSetOnElementSet)aGeom;
			PgPolygonSetOnElementSet b=(PgPolygonSetOnElementSet)bGeom;
			int nov=a.getNumVertices();
			for(int i=0; i<nov; i++) m_vertexBary[i].blend(sFactor,a.m_vertexBary[i],tFactor,b.m_vertexBary[i]);
		} else
			return false;
		return true;
	}

	/**
	 * Set maximum number of vertices which can be created without reallocation of
	 * memory. Note that the current number of vertices is not affected. This method
	 * always reallocates memory to the required length, such that subsequent creation
	 * of vertices does not need reallocation. This speeds up creation of geometries
	 * with known size. Note that this method does not reallocate memory if instance
	 * sharing is enabled.
	 * @param numVertices highest number of vertices which can be created without
	 * 	further memory management.
	 */
	public void setMaxNumVertices(int numVertices) {
		if (m_maxNumVertices == numVertices)
			return;
		
		// If instance sharing is enabled vertex array and normal array are shared.
		// So we just set the value but don't reallocate memory.
		if (isEnabledInstanceSharing()) {
			m_maxNumVertices = numVertices;
			return;
		}

		super.setMaxNumVertices(numVertices);
		// Keeps the bary array the same length as the vertex array, with three coordinates per
		// entry.
		m_vertexBary = PdBary.realloc(m_vertexBary, numVertices, m_dimOfElements);
	}

	public PdBary[] getVertexBary() {
		return m_vertexBary;
	}
	
	public PdBary getVertexBary(int vertInd) {
		// Valid indices are 0 to m_numVertices-1; other indices give a warning and null.
		if (vertInd<0||vertInd>=m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return null;
		} else
			return m_vertexBary[vertInd];
	}

	/**
	 * Returns the index of the element on which the vertex given by its
	 * index 'vertInd' lies. Index is an index into the array vertexBary[].
	 */
	public int getVertexElemInd(int vertInd) {
		if (vertInd<0||vertInd>=m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return -1;
		} else
			return m_vertexBary[vertInd].m_elementInd;
	}

	public void setVertexBary(int vertInd, int elemInd, PdBary bary) {
		if (bary==null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		if (vertInd<0||vertInd>=m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return;
		}
		// The upper bound on the element index is checked only when an element set is present.
		if (elemInd<0||(m_geom!=null&&elemInd>=m_geom.getNumElements())) {
			PsDebug.warning("Element index out of bounds: "+elemInd+".");
			return;
		}
        // Without an element set only the bary data is stored and the vertex position is left
        // unchanged.
        if (m_geom != null) {
    		PiVector elem=m_geom.getElement(elemInd);
    		// The position is the bary-weighted sum of the triangle's three corner vertices.
    		bary.getVertex(m_vertex[vertInd],m_geom.getVertex(elem.m_data[0]),
    				m_geom.getVertex(elem.m_data[1]),m_geom.getVertex(elem.m_data[2]));
        }
		m_vertexBary[vertInd].copy(bary);
		m_vertexBary[vertInd].setElementInd(elemInd);
	}

	/**
	 * Set vertex given by its bary coordinates.
	 * Copies bary to m_vertexBary[vertInd].
	 */
	public void setVertexBary(int vertInd, PdBary bary) {
		if (bary==null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		// The element index comes from the bary vector itself.
		setVertexBary(vertInd,bary.getElementInd(),bary);
	}

	/**
	 * Calculate Vertices from bary description.
	 * All vertices must be in a barycentric description.
	 */
	public void computeVertices() {
		if (m_geom==null) {
			PsDebug.warning("Missing surface.");
			return;
		}
		if (m_numVertices==0)
			return;
		// Stops at the first vertex without an element. Earlier vertices have already been
		// recomputed and later ones keep their old positions.
		for(int i=0; i<m_numVertices; i++) {
			int elemInd=m_vertexBary[i].getElementInd();
			if (elemInd==-1) {
				PsDebug.warning("Missing element index in vertexBary["+i+"]");
				return;
			}
			PiVector elem=m_geom.getElement(elemInd);
			m_vertexBary[i].getVertex(m_vertex[i],m_geom.getVertex(elem.m_data[0]),
				m_geom.getVertex(elem.m_data[1]),m_geom.getVertex(elem.m_data[2]));
		}
	}


    /**
     * Append polygon to currently present polygons.
     * @param poly polygon which is to be added to current set.
     * @return index of the last polygon in resulting polygon set, -1 on failure
     */
	public int addPolygonBary(PgPolygonOnElementSet poly) {
		if (poly==null) {
			PsDebug.warning("polygon is null");
			return -1;
		}
		if (m_geom!=poly.getGeometry()) {
			PsDebug.warning("Polygon live on a different element set.");
			return -1;
		}
		// Remembered before merging, so that poly's bary entries go directly after the existing
		// vertices.
		int numVerticesOrig = m_numVertices;
		PgPolygonSet polySet = PgPolygonSet.convert(poly);
		merge(polySet);
		PdBary.copy(m_vertexBary,numVerticesOrig,poly.getVertexBary(),0,poly.getNumVertices());
		// Returns the index of the last polygon, which is the polygon just added.
		return m_numPolygons-1;
	}


	/**
	 * Remove vertices which are not part of any polygon set.
	 * Thereby adjust vertex indices of polygons.
	 */	
	public boolean removeUnusedVertices() {
		// The index array first holds these markers and is then overwritten with the new vertex
		// indices.
		final int USED   = 1;
		final int UNUSED = -1;

		// Set marker for used vertices.
		PiVector indVec = new PiVector(m_numVertices);
		indVec.setConstant(UNUSED);
		int index[] = indVec.m_data;
		for (int i=0; i<m_numPolygons; i++)
			for (int j=0; j<m_polygon[i].m_data.length; j++)
				index[m_polygon[i].m_data[j]] = USED;
		
		// Set index of used vertices to new index.
		int newnop = 0;
		// For example, 5 vertices of which polygons use 0, 2 and 4 give index [0,-1,1,-1,2] and
		// newnop 3.
		for (int i=0; i<m_numVertices; i++)
			if (index[i]==USED)
				index[i] = newnop++;
		// If every vertex is used, nothing is renumbered or reallocated.
		if (newnop==m_numVertices)
			return true;		// No vertex deleted.
		
		// Reassign all vertex information to new vertex.
		for (int i=0; i<m_numVertices; i++)
			if (index[i]!=UNUSED)
				if (index[i]<i)
					m_vertex[index[i]] = m_vertex[i];
		
		// Change vertex indices of all polygons.
		for (int i=0; i<m_numPolygons; i++)
			for (int j=0; j<m_polygon[i].m_data.length; j++)
				m_polygon[i].m_data[j] = index[m_polygon[i].m_data[j]];

		// Change vertex normals.
		if (m_vertexNormal != null)
			for (int i=0; i<m_numVertices; i++)
				if (index[i]!=UNUSED)
					if (index[i]<i)
						m_vertexNormal[index[i]] = m_vertexNormal[i];
		
		// Change vertex colors.
		if (m_vertexColor != null)
			for (int i=0; i<m_numVertices; i++)
				if (index[i]!=UNUSED)
					if (index[i]<i)
						m_vertexColor[index[i]] = m_vertexColor[i];
		
		// Change vector field values, skipping fields whose basis type is 1.
		int numVF = getNumVectorFields();
		// A new index is never larger than the old one, so moving entries in ascending order never
		// overwrites an entry not yet moved.
		for (int i=0; i<numVF; i++) {
			PgVectorField vf = getVectorField(i);
			if(vf.getBasedOn()!=1) {
				for (int j=0; j<m_numVertices; j++) {
					if (index[j]!=UNUSED)
						if (index[j]<j)
							vf.setVector(index[j],vf.getVector(j));
				}
				vf.setNumVectors(newnop);
			}
		}

		// Change barycentric coordinates
		if (m_vertexBary != null)
			for (int i=0; i<m_numVertices; i++)
				if (index[i]!=UNUSED)
					if (index[i]<i)
						m_vertexBary[index[i]] = m_vertexBary[i];

		// Output to console how many vertices have been deleted.
		PsDebug.notify("number of deleted vertices = "+(m_numVertices-newnop));
		// Shrinking the maximum afterwards trims the vertex and bary arrays to the used count,
		// except while instances are shared.
		setNumVertices(newnop);
		setMaxNumVertices(newnop);
		return true;
	}

	
}
