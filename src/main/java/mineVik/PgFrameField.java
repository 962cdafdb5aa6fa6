/*
 * Stores a frame as two vector fields over the elements of the covering's geometry, and answers
 * queries for any layer of the covering by rotating or negating those two vectors according to the
 * symmetry order (4, 6 or 12). A covering must be set first: setCovering caches its geometry in
 * m_geom and re-links existing fields, while setField, setFields and assureFields refuse to work
 * without one. Arithmetic, normalization and the area-weighted L2 measures run element by element
 * over both fields, and the binary ones require both operands to share the same cached geometry
 * object.
 */
package mineVik;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * Frame field stores the information in form of two independent vector fields.
 * The information contained in a field is independent of the orientation of the
 * field values.
 *
 */
public class PgFrameField extends PsObject {

	/**
	 * Fixes the array size and the loop bounds in every method; getNumFields returns it.
	 */
	private static final int NUM_FIELDS=2;


	/* cached reference to the background geometry */
	private PgElementSet m_geom;
	/* The covering is used to identify the symmetries */
	protected PgCovering m_covering;
	/** vector fields in the coordinate system of the symmetry */
	protected PgVectorField[] m_fields;

	/**
	 * Used by copyNew and the public constructor; init runs here only when the runtime class is
	 * exactly PgFrameField, so a subclass instance skips it in this constructor.
	 */
	private PgFrameField() {
		m_fields=new PgVectorField[NUM_FIELDS];
		if (this.getClass() == PgFrameField.class) {
			this.init();
		}
	}

	/**
	 * If the covering is null or has no geometry, setCovering only warns, leaving m_covering null
	 * so later setField and assureFields calls refuse.
	 */
	public PgFrameField(PgCovering covering) {
		this();
		setCovering(covering);
	}

	public void init() {
		super.init();
	}

	/**
	 * Takes the source's covering, then for each index copies the vectors, allocating an empty
	 * slot with the source's vector dimension, and finally binds the copy to the same geometry as
	 * the source field.
	 */
	public void copy(PgFrameField field) {
		if ((field == null) || (field.getField(0) == null)) {
			PsDebug.warning("Input field is null.");
			return;
		}
		setCovering(field.getCovering());
		for (int i = 0; i < this.getNumFields(); i++) {
			if (m_fields[i] == null)
				m_fields[i] = new PgVectorField(field.getField(i).getDimOfVectors());
			m_fields[i].copy(field.getField(i));
			m_fields[i].setGeometry(field.getField(i).getGeometry());
		}
	}


	/**
	 * Copies a new element.
	 */
	public static PgFrameField copyNew(PgFrameField field) {
		// field2 starts without a covering; if the input is null, copy only warns and the returned
		// frame field stays empty.
		PgFrameField field2 = new PgFrameField();
		field2.copy(field);
		return field2;
	}
	
	/**
	 * Returns a new field holding f1 - f2.
	 */
	public static PgFrameField subNew(PgFrameField f1, PgFrameField f2) {
		// f1 is left unchanged; sub succeeds only when f2 shares the geometry object that the copy
		// took over from f1's covering.
		PgFrameField field = PgFrameField.copyNew(f1);
		field.sub(f2);
		return field;
	}

	///////////////////////////////////////////////////////////////////////
	//Basic geometry information

	public PgVectorField[] getFields() {
		// Returns the internal array itself, so entries written into it bypass the geometry
		// linking done by setField.
		return m_fields;
	}

	public int getNumFields() {
		return NUM_FIELDS;		
	}

	/** Return an individual field. */
	public PgVectorField getField(int id) {
		if (m_fields == null) {
			PsDebug.warning("No vector fields set!");
			return null;
		}
		if ((id < 0) || (id >= NUM_FIELDS)) {
			PsDebug.warning("Field index out of range!");
			return null;
		}
		return m_fields[id];
	}
	
