package evreRex.surfaces;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgNurbsSurface contains a Nurbs surface given by a surface of the control vertices
 */

public class PgNurbsSurface extends PgElementSet implements PsUpdateIf {

	private static final long serialVersionUID = -1326461611203017062L;

	/** Default for detial in X coordinate */
	protected static final int DEFAULT_DETAIL_X = 10;
	
	/** Default for detial in Y coordinate */
	protected static final int DEFAULT_DETAIL_Y = 10;

	/** X_AXIS */
	public static final int X_AXIS = 0;
	
	/** Y_AXIS */
	public static final int Y_AXIS = 1;
	
	/** NO_AXIS */
	public static final int NO_AXIS = -1;
	
	
	/**Defalut order */
	protected static final int DEFAULT_ORDER = 2;

	/**
	 * Control point i sits in column i / m_numControlRows and row i % m_numControlRows, so each
	 * column is stored as one contiguous block. Columns run along X (parameter s) and rows along Y
	 * (parameter t). For example, with 3 rows, index 7 is row 1 of column 2.
	 */
	private int m_numControlRows;
	
	/**
	 * Both this and the row count must be at least m_order for the surface to have vertices (see
	 * update).
	 */
	private int m_numControlColumns;

	/** the order of the nurbs surface. */
	private int m_order;

	/** the knot vector of the surface 2 parameters */
	private PdVector [] m_knotVector;

	/** the weights to the specific control points */
	private PdVector m_controlWeights;

	/** the control mesh of the surface */
	private PgElementSet m_controlSurface;

	/** number of points to evaluate in x and y */
	private int m_detail_X, m_detail_Y;

	/** MEM speedup used? */
	private boolean m_bMemSpeedUp;
	
	/** isClosed for x and y axis */
	private boolean m_bIsClosedX, m_bIsClosedY;

	/** for mem speedup saves R_Basefunctions evaluated! */
	private double [][] m_RBaseSave;
	
	/** partial derivatives are always evaluated using vectorfields */
	public PgVectorField m_derivX, m_derivY, m_normals;
	
	public PgVectorField m_derivXX, m_derivXY, m_derivYY;

	/** are derivatives active */
	private boolean m_bIsEvalDerivX, m_bIsEvalDerivY, m_bIsEvalNormals;
	
	private boolean m_bIsEvalDerivXX, m_bIsEvalDerivXY, m_bIsEvalDerivYY;
	

	/**
	 * The constructor of the PgNurbsSurface.
	 * 
	 * @param aVertexDim vertex dimension of nurbs surface, e.g. 3.
	 */
	public PgNurbsSurface(int aVertexDim) {
		super(aVertexDim);
		setTag(10);

		// initialize pointset for viewing!
		m_controlSurface=new PgElementSet(m_dim);
		// Edits of the control mesh arrive in update with the mesh itself as the event.
		m_controlSurface.addUpdateListener(this);
		
		m_controlSurface.setGlobalVertexSize(3.0);
		m_controlSurface.setGlobalEdgeSize(1.0);
		m_controlSurface.setGlobalEdgeColor(Color.white);
		m_controlSurface.setName("ControlSurface");
		m_controlSurface.showVertices(true);
		m_controlSurface.showElements(false);
		
		// initialize values!
		m_numControlRows=0;
		m_numControlColumns=0;
		
		m_order=DEFAULT_ORDER;
		
		m_bIsClosedX=false;
		m_bIsClosedY=false;
		m_bMemSpeedUp=true;
		
		// set default detail
		m_detail_X=DEFAULT_DETAIL_X;
		m_detail_Y=DEFAULT_DETAIL_Y;
		
		
		m_bIsEvalDerivX=false;
		m_bIsEvalDerivY=false;
		m_bIsEvalNormals=false;
		
		m_bIsEvalDerivXX=false;
		m_bIsEvalDerivXY=false;
		m_bIsEvalDerivYY=false;
		
		m_derivX=new PgVectorField(3);
		m_derivX.setGlobalVectorColor(new Color(0,200,0));
		m_derivX.showIndividualMaterial(true);
		m_derivX.showVectorArrows(true);
		m_derivX.setGlobalVectorLength(0.2);
		m_derivX.setGlobalVectorSize(6);
		
		 m_derivY = new PgVectorField(3);
		m_derivY.setGlobalVectorColor(Color.BLUE);
		m_derivY.showIndividualMaterial(true);
		m_derivY.showVectorArrows(true);
		m_derivY.setGlobalVectorLength(0.2);
		m_derivY.setGlobalVectorSize(6);
		
		m_normals=new PgVectorField(3);
		m_normals.setGlobalVectorColor(Color.RED);
		m_normals.showIndividualMaterial(true);
		m_normals.showVectorArrows(true);
		m_normals.setGlobalVectorLength(0.2);
		m_normals.setGlobalVectorSize(6);
		
		m_derivXX=new PgVectorField(3);
		m_derivXY=new PgVectorField(3);
		m_derivYY=new PgVectorField(3);
		
		
		// Each field is bound to this surface, and reevaluate sizes it to the surface vertex count
		// while it is switched on.
		m_derivX.setGeometry(this);
		 m_derivY.setGeometry(this);
		m_normals.setGeometry(this);
		
		m_derivXX.setGeometry(this);
		m_derivXY.setGeometry(this);
		m_derivYY.setGeometry(this);
		
		m_knotVector=new PdVector[2];
		m_knotVector[0]=new PdVector();
		m_knotVector[1]=new PdVector();
		
		
		// do not show vertices of surface!
		showVertices(false);
		setName("Nurbs Surface");

		// Start initialization only if not derived object.
		if (getClass() == PgNurbsSurface.class) {
			// This lets a subclass set its own fields before init runs. A subclass has to call
			// init itself.
			init();
		}
	}

	/**
	 * The order matters. addBaseGeometry sets vertex and control counts before initKnotVector
	 * builds knots and the base table sized from them, and reevaluate needs both.
	 */
	public void init() {
		super.init();
		addBaseGeometry();
		initKnotVector();
		reevaluate();
	}

