package jvx.vector;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

/**
 *
 * PwVectorField allows to generate Vector Fields on surfaces defined by
 * means of specified center points.
 *
 *
 */
public class PwVectorField extends PjWorkshop {

  private static final double SINGULARITY_VERTEX_SIZE = 3.;

  /**
   * Type specifiers of VF centers.
   */
  public static final int TYPE_ROTATION = 0;
  public static final int TYPE_GRADIENT = 1;
  public static final int TYPE_STRAIGHT = 2;
  public static final int TYPE_LINEAR   = 3;
  public static final int TYPE_Z_K      = 4;
  public static final int TYPE_1_Z_K    = 5;
  /**
   * Highest center type setCenterType accepts. setGeometry lowers it to 2 for geometry of more
   * than two dimensions, where the z^k, 1/z^k and linear types contribute nothing.
   */
  protected int TYPE_MAX = 5;
  protected static final String[] TYPE_STRINGS = {
    PsConfig.getMessage(54210),
    PsConfig.getMessage(54211),
    PsConfig.getMessage(54212),
    PsConfig.getMessage(54213),
    PsConfig.getMessage(54214),
    PsConfig.getMessage(54395)
  };

  /**
   * Geometry on which VF generation takes place
   */
  protected PgElementSet          m_elemSet;
  protected PgPointSet            m_pointSet;
  // flag, if conversion of the vector field representation is allowed.
  protected boolean                m_bAllowConvert = true;

  /**
   * Type of each center.
   */
  protected PiVector              m_centerType;
  /**
   * Vertices of m_centers define the centers of the field directions.
   */
  protected PgPointSet            m_centers;
  protected int                   m_dim;
  /**
   * Kept 1-based; the value 0 means that no center is selected.
   */
  protected PuInteger             m_centerIndex;
  protected boolean               m_bMakeTangential;
  /**
   * Current number of vector field in PgPointSet
   */
  protected int               m_numVF=-1;
  /**
   * Snapshot of the edited field taken when it was selected. calculateVF adds center contributions
   * on top of it, and cancel restores it.
   */
  protected PgVectorField         m_saveVF;
  protected PgVectorField         m_vf;
  protected PvDisplayIf           m_disp;

  protected PuDouble              m_slope;
  protected PuDouble              m_principleA;
  protected PuDouble              m_principleB;
  protected PuDouble              m_angleExp;
  protected PuDouble              m_slope2;
  protected PuDouble              m_centerInfluence;
  protected PuDouble              m_angleStraight;
  protected PuDouble              m_xStretch;
  protected PuDouble              m_yStretch;
  protected PuDouble              m_rotation;
  protected PuDouble              m_sheer;
  protected PuDouble              m_decay;
  protected PuDouble              m_decInner;
  protected PuDouble              m_zkFact;
  protected PuInteger             m_power;
  protected PuDouble              m_1_zkFact;
  protected PuInteger             m_1_zkPower;
  protected PuDouble              m_scale;

  protected final static int P_INFL         = 0;
  protected final static int P_ANGSTR       = 1;
  protected final static int P_SLOP         = 2;
  protected final static int P_PRINCA       = 3;
  protected final static int P_PRINCB       = 4;
  protected final static int P_ANGEXP       = 5;
  protected final static int P_SLOP2        = 6;
  protected final static int P_XSTRETCH     = 7;
  protected final static int P_YSTRETCH     = 8;
  protected final static int P_ROTATION     = 9;
  protected final static int P_SHEER        = 10;
  protected final static int P_DECAY        = 11;
  protected final static int P_DECINNER     = 12;
  protected final static int P_ZKFACT       = 13;
  protected final static int P_POWER        = 14;
  protected final static int P_1_ZKFACT     = 15;
  protected final static int P_1_ZKPOWER    = 16;
  protected final static int NUM_PARAMS     = 17;

  /**
   * Defaults in the order of the P_ indices; the length must equal NUM_PARAMS (17), because loops
   * read every index. For example, entry 14 (P_POWER) is 2.
   */
  protected static final double[] P_DEF_VALUES = {
    1., 0., 0.5, 1., 1., 0., 0.5, 0.1, 0.1, 0.1, 0., 0., 0., 1., 2., 1., 1.
  };
  /**
   * Parameters in dependence of the actual center-type. Depending on
   * the actual center the corresponding parameter information has then to be
   * set to the GUI menu components.
   * Among others:<BR>
   *  INFL    : influence of center<BR>
   *  ANGSTR  : angle for straight VF<BR>
   *  SLOP    : slope of rotating vector field<BR>
   *  PRINCA  : major axis of ellipse<BR>
   *  PRINCB  : minor axis of ellipse<BR>
   *  ANGEXP  : rotation angle of ellipse<BR>
   *  SLOP2   : slope of gradient directions<BR>
   *
   */
  protected PdVector[] m_parameters = new PdVector[NUM_PARAMS];

