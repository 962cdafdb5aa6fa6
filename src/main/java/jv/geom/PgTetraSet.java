package jv.geom;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.rsrc.PsJavaView;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;

/**
* PgTetraSet is the class for tetrahedron geometries.
* 
* It implements a tetrahedral mesh.
*/

public class		PgTetraSet
	 extends		PgPointSet
{
	

/**
 * Local vertex indices of the six edges of a tetra.
 */
	public final static int[][]	LOCAL_EDGE_TO_VERTEX = {
    												{1,2},{0,2},{0,1},
													{0,3},{1,3},{2,3}};
/**
 * Local edge indices of the four faces of a tetra.
 */
	public final static int[][]	LOCAL_FACE_TO_EDGE = {
    												{5,4,0},{1,3,5},{2,4,3},{0,2,1}};

/**
 * The connectivity from faces to vertex indices.
 */
	public final static int[][] FACE_TO_VERTEX = {
    												{1,2,3},{3,2,0},{3,0,1},{0,2,1}};

/**
 * The faces as a full face set.
 */
	protected	PiVector[] m_face;
/**
 * Number of faces of the triangulation.
 */
	protected	int			m_numFaces;
/**
 * Colors of the faces if present.
 */
	protected	Color[] m_faceColor;



/**
 * The tetras as index quadruples into the vertex array.
 */
	protected	PiVector[]	m_tetra;
/**
 * Number of tetras of the triangulation.
 */
	protected	int			m_numTetras;
/**
 * Maximum number of tetras the set can have (not necessarily the current 
 * number of tetras in the set).
 */
	protected	int			m_maxNumTetras;
/**
 * Dimension of a tetra.
 */
	protected static final int m_dimOfTetras = 4;
/**
 * Neighboring elements.
 * Neighborhood is encoded by storing for each vertex of the tetra the index
 * of the neighboring tetra.
 * If there is no neighbor the value is -1.
 */
	protected	PiVector[]	m_neighbour;
/**
 * Boundary element set: lying on boundary of tetragrid.
 */
	protected	PgBndElementSet[] m_bndList;
/**
 * The tetra color array.
 */
	protected	Color[] m_tetraColor;
/**
 * The texture array for the tetraVertices.
 */
	protected	PdVector[][] m_tetraTexture;
	
/**
 * Global (default) color for untagged tetras.
 */
	protected	PdColor		m_globalTetraColor;
	/**
	 * Global color for tetras tagged for highlighting.
	 */
	protected	PdColor		m_globalTetraTagColor;
/**
 * Global (default) color for untagged edges.
 */
	protected	PdColor		m_globalEdgeColor;
/**
 * Size of untagged edges if displayed as lines.
 */
	protected	PuDouble	m_globalEdgeSize;
/**
 * Global (default) color for boundary edges.
 */
	protected	PdColor		m_globalBndColor;
	/**
	 * Global color for tagged boundaries.
	 */
	protected	PdColor		m_globalBndTagColor;

	
	
//	Boolean variables for attribute smooth shaded colors
	
/**
 * If true tetras are shown.
 */
	protected	boolean	m_bShowTetras;
	/**
	 * If true, tagged tetras are drawn in the tag color.
	 */
	protected	boolean	m_bShowTaggedTetras;
/**
 * If true and corresponding tetra labels exist, these labels are shown.
 */
	protected   boolean m_bShowTetraLabels;
/**
 * If true and corresponding tetra arrays exist, tetra colors are shown.
 */
	protected	boolean m_bShowTetraColors;
/**
 * Tetra color only assigned from vertex colors if true.
 */
	protected	boolean	m_bShowTetraColorFromVertices;
/**
 * Switch for drawing tetras with smooth tetra colors in case of matte texture.
 */
	protected	boolean m_bShowSmoothTetraColors;
/**
 * Tetra Textures are shown if corresponding textures exist.
 */
	protected	boolean	m_bShowTetraTexture;
/**
 * Switch for drawing tetras or parts of tetra membrane with smooth lighting in case of matte texture.
 */
	protected	boolean m_bShowSmoothLighting;
/**
 * If true edges are shown.
 */
	protected	boolean	m_bShowEdges;
/**
 * Switch for drawing edges with smooth edge colors in case of matte texture.
 */
	protected	boolean m_bShowSmoothEdgeColors;
/**
 * If true and corresponding edge arrays exist, edge colors are shown.
 */
	protected	boolean	m_bShowEdgeColors;
/**
 * TetraColors are used for EdgeColors
 */
	protected	boolean	m_bShowEdgeColorFromTetras;
/**
 * VertexColors are used for EdgeColors
 */
	protected	boolean	m_bShowEdgeColorFromVertices;
/**
 * If true boundaries are shown.
 */
	protected	boolean	m_bShowBoundaries;
	/**
	 * If true, tagged boundaries are drawn in the tag color.
	 */
	protected	boolean	m_bShowTaggedBoundaries;

	/**
	 * General scaling value used for example for painting tetra.
	 */
	protected	PuDouble	m_scaleTetraPaint;

	
	
	
	
	
/**
 * Constructor of empty TetraSet.
 */
	public PgTetraSet()
	{
		this(3);
		// init, run inside this(3), has already turned vertex display off; this line turns it back
		// on for sets made with the default constructor.
		m_bShowVertices	= true;
		return;
	}

/**
 * Constructor for common TetraSet.
 * @param aVertexDim dimension of the vertices.
 */
	public PgTetraSet(int aVertexDim)
	{
		super(aVertexDim);
		setType(34);
		setTag(7);
		addGeometryItem("Tetra");
		setDimOfSimplex(2);
		m_tetra		  		= new PiVector[0];
		m_neighbour   		= null;
		
		m_tetraTexture 		  	= null;
		m_globalTetraColor		= new PdColor(   PsConfig.getMessage(24017), this);
		m_globalTetraTagColor	= new PdColor(   PsConfig.getMessage(24019), this);
		m_globalEdgeColor		= new PdColor(   PsConfig.getMessage(24023), this);
		m_globalEdgeSize		= new PuDouble(  PsConfig.getMessage(24025), this);
		m_scaleTetraPaint		= new PuDouble(  PsConfig.getMessage(true, 24000, "Tetrahedron Scaling"), this);
		
		m_globalBndColor 		= new PdColor(   PsConfig.getMessage(24026), this);
		m_globalBndTagColor 	= new PdColor(   PsConfig.getMessage(24027), this);
		
		// Only the exact class initializes here. A subclass has to call init itself once its own
		// fields exist.
		if(getClass() == PgTetraSet.class)
			init();
		return;
	}

/**
 * Initialize tetraSet attributes.
 */
	public void init()
	{
		super.init();
		m_bShowTetraLabels	 	= false;	// in case that element labels exists
		m_bShowVertices 		= false;
		setMaxNumTetras(0);
		m_bShowTetras			= true;
		m_bShowTaggedTetras		= true;
		m_tetraColor			= null; 
		m_bShowTetraColors	  	= false;
		m_globalTetraColor		.setColor(new Color(255, 225, 0));
		m_globalTetraTagColor	.setColor(Color.magenta);
		
		// draw with smooth lighting
		m_bShowSmoothLighting	= false; 
		// draw with smooth face colors
		m_bShowSmoothTetraColors	= false; 
		m_bShowTetraColorFromVertices= false;

		m_bShowEdges			= true;
		m_bShowEdgeColors	  	= false;
		m_bShowSmoothEdgeColors	= false; 
		m_bShowEdgeColorFromTetras	= false;
		m_bShowEdgeColorFromVertices= false;
		m_globalEdgeColor	  	 .setColor( Color.black );
		m_globalEdgeSize		 .setDefBounds(0., 10., 1.,2.);
		m_globalEdgeSize		 .setDefValue(1.);
		m_globalEdgeSize		 .init();

		m_scaleTetraPaint		 .setDefBounds(0., 1., .01,.1);
		m_scaleTetraPaint		 .setDefValue(.5);
		m_scaleTetraPaint		 .init();

		m_bndList				= null;
		m_bShowBoundaries		= false;
		m_bShowTaggedBoundaries = false;

		m_globalBndColor		.setColor(Color.blue);
		m_globalBndTagColor		.setColor( Color.magenta );

		m_tetraTexture			  	= null;
		m_bShowTetraTexture     	= false;
		m_dimOfTextures			= 3;

		return;
	}

/**
 * Get geometry in JVX format.
 */
	public PgJvxSrc getJvx()
	{
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(34);
		jvx.showElementLabels(isShowingTetraLabels());
		jvx.showTaggedElements(isShowingTaggedTetras());
		jvx.showElements( isShowingTetras() );
		jvx.setNumElements( getNumTetras() );
		jvx.setElements( getTetras() );
		jvx.setNeighbours( getNeighbours() );
		jvx.showSmoothLighting(isShowingSmoothLighting());
		jvx.showSmoothElementColors( isShowingSmoothTetraColors() );
		jvx.showElementColorFromVertices( isShowingTetraFromVertexColors() );
		jvx.showElementColors( isShowingTetraColors() );
		jvx.setGlobalElementColor(getGlobalTetraColor());
		jvx.setGlobalElementTagColor(getGlobalTetraTagColor());
		
		jvx.setDimOfTextures( getDimOfTextures() );
		if( hasTetraTextures() )
		{
			jvx.showElementTexture(isShowingTetraTexture());
			jvx.setElementTextures( getTetraTextures()  );
		}
		else
			jvx.showElementTexture(false);
		
		jvx.showEdges( isShowingEdges() );
		jvx.showEdgeColors( isShowingEdgeColors() );
		jvx.showEdgeColorFromElements( isShowingEdgeColorFromTetras() );
		jvx.showEdgeColorFromVertices( isShowingEdgeColorFromVertices() );
		jvx.showSmoothEdgeColors( isShowingSmoothEdgeColors() );
		jvx.setGlobalEdgeColor(getGlobalEdgeColor());
		jvx.setGlobalEdgeSize(getGlobalEdgeSize());
		
		jvx.showBoundaries( isShowingBoundaries() );
		jvx.setGlobalBndColor( getGlobalBndColor() );
		jvx.setGlobalBndTagColor( getGlobalBndTagColor() );
		
		return	jvx;
	}
	
/**
 * Set geometry in JavaView Exchange format.
 */
	public void setJvx(PgJvxSrc src)
	{
		super.setJvx(src);

		showTetraLabels(src.isShowingElementLabels());
		showTaggedTetras(src.isShowingTaggedElements());
		showTetras( src.isShowingElements() );
		// The count has to be set before setTetras, which copies only m_numTetras entries and
		// rejects shorter arrays.
		setNumTetras(src.getNumElements() );
		setTetras(src.getElements() );
		
		// Autocreate neighbour.
		if(src.getNeighbours() != null)
			setNeighbours(src.getNeighbours() );
		else
		if(PsJavaView.m_bAutoNeighbour) {
			// Neighbours are built from the tetras just set, so this step must come after
			// setTetras.
			makeNeighbour();
		} else
			setNeighbours(null);
		
		showSmoothLighting( src.isShowingSmoothLighting() );
		showSmoothTetraColors( src.isShowingSmoothElementColors() );

		showTetraFromVertexColors( src.isShowingElementColorFromVertices() );

		if(src.getGlobalElementColor() != null)
			setGlobalTetraColor(src.getGlobalElementColor() );
		if(src.getGlobalElementTagColor() != null)
			setGlobalTetraTagColor(src.getGlobalElementTagColor() );

		showTetraColors( src.isShowingElementColors() );
		
		setDimOfTextures(src.getDimOfTextures() );
		setTetraTextures(src.getElementTextures() );
		showTetraTexture(src.isShowingElementTexture() );

		showEdges( src.isShowingEdges() );
		showEdgeColors( src.isShowingEdgeColors() );
		showEdgeColorFromTetras(  src.isShowingEdgeColorFromElements() );
		showEdgeColorFromVertices( src.isShowingEdgeColorFromVertices() );
		showSmoothEdgeColors( src.isShowingSmoothEdgeColors() );
		if(src.getGlobalEdgeColor() != null)
			setGlobalEdgeColor(src.getGlobalEdgeColor());
		
		setGlobalEdgeSize(src.getGlobalEdgeSize());

		showBoundaries( src.isShowingBoundaries() );
		if(src.getGlobalBndColor() != null)
			setGlobalBndColor( src.getGlobalBndColor() );
		if(src.getGlobalBndTagColor() != null)
			setGlobalBndTagColor( src.getGlobalBndTagColor() );

		if( src.getNumVectorFields() > 0	)
		{
			int numFields = src.getNumVectorFields();
			for( int k=0; k<numFields; k++)
			{
				if( src.isVectorElementBased(k) )
				{
					PgVectorField vf = getVectorField(k);
					PdVector[] vector = src.getVectors(k); 
					if( vector == null )
					{
						PsDebug.warning("missing vectors in vector field["
														+k+"].");
						// A missing vector array ends setJvx here, so the fields after it are not
						// read.
						return;
					}
					int numVectors	= vector.length;
					vf.setGeometry(this);
					vf.setBasedOn(1);
					vf.setNumVectors(numVectors);
					vf.setVectorColors( src.getVectorFieldColors(k) );
					vf.setVectors(vector);
				}
			}
		}
		return ;
	}

/**
 * Apply ModelingMatrix to vertices, normals and segments.
 * @overwrites PgPointSet.applyModelingMatrix
 * @return true on success.
 */
	public boolean applyModelingMatrix() 
	{
		if(!hasModelMatrix())	{
			return false;
		}

		if(hasBoundary())
		{
		// set modeling matrix
			int numBnds = getNumBoundaries();
			for( int i=0; i<numBnds; i++ )
			{
				// Boundaries receive the same model matrix before super.applyModelingMatrix
				// transforms the vertices.
				m_bndList[i].setModelMatrix( m_modelMatrix );
				m_bndList[i].applyModelingMatrix();
			}
		}

		return super.applyModelingMatrix();
	}

/**
 * Clone like super class.
 * @overwrites PgPointSet.clone
 */
	public Object clone()
	{
		try {
			PgTetraSet clone = (PgTetraSet)super.clone();
			if(clone == null)
				return	null;

			clone.m_globalTetraColor		= (PdColor)m_globalTetraColor		.clone();
			clone.m_globalTetraTagColor		= (PdColor)m_globalTetraTagColor	.clone();
			// The cloned attributes are reparented, so their change events reach the clone instead
			// of this set.
			clone.m_globalTetraColor		.setParent(clone);
			clone.m_globalTetraTagColor		.setParent(clone);
			
			clone.m_globalBndColor 			= (PdColor)m_globalBndColor 		.clone();
			clone.m_globalBndTagColor 		= (PdColor)m_globalBndTagColor 		.clone();
			clone.m_globalBndColor 			.setParent(clone);
			clone.m_globalBndTagColor		.setParent(clone);
			
			clone.m_globalEdgeSize			= (PuDouble)m_globalEdgeSize		.clone();
			clone.m_globalEdgeColor			= (PdColor)m_globalEdgeColor		.clone();
			clone.m_globalEdgeSize			.setParent(clone);
			clone.m_globalEdgeColor			.setParent(clone);
	//  clone tetra array
			if( m_tetra != null )
				clone.m_tetra = (PiVector[])P_Vector.clone( m_tetra);

	//  clone tetra color array
			if( m_tetraColor != null )
				clone.m_tetraColor = (Color[])m_tetraColor.clone();

	//  clone tetra texture array
			if( m_tetraTexture != null )
				clone.m_tetraTexture = (PdVector[][])P_Vector.clone(m_tetraTexture);

	//  clone neighbour connectivity
			if( m_neighbour != null )
				clone.m_neighbour = (PiVector[])P_Vector.clone(m_neighbour);

	//  clone boundary segments
			if( m_bndList != null )
			{
				clone.m_bndList = null;
				int numBnd = getNumBoundaries();
				if( numBnd > 0 )
				{
					// Each boundary is cloned, and setBoundary ties the clones to the new tetra
					// set.
					PgBndElementSet[] bndClone = (PgBndElementSet[])m_bndList.clone();
					for(int i=0; i<numBnd; i++ )
						bndClone[i] = (PgBndElementSet)bndClone[i].clone();
					clone.setBoundary(bndClone);
				}
			}
			
			return	clone;
		} catch(Throwable e){throw rethrow(e);}
	}

/**
 * Shallow copy of PgTetraSet.
 * @overwrites PgPointSet.copy(PsObject)
 */
	public void copy(PsObject object)
	{
		super.copy(object);

		if( object == null )
			return;

		if( object instanceof PgTetraSet )
		{
			PgTetraSet geom = (PgTetraSet)object;

			m_bShowTetraLabels	 	= geom.m_bShowTetraLabels;
			m_bShowBoundaries   	= geom.m_bShowBoundaries;
			m_bShowTaggedBoundaries = geom.m_bShowTaggedBoundaries;
			m_bShowTetraTexture	 	= geom.m_bShowTetraTexture;
			m_bShowEdges		 	= geom.m_bShowEdges;
			m_bShowEdgeColors	 	= geom.m_bShowEdgeColors;
			m_bShowTetras		  	= geom.m_bShowTetras;
			m_bShowTaggedTetras	 	= geom.m_bShowTaggedTetras;
			m_bShowTetraColors	  	= geom.m_bShowTetraColors;

			m_globalBndColor		.copy( geom.m_globalBndColor  );
			m_globalBndTagColor		.copy( geom.m_globalBndTagColor );
			m_globalEdgeColor		.copy( geom.m_globalEdgeColor  );
			m_globalEdgeSize		.copy( geom.m_globalEdgeSize   );
			m_globalTetraColor		.copy( geom.m_globalTetraColor );
			m_globalTetraTagColor	.copy( geom.m_globalTetraTagColor );

			copyTetraSet(geom);

	// adjust attached vector arrays for connectivity change
			int numvf = getNumVectorFields();
			for(int i=0; i<numvf; i++)
			{
				PgVectorField vf = getVectorField(i);
				// Per-tetra fields are pointed at this set again, because the tetra connectivity
				// has changed.
				if(vf.getBasedOn() == 1)
			    	vf.setGeometry(this);
			}
		}
		return;
	}

/**
 * Shallow copy of TetraSet part.
 * @param geom this geometry type.
 */
	public void copyTetraSet(PgTetraSet geom) 
	{
		setNumTetras( geom.getNumTetras() );
		// setNumTetras above sizes m_tetra and m_neighbour for the copy.
		PiVector.copy( m_tetra,		0, geom.getTetras(),   0, m_numTetras );

	// copy neighbourhood connectivity.
		PiVector[] neighbour = geom.getNeighbours();
		if( neighbour != null)
			PiVector.copy(m_neighbour, 0, neighbour, 0, m_numTetras);
		else
			m_neighbour = null;

		if( geom.m_tetraColor != null )
	{
			assureTetraColors();
			PdColor.copy( m_tetraColor,  0, geom.getTetraColors(), 0, m_numTetras );
	} else
			m_tetraColor = null;
	
	// copy associated textures.
		if( geom.m_tetraTexture != null )
	{
			assureTetraTextures();
			for( int i=0; i<m_numTetras; i++ )
				PdVector.copy( m_tetraTexture[i], 0, geom.m_tetraTexture[i], 0, geom.m_tetraTexture[i].length );
		} else
			m_tetraTexture = null;

	// copy associated boundary segments. 
		if( geom.hasBoundary() )
		{
			PgBndElementSet[] bndList = geom.getBoundaries();
			assureBoundary(bndList.length);
			for( int i=0; i<m_bndList.length; i++ )
				m_bndList[i].copy( bndList[i] );
		}
		else
			m_bndList = null;

		return;
	}

/**
 * Shallow copy of connectivity of another geometry.
 */
	public void copyConnectivity	(PgTetraSet	geom) 
{
		setNumTetras( geom.getNumTetras() );
		PiVector.copy( m_tetra,   0, geom.getTetras(),   0, m_numTetras );
	// copy neighbourhood connectivity.
		PiVector[] neighbour = geom.getNeighbours();
		if( neighbour != null)
			PiVector.copy(m_neighbour, 0, neighbour, 0, m_numTetras);
		else
			m_neighbour = null;
		return;
}

/**
 * Print the essential parameters of this class.
 */
	public String toString()
	{
		StringBuffer	strBuf = new StringBuffer("");
		strBuf.append(super.toString());

		strBuf.append("\t ******* PgTetraSet *********\n");
		strBuf.append("\t m_numTetras    = "+m_numTetras
							+" (max = "+m_maxNumTetras+")\n");

		strBuf.append("\t m_numBndSegments = "+getNumBoundaries()+"\n");

		strBuf.append("\t ******* m_tetra *******\n");
		if(m_tetra != null)
		{	
			for(int i=0; i<m_numTetras; i++)
				strBuf.append("\t ["+i+"] = "+m_tetra[i].toShortString());
		} else
			strBuf.append("\t m_tetra = null\n");

		strBuf.append("\t ******* m_neighbour *******\n");
		if(m_neighbour != null)
		{	
			for(int i=0; i<m_numTetras; i++)
				strBuf.append("\t ["+i+"] = "+m_neighbour[i].toShortString());
		} else
			strBuf.append("\t m_neighbour = null\n");

		strBuf.append("\t ******* m_tetraTexture *******\n");
		if(m_tetraTexture != null && m_numTetras>0)
		{	
			for(int i=0; i<m_numTetras; i++)
				if( m_tetraTexture[i] != null )
				{	
					for( int j=0; j<m_tetraTexture[i].length; j++ )
						strBuf.append("\t ["+i+"]["+j+"] = "+m_tetraTexture[i][j].toShortString());
				}
				else
					strBuf.append("\t ["+i+"] = null");
		} else
			strBuf.append("\t m_tetraTexture = null\n");

		return	strBuf.toString();
	}

/**
 * Update method of PgGeometryIf and PvUpdateIf interfaces. 
 * Called from a connected object to update its state.
 * In PgTetraSet, event is checked whether an attached color or size has changed.
 * @overwrites PgPointSet.update(Object)
 * @param event the object that has changed and sends request for update.
 *		If <I>event</I> is <B>null</B> all objects should be updated.
 * @return <B>true</B> object state was changed by method, <B>false</B> otherwise.
 */
	public boolean update(Object event)
	{
		PsDebug.notify("called");
		// A change of any attached color or size is passed on as a null event, which requests a
		// full update.
		if( event == null || event == this )
			return super.update(event);
		else
		if(event == m_globalBndColor)
			return super.update(null);
		else
		if(event == m_globalBndTagColor)
			return super.update(null);
		else
		if(event == m_globalEdgeColor)
			return super.update(null);
		else
		if(event == m_globalEdgeSize)
			return super.update(null);
		else
		if(event == m_scaleTetraPaint)
			return super.update(null);
		else
		if(event == m_globalTetraColor)
	    	return super.update(null);
		else
		if(event == m_globalTetraTagColor)
	    	return super.update(null);
		else
	    	return super.update(event);
	}

/**
 * Adds a tetra.
 * Sets number of tetras to currNumTetra+1 and adds tetra to list.
 * @return index of the added tetra.
 */
	public int addTetra(PiVector tetra)
	{
		if( tetra == null || tetra.getSize() !=4 )
		{
			PsDebug.warning("argument tetrahedron too small.");
			return -1;
		}

		int num = getNumTetras();
   // The capacity grows to (n+1)*1.2, truncated, which is always at least n+1. A full set of 10
   // grows to 13, and an empty one grows to 1.
   if(m_numTetras==m_maxNumTetras)
			setMaxNumTetras((int)((m_numTetras+1)*1.2));
		setNumTetras(num+1);  
		setTetra(num,tetra);  
		if( m_tetraColor != null )
			m_tetraColor[num] = m_globalTetraColor.getColor();
		return num;
	}

/**
 * Get global element color.
 * @return global element color.
 */
	public Color getGlobalTetraColor()
		{return  m_globalTetraColor.getColor(); }

/**
 * Get global element tag color.
 * @return global element tag color.
 */
	public Color getGlobalTetraTagColor()
		{return  m_globalTetraTagColor.getColor(); }

/**
 * Set global element color.
 * @param color new global element color.
 */
	public void setGlobalTetraColor(Color color)
		{m_globalTetraColor.setColor(color); }

/**
 * Set global element tag color.
 * @param color new global element color.
 */
	public void setGlobalTetraTagColor(Color color)
		{m_globalTetraTagColor.setColor(color); }

	/**
	 * Get global edge color.
	 * @return global edge color.
	 */
	public Color getGlobalEdgeColor()
		{return  m_globalEdgeColor.getColor(); }
	/**
	 * Get global edge size.
	 * @return global edge size.
	 */
	public double getGlobalEdgeSize()
		{return  m_globalEdgeSize.getValue(); }

	/**
	 * Set global edge color.
	 * @param color new global edge color.
	 */
	public void setGlobalEdgeColor(Color color)
		{m_globalEdgeColor.setColor(color); }
	/**
	 * Set global edge size
	 * @param size new global edge size.
	 */
	public void setGlobalEdgeSize(double size)
		{m_globalEdgeSize.setValue(size); }

/**
 * Get global boundary edge color.
 * @return global boundary edge color.
 */
	public Color getGlobalBndColor()
		{return  m_globalBndColor.getColor(); }

/**
 * Get global boundary tag color.
 * @return global boundary tag color.
 */
	public Color getGlobalBndTagColor()
		{return  m_globalBndTagColor.getColor(); }

/**
 * Set global boundary edge color.
 * @param color new global boundary edge color.
 */
	public void setGlobalBndColor(Color color)
		{m_globalBndColor.setColor(color); }

/**
 * Set global boundary tag color.
 * @param color new global boundary tag color.
 */
	public void setGlobalBndTagColor(Color color)
		{m_globalBndTagColor.setColor(color); }

/**
 * Get the tetras array.
 * Note that some array backets might be empty, if m_tetra has
 * more entries than m_numTetras.
 * @return the array of tetras if defined. 
 */
	public PiVector[] getTetras()
		{ return m_tetra; }

/**
 * Get the tetra color array.
 * Note that some array backets might be empty, if the color array has
 * more entries than m_numTetras.
 * @return the array of color if defined. 
 */
	public Color[] getTetraColors()
		{ return m_tetraColor; }

/**
 * Get the tetraVertices texture array for a single tetraVertices.
 * @param ind the index of the requested tetraVertices.
 * @return the array of texture components for the requested tetra. 
 */
	public PdVector[] getTetraTexture(int ind)
	{
		if( !hasTetraTextures() )
		{
			PsDebug.warning("missing tetrahedron textures");
			return null;

		} else
			if( ind >= 0 &&  m_numTetras > ind )
				return m_tetraTexture[ind];
			else
			{
				PsDebug.warning("index out of range, ind = "+ind);
				return null;
			}
	}

/**
 * Get the tetraVertices texture array.
 */
	public PdVector[][] getTetraTextures()
	{ 
		return m_tetraTexture;
	}

/**
 * Get textures ordered list.
 * Vertex textures are returned if present, otherwise the tetra textures as a list.
 */
	public PdVector[] getVertexTextures()
	{ 
	// showing vertex texturs.
		if( hasVertexTextures() )
			return super.getVertexTextures();

	// showing tetra texturs.
		if( !hasTetraTextures() )
			return null;

	// getting tetra texturs.
		int num = getNumTetraIndices();
		// The tetra textures are flattened to four entries per tetra in tetra order, the layout
		// that setTetraTexturesFromList reads back.
		PdVector[] texCoord = new PdVector[num];
		num=0;
		for( int k=0; k<m_numTetras; k++ )
			for( int kk = 0; kk < 4; kk++ )
			texCoord[num++] = m_tetraTexture[k][kk];

		return texCoord;
	}

/**
 * Get the neighbour array.
 * Note that some array backets might be empty, if m_neighbour has
 * more entries than m_numTetras.
 * @return the array of neighbours if defined. 
 */
	public PiVector[] getNeighbours()
		{ return m_neighbour; }

/**
 * Get num of boundary segments.
 */
	public int getNumBoundaries()
	{ 
		// Reading the count also drops boundaries tagged 2 as a side effect.
		removeDeletedBoundaries();
		if(m_bndList == null)
			return 0;
		else
		return m_bndList.length;
	}

/**
 * Check for valid boundary elementSet.
 * @return true if boundary segments are currently stored.
 */
	public boolean hasBoundary()
	{ 
	    if (getNumBoundaries() > 0)
	    	return true;
		else
			return false;
	}

/**
 * Get boundary set.
 * Return the boundary segments of this tetragrid.
 * Note that no checks are performed, it is the task of the calling method 
 * to check for validity.
 * @return the boundary segments.
 */
	public PgBndElementSet[] getBoundaries()
	{
		if(m_bndList == null)
		{
			// Never returns null: a missing list is replaced by an empty array.
			assureBoundary(0);
			return m_bndList;
		} else
		{
			removeDeletedBoundaries();
			return m_bndList;
		}
	}

/**
 * Removes existing boundary elements
 */
	public void removeBoundaries()
	{ 
		if(m_bndList == null)
			return;
		for( int i=0; i<m_bndList.length; i++ )
			m_bndList[i].setTetraSet(null);
		m_bndList = null;
		return;
	}

/**
 * Removes boundary elements that are tagged as deleted.
 * @return number of deleted boundaries.
 */
	public int removeDeletedBoundaries()
	{ 
		if(m_bndList == null)
			return 0;

	// counting nov of non-deleted boundaries
		int novb = 0;
		// Tag 2 marks a boundary as deleted. Removed boundaries are detached from this set.
		for( int i=0; i<m_bndList.length; i++ )
			if( !m_bndList[i].hasTag(2) )
				novb++;
		if( novb == m_bndList.length )
			return 0;

	// creating array for not deleted boundaries
		PgBndElementSet[]	oldBnd = m_bndList;
		m_bndList = new PgBndElementSet[novb];
		int ind = 0;
		for( int i=0; i<oldBnd.length; i++ )
			if( oldBnd[i].hasTag(2) )
				oldBnd[i].setTetraSet(null);
			else
				m_bndList[ind++] = oldBnd[i];

		return oldBnd.length - novb;
	}

/**
 * Set boundary set.
 * @param  newBnd the new boundaries.
 */
	public void setBoundary(PgBndElementSet[] newBnd)
	{
		if(newBnd == null)
		{
			removeBoundaries();
			return;
		}

		m_bndList = new PgBndElementSet[newBnd.length];
		for( int i=0; i<newBnd.length; i++)
		{
			m_bndList[i] = newBnd[i];
			// The array is copied, but the boundaries themselves are shared and get attached to
			// this set.
			m_bndList[i].setTetraSet(this);
		}
		removeDeletedBoundaries();

		return;
	}

/**
 * Assure enough memory in boundary segments list.
 * This method may deallocate spare arrays.
 */
	public void assureBoundary(int num)
	{
		if( m_bndList != null )
			if( m_bndList.length == num )
				return;

		PgBndElementSet[] tmp = m_bndList;

		m_bndList = new PgBndElementSet[num];

		int origLength = 0;
		if( tmp != null ) {

// Copy over.
			origLength = tmp.length;
			for( int i=0; i<Math.min(origLength, num); i++ ){
				m_bndList[i] = tmp[i];
				// Boundaries that are kept lose their deleted tag; new ones are named Boundary_i
				// with the current vertex dimension.
				m_bndList[i].clearTag(2);
			}
		}
// Create new ones.
		for( int i=origLength; i<num; i++ )
		{
			m_bndList[i]	 = new PgBndElementSet(m_dim);
			m_bndList[i].setName("Boundary_"+String.valueOf(i));
			m_bndList[i].setTetraSet(this);
			m_bndList[i].setDimOfVectors(getDimOfVectors());
		}

		return;
	}

/**
 * @return <B>true</B> if m_bShowEdges is <B>true</B>.
 */
	public boolean  isShowingEdges()
		{return m_bShowEdges;}

/**
 * Set m_bShowEdges on or off.
 * @param flag <B>true</B> edges are shown.
 */
	public void showEdges(boolean flag)
		{  m_bShowEdges=flag;  }

/**
 * @return <B>true</B> if m_bShowEdgeColors is <B>true</B>.
 */
	public boolean  isShowingEdgeColors()
		{return m_bShowEdgeColors;}

/**
 * Set m_bShowEdgeColors on or off.
 * @param flag <B>true</B> edges are shown with corresponding color
 *		in case that a color list for edges exists.
 */
	public void showEdgeColors(boolean flag)
		{  m_bShowEdgeColors=flag;  }

/**
 * Get flag <CODE>indEdgeColorFromTetras</CODE>.
 * @return true edgeColors are computed from Tetras.
 */
	public boolean  isShowingEdgeColorFromTetras()
		{  return m_bShowEdgeColorFromTetras;  }

/**
 * Set flag indicating whether edgeColor is computed from Tetra colors.
 * @param flag true for setting edgeColors from Tetra colors.
 */
	public void showEdgeColorFromTetras(boolean flag)
	{ 
		m_bShowEdgeColorFromTetras=flag;  
		// Edge colors come from tetras or from vertices, never from both.
		if( flag && m_bShowEdgeColorFromVertices )
			m_bShowEdgeColorFromVertices = false;
	}

/**
 * Get flag <CODE>indEdgeColorss</CODE>.
 * @return true Edges should be displayed individually colored even
 *		in case of Matte illumination.
 */
	public boolean  isShowingSmoothEdgeColors()
		{  return m_bShowSmoothEdgeColors;  }

/**
 * Set flag indicating whether Edges should be displayed with smooth 
 * colors shading even in case of Matte material.
 * @param flag true for smooth lighting even in case of matte material.
 */
	public void showSmoothEdgeColors(boolean flag)
		{  m_bShowSmoothEdgeColors=flag;  }

/**
 * Get flag <CODE>indEdgeColorFromVertices</CODE>.
 * @return true edgeColors are computed from vertices.
 */
	public boolean  isShowingEdgeColorFromVertices()
		{  return m_bShowEdgeColorFromVertices;  }

/**
 * Set flag indicating whether edgeColor is computed from Vertex colors.
 * @param flag true for setting edgeColors from Vertex colors.
 */
	public void showEdgeColorFromVertices(boolean flag)
	{ 
		m_bShowEdgeColorFromVertices=flag;  
		if( flag && m_bShowEdgeColorFromTetras )
			m_bShowEdgeColorFromTetras = false;
	}

/**
 * @return <B>true</B> if m_bShowTetraLabels is <B>true</B>.
 */
	public boolean  isShowingTetraLabels()
		{return m_bShowTetraLabels;}

/**
 * @return <B>true</B> if m_bShowTetras is <B>true</B>.
 */
	public boolean  isShowingTetras()
		{return m_bShowTetras;}

/**
 * @return <B>true</B> if m_bShowTaggedTetras is <B>true</B>.
 */
	public boolean isShowingTaggedTetras()
		{ return m_bShowTaggedTetras; }

/**
 * @return <B>true</B> if m_bShowTetraTexture is <B>true</B>.
 */
	public boolean  isShowingTetraTexture()
		{return m_bShowTetraTexture;}

/**
 * @return <B>true</B> if m_bShowBoundaries is <B>true</B>.
 */
	public boolean isShowingBoundaries()
		{ return m_bShowBoundaries; }

/**
 * @return <B>true</B> if m_bShowTaggedBoundaries is <B>true</B>.
 */
	public boolean isShowingTaggedBoundaries()
		{ return m_bShowTaggedBoundaries; }

/**
 * @return <B>true</B> if m_bShowTetraColors is <B>true</B>.
 */
	public boolean  isShowingTetraColors()
		{return m_bShowTetraColors;}

/**
 * Get flag <CODE>showSmoothLighting</CODE>.
 * Used for example together with matte shading.
 * @return true tetras are displayed with smooth lighting.
 */
	public boolean  isShowingSmoothLighting()
		{  return m_bShowSmoothLighting;  }

/**
 * Set flag indicating whether Tetras should be displayed with smooth 
 * lighting even in case of Matte material.
 * @param flag true for setting "matte" lighting on tetra membrane (standard).
 */
	public void showSmoothLighting(boolean flag)
		{  m_bShowSmoothLighting=flag;  }

/**
 * Get flag <CODE>showSmoothTetraColors</CODE>.
 * Used for example together with matte shading.
 * @return true tetras are displayed with smooth colors.
 */
	public boolean  isShowingSmoothTetraColors()
		{  return m_bShowSmoothTetraColors;  }

/**
 * Set flag indicating whether Tetras should be displayed with smooth 
 * colors shading even in case of Matte material.
 * @param flag true for smooth lighting even in case of matte material.
 */
	public void showSmoothTetraColors(boolean flag)
		{  m_bShowSmoothTetraColors=flag;  }

/**
 * Get flag <CODE>indElementFromVertexColors</CODE>.
 * @return true tetraColors are computed from Vertices.
 */
	public boolean  isShowingTetraColorFromVertices()
		{  return m_bShowTetraColorFromVertices;  }

/**
 * Set flag indicating whether tetraColor is computed from Vertex colors.
 * @param flag true for setting tetraColors from Vertex colors.
 */
	public void showTetraColorFromVertices(boolean flag)
		{  m_bShowTetraColorFromVertices=flag;  }

/**
 * Get flag indicating whether tetraColor is computed from Vertex colors.
 * @return true tetraColors are computed from Vertices.
 */
	public boolean  isShowingTetraFromVertexColors()
		{  return isShowingTetraColorFromVertices();  }

/**
 * Set flag indicating whether tetraColor is computed from Vertex colors.
 * @param flag true for setting tetraColors from Vertex colors.
 */
	public void showTetraFromVertexColors(boolean flag)
		{  showTetraColorFromVertices(flag);  }

/**
 * Set flag m_ShowTetraLabels.
 * @param flag new status of m_ShowTetraLabels.
 */
	public void showTetraLabels(boolean flag)
		{  m_bShowTetraLabels = flag;  }

/**
 * Set flag m_bShowTetras.
 * @param flag new status of m_bShowTetras.
 */
	public void showTetras(boolean flag)
		{  m_bShowTetras = flag;  }

/**
 * Set flag m_bShowTaggedTetras.
 * @param flag new status of m_bShowTaggedTetras.
 */
	public void showTaggedTetras(boolean flag)
		{  m_bShowTaggedTetras = flag;  }

/**
 * Set flag m_bShowTetraTexture.
 * @param flag new status of m_bShowTetraTexture.
 */
	public void showTetraTexture(boolean flag)
	{
		m_bShowTetraTexture = flag;
		// Tetra texture and vertex texture exclude each other.
		if(flag && isShowingVertexTexture()) {
			showVertexTexture( false );
		}
	}

/**
 * Show vertex texture; switches off tetra texture if vertex texture is enabled.
 */
	public void showVertexTexture(boolean flag)
	{
		if(flag && isShowingTetraTexture()) {
			showTetraTexture( false );
		}
		super.showVertexTexture(flag);
	}

/**
 * Set flag m_bShowBoundaries.
 * @param flag new status of m_ShowBoundaries.
 */
	public void showBoundaries(boolean flag)
	{  m_bShowBoundaries = flag; }

/**
 * Set flag m_bShowTaggedBoundaries.
 * @param flag new status of m_ShowTaggedBoundaries.
 */
	public void showTaggedBoundaries(boolean flag)
		{  m_bShowTaggedBoundaries = flag; }

/**
 * Set m_bShowTetraColors.
 * @param flag new status of m_bShowTetraColors.
 */
	public void showTetraColors(boolean flag)
		{  m_bShowTetraColors = flag;  }

//	////////////////////////////////////////////////////////////////////////////	
//	Add Face-specific methods and function to PgTetraSet

/**
 * Compute number of faces in a full face set.
 */
	private int computeNumFaces()
	{
		int numFaces = 0;
		if( m_neighbour != null)
		{
			// An interior face is counted only at the tetra whose index is larger than its
			// neighbour's, and a boundary face (-1) is always counted, so each face is counted
			// once. For two tetras sharing one face this gives 3+3 boundary faces plus 1 shared
			// face, 7 in total.
			for( int i=0; i<m_numTetras; i++ )
				for( int j=0; j<4; j++ )
					if( m_neighbour[i].m_data[j] < i )
						numFaces++;
		} else
		{
			// Without neighbour data no faces can be identified as shared, so every tetra
			// contributes all four of its faces.
			numFaces = m_numTetras*4;
		}
		return numFaces;
	}

/**
 * @return number of Faces.
 */
	public int getNumFaces() 
	{
		setNumFaces(computeNumFaces());
		return m_numFaces;
	}

/**
 * Set number of faces.
 * Reallocates face and eventually color arrays
 */
	public void  setNumFaces(int numFaces)
	{
		if(m_numFaces == numFaces)
			return;
		// Faces are triangles. The face colors follow the count only when tetra colors exist.
		m_face = PiVector.realloc(m_face, numFaces, 3);
		m_numFaces	= numFaces;
		if(hasTetraColors())
			assureFaceColors(); 
	}

/**
 * Assure size of face color array.
 * Reallocate color array if it does not exist or does not have m_numFaces entries.
 */
	protected void assureFaceColors()
	{
		// The face color array follows m_numFaces, which must be set before this call.
		if(m_faceColor == null || m_faceColor.length != m_numFaces)
		    m_faceColor = PdColor.realloc(m_faceColor, m_numFaces);
	}

// 	////////////////////////////////////////////////////////////////////////////

/**
 * Get size of tetras array.
 */
	public int getMaxNumTetras() 
	{
		return m_maxNumTetras;
	}

/**
 * Set maximum number of tetras.
 * @param numTetras new maximum number of tetras.
 */
	public void  setMaxNumTetras(int numTetras)
	{
		if(m_maxNumTetras == numTetras)
			return;
		
		if( isEnabledInstanceSharing() )
		{
			m_maxNumTetras = numTetras;
			return;
		}
		else
		{
			// With instance sharing only the recorded capacity changes and the caller's arrays are
			// kept.
			m_tetra = PiVector.realloc(m_tetra,   numTetras, 4);
			
			// Realloc neighbour array, new entries have no neighbours
			if( m_maxNumTetras < numTetras )
			{
				// Only the entries beyond the old capacity are set to -1, so existing neighbour
				// links survive the reallocation.
				m_neighbour = PiVector.realloc(m_neighbour, numTetras, 4);
				for( int i=m_maxNumTetras; i<numTetras; i++ )
					m_neighbour[i].setConstant(-1);
			}
			
			// realloc neighbour array
			m_maxNumTetras = numTetras;
			assureNeighbours();
			
			// realloc color values
			if( m_tetraColor != null )
				assureTetraColors();
			if( m_tetraTexture != null )
				assureTetraTextures();
			
			// Shrinking the capacity below the current count truncates the count as well, which
			// drops the trailing tetras.
			if( m_maxNumTetras < m_numTetras)
				m_numTetras	= m_maxNumTetras;
			
			// realloc associated vectors.
			if( getNumVectorFields() > 0 )
			{
				for(Enumeration enm = m_vectorField.elements(); enm.hasMoreElements();)
				{
					PgVectorField vf = (PgVectorField)enm.nextElement();
					if(vf.getBasedOn() == 1)
						vf.setMaxNumVectors(m_maxNumTetras);
				}
			}
		}
	}

/**
 * Get number of tetras.
 */
	public int getNumTetras() 
	{
		return m_numTetras;
	}

/**
 * Get number of tetra indices.
 */
	public int getNumTetraIndices() 
	{
		// This is always four indices per tetra; for 5 tetras it gives 20.
		return m_dimOfTetras*m_numTetras;
	}

/**
 * Set number of tetras.
 */
	public void  setNumTetras(int numTetras)
	{
		// The storage shrinks only when the new count is below half of the capacity and also more
		// than 100 below it. With a capacity of 1000, a new count of 450 reallocates to 450. With
		// a capacity of 150, a count of 70 keeps the arrays.
		if(m_numTetras == numTetras)
			return;
		int oldNumTetras = m_numTetras;

	// if new portion does not fit or is little used reassign arrays
		if(	
				(numTetras > m_maxNumTetras
			) 
		||	
				(numTetras < (m_maxNumTetras/2)
			&&	numTetras < m_maxNumTetras-100
			)
		)
			setMaxNumTetras(numTetras);
		
		// With instance sharing the arrays belong to the caller, so only the count changes and
		// neighbours and vector fields are left alone.
		if( isEnabledInstanceSharing() )
		{
			m_numTetras = numTetras;
			return;
		}

	// neighbours of removed tetrahedrons have to be adjusted
		if( m_neighbour != null )
		{
			// When shrinking, links into the removed tail are set to -1 so that surviving tetras
			// never reference an index at or above the new count. When growing, the new tetras
			// start without neighbours.
			if( numTetras < oldNumTetras )
			{
				for(int i=0; i<numTetras; i++)
					for(int j=m_neighbour[i].getSize()-1; j>=0; j--)
						if(m_neighbour[i].m_data[j] >= numTetras)
							m_neighbour[i].m_data[j] = -1;
			} else
			{
				for(int i=m_numTetras; i<numTetras; i++)
					m_neighbour[i].setConstant(-1);
			}
		}
		
	// realloc associated vectors.
		if( getNumVectorFields() > 0 )
		{
			for(Enumeration enm = m_vectorField.elements(); enm.hasMoreElements();)
			{
				PgVectorField vf = (PgVectorField)enm.nextElement();
				if(vf.getBasedOn() == 1)
					vf.setNumVectors(numTetras);
			}
		}
	// get the new number of tetras
		m_numTetras	= numTetras;
	}

/**
 * Get tetras dimension, always 4.
 * \note This is a constant an not set value.
 */
	public int getDimOfTetras()
		{ return 4; }

/**
 * Set dimension of colors.
 */
	public void setDimOfColors(int aSize)
	{
		if(aSize < 0 || m_dimOfColors == aSize)
			return;

		super.setDimOfColors(aSize);

		return;
	}

	
/**
 * Set vector dim, vertex dim and vertex color dim of all vertices. 
 * @parameter aSize component size of vertex coordinates.
 */
	public void    setDimOfVectors(int aSize)
	{
		if(aSize < 0 || aSize == getDimOfVectors())
			return;

		super.setDimOfVectors(aSize);

	// adjust boundaries
		if(hasBoundary())
			for(int j=0; j<m_bndList.length; j++)
				if(m_bndList[j] != null)
					m_bndList[j].setDimOfVectors(aSize);

		return;
	}


/**
 * Check and eventually reallocates arrays for neighbours.
 * Neighbours are reset to -1 only if existing entries do not match the tetras.
 */
	protected void assureNeighbours()
	{
		boolean bInit = false;
		// The neighbour entries are reset only when their length disagrees with the capacity or
		// with a tetra. A matching array keeps its links.
		if(m_neighbour != null && m_neighbour.length == m_maxNumTetras)
		{
			for(int i=0; i<m_maxNumTetras; i++)
				if(	m_neighbour[i].m_data == null || m_tetra[i].m_data == null ||
						m_neighbour[i].m_data.length != m_tetra[i].m_data.length)
				{	
					bInit = true;
					break;
				}
			if( !bInit )
				return;
		}

		m_neighbour = PiVector.realloc(m_neighbour, m_maxNumTetras, 4);
		if(bInit == true)
		{
			for(int i=0; i<m_maxNumTetras; i++)
				m_neighbour[i].setConstant(-1);
		}
		return;
	}
	

/**
 * Check tetra color existence.
 */
	public boolean hasTetraColors()
	{ 
		// A color array whose length differs from the capacity counts as absent.
		if(m_tetraColor == null || m_tetraColor.length != m_maxNumTetras)
			return false;
		return true;
	}
/**
 * Check tetra texture existence.
 */
	public boolean hasTetraTextures()
	{ 
		if(m_tetraTexture == null || m_tetraTexture.length != m_maxNumTetras)
			return false;
		return true;
	}

/**
 * Assure valid colors of tetraVertices. Check and eventually reallocate arrays.
 */
	public void assureTetraColors()
	{
		if(m_tetraColor == null || m_tetraColor.length != m_maxNumTetras)
			m_tetraColor = PdColor.realloc(m_tetraColor, m_maxNumTetras);
		return;
	}

/**
 * Assure valid texture arrays of tetraVertices.
 * Creates tetra textures if none exist yet.
 */
	public void assureTetraTextures()
	{
		if(m_tetraTexture == null )
			m_tetraTexture 	= new PdVector[m_maxNumTetras][];

		if( m_tetraTexture.length != m_maxNumTetras )
		{
			PdVector[][] tetraTexture = new PdVector[m_maxNumTetras][];
			int commonLength = m_tetraTexture.length;
			if(commonLength > m_maxNumTetras)
				commonLength = m_maxNumTetras;
			for(int i=0; i<commonLength; i++)
				tetraTexture[i] = m_tetraTexture[i];
			m_tetraTexture = tetraTexture;
		}

		// Every tetra gets one texture vector per corner with m_dimOfTextures components, whether
		// or not the tetra is in use.
		for( int i=0; i<m_maxNumTetras; i++ )
			m_tetraTexture[i] = PdVector.realloc( m_tetraTexture[i], m_tetra[i].getSize(), m_dimOfTextures );
		
		if(m_texture == null)
			setTexture(new PgTexture());

		return;

	}

	/**
	 * If true, paint draws every tetra shrunk toward its centroid by m_scaleTetraPaint.
	 */
	protected boolean m_bShowSmallTets = false;
	protected boolean m_bQuadsForTets = true;
/**
 * Paint tetra depending on current rendering selections.
 *  @param dc rendering context to paint.
 */
	public void paint(PvGeometryIf dc)
	{ 
		// Holds the original vertex array while shrunk corners are drawn. The restore step further
		// down depends on it, so it must be filled before setNumVertices changes m_vertex.
		PdVector[] vertexBackup = new PdVector[0];
    int nov = m_numVertices;
    int not = m_numTetras;
	double scaleTetraPaint = 0.0;

		if (m_bShowSmallTets)
		{ 
	// Set global shrinking factor.
			scaleTetraPaint = m_scaleTetraPaint.getValue();
			
			// Shrink tetrahedra.
			vertexBackup = (PdVector[])m_vertex.clone();
			// The vertex array is replaced by four private corners per tetra, so vertex 4*i+j
			// belongs to corner j of tetra i. The original array and count are put back at the end
			// of paint, so nothing that runs in between may keep references to these temporary
			// vertices.
			setNumVertices( 4 * not );
	    for (int i=0; i<not; i++)
	    {
	      for( int j=0; j<4; j++ )
	      {
	        // Each shrunk corner is a weighted sum of all four corners: weight .25+.75*s on corner
	        // j and .25-.25*s on each of the other three, with s = m_scaleTetraPaint. The weights
	        // always sum to 1. At s=0 every weight is .25, so the tetra collapses to its centroid;
	        // at s=1 the corner keeps its own position. With the default s=.5 the weights are .625
	        // and .125.
	        m_vertex[4*i+j] = 
	          PdVector.blendNew(
	            .25 + .75*scaleTetraPaint, vertexBackup[m_tetra[i].m_data[j]], 
	            .25 -  .25*scaleTetraPaint, vertexBackup[m_tetra[i].m_data[(j+1)%4]]
	            );
	        m_vertex[4*i+j].blendBase(
	            m_vertex[4*i+j], 
	            .25 -  .25*scaleTetraPaint, vertexBackup[m_tetra[i].m_data[(j+2)%4]]
	            );
	        m_vertex[4*i+j].blendBase(
	            m_vertex[4*i+j], 
	            .25 -  .25*scaleTetraPaint, vertexBackup[m_tetra[i].m_data[(j+3)%4]]
	            );
	      }
	    }
		} 

		super.paint(dc);

		dc.setState(84, isShowingTetraLabels() );

		dc.setState(52, m_bShowEdges);
		dc.setState(104, isShowingSmoothEdgeColors() );
		dc.setState(94, m_bShowEdgeColors);

		dc.setState(95, m_bShowEdgeColorFromTetras);
		dc.setState(96, m_bShowEdgeColorFromVertices);
		if(m_globalEdgeColor != null)
			dc.setGlobalEdgeColor(m_globalEdgeColor.getColor());
		if(m_globalEdgeSize != null)
			dc.setGlobalEdgeSize(m_globalEdgeSize.getValue());

		dc.setState(58, m_bShowBoundaries);
		dc.setState(59, m_bShowTaggedBoundaries);
		if(m_globalBndColor != null)
			dc.setGlobalBndColor(m_globalBndColor.getColor());
		if(m_globalBndTagColor != null)
			dc.setGlobalBndTagColor(m_globalBndTagColor.getColor());


		dc.setState(56, m_bShowTetras);
		dc.setState(57, m_bShowTaggedTetras);

		dc.setState(103, isShowingSmoothLighting() );
		dc.setState(105, isShowingSmoothTetraColors() );
		dc.setState(106, isShowingTetraFromVertexColors() );
		dc.setState(98, m_bShowTetraColors);

		if(m_globalTetraColor != null)
			dc.setGlobalElementColor(m_globalTetraColor.getColor());
		if(m_globalTetraTagColor != null)
			dc.setGlobalElementTagColor(m_globalTetraTagColor.getColor());

	    if (m_bShowSmallTets)
	    {
				// draw triangles.
				m_face = new PiVector[not*4];
	    	for (int i=0; i<not; i++)
	    	{
		      // Triangles index only the four private corners of tetra i, so the shrunk tetras
		      // share no vertices and are drawn detached from each other.
		      m_face[4*i+0] = new PiVector(4*i+0, 4*i+1, 4*i+2);
		      m_face[4*i+1] = new PiVector(4*i+0, 4*i+2, 4*i+3);
		      m_face[4*i+2] = new PiVector(4*i+0, 4*i+3, 4*i+1);
		      m_face[4*i+3] = new PiVector(4*i+3, 4*i+2, 4*i+1);
	    	}
				m_numFaces = 4*not;
				if(hasTetraColors()) {
					if(m_faceColor == null || m_faceColor.length != m_numFaces) {
						assureFaceColors();
					}
				}
				if(hasTetraColors()) {
	    		for (int i=0; i<not; i++)
	      	{
						for (int j=0; j<4; j++)
				    	m_faceColor[4*i+j] = getTetraColor(i);
					}
				}
	    } else
	    {
				if(hasTetraColors()) {
					if(m_faceColor == null || m_faceColor.length != m_numFaces) {
						assureFaceColors();
					}
				}
	    	computeFaces();
			}


			// True passes whole tetras as four-index elements to the display; false passes the
			// triangle faces built above together with their face colors.
			if (m_bQuadsForTets)
			{
	// Show tetras as elements.
				dc.setGlobalBndSize(m_scaleTetraPaint.getValue());
				dc.setNumElements(not);
				dc.setElements(m_tetra);
				dc.setElementColors(m_tetraColor);
			} else 
	{
				dc.setNumElements(m_numFaces);
				dc.setElements(m_face);
				dc.setElementColors(m_faceColor);
	}

	    // The original vertex count must be restored before the saved array is handed back,
	    // otherwise setVertices would work against the temporary 4*not count.
	    if (m_bShowSmallTets)
	    {
				// Restore original vertex arrays.
	    	setNumVertices(nov);
				setVertices(vertexBackup);
	    }
		return;
	}

/**
 * Make 3d texture coordinates
 */
	public void makeCubeTetraTexture( int uDiscr, int vDiscr, int wDiscr )
	{
		if(uDiscr < 2 || vDiscr < 2 || wDiscr < 2) {
			PsDebug.warning("discretization smaller than 2.");
			return;
		}

		// The texture array is sized to the current tetra capacity, so makeCubeConn with the same
		// discretization should have set the tetra count first. Each cell writes six tetra
		// textures in the cell order of makeCubeConn.
		assureTetraTextures();

		int dimOfTexture = 3;
		PdVector[] pos	  = PdVector.realloc( null, 8, dimOfTexture );

		double	u0, u1=0.,
	    v0, v1=0.,
	    w0, w1=0.;
	  int i,j,k;
	  int ind=0;
	  for(i=1; i<uDiscr; i++)
	  {
	    u0 = u1;
	    u1 = i/(uDiscr-1.);
	    v1 = 0.;
	    for(j=1; j<vDiscr; j++)
	    {
	      v0 = v1;
	      v1 = j/(vDiscr-1.);
	      w1 = 0.;
	      for(k=1; k<wDiscr; k++)
	      {
	        w0 = w1;
	        w1 = k/(wDiscr-1.);
	        // Texture coordinates are stored as (w,v,u).
	        pos[0].set(w0, v0, u0);
	        pos[1].set(w1, v0, u0);
	        pos[2].set(w1, v1, u0);
	        pos[3].set(w0, v1, u0);
	        pos[4].set(w0, v0, u1);
	        pos[5].set(w1, v0, u1);
	        pos[6].set(w1, v1, u1);
	        pos[7].set(w0, v1, u1);
	        m_tetraTexture[ind   ][ 0 ].copy( pos[0] );
	        m_tetraTexture[ind   ][ 1 ].copy( pos[6] );
	        m_tetraTexture[ind   ][ 2 ].copy( pos[5] );
	        m_tetraTexture[ind++ ][ 3 ].copy( pos[4] );
	        m_tetraTexture[ind   ][ 0 ].copy( pos[0] );
	        m_tetraTexture[ind   ][ 1 ].copy( pos[1] );
	        m_tetraTexture[ind   ][ 2 ].copy( pos[5] );
	        m_tetraTexture[ind++ ][ 3 ].copy( pos[6] );
	        m_tetraTexture[ind   ][ 0 ].copy( pos[0] );
	        m_tetraTexture[ind   ][ 1 ].copy( pos[6] );
	        m_tetraTexture[ind   ][ 2 ].copy( pos[2] );
	        m_tetraTexture[ind++ ][ 3 ].copy( pos[1] );
	        m_tetraTexture[ind   ][ 0 ].copy( pos[0] );
	        m_tetraTexture[ind   ][ 1 ].copy( pos[3] );
	        m_tetraTexture[ind   ][ 2 ].copy( pos[2] );
	        m_tetraTexture[ind++ ][ 3 ].copy( pos[6] );
	        m_tetraTexture[ind   ][ 0 ].copy( pos[0] );
	        m_tetraTexture[ind   ][ 1 ].copy( pos[6] );
	        m_tetraTexture[ind   ][ 2 ].copy( pos[7] );
	        m_tetraTexture[ind++ ][ 3 ].copy( pos[3] );
	        m_tetraTexture[ind   ][ 0 ].copy( pos[0] );
	        m_tetraTexture[ind   ][ 1 ].copy( pos[4] );
	        m_tetraTexture[ind   ][ 2 ].copy( pos[7] );
	        m_tetraTexture[ind++ ][ 3 ].copy( pos[6] );
	      }
	    }
	  }

		return;
	}

/**
 * Compute surface grid of box. 
 * Computes a surface grid with cubic tetras.
 * Here only connectivity is computed, vertices have to be set.
 * @param uDiscr number vertices in parallel to x-line
 * @param vDiscr number vertices in parallel to y-line
 * @param wDiscr number vertices in parallel to z-line
 */
	public void makeCubeConn( int uDiscr, int vDiscr, int wDiscr ) 
	{
		if(uDiscr < 2 || vDiscr < 2 || wDiscr < 2) {
			PsDebug.warning("discretization smaller than 2.");
			return;
		}

	    // There are six tetras per cell. A 3x3x3 vertex grid has 8 cells and so 48 tetras.
	    setNumTetras( 6*(uDiscr-1)*(vDiscr-1)*(wDiscr-1) );
	
	    int i,j,k;
	    int index = 0;
	    int[] pos = new int[8];
	    for(i=0; i<uDiscr-1; i++)
	    {
	      for(j=0; j<vDiscr-1; j++)
	      {
	        for(k=0; k<wDiscr-1; k++)
	        {
	          // Vertex (i,j,k) of the grid has index i*vDiscr*wDiscr + j*wDiscr + k, which is the
	          // order in which buildCube fills m_vertex. For a 3x3x3 grid, vertex (1,2,0) is 15.
	          pos[0] =  (i+0)*vDiscr*wDiscr + (j+0)*wDiscr + (k+0);
	          pos[1] =  (i+0)*vDiscr*wDiscr + (j+0)*wDiscr + (k+1);
	          pos[2] =  (i+0)*vDiscr*wDiscr + (j+1)*wDiscr + (k+1);
	          pos[3] =  (i+0)*vDiscr*wDiscr + (j+1)*wDiscr + (k+0);
	          pos[4] =  (i+1)*vDiscr*wDiscr + (j+0)*wDiscr + (k+0);
	          pos[5] =  (i+1)*vDiscr*wDiscr + (j+0)*wDiscr + (k+1);
	          pos[6] =  (i+1)*vDiscr*wDiscr + (j+1)*wDiscr + (k+1);
	          pos[7] =  (i+1)*vDiscr*wDiscr + (j+1)*wDiscr + (k+0);
		        // Each grid cell is split into six tetras that all share the diagonal from corner
		        // 0 to corner 6.
		        m_tetra[index++].set( pos[0], pos[6], pos[5], pos[4] );
						m_tetra[index++].set( pos[0], pos[1], pos[5], pos[6] ); 
						m_tetra[index++].set( pos[0], pos[6], pos[2], pos[1] ); 
						m_tetra[index++].set( pos[0], pos[3], pos[2], pos[6] ); 
						m_tetra[index++].set( pos[0], pos[6], pos[7], pos[3] );  
						m_tetra[index++].set( pos[0], pos[4], pos[7], pos[6] );  
	        }
	      }
	    }

	makeNeighbour();

	      return;
	}

/**
 * Flip the orientation of the PgTetraSet.
 * @overwrites PgPointSet.flipOrientation
 */
	public void flipOrientation() 
	{ 
		super.flipOrientation();

		for(int i=0; i<m_numTetras; i++)
		{
			m_tetra[i].invert();
			int num = 4;
			// With num=4 this loop body runs only for j=1, where cj=3. Neighbour entries 1 and 3
			// are swapped, and entries 0 and 2 stay in place.
			for(int loc=0, loc2=((num-4)>>1), num2=((loc+num)>>1), j = loc2+1; j<num2; j++ )
			{
				int cj = (loc-j+num)%num;
			if( cj == j )
					continue;
				int tmp = m_neighbour[i].m_data[j];
				m_neighbour[i].m_data[j] = m_neighbour[i].m_data[cj];
				m_neighbour[i].m_data[cj] = tmp;
			}
		}
		if(m_tetraTexture != null)
			for( int i=0; i<m_numTetras; i++ )
				PuData.invert(m_tetraTexture[i] );
		return;
	}

	/**
 * Get array of number of adjacent elements for each vertex.
 * @return number of edges at each vertex.
 */
	public static PiVector	getVertexValence	(PgTetraSet geom)
{
	int	nov			= geom.getNumVertices();
	int	noe			= geom.getNumTetras();
	PiVector[]	tetra		= geom.getTetras();
	PiVector[]	neighbour	= geom.getNeighbours();
	int		i, j;

	PiVector valence = new PiVector(nov);

	for(i=0; i < noe; i++) {
			for(j=0; j<4; j++) {
			// Reads neighbour[i] for every tetra, so the neighbour array must exist. Only faces
			// whose neighbour index is at most i, or which are on the boundary, add to the counts.
			if(neighbour[i].m_data[j] <= i) {
	 	   		valence.m_data[ tetra[i].m_data[(j+1)%4] ]++;
	 	   		valence.m_data[ tetra[i].m_data[(j+2)%4] ]++;
			}
		  	}
	}
	return	valence;
}

/**
 * Compute a tetrahedral grid of a hexahedron given by its eight corners.
 * Vertices are interpolated between the corners and the connectivity is
 * computed by <CODE>makeCubeConn()</CODE>.
 * \param quadr the eight corner vertices.
 * \param uDiscr subdivision steps between corners 0-3 and 4-7.
 * \param vDiscr subdivision steps between corners 0,1 and 2,3.
 * \param wDiscr subdivision steps between corners 0,2 and 1,3.
 */
public void buildCube(PdVector[] quadr, int uDiscr, int vDiscr, int wDiscr )
	{
		if(quadr == null || quadr.length < 8) {
			PsDebug.error("no initial vertices or wrong number", this);
			return;
		}
		if(uDiscr < 2 || vDiscr < 2 || wDiscr < 2) {
			PsDebug.warning("discretization smaller than 2.");
			return;
		}

		// Create the vertices.
		setNumVertices(uDiscr*vDiscr*wDiscr); 

		// The corners are blended trilinearly. u blends corners 0..3 with 4..7, v blends corners
		// 0,1 with 2,3, and w blends along the remaining pair of corners.
		PdVector pi = new PdVector(m_dim), qi= new PdVector(m_dim), ri= new PdVector(m_dim), si= new PdVector(m_dim);
		PdVector pj = new PdVector(m_dim), qj= new PdVector(m_dim);
		int ind = 0;
		for(int i=0; i<uDiscr; i++)
		{
			// Parameters run from 0 to 1 inclusive. For uDiscr=3 they are 0, .5 and 1.
			double u = i/(uDiscr-1.);
			pi.blend(1-u, quadr[0], u, quadr[4] );
			qi.blend(1-u, quadr[1], u, quadr[5] );
			ri.blend(1-u, quadr[2], u, quadr[6] );
			si.blend(1-u, quadr[3], u, quadr[7] );
			for(int j=0; j<vDiscr; j++)
			{
				double v = j/(vDiscr-1.);
				pj.blend(1-v, pi, v, ri);
				qj.blend(1-v, qi, v, si);
			for(int k=0; k<wDiscr; k++)
			{
				double w = k/(wDiscr-1.);
					// k runs innermost, which matches the vertex numbering of makeCubeConn.
					m_vertex[ind++].blend(1-w, pj, w, qj);
				}
			}
		}
	
		// Create connectivity.
		makeCubeConn( uDiscr, vDiscr, wDiscr );

		return;
	}

/**
 * @return number of unused vertices.
 */
	public int getNumUnusedVertices()
	{
// set array
		boolean unusedVec[] = new boolean[m_numVertices];
		int i;
		for( i=0; i<m_numVertices; i++)
		unusedVec[i] = true;
	
// mark all used vertices
		for( i=0; i<m_numTetras; i++)
			for( int j=0; j<4; j++)
				unusedVec[m_tetra[i].m_data[j]] = false;

// counting vertices
		int nouv = 0;
		for( i=0; i<m_numVertices; i++)
		if( unusedVec[i] )
			++nouv;

		return	nouv;
	}

/**
 * Remove unused vertices from vertex array and update connectivities.
 * @return always <CODE>true</CODE>.
 */
    public boolean removeUnusedVertices()
	{	
		final int	USED = 1;
		final int	UNUSED = -1;
		PiVector	indVec = new PiVector(m_numVertices);
		indVec.setConstant( UNUSED );
		int[] index	= indVec.m_data;
		int i;
	
	// mark all used vertices
    	for( i=0; i<m_numTetras; i++)
    		for( int j=0; j<4; j++)
				index[m_tetra[i].m_data[j]] = USED;

	// new numbers for used vertices
		int newnop = 0;
    	// Used vertices get consecutive new numbers in their old order. With five vertices and
    	// vertex 2 unused, index becomes [0,1,-1,2,3].
    	for( i=0; i<m_numVertices; i++)
			if( index[i] == USED )
				index[i] = newnop++;

		if( newnop == m_numVertices )	
			return	true;
			
		// index[i] is never larger than i, so the ascending copy loops never overwrite a vertex
		// that is still to be moved.
		for( i=0; i<m_numVertices; i++)
			if( index[i] != UNUSED && index[i] < i )
				m_vertex[index[i]]		= m_vertex[i];

    	for( i=0; i<m_numTetras; i++)
    		for( int j=0; j<4; j++)
				m_tetra[i].m_data[j] = index[m_tetra[i].m_data[j]];

		if(	m_vertexNormal != null)
			for( i=0; i<m_numVertices; i++)
				if( index[i] != UNUSED && index[i] < i )
    				m_vertexNormal[index[i]] = m_vertexNormal[i];

		if(	m_vertexColor != null)
			for( i=0; i<m_numVertices; i++)
				if( index[i] != UNUSED && index[i] < i )
    				m_vertexColor[index[i]] = m_vertexColor[i];

		if( m_vertexTexture != null)
			for( i=0; i<m_numVertices; i++)
				if( index[i] != UNUSED && index[i] < i )
    				m_vertexTexture[index[i]] = m_vertexTexture[i];

		int numVF	= getNumVectorFields();
		for(i=0; i<numVF; i++)
		{
			PgVectorField vf	= getVectorField(i);
			if( vf.getBasedOn() != 1 )
			{
				for( int j=0; j<m_numVertices; j++)
					if( index[j] != UNUSED && index[j] < j )
		    			vf.setVector(index[j], vf.getVector(j));
				vf.setNumVectors(newnop);
			}
		}

		if( m_bndList != null )
		{
			// update boundary list.
			for(  i=0; i<m_bndList.length; i++ )
			{ 
				if(!m_bndList[i].hasTag(2))
				{
					int num = m_bndList[i].getNumVertices();
					boolean valid = true;
					for( int j=0; j<num; j++ )
						// invalid vertex reference
						if( m_bndList[i].m_vertexInd.m_data[j] == -1 || m_bndList[i].m_vertexInd.m_data[j] >= m_numVertices )
						{
							m_bndList[i].setTag(2);
							valid = false;
							break;
						}

					if( valid )
					{
						for( int j=0; j<num; j++ )
								m_bndList[i].m_vertexInd.m_data[j] = index[m_bndList[i].m_vertexInd.m_data[j]];
						m_bndList[i].assignVertices();
					}
				}
			}
		}

		PsDebug.notify("number of deleted vertices = "+(m_numVertices-newnop));
		setNumVertices(newnop);
		setMaxNumVertices(newnop);

		return	true;
	}

/**
 * Delete Vertices marked as deleted.
 * Tetras referencing deleted vertices are removed too.
 * @return index map from old to new vertex indices, -1 for deleted vertices.
 * @override	PgPointSet.removeMarkedVertices();
 */
    public int[]	removeMarkedVertices()
	{	
		final int	DELETE = -1;
		// index maps old to new vertex numbers, with -1 for vertices that were deleted.
		int[] index		= super.removeMarkedVertices();

    	for( int i=0; i<m_numTetras; i++)
		{
        	for( int j=0; j<4; j++)
			{
				// A tetra that uses a deleted vertex is tagged 2 and left partly renumbered.
				// removeMarkedTetras at the end removes it.
				if( index[m_tetra[i].m_data[j]] == DELETE )
				{	
					m_tetra[i].setTag(2);
					break;
				}
				m_tetra[i].m_data[j] = index[m_tetra[i].m_data[j]];
			}
		}

		if( m_bndList != null )
		{
		// update boundary list.
			for( int i=0; i<m_bndList.length; i++ )
			{ 
				if(!m_bndList[i].hasTag(2))
				{
					int nov = m_bndList[i].getNumVertices();
					int ipos = 0;
					for( int j=0; j<nov; j++ )
						if(index[m_bndList[i].m_vertexInd.m_data[j]] != DELETE)
							m_bndList[i].m_vertexInd.m_data[ipos++] = 
									index[m_bndList[i].m_vertexInd.m_data[j]];
					if( ipos < nov )
						m_bndList[i].setNumVertices(ipos);
				}
			}
		}

		removeMarkedTetras();
		return	index;
	}

/**
 * Remove a tetra.
 * All neighbour connectivities and the index referencing the tetra have to 
 * be reset, and neighbour connectivities have to updated.
 * @return the full index list.
 */
	public int[] removeTetra(int ind)
	{
		m_tetra[ind].setTag(2);
		return removeMarkedTetras();
	}

/**
 * Remove marked tetras.
 * All neighbour connectivities and the indices referencing the tetras have 
 * to be reset, and neighbour connectivities have to updated.
 * @return the full index list.
 */
	public int[] removeMarkedTetras()
	{	
		final int USED = 1;
		final int UNUSED = -1;
		int i;

		// Tetras tagged 2 are removed. index maps each old tetra index to its new one, and to -1
		// if the tetra is removed. For four tetras with tetra 1 tagged, index becomes [0,-1,1,2].
		PiVector indVec = new PiVector(m_numTetras);
		int index[]	= indVec.m_data;

	// identify unused tetras.
    	for( i=0; i<m_numTetras; i++)
		{    
			if(m_tetra[i].hasTag(2) )
				index[i] = UNUSED;
			else
				index[i] = USED;
		}

	// new numbers for used tetras.
		int newnoe = 0;
    	for( i=0; i<m_numTetras; i++)
			if( index[i] == USED )
				index[i] = newnoe++;

	// update neighbour connectivity.
    	for( i=0; i<m_numTetras; i++)
		{
			if( index[i] != UNUSED )
			{
    			for( int j=0; j<m_tetra[i].m_data.length; j++)
				{
					// Because a removed tetra maps to -1, a link into a removed tetra turns into a
					// boundary entry with no separate check.
					if( m_neighbour[i].m_data[j] > -1 )
					{
						m_neighbour[i].m_data[j] = 
							index[m_neighbour[i].m_data[j]];
					}
				}
			}
		}

	// shift data.
		for( i=0; i<m_numTetras; i++)
		{
			// index[i] is never larger than i, so moving entries downward in ascending order never
			// overwrites a tetra that has not been moved yet.
			if( index[i] != UNUSED && index[i] < i )
			{
				m_tetra[index[i]].copy( m_tetra[i] );
				m_neighbour[index[i]].copy( m_neighbour[i] );
	            }
		}

		if(	m_tetraColor != null)
			for( i=0; i<m_numTetras; i++)
				if( index[i] != UNUSED && index[i] < i )
					m_tetraColor[index[i]] = m_tetraColor[i];

	    if(	m_tetraTexture != null)
			for( i=0; i<m_numTetras; i++)
				if( index[i] != UNUSED && index[i] < i )
      				m_tetraTexture[index[i]] = PdVector.copyNew(m_tetraTexture[i]);

		if( m_bndList != null )
		{
			// update boundary list: 
			// mark boundary elements for deletion.
			boolean bRemove = false;
			for( i=0; i<m_bndList.length; i++ )
			{ 
				if(!m_bndList[i].hasTag(2))
				{
					int num = m_bndList[i].getNumElements();
					int ipos = 0;
					for( int j=0; j<num; j++ )
					{
			 	   // invalid tetra reference
						if( index[m_bndList[i].m_tetraInd.m_data[j]] == UNUSED )
						{
							m_bndList[i].setTag(2);
							bRemove = true;
							break;
						}
						else
				    		m_bndList[i].m_tetraInd.m_data[ipos++] = index[m_bndList[i].m_tetraInd.m_data[j]];
					}
				}
			}
			// eventually remove boundary elements.
			if( bRemove == true )
				removeDeletedBoundaries();
		}


	    int numVF	= getNumVectorFields();
	    for(i=0; i<numVF; i++)
	    {
			PgVectorField vf	= getVectorField(i);
			// Fields with a based-on value other than 0 are compacted with the tetra map. setJvx
			// gives per-tetra fields the value 1.
			if( vf.getBasedOn() != 0 )
			{
				for( int j=0; j<m_numTetras; j++)
		    		if( index[j] != UNUSED && index[j] < j )
		    			vf.setVector(index[j], vf.getVector(j));
				vf.setNumVectors(newnoe);
	    	}
	    }

		PsDebug.notify("number of deleted tetras = "+(m_numTetras-newnoe));
		setNumTetras(newnoe);
		setMaxNumTetras(newnoe);

		return	index;
	}

/**
 * Merges two tetrahedral sets together
 * @param aGeom tetrahedral set to add to this one.
 * @return true on success.
 */
	public boolean	merge(PgGeometryIf	aGeom)
	{ 
		int oldNov = m_numVertices;
		if( !super.merge(aGeom) )
	    	return	false;

		if( !(aGeom instanceof PgTetraSet) )
	    	return	false;

		PgTetraSet geom = (PgTetraSet)aGeom;

	// Only add tetras if geometry type is ok
	// Adjust new vertex indices of geom to new vertex list.
		int oldNoe	= m_numTetras;
		int newNoe	= m_numTetras+geom.m_numTetras;
		// Tetra count and neighbours have to be resized before the other set's tetras are appended
		// behind index oldNoe.
		setNumTetras( newNoe );

	// copy to this geometry vertices and update the indices
		PiVector.copy(m_tetra, oldNoe, geom.m_tetra, 0, geom.m_numTetras);
		// Vertex indices are shifted by the old vertex count, because super.merge appended the
		// other set's vertices behind the existing ones.
		for(int i=0; i<geom.m_numTetras; i++)
			for(int j=0; j<4; j++)
				m_tetra[oldNoe+i].m_data[j] += oldNov;

		if(geom.m_neighbour != null)
		{

		PiVector.copy(m_neighbour, oldNoe, geom.m_neighbour, 
			  0, geom.m_numTetras);
				// Neighbour links are shifted by the old tetra count; boundary entries (-1) stay
				// -1.
				for( int i=0; i<geom.m_numTetras; i++ )
					for( int j=0; j<4; j++ )
					if( geom.m_neighbour[i].m_data[j] > -1 )
				m_neighbour[oldNoe+i].m_data[j] += oldNoe;
		}
	
		Color thisGlobalColor = getGlobalTetraColor();
		Color geomGlobalColor = geom.getGlobalTetraColor();
	
		// Per-tetra colors are needed once the two global colors differ or either set already has
		// tetra colors. For example, if this set is yellow and the other is red and neither has
		// colors, the merged set shows tetra colors: yellow for the old tetras and red for the
		// appended ones.
		boolean bAllocateLocal	= thisGlobalColor.getRGB() != geomGlobalColor.getRGB() || 
								hasTetraColors() || geom.hasTetraColors();
		boolean bShowGlobal		= thisGlobalColor.getRGB() == geomGlobalColor.getRGB() && 
								!isShowingTetraColors() && !geom.isShowingTetraColors();
		boolean bThisAssignLocal= bAllocateLocal && !isShowingTetraColors();	
		boolean bGeomAssignLocal= bAllocateLocal && !geom.isShowingTetraColors();	

		if(	!bShowGlobal )
	    	showTetraColors(true);
		if(	bAllocateLocal)
		{
			assureTetraColors();
			if( bThisAssignLocal )
	    	for(int i=0; i<oldNoe; i++)
	      		setTetraColor(i, thisGlobalColor);		
				// The else belongs to this inner if, so the other set's own tetra colors are
				// copied only when it is showing them.
				if( bGeomAssignLocal )
	    		for(int i=oldNoe; i<newNoe; i++)
	      			setTetraColor(i, geomGlobalColor);	
			else
		  		PdColor.copy(m_tetraColor, oldNoe, geom.m_tetraColor, 0, geom.m_numTetras);
		}


		if(	geom.m_tetraTexture != null )
		{
	    	assureTetraTextures();
	    	for(int i=0; i<geom.m_numTetras; i++)
	    			PdVector.copy(m_tetraTexture[oldNoe+i], 0, geom.m_tetraTexture[i], 0, 4);
		}


	// add boundary elements, boundary indices have to be updated too. 
		if( geom.m_bndList != null )
		{
	    	PgBndElementSet[] old = getBoundaries();
			m_bndList = new PgBndElementSet[old.length + geom.m_bndList.length];
	    	for( int i=0; i<old.length; i++ )
	    			m_bndList[i] = old[i];
	    	for( int i=0; i<geom.m_bndList.length; i++ )
	    			m_bndList[old.length+i] = geom.m_bndList[i];
	    	for( int i=old.length; i<m_bndList.length; i++ )
	    	{
	    		int nov = m_bndList[i].getNumVertices();
			// update element indices
	    		if(m_bndList[i].m_vertexInd != null)
	    			for( int j=0; j<nov; j++ )
	    				m_bndList[i].m_vertexInd.m_data[ j ] += oldNov;
	    		if( m_bndList[i].m_tetraInd != null)
	    			for( int j=0; j<nov-1; j++ )
	    		    m_bndList[i].m_tetraInd.m_data[ j ] += oldNoe;
	    			m_bndList[i].setTetraSet(this);
	    		m_bndList[i].assignVertices();
	  	}
		}
		
		return	true;
	}

/**
 * Find tetra containing an edge defined by two vertex indices.
 * @param vertexInd1 first vertex index.
 * @param vertexInd2 second vertex index.
 * @return index of tetra containing both vertices.
 */
	public int getTetraWithEdge(int vertexInd1, int vertexInd2)
	 {
	 	for(int i=0; i < m_numTetras; i++)
	 	{
			int[] tetra	=	m_tetra[i].m_data;
			for(int j=0; j<3; j++)
				for(int k=j+1; k<4; k++)
					if(		(tetra[j] == vertexInd1 && tetra[k] == vertexInd2)
						||	(tetra[j] == vertexInd2 && tetra[k] == vertexInd1) )
			        return	i;
	 	}

	return	-1;
}

/**
 * Clears a tag of corresponding tetra.
 * @param  ind the index of the tetra.
 * @param  aTag the type of the tetra.
 */
	public void clearTagTetra(int ind, int aTag)
	{
		if(ind < 0 || ind > m_numTetras-1)
		{
			PsDebug.warning("index="+ind+" out of range");
			return;
		}
   	m_tetra[ind].clearTag( aTag );
		return;
	}

/**
 * Queries whether tetra has a certain tag.
 * @param ind the index of the tetra.
 * @param aTag the type of the tetra.
 * @return true if tetra has tag <I>aTag</I>.
 */
	public boolean hasTagTetra(int ind, int aTag)
	{
		if(ind < 0 || ind > m_numTetras-1)
		{
			PsDebug.warning("index="+ind+" out of range");
			return	false;
		}
  	return	m_tetra[ind].hasTag( aTag );
	}

/**
 * Sets tag of corresponding tetra.
 * @param ind the index of the tetra.
 * @param aTag the type of the tetra.
 */
	public void setTagTetra(int ind, int aTag)
	{
		if(ind < 0 || ind > m_numTetras-1)
		{
			PsDebug.warning("index="+ind+" out of range");
			return;
		}
   	m_tetra[ind].setTag( aTag );
		return;
	}

/**
 * Get the vertices of the tetraeder.
 * @param elemInd the element index.
 * @return the vertex array of the tetraVertices.
 */
	public PdVector[] getTetraVertices(int elemInd)
	{
		if( elemInd >= 0 && m_numTetras > elemInd ) {

	    	PdVector[] 	vectorArray = new PdVector[4];

		for(int i=0; i<4; i++)
			vectorArray[i] = m_vertex[ m_tetra[elemInd].m_data[i] ];
	return	vectorArray;
		} else
		{
			PsDebug.warning("elemInd out of bounds, elemInd = "+elemInd);
			return null;
		}
	}

/**
 * Get the connectivity of the requested tetra.
 * @param ind	the index of the tetra
 * @return the PiVector array defining the connectivity of the tetra.
 */
	public PiVector getTetra(int ind)
	{
		if( ind >= 0 && ind < m_numTetras)
		{
    		return m_tetra[ind];
		} else
			return null;
	}

	/**
	 * Get the neighbour of the requested tetra.
	 * @param ind	the index of the tetra
	 * @return the PiVector defining the neighbouring tetras.
	 */
	public PiVector getNeighbour(int ind)
	{
		if( m_neighbour != null  && ind >= 0 && ind < m_numTetras)
		{
    		return m_neighbour[ind];
	}
		else
			return null;
	}

/**
 * Get the color of the requested tetra.
 * @param ind	the index of the tetra
 * @return the color of that tetra.
 */
	public Color getTetraColor(int ind)
	{
		if( m_tetraColor != null && ind >= 0 && ind < m_numTetras)
		{
    		return m_tetraColor[ind];
		} else
			return null;
	}

/**
 * Set the vertices of a tetraeder.
 * @param elemInd the element index.
 * @param vArray new vertices.
 * @return <B>true</B> on success.
 */
	public boolean setTetraVertices(int		elemInd, PdVector[]	vArray)
	{
		PiVector  elem	=	m_tetra[elemInd];

		if(		4		!=	vArray.length)
		{
			PsDebug.warning("tetra and array have different length");
			return	false;
		}
	
		for(int i=0; i<4; i++)
			setVertex( elem.m_data[i], vArray[i] );

		return	true;
	}

/**
 * Set the connectivity of an element.
 * @param elemInd the element index.
 * @param a the first vertex index.
 * @param b the second vertex index.
 * @param c the third vertex index.
 * @param d the fourth vertex index.
 */
	public void setTetra(int elemInd,int a,int b,int c,int d)
	{
		if(elemInd < 0)
			{PsDebug.warning("index out of range, corrupt argument");
			return;}
    	if(elemInd >= m_numTetras)
			setNumTetras(elemInd+1);
		m_tetra[elemInd].set(a, b, c, d);
	}

/**
 * Set the indices of an element.
 * @param elemInd the element index.
 * @param anIndArray indices of the vertices of the tetra.
 * @return <B>true</B> on success.
 */
	public boolean setTetra(int elemInd, int[] anIndArray)
	{
    	if(elemInd >= m_numTetras)
			setNumTetras(elemInd+1);

		if(		4		!=	anIndArray.length)
			{
			PsDebug.warning("tetra and array have different length");
			return	false;
			}

		m_tetra[elemInd].copy(anIndArray, 4);

	return	true;
	}

/**
 * Set the tetra connectivity.
 * @param ind the tetra index.
 * @param newElem the new element connectivity.
 * @return <B>true</B> on success.
 */
	public boolean setTetra(int ind, PiVector newElem)
		{
		if(ind < 0 || newElem == null)
			{PsDebug.warning("index out of range, corrupt argument");
			return	false;}

		if(ind >= m_numTetras)
			{PsDebug.warning("index="+ind+" > "+m_numTetras
				+"=m_numTetras, bad programming style");
			setNumTetras(ind+1);}

		m_tetra[ind].copy(newElem);
		return	true;
		}

/**
 * Set the neighbour of an tetra.
 * @param ind the tetra index.
 * @param newNeigh the new neighbour.
 * @return <B>true</B> on success.
 */
	public boolean setNeighbour(int ind, PiVector newNeigh)
		{
		if( ind < 0 || ind >= m_numTetras )
			{	PsDebug.warning("tetra index out of range, ind = "+ind);
				return false;
			}

		if( newNeigh == null || newNeigh.getSize() != 4 )
			{
				PsDebug.warning("size of given neighbour array does not match size of existing tetra, elemInd = "+ind);
			return	false;
			}

		// The neighbour array must already exist; exactly four entries are required.
		m_neighbour[ind].copyArray(newNeigh);
			return	true;
		}

/**
 * Set the tetra's color.
 * @param ind the tetra's index.
 * @param aColor the tetra's new color.
 * @return <B>true</B> on success.
 */
	public boolean setTetraColor(int ind, Color aColor)
	{
		if(ind < 0 || ind >= m_numTetras)
			{PsDebug.warning("index="+ind+" out of range");
			return false;}

		if(aColor == null)
			{PsDebug.warning("missing argument");
			return false;}

		// A missing or short color array is allocated on demand, at the current capacity.
		if(m_tetraColor == null || ind >= m_tetraColor.length) {
			assureTetraColors();
		}

			m_tetraColor[ind] = aColor;
		return	true;
	}

/**
 * Set texture coordinates of a tetra.
 * @param aTexture the new texture coordinates of the tetra's vertices.
 */
	public boolean setTetraTexture(int ind, PdVector[] aTexture)
	{
		if(ind < 0 || ind >= m_numTetras)
			{
			PsDebug.warning("index="+ind+" out of range");
			return false;
		}

		if(aTexture == null)
			{PsDebug.warning("missing argument");
			return false;}

		if( m_tetraTexture == null || ind >= m_tetraTexture.length )
			assureTetraTextures();
		
		m_tetraTexture[ind] = PdVector.copyNew(aTexture, aTexture.length);
		return	true;
	}


/**
 * Set the tetra connectivity
 */
	public void setTetras( PiVector[] tetra )
 {
		if( (tetra == null || tetra.length == 0) && m_numTetras == 0)
			return;
		// An empty input is accepted only for an empty set. Otherwise the array must cover
		// m_numTetras, since that many entries are copied.
		if( tetra == null || tetra.length == 0 ||
			tetra.length < m_numTetras )
		{
			PsDebug.warning("void length of tetra array");
			return;
		}

		if(	isEnabledInstanceSharing() )
		{
			// With instance sharing the caller's array is adopted as it is, and the capacity
			// follows its length.
			m_tetra = tetra;
			if( m_maxNumTetras != tetra.length)
				setMaxNumTetras(tetra.length);
		return;
		}
		else
			PiVector.copy(m_tetra, 0, tetra, 0, m_numTetras);
	return;
 }

/**
 * Delete tetra colors.
 */
	public void	removeTetraColors()
 {
		setTetraColors(null);
	return;
 }


/**
 * Set the tetra colors.
 */
	public void	 setTetraColors( Color[]	color )
 {
			if( color == null )
	 	{
		  m_tetraColor	= null;
		  	return;
	 	}

		  if( color.length < m_numTetras )
		  {
	    	PsDebug.warning("void length of color array");
	    	return;
		  }

		  if(	isEnabledInstanceSharing() )
	 	{
		  	m_tetraColor = color;
		 return;
	 	}
	  else
		  {
		  	assureTetraColors();
		PdColor.copy(m_tetraColor, 0, color, 0, m_numTetras);
	 	}
	return;
 }

/**
 * Set the tetraVertices texture coordinates.
 */
	public void setTetraTextures( PdVector[][] texCoords )
 {
		if( texCoords == null )
	{
				m_tetraTexture = null;
		 	return;
	}

		if( texCoords.length < m_numTetras )
	{
	    	PsDebug.warning("void length of tex array");
	    	return;
		}
		if(	isEnabledInstanceSharing() )
	{
				m_tetraTexture = texCoords;
		return;
	}
		else
		{
			// Every entry in use must have exactly four texture vectors; the first one that does
			// not aborts the call before anything is copied.
			for( int i=0; i<m_numTetras; i++ )
				if( texCoords[i] == null || texCoords[i].length != 4 )
	  	{
					  	PsDebug.warning("void length of texCoords["+i+"]");
							return;
				}
			assureTetraTextures();
		for( int i=0; i<m_numTetras; i++ )
				PdVector.copy(m_tetraTexture[i],0, texCoords[i], 0, 4);
		}
	return;
 }

/**
 * Set the tetra texture coordinates from tetraVertices list.
 * Count in the same order as in .jvx files.
 */
	public void setTetraTexturesFromList( PdVector[] texCoords )
 {
		if( texCoords == null )
		{
			m_tetraTexture = null;
		return;
		}
	
		if( texCoords.length < getNumTetraIndices() )
		{
	    	PsDebug.warning("void length of argument array");
	    	return;
		}

		assureTetraTextures();
		int num = 0;
		// Entries are read in groups of four per tetra, matching getVertexTextures.
		for( int k=0; k<m_numTetras; k++ )
			for( int kk = 0; kk < 4; kk++ )
			m_tetraTexture[k][kk].copy(texCoords[num++]);
	return;
 }

/**
 * Remove the geometries texture coordinates.
 * @overwrites PgGeometry.removeTexture()
 */
	public void removeTexture()
{
		setTetraTextures(null);
	showTetraTexture(false);

		super.removeTexture();
}

/**
 * Set the tetra neighbourhood.
 */
	public void setNeighbours( PiVector[] neighbour )
{
		if( neighbour == null )
{
				m_neighbour = null;
		return;
	}

		if( neighbour.length < m_numTetras )
		{
	    	PsDebug.warning("void length of neighbour array");
	    	return;
		}

		if(	isEnabledInstanceSharing() )
		{
				m_neighbour = neighbour;
		return;
 }
		else
		{
			// Without instance sharing the entries are copied into this set's own neighbour
			// vectors.
			assureNeighbours();
		PiVector.copy(m_neighbour, 0, neighbour, 0, m_numTetras);
	}
	return;
 }


/**
 * Not supported for tetra sets, method with element set signature.
 * @return always -1.
 */
	public int getNeighbourLocInd(int elemInd, int vInd, int wInd) 
{
		PsDebug.warning("Method with elementSet signature called in tetraSet.");
	return	-1;
}

/**
 * Get vertex index of other tetra that opposites the local element vertex.
 * @return index of other tetra that opposites the local vertex indexed by elemInd.
 */
	public int	getOppVertexInd	(int tetraInd, int locInd)
{
  int otherLocInd = getOppVertexLocInd(tetraInd, locInd);
  if (otherLocInd < 0) return -1;
  int tetraNeigh = m_neighbour[tetraInd].m_data[locInd];

  if (tetraNeigh < 0)
	return -1;
  return m_tetra[tetraNeigh].m_data[otherLocInd];

}

/**
 * Get opposite local vertex index of other tetra that opposites the local vertex.
 * @return index of other tetra that opposites the local vertex indexed by elemInd.
 */
	public int	getOppVertexLocInd(int tetraInd, int locInd)
	{
		// Returns -2 when there is no neighbour data at all, and -1 for a boundary face or a
		// missing back reference. Otherwise the result is the slot of the neighbour tetra that
		// points back to tetraInd, which is its vertex opposite the shared face.
		if(m_neighbour == null)
				return -2;
		
		if(tetraInd == -1 || locInd == -1)
				return -1;
		
		int tetraNeigh = m_neighbour[tetraInd].m_data[locInd];
		
		if(tetraNeigh == -1)
				return -1;
	   
		int	k;
		for(k=0; k<4; k++) {
			if(m_neighbour[tetraNeigh].m_data[k] == tetraInd)
								return	k;
		}
	   
		PsDebug.error("cannot find opp vertex of ("+locInd+") in tetra["+tetraInd+"]");

		return	-1;
}


/**
 * Get opposite local vertex index of tetra that contains uInd, vInd, wInd
 * @param tetraInd tetra index.
 * @param uInd vertex index.
 * @param vInd vertex index.
 * @param wInd vertex index.
 * @return index of other tetra that opposites the local vertex indexed by elemInd.
 */
	public int	getOtherVertexLocInd	(int tetraInd, int uInd, int vInd, int wInd)
	{
	for(int i=1;  i<4;  i++)
	{
		if(		m_tetra[tetraInd].m_data[0]	== uInd 
						&&	m_tetra[tetraInd].m_data[i]		== vInd 
						&&	m_tetra[tetraInd].m_data[(i+1)%4]== wInd )
						return	(i == 1) ? 3 : (i+3)%4;
	}
	if(		m_tetra[tetraInd].m_data[1]	== uInd 
					&&	m_tetra[tetraInd].m_data[2]			== vInd 
					&&	m_tetra[tetraInd].m_data[3]			== wInd )
					return	0;

				PsDebug.error(	"cannot find element ("+uInd+","+vInd+","+wInd
										+") in tetra["+tetraInd+"]", this);

		return	-1;
}

/**
 * Get volume of a single tetra.
 * @return volume of the tetra, computed as ‘height*area/3’.
 */
	public double getVolumeOfTetra(int tetraInd) 
{
	PdVector[]	v = getTetraVertices(tetraInd);
	double area, height;
	
	if (v == null || v.length < 3) {
                return 0.0;
        }

        PdVector normal = new PdVector(m_dim);
        normal.normalOfPlane(v[0],v[1],v[2]);
        
	// The height is the distance of v[3] from the plane of the other three vertices. For the unit
	// corner tetra the area is .5, the height is 1 and the volume is 1/6.
	height = Math.abs(PuVectorGeom.distOfPointToPlane(v[3],v[0], normal));
        area = PdVector.area(v[0],v[1],v[2]);
        
        return area * height / (double)3.0;
}

/**
 * Get volume of n-dimensional tetra, formed by 4 vertices.
 * The computation uses the Gramian matrix.
 * @return volume of corresponding tetra.
 */
	public double getVolumeOfNdTetra(int tetraInd) 
{
        PdVector[]  v = getTetraVertices(tetraInd);
        if (v == null || v.length < 3) {
                return 0.0;
        }

        // The volume is sqrt(det G)/6, where G is the Gram matrix of the three edge vectors from
        // v[0]. This also works when the vertices have more than three coordinates. For the unit
        // corner tetra, G is the identity, det G is 1, and the volume is 1/6.
        PdVector s1 = PdVector.subNew(v[1],v[0]);
        PdVector s2 = PdVector.subNew(v[2],v[0]);
        PdVector s3 = PdVector.subNew(v[3],v[0]);
        PdMatrix mt = new PdMatrix(new double[][]{s1.m_data,s2.m_data,s3.m_data});
        PdMatrix m = new PdMatrix(4,3);
        m.transpose(mt);
        PdMatrix prod = new PdMatrix();
        prod.mult(mt,m);
        double g = Math.abs(prod.det());
        double vol = Math.sqrt(g)/6.0;

	return vol;
}

/**
 * Get total of volumes of n-dimensional tetras.
 * The computation uses the Gramian matrix.
 * @return total volume of the complex.
 * @see #getVolumeOfNdTetra(int)
 */
	public double getVolume2() 
{
		double volume = 0.0;
		for(int i = 0; i < m_numTetras; i++)
			volume += getVolumeOfNdTetra(i);
		return volume;
	}

/**
 * Get total volume of the complex.
 * @return total volume of the complex, volume of a tetra is ‘height*area/3’.
 * @see #getVolumeOfTetra(int)
 */
	public double getVolume() 
{
		double volume = 0.0;
		for(int i = 0; i < m_numTetras; i++)
			volume += getVolumeOfTetra(i);
		return volume;
	}

/**
 * Get total surface area of complex.
 * @return total surface area of complex.
 */
	public double getArea() 
{
	double area = 0.0;
	for( int i=0; i < m_numTetras; i++) {
	PdVector[]	v = getTetraVertices(i);
	// Needs neighbour data. The face opposite local vertex j counts as surface only if it has no
	// neighbour.
	for( int j=0; j<4; j++ )
		if( m_neighbour[i].m_data[j] <= -1 )
		area += PdVector.area(v[(j+1)%4],v[(j+2)%4],v[(j+3)%4]);
	}
	return area;
}

/**
 * Get Length of a specified tetra edge.
 * @param tetraInd tetra index.
 * @param locInd1 local index of first corner of the edge.
 * @param locInd2 local index of second corner of the edge.
 * @return length of that edge.
 */
	public double getEdgeLength(int tetraInd, int locInd1, int locInd2) {
		int[] tetra	= m_tetra[tetraInd].m_data;
		double dist = PdVector.dist(m_vertex[tetra[locInd1]], m_vertex[tetra[locInd2]]); 
	    return dist;
	}

/**  
 * Compute vertices of a cone. 
 * This method does not produce any tetrahedra in the grid.
 * @param numULines number of vertices per layer
 * @param numVLines number of layers
 * @param bottomRadius outer radius of the cone
 * @param height height of the cone
*/
	public void computeCone(int numULines, int numVLines, double bottomRadius, double height) 
{
	if(m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}
	super.computeCone( numULines, numVLines, bottomRadius, height );
	PsDebug.warning("No tetrahedra generated in computeCone method.");
}

/**  
 * Compute vertices of a cylinder. 
 * This method does not produce any tetrahedra in the grid.
 * @param numULines number of vertices per layer
 * @param numVLines number of layers
 * @param radius radius of the cylinder
 * @param length length of the cylinder
*/
	public void computeCylinder(int numULines, int numVLines, double radius, double length) 
{
	if(m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}
	super.computeCylinder( numULines, numVLines, radius, length );
	PsDebug.warning("No tetrahedra generated in computeCylinder method.");
}

/**
 * Compute vertices of a sphere.
 * This method does not produce any tetrahedra in the grid.
 * @param numULines number of vertices in one layer 
 * @param numVLines number of layers
 * @param radius radius of the sphere
*/
	public void computeSphere(int numULines, int numVLines, double radius) 
{
	if(m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}
	super.computeSphere( numULines, numVLines, radius );
	PsDebug.warning("No tetrahedra generated in computeSphere method.");
}

/**  
 * Compute vertices of a torus.
 * This method does not produce any tetrahedra in the grid.
 * @param numULines number of vertices per circular layer
 * @param numVLines number of circular layers
 * @param radius major radius of the torus
 * @param thick minor radius of the torus
*/
	public void computeTorus(int numULines, int numVLines, double radius, double thick) 
{
	if(m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}
	super.computeTorus( numULines, numVLines, radius, thick );
	PsDebug.warning("No tetrahedra generated in computeTorus method.");
}

/**
 * Get total number of faces with no adjoining tetra.
 * @return number of faces with no adjoining tetra.
 */
	public int getNumBoundaryFaces() 
{
	int numBndFaces = 0;
	if( m_neighbour != null) {
		for( int i=0; i < m_numTetras; i++) {
			for( int j=0; j<4; j++ ) {
			if( m_neighbour[i].m_data[j] == -1 )
				numBndFaces++;
			}
		}
	} else {
		// Without neighbour data every face counts as boundary.
		numBndFaces = m_numTetras*4;;
	}
	return numBndFaces;
}

/**
 * Get total number of edges of complex.
 * @return total number of edges of complex.
 */
	public int getNumEdges() 
{
	int numEdges = 0;
	if( m_neighbour == null) {
		// Without neighbour data, shared edges are counted once for every tetra that uses them.
		// With neighbour data the edge stars give distinct edges, although the stars themselves
		// come from the tetras alone.
		numEdges = m_numTetras*6;
	} else {
		// we have a neighbourhood structure
		PgEdgeStar[] edgeStar = makeEdgeStars();
		numEdges = edgeStar == null ? 0 : edgeStar.length;
	}
	return numEdges;
}

/**
 * Get total number of boundary vertices.
 * Boundary vertices have a boundary tag, fully interior vertices 
 * do not have this tag. Be sure to call markBoundary() before.
 * @return number of boundary vertices.
 * @see #markBoundary()
 */
	public int getNumBoundaryVertices() 
{
	int nobv = 0;
	for( int i=0; i<m_numVertices; i++ )
		if( m_vertex[i].hasTag(14) )
			nobv++;
	return nobv;
}

/**
 * Blend two geometries into this object.
 * The result object is computed by <CODE>s*a+t*b</CODE>.
 * The tetra array is taken from the object having the larger weight,
 * thus the other tetraset is assumed to have the same indices.
 * @return <B>true</B> on success. 
 * @param s weight for object a.
 * @param ag parameter object blended with b.
 * @param t weight for object b.
 * @param bg parameter object blended with a.
 * @overwrites PgPointSet.blend(double, PgGeometry, double, PgGeometry)
 */
	public boolean	blend(double s, PgGeometry ag, double t, PgGeometry bg)
{
		if( !super.blend(s, ag, t, bg) )
			return false;

		if( !(ag instanceof PgTetraSet) || !(bg instanceof PgTetraSet) )
	    	return false;

		PgTetraSet a = (PgTetraSet)ag;
		PgTetraSet b = (PgTetraSet)bg;

		if( a.m_numTetras != b.m_numTetras )
		{
			PsDebug.warning("unequal number of tetras");
	    	return false;
		}

//		blend result object
		double sa	= Math.abs(s);
		// Flags and connectivity come from the set with the larger absolute weight; on a tie the
		// second set is used. Colors blend with absolute weights, and boundaries blend with the
		// signed weights.
		double sb	= Math.abs(t);

//		Taking boolean values from the object with larger weight.
		PgTetraSet base = sa > sb ? a : b;

// 	Take common attributes from base.
		m_bShowTetraLabels 		= base.m_bShowTetraLabels;
		m_bShowBoundaries   	= base.m_bShowBoundaries;
		m_bShowTaggedBoundaries = base.m_bShowTaggedBoundaries;
		m_bShowTetraTexture	 	= base.m_bShowTetraTexture;
		m_bShowEdges		 	= base.m_bShowEdges;
		m_bShowEdgeColors	 	= base.m_bShowEdgeColors;
		m_bShowTetras		  	= base.m_bShowTetras;
		m_bShowTaggedTetras	 	= base.m_bShowTaggedTetras;
		m_bShowTetraColors	  	= base.m_bShowTetraColors;

		m_globalBndColor		.blend( sa, a.m_globalBndColor,   sb, b.m_globalBndColor 		  );
		m_globalBndTagColor		.blend( sa, a.m_globalBndTagColor,sb, b.m_globalBndTagColor );
		m_globalEdgeColor		.blend( sa, a.m_globalEdgeColor,  sb, b.m_globalEdgeColor 	  );
		m_globalEdgeSize		.blend( sa, a.m_globalEdgeSize,   sb, b.m_globalEdgeSize   	  );
		m_globalTetraColor		.blend( sa, a.m_globalTetraColor, sb, b.m_globalTetraColor 		);
		m_globalTetraTagColor	.blend( sa, a.m_globalTetraTagColor, sb, b.m_globalTetraTagColor);
//	copy connectivity.
		setNumTetras( base.getNumTetras() );
    	int i;
		for( i=0; i<m_numTetras; i++)
			m_tetra[i].copy(base.m_tetra[i]);

	// copy neighbourhood connectivity.
		if( base.m_neighbour != null)
			for( i=0; i<m_numTetras; i++)
				m_neighbour[i].copy( base.m_neighbour[i] );

//	blend common data attributes.
		if( a.m_tetraColor != null && b.m_tetraColor != null )
		{
		assureTetraColors();
		for( i=0; i<m_numTetras; i++)
			m_tetraColor[i] = PdColor.blend( sa, a.m_tetraColor[i], sb, b.m_tetraColor[i] );
	} else 
			m_tetraColor = null;

	// copy associated textures.
		if( a.m_tetraTexture != null && b.m_tetraTexture != null )
		{
		assureTetraTextures();
		for( i=0; i<m_numTetras; i++)
		{
			int len = base.m_tetra[i].getSize();
			for( int j=0; j<len; j++ )
				m_tetraTexture[i][j].blend( sa, a.m_tetraTexture[i][j], sb, b.m_tetraTexture[i][j] );
		}
	} else
			m_tetraTexture = null;

	// blend associated boundary segments. 
		if( a.hasBoundary() && b.hasBoundary() )
		{
		assureBoundary(base.m_bndList.length);
		for( i=0; i<m_bndList.length; i++)
				m_bndList[i].blend( s, a.m_bndList[i], t, b.m_bndList[i] );
		}
		else
			m_bndList = null;

		return	true;
}

/**
 * Check list of neighbour references.
 */
public boolean checkNeighbour(boolean bMessage)
{ 
	boolean	bCorrect;

	if( m_neighbour == null)
	{
		PsDebug.warning("missing neighbour information");
		return false;
	}

	int otherLocInd = -1;
	bCorrect		= true;
	StringBuffer strBuf = new StringBuffer("");
	for( int i=0; i<m_numTetras; i++ )
	{
		// Once an error has been found, the report stops growing after about 50000 characters.
		if( !bCorrect && strBuf.length() > 50000 )
		{
			strBuf.append("---- message exceeded max message size, message truncated -----\n");
			break;
		}
		
		for( int j=0; j<4; j++ )
		{
				int tetraNeigh = m_neighbour[i].m_data[j];
				if( tetraNeigh != -1 ) 
				{
					if( tetraNeigh == i )
					{
		// neighbour is itself
						bCorrect = false;
						strBuf.append("tetrahedron has itself as neighbour\n");
						strBuf.append("\t"+PsConfig.getMessage(33010)+" = "+i+" "+PsConfig.getMessage(33013)
												+" = "+m_tetra[i].m_data[j]+"\n");
						for( int k=0; k<4; k++ )
						strBuf.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = "+m_tetra[i].m_data[k]
												+", neighbour["+i+"]["+k+"] = "+m_neighbour[i].m_data[k]+"\n");
						continue;
					}
					else
						if( tetraNeigh >= m_numTetras )
						{
							bCorrect	= false;
							strBuf.append(PsConfig.getMessage(33014)+"\n");
							strBuf.append("\t"+PsConfig.getMessage(33010)+" = "+i+" "+PsConfig.getMessage(33013)
								+" = "+m_tetra[i].m_data[j]+" >= m_numTetras.\n");
							for( int k=0; k<4; k++ )
								strBuf.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = "+m_tetra[i].m_data[k]
														+", neighbour["+i+"]["+k+"] = "+m_neighbour[i].m_data[k]+"\n");
							continue;
						}
					else
					{
						boolean found = false;
						for( int k=0; k<4; k++ )
						{
							if( m_neighbour[tetraNeigh].m_data[k] == i )
							{
								found = true;
								otherLocInd = k;
								break;
							}
						}
						if( !found )
						{
							bCorrect	= false;
							strBuf.append(PsConfig.getMessage(33015)+"\n");
							strBuf.append("\t"+PsConfig.getMessage(33010)+" = "+i+" "+PsConfig.getMessage(33013)
														+" = "+m_tetra[i].m_data[j]+"\n");
							for( int k=0; k<4; k++ )
								strBuf.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = "+m_tetra[i].m_data[k]
													+", "+PsConfig.getMessage(33016)+"["+i+"]["+k+"] = "+m_neighbour[i].m_data[k]+"\n");
							if( found )
								strBuf.append("\t"+PsConfig.getMessage(33010)+" = "+tetraNeigh+" "
													+PsConfig.getMessage(33013)+" = "+m_tetra[tetraNeigh].m_data[otherLocInd]+"\n");
							else
								strBuf.append("\t"+PsConfig.getMessage(33010)+" = "+tetraNeigh+" "
													+PsConfig.getMessage(33017)+"\n");
							for( int k1=0; k1<4; k1++)
								strBuf.append("\t"+PsConfig.getMessage(33010)+"["+tetraNeigh+"]["+k1+"] = "+m_tetra[tetraNeigh].m_data[k1]+", "
													+PsConfig.getMessage(33016)+"["+tetraNeigh+"]["+k1+"] = "+m_neighbour[tetraNeigh].m_data[k1]+"\n");
						}
					}
				}
		}
	}

	if(bMessage) {
		if(!bCorrect)
			PsDebug.message(strBuf.toString());
		else
			PsDebug.message(PsConfig.getMessage(33018));
	}

	return	bCorrect;
}