	/**
	 * Copies all elements of the specified PgNurbsSurface.
	 * 
	 * @param object Object to be copied.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (object == null)
			return;
		if (!(object instanceof PgNurbsSurface))
			return;
		PgNurbsSurface s = (PgNurbsSurface) object;
		m_controlSurface.copy(s.m_controlSurface);

		if(m_knotVector.length!=2) 
			m_knotVector=new PdVector[2];
		for(int j=0; j<m_knotVector.length;j++) {
		
			// Entries are copied into this object's own knot vectors, so the two surfaces do not
			// share them.
			m_knotVector[j].setSize(s.m_knotVector[j].getSize());
			for (int i = 0; i < s.m_knotVector[j].getSize(); i++)
				m_knotVector[j].setEntry(i, s.m_knotVector[j].getEntry(i));
		
		}
		m_controlWeights.setSize(s.m_controlWeights.getSize());
		for (int i = 0; i < s.m_controlWeights.getSize(); i++)
			m_controlWeights.setEntry(i, s.m_controlWeights.getEntry(i));
		m_numControlColumns=s.getNumControlColumns();
		m_numControlRows=s.getNumControlRows();
		m_bIsClosedX=s.m_bIsClosedX;
		m_bIsClosedY=s.m_bIsClosedY;
		
		// Counts are copied first because setOrder rejects an order above the row or column count.
		// setOrder also rebuilds the knot vectors from those counts.
		setOrder(s.getOrder());
		// setDetail comes last because it resizes the sample grid and runs the full update and
		// reevaluation.
		setDetail(s.getDetailX(),s.getDetailY());
	}

	/**
	 * Clones this nurbs surface. In addition to standard elements special nurbs
	 * data is cloned.
	 * 
	 * @return PsObject with cloned object.
	 */
	public Object clone() {
		PgNurbsSurface clone = (PgNurbsSurface) super.clone();
		if (clone == null)
			return null;
		// clone individual data.
		clone.m_controlSurface = (PgElementSet) m_controlSurface.clone();
		clone.m_controlWeights = (PdVector) m_controlWeights.clone();
		clone.m_knotVector = new PdVector[2];
		clone.m_knotVector[0] = (PdVector) m_knotVector[0].clone();
		clone.m_knotVector[1] = (PdVector) m_knotVector[1].clone();
		clone.m_numControlColumns=getNumControlColumns();
		clone.m_numControlRows=getNumControlRows();
		clone.m_bIsClosedX=m_bIsClosedX;
		clone.m_bIsClosedY=m_bIsClosedY;
		clone.setOrder(getOrder());
		clone.setDetail(getDetailX(),getDetailY());
		return clone;
	}


	/**
	 * Builds a flat 2x2 patch over the unit square at z=1 with all weights 1, and a sample grid of
	 * m_detail_X*m_detail_Y vertices.
	 */
	public void addBaseGeometry() {
		
		// base geometry is a linear surface!!!
		m_numControlRows=2;
		m_numControlColumns=2;
		m_controlSurface.setNumVertices(4);
		PdVector[] vertices=m_controlSurface.getVertices();
		
		vertices[0] = new PdVector(0.0,0.0,1.0);
		vertices[1] = new PdVector(0.0,1.0,1.0);
		vertices[2] = new PdVector(1.0,0.0,1.0);
		vertices[3] = new PdVector(1.0,1.0,1.0);
			
		initControlSurfaceFaces();

		m_controlWeights=new PdVector(m_numControlColumns*m_numControlRows);
		for(int i=0;i<m_controlWeights.m_data.length;i++)
			m_controlWeights.m_data[i]=1.0;
		
		setNumVertices(m_detail_X*m_detail_Y);
		initFaces();
	}
	
	/** this function adds a row to the control surface. The new control points
	 * are created explicitly by linear extrapolation */
	public boolean addControlPointRow()
	{
		// The new row goes at the end of every column, so an old entry (col,row) moves from
		// col*(rows-1)+row to col*rows+row, a shift of col. offset holds that shift and drops by
		// one at each column start. Walking backwards reads every old entry before its slot is
		// overwritten. This needs at least two existing rows, with the old entries still at the
		// front of the resized arrays.
		m_numControlRows++;
		int n=m_numControlColumns*m_numControlRows;
		m_controlSurface.setNumVertices(n);
		PdVector[] controlVertices=m_controlSurface.getVertices();
		m_controlWeights.setSize(n);
	
		int offset=m_numControlColumns-1;
		
		for(int i=n-1;i >=0;i--) {
			// if (0==((i+1)%m_numControlRows)) then we are at a new row
			if(0==((i+1)%m_numControlRows)) {
				// The new last point is 2*last - previous in its column. For example, z=0 and z=1
				// give z=2. Its weight is set to 1.
				controlVertices[i]=PdVector.subNew(controlVertices[i-offset-1],controlVertices[i-offset-2]);
				controlVertices[i].add(controlVertices[i-offset-1]);
				// set weight to one for the row!
				m_controlWeights.setEntry(i,1);
			}
			else {
				m_controlWeights.setEntry(i,m_controlWeights.m_data[i-offset]);
				controlVertices[i]=PdVector.copyNew(controlVertices[i-offset]);
			}
			
			if ((i)%m_numControlRows==0)
				offset--;
		}
		// finally update the knotvector!
		initKnotVector();
		return true;
	}
	
	/** this function removes a row from the control surface!. */
	public boolean removeControlPointRow()
	{
		// we have to test if the number of controlpoint rows is greater equal to the surface order!
		if((m_numControlRows-1)<m_order){
			PsDebug.warning("The number of rows cannot be reduced below the order of the surface.");
			return false;
		}
		m_numControlRows--;
		int n=m_numControlRows*m_numControlColumns;
		
		PdVector[] vertices=m_controlSurface.getVertices();
		
		// This drops the last row of each column by compacting. New entry i comes from i+col.
		// Column 0 stays in place, so the loop starts at column 1, and offset grows at each column
		// end. Forward order works because a source is never behind i.
		int offset=1;
		for(int i=m_numControlRows;i<n;i++) {
			vertices[i]=PdVector.copyNew(vertices[i+offset]);
			m_controlWeights.setEntry(i,m_controlWeights.getEntry(i+offset));
			if(0==((i+1)%m_numControlRows))
				offset++;
		}
		m_controlSurface.setNumVertices(n);
		m_controlWeights.setSize(n);
			
		// finally update the knotvector!
		initKnotVector();
		return true;
	}
	
	/** this function adds a column to the control surface. The new control points
	 * are created explicitly by linear extrapolation */
	public boolean addControlPointColumn()
	{
		
		m_numControlColumns++;
		m_controlSurface.setNumVertices(m_numControlColumns*m_numControlRows);
		m_controlWeights.setSize(m_numControlColumns*m_numControlRows);
		
		PdVector[] controlVertices=m_controlSurface.getVertices();
		// Columns are contiguous, so n is the start index of the new column. Extrapolation needs
		// at least two existing columns.
		int  n=m_numControlRows*(m_numControlColumns-1);
		
		for(int i=0;i<m_numControlRows;i++) {
			// extrapolate from the last two columns
			PdVector vector=PdVector.subNew(controlVertices[i+n-m_numControlRows],controlVertices[i+n-2*m_numControlRows]);
			controlVertices[i+n]=vector;
			vector.add(controlVertices[i+n-m_numControlRows]);
			// set weights to one of the column
			m_controlWeights.m_data[i+n]=1.0;
		}
		// finally update the knotvector!
		initKnotVector();
		return true;
	}
	