    /**
     * Empty Constructor
     */
    public PwVectorField() {
        this(null);
    }
    /**
     * Workshop for editing VF
     * @param disp defines display to use (or null)
     */
    public PwVectorField( PvDisplayIf disp ) {
      super( PsConfig.getMessage(51090) );
      m_centerIndex = new PuInteger( PsConfig.getMessage(54217), this );
      m_centerIndex.setEnabledConfigButton(false);
      m_slope        = new PuDouble( PsConfig.getMessage(54218), this );
      m_slope2       = new PuDouble( PsConfig.getMessage(54218), this );
      m_principleA   = new PuDouble( PsConfig.getMessage(54219), this );
      m_principleB    = new PuDouble( PsConfig.getMessage(54220), this );
      m_angleExp     = new PuDouble( PsConfig.getMessage(54179), this );
      m_centerInfluence = new PuDouble( PsConfig.getMessage(54307), this );
      m_angleStraight   = new PuDouble( PsConfig.getMessage(54179), this );
      m_xStretch     = new PuDouble( PsConfig.getMessage(54486), this );
      m_yStretch     = new PuDouble( PsConfig.getMessage(54487), this );
      m_rotation     = new PuDouble( PsConfig.getMessage(54488), this );
      m_sheer        = new PuDouble( PsConfig.getMessage(54331), this );
      m_decay        = new PuDouble( PsConfig.getMessage(54489), this );
      m_decInner     = new PuDouble( PsConfig.getMessage(54490), this );
      // parameters of the z^k and 1/z^k singularities
      m_zkFact       = new PuDouble( PsConfig.getMessage(54225), this );
      m_power        = new PuInteger( PsConfig.getMessage(54226), this );
      m_1_zkFact     = new PuDouble( PsConfig.getMessage(54225), this );
      m_1_zkPower    = new PuInteger( PsConfig.getMessage(54226), this );

      m_scale        = new PuDouble( PsConfig.getMessage(54491), this );

      // Built with dimension 3 before any geometry exists. setGeometry replaces it when the
      // geometry's dimension differs.
      m_centers = new PgPointSet( 3 );
      setCenterGeometryProperties();
      m_centers.setParent( this );
      m_centerType   = new PiVector(0);
      m_centerType.setName( PsConfig.getMessage(45051) );

      for ( int i=0; i<NUM_PARAMS; i++) {
    	  m_parameters[i] = new PdVector(0);
    	  m_parameters[i].setName( PsConfig.getMessage(45052)+" "+(i+1));
      }
      setDisplay( disp );
      // Runs init only for this exact class. Called here for a subclass, it would run that
      // subclass's init before the subclass's own fields are assigned.
      if( getClass() == PwVectorField.class ) init();
    }
    /** Initializes parameters */
    public void init() {
      super.init();
      m_bMakeTangential = true;

      // With no centers the bounds become 0..0, so the value 0 ("none") is legal.
      int lower = 1;
      if (m_centers.getNumVertices() == 0) {
        lower = 0;
      }
      m_centerIndex.setDefBounds( lower, m_centers.getNumVertices(), 1, 2 );
      m_centerIndex.setDefValue( m_centers.getNumVertices() );
      m_centerIndex.init();

      m_slope.setDefBounds( -2.0, 2.0, 0.05, 0.5 );
      m_slope.setDefValue( 0.5 );
      m_slope.init();

      m_principleA.setDefBounds( 0.01, 5.0, 0.1, 1.0 );
      m_principleA.setDefValue( 1.0 );
      m_principleA.init();

      m_principleB.setDefBounds( 0.01, 5.0, 0.1, 1.0 );
      m_principleB.setDefValue( 1.0 );
      m_principleB.init();

      m_angleExp.setDefBounds( -180.0, 180.0, 1., 10. );
      m_angleExp.setDefValue( 0.0 );
      m_angleExp.init();

      m_slope2.setDefBounds( -2.0, 2.0, 0.05, 0.5 );
      m_slope2.setDefValue( 0.5 );
      m_slope2.init();

      m_centerInfluence.setDefBounds( -5.0, 5.0, 0.1, 1.0 );
      m_centerInfluence.setDefValue( 1.0 );
      m_centerInfluence.init();

      m_angleStraight.setDefBounds( -180.0, 180.0, 1., 10. );
      m_angleStraight.setDefValue( 0.0 );
      m_angleStraight.init();

      m_xStretch.setDefBounds( -2.0, 2.0, 0.05, 0.5 );
      m_xStretch.setDefValue( 0.1 );
      m_xStretch.init();

      m_yStretch.setDefBounds( -2.0, 2.0, 0.05, 0.5 );
      m_yStretch.setDefValue( 0.1 );
      m_yStretch.init();

      m_rotation.setDefBounds( -2.0, 2.0, 0.05, 0.5 );
      m_rotation.setDefValue( 0.1 );
      m_rotation.init();

      m_sheer.setDefBounds( -3.0, 3.0, 0.1, 0.5 );
      m_sheer.setDefValue( 0.0 );
      m_sheer.init();

      m_decay.setDefBounds( 0. , 10.0, 0.1, 0.5 );
      m_decay.setDefValue( P_DEF_VALUES[P_DECAY] );
      m_decay.init();

      m_decInner.setDefBounds( 0. , 10.0, 0.1, 0.5 );
      m_decInner.setDefValue( P_DEF_VALUES[P_DECINNER] );
      m_decInner.init();

      m_zkFact.setDefBounds( 0., 3., 0.1, 0.5 );
      m_zkFact.setDefValue( 0.1 );
      m_zkFact.init();
      m_power.setDefBounds( 0, 6, 1, 2);
      m_power.setDefValue( 2 );
      m_power.init();

      m_1_zkFact.setDefBounds( 0., 3., 0.1, 0.5 );
      m_1_zkFact.setDefValue( 0.1 );
      m_1_zkFact.init();
      m_1_zkPower.setDefBounds( 0, 6, 1, 2);
      m_1_zkPower.setDefValue( 2 );
      m_1_zkPower.init();

      m_scale.setDefBounds( 0.0, 10.0, 0.1, 0.5 );
      m_scale.setDefValue( 1.0 );
      m_scale.init();
    }
    public void setDisplay( PvDisplayIf disp ) {
      // The center set is shown in only one display, so it leaves the old display before the
      // switch.
      if (m_disp!=null && m_centers!=null)
        m_disp.removeGeometry( m_centers );
      super.setDisplay( disp );
      m_disp = disp;
      if (m_disp!=null && m_centers!=null) {
        m_disp.addGeometry( m_centers );
        m_disp.selectGeometry( m_centers );
      }
    }
    /**
     * Set geometry on which workshop operates.
     * The geometry must be a PgPointSet; tangential projection
     * additionally requires a PgElementSet.
     * @param geom  PgPointSet object (necessary for all vector field types)
     */
    public void setGeometry( PgGeometry geom ) {
      if (!(geom instanceof PgPointSet)) {
        PsDebug.warning("workshop requires instance of PgPointSet.");
        return;
      }
      // Setting the same geometry again keeps the workshop state; a different geometry first drops
      // all references to the old one.
      if (geom != m_pointSet) {
        removeGeometry();
        super.setGeometry( geom );
      }
      if (geom instanceof PgElementSet) {
        m_elemSet = (PgElementSet)geom;
      } else {
        m_elemSet = null;
        // Without an element set there are no normals to project onto, so tangential mode is
        // switched off.
        m_bMakeTangential = false;
      }
      m_pointSet = (PgPointSet)geom;

      // propose vector field representation
      m_pointSet.showVectorArrows( true );
      m_pointSet.showSingleVectorField( true );

      m_dim = m_pointSet.getDimOfVertices();
      // calculateVF reads element and vertex normals, so they are built here.
      if (m_elemSet!=null) {
        m_elemSet.makeElementNormals();
        m_elemSet.makeVertexNormals();
      }
      // enable features corresponding to dimension
      if (m_dim>2) {
        m_principleA.setEnabled(true);
        m_principleB.setEnabled(false);
        m_angleExp.setEnabled(false);
        // Above two dimensions only rotation, gradient and straight centers are allowed, and only
        // axis A of the rotation is used.
        TYPE_MAX=2;
      } else {
        m_principleA.setEnabled(true);
        m_principleB.setEnabled(true);
        m_angleExp.setEnabled(true);
        TYPE_MAX=5;
      }
      PgVectorField vf = m_pointSet.getSelectedVectorField();

      if (vf == null) {
        // clear local vector field
        m_vf = null;
        m_saveVF = null;
      } else {
        // The same field reselected with an unchanged vector count is restored from its snapshot,
        // undoing any preview. Any other field becomes the edited one.
        if (vf==m_vf && (m_saveVF==null || vf.getNumVectors()==m_saveVF.getNumVectors())) {
          if (m_saveVF != null)
            m_vf.copy( m_saveVF );
        } else {
          // selected vector field is not yet under control, so select it.
          setSelectedVF( m_pointSet.getIndexOfVectorField(vf) );
        }
      }

      // Centers must match the geometry's dimension; a replacement center set starts empty.
      if (m_centers == null || m_centers.getDimOfVertices() != m_dim) {
        if (m_centers != null && m_disp != null)
          m_disp.removeGeometry( m_centers );
        m_centers = new PgPointSet( m_dim );
        setCenterGeometryProperties();
        m_centers.setParent( this );
        if (m_disp!=null)
          m_disp.addGeometry( m_centers );
      }
      if (m_pointSet.getNumVectorFields() == 0) {
        // create a default vector field (index = 0) and
        // generate center point at slightly randomized center of bounding box.
        int index = 0;
        // The argument is the field type: 0 makes a vertex-based field, which is also selected
        // because it is the only one.
        makeNewVF( index );
        PdVector[] bounds = m_pointSet.getBounds();

        double max = 0.;
        PdVector pos = new PdVector( m_dim );
        for (int i=0; i<m_dim; i++) {
          double d = bounds[1].m_data[i] - bounds[0].m_data[i];
          // Each coordinate lies in the middle half of the bounding box, min + d/4 + random·d/2. A
          // range 0..4 gives values in 1..3.
          pos.m_data[i] = (Math.random()*d)/2.+bounds[0].m_data[i]+d/4.;
          if (Math.abs(d) > max)
            max = Math.abs(d);
        }
        // Flat or single-point geometry has extent 0; the clamp keeps the logarithm finite (log
        // 0.001 ≈ −6.9).
        if (max<=0.)
            max = .001;
        // The value is the log of the largest extent: extent e gives 1, extent 1 gives 0. This
        // overload writes it into every parameter slot of the new center.
        addCenter( pos, TYPE_ROTATION, Math.log( max ) );
      }
    }
    /** Remove geometry of this vector field workshop */
    public void removeGeometry() {
      m_pointSet = null;
      m_elemSet = null;
      m_vf = null;
      m_saveVF = null;
      super.removeGeometry();
    }

