package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * This class provides a vector field, i.e. a set of vectors together with a
 * vertex-based or element-based geometry containing them. The dimension of
 * vectors may vary within one set of vectors.
 * <ul>
 * <li>Each vector may be colored individually.</li>
 * <li>The geometry to hold the vectors is an instance of PgPointSet to
 * reference the vectors vertex-based or it is of class PgElementSet to
 * reference the vectors element-based.</li>
 * </ul>
 */
public class PgVectorField extends PgGeometry {
	// ***** auxilliary data *****
	/**
	 * Base points refer to geometry which this vector field belongs to.
	 * 
	 * @see #setGeometry(PgPointSet)
	 */
	protected PgPointSet m_basePoints;

	/**
	 * Optional reference to the underlying surface, set if the given geometry
	 * is an element set.
	 * 
	 * @see #getGeometry()
	 * @see #setGeometry(PgPointSet)
	 */
	protected PgElementSet m_surface;

	// ***** internal data *****
	/**
	 * Indicates whether vector is attached to a vertex or element.
	 */
	public static final int VERTEX_BASED = 0;
	public static final int ELEMENT_BASED = 1;

	/**
	 * Indicates whether vector is attached to a vertex or element.
	 */
	protected int m_basedOn;

	/**
	 * Indicates the nubmer of vectors.
	 */
	protected int m_numVectors;

	/**
	 * Number of vectors for which storage is allocated.
	 */
	protected int m_maxNumVectors;

	/**
	 * Dimension of the vectors, or -1 if vectors have different dimensions.
	 */
	protected int m_dimOfVectors;

	/**
	 * Storage space of vectors.
	 */
	protected PdVector[] m_vector;

	/**
	 * Individual vector colors optional.
	 */
	protected Color[] m_vectorColor;

	/**
	 * Determines if vectors are drawn as arrows.
	 */
	protected boolean m_bShowVectorArrow;

	/**
	 * Determines if individual vector colors are shown.
	 */
	protected boolean m_bShowVectorColors;

	/**
	 * Global color for all vectors.
	 * @see PdColor
	 */
	protected PdColor m_globalVectorColor;

	/**
	 * Global length for all vectors.
	 */
	protected PuDouble m_globalVectorLength;

	/**
	 * Global size of arrows for all vectors.
	 */
	protected PuDouble m_globalVectorSize;

	/**
	 * Indicates whether individial vector colors are shown or not. If not all vectors
	 * are drawn with global color.
	 * 
	 * @see PdColor
	 */
	protected boolean m_bShowIndividualMaterial;

	/**
	 * Attached renderer index.
	 */
	protected int m_index;

	/**
	 * Class variable for PgVectorField class.
	 */
	static Class vectorFieldClass;

	// ***** constructors *****

	/**
	 * Constructor for empty vector field.
	 */
	public PgVectorField(int aVectorDim) {
		this(aVectorDim, VERTEX_BASED);
	}