	/** this function removes a column from the control surface!. */
	public boolean removeControlPointColumn()
	{
		if((m_numControlColumns-1)<m_order){
			PsDebug.warning("The number of columns cannot be reduced below the order of the surface.");
			return false;
		}
		// The last column is the tail of the arrays, so shrinking the sizes removes it.
		m_numControlColumns--;
		m_controlSurface.setNumVertices(m_numControlColumns*m_numControlRows);
		m_controlWeights.setSize(m_numControlColumns*m_numControlRows);
		initKnotVector();
		return true;
	}
	
	
	/** computes the knotvectors of the nurbs surface */
	protected void initKnotVector() {

		// init local variables
		// the initial value of the knot is set to 0!
		double actKnotVectorValue=0.0;
		
		// set vector to appropriate number
		m_knotVector[0].setSize(m_numControlColumns+((isClosedX()) ? 1 : m_order));
		m_knotVector[1].setSize(m_numControlRows+((isClosedY()) ? 1 : m_order));
		
		// iterate two times to initialize the vectors!
		// j is the axis to initialize!
		int [] value = { m_numControlColumns, m_numControlRows};
		
		// Axis 0 (X) uses the column count and axis 1 (Y) the row count. A closed axis gets n+1
		// knots 0..n. An open axis gets n+order knots with order equal knots at each end. For
		// example, 4 columns with order 2 give [0,0,1,2,3,3] open and [0,1,2,3,4] closed.
		for(int j=0;j<2;j++) {
			if(isClosed(j)) {
				for(int i=0;i<(m_knotVector[j].getSize());i++) 
					m_knotVector[j].setEntry(i,actKnotVectorValue++);
			} else {
				// if not closed use order many equal knots at beginning!
				for(int i=0;i<(m_order);i++) 
					m_knotVector[j].setEntry(i,actKnotVectorValue);
				
				for(int i=m_order;i<(value[j]);i++) 
					m_knotVector[j].setEntry(i,++actKnotVectorValue);
				// now copy last value for loop!
				actKnotVectorValue++;
				for(int i=value[j];i<(value[j]+m_order);i++)						
					m_knotVector[j].setEntry(i,actKnotVectorValue);
								
			}
			actKnotVectorValue=0.0;
		}
		// The base table depends on the knots, so it is rebuilt whenever they change and speedup
		// is on.
		if(m_bMemSpeedUp)
			calcBaseFunctions();
	}

	/** sets the given knotvector for both parameters, if its size fits the actual
	 *	number of control rows and columns with the order of the actual surface */
	public boolean setKnotVector(PdVector aKnotVector ) {
		// One vector serves both axes, so it is accepted only when columns and rows need the same
		// knot count.
		if( aKnotVector.getSize() != m_numControlColumns+((isClosedX()) ? 1 : m_order))
			return false;
		if( aKnotVector.getSize() != m_numControlRows+((isClosedY()) ? 1 : m_order))
			return false;		
		m_knotVector[0].copy(aKnotVector);
		m_knotVector[1].copy(aKnotVector);
		if(m_bMemSpeedUp)
			calcBaseFunctions();
		return true;
	}

	/** intializes faces, sets number of elements and faces constructed */
	private void initFaces() {
		// Sample (i,j), with i along X and j along Y, is vertex j + i*m_detail_Y. Each quad joins
		// (i,j), (i+1,j), (i+1,j+1), (i,j+1). On a closed axis the modulo wraps the last strip to
		// index 0, giving detail instead of detail-1 quads. For example, open 10x10 gives 81
		// quads.
		setNumElements((isClosedX() ? m_detail_X : m_detail_X - 1)*(isClosedY() ? m_detail_Y : m_detail_Y-1));
		PiVector[] elements=getElements();
		for(int i=0;i<(isClosedX() ? m_detail_X : m_detail_X - 1);i++)
			for(int j=0;j<(isClosedY() ? m_detail_Y : m_detail_Y-1);j++) {
				elements[i*(isClosedY() ? m_detail_Y : m_detail_Y-1)+j].setSize(4);
				elements[i*(isClosedY() ? m_detail_Y : m_detail_Y-1)+j].setEntry(0,j%m_detail_Y+(i%m_detail_X)*m_detail_Y);
				elements[i*(isClosedY() ? m_detail_Y : m_detail_Y-1)+j].setEntry(1,j%m_detail_Y+((i+1)%m_detail_X)*m_detail_Y);
				elements[i*(isClosedY() ? m_detail_Y : m_detail_Y-1)+j].setEntry(2,(j+1)%m_detail_Y+((i+1)%m_detail_X)*m_detail_Y);
				elements[i*(isClosedY() ? m_detail_Y : m_detail_Y-1)+j].setEntry(3,(j+1)%m_detail_Y+(i%m_detail_X)*m_detail_Y);
			}
		makeNeighbour();
	}
	
	/** intializes faces of the control surface, sets number of elements and faces constructed */
	private void initControlSurfaceFaces() {
		// Same quad layout over the control grid, with rows in the role of j.
		m_controlSurface.setNumElements((isClosedX() ? m_numControlColumns : m_numControlColumns-1)*(isClosedY() ? m_numControlRows : m_numControlRows-1));
		PiVector[] elements=m_controlSurface.getElements();
		for(int i=0;i<(isClosedX() ? m_numControlColumns : m_numControlColumns - 1);i++)
			for(int j=0;j<(isClosedY() ? m_numControlRows : m_numControlRows-1);j++) {	
				elements[i*(isClosedY() ? m_numControlRows : m_numControlRows-1)+j].setSize(4);
				elements[i*(isClosedY() ? m_numControlRows : m_numControlRows-1)+j].setEntry(0,j%m_numControlRows+(i%m_numControlColumns)*m_numControlRows);
				elements[i*(isClosedY() ? m_numControlRows : m_numControlRows-1)+j].setEntry(1,j%m_numControlRows+((i+1)%m_numControlColumns)*m_numControlRows);
				elements[i*(isClosedY() ? m_numControlRows : m_numControlRows-1)+j].setEntry(2,((j+1)%m_numControlRows)+((i+1)%m_numControlColumns)*m_numControlRows);
				elements[i*(isClosedY() ? m_numControlRows : m_numControlRows-1)+j].setEntry(3,((j+1)%m_numControlRows)+(i%m_numControlColumns)*m_numControlRows);
			}
		m_controlSurface.makeNeighbour();
	}

