package jvx.geom;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.velroLin.PsImage;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop;

/**
 * The class <A>PwTexture</A> is a workshop which provides several methods
 * to assign texture coordinates to a geometry. These are related to textures
 * stored as images which may be mapped on the geometry and also to other types
 * of textures, e.g. Line Integral Convolution (LIC).
 */
public class PwTexture extends PjWorkshop {

	/** Default texture stored in association with quadrilateral and other polygonal tools.*/
	static public String m_defQuadTexture = "images/jvTextureSquareOpaque_sgl.gif";
	
	/** Default texture stored in association with most triangle tools.*/
	static public String m_defTriTexture= "images/jvTextureTriangleOpaque_med.jpg";

	/** Default texture stored in association with Dijkstra tool*/
	static public String m_defDijkstraTexture= "images/jvTextureDijkstra.gif";


	/** Geometry to which the textures are assigned.*/
	protected PgElementSet m_geom;

	/** Size of square LIC texture map*/
	protected PuInteger m_LICSize;
	
	/** Size of the texture image.*/
	protected Dimension	m_textureSize = new Dimension(0, 0);

 	/**
	 * Constructor, create new workshop.
	 */
	public PwTexture() {
		super(PsConfig.getMessage(51050));
		
		// Create a widget to enter the LIC texture size.
		m_LICSize = new PuInteger(PsConfig.getMessage(54110), this);
                // Subclasses call init themselves once their own constructor has run.
                if (getClass() == PwTexture.class) init();
	}

	/**
          * second init, called automatically only if instance of this class
          */
	public void init	() {
	  super.init();
	  // The LIC size is kept between 10 and 500 pixels and starts at 40.
	  m_LICSize.setDefBounds(10, 500, 5, 50);
	  m_LICSize.setDefValue(40);
	  m_LICSize.init();
	}

	/**
	 * Set Geometry, issue a warning and triangulate the geometry
	 * if the geometry is not a triangulation.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		// Non-triangle geometry is triangulated in place, so the caller's element set changes.
		if(geom.getDimOfElements()!=3)  {
			PsDebug.warning("geometry must be a triangulation");
			PgElementSet.triangulate(geom);
		}
		m_geom = geom;
	}

 	/**
 	 * Update the workshop. Changes of the LIC size are consumed without
 	 * further processing.
     */
	public boolean update(Object event) {
		if(event == null)
			super.update(null);
		else if(event == m_LICSize) {
		    return true;
		}
		return super.update(event);
	}

	/**
	 * Assign texture map and texture coordinates to a geometry.
	 * The texture map is an image ...
	 */
	static public void makePatchTexture (PgElementSet geom) {

		PgTexture texture = geom.getTexture();

		// create new texture and set name if no texture exist
		if( texture==null ) {
			texture = new PgTexture();
			String name  = PsConfig.getInstBase();
	
			// make sure the initial image points to the installation directory
			// otherwise it points to the htm file
			if(PuString.isEmpty(name)) 	name = PsConfig.getCodeBase();

			if( geom.getDimOfElements()==3 )
				name += m_defTriTexture;
			else
				name += m_defQuadTexture;

			texture.setImageName( name );
			PsImage texImage = new PsImage( name );

			// Load the image and reset resolution.
			 texImage.loadImage();
			Image img = texImage.getImage();

			// resets resolution automatically
			if( img!=null )
				texture.setImage( img );
			geom.setTexture( texture );
		}

		// Assure there exist texture coordinates and update
		geom.assureElementTextures();
		PdVector[][] tex = geom.getElementTextures();
		int noe = geom.getNumElements();

		// distribute texture over elements
		switch ( geom.getDimOfElements() ) {

			case 3 :	// triangles
				for (int i=0; i<noe; i++) {
					tex[i][0].set( 0, 0 );
					tex[i][1].set( 1, 0 );
					tex[i][2].set( 0.5, 1 );
				}
				break;

			case 4 :	// quadrilaterals
				for (int i=0; i<noe; i++) {
					tex[i][0].set( 1, 0 );
					tex[i][1].set( 0, 0 );
					tex[i][2].set( 0, 1 );
					tex[i][3].set( 1, 1 );
				}
				break;

			case 5 :	// pentagons
				for (int i=0; i<noe; i++) {
					tex[i][0].set( 0.3, 0 );
					tex[i][1].set( 0.6, 0 );
					tex[i][2].set( 1, 0.6 );
					tex[i][3].set( 0.5, 1 );
					tex[i][4].set( 0, 0.6 );
				}
				break;

			case 6 :	// hexagons
				for (int i=0; i<noe; i++) {
					tex[i][0].set( 0.25, 0 );
					tex[i][1].set( 0.75, 0 );
					tex[i][2].set( 1, 0.5 );
					tex[i][3].set( 0.75, 1 );
					tex[i][4].set( 0.25, 1 );
					tex[i][5].set( 0, 0.5 );
				}
				break;

			case 8 :	// octagons
				for (int i=0; i<noe; i++) {
					tex[i][0].set( 0.3, 0 );
					tex[i][1].set( 0.6, 0 );
					tex[i][2].set( 1, 0.3 );
					tex[i][3].set( 1, 0.6 );
					tex[i][4].set( 0.6, 1 );
					tex[i][5].set( 0.3, 1 );
					tex[i][6].set( 0, 0.6 );
					tex[i][7].set( 0, 0.3 );
				}
				break;

			// Reached for mixed sizes and for 7 or more than 8 vertices. Elements with fewer than
			// 3 vertices keep their coordinates, and larger polygons get only their first four
			// set.
			default :		// default setting, to use for all polygons
 				for (int i=0; i<noe; i++) {
					int len = geom.getDimOfElement(i);
					if(len<3)  continue;
					if (len==3)  {
						tex[i][0].set( 1, 0 );
						tex[i][1].set( 0, 0 );
						tex[i][2].set( 0, 1 );
					} else {	// manage quads and other
						tex[i][0].set( 1, 0 );
						tex[i][1].set( 0, 0 );
						tex[i][2].set( 0, 1 );
						tex[i][3].set( 1, 1 );
					}
				}
		}
		geom.showElementTexture( true );
	}