    public boolean update( Object event ) {
      // Events this workshop sent itself are ignored, so updates cannot recurse.
      if (isUpdateSender()) return true;
      if (event==null) { // passes children to workshop.
        return super.update(event);
      }
      // The selected center is 1-based; its parameter slot is value−1 and 0 means none.
      int centerIndex = m_centerIndex.getValue();
      if (event == this) {
        setUpdateSender( true );
        if (m_centers != null)
          m_centers.update( m_centers );
        if (m_centerIndex != null)
          m_centerIndex.update( m_centerIndex );
        setUpdateSender( false );
      } else if (event == m_centers) {
        // The center set was edited in a display, so the type and parameter arrays are resized to
        // match.
        adaptParametersToSize();
      } else if (event == m_centerIndex) {
        setUpdateSender( true );
        selectCenter( m_centerIndex.getValue()-1 );
        m_centers.update( m_centers );
        setUpdateSender( false );
      } else if (event == m_centerInfluence) {
        if (centerIndex>0)
          m_parameters[P_INFL].setEntry( centerIndex-1, m_centerInfluence.getValue() );
      }  else if (event == m_angleStraight && centerIndex > 0) {
    	    if (centerIndex>0)
    	      m_parameters[P_ANGSTR].setEntry(centerIndex-1, m_angleStraight.getValue());
      } else if (event == m_slope) {
    	if (centerIndex > 0)
    	  if (centerIndex>0)
    	    m_parameters[P_SLOP].setEntry(centerIndex-1, m_slope.getValue());
      } else if (event == m_principleA) {
     	if (centerIndex > 0)
    	    if (centerIndex>0)
    	      m_parameters[P_PRINCA].setEntry(centerIndex-1, m_principleA.getValue());
      } else if (event == m_principleB) {
    	if (centerIndex > 0)
    	    if (centerIndex>0)
    	      m_parameters[P_PRINCB].setEntry(centerIndex-1, m_principleB.getValue());
      } else if (event == m_angleExp) {
    	if (centerIndex > 0)
    	    if (centerIndex>0)
    	      m_parameters[P_ANGEXP].setEntry(centerIndex-1, m_angleExp.getValue());
      } else if (event == m_slope2) {
    	if (centerIndex > 0)
    	    if (centerIndex>0)
    	      m_parameters[P_SLOP2].setEntry(centerIndex-1, m_slope2.getValue());
      } else if (event == m_xStretch) {
      	if (centerIndex > 0)
    	    if (centerIndex>0)
    	      m_parameters[P_XSTRETCH].setEntry(centerIndex-1, m_xStretch.getValue());
      } else if (event == m_yStretch) {
        if (centerIndex > 0)
      	    if (centerIndex>0)
    	      m_parameters[P_YSTRETCH].setEntry(centerIndex-1, m_yStretch.getValue());
      } else if (event == m_rotation) {
        if (centerIndex > 0)
    	  m_parameters[P_ROTATION].setEntry(centerIndex-1, m_rotation.getValue());
      } else if (event == m_sheer) {
        if (centerIndex > 0)
    	      m_parameters[P_SHEER].setEntry(centerIndex-1, m_sheer.getValue());
      } else if (event == m_decay) {
        if (centerIndex > 0)
    	      m_parameters[P_DECAY].setEntry(centerIndex-1, m_decay.getValue());
      } else if (event == m_decInner) {
        if (centerIndex > 0)
        	 m_parameters[P_DECINNER].setEntry(centerIndex-1, m_decInner.getValue());
      } else if (event == m_zkFact)  {
        if (centerIndex > 0)
          m_parameters[P_ZKFACT].setEntry(centerIndex-1, m_zkFact.getValue());
        } else if (event == m_power) {
          if (centerIndex > 0)
        	   m_parameters[P_POWER].setEntry(centerIndex-1, (double)m_power.getValue());
        } else if (event == m_1_zkFact) {
          if (centerIndex > 0)
        	m_parameters[P_1_ZKFACT].setEntry(centerIndex-1, m_1_zkFact.getValue());
        } else if (event == m_1_zkPower) {
          if (centerIndex > 0)
            m_parameters[P_1_ZKPOWER].setEntry(centerIndex-1, (double)m_1_zkPower.getValue());
        } else if (event == m_scale) {
        // scale is applied in .calculateVF()
      } else {
        // pass to super class.
        return super.update( event );
      }
      // Every handled event recomputes the preview field.
      if (m_vf != null) {
          calculateVF();
      }
      return super.update( this );
    }
   /**
    * Check correctness of input parameters, particularly if
    * they fit to the center vector field list.
    */
   private void adaptParametersToSize() {
     // testing has the following pattern. Minimal changes are done.
     //  1. If new size of center list is larger than parameter list,
     //     parameters are just attached.
     //  2. If new size is smaller, the parameter lists are truncated
     //     at their end.
     if (m_centers.getNumVertices()>m_centerType.getSize()) {
        int oldSize = m_centerType.getSize();
        int newSize = m_centers.getNumVertices();

        m_centerType.setSize(newSize);
         for (int i=0; i<NUM_PARAMS; i++)
      	   m_parameters[i].setSize( newSize);

        // New centers default to rotation type with the default parameters.
        for (int i=oldSize; i<newSize; i++) {
          m_centers.getVertex(i).setName( ""+(i+1) );
          m_centerType.setEntry( i, TYPE_ROTATION );

          for (int k=0; k<NUM_PARAMS; k++)
		        m_parameters[k].setEntry( i, P_DEF_VALUES[k] );
        }
        m_centerIndex.setBounds( 1, newSize, 1, 2 );

      } else if (m_centers.getNumVertices()<m_centerType.getSize()){
        int newSize = m_centers.getNumVertices();
        m_centerType.setSize(newSize);

        for (int i=0; i<NUM_PARAMS; i++)
          m_parameters[i].setSize( newSize);

        m_centerIndex.setBounds( 1, newSize, 1, 2 );
      }
      // activate the first center carrying tag 11, selection uses tag 1.
      int nocv = m_centers.getNumVertices();
      // The first center carrying tag 11 becomes the selected one. Tag 1 marks the selection, so
      // it moves off the previously selected center.
      int oldCenter = m_centerIndex.getValue();
      for (int i=0; i<nocv; i++) {
        if (m_centers.hasTagVertex(i,11)) {
          if (oldCenter != i+1) {
            if (oldCenter>0 && oldCenter<=nocv)
              m_centers.clearTagVertex( oldCenter-1, 1 );
            m_centers.setTagVertex( i, 1 );
            m_centerIndex.setValue( i+1 );
          }
          break;
        }
      }
   }
    /**
     * Determine, if workshop during operating, is allowed to
     * convert the underlying vector field to normal vector arrows.
     * @param flag set true if allowed
     */
    public void setEnabledConvert( boolean flag ) {
       m_bAllowConvert = flag;
    }
    /**
     * Test if conversion to normal vector arrows is allowed.
     */
    public boolean isEnabledConvert() {
      return m_bAllowConvert;
    }

    /**
     * Private method for setting default geometry properties
     * to current vectors centers.
     */
    private void setCenterGeometryProperties() {
      m_centers.setName(PsConfig.getMessage(45050));
      m_centers.setGlobalVertexSize( SINGULARITY_VERTEX_SIZE );
      m_centers.setNumVertices( 0 );
      m_centers.showVertexLabels( true );
    }