/**
 * Intersect with ray, test all elements.
 * Returns <CODE>null</CODE> if no intersection point was found.
 * @return the pickEvent containing information about the intersection.
 */
	public PvPickEvent intersectionWithLine(
											PdVector   rayBaseWorld, 
											PdVector   rayDirWorld )
{
	if(		m_dim != 2
		&&	m_dim != 3)
					return null;

	if(rayBaseWorld == null || rayBaseWorld.getSize() != 3
		|| rayDirWorld == null || rayDirWorld.getSize() != 3)
			{
				PsDebug.warning("missing or wrong dimension of ray");
				return	null;
			}

	PdVector rayBase	= new PdVector(3);
	PdVector rayDir		= new PdVector(3);
	// The ray is moved into model coordinates so that it can be tested against untransformed
	// vertices.
	PgGeometry.convertWorldToModel(this, rayBaseWorld, rayDirWorld, rayBase, rayDir);
	rayDir.normalize();

	int minElem		= -1;
	int minSubElem 	= -1;
	int vertexInd 	= -1;
	double	minDist			= Double.MAX_VALUE;

	PdVector	elemNormal 		= new PdVector(3);
	PdVector 	minNormal 		= new PdVector(3);
	PdVector   	pos			 	= new PdVector(m_dim);
	PdVector   	minPos			 	= new PdVector(m_dim);
	PdBary   	bary			= new PdBary(3);
	PdBary   	minBary			= new PdBary(3);

	double dist;
	
	for( int i=0; i < m_numTetras; i++)
	{
		PdVector[] v = getTetraVertices(i);

		if( v.length >= 3 )
		{
			for(int j=1; j < v.length-1; j++)
			{
				// Each tetra is tested as a fan of triangles around v[0], namely (v0,v1,v2) and
				// (v0,v2,v3).
				if( elemNormal.normalOfPlane(v[0], v[j], v[j+1]) )
				{
					// Intersect with plane.
					dist = PuVectorGeom.intersectionOfLineAndPlane(pos, rayBase, rayDir, v[0], elemNormal);
					if(dist >= minDist)
						continue;

					// Check barycentric.
					PdBary.getBary(bary, pos, v[0], v[j], v[j+1]);
					if(!bary.isInside())
						continue;

					minDist 	= dist;
					minElem		= i;
					minSubElem	= j;
					minBary.copy(bary);
					minBary.setElementInd(minElem);
					minNormal.copy(elemNormal);
					minPos.copy(pos);

					// Which vertex?
					if(Math.abs(1-bary.getEntry(0)) < 0.1)
						vertexInd = m_tetra[i].getEntry(0);
					else
					if(Math.abs(1-bary.getEntry(1)) < 0.1)
						vertexInd = m_tetra[i].getEntry(j);
					else
					if(Math.abs(1-bary.getEntry(2)) < 0.1)
						vertexInd = m_tetra[i].getEntry(j+1);
				}
			}
		}
	}
	
	if(minElem == -1)
		return null;

	PvPickEvent point	= new PvPickEvent(m_dim);
	point.setGeometry(this);
	point.setVertex(minPos);
	point.setDistance(minDist);
	point.setHorDistance(0.);		// Distance to line.
	point.setElementInd(minElem);
	point.setElementSubInd(minSubElem);
	point.setBary(minBary);
	point.setVertexInd(vertexInd);
	point.setViewBase(rayBaseWorld);
	point.setViewDir(rayDirWorld);
	point.setNormal(minNormal);

	return point;
}