	/**
	 * sets a new weight vector and reevaluates the surface.
	 */
	public void setWeights(PdVector aWeightVector) {
		// The given vector itself is stored. It must hold one weight per control point.
		m_controlWeights = aWeightVector;
		if(m_bMemSpeedUp)
			calcBaseFunctions();
		reevaluate();
	}
	/**
	 * Adds the surface point onto target without clearing it, so callers pass a zeroed vector.
	 * Where the weighted denominator is zero, target is left unchanged.
	 */
	public void eval(PdVector target, double s, double t)
	{
		double denum=RBaseDenominator(m_order,s,t);
		
		// test denominator for zero!
		if(isZero(denum)) return;
		
		for(int i=0;i<m_controlSurface.getNumVertices();i++) 
			target.add(RBaseNumerator(i,m_order,s,t)/denum,m_controlSurface.getVertex(i));
			
		
	}
	/**
	 * Evaluates sample vertex index and, when switched on, its normal and first partials. The
	 * partials use the quotient rule (N' w W - N w W') / W^2, where W is the weighted sum of base
	 * products.
	 */
	public void eval(int index,double s, double t) 
	{
		double denum=RBaseDenominator(m_order,s,t);
		double derivDenumX=0.0;
		double erg=0.0;
		
		if(m_bIsEvalNormals) {
			m_normals.setVector(index,getSurfaceUnitNormal(s,t));
		}
		if(m_bIsEvalDerivX){
			
			PdVector actVector=m_derivX.getVector(index);
			derivDenumX=DRBaseDenominator(m_order,s,t,X_AXIS);
			
			actVector.setConstant(0.0);
			for(int i=0;i<m_controlSurface.getNumVertices();i++) {

				erg=DNBase(i,m_order,s,X_AXIS)*NBase(i,m_order,t,Y_AXIS)*m_controlWeights.getEntry(i)*denum;
				erg-=NBase(i,m_order,s,X_AXIS)*NBase(i,m_order,t,Y_AXIS)*m_controlWeights.getEntry(i)*derivDenumX;
				erg/=(denum*denum);
				actVector.add(erg,m_controlSurface.getVertex(i));
			
			}
			
		}
		
		double derivDenumY=0.0;
		if(m_bIsEvalDerivY){
			
			derivDenumY=DRBaseDenominator(m_order,s,t,Y_AXIS);
			
			PdVector actVector=m_derivY.getVector(index);
			actVector.setConstant(0.0);
			for(int i=0;i<m_controlSurface.getNumVertices();i++) {

				erg=NBase(i,m_order,s,X_AXIS)*DNBase(i,m_order,t,Y_AXIS)*m_controlWeights.getEntry(i)*denum;
				erg-=NBase(i,m_order,s,X_AXIS)*NBase(i,m_order,t,Y_AXIS)*m_controlWeights.getEntry(i)*derivDenumY;
				erg/=(denum*denum);
				actVector.add(erg,m_controlSurface.getVertex(i));
			}
			
		}
		
	
		// The vertex is zeroed before the denominator test, so where all weighted bases vanish it
		// stays at the origin.
		for(int i=0;i<getVertex(index).getSize();i++)
			getVertex(index).m_data[i]=0.0;
		
		// test denominator for zero!
		if(isZero(denum))
			return;
		
		
		for(int i=0;i<m_controlSurface.getNumVertices();i++) 
			getVertex(index).add(RBaseNumerator(i,m_order,s,t)/denum,m_controlSurface.getVertex(i));
	}	
	
	/**
	 * this function evaluates a given basefunction at a point (s,t). If you want
	 * to evaluate the corresponding basefunction coeficient simply multilpy by the
	 * corresponding control vertices.
	 */
	public double evalBaseFunction(int index, double s, double t) {
		double denominator = RBaseDenominator(m_order,s,t);

		// Returns 0 where the denominator vanishes.
		return(isZero(denominator) ?  0 :  RBaseNumerator(index, m_order,s,t)/denominator);
	}
	
	/** i ist the index in the controlpoint array, order ist the order, s evaluation point */
	private double RBaseNumerator(int i, int order, double s, double t) 
	{
		return(NBase(i,order,s,X_AXIS)*NBase(i,order,t,Y_AXIS)*m_controlWeights.m_data[i]);
	}
	
	/** order ist the order, s evaluation point */
	private double RBaseDenominator(int order, double s, double t)
	{
		double denominator =0;
		for(int l = 0;l<m_controlSurface.getNumVertices();l++)
			denominator += NBase(l,order,s,X_AXIS)*NBase(l,order,t,Y_AXIS)*m_controlWeights.m_data[l];
		return(denominator);
	}
	
	/**
	 * Cox-de Boor recursion for one axis of the tensor-product base. Order 1 is 1 on [k_j, k_j+1)
	 * and 0 elsewhere. Higher orders blend this base and the next one along the axis with weights
	 * a/b and c/d. j is the column index for X and the row index for Y; the other index plays no
	 * part here.
	 */
	private double NBase(int i,int order,double t, int axis) 
	{
		int rowIndex=i%m_numControlRows;
		int colIndex=i/m_numControlRows;
		int modulo=0;
		int j=0;
		
		if(axis==X_AXIS) {
			modulo=m_numControlColumns;
			j=colIndex;
		} else {
			modulo=m_numControlRows;
			j=rowIndex;
		}
		// if basefunct 1. order!
		if(order==1) {
			
			// On a closed axis, indices past the end wrap to the start.
			if(isClosed(axis) && j>=m_knotVector[axis].getSize()-1) {
				if( t>=m_knotVector[axis].m_data[j%modulo] && t<m_knotVector[axis].m_data[(j+1)%modulo])
					return(1);
				else
					return(0);
			} else {
				// With half-open intervals every base would be 0 at the last knot, so the last
				// base is 1 there to include the end of the range.
				if(isZero(t-m_knotVector[axis].getLastEntry()) && j==modulo-1) 
						return(1);
				else
					if( t>=m_knotVector[axis].m_data[j] && t<m_knotVector[axis].m_data[j+1])
						return(1);
					else
						return(0);	
			}
		} 
		// now if not order 1!
	double part1,part2;
	
		if(isClosed(axis)) {
			// On a closed axis, knot differences that wrap come out negative and are shifted by
			// the whole knot span. For example, knot 1 minus t=3.5 gives -2.5, and adding span 4
			// gives 1.5.
			double a = t - m_knotVector[axis].m_data[j];
			double b = m_knotVector[axis].m_data[(j+order-1)%modulo] - m_knotVector[axis].m_data[j%modulo];
			double c = m_knotVector[axis].m_data[(j+order)%modulo] - t;
			double d = m_knotVector[axis].m_data[(j+order)%modulo] - m_knotVector[axis].m_data[(j+1)%modulo];
			double dist=m_knotVector[axis].getLastEntry()-m_knotVector[axis].getFirstEntry();
			
			if(a<0) a+=dist;
			if(b<0) b+=dist;
			if(c<0) c+=dist;
			if(d<0) d+=dist;
			rowIndex=rowIndex%m_numControlRows;
			colIndex=colIndex%m_numControlColumns;
			
			if(axis==X_AXIS) {

				// A zero knot span makes its term 0 (0/0 taken as 0), which is what lets repeated
				// end knots work. The next base along X is the same row in the next column,
				// wrapping to column 0.
				part1 = isZero(b) ? 0 : a *  NBase(colIndex*m_numControlRows+rowIndex,order -1,t,axis) / b;

				colIndex++;				
				colIndex=colIndex%m_numControlColumns;
				part2 = isZero(d) ? 0 : c * NBase(colIndex*m_numControlRows+rowIndex, order-1,t,axis) / d;
			} else  {
				part1 = isZero(b) ? 0 : a *  NBase(colIndex*m_numControlRows+rowIndex,order -1,t,axis) / b;
				rowIndex++;
				rowIndex=rowIndex%m_numControlRows;

				part2 = isZero(d) ? 0 : c * NBase(colIndex*m_numControlRows+rowIndex, order-1,t,axis) / d;
			}
		} else {
				double a = t - m_knotVector[axis].m_data[j];
				double b = m_knotVector[axis].m_data[j+order-1] - m_knotVector[axis].m_data[j];
				double c = m_knotVector[axis].m_data[j+order] - t;
				double d=m_knotVector[axis].m_data[j+order] - m_knotVector[axis].m_data[j+1];
				// On an open axis the next base is i+m_numControlRows along X (next column) and
				// i+1 along Y (next row).
				part1 = isZero(b) ? 0 : a * NBase(i,order -1,t,axis) / b;
				if(axis==X_AXIS) {
					part2 = isZero(d) ? 0 : c *  NBase(i+m_numControlRows,order-1,t,axis) / d;
				} else 
					part2 = isZero(d) ? 0 : c * NBase(i+1,order-1,t,axis) / d;
		}
		
		return (part1+part2);
		
	}

