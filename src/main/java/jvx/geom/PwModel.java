package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwModel extends PjWorkshop {

	public static final int SHRINK = 0;
	public static final int TRUNCATE = 1;
	public static final int STELLATE = 2;
	public static final int TRUNCATEFILL  = 3;
	public static final int PUNCH = 4;
	public static final int EXTRUDE = 5;
	public static final int EXTRUDE_SYMMETRIC = 6;
	public static final int RHOMBIFICATE = 7;

	protected PgElementSet m_elementSet;
	protected PuDouble m_parameter;
	protected int m_modelingType;
	
	// store parameters
	protected double m_parameterTrunc;
	protected double m_parameterShrink;
	protected double m_parameterStellate;
	protected double m_parameterPunch;
	protected double m_parameterExtrude;
	protected double m_parameterExtrudeSymm;
	protected double m_parameterRhombificate;
	
	// store slider bounds
	protected double m_truncParamLowerBound;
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
	
	private boolean m_bApplyModeling = true;
	
	private static final boolean m_bExtrudePlanar = false;
	
	/** 
	 * PwModel constructor.
	 */	
	public PwModel(PgElementSet geom){
		this();
		setGeometry(geom);
		reset();
	}
	
	/**
	 * PwModel constructor.
	 */	
	public PwModel() {
		super(PsConfig.getMessage(51068));
		m_parameter = new PuDouble(PsConfig.getMessage(54120), this);
		Class thisClass = this.getClass();
		try {
			// init runs only when the exact class is PwModel, so a subclass must call init itself.
			if (thisClass == Class.forName("jvx.geom.PwModel"))
				init();
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	public void init() {
		// Starts in SHRINK with the slider on the shrink bounds, so the first setModelingType
		// stores matching bounds.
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
		m_parameter.setDefBounds(m_shrinkParamLowerBound, m_shrinkParamUpperBound, 0.01, 0.05);
		m_parameter.setDefValue(m_parameterShrink);
		m_parameter.init();
	}
	
	/** 
	 * Reset workshop.
	 */
	public void reset(){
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
		if (event == m_elementSet){
			// Ignores the update this workshop sent itself for the element set, which would
			// otherwise recompute endlessly.
			if (isUpdateSender())
				return true;
			setGeometry(m_elementSet);
			compute();
			update(null);
			return true;
		}
		else if (event == m_parameter) {
			m_elementSet.copy(m_geomSave);
			// The slider value is stored only for the current type; the other types keep their own
			// last values.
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
		return super.update(event);
	}


	/**
	 * Body for calculating modelled polygonal mesh.
	 */
	public boolean compute() {
		if (m_elementSet == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// Each run starts again from the saved geometry, so repeated updates do not stack
		// modelings.
		m_elementSet.copy(m_geomSave);

		// When modeling is disabled the result is just the saved geometry.
		if (!m_bApplyModeling) {
			return true;
		}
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
			// m_bExtrudePlanar is a constant false, so plain extrude always passes false while the
			// symmetric variant passes true.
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
		super.setGeometry(geom);
		m_elementSet = (PgElementSet) geom;
	}

	/**
	 * Define element set.
	 */
	public void setElementSet(PgElementSet geom) {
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
		// The bounds of the old type are read back from the slider first, so user changes to the
		// slider range survive switching types; m_modelingType is therefore assigned last.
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

		// Truncate and truncate-fill share one parameter and one pair of bounds.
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
		int nextVertexIndex   = geom.getNumVertices();
		PdVector centerPoint  = new PdVector(geom.getDimOfVertices());
		double   factor2  = 1.0 - factor;
		int vertInd;
		int elSize;
		// Per vertex, the number of element corners that refer to it.
		PiVector vertexElements = new PiVector(geom.getNumVertices());
		PiVector[] geomElements = geom.getElements();
		int numEl = geom.getNumElements();
		boolean hasVertexColors = geom.hasVertexColors();
		int numUnused = geom.getNumUnusedVertices();
		// Counts unused vertices plus one slot per element corner, which equals the old vertex
		// count plus one copy per extra incidence; new copies are numbered from the old vertex
		// count.
		int newNumVertices = numUnused;
		for (int i=0; i<numEl; i++){
			elSize = geomElements[i].getSize();
			for (int j=0; j<elSize; j++){
				newNumVertices++;
				vertexElements.m_data[geomElements[i].m_data[j]]++;
			}
		}
		geom.setNumVertices(newNumVertices);
		
		// Deal with element textures
		if (geom.hasElementTextures()) {
			double fact, fact2;
			// Above 1 the textures are not extrapolated; they are kept unchanged.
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
			for (int i=0; i<numEl; i++) {
				// Needs at least one corner per element; an empty element would fail here.
				textureCenter.copy(textures[i][0]);
				int len = geomElements[i].getSize();
				for (int j=1; j<len; j++) {
					textureCenter.add(textures[i][j]);
				}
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
			PdVector[] textures = geom.getVertexTextures();
			PdVector[] newTextures = new PdVector[newNumVertices];
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			int nextVertexIndex2 = nextVertexIndex;
			// Works on a copy of the incidence counts and visits elements in the same order as the
			// final vertex loop, so new texture slots match the new vertex indices; the vertex
			// loop must run last because it consumes vertexElements and rewrites the element
			// indices.
			PiVector ve = PiVector.copyNew(vertexElements);
			for (int i=0; i<numEl; i++) {
				PgGeometry.getCenterOfElement(textureCenter, textures, geomElements[i].m_data);
				int len = geomElements[i].getSize();
				for (int j=0; j<len; j++) {
					vertInd = geomElements[i].m_data[j];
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
			// Fields based on vertices need one vector per new copy as well; other fields are left
			// as they are.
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
		
		for (int i=0; i<numEl; i++){
			PgGeometry.getCenterOfElement(centerPoint, geom.getVertices(), geomElements[i].m_data);
			int len = geomElements[i].getSize();
			for (int j=0; j<len; j++){
				vertInd = geomElements[i].m_data[j];
				// A vertex shared by k elements gets k-1 fresh copies, and only the last element
				// visiting it keeps the original index. Example: two triangles sharing an edge
				// with 4 vertices give 6 corners, so 6 vertices, and the two shared vertices each
				// get one copy at index 4 or 5.
				if (vertexElements.m_data[vertInd] > 1){
					vertexElements.m_data[vertInd]--;
					// Places the corner at factor*vertex + (1-factor)*center: factor 1 leaves the
					// element unchanged, factor 0 collapses it onto its center.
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
		if (geom.hasBoundary()) {
			// Shrunk elements no longer share vertices, so old boundary polygons no longer fit and
			// are dropped before neighbours are rebuilt.
			geom.removeBoundaries();
		}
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
		int newNumElements = 0;
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		int nextVertexIndex = geom.getNumVertices();
		int nextElementIndex = 0;
		// Deep copy of geometry elements for easy manipulation.
		PiVector[] geomElements = new PiVector[noe];
		for (int i=0; i<noe; i++){
			geomElements[i] = PiVector.copyNew(geom.getElement(i));
		}
		boolean bHasElementNormals = geom.hasElementNormals();
		// If element normals cannot be made, the new centers stay in the element plane and h has
		// no effect.
		if (!bHasElementNormals) {
			bHasElementNormals = geom.makeElementNormals();
		}
		// Taken before the elements are replaced, so entry i is still the normal of old element i.
		PdVector[] geomElementNormals = geom.getElementNormals();
		// One new vertex per element, at index nov+i; each n-gon becomes n triangles. Example: a
		// cube of 6 quads and 8 vertices becomes 14 vertices and 24 triangles.
		int newNumVertices = noe+nov;
		geom.setNumVertices(newNumVertices);
		
		// Deal with vertex textures
		if (geom.hasVertexTextures()) {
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
			// Total of corner counts, which equals the number of new triangles.
			newNumElements += geomElements[i].m_data.length;
		}
		int numvf = geom.getNumVectorFields();
		PdVector[][] vectors = new PdVector[numvf][];
		for (int i=0; i<numvf; i++) {		
			PgVectorField vf = geom.getVectorField(i);
			if (vf.getBasedOn() == 1) {
				// Element-based vectors are saved before resizing, since the field is then sized
				// to the triangle count and refilled from this copy below.
				vectors[i] = PdVector.copyNew(vf.getVectors(), noe);
				vf.setNumVectors(newNumElements);
			} else {
				// Vertex-based fields get room for the new center vertices, which are filled with
				// corner averages below.
				vf.setNumVectors(newNumVertices);
			}
		}
		boolean hasVertexColors = geom.hasVertexColors();
		PiVector[] el = new PiVector[newNumElements];
		for (int i=0; i<noe; i++){
			// centerPoint is the stored vertex at the new index itself, not a copy, so filling it
			// in places the new vertex; this relies on setNumVertices having grown the vertex
			// array first.
			PdVector centerPoint = geom.getVertex(nextVertexIndex);
			PgGeometry.getCenterOfElement(centerPoint, geom.getVertices(), geomElements[i].m_data);
			if (bHasElementNormals) {
				centerPoint.blendBase(centerPoint, h, geomElementNormals[i]);
			}
			int len = geomElements[i].m_data.length;
			for (int j=0; j<len; j++){
				el[nextElementIndex] = new PiVector(3);
				el[nextElementIndex].m_data[0] = nextVertexIndex;
				el[nextElementIndex].m_data[1] = geomElements[i].m_data[j];
				// Triangle j is center, corner j, corner j+1, keeping the orientation of the
				// original element.
				el[nextElementIndex].m_data[2] = geomElements[i].m_data[(j+1)%len];
				nextElementIndex++;
			}
			if (hasVertexColors) {
				int r=0, g=0, b=0;
				for (int cornerIdx=0; cornerIdx<len; cornerIdx++) {
					r += geom.getVertexColor(geomElements[i].m_data[cornerIdx]).getRed();
					g += geom.getVertexColor(geomElements[i].m_data[cornerIdx]).getGreen();
					b += geom.getVertexColor(geomElements[i].m_data[cornerIdx]).getBlue();
				}
				// Integer division, so the averaged color is rounded down per channel.
				r /= len; g /= len; b /= len;
				geom.setVertexColor(nextVertexIndex, new Color(r,g,b));
			}
			// Deal with vectors based on vertices
			for (int j=0; j<numvf; j++) {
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
			PdVector[][] textures = geom.getElementTextures();
			PdVector[][] newTextures = new PdVector[newNumElements][];
			int nextElementIndex2 = 0;
			int texDim = geom.getDimOfTextures();
			for (int elemIdx=0; elemIdx<noe; elemIdx++) {
				// Compute center of texture coordinates.
				PdVector textureCenter = new PdVector(texDim);
				textureCenter.copy(textures[elemIdx][0]);
				// Uses the length of the texture array of the element, which must match its corner
				// count.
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
			// The element count and dimension are set before setElement, and element textures are
			// replaced only after that.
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
		if (geom.hasElementColors()) {
			// Colors are copied from the last element backwards because the color array now holds
			// the new triangles: triangle slot elIndex is never below source slot elemIdx, so
			// going backwards reads each old color before any write can overwrite it.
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
		geom.makeNeighbour();
		if (geom.hasBoundary()) {
			PgBndPolygon[] bnd = geom.getBoundaries();
			int numBnd = bnd.length;
			for (int elemIdx=0; elemIdx<numBnd; elemIdx++) {
				// If any boundary cannot be matched to the new elements, all boundaries are
				// removed.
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
}