	/**
	 * Layer is reduced to r modulo the symmetry order. For order 4 each step of r is a quarter
	 * turn in the basis (f0, f1): r=1 gives f1 for field 0 and -f0 for field 1, r=2 negates, r=3
	 * gives -f1 and f0. For orders 6 and 12 the result is cos(k·30°)·f0 + sin(k·30°)·f1 read from
	 * the tables.
	 */
	public PdVector getVector(int elementInd, int layer, int vectorField, PdVector buffer) {
		int symmOrder = m_covering.getSymmetryOrder();
		if (symmOrder != 4 && symmOrder != 6 && symmOrder != 12) {
			PsDebug.message("symmetry order not supported");
			return null;
		}
		// A caller-supplied buffer is overwritten and returned, so repeated calls can avoid
		// allocation.
		if (buffer == null) buffer = new PdVector(3);
		int r = PuMath.modulo(layer, symmOrder);
		if (symmOrder == 4) {
			if (r == 0) {
				buffer.copyArray(m_fields[vectorField].getVector(elementInd));
			} else if (r == 1){
				if (vectorField == 0) {
					buffer.copyArray(m_fields[1].getVector(elementInd));
				} else {
					buffer.multScalar(m_fields[0].getVector(elementInd), -1.0);
				}
			} else if (r == 2) {
				buffer.multScalar(m_fields[vectorField].getVector(elementInd), -1.0);
			} else if (r == 3) {
				if (vectorField == 0) {
					buffer.multScalar(m_fields[1].getVector(elementInd), -1.0);
				} else {
					buffer.copyArray(m_fields[0].getVector(elementInd));
				}
			}
		} else if (symmOrder == 6) {
			// Each layer is two 30° table steps (60°) and vectorField 1 adds three steps (90°);
			// e.g. layer 1, field 1 gives rot12=5, so the result is -√3/2·f0 + 1/2·f1.
			int rot12 = PuMath.modulo(2*r + vectorField*3, 12);
			double s3_2 = Math.sqrt(3)/2;
			double[] sin12 = {0, 1/2.0, s3_2, 1, s3_2, 1/2.0, 0, -1/2.0, -s3_2, -1, - s3_2, -1/2.0};
			double[] cos12 = {1, s3_2, 1/2.0, 0, -1/2.0, -s3_2, -1, -s3_2, -1/2.0, 0, 1/2.0, s3_2};
			buffer.blend(cos12[rot12], m_fields[0].getVector(elementInd), sin12[rot12], m_fields[1].getVector(elementInd));
		} else if (symmOrder == 12) {
			// Here each layer is one 30° step; e.g. layer 2, field 0 gives rot12=2, so the result
			// is 1/2·f0 + √3/2·f1.
			int rot12 = PuMath.modulo(r + vectorField*3, 12);
			double s3_2 = Math.sqrt(3)/2;
			double[] sin12 = {0, 1/2.0, s3_2, 1, s3_2, 1/2.0, 0, -1/2.0, -s3_2, -1, - s3_2, -1/2.0};
			double[] cos12 = {1, s3_2, 1/2.0, 0, -1/2.0, -s3_2, -1, -s3_2, -1/2.0, 0, 1/2.0, s3_2};
			buffer.blend(cos12[rot12], m_fields[0].getVector(elementInd), sin12[rot12], m_fields[1].getVector(elementInd));
		}
		
		return buffer;
	}


	/**
	 * Return background geometry.
	 */
	public PgElementSet getGeometry() {
		// Reads through the covering instead of m_geom, so it returns null until a covering is
		// set.
		if (m_covering == null)
			return null;
		return m_covering.getGeometry();
	}

	/**
	 * Return background covering.
	 */
	public PgCovering getCovering() {
		return m_covering;
	}

	///////////////////////////////////////////////////////////////////////
	//Setting fields

	/** Link to geometry. */
	public void setCovering(PgCovering cov) {
		if (cov == null) {
			PsDebug.warning("missing covering.");
			return;
		}
		if (cov.getGeometry() == null) {
			PsDebug.warning("covering has no geometry.");
			return;
		}
		// Setting the same covering again returns here, so its geometry is not re-read and the
		// fields are not re-linked.
		if (cov == m_covering)
			return;

		m_covering = cov;
		m_geom = m_covering.getGeometry();

		// Null slots are left for assureFields to allocate.
		for (int i = 0; i < NUM_FIELDS; i++) {
			if (m_fields[i] != null)
				m_fields[i].setGeometry(m_geom);
		}
	}
	