	/** 
	 * reevaluates the surface setting all the vertex coordinates  */
	public void reevaluate() 
	{
		// test for empty pointset... if ts empty exit before any problems with array pointers occur.
		if (getNumVertices() == 0)
			return;
			
		// Derivative and normal fields are resized only while enabled, because eval writes into
		// them by vertex index.
		if(m_bIsEvalDerivX && m_derivX.getNumVectors()!=(getNumVertices()))
			m_derivX.setNumVectors(getNumVertices());
		if(m_bIsEvalDerivY && m_derivY.getNumVectors()!=(getNumVertices()))
			m_derivY.setNumVectors(getNumVertices());
		if(m_bIsEvalNormals && m_normals.getNumVectors()!=(getNumVertices()))
			m_normals.setNumVectors(getNumVertices());
		
		if(m_bIsEvalDerivXX && m_derivXX.getNumVectors()!=(getNumVertices()))
			m_derivXX.setNumVectors(getNumVertices());
		if(m_bIsEvalDerivXY && m_derivXY.getNumVectors()!=(getNumVertices()))
			m_derivXY.setNumVectors(getNumVertices());
		if(m_bIsEvalDerivYY && m_derivYY.getNumVectors()!=(getNumVertices()))
			m_derivYY.setNumVectors(getNumVertices());
		
		
		PdVector[] vertices=getVertices();
			
		// see if mem speedup is on if yes use Precalculations!
		int indexOffset=0;
		// Each vertex is its precomputed rational base row applied to the current control points,
		// so moving control points needs no base recomputation. The table must match the vertex
		// and control counts, which update checks.
		if (m_bMemSpeedUp && !m_bIsEvalNormals && !m_bIsEvalDerivX && !m_bIsEvalDerivY){
			PdVector[] controlVertices=m_controlSurface.getVertices();
			for (int i = 0; i < m_detail_X; i++)
				for (int j = 0; j < m_detail_Y; j++) {
					indexOffset=i*m_detail_Y+j;
					for (int k = 0; k < vertices[indexOffset].getSize() ; k++)
						vertices[indexOffset].m_data[k] = 0;
					// refresh control points explicitely to get all modifications
					// get contolPoint array once!
					for (int k = 0; k < m_controlSurface.getNumVertices(); k++)
						vertices[indexOffset].add(m_RBaseSave[indexOffset][k],controlVertices[k]);
				}
		} else {	
			
			// get boundaries ofknotvector!
			double last_x=m_knotVector[0].getLastEntry();
			double last_y=m_knotVector[1].getLastEntry();
			double s=m_knotVector[0].getFirstEntry();
			// this is due to the knotvector structure!!!
			double t=m_knotVector[1].getFirstEntry();
			
			// calculate detal_step of evaluation points!
			double delta_s=(last_x-s)/(m_detail_X-1);
			// Samples run from the first to the last knot in detail-1 equal steps. For example,
			// knots [0,0,1,2,3,3] with detail 10 give a step of 1/3. Samples at or past the end
			// are pulled to last-1e-10 to stay inside the last half-open interval.
			double delta_t=(last_y-t)/(m_detail_Y-1);
			
			for (int j = 0; j < m_detail_X ;j++){
				t=m_knotVector[1].getFirstEntry();
				for (int i = 0; i < m_detail_Y;i++){
					eval(j*(m_detail_Y)+i,s,t);
					t=t+delta_t;
					if(t>=last_y)
							t=last_y-1e-10;
				}
				s=s+delta_s;
				if(s>=last_x)
						s=last_x-1e-10;
			}
		}
	}
	
	/**
	 * Zero tests on denominators and knot spans use a tolerance of 1e-10.
	 */
	private boolean isZero(double aNumber) 
	{
		if(Math.abs(aNumber)<1e-10)
			return(true);
		else
			return(false);
	}
	
	/**
	 * updates the nurbs surface, if order etc. has changed this is the correct
	 * way to set things right!
	 */
	public boolean update(Object event) {
		// Only control-mesh events rebuild; all other events go to the base class.
		if(event==m_controlSurface) {
		// With fewer rows or columns than the order there is no valid surface. Vertices drop to 0,
		// and reevaluate then returns early. The grid returns at the current detail once the
		// counts suffice.
		if(m_numControlColumns<m_order || m_numControlRows<m_order) 
			setNumVertices(0);
		else {
			if(getNumVertices()==0) {
				// if was empty refreash with detail
				setNumVertices(m_detail_Y*m_detail_X);
			}
		}
		// if number of elements has changed reinit faces! this is because we allow
		// automatically adding of new elements
		if(m_controlSurface.getNumElements()!=((m_numControlRows-(isClosedY() ? 0 : 1 ))*(m_numControlColumns-(isClosedX() ?0 :1 )))) {
				// Faces are rebuilt whenever element counts no longer match the grid, for example
				// after control points were added.
				initControlSurfaceFaces();
		}
		if(getNumElements()!=((m_detail_X-(isClosedX() ? 0 : 1 ))*(m_detail_Y-(isClosedY() ? 0 : 1 )))) {
				initFaces();
		}
		// in case mem speedup ist on check sizes!
		if(m_bMemSpeedUp)
			if(getNumVertices()!=m_RBaseSave.length || (m_RBaseSave.length>0 && m_controlSurface.getNumVertices()!=m_RBaseSave[0].length))
				calcBaseFunctions();
		// test if knotvector is up to date, if not recreate!
		repairKnotVector();
		// Knots are repaired before reevaluation because NBase indexes them by control index. A
		// weight repair goes through setWeights, which reevaluates as well.
		repairWeightVector();
		reevaluate();
		// Passing this as the event takes the base-class path.
		return(update(this));
		}
		
		return(super.update(event));
	}
	
	
	private boolean isClosed(int axis) 
	{
		if(axis==X_AXIS && isClosedX())
			return(true);
		if(axis==Y_AXIS && isClosedY())
			return(true);
		else
			return false;
	}