/** 
 * Make NEW tetra colors from coordinates.
 * Sets or overwrites tetra colors getting the color values from
 * the tetra centers. Note that only three coordinates are used
 * to create a color object.
 * @return true on success.
 */
	public boolean	makeTetraColorsFromXYZ()
{
	if( m_numTetras == 0 )
			return true;

		if( m_dim == 0 )
			return false;

	PdVector[] bnd = getAmbientBounds();
	if( bnd == null )
			return	true;
		else
		{
			assureTetraColors();
			Color[] color = getTetraColors();
		PdVector vec	= new PdVector(m_dim);
		PdVector center	= new PdVector(m_dim);
		// An axis whose bounding-box extent is below 1e-10 is divided by 1 instead, so flat data
		// does not divide by zero. For a box [0,2]x[0,1]x[0,0], a center at (1,.5,0) becomes the
		// color (.5,.5,0).
		double[] diag	= PdVector.subNew( bnd[1], bnd[0] ).m_data;
		for(int j=0; j<m_dim; j++)
		{
			if(diag[j] < 1.E-10)
			{
				diag[j] = 1;
			}
		}
		// Only the first three coordinates turn into red, green and blue.
		int dimCol		= Math.min(3, m_dim);
		float[] col	= new float[dimCol];
		for(int i=0; i < m_numTetras; i++)
		{
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_tetra[i].m_data), bnd[0]);
			for(int k=0; k < dimCol; k++)
				col[k] = (float)(vec.m_data[k]/diag[k]);
			if(dimCol == 1)
				color[i] = new Color(col[0], 0, 1-col[0] );
			else
			if(dimCol == 2)
				color[i] = new Color(col[0], col[1], 0 );
			else
			if(dimCol == 3)
				color[i] = new Color( col[0], col[1], col[2] );
		}
	}
	return	true;
}

