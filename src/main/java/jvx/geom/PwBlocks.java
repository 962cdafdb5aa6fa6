/*
 * Turns a surface into a block model: each vertex is snapped to the nearest node of a regular grid
 * spanning the bounding box, and a cube is built around every node the surface touches.
 * setGeometry allocates the per-direction discretization (10 by default), the setDiscr methods
 * change it, reset derives grid origin and cell size from the current bounds, and blocks then does
 * the work, so the calls must come in that order. blocks first splits triangle edges until every
 * edge spans at most one grid step per direction, keeping the neighbour table consistent. It then
 * snaps vertices and passes their integer coordinates to makeCubes, which replaces the mesh with
 * coloured, textured cube faces.
 */
package jvx.geom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Random;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.geom.PuCleanMesh;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.velroLin.PsImage;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwBlocks extends PjWorkshop {
	
	/**
	 * Five block colours; a colour's index also selects the matching 0.2-wide column of the block
	 * texture in makeCubes.
	 */
	public final static Color[] COLOR_TABLE = {new Color(29,36,47),
			   new Color(56,107,184),
			   new Color(195,61,62),
			   new Color(250,249,245),
			   new Color(250,215,75)};
	/**
	 * Texture y-range per face side, indexed by LEFT..TOP in makeCubes: the four side faces share
	 * 0.3 to 0.7, bottom uses 0.0 to 0.3 and top 0.7 to 1.0.
	 */
	private final static double[][] Y_COORDS
	= {{0.7,0.3},{0.7,0.3},{0.7,0.3},
	   {0.7,0.3},{0.3,0.0},{1,0.7}};
	
	/**
	 * Relative image path, appended to the install base, or to the code base when that is empty.
	 */
	public static String m_defBlocks = "images/jvTextureBlocks.jpg";
	
	/**
	 * Edge length of one grid cell per direction, set by reset as bounding-box extent divided by
	 * the discretization.
	 */
	private PdVector m_cubeSize;
	/**
	 * Lower corner of the bounding box; grid node 0 in each direction sits here.
	 */
	private PdVector m_min;
	private int m_dim;
	/**
	 * Grid steps per direction; node indices run from 0 to m_discr[i], so per-node arrays have
	 * m_discr[i]+1 entries.
	 */
	private int[] m_discr;
	private Random m_random;
	
	
	public PwBlocks() {
		
        super(PsConfig.getMessage(51064));
        // init runs from here only for this exact class, not for subclasses.
        if(getClass() == PwBlocks.class)
        		init();
	}
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_random = new Random();
		m_dim = m_geom.getDimOfVertices();
		// m_discr is allocated here, so the setDiscr methods must not be called before
		// setGeometry.
		m_discr = new int[m_dim];
		for (int i=0;i<m_dim;i++) m_discr[i] = 10;
	}
	/**
	 * @param discr   Desired grid discretization.
	 */
	public void setDiscr(int discr) {
		// A value below 1 is rejected with a warning and leaves every direction unchanged.
		if (discr < 1) {
			PsDebug.warning("discretization out of range = " + discr);
			return;
		}
		for (int i=0;i<m_dim;i++) m_discr[i] = discr;
	}
	/**
	 * @param dim   Coordinate direction to set discretization.
	 * @param discr   Desired grid discretization.
	 */
	public void setDiscr(int dim, int discr) {
		if (dim >= m_dim || discr < 1) {
			PsDebug.warning("parameter out of range");
			return;
		}
		m_discr[dim] = discr;
	}
	/**
	 * Define blocks according to geometry.
	 */
	public void reset() {
		PdVector[] bndBox = m_geom.getBounds();
		m_min = bndBox[0];
		m_cubeSize = new PdVector(m_dim);
		// Example: x from -1 to 3 with discretization 10 gives cells 0.4 wide and nodes at -1,
		// -0.6, ..., 3.
		for (int i=0;i<m_dim;i++)
			m_cubeSize.m_data[i] = (bndBox[1].m_data[i]-m_min.m_data[i])/m_discr[i];
	}
			
	/**
	 * make blocked geometry out of geometry
	 * @return returns the int coordinates of the blocks: 
	 * int[i][0],int[i][1],int[i][2] are the i-th block coordinates
	 */
	public int[][] blocks() {
		// The splitting below works on triangles only, so other element types are triangulated in
		// place first.
		PgElementSet geom = (PgElementSet)m_geom;
		
		// cut all triangles, s.t. it does not touch more than
		// two blocks
		if (geom.getDimOfElements() != 3)
			// triangulate geometry
			geom.triangulate(geom);
				
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		Vector oldVertex = new Vector();
		Vector intCoordinates = new Vector();
		// The mesh is copied into growable vectors because splitting appends vertices and
		// elements; intCoordinates stays parallel to oldVertex.
		for (int i=0;i<nov;i++) {
			oldVertex.addElement(m_geom.getVertex(i));
			intCoordinates.addElement(getIntCoordinates(geom.getVertex(i)));
		}
		// copies of geometry-data
		Vector element = new Vector();
		Vector neighbour = new Vector();
		for (int i=0;i<noe;i++) {
			element.addElement(geom.getElement(i));
			neighbour.addElement(geom.getNeighbour(i));
		}
		// nv and nEl hold the index the next appended vertex and element will get.
		int nn=0,nv,neighInd,nEl,localInd=-1;
		boolean tooLong,newCut,oriented=false;
		nv = oldVertex.size();
		nEl = noe;
		// element.size() grows inside the loop, so appended pieces are checked too; a cut element
		// is examined again (nn is not advanced) until none of its edges is too long.
		while(nn<element.size()) {
			newCut = false;
			PiVector el =(PiVector)element.elementAt(nn);
			for (int i=0;i<3;i++) {
				tooLong = false;
				// Edge i is the one opposite vertex i; it is too long when its end nodes differ by
				// more than one grid step in any direction, e.g. indices 3 and 5.
				for (int j=0;j<m_dim;j++){
					if(1<Math.abs(((int[])intCoordinates.elementAt(el.m_data[(i+1)%3]))[j]-
							((int[])intCoordinates.elementAt(el.m_data[(i+2)%3]))[j])) {
						tooLong = true;
						break;
					}
				}
				// With a,b,c the vertices from position i, edge bc is split at its midpoint m: el
				// becomes (m,a,b) and newEl becomes (m,c,a), both keeping the original
				// orientation. Neighbour slot k holds the element across the edge opposite vertex
				// k, or -1 on the boundary.
				if (tooLong) {
					PiVector neigh =(PiVector)neighbour.elementAt(nn);
					// make new vertex
					oldVertex.addElement(PdVector.blendNew(0.5,(PdVector)oldVertex.elementAt(el.m_data[(i+1)%3]),
							0.5,(PdVector)oldVertex.elementAt(el.m_data[(i+2)%3])));
					// The midpoint's grid index is rounded from its real position like any other
					// vertex.
					intCoordinates.addElement(getIntCoordinates((PdVector)oldVertex.elementAt(nv)));
					// get index of neighbour elm
					neighInd =  neigh.m_data[i];
					// change old elm
					//  new elm
					PiVector newEl = (PiVector)el.clone();
					PiVector newNeigh = (PiVector)neigh.clone();
					for (int j=0;j<3;j++){
						newEl.m_data[j] = el.m_data[(i+1+j)%3];
						newNeigh.m_data[j] = neigh.m_data[(i+1+j)%3];
					}
					//old element
					//set the vertex indices
					for (int j=0;j<2;j++){
						// el's neighbours become (across ab, across bm, newEl), where nEl is the
						// index newEl is about to get.
						neigh.m_data[j] = newNeigh.m_data[j+1];
						el.m_data[j+1] = newEl.m_data[(j+2)%3];
					}
					//set the new neighbour index
					neigh.m_data[2] = nEl;
					// new element			
					newEl.m_data[0] = nv;
					// old element
					el.m_data[0] = nv;
					// set the triangle neighbour of the moved triangle
					// that is unchanged
					newNeigh.m_data[1] = nn;
					// The element across edge ca now borders newEl instead of el, so its back
					// reference is redirected from nn to nEl.
					if (newNeigh.m_data[0] != -1) {
						PiVector nnn = (PiVector)neighbour.elementAt(newNeigh.m_data[0]);
						for (int j=0; j<3;j++){
							if (nnn.m_data[j] == nn)
								nnn.m_data[j] = nEl;
						}
					}
					element.addElement(newEl);
					neighbour.addElement(newNeigh);
					// change neighbour elm
					if (neighInd != -1) {
						// When the split edge is interior, the element across it is split at m as
						// well, so both sides share the new vertex.
						PiVector nneigh = (PiVector)neighbour.elementAt(neighInd);
						PiVector nel = (PiVector)element.elementAt(neighInd);
						for(int j=0;j<3;j++){
							// Finds the slot pointing back to nn across edge bc; oriented records
							// in which order b and c appear there, which decides how the
							// neighbour's pieces are rotated.
							if (nneigh.m_data[j]==nn &&
								((nel.m_data[(j+1)%3] == el.m_data[2] &&	
								  nel.m_data[(j+2)%3] == newEl.m_data[1]) ||
								 (nel.m_data[(j+1)%3] == newEl.m_data[1] &&	
								  nel.m_data[(j+2)%3] == el.m_data[2]) )) {
								localInd = j;
								if(nel.m_data[(j+1)%3] == el.m_data[2] &&
										  nel.m_data[(j+2)%3] == newEl.m_data[1]) {
										oriented = false;
								}
								else oriented = true;
								break;
							}
						}
						// get new elements and neighbours
						PiVector newNEl = (PiVector)nel.clone();
						PiVector newNNeigh = (PiVector)nneigh.clone();
						if (oriented) {
							for (int j=0;j<3;j++){
								newNEl.m_data[j] = nel.m_data[(localInd+2+j)%3];
								newNNeigh.m_data[j] = nneigh.m_data[(localInd+2+j)%3];
							}
							//old element
							//set the vertex indices
							for (int j=0;j<2;j++){
								// The neighbour's two halves are linked to each other and to el
								// and newEl; its new half gets index nEl+1, one past newEl.
								nneigh.m_data[(j+2)%3] = newNNeigh.m_data[j+1];
								nel.m_data[j+1] = newNEl.m_data[j];
							}
							//set the new neighbour indices
							nneigh.m_data[1] = nEl+1;						
							newNNeigh.m_data[2] = neighInd;
							newNNeigh.m_data[1] = nEl;
						}
						else {
							for (int j=0;j<3;j++){
								newNEl.m_data[j] = nel.m_data[(localInd+1+j)%3];
								newNNeigh.m_data[j] = nneigh.m_data[(localInd+1+j)%3];
							}
							//old element
							//set the vertex indices
							for (int j=0;j<2;j++){
								nneigh.m_data[j] = newNNeigh.m_data[j+1];
								nel.m_data[j+1] = newNEl.m_data[(j+2)%3];
							}
							//set the new neighbour indices
							nneigh.m_data[2] = nEl+1;						
							newNNeigh.m_data[1] = neighInd;
							newNNeigh.m_data[2] = nEl;
						}
						// The outer element that bordered the moved half of the neighbour is
						// redirected from neighInd to nEl+1.
						if (newNNeigh.m_data[0] != -1) {
							PiVector nnn = (PiVector)neighbour.elementAt(newNNeigh.m_data[0]);
							for (int j=0; j<3;j++){
								if (nnn.m_data[j] == neighInd)
									nnn.m_data[j] = nEl+1;
							}
						}
						// changed element of nn
						nel.m_data[0] = nv;
						// new element			
						newNEl.m_data[0] = nv;
						element.addElement(newNEl);
						neighbour.addElement(newNNeigh);
						// newNEl sits at nEl+1, so after this increment newEl's neighbour across
						// mc points to it; on a boundary that slot keeps -1.
						nEl++;
						newNeigh.m_data[2] = nEl;
					}
					// Accounts for newEl; nv then advances past the midpoint vertex.
					nEl++;
					newCut = true;
					nv++;
				}
			}
			if (!newCut) nn++;
		}
		
		// Each vertex is moved onto its grid node, so the returned integer coordinates match the
		// stored positions.
		nov = intCoordinates.size();
		geom.setNumVertices(nov);
		for (int i=0;i<nov;i++) 
			m_geom.setVertex(i,getVertexFromInt((int[])intCoordinates.elementAt(i)));
		
		// copy element and neighbour data 		
		noe = element.size();
		geom.setNumElements(noe);
		PiVector[] elem = new PiVector[noe];
		PiVector[] neighbours = new PiVector[noe];
		for (int i=0;i<noe;i++){
			elem[i] = (PiVector)element.elementAt(i);		
			neighbours[i] = (PiVector)neighbour.elementAt(i);
		}
		geom.setElements(elem);
		geom.setNeighbours(neighbours);
		int[][] ic = new int[nov][];
		for (int i=0;i<nov;i++) ic[i] = (int[])intCoordinates.elementAt(i);
		// For 3D vertices makeCubes replaces the mesh, after which the returned array no longer
		// indexes geom's vertices.
		makeCubes(ic);
		return ic;
	}
	
	/**
	 * make cubes out of triangles to be colored properly
	 */
	private void makeCubes(int ic[][]) {
		// Cube and colour arrays are three-dimensional, so for other dimensions the snapped
		// triangle mesh stays in place.
		if (m_dim !=3) {
			PsDebug.warning("dimension of vertices must be 3, m_dim = "+m_dim);
			return;
		}
		final int LEFT = 0;
		final int RIGHT = 1;
		final int FRONT = 2;
		final int BACK = 3;
		final int BOTTOM = 4;
		final int TOP = 5;
		
		boolean[][][] usedBlocks = getUsedBlocks(ic);
		Vector newVertex = new Vector();
		Vector newElement = new Vector();
		Vector elementBelongsToBlock = new Vector();
		// -1 marks a node without a block or not yet coloured; it is also randomColor's value for
		// no neighbour.
		int [][][] blockColor = new int[m_discr[0]+1][m_discr[1]+1][m_discr[2]+1];
		for (int i=0;i<(m_discr[0]+1);i++) 
			for (int j=0;j<(m_discr[1]+1);j++) 
				for (int k=0;k<(m_discr[2]+1);k++) 
					blockColor[i][j][k] = -1;
		for (int i=0;i<=m_discr[0];i++) 
			for (int j=0;j<=m_discr[1];j++) 
				for (int k=0;k<=m_discr[2];k++) {
					if (usedBlocks[i][j][k]) {
						// Each used node gets its own 8 corners, half a cell around the node;
						// corner (ii,jj,kk) is stored at vi+4*ii+2*jj+kk, e.g. vi+5 is (+x,-y,+z).
						int vi = newVertex.size();
						// make vertices
						for (int ii=0;ii<2;ii++) 
							for (int jj=0;jj<2;jj++) 
								for (int kk=0;kk<2;kk++) 
									newVertex.addElement(new PdVector(
											  m_min.m_data[0]+m_cubeSize.m_data[0]*(i-0.5+ii),
											  m_min.m_data[1]+m_cubeSize.m_data[1]*(j-0.5+jj),
											  m_min.m_data[2]+m_cubeSize.m_data[2]*(k-0.5+kk)));
						// make elements
						if (i==0 || !usedBlocks[i-1][j][k]){
							// A face is emitted only toward the grid border or an unused
							// neighbour, so faces between two blocks are dropped; each face
							// records its block and side.
							newElement.addElement(new PiVector(vi+0,vi+1,vi+3,vi+2));
							elementBelongsToBlock.addElement(new PiVector(i,j,k,LEFT));
						}
						if (i==m_discr[0] || !usedBlocks[i+1][j][k]){
							newElement.addElement(new PiVector(vi+4,vi+6,vi+7,vi+5));
							elementBelongsToBlock.addElement(new PiVector(i,j,k,RIGHT));
						}
						if (j==0 || !usedBlocks[i][j-1][k]){
							newElement.addElement(new PiVector(vi+0,vi+4,vi+5,vi+1));
							elementBelongsToBlock.addElement(new PiVector(i,j,k,FRONT));
						}
						if (j==m_discr[1] || !usedBlocks[i][j+1][k]){
							newElement.addElement(new PiVector(vi+2,vi+3,vi+7,vi+6));
							elementBelongsToBlock.addElement(new PiVector(i,j,k,BACK));
						}
						if (k==0 || !usedBlocks[i][j][k-1]){
							newElement.addElement(new PiVector(vi+0,vi+2,vi+6,vi+4));
							elementBelongsToBlock.addElement(new PiVector(i,j,k,BOTTOM));
						}
						if (k==m_discr[2] || !usedBlocks[i][j][k+1]){
							newElement.addElement(new PiVector(vi+1,vi+5,vi+7,vi+3));
							elementBelongsToBlock.addElement(new PiVector(i,j,k,TOP));
						}
						// define color
						if (i==0) {
							// Colour is biased toward the already coloured neighbours at i-1 and
							// j-1 in the same layer, so neighbouring blocks often match.
							if (j==0) 
								blockColor[i][j][k] = randomColor(-1,-1);
							else 
								blockColor[i][j][k] = randomColor(blockColor[i][j-1][k],-1);
						}
						else {
							if (j==0) 
								blockColor[i][j][k] = randomColor(blockColor[i-1][j][k],-1);
							else {
								// An unused neighbour still holds -1, so only the other one is
								// passed.
								if (blockColor[i-1][j][k] == -1) 
									blockColor[i][j][k] = randomColor(blockColor[i][j-1][k],-1);
								else if (blockColor[i][j-1][k] == -1) 
									blockColor[i][j][k] = randomColor(blockColor[i-1][j][k],-1);
								else {
									// Even layers favour the x neighbour, odd layers the y
									// neighbour, as the first argument wins more often.
									if (k%2 == 0) 
										blockColor[i][j][k] = randomColor(blockColor[i-1][j][k],
												                               blockColor[i][j-1][k]);
									else
										blockColor[i][j][k] = randomColor(blockColor[i][j-1][k],
																						blockColor[i-1][j][k]);
								}
							}
						}
							
					}
				}
		PgElementSet geom = (PgElementSet) m_geom;
		int nov = newVertex.size();
		int noe = newElement.size();
		geom.setNumVertices(nov);
		for(int i = 0;i<nov;i++) geom.setVertex(i,(PdVector)newVertex.elementAt(i));
		geom.setNumElements(noe);
		// reset texture and colors
		geom.setDimOfElements(4);
		geom.assureElementColors();
		geom.assureElementTextures();
		PgTexture texture = new PgTexture();
		String baseDir = PsConfig.getInstBase();
		if (PuString.isEmpty(baseDir))
			baseDir = PsConfig.getCodeBase();
		texture.setImageName(baseDir+m_defBlocks);
		// Get the image into the memory
		Image img = PsImage.getImage(texture.getImageName());
		Component comp = PsConfig.getFrame();
		// A failed load only warns; img is still set and checked for null below.
		if (!PsImage.loadImage(comp, img))
			PsDebug.warning("failed loading image = " + texture.getImageName());

		texture.setImage(img);
		if (img == null)
			PsDebug.warning("loading default texture failed, use texture panel.");
		geom.setTexture(texture);
		for (int i=0;i<noe;i++) {
			geom.setElement(i,(PiVector)newElement.elementAt(i));
			int [] ebtb = ((PiVector)elementBelongsToBlock.elementAt(i)).m_data;
			// Every face belongs to a used block, and all used blocks were coloured above, so
			// colorInd lies in 0..4.
			int colorInd = blockColor[ebtb[0]][ebtb[1]][ebtb[2]];
			geom.setElementColor(i,COLOR_TABLE[colorInd]); 
			double[] y = Y_COORDS[ebtb[3]]; 
			// Example: colour 2 on a TOP face maps to x 0.4 to 0.6 and y 1.0 down to 0.7.
			double x = 0.2*colorInd;
			PdVector[] tex = {new PdVector(x,y[0]), 
					          new PdVector(x,y[1]),
					          new PdVector(x+0.2,y[1]),
					          new PdVector(x+0.2,y[0])};
			geom.setElementTexture(i,tex); 
		}
		geom.showElementTexture(true);
		geom.showElementColors(true);
		
		// Neighbours and normals are rebuilt for the new quad mesh.
		geom.makeNeighbour();
		if (geom.hasElementNormals())
			geom.makeElementNormals();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
		
		// Adjacent cubes each created their own copy of shared corners, so these exist as
		// coincident vertices before this call with tolerance 1e-10.
		PuCleanMesh.identifyVertices(geom, 1.0e-10);
		
	}
	/**
	 * Marks the grid nodes holding any triangle vertex, using the vertex grid indices produced by
	 * blocks.
	 */
	public boolean[][][] getUsedBlocks(int[][] intCoordinates) {
		boolean[][][] used = new boolean[m_discr[0]+1][m_discr[1]+1][m_discr[2]+1];
		PgElementSet geom = (PgElementSet)m_geom;
		int noe = geom.getNumElements();
		int[][] ic = new int[3][];
		int[] basis = new int [3];
		int[][] rel = new int[3][];
		boolean[][][] useCube = new boolean[2][2][2];
		
		
		for (int i=0;i<noe;i++) {
			PiVector el = geom.getElement(i);
			for (int j=0;j<3;j++) basis[j]=0;
			for (int j=0;j<3;j++) {
				ic[j] = intCoordinates[el.m_data[j]];
				rel[j] = new int[3];
				for (int k=0;k<3;k++) basis[k]+=ic[j][k];
			}
			for (int j=0;j<3;j++) {
				// Integer division truncates; with vertex indices non-negative and at most one
				// apart, basis is the smallest index and each offset is 0 or 1, e.g. 4,5,5 sums to
				// 14, giving basis 4 and offsets 0,1,1.
				basis[j] /= 3; 
				for (int k=0;k<3;k++) rel[k][j] = ic[k][j]-basis[j];
			}
			
			for (int j=0;j<2;j++) 
				for (int k=0;k<2;k++) 
					for (int m=0;m<2;m++) useCube[j][k][m] = false;
			for (int j=0;j<3;j++) useCube[rel[j][0]][rel[j][1]][rel[j][2]] = true;
			
			for (int j=0;j<2;j++) 
				for (int k=0;k<2;k++) 
					for (int m=0;m<2;m++) 
						if (useCube[j][k][m]) used[basis[0]+j][basis[1]+k][basis[2]+m] = true;
		}
		return used;
	}
	/**
	 * Rounds to the nearest grid node by counting half-cell steps, a point exactly halfway
	 * rounding down; cell size 1 and offset 1.6 stop at index 2 because 2.5 is not below 1.6.
	 */
	private int[] getIntCoordinates(PdVector vertex) {
		PdVector v = PdVector.subNew(vertex,m_min);
		int[] cubeIndex = new int[m_dim];
		for (int i=0;i<m_dim;i++)
			while (m_cubeSize.m_data[i]*(cubeIndex[i]+0.5) < v.m_data[i]) cubeIndex[i]++;
		return cubeIndex; 
	}
	/**
	 * Position of a grid node, the inverse of getIntCoordinates.
	 */
	private PdVector getVertexFromInt(int[] cubeIndex) {
		PdVector v = new PdVector(m_dim);
		for (int i=0;i<m_dim;i++)
			v.m_data[i] = m_min.m_data[i]+cubeIndex[i]*m_cubeSize.m_data[i];
		return v; 
	}
	
	/**
	 * gets the color-index of a element depending on the colors 
	 * of the two neighbours and random values.
	 * @param neighCol1	 first neighbour color
	 * @param neighCol2	 second neighbour color
	 */
	private int randomColor(int neighCol1, int neighCol2) {
		int noc = COLOR_TABLE.length;
		// Starts with a uniform index, then takes neighCol2 with chance about 1 in 20 and
		// neighCol1 with chance about 1 in 2, so the first neighbour overrides the second.
		int i = Math.abs(m_random.nextInt())%noc;
		if (neighCol2 != -1 && Math.abs(m_random.nextInt())%20 < 1) 
			i = neighCol2;
		if (neighCol1 != -1 && Math.abs(m_random.nextInt())%2 < 1) 
			i = neighCol1;
		return i;
	}
}