	/** 
	* initialize nurbs surface with new control vertices and new number of control
	* point rows/columns.
	 * @param vertices PdVector[] the control vertices.
	 * @param aNumberOfRowPoints int
	 * @param aNumberOfColumPoints int
	*/
	public boolean setControlVertices( PdVector[] vertices , int aNumberOfRowPoints, int aNumberOfColumPoints ) 
	{
		// Only 3-component points in a full rows*columns grid are accepted. Counts change one row
		// or column at a time through the helpers, and the points are replaced afterwards.
		if(vertices.length!=aNumberOfRowPoints*aNumberOfColumPoints)
			return(false);
		
		if(vertices[0].getSize()!=3)
			return(false);
		
 		if( aNumberOfRowPoints < m_order)
 			return(false);
 		
 		if( aNumberOfColumPoints < m_order)
 			return(false);
		
		while(aNumberOfRowPoints>m_numControlRows) 
			addControlPointRow();
		while(aNumberOfRowPoints<m_numControlRows) 
			removeControlPointRow();
		while(aNumberOfColumPoints>m_numControlColumns) 
			addControlPointColumn();
		while(aNumberOfColumPoints<m_numControlColumns) 
			removeControlPointColumn();
			
		// New weights default to 1, and surplus weights are cut off.
		int n=m_controlWeights.getSize();
		// if the weights of the new surface are bigger then actual, then default weights are one!
		// else simply copy the first entries!
		if( n< aNumberOfRowPoints*aNumberOfColumPoints) {
			m_controlWeights.setSize(aNumberOfRowPoints*aNumberOfColumPoints);
			for(int i=n;i<m_controlWeights.getSize();i++)
				m_controlWeights.setEntry(i,1);
		} else {
			m_controlWeights.setSize(aNumberOfRowPoints*aNumberOfColumPoints);
		}
		
		m_controlSurface.setNumVertices(aNumberOfRowPoints*aNumberOfColumPoints);
		m_controlSurface.setVertices(vertices);
		// Updating the mesh rebuilds faces, knots, table and vertices.
		m_controlSurface.update(m_controlSurface);
		return(true);
	}

	
	/**
	 * Overriden PgPointSet method, adding vertices is not allowed for nurbs.
	 * @param vec PdVector
	 * @return always -1
	 */
	public int addVertex(PdVector vec) {
		// Vertices and elements are derived from the control mesh and detail, so direct edits are
		// refused.
		return(-1);
	}

	/**
	 * Overriden PgElementSet method, adding elements is not allowed for nurbs.
	 * @param vec PiVector
	 * @return always -1
	 */
	public int addElement(PiVector vec) {
		return(-1);
	}

	/**
	 * Overriden PgElementSet method delete element from elementset since this is not allowed for
	 * nurbs returns always null!
	 * @param numOfElement int
	 * @return always null
	 */
	public int[] removeElement(int numOfElement) {
		return(null);
	}

	/**
	 * Overriden PgPointSet method delete vertex from pointset since this is not allowed for
	 * nurbs returns always null!
	 * @param numOfVertex int
	 * @return always null
	 */
	public int[] removeVertex(int numOfVertex) {
		return(null);

	}

	/** is geometry X_closed, e.g. periodic */
	public boolean isClosedX() {return(m_bIsClosedX);}

	/** set x_closed. rebuilds knotvector and faces! */
	public void setClosedX(boolean isClosed) {
		// Closing changes the knot count and the wrap quads, so knots and both face sets are
		// rebuilt. Vertices are not reevaluated here.
		m_bIsClosedX=isClosed;
		initKnotVector();
		initFaces();
		initControlSurfaceFaces();
	}
	
	/** is geometry y_closed, e.g. periodic */
	public boolean isClosedY() {return(m_bIsClosedY);}

	/** set y_closed. rebuilds knotvector and faces! */
	public void setClosedY(boolean isClosed) {
		m_bIsClosedY=isClosed;
		initKnotVector();
		initFaces();
		initControlSurfaceFaces();
	}

	/** precomputes the rational base functions at all evaluation points for mem speedup */
	protected void calcBaseFunctions() {
		// One row per sample vertex and one column per control point, sized from the current
		// counts, so this must run after setNumVertices. At a zero denominator the whole row is 0.
		// Sampling matches the direct path of reevaluate.
		m_RBaseSave=new double[getNumVertices()][m_controlSurface.getNumVertices()];
	
			// get boundaries of knotvector!
			double last_x=m_knotVector[0].getLastEntry();
			double last_y=m_knotVector[1].getLastEntry();
			double s=m_knotVector[0].getFirstEntry();
			// this is due to the knotvector structure!!!
			double t=m_knotVector[1].getFirstEntry();
			
			double denominator;
			
			// calculate detal_step of evaluation points!
			double delta_s=(last_x-s)/(m_detail_X-1);
			double delta_t=(last_y-t)/(m_detail_Y-1);
			
			for (int j = 0; j < m_detail_X ;j++){
				t=m_knotVector[1].getFirstEntry();
				for (int i = 0; i < m_detail_Y;i++){ 
					denominator=RBaseDenominator(m_order,s,t);
					
					// test denominator for zero!
					if(isZero(denominator)) {
						for (int k = 0; k < m_controlSurface.getNumVertices(); k++)
							m_RBaseSave[j*m_detail_Y+i][k]=0;
					}
					else {
							for (int k = 0; k < m_controlSurface.getNumVertices(); k++)
								m_RBaseSave[j*m_detail_Y+i][k]=RBaseNumerator(k,m_order,s,t)/denominator;
					}
					t=t+delta_t;
					if(t>=last_y)
							t=last_y-1e-10;
				}
				s=s+delta_s;
				if(s>=last_x)
						s=last_x-1e-10;
			}
	}

	/** is mem speedup on/off */
	public boolean isUsingMemSpeedup() {return(m_bMemSpeedUp);}
	
	/** use memory speedup, e.g. calls base-function calc */ 
	public void useMemSpeedup(boolean useMemSpeedUp){ 
		// While speedup is off, initKnotVector skips the table, so it is rebuilt when speedup is
		// switched back on.
		m_bMemSpeedUp=useMemSpeedUp;
		if(useMemSpeedUp) {
			calcBaseFunctions();
		}
			
	} 
	/** checks if knotvector is up to date, e.g. if all control points have corresponding knots!
	 * if knotvector and controls points are not corresponding, then explicitely new knotvector
	 * gets initialized */
	protected void repairKnotVector()  {
		// Each knot count must be columns or rows plus the order, or plus 1 on a closed axis.
		if(m_numControlColumns+((isClosedX()) ? 1 : m_order) !=m_knotVector[0].getSize())
				initKnotVector();
		else if(m_numControlRows+((isClosedY()) ? 1 : m_order) !=m_knotVector[1].getSize())
				initKnotVector();
	}
	