/** 
 * Compute NEW tetra colors from z attribute.
 * Computes tetra colors getting the color values from
 * the tetra centers. 
 * @return true on success.
 */
	public boolean	makeTetraColorsFromZ()
{
	if(m_numTetras == 0)
		return true;

	if(m_dim == 0)
		return false;

	PdVector[] bnd = getAmbientBounds();
	if(bnd == null)
		return	true;
	else
	{
		// The coloring coordinate is the third one for m_dim of 3 or more, the second for 2 and
		// the first for 1.
		int dim = Math.min(2,m_dim-1);
		assureTetraColors();
		Color[] color = getTetraColors();
		PdVector vec	= new PdVector(m_dim);
		PdVector center	= new PdVector(m_dim);
		float diag	= (float)(bnd[1].m_data[dim] - bnd[0].m_data[dim]);
		if(diag < 1.E-10)
		{
			diag = 1;
		}
		for(int i=0; i < m_numTetras; i++)
		{
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_tetra[i].m_data), bnd[0]);
			float col = (float)vec.m_data[dim]/diag;
			// Clamping keeps the value in the 0..1 range that the float Color constructor accepts.
			if(col < 0.)
				col = 0;
			else
			if(col > 1.)
				col = 1;
			color[i] = new Color(col, 0, 1-col );
		}
	}
	return	true;
}

