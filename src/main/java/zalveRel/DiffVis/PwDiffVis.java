package zalveRel.DiffVis;

import zalveRel.Box.PjBox;
import zalveRel.Box.boxComparator;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.project.PgGeometry;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;
import jvx.util.PuAVLTree;

/** This plugin computes the difference between two geometries by comparing their deviations from parent geometry
 * using different methods.
 *
 */

public class PwDiffVis extends PjWorkshop {
	private static final long serialVersionUID = 1L;

	 /**
	  *  Reference geometry's vertices.
	  */
	protected PdVector[] m_vertexBackup;
		
	/**
	 * Color scale. The deviation is divided by this tolerance value
	 * before it is projected onto the colormap.
	 */
	protected PuDouble m_color = new PuDouble (" Tolerence Value ", this);
	
	/**
	 * Vector field used to store scalar or vector data on point set indices.
	 */
	protected PgVectorField  m_vf;
	
	/**
	 * init runs here only for this exact class; a subclass calls init itself once its own setup is
	 * done.
	 */
	public PwDiffVis() {
		super ("Variation Visualization");
		if (getClass() ==   PwDiffVis.class)	init();
	}
	
	public void init() {
		super.init();
		// The tolerance slider runs from 0 to 2 in steps of 0.005; the default is 1, but the
		// starting value is set to 0.033.
		m_color.setDefBounds(   0., 2., 0.005, 0.005);
		m_color.setDefValue (   1.               );
		m_color.init();
		m_color.setValue(0.033);
	}
	
	/** This method provides a reference to the base geometry.
	 * 
	 */
	public void setGeometry(PgGeometry geom ) { 
		super.setGeometry (geom);
		// Prefer the workshop's saved copy as the reference; otherwise take the reference from
		// geom's own vertices through P_Vector.clone. All difference methods measure m_geom
		// against this array.
		if (m_geomSave != null)
			m_vertexBackup = ((PgPointSet) m_geomSave).getVertices();	
		else
			m_vertexBackup = (PdVector[]) P_Vector.clone(((PgPointSet) geom).getVertices());
	}
	