	/**
	 * Constructor for empty vector field.
	 */
	public PgVectorField(int aVectorDim, int basedOn) {
		super(aVectorDim);
		setTag(4);

		m_dimOfVectors = aVectorDim;
		m_basedOn = basedOn;
		m_globalVectorColor = new PdColor(PsConfig.getMessage(24050), this);
		m_globalVectorLength = new PuDouble(PsConfig.getMessage(24049), this);
		m_globalVectorSize = new PuDouble(PsConfig.getMessage(24048), this);
		m_index = -1;

		// init() runs only when the object is exactly a PgVectorField. An overriding init() in a
		// subclass would otherwise run before the subclass constructor has set its own fields. The
		// class object is looked up once and cached in vectorFieldClass.
		Class thisClass = getClass();
		Class cachedClass = vectorFieldClass;
		if (cachedClass == null) {
			try {
				cachedClass = Class.forName("jv.geom.PgVectorField");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			vectorFieldClass = cachedClass;
		}
		if (thisClass == cachedClass)
			init();
	}

	// ***** methods *****

	/**
	 * Initialize member variables.
	 */
	public void init() {
		super.init();
		// The storage counter starts at -1 so that setMaxNumVectors(0) is not skipped by its
		// equality check and really allocates an empty array.
		m_numVectors = 0; // no vectors assigned
		m_maxNumVectors = -1; // no storage allocated
		setMaxNumVectors(0);
		m_bShowVectorArrow = false;
		m_bShowVectorColors = false;
		// Set to the opposite value first, so that showIndividualMaterial(false) passes its
		// equality check and really disables the three global controls.
		m_bShowIndividualMaterial = true;
		showIndividualMaterial(false);
		m_globalVectorColor.setColor(Color.yellow);
		m_globalVectorLength.setDefValue(1.0);
		m_globalVectorLength.setDefBounds(0.0, 10.0, 0.1, 1.0);
		m_globalVectorLength.init();
		m_globalVectorSize.setDefValue(1.0);
		m_globalVectorSize.setDefBounds(1.0, 10.0, 1.0, 2.0);
		m_globalVectorSize.init();
	}

	/**
	 * Give info on this vector field.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");

		strBuf.append(super.toString());
		strBuf.append("\t ******* PgVectorField ***********\n");
		strBuf.append("\t m_numVectors = " + m_numVectors + "\n");
		strBuf.append("\t ******* m_vector *******\n");
		if (m_vector == null || m_numVectors <= 0)
			strBuf.append("\t m_vector = null");
		else {
			for (int i = 0; i < m_numVectors; i++)
				strBuf.append("\t [" + i + "] = " + m_vector[i].toShortString());
		}

		return strBuf.toString();
	}

	/**
	 * Clone this vector field, where geometry is not cloned.
	 * 
	 * @see jv.object.PsObject#clone()
	 */
	public Object clone() {
		PgVectorField clone = (PgVectorField) super.clone();
		if (clone == null)
			return null;

		// clone references.
		clone.m_basePoints = null;
		clone.m_surface = null;

		// clone variables.
		clone.m_globalVectorSize = (PuDouble) m_globalVectorSize.clone();
		clone.m_globalVectorLength = (PuDouble) m_globalVectorLength.clone();
		clone.m_globalVectorColor = (PdColor) m_globalVectorColor.clone();
		
		// The cloned controls are reparented so that their update events reach the clone and not
		// this field.
		clone.m_globalVectorSize.setParent(clone);
		clone.m_globalVectorLength.setParent(clone);
		clone.m_globalVectorColor.setParent(clone);
		
		// clone data.
		if (m_vector != null)
			clone.m_vector = (PdVector[]) P_Vector.clone(m_vector);
		if (m_vectorColor != null)
			clone.m_vectorColor = (Color[]) m_vectorColor.clone();
		return clone;
	}

	/**
	 * Copy given object to this PgVectorField object.
	 * 
	 * @see jv.object.PsObject#copy(PsObject)
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (object == null)
			return;

		// Check if argument has matching class.
		if (!(object instanceof PgVectorField))
			return;

		PgVectorField vec = (PgVectorField) object;

		// At first copy any type of variable.
		m_bShowVectorArrow = vec.m_bShowVectorArrow;
		m_bShowVectorColors = vec.m_bShowVectorColors;
		m_bShowIndividualMaterial = vec.isShowingIndividualMaterial();
		m_globalVectorColor.copy(vec.m_globalVectorColor);
		m_globalVectorLength.copy(vec.m_globalVectorLength);
		m_globalVectorSize.copy(vec.m_globalVectorSize);

		m_basedOn = vec.m_basedOn;
		// Allocate storage for vectors appropriately, a vertex based field with a geometry keeps one vector per vertex.
		int num = vec.m_numVectors;
		if (m_basedOn == VERTEX_BASED && getGeometry() != null)
			num = getGeometry().getNumVertices();
		setNumVectors(num);

		if (vec.m_vector != null) {
			PdVector.copy(m_vector, 0, vec.getVectors(), 0, Math.min(num, vec.m_numVectors));
		}
		else
			m_vector = null;
		if (vec.m_vectorColor != null) {
			// The color array is sized to the storage capacity before copying.
			assureVectorColors();
			PdColor.copy(m_vectorColor,0,vec.getVectorColors(),0,Math.min(num, vec.m_numVectors));
		}
		else
			m_vectorColor = null;
	}

	/**
	 * Check for modification of any referenced object and react appropriately.
	 * 
	 * @see jv.object.PsObject#update(Object)
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");
		if (event == null) // void update, assume something happened
			return super.update(event);

		// The element set and the base points are the same object whenever both are set, so this
		// first branch handles a surface. A change of the geometry recomputes the vector count
		// before the field reports itself changed.
		if (event == m_surface) {
			setGeometry(m_surface);
			return super.update(this);
		}
		else if (event == m_basePoints) {
			setGeometry(m_basePoints);
			return super.update(this);
		}
		else if (event == m_globalVectorSize) {
			return super.update(this);
		}
		else if (event == m_globalVectorLength) {
			return super.update(this);
		}
		else if (event == m_globalVectorColor) {
			return super.update(this);
		}
		return super.update(event);
	}

	// ***** get & set methods *****

	/**
	 * Hand over geometry. It defines the vector field, it's vectors are related to
	 * its base points or elements.
	 */
	public void setGeometry(PgPointSet geom) {
		// geom must not be null. The count is its vertex count by default; for an element-based
		// field it is the element count of an element set or the tetra count of a tetra set. The
		// tetra check comes last, so its count wins.
		m_basePoints = geom;
		int newNumVectors = geom.getNumVertices();

		// Check surface tangent property.

		m_surface = null;
		if (geom instanceof PgElementSet) {
			m_surface = (PgElementSet) geom;
			// Check elements in case of surface and m_basedOn == ELEMENT_BASED:
			if (m_basedOn == ELEMENT_BASED) {
				newNumVectors = m_surface.getNumElements();

			}
		}
		if (geom instanceof PgTetraSet) {
			PgTetraSet tetraSet=(PgTetraSet) geom;
			// Check tetras in case of tetra-geometry and m_basedOn == ELEMENT_BASED:
			if (m_basedOn == ELEMENT_BASED) {
				newNumVectors = tetraSet.getNumTetras();
			}
		}

		// Storage grows when needed but never shrinks here.
		if (newNumVectors != m_numVectors)
			setNumVectors(newNumVectors);
	}
	
	/**
	 * Get geometry. It defines the vector field, it's vectors are related to its base
	 * points or elements.
	 */
	public PgPointSet getGeometry() {
		if (m_surface != null)
			return m_surface;
		return m_basePoints;
	}

	/**
	 * Apply geometry modeling matrix if present to vectors otherwise do nothing.
	 */
	public boolean applyModelingMatrix() {
		// An empty field counts as success even without a model matrix.
		if (m_numVectors == 0)
			return true;
		if (m_basePoints == null || !m_basePoints.hasModelMatrix())
			return false;
		// The matrix is applied only when vectors and vertices have the same dimension.
		if (m_dimOfVectors != m_basePoints.getDimOfVertices())
			return false;
		PdMatrix modelMatrix = m_basePoints.getModelMatrix();
		PdVector vs = new PdVector(3);
		PdVector vt = new PdVector(3);
		// Each vector is copied into vs and the result taken from vt, so the multiplication never
		// reads and writes the same vector.
		for (int i = 0; i < m_numVectors; i++) {
			vs.copyArray(m_vector[i]);
			vt.leftMultAffin(modelMatrix, vs, false);
			m_vector[i].copyArray(vt);
		}
		return true;
	}

	/**
	 * Get number indicating whether vector is attched to a vertex or element.
	 */
	public int getBasedOn() {
		return m_basedOn;
	}

	/**
	 * Set number which indicates whether vector should be attched to a vertex or
	 * element.
	 */
	public void setBasedOn(int basedOn) {
		if (m_basedOn == basedOn)
			return;
		else
			m_basedOn = basedOn;
		// The count follows a change of basis only when the geometry is an element set; with plain
		// base points it is unchanged.
		if (m_surface != null) {
			if (m_basedOn == ELEMENT_BASED)
				setNumVectors(m_surface.getNumElements());
			else
				setNumVectors(m_surface.getNumVertices());
		}
	}

	/**
	 * Get length of scaling factor for vectors.
	 */
	public double getGlobalVectorLength() {
		return m_globalVectorLength.getValue();
	}

	/**
	 * Get (additional) size of vectors.
	 */
	public double getGlobalVectorSize() {
		return m_globalVectorSize.getValue();
	}

	/**
	 * Get color of globally colored vectors.
	 */
	public Color getGlobalVectorColor() {
		return m_globalVectorColor.getColor();
	}

	/**
	 * Set length of scaling factor for vectors.
	 */
	public void setGlobalVectorLength(double length) {
		m_globalVectorLength.setValue(length);
	}

	/**
	 * Set (additional) size of vectors.
	 */
	public void setGlobalVectorSize(double size) {
		m_globalVectorSize.setValue(size);
	}

	/**
	 * Set color of globally colored vectors.
	 */
	public void setGlobalVectorColor(Color color) {
		m_globalVectorColor.setColor(color);
	}

	/**
	 * Return array of assigned vectors. The vectors are referenced not copied.
	 */
	public PdVector[] getVectors() {
		return m_vector;
	}

	/**
	 * Set array of assigned vectors. The given array must contain at least as many
	 * vectors as the current number of vectors; these are copied.
	 */
	public boolean setVectors(PdVector[] aVectorList) {
		if (aVectorList == null) {
			PsDebug.warning("missing vector array");
			return false;
		}
		if (aVectorList.length < m_numVectors) {
			PsDebug.warning("length of vector array smaller than number of vectors");
			return false;
		}

		// With no vectors nothing is copied and the dimension is left as it was.
		if (m_numVectors == 0)
			return true;

		// The size of the first vector is the reference; any different size makes the dimension -1
		// for good. Sizes 3, 3, 2 give -1.
		int dimSav = aVectorList[0].getSize();
		int dim;

		// adjust size of each vector, mixed sizes give dimension -1.
		for (int i = 0; i < m_numVectors; i++) {
			dim = aVectorList[i].getSize();
			// Each target is resized before copying, so it matches its source.
			m_vector[i].setSize(dim);
			if (dimSav != -1 && dim != dimSav)
				dimSav = -1;
		}
		m_dimOfVectors = dimSav;
		PdVector.copy(m_vector, 0, aVectorList, 0, m_numVectors);
		return true;
	}

	/**
	 * Is showing vector arrows instead of simple lines ?
	 */
	public boolean isShowingVectorArrows() {
		return m_bShowVectorArrow;
	}

	/**
	 * Show vector arrows in vector field ?
	 */
	public void showVectorArrows(boolean flag) {
		m_bShowVectorArrow = flag;
	}

	/**
	 * Is showing individual material property of base points or elements ?
	 */
	public boolean isShowingIndividualMaterial() {
		return m_bShowIndividualMaterial;
	}

	/**
	 * Show individual material property of base points or elements ?
	 */
	public void showIndividualMaterial(boolean flag) {
		if (m_bShowIndividualMaterial == flag)
			return;
		else
			m_bShowIndividualMaterial = flag;

		// The global controls are enabled only while individual material is shown. When it is
		// turned off and a surface exists, the global settings are taken from the surface.
		m_globalVectorColor.setEnabled(flag);
		m_globalVectorLength.setEnabled(flag);
		m_globalVectorSize.setEnabled(flag);
		
		if (!m_bShowIndividualMaterial && m_surface != null) {
			setGlobalVectorColor(m_surface.getGlobalVectorColor());
			setGlobalVectorLength(m_surface.getGlobalVectorLength());
			setGlobalVectorSize(m_surface.getGlobalVectorSize());
			showVectorArrows(m_surface.isShowingVectorArrows());
		}
	}

	/**
	 * Is showing vector color of vector field?
	 */
	public boolean isShowingVectorColors() {
		return m_bShowVectorColors;
	}

	/**
	 * Show individual vector colors of vector field ?
	 */
	public void showVectorColors(boolean flag) {
		m_bShowVectorColors = flag;
	}

	/**
	 * Ensure array of color values.
	 */
	public void assureVectorColors() {
		// Colors are sized to the storage capacity, not to the vector count. setMaxNumVectors then
		// keeps both arrays the same length.
		if (m_vectorColor == null || m_vectorColor.length != m_maxNumVectors) {
			m_vectorColor = PdColor.realloc(m_vectorColor, m_maxNumVectors);
		}
	}

	/**
	 * Get array of assigned colors. The vectors are referenced not copied.
	 */
	public Color[] getVectorColors() {
		return m_vectorColor;
	}

	/**
	 * Set array of assigned colors. Colors are copied.
	 */
	public void setVectorColors(Color[] colorList) {
		// A null list removes all colors. A short list is rejected and the current colors are
		// kept.
		if (colorList == null) {
			m_vectorColor = null;
			return;
		}
		if (colorList.length < m_numVectors) {
			PsDebug.warning("void length of argument array");
			return;
		}
		assureVectorColors();
		PdColor.copy(m_vectorColor, 0, colorList, 0, m_numVectors);
	}

	/**
	 * Return array of attached vertices. The vectors are referenced not copied.
	 */
	public PdVector[] getVertices() {
		if (m_basePoints == null) {
			PsDebug.warning("missing base points.");
			return null;
		}
		return m_basePoints.getVertices();
	}

	/**
	 * Get dimension of vectors.
	 */
	public int getDimOfVectors() {
		return m_dimOfVectors;
	}

	/**
	 * Get maximum number of vectors without adding new storage.
	 */
	protected int getMaxNumVectors() {
		return m_maxNumVectors;
	}

	/**
	 * Ensure storage for given number of vectors.
	 */
	public void setMaxNumVectors(int aNumVectors) {
		if (m_maxNumVectors == aNumVectors)
			return;

		m_vector = PdVector.realloc(m_vector, aNumVectors, m_dimOfVectors);

		// Colors are reallocated only when they exist, keeping them as long as the vector array.
		if (m_vectorColor != null) {
			m_vectorColor = PdColor.realloc(m_vectorColor, aNumVectors);
		}
		m_maxNumVectors = aNumVectors;

		// Check vector and vertex count.
		if (m_maxNumVectors < m_numVectors)
			m_numVectors = m_maxNumVectors;
	}

	/**
	 * Get actual number of vectors.
	 */
	public int getNumVectors() {
		return m_numVectors;
	}

	/**
	 * Set number of vectors. If number of vectors is increased and current storage is
	 * insufficient storage is added to meet the given number of vectors.
	 */
	public void setNumVectors(int numVectors) {
		if (numVectors == m_numVectors)
			return;

		// Storage only grows here. Reducing the count from 10 to 4 keeps capacity 10.
		if (numVectors > m_maxNumVectors) {
			setMaxNumVectors(numVectors);
		}

		m_numVectors = numVectors;
	}

	/**
	 * Set dimension of vectors.
	 */
	public void setDimOfVectors(int aDim) {
		// All allocated vectors are resized, including those beyond the current count.
		setDimOfVertices(aDim);
		m_dimOfVectors = aDim;
		for (int i = 0; i < m_maxNumVectors; i++)
			m_vector[i].setSize(aDim);
	}

	/**
	 * Set sequent index of this vector field.
	 */
	public void setIndex(int ind) {
		m_index = ind;
	}

	// ***** accessprocedures for vectors *****

	/**
	 * Paint Method for vector field on given devLink.
	 */
	public void paint(PvGeometryIf dc) {
		// m_index stays -1 until setIndex assigns the renderer slot.
		dc.setNumVectors(m_index, m_numVectors, m_dimOfVectors);
		dc.setVectors(m_index, m_vector);

		dc.setVectorElementBased(m_index, (m_basedOn == ELEMENT_BASED));
		dc.showVectorField(m_index, isVisible());
		dc.showVectorArrows(m_index, m_bShowVectorArrow);
		dc.setVectorColors(m_index, m_vectorColor);
		dc.showVectorColors(m_index, m_bShowVectorColors);
		dc.setGlobalVectorColor(m_index, m_globalVectorColor.getColor());
		dc.setGlobalVectorLength(m_index, m_globalVectorLength.getValue());
		dc.setGlobalVectorSize(m_index, m_globalVectorSize.getValue());
	}

	/**
	 * Clear the specified tagstyle of the given vector index.
	 */
	public void clearTagVector(int anIndex, int aTag) {
		if (anIndex < 0 || anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " out of range");
			return;
		}
		m_vector[anIndex].clearTag(aTag);
	}

