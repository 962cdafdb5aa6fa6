/*
 * Applies one modeling operation, chosen by m_modelingType, to a held element set, using the value
 * of a single slider, m_parameter; every compute first restores the geometry from the saved copy
 * m_geomSave. Slider and geometry events arrive in update, which stores the slider value in the
 * field of the active type and calls compute, while setModelingType moves the slider's bounds and
 * value between per-type fields. The static operations each rebuild the given PgElementSet in
 * place: they count the new numbers of vertices and elements from the old mesh, fill new arrays of
 * positions, element indices, colors, textures and vector fields, write them back, and rebuild
 * neighbours, normals and, where they can, boundaries. Most of them walk around each vertex with a
 * PgVertexStar, and rhombificate and snubTruncate share one edge table layout that pairs the two
 * sides of every edge.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 *	Source code for Workshop: PwModel.
 * Workshop with modeling operations on element sets for JavaView.
 * Workshop holding the rhombification of an element set.
 * Workshop holding the static rhombi truncate operation on element sets; the geometry passed in is
 * rebuilt in place.
 *
 * @see		jv.geom.PgElementSet
 */
public class PwModel extends PjWorkshop {

	/**
	 * Modeling type codes; compute and setModelingType compare m_modelingType against them in
	 * if-chains, so any other value leaves the restored geometry unchanged.
	 */
	public static final int SHRINK = 0;
	public static final int TRUNCATE = 1;
	public static final int STELLATE = 2;
	public static final int TRUNCATEFILL  = 3;
	public static final int PUNCH = 4;
	public static final int EXTRUDE = 5;
	public static final int EXTRUDE_SYMMETRIC = 6;
	public static final int RHOMBIFICATE = 7;

	/**
	 * The geometry modified in place; setGeometry stores the same object after casting it to
	 * PgElementSet.
	 */
	protected PgElementSet m_elementSet;
	/**
	 * One slider serves every modeling type; setModelingType reloads its bounds and value, and
	 * update recognises its events by identity with this object.
	 */
	protected PuDouble m_parameter;
	/**
	 * Active modeling type; setModelingType reads the old value to save the slider range before it
	 * overwrites it.
	 */
	protected int m_modelingType;
	
	// store parameters
	protected double m_parameterTrunc;
	/**
	 * Last slider value per type, written in update and read by compute, so switching back to a
	 * type restores its value; TRUNCATE and TRUNCATEFILL share m_parameterTrunc.
	 */
	protected double m_parameterShrink;
	protected double m_parameterStellate;
	protected double m_parameterPunch;
	protected double m_parameterExtrude;
	protected double m_parameterExtrudeSymm;
	protected double m_parameterRhombificate;
	
	// store slider bounds
	protected double m_truncParamLowerBound;
	/**
	 * Slider range per type, captured from m_parameter when a type is left, so a range changed on
	 * the slider survives a switch; the truncate pair serves both TRUNCATE and TRUNCATEFILL.
	 */
	protected double m_truncParamUpperBound;
	protected double m_shrinkParamLowerBound;
	protected double m_shrinkParamUpperBound;
	protected double m_stellateParamLowerBound;
	protected double m_stellateParamUpperBound;
	protected double m_punchParamLowerBound;
	protected double m_punchParamUpperBound;
	protected double m_extrudeParamLowerBound;
	protected double m_extrudeParamUpperBound;
	protected double m_extrudeSymmParamLowerBound;
	protected double m_extrudeSymmParamUpperBound;
	protected double m_rhombificateParamLowerBound;
	protected double m_rhombificateParamUpperBound;
	
	/**
	 * When false, compute only restores the saved geometry and applies no operation.
	 */
	private boolean m_bApplyModeling = true;
	
	/**
	 * Passed as the symmetric flag for EXTRUDE, so EXTRUDE moves the original layer outward along
	 * the normals while EXTRUDE_SYMMETRIC splits the offset between both sides.
	 */
	private static final boolean m_bExtrudePlanar = false;
	
	/** 
	 * PwModel constructor.
	 */	
	public PwModel(PgElementSet geom){
		// The no-argument constructor runs first so the slider exists and the defaults are set
		// before the geometry is stored; reset then loads the active type's range into the slider
		// and computes the first result.
		this();
		setGeometry(geom);
		reset();
	}
	