/** 
 * Compute NEW tetra colors from z attribute as hue.
 * Computes tetra colors getting the color values from
 * the tetra centers. 
 * @return true on success.
 */
	public boolean makeTetraColorsFromZHue()
	{
		if(m_numTetras == 0)
				return true;
		
		if(m_dim == 0)
				return false;
		
		PdVector[] bnd = getAmbientBounds();
		if(bnd == null)
				return	true;
		else
		{
				int dim = Math.min(2,m_dim-1);
				assureTetraColors();
				Color[] color = getTetraColors();
				PdVector vec	= new PdVector(m_dim);
				PdVector center	= new PdVector(m_dim);
				float diag	= (float)(bnd[1].m_data[dim] - bnd[0].m_data[dim]);
				
				if(diag < 1.E-10)
				{
						diag = 1;
				}
				
				for(int i=0; i < m_numTetras; i++)
				{
						vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_tetra[i].m_data), bnd[0]);
						float col = (float)vec.m_data[dim]/diag;
						
						// The clamped value maps to hue 5/6*(1-col), so the lowest tetras get hue
						// 5/6 and the highest get hue 0.
						if(col < 0.)
								col = 0;
						else
						if(col > 1.)
								col = 1;
						
						// compute rgb-color from hue
						color[i] = new Color(Color.HSBtoRGB(0.83333f*(1-col), 1.0f, 1.0f));
				}
		}
		return	true;
	}