	static public void makeDijkstraTexture (PgElementSet geom) {

		// The Dijkstra texture assigns three coordinates per element, so it needs triangles.
		if( geom.getDimOfElements()!= 3 )
			PgElementSet.triangulate(geom);

		PgTexture texture = geom.getTexture();
		if( texture == null )
			texture = new PgTexture();

		// load the texture information
		String baseDir  = PsConfig.getInstBase();
			// make sure the initial image points to the installation
		// directory. otherwise it points to the htm file
		if(PuString.isEmpty(baseDir))
			baseDir = PsConfig.getCodeBase();
		baseDir += m_defDijkstraTexture;
		texture.setImageName( baseDir );

		// Load the image and reset resolution.
		PsImage texImage = new PsImage( baseDir );
		texImage.loadImage();
		Image img = texImage.getImage();

		if( img != null )
			texture.setImage( img );	// resets resolution automatically

		geom.setTexture( texture );

		// distribute texture over elements
		geom.assureElementTextures();
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();

		// compute source vertices depending on the vertex marking
		int numMarked=0;
		for (int i=0; i<nov; i++)
			if( geom.hasTagVertex(i,1) )
				numMarked++;

		PiVector nv = new PiVector();
		if( numMarked!=0 ) {
			nv.setSize( numMarked );
			int nn=0;
			for (int i=0; i<nov; i++)
				if( geom.hasTagVertex(i,1) ) {
					nv.m_data[nn] = i;
					nn++;
				}
		} else {
			nv.setSize( 1 );
			nv.m_data[0] = 0;
		}

		PdVector[][] tex = geom.getElementTextures();
		PiVector distance = PwGeodesic.getDijkstraDistance(geom,nv);

		for (int i=0; i<noe; i++) {

			PiVector element = geom.getElement(i);
			// ind0 is the vertex closest to the sources. On equal distances the lower index is
			// kept. ind1 and ind2 follow cyclically, so the orientation is preserved.
			int ind0=0;
			if( distance.m_data[element.m_data[1]]<
				distance.m_data[element.m_data[ind0]]	) ind0 = 1;
			if( distance.m_data[element.m_data[2]]<
				distance.m_data[element.m_data[ind0]]	) ind0 = 2;

			int ind1 = (ind0+1)%3;
			int ind2 = (ind0+2)%3;

			// With all three distances equal, the triangle maps to a nearly flat strip at the
			// image bottom. The 0.01 keeps it from becoming degenerate.
			if(  (distance.m_data[element.m_data[ind1]] ==
				distance.m_data[element.m_data[ind0]])
				&&(distance.m_data[element.m_data[ind2]] ==
				distance.m_data[element.m_data[ind0]])	) {

				tex[i][ind0].set( 0,0 );
				tex[i][ind1].set( 0.5,0.01 );
				tex[i][ind2].set( 1,0 );

			} else
			if( distance.m_data[element.m_data[ind1]] ==
				distance.m_data[element.m_data[ind0]]	) {
				tex[i][ind0].set( 0,0 );
				tex[i][ind1].set( 1,0 );
				tex[i][ind2].set( 0.5,1 );
			} else	if( distance.m_data[element.m_data[ind2]] ==
				distance.m_data[element.m_data[ind0]]	) {
				tex[i][ind0].set( 0,0 );
				tex[i][ind1].set( 0.5,1 );
				tex[i][ind2].set( 1,0 );
			} else {
				// With no distance equal to the minimum, the nearest vertex goes to the bottom
				// middle and the other two to the top.
				tex[i][ind0].set( 0.5,0 );
				tex[i][ind1].set( 1,1 );
				tex[i][ind2].set( 0,1 );
			}
		}

		geom.showElementTexture( true );
	}