	/**
	 * A null field is accepted and clears the slot; the covering check guarantees m_geom is set
	 * before linking.
	 */
	public void setField(int ind, PgVectorField field) {
		if (ind < 0 || ind >= NUM_FIELDS) {
			PsDebug.warning("Index out of range.");
			return;
		}
		if (m_covering == null) {
			PsDebug.warning("Missing covering.");
			return;
		}

		m_fields[ind] = field;
		if (m_fields[ind] != null)
			m_fields[ind].setGeometry(m_geom);
	}
	
	/** Set field i to vector field i. */
	public void setFields(PgVectorField fields[]) {
		// Each entry goes through setField, so every stored field gets linked to m_geom.
		if (m_covering == null) {
			PsDebug.warning("Missing covering.");
			return;
		}
		if (fields == null) {
			PsDebug.warning("Missing fields.");
			return;
		}
		if (fields.length != NUM_FIELDS) {
			PsDebug.warning("Number of fields must be 2.");
			return;
		}

		for (int i = 0; i < NUM_FIELDS; i++) {
			this.setField(i,fields[i]);
		}
	}

	/** Assure that the vector fields m_fields are allocated.  If they are not (or null), allocate
	 * them.  If number of vectors and geometry are not coherent, then set geometry. 
	 */
	public void assureFields() {
		if (m_covering == null) {
			PsDebug.warning("Missing covering.");
					return;
		}
		if ((m_fields == null) || (m_fields.length != NUM_FIELDS))
			m_fields = new PgVectorField[NUM_FIELDS];

		boolean reset;
		for (int i = 0; i < NUM_FIELDS; i++) {
			// reset stays true only for an existing field whose vector count equals the element
			// count and whose geometry is m_geom; new or mismatched fields are relinked and
			// renamed with the index suffix.
			reset = true;
			if (m_fields[i] == null) {
				m_fields[i] = new PgVectorField(3, 1);
				reset = false;
			}
			if ((m_fields[i].getNumVectors() != m_geom.getNumElements())
					|| (m_fields[i].getGeometry() != m_geom))
				reset = false;
			if (!reset) {
				m_fields[i].setGeometry(m_geom);
				m_fields[i].setName(getName() + " ("+i+")");
			}
		}
	}

	public void add(PgFrameField field) {
		// Geometry is compared by identity, not by content; vectors are added in place at matching
		// element indices.
		if (field.m_geom != m_geom) {
			PsDebug.warning("Frame field has not the same geometry set.");
			return;
		}

		int numElements = m_geom.getNumElements();
		if (field.m_geom.getNumElements() != numElements) {
			PsDebug.warning("Frame fields are not compatible.");
			return;
		}

		for (int i = 0; i < NUM_FIELDS; i++) {
			for (int e = 0; e < numElements; e++) {
				this.getField(i).getVector(e).add(field.getField(i).getVector(e));
			}
		}
	}


	public void sub(PgFrameField field) {
		// Same checks as add; this frame field's vectors are overwritten with the differences.
		if (field.m_geom != m_geom) {
			PsDebug.warning("Frame field has not the same geometry set.");
			return;
		}

		int numElements = m_geom.getNumElements();
		if (field.m_geom.getNumElements() != numElements) {
			PsDebug.warning("Frame fields are not compatible.");
			return;
		}

		for (int i = 0; i < NUM_FIELDS; i++) {
			for (int e = 0; e < numElements; e++) {
				this.getField(i).getVector(e).sub(field.getField(i).getVector(e));
			}
		}
	}

	/**
	 * Scales both fields; the fields must already exist.
	 */
	public void multScalar(double scalar){
		for(int i = 0; i < NUM_FIELDS; i++){
			getField(i).multScalar(scalar);
		}
	}

	/**
	 * Normalize all vectors to unit length.
	 */
	public void normalize() {
		int numV;
		for (int i = 0; i < NUM_FIELDS; i++) {
			PgVectorField vf = this.getField(i);
			numV = vf.getNumVectors();
			for (int j = 0; j < numV; j++) {
				vf.getVector(j).normalize();
			}
		}
	}