/** 
 * Compute tetra colors from vertex colors.
 * Tetrahedra receive their color as mean of vertex colors. 
 * @return true on success.
 */
	public boolean	makeTetraFromVertexColors()
	{
		if( !hasVertexColors() )
		{
			PsDebug.warning("missing vertex colors");
			return	false;
		}
		if( m_numTetras    == 0 )
			return true;

		assureTetraColors();

		for( int i=0; i < m_numTetras; i++ )
		{
			int elemLen = m_tetra[i].getSize();
			switch( elemLen )
			{
				case 0:
					break;

				case 1:
					setTetraColor(i,  m_vertexColor[ m_tetra[i].m_data[0] ]);
					break;

				default:
					float red	= 0, 
					  green = 0, 
					  blue	= 0;
					// The channels are averaged over the tetra's vertices and truncated. Red,
					// blue, black and black average to (63,0,63).
					for(int j=0; j < elemLen; j++)
					{
						int col	=  m_vertexColor[ m_tetra[i].m_data[j] ].getRGB();
					red  += (col>>16)&0xFF;
				green+= (col>>8)&0xFF;
				blue += col&0xFF;
					}
					red /= elemLen;
					green /= elemLen;
					blue /= elemLen;

					setTetraColor(i, new Color((int)red, (int)green, (int)blue));
			}
		}
		return	true;
	}