	/**
	 * Set the specified tagstyle of the given vector index
	 */
	public void setTagVector(int anIndex, int aTag) {
		if (anIndex < 0 || anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " out of range");
			return;
		}
		m_vector[anIndex].setTag(aTag);
	}

	/**
	 * Return vector stored at given index.
	 */
	public PdVector getVector(int anIndex) {
		if (anIndex < 0 || anIndex > m_numVectors - 1) {
			PsDebug.warning("index out of range");
			return null;
		}
		return m_vector[anIndex];
	}

	/**
	 * Remove vector stored at given index by tagging it as deleted.
	 */
	public boolean removeVector(int anIndex) {
		if (anIndex < 0 || anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " out of range");
			return false;
		}
		// The vector stays in the array and the count is unchanged; only its tag is set.
		m_vector[anIndex].setTag(2);
		return true;
	}

	/**
	 * Copy the given vector to the vector at given index. The index must lie within
	 * the current number of vectors.
	 */
	public boolean setVector(int anIndex, PdVector aVector) {
		if (anIndex < 0 || anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " out of range");
			return false;
		}
		if (aVector == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		m_vector[anIndex].copy(aVector);
		return true;
	}

	/**
	 * Define vector at given index by the given list of vectore coordinates. If index
	 * is not less than number of vectors, number of vectors is increased to index+1.
	 */
	public void setVector(int anIndex, double x) {
		if (anIndex < 0) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		// The coordinate count must equal the field dimension exactly; a mixed-dimension field
		// (-1) rejects every such call.
		if (m_dimOfVectors != 1) {
			PsDebug.error("wrong vector dimension", this);
			return;
		}
		// An index past the end grows the count to index+1 with a warning. Count 5 and index 7
		// give count 8.
		if (anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " > " + m_numVectors + "=m_numVectors"
					+ ", bad programming style", this);
			setNumVectors(anIndex + 1);
		}

		m_vector[anIndex].set(x);
	}

	/**
	 * Define vector at given index by the given list of vectore coordinates. If index
	 * is not less than number of vectors, number of vectors is increased to index+1.
	 */
	public void setVector(int anIndex, double x, double y) {
		if (anIndex < 0) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		if (m_dimOfVectors != 2) {
			PsDebug.error("wrong vector dimension", this);
			return;
		}
		if (anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " > " + m_numVectors + "=m_numVectors"
					+ ", bad programming style", this);
			setNumVectors(anIndex + 1);
		}

		m_vector[anIndex].set(x, y);
	}

	/**
	 * Define vector at given index by the given list of vectore coordinates. If index
	 * is not less than number of vectors, number of vectors is increased to index+1.
	 */
	public void setVector(int anIndex, double x, double y, double z) {
		if (anIndex < 0) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		if (m_dimOfVectors != 3) {
			PsDebug.error("wrong vector dimension", this);
			return;
		}
		if (anIndex > m_numVectors - 1) {
			PsDebug.warning("index=" + anIndex + " > " + m_numVectors + "=m_numVectors"
					+ ", bad programming style", this);
			setNumVectors(anIndex + 1);
		}

		m_vector[anIndex].set(x, y, z);
	}

	/**
	 * Append vectors and vector colors of given vector field to this vector field.
	 * Returns success value.
	 */
	public boolean merge(PgGeometryIf aField) {
		if (!super.merge(aField))
			return false;

		if (!(aField instanceof PgVectorField))
			return false;
		PgVectorField vf = (PgVectorField) aField;

		int oldNov = m_numVectors;
		// Source vectors are appended after the old count.
		int newNov = m_numVectors + vf.m_numVectors;
		// enlarge vector storage.
		setNumVectors(newNov);

		// copy extra vectors.
		PdVector.copy(m_vector, oldNov, vf.m_vector, 0, vf.m_numVectors);

		// If only the source has colors, a color array is created; entries before oldNov are left
		// as the allocation gives them. Without source colors, the appended entries keep whatever
		// colors were stored there.
		if (vf.m_vectorColor != null) {
			assureVectorColors();
			PdColor.copy(m_vectorColor,oldNov,vf.m_vectorColor,0,vf.m_numVectors);
		}

		return true;
	}

	/**
	 * Create vector field by blending given vector fields with specified weights.
	 */
	public boolean blend(double s, PgGeometry ag, double t, PgGeometry bg) {
		if (!super.blend(s, ag, t, bg))
			return false;

		if (!(ag instanceof PgVectorField) || !(bg instanceof PgVectorField))
			return false;
		PgVectorField a = (PgVectorField) ag;
		PgVectorField b = (PgVectorField) bg;

		if (a.m_numVectors == 0) {
			PsDebug.warning("missing vectors of first argument");
			return false;
		}
		if (a.m_numVectors != b.m_numVectors) {
			PsDebug.warning("unequal number of vectors of a and b");
			return false;
		}

		// General properties are taken from given geometry with larger weight.
		double sa = Math.abs(s);
		double ta = Math.abs(t);
		PgVectorField base = sa > ta ? a : b;

		m_dimOfVectors = base.m_dimOfVectors;
		setVisible(base.isVisible());
		m_bShowVectorArrow = base.m_bShowVectorArrow;
		m_bShowVectorColors = base.m_bShowVectorColors;
		m_globalVectorColor.blend(sa, a.m_globalVectorColor, ta, b.m_globalVectorColor);
		m_globalVectorSize.blend(sa, a.m_globalVectorSize, ta, b.m_globalVectorSize);
		m_globalVectorLength.blend(sa, a.m_globalVectorLength, ta, b.m_globalVectorLength);

		// Blend vectors
		setNumVectors(base.m_numVectors);
		if (a.m_vector != null && b.m_vector != null) {
			for (int i = 0; i < m_numVectors; i++) {
				m_vector[i].blend(s, a.m_vector[i], t, b.m_vector[i]);
			}
		}

		// blend vector colors.
		if (a.m_vectorColor != null && b.m_vectorColor != null) {
			// Here the color array is sized to the vector count, not to the storage capacity.
			m_vectorColor = PdColor.realloc(m_vectorColor, m_numVectors);
			for (int i = 0; i < m_numVectors; i++)
				m_vectorColor[i] = PdColor.blend(sa, a.m_vectorColor[i], ta, b.m_vectorColor[i]);
		}

		return true;
	}
	
	/**
	 * Assign vector field to given triangle set as gradient of given coordinate of
	 * given vertex field. Vector field may have the same number of components as
	 * given vertex field.
	 */
	public boolean computeGradient(PgElementSet domain, PdVector[] image, int coordinate) {
		return computeGradient(domain,null,image,coordinate);
	}
	
	/**
	 * Assign vector field to given triangle set as gradient of given coordinate of
	 * given vertex field. Vector field may have the same number of components as
	 * given vertex field.
	 */
	public boolean computeGradient(PgElementSet domain, PdVector image) {
		return computeGradient(domain,image,null,0);
	}
	
	private boolean computeGradient(PgElementSet domain, 
									PdVector    imageAsVector, 
									PdVector[]  imageAsArray,
									int         coordinate) 
	{
		// When a vector image is given it is used and the array and coordinate are ignored.
		boolean bImIsVec = imageAsVector!=null;

		if (domain == null)
		{
			PsDebug.warning("missing argument");
			return false;
		}
		if (m_dim != domain.getDimOfVertices())
		{
			PsDebug.warning("domain and vf have different dimension.");
			return false;
		}
		// The domain is changed in place when its elements are not triangles; element indices
		// below refer to the triangulated set.
		if (domain.getDimOfElements() != 3)
			PgElementSet.triangulate(domain);

		int nov = domain.getNumVertices();
		if (!bImIsVec)
		{
			if (imageAsArray == null)
			{
				PsDebug.warning("missing argument");
				return false;
			}
			for (int i = 0; i < Math.min(nov, imageAsArray.length); i++)
			{
				if (coordinate >= imageAsArray[i].getSize())
				{
					PsDebug.warning("image has less then " + coordinate + " coordinates.");
					return false;
				}
			}
			// The image may hold more entries than the domain has vertices, never fewer.
			if (nov > imageAsArray.length)
			{
				PsDebug.warning("domain and image have different number of vertices.");
				return false;
			}
		}
		else
		{
			if (nov > imageAsVector.getSize())
			{
				PsDebug.warning("domain and image have different number of vertices.");
				return false;
			}
		}


		// Generate per element vector fields where gradient is given
		// by GradF = 1/(2*area) SUM_VERT ctg(Ei,Ej)*E(iplus2)
		// for edges E(iplus2)=V(iplus2)-V(iplus1) and angles at
		// vertices V(i) spanned by edges E(iplus2) and E(iplus1.
		// Additionally multiply by image values at vertice V(i).
		int noe = domain.getNumElements();
		// Order matters: the field must be element based before setGeometry, so that the vector
		// count becomes the number of elements of the domain.
		setBasedOn(ELEMENT_BASED);
		setGeometry(domain);
		PiVector[] element = domain.getElements();
		PdVector[] vertex = domain.getVertices();
		double ctg[] = new double[3];
		PdVector[] edge = PdVector.realloc(null, 3, m_dim);
		PdVector[] gradFi = PdVector.realloc(null, 3, m_dim);
		for (int i = 0; i < noe; i++)
		{
			int[] elem = element[i].m_data;
			double area = domain.getAreaOfElement(i);
			PuVectorGeom.ctg(ctg, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);
			// edges denoted E(iplus2) joining the angles at
			// adjacent vertices.
			int k;
			// edge[k] is the edge opposite vertex k, running from V(k+1) to V(k+2); for k=0 it is
			// V2-V1.
			for (k = 0; k < 3; k++)
				edge[k].sub(vertex[elem[(k + 2) % 3]], vertex[elem[(k + 1) % 3]]);
			for (k = 0; k < 3; k++)
			{
				// Gradient of the linear hat function of vertex k on this triangle:
				// (ctg[k+1]*edge[k+1] - ctg[k+2]*edge[k+2]) / (2*area). For k=0 this is
				// ctg[1]*(V0-V2) - ctg[2]*(V1-V0). A zero-area element gives non-finite
				// components.
				gradFi[k].blend(ctg[(k+1)%3],edge[(k+1)%3],-ctg[(k+2)%3],edge[(k+2)%3]);
				gradFi[k].multScalar(1 / (2 * area));
			}
			// Reset first, because the loop below accumulates into the stored vector.
			m_vector[i].setConstant(0);
			// Summing the hat gradients weighted by the image values at the three vertices gives
			// the constant gradient of the linear interpolant on this element.
			for (k = 0; k < 3; k++)
			{
				if (bImIsVec)
				{
					gradFi[k].multScalar(imageAsVector.m_data[elem[k]]);
				}
				else
				{
					gradFi[k].multScalar(imageAsArray[elem[k]].m_data[coordinate]);
				}
				m_vector[i].add(gradFi[k]);
			}
		}
		return true;
	}
	
	/**
	 * Project vectors to be tangent at underlying geometry. 
	 * If vector filed is based on vertices and underlying geometry has
	 * vertex normals, vector are projected orthogonal to these normals.
	 * If vector filed is based on elements vector are projected onto the
	 * plane containing elements.
	 */
	public void makeTangent() {
		if (m_surface == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		// vertex-based projection requires vertex normals.
		if (m_basedOn == VERTEX_BASED && !m_surface.hasVertexNormals()) {
			PsDebug.warning("missing vertex normals");
			return;
		}
		for (int i=0; i<m_numVectors; i++)
			project(i);
	}
	
	/**
	 * Project vector given by index to be tangent at underlying geometry.
	 * If vector filed is based on vertices and underlying geometry has
	 * vertex normals, vector is projected orthogonal to this normal.
	 * If vector filed is based on elements vector is projected onto the
	 * plane containing this element.
	 */
	protected void project(int elemOrVertInd) {
		// Fields with fewer than three components and elements with fewer than three vertices are
		// left unchanged.
		if (m_dim<3) return;
		int vdim = m_surface.getDimOfVertices();
		if (m_basedOn == ELEMENT_BASED) {
			PiVector elem = m_surface.getElement(elemOrVertInd);
			int edim = elem.getSize();
			if (edim<3) return;
			double eps = 1e-10;
			PdVector[] vertex = m_surface.getVertices();
			PdVector e1 = new PdVector(vdim);
			PdVector e2 = new PdVector(vdim);
			PdVector temp = new PdVector(vdim);
			e1.sub(vertex[elem.m_data[1]],vertex[elem.m_data[0]]);
			if (!e1.normalize()) {
				PsDebug.warning("edges degenerated in element set");
				return;
			}
			// Search the edges leaving vertex 0 for one that is not parallel to the first edge.
			// Edges count as parallel when |cos| is within 1e-10 of 1.
			int j = 2;
			double s;
			boolean parallel = false;
			do {
				e2.sub(vertex[elem.m_data[j]],vertex[elem.m_data[0]]);
				if (!e2.normalize()) {
					PsDebug.warning("edges degenerated in element set");
					return;
				}
				s = PdVector.dot(e2,e1);
				if (1-Math.abs(s)<eps)
					parallel = true;
				else 
					parallel = false;
				j++;
			} while (parallel && j<edim);
			// all edges from the first vertex are parallel, element is degenerated.
			if (parallel) {
				PsDebug.warning("elements degenerated in element set");
				return;
			}
			// calculate orthogonal projection onto plane containing
			// element vertices, where e1,e2 span the plane of projection
			// and vector e2 = (e2-s*e1)/|e2-s*e1| is orthogonal to e1
			// we then have: v' = s e1 + t e2 with s=<e1,v>, t=<e2,v>
			temp.copy(e1);
			temp.multScalar(s);
			e2.sub(temp);
			e2.normalize();
			s = PdVector.dot(e1,m_vector[elemOrVertInd]);
			e1.multScalar(s);
			s = PdVector.dot(e2,m_vector[elemOrVertInd]);
			e2.multScalar(s);
			// The basis has the vertex dimension; it is cut to the field dimension before the two
			// components are summed into the vector.
			e1.setSize(m_dim);
			e2.setSize(m_dim);
			// The vector is replaced by its projection s*e1 + t*e2 onto the element plane.
			m_vector[elemOrVertInd].add(e1,e2);
		}
		else if (m_basedOn == VERTEX_BASED) {
			PdVector temp = m_surface.getVertexNormal(elemOrVertInd);
			// if vertex normal dimension < vertex dimension
			// adjust vector dimension to perform dot operation.
			m_vector[elemOrVertInd].setSize(temp.getSize());
			double s = PdVector.dot(m_vector[elemOrVertInd],temp);
			m_vector[elemOrVertInd].blend(1., m_vector[elemOrVertInd], -s, temp);
			// adjust dimension back.
			m_vector[elemOrVertInd].setSize(m_dim);
	    }	
	}

	/**
	 * Reflect geometry with the given transformation matrix mat, which must be of
	 * size dim+1 unless vectors are one dimensional. The vectors are transformed
	 * by mat as well, except in the one dimensional case.
	 */
	public PgGeometry reflect(PdMatrix mat, boolean bOrient, boolean bVector) {
		if (mat == null) {
			PsDebug.warning("missing or wrong transformation matrix mat = " + mat);
			return null;
		}
		int dim = getDimOfVectors();
		// The matrix must be (dim+1)x(dim+1), except for one-dimensional vectors, which are left
		// untransformed.
		if (dim != 1 && mat.getSize() != dim + 1) {
			PsDebug.warning("wrong size of transformation matrix, size = " + mat.getSize());
			return null;
		}

		PgVectorField vf = (PgVectorField) super.reflect(mat, bOrient, bVector);

		if (dim == 1)
			return vf;

		PdVector[] vector = m_vector;
		PdVector[] reflVector = vf.m_vector;
		// Overwrite vectors with reflected vectors.
		for (int i = 0; i < m_numVectors; i++)
			reflVector[i].leftMultAffin(mat, vector[i], false);
		return vf;
	}

	/**
	 * Multiply each vector position vector by given scalar.
	 */
	public void multScalar(double scalar) {
		int numVectors = getNumVectors();
		for (int i = 0; i < numVectors; i++) {
			m_vector[i].multScalar(scalar);
		}
	}

	/**
	 * Subtract vector field from this vector field.
	 */
	public void sub(PgVectorField field) {
		if (field == null) {
			PsDebug.warning("Cannot subtract vector fields. Argument is null.");
			return;
		}
		// Only the common prefix is processed. For counts 5 and 3, the first 3 vectors change.
		int numVectors = Math.min(getNumVectors(), field.getNumVectors());
		PdVector[] v1 = getVectors();
		PdVector[] v2 = field.getVectors();
		for (int i = 0; i < numVectors; i++) {
			v1[i].sub(v2[i]);
		}
	}

	/**
	 * Add vector field to this vector field.
	 */
	public void add(PgVectorField field) {
		if (field == null) {
			PsDebug.warning("Cannot add vector fields. Argument is null.");
			return;
		}
		// Only the common prefix is processed; extra vectors of this field are unchanged.
		int numVectors = Math.min(getNumVectors(), field.getNumVectors());
		for (int i = 0; i < numVectors; i++) {
			m_vector[i].add(field.m_vector[i]);
		}
	}
}