    /**
     * Set type of given center to a legal value.<BR>
     * @param centerIndex index of center (0<= centerIndex < getNumCenters())
     * @param type of center (one of the TYPE_ROTATION,...,TYPE_1_Z_K)
     */
    public void setCenterType( int centerIndex, int type ) {
      if (m_centers==null) {
        PsDebug.warning("No centers.");
        return;
      }
      int nocv = m_centers.getNumVertices();
      if (centerIndex < 0 || centerIndex >= nocv) {
        PsDebug.warning( "Invalid center index = "+centerIndex+"." );
        return;
      }
      // The accepted range depends on the geometry's dimension, through TYPE_MAX.
      if (type < 0 || type > TYPE_MAX) {
        PsDebug.warning("Invalid center type = "+type+".");
        return;
      }
      m_centerType.setEntry( centerIndex, type );
    }
    /**
     * Set influence for center.
     * @param  centerIndex index of center (0<= centerIndex < getNumCenters())
     * @param  influence influence value.
     */
    public void setCenterInfluence( int centerIndex, double influence ) {
      int nocv = m_centers.getNumVertices();
      if (centerIndex < 0 || nocv <= centerIndex) {
        PsDebug.warning( "Invalid center index = "+centerIndex +"." );
        return;
      }
      m_parameters[P_INFL].setEntry( centerIndex, influence );
    }
    /**
     * Select center for editing purposes.
     * @param centerIndex index of center (0<= centerIndex < getNumCenters())
     */
    public void selectCenter( int centerIndex ) {
      if (centerIndex != m_centerIndex.getValue() - 1) {
        m_centerIndex.setValue( centerIndex +1 );
      }
      // select center point in geometry environment.
      int nocv = m_centers.getNumVertices();
      if (centerIndex < 0 || nocv <= centerIndex) {
        PsDebug.warning( "Invalid center index = " + centerIndex +"." );
        return;
      }
      // Exactly one center carries the selection tag afterwards.
      for (int i=0; i<nocv; i++) {
        m_centers.clearTagVertex( i, 1 );
      }
      m_centers.setTagVertex( centerIndex, 1 );
    }
    /**
     * Return type of given center
     * @param index of center
     */
    public int getCenterType(int index) {
      if (m_centerType == null) {
        return -1;
      } else {
        return m_centerType.getEntry( index );
      }
    }
    /**
     * Return number of center points.
     */
    public int getNumCenters() {
      if (m_centers == null) {
        return -1;
      } else {
        return m_centers.getNumVertices();
      }
    }
    /** Return index of last selected center. */
    public int getSelectedCenter() {
      return m_centerIndex.getValue() -1;
    }
    /** Return index of selected vector field. */
    public int getSelectedVFIndex() {
      if (m_pointSet == null) {
        return -1;
      } else {
        return m_pointSet.getIndexOfVectorField( m_pointSet.getSelectedVectorField() );
      }
    }
    /** Return currently selected vector field. */
    public PgVectorField getSelectedVF() {
      return m_vf;
    }
    /**
     * Add new center to event point list at a random position.
     */
    public void addCenter( int type ) {
      if (m_centers == null) {
        PsDebug.warning("missing centers.");
        return;
      }
      PdVector vec = new PdVector( m_dim );
      // Every coordinate gets the same random value in [0, 0.5), e.g. (0.3, 0.3, 0.3).
      vec.setConstant( Math.random()/2. );
      vec.setName( ""+(m_centers.getNumVertices()+1) );
      m_centers.addVertex( vec );
      int num = m_centers.getNumVertices();
      m_centerType.setSize( num );
      m_centerType.setEntry( num-1, type );

      for (int i=0; i<NUM_PARAMS; i++) {
	    m_parameters[i].setSize( num );
        m_parameters[i].setEntry( num-1, P_DEF_VALUES[i] );
      }
      m_centerIndex.setBounds( 1, num, 1, 2 );
      // Only the first center is selected automatically; adding more leaves the selection
      // unchanged.
      if (m_centers.getNumVertices() == 1) {
        // select the first center point.
        selectCenter( 0 );
      }
    }
    /**
     * Add new center to event point list at a random position.
     */
    public void addCenter( int type, double infl ) {
      if (m_centers == null) {
        PsDebug.warning("No centers.");
        return;
      }
      PdVector vec = new PdVector( m_dim );
      vec.setConstant( Math.random()/2. );
      vec.setName( ""+(m_centers.getNumVertices()+1) );
      m_centers.addVertex( vec );
      int num = m_centers.getNumVertices();
      m_centerType.setSize( num );
      m_centerType.setEntry( num-1, type );

      for (int i=0; i<NUM_PARAMS; i++) {
	    m_parameters[i].setSize( num );
        // All slots of the new center, including type-specific ones, receive the given value.
        m_parameters[i].setEntry( num-1, infl );
      }
      m_centerIndex.setBounds( 1, num, 1, 2 );
      if (m_centers.getNumVertices() == 1) {
        // select the first center point.
        selectCenter( 0 );
      }
    }
    /**
     * Add new center to event point list at given position.
     */
    public void addCenter( PdVector position, int type, double infl ) {
      if (m_centers == null) {
        PsDebug.warning("No centers.");
        return;
      }
      PdVector vec = new PdVector( m_dim );
      vec.copy( position );
      vec.setName( ""+(m_centers.getNumVertices()+1) );
      m_centers.addVertex( vec );
      int num = m_centers.getNumVertices();
      m_centerType.setSize( num );
      m_centerType.setEntry( num-1, type );

      for (int i=0; i<NUM_PARAMS; i++) {
	    m_parameters[i].setSize( num );
        // All slots of the new center, including type-specific ones, receive the given value.
        m_parameters[i].setEntry( num-1, infl );
      }
      m_centerIndex.setBounds( 1, num, 1, 2 );
      if (m_centers.getNumVertices() == 1) {
        // select the first center point.
        selectCenter( 0 );
      }
    }
    /**
     * Add new center to event point list at given position.
     */
    public void addCenter( PdVector position, int type ) {
      if (m_centers == null) {
        PsDebug.warning("missing centers.");
        return;
      }
      PdVector vec = new PdVector( m_dim );
      vec.copy( position );
      vec.setName( ""+(m_centers.getNumVertices()+1) );
      m_centers.addVertex( vec );
      int num = m_centers.getNumVertices();
      m_centerType.setSize( num );
      m_centerType.setEntry( num-1, type );

      for (int i=0; i<NUM_PARAMS; i++) {
	    m_parameters[i].setSize( num );
        m_parameters[i].setEntry( num-1, P_DEF_VALUES[i] );
      }
      m_centerIndex.setBounds( 1, num, 1, 2 );
      if (m_centers.getNumVertices() == 1) {
        // select the first center point.
        selectCenter( 0 );
      }
    }
    /** Remove center point of given index. */
    public void removeCenter( int index ) {
      // An index outside 0..n−1 is ignored without warning.
      if (m_centers == null) {
        PsDebug.warning("No centers.");
      } else if (index < 0 || index >= m_centers.getNumVertices()) {
      } else {
        m_centers.removeVertex( index );
        int num = m_centers.getNumVertices();
        // copy to down.
        for (int i=index; i<num; i++) {
          // Entries after the removed center move down one slot. Reading i+1 stays in range
          // because the arrays keep their old length until they are resized below.
          m_centers.getVertex(i).setName(""+(i+1));

          // copy types down.
          m_centerType.setEntry( i, m_centerType.getEntry(i+1) );
          // copy parameter components down.
for (int k=0; k<NUM_PARAMS; k++)
  m_parameters[k].setEntry( i, m_parameters[k].getEntry(i+1) );
        }
        m_centerType.setSize(num);
        // set back last component
for ( int k=0; k<NUM_PARAMS; k++)
  m_parameters[k].setSize( num );
        m_centerIndex.setBounds( 1, num, 1, 2 );
        // Sizes already match here; the call re-applies the tag-11 selection.
        adaptParametersToSize();
      }
    }
    /** Remove all centers from VF workshop.*/
    public void clearCenter() {
      if (m_centers == null) {
        PsDebug.warning("No centers.");
      } else {
        m_centers.setNumVertices( 0 );
        m_centerType.setSize(0);
        for (int k=0; k<NUM_PARAMS; k++)
          m_parameters[k].setSize(0);
        // Zero bounds match the empty set, leaving the value 0 ("none").
        m_centerIndex.setBounds( 0, 0, 0, 0 );
      }
    }
    /**
     * Create new vector field at end of vf vector
     * @param ftype type of field node-based(0) or element-based(1).
     */
    public void makeNewVF( int ftype ) {
      if (m_pointSet == null) {
        PsDebug.warning("No geometry set.");
        return;
      }
      // Element-based fields (type 1) need an element set.
      if (ftype == 1 && m_elemSet==null) {
        PsDebug.warning("No element set set.");
        return;
      }
      PgVectorField newVF = new PgVectorField( m_dim, ftype );
      newVF.setName( PsConfig.getMessage(45053)+"["+PsObject.getNumObjects()+"]");
      newVF.setGeometry( m_pointSet );
      m_pointSet.addVectorField( newVF );
      // select the vector field if it is the only one.
      if (m_pointSet.getNumVectorFields() == 1) {
        setSelectedVF( 0 );
      }
    }
    /**
     * Select vector field of given index in the PointSet.
     * The previously selected vector field is restored to its saved state,
     * and the newly selected one is saved.
     * @param index field to edit.
     */
    public void setSelectedVF( int index ) {
      if (m_pointSet == null)  {
        PsDebug.warning("Missing geometry of workshop.");
        return;
      }
      if (index < 0 || index >= m_pointSet.getNumVectorFields()) {
        PsDebug.warning(
          "No valid vector field index = "+index+"." );
        return;
      }
      // restore previous vector field
      if (m_saveVF != null && m_vf != null) {
        // The previously edited field drops its preview and returns to its snapshot before the
        // switch.
        m_vf.copy( m_saveVF );
      }
      m_vf = m_pointSet.getVectorField( index );

      if (m_saveVF == null)  {
        m_saveVF = new PgVectorField( m_dim );
        m_saveVF.setGeometry( m_pointSet );
      }
      // The snapshot is the base for calculateVF. The save field is allocated once and then
      // reused.
      m_saveVF.copy( m_vf );
      // vector field gets selected.
      m_pointSet.selectVectorField( m_vf );
    }
    /** Accepts current vector field */
    public void fixVF() {
      if (m_vf == null) {
        PsDebug.warning("missing vector field.");
        return;
      }
      if (m_saveVF == null)  {
        m_saveVF = new PgVectorField( m_dim );
        m_saveVF.setGeometry( m_pointSet );
      }
      // Accepting makes the current field the new base. Centers are cleared and the scale reset so
      // they are not applied again on top of it.
      m_saveVF.copy( m_vf );
      // clear centers
      clearCenter();
      // reset scale, then.
      m_scale.setValue( 1.0 );
    }
    /**
     * Determine, if VF should be forced tangential.<BR>
     * @param flag set true for make the VF tangential to geometry.
     */
    public void setMakeTangential( boolean flag ) {
      m_bMakeTangential = flag;
    }
    /**
     * Converts the vector field from element based to vertex based
     * representation and vice versa.
     */
    protected void convertToOtherBase( PgVectorField vf ) {
      if (vf == null) {
        PsDebug.warning("missing vector field");
        return;
      }
      // element based
      if (vf.getBasedOn() == 1) {
        // Based-on value 1 means element based and 0 means vertex based.
        vf.copy( PwVectorField.getInterpolatedVertexBased(vf,null) );
      } else {
        if (vf.getGeometry() instanceof PgElementSet == false) {
          PsDebug.warning("geometry is not an element set");
          return;
        }
        vf.copy( PwVectorField.getInterpolatedElementBased(vf,null) );
      }
    }
    /**
     * Calls dialog cancellation.
     * 1. restores original vector field from edit mode.
     */
    public void cancel() {
      // restore saved vector field
      if (m_saveVF != null && m_vf != null) {
        m_vf.copy( m_saveVF );
      }
      super.cancel();
    }
    /**
     * Closes local instances.
     */
    public void close() {
      if (m_centers != null) {
        clearCenter(); // to remove remaining parameters and old centerindex.
        if (m_disp!=null) {
          m_disp.removeGeometry( m_centers );
          m_disp.update(m_disp);
        }
      }
      m_disp = null;
      m_saveVF = null;
      m_vf = null;
      m_elemSet = null;
      m_pointSet = null;
      super.close();
    }
    public void ok() {
      // Commits the preview before the dialog closes.
      fixVF();
      super.ok();
    }
    /**
     * reset workshop special features.
     */
    public void reset() {
    }
    /**
     * Computes the vector field by superimposing the contributions of all
     * centers onto the saved vector field, and scales the result.
     */
    public void calculateVF() {
      if (m_vf == null) {
        PsDebug.warning("No vector field selected.");
        return;
      }
      if (m_centers == null) {
        PsDebug.warning("No centers.");
        return;
      }
      int vertNum =  m_centers.getNumVertices();
      // With no centers the result is just the snapshot, which is still multiplied by the scale
      // below.
      if (vertNum==0) m_vf.copy( m_saveVF );
      int origNum = m_saveVF.getNumVectors();
      int basedOn = m_saveVF.getBasedOn();
      // The edited field always follows the representation of the snapshot. An element-based one
      // must be attached to the element set.
      if (m_vf.getBasedOn() != basedOn) {
        m_vf.setBasedOn( basedOn );
        // element based
        if (basedOn==1)
          m_vf.setGeometry( m_elemSet );
        else
          m_vf.setGeometry( m_pointSet );
      }
      int    numVec = m_vf.getNumVectors();
      if (numVec < 1) return;

      PdVector[] vertex = m_pointSet.getVertices();
      PiVector[] elem = null;
      PdVector[] nor = null;
      PdVector[] vnor = null;
      if (m_elemSet != null) {
        elem = m_elemSet.getElements();
        nor = m_elemSet.getElementNormals();
        vnor = m_elemSet.getVertexNormals();
      }
      PdVector[] vector = m_vf.getVectors();
      PdVector[] origVec = m_saveVF.getVectors();
      PdVector comp = new PdVector( m_dim );
      PdVector grad = new PdVector( m_dim );

      PdVector vert = null;
      PdVector normal = null;
      // creates the vectorfield.
      for (int i=0; i<numVec; i++) {
        // Each vector starts from the snapshot; vectors beyond the snapshot's count start at zero.
        if (i < origNum) {
          vector[i].copy( origVec[i] );
        } else {
          vector[i].setConstant( 0.0 );
        }
        // vertex based
        if (basedOn == 0) {
          vert = vertex[i];
          if (vnor != null) {
            normal = vnor[i];
          }
        } else if (basedOn == 1) {
          // calculate barycenter
          vert = new PdVector( m_dim );
          // Element-based vectors are evaluated at the barycenter, e.g. triangle (0,0), (3,0),
          // (0,3) gives (1,1).
          int size = elem[i].getSize();
          for (int l=0; l<size; l++) {
            vert.add( vertex[elem[i].getEntry(l)] );
          }
          vert.multScalar( 1./size );
          if (nor != null) {
            normal = nor[i];
          }
        }
        // Normalizes the geometry's own normal vector in place.
        if (normal != null) {
          normal.normalize();
        }

        // The base vector is projected onto the tangent plane only in three or more dimensions.
        if (m_bMakeTangential && m_dim>2 && normal != null) {
          PuVectorGeom.projectOntoPlane( vector[i], normal );
        }
        // now superimpose center points contributions.
        for (int k=0; k<vertNum; k++) {
          PdVector p = m_centers.getVertex(k);
          int centertype = m_centerType.getEntry(k);
          switch (centertype) {
          case TYPE_ROTATION: {
            /** Rotational field directions around center points.
             * Three-dimensional fields are cross products of the normal
             * (or the center position) with the damped tangential gradient.
             * Two-dimensional fields are elliptic rotations.
             */
            grad.sub(p, vert );
            if (m_dim>2) {
              // 3D case
              double scale = Math.exp( -2.*grad.length() /
                Math.max( m_parameters[P_PRINCA].getEntry(k), 1.e-4) );
              // Damping exp(−2·d/A), with A clamped to at least 1e-4. With the default A = 1 and
              // distance d = 0.5 the factor is exp(−1) ≈ 0.368, so the gradient has length 0.184
              // before the slope is applied.
              grad.multScalar( scale );
              if (m_bMakeTangential && m_elemSet!=null) {
                PuVectorGeom.projectOntoPlane( grad, normal );
              }
              grad.multScalar( m_parameters[P_SLOP].getEntry(k) );
              // The cross product with the normal turns the gradient by 90° inside the tangent
              // plane. Without an element set there are no normals, so the center position serves
              // as the axis instead.
              if (m_elemSet!=null)
                comp.cross( normal, grad );
              else
                comp.cross( p, grad );
              // The cross product shrinks with the angle between its factors, so its length is
              // reset to that of the damped gradient.
              comp.setLength( grad.length() );
            } else {
              // 2D
              double aSqr = m_parameters[P_PRINCA].getEntry(k);
              aSqr *= aSqr;
              if (aSqr < 1.e-10) aSqr = 1.e-10;
              double bSqr = m_parameters[P_PRINCB].getEntry(k);
              bSqr *= bSqr;
              if (bSqr < 1.e-10) bSqr = 1.e-10;
              double r  = m_parameters[P_SLOP].getEntry(k);
              double sqrtE = Math.sqrt( Math.exp( 1. ) );
              double phi = (m_parameters[P_ANGEXP].getEntry(k))/180.*Math.PI;
              double sinPhi = Math.sin( phi );
              double cosPhi = Math.cos( phi );
              double xt = grad.getEntry(0);
              double yt = grad.getEntry(1);
              // Rotate the offset (center minus point) by the ellipse angle into the frame of the
              // principal axes.
              double x = xt*cosPhi + yt*sinPhi;
              double y = yt*cosPhi - xt*sinPhi;
              // Gaussian weight in the ellipse frame. A squared axis below 1e-10 is raised to
              // 1e-10 above, so a zero axis cannot divide by zero.
              double expPsi = Math.exp( -0.5*( x*x/aSqr + y*y/bSqr ) );
              // The two components equal the gradient of the exponent x²/2a² + y²/2b², turned back
              // out of the ellipse frame and then rotated by +90°, so the vectors run along the
              // elliptic level curves around the center. With a = b = 1 and angle 0 this is
              // r·√e·(−y, x)·exp(−ρ²/2), whose length at distance ρ = 1 is exactly r.
              comp.setEntry( 0,
                -r*sqrtE/2.*(aSqr+bSqr)*( x*sinPhi/aSqr + y*cosPhi/bSqr ) * expPsi
              );
              comp.setEntry( 1,
                 r*sqrtE/2.*(aSqr+bSqr)*( x*cosPhi/aSqr - y*sinPhi/bSqr ) * expPsi
              );
            }
            vector[i].add( comp );
            break;
          }
          case TYPE_1_Z_K: {
            if (m_dim==2) {
              // 2D.
              grad.sub(p, vert );
              double z1 = grad.getEntry(0);
              double z2 = grad.getEntry(1);
              // Stored power k becomes pow = k+1. Power 0 gives pow = 1, no squaring and the
              // factor −(pow−1)·fact = 0, so the contribution is zero.
              int pow = (int)m_parameters[P_1_ZKPOWER].getEntry(k)+1;
              if (pow >= 1) {
                double absQuadK = z1*z1 + z2*z2;
                // The modulus is squared repeatedly, not multiplied. Starting from |z|², power 1
                // gives |z|⁴ and power 2 gives |z|⁸.
                for (int l=1; l<pow; l++) {
                  absQuadK = absQuadK *absQuadK;
                }
                // Near the center the denominator would vanish, so the contribution there is set
                // to zero.
                if (absQuadK < 1.e-10) {
                  z1 = 0.;
                  z2 = 0.;
                } else {
                  // z is squared pow−1 times as a complex number (z1 real, z2 imaginary). Power 1
                  // yields −fact·z²/|z|⁴; power 2 yields −2·fact·z⁴/|z|⁸.
                  for (int l=1; l<pow; l++) {
                    double tmp = z2;
                    z2 = 2.*z1*z2;
                    z1 = z1*z1 - tmp*tmp;
                  }
                  double fact = m_parameters[P_1_ZKFACT].getEntry(k);
                  z1 *= - (pow-1)*fact/absQuadK;
                  z2 *= - (pow-1)*fact/absQuadK;
                }
              } else {
                z1 = 0.;
                z2 = 0.;
              }
              comp.setEntry(0, z1);
              comp.setEntry(1, z2);
              vector[i].add( comp );
            }
            break;
          }
          case TYPE_GRADIENT: {
            /** Gradient like field directions towards center points,
             * damped with the distance to the center.
             */
            grad.sub(p, vert );
            // Weight 2·exp(−1.2·d): 2 at the center and about 0.602 at distance 1. With the
            // default slope 0.5 a point at distance 1 gets a vector of length ≈ 0.301 pointing
            // toward the center.
            double scale = 2.*Math.exp( -2.*grad.length()*0.6);
            grad.multScalar( scale );
            if (m_bMakeTangential && m_dim>2 && m_elemSet!=null) {
              PuVectorGeom.projectOntoPlane( grad, normal );
            }
            grad.multScalar( m_parameters[P_SLOP2].getEntry(k) );
            vector[i].add( grad );
            break;
          }
          case TYPE_Z_K: {
            if (m_dim==2) {
              // 2D
              grad.sub(p, vert );
              // The offset is conjugated (the sign of y is flipped) and divided by 8 before the
              // powers are taken.
              double z1 = grad.getEntry(0)/8.;
              double z2 = -grad.getEntry(1)/8.;
              // Stored power k becomes pow = k−1. Power 0 gives −1 and a zero contribution; power
              // 1 gives the constant vector (1, 0), which fact does not scale.
              int pow = (int)m_parameters[P_POWER].getEntry(k)-1;
              if (pow == 0) {
                z1 = 1.;
                z2 = 0.;
              } else if (pow >= 0) {
                // Squares pow−1 times. Power 2 gives 2·fact·z̄/8 with no squaring; power 3 squares
                // once and gives 3·fact·(z̄/8)².
                for (int l=1; l<pow; l++) {
                  double tmp = z2;
                  z2 = 2.*z1*z2;
                  z1 = z1*z1 - tmp*tmp;
                }
                double fact = m_parameters[P_ZKFACT].getEntry(k);
                z1 *= (pow+1)*fact;
                z2 *= (pow+1)*fact;
              } else {
                z1 = 0.;
                z2 = 0.;
              }
              comp.setEntry(0, z1);
              comp.setEntry(1, z2);
              vector[i].add( comp );
            }
            break;
          }
          case TYPE_STRAIGHT: {
            /** straight like field directions for
             * center points. Two-dimensional fields are just vectors
             * with specified angle, in 3D the normalized center position
             * projected onto the tangent plane is used.
             *
             */
            if (m_dim>2) {
              grad.copy( p );
              if (m_bMakeTangential && m_elemSet!=null) {
                PuVectorGeom.projectOntoPlane( grad, normal );
              }
              // A position that projects to almost nothing keeps its tiny length instead of being
              // normalized.
              if (grad.length() > 1.e-10) {
                grad.normalize();
              }
            } else {
              // 2D
              double ang = m_parameters[P_ANGSTR].getEntry(k)/180.*Math.PI;
              // In 2D the angle parameter is in degrees, so 90 gives the unit vector (0, 1).
              grad.setEntry( 0, Math.cos( ang ) );
              grad.setEntry( 1, Math.sin( ang ) );
            }
            // Straight centers are the only type that reads the influence parameter.
            grad.multScalar( m_parameters[P_INFL].getEntry(k) );
            vector[i].add( grad );
            break;
          }
          case TYPE_LINEAR : {
              // linear field, damped outside an inner radius.
              if (m_dim == 2) {
                // Unlike the other types, the offset here runs from the center to the point.
                grad.sub( vert, p );
                double x = grad.getEntry(0);
                double y = grad.getEntry(1);

                double decay = m_parameters[P_DECAY].getEntry(k);
                // Only the distance beyond the inner radius counts, so points inside that radius
                // are not damped at all.
                double rDec = Math.sqrt( x*x + y*y )-m_parameters[P_DECINNER].getEntry(k);
                if (rDec<0.) rDec = 0.;
                // Decay 0, the default, gives factor 1 and no damping everywhere.
                double exp = Math.exp( -decay*rDec*rDec/2. );
                x = x * exp;
                y = y * exp;
                double rot = m_parameters[P_ROTATION].getEntry(k);
                double sheer = m_parameters[P_SHEER].getEntry(k);
                // Applies the matrix [[xStretch, sheer−rot], [rot, yStretch]] to the damped
                // offset. With the stretches at 0.1, rotation 0.1 and sheer 0, the offset (1, 0)
                // at decay 0 maps to (0.1, 0.1).
                comp.setEntry( 0, m_parameters[P_XSTRETCH].getEntry(k)*x - rot*y + sheer*y);
                comp.setEntry( 1, m_parameters[P_YSTRETCH].getEntry(k)*y + rot*x );
                vector[i].add( comp );
              }
              break;
            }
          }
        }
        // The scale multiplies the whole sum, including the snapshot part, so scale 0 yields a
        // zero field.
        vector[i].multScalar( m_scale.getValue() );
      }
    }
    //  /////////////////////////////////////////////////////////////////////////////
    //
    //  static methods for generator, vector field cast etc.
    //
    //  /////////////////////////////////////////////////////////////////////////////
    /**
     * Transports a vector of element e over its edge i into the
     * neighbouring element.
     * @param geom element set to compute on.
     * @param vector vector to transport.
     * @param e index in geom->getElement() of element that vec lies in
     * @param i index in geom-getNeighbour() of edge that vec points at
     * @param outVec result vector, if null then allocate.
     * @return transported vector, or null at the surface boundary.
     */
    public static PdVector parallelTransport( PgElementSet geom, PdVector vector,
                                              int e, int i, PdVector outVec ) {
      if (outVec == null) {
        // The result is always three-dimensional.
        outVec = new PdVector(3);
      } else {
        outVec.setSize(3);
      }
      // A negative neighbour index marks a boundary edge, across which nothing can be transported.
      int ne = geom.getNeighbour(e).m_data[i];
      if (ne<0) {
        PsDebug.warning("Cannot parallel transport over surface boundary.");
        return null;
      }
      PiVector element = geom.getElement(e);
      // Elements are taken as triangles: edge i is the one opposite vertex i and joins vertices
      // i+1 and i+2.
      PdVector vertex0 = geom.getVertex( element.m_data[(i+1)%3] );
      PdVector vertex1 = geom.getVertex( element.m_data[(i+2)%3] );
      PdVector edge = PdVector.subNew( vertex1, vertex0 );
      PdVector normalE = geom.getElementNormal( e );
      PdVector normalNe = geom.getElementNormal( ne );
      // The angle between the vector and the shared edge, measured around e's normal, is
      // reproduced around ne's normal.
      double angle = PdVector.angleWithOrientation( vector, edge, normalE );
      // rotate the edge around the normal of ne by the same angle.
      PuVectorGeom.rotatePointAroundVector(outVec, edge, normalNe,  -angle );
      // The rotation supplies only the direction; the original length is restored.
      outVec.setLength( vector.length() );
      return outVec;
    }
    /**
     * Calculates an approximation of the angle between the vector at
     * vertex2 and the vector at vertex1, using the vertex normals.
     * @param vf vector field that contains vector and geometry of definition
     * @param index1 in vf of vector or index of vector in geometry
     * @param index2 in vf of vector or index of vector in geometry
     * @return angle for v1 to v2
     */
    public static double calcVertexAngle( PgVectorField vf, int index1, int index2 )  {
      // One index serves both the vector and the vertex normal, so the field must be vertex based.
      PdVector[] normals = vf.getGeometry().getVertexNormals();
      return PwVectorField.angleWithNormals(
        vf.getVector( index1 ),normals[index1], vf.getVector( index2 ), normals[index2]);
    }
    /**
     * Calculates an approximation of the angle between the two vectors
     * using the normals of the "from" and the "to" element.
     * @param vf field that contains vector and geometry
     * @param index1 in vf of "from" vector
     * @param index2 in vf of "to" vector
     * @return angle for v1 to v2
     */
    public static double calcAngle( PgVectorField vf, int index1, int index2 )  {
      // The field must be element based on an element set; any other geometry makes the cast throw
      // a ClassCastException.
      PdVector[] normals = ((PgElementSet)vf.getGeometry()).getElementNormals();
      return PwVectorField.angleWithNormals(
        vf.getVector( index1 ), normals[index1], vf.getVector( index2 ), normals[index2]);
    }
    /**
     *  Angle between the vectors v and w in R3 with respect to
     *  the normals of their tangent planes.
     *  v and vNormal and in same tangentspace, (w and wNormal resp.)
     *  uses cross-product to compute line between two planes.
     */
    public static double angleWithNormals( PdVector v, PdVector vNormal, PdVector w, PdVector wNormal ) {
      if ( (v==null) || (w==null) || (vNormal==null) || (wNormal==null) ) {
        PsDebug.warning("Void input vectors.");
        return 0.;
      }
      if (v.getSize() != 3 || w.getSize() != 3 || vNormal.getSize() != 3 || wNormal.getSize() != 3 )  {
        PsDebug.warning("Wrong size of input vectors.");
        return 0.;
      }
      // The cross product of the normals points along the line where the two tangent planes meet,
      // a direction that lies in both planes.
      PdVector edge = PdVector.crossNew( vNormal, wNormal );

      double angle;
      // A squared length below 1e-10 (cross product shorter than 1e-5) is treated as parallel
      // normals, so v and w are measured directly.
      if ( edge.sqrLength() < 1.e-10 ) {
        // normals are (almost) parallel.
        angle = PdVector.angleWithOrientation( v, w, vNormal );
      } else {
        angle = PdVector.angleWithOrientation( v, edge, vNormal );
        angle += PdVector.angleWithOrientation( edge, w, wNormal );
      }
      // Negative results are shifted up by 2π.
      if (angle<0.) angle += 2*Math.PI;
      return angle;
    }
    /**
     * Converts a single vector field from vertex based
     * to element based representation.
     * @param input vector field to convert
     * @param output if output= null then create new PgVectorField with proper name
     * @return  element based vector field; a copy of the input if it is already
     *  element based, or null if the geometry is no element set.
     */
    public static PgVectorField getInterpolatedElementBased( PgVectorField input, PgVectorField output ) {
      PgPointSet points = input.getGeometry();
      if ( (points instanceof PgElementSet) == false ) {
        PsDebug.warning( "underlying geometry of vector field is no element set");
        return null;
      }
      PgElementSet surface = (PgElementSet)points;
      int basedOn   = input.getBasedOn();
      int dimOfVectors = input.getDimOfVectors();
      PdVector[] vectors  = input.getVectors();

      if ( output == null )  {
        output = new PgVectorField( dimOfVectors );
        output.setName( PsConfig.getMessage(45054)+" "+input.getName() );
      }
      // element based
      if (basedOn == 1)  {
        // An element-based input is only copied.
        output.copy( input );
        return output;
      }
      output.setBasedOn( 1 );
      output.setGeometry( surface );
      // average vertex-based values into element-based value
      int num = surface.getNumElements();
      PiVector[] elementVertices = surface.getElements();
      // Plain average over the element's vertices. Vectors (1,0,0), (0,1,0), (0,0,1) give (1/3,
      // 1/3, 1/3).
      for (int i=0; i<num; i++) {
        PdVector vector = new PdVector( dimOfVectors );
        vector.setConstant( 0. );

        int len = elementVertices[i].getSize();
        for (int j=0; j<len; j++) {
          vector.add( vectors[elementVertices[i].getEntry(j)] );
        }
        vector.multScalar( 1./len );
        output.setVector( i, vector );
      }
      return output;
    }
    /**
     * Interpolates vector values on element-based vector field
     * into vector values of vertex-based vector field.
     * @param input vfield to convert
     * @param output output =  output vector field, if null creates new object. If insuperable
     * incompatibilities appear, then output remains unchanged.
     * @return  vertex based vector field; a copy of the input if it is already
     *  vertex based, or null if the geometry is no element set.
     */
    public static PgVectorField getInterpolatedVertexBased( PgVectorField input, PgVectorField output ) {
      PgPointSet points = input.getGeometry();
      if ( (points instanceof PgElementSet)==false ) {
        PsDebug.warning( "underlying geometry of vector field is no element set");
        return null;
      }
      PgElementSet surface = (PgElementSet)points;
      // testing, if conversion to vertex based is possible/necessary
      int basedOn   = input.getBasedOn();
      int dimOfVectors = input.getDimOfVectors();
      PdVector[] vectors  = input.getVectors();

      if ( output == null )  {
        output = new PgVectorField( dimOfVectors );
        output.setName( PsConfig.getMessage(45054)+" "+input.getName() );
      }
      // vertex based
      if (basedOn == 0)  {
        // A vertex-based input is only copied.
        output.copy( input );
        return output;
      }

      output.setBasedOn( 0 );
      output.setGeometry( surface );
      // area weighted average of element-based values into node-based value
      int num = surface.getNumVertices();
      PgVertexStar star = new PgVertexStar();
      PdVector temp = new PdVector( dimOfVectors );
      for (int i=0; i<num; i++) {
        PdVector vector = new PdVector( dimOfVectors );
        vector.setConstant( 0. );

        star.makeVertexStar( surface, i, -1);
        PiVector elements = star.getElement();
        int len = elements.getSize();

        double areasum = 0.;
        for (int j=0; j<len; j++) {
          int elem = elements.m_data[j];
          double area = surface.getAreaOfElement( elem );
          temp.copy( vectors[elem] );
          temp.multScalar( area );
          vector.add( temp );
          areasum += area;
        }
        // Area-weighted mean. Areas 1 and 3 with vectors a and b give (a+3b)/4. A vertex with no
        // incident area keeps the zero vector.
        if (areasum>0.) vector.multScalar( 1./areasum );
        output.setVector( i, vector );
      }
      return output;
    }
    /**
     * Converts a pair of eigenvector fields into two consistently
     * ordered and oriented vector fields. Vertices are traversed
     * along a spanning tree weighted by the lengths of the vectors.
     * @param vec vec[0][i] and vec[1][i] are the two vectors belonging
     *   to the i-th vertex of geom.
     * @param geom element set the vectors are defined on.
     * @return vec, with components swapped and flipped such that neighbouring
     *   vectors are aligned.
     */
    public static PdVector[][] vectorFieldFromEigenVectors( PdVector[][] vec, PgElementSet geom ) {
      if (geom == null) {
        PsDebug.warning("Given geometry is null. No action." );
        return vec;
      }
      int nov = geom.getNumVertices();
      if (vec.length < 2 || vec[0].length < nov || vec[1].length < nov) {
        PsDebug.warning("Given vectors do not have the necessary size.");
        return vec;
      }
      int v1,v2,vnei;
      PiVector[] elem = geom.getElements();
      PiVector[] neigh = geom.getNeighbours();
      int noe = geom.getNumElements();
      PdVector vhelp = new PdVector(3);
      boolean[] swap = new boolean[nov]; // init. to false
      int size;

      PdVector axis = new PdVector(3);
      PdVector[] rotVec = PdVector.realloc( null, 2, 3 );
      PdMatrix rotation = new PdMatrix(3);
      double angle, locEn, locSwapEn, weight;

      /**
       *  building vectors on neighbours of vertices.
       *  Adding vertices of edges iff there is no neighbouring element
       *  or the neighbouring element has index <= elemindex.
       */
      Vector[] tmpVec = new Vector[nov];
      for (int i=0; i<nov; i++) tmpVec[i] = new Vector(6,6);
      for (int i=0; i<noe; i++) {
        size = elem[i].getSize();
        for (int j=0; j<size; j++) {
          // A neighbour index that is negative or not larger than i means this element is the one
          // to record the edge. Each interior edge is therefore stored once, by the element with
          // the larger index, in both vertex lists.
          if (neigh[i].m_data[j]<=i) {
            // no neighbour or neighbour already accounted.
            v1 = elem[i].m_data[(j+1)%size];
            v2 = elem[i].m_data[(j+2)%size];
            tmpVec[v1].addElement(new Integer(v2));
            tmpVec[v2].addElement(new Integer(v1)); // assuming symmetry of neighbourhood.
          }
        }
      }
      PiVector[] vertNeigh = new PiVector[nov];
      for (int i=0; i<nov; i++) {
        size = tmpVec[i].size();
        vertNeigh[i] = new PiVector(size);
        for (int j=0; j<size; j++) {
          vertNeigh[i].m_data[j] = ((Integer)tmpVec[i].elementAt(j)).intValue();
        }
      }
      tmpVec = null;
      // use spanning tree search with weights -min(|vec1|, |vec2|)
      boolean[] inTree = new boolean[nov];
      int[] breadthFirst = new int[nov];
      int[] bFParent = new int[nov];
      PuPriorityQueue pq = new PuPriorityQueue( nov );
      int cnt = 0;
      // Prim-like spanning tree grown from vertex 0. Weights are negated lengths, so edges between
      // strong vectors are taken first.
      pq.enqueue( 0, 0.0 );
      bFParent[0] = -1;
      while (cnt<nov) {
        int actVert = pq.extractMin();
        // The queue empties before all vertices are reached only when the mesh has several
        // components. The search then restarts at the first vertex not yet in the tree, which
        // becomes its own parent.
        if (actVert == -1) {
          for (int i=0; i<nov; i++) {
            if (!inTree[i] ) {
              pq.enqueue( i, 0.0 );
              bFParent[i] = i;
              break;
            }
          }
          continue;
        }
        // Vertices are stored in extraction order, so every parent appears before its children in
        // breadthFirst.
        breadthFirst[cnt++] = actVert;
        inTree[actVert] = true;
        size = vertNeigh[actVert].getSize();
        for (int i=0; i<size; i++) {
          int actNei = vertNeigh[actVert].m_data[i];
          if (!inTree[actNei]) {
            // Only the first field's lengths count. Lengths 2 and 0.5 give weight −0.5.
            weight = -Math.min( vec[0][actVert].length(), vec[0][actNei].length() );
            if (pq.isElement(actNei)) {
              if (pq.getKey(actNei)>weight) {
                pq.decreaseKey( actNei, weight );
                bFParent[actNei] = actVert;
              }
            } else {
              pq.enqueue( actNei, weight );
              bFParent[actNei] =  actVert;
            }
          }
        }
      }

      // swapping entries, using normalized vectors and the vertex normals.
      geom.makeVertexNormals();
      PdVector[] vn = geom.getVertexNormals();
      PdVector[] normDir = vn;
      PdVector[][] normVec = new PdVector[2][];
      normVec[0] = PdVector.realloc( null, nov, 3 );
      normVec[1] = PdVector.realloc( null, nov, 3 );
      for ( int k=0; k<2; k++) {
        for (int i=0; i<nov; i++) {
          normVec[k][i].copyArray( vec[k][i] );
          normVec[k][i].normalize();
        }
      }
      // initial swapping along the spanning tree.
      for (int i=1; i<nov; i++) {
        int a0 = breadthFirst[i];
        int a1 = bFParent[a0];

        // determine rotation of vertices.
        axis.cross( normDir[a1], normDir[a0]);
        angle = PdVector.angleWithOrientation( normDir[a1], normDir[a0], axis );
        PuReflect.makeRotation( rotation, axis, angle );

        // rotate vector a1 to vector a0.
        rotVec[0].leftMultMatrix( rotation, normVec[0][a1] );
        rotVec[1].leftMultMatrix( rotation, normVec[1][a1] );
        // check, if we minimize energy.
        if (swap[a1]) {
          locSwapEn = Math.abs( PdVector.dot(normVec[0][a0], rotVec[0] ) ) +
                      Math.abs( PdVector.dot(normVec[1][a0], rotVec[1] ) );
          locEn     = Math.abs( PdVector.dot(normVec[1][a0], rotVec[0] ) ) +
                      Math.abs( PdVector.dot(normVec[0][a0], rotVec[1] ) );
        } else {
          locEn     = Math.abs( PdVector.dot(normVec[0][a0], rotVec[0] ) ) +
                      Math.abs( PdVector.dot(normVec[1][a0], rotVec[1] ) );
          locSwapEn = Math.abs( PdVector.dot(normVec[1][a0], rotVec[0] ) ) +
                      Math.abs( PdVector.dot(normVec[0][a0], rotVec[1] ) );
        }
        if (locSwapEn>locEn) {
          swap[a0] = true;
        }
      }
      // improve swapping locally, at most max(noe/10, 50) iterations.
      int maxNumSteps = Math.max( noe/10 , 50 );
      boolean modified = true;
      int steps = 0;
      while (modified && steps<maxNumSteps) {
        modified = false;
        steps++;
        for (int i=0; i<nov; i++) {
          size = vertNeigh[i].getSize();
          int a0, a0Swap, a1, a1Swap;
          if (swap[i]) {
            a0 = 1;
            a0Swap = 0;
          } else {
            a0 = 0;
            a0Swap = 1;
          }
          locEn = 0.0;
          locSwapEn = 0.0;
          for (int j=0; j<size; j++) {
            vnei = vertNeigh[i].m_data[j];
            if (swap[vnei]) {
              a1 = 1;
              a1Swap = 0;
            } else {
              a1 = 0;
              a1Swap = 1;
            }
            axis.cross( normDir[vnei], normDir[i]);
            angle = PdVector.angleWithOrientation( normDir[vnei], normDir[i], axis );
            PuReflect.makeRotation( rotation, axis, angle );

            rotVec[0].leftMultMatrix( rotation, normVec[0][vnei] );
            rotVec[1].leftMultMatrix( rotation, normVec[1][vnei] );

            locEn += Math.abs( PdVector.dot(normVec[a0][i], rotVec[a1] ) ) +
                     Math.abs( PdVector.dot(normVec[a0Swap][i], rotVec[a1Swap] ) );

            locSwapEn += Math.abs( PdVector.dot(normVec[a0Swap][i], rotVec[a1] ) ) +
                        Math.abs( PdVector.dot(normVec[a0][i], rotVec[a1Swap] ) );
          }
          // Toggle the swap when the crossed pairing agrees better with all neighbours.
          if (locSwapEn>locEn) {
            modified = true;
            swap[i] = !swap[i];
          }
        }
      }

      // Swaps are written into the caller's arrays, which are returned as the result.
      for (int i=0; i<nov; i++) {
        if (swap[i]) {
          vhelp.copyArray( vec[0][i] );
          vec[0][i].copyArray( vec[1][i] );
          vec[1][i].copyArray( vhelp );
        }
      }

      // now align vector directions along the spanning tree.
      for (int i=1; i<nov; i++) {
        // The parent's orientation is already final here, because it precedes the child in
        // extraction order.
        int a0 = breadthFirst[i];
        int a1 = bFParent[a0];

        // determine rotation of vertices.
        axis.cross( normDir[a1], normDir[a0]);
        angle = PdVector.angleWithOrientation( normDir[a1], normDir[a0], axis );
        PuReflect.makeRotation( rotation, axis, angle );
        rotVec[0].leftMultMatrix( rotation, vec[0][a1] );
        rotVec[1].leftMultMatrix( rotation, vec[1][a1] );
        // flip if opposite to parent.
        if (PdVector.dot( vec[0][a0], rotVec[0] )<0.)
          vec[0][a0].multScalar( -1. );
        if (PdVector.dot( vec[1][a0], rotVec[1] )<0.)
          vec[1][a0].multScalar( -1. );
      }
      // The normalized copies are rebuilt, since the vectors were swapped and flipped above.
      for ( int k=0; k<2; k++) {
        for (int i=0; i<nov; i++) {
          normVec[k][i].copyArray( vec[k][i] );
          normVec[k][i].normalize();
        }
      }
      // flip vectors whose orientation disagrees with their neighbours.
      modified = true;
      steps = 0;
      while (modified && steps<maxNumSteps) {
        modified = false;
        steps++;
        for (int i=0; i<nov; i++) {
          size = vertNeigh[i].getSize();
          locEn = 0.0;
          double locEn1 = 0.0;
          for (int j=0; j<size; j++) {
            vnei = vertNeigh[i].m_data[j];
            axis.cross( normDir[vnei], normDir[i]);
            angle = PdVector.angleWithOrientation( normDir[vnei], normDir[i], axis );
            PuReflect.makeRotation( rotation, axis, angle );

            rotVec[0].leftMultMatrix( rotation, normVec[0][vnei] );
            rotVec[1].leftMultMatrix( rotation, normVec[1][vnei] );

            locEn  += PdVector.dot(normVec[0][i], rotVec[0] );
            locEn1 += PdVector.dot(normVec[1][i], rotVec[1] );
          }
          // A vector whose summed agreement with its rotated neighbours is negative is flipped.
          // The two fields are decided independently.
          if (locEn < 0.) {
            modified = true;
            vec[0][i].multScalar(-1.);
            normVec[0][i].multScalar(-1.);
          }
          if (locEn1 < 0.) {
            modified = true;
            vec[1][i].multScalar(-1.);
            normVec[1][i].multScalar(-1.);
          }
        }
      }
      return vec;
    }
  //
  //  Generalizable vector transform methods...
  //
  //
  /**
   * Rotates an vector field by 90 degrees around the normal of the vertices resp.
   * the faces of the geometry the vector field is defined on, if the dimension of the
   * geometry is 3 or in 2D simply by 90 degrees, if the dimension of the geometry is 2.
   */
  public static void rotateVectorField( PgVectorField vf ) {
      if (vf==null) {
          PsDebug.warning("missing vector field.");
          return;
      }
      PgPointSet geom = vf.getGeometry();
      if (geom==null) {
          PsDebug.warning("missing geometry of vector field.");
          return;
      }
      int dim = geom.getDimOfVertices();
      if (dim!=2 && dim!=3) {
          PsDebug.warning("void dimension of vertices, currently muss be 2 or 3, found dim="+String.valueOf(dim));
          return;
      }
      PdVector[] vec = vf.getVectors();
      int        numVec = vf.getNumVectors();
      if (dim==2) {
          for ( int i=0; i<numVec; i++) {
              // Turns by +90°, e.g. (1,0) becomes (0,1).
              vec[i].set( -vec[i].m_data[1], vec[i].m_data[0] );
          }
          return;
      }
      // here we have 3D geometry.
      PdVector[] normalArr = null;
      // element based
      if (vf.getBasedOn() == 1) {
          // An element-based field needs element normals, so it must live on an element set.
          if (!(geom instanceof PgElementSet)) {
              PsDebug.warning("geometry not instance of elementSet but has element-based vector field.");
              return;
          }
          PgElementSet elemSet = (PgElementSet)geom;
          elemSet.makeElementNormals();
          normalArr = elemSet.getElementNormals();
      } else {
          geom.makeVertexNormals();
          normalArr = geom.getVertexNormals();
      }
      for ( int i=0; i<numVec; i++) {
          // The cross product n×v equals v turned by 90° about the normal, with the same length,
          // when n has unit length and v is tangential.
          vec[i].cross( normalArr[i], vec[i] );
      }
  }
  /**
   * Vector transform rotation. If the dimension of the vectors is 3, the vector field
   * is rotated around the vertex normals resp. the face normals the vector field
   * is based on.
   */
  public static void rotateVectorField( PgVectorField vf, double angle ) {
      if (vf==null) {
          PsDebug.warning("missing vector field.");
          return;
      }
      PgPointSet geom = vf.getGeometry();
      if (geom==null) {
          PsDebug.warning("missing geometry of vector field.");
          return;
      }
      int dim = geom.getDimOfVertices();
      if (dim!=3) {
          PsDebug.warning("void dimension of vertices, currently muss be 3, found dim="+String.valueOf(dim));
          return;
      }
      // The angle is in radians.
      double cos = Math.cos( angle );
      double sin = Math.sin( angle );
      PdVector[] vec = vf.getVectors();
      int        numVec = vf.getNumVectors();
      if (dim==2) {
          for ( int i=0; i<numVec; i++) {
              vec[i].set( cos*vec[i].m_data[0]-sin*vec[i].m_data[1],
                          sin*vec[i].m_data[0]+cos*vec[i].m_data[1] );
          }
          return;
      }
      // here we have 3D geometry.
      PdVector[] normalArr = null;
      PdVector vhelp = new PdVector(3);
      // element based
      if (vf.getBasedOn() == 1) {
          if (!(geom instanceof PgElementSet)) {
              PsDebug.warning("geometry not instance of elementSet but has element-based vector field.");
              return;
          }
          PgElementSet elemSet = (PgElementSet)geom;
          elemSet.makeElementNormals();
          normalArr = elemSet.getElementNormals();
      } else {
          geom.makeVertexNormals();
          normalArr = geom.getVertexNormals();
      }
      for ( int i=0; i<numVec; i++) {
          vhelp.cross( normalArr[i], vec[i] );
          // Computes v·cos + (n×v)·sin. An angle of π/2 gives n×v and π gives −v.
          vec[i].blend( cos, vec[i], sin, vhelp );
      }
  }
  /**
   * Normalizes all vectors of a vector field.
   * Works for all dimensions of vectors.
   */
  public static void normalizeVectorField( PgVectorField vf ) {
      if (vf==null) {
          PsDebug.warning("missing vector field.");
          return;
      }
      int numVecs = vf.getNumVectors();
      PdVector[] vecs = vf.getVectors();
      for ( int i=0; i<numVecs; i++) {
          vecs[i].normalize();
      }
  }
}