	/** checks if inner arrays have the appropriate sizes. if not they are reinitialized */
	protected void repairWeightVector()  {
		// Keeps the leading weights and pads with 1. For example, 4 weights and 6 points give
		// [w0,w1,w2,w3,1,1].
		if(m_controlWeights.getSize()!=m_controlSurface.getNumVertices()) {
			int maxNumWeights=m_controlWeights.getSize();
			int maxNumControlPoints=m_controlSurface.getNumVertices();
			int i=0;
			PdVector newWeights= new PdVector(maxNumControlPoints);
			
			for(;i<maxNumWeights && i<maxNumControlPoints;i++)
				newWeights.m_data[i]=m_controlWeights.m_data[i];
			
			for(;i<maxNumControlPoints;i++)
				newWeights.m_data[i]=1.0;
			
			setWeights(newWeights);
		}
	}
	
	/** initialize the evaluation-detail and makes test for geometry */
	public void setDetail(int xDetail, int yDetail) {
		// Details of 4 or less become 4, so the step divisor detail-1 is at least 3.
		if (xDetail <= 4)
			xDetail = 4;
		if (yDetail <= 4)
			yDetail = 4;
		m_detail_X = xDetail;
		m_detail_Y = yDetail;
		setNumVertices(xDetail * yDetail);
		if(m_bMemSpeedUp)
			calcBaseFunctions();
		initFaces();
		update(m_controlSurface);
	}
	
	/** get xDetail */
	public int getDetailX() {return(m_detail_X);}
	
	/** get yDetail */
	public int getDetailY() {return(m_detail_Y);}
	
	/** return the support geometry!! */
	public PgElementSet getControlSurface() {
		return(m_controlSurface);
	}
	
	/**
	 * returns the number of control points.
	 * 
	 * @return number of control points
	 */
	public int getNumControlPoints() {
		return m_controlSurface.getNumVertices();
	}
	
	/**
	 * Only the count is set, with negatives raised to 0. Mesh, weights and knots are left as they
	 * are.
	 */
	public void setNumControlRows(int aInteger) {
		if(aInteger<0) 
			aInteger=0;
		m_numControlRows=aInteger;
	}
	
	public void setNumControlColumns(int aInteger) {
		if(aInteger<0) 
			aInteger=0;
		m_numControlColumns=aInteger;
	}

	/**
	 * returns the weight Vector of the control points.
	 * 
	 * @return weighs of control vertices
	 */
	public PdVector getControlWeights() {
		return m_controlWeights;
	}

	/**
	 * returns the control points.
	 * 
	 * @return the control points of the nurbs surface.
	 */
	public PdVector[] getControlPoints() {
		return m_controlSurface.getVertices();
	}

	/**
	 * returns the knot vectors of the nurbs surface.
	 * 
	 * @return knot vectors.
	 */
	public PdVector[] getKnotVector() {
		return m_knotVector;
	}

	/**
	 * returns the order of the underlying nurbs surface.
	 * 
	 * @return order of nurbs surface.
	 */
	public int getOrder() {
		return m_order;
	}
	/**
	 * sets the order of the underlying nurbs surface, between 1 and 6 (two order is linear),
	 * order can not be set bigger than the number of control point rows/columns.
	 * After setting order knotvector is initialized!
	 * 
	 * @param aOrder order of nurbs surface.
	 * @return error code.
	 */
	public boolean setOrder(int aOrder) {
		// The order must be 1 to 6, and the row and column counts must each be at least the order.
		if(aOrder <1 || aOrder>6) {
			PsDebug.warning("Entered order is to small/big. Only 1,...,6 are allowed!");
			return(false);
		}
		// order must not exceed the number of control point rows/columns
		if(m_numControlColumns<aOrder || m_numControlRows<aOrder) {
			PsDebug.warning("Supporting control surface is too small. Must have at least "+
								 aOrder + " control point rows/columns.");
			return(false);
		}
		
		m_order=aOrder;
		
		// after we have to reset knotVector since order is changed
		initKnotVector();
		// Goes through the control-mesh update so that the same rebuild path as a mesh edit runs.
		m_controlSurface.update(m_controlSurface);
		return(true);
	}


	/**
	 * returns the number if control Columns of the nurbs surface.
	 * @return number of control Columns of the nurbs surface
	 */
	public int getNumControlColumns() { return  m_numControlColumns;}

	/**
	 * returns the number if control Rows of the nurbs surface.
	 * @return number of control Rows of the nurbs surface
	 */
	public int getNumControlRows() { return  m_numControlRows;}
	

	/**
	 * compute first derivative of nurbs surface at point s,t in x, or y direction
	 * @return the computed derivative vector
	 */	
	public PdVector DSurface(double s, double t, int axis) 
	{
		// Partial along axis 0 (s) or 1 (t), summed over control points. The result always has 3
		// components.
		PdVector erg=new PdVector(3);
		erg.setConstant(0);
		double tmp;
		for(int i=0;i<m_numControlColumns*m_numControlRows;i++) {	
			// compute Basefunction for each index and each AXIS
			tmp=DRBase(s,t,axis,i);
			//	compute this basefunction!
			erg.add(tmp,m_controlSurface.getVertex(i));
		}
		return(erg);
	}
	
	/**
	 * compute the surfaces unit normal at point s, t
	 * @return the computed unit normal vector
	 */	
	public PdVector getSurfaceUnitNormal(double s, double t) 
	{
		PdVector ds = DSurface(s,t,0);
		PdVector dt = DSurface(s,t,1);
		
		PdVector result = PdVector.crossNew(ds,dt);
		System.out.println("result_length "+result.length() +" ds: "+ ds.length() + " dt: "+ dt.length());
		// A zero cross product at a degenerate point is returned as the zero vector.
		if (result.length() != 0)
			result.multScalar(1.0/result.length());
		
		return(result);
	}

	/**
	 * compute the surfaces normal at point s, t
	 * @return the computed normal vector
	 */	
	public PdVector getSurfaceNormal(double s, double t) {
		return(PdVector.crossNew(DSurface(s,t,0),DSurface(s,t,1)));
	}
	