	/**
	 * PwModel constructor.
	 */	
	public PwModel() {
		// Title and slider label are fetched from PsConfig by message number.
		super(PsConfig.getMessage(51068));
		// Created with this workshop as parent; update identifies the slider's events by comparing
		// the event with this object.
		m_parameter = new PuDouble(PsConfig.getMessage(54120), this);
		// init runs here only when the runtime class is exactly PwModel, so a subclass has to call
		// init itself; a failing class lookup is rethrown as NoClassDefFoundError.
		Class thisClass = this.getClass();
		try {
			if (thisClass == Class.forName("jvx.geom.PwModel"))
				init();
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	/**
	 * Sets the default value and range of every type and primes the slider with SHRINK's range and
	 * value, which matches m_modelingType being 0, the SHRINK code.
	 */
	public void init() {
		m_modelingType = 0;
		m_parameterTrunc = 0.3;
		m_parameterShrink = 0.9;
		m_parameterStellate = 1.0;
		m_parameterPunch = 0.6;
		m_parameterExtrude = 1.0;
		m_parameterExtrudeSymm = 1.0;
		m_parameterRhombificate = 0.5;
		m_truncParamLowerBound = 0.01;
		m_truncParamUpperBound = 0.49;
		m_shrinkParamLowerBound = 0.0;
		m_shrinkParamUpperBound = 1.0;
		m_stellateParamLowerBound = -3.0;
		m_stellateParamUpperBound = 3.0;
		m_punchParamLowerBound = 0.0;
		m_punchParamUpperBound = 1.0;
		m_extrudeParamLowerBound = 0.0;
		m_extrudeParamUpperBound = 1.0;
		m_extrudeSymmParamLowerBound = 0.0;
		m_extrudeSymmParamUpperBound = 1.0;
		m_rhombificateParamLowerBound = 0.01;
		m_rhombificateParamUpperBound = 0.99;
		// The two numbers after the bounds are passed to the slider as given; setDefValue and init
		// follow so the slider starts at 0.9.
		m_parameter.setDefBounds(m_shrinkParamLowerBound, m_shrinkParamUpperBound, 0.01, 0.05);
		m_parameter.setDefValue(m_parameterShrink);
		m_parameter.init();
	}
	
	/** 
	 * Reset workshop.
	 */
	public void reset(){
		// Calling setModelingType with the unchanged type first saves the slider range into that
		// type's fields and then loads them back with the stored value, so the slider matches the
		// type before compute rebuilds the geometry. While a geometry is set, update(null) matches
		// neither branch and is handed to the superclass.
		super.reset();
		setModelingType(m_modelingType);
		compute();
		update(null);
	}
	
	/** 
	 * Listen for signals send to this workshop.
	 * @param event Reference to signal sender.
	 */
	public boolean update( Object event ){
		// A change of the geometry itself: if this workshop sent the update, returning at once
		// avoids a loop; otherwise setGeometry runs again before the result is recomputed and
		// announced.
		if (event == m_elementSet){
			if (isUpdateSender())
				return true;
			setGeometry(m_elementSet);
			compute();
			update(null);
			return true;
		}
		else if (event == m_parameter) {
			// A slider change: the saved original is copied back, the value is stored for the
			// active type only, and compute applies the operation afresh, so results never pile up
			// over successive slider moves.
			m_elementSet.copy(m_geomSave);
			// TRUNCATEFILL and TRUNCATE both write m_parameterTrunc, so a value set under one is
			// seen by the other.
			if (m_modelingType == TRUNCATEFILL) {
				 m_parameterTrunc = m_parameter.getValue();
			} else if (m_modelingType == TRUNCATE) {
				m_parameterTrunc = m_parameter.getValue();
			} else if (m_modelingType == SHRINK) {
				m_parameterShrink = m_parameter.getValue();
			} else if (m_modelingType == STELLATE) {
				m_parameterStellate = m_parameter.getValue();
			} else if (m_modelingType == PUNCH) {
				m_parameterPunch = m_parameter.getValue();
			} else if (m_modelingType == EXTRUDE) {
				m_parameterExtrude = m_parameter.getValue();
			} else if (m_modelingType == EXTRUDE_SYMMETRIC) {
				m_parameterExtrudeSymm = m_parameter.getValue();
			} else if (m_modelingType == RHOMBIFICATE) {
				m_parameterRhombificate = m_parameter.getValue();
			}
			compute();
			update(null);
			return true;
		}
		// Any other event is left to the superclass.
		return super.update(event);
	}


	/**
	 * Body for calculating modelled polygonal mesh.
	 */
	public boolean compute() {
		// Without geometry nothing can be restored or modeled, so a warning is logged and false
		// returned.
		if (m_elementSet == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// Each run starts from the saved copy, so operations never compound: shrinking twice with
		// 0.9 still gives factor 0.9, not 0.81.
		m_elementSet.copy(m_geomSave);

		// With modeling disabled the restored original is the result.
		if (!m_bApplyModeling) {
			return true;
		}
		// Dispatch on the type; TRUNCATEFILL and TRUNCATE call the same method and differ only in
		// the newFaces flag, and EXTRUDE_SYMMETRIC passes true as the symmetric flag. A code
		// outside the constants falls through every branch and still returns true.
		if (m_modelingType == TRUNCATEFILL) {
			truncate(m_elementSet, m_parameterTrunc, true);
		} else if (m_modelingType == TRUNCATE) {
			truncate(m_elementSet, m_parameterTrunc, false);
		} else if (m_modelingType == SHRINK) {
			shrink(m_elementSet, m_parameterShrink);
		} else if (m_modelingType == STELLATE) {
			stellate(m_elementSet, m_parameterStellate);
		} else if (m_modelingType == PUNCH) {
			punch(m_elementSet, m_parameterPunch);
		} else if (m_modelingType == EXTRUDE) {
			extrude(m_elementSet, m_parameterExtrude, m_bExtrudePlanar);
		} else if (m_modelingType == EXTRUDE_SYMMETRIC) {
			extrude(m_elementSet, m_parameterExtrudeSymm, true);
		} else if (m_modelingType == RHOMBIFICATE) {
			rhombificate(m_elementSet, m_parameterRhombificate);
		}
		return true;
	}


	/**
	 * Define geometry.
	 */
	public void setGeometry(PgGeometry geom) {
		// The superclass records the geometry first; the cast then throws ClassCastException for
		// anything that is not a PgElementSet, while null passes and leaves m_elementSet null,
		// which compute reports as missing.
		super.setGeometry(geom);
		m_elementSet = (PgElementSet) geom;
	}

	/**
	 * Define element set.
	 */
	public void setElementSet(PgElementSet geom) {
		// Same as setGeometry, with the element set type checked at compile time.
		setGeometry(geom);
	}

	/**
	 * Get current modeling type.
	 */
	public int getModelingType() {
		return m_modelingType;
	}

	/**
	 * Set modeling parameters depending of current modeling type.
	 */
	public void setModelingType(int type) {
		// First half: save the slider's current min and max into the bounds of the type being
		// left, which m_modelingType still holds at this point.
		if (m_modelingType == TRUNCATEFILL) {
			m_truncParamUpperBound = m_parameter.getMax();
			m_truncParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == TRUNCATE) {
			m_truncParamUpperBound = m_parameter.getMax();
			m_truncParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == SHRINK) {
			m_shrinkParamUpperBound = m_parameter.getMax();
			m_shrinkParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == STELLATE) {
			m_stellateParamUpperBound = m_parameter.getMax();
			m_stellateParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == PUNCH) {
			m_punchParamUpperBound = m_parameter.getMax();
			m_punchParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == EXTRUDE) {
			m_extrudeParamUpperBound = m_parameter.getMax();
			m_extrudeParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == EXTRUDE_SYMMETRIC) {
			m_extrudeSymmParamUpperBound = m_parameter.getMax();
			m_extrudeSymmParamLowerBound = m_parameter.getMin();
		} else if (m_modelingType == RHOMBIFICATE) {
			m_rhombificateParamUpperBound = m_parameter.getMax();
			m_rhombificateParamLowerBound = m_parameter.getMin();
		}

		// Second half: load the stored bounds and value of the new type into the slider; an
		// unknown type leaves the slider as it was.
		if (type == TRUNCATEFILL) {
			m_parameter.setBounds(m_truncParamLowerBound, m_truncParamUpperBound);
			m_parameter.setValue(m_parameterTrunc);
		} else if (type == TRUNCATE) {
			m_parameter.setBounds(m_truncParamLowerBound, m_truncParamUpperBound);
			m_parameter.setValue(m_parameterTrunc);
		} else if (type == SHRINK) {
			m_parameter.setBounds(m_shrinkParamLowerBound, m_shrinkParamUpperBound);
			m_parameter.setValue(m_parameterShrink);
		} else if (type == STELLATE) {
			m_parameter.setBounds(m_stellateParamLowerBound, m_stellateParamUpperBound);
			m_parameter.setValue(m_parameterStellate);
		} else if (type == PUNCH) {
			m_parameter.setBounds(m_punchParamLowerBound, m_punchParamUpperBound);
			m_parameter.setValue(m_parameterPunch);
		} else if (type == EXTRUDE) {
			m_parameter.setBounds(m_extrudeParamLowerBound, m_extrudeParamUpperBound);
			m_parameter.setValue(m_parameterExtrude);
		} else if (type == EXTRUDE_SYMMETRIC) {
			m_parameter.setBounds(m_extrudeSymmParamLowerBound, m_extrudeSymmParamUpperBound);
			m_parameter.setValue(m_parameterExtrudeSymm);
		} else if (type == RHOMBIFICATE) {
			m_parameter.setBounds(m_rhombificateParamLowerBound, m_rhombificateParamUpperBound);
			m_parameter.setValue(m_parameterRhombificate);
		}
		// Assigned last because the first half must see the old type; assigning it earlier would
		// store the old slider range under the new type.
		m_modelingType = type;
	}

	/**
	 * Enable or disable polyhedral modeling, i.e. whether compute()
	 * applies the modeling or only restores the saved geometry.
	 */
	public void setEnabledModeling(boolean flag) {
		m_bApplyModeling = flag;
	}


	/**
	 * Returns true if modeling is enabled.
	 */
	public boolean isEnabledModeling() {
		return m_bApplyModeling;
	}


	//------------------------------------------------------
	//  Here the actual business modeling methods will reside 
	//------------------------------------------------------

	/**
	 * Shrink generator with given factor shrink factor should not be bigger than 1.0.
	 */
	public static void shrink(PgElementSet geom, double factor) {
		// Gives each element its own copy of every corner, so elements come apart, then moves them
		// toward their centres. Copies are appended from the old vertex count upward: for a vertex
		// used by k corners, the first k-1 visits take new indices and the last visit reuses the
		// original index.
		int nextVertexIndex   = geom.getNumVertices();
		PdVector centerPoint  = new PdVector(geom.getDimOfVertices());
		// Weight of the element centre; a vertex v becomes factor*v + (1-factor)*centre, e.g.
		// factor 0.9, v=(1,0,0) and a centre at the origin give (0.9,0,0).
		double   factor2  = 1.0 - factor;
		int vertInd;
		int elSize;
		// Number of element corners at each vertex, counted below; it decides how many copies each
		// vertex needs.
		PiVector vertexElements = new PiVector(geom.getNumVertices());
		PiVector[] geomElements = geom.getElements();
		int numEl = geom.getNumElements();
		boolean hasVertexColors = geom.hasVertexColors();
		// Unused vertices keep their slots and each corner of each element accounts for one vertex
		// of the result; e.g. two triangles sharing an edge, with no unused vertices, go from 4 to
		// 6 vertices.
		int numUnused = geom.getNumUnusedVertices();
		int newNumVertices = numUnused;
		for (int i=0; i<numEl; i++){
			elSize = geomElements[i].getSize();
			for (int j=0; j<elSize; j++){
				newNumVertices++;
				vertexElements.m_data[geomElements[i].m_data[j]]++;
			}
		}
		// Growing the vertex array first gives room for the copies written at indices from the old
		// count up to newNumVertices-1.
		geom.setNumVertices(newNumVertices);
		
		// Deal with element textures
		if (geom.hasElementTextures()) {
			double fact, fact2;
			// A factor above 1 would push texture coordinates out past the corners, so textures
			// then stay as they are while positions still use factor.
			if (factor > 1.) {
				fact = 1.;
				fact2 = 0.;
			} else {
				fact = factor;
				fact2 = factor2;
			}
			PdVector[][] textures = geom.getElementTextures();
			PdVector[][] newTextures = new PdVector[geom.getNumElements()][];
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			// Element textures are already stored per corner, so no copies are needed; each
			// corner's texture is blended toward the average texture of its element.
			for (int i=0; i<numEl; i++) {
				textureCenter.copy(textures[i][0]);
				int len = geomElements[i].getSize();
				for (int j=1; j<len; j++) {
					textureCenter.add(textures[i][j]);
				}
				// len counts the element's corners, which matches its number of texture entries.
				textureCenter.multScalar(1./(double)len);
				newTextures[i] = new PdVector[len];
				for (int j=0; j<len; j++) {
					newTextures[i][j] = PdVector.blendNew(fact, textures[i][j],
							fact2, textureCenter);
				}
			}
			geom.setElementTextures(newTextures);
		}
		
		// Deal with Vertex textures
		if (geom.hasVertexTextures()) {
			double fact, fact2;
			if (factor > 1.) {
				fact = 1.;
				fact2 = 0.;
			} else {
				fact = factor;
				fact2 = factor2;
			}
			// Vertex textures must follow the same index assignment as positions, so this pass
			// repeats the corner walk of the final loop with its own copy of the counts and its
			// own next index.
			PdVector[] textures = geom.getVertexTextures();
			PdVector[] newTextures = new PdVector[newNumVertices];
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			int nextVertexIndex2 = nextVertexIndex;
			PiVector ve = PiVector.copyNew(vertexElements);
			for (int i=0; i<numEl; i++) {
				PgGeometry.getCenterOfElement(textureCenter, textures, geomElements[i].m_data);
				int len = geomElements[i].getSize();
				for (int j=0; j<len; j++) {
					vertInd = geomElements[i].m_data[j];
					// More than one reference left: this corner gets the next new index; when the
					// count reaches 1, the original index holds the last corner's value.
					if (ve.m_data[vertInd] > 1){
						ve.m_data[vertInd]--;
						newTextures[nextVertexIndex2] = PdVector.blendNew(fact, textures[vertInd],
								fact2, textureCenter);
						nextVertexIndex2++;
					}
					else
						newTextures[vertInd] = PdVector.blendNew(fact, textures[vertInd],
								fact2, textureCenter);
				}
			}
			geom.setVertexTextures(newTextures);
		}
		
		// Deal with appended vector fields based on vertices.
		int numvf = geom.getNumVectorFields();
		for (int k=0; k<numvf; k++) {
			// Vertex-based fields (basedOn 0) are extended the same way, copying the original
			// vector to each duplicate without blending; element-based fields need no change
			// because elements keep their indices.
			if (geom.getVectorField(k).getBasedOn() == 0) {
				PgVectorField vf = geom.getVectorField(k);
				PdVector[] vectors = vf.getVectors();
				PdVector[] newVectors = new PdVector[newNumVertices];
				int nextVertexIndex2 = nextVertexIndex;
				PiVector ve = PiVector.copyNew(vertexElements);
				for (int i=0; i<numEl; i++) {
					int len = geomElements[i].getSize();
					for (int j=0; j<len; j++) {
						vertInd = geomElements[i].m_data[j];
						if (ve.m_data[vertInd] > 1){
							ve.m_data[vertInd]--;
							newVectors[nextVertexIndex2] = PdVector.copyNew(vectors[vertInd]);
							nextVertexIndex2++;
						}
						else
							newVectors[vertInd] = PdVector.copyNew(vectors[vertInd]);
					}
				}
				vf.setNumVectors(newNumVertices);
				vf.setVectors(newVectors);
			}
		}
		
		// Final pass moves positions and rewrites corner indices, in the same element and corner
		// order as the texture and vector passes, so all three assign the same indices.
		for (int i=0; i<numEl; i++){
			// The centre is read before this element's corners move. A vertex is blended in place
			// only at its last reference, so no later element sees a moved vertex in its centre.
			PgGeometry.getCenterOfElement(centerPoint, geom.getVertices(), geomElements[i].m_data);
			int len = geomElements[i].getSize();
			for (int j=0; j<len; j++){
				vertInd = geomElements[i].m_data[j];
				if (vertexElements.m_data[vertInd] > 1){
					vertexElements.m_data[vertInd]--;
					// A copy at nextVertexIndex gets the blended position and the original's
					// color, and the element is pointed to the copy.
					geom.getVertex(nextVertexIndex).blend(factor, geom.getVertex(vertInd), factor2, centerPoint);
					if (hasVertexColors)
						geom.setVertexColor(nextVertexIndex,geom.getVertexColor(vertInd));
					geomElements[i].m_data[j] = nextVertexIndex;
					nextVertexIndex++;
				}
				else
					geom.getVertex(vertInd).blend(factor, geom.getVertex(vertInd), factor2, centerPoint);
			}
		}
		// Boundary vertex lists no longer describe the separated elements, so boundaries are
		// dropped rather than rebuilt.
		if (geom.hasBoundary()) {
			geom.removeBoundaries();
		}
		// Positions changed and every element now stands alone, so normals and neighbour relations
		// are rebuilt.
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.makeNeighbour();
	}

	/**
	 * Stellate generator: adds a new vertex at the center of each element,
	 * moved by h along the element normal if element normals are available,
	 * and splits each element into triangles around this vertex.
	 */
	public static void stellate(PgElementSet geom, double h) {
		// The result has one triangle per edge of each old element around a new centre vertex;
		// e.g. a quad becomes 4 triangles and adds 1 vertex.
		int newNumElements = 0;
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		int nextVertexIndex = geom.getNumVertices();
		int nextElementIndex = 0;
		// Deep copy of geometry elements for easy manipulation.
		PiVector[] geomElements = new PiVector[noe];
		// Old elements are copied because setElement below replaces element entries while their
		// corners are still needed.
		for (int i=0; i<noe; i++){
			geomElements[i] = PiVector.copyNew(geom.getElement(i));
		}
		// Element normals give the lift direction; if they are absent and cannot be made, centres
		// stay in the element plane.
		boolean bHasElementNormals = geom.hasElementNormals();
		if (!bHasElementNormals) {
			bHasElementNormals = geom.makeElementNormals();
		}
		PdVector[] geomElementNormals = geom.getElementNormals();
		// The centre vertex of element i gets index nov+i.
		int newNumVertices = noe+nov;
		geom.setNumVertices(newNumVertices);
		
		// Deal with vertex textures
		if (geom.hasVertexTextures()) {
			// Centre textures are the average of the corner textures; existing vertex textures
			// keep their indices.
			PdVector[] textures = geom.getVertexTextures();
			PdVector[] newTextures = new PdVector[newNumVertices];
			for (int i=0; i<nov; i++) {
				newTextures[i] = textures[i];
			}
			for (int i=0; i<noe; i++) {
				newTextures[nov+i] = PdVector.copyNew(textures[geomElements[i].m_data[0]]);
				int ss = geomElements[i].getSize();
				for (int j=1; j<ss; j++) {
					newTextures[nov+i].add(textures[geomElements[i].m_data[j]]);
				}
				newTextures[nov+i].multScalar(1./(double)ss);
			}
			geom.setVertexTextures(newTextures);
		}
		// Resize vector fields; keep a copy of the vectors of fields based on elements
		for (int i=0; i<noe; i++) {
			// One triangle per corner, so the new element count is the sum of element sizes.
			newNumElements += geomElements[i].m_data.length;
		}
		int numvf = geom.getNumVectorFields();
		PdVector[][] vectors = new PdVector[numvf][];
		for (int i=0; i<numvf; i++) {		
			PgVectorField vf = geom.getVectorField(i);
			// Element-based vectors are copied before resizing so each old element's vector can be
			// repeated on its triangles; vertex-based fields grow to hold one vector per centre
			// vertex.
			if (vf.getBasedOn() == 1) {
				vectors[i] = PdVector.copyNew(vf.getVectors(), noe);
				vf.setNumVectors(newNumElements);
			} else {
				vf.setNumVectors(newNumVertices);
			}
		}
		boolean hasVertexColors = geom.hasVertexColors();
		PiVector[] el = new PiVector[newNumElements];
		for (int i=0; i<noe; i++){
			// The new vertex object itself is filled: the centre is written straight into slot
			// nextVertexIndex and then moved h along the element normal, e.g. h=1 places it one
			// normal length above the face.
			PdVector centerPoint = geom.getVertex(nextVertexIndex);
			PgGeometry.getCenterOfElement(centerPoint, geom.getVertices(), geomElements[i].m_data);
			if (bHasElementNormals) {
				centerPoint.blendBase(centerPoint, h, geomElementNormals[i]);
			}
			int len = geomElements[i].m_data.length;
			for (int j=0; j<len; j++){
				// Triangle (centre, corner j, corner j+1) keeps the corner order of the old
				// element, so orientation is unchanged.
				el[nextElementIndex] = new PiVector(3);
				el[nextElementIndex].m_data[0] = nextVertexIndex;
				el[nextElementIndex].m_data[1] = geomElements[i].m_data[j];
				el[nextElementIndex].m_data[2] = geomElements[i].m_data[(j+1)%len];
				nextElementIndex++;
			}
			// The centre color is the integer average of the corner colors per channel.
			if (hasVertexColors) {
				int r=0, g=0, b=0;
				for (int cornerIdx=0; cornerIdx<len; cornerIdx++) {
					r += geom.getVertexColor(geomElements[i].m_data[cornerIdx]).getRed();
					g += geom.getVertexColor(geomElements[i].m_data[cornerIdx]).getGreen();
					b += geom.getVertexColor(geomElements[i].m_data[cornerIdx]).getBlue();
				}
				r /= len; g /= len; b /= len;
				geom.setVertexColor(nextVertexIndex, new Color(r,g,b));
			}
			// Deal with vectors based on vertices
			for (int j=0; j<numvf; j++) {
				// Vertex-based vectors at the centre are the average of the corner vectors.
				PgVectorField vf = geom.getVectorField(j);
				if (vf.getBasedOn() == 0) {
					PdVector sum = PdVector.copyNew(vf.getVector(geomElements[i].m_data[0]));
					for (int k=1; k<len; k++) {
						sum.add(vf.getVector(geomElements[i].m_data[k]));
					}
					sum.multScalar(1./(double)len);
					vf.setVector(nextVertexIndex, sum);
				}
			}

			nextVertexIndex++;
		}

		// Deal with element textures.
		if (geom.hasElementTextures()) {
			// Each triangle's texture is the element's texture centre followed by the two corner
			// textures, matching the triangle's vertex order.
			PdVector[][] textures = geom.getElementTextures();
			PdVector[][] newTextures = new PdVector[newNumElements][];
			int nextElementIndex2 = 0;
			int texDim = geom.getDimOfTextures();
			for (int elemIdx=0; elemIdx<noe; elemIdx++) {
				// Compute center of texture coordinates.
				PdVector textureCenter = new PdVector(texDim);
				textureCenter.copy(textures[elemIdx][0]);
				int ll = textures[elemIdx].length;
				for (int j=1; j<ll; j++) {
					textureCenter.add(textures[elemIdx][j]);
				}
				textureCenter.multScalar(1./(double)ll);
				// Compute Element textures.
				for (int j=0; j<ll; j++) {
					newTextures[nextElementIndex2] = new PdVector[3];
					newTextures[nextElementIndex2][0] = new PdVector(texDim);
					newTextures[nextElementIndex2][0].copy(textureCenter);
					newTextures[nextElementIndex2][1] = new PdVector(texDim);
					newTextures[nextElementIndex2][1].copy(textures[elemIdx][j]);
					newTextures[nextElementIndex2][2] = new PdVector(texDim);
					newTextures[nextElementIndex2][2].copy(textures[elemIdx][(j+1)%ll]);
					nextElementIndex2++;
				}
			}
			// Count, fixed size 3 and the triangles are set in both branches; the texture branch
			// first had to read the old element textures.
			geom.setNumElements(newNumElements);
			geom.setDimOfElements(3);
			for (int elemIdx=0; elemIdx<newNumElements; elemIdx++) {
				geom.setElement(elemIdx, el[elemIdx]);
			}
			geom.setElementTextures(newTextures);
		} else {
			geom.setNumElements(newNumElements);
			geom.setDimOfElements(3);
			for (int elemIdx=0; elemIdx<newNumElements; elemIdx++) {
				geom.setElement(elemIdx, el[elemIdx]);
			}
		}
		
		// copy element colors if existing
		int elIndex = newNumElements-1;
		// Old colors are read from the same array that receives the new ones. The triangles of
		// element e start at the sum of the earlier sizes, which is at least e, so filling from
		// the end downward reads every old color before its slot is overwritten.
		if (geom.hasElementColors()) {
			for (int elemIdx=noe-1; elemIdx >= 0; elemIdx--) {
				int ss = geomElements[elemIdx].getSize();
				for (int j = ss-1; j >= 0; j--) {
					geom.setElementColor(elIndex, geom.getElementColor(elemIdx));
					elIndex--;
				}
			}
		}
		// copy element back colors if existing
		elIndex = newNumElements-1;
		if (geom.hasElementBackColors()) {
			for (int elemIdx=noe-1; elemIdx >= 0; elemIdx--) {
				int ss = geomElements[elemIdx].getSize();
				for (int j = ss-1; j >= 0; j--) {
					geom.setElementBackColor(elIndex, geom.getElementBackColor(elemIdx));
					elIndex--;
				}
			}
		}
		// copy vectors of fields based on elements
		for (int k=0; k<numvf; k++) {
			// Element-based vectors come from the copies saved before resizing, one per triangle
			// of the same old element.
			PgVectorField vf = geom.getVectorField(k);
			if (vf.getBasedOn() == 1) {
				elIndex = newNumElements-1;
				for (int elemIdx=noe-1; elemIdx >= 0; elemIdx--) {
					int ss = geomElements[elemIdx].getSize();
					for (int j = ss-1; j >= 0; j--) {
						vf.setVector(elIndex, vectors[k][elemIdx]);
						elIndex--;
					}
				}
			}
		}
		// If any boundary cannot find its elements again in the new mesh, all boundaries are
		// removed.
		geom.makeNeighbour();
		if (geom.hasBoundary()) {
			PgBndPolygon[] bnd = geom.getBoundaries();
			int numBnd = bnd.length;
			for (int elemIdx=0; elemIdx<numBnd; elemIdx++) {
				if (bnd[elemIdx].makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
 		}
		// update all normals of new geometry
		geom.makeElementNormals();
		geom.makeVertexNormals();
	}

    /*
     * Cuts the corners of a polygonal geometry by blending each vertex with its link vertices
     * and rebuilds elements, colours, textures, vector fields and boundaries accordingly.
     * If newFaces is set, each cut corner is closed by a new face.
     */
    public static void truncate(PgElementSet geom, double factor, boolean newFaces) {
    // Class for determining connected part of vertex star
    PgVertexStar	vertexStar = new PgVertexStar();
	// Weight of the vertex being cut: each cut point is (1-factor)*vertex + factor*link vertex,
	// e.g. factor 0.3 puts it 30 percent of the way along the edge.
	double	factor2 = 1-factor;
	int		newNumVertices = 0;
	newNumVertices = geom.getNumUnusedVertices();
	// With newFaces, the face closing the cut around each vertex is appended after the old
	// elements.
	int		nextElementIndex = geom.getNumElements();
	int		newNumElements;
	int		nextVertexIndex = 0;
	int		c, f, b;
	PiVector	geomElements[] = geom.getElements();
	PiVector	geomNeighbours[] = geom.getNeighbours();
	PiVector[] newElements;
	PdVector[][] newElTextures;
	Color[]	newElementColors;
	Color[] newElementBackColors;
	boolean hasVertexColors = geom.hasVertexColors();
	boolean hasVertexTextures = geom.hasVertexTextures();
	boolean hasElementTextures = geom.hasElementTextures();
		boolean hasElementColors = geom.hasElementColors();
	boolean hasElementBackColors = geom.hasElementBackColors();
	int numvf = geom.getNumVectorFields();
	PgVectorField vf;
	PdVector vec;
	Color newCol;
	int		numvec;
	int		elInd, elSize, locInd1, locInd2;
	PiVector	elements, element, vertexLocInd;
	int		ee, i, j, k;
	int		linkLength, ss, r, g, bb, ll, nn;
	int		prevElIndex, nextElIndex, elIndex, bndSize, nextIndex, elementIndex, localIndex;
	int		nov, noe;
	PgBndPolygon	bndList[], bnd;
	PiVector 	newBnd;
	// Set for the first and last vertex of each boundary polygon when newFaces is set; these
	// vertices keep a copy of themselves as a corner of their new face.
	boolean[]	vertexIsBndEndPoint = new boolean[geom.getNumVertices()]; // false
	boolean[]	vertexIsTruncated;
	boolean		flip;

	if (newFaces) {
		for (i=0; i<geom.getNumVertices(); i++)
				 vertexIsBndEndPoint[i]  = false;
		if (geom.hasBoundary()) {
			bndList = geom.getBoundaries();
			for (i=0; i<bndList.length; i++) {
					vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
					vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getVertexInd().getSize()-1]] = true;
				}
		}
	}
	// Room for one new face per vertex with newFaces; otherwise the element count stays, because
	// each old element only gains corners.
	if (newFaces)
		newNumElements = geom.getNumElements()+geom.getNumVertices();
	else
		newNumElements = geom.getNumElements();
	newElements = new PiVector[newNumElements];
	newElTextures = new PdVector[newNumElements][];
	// Each old texture polygon of size tl becomes 2*tl entries: slot 2tt+1 lies on the edge from
	// corner tt toward tt+1 and slot 2tt+2 on the same edge near tt+1, wrapping so slot 0 belongs
	// to the last edge. For a triangle and factor 0.3, slot 1 is 0.7*t0+0.3*t1 and slot 0 is
	// 0.3*t2+0.7*t0.
	if ( hasElementTextures) {
			PdVector[][] elTextures = geom.getElementTextures();
			int numEl = geom.getNumElements();
			for (int el = 0; el<numEl; el++) {
				PdVector[] tex = elTextures[el];
				int tl = tex.length;
				newElTextures[el] = new PdVector[tl*2];
				for (int tt = 0; tt<tl; tt++) {
					newElTextures[el][2*tt+1] = PdVector.blendNew(factor2, tex[tt], factor, tex[(tt+1) % tl]);
					newElTextures[el][(2*tt+2) % (2*tl)] = PdVector.blendNew(factor, tex[tt], factor2, tex[(tt+1) % tl]);
				}
			}
	}
	// Old element colors keep their indices; new faces get theirs in the main loop.
	newElementColors = new Color[newNumElements];
	if (hasElementColors) {
		int numEl = geom.getNumElements();
		for (int el = 0; el<numEl; el++)
			newElementColors[el] = geom.getElementColor(el);
	}
	newElementBackColors = new Color[newNumElements];
	if (hasElementBackColors) {
		int numEl = geom.getNumElements();
		for (int el = 0; el<numEl; el++)
				newElementBackColors[el] = geom.getElementBackColor(el);
	}
	// Each corner yields one cut point, and each boundary edge one more, because the link of an
	// open star has one vertex more than its elements.
	PiVector	vertexElements = new PiVector(geom.getNumVertices());
	for (i = 0; i<geom.getNumElements(); i++) {
		for (j=0; j<geomElements[i].m_data.length; j++)  {
			newNumVertices++;
			if (geomNeighbours[i].m_data[j] == -1) // boundary edge
				newNumVertices++;
			vertexElements.m_data[geomElements[i].m_data[j]]++;
		}
	}
	// With newFaces, vertices used by a single element and boundary polygon end points also keep a
	// copy of themselves.
	for (i = 0; i<geom.getNumVertices(); i++) {
		if (newFaces)	{
			if (vertexElements.m_data[i] == 1	|| vertexIsBndEndPoint[i])
				newNumVertices++; 
		}
	}
	PdVector[]  newVertices = new PdVector[newNumVertices];
	Color[]		newVertexColors = new Color[newNumVertices];
	PdVector[]  newVertexTextures = new PdVector[newNumVertices];
	PdVector[]	vertexTextures;
	vertexTextures = geom.getVertexTextures();
	PdVector[][] newVectors = new PdVector[numvf][];
	// Element-based vectors are copied into a larger array so new faces can append theirs;
	// vertex-based fields start empty and are filled per cut point.
	for (f=0; f<numvf; f++) {
		vf = geom.getVectorField(f);
		if (vf.getBasedOn() == 1) // based on elements
			{	newVectors[f] = new PdVector[newNumElements];
				numvec = vf.getNumVectors();
				for (i=0; i<numvec; i++) {
						vec = PdVector.copyNew(vf.getVector(i));
						newVectors[f][i] = vec;
					}
			}
		 else
			newVectors[f] = new PdVector[newNumVertices];
	}
	int	 texDim = geom.getDimOfTextures();
	noe = geom.getNumElements();
	nov = geom.getNumVertices();
	// Marks vertices already cut, since each vertex is reached from every element that uses it.
	vertexIsTruncated = new boolean[nov];
	for (i=0; i<nov; i++)
		vertexIsTruncated[i] = false;
	for	(elInd = 0; elInd<noe; elInd++)  {
		elSize = geomElements[elInd].getSize();
		for (ee = 0; ee<elSize; ee++)  {
			i = geomElements[elInd].m_data[ee];
			if (!vertexIsTruncated[i]) {
				vertexIsTruncated[i] = true;
				// The star around vertex i, started at element elInd, supplies the surrounding
				// elements, the link vertices and the local index of i in each element, in
				// matching positions.
				vertexStar.makeVertexStar(geom, i, elInd);
				linkLength = vertexStar.getLink().getSize();
				if (newFaces)
					{	
					// New faces use the consecutive indices from nextVertexIndex on that this
					// vertex's cut points receive below.
					if (linkLength > 2)
						{
							// The face
							if ( vertexIsBndEndPoint[i])
								{
								// A boundary end point's face also takes the copy of the original
								// vertex, stored right after its linkLength cut points.
								newElements[nextElementIndex] = new PiVector(linkLength+1);
								for (j=0; j<linkLength+1; j++)
									newElements[nextElementIndex].m_data[j] = nextVertexIndex+j;
								if ( hasElementTextures)
									newElTextures[nextElementIndex] = PdVector.realloc(null, linkLength+1, texDim);
								nextElementIndex++;
								}
							else
								{ // linkLength>2
								newElements[nextElementIndex] = new PiVector(linkLength);
								for (j=0; j<linkLength; j++)
									newElements[nextElementIndex].m_data[j] = nextVertexIndex+j;
								if ( hasElementTextures)
									newElTextures[nextElementIndex] = PdVector.realloc(null, linkLength, texDim);
								nextElementIndex++;
								}
						}
					else
						{
						// The degenerated face
						newElements[nextElementIndex] = new PiVector(3);
						// A link of at most two vertices gives a triangle: two cut points and the
						// copy of the original vertex made further down.
						newElements[nextElementIndex].m_data[0] = nextVertexIndex;
						newElements[nextElementIndex].m_data[1] = nextVertexIndex+1;
						newElements[nextElementIndex].m_data[2] = nextVertexIndex+2;
						if ( hasElementTextures)
							newElTextures[nextElementIndex] = PdVector.realloc(null, 3, texDim);
						nextElementIndex++;
						}
						
					// make Element color
					if (hasElementColors) {
							// The new face color is the integer average of the colors of the
							// elements around the vertex; the face itself was stored at
							// nextElementIndex-1.
							elements = vertexStar.getElement();
							r = g = bb = 0;
							ll = elements.getSize();
							for (j=0; j<ll; j++) {
								Color elColor = geom.getElementColor(elements.m_data[j]);
								r += elColor.getRed();
								g += elColor.getGreen();
								bb += elColor.getBlue();
							}
							r /= ll; g /= ll; bb /= ll;
							newElementColors[nextElementIndex-1] = new Color(r, g, bb);
						}
					if (hasElementBackColors) {
								elements = vertexStar.getElement();
								r = g = bb = 0;
								ll = elements.getSize();
								for (j=0; j<ll; j++) {
									Color elColor = geom.getElementBackColor(elements.m_data[j]);
									r += elColor.getRed();
									g += elColor.getGreen();
									bb += elColor.getBlue();
								}
								r /= ll; g /= ll; bb /= ll;
								newElementBackColors[nextElementIndex-1] = new Color(r, g, bb);
							}
					// Element-based vectors of the new face are the average over the star's
					// elements.
					for (j=0; j<numvf; j++) {
							vf = geom.getVectorField(j);
							if (vf.getBasedOn() == 1) {
								// Vector field on elements
								elements = vertexStar.getElement();
								ll = elements.getSize();
								vec = PdVector.copyNew(vf.getVector(elements.m_data[0]));
								k = 1;
								while (k<ll) {
									vec.add(vf.getVector(elements.m_data[k]));
									k++;
								}
								vec.multScalar(1./ll);
								newVectors[j][nextElementIndex-1] = vec;
							}
						}
						
						} // of if (newfaces)
				elements = vertexStar.getElement();
				vertexLocInd = vertexStar.getVertexLocInd();
				flip = false;
				// Closed star: cut point j lies on the edge to link vertex j, and element j's two
				// new slots at the old corner receive cut points j and j+1, wrapping around.
				if (vertexStar.isClosed()) {
					for	(j=0; j<linkLength; j++)  {
						elementIndex = elements.m_data[j];
						localIndex = vertexLocInd.m_data[j];
						if (newElements[elementIndex] == null)
							newElements[elementIndex] = new PiVector(geomElements[elementIndex].m_data.length*2);
						// check orientation
						if (j>0) {
							prevElIndex = elements.m_data[j-1];
							PiVector neigh = geomNeighbours[elementIndex];
							ss = neigh.getSize();
							// Neighbour entry k lies across the edge from corner k+1 to corner
							// k+2, so the entry before localIndex is the edge leaving vertex i; if
							// the previous star element sits across it, the orders agree and no
							// swap is needed. For j=0 the previous decision, initially false, is
							// kept.
							if (neigh.m_data[(localIndex-1+ss)%ss] == prevElIndex)
								flip = false;
							else
								flip = true;
						}  // of if (j>0)
						// Slot 2*localIndex sits on the corner's incoming edge and 2*localIndex+1
						// on its outgoing edge, as in the texture layout above; flip swaps which
						// cut point goes where.
						if (!flip) {
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+j;
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+(j+1)%linkLength;
						}
						else {
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+j;
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+(j+1)%linkLength;
						}
					// Position, color, texture and vertex-based vectors of a cut point all use the
					// same weights, so attributes stay consistent along the edge.
					newVertices[nextVertexIndex+j] = PdVector.blendNew(factor2, geom.getVertex(i),
										factor, geom.getVertex(vertexStar.getLink().m_data[j]));
					if (hasVertexColors) {
						newCol = jv.number.PdColor.blend(factor2, geom.getVertexColor(i),
												factor, geom.getVertexColor(vertexStar.getLink().m_data[j]));
						newVertexColors[nextVertexIndex+j] = newCol;
					}
					if (hasVertexTextures) {
							newVertexTextures[nextVertexIndex+j] = PdVector.blendNew(factor2, vertexTextures[i],
												factor, vertexTextures[vertexStar.getLink().m_data[j]]);
					}
					for (k=0; k<numvf; k++) {
										vf = geom.getVectorField(k);
										if (vf.getBasedOn() == 0) { // based on vertices
											newVectors[k][nextVertexIndex+j] = PdVector.blendNew(factor2, vf.getVector(i),
													factor, vf.getVector(vertexStar.getLink().m_data[j]));
										}
									} // oof for k
				 }
				// Each vertex consumes a block of linkLength consecutive new indices.
				nextVertexIndex += linkLength;
			}
			else  {
				// open vertex star, vertex i lies on the boundary
				for	(j=0; j<linkLength-1; j++)  {
						// Open star: it has one element fewer than link vertices, so element j
						// lies between cut points j and j+1 without wrapping, and the last cut
						// point is made after the loop.
						elementIndex = elements.m_data[j];
						localIndex = vertexLocInd.m_data[j];
						if (newElements[elementIndex] == null)
							newElements[elementIndex] = new PiVector(geomElements[elementIndex].m_data.length*2);
						// check orientation
						if ((j==0) && (linkLength > 2))
							{
							// The first element has no predecessor, so its orientation is judged
							// against the next element instead, with the test reversed.
							nextElIndex = elements.m_data[1];
							PiVector neigh = geomNeighbours[elementIndex];
							ss = neigh.getSize();
							if (neigh.m_data[(localIndex-1+ss)%ss] == nextElIndex)
								flip = true;
							else
								flip = false;
							}
						
						if (j>0) {
							prevElIndex = elements.m_data[j-1];
							PiVector neigh = geomNeighbours[elementIndex];
							ss = neigh.getSize();
							if (neigh.m_data[(localIndex-1+ss)%ss] == prevElIndex)
								flip = false;
							else
								flip = true;
						}  // of if (j>0)
						if (!flip)
							{
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+j;
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+j+1;
							}
						else
							{
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+j;
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+j+1;
							}
				
					newVertices[nextVertexIndex+j] = PdVector.blendNew(factor2, geom.getVertex(i),
										factor, geom.getVertex(vertexStar.getLink().m_data[j]));
					if (hasVertexColors) {
						newCol = jv.number.PdColor.blend(factor2, geom.getVertexColor(i),
												factor, geom.getVertexColor(vertexStar.getLink().m_data[j]));
						newVertexColors[nextVertexIndex+j] = newCol;
					}
					if (hasVertexTextures) {
							newVertexTextures[nextVertexIndex+j] = PdVector.blendNew(factor2, vertexTextures[i],
												factor, vertexTextures[vertexStar.getLink().m_data[j]]);
					}
					for (k=0; k<numvf; k++) {
										vf = geom.getVectorField(k);
										if (vf.getBasedOn() == 0) {
											newVectors[k][nextVertexIndex+j] = PdVector.blendNew(factor2, vf.getVector(i),
													factor, vf.getVector(vertexStar.getLink().m_data[j]));
										}
									} // oof for k
					 }
				// Cut point toward the last link vertex of the open star, which the loop did not
				// reach.
				newVertices[nextVertexIndex+linkLength-1] = PdVector.blendNew(factor2, geom.getVertex(i),
									factor, geom.getVertex(vertexStar.getLink().m_data[linkLength-1]));
				if (hasVertexColors) {
					newCol = jv.number.PdColor.blend(factor2, geom.getVertexColor(i),
											factor, geom.getVertexColor(vertexStar.getLink().m_data[linkLength-1]));
					newVertexColors[nextVertexIndex+linkLength-1] = newCol;
				}
				if (hasVertexTextures) {
						newVertexTextures[nextVertexIndex+linkLength-1] = PdVector.blendNew(factor2, vertexTextures[i],
											factor, vertexTextures[vertexStar.getLink().m_data[linkLength-1]]);
				}
				for (k=0; k<numvf; k++) {
									vf = geom.getVectorField(k);
									if (vf.getBasedOn() == 0) {
										newVectors[k][nextVertexIndex+linkLength-1] = PdVector.blendNew(factor2, vf.getVector(i),
												factor, vf.getVector(vertexStar.getLink().m_data[linkLength-1]));
									}
								} // oof for k
				nextVertexIndex += linkLength;
				if (newFaces)	{
					// A vertex with a single element, or at a boundary end, keeps a copy of itself
					// that its new face uses as a corner.
					if ((linkLength == 2) || (vertexIsBndEndPoint[i]))
							{ // keep a copy of the original vertex as corner of the new face
							 newVertices[nextVertexIndex] = PdVector.copyNew(geom.getVertex(i));
							if (hasVertexColors)
								newVertexColors[nextVertexIndex] = geom.getVertexColor(i);
							if (hasVertexTextures) {
									newVertexTextures[nextVertexIndex] = PdVector.copyNew(vertexTextures[i]);
							}
							for (k=0; k<numvf; k++) {
									vf = geom.getVectorField(k);
									if (vf.getBasedOn() == 0) {
										newVectors[k][nextVertexIndex] = PdVector.copyNew(vf.getVector(i));
									}
								} // oof for k
							nextVertexIndex++;
							}
					}
				
			}
			}
		}
	}
	if (geom.hasBoundary()) {
	// With newFaces each boundary is rebuilt from cut points and face corners; without it,
	// boundaries are removed.
	if (newFaces) {
		bndList = geom.getBoundaries();
		nn = geom.getNumElements();
		for (b=0; b<bndList.length; b++)
			{
			// first find for the vertex bnd.getVertex(0) the corresponding index in newElements
			bnd = bndList[b];
			bndSize = bnd.getNumVertices();
			// Three entries per old boundary vertex bound the size; the list is trimmed to the
			// entries filled.
			newBnd = new PiVector(bndSize*3);
			nextIndex = 1;
			// The boundary starts at the last corner of the new face of its first vertex, looked
			// up at the old element count plus the vertex index.
			newBnd.m_data[0] = newElements[nn+bnd.getVertexInd().m_data[0]].m_data[newElements[nn+bnd.getVertexInd().m_data[0]].getSize()-1];
			for (j=0; j<bndSize-1; j++)
				{
				// from bnd.getVertex(j) to bnd.getVertex(j+1)
				elInd  =  bnd.getElementInd().m_data[j];
				locInd1 = -1;
				locInd2 = -1;
				element = geom.getElement(elInd);
				elSize = element.getSize();
				for (k = 0; k<elSize; k++) {
					if (element.m_data[k] == bnd.getVertexInd().m_data[j])
						locInd1 = k;
					if (element.m_data[k] == bnd.getVertexInd().m_data[j+1])
						locInd2 = k;
					}
				// If the boundary runs along the element's own corner order, the edge's cut points
				// sit in slots 2*locInd1+1 and 2*locInd2; otherwise the opposite pair is taken.
				if ((locInd1+1)%elSize == locInd2)
					{
					newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd1+1];
					nextIndex++;
					newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd2];
					nextIndex++;
					}
				else
					{
				 	newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd1];
					nextIndex++;
				 	newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd2+1];
					nextIndex++;
					}
				
				// For a boundary vertex with a single element, away from the first and
				// second-to-last edge, the corner at position 2 of the face looked up for the next
				// boundary vertex is inserted.
				if (vertexElements.m_data[bnd.getVertexInd().m_data[j]] == 1) // new face has to be added
					{
					if ((j != bndSize-2) && (j != 0))
					{
					newBnd.m_data[nextIndex] = newElements[nn+bnd.getVertexInd().m_data[j+1]].m_data[2];
					nextIndex++;
					}
					}
				}
			// last vertex of the face created at the last boundary vertex
			elIndex = nn+bnd.getVertexInd().m_data[bndSize-1];
			// The boundary ends at the last corner of the face looked up for its last vertex.
			element = newElements[elIndex];
			newBnd.m_data[nextIndex] = (element.m_data[element.getSize()-1]);
			nextIndex++;
			newBnd.setSize(nextIndex);
			bnd.setNumVertices(nextIndex);
			// The boundary polygon keeps its object and receives the new index list.
			bnd.getVertexInd().copy(newBnd);
			}
		}
	else
		geom.removeBoundaries();
	}
	// Without new faces a uniform element size n becomes 2n; with new faces sizes are mixed, so
	// the uniform size is set to -1.
	if ((geom.getDimOfElements() > -1) && (!newFaces))
		geom.setDimOfElements(2*geom.getDimOfElements());
	else
		geom.setDimOfElements(-1);
	geom.setNumVertices(newNumVertices);
	geom.setNumElements(newNumElements);
	// The element array is fetched again after resizing, and each entry gets a fresh copy of its
	// new index list.
	geomElements = geom.getElements();
	for (i=0; i<newNumElements; i++) {
		geomElements[i] = new PiVector(newElements[i].m_data.length);
		for (j=0; j<newElements[i].m_data.length; j++)  
			geomElements[i].m_data[j] = newElements[i].m_data[j];
		}
	if (hasElementColors) {
		for (c=0; c<newNumElements; c++)
			geom.setElementColor(c,newElementColors[c]);
		}
	if (hasElementBackColors) {
		for (c=0; c<newNumElements; c++)
			geom.setElementBackColor(c,newElementBackColors[c]);
		}
	if (hasVertexColors) {
		for (c=0; c<newNumVertices; c++)
			geom.setVertexColor(c,newVertexColors[c]);
		}
	if (hasVertexTextures)
		geom.setVertexTextures(newVertexTextures);
	for (f=0; f<numvf; f++) {
		vf = geom.getVectorField(f);
		if (vf.getBasedOn() == 0)
			vf.setNumVectors(newNumVertices);
		 else
			vf.setNumVectors(newNumElements);
		vf.setVectors(newVectors[f]);
	}
	// Positions are copied one by one into the resized vertex objects.
	for (i=0; i<geom.getNumVertices(); i++) 
	geom.getVertex(i).copy(newVertices[i]);
	if (hasElementTextures) 
		geom.setElementTextures(newElTextures);
	geom.makeElementNormals();
	geom.makeVertexNormals();
	geom.makeNeighbour();
	// Element indices of rebuilt boundaries are recomputed after the neighbours; one failure
	// removes every boundary.
	if (newFaces)
	{
	if (geom.hasBoundary()){
	bndList = geom.getBoundaries();
	for (b=0; b<bndList.length; b++)
	{
	if (!bndList[b].makeElementInd())
	{
		geom.removeBoundaries();
		return;
	}
	}
	}
	}
	 }

	/**
	 * Shrinks each old element toward its centre by par, gives each vertex a face made of the
	 * corners around it, and fills each edge with a quad between the two shrunken elements. Corner
	 * indices come from a pass over vertices, positions from a pass over elements, and the edge
	 * quads from a last pass over the edge table.
	 */
	public static void rhombificate(PgElementSet geom, double par) {
		PgVertexStar vertexStar = new PgVertexStar();

  int noe = geom.getNumElements();
  int nov = geom.getNumVertices();
  PiVector[] elements = geom.getElements();
  PdVector[] vertices = geom.getVertices();
  boolean hasVertexColors = geom.hasVertexColors();
  boolean hasVertexTextures = geom.hasVertexTextures();
  boolean hasElementTextures = geom.hasElementTextures();
	boolean hasElementColors = geom.hasElementColors();
	boolean hasElementBackColors = geom.hasElementBackColors();

	// compute which vertices are end vertices of boundaries
  boolean vertexIsBndEndPoint[] = new boolean[nov];
  // End points of boundary polygons keep their original position as an extra corner of their
  // vertex face.
  for(int i=0; i < nov; i++) vertexIsBndEndPoint[i] = false;
  if(geom.hasBoundary()) {
  	PgBndPolygon[] bndList = geom.getBoundaries();
  	for(int i=0; i < bndList.length; i++) {
  		vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
  		vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getNumVertices()-1]] = true;
  	}
  }
  // Only the lower end of an edge owns its entry: entries 0 to 4 are written while visiting the
  // lower vertex, 5 to 8 when the higher vertex is visited later and finds the entry. An element
  // index of -1 marks the outside of a boundary edge.
  PiVector[][] edgeList = new PiVector[nov][]; // for each vertex, contains linking information for each vertex with higher index.
   								// 0		index of higher vertex/new vertex
   								// 1		new vertex index near first subvertex
   								// 2		element index near first subvertex
   								// 3		new vertex index near second subvertex
   								// 4		element index near second subvertex
   								// entries 5 to 8 are filled from the higher vertex, in the other direction;
   								// there the second subvertex is the first
   								//5 		index of middle vertex near first subvertex
   								//6 		element index near first subvertex to be split
   								//7 		index of middle vertex near second subvertex
   								//8 		element index near second subvertex to be split
  int newNumVertices = 0;
  // One element per old element and one face per vertex, plus one quad per edge counted below.
  int newNumElements = noe + nov;

  // compute needed array dimensions
  for(int i=0; i < nov; i++) if(vertexIsBndEndPoint[i]) newNumVertices++;
  for(int i=0; i < noe; i++) {
  	PiVector neighbour = geom.getNeighbour(i);
  	int elSize = neighbour.getSize();
  	for(int j=0; j < elSize; j++) {
  		// Counted at the element with the larger index; -1 is below every index, so each boundary
  		// edge is counted once as well.
  		if(neighbour.m_data[j]<i) newNumElements++; // we need another new element
  		// A boundary edge needs two extra vertices, the spare corners of the vertex faces at its
  		// ends.
  		if(neighbour.m_data[j]==-1) newNumVertices += 2; // we need two other vertices
  	}
  	// Every corner of every element yields one new vertex.
  	newNumVertices += elSize;
  }
  PdVector[] newVertices = new PdVector[newNumVertices];
  PiVector[] newElements = new PiVector[newNumElements];
  Color[] newElementColors = new Color[newNumElements];
  // Old element colors keep their indices; vertex faces and quads are appended after them.
  if(hasElementColors) for(int i=0; i<noe; i++) newElementColors[i] = geom.getElementColor(i); 
  Color[] newElementBackColors = new Color[newNumElements];
  if(hasElementBackColors) for(int i=0; i<noe; i++) newElementBackColors[i] = geom.getElementBackColor(i); 
  int numVF = geom.getNumVectorFields();
  PdVector[][] vectors = new PdVector[numVF][];
  for(int i=0; i<numVF; i++) {
  	 PgVectorField vf = geom.getVectorField(i);
  	 if ( vf.getBasedOn() == 1 ) { // element based
  	 	vectors[i] = new PdVector[newNumElements];
  	 	for(int j=0; j<noe; j++) vectors[i][j] = PdVector.copyNew(vf.getVector(j));
  	 }
  	 else vectors[i] = new PdVector[newNumVertices];
  } // for i, new vector fields
  Color[] newVertexColors = new Color[newNumVertices];
  PdVector[] newVertexTextures = new PdVector[newNumVertices];
  for(int i=0; i < noe; i++) {
  	newElements[i] = new PiVector(elements[i].getSize());
  	} // fill element infos by splitting elements
  int nextVertexInd = nov;
  int nextElementInd = noe;
  
  // For each vertex the lowest-indexed element containing it, because the backward loop writes
  // lower indices last; e.g. a vertex in elements 2 and 7 gets 2. It gives makeVertexStar a start
  // element.
  PiVector anElementIndex = new PiVector(nov);
	// create vertex index in some element, backwards
	for(int i=noe-1; i >=0; i--) {
		int elSize = elements[i].getSize();
		for(int j=0; j < elSize; j++) anElementIndex.m_data[elements[i].m_data[j]] = i;
	}

  for(int i=0; i<nov; i++) {
  	vertexStar.makeVertexStar(geom,i,anElementIndex.m_data[i]);
  	PiVector newEl;
  	PiVector vertexElements = vertexStar.getElement();
  	PiVector vertexNeighbours = vertexStar.getLink();
  	PiVector vertexLocalInds = vertexStar.getVertexLocInd();
  	// Number of elements around vertex i.
  	int nn = vertexStar.getSize(); // new size of vertex i
  	if(vertexStar.isClosed()) {
  		newEl = new PiVector(nn);
  		// The old index i is reused as the first corner of the vertex face and the other corners
  		// get fresh indices; the positions of all of them are written later in the element pass.
  		newEl.m_data[0] = i;
  		for(int j=1; j<nn; j++) {newEl.m_data[j] = nextVertexInd; nextVertexInd++;}  		
  		int edgeListEntries = 0;
  		// Each star element's corner at vertex i is redirected to the vertex face corner at the
  		// same star position, so the shrunken element and the vertex face share that vertex; edges
  		// to higher link vertices are counted for the edge table.
  		for(int j=0; j<nn; j++) {
  			// connect new element to old
  			newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j];
  			if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
  		}
  		edgeList[i] = new PiVector[edgeListEntries];
  		edgeListEntries = 0;
  		// find previously defined links
			for(int j=0; j<nn; j++) {
  			// Link vertex j lies on the edge between star elements j-1 and j, so these two
  			// elements and the face corners at them describe both sides of that edge.
  			int vn = vertexNeighbours.m_data[j];
  			// A lower or equal neighbour already owns the entry for this edge; its slots 5 to 8
  			// receive this vertex's side.
  			if(vn <= i) { // find link to set other half of it.
  				// consider backwards link of neighbour, because only the latter can be in edgeList
  				int ss = edgeList[vn].length;
  				for(int k=0; k<ss; k++) {
  					if(edgeList[vn][k].m_data[0]==i) {
  						edgeList[vn][k].m_data[5] = newEl.m_data[(nn+j-1)%nn];
  						edgeList[vn][k].m_data[6] = vertexElements.m_data[(nn+j-1)%nn];
  						edgeList[vn][k].m_data[7] = newEl.m_data[j];
  						edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
  					}
  				}
				} else { // for higher neighbour, we need new space
  				// A higher neighbour has not been visited yet, so this vertex creates the entry
  				// with its own side in slots 1 to 4.
  				edgeList[i][edgeListEntries] = new PiVector(9);
  				edgeList[i][edgeListEntries].m_data[0] = vn;
					edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[(nn+j-1)%nn];
					edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[(nn+j-1)%nn];
					edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j];
					edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
					edgeListEntries++;
  			}
  		}      
  	} // if closed
  	else { // open vertex
  		// Open star at a boundary end: besides one corner per element the face holds the original
  		// vertex at index i and a spare corner on each boundary edge, nn+3 corners in all.
  		if(vertexIsBndEndPoint[i]) {
  			// allocate new vertices and element for all linking elements
	  		newEl = new PiVector(nn+3);
	  		newEl.m_data[0] = i;
	  		// The original position stays at index i, since no element corner is mapped to it in
	  		// this branch.
	  		newVertices[i] = PdVector.copyNew(vertices[i]);
				for(int j=1; j<nn+3; j++) {newEl.m_data[j] = nextVertexInd; nextVertexInd++;}
				// Element corners take slots 2 to nn+1; slot 1 and slot nn+2 are the spare corners
				// on the two boundary edges.
				for(int j=0; j<nn; j++) {
					// connect new element to old
	  			newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j+2];
	  		}
				int edgeListEntries = 0;
				// An open star has nn+1 link vertices; the first and last edges have only one
				// element, recorded as -1 on the outer side.
				for(int j=0; j<nn+1; j++) if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
	  		edgeList[i] = new PiVector[edgeListEntries];
	  		
	  		edgeListEntries = 0;
				// find previously defined links
				for(int j=0; j<nn+1; j++) {
	  			int vn = vertexNeighbours.m_data[j];
	  			if(vn <= i) { // find link to set other half of it.
	  				// consider backwards link of neighbour, because only the latter can be in edgeList
	  				int ss = edgeList[vn].length;
	  				for(int k=0; k<ss; k++) {
	  					if(edgeList[vn][k].m_data[0]==i) {
	  						edgeList[vn][k].m_data[5] = newEl.m_data[j+1];
	  						if(j==0) edgeList[vn][k].m_data[6] = -1;
	  						else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
	  						edgeList[vn][k].m_data[7] = newEl.m_data[j+2];
	  						if(j==nn) edgeList[vn][k].m_data[8] = -1;
	  						else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
	  					}
	  				}
					} else { // for higher neighbour, we need new space
	  				edgeList[i][edgeListEntries] = new PiVector(9);
	  				edgeList[i][edgeListEntries].m_data[0] = vn;
						edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j+1];
						if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
						else edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
						edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+2];
						if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
						else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
						edgeListEntries++;
	  			}
	  		} // end of finding previously defined links
	  		// The kept vertex keeps its texture and its vertex-based vectors.
	  		if(hasVertexTextures) newVertexTextures[i] = geom.getVertexTexture(i);
	  		for(int k=0; k<numVF; k++) {
	  			PgVectorField vf = geom.getVectorField(k);
	  			if ( vf.getBasedOn() == 0 ) { // vertex based
  					vectors[k][i] = PdVector.copyNew(vf.getVector(i));
	  			}
	  		}
  		}
  		else { // vertex is not a boundary endpoint
  			// Open star not at a boundary end: nn+2 corners, where slot 0 reuses index i as the
  			// spare corner of the first boundary edge and slot nn+1 is that of the last edge.
  			newEl = new PiVector(nn+2);
	  		newEl.m_data[0] = i;
					for(int j=1; j<nn+2; j++) {newEl.m_data[j] = nextVertexInd; nextVertexInd++;}
	  		for(int j=0; j<nn; j++) {
	  			// connect new element to old
	  			newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j+1];
	  		}
				int edgeListEntries = 0;
				for(int j=0; j<nn+1; j++) if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
	  		edgeList[i] = new PiVector[edgeListEntries];
			
	  		edgeListEntries = 0;
				// find previously defined links
				for(int j=0; j<nn+1; j++) {
	  			int vn = vertexNeighbours.m_data[j];
	  			if(vn <= i) { // find link to set other half of it.
	  				// consider backwards link of neighbour, because only the latter can be in edgeList
	  				int ss = edgeList[vn].length;
	  				for(int k=0; k<ss; k++) {
	  					if(edgeList[vn][k].m_data[0]==i) {
	  						edgeList[vn][k].m_data[5] = newEl.m_data[j];
	  						if(j==0) edgeList[vn][k].m_data[6] = -1;
	  						else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
	  						edgeList[vn][k].m_data[7] = newEl.m_data[j+1];
	  						if(j==nn) edgeList[vn][k].m_data[8] = -1;
	  						else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
	  					}
	  				}
					} else { // for higher neighbour, we need new space
	  				edgeList[i][edgeListEntries] = new PiVector(9);
	  				edgeList[i][edgeListEntries].m_data[0] = vn;
						edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j];
						if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
						else edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
						edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+1];
						if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
						else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
						edgeListEntries++;
	  			}
	  		}
  		}
  	}
  	// The vertex face is appended after all old elements, in vertex order.
  	newElements[nextElementInd] = newEl;

  	// new element colors
  	if(hasElementColors) {
  		// Integer average of the colors of the elements around the vertex.
  		int red = 0;
  		int green = 0;
  		int blue = 0;
  		for(int j=0; j<nn; j++) {
  			Color elColor = geom.getElementColor(vertexElements.m_data[j]);
  			red+=elColor.getRed();
  			green+=elColor.getGreen();
  			blue+=elColor.getBlue();
  		}
  		Color newElColor = new Color(red/nn, green/nn, blue/nn);
  		newElementColors[nextElementInd] = newElColor;
  	}

  	// new element back-colors
  	if(hasElementBackColors) {
  		int red = 0;
  		int green = 0;
  		int blue = 0;
  		for(int j=0; j<nn; j++) {
  			Color elColor = geom.getElementBackColor(vertexElements.m_data[j]);
  			red+=elColor.getRed();
  			green+=elColor.getGreen();
  			blue+=elColor.getBlue();
  		}
  		Color newElColor = new Color(red/nn, green/nn, blue/nn);
  		newElementBackColors[nextElementInd] = newElColor;
  	}

  	// new element vectors
  	for(int j=0; j<numVF; j++) {
  		// Element-based vectors of the vertex face are the average over its elements.
  		PgVectorField vf = geom.getVectorField(j);
  		if ( vf.getBasedOn() == 1 ) { // element based
  			PdVector vec = PdVector.copyNew(vf.getVector(vertexElements.m_data[0]));
  			for(int k=1; k<nn;k++) vec.add(vf.getVector(vertexElements.m_data[k]));
  			vec.multScalar(1.0/nn);
  			vectors[j][nextElementInd] = vec;
  		}
  	} // for j, new vector fields

		nextElementInd++;
  } // end for i (1st loop)    

  // now fill in other new elements
  for(int i=0; i < noe; i++) {
  	PiVector el = elements[i];
  	PiVector newEl = newElements[i];
  	int elSize = el.getSize();
  	PdVector[] vOld = new PdVector[elSize];
  	PdVector[] vNew = new PdVector[elSize];
  	PdVector factor = new PdVector(elSize);
		// Weights that move each corner toward the centre: the corner itself gets 1-par*(n-1)/n
		// and every other corner par/n, giving (1-par)*corner + par*centre. For a triangle and par
		// 0.5 a corner becomes 2/3 of itself plus 1/6 of each other corner.
		factor.m_data[0] = 1.0 - par*((double)(elSize-1.0)/elSize);
  	for(int j=0; j<elSize; j++) {
  		vOld[j] = vertices[el.m_data[j]];
  		vNew[j] = PdVector.copyNew(vOld[j]);
  		vNew[j].multScalar(factor.m_data[0]);
  		newVertices[newEl.m_data[j]] = vNew[j];
  	}
  	// blendBase adds factor times another corner to the scaled copy; vOld keeps the unchanged
  	// positions, so every sum uses the original corners.
  	for(int j=1; j< elSize; j++) {
  		factor.m_data[j] =  par * 1.0/elSize;
  		for(int k=0; k<elSize; k++) vNew[k].blendBase(vNew[k],factor.m_data[j], vOld[(k+j)%elSize]);
  	}
		
		// vertex colors
		if(hasVertexColors) {
			// Colors use the same weights per corner; since all weights past index 0 are equal,
			// the index order of the lookup does not change the result. Channels are truncated to
			// int.
			PdVector red = new PdVector(elSize);
			PdVector green = new PdVector(elSize);
			PdVector blue = new PdVector(elSize);
			for(int j=0; j<elSize; j++) {
				Color col = geom.getVertexColor(el.m_data[j]);
				double r = (double)col.getRed();
				double g = (double)col.getGreen();
				double b = (double)col.getBlue();
				for(int k=0; k<elSize; k++) {
					red.m_data[k] += r*factor.m_data[(k-j+elSize)%elSize];
					green.m_data[k] += g*factor.m_data[(k-j+elSize)%elSize];
					blue.m_data[k] += b*factor.m_data[(k-j+elSize)%elSize];
				}
			}
			for(int j=0; j<elSize; j++) newVertexColors[newEl.m_data[j]] = new Color((int)red.m_data[j],(int)green.m_data[j],(int)blue.m_data[j]);
		}

		// vertex textures
		if(hasVertexTextures) {
			// Vertex textures and vertex-based vectors are blended exactly like positions; element
			// textures likewise, replacing the element's own entry.
			PdVector[] tOld = new PdVector[elSize];
			for(int j=0; j<elSize; j++) tOld[j] = geom.getVertexTextures()[el.m_data[j]];
			PdVector[] tNew = new PdVector[elSize];
			for(int j=0; j<elSize; j++) {
				tNew[j] = PdVector.copyNew(tOld[j]);
				tNew[j].multScalar(factor.m_data[0]);
				newVertexTextures[newEl.m_data[j]] = tNew[j];
			}
			for(int j=1; j< elSize; j++) {
				for(int k=0; k<elSize; k++) tNew[k].blendBase(tNew[k],factor.m_data[j], tOld[(k+j)%elSize]);
			}
		}

		// vector fields
		for(int j=0; j<numVF; j++) {
			PgVectorField vf = geom.getVectorField(j);
			if ( vf.getBasedOn() == 0 ) { // vertex based
				PdVector[] oldVec = new PdVector[elSize];
  			PdVector[] vec = new PdVector[elSize];
				for(int k=0; k<elSize; k++) {oldVec[k] = vf.getVector(el.m_data[k]);vec[k] = PdVector.copyNew(oldVec[k]);vec[k].multScalar(factor.m_data[0]);vectors[j][newEl.m_data[k]] = vec[k];}
	  		for(int k=1; k< elSize; k++) {
					for(int l=0; l<elSize; l++) vec[l].blendBase(vec[l],factor.m_data[k], oldVec[(l+k)%elSize]);
				}
  		}
  	} // for j, new vector fields

  	// element textures
  	if(hasElementTextures) {
  		PdVector[] tOld = geom.getElementTexture(i);
  		PdVector[] tNew = new PdVector[elSize];
  		for(int j=0; j<elSize; j++) {
  			tNew[j] = PdVector.copyNew(tOld[j]);
  			tNew[j].multScalar(factor.m_data[0]);
  		}
  		for(int j=1; j< elSize; j++) {
  			for(int k=0; k<elSize; k++) tNew[k].blendBase(tNew[k],factor.m_data[j], tOld[(k+j)%elSize]);
  		}
  		geom.setElementTexture(i, tNew);
  	}
  	
  } // end of fill in other new elements

  // generate new elements from edgeList
  PiVector newEl;
  // Last pass: one quad per edge table entry, with spare corners first placed along boundary
  // edges.
  for(int i=0; i < nov; i++) {
  	int nn = edgeList[i].length;
  	for(int j=0; j < nn; j++) {
  		PiVector edge = edgeList[i][j];
  		// A -1 element marks a boundary edge; its spare corners lie on the edge itself.
  		if(edge.m_data[2] == -1 || edge.m_data[4]== -1) { // boundarylink
    		PdVector end0 = vertices[i];
  			PdVector end1 = vertices[edge.m_data[0]];
  			PdVector edgeDirection = PdVector.subNew(end1,end0);
  			// A fixed 1 that leaves the factors unscaled in the interpolations below.
  			double edgeLength = 1;
  			PiVector vi = new PiVector(2);
  			// The spare corner is on the side whose element is -1; it first copies the other
  			// corner so the slot holds a vector, and vi records which slot is placed.
  			if(edge.m_data[2] == -1) {
	  			newVertices[edge.m_data[1]] = PdVector.copyNew(newVertices[edge.m_data[3]]);
	  			vi.m_data[0] = edge.m_data[1];
	  		} else {
	  			newVertices[edge.m_data[3]] = PdVector.copyNew(newVertices[edge.m_data[1]]);
	  			vi.m_data[0] = edge.m_data[3];
	  		}
  			if(edge.m_data[6] == -1) {
  				newVertices[edge.m_data[5]] = PdVector.copyNew(newVertices[edge.m_data[7]]);
  				vi.m_data[1] = edge.m_data[5];
	  		} else {
	  			newVertices[edge.m_data[7]] = PdVector.copyNew(newVertices[edge.m_data[5]]);
	  			vi.m_data[1] = edge.m_data[7];
	  		}
	  		// Spare corners sit at par/2 and 1-par/2 along the edge from vertex i; par 0.5 gives a
	  		// quarter and three quarters of the edge.
	  		PdVector factor = new PdVector(2);
	  		factor.m_data[0] =  0.5 * par;
	  		factor.m_data[1] =  1.0 - 0.5 * par;
	  		for(int k=0; k<2; k++) {
					newVertices[vi.m_data[k]].copy(edgeDirection);
		  		newVertices[vi.m_data[k]].multScalar(factor.m_data[k]);
		  		newVertices[vi.m_data[k]].add(end0);
	  		}
	// vertex colors
			if(hasVertexColors) {
				// Colors, vectors and textures of spare corners are interpolated along the edge
				// with the same fractions.
				Color col0 = geom.getVertexColor(i);
				Color col1 = geom.getVertexColor(edge.m_data[0]);
				for(int k=0; k<2; k++) {
					double red = (double)col0.getRed()*(1.0-factor.m_data[k]/edgeLength)+(double)col1.getRed()*factor.m_data[k]/edgeLength;
					double green = (double)col0.getGreen()*(1.0-factor.m_data[k]/edgeLength)+(double)col1.getGreen()*factor.m_data[k]/edgeLength;
					double blue = (double)col0.getBlue()*(1.0-factor.m_data[k]/edgeLength)+(double)col1.getBlue()*factor.m_data[k]/edgeLength;
					newVertexColors[vi.m_data[k]] = new Color((int)red, (int)green, (int)blue);
				}
			}
			for(int k=0; k<numVF; k++) {
			 	PgVectorField vf = geom.getVectorField(k);
	  		if ( vf.getBasedOn() == 0 ) { // vertex based
	  			PdVector vec0 = vf.getVector(i);
	  			PdVector vec1 = vf.getVector(edge.m_data[0]);
	  			for(int l=0; l<2; l++) vectors[k][vi.m_data[l]] = PdVector.blendNew(1.0-factor.m_data[l]/edgeLength, vec0, factor.m_data[l]/edgeLength, vec1);
	  		}
  		} // for k, new vector fields

			// vertex textures
			if(hasVertexTextures) {
				PdVector tex0 = geom.getVertexTextures()[i];
				PdVector tex1 = geom.getVertexTextures()[edge.m_data[0]];
				for(int k=0; k<2; k++) {
					newVertexTextures[vi.m_data[k]] = PdVector.blendNew(1.0-factor.m_data[k]/edgeLength, tex0, factor.m_data[k]/edgeLength, tex1);
				}
			}
			} // end of new vertices from boundary links
  		(newEl = new PiVector(4)).m_data[0] = edge.m_data[3];
    	// If the element beside corner 1 is also the one beside corner 5, those two corners belong
    	// to the same shrunken element and are placed next to each other; otherwise corner 7 takes
    	// that place, which keeps the quad's corners in cyclic order.
    	newEl.m_data[1] = edge.m_data[1];
    	if(edge.m_data[2] == edge.m_data[6]) {
	    	newEl.m_data[2] = edge.m_data[5];
	    	newEl.m_data[3] = edge.m_data[7];
    	} else {
	    	newEl.m_data[2] = edge.m_data[7];
	    	newEl.m_data[3] = edge.m_data[5];
    	}
    	newElements[nextElementInd] = newEl;

    	// new element colors
    	if(hasElementColors) { 
    		// Quad color is the integer average over the one or two real elements beside the edge;
    		// mm counts them.
    		int red = 0;
    		int green = 0;
    		int blue = 0;
    		int mm = 0;
    		for(int k=0; k<2; k++) {
    			if(edge.m_data[2+2*k]!=-1) {
	    			Color elColor = geom.getElementColor(edge.m_data[2+2*k]);
	    			red+=elColor.getRed();
	    			green+=elColor.getGreen();
	    			blue+=elColor.getBlue();
	    			mm++;
    			}
    		}
    		Color newElColor = new Color(red/mm, green/mm, blue/mm);
    		newElementColors[nextElementInd] = newElColor;
    	}
    	if(hasElementBackColors) { 
    		// new element back colors
    		int red = 0;
    		int green = 0;
    		int blue = 0;
    		int mm = 0;
    		for(int k=0; k<2; k++) {
    			if(edge.m_data[2+2*k]!=-1) {
	    			Color elColor = geom.getElementBackColor(edge.m_data[2+2*k]);
	    			red+=elColor.getRed();
	    			green+=elColor.getGreen();
	    			blue+=elColor.getBlue();
	    			mm++;
    			}
    		}
    		Color newElColor = new Color(red/mm, green/mm, blue/mm);
    		newElementBackColors[nextElementInd] = newElColor;
    	}

			// new element vectors
    	for(int k=0; k<numVF; k++) {
		  	PgVectorField vf = geom.getVectorField(k);
    		if ( vf.getBasedOn() == 1 ) { // element based
		    	// Element-based vectors of the quad average over the real elements beside the
		    	// edge.
		    	PdVector vec = new PdVector(vf.getDimOfVectors());
		    	int mm = 0;
		    	for(int l=0; l<2; l++) if(edge.m_data[2+2*l] !=-1){vec.add(vf.getVector(edge.m_data[2+2*l]));mm++;}
		    	vec.multScalar(1.0/mm);
		    	vectors[k][nextElementInd] = vec;
    		}
    	} // for k, new vector fields
    	nextElementInd++;
  	}
  } // end generate new elements

  // Write-back: counts first, then the new arrays.
  geom.setNumVertices(newNumVertices);
  geom.setVertices(newVertices);
  geom.setNumElements(newNumElements);
  geom.setElements(newElements);

  if(hasElementTextures) {
    // Appended elements get zeroed element textures; old elements received theirs in the element
    // pass.
    geom.assureElementTextures();
    PdVector[][] tex = geom.getElementTextures();
    for(int i=noe; i < newNumElements; i++) for(int j=0, tl = tex[i].length; j < tl; j++) tex[i][j].setConstant(0);
  }

  if(hasElementColors) {
    for(int i=0; i < newNumElements; i++) geom.setElementColor(i,newElementColors[i]);
  }
  if(hasElementBackColors) {
    for(int i=0; i < newNumElements; i++) geom.setElementBackColor(i,newElementBackColors[i]);
  }

  if(hasVertexColors) {
    for(int i=0; i < newNumVertices; i++) geom.setVertexColor(i,newVertexColors[i]);
  }

  if(hasVertexTextures) {
  	geom.setVertexTextures(newVertexTextures);
  }

  // Vector fields are resized by kind and receive the arrays built above.
  for(int i=0; i<numVF; i++) {
  	PgVectorField vf = geom.getVectorField(i);
  	if ( vf.getBasedOn() == 1 ) vf.setNumVectors(newNumElements); // element based
  	else vf.setNumVectors(newNumVertices);
  	vf.setVectors(vectors[i]);
  } // for i, new vector fields

  geom.makeNeighbour();

  // set new indices for boundaries
  if(geom.hasBoundary()) {
  	PgBndPolygon[] bndList = geom.getBoundaries();
  	for(int i=0; i<bndList.length; i++) {
  		// Each boundary of n vertices is given 2n entries: its first and last old indices stay,
  		// and each old boundary edge contributes the two spare corners stored in the entry owned
  		// by its lower end.
  		PiVector oldVertInd = bndList[i].getVertexInd();
  		int oldSize = bndList[i].getNumVertices();
  		PiVector vertInd = new PiVector(oldSize*2);
  		vertInd.m_data[0] = oldVertInd.m_data[0]; // first boundary vertex stays
  		vertInd.m_data[oldSize*2-1] = oldVertInd.m_data[oldSize-1]; // last boundary vertex stays
  		for(int j=1; j<oldSize; j++) {
  			// look for link to set vertInd
  			int firstInd = -1;
  			int secondInd = -1;
  			int ind0 = oldVertInd.m_data[j-1];
  			int ind1 = oldVertInd.m_data[j];
  			// When the edge's first vertex is the lower one, slots 1 and 3 lie near it; otherwise
  			// the roles swap and slots 5 and 7 give the first index.
  			if(ind0<ind1) { // look for it at ind0
  				PiVector[] edges = edgeList[ind0];
					int numEdges = edges.length;
					for(int k=0; k<numEdges; k++) {
  					if(edges[k].m_data[0]==ind1) {
	  					if(edges[k].m_data[2] == -1) firstInd = edges[k].m_data[1];
	  					else firstInd = edges[k].m_data[3];
	  					if(edges[k].m_data[6] == -1) secondInd = edges[k].m_data[5];
	  					else secondInd = edges[k].m_data[7];
  						}
  				}
  			} else { // look in edgeList of vertex1
  				PiVector[] edges = edgeList[ind1];
					int numEdges = edges.length;
					for(int k=0; k<numEdges; k++) {
  					if(edges[k].m_data[0]==ind0) {
	  					if(edges[k].m_data[2] == -1) secondInd = edges[k].m_data[1];
	  					else secondInd = edges[k].m_data[3];
	  					if(edges[k].m_data[6] == -1) firstInd = edges[k].m_data[5];
	  					else firstInd = edges[k].m_data[7];
  						}
  				}
  			} // done looking
  			vertInd.m_data[2*j-1] = firstInd;
  			vertInd.m_data[2*j] = secondInd;
  		} // for j
  		bndList[i].setNumVertices(oldSize*2);
  		bndList[i].getVertexInd().copy(vertInd);
  	}
  	// One boundary failing to match elements removes all boundaries.
  	for(int i=0; i<bndList.length; i++) if(!bndList[i].makeElementInd()) {
  		geom.removeBoundaries(); // remove all boundaries if one of them fails
  		break;
  	}
  }

  // Normals are rebuilt only where they existed before.
  if(geom.hasElementNormals()) geom.makeElementNormals();
  if(geom.hasVertexNormals()) geom.makeVertexNormals();
	} 