	/** This method computes the time consuming deviation using euclidean distance and show in colormap rom 
	 *  using natural order between vertices/vertex normals of parent surface 
	 *  and vertices/vertex normals of child surface. Here, this works when the  topology 
	 *  of the input geometries is same.
	 */
	@SuppressWarnings("deprecation")
	public void computeDiffColor () {
		PdVector[] processedGeom = ((PgPointSet) m_geom).getVertices();
		int noVertproc = processedGeom.length;

		PdVector deviation = new PdVector(noVertproc);

		double colorThreshold = m_color.getValue();
		double locVar;
		int red;
		int green;

		for (int i = 0; i < noVertproc; i++) {
			// Pairs vertices by index, so m_vertexBackup must hold at least as many vertices as
			// m_geom, in the same order; a shorter backup throws ArrayIndexOutOfBoundsException.
			deviation.m_data[i] = m_geom.getVertex(i).dist(m_vertexBackup[i]);
		}
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

		// Dividing by the tolerance maps a deviation equal to the tolerance to 1, the point where
		// the ramp below turns fully red. The statistics above are printed first so they stay in
		// model units.
		deviation.multScalar(1./colorThreshold);

		for (int j = 0; j < noVertproc; j++) {
			red=0;
			green=0;
			locVar = deviation.m_data[j];
			// Green-to-red ramp on the scaled deviation: 0 to 0.5 raises red with green at 255,
			// 0.5 to 1 lowers green with red at 255, and above 1 is pure red. With tolerance
			// 0.033, a deviation of 0.0165 scales to 0.5 (yellow, 255/255), and 0.02475 scales to
			// 0.75, giving green = (int)(255*0.5) = 127.
			if (locVar <= 0.5) {
				red = ((int)(255*(2*locVar)));
				green = 255;
			} else if (locVar >1) {
				red =255;
				green=0;
			} else {
				red = 255;
				green = ((int)(255*(2-(2*locVar))));
			}
			Color col = new Color(red, green, 0);

			((PgPointSet) m_geom).setVertexColor(j, col);
		}

		((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColorFromVertices(true);
		((PgElementSet) m_geom).showElementColors(true);

		// Passing the geometry itself as the event makes it refresh its display with the new
		// colors.
		this.m_geom.update( this.m_geom);
		
		System.out.println(" "+ "Color field on the basis of Euclidean distance with same topology ");

	}


	/** This method computes the time consuming deviation using perpendicular distance and show in colormap rom 
	 *  using natural order between vertices/vertex normals of parent surface 
	 *  and vertices/vertex normals of child surface. Here, this works when the  topology 
	 *  of the input geometries is same.
	 */
	@SuppressWarnings("deprecation")
	public void computeDiffNormColor () {

		PdVector[] processedGeom = ((PgPointSet) m_geom).getVertices();
		int noVertproc = processedGeom.length;

		PdVector deviation = new PdVector(noVertproc);

		double colorThreshold = m_color.getValue();
		double locVar;
		int red;
		int green;

		for (int i = 0; i < noVertproc; i++) {
			// Absolute dot product of the current vertex normal with the displacement from the
			// reference vertex: the part of the movement along the normal, with the sign dropped
			// so inward and outward moves color the same.
			deviation.m_data[i] = Math.abs(PdVector.dot(((PgPointSet) m_geom).getVertexNormal(i), PdVector.subNew(m_geom.getVertex(i), m_vertexBackup[i])));
		}
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

		deviation.multScalar(1./colorThreshold);

		for (int j = 0; j < noVertproc; j++) {
			red=0;
			green=0;
			locVar = deviation.m_data[j];
			if (locVar <= 0.5) {
				red = ((int)(255*(2*locVar)));
				green = 255;
			} else if (locVar >1) {
				red =255;
				green=0;
			} else {
				red = 255;
				green = ((int)(255*(2-(2*locVar))));
			}
			Color col = new Color(red, green, 0);

			((PgPointSet) m_geom).setVertexColor(j, col);
		}

		((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColorFromVertices(true);
		((PgElementSet) m_geom).showElementColors(true);

		this.m_geom.update( this.m_geom);
		
		System.out.println(" "+ "Color field on the basis of normal direction deviation with same topology ");

	}

	/** This method computes the time consuming deviation using euclidean distance and show in scalar rom 
	 *  using natural order between vertices/vertex normals of parent surface 
	 *  and vertices/vertex normals of child surface. Here, this works when the  topology 
	 *  of the input geometries is same.
	 */
	@SuppressWarnings("deprecation")
	public void scalarEucField () {
	
		PdVector[] processedGeom = ((PgPointSet) m_geom).getVertices();
		int noVertproc = processedGeom.length;

		// One component per vertex makes this a scalar field. Each call creates and registers a
		// new field, and m_vf points at the latest one.
		m_vf = new PgVectorField(1);
		
		// registering the vector field to the point set
		((PgPointSet) this.m_geom).addVectorField(m_vf);
			
		// Setting the vector Field parameter
		m_vf.setName("Disparity Scalar Field Euclidean");
		m_vf.setGeometry((PgPointSet)this.m_geom);
		// One entry per vertex of m_geom, so index i holds the deviation of vertex i.
		m_vf.setNumVectors(noVertproc);
		
		PdVector deviation = new PdVector(noVertproc);

		double locVar;

		for (int i = 0; i < noVertproc; i++) {
			locVar = m_geom.getVertex(i).dist(m_vertexBackup[i]);
			m_vf.setVector(i, locVar);
			deviation.m_data[i] = locVar;
		}
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

		this.m_geom.update( this.m_geom);
		
		System.out.println(" "+ "Scalar field on the basis of Euclidean distance with same topology ");
			
	}
						 	
	/** This method computes the time consuming deviation using perpendicular distance and show in colormap rom 
	 *  using spatial access tree that stores vertices/vertex normals of parent surface in grid and the vertices/vertex normal
	 *  of child surface is located in this grid for nearest neighbor search. Here, this works when the  topology 
	 *  of the input geometries is different.
	 */
	@SuppressWarnings("deprecation")
	public void corrVisNormColor () {
		
		// The grid bounds come from m_geom, the geometry being compared, not from the reference
		// vertices binned into the grid.
		PdVector[] box = this.m_geom.getBounds();
		
		double xmin = box[0].m_data[0];
		double xmax = box[1].m_data[0];

		double ymin = box[0].m_data[1];
		double ymax = box[1].m_data[1];

		double zmin = box[0].m_data[2];
		double zmax = box[1].m_data[2];
		
		double Grid_3d = 0.033;

		// Number of grid cells along each axis of m_geom's bounding box. For an extent of 1.0 this
		// is (int)(1.0/0.033 + 1) = 31.
		int xline = (int)((xmax-xmin)/Grid_3d+1);
		int yline = (int)((ymax-ymin)/Grid_3d+1);
		int zline = (int)((zmax-zmin)/Grid_3d+1);

		// Tree of grid cells ordered by boxComparator, so each occupied cell of the reference
		// geometry has one PjBox, found by its cell position.
		PuAVLTree tree_Hr = new PuAVLTree(new boxComparator());
		
		int origVert = this.m_vertexBackup.length;
		
		for(int i =0; i<origVert; i++) {
			
			
			double x = this.m_vertexBackup[i].m_data[0];
			// Cell index along x. Cells are cubes of edge Grid_3d measured from the minimum corner
			// of m_geom's bounds; the reference vertices are binned in this same grid.
			int xIndex =  (int)((x-xmin)/Grid_3d);
			double y = this.m_vertexBackup[i].m_data[1];
			int yIndex =  (int)((y-ymin)/Grid_3d);
			double z = this.m_vertexBackup[i].m_data[2];
			int zIndex =  (int)((z-zmin)/Grid_3d);
			PjBox box_Or = new PjBox(xIndex,yIndex,zIndex );
			
			// Reuse the box already in the tree for this cell so all reference vertices of one
			// cell collect in a single PjBox.
			Object  box_Or2 = tree_Hr.findNode(box_Or);
			if(box_Or2==null) 
				tree_Hr.insert(box_Or);
			else		
				box_Or = (PjBox) box_Or2;
			
			// After this loop every reference vertex index is in exactly one box.
			box_Or.addVertex(0, i);
		}
		
		int procVert =((PgPointSet) this.m_geom).getNumVertices();
		
		PiVector[] correspondence =  PiVector.realloc(null, 2, procVert);

		PjBox boxProc = new PjBox(0,0,0);
		// A single probe box is repositioned for every cell lookup below; it is never inserted, so
		// changing its position cannot disturb the tree's order.
		PjBox boxProc2 = new PjBox(0,0,0);
		
		// Search radius in cells: the window spans 2*2+1 = 5 cells per axis, 125 cells per vertex.
		// Reference vertices outside it are never considered.
		int neigh =2;
		
		for(int j=0; j<procVert; j++)  {
		
			double x2 =  m_geom.getVertex(j).m_data[0];
			int xIndex2 =  (int)((x2-xmin)/Grid_3d);
			double y2 =  m_geom.getVertex(j).m_data[1];
			int yIndex2 =  (int)((y2-ymin)/Grid_3d);
			double z2 =  m_geom.getVertex(j).m_data[2];
			int zIndex2 =  (int)((z2-zmin)/Grid_3d);
			
			// If no reference vertex lies in the window, locvAR stays Double.MAX_VALUE and locVert
			// stays 0, so the vertex is paired with reference vertex 0.
			double locvAR = Double.MAX_VALUE;
			int locVert =0;
			
			for(int i= xIndex2 - neigh; i<=xIndex2+neigh; i++) {
				if(i>=0 || i<xline) {
				
					for(int m= yIndex2 - neigh; m<=yIndex2+neigh; m++) {
						if(m>=0 || m<yline) {
							
							for(int n= zIndex2 - neigh; n<=zIndex2+neigh; n++) {
								if(n>=0 || n<zline) {
									
									boxProc2.setPosition(i, m, n);
									Object box2 = tree_Hr.findNode(boxProc2);							
									if(box2!=null) {
										
										 boxProc = (PjBox) (box2);
										 PiVector vertPoint = boxProc.m_vertIndex;
										 int noPoint =  vertPoint.getSize();
											

											for (int p = 0; p < noPoint; p++) {
												
												// Brute-force nearest neighbour among the reference
												// vertices in the visited cells; a strict comparison
												// keeps the first candidate found on ties.
												double distance = m_geom.getVertex(j).dist(this.m_vertexBackup[vertPoint.m_data[p]]);
												if(distance<locvAR) {
													locvAR = distance;
													locVert = vertPoint.m_data[p];
												} 
												
											}
									}
								}
							}
						}
					}
				}
				
			}	
						
			// Row 0 holds the vertex index of m_geom, row 1 the index of its nearest reference
			// vertex.
			correspondence[0].setEntry(j, j);
			correspondence[1].setEntry(j, locVert);
		}
		
		
		PdVector deviation = new PdVector(procVert);

		double locVar;

		
		for(int i =0; i<procVert; i++){
			
			// Normal deviation measured against the matched reference vertex instead of the one
			// with the same index, so the two geometries may differ in vertex count and order.
			locVar = Math.abs(PdVector.dot(((PgPointSet) this.m_geom).getVertexNormal(correspondence[0].getEntry(i)), PdVector.subNew(m_geom.getVertex(correspondence[0].getEntry(i)), this.m_vertexBackup[correspondence[1].getEntry(i)])));
			deviation.m_data[i] = locVar;
		}
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

		double colorThreshold = m_color.getValue();
		double locVar2;
		int red;
		int green;

		
		deviation.multScalar(1./colorThreshold);

		for (int j = 0; j < procVert; j++) {
			red=0;
			green=0;
			locVar2 = deviation.m_data[j];
			if (locVar2 <= 0.5) {
				red = ((int)(255*(2*locVar2)));
				green = 255;
			} else if (locVar2 >1) {
				red =255;
				green=0;
			} else {
				red = 255;
				green = ((int)(255*(2-(2*locVar2))));
			}
			Color col = new Color(red, green, 0);

			((PgPointSet) m_geom).setVertexColor(j, col);
		}

		((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColorFromVertices(true);
		((PgElementSet) m_geom).showElementColors(true);

		this.m_geom.update(this.m_geom);
		
		System.out.println(" "+ "Color field on the basis of normal direction deviation with different topology ");

	}
	
	/** This method computes the time consuming deviation using euclidean distance and show in colormap rom 
	 *  using spatial access tree that stores vertices/vertex normals of parent surface in grid and the vertices/vertex normal
	 *  of child surface is located in this grid for nearest neighbor search. Here, this works when the  topology 
	 *  of the input geometries is different.
	 */
	@SuppressWarnings("deprecation")
	public void corrVisEucColor () {
		
		PdVector[] box = this.m_geom.getBounds();
		
		double xmin = box[0].m_data[0];
		double xmax = box[1].m_data[0];

		double ymin = box[0].m_data[1];
		double ymax = box[1].m_data[1];

		double zmin = box[0].m_data[2];
		double zmax = box[1].m_data[2];
		
		double Grid_3d = 0.033;

		int xline = (int)((xmax-xmin)/Grid_3d+1);
		int yline = (int)((ymax-ymin)/Grid_3d+1);
		int zline = (int)((zmax-zmin)/Grid_3d+1);

		PuAVLTree tree_Hr = new PuAVLTree(new boxComparator());
		
		int origVert = this.m_vertexBackup.length;
		
		for(int i =0; i<origVert; i++) {
			
			
			double x = this.m_vertexBackup[i].m_data[0];
			int xIndex =  (int)((x-xmin)/Grid_3d);
			double y = this.m_vertexBackup[i].m_data[1];
			int yIndex =  (int)((y-ymin)/Grid_3d);
			double z = this.m_vertexBackup[i].m_data[2];
			int zIndex =  (int)((z-zmin)/Grid_3d);
			PjBox box_Or = new PjBox(xIndex,yIndex,zIndex );
			
			Object  box_Or2 = tree_Hr.findNode(box_Or);
			if(box_Or2==null) 
				tree_Hr.insert(box_Or);
			else		
				box_Or = (PjBox) box_Or2;
			
			box_Or.addVertex(0, i);
		}
		
		int procVert =((PgPointSet) this.m_geom).getNumVertices();
		
		PiVector[] correspondence =  PiVector.realloc(null, 2, procVert);

		PdVector deviation = new PdVector(procVert);
		
		PjBox boxProc = new PjBox(0,0,0);
		PjBox boxProc2 = new PjBox(0,0,0);
		
		int neigh =2;
		
		for(int j=0; j<procVert; j++)  {
		
			double x2 =  m_geom.getVertex(j).m_data[0];
			int xIndex2 =  (int)((x2-xmin)/Grid_3d);
			double y2 =  m_geom.getVertex(j).m_data[1];
			int yIndex2 =  (int)((y2-ymin)/Grid_3d);
			double z2 =  m_geom.getVertex(j).m_data[2];
			int zIndex2 =  (int)((z2-zmin)/Grid_3d);
			
			double locvAR = Double.MAX_VALUE;
			int locVert =0;
			
			for(int i= xIndex2 - neigh; i<=xIndex2+neigh; i++) {
				if(i>=0 || i<xline) {
				
					for(int m= yIndex2 - neigh; m<=yIndex2+neigh; m++) {
						if(m>=0 || m<yline) {
							
							for(int n= zIndex2 - neigh; n<=zIndex2+neigh; n++) {
								if(n>=0 || n<zline) {
									
									boxProc2.setPosition(i, m, n);
									Object box2 = tree_Hr.findNode(boxProc2);							
									if(box2!=null) {
										
										 boxProc = (PjBox) (box2);
										 PiVector vertPoint = boxProc.m_vertIndex;
										 int noPoint =  vertPoint.getSize();
											

											for (int p = 0; p < noPoint; p++) {
												
												double distance = m_geom.getVertex(j).dist(this.m_vertexBackup[vertPoint.m_data[p]]);
												if(distance<locvAR) {
													locvAR = distance;
													locVert = vertPoint.m_data[p];
												} 
												
											}
									}
								}
							}
						}
					}
				}
				
			}	
						
			correspondence[0].setEntry(j, j);
			correspondence[1].setEntry(j, locVert);
			// The nearest-neighbour distance is already the Euclidean deviation, so no second pass
			// over the correspondence is needed.
			deviation.m_data[j] = locvAR;			
						
		}
		
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

		double colorThreshold = m_color.getValue();
		double locVar2;
		int red;
		int green;

		
		deviation.multScalar(1./colorThreshold);


		for (int j = 0; j < procVert; j++) {
			red=0;
			green=0;
			locVar2 = deviation.m_data[j];
			if (locVar2 <= 0.5) {
				red = ((int)(255*(2*locVar2)));
				green = 255;
			} else if (locVar2 >1) {
				red =255;
				green=0;
			} else {
				red = 255;
				green = ((int)(255*(2-(2*locVar2))));
			}
			Color col = new Color(red, green, 0);
			((PgPointSet) m_geom).setVertexColor(j, col);
			
		}

		((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColorFromVertices(true);
		((PgElementSet) m_geom).showElementColors(true);

		this.m_geom.update(this.m_geom);
		
		System.out.println(" "+ "Color field on the basis of Euclidean Distance with different topology ");

	}
	
	/** This method computes the time consuming deviation using euclidean distance and show in scalar rom 
	 *  using spatial access tree that stores vertices/vertex normals of parent surface in grid and the vertices/vertex normal
	 *  of child surface is located in this grid for nearest neighbor search. Here, this works when the  topology 
	 *  of the input geometries is different.
	 */
	@SuppressWarnings("deprecation")
	public void corrVisEucField () {
		
		PdVector[] box = this.m_geom.getBounds();
		
		double xmin = box[0].m_data[0];
		double xmax = box[1].m_data[0];

		double ymin = box[0].m_data[1];
		double ymax = box[1].m_data[1];

		double zmin = box[0].m_data[2];
		double zmax = box[1].m_data[2];
		
		double Grid_3d = 0.033;

		int xline = (int)((xmax-xmin)/Grid_3d+1);
		int yline = (int)((ymax-ymin)/Grid_3d+1);
		int zline = (int)((zmax-zmin)/Grid_3d+1);

		PuAVLTree tree_Hr = new PuAVLTree(new boxComparator());
		
		int origVert = this.m_vertexBackup.length;
		
		for(int i =0; i<origVert; i++) {
			
			
			double x = this.m_vertexBackup[i].m_data[0];
			int xIndex =  (int)((x-xmin)/Grid_3d);
			double y = this.m_vertexBackup[i].m_data[1];
			int yIndex =  (int)((y-ymin)/Grid_3d);
			double z = this.m_vertexBackup[i].m_data[2];
			int zIndex =  (int)((z-zmin)/Grid_3d);
			PjBox box_Or = new PjBox(xIndex,yIndex,zIndex );
			
			Object  box_Or2 = tree_Hr.findNode(box_Or);
			if(box_Or2==null) 
				tree_Hr.insert(box_Or);
			else		
				box_Or = (PjBox) box_Or2;
			
			box_Or.addVertex(0, i);
		}
		
		int procVert =((PgPointSet) this.m_geom).getNumVertices();
		
		PiVector[] correspondence =  PiVector.realloc(null, 2, procVert);

		PdVector deviation = new PdVector(procVert);
		
		PjBox boxProc = new PjBox(0,0,0);
		PjBox boxProc2 = new PjBox(0,0,0);
		
		int neigh =2;
		
		for(int j=0; j<procVert; j++)  {
		
			double x2 =  m_geom.getVertex(j).m_data[0];
			int xIndex2 =  (int)((x2-xmin)/Grid_3d);
			double y2 =  m_geom.getVertex(j).m_data[1];
			int yIndex2 =  (int)((y2-ymin)/Grid_3d);
			double z2 =  m_geom.getVertex(j).m_data[2];
			int zIndex2 =  (int)((z2-zmin)/Grid_3d);
			
			double locvAR = Double.MAX_VALUE;
			int locVert =0;
			
			for(int i= xIndex2 - neigh; i<=xIndex2+neigh; i++) {
				if(i>=0 || i<xline) {
				
					for(int m= yIndex2 - neigh; m<=yIndex2+neigh; m++) {
						if(m>=0 || m<yline) {
							
							for(int n= zIndex2 - neigh; n<=zIndex2+neigh; n++) {
								if(n>=0 || n<zline) {
									
									boxProc2.setPosition(i, m, n);
									Object box2 = tree_Hr.findNode(boxProc2);							
									if(box2!=null) {
										
										 boxProc = (PjBox) (box2);
										 PiVector vertPoint = boxProc.m_vertIndex;
										 int noPoint =  vertPoint.getSize();
											

											for (int p = 0; p < noPoint; p++) {
												
												double distance = m_geom.getVertex(j).dist(this.m_vertexBackup[vertPoint.m_data[p]]);
												if(distance<locvAR) {
													locvAR = distance;
													locVert = vertPoint.m_data[p];
												} 
												
											}
									}
								}
							}
						}
					}
				}
				
			}	
						
			correspondence[0].setEntry(j, j);
			correspondence[1].setEntry(j, locVert);
			deviation.m_data[j] = locvAR;			
						
		}
		
		// The field is created after the search, so the deviations are filled in from the
		// deviation array by index.
		m_vf = new PgVectorField(1);
		
		// registering the vector field to the point set
		((PgPointSet) this.m_geom).addVectorField(m_vf);
			
		// Setting the vector Field parameter
		m_vf.setName("Disparity Scalar Field Scalar");
		m_vf.setGeometry((PgPointSet)this.m_geom);
		m_vf.setNumVectors(procVert);
		
		for(int i =0; i<procVert; i++){
			
			// Row 0 is the identity, so entry i goes to vertex i.
			m_vf.setVector(correspondence[0].getEntry(i),  deviation.m_data[i]);
		}
		
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

				
		this.m_geom.update(this.m_geom);
		
		System.out.println(" "+ "Scalar field on the basis of Euclidean Distance with different topology ");

	}
	
	/** This method computes the deviation using perpendicular distance and shows it in a scalar field
	 *  using spatial access tree that stores vertices of parent surface in grid and the vertices
	 *  of child surface are located in this grid for nearest neighbor search. Here, this works when the topology
	 *  of the input geometries is different.
	 */
	@SuppressWarnings("deprecation")
	public void corrVisNormField () {
		
		PdVector[] box = this.m_geom.getBounds();
		
		double xmin = box[0].m_data[0];
		double xmax = box[1].m_data[0];

		double ymin = box[0].m_data[1];
		double ymax = box[1].m_data[1];

		double zmin = box[0].m_data[2];
		double zmax = box[1].m_data[2];
		
		double Grid_3d = 0.033;

		int xline = (int)((xmax-xmin)/Grid_3d+1);
		int yline = (int)((ymax-ymin)/Grid_3d+1);
		int zline = (int)((zmax-zmin)/Grid_3d+1);

		PuAVLTree tree_Hr = new PuAVLTree(new boxComparator());
		
		int origVert = this.m_vertexBackup.length;
		
		for(int i =0; i<origVert; i++) {
			
			
			double x = this.m_vertexBackup[i].m_data[0];
			int xIndex =  (int)((x-xmin)/Grid_3d);
			double y = this.m_vertexBackup[i].m_data[1];
			int yIndex =  (int)((y-ymin)/Grid_3d);
			double z = this.m_vertexBackup[i].m_data[2];
			int zIndex =  (int)((z-zmin)/Grid_3d);
			PjBox box_Or = new PjBox(xIndex,yIndex,zIndex );
			
			Object  box_Or2 = tree_Hr.findNode(box_Or);
			if(box_Or2==null) 
				tree_Hr.insert(box_Or);
			else		
				box_Or = (PjBox) box_Or2;
			
			box_Or.addVertex(0, i);
		}
		
		int procVert =((PgPointSet) this.m_geom).getNumVertices();
		
		PiVector[] correspondence =  PiVector.realloc(null, 2, procVert);

		PjBox boxProc = new PjBox(0,0,0);
		PjBox boxProc2 = new PjBox(0,0,0);
		
		int neigh =2;
		
		for(int j=0; j<procVert; j++)  {
		
			double x2 =  m_geom.getVertex(j).m_data[0];
			int xIndex2 =  (int)((x2-xmin)/Grid_3d);
			double y2 =  m_geom.getVertex(j).m_data[1];
			int yIndex2 =  (int)((y2-ymin)/Grid_3d);
			double z2 =  m_geom.getVertex(j).m_data[2];
			int zIndex2 =  (int)((z2-zmin)/Grid_3d);
			
			double locvAR = Double.MAX_VALUE;
			int locVert =0;
			
			for(int i= xIndex2 - neigh; i<=xIndex2+neigh; i++) {
				if(i>=0 || i<xline) {
				
					for(int m= yIndex2 - neigh; m<=yIndex2+neigh; m++) {
						if(m>=0 || m<yline) {
							
							for(int n= zIndex2 - neigh; n<=zIndex2+neigh; n++) {
								if(n>=0 || n<zline) {
									
									boxProc2.setPosition(i, m, n);
									Object box2 = tree_Hr.findNode(boxProc2);							
									if(box2!=null) {
										
										 boxProc = (PjBox) (box2);
										 PiVector vertPoint = boxProc.m_vertIndex;
										 int noPoint =  vertPoint.getSize();
											

											for (int p = 0; p < noPoint; p++) {
												
												double distance = m_geom.getVertex(j).dist(this.m_vertexBackup[vertPoint.m_data[p]]);
												if(distance<locvAR) {
													locvAR = distance;
													locVert = vertPoint.m_data[p];
												} 
												
											}
									}
								}
							}
						}
					}
				}
				
			}	
						
			correspondence[0].setEntry(j, j);
			correspondence[1].setEntry(j, locVert);
		}
		
		// Equal to the vertex count of m_geom, since every vertex received a correspondence entry.
		int numVert = correspondence[1].getSize();
		
		m_vf = new PgVectorField(1);
		
		// registering the vector field to the point set
		((PgPointSet) this.m_geom).addVectorField(m_vf);
			
		// Setting the vector Field parameter
		m_vf.setName("Disparity Scalar Field Scalar");
		m_vf.setGeometry((PgPointSet)this.m_geom);
		m_vf.setNumVectors(numVert);
		
		PdVector deviation = new PdVector(numVert);

		double locVar;
		
		for(int i =0; i<numVert; i++){
			
			// Uses the normal of the vertex in m_geom, not of the matched reference vertex.
			locVar = Math.abs(PdVector.dot(((PgPointSet) this.m_geom).getVertexNormal(correspondence[0].getEntry(i)), PdVector.subNew(m_geom.getVertex(correspondence[0].getEntry(i)), this.m_vertexBackup[correspondence[1].getEntry(i)])));
			m_vf.setVector(correspondence[0].getEntry(i), locVar);
			deviation.m_data[i] = locVar;
		}
		
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());

		this.m_geom.update(this.m_geom);
		
		System.out.println(" "+ "Scalar field on the basis of Normal direction deviation with different topology ");

	}
	
	
	/** This method computes the time consuming deviation using perpendicular distance and show in scalar field 
	 *  using natural order between vertices/vertex normals of parent surface 
	 *  and vertices/vertex normals of child surface. Here, this works when the  topology 
	 *  of the input geometries is same.
	 */
	@SuppressWarnings("deprecation")
	public void scalarFieldNorm () {
		
		PdVector[] processedGeom = ((PgPointSet) m_geom).getVertices();
		int noVertproc = processedGeom.length;

		m_vf = new PgVectorField(1);
		
		// registering the vector field to the point set
		((PgPointSet) this.m_geom).addVectorField(m_vf);
			
		// Setting the vector Field parameter
		m_vf.setName("Disparity Scalar Field Scalar");
		m_vf.setGeometry((PgPointSet)this.m_geom);
		m_vf.setNumVectors(noVertproc);
		
		PdVector deviation = new PdVector(noVertproc);

		double locVar;

		for (int i = 0; i < noVertproc; i++) {
			locVar = Math.abs(PdVector.dot(((PgPointSet) m_geom).getVertexNormal(i), PdVector.subNew(m_geom.getVertex(i), m_vertexBackup[i])));
			m_vf.setVector(i, locVar);
			deviation.m_data[i] = locVar;
		}
		System.out.println(" Maximum deviation: " + deviation.max() + " Average Deviation: " + deviation.average());
		this.m_geom.update( this.m_geom);
		
		System.out.println(" "+ "Scalar field on the basis of Normal direction deviation with same topology ");
			
	}
		
	public boolean update(Object event) {
		
		// A tolerance change is only reported; colors are not recomputed until one of the color
		// methods runs again.
		if (event == this.m_color) {
			System.out.println("Tolerence value " + this.m_color.getValue());
			return true;
		}
		return super.update(event);
	}
	
	
}