	/**
	 * Computes the first derivative of the RBase Function at point (s,t)
	 * in direction of the given axis, index is the index of the controlpoint.
	 */
	public double DRBase(double s, double t, int axis, int index)
	{
		double erg=0.0;
		double denum=RBaseDenominator(m_order,s,t);
		double Ddenum;
		// Quotient rule for a single rational base. Axis values other than 0 and 1 give 0.
		if(axis==0) {
			Ddenum=DRBaseDenominator(m_order,s,t,axis);
			erg=DNBase(index,m_order,s,X_AXIS)*denum;
			erg-=NBase(index,m_order,s,X_AXIS)*Ddenum;
			erg*=NBase(index,m_order,t,Y_AXIS)*m_controlWeights.getEntry(index);
			erg/=(denum*denum);
		}
		if(axis==1) {
			erg=0.0;
			Ddenum=DRBaseDenominator(m_order,s,t,axis);
			erg=DNBase(index,m_order,t,Y_AXIS)*denum;
			erg-=NBase(index,m_order,t,Y_AXIS)*Ddenum;
			erg*=NBase(index,m_order,s,X_AXIS)*m_controlWeights.getEntry(index);
			erg/=(denum*denum);
		}
		return(erg);
	}
	
	/**
	 * axis gives the axis to use! st is the point of the evaluation
	 */
	public double DRBaseNumerator(double s, double t, int axis, int index)
	{
		double erg=0.0;
		
		if(axis==0) 
			erg=DNBase(index,m_order,s,X_AXIS) * NBase(index,m_order,t,Y_AXIS)*m_controlWeights.m_data[index];
		if(axis==1)
			erg=NBase(index,m_order,s,X_AXIS) * DNBase(index,m_order,t,Y_AXIS)*m_controlWeights.m_data[index];
		return(erg);
	}
	
	public double DRBaseDenominator(int order, double s, double t,int axis)
	{
		// Derivative of the weighted denominator along axis. Any other axis value gives 0.
		double erg=0.0;
		
		if(axis==0) {
			for(int i=0;i<m_controlSurface.getNumVertices();i++) 
				erg+=DNBase(i,m_order,s,X_AXIS)*NBase(i,m_order,t,Y_AXIS)*m_controlWeights.getEntry(i);
		}
		if(axis==1) {
			for(int i=0;i<m_controlSurface.getNumVertices();i++) 
				erg+=NBase(i,m_order,s,X_AXIS)*DNBase(i,m_order,t,Y_AXIS)*m_controlWeights.getEntry(i);
			return(erg);
		}
		return(erg);
	}
	
	/**
	 * computes the appropriate derivative of a base-function, e.g. 
	 * axis zero means first derivative in s direction ....
	 */
	public double DNBase(int index, int order, double s, int axis)
	{
	// Derivative of N_i,order by the product rule on the Cox-de Boor recursion. Order 1 is
	// piecewise constant, so its derivative is 0. On a closed axis knots wrap as in NBase.
	double erg=0.0;
	int i=0;
	
	if(axis==0)
		i=index/m_numControlRows;
					
	if(axis==1)
		i=index%m_numControlRows;
	
	if(order==1)
		return(0.0);
	
	// The next base is the next column along X and the next row along Y. On a closed axis it
	// wraps to the first, knots are indexed modulo the control count, and differences that wrap
	// come out negative and are shifted by the whole knot span (dist is 0 on an open axis).
	int shift=(axis==0) ? m_numControlRows : 1;
	int next=isClosed(axis) ? (index+shift)%(m_numControlRows*m_numControlColumns) : index+shift;
	int m=m_knotVector[axis].getSize()-(isClosed(axis) ? 1 : 0);
	double dist=isClosed(axis) ? m_knotVector[axis].getLastEntry()-m_knotVector[axis].getFirstEntry() : 0;
	double a=s-m_knotVector[axis].getEntry(i);
	double b=m_knotVector[axis].getEntry((i+order-1)%m)-m_knotVector[axis].getEntry(i);
	double c=m_knotVector[axis].getEntry((i+order)%m)-s;
	double d=m_knotVector[axis].getEntry((i+order)%m)-m_knotVector[axis].getEntry((i+1)%m);
	if(a<0) a+=dist;
	if(b<0) b+=dist;
	if(c<0) c+=dist;
	if(d<0) d+=dist;
	
	double a1=NBase(index,order-1,s,axis)/b;
	double a2=DNBase(index,order-1,s,axis)*a/b;
	
	double b1=(-1)*NBase(next,order-1,s,axis)/d;
	double b2=DNBase(next,order-1,s,axis)*c/d;
	
	// Division by a zero knot span in doubles yields infinity or NaN instead of throwing. Such
	// terms count as 0, the same convention as NBase.
	if(Double.isInfinite(a1) || Double.isNaN(a1)) a1=0;
	if(Double.isInfinite(a2) || Double.isNaN(a2)) a2=0;
	if(Double.isInfinite(b1) || Double.isNaN(b1)) b1=0;
	if(Double.isInfinite(b2) || Double.isNaN(b2)) b2=0;
	
	erg=a1+a2+b1+b2;
	return(erg);
	}
	
	// switches evaluation of normals on or off!
	public void switchEvalNormals(boolean on_off) 
	{
		// Adds or removes the field among the surface's vector fields, then recomputes vertices
		// and vectors.
		m_bIsEvalNormals=on_off;
		
		if(on_off) 
			addVectorField(m_normals);
		else
			removeVectorField(m_normals);
		
		reevaluate();
		update(this);
	}
	
	// switches evaluation of derivatives on or off! It has to be remarked that this
	// works always on the already present vectorfieldarray!
	public void switchEvalDerivatives(int axis1,int axis2, boolean on_off)
	{
		// first test if ne need only first derivative
		if(axis2==NO_AXIS) {
			// axis2 NO_AXIS selects a first derivative along axis1. Otherwise it selects a second
			// derivative, where (0,1) and (1,0) both control the mixed field.
			if(axis1==0) {
				m_bIsEvalDerivX=on_off;
				if(on_off) 
					addVectorField(m_derivX);
				else
					removeVectorField(m_derivX);
			}
		
			if(axis1==1) {
				m_bIsEvalDerivY=on_off;
				if(on_off) 
					addVectorField(m_derivY);
				else
					removeVectorField(m_derivY);
			}
		} else {
			// now we deal with second derivatives!     	
			if(axis2==0) {
				if(axis1==0) {
					m_bIsEvalDerivXX=on_off;
					if(on_off) 
						addVectorField(m_derivXX);
					else
						removeVectorField(m_derivXX);
				}
				
				if(axis1==1) {
					m_bIsEvalDerivXY=on_off;
					if(on_off) 
						addVectorField(m_derivXY);
					else
						removeVectorField(m_derivXY);
				}
		
			} else {
				if(axis1==0) {
					m_bIsEvalDerivXY=on_off;
					if(on_off) 
						addVectorField(m_derivXY);
					else
						removeVectorField(m_derivXY);
					}
				
				if(axis1==1) {
					m_bIsEvalDerivYY=on_off;
					if(on_off) 
						addVectorField(m_derivYY);
					else
						removeVectorField(m_derivYY);
					}
			
			}
		}
		reevaluate();
		update(this);		
	}
}