////////////////////////////////////////////////////////////////
// Truncations.
////////////////////////////////////////////////////////////////

/**
 * Change the element set geom, replacing elements by snub polygons and vertices by adequate faces.
 * The resulting quantities are computed from those of the original elements by barycentering using the
 * factors faceFactor and edgeFactor.
 */
public static void snubTruncate(PgElementSet geom, double faceFactor, double edgeFactor) {
        // Allocate the vertex star:
        PgVertexStar vertexStar = new PgVertexStar(); 
        // First we create all the lists of new quantities that we want:
        int noe = geom.getNumElements();
        int nov = geom.getNumVertices();
        PiVector elements[] = geom.getElements();
        PdVector vertices[] = geom.getVertices();
        boolean hasVertexColors = geom.hasVertexColors();
        boolean hasVertexTextures = geom.hasVertexTextures();
        boolean hasElementTextures = geom.hasElementTextures();
        boolean hasElementColors = geom.hasElementColors();
        boolean hasElementBackColors = geom.hasElementBackColors();

        // First we find out which vertices are at an 'end' of a boundary:
        boolean vertexIsBndEndPoint[] = new boolean[nov];
        for(int i=0;i<nov;i++) vertexIsBndEndPoint[i] = false;
        if(geom.hasBoundary()) {
            PgBndPolygon bndList[] = geom.getBoundaries();
            for(int i=0;i<bndList.length;i++){
                vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
                vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getNumVertices()-1]] = true;
            } }

        // Then we prepare data for the new geometry. We furthermore initialize some counters.
        PiVector edgeList[][] = new PiVector[nov][];
        int newNumVertices = 0;
        // Same counting as rhombificate, except that each edge yields two triangles instead of one
        // quad.
        int newNumElements = noe+nov;
        for(int i=0;i<nov;i++)
            if(vertexIsBndEndPoint[i]) newNumVertices++;
        for(int i=0;i<noe;i++){
            PiVector neighbour = geom.getNeighbour(i);
            int elSize = neighbour.getSize();
            for(int j=0;j<elSize;j++){
                // Counted at the higher-indexed element, and always for boundary edges, since -1
                // is below every index.
                if(neighbour.m_data[j]<i) newNumElements +=2;
                if(neighbour.m_data[j]==-1) newNumVertices +=2;
            }
            newNumVertices += elSize; }

        PdVector newVertices[] = new PdVector[newNumVertices];
        PiVector newElements[] = new PiVector[newNumElements];

        Color newElementColors[] = new Color[newNumElements];
        if(hasElementColors) for(int i=0;i<noe;i++) newElementColors[i] = geom.getElementColor(i);

        Color newElementBackColors[] = new Color[newNumElements];
        if(hasElementBackColors) for(int i=0;i<noe;i++) newElementBackColors[i] = geom.getElementBackColor(i);

        int numVF = geom.getNumVectorFields();
        PdVector vectors[][] = new PdVector[numVF][];
        for(int i=0;i<numVF;i++) {
                PgVectorField vf = geom.getVectorField(i);
                // basedOn 1: vectors on elements, 0: vectors on vertices
                if(vf.getBasedOn() == 1) {
                        vectors[i] = new PdVector[newNumElements];
                        for(int j=0;j<noe;j++)
                            vectors[i][j] = PdVector.copyNew(vf.getVector(j));
                }
                else {
                        vectors[i] = new PdVector[newNumVertices];
                }
        }
        Color newVertexColors[] = new Color[newNumVertices];
        PdVector newVertexTextures[] = new PdVector[newNumVertices];

        for(int i=0;i<noe;i++) newElements[i] = new PiVector(elements[i].getSize());
        int nextVertexInd = nov, nextElementInd = noe;

        // This array is filled before in order to accelerate the computation of vertex stars:
        PiVector anElementIndex = new PiVector(nov);
        // Lowest element index per vertex, used as start element for the vertex stars.
        for(int i=noe-1;i>=0;i--) {
                int elSize = elements[i].getSize();
                for(int j=0;j<elSize;j++)
                    anElementIndex.m_data[elements[i].m_data[j]] = i; }

        // New let's enter the 'big' loop : Main truncation procedure.
        for(int i=0;i<nov;i++) {
            vertexStar.makeVertexStar(geom, i, anElementIndex.m_data[i]);
            PiVector vertexElements = vertexStar.getElement();
            PiVector vertexNeighbours = vertexStar.getLink();
            PiVector vertexLocalInds = vertexStar.getVertexLocInd();
            int nn = vertexStar.getSize();
            
            PiVector newEl;
            // The star pass matches rhombificate: vertex faces reuse index i as first corner,
            // element corners are redirected to face corners, and the edge table records both
            // sides of each edge.
            if(vertexStar.isClosed()) {
                // In this case (closed vertex star) there is a new face:
                newEl = new PiVector(nn);
                newEl.m_data[0] = i;
                for(int j=1;j<nn;j++) {
                    newEl.m_data[j] = nextVertexInd; nextVertexInd++; }
                // Replacing the old vertex indices by the new ones in element list:
                int edgeListEntries=0;
                for(int j=0;j<nn;j++) {
                    newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]]
                        = newEl.m_data[j];
                    // count the number of entries of the following part of edgeList:
                    if(vertexNeighbours.m_data[j] > i) 
                        edgeListEntries++; }
                edgeList[i] = new PiVector[edgeListEntries];
                edgeListEntries = 0;
                for(int j=0;j<nn;j++) {
                    // Have I seen this neighbour before?
                    int vn = vertexNeighbours.m_data[j];
                    if(vn<=i) {
                        // I have seen vn before. Search whether I can find i and retrieve info:
                        int ss = edgeList[vn].length;
                        for(int k=0;k<ss;k++){
                            if(edgeList[vn][k].m_data[0] == i) {
                                // This is the right entry. We fill in the missing info.
                                edgeList[vn][k].m_data[5] = newEl.m_data[(nn+j-1)%nn];
                                edgeList[vn][k].m_data[6] = vertexElements.m_data[(nn+j-1)%nn];
                                edgeList[vn][k].m_data[7] = newEl.m_data[j];
                                edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
                            }
                        }
                    }
                    else {
                        // I haven't seen vn. I'll fill up an entry with some missing info.
                        edgeList[i][edgeListEntries] = new PiVector(9);
                        edgeList[i][edgeListEntries].m_data[0] = vn;
                        edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[(nn+j-1)%nn];
                        edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[(nn+j-1)%nn];
                        edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j];
                        edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
                        edgeListEntries++;
                    }
                }
            } else {
                // Open star at a boundary end keeps its original position at index i and gets nn+3
                // corners.
                if(vertexIsBndEndPoint[i]) {
                    // Then a few entries need adding:
                    newEl = new PiVector(nn+3);
                    newEl.m_data[0] = i;
                    newVertices[i] = PdVector.copyNew(vertices[i]);
                    for(int j=1;j<nn+3;j++) {
                        newEl.m_data[j] = nextVertexInd; nextVertexInd++; }
                    // Replacing the old vertex indices by the new ones in element list:
                    for(int j=0;j<nn;j++)
                        newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]]
                            = newEl.m_data[j+2];
                    // count the number of entries of the following part of edgeList:
                    int edgeListEntries=0;
                    for(int j=0;j<nn+1;j++) 
                        if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
                    edgeList[i] = new PiVector[edgeListEntries];
                    edgeListEntries = 0;
                    for(int j=0;j<nn+1;j++) {
                        // Have I seen this neighbour before?
                        int vn = vertexNeighbours.m_data[j];
                        if(vn<=i) {
                            // I have seen vn before. Search whether I can find i and retrieve info:
                            int ss = edgeList[vn].length;
                            for(int k=0;k<ss;k++){
                                if(edgeList[vn][k].m_data[0] == i) {
                                    // This is the right entry. We fill in the missing info.
                                    edgeList[vn][k].m_data[5] = newEl.m_data[j+1];
                                    if(j == 0) edgeList[vn][k].m_data[6] = -1;
                                    else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
                                    edgeList[vn][k].m_data[7] = newEl.m_data[j+2];
                                    if(j==nn) edgeList[vn][k].m_data[8] = -1;
                                    else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
                                }
                            }
                        }
                        else {
                            // I haven't seen vn. I'll fill up an entry with some missing info.
                            edgeList[i][edgeListEntries] = new PiVector(9);
                            edgeList[i][edgeListEntries].m_data[0] = vn;
                            edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j+1];
                            if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
                            else
                                edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
                            edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+2];
                            if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
                            else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
                            edgeListEntries++;
                        }
                    }
                    if(hasVertexTextures) newVertexTextures[i] =
                        geom.getVertexTexture(i);
                    for(int k=0;k<numVF;k++) {
                        PgVectorField vf = geom.getVectorField(k);
                        if(vf.getBasedOn() == 0) {
                            vectors[k][i] = PdVector.copyNew(vf.getVector(i));
                        }
                    }
                } else {
                    // Open star elsewhere: nn+2 corners, with index i reused as a spare corner.
                    newEl = new PiVector(nn+2);
                    newEl.m_data[0] = i;
                    for(int j=1;j<nn+2;j++) {
                        newEl.m_data[j] = nextVertexInd; nextVertexInd++; }
                // Replacing the old vertex indices by the new ones in element list:
                    for(int j=0;j<nn;j++) {
                        newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]]
                            = newEl.m_data[j+1]; }
                    // count the number of entries of the following part of edgeList:
                    int edgeListEntries=0;
                    for(int j=0;j<nn+1;j++) 
                        if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
                    edgeList[i] = new PiVector[edgeListEntries];
                    edgeListEntries = 0;
                    for(int j=0;j<nn+1;j++) {
                        // Have I seen this neighbour before?
                        int vn = vertexNeighbours.m_data[j];
                        if(vn<=i) {
                            // I have seen vn before. Search whether I can find i and retrieve info:
                        int ss = edgeList[vn].length;
                        for(int k=0;k<ss;k++){
                            if(edgeList[vn][k].m_data[0] == i) {
                                // This is the right entry. We fill in the missing info.
                                edgeList[vn][k].m_data[5] = newEl.m_data[j];
                                if(j == 0) edgeList[vn][k].m_data[6] = -1;
                                else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
                                edgeList[vn][k].m_data[7] = newEl.m_data[j+1];
                                if(j==nn) edgeList[vn][k].m_data[8] = -1;
                                else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
                            }
                        }
                        }
                        else 
                        {
                            // I haven't seen vn. I'll fill up an entry with some missing info.
                            edgeList[i][edgeListEntries] = new PiVector(9);
                            edgeList[i][edgeListEntries].m_data[0] = vn;
                            edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j];
                            if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
                            else
                                edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
                            edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+1];
                            if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
                            else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
                            edgeListEntries++;
                        }
                    }
                }
            }
            // The vertex face is appended at the next element index.
            newElements[nextElementInd] = newEl;

            // Then we need the colors.
            if(hasElementColors) {
                int red=0, green=0, blue=0;
                for(int j=0;j<nn;j++) {
                    Color elColor = geom.getElementColor(vertexElements.m_data[j]);
                    red+=elColor.getRed(); green += elColor.getGreen(); 
                    blue+=elColor.getBlue(); 
                }
                Color newElColor = new Color(red/nn,green/nn,blue/nn); 
                newElementColors[nextElementInd] = newElColor;
            }
            if(hasElementBackColors) {
                int red=0, green=0, blue=0;
                for(int j=0;j<nn;j++) {
                    Color elColor = geom.getElementBackColor(vertexElements.m_data[j]);
                    red+=elColor.getRed(); green += elColor.getGreen(); 
                    blue+=elColor.getBlue(); 
                }
                Color newElColor = new Color(red/nn,green/nn,blue/nn); 
                newElementBackColors[nextElementInd] = newElColor;
            }
            for(int j=0;j<numVF;j++) {
                PgVectorField vf = geom.getVectorField(j);
                if(vf.getBasedOn() == 1) {
                    PdVector vec = PdVector.copyNew(vf.getVector(vertexElements.m_data[0]));
                    for(int k=1;k<nn;k++) {
                        vec.add(vf.getVector(vertexElements.m_data[k]));
                    }
                    vec.multScalar(1.0/(double)nn);
                    vectors[j][nextElementInd] = vec;
                }
            }
            nextElementInd++; // advance one in the new element list.
        }

        // Finally we do not forget the truncation quantities coming from the elements:
        for(int i=0;i<noe;i++) {
            PiVector el = elements[i];
            PiVector newEl = newElements[i];
            int elSize = el.getSize();
            PdVector vOld[] = new PdVector[elSize];
            PdVector vNew[] = new PdVector[elSize];
            PdVector factor = new PdVector(elSize);
	    // Corner weights mix an edge step and a face step: the corner keeps (1-f)(1-e)+f/n, the
	    // next corner gets (1-f)e+f/n and every other corner f/n, so a new corner is
	    // (1-f)*((1-e)*corner + e*next) + f*centre. For a triangle with f=0.5, e=0.2 the weights
	    // are about 0.567, 0.267 and 0.167.
	    factor.m_data[0] = (1.0-faceFactor)*(1.0-edgeFactor)+faceFactor*1.0/(double)elSize;
	    for(int j=0;j<elSize;j++) {
                vOld[j] = vertices[el.m_data[j]];
                vNew[j] = PdVector.copyNew(vOld[j]);
                vNew[j].multScalar(factor.m_data[0]);
                newVertices[newEl.m_data[j]] = vNew[j]; } 
            for(int j=1;j<elSize;j++) {
                if(j==1) factor.m_data[j] = (1.0-faceFactor)*edgeFactor+faceFactor*1.0/(double)elSize;
                else factor.m_data[j] = faceFactor*1.0/(double)elSize;
	        for(int k=0;k<elSize;k++) {
                    vNew[k].blendBase(vNew[k], factor.m_data[j], vOld[(k+j)%elSize]); }
            }

            // Special treatment of vertex colors:
            if(hasVertexColors) {
                PdVector red = new PdVector(elSize);
                PdVector green = new PdVector(elSize);
                PdVector blue = new PdVector(elSize);
                for(int j=0;j<elSize;j++) {
                    Color col = geom.getVertexColor(el.m_data[j]);
                    double r = col.getRed();
                    double g = col.getGreen();
                    double b = col.getBlue();
                    for(int k=0;k<elSize;k++) {
                        // Corner j's weight in new corner k is factor[(j-k) mod n], the weight
                        // positions use, which matters here because factor 1 differs from the
                        // rest.
                        red.m_data[k] += r*factor.m_data[(j-k+elSize)%elSize];
                        green.m_data[k] += g*factor.m_data[(j-k+elSize)%elSize];
                        blue.m_data[k] += b*factor.m_data[(j-k+elSize)%elSize]; 
                    } }
                for(int j=0;j<elSize;j++) {
                    newVertexColors[newEl.m_data[j]] = 
                        new Color((int) red.m_data[j],(int) green.m_data[j],(int) blue.m_data[j]); }
            }

            // Special treatment of vertex textures (done exactly like vertices, [0,1] affine).
            if(hasVertexTextures) {
                PdVector tOld[] = new PdVector[elSize];
                for(int j=0;j<elSize;j++) tOld[j] = geom.getVertexTextures()[el.m_data[j]];
                PdVector tNew[] = new PdVector[elSize];
                for(int j=0;j<elSize;j++) {
                    tNew[j] = PdVector.copyNew(tOld[j]);
                    tNew[j].multScalar(factor.m_data[0]);
                    newVertexTextures[newEl.m_data[j]] = tNew[j]; } 
                for(int j=1;j<elSize;j++) {
	            for(int k=0;k<elSize;k++) {
                        tNew[k].blendBase(tNew[k], factor.m_data[j], tOld[(k+j)%elSize]); } } }

            // Special treatment of element textures.
            if(hasElementTextures) {
                // The blended element texture replaces the old one of the same element.
                PdVector tOld[] = geom.getElementTexture(i);
                PdVector tNew[] = new PdVector[elSize];
                for(int j=0;j<elSize;j++) {
                    tNew[j] = PdVector.copyNew(tOld[j]);
                    tNew[j].multScalar(factor.m_data[0]); }
                for(int j=1;j<elSize;j++) {
	            for(int k=0;k<elSize;k++) {
                        tNew[k].blendBase(tNew[k], factor.m_data[j], tOld[(k+j)%elSize]); } }
                geom.setElementTexture(i,tNew); }

                
            for(int j=0;j<numVF;j++) { 
                // Special treatment of vector fields.
                PgVectorField vf = geom.getVectorField(j);
                if(vf.getBasedOn() == 0) {
                    PdVector oldVec[] = new PdVector[elSize];
                    PdVector vec[] = new PdVector[elSize];
                    for(int k=0;k<elSize;k++) {
                        oldVec[k] = vf.getVector(el.m_data[k]);
                        vec[k] = PdVector.copyNew(oldVec[k]); 
                        vec[k].multScalar(factor.m_data[0]);
                        vectors[j][newEl.m_data[k]] = vec[k]; }
                    for(int k=1;k<elSize;k++) {
                        for(int l=0;l<elSize;l++) {
                            vec[l].blendBase(vec[l], factor.m_data[k], oldVec[(l+k)%elSize]);
                        } } } }
        }

        // Next step: Making the new faces for each edge.
        for(int i=0;i<nov;i++) {
            int nn = edgeList[i].length;
            for(int j=0;j<nn;j++) {
                // We first generate the new vertices:
                PiVector edge = edgeList[i][j];
                // Boundary edge: spare corners are placed on the edge itself.
                if(edge.m_data[2]==-1 || edge.m_data[4] == -1) {
                    // it is a boundary edge:
                    PdVector end0 = vertices[i];
                    PdVector end1 = vertices[edge.m_data[0]];
                    PdVector edgeDirection = PdVector.subNew(end1,end0);
                    double edgeLength = 1.0;
                    PiVector vi = new PiVector(2); // vertex indices.
                    if(edge.m_data[2] == -1) {
                        newVertices[edge.m_data[1]] = 
                            PdVector.copyNew(newVertices[edge.m_data[3]]);
                        vi.m_data[0] = edge.m_data[1]; }
                    else {
                        newVertices[edge.m_data[3]] = 
                            PdVector.copyNew(newVertices[edge.m_data[1]]);
                        vi.m_data[0] = edge.m_data[3]; }
                    if(edge.m_data[6] == -1) {
                        newVertices[edge.m_data[5]] = 
                            PdVector.copyNew(newVertices[edge.m_data[7]]);
                        vi.m_data[1] = edge.m_data[5]; }
                    else {
                        newVertices[edge.m_data[7]] = 
                            PdVector.copyNew(newVertices[edge.m_data[5]]);
                        vi.m_data[1] = edge.m_data[7]; }
                    PdVector factor = new PdVector(2);
                    // Spare corners at 0.5f+e(1-f) and 1-0.5f along the edge from vertex i; e.g.
                    // f=0.5, e=0.2 gives 0.35 and 0.75.
                    factor.m_data[0] = 0.5*faceFactor + edgeFactor*(1.0-faceFactor);
                    factor.m_data[1] = 1.0-0.5*faceFactor;

                    for(int k=0;k<2;k++) {
                        newVertices[vi.m_data[k]].copy(edgeDirection);
                        newVertices[vi.m_data[k]].multScalar(factor.m_data[k]);
                        newVertices[vi.m_data[k]].add(end0); } 

                    if(hasVertexColors) {
                        Color col0 = geom.getVertexColor(i);
                        Color col1 = geom.getVertexColor(edge.m_data[0]);
                        for(int k=0;k<2;k++) {
                            double red = col0.getRed()*(1.0-factor.m_data[k]/edgeLength)+
                                col1.getRed()*factor.m_data[k]/edgeLength;
                            double green = col0.getGreen()*(1.0-factor.m_data[k]/edgeLength)+
                                col1.getGreen()*factor.m_data[k]/edgeLength;
                            double blue = col0.getBlue()*(1.0-factor.m_data[k]/edgeLength)+ 
                                col1.getBlue()*factor.m_data[k]/edgeLength; 
                            newVertexColors[vi.m_data[k]] = new Color((int)red,(int)green,(int)blue);
                        } }
                    for(int k=0;k<numVF;k++) {
                        PgVectorField vf = geom.getVectorField(k);
                        if(vf.getBasedOn() == 0) {
                            PdVector vec0 = vf.getVector(i);
                            PdVector vec1 = vf.getVector(edge.m_data[0]);
                            for(int l=0;l<2;l++) {
	                            vectors[k][vi.m_data[l]] = 
	                                PdVector.blendNew(1.0-factor.m_data[l]/edgeLength, vec0,
	                                      		                      factor.m_data[l]/edgeLength, vec1);
                            }
                         }
                    }
                    if(hasVertexTextures) {
                        PdVector tex0 = geom.getVertexTextures()[i];
                        PdVector tex1 = geom.getVertexTextures()[edge.m_data[0]];
                        for(int k=0;k<2;k++) {
                            newVertexTextures[vi.m_data[k]] = PdVector.blendNew(
                                1.0-factor.m_data[k]/edgeLength, tex0,
                                factor.m_data[k]/edgeLength, tex1);
                        }
                    } 
                }
                // The quad between the two shrunken elements is split into two triangles sharing
                // the diagonal from corner 3 to the third corner; the test on elements 2 and 6
                // orders them as in rhombificate.
                PiVector newEl0 = new PiVector(3);
                PiVector newEl1 = new PiVector(3);
                newEl0.m_data[0] = edge.m_data[3];
                newEl0.m_data[1] = edge.m_data[1];
                if(edge.m_data[2] == edge.m_data[6]) {
                    newEl0.m_data[2] = edge.m_data[5];
                    newEl1.m_data[0] = edge.m_data[3];
                    newEl1.m_data[1] = edge.m_data[5];
                    newEl1.m_data[2] = edge.m_data[7]; }
                else {
                    newEl0.m_data[2] = edge.m_data[7];
                    newEl1.m_data[0] = edge.m_data[3];
                    newEl1.m_data[1] = edge.m_data[7];
                    newEl1.m_data[2] = edge.m_data[5]; }
                newElements[nextElementInd] = newEl0;
                newElements[nextElementInd+1] = newEl1;
            
                // Both triangles get the same averaged color; mm is 1 at a boundary edge.
                if(hasElementColors) {
                    int red=0, green=0, blue=0;
                    int mm = 0; // might be less than 2 elements at the boundaries.
                    for(int k=0;k<2;k++) {
                        if(edge.m_data[2+2*k] != -1) {
                            Color elColor = 
                                geom.getElementColor(edge.m_data[2+2*k]);
                            red+=elColor.getRed(); green += elColor.getGreen(); 
                            blue+=elColor.getBlue();  
                            mm++;
                        } }
                    Color newElColor = new Color(red/mm,green/mm,blue/mm); 
                    newElementColors[nextElementInd] = newElColor;
                    newElementColors[nextElementInd+1] = newElColor;
                }
                if(hasElementBackColors) {
                    int red=0, green=0, blue=0;
                    int mm = 0; // might be less than 2 elements at the boundaries.
                    for(int k=0;k<2;k++) {
                        if(edge.m_data[2+2*k] != -1) {
                            Color elColor = 
                                geom.getElementBackColor(edge.m_data[2+2*k]);
                            red+=elColor.getRed(); green += elColor.getGreen(); 
                            blue+=elColor.getBlue();  
                            mm++;
                        } }
                    Color newElColor = new Color(red/mm,green/mm,blue/mm); 
                    newElementBackColors[nextElementInd] = newElColor;
                    newElementBackColors[nextElementInd+1] = newElColor;
                }
                for(int k=0;k<numVF;k++) {
                    PgVectorField vf = geom.getVectorField(k);
                    if(vf.getBasedOn() == 1) {
                        PdVector vec = new PdVector(vf.getDimOfVectors());
                        int mm = 0; // might be less than 2 elements at the boundaries.
                        for(int l=0;l<2;l++) {
	                        if(edge.m_data[2+2*l] != -1) {
                                    vec.add(vf.getVector(edge.m_data[2+2*l]));
                                    mm++;
                                }
                            }
                        vec.multScalar(1.0/mm); 
                        vectors[k][nextElementInd] = vec;
                        vectors[k][nextElementInd+1] = vec;
                    }
                }
            nextElementInd +=2;
            }
        }
        geom.setNumVertices(newNumVertices);
        geom.setVertices(newVertices);
        geom.setNumElements(newNumElements);
        geom.setElements(newElements);
        // Appended elements get zeroed element textures.
        if(hasElementTextures) {
            geom.assureElementTextures();
            PdVector[][] tex = geom.getElementTextures();
            for(int i=noe;i<newNumElements;i++) {
                int tl = tex[i].length;
                for(int j=0;j<tl;j++)
                    tex[i][j].setConstant(0.0); } }
        if(hasElementColors)
            for(int i=0;i<newNumElements;i++) geom.setElementColor(i,newElementColors[i]);
        if(hasElementBackColors)
            for(int i=0;i<newNumElements;i++) geom.setElementBackColor(i,newElementBackColors[i]);
        if(hasVertexColors) 
            for(int i=0;i<newNumVertices;i++) geom.setVertexColor(i,newVertexColors[i]);
        if(hasVertexTextures) geom.setVertexTextures(newVertexTextures);
        // Vector fields are resized and filled; boundaries are then removed because they are not
        // rebuilt here, and normals are refreshed where present.
        for(int i=0;i<numVF;i++) {
            PgVectorField vf = geom.getVectorField(i);
            if(vf.getBasedOn() == 1) {
                vf.setNumVectors(newNumElements);
            }
            else {
                vf.setNumVectors(newNumVertices);
            }
            vf.setVectors(vectors[i]);
        }
        // At the moment this Facette based procedure deletes the boundary:
        if(geom.hasBoundary()) 
            geom.removeBoundaries();
        // Refresh other properties
	if (geom.hasElementNormals())
	    geom.makeElementNormals(); // recompute element normals
	if (geom.hasVertexNormals())
	    geom.makeVertexNormals(); // recompute vertex normals
        // Neighbours are rebuilt for the new element list.
        geom.makeNeighbour();
}

	/**
	 * Apply 'rhombi truncate' operation to the geometry.
	 * @param geom geometry to work on
	 * @param faceFactor shift of new vertices towards face center
	 * @param edgeFactor shift of new vertices along the edges
	 */
	public static void rhombiTruncate(final PgElementSet geom, double faceFactor, double edgeFactor) {
		// removeUnusedVertices runs first; vertex faces are stored at noe plus the vertex index.
		geom.removeUnusedVertices();
		
		// shorten notations
		double faceFactor2 = 1.0 - faceFactor;
		double edgeFactor2 = 1.0 - edgeFactor;
		
		// get object properties
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		PdVector[] geomVertex = geom.getVertices();
		PiVector[] geomElement = geom.getElements();
		PiVector[] geomNeighbour = geom.getNeighbours();
		boolean bHasVertexColors = geom.hasVertexColors();
		boolean bHasElementColors = geom.hasElementColors();
		boolean bHasElementBackColors = geom.hasElementBackColors();
		boolean bHasVertexTexture = geom.hasVertexTextures();
		boolean bHasElementTexture = geom.hasElementTextures();
		int numvf = geom.getNumVectorFields();
		
		// initialize indices
		int elInd = 0;
		int localInd = 0;
		int elSize = 0;
		int vertexInd = 0;
		int starSize = 0;
		int starIndex = 0;
		PgVertexStar vertexStar = new PgVertexStar();
		
		// count new number of vertices/elements
		int newNumVertices = 0; // start values
		// Each element of size n gets 2n corners, two per edge; one face per vertex follows the
		// old elements, and one quad per edge is added below.
		int newNumElements = noe + nov;

		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();
			newNumVertices += 2 * elSize;
		}
		
		// by default no original vertex is kept
		boolean[] keepVertex = new boolean[nov];
		// Kept vertices retain their original position as an extra corner of their face: boundary
		// polygon end points and vertices whose star has one element.
		boolean[] vertexIsProcessed = new boolean[nov];
		for (int i = 0; i < nov; i++) {
			keepVertex[i] = false;
			vertexIsProcessed[i] = false;
		}
		
		if (geom.hasBoundary()) {
			// there could be non closed boundaries,
			// keep both ends of all boundaries
			PgBndPolygon[] bndList = geom.getBoundaries();
			for (int i = 0; i < bndList.length; i++) {
				keepVertex[bndList[i].getVertexInd().m_data[0]] = true;
				keepVertex[bndList[i].getVertexInd().m_data[bndList[i].getVertexInd().getSize() - 1]] = true;
			}
		}

		// count vertices due to boundary splitting
		// count vertices due to non boundary splitting
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();

			for (localInd = 0; localInd < elSize; localInd++) {

				// boundary splitting
				if (geomNeighbour[elInd].m_data[localInd] == -1) {
					// split vertices into two
					newNumVertices += 2;
				}

				// count only at smaller element ind
				if (geomNeighbour[elInd].m_data[localInd] < elInd) {
					// Each edge is counted once, at the element with the larger index, and
					// boundary edges always, since -1 is below every index.
					newNumElements++;
				}

				// take next vertex not processed yet
				if (!(vertexIsProcessed[geomElement[elInd].m_data[localInd]])) {

					// make vertex star
					vertexStar.makeVertexStar(geom, geomElement[elInd].m_data[localInd], elInd);

					// if only 1 element is linked to the vertex, keep the vertex
					if (vertexStar.getElement().getSize() == 1) {
						// A star with a single element keeps its vertex.
						keepVertex[geomElement[elInd].m_data[localInd]] = true;
					}
					vertexIsProcessed[geomElement[elInd].m_data[localInd]] = true;
				}
			}
		}

		// reset vertexIsProcessed
		for (int i = 0; i < nov; i++) {
			// Reused below to mark which vertex faces are built.
			vertexIsProcessed[i] = false;
		}

		// count vertices to be kept
		for (int i = 0; i < nov; i++) {
			// Each kept vertex adds one vertex.
			if (keepVertex[i]) {
				newNumVertices++;
			}
		}

		// create new vertices, textures, elements
		PdVector[] newVertex = new PdVector[newNumVertices];
		PiVector[] newElement = new PiVector[newNumElements];
		Color[] newVertexColor = null;
		if (bHasVertexColors) {
			newVertexColor = new Color[newNumVertices];
		}
		PdVector[] newVertexTexture = null;
		if (bHasVertexTexture) {
			newVertexTexture = new PdVector[newNumVertices];
		}
		Color[] newElementColor = null;
		if (bHasElementColors) {
			newElementColor = new Color[newNumElements];
			for (elInd = 0; elInd < noe; elInd++) {
				newElementColor[elInd] = geom.getElementColor(elInd);
			}
		}
		Color[] newElementBackColor = null;
		if (bHasElementBackColors) {
			newElementBackColor = new Color[newNumElements];
			for (elInd = 0; elInd < noe; elInd++) {
				newElementBackColor[elInd] = geom.getElementBackColor(elInd);
			}
		}
		PdVector[][] newElementTexture = null;
		if (bHasElementTexture) {
			newElementTexture = new PdVector[newNumElements][];
		}

		// basedOn 0: vertex vector field, 1: element vector field
		PgVectorField[] newVectorField = new PgVectorField[numvf];
		// New vector fields are built apart and replace the old ones at the end; basedOn 0 fields
		// are sized for vertices, the others for elements.
		for (int i = 0; i < numvf; i++) {
			if (geom.getVectorField(i).getBasedOn() == 0) {
				newVectorField[i] = new PgVectorField(0);
				newVectorField[i].setNumVectors(newNumVertices);
			} else {
				newVectorField[i] = new PgVectorField(1);
				newVectorField[i].setNumVectors(newNumElements);
			}
		}

		// create blending vectors for vectorfields
		PdVector[] vfCenter = new PdVector[numvf];
		for (int i = 0; i < numvf; i++) {
			vfCenter[i] = new PdVector(geom.getVectorField(i).getDimOfVectors());
		}

		// initialize indices for new vertices and elements
		int nextVertexIndex = 0;
		// Quads are appended after the old elements and the vertex faces.
		int nextElementIndex = noe + nov;

		// initialize some vectors for blending and interpolation
		PdVector vCenter = new PdVector(geom.getDimOfVertices());
		PdVector vTexCenter = new PdVector(geom.getDimOfTextures());
		PdVector eTexCenter = new PdVector(geom.getDimOfTextures());

		// make new vertices at correct position
		for (elInd = 0; elInd < noe; elInd++) {
			// First pass: each element gets 2n corners, two per edge, holding new vertices with
			// consecutive indices.
			elSize = geomElement[elInd].getSize();
			// space for new element
			newElement[elInd] = new PiVector(2 * elSize);

			// compute Element Center
			vCenter.copy(geomVertex[geomElement[elInd].m_data[0]]);
			for (localInd = 1; localInd < elSize; localInd++) {
				vCenter.add(geomVertex[geomElement[elInd].m_data[localInd]]);
			}

			vCenter.multScalar(1.0 / elSize);


			// compute Vertex Texture Center and Element Texture Center
			if (bHasVertexTexture) {
				vTexCenter.copy(geom.getVertexTexture(geomElement[elInd].m_data[0]));
				for (localInd = 1; localInd < elSize; localInd++) {
					vTexCenter.add(geom.getVertexTexture(geomElement[elInd].m_data[localInd]));
				}
				vTexCenter.multScalar(1.0 / elSize);
			}
			if (bHasElementTexture) {
				eTexCenter.copy(geom.getElementTexture(elInd)[0]);
				for (localInd = 1; localInd < elSize; localInd++) {
					eTexCenter.add(geom.getElementTexture(elInd)[localInd]);
				}
				eTexCenter.multScalar(1.0 / elSize);

				newElementTexture[elInd] = new PdVector[2 * elSize];
			}
			for (int i = 0; i < numvf; i++) {
				if (newVectorField[i].getBasedOn() == 0) {
					// vertex vector field
					vfCenter[i].copy(geom.getVectorField(i).getVector(geomElement[elInd].m_data[0]));
					for (localInd = 1; localInd < elSize; localInd++) {
						vfCenter[i].add(geom.getVectorField(i).getVector(geomElement[elInd].m_data[localInd]));
					}
					vfCenter[i].multScalar(1.0 / elSize);
				} else {
					// element vector field
					newVectorField[i].setVector(elInd,
							PdVector.copyNew(geom.getVectorField(i).getVector(elInd)));
				}
			}

			for (localInd = 0; localInd < elSize; localInd++) {

				// Slot 2L holds the point on edge L near corner L, slot 2L+1 the point near corner
				// L+1.
				newElement[elInd].m_data[2 * localInd] = nextVertexIndex;
				newElement[elInd].m_data[2 * localInd + 1] = nextVertexIndex + 1;

				// compute coordinates of the 2 new vertices
				newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor,
						geomVertex[geomElement[elInd].m_data[((localInd + 1) % elSize)]], edgeFactor2,
						geomVertex[geomElement[elInd].m_data[localInd]]);
				// With edgeFactor e the two points are (1-e)*A + e*B and e*A + (1-e)*B for the
				// edge from A to B, each then pulled toward the centre by faceFactor; e.g. e=0.25
				// and faceFactor 0 give the quarter points of the edge.
				newVertex[nextVertexIndex + 1] = PdVector.blendNew(edgeFactor2,
						geomVertex[geomElement[elInd].m_data[((localInd + 1) % elSize)]], edgeFactor,
						geomVertex[geomElement[elInd].m_data[localInd]]);
				newVertex[nextVertexIndex].blend(faceFactor2, newVertex[nextVertexIndex], faceFactor, vCenter);
				newVertex[nextVertexIndex + 1].blend(faceFactor2, newVertex[nextVertexIndex + 1], faceFactor, vCenter);

				// coordinates of textures
				if (bHasVertexTexture) {
					newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor,
							geom.getVertexTexture(geomElement[elInd].m_data[((localInd + 1) % elSize)]), edgeFactor2,
							geom.getVertexTexture(geomElement[elInd].m_data[localInd]));
					newVertexTexture[nextVertexIndex + 1] = PdVector.blendNew(edgeFactor2,
							geom.getVertexTexture(geomElement[elInd].m_data[((localInd + 1) % elSize)]), edgeFactor,
							geom.getVertexTexture(geomElement[elInd].m_data[localInd]));
					newVertexTexture[nextVertexIndex].blend(faceFactor2, newVertexTexture[nextVertexIndex], faceFactor, vTexCenter);
					newVertexTexture[nextVertexIndex + 1].blend(faceFactor2, newVertexTexture[nextVertexIndex + 1], faceFactor, vTexCenter);
				}

				if (bHasElementTexture) {
					newElementTexture[elInd][2 * localInd] = PdVector.blendNew(edgeFactor, geom
							.getElementTexture(elInd)[((localInd + 1) % elSize)], edgeFactor2, geom.getElementTexture(
							elInd)[localInd]);
					newElementTexture[elInd][2 * localInd + 1] = PdVector.blendNew(edgeFactor2, geom
							.getElementTexture(elInd)[((localInd + 1) % elSize)], edgeFactor, geom.getElementTexture(
							elInd)[localInd]);
					newElementTexture[elInd][2 * localInd].blend(faceFactor2, newElementTexture[elInd][2 * localInd],
							faceFactor, eTexCenter);
					newElementTexture[elInd][2 * localInd + 1].blend(faceFactor2,
							newElementTexture[elInd][2 * localInd + 1], faceFactor, eTexCenter);
				}
				
				// coordinates of vector field vectors
				for (int i = 0; i < numvf; i++) {
					if (newVectorField[i].getBasedOn() == 0) {
						newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor, geom
								.getVectorField(i).getVector(geomElement[elInd].m_data[((localInd + 1) % elSize)]),
								edgeFactor2, geom.getVectorField(i).getVector(geomElement[elInd].m_data[localInd])));
						newVectorField[i].setVector(nextVertexIndex + 1,
								PdVector.blendNew(edgeFactor2, geom.getVectorField(i).getVector(
										geomElement[elInd].m_data[((localInd + 1) % elSize)]), edgeFactor, geom
										.getVectorField(i).getVector(geomElement[elInd].m_data[localInd])));
						newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(faceFactor2, newVectorField[i]
								.getVector(nextVertexIndex), faceFactor, vfCenter[i]));
						newVectorField[i].setVector(nextVertexIndex + 1, PdVector.blendNew(faceFactor2, newVectorField[i]
								.getVector(nextVertexIndex + 1), faceFactor, vfCenter[i]));
					}
				}
				
				// colors
				if (bHasVertexColors) {
					// Vertex colors are not blended: each edge point takes the color of the corner
					// it lies near.
					newVertexColor[nextVertexIndex] = geom.getVertexColor(geomElement[elInd].m_data[localInd]);
					newVertexColor[nextVertexIndex + 1] = geom.getVertexColor(geomElement[elInd].m_data[((localInd + 1) % elSize)]);
				}
				
				nextVertexIndex += 2;
			}
		}

		int starElSize;

		// compute vertex or edge points and vertex stars
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();

			for (localInd = 0; localInd < elSize; localInd++) {
				// index of "central" vertex of this position
				vertexInd = geomElement[elInd].m_data[localInd];

				// Second pass builds each vertex face once, from the element corners already made.
				if (!(vertexIsProcessed[vertexInd])) {

					vertexStar.makeVertexStar(geom, vertexInd, elInd);
					PiVector link = vertexStar.getLink();
					starSize = link.getSize();

					// A kept vertex adds one corner; the array holds two per link vertex, which
					// for an open star leaves room for the closing vertices at its end.
					if (keepVertex[vertexInd]) {
						// link size + 1 if vertex is kept
						newElement[noe + vertexInd] = new PiVector(2 * starSize + 1);
					} else {
						newElement[noe + vertexInd] = new PiVector(2 * starSize);
					}

					if (bHasElementTexture) {
						if (keepVertex[vertexInd]) {
							// link size + 1 if vertex is kept
							newElementTexture[noe + vertexInd] = new PdVector[2 * starSize + 1];
							for (starIndex = 0; starIndex < 2 * starSize + 1; starIndex++) {
								newElementTexture[noe + vertexInd][starIndex] = new PdVector(geom.getDimOfTextures());
							}
						} else {
							newElementTexture[noe + vertexInd] = new PdVector[2 * starSize];
							for (starIndex = 0; starIndex < 2 * starSize; starIndex++) {
								newElementTexture[noe + vertexInd][starIndex] = new PdVector(geom.getDimOfTextures());
							}
						}
					}

					/*
					 * compute global indices of vertices:
					 * starElement refers to elements, starLocalInd refers to
					 * index of central vertex in the element
					 */
					PiVector starElement = vertexStar.getElement();
					PiVector starLocalInd = vertexStar.getVertexLocInd();

					// From here starSize counts the star's elements instead of its link vertices;
					// for an open star these differ by one.
					starSize = starElement.getSize();

					for (starIndex = 0; starIndex < starSize; starIndex++) {
						starElSize = geomElement[starElement.m_data[starIndex]].getSize();
						// If the link vertex is the element's next corner, the star runs with the
						// element's corner order and the corner's slot 2L and the slot before it
						// are taken in that order; otherwise in reverse, keeping the face's
						// orientation consistent.
						if (link.m_data[starIndex] == geomElement[starElement.m_data[starIndex]]
								.m_data[(starLocalInd.m_data[starIndex] + 1) % starElSize]) {
							// index emerges from ( localVertex[first]+1 ) % es
							newElement[noe + vertexInd].m_data[starIndex * 2] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2))];
							newElement[noe + vertexInd].m_data[starIndex * 2 + 1] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2
									+ 2 * starElSize - 1) % (2 * starElSize))];
						} else {
							// emerges from ( localVertexIndex ) % es
							newElement[noe + vertexInd].m_data[starIndex * 2 + 1] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2))];
							newElement[noe + vertexInd].m_data[starIndex * 2] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2
									+ 2 * starElSize - 1) % (2 * starElSize))];
						}
					}

					// consider case of vertex on the boundary

					if (!vertexStar.isClosed()) {

						// look at this vertex only if it is on the
						// boundary,
						// i.e. if the vertexStar is not closed
						// close this vertexstar in a natural way
						// but only on the outer end of the vertexStar

						//compute new vertex which is stored at position <nextVertexIndex>
						newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor * 0.5,
								geomVertex[link.m_data[starSize]], edgeFactor2 * faceFactor2 + faceFactor * 0.5,
								geomVertex[vertexInd]);
						// set first last element index
						newElement[noe + vertexInd].m_data[2 * starSize] = nextVertexIndex;

						// compute corresponding texture
						if (bHasVertexTexture) {
							// Open star: the face is closed by a vertex on each outer boundary
							// edge, weighted e(1-f)+f/2 toward the link vertex and (1-e)(1-f)+f/2
							// toward the centre vertex, which sum to one; texture and vectors use
							// the same weights.
							newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor
									* 0.5, geom.getVertexTexture(link.m_data[starSize]), edgeFactor2 * faceFactor2
									+ faceFactor * 0.5, geom.getVertexTexture(vertexInd));
						}
						// compute corresponding vectors
						for (int i = 0; i < numvf; i++) {
							if (newVectorField[i].getBasedOn() == 0) {
								newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor * faceFactor2
										+ faceFactor * 0.5, geom.getVectorField(i).getVector(link.m_data[starSize]),
										edgeFactor2 * faceFactor2 + faceFactor * 0.5, geom.getVectorField(i).getVector(vertexInd)));
							}
						}

						nextVertexIndex++;

						// A kept vertex sits between the two closing vertices as a copy of the
						// original.
						if (keepVertex[vertexInd]) {
							// keep central vertex
							newVertex[nextVertexIndex] = PdVector.copyNew(geomVertex[vertexInd]);
							// set position of new (kept) vertex in element
							newElement[noe + vertexInd].m_data[2 * starSize + 1] = nextVertexIndex;
							// kept vertex colour is set here
							if (bHasVertexColors) {
								newVertexColor[nextVertexIndex] = geom.getVertexColor(vertexInd);
							}
							// compute corresponding texture
							if (bHasVertexTexture) {
								newVertexTexture[nextVertexIndex] = PdVector.copyNew(geom.getVertexTexture(vertexInd));
							}
							// copy vertex in vectorfields
							for (int i = 0; i < numvf; i++) {
								if (newVectorField[i].getBasedOn() == 0) {
									newVectorField[i].setVector(nextVertexIndex, geom.getVectorField(i).getVector(
											vertexInd));
								}
							}

							nextVertexIndex++;

							// compute new vertex
							newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor * 0.5,
									geomVertex[link.m_data[0]], edgeFactor2 * faceFactor2 + faceFactor * 0.5,
									geomVertex[vertexInd]);
							//set position of new vertex in element
							newElement[noe + vertexInd].m_data[2 * starSize + 2] = nextVertexIndex;
							// compute corresponding texture
							if (bHasVertexTexture) {
								newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2
										+ faceFactor * 0.5, geom.getVertexTexture(link.m_data[0]), edgeFactor2
										* faceFactor2 + faceFactor * 0.5, geom.getVertexTexture(vertexInd));
							}
							// compute corresponding vertex in vectorfields
							for (int i = 0; i < numvf; i++) {
								if (newVectorField[i].getBasedOn() == 0) {
									newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor
											* faceFactor2 + faceFactor * 0.5,
											geom.getVectorField(i).getVector(link.m_data[0]), edgeFactor2
													* faceFactor2 + faceFactor * 0.5, geom.getVectorField(i).getVector(
													vertexInd)));
								}
							}

							nextVertexIndex++;

						} else {
							// compute new vertex
							newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor * 0.5,
									geomVertex[link.m_data[0]], edgeFactor2 * faceFactor2 + faceFactor * 0.5,
									geomVertex[vertexInd]);
							//set position of new vertex in element
							newElement[noe + vertexInd].m_data[2 * starSize + 1] = nextVertexIndex;
							// compute corresponding texture
							if (bHasVertexTexture) {
								newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2
										+ faceFactor * 0.5, geom.getVertexTexture(link.m_data[0]), edgeFactor2
										* faceFactor2 + faceFactor * 0.5, geom.getVertexTexture(vertexInd));
							}
							// compute corresponding vectors
							for (int i = 0; i < numvf; i++) {
								if (newVectorField[i].getBasedOn() == 0) {
									newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor
											* faceFactor2 + faceFactor * 0.5,
											geom.getVectorField(i).getVector(link.m_data[0]), edgeFactor2
													* faceFactor2 + faceFactor * 0.5, geom.getVectorField(i).getVector(
													vertexInd)));
								}
							}

							nextVertexIndex++;

						}
					}

					// compute the color of the new face as mean value
					// of original face colors
					if (bHasElementColors) {
						// mean value
						int red = 0;
						int green = 0;
						int blue = 0;
						for (starIndex = 0; starIndex < starSize; starIndex++) {
							Color elColor = geom.getElementColor(starElement.m_data[starIndex]);
							red += elColor.getRed();
							green += elColor.getGreen();
							blue += elColor.getBlue();
						}
						// Integer average of the star's element colors.
						newElementColor[noe + vertexInd] = new Color(red / starSize, green / starSize, blue / starSize);
					}
					if (bHasElementBackColors) {
						// mean value
						int red = 0;
						int green = 0;
						int blue = 0;
						for (starIndex = 0; starIndex < starSize; starIndex++) {
							Color elColor = geom.getElementBackColor(starElement.m_data[starIndex]);
							red += elColor.getRed();
							green += elColor.getGreen();
							blue += elColor.getBlue();
						}
						newElementBackColor[noe + vertexInd] = new Color(red / starSize, green / starSize, blue / starSize);
					}
					// compute the corresponding vectors as mean values
					// of original vectors in element vector fields
					for (int i = 0; i < numvf; i++) {
						// Element-based vectors of the vertex face are the average over the star's
						// elements.
						if (newVectorField[i].getBasedOn() == 1) {
							newVectorField[i].setVector(noe + vertexInd, PdVector.copyNew(geom.getVectorField(i)
									.getVector(starElement.m_data[0])));
							for (starIndex = 1; starIndex < starSize; starIndex++) {
								newVectorField[i].getVector(noe + vertexInd).add(
										geom.getVectorField(i).getVector(starElement.m_data[starIndex]));
							}
							newVectorField[i].getVector(noe + vertexInd).multScalar(1.0 / (starSize));
						}
					}
					vertexIsProcessed[vertexInd] = true;
				}
			}
		} // vertex Loop & create vertex Stars done.

		// now create a quad for each edge, counted at the smaller element index
		int li2 = 0;
		int es2 = 0; // test for consistent orientation, temporary variables
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();
			for (localInd = 0; localInd < elSize; localInd++) {
				// Neighbour L-1 lies across the edge from corner L to corner L+1; the quad is made
				// from the element with the larger or equal index, or when the edge is a boundary.
				if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] <= elInd) {
					// create a new quad
					newElement[nextElementIndex] = new PiVector(4);
					// find the new vertex in the face of the next vertex
					vertexInd = geomElement[elInd].m_data[((localInd + 1) % elSize)];
					// In the far vertex's face, find this element's corner near it and step to the
					// neighbouring face corner that is not this element's next corner; that corner
					// belongs to the element across the edge.
					li2 = newElement[noe + vertexInd].getIndexOf(newElement[elInd].m_data[2 * localInd + 1]);
					es2 = newElement[noe + vertexInd].getSize();
					if (newElement[noe + vertexInd].m_data[(li2 + 1) % es2] == newElement[elInd].m_data[(2 * localInd + 2) % (2 * elSize)]) {
						newElement[nextElementIndex].m_data[0] = newElement[noe + vertexInd].m_data[(li2 + es2 - 1) % es2];
					} else {
						newElement[nextElementIndex].m_data[0] = newElement[noe + vertexInd].m_data[(li2 + 1) % es2];
					}
					// The quad lists the far vertex's corner, this element's two edge points in
					// reverse order and the corner found in the near vertex's face, so it runs
					// against this element along the shared edge.
					newElement[nextElementIndex].m_data[1] = newElement[elInd].m_data[2 * localInd + 1];
					newElement[nextElementIndex].m_data[2] = newElement[elInd].m_data[2 * localInd];
					// find the new vertex in the face of the current vertex
					vertexInd = geomElement[elInd].m_data[localInd];
					li2 = newElement[noe + vertexInd].getIndexOf(newElement[elInd].m_data[2 * localInd]);
					es2 = newElement[noe + vertexInd].getSize();
					if (newElement[noe + vertexInd].m_data[(li2 + 1) % es2] == newElement[elInd]
							.m_data[(2 * localInd + 2 * elSize - 1) % (2 * elSize)]) {
						newElement[nextElementIndex].m_data[3] = newElement[noe + vertexInd].m_data[(li2 + es2 - 1)
								% es2];
					} else {
						newElement[nextElementIndex].m_data[3] = newElement[noe + vertexInd].m_data[(li2 + 1) % es2];
					}

					if (bHasElementColors) {
						// Boundary quads copy the element's color; interior ones take the mean of
						// both sides.
						if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] == -1) {
							// boundary
							newElementColor[nextElementIndex] = geom.getElementColor(elInd);
						} else {
							newElementColor[nextElementIndex] = PdColor.blend(0.5, geom.getElementColor(elInd), 0.5,
									geom.getElementColor(geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize]));
						}
					}
					if (bHasElementBackColors) {
						if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] == -1) {
							newElementBackColor[nextElementIndex] = geom.getElementBackColor(elInd);
						} else {
							newElementBackColor[nextElementIndex] = PdColor.blend(0.5, geom
									.getElementBackColor(elInd), 0.5, geom.getElementBackColor(geomNeighbour[elInd].m_data[(localInd + elSize - 1)
									% elSize]));
						}
					}
					for (int i = 0; i < numvf; i++) {
						if (newVectorField[i].getBasedOn() == 1) {
							if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] == -1) {
								// boundary
								newVectorField[i].setVector(nextElementIndex, PdVector.copyNew(geom.getVectorField(i)
										.getVector(elInd)));
							} else {
								// interior
								newVectorField[i].setVector(nextElementIndex, PdVector.blendNew(0.5, geom
										.getVectorField(i).getVector(elInd), 0.5, geom.getVectorField(i).getVector(
										geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize])));
							}
						}
					}
					// Quads get zeroed textures of the texture dimension.
					if (bHasElementTexture) {
						newElementTexture[nextElementIndex] = new PdVector[4];
						for (int i = 0; i < 4; i++) {
							newElementTexture[nextElementIndex][i] = new PdVector(geom.getDimOfTextures());
						}
					}

					nextElementIndex++;
				}
			}
		} // search for new elements

		// write back created data into geometry:

		// set vertices
		geom.setNumVertices(newNumVertices);
		// Vertices and elements are written back before neighbours are made.
		geom.setVertices(newVertex);
		// set elements
		geom.setNumElements(newNumElements);
		geom.setElements(newElement);
		// make neighbours
		geom.makeNeighbour();

		// write back vertex color
		if (bHasVertexColors) {
			geom.setVertexColors(newVertexColor);
		}
		// write back vertex textures
		if (bHasVertexTexture) {
			geom.setVertexTextures(newVertexTexture);
		}
		// write back element colors
		if (bHasElementColors) {
			geom.setElementColors(newElementColor);
		}
		if (bHasElementBackColors) {
			geom.setElementBackColors(newElementBackColor);
		}
		if (bHasElementTexture) {
			geom.setElementTextures(newElementTexture);
		}
		// remove boundary information
		if (geom.getBoundaries() != null) {
			// Boundaries are not rebuilt here and are removed.
			geom.removeBoundaries();
		}
		// clear vectorfield
		geom.removeAllVectorFields();
		// set vector fields
		for (int i = 0; i < numvf; i++) {
			// Old vector fields are removed and the rebuilt ones attached to this geometry.
			newVectorField[i].setGeometry(geom);
			geom.addVectorField(newVectorField[i]);
		}
		
		// recompute element/vertex normals
		geom.makeVertexNormals();
		geom.makeElementNormals();
	} // end rhombitruncate

	/**
	* Applies a one-level punch operation to the given element set.
	* For each element new vertices are blended between the old vertices
	* and the element center using the given factor, and each element is
	* replaced by a ring of quads, one quad per element edge.
	* Vertex colors, textures, element colors and vector fields are carried over.
	* @param geom jv.geom.PgElementSet
	* @param factor weight of the old vertices in the new vertices
	*/
	public static void punch(PgElementSet geom, double factor) {
		// Centre weight for inner points; an inner point is factor*corner + (1-factor)*centre.
		double factor2 = 1.0 - factor;
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		
		// compute new arrays
		// generate index set for new vertices and elements
		int newNumElements = 0;
		// Each corner adds one inner vertex after the old ones and each element edge becomes one
		// quad; e.g. a single triangle gives 6 vertices and 3 quads.
		int newNumVertices = nov;
		// Old elements are copied because the element list is replaced before element colors are
		// copied.
		PiVector[] elements = new PiVector[noe];
		for (int i=0; i<noe; i++) {
			elements[i] = PiVector.copyNew(geom.getElement(i));
		}
		PdVector[] vertices = geom.getVertices();
		for (int i=0; i<noe; i++) {
			newNumElements += elements[i].getSize();  
		}
		newNumVertices += newNumElements;
				
		// -----------------------------
		// elements as array of indices
		PiVector newElements[] = new PiVector[newNumElements];
		// new indices ordered according to old element index
		int nextVertexInd = nov;
		int nextElementInd = 0;

		// compute new vectors of the vector fields
		int numVF = geom.getNumVectorFields();
		PdVector[][] vectors = new PdVector[numVF][];
		for (int i=0; i<numVF; i++) {
			PgVectorField oldVF = geom.getVectorField(i);
			PdVector[] oldVectors = oldVF.getVectors();
			// based on elements
			if (oldVF.getBasedOn() == 1) {
				// Element-based vectors are repeated once per quad made from that element.
				nextElementInd = 0;
				vectors[i] = new PdVector[newNumElements];
				for (int j=0; j<noe; j++) {
					int elSize = elements[j].getSize();
					for (int k=0; k<elSize; k++) {
						vectors[i][nextElementInd] = PdVector.copyNew(oldVectors[j]);
						nextElementInd++;
					}
				}
			} else {
				// Vertex-based vectors: the old ones are copied and the inner ones blended toward
				// the element's vector centre with the position weights.
				PdVector centerVector = new PdVector(oldVF.getDimOfVectors());
		
				nextVertexInd = nov;
				vectors[i] = new PdVector[newNumVertices];
				for (int j=0; j<nov; j++) { // copy old vertices
					vectors[i][j] = PdVector.copyNew(oldVF.getVector(j));
				}
				for (int j=0; j<noe; j++) {
					// new vector = old vector * factor + center * (1-factor)
					PgGeometry.getCenterOfElement(centerVector, oldVectors, elements[j].m_data);
					int elSize = elements[j].getSize();
					for (int k=0; k<elSize; k++) {
						vectors[i][nextVertexInd+k] = PdVector.blendNew(factor, oldVectors[elements[j].m_data[k]], factor2, centerVector);
					}
					nextVertexInd += elSize;
				}
			}
		}
		geom.setNumVertices(newNumVertices);
		PdVector elementCenter = new PdVector(geom.getDimOfVertices());
		nextVertexInd = nov;
		nextElementInd = 0;
		for (int i=0; i<noe; i++) {
			// vertex f(i) = vi * fact + wi * (1-fact) 
			PgGeometry.getCenterOfElement(elementCenter, vertices, elements[i].m_data);
			int elSize = elements[i].getSize();
			for (int j=0; j<elSize; j++) {
				// Inner vertex j of an element gets the running index plus j; the quad of edge j
				// runs old corner j, old corner j+1, inner corner j+1, inner corner j, keeping the
				// element's orientation while the centre stays open.
				geom.setVertex(nextVertexInd + j, 
							  PdVector.blendNew(factor, vertices[elements[i].m_data[j]], 
												factor2, elementCenter));
				// new element: index0: vi, index1: vj0, index2: nvj0, index3: nvi
				newElements[nextElementInd] = new PiVector(elements[i].m_data[j],
											elements[i].m_data[(j+1)%elSize],
											nextVertexInd+(j+1)%elSize,
											nextVertexInd+j);
				nextElementInd++;
			}
			nextVertexInd += elSize;
		}
		if (geom.hasVertexColors()) {
			// compute the vertex colors
			nextVertexInd = nov;
			for (int i=0; i<noe; i++) {
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					// Inner vertices copy the color of their old corner.
					geom.setVertexColor(nextVertexInd, geom.getVertexColor(elements[i].m_data[j]));
					nextVertexInd++;
				}
			}
		}
		if (geom.hasVertexTextures()) {
			// compute the vertex texture
			double fact, fact2;
			// For factor above 1 the texture weight becomes 1/factor, e.g. 2 gives 0.5, so texture
			// points stay between corner and centre; otherwise textures use the position weights.
			if (factor > 1.0) {
				fact  = 1.0/factor;
				fact2 = 1.0 - fact;
			} else {
				fact  = factor;
				fact2 = factor2;
			}
			PdVector[] textures = geom.getVertexTextures();	
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			nextVertexInd = nov;
			for (int i=0; i<noe; i++) {
				// vertex f(i) = vi * fact + wi * (1-fact) 
				PgGeometry.getCenterOfElement(textureCenter, textures, elements[i].m_data);
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					textures[nextVertexInd+j] = PdVector.blendNew(fact, textures[elements[i].m_data[j]], 
																  fact2, textureCenter);
				}
				nextVertexInd += elSize;
			}
		}
		nextElementInd = 0;
		if (geom.hasElementTextures()) {
			// compute the element texture
			double fact, fact2;
			if (factor > 1.0) {
				fact  = 1.0/factor;
				fact2 = 1.0 - fact;
			} else {
				fact  = factor;
				fact2 = factor2;
			}
			PdVector[][] textures = geom.getElementTextures();
			PdVector[][] newTextures = new PdVector[newNumElements][];
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			for (int i=0; i<noe; i++) {
				textureCenter.copy(textures[i][0]);
				int len = elements[i].getSize();
				for (int j=1; j<len; j++) {
					textureCenter.add(textures[i][j]);
				}
				textureCenter.multScalar(1./len);
				for (int j=0; j<len; j++) {
					newTextures[nextElementInd] = new PdVector[4];
					// With factor above 1 the blended texture points come first in the quad's
					// texture list, otherwise the copied corner textures do.
					if (factor > 1.0) {
						newTextures[nextElementInd][0] = PdVector.blendNew(fact, textures[i][j], fact2, textureCenter);
						newTextures[nextElementInd][1] = PdVector.blendNew(fact, textures[i][(j+1)%len], fact2, textureCenter);
						newTextures[nextElementInd][2] = PdVector.copyNew(textures[i][(j+1)%len]);
						newTextures[nextElementInd][3] = PdVector.copyNew(textures[i][j]);
					} else {
						newTextures[nextElementInd][0] = PdVector.copyNew(textures[i][j]);
						newTextures[nextElementInd][1] = PdVector.copyNew(textures[i][(j+1)%len]);
						newTextures[nextElementInd][2] = PdVector.blendNew(fact, textures[i][(j+1)%len], fact2, textureCenter);
						newTextures[nextElementInd][3] = PdVector.blendNew(fact, textures[i][j], fact2, textureCenter);
					}
					nextElementInd++;
				}
			}
			// All new elements are quads.
			geom.setDimOfElements(4);
			geom.setNumElements(newNumElements);
			geom.setElements(newElements);
			geom.setElementTextures(newTextures);
		} else {
			geom.setDimOfElements(4);
			geom.setNumElements(newNumElements);
			geom.setElements(newElements);
		}
		for (int i=0; i<numVF; i++) {
			PgVectorField vf = geom.getVectorField(i);
			if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNumElements);
			} else {
				vf.setNumVectors(newNumVertices);
			}
			vf.setVectors(vectors[i]);
		}
		// Backward fill as in stellate: the quads of element i start at index i or later, so
		// reading old colors from the top down finds each before it is overwritten.
		if (geom.hasElementColors()) {
			// compute the element colors
			int previousElement = newNumElements-1;
			for (int i=noe-1; i>=0; i--) {
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					geom.setElementColor(previousElement, geom.getElementColor(i));
					previousElement--;
				}
			}
		}
		if (geom.hasElementBackColors()) {
			// compute the element back colors
			int previousElement = newNumElements-1;
			for (int i=noe-1; i>=0; i--) {
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					geom.setElementBackColor(previousElement, geom.getElementBackColor(i));
					previousElement--;
				}
			}
		}

		// make neighbour set
		geom.makeNeighbour();
		
		// recompute normals
		geom.makeElementNormals();
		geom.makeVertexNormals();
		
		// make new element indices for boundary
		if (!geom.hasBoundary())
			return;
		// Boundaries stay only if each can find its elements in the new mesh; one failure removes
		// them all.
		PgBndPolygon[] bndList = geom.getBoundaries();
		for (int i=0; i<bndList.length; i++) {
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				return;
			}
		}
	}

	/**
	* Applies one dual operation transforming element ordering 
	* to vertex ordering and vice versa.
	* @param geom jv.geom.PgElementSet
	*/
	public static void dual(PgElementSet geom) {

		// cleanup the geom
		geom.removeUnusedVertices();
		// Preparation before the vertex stars are taken; the later boundary handling relies on it,
		// as its own comment notes.
		PuCleanMesh.removeDegenerateElements(geom);
		PwCleanMesh.splitNonManifoldVertices(geom);
		
		// get old element info
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PiVector[] neighbour = geom.getNeighbours();

		// tell parents of new vertices
		Vector newVertexParent = new Vector();
		// Parent lists of new vertices: entry i holds the corners of old element i, whose average
		// becomes new vertex i; appended entries hold (a, b, element) for a boundary edge or
		// (vertex, element) for a boundary corner.
		for (int i=0; i<noe; i++) {
			newVertexParent.addElement(new PiVector());
		}
		// New vertices start at one per old element; boundary vertices are counted on as they are
		// added.
		int newNumVertices = noe;

		// define new element list
		PiVector[] newElement    = new PiVector[nov];
		// New element v is the face of old vertex v, with its neighbours built alongside.
		PiVector[] newNeighbour  = new PiVector[nov];
		// flag to tell, which vertex star is already known
		// due to previous computation.
		boolean[] vertexStarComputed = new boolean[nov];
		for (int i=0; i<nov; i++) {
			vertexStarComputed[i] = false;
			// Tag 1 marks vertices that end an open boundary polygon.
			geom.clearTagVertex(i, 1);
		}

		// check if there are open boundaries and mark their
		// corresponding boundary vertices since these involve
		// special treatment to get a nice new mesh
		{
			if (geom.hasBoundary()) {
				PgBndPolygon[] bndList = geom.getBoundaries();
				int numBnd = geom.getNumBoundaries();
				for (int i=0; i<numBnd; i++) {
					int bndSize = bndList[i].getNumVertices();
					// A boundary whose last index differs from its first is open, and its two end
					// vertices get tag 1.
					if (bndList[i].getVertexInd().m_data[bndSize-1] !=
						bndList[i].getVertexInd().m_data[0]) {
						geom.setTagVertex
							(bndList[i].getVertexInd().m_data[bndSize-1],1);
						geom.setTagVertex
							(bndList[i].getVertexInd().m_data[0],1);
					}
				}
			}
		}

		// compute vertex star for all old vertices
		PgVertexStar vertexStar = new PgVertexStar();
		for (int i=0; i<noe; i++) {
			// determine new vertices
			PiVector el = element[i];
			int elSize = el.getSize();
			((PiVector)newVertexParent.elementAt(i)).setSize(elSize);
			((PiVector)newVertexParent.elementAt(i)).copy(el);
			
			// compute vertex stars
			for (int j=0; j<elSize; j++) {
				if (!vertexStarComputed[el.m_data[j]]) {
					vertexStar.makeVertexStar(geom, el.m_data[j], i);
					// An open star's face holds its elements plus a placeholder at each end; link
					// vertex v is stored as -1-v, e.g. vertex 4 as -5, so it cannot be mistaken
					// for a new vertex index. The neighbour across the edge joining the two
					// placeholders is -1.
					if (!vertexStar.isClosed()) {
						PiVector elInd = vertexStar.getElement();
						int newElLength = vertexStar.getSize()+2;
						newElement[el.m_data[j]] = new PiVector(newElLength);
						newNeighbour[el.m_data[j]] = new PiVector(newElLength);
						for (int k=0; k<newElLength-2; k++) {
							newElement[el.m_data[j]].m_data[k+1] = elInd.m_data[k];
						}
						PiVector link = vertexStar.getLink();
						newElement[el.m_data[j]].m_data[0] =
							-1 - link.m_data[0];
						newElement[el.m_data[j]].m_data[newElLength-1] =
							-1 - link.m_data[newElLength-2];
						newNeighbour[el.m_data[j]].m_data[newElLength-2] =
							-1;
					} else {
						// A closed star's face is the ring of its elements, since new vertex index
						// equals old element index.
						newElement[el.m_data[j]] = PiVector.copyNew(vertexStar.getElement());
						newNeighbour[el.m_data[j]] = new PiVector(newElement[el.m_data[j]].getSize());
					}
					vertexStarComputed[el.m_data[j]] = true;
				}
			}
			
			// check neighbours
			for (int j=0; j<elSize; j++) {
				// Neighbour j of element i lies across the edge from corner j+1 to corner j+2, so
				// the dual edge from new vertex i to new vertex neighInd lies in the faces of
				// those two corners, and each face's neighbour across it is the other corner.
				int neighInd = neighbour[i].m_data[j];
				// Handled once per interior edge, from the lower element index.
				if (neighInd > i) {
					// compute edge via direct neighbours
					PiVector newEl = newElement[el.m_data[(j+1)%elSize]];
					int newElSize = newEl.getSize();
					// Position k whose edge from k+1 to k+2 joins i and neighInd in either order.
					for (int k=0; k<newElSize; k++) {
						if ((newEl.m_data[(k+1) % newElSize] == i   && newEl.m_data[(k+2) % newElSize] == neighInd) ||
							(newEl.m_data[(k+2) % newElSize] == i   && newEl.m_data[(k+1) % newElSize] == neighInd)) {
							newNeighbour[el.m_data[(j+1)%elSize]].m_data[k] = el.m_data[(j+2)%elSize];
							break;
						}
					}
					// now set from other side
					newEl = newElement[el.m_data[(j+2)%elSize]];
					newElSize = newEl.getSize();
					for (int k=0; k<newElSize; k++) {
						if ((newEl.m_data[(k+1) % newElSize] == i   && newEl.m_data[(k+2) % newElSize] == neighInd) ||
							(newEl.m_data[(k+2) % newElSize] == i   && newEl.m_data[(k+1) % newElSize] == neighInd)) {
							newNeighbour[el.m_data[(j+2)%elSize]].m_data[k] = el.m_data[(j+1)%elSize];
							break;
						}
					}
				}
				// A boundary edge gets a new vertex at its midpoint, which replaces the
				// placeholder pointing to the other end in each endpoint's face, at the front or
				// at the back.
				if (neighInd == -1) {
					// boundary edge
					newVertexParent.addElement(new PiVector(el.m_data[(j+1)%elSize],
														    el.m_data[(j+2)%elSize],
														    i));
					PiVector newEl = newElement[el.m_data[(j+1)%elSize]];
					int newElSize = newEl.getSize();
					// Placeholder at the front: the edge leads to the star's first link vertex,
					// and neighbour entry L-1 lies across the edge from the last corner to the
					// first.
					if (newEl.m_data[0] == -1-el.m_data[(j+2)%elSize]) {
						newEl.m_data[0] = newNumVertices;
						newNeighbour[el.m_data[(j+1)%elSize]].m_data[newElSize-1]= 
							el.m_data[(j+2)%elSize];
					} else {
						newEl.m_data[newElSize-1] = newNumVertices;
						newNeighbour[el.m_data[(j+1)%elSize]].m_data[newElSize-3]= 
							el.m_data[(j+2)%elSize];
					}
					// now set from other side
					newEl = newElement[el.m_data[(j+2)%elSize]];
					newElSize = newEl.getSize();
					if (newEl.m_data[0] == -1-el.m_data[(j+1)%elSize]) {
						newEl.m_data[0] = newNumVertices;
						newNeighbour[el.m_data[(j+2)%elSize]].m_data[newElSize-1]= 
							el.m_data[(j+1)%elSize];
						} else {
						newEl.m_data[newElSize-1] = newNumVertices;
						newNeighbour[el.m_data[(j+2)%elSize]].m_data[newElSize-3]= 
							el.m_data[(j+1)%elSize];
					}
					newNumVertices++;
				}
			}
		}

		// Only faces of single-element stars (size 3 with neighbour 1 equal -1) and of tagged end
		// vertices get one more corner, a copy of the old vertex after the last midpoint.
		for (int i=0; i<nov; i++) {
			if ((newNeighbour[i].getSize() == 3 && newNeighbour[i].m_data[1] == -1) ||
				(geom.hasTagVertex(i, 1)) ){
				// open vertex star, create adjacent boundary edge
				// in the new mesh. It is assumed, that the vertex
				// is attached exactly to two boundary edges. It is
				// correct in handling all cases due to the previous
				// cleanup step. 
				int newElSize = newElement[i].getSize()+1;
				newElement[i].setSize(newElSize);
				newElement[i].m_data[newElSize-1] = newNumVertices;
				newNeighbour[i].setSize(newElSize);
				// The last neighbour entry moves one place up and the one before it becomes -1,
				// since the face gained a corner at its end.
				newNeighbour[i].m_data[newElSize-1] = newNeighbour[i].m_data[newElSize-2];
				newNeighbour[i].m_data[newElSize-2] = -1;
				
				// new boundary lies on an old face.
				// determine old face
				int nv0 = newElement[i].m_data[0];
				// The copy's parent is the old vertex shared by the parents of the face's first
				// and last corners, both boundary midpoints, together with the element recorded
				// for the first.
				int nv1 = newElement[i].m_data[newElSize-2];
				int v00 = ((PiVector)newVertexParent.elementAt(nv0)).m_data[0];
				int v01 = ((PiVector)newVertexParent.elementAt(nv0)).m_data[1];
				int v10 = ((PiVector)newVertexParent.elementAt(nv1)).m_data[0];
				int v11 = ((PiVector)newVertexParent.elementAt(nv1)).m_data[1];

				int vertexIndex;
				if (v00 == v10 || v00 == v11) {
					vertexIndex = v00;
				} else {
					vertexIndex = v01;
				}
				newVertexParent.addElement(new PiVector(vertexIndex,
										  ((PiVector)newVertexParent.elementAt(nv0)).m_data[2]));
				newNumVertices++;
			}
		}
		
		// compute positions of new vertices from their parents
		PdVector[] vertex = geom.getVertices();
		PdVector[] newVertex = new PdVector[newNumVertices];
		// New vertex i is the average of the corners of old element i.
		for (int i=0; i<noe; i++) {
			PiVector p = (PiVector)newVertexParent.elementAt(i);
			int numPV = p.getSize();
			newVertex[i] = PdVector.copyNew(vertex[p.m_data[0]]);
			for (int j=1; j<numPV; j++) {
				newVertex[i].add(vertex[p.m_data[j]]);
			}
			newVertex[i].multScalar(1.0/numPV);
		}
		for (int i=noe; i<newNumVertices; i++) {
			PiVector p = (PiVector)newVertexParent.elementAt(i);
			// Boundary midpoints, with three parents, lie halfway along their edge; corner copies,
			// with two, take the old position.
			if (p.getSize() == 3) {
				newVertex[i] = PdVector.blendNew(0.5, vertex[p.m_data[0]], 0.5, vertex[p.m_data[1]]);
			} else {
				newVertex[i] = PdVector.copyNew(vertex[p.m_data[0]]);
			}
		}
		
		// Compute element colors.
		boolean hasElementColors  = geom.hasVertexColors();
		// Attributes swap roles: old vertex colors become colors of the new elements, which stand
		// for old vertices, and old element colors become vertex colors.
		boolean showElementColors = geom.isShowingVertexColors();
		Color[] newElColor = null;
		if (hasElementColors) {
			newElColor = geom.getVertexColors();
		}
		// Compute vertex colors.
		boolean hasVertexColors  = geom.hasElementColors();
		boolean showVertexColors = geom.isShowingElementColors();
		Color[] newVertexColor = null;
		if (hasVertexColors) {
			newVertexColor = new Color[newNumVertices];
			for (int i=0; i<noe; i++) {
				// Vertex colors of element centres come from their element; appended vertices take
				// the color of the element in their parent list.
				newVertexColor[i] = geom.getElementColor(i);
			}
			for (int i=noe; i<newNumVertices; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				if (p.getSize() == 3) {
					newVertexColor[i] =  geom.getElementColor(p.m_data[2]);
				} else {
					newVertexColor[i] =  geom.getElementColor(p.m_data[1]);
				}
			}
		}
		// Compute element normals.
		boolean hasElementNormals  = geom.hasVertexNormals();
		// Normals swap the same way: old vertex normals serve the new elements, old element
		// normals the new vertices.
		boolean showElementNormals = geom.isShowingVertexNormals();
		PdVector[] newElNormal = null;
		if (hasElementNormals) {
			newElNormal = geom.getVertexNormals();
		}
		// Compute vertex normals.
		boolean hasVertexNormals  = geom.hasElementNormals();
		boolean showVertexNormals = geom.isShowingElementNormals();
		PdVector[] newVertexNormal = null;
		if (hasVertexNormals) {
			// One vector per new vertex, of the vertex dimension, to receive element normals.
			newVertexNormal = PdVector.realloc(null, newNumVertices, geom.getDimOfVertices());
			for (int i=0; i<noe; i++) {
				newVertexNormal[i].copyArray(geom.getElementNormal(i));
			}
			for (int i=noe; i<newNumVertices; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				if (p.getSize() == 3) {
					newVertexNormal[i].copyArray(geom.getElementNormal(p.m_data[2]));
				} else {
					newVertexNormal[i].copyArray(geom.getElementNormal(p.m_data[1]));
				}
			}
		}
		// Compute vertex textures.
		boolean hasVertexTexture  = geom.hasVertexTextures();
		// Vertex textures are averaged and interpolated like positions; element textures are not
		// carried over and are removed.
		boolean showVertexTexture = geom.isShowingVertexTexture();
		PdVector[] newVertexTexture = null;
		if (hasVertexTexture) {
			newVertexTexture = new PdVector[newNumVertices];
			PdVector[] tex = geom.getVertexTextures();
			for (int i=0; i<noe; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				int numPV = p.getSize();
				newVertexTexture[i] = PdVector.copyNew(tex[p.m_data[0]]);
				for (int j=1; j<numPV; j++) {
					newVertexTexture[i].add(tex[p.m_data[j]]);
				}
				newVertexTexture[i].multScalar(1.0/numPV);
			}
			for (int i=noe; i<newNumVertices; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				if (p.getSize() == 3) {
					newVertexTexture[i] = PdVector.blendNew(0.5, tex[p.m_data[0]], 0.5, tex[p.m_data[1]]);
				} else {
					newVertexTexture[i] = PdVector.copyNew(tex[p.m_data[0]]);
				}
			}
		}

		// Element textures are removed.
		if (geom.hasElementTextures()) {
			geom.setElementTextures(null);
		}
		geom.showElementTexture(false);

		// Interchange vector fields based on faces and vertices.
		int numVF = geom.getNumVectorFields();
		for (int i=0; i<numVF; i++) {
			PgVectorField vf = geom.getVectorField(i);
			// Element-based fields become vertex based: the first noe vectors already match new
			// vertices 0 to noe-1, and appended vertices copy their parent element's vector.
			// Vertex-based fields become element based, their nov vectors matching the nov new
			// elements.
			if (vf.getBasedOn() == 1) {
				vf.setBasedOn(0);
				vf.setNumVectors(newNumVertices);
				for (int j=noe; j<newNumVertices; j++) {
					PiVector p = (PiVector)newVertexParent.elementAt(j);
					if (p.getSize() == 3) {
						vf.setVector(j, PdVector.copyNew(vf.getVector(p.m_data[2])));
					} else {
						vf.setVector(j, PdVector.copyNew(vf.getVector(p.m_data[1])));
					}
				} 
			} else {
				vf.setBasedOn(1);
			}
		}

		// set data back into geometry
		geom.setNumVertices(newNumVertices);
		geom.setVertices(newVertex);
		geom.setNumElements(nov);
		geom.setElements(newElement);
		// Element sizes vary, so the uniform size is derived from the new elements.
		geom.assureDimOfElements();
		// Neighbours come from the dual construction instead of being recomputed.
		geom.setNeighbours(newNeighbour);
		// Set non-manifold tags to new boundary vertices.
		for (int i=noe; i<newNumVertices; i++) {
			PiVector p = (PiVector)newVertexParent.elementAt(i);
			// Corner copies get tag 1 while the boundary is rebuilt from the new mesh; the tags
			// are cleared afterwards.
			if (p.getSize() == 2) {
				geom.setTagVertex(i, 1);
			}	
		} 
		
		// rebuild boundaries
		if (geom.hasBoundary()) {
				PwBoundary.makeBoundary(geom);
		}

		// clear non-manifold flags again
		for (int i=0; i<newNumVertices; i++) {
			geom.clearTagVertex(i, 1);
		}

		// set new normals, colors and textures
		if (hasElementNormals) {
			geom.setElementNormals(newElNormal);
		} else {
			geom.setElementNormals(null); 
		}
		geom.showElementNormals(showElementNormals);
		if (hasVertexNormals) {
			geom.setVertexNormals(newVertexNormal);
		} else {
			geom.setVertexNormals(null); 
		}
		geom.showVertexNormals(showVertexNormals);
		if (hasElementColors) {
			geom.setElementColors(newElColor);
		} else {
			geom.setElementColors(null); 
		}
		geom.showElementColors(showElementColors);
		// Element back colors are removed and not regenerated
		geom.showElementBackColors(false);
		// Back colors have no counterpart in the dual and are removed.
		geom.setElementBackColors(null); 

		if (hasVertexColors) {
			geom.setVertexColors(newVertexColor);
		} else {
			geom.setVertexColors(null); 
		}
		geom.showVertexColors(showVertexColors);
		// Element texture has been removed before and will not be
		// regenerated
		if (hasVertexTexture) {
			geom.setVertexTextures(newVertexTexture);
			geom.showVertexTexture(showVertexTexture);
		}
	}

	/*
	 * Basic simplex element set modifications
	 */

	/** Extrudes object completely outside in direction of normal. */
	public static void extrude(PgElementSet geom, double factor) {
		// Outward extrusion only: the original layer moves along the normals and the copy stays in
		// place.
		extrude(geom, factor, false);
	}

	/** Extrudes object, symmetric about the original object if bExtrudeSymmetric is set. */
	public static void extrude(PgElementSet geom, double factor, boolean bExtrudeSymmetric) {
		// Side elements are quads, so the uniform element size survives only if it was 4.
		if (geom.getDimOfElements() != 4)
			geom.setDimOfElements(-1);
		int i, j, k, localInd, neighInd, elSize;
		PiVector el, neigh, newEl, newNigh;
		Vector newElement = new Vector();
		Vector newNeighbour = new Vector();
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		// Back copies of elements take indices noe to 2noe-1 and copies of vertices nov to 2nov-1;
		// side quads for boundary edges follow from 2noe.
		int newNoe = 2 * noe;
		int newNov = 2 * nov;
		// For each boundary vertex, the relative index of the first side quad touching it, or -1;
		// when the second one arrives both are linked.
		PiVector newElAtVertex = new PiVector(nov);
		PiVector neigh2, el2;
		newElAtVertex.setConstant(-1);
		// Vertex normals give the offset direction.
		if (!geom.hasVertexNormals())
			geom.makeVertexNormals();
		// build double set of vertices and add displaced vertices.
		geom.setNumVertices(newNov);
		for (i = 0; i < nov; i++) {
			// Symmetric: the copy goes to v - factor*n and the original to v + factor*n, so the
			// layers are 2*factor apart; otherwise the copy holds v and the original moves to v +
			// factor*n.
			if (bExtrudeSymmetric) {
				geom.setVertex(nov + i, PdVector.blendNew(1., geom.getVertex(i), -factor, geom.getVertexNormal(i)));
				geom.getVertex(i).blendBase(geom.getVertex(i), factor, geom.getVertexNormal(i));
			}
			else {
				geom.setVertex(nov + i, geom.getVertex(i));
				geom.setVertex(i, PdVector.blendNew(1., geom.getVertex(nov + i), factor, geom.getVertexNormal(i)));
			}
		}
		// add a side element for every boundary edge
		for (j = 0; j < noe; j++) {
			neigh = geom.getNeighbour(j);
			elSize = neigh.getSize();
			for (k = 0; k < elSize; k++) {
				// Boundary edge of element j from corner k+1 to corner k+2: its -1 neighbour
				// becomes the side quad's index, and the quad joins the edge to its copy in
				// reverse order.
				if (neigh.m_data[k] == -1) {
					neigh.m_data[k] = newNoe;
					el = geom.getElement(j);
					newElement.addElement(
						new PiVector(
							el.m_data[(k + 2) % elSize],
							el.m_data[(k + 1) % elSize],
							el.m_data[(k + 1) % elSize] + nov,
							el.m_data[(k + 2) % elSize] + nov));
					// Side quad neighbours: the side quad at vertex k+1, the back copy of j, the
					// side quad at vertex k+2, and j itself. A vertex not seen yet gives 2noe-1
					// here, which the next side quad at that vertex overwrites.
					newNeighbour.addElement(
						new PiVector(
							newElAtVertex.m_data[el.m_data[(k + 1) % elSize]] + 2 * noe,
							j + noe,
							newElAtVertex.m_data[el.m_data[(k + 2) % elSize]] + 2 * noe,
							j));
					// At each of the edge's two vertices, the first side quad records itself; the
					// second fixes the earlier quad's neighbour entry on the side where that
					// vertex sits, and the slot is reset.
					for (i = 1; i < 3; i++) {
						if (newElAtVertex.m_data[el.m_data[(k + i) % elSize]] == -1)
							newElAtVertex.m_data[el.m_data[(k + i) % elSize]] = newNoe - 2 * noe;
						else {
							neigh2 =
								(PiVector) newNeighbour.elementAt(newElAtVertex.m_data[el.m_data[(k + i) % elSize]]);
							el2 = (PiVector) newElement.elementAt(newElAtVertex.m_data[el.m_data[(k + i) % elSize]]);
							if (el2.m_data[0] == el.m_data[(k + i) % elSize])
								neigh2.m_data[2] = newNoe;
							else
								neigh2.m_data[0] = newNoe;
							newElAtVertex.m_data[el.m_data[(k + i) % elSize]] = -1;
						}
					}
					newNoe++;
				}
			}
		}
		// The element count now covers back copies and side quads.
		geom.setNumElements(newNoe);
		if (geom.hasVertexColors()) {
			for (j = 0; j < nov; j++)
				geom.setVertexColor(j + nov, geom.getVertexColor(j));
		}
		if (geom.hasVertexTextures()) {
			for (j = 0; j < nov; j++)
				geom.setVertexTexture(j + nov, PdVector.copyNew(geom.getVertexTexture(j)));
		}

		// double elements and neighbours, flip and shift element, modify neighbour
		PiVector[] neighbour = geom.getNeighbours();
		PiVector el1, neigh1;
		// Back copies reverse the corner order so they face the other way. Old neighbour m, across
		// corner m+1 to m+2, lands at index (n-m-4) mod n in the reversed element, e.g. 2 for m=0
		// in a triangle; neighbours below noe move to back copies, side quad indices stay since
		// side quads join both layers.
		for (j = 0; j < noe; j++) {
			el1 = geom.getElement(j);
			neigh1 = geom.getNeighbour(j);
			elSize = el1.getSize();
			newEl = new PiVector(elSize);
			newNigh = new PiVector(elSize);
			for (i = 1; i <= elSize; i++) {
				newEl.m_data[elSize - i] = el1.m_data[i - 1] + nov;
				if (neigh1.m_data[i - 1] < noe)
					newNigh.m_data[(2 * elSize - i - 3) % elSize] = neigh1.m_data[i - 1] + noe;
				else
					newNigh.m_data[(2 * elSize - i - 3) % elSize] = neigh1.m_data[i - 1];
			}
			geom.setElement(j + noe, newEl);
			neighbour[j + noe] = newNigh;
		}
		for (j = 0; j < newNoe - 2 * noe; j++) {
			geom.setElement(j + 2 * noe, (PiVector) newElement.elementAt(j));
			neighbour[j + 2 * noe] = (PiVector) newNeighbour.elementAt(j);
		}
		// Back copies take their element's color; side quads take the color of element j, stored
		// in their neighbour slot 3.
		if (geom.hasElementColors()) {
			for (j = 0; j < noe; j++)
				geom.setElementColor(j + noe, geom.getElementColor(j));
			for (j = 0; j < newNoe - 2 * noe; j++)
				geom.setElementColor(j + 2 * noe, geom.getElementColor(neighbour[j + 2 * noe].m_data[3]));
		}
		if (geom.hasElementBackColors()) {
			for (j = 0; j < noe; j++)
				geom.setElementBackColor(j + noe, geom.getElementBackColor(j));
			for (j = 0; j < newNoe - 2 * noe; j++)
				geom.setElementBackColor(j + 2 * noe, geom.getElementBackColor(neighbour[j + 2 * noe].m_data[3]));
		}
		if (geom.hasElementTextures()) {
			PdVector[][] tex = geom.getElementTextures();
			PdVector[] newTex;
			for (j = 0; j < noe; j++) {
				elSize = geom.getElement(j).getSize();
				newTex = new PdVector[elSize];
				for (i = 1; i <= elSize; i++)
					newTex[elSize - i] = PdVector.copyNew(tex[j][i - 1]);
				geom.setElementTexture(j + noe, newTex);
			}
			for (j = 0; j < newNoe - 2 * noe; j++) {
				newTex = new PdVector[4];
				// A side quad's texture repeats the front element's textures at the edge's two
				// corners, found from the local index opposite the shared edge.
				localInd = geom.getOppVertexLocInd(j + 2 * noe, 3);
				neighInd = geom.getNeighbour(j + 2 * noe).m_data[3];
				elSize = geom.getElement(neighInd).getSize();
				newTex[0] = PdVector.copyNew(tex[neighInd][(localInd + 2) % elSize]);
				newTex[1] = PdVector.copyNew(tex[neighInd][(localInd + 1) % elSize]);
				newTex[2] = PdVector.copyNew(tex[neighInd][(localInd + 1) % elSize]);
				newTex[3] = PdVector.copyNew(tex[neighInd][(localInd + 2) % elSize]);
				geom.setElementTexture(j + 2 * noe, newTex);
			}
		}
		int numVF = geom.getNumVectorFields();
		PgVectorField vf;
		for (i = 0; i < numVF; i++) {
			vf = geom.getVectorField(i);
			// 0: vertex based, 1: element based
			if (vf.getBasedOn() == 0) {
				// Vertex vectors are copied to the duplicate layer; element vectors go to the back
				// copies and, for side quads, come from the front element.
				vf.setNumVectors(2 * nov);
				for (j = 0; j < nov; j++)
					vf.setVector(j + nov, PdVector.copyNew(vf.getVector(j)));
			}
			else if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNoe);
				for (j = 0; j < noe; j++)
					vf.setVector(j + noe, PdVector.copyNew(vf.getVector(j)));
				for (j = 0; j < newNoe - 2 * noe; j++)
					vf.setVector(j + 2 * noe, PdVector.copyNew(vf.getVector(geom.getNeighbour(j + 2 * noe).m_data[3])));
			}
		}
		// Normals are recomputed for the new elements; the vertex normals used for the offset were
		// read before.
		geom.makeVertexNormals();
		geom.makeElementNormals();
	}
} // PwModel