	static public void makeThresholdTexture (
		PgElementSet geom, PdVector value, double threshold 
	) {
		int nov = geom.getNumVertices();
		// The data holds one value per vertex. A size mismatch only warns and leaves the geometry
		// untouched.
		if( value.getSize()!=nov ) {
			PsDebug.warning("Size of data does not fit to the geometry.");
			return;
		}

		PgTexture texture = geom.getTexture();
		if( texture == null )
			texture = new PgTexture();

		// load the texture information
		String baseDir  = PsConfig.getInstBase();
		// make sure the initial image points to the installation
		// directory. otherwise it points to the htm file
		if(PuString.isEmpty(baseDir))
			baseDir = PsConfig.getCodeBase();
		baseDir += m_defDijkstraTexture;
		texture.setImageName( baseDir );

		// Load the image and reset resolution.
		PsImage texImage = new PsImage( baseDir );
		texImage.loadImage();
		Image img = texImage.getImage();

		if( img != null )
			texture.setImage( img );	// resets resolution automatically

		geom.setTexture( texture );

		// distribute texture over elements
		geom.assureElementTextures();
		int noe = geom.getNumElements();

		PdVector[][] tex = geom.getElementTextures();

		for (int i=0; i<noe; i++) {
			PiVector element = geom.getElement(i);
			int elSize = element.getSize();
			double factor=1.0;
			double max=0;

			for(int j=0; j<elSize; j++)
				if( Math.abs(value.m_data[element.m_data[j]]-threshold)
					> max )
					max = Math.abs(value.m_data[element.m_data[j]]
						-threshold);
			// Scale by a power of two so the largest deviation from the threshold lands in [0.25,
			// 0.5], which keeps v inside [0,1]. For example, a deviation of 0.1 gives factor 4 and
			// v = 0.9, and a deviation of 3 gives factor 0.125 and v = 0.875. If every deviation
			// is zero, factor stays 1 and v is 0.5.
			if( max != 0.0 ) {
				while ( max*factor < 0.25 ) factor *= 2.0;
				while ( max*factor > 0.5 ) factor *= 0.5;
			}

			// u spreads the vertices evenly from 0 to 1. A triangle gets 0, 0.5 and 1.
			for(int j=0; j<elSize; j++)
				tex[i][j].set( 1.0*j/(elSize-1.0), 0.5+factor*(
					value.m_data[element.m_data[j]]-threshold) );
		}

		geom.showElementTexture( true );
	}


	/**
	 * Two fields map to u and v respectively. Unlike the single-field version, this one sets no
	 * image name and keeps any existing image.
	 */
	static public void makeThresholdTexture (
		PgElementSet geom, PdVector[] value, double[] threshold 
	) {
		// One field with one threshold delegates to the scalar version. Any other lengths only
		// warn.
		if( value.length==1 && threshold.length==1 ) {
			makeThresholdTexture( geom, value[0], threshold[0] );
			return;
		} else if( value.length==2 && threshold.length==2 ) {
			int nov = geom.getNumVertices();
			if( value[0].getSize() != nov ||value[1].getSize() != nov ) {
				PsDebug.warning("Size of data does not fit to the geometry.");
				return;
			}

			PgTexture texture = geom.getTexture();
			if( texture == null )
				texture = new PgTexture();
			geom.setTexture( texture );

			// distribute texture over elements
			geom.assureElementTextures();
			int noe = geom.getNumElements();

			PdVector[][] tex = geom.getElementTextures();

			double[] factor = new double[2];
			double[] max = new double[2];

			for (int i=0; i<noe; i++) {
				PiVector element = geom.getElement(i);
				int elSize = element.getSize();

				for(int j=0; j<2; j++) {
					factor[j]=1.0;
					max[j]=0;

					for(int k=0; k<elSize; k++) 
						if( Math.abs(value[j].m_data[element.m_data[k]]-threshold[j])
							> max[j] )
							max[j] = Math.abs(value[j].m_data[element.m_data[k]]
								-threshold[j]);
					if( max[j] != 0.0 ) {
						while ( max[j]*factor[j] < 0.25 ) factor[j] *= 2.0;
						while ( max[j]*factor[j] > 0.5 ) factor[j] *= 0.5;
					}
				}

				for(int j=0; j<elSize; j++) 
				tex[i][j].set(
					0.5+factor[0]*(
						value[0].m_data[element.m_data[j]]-threshold[0]),
					0.5+factor[1]*(
						value[1].m_data[element.m_data[j]]-threshold[1])
				);
			}

			geom.showElementTexture( true );
	
		} else {
			PsDebug.warning("Wrong size of data array.");
			return;
		}
	}