	/** Set vector field names. */
	public void setName(String name) {
		// Suffixes " (0)" and " (1)" match the names assureFields gives.
		super.setName(name);
		for (int i = 0; i < NUM_FIELDS; i++) {
			if (m_fields[i] != null)
				m_fields[i].setName(name + " ("+i+")");
		}
	}

	/** Clear all vectors. */
	public void clearVectors() {
		// Walks the geometry's element count, so each field must hold at least that many vectors.
		int numElements = m_geom.getNumElements();
		for (int i = 0; i < NUM_FIELDS; i++) {
			for (int j = 0; j < numElements; j++) {
				m_fields[i].getVector(j).setConstant(0);
			}
		}
	}

	/** Enforce application of modeling matrix in all sub objects. */
	public boolean applyModelingMatrix() {
		boolean retVal = true;
		// Non-short-circuit &= calls applyModelingMatrix on every field and yields true only if
		// all succeed.
		for (int i = 0; i < NUM_FIELDS; i++)
			retVal &= m_fields[i].applyModelingMatrix();
		return retVal;
	}

	///////////////////////////////////////////////////////////////////////
	//Interface

	/**
	 * Paint the vector fields.
	 */
	public void paint(PvGeometryIf dc) {
		for (int i = 0; i < NUM_FIELDS; i++) {
			// Each field is tagged with its index before painting.
			m_fields[i].setIndex(i);
			m_fields[i].paint(dc);
		}
	}
	
	/**
	 * Compute  L2 distance of this field to the input field.
	 */
	public double distL2(PgFrameField field) {
		// Returns -1 on error, which a true distance (never negative) cannot equal.
		if (m_geom == null) {
			PsDebug.warning("No geometry set");
			return -1.;
		}

		if (m_geom != field.m_geom) {
			PsDebug.warning("fields must live on same geometry");
			return -1.;
		}
		double sum = 0;

		PgVectorField[] f = field.m_fields;

		int numElements = m_geom.getNumElements();
		PdVector tmp = new PdVector(m_fields[0].getDimOfVectors());

		// Result is sqrt(Σ area·Σ|a−b|²); e.g. one element of area 2 with differences of length 1
		// and 0 gives sqrt(2).
		for (int e = 0; e < numElements; e++) {
			double area = m_geom.getAreaOfElement(e);
			for (int i = 0; i < NUM_FIELDS; i++) {
				tmp.sub(m_fields[i].getVector(e), f[i].getVector(e));
				sum += tmp.sqrLength() * area;
			}
		}
		return Math.sqrt(sum);
	}


	/**
	 * Equals distL2 against a zero frame field: sqrt(Σ area·(|f0|²+|f1|²)).
	 */
	public double normL2(){
		if (m_covering == null) {
			PsDebug.warning("Missing covering.");
			return -1;
		}
		double sum = 0;

		int numElements = m_geom.getNumElements();
		for (int e = 0; e < numElements; e++) {
			double area = m_geom.getAreaOfElement(e);
			for (int i = 0; i < NUM_FIELDS; i++) {
				sum += m_fields[i].getVector(e).sqrLength() * area;
			}
		}
		return Math.sqrt(sum);
	}

	/**
	 * Compute  L2 int <this, field>
	 */
	public double dotL2(PgFrameField field) {
		if (m_geom == null) {
			PsDebug.warning("No geometry set");
			return -1.;
		}

		if (m_geom != field.m_geom) {
			PsDebug.warning("fields must live on same geometry");
			return -1.;
		}

		double sum = 0;
		PgVectorField[] f = field.m_fields;

		int numElements = m_geom.getNumElements();

		// Area-weighted sum of per-element dot products of both field pairs, without a square
		// root.
		for (int e = 0; e < numElements; e++) {
			double area = m_geom.getAreaOfElement(e);
			for (int i = 0; i < NUM_FIELDS; i++) {
				sum += PdVector.dot(m_fields[i].getVector(e), f[i].getVector(e)) * area;
			}
		}
		return sum;
	}



}