/** 
 * Computes a vertex color map from tetrahedra colors.
 * Vertices not used by any tetra are colored black.
 * @return true on success.
 */
	public boolean makeVertexFromTetraColors() 
	{ 
		if( !hasTetraColors() )
		{
			PsDebug.warning("missing tetra colors");
			return	false;
		}
		if( m_numVertices == 0 || m_numTetras    == 0 )
			return true;

		int[][] color = new int[m_numVertices][3];
	    int[] colNum = new int[m_numVertices];

		for( int i=0; i < m_numTetras; i++)
	    {
	      int elemLen = m_tetra[i].getSize();
	      for( int j=0; j < elemLen; j++)
	        {
	          int vertInd = m_tetra[i].m_data[j];
	          int col =  m_tetraColor[i].getRGB();
	          color[vertInd][0] += (col>>16)&0xFF;
	          color[vertInd][1] += (col>>8)&0xFF;
	          color[vertInd][2] += col&0xFF;
	          colNum[vertInd]++;
	        }
	    }
		
		assureVertexColors();
	    // A vertex used by no tetra gets black; every other vertex gets the truncated mean of the
	    // colors of the tetras around it.
	    for( int i=0; i < m_numVertices; i++)
	    	if( colNum[i] > 0 )
	 	{
		  setVertexColor(i, new Color( (int)( (float)color[i][0]/colNum[i] ),
		   						  (int)( (float)color[i][1]/colNum[i] ),
		  						  (int)( (float)color[i][2]/colNum[i] ) ) );
		}
        else
		    setVertexColor(i, Color.black);
	return	true;
}


//////////////////////////////////////////////////////////////////////////////
// Texture methods for tetrahedra sets
//////////////////////////////////////////////////////////////////////////////

/** 
 * Compute NEW tetra textures from vertex textures.
 * Vertex textures are removed afterwards. 
 * @return true on success.
 */
	public boolean	makeTetraFromVertexTexture()
	{
		if( !hasVertexTextures() )
		{
			PsDebug.warning("missing vertexTextures.");
			return false;
		}

	PdVector[] vTex = getVertexTextures();
	if(vTex == null || vTex.length < m_numVertices)
	{
		PsDebug.warning("missing vertexTextures.");
	return false;
	}
	
	assureTetraTextures();
	for( int i=0; i < m_numTetras; i++ )
	{
		int elSize = m_tetra[i].getSize();
		for( int j=0; j < elSize; j++ )
			m_tetraTexture[i][j] = PdVector.copyNew(m_vertexTexture[ m_tetra[i].m_data[j] ] );
	}

// setting texture type.
		showTetraTexture(true);
showVertexTexture(false);
		setVertexTextures(null);

		return	true;
}

/**
 * Reflect geometry object.
 * @param mat transformation matrix
 * @param bOrient if <B>true</B> this geom will get transformed orientation.
 */
	public PgGeometry reflect(PdMatrix mat, boolean bOrient, boolean bVector)
	{
	// Check transform matrix.
		if(mat == null || mat.getSize() != getDimOfVertices()+1)
		{
			PsDebug.warning("missing or wrong transformation matrix mat = "+mat);
			return	null;
		}

		PgTetraSet reflGeom = (PgTetraSet)super.reflect(mat, bOrient, bVector);
		int i, j;

	// Reverse tetra orientation.
		if(bOrient == false)
	{
			PiVector[] reflTetra = reflGeom.getTetras();

			for(i=0; i<m_numTetras; i++)
				reflTetra[i].invert();

			PiVector[] reflNeighbour = reflGeom.getNeighbours();
			if(reflNeighbour != null)
			for(i=0; i<m_numTetras; i++)
			{
				reflNeighbour[i].invert();
				int elemLen = reflNeighbour[i].getSize();
			for(j=3;j<elemLen; j++)
				  reflNeighbour[i].shift(1);
			}
		}

	// Reverse textures.
		if(bOrient == false && hasTetraTextures())
		{
			PdVector[][] 	reflTex = reflGeom.getTetraTextures();
			for(i=0; i < m_numTetras; i++)
				for(int k=0, len=reflTex[i].length, nop=len/2; k < nop; k++)
					{
						PdVector tmp	= reflTex[i][k];
						reflTex[i][k]	= reflTex[i][len-1-k];
					reflTex[i][len-1-k]	= tmp;
					}
		}
	return reflGeom;
}

/**
 * Reset normals at boundary vertices to 0 for later interpolation of normals.
 * @return true on success.
 */
public boolean resetBoundaryNormals() 
{ 
	if( !hasVertexNormals() )
	{
		PsDebug.warning("missing vertex normals");
		return	false;
	}
	for( int i=0; i < m_numTetras; i++ )
        {
          int elemLen = m_tetra[i].getSize();
          for( int j=0; j < elemLen; j++ )
          {
          	if(m_neighbour[i].m_data[j] == -1) 
            {	  
    	        m_vertexNormal[m_tetra[i].m_data[(j+1)%elemLen]].setConstant(0.);
	            m_vertexNormal[m_tetra[i].m_data[(j+2)%elemLen]].setConstant(0.);
	            m_vertexNormal[m_tetra[i].m_data[(j+3)%elemLen]].setConstant(0.);
             }
          }
    }          
return	true;
}

/** 
 * Get simple f-vector.
 * The entries of the super class are followed by the number of edges,
 * the number of faces and the number of tetras.
 * @return the f-vector.
 */
	public int[] getFVector()
{
	int[]	fVectorSuper	= super.getFVector();
	// Edge, face and tetra counts are appended after the entries of the super class.
	int fVector[]			= PuData.realloc(fVectorSuper, fVectorSuper.length+3);
	fVector[fVectorSuper.length  ]   = getNumEdges();
	fVector[fVectorSuper.length+1]   = getNumFaces();
	fVector[fVectorSuper.length+2]   = getNumTetras();
	return fVector;
}

/**
 * Check list of neighbour references.
 * @return <B>true</B> neighbour connectivity is ok.
 */
public boolean checkNeighbour()
{ 
	if(m_neighbour == null)
	{
		PsDebug.warning("Missing neighbour information.");
		return(false);
	}

	boolean correct			= true;
	StringBuffer strBuf = new StringBuffer("");
	for(int		i=0; i<m_numTetras; i++)
	{
		for(int j=0; j<4; j++)
		{
			int n = m_neighbour[i].m_data[j];

			if(n == -1)
				continue;

			if(n == i)
			{
				correct = false;
				strBuf.append("\n\tTetrahedron has itself as neighbour\n");
				strBuf.append("\t\tTetrahedron "+i+" ("+m_tetra[i].m_data[0]+", "+m_tetra[i].m_data[1]+", "
					+m_tetra[i].m_data[2]+", "+m_tetra[i].m_data[3]+") with neighbours "
					+m_neighbour[i].m_data[0]+", "+m_neighbour[i].m_data[1]+", "+m_neighbour[i].m_data[2]+", "
					+m_neighbour[i].m_data[3]+".\n");
				
				continue;
			}
			
		// determine location of opposite vertex	
			int o = -1;
			// o is the local slot in tetra n that points back to tetra i.
			for(int k=0; k<4 && o == -1; k++)
			{
				if(m_neighbour[n].m_data[k] == i)
				{
					o = k;
					break;
				}
			}

			if(o == -1)
			{
				correct = false;
				strBuf.append("\n\tTwo adjacent tetrahedrons do not reference each other.\n");
				strBuf.append("\t\tTetrahedron "+i+" ("+m_tetra[i].m_data[0]+", "+m_tetra[i].m_data[1]+", "+m_tetra[i].m_data[2]+", "+m_tetra[i].m_data[3]+") with neighbours "
					+m_neighbour[i].m_data[0]+", "+m_neighbour[i].m_data[1]+", "+m_neighbour[i].m_data[2]+", "+m_neighbour[i].m_data[3]
					+" at face opposite to vertex "+m_tetra[i].m_data[j]+".\n");
				strBuf.append("\t\tTetrahedron "+n+" ("+m_tetra[n].m_data[0]+", "+m_tetra[n].m_data[1]+", "+m_tetra[n].m_data[2]+", "+m_tetra[n].m_data[3]+") with neighbours "
					+m_neighbour[n].m_data[0]+", "+m_neighbour[n].m_data[1]+", "+m_neighbour[n].m_data[2]+", "+m_neighbour[n].m_data[3]
					+" does not reference back.\n");				
				
				continue;
			}

			// The vertices of tetra i are kept in ascending order so that tetra n can be matched
			// against them.
			int vertex[]	= new int[] {-1, -1, -1, -1};
			for(int k=0; k<4; k++)
			{
				int v = m_tetra[i].m_data[k];
				for(int l=0; l<4; l++)
				{
					if(vertex[l] == -1)
					{
						vertex[l] = v;
						break;
					}

					if(v == vertex[l])
						break;

					if(v < vertex[l])
					{
						for(int m=3; m>l; m--)
							vertex[m] = vertex[m-1];
						
						vertex[l] = v;
						break;		
					}				
				}
			}

			if(vertex[3] == -1)
			{
				correct = false;
				strBuf.append("\n\tTetrahedron with double vertex found.\n");
				strBuf.append("\t\tTetrahedron "+i+" ("+m_tetra[i].m_data[0]+", "+m_tetra[i].m_data[1]+", "+m_tetra[i].m_data[2]+", "+m_tetra[i].m_data[3]+").\n");
				
				continue;
			}

			// found counts the vertices the two tetras share, and each matched entry is cleared so
			// it is counted once. 4 means identical tetras; fewer than 3 means there is no common
			// face.
			int found = 0;
			for(int k=0; k<4; k++)
			{
				int v = m_tetra[n].m_data[k];
				for(int l=0; l<4; l++)
				{
					if(v == vertex[l])
					{
						found++;
						vertex[l] = -1;
						break;		
					}				
				}
			}
			
			if(found == 4)
			{
				correct = false;
				strBuf.append("\n\tTwo identical tetrahedrons found.\n");
				strBuf.append("\t\tTetrahedron "+i+" ("+m_tetra[i].m_data[0]+", "+m_tetra[i].m_data[1]+", "+m_tetra[i].m_data[2]+", "+m_tetra[i].m_data[3]+").\n");
				strBuf.append("\t\tTetrahedron "+n+" ("+m_tetra[n].m_data[0]+", "+m_tetra[n].m_data[1]+", "+m_tetra[n].m_data[2]+", "+m_tetra[n].m_data[3]+").\n");

				continue;
			}
			
			if(found < 3)
			{
				correct = false;
				strBuf.append("\n\tTwo adjacent tetrahedrons reference each other but have no common face.\n");
				strBuf.append("\t\tTetrahedron "+i+" ("+m_tetra[i].m_data[0]+", "+m_tetra[i].m_data[1]+", "+m_tetra[i].m_data[2]+", "+m_tetra[i].m_data[3]+") "
					+" with neighbours "+m_neighbour[i].m_data[0]+", "+m_neighbour[i].m_data[1]+", "+m_neighbour[i].m_data[2]+", "+m_neighbour[i].m_data[3]+".\n");
				strBuf.append("\t\tTetrahedron "+n+" ("+m_tetra[n].m_data[0]+", "+m_tetra[n].m_data[1]+", "+m_tetra[n].m_data[2]+", "+m_tetra[n].m_data[3]+") "
					+" with neighbours "+m_neighbour[n].m_data[0]+", "+m_neighbour[n].m_data[1]+", "+m_neighbour[n].m_data[2]+", "+m_neighbour[n].m_data[3]+".\n");

				continue;
			}
		}
	}

	if(!correct)
		PsDebug.warning(strBuf.toString());

	return	correct;
}

