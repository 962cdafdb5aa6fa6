/*
 * Holds a frame of three per-tetrahedron vector fields on a PgParamGeom3D, tied to a PgCovering3D
 * that must share the same geometry object. Callers set geometry and covering first, then fill the
 * fields through setField, setFields or assureFields; later geometry changes are pushed to the
 * covering and to every existing field. getVector maps a layer index onto the first two fields by
 * swapping and negating them. Arithmetic and volume-weighted L2 norm, distance and inner product
 * work per tetrahedron over all three fields and need both frames on one geometry.
 */
package sysaRix.covering;

import sysaRix.PgParamGeom3D;

import java.awt.Color;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * 
 * This is an implementation of a Frame Field edit for 3D.
 * 3 vector fields orthogonal to each other are set up.
 * 
 */

public class PgFrameField3D extends PgGeometry {

	/** geometry the field lives on */
	protected PgParamGeom3D m_geom;
	/** the covering for that field. Vectors must be constant on covering */
  protected PgCovering3D m_covering;

  /** 3 vector fields (h_1, h_2, h_3) */
  protected PgVectorField[] m_fields;  

  private static final int NUM_FIELDS = 3;
  
  /**
   * The three slots start null; assureFields, copy or setField fill them. Subclasses must call
   * init themselves.
   */
  private PgFrameField3D() {
  		m_fields = new PgVectorField[ NUM_FIELDS];
  		if ( getClass() == PgFrameField3D.class)
  			init();
  }
/**
 * m_geom is assigned before setCovering because setCovering rejects a covering whose geometry
 * differs from m_geom.
 */
public PgFrameField3D( PgCovering3D covering) {
	this();
	if ( covering != null) {
		m_geom = covering.getGeometry();
		setGeometry( covering.getGeometry());
		setCovering( covering);
	}
}

public void init() {
	super.init();
}

/**
 * Geometry and covering are taken by reference from the source, while each vector field gets its
 * own PgVectorField. A missing one is created with the source's vector dimension, then copied and
 * bound to the source field's geometry.
 */
public void copy( PgFrameField3D field) {
	if (( field == null) || ( field.getField( 0) == null)) {
		PsDebug.warning("Input field is null.");
		return;
	}
	setGeometry( field.getGeometry());
	setCovering( field.getCovering());
	for ( int i=0; i<getNumFields(); i++) {
		if ( m_fields[i] == null)
			m_fields[i] = new PgVectorField( field.getField( i).getDimOfVectors());
		m_fields[i].copy( field.getField( i));
		m_fields[i].setGeometry( field.getField( i).getGeometry());
	}
}

/**
 * Uses the private constructor, so the new frame has no geometry until copy runs; a null input
 * only warns and leaves three empty slots.
 */
public static PgFrameField3D copyNew( PgFrameField3D field) {
	PgFrameField3D field2 = new PgFrameField3D();
	field2.copy( field);
	return field2;
}

public PgParamGeom3D getGeometry() {
	return m_geom;
}

public PgCovering3D getCovering() {
	return m_covering;
}

public PgVectorField[] getFields() {
	return m_fields;
}

public int getNumFields() {
	return NUM_FIELDS;
}

public PgVectorField getField( int id) {
	if ( m_fields == null) {
		PsDebug.warning("No vector fields set!");
		return null;
	}
	if ( id < 0 || id >= NUM_FIELDS) {
		PsDebug.warning("Field index out of range!");
		return null;
	}
	return m_fields[ id];
}

/**
 * The layer is reduced modulo 4 and picks a case: with r = 1, field 0 returns h2, field 1 returns
 * -h1 and field 2 returns h3. Layer 6 gives r = 2, so every field comes back negated. The given
 * buffer is filled and returned; otherwise a new 3-vector is used.
 */
public PdVector getVector( int elementInd, int layer, int vectorField, PdVector buffer) {
	PdVector buf = buffer;
	if (buf == null)
		buf = new PdVector( 3);
		
	int r = PuMath.modulo( layer, 4);
	if ( r == 0)
		buf.copyArray( m_fields[vectorField].getVector( elementInd));
	else if ( r == 1) {
		if ( vectorField == 0)
			buf.copyArray( m_fields[1].getVector( elementInd));
		else if ( vectorField == 1)
			buf.multScalar( m_fields[0].getVector( elementInd), -1);
		else
			buf.copyArray( m_fields[vectorField].getVector( elementInd));
	}
	else if ( r == 2) {
		buf.multScalar( m_fields[vectorField].getVector( elementInd), -1);
	}
	else if ( r == 3) {
		if ( vectorField == 0)
			buf.multScalar( m_fields[1].getVector( elementInd), -1);
		else if ( vectorField == 1)
			buf.copyArray( m_fields[0].getVector( elementInd));
		else
			buf.copyArray( m_fields[vectorField].getVector( elementInd));
	}
	return buf;
}

/**
 * Null clears geometry and covering but leaves the fields alone. The covering is told first, even
 * for an unchanged geometry; for a new one PgCovering3D reallocates its matchings and drops its
 * edge matchings.
 */
public void setGeometry( PgParamGeom3D geom) {
	if ( geom == null) {
		m_geom = null;
		m_covering = null;
		return;
	}
	if ( m_covering != null)
		m_covering.setGeometry( geom);
	if ( m_geom == geom)
		return;
	m_geom = geom;
	for ( int i=0; i<NUM_FIELDS; i++) {
		if ( m_fields[ i] != null)
			m_fields[ i].setGeometry( geom);
	}
}

/**
 * Because of the geometry-identity check, setGeometry must run before a covering can be attached.
 */
public void setCovering(PgCovering3D cov) {
	if ( cov == null) {
		PsDebug.warning("missing covering.");
		return;
	}
	if ( cov.getGeometry() == null) {
		PsDebug.warning("covering has no geometry.");
		return;
	}
	if ( cov.getGeometry() != m_geom) {
		PsDebug.warning("Geometry of frame field and covering must match.");
		return;
	}
	m_covering = cov;
}

/**
 * Styling needs m_geom, since the vector length comes from its diameter: a diameter of 64 gives
 * length 2.
 */
public void setField( int ind, PgVectorField field) {
	if ( ind < 0 || ind >= NUM_FIELDS) {
		PsDebug.warning("Id out of range.");
		return;
	}
	
	if ( m_geom == null) {
		PsDebug.warning("No geometry set.");
		return;
	}
	makeFieldProperties( field, ind);
	m_fields[ ind] = field;
}

/**
 * Set vector fields which belong to the frame field. The vectors are
 * already assumed to be normalized. Order of fields is as usual
 * Red, Green, Blue.
 * @param fields the three vectors fields
 */
public void setFields( PgVectorField[] fields) {
	if ( fields == null) {
		PsDebug.warning("Fields are null.");
		return;
	}
	if ( m_geom == null) {
		PsDebug.warning("No geometry set.");
		return;
	}
	if ( fields.length != NUM_FIELDS) {
		PsDebug.warning("Number of fields has to be " + NUM_FIELDS + ".");
		return;
	}
	// All checks run before this loop, so a wrong count or missing geometry stores no field at
	// all.
	for ( int i=0; i<NUM_FIELDS; i++) {
		makeFieldProperties( fields[ i], i);
		setField( i, fields[ i]);
	}
}
/** Set field properties of fields fix. */
private void makeFieldProperties( PgVectorField field, int i) {
	// Index 0, 1 and 2 give red, green and blue, matching the h1, h2, h3 order.
	Color[] COLORS = new Color[]{ Color.red, Color.green, Color.blue};

	field.showIndividualMaterial( true);
	//set color depending on field index
	field.setGlobalVectorColor( COLORS[i]);
	double d = m_geom.getDiameter();
	field.setGlobalVectorLength( d / 32.);
	field.setGlobalVectorSize( 2.);
}

/**
 * Missing fields are created as PgVectorField(3, 1). A field is rebound and renamed "name (i)"
 * when its vector count differs from the tetra count or it points at another geometry. No colors
 * or lengths are applied here.
 */
public void assureFields() {
	if ( m_geom == null)
		return;
	
	if (( m_fields == null) || ( m_fields.length!=NUM_FIELDS))
	  m_fields = new PgVectorField[ NUM_FIELDS];
	for ( int i=0; i<NUM_FIELDS; i++) {
		if ( m_fields[ i] == null)
			m_fields[ i] = new PgVectorField( 3, 1);
		if ( ( m_fields[ i].getNumVectors() != m_geom.getNumTetras()) 
				|| ( m_fields[ i].getGeometry() != m_geom)) {
			m_fields[ i].setGeometry( m_geom);
			m_fields[ i].setName( getName() + " ("+ i + ")");
		}
	}
}

/**
 * Vectors are added in place per field and tetra; the other frame must live on the very same
 * geometry object.
 */
public void add( PgFrameField3D field) {
	if ( field.m_geom != m_geom) {
		PsDebug.warning("Frame field has not the same geometry set.");
		return;
	}
	int numTets = m_geom.getNumTetras();
	if ( field.m_geom.getNumTetras() != numTets) {
		PsDebug.warning("Frame fields are not compatible.");
		return;
	}		
	for ( int i=0; i<NUM_FIELDS; i++) {
		for ( int e=0; e<numTets; e++) {
		  getField( i).getVector( e).add( field.getField( i).getVector(e));
		}
	}
}

/**
 * Subtracts in place with the same rules as add.
 */
public void sub( PgFrameField3D field) {
	if ( field.m_geom != m_geom) {
		PsDebug.warning("Frame field has not the same geometry set.");
		return;
	}
	int numTetras = m_geom.getNumTetras();
	if ( field.m_geom.getNumTetras() != numTetras) {
		PsDebug.warning("Frame fields are not compatible.");
		return;
	}		
	for ( int i=0; i<NUM_FIELDS; i++) {
		for ( int e=0; e<numTetras; e++) {
		  getField( i).getVector( e).sub( field.getField( i).getVector(e));
		}
	}
}

public void multScalar( double scalar) {
	for ( int i=0; i<NUM_FIELDS; i++) {
		PgVectorField vf = getField( i);
		vf.multScalar( scalar);
	}
}

/**
 * Each vector is scaled to unit length in place; zero vectors are left to PdVector.normalize.
 */
public void normalize() {
	for ( int i=0; i<NUM_FIELDS; i++) {
		PgVectorField vf = getField( i);
		int numV = vf.getNumVectors();
		for ( int j=0; j<numV; j++) {
			PdVector v = vf.getVector( j);
			v.normalize();
		}
	}
}

public void setName( String name) {
	super.setName( name);
	for ( int i=0; i<NUM_FIELDS; i++) {
		if ( m_fields[ i] != null)
			m_fields[ i].setName( name + " ("+ i + ")");
	}
}

/**
 * Needs a geometry and all three fields, since it indexes them without checks.
 */
public void clearVectors() {
	int numTets = m_geom.getNumTetras();
	for ( int i=0; i<NUM_FIELDS; i++) {
		for ( int j=0; j<numTets; j++) {
			m_fields[ i].getVector( j).setConstant( 0.);
		}
	}
}
	
/** Apply Modeling Matrix. This method transforms the VectorField's
 * data depending on transformation defined in modeling matrix.
 * @return true if the matrix was applied to all fields
 */
public boolean applyModelingMatrix() {	  
	//TODO: make composition of fields.
	boolean retVal = true;
	// The non-short-circuit &= still applies the matrix to later fields after one fails, while the
	// result stays false.
	for ( int i=0; i<NUM_FIELDS; i++) {
		retVal &= m_fields[ i].applyModelingMatrix();
	}
	return retVal;
}

public void paint( PvGeometryIf dc) {
	
	for ( int i=0; i<NUM_FIELDS; i++) {
		m_fields[ i].paint( dc);
	}
}

/**
 * Returns the square root of the sum over tetras of volume times the squared difference of each
 * field. For one tetra of volume 0.5 with squared differences 1, 1 and 0 the sum is 1 and the
 * result is 1. Returns -1 on missing or mismatched geometry.
 */
public double distL2( PgFrameField3D field) {
	if ( m_geom == null) {
		PsDebug.warning("No geometry set");
		return -1.;
	}
	if ( m_geom != field.m_geom) {
		PsDebug.warning("fields must live on same geometry");
		return -1.;
	}
	double sum = 0.;
	
	PgVectorField[] f = field.m_fields;
	int numTets = m_geom.getNumTetras();
	PdVector tmp = new PdVector( m_fields[0].getDimOfVectors());
	for ( int e=0; e<numTets; e++) {
		double area = m_geom.getVolumeOfTetra( e);
		for ( int i = 0; i<NUM_FIELDS; i++) {
			tmp.sub( m_fields[ i].getVector( e), f[ i].getVector( e));
			sum += tmp.sqrLength() * area;
		}
	}
	return (double) Math.sqrt( sum);
}

/**
 * Same volume weighting as distL2 against zero: one tetra of volume 2 with unit vectors gives
 * sqrt(6).
 */
public double normL2() {
	if ( m_geom == null) {
		PsDebug.warning("No geometry set");
		return -1.;
	}
	double sum = 0.;
	int numTets = m_geom.getNumTetras();
	for ( int e=0; e<numTets; e++) {
		double area = m_geom.getVolumeOfTetra( e);
		for ( int i = 0; i<NUM_FIELDS; i++) {
			sum += m_fields[ i].getVector( e).sqrLength() * area;
		}
	}
	return (double) Math.sqrt( sum);
}

/**
 * Volume-weighted sum of per-field dot products, without a square root; -1 is returned on missing
 * or mismatched geometry.
 */
public double dotL2( PgFrameField3D field) {
	if ( m_geom == null) {
		PsDebug.warning("No geometry set");
		return -1.;
	}
	if ( m_geom != field.m_geom) {
		PsDebug.warning("fields must live on same geometry");
		return -1.;
	}
	double sum = 0.;
	
	PgVectorField[] f = field.m_fields;
	int numTets = m_geom.getNumTetras();
	for ( int e=0; e<numTets; e++) {
		double area = m_geom.getVolumeOfTetra( e);
		for ( int i = 0; i<NUM_FIELDS; i++) {
			sum += (double) PdVector.dot( m_fields[ i].getVector( e),
																f[ i].getVector( e)) * area;
		}
	}
	return sum;
}
	
}