	private	static int VGAP = 8;
	
	public int getLicSize() {
		return m_LICSize.getValue();
	}
	
	public void setLicSize(int size) {
		m_LICSize.setValue(size);
	}
	
	
	public void burn() {
			
		// test preconditions
		if (m_geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		
		PvDisplay disp = (PvDisplay) getDisplay();
		if (disp == null) {
			PsDebug.warning("missing display");
			return;
		}

		int size = m_LICSize.getValue();

		// -1- make texture coords
		double [] back = makeElementTextureCoords(m_geom, size);
		// back[0] is the world-to-pixel scale, which is 0 when the geometry has no elements.
		if (back[0] < 1e-10) {
			return;
		}
		int width = (int) back[1];
		int height = (int) back[2];
		// An all-zero pixel array under the default ARGB colour model gives a fully transparent
		// image of the packed size.
		int [] pix = new int [width*height];
		PgTexture tex = new PgTexture();
		tex.setImage(PsConfig.getFrame().createImage(new MemoryImageSource(width,height,pix,0,width)));
		m_geom.setTexture(tex);
		m_geom.showElementTexture(true);
		m_geom.update(m_geom);
		disp.burn();
		disp.repaint();

	}


	/**
	 * Compacts a collection of texture coordinates, which correspond to
	 * periodic patches.
	 * 1. Get bounding box of the texture coords of each element,
	 * 2. Translate the element by the integer part of the midpoint of this box.
	 */
	public static void compactPeriodicTextures(PdVector[][] texture)  {
		if (texture == null) {
			PsDebug.warning("no texture");
			return;
		}
		PdVector min = new PdVector(2);
		PdVector max = new PdVector(2);
		for (int i = 0; i < texture.length; i++) {
			PdVector[] tex = texture[i];
			// Reset the box for each element so its first coordinate always replaces the bounds.
			max.setConstant(Double.NEGATIVE_INFINITY);
			min.setConstant(Double.POSITIVE_INFINITY);
			for (int k = 0; k < tex.length; k++) {
				max.m_data[0] = Math.max(max.m_data[0],tex[k].m_data[0]);
				max.m_data[1] = Math.max(max.m_data[1],tex[k].m_data[1]);
				min.m_data[0] = Math.min(min.m_data[0],tex[k].m_data[0]);
				min.m_data[1] = Math.min(min.m_data[1],tex[k].m_data[1]);
			}
			// max is reused to hold the box midpoint rounded down. For example, u in [2.2, 3.0]
			// has midpoint 2.6, so the element shifts by 2 to [0.2, 1.0].
			max.add(min);
			max.multScalar(0.5);
			max.m_data[0] = Math.floor(max.m_data[0]);
			max.m_data[1] = Math.floor(max.m_data[1]);
			for (int j = 0; j < tex.length; j++) {
					tex[j].sub(max);
			}
		}

		
	}


	/**
	 * Determine for a given triangle texture coordinates for arbitrary
	 * coordinates. The triangle should be
	 * isoceles, with the longest edge on the bottom. Texturing is determined
	 * such that a linear texture mapping results in piecewise linear mapping
	 * on the three edges of the triangle.
	 *@param maxwidth maximum texturing size in pixel
	 *@return double scale factor, width and height
	 */
	public static double[] makeElementTextureCoords(PgElementSet geom, int maxwidth) {
		
		geom.setDimOfTextures(2);
		geom.assureElementTextures();
		
		int numElem = geom.getNumElements();
		
		// With no elements the scale is 0, which burn treats as nothing to do.
		if (numElem == 0) {
			return new double [] {0,0,0};
			}
		
		// Für jedes Dreieckselement werden die drei Kanten im ebenen Koordinatensystem gelegt.
		// Dazu wird xv auf <0,maxval> und yv auf <0,+> abgetragen.
		// Überdeckt nun eine Kante x-Werte aus (0,maxval), so liegt der 2D-Punkt innerhalb des Dreiecks, der dem 3D-Punkt entspricht.
		// Maxind gibt an, welches die längste Kante des Dreiecks ist.
		// Die anderen beiden Kanten stehen in alpha bzw. beta als Winkel bezgl. der längsten Kante.
		// Diese Info wird für das Anlegen der Dreiecke benutzt.
		double globmaxval=0;      // größte Kantenlänge
		double globmaxyv=0;
		PiVector maxind= new PiVector(numElem);
		PdVector maxval= new PdVector(numElem);
		PdVector xv    = new PdVector(numElem);
		PdVector yv    = new PdVector(numElem);
		PdVector alpha = new PdVector(numElem);
		PdVector beta  = new PdVector(numElem);
		PdVector area  = new PdVector(numElem);
		

		PdBaryDir edge = new PdBaryDir(3);
		PdBaryDir v = new PdBaryDir(3);

		// -1- compute node elements and get sizes
		// length of longest triangle side is maxval[],
		// distance of opposite vertex from the longest side is yv[],
		// length of edge connected to opposite vertex is xv[], place tangentially on the longest line
		for (int i = 0; i < numElem; i++) {
			// For each k, the barycentric direction (0,1,-1) rotated by k is the edge opposite
			// vertex k. maxind therefore stores the vertex opposite the longest edge, and on equal
			// lengths the strict comparison keeps the first k.
			maxind.m_data[i] = 0;
			maxval.m_data[i] = 0;
			for (int k = 0; k < 3; k++) {
				edge.m_data[k] = 0;
				edge.m_data[(k+1)%3] = 1;
				edge.m_data[(k+2)%3] = -1;
				double val = PwBary.norm(geom, i, edge, k==0);
				// get index of simplex side with larest edges at i
				if (val > maxval.m_data[i]) { 
					maxind.m_data[i] = k;            
					maxval.m_data[i] = val;          
				}  
				if (val > globmaxval) { 
					globmaxval = val;    
				}
			}
			// Rebuild the longest edge, from vertex k+2 to k+1, and the vector from vertex k+2 to
			// the apex k. xv is the apex offset along that base, measured from vertex k+2.
			int k = maxind.m_data[i];
			edge.m_data[k]=0;
			edge.m_data[(k+1)%3]=1;
			edge.m_data[(k+2)%3]=-1;
			v.m_data[k]=1;
			v.m_data[(k+1)%3]=0;
			v.m_data[(k+2)%3]=-1;
			xv.m_data[i] = PwBary.scalar(geom, i, edge, v, false)/maxval.m_data[i];

			// The squared height is |v|² minus xv². Rounding can push it slightly below zero, so
			// it is clamped before the square root.
			double h = PwBary.norm(geom, i, v, false);
			h *= h;
			h -= xv.m_data[i]*xv.m_data[i];
			if (h < 0) h=0;

			yv.m_data[i] = Math.sqrt( h  );
			
			if (yv.m_data[i] > globmaxyv)   { globmaxyv = yv.m_data[i]; }
			// alpha is the base angle at vertex k+2 and beta the base angle at vertex k+1. A zero
			// horizontal offset means a right angle.
			if (xv.m_data[i] < 1.0E-10)     { alpha.setEntry(i, 0.5*Math.PI); }
			else                            { alpha.setEntry(i, Math.atan(yv.m_data[i]/xv.m_data[i])); }
			double xv2=maxval.m_data[i]-xv.m_data[i];
			if (xv2 < 1.0E-10)              { beta.setEntry(i, 0.5*Math.PI); }
			else                            { beta.setEntry(i, Math.atan(yv.m_data[i]/xv2)); }
		}
		// Scale so that the longest edge of the whole mesh spans maxwidth pixels. For example,
		// maxwidth 40 and a longest edge of 2.0 give 20 pixels per world unit.
		double world2pixel = (double)maxwidth/globmaxval;

		for (int i = 0; i < numElem; i++) {
			// Round up to whole pixels. area is the pixel triangle, base times height over two,
			// and is used below to measure the wasted space of a placement.
			maxval.m_data[i] = Math.ceil(maxval.m_data[i] * world2pixel);	//länge der jeweils längsten Kante, auf pixel umgerechnet
			xv.m_data[i]     = Math.ceil(xv.m_data[i] * world2pixel);		// x-Wert für den Punkt des Dreiecks entsprechend der weiteren Kante
			yv.m_data[i]     = Math.ceil(yv.m_data[i] * world2pixel);		// maximale Höhe des Dreiecks, immer von der längsten Kante aus gemessen
			area.m_data[i]   = maxval.m_data[i] * yv.m_data[i]/2.0;			// Fläche des Dreiecks, auf pixel umgerechnet
		}
		
		// sort elements by height ...
		int[] rehash= new int[numElem];
		// newRow takes the first pending element in rehash order as the row height, so rehash must
		// list taller elements before shorter ones.
		PuMath.heapsort(numElem, yv.m_data, rehash);
		int h = numElem/2;
		for (int i=0; i<h; i++) {
			int temp        = rehash[i];
			rehash[i]       = rehash[numElem-1-i];
			rehash[numElem-1-i] = temp;
		}
		
		int height = 0;
		int width  = 0;
		PiVector[][] pixCoords = new PiVector[numElem][3];
		
		int hgap = 12;

		// elements which still have to be placed
		boolean[] pending=new boolean[numElem];
		int numpending=numElem;
		for (int i=0; i<numElem; i++) {
			// Elements with zero height or zero base are not packed. All three of their pixel
			// corners collapse to (0,0).
			if (yv.m_data[rehash[i]]<1.0E-10 || maxval.m_data[rehash[i]]<1.0E-10)	{
				// this situation may occur in case of degenerate triangle cuts ...
				numpending--;
				pending[rehash[i]]=false;
				pixCoords[rehash[i]][0] = new PiVector(0,0);
				pixCoords[rehash[i]][1] = new PiVector(0,0);
				pixCoords[rehash[i]][2] = new PiVector(0,0);
			}
			else pending[rehash[i]]=true;
		}

		
		// Heuristics for choice of rowwidth
		
		// --- estimate total number of pixel
		double rowWidth = 0;
		// The starting guess puts every element in one row, counting each at two thirds of its
		// base because neighbouring triangles interlock.
		for (int i = 0; i < numElem; i++) {
			rowWidth += maxval.m_data[i] * 2./3.;
		}
		
		double jump = rowWidth/2.0;
		double estimHeight = yv.m_data[rehash[0]];
		if(estimHeight > 1.0E-10) {	// prevents an endless loop
			// Bisection on the row width until it lies between 2/3 and 3/2 of the estimated total
			// height, which keeps the atlas roughly square. The step halves on each pass.
			while (rowWidth > 1.5*estimHeight || rowWidth < estimHeight*2./3.) {
				if (rowWidth > 1.5*estimHeight)	 rowWidth -= jump;
				else			   	 rowWidth += jump;
				jump /= 2.0;
				// Simulate filling rows. Each time the running width overflows, the height of the
				// element that opens the new row is added.
				estimHeight=0;
				double tempWidth = 0;
				for (int i = 0; i < numElem; i++) {
					tempWidth += maxval.m_data[rehash[i]] * 2./3.;;
					if (tempWidth > rowWidth) {
						estimHeight += yv.m_data[rehash[i]];
						tempWidth = 0;
					}
				}
			}
		}
		
		// Each row begins half a vertical gap below the previous one.
		int rowYBegin=0+VGAP/2;
		int rowUpperX=0;
		int rowLowerX=0;
		int rowHeight=newRow(pending, yv, rehash, VGAP);
		height += rowHeight;
		double rowAngle;
		int k;
		int MAX_SEARCH=100;	// in the worst case, this algorithm is O(n^2),
							// should be re-implemented, however it is rarely executed
							// and numerically costs not that much ...
		while (numpending > 0) {
			// A new row starts once either frontier passes the chosen row width. The widest row
			// sets the image width.
			if (rowUpperX > rowWidth || rowLowerX > rowWidth) {
				if (rowUpperX > width) width = rowUpperX;
				if (rowLowerX > width) width = rowLowerX;
				rowYBegin=height+VGAP/2;
				rowUpperX=0;
				rowLowerX=0;
				rowHeight=newRow(pending, yv, rehash, VGAP);
				height += rowHeight;

			}
			else {
				int rowH=rowHeight-VGAP;
				// If the upper frontier is ahead, the next triangle sits with its base on the row
				// bottom and its apex up. Otherwise its base lies on the row top and the apex
				// points down, so the triangles alternate.
				if (rowUpperX>rowLowerX) {
					// Slope of the slanted gap between the upper and lower frontier, compared
					// below with the triangle's base angles.
					rowAngle=Math.atan((double)rowH/((double)(rowUpperX-rowLowerX)));
					
					double minAreaLoss=Double.MAX_VALUE;
					int minElem=-1;
					boolean minReflected=false;
					
					int count=0;
					// Only the first MAX_SEARCH+1 pending elements in rehash order are scored,
					// which bounds the cost per placement.
					for(int i=0; i<numElem && count<=MAX_SEARCH; i++) {
						
						int e=rehash[i];
						if (!pending[e]) continue;
						else count++;
						double areaLoss;
						int extr;
						// areaLoss is the strip area the placement consumes minus the triangle
						// area. Both the plain and the mirrored orientation are scored. The lowest
						// loss wins, and on ties the earlier candidate is kept.
						if (beta.m_data[e]<rowAngle) {
							extr=(int)(rowLowerX+hgap+maxval.m_data[e]-(xv.m_data[e]*(rowH)/yv.m_data[e]));
							if (extr<=rowUpperX) {
								areaLoss=rowH*(hgap+maxval.m_data[e])/2.0-area.m_data[e];
							}
							else areaLoss=rowH*((hgap+maxval.m_data[e]-(extr)+(rowUpperX)-1.0)/2.0+(extr-(rowUpperX))+1.0)-area.m_data[e];
						}
						else areaLoss=rowH*(hgap+((rowUpperX-rowLowerX)*yv.m_data[e])/rowH+xv.m_data[e])/2.0-area.m_data[e];
							
						if (areaLoss<minAreaLoss) {
							minAreaLoss=areaLoss;
							minElem=e;
							minReflected=false;
						}
						
						if (alpha.m_data[e]<rowAngle) {
							extr=(int)(rowLowerX+hgap+xv.m_data[e]*(rowH)/yv.m_data[e]);
							if (extr<=rowUpperX) {
								areaLoss=rowH*(hgap+maxval.m_data[e])/2.0-area.m_data[e];
							}
							else areaLoss=rowH*((hgap+maxval.m_data[e]-(extr)+(rowUpperX)-1.0)/2.0+(extr-(rowUpperX))+1.0)-area.m_data[e];
						}
						else areaLoss=rowH*(hgap+((rowUpperX-rowLowerX)*yv.m_data[e])/rowH+maxval.m_data[e]-xv.m_data[e])/2.0-area.m_data[e];
						if (areaLoss<minAreaLoss) {
							minAreaLoss=areaLoss;
							minElem=e;
							minReflected=true;
						}
					}
					int left, right;
					if (minElem == -1) throw new IllegalStateException("OUCH!!!");
					k=maxind.m_data[minElem];
					// A mirrored triangle swaps which base vertex is left and which is right.
					// xvVal is then the apex offset measured from the other end of the base.
					if (minReflected) {
						left=2;
						right=1;
					}
					else {
						left=1;
						right=2;
					}
					double xvVal;
					if (minReflected) { xvVal=maxval.m_data[minElem]-xv.m_data[minElem]; }
					else xvVal=xv.m_data[minElem];
					
					// If the triangle's flank is steeper than the gap, the base starts right at
					// the lower frontier. Otherwise it is shifted right so its slanted side clears
					// the previous triangle.
					if (beta.m_data[minElem]<rowAngle&&!minReflected || alpha.m_data[minElem]<rowAngle&&minReflected)  {
						pixCoords[minElem][(k+left)%3]  = new PiVector(rowLowerX+(hgap/2), rowH+rowYBegin);
						pixCoords[minElem][(k+right)%3] = new PiVector(rowLowerX+(hgap/2)+(int)maxval.m_data[minElem], rowH+rowYBegin);
						pixCoords[minElem][k]           = new PiVector(rowLowerX+(hgap/2)+(int)(maxval.m_data[minElem]-xvVal), rowH+rowYBegin-(int)yv.m_data[minElem]);
					}
					else 
					{

						pixCoords[minElem][(k+left)%3]  = new PiVector((int)(rowLowerX+(hgap/2) +(rowUpperX-rowLowerX)*yv.m_data[minElem]/rowH + xvVal-maxval.m_data[minElem]), rowH+rowYBegin);
						pixCoords[minElem][(k+right)%3] = new PiVector((int)(rowLowerX+(hgap/2) +(rowUpperX-rowLowerX)*yv.m_data[minElem]/rowH+xvVal), rowH+rowYBegin);
						pixCoords[minElem][k]           = new PiVector((int)(rowLowerX+(hgap/2) +(rowUpperX-rowLowerX)*yv.m_data[minElem]/rowH), rowH+rowYBegin-(int)yv.m_data[minElem]);
					} 
					// Advance both frontiers past the placed triangle, each with half a gap. The
					// upper frontier never moves backwards.
					rowUpperX=(int)Math.max(rowUpperX+hgap/2,pixCoords[minElem][(k+right)%3].m_data[0]-(xvVal*rowH/yv.m_data[minElem])+hgap/2);
					rowLowerX=pixCoords[minElem][(k+right)%3].m_data[0]+hgap/2;
					
					pending[minElem]=false;
					numpending--;

				}
				else {
					// Equal frontiers leave a vertical gap, so the angle is π/2.
					if (rowLowerX==rowUpperX) rowAngle=Math.PI/2.0;
					else rowAngle=Math.atan(((double)rowH)/((double)(rowLowerX-rowUpperX)));
					double minAreaLoss=Double.MAX_VALUE;
					int minElem=-1;
					boolean minReflected=false;
					int count=0;
					for(int i=0; i<numElem && count<=MAX_SEARCH; i++) {
						int e=rehash[i];
						if (!pending[e]) continue;
						else count++;
						double areaLoss;
						int extr;
						
						if (alpha.m_data[e]<rowAngle) {
							extr=(int)(rowUpperX+hgap+maxval.m_data[e]-((maxval.m_data[e]-xv.m_data[e])*rowH/yv.m_data[e]));
							if (extr<=rowLowerX) areaLoss=rowH*(hgap+maxval.m_data[e])/2.0-area.m_data[e];
							else areaLoss=rowH*((hgap+maxval.m_data[e]-(extr)+(rowLowerX)-1.0)/2.0+(extr-(rowLowerX))+1.0)-area.m_data[e];
						}
						else areaLoss=rowH*(hgap+(rowLowerX-rowUpperX)*yv.m_data[e]/rowH+maxval.m_data[e]-xv.m_data[e])/2.0-area.m_data[e];
						if (areaLoss<minAreaLoss) {
							minAreaLoss=areaLoss;
							minElem=e;
							minReflected=false;
						}
						if (beta.m_data[e]<rowAngle) {
							extr=(int)(rowLowerX+hgap+maxval.m_data[e]-(xv.m_data[e]*rowH/yv.m_data[e]));
							if (extr<=rowUpperX) areaLoss=rowH*(hgap+maxval.m_data[e])/2.0-area.m_data[e];
							else areaLoss=rowH*((hgap+maxval.m_data[e]-(extr)+(rowUpperX)-1.0)/2.0+(extr-(rowUpperX))+1.0)-area.m_data[e];
						}
						else areaLoss=rowH*(hgap+((rowUpperX-rowLowerX)*yv.m_data[e])/rowH+xv.m_data[e])/2.0-area.m_data[e];
						if (areaLoss<minAreaLoss) {
							minAreaLoss=areaLoss;
							minElem=e;
							minReflected=true;
						}
					}
					int left, right;
					if (minElem == -1) {
						throw new IllegalStateException("OUCH (2)!!!");
					}
					k=maxind.m_data[minElem];
					if (minReflected) {
						left=2;
						right=1;
					}
					else {
						left=1;
						right=2;
					}
					double xvVal;
					if (minReflected) { xvVal=maxval.m_data[minElem]-xv.m_data[minElem]; }
					else xvVal=xv.m_data[minElem];
					if ((alpha.m_data[minElem]<rowAngle&&!minReflected) || (beta.m_data[minElem]<rowAngle&&minReflected))  {
						pixCoords[minElem][(k+right)%3]  = new PiVector(rowUpperX+(hgap/2), rowYBegin);
						pixCoords[minElem][(k+left)%3] = new PiVector(rowUpperX+(hgap/2)+(int)maxval.m_data[minElem], rowYBegin);
						pixCoords[minElem][k]           = new PiVector(rowUpperX+(hgap/2)+(int)(xvVal), rowYBegin+(int)yv.m_data[minElem]);
					}
					else 
					{
						pixCoords[minElem][(k+right)%3]  = new PiVector((int)(rowUpperX+(hgap/2) +(rowLowerX-rowUpperX)*yv.m_data[minElem]/rowH - xvVal), rowYBegin);
						pixCoords[minElem][(k+left)%3] = new PiVector((int)(rowUpperX+(hgap/2) +(rowLowerX-rowUpperX)*yv.m_data[minElem]/rowH - xvVal+maxval.m_data[minElem]), rowYBegin);
						pixCoords[minElem][k]           = new PiVector((int)(rowUpperX+(hgap/2) +(rowLowerX-rowUpperX)*yv.m_data[minElem]/rowH), rowYBegin+(int)yv.m_data[minElem]);
					}
					rowUpperX=pixCoords[minElem][(k+left)%3].m_data[0]+hgap/2;
					rowLowerX=(int)Math.max(rowLowerX+hgap/2,pixCoords[minElem][(k+left)%3].m_data[0]-(maxval.m_data[minElem]-xvVal)*rowH/yv.m_data[minElem]+hgap/2);
					pending[minElem]=false;
					numpending--;
				}
			}
		}
		// the last row also contributes to the width
		if (rowUpperX > width) width = rowUpperX;
		if (rowLowerX > width) width = rowLowerX;
		
		// Normalise pixels to [0,1]. v is flipped because image rows grow downward while texture v
		// grows upward.
		double yPixelToNormFac = 1.0/height;
		double xPixelToNormFac = 1.0/width;

		// Every element gets exactly three coordinates, so the geometry must be a triangulation.
		PdVector[][] texCoords  = new PdVector[numElem][3];

		for (int i = 0; i < numElem; i++) {
			for (int j=0;j<3;j++) {

				texCoords[i][j] = new PdVector(
									pixCoords[i][j].m_data[0] * xPixelToNormFac,
									(1.0-pixCoords[i][j].m_data[1] * yPixelToNormFac)); 
				
				
				}
		}
		
		geom.setElementTextures(texCoords);
		
		double [] ret = new double[3];
		ret[0] = world2pixel;
		ret[1] = width;
		ret[2] = height;
		return ret;
	} // end makeElementTextureCoords


	/**
	 * auxiliary function for makeElementTextureCoords:
	 * determines height of a row (length in pixel)
	 */
	private static int newRow(boolean[] marked, PdVector yv, int[] rehash, int vgap) {
		double maxHeight=0;
		int i=0;
		while (marked[rehash[i]]==false) i++;
		maxHeight=yv.m_data[rehash[i]];
		int newRowHeight=(int)maxHeight+vgap;
		return newRowHeight;
	}

}