/**
 * Make a simple cubic grid.	
 * @param numULines number of cube vertices in x direction.
 * @param numVLines number of cube vertices in y direction.
 * @param numWLines number of cube vertices in z direction.
 * @param uMin minimum x value of cube.
 * @param vMin minimum y value of cube.
 * @param wMin minimum z value of cube.
 * @param uMax maximum x value of cube.
 * @param vMax maximum y value of cube.
 * @param wMax maximum z value of cube.
 */
public void computeBox(int numULines, int numVLines, int numWLines, 
    double uMin, double vMin, double wMin,
    double uMax, double vMax, double wMax) 
	{
//	Make the corners of the box
		PdVector[] quadr = PdVector.realloc(null, 8, m_dim);
		quadr[0].set( uMin, vMin, wMin);
		quadr[1].set( uMin, vMin, wMax);
		quadr[2].set( uMin, vMax, wMin);
		quadr[3].set( uMin, vMax, wMax);
		quadr[4].set( uMax, vMin, wMin);
		quadr[5].set( uMax, vMin, wMax);
		quadr[6].set( uMax, vMax, wMin);
		quadr[7].set( uMax, vMax, wMax);
		// and build the cube
		buildCube(quadr,numULines, numVLines, numWLines);

	return;
	}

	/**
	 * Get surface of element set.
	 * The resulting surface shares its vertices with the basic vertices from this 
	 * geometry.
	 * @param surface if not null this value is taken for the resulting surface.
	 * @return resulting surface.
	 */
	public PgElementSet getSurface(PgElementSet surface) 
	{ 
		PgElementSet rSurface;
		if(surface == null)
			rSurface = new PgElementSet(m_dim);
		else
			rSurface = surface;

		rSurface.copy(this);
		// Uses the faces and face count left by the most recent computeFaces or shrunk-tetra
		// paint.
		rSurface.setNumElements(m_numFaces);
		rSurface.setElements(m_face);
		rSurface.setGlobalEdgeColor(getGlobalEdgeColor() );
		rSurface.setGlobalEdgeSize(getGlobalEdgeSize() );
		rSurface.setGlobalElementColor(getGlobalTetraColor());
		rSurface.makeElementNormals();
		return rSurface; 
	}

/**  
 * Make constant size array of elements sharing a common edge.
 * An array of tetra edges  is generated. 
 * The edges for each vertex are kept in edgeStars.
 * For a tetraeder there are 6 edges per tetra.
 */
	public PgEdgeStar[] makeEdgeStars()
{
	if( m_numTetras < 1 )
		return null;

	// find the maximum number of vertices by scan list of tetra vertices

	int numVertices = 0;
	int i;
	for(i=0; i<m_numTetras; i++)
	{
		int len = m_tetra[i].getSize();
		// The per-vertex table is sized by the largest vertex index that is used, not by
		// m_numVertices.
		for(int k=0; k < len; k++)
		{
			if(m_tetra[i].m_data[k] >= numVertices)
				numVertices = m_tetra[i].m_data[k]+1;
		}
	}

	// create array of edge stars for each vertex.
	Vector[] edgesAtVertex = new Vector[numVertices];

	PgEdgeStar edgeStar = null;
	int[] vInd= new int[2];
	// Edges are filed under their smaller vertex index, so an edge met again from another tetra
	// joins the existing star.
	int numEdgesPerTetra = 6;
	int numEdgeStars = 0;
	int j, k;

	for(i=0; i < m_numTetras; i++)
	{

		for(k=0; k < numEdgesPerTetra; k++)
		{

	// Get the edge vertices.
			vInd[0] = m_tetra[i].m_data[LOCAL_EDGE_TO_VERTEX[k][0]];
			// Edge k joins the local vertices given by LOCAL_EDGE_TO_VERTEX. Edges 0..2 avoid
			// vertex 3 and vertex k, and edges 3..5 join vertex k-3 with vertex 3.
			vInd[1] = m_tetra[i].m_data[LOCAL_EDGE_TO_VERTEX[k][1]];
	// put smaller index in first component.
			if(vInd[0] > vInd[1])
			{
				int vv = vInd[0];
				vInd[0] = vInd[1];
				vInd[1] = vv;
			}

			boolean bEdgeFound = false;

	// Check, if we have an edge starting with vInd
			if(edgesAtVertex[vInd[0]] != null)
			{

				int numEdgesPerVertex = edgesAtVertex[vInd[0]].size();
	// Check all edge stars
				for(j=0; j < numEdgesPerVertex; j++)
				{
	// Get element.
					edgeStar = (PgEdgeStar) edgesAtVertex[vInd[0]].elementAt( j );
	// Check against use vertex.
					if(edgeStar.getVertexInd(1) == vInd[1])
					{
						bEdgeFound = true;
	// Add new element to edgestar.
						edgeStar.addElement( i, k );
						break;
			}
			}
			}
			else
			{
				edgesAtVertex[vInd[0]] = new Vector();
			}

			if(!bEdgeFound)
			{
				numEdgeStars++;

				edgeStar = new PgEdgeStar( vInd[0], vInd[1] );
				// Each new star starts with room for 10 tetras around the edge.
				edgeStar.setMaxValence( 10 );
				edgeStar.addElement(i, k);
				edgesAtVertex[vInd[0]].addElement(edgeStar);

			}
		}
		}

		// Make list of all edge stars.
	PgEdgeStar[] edgeList = new PgEdgeStar[numEdgeStars];

	int countEdges = 0;
	for( i=0; i<numVertices; i++ )
	{
		if(edgesAtVertex[i] != null)
		{

			int noev = edgesAtVertex[i].size();
			for( j=0; j<noev; j++ )
			{
				edgeList[countEdges] = (PgEdgeStar)edgesAtVertex[i].elementAt(j);
				countEdges++;
			}
		}
	}

	if( countEdges != numEdgeStars )
	{
		PsDebug.warning("numEdgeStars is wrong, edge list is void");
		PsDebug.warning("\t numEdgeStars = "+numEdgeStars+", countEdges = "+countEdges);
}

	return edgeList;
}

/**  
 * Make constant size array of elements sharing a common face.
 * An array of tetra faces  is generated. 
 * The faces for each vertex are kept in faceStars.
 * For a tetraeder there are 4 faces per tetra.
 */
	private PgFaceStar[] makeFaceStars()
{
	if( m_numTetras < 1 )
		return null;

	PgFaceStar faceStar = null;
	PiVector vInd= new PiVector(3);
	int numFaceStars = 0;

	// find the maximum number of vertices by scan list of tetra vertices
	int numVertices = 0;
	int i;
	for(i=0; i<m_numTetras; i++)
	{
		for(int k=0; k < 4; k++)
		{
			if(m_tetra[i].m_data[k] >= numVertices)
				numVertices = m_tetra[i].m_data[k]+1;
		}
	}

	// create array of face stars for each vertex.
	Vector[] facesAtVertex = new Vector[numVertices];
	int j, k;

	for(i=0; i < m_numTetras; i++)
	{

		for(k=0; k < 4; k++)
		{

	// Get the face vertices.
			vInd.set(m_tetra[i].m_data[(k+1)%4], m_tetra[i].m_data[(k+2)%4], m_tetra[i].m_data[(k+3)%4]);
			// Sorting makes the key independent of vertex order, so the two tetras sharing a face
			// produce the same triple and meet in the same face star, filed under its smallest
			// vertex.
			vInd.sort();

			boolean bFaceFound = false;

	// Check, if we have a face starting with vInd
			if(facesAtVertex[vInd.m_data[0]] != null)
			{

				int numFacesPerVertex = facesAtVertex[vInd.m_data[0]].size();
	// Check all face stars
				for(j=0; j < numFacesPerVertex; j++)
				{
	// Get element.
					faceStar = (PgFaceStar) facesAtVertex[vInd.m_data[0]].elementAt( j );
	// Check against use vertex.
					if(faceStar.getVertexInd(1) == vInd.m_data[1] && 
			faceStar.getVertexInd(2) == vInd.m_data[2])
					{
						bFaceFound = true;
	// Add new element to facestar.
						faceStar.addElement( i, k );
						break;
			}
			}
			}
			else
			{
				facesAtVertex[vInd.m_data[0]] = new Vector();
			}

			if(!bFaceFound)
			{
				numFaceStars++;

				faceStar = new PgFaceStar( vInd.m_data[0], vInd.m_data[1], vInd.m_data[2]);
				faceStar.addElement(i, k);
				facesAtVertex[vInd.m_data[0]].addElement(faceStar);

			}
		}
		}

		// Make list of all face stars.
	PgFaceStar[] faceList = new PgFaceStar[numFaceStars];

	int countEdges = 0;
	for( i=0; i<numVertices; i++ )
	{
		if(facesAtVertex[i] != null)
		{

			int noev = facesAtVertex[i].size();
			for( j=0; j<noev; j++ )
			{
				if( faceList[countEdges] != null )
			faceList[countEdges].copy( (PgFaceStar)facesAtVertex[i].elementAt(j) );
			else
				faceList[countEdges] = (PgFaceStar)facesAtVertex[i].elementAt(j);
				countEdges++;
			}
		}
	}

	if( countEdges != numFaceStars )
	{
		PsDebug.warning("numFaceStars is wrong, face list is void");
		PsDebug.warning("\t numFaceStars = "+numFaceStars+", countEdges = "+countEdges);
}

	return faceList;
}

/**
 * Compute full face structure.
 */
	private void computeFaces()
{
	int i, j, k;
	int numFaces = computeNumFaces();
	setNumFaces(numFaces);
	int ind=0;
	for( i=0; i<m_numTetras; i++)
	{
		int[] tetraData = m_tetra[i].m_data;
		for( j=0; j<4; j++)
		{
			// Uses the same once-per-face rule as computeNumFaces, so the face array is filled
			// exactly to numFaces. Face j of a tetra is the triangle opposite local vertex j.
			if( m_neighbour == null || m_neighbour[i].getEntry(j) <= i )
			{
				if(ind == numFaces)
					PsDebug.warning("found too many faces");

				m_face[ind++].set(tetraData[(j+1)%4], tetraData[(j+2)%4], tetraData[(j+3)%4] );
			}
		}
	}

// Compute colors
	if( hasTetraColors() )
	{
		ind = 0;
		for( i=0; i<m_numTetras; i++)
			for( j=0; j<4; j++)
	  if( m_neighbour == null || m_neighbour[i].getEntry(j) <= i )
	  {
			if(ind == numFaces)
				PsDebug.warning("found too many faces");

          	// A shared face gets the mean of its two tetra colors; a boundary face gets its own
          	// tetra's color.
          	if(m_neighbour != null && m_neighbour[i].getEntry(j) >= 0)
	      	{
	    		k = m_neighbour[i].getEntry(j);
				m_faceColor[ind++] = PdColor.blend(.5, m_tetraColor[i], .5, m_tetraColor[k]);
    	  	}
		  	else
		      {
					m_faceColor[ind++] = m_tetraColor[i];
			}
	  	}
	}		
				return;
			}

/**  
 * Make neighbourhood information for all tetras in this complex.
 * Neighbourhood information is stored in field m_neighbour.
 * A face of a tetra without neighbouring tetra gets a -1 entry. 
 * For a tetraeder there are 4 faces per tetra.
 */
public boolean makeNeighbour()
{
	if( m_numTetras < 1 )
		return true;

	// The neighbour array must have one 4-entry vector for each of m_maxNumTetras before face
	// stars write into it.
	assureNeighbours();
	PgFaceStar[] face = makeFaceStars();
	if(face == null)
	{
		PsDebug.notify("missing face list");
		return false;
	}

	int maxVal	= 0;
	for(int	i=0; i < face.length;  i++)
	{
		PiVector faceElem	= face[i].getElementInd();
		if( faceElem != null )
		{
			int val = face[i].getValence();

			if(val > maxVal)
				maxVal = val;

			// A face used by one tetra is on the boundary. A face used by two tetras links each
			// tetra to the other through its local index of the vertex opposite that face.
			if(val == 1)
				m_neighbour[faceElem.m_data[0   ]].m_data[face[i].m_neighbourLocInd.m_data[0]] = -1;
			else if(val == 2)
			{
				m_neighbour[faceElem.m_data[0]].m_data[face[i].m_neighbourLocInd.m_data[0]] = faceElem.m_data[1];
				m_neighbour[faceElem.m_data[1]].m_data[face[i].m_neighbourLocInd.m_data[1]] = faceElem.m_data[0];
			} else
			{
				// For a valence above two, only the first two tetras get linked and the others
				// keep their old entries; the warning below reports the highest valence found.
				m_neighbour[faceElem.m_data[0]].m_data[face[i].m_neighbourLocInd.m_data[0]] = faceElem.m_data[1];
				m_neighbour[faceElem.m_data[1]].m_data[face[i].m_neighbourLocInd.m_data[1]] = faceElem.m_data[0];
			}
		}
	}

	if(maxVal > 2) {
		PsDebug.warning("Valence of tetra face is too high, valence = "+maxVal);
	}
	return true;
}

/**
 * Mark Boundary vertices with boundary tag.
 */
	public void markBoundary()
{
	int i, j;
	// clear tags at all vertices.
	for ( i=0; i<m_numVertices; i++ )
		m_vertex[i].clearTag(14);

	// The neighbour array must cover the whole tetra array. Tag 14 marks boundary vertices, and
	// getNumBoundaryVertices counts them.
	if( m_neighbour == null || m_neighbour.length != m_tetra.length )
	{
		PsDebug.warning("void neighbour connectivity");
		return;
}

	// scan all tetras
	for ( i=0; i < m_numTetras; i++ )
	{
		for( j=0; j<4; j++ )
		{
			if( m_neighbour[i].m_data[j] < 0 )
			{
				// All three vertices of a face without a neighbour are tagged; a vertex touching
				// the boundary anywhere ends up tagged.
				m_vertex[m_tetra[i].m_data[(j+1)%4]].setTag(14);
				m_vertex[m_tetra[i].m_data[(j+2)%4]].setTag(14);
				m_vertex[m_tetra[i].m_data[(j+3)%4]].setTag(14);
		}
	}
		}
		return;
	}

/**
 * Get edge vertex 0 which is attached to a tetra
 * @param tet number of tetra
 * @param locEdgeInd local edge index
 * @see #LOCAL_EDGE_TO_VERTEX
 */
public int getEdgeVertex0( int tet, int locEdgeInd )
	{
		// locEdgeInd must be 0..5. Edge 3, for example, yields the tetra's vertex at local index
		// 0.
		return m_tetra[tet].m_data[LOCAL_EDGE_TO_VERTEX[locEdgeInd][0]];
	}

/**
 * Get edge vertex 1 which is attached to a tetra
 * @param tet number of tetra
 * @param locEdgeInd local edge index
 * @see #LOCAL_EDGE_TO_VERTEX
 */
public int getEdgeVertex1( int tet, int locEdgeInd )
	{
		return m_tetra[tet].m_data[LOCAL_EDGE_TO_VERTEX[locEdgeInd][1]];
	}


/**
 * Return the i-th face in tetra t
 * @param t tetra index
 * @param i local index of a face of tetra t (0<=i<4)
 */
public PiVector getFace( int t, int i )
{
        PiVector tetra = m_tetra[t];
        PiVector face = new PiVector(3);
	for (int k=0; k<3; k++) 
	    {
	    // Face i lists the three vertices other than local vertex i, as FACE_TO_VERTEX gives them.
	    int ind = FACE_TO_VERTEX[i][k];
	    face.m_data[k] = tetra.m_data[ind];
	    }
 
	return face;
}

/**
 * Add a tetra to this set.
 * @param el tetra to add to tetra set
 * @return index of last tetra
 */
public int addElement( PiVector el )
{
	// An input without exactly four entries is ignored, but the index of the last tetra is still
	// returned.
	if( el.getSize() == 4 ) {
	addTetra( el );
	}
	return m_numTetras-1;
}

/**
 * Get the barycenter of a tetra.
 * @param t tetra index
 * @return mean of the four vertices of the tetra
 */
public PdVector getCenterOfTetra( int t )
        {
                PdVector center = new PdVector( this.getDimOfVertices() );
                PiVector tet = this.getTetra(t);

                // t must be a valid tetra index, because getTetra returns null outside the range.
                for (int i=0; i<4; i++) {
                        int vi = tet.m_data[i];
                        center.add( this.getVertex(vi) );
                        }
                center.multScalar( .25 );
                return center;
        }

/**
 * Rethrow a throwable without wrapping it.
 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original throwable leaves unchanged. The declared
		// return type lets callers write throw rethrow(e).
		throw (T)thrown;
	}
}
