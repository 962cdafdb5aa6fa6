package dev.denoising.DiffVis;

import dev.denoising.Box.PjBox;
import dev.denoising.Box.boxComparator;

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

public class PwDiffVis extends PjWorkshop{
 
	private static final long serialVersionUID = 1L;
    protected PdVector[] m_vertexBackup;
    protected PuDouble  m_color;
   	protected PgVectorField m_vf;
	//_________________________________________________________________________
    public PwDiffVis() {
    	super("Variation Visualization");
		m_color    = new PuDouble(" Tolerence Value "      , this);

		// Only the exact class initialises here. A subclass is expected to call init() itself once
		// its own fields exist.
		if( getClass() == PwDiffVis.class){
			init();
		}
    }
	//_________________________________________________________________________
    public void init() {
		super.init();
					
		// The slider spans 0 to 2 in steps of 0.005.
		m_color.setDefBounds(0.0, 2.0, 0.005, 0.005);
		m_color.setDefValue(1.000);
		m_color.init();
		// The default stays 1.0 while the starting value is 0.033, the same as the grid cell size
		// in the correspondence methods.
		m_color.setValue(0.033);
         
    }
    //_________________________________________________________________________
    public void setGeometry(PgGeometry geom) {
	  super.setGeometry(geom);
	  
	  // When the workshop holds a saved copy, its vertices are the reference. Otherwise the
	  // current vertices are cloned here, so deviations are measured against the geometry as it
	  // was when set.
	  if (m_geomSave != null)  {
		m_vertexBackup = ((PgPointSet)m_geomSave).getVertices();
	  }
	  else              {
		m_vertexBackup = (PdVector[])P_Vector.clone((((PgPointSet)geom).getVertices()));
	  }
	  
	}
	
	/**
	 * The geometry must be a PgElementSet, because element colors are switched on at the end; a
	 * plain point set fails that cast.
	 */
	public void computeDiffColor() {
// For vertex pairwise correspondences in same topology settings we calulate the variability field as follows :
// The variability of a vector field is measured in terms of the Euclidean distance between the original and the processed
// point set. A color field is used for the visualization of identical topology.
// The color mapping is delineated as follows. For variations up to half the tolerance value, the color is a gradient translation
// along green to yellow. For variations between half and the full tolerance, the color is a gradient translation
// along yellow to red; variations above the tolerance threshold are indicated by pure red. 

	  int i,j;
	  PdVector[] processedGeom=((PgPointSet)m_geom).getVertices();
	  int noVertproc=processedGeom.length;
	  PdVector deviation=new PdVector(noVertproc);
  	  double colorThreshold=m_color.getValue();
  	  
	  for(i=0;i<noVertproc;i++){
		// Processed vertex i is paired with backup vertex i, so both meshes must share vertex
		// order. A backup shorter than the processed mesh throws ArrayIndexOutOfBoundsException.
		deviation.m_data[i]=m_geom.getVertex(i).dist(m_vertexBackup[i]);
	  }
	  
	  // These statistics are raw distances, printed before scaling by the tolerance.
	  System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());
  	  
	  // Scaling the deviations by the threshold value to have colors proportionate to the threshold value    
	  deviation.multScalar(1.0/colorThreshold);
	  
	  // To calculate the color of each vertices follow the following criterion
	  for(j=0;j<noVertproc;j++){
	  	int red=0;
		int green=0;
		int blue=0;
		double locVar=deviation.m_data[j];
		// After scaling, 0 maps to green, 0.5 to yellow, 1 to red, and anything above 1 stays red;
		// blue is always 0. At tolerance 0.033, a deviation of 0.01 scales to 0.303 and gives red
		// (int)(255*0.606) = 154 with green 255. A deviation of 0.025 scales to 0.758 and gives
		// red 255 with green (int)(255*0.485) = 123.
		if (locVar<=0.5){
		   red=(int)(255*(2*locVar));
		   green=255;
		  } 
		else if(locVar>1.0){
		   red=255;
		   green=0;
		  } 
		else {
		   red=255;
		   green=(int)(255*(2-2*locVar));
		  }
	    Color col = new Color(red, green, blue);
		((PgPointSet)m_geom).setVertexColor(j, col);
	  }
	  
     ((PgPointSet)m_geom).showVertexColors(true);
  	 ((PgElementSet)m_geom).showElementColorFromVertices(true);
  	 ((PgElementSet)m_geom).showElementColors(true);
  	 // Notifies the geometry's listeners so the new colors are shown.
  	 m_geom.update(m_geom);
	 

	 System.out.println(" Color field on the basis of Euclidean distance with same topology ");
      
	 return 	 ;
	}
	
///////// Computing Different variation Field on same topological sample // ///////////////////////////////////////////
// Computes the colour field on basis of normal direction deviation
//
	public void computeDiffNormColor() {

	  int i,j;
	  PdVector[] processedGeom=((PgPointSet)m_geom).getVertices();
	  int noVertproc=processedGeom.length;
	  PdVector deviation=new PdVector(noVertproc);
  	  double colorThreshold=m_color.getValue();

	  for(i=0;i<noVertproc;i++){
	  // |n·(p − p0)| is the displacement component along the processed vertex normal. With a unit
	  // normal, sliding within the tangent plane gives 0.
	  deviation.m_data[i]=Math.abs(PdVector.dot(((PgPointSet)m_geom).getVertexNormal(i),PdVector.subNew(m_geom.getVertex(i),m_vertexBackup[i])));
	  }

	  System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());
	  
	  deviation.multScalar(1.0/colorThreshold);
	  
	  // To calculate the color of each vertices follow the following criterion
	  for(j=0;j<noVertproc;j++){
	  	int red=0;
		int green=0;
		int blue=0;
		double locVar=deviation.m_data[j];
		if (locVar<=0.5){
		   red=(int)(255*(2*locVar));
		   green=255;
		  } 
		else if(locVar>1.0){
		   red=255;
		   green=0;
		  } 
		else {
		   red=255;
		   green=(int)(255*(2-2*locVar));
		  }
	    Color col = new Color(red, green, blue);
		((PgPointSet)m_geom).setVertexColor(j, col);
	  }
	  
	 ((PgPointSet)m_geom).showVertexColors(true);
  	 ((PgElementSet)m_geom).showElementColorFromVertices(true);
  	 ((PgElementSet)m_geom).showElementColors(true);
  	 m_geom.update(m_geom);
	 

	System.out.println(" Color field on the basis of normal direction deviation with same topology ");

	 return 	 ;
	}
	
	// To compute Scalar field on the basis of euclidean distances. Added as new vector field in the sample.
	public void scalarEucField() {
	
	 int i;
	 PdVector[] processedGeom=((PgPointSet)m_geom).getVertices();
	 int noVertproc=processedGeom.length;
	 // Dimension 1 gives one scalar per vertex. Each call adds another field to the geometry, and
	 // m_vf keeps only the newest.
	 m_vf = new PgVectorField(1);	 
	  /** Add scalar field to PointSet */
	 ((PgPointSet)m_geom).addVectorField(m_vf);     
	/**Assign geometry to Vector field  */
	 m_vf.setName("Disparity Scalar Field Euclidean");
	 m_vf.setGeometry((PgPointSet)m_geom);
	 m_vf.setNumVectors(noVertproc);

	  PdVector deviation=new PdVector(noVertproc);
	  for(i=0;i<noVertproc;i++){
	  double locVar=m_geom.getVertex(i).dist(m_vertexBackup[i]);
	  m_vf.setVector(i,locVar);  
	  deviation.m_data[i]=locVar;
	  }
	  
	  System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());
  	  
	  /** update the geometry  */
	  m_geom.update(m_geom);
	
	 System.out.println(" Scalar field on the basis of Euclidean distance with same topology ");
      
	 return 	 ;
	}

////////////// Normal based colour for curves of different topology //////////////////////
   public void corrVisNormColor() {
	// x,y,z Extremes of 3D grid
	PdVector[] box = m_geom.getBounds();
	double xmin=box[0].m_data[0];
	double xmax=box[1].m_data[0];
	double ymin=box[0].m_data[1];
	double ymax=box[1].m_data[1];
	double zmin=box[0].m_data[2];
	double zmax=box[1].m_data[2];
	
	// Fixed cell edge for the search grid, independent of the tolerance slider even though both
	// start at 0.033. For bounds 1.0 wide, xline = (int)(1.0/0.033 + 1) = 31.
	double Grid_3d=0.033;	
	int xline= (int)((xmax-xmin)/Grid_3d +1);
	int yline= (int)((ymax-ymin)/Grid_3d +1);
	int zline= (int)((zmax-zmin)/Grid_3d +1);

	int i,j,m,n,p,xIndex,yIndex,zIndex,neigh,locVert;
	double x,y,z;
	PuAVLTree tree_Hr=new PuAVLTree(new boxComparator()); //AVL tree
	
	//Populate the tree with original mesh points.
	int origVert= m_vertexBackup.length;
	for (i=0; i<origVert; i++){
	 x= m_vertexBackup[i].m_data[0];
	 // The cast truncates toward zero, so offsets between -0.033 and 0.033 all land in cell 0. An
	 // offset of 0.1 from xmin gives cell 3.
	 xIndex=(int)((x-xmin)/Grid_3d);
	 y= m_vertexBackup[i].m_data[1];
	 yIndex=(int)((y-ymin)/Grid_3d);
	 z= m_vertexBackup[i].m_data[2];
	 zIndex=(int)((z-zmin)/Grid_3d);
	
	  PjBox box_Or=new PjBox(xIndex,yIndex,zIndex);	

	  // Boxes are matched by their three cell indices through boxComparator. An existing box is
	  // reused, so each occupied cell has one box listing every original vertex inside it.
	  Object box_Or2=tree_Hr.findNode((Object)box_Or);
	  if (box_Or2==null){
	    tree_Hr.insert(box_Or);
	  } else {
	    box_Or=(PjBox)box_Or2;
	  }
	  box_Or.addVertex(0,i);
	  }

    //retrieve vertex indices for each box in the grid
	int procVert   = ((PgPointSet)m_geom).getNumVertices();
   // varaible to store pairwise correspondences
	PiVector[]   correspondence = null;
	// Two rows of procVert entries each.
	correspondence = PiVector.realloc(correspondence,2,procVert);
 
	 // boxProc2 is reused as the lookup key for every probed cell. Only boxes already in the tree
	 // are read.
	 PjBox boxProc = new PjBox(0,0,0);
	 PjBox boxProc2 = new PjBox(0,0,0);
	 // The search covers a 5x5x5 block of cells around the vertex's cell. Any original vertex
	 // whose offset on every axis is below 2*0.033 = 0.066 is always examined; vertices outside
	 // the block never are.
	 neigh=2;

	for (j=0; j<procVert; j++){
    	 x =m_geom.getVertex(j).m_data[0];
   		 xIndex=(int)((x-xmin)/Grid_3d);
		 y =m_geom.getVertex(j).m_data[1];
		 yIndex=(int)((y-ymin)/Grid_3d);
		 z =m_geom.getVertex(j).m_data[2];
		 zIndex=(int)((z-zmin)/Grid_3d);
         // Starts above any real distance, so the first candidate always wins. If no original
         // vertex lies in the searched cells, all original vertices are scanned instead.
         double locvAR = Double.MAX_VALUE;
		 locVert=0;
		 // look for cloest point in local grid neighborhood
    	for (i=xIndex-neigh; i<=xIndex+neigh; i++){
      		if (i<0 && i>=xline) continue;
      		for (m=yIndex-neigh; m<=yIndex+neigh; m++){
        		if (m<0 && m>=yline) continue;
        		for (n=zIndex-neigh; n<=zIndex+neigh; n++){
          			if (n<0 && n>=zline) continue;
	        		boxProc2.setPosition(i,m,n);
	        		Object box2   =  tree_Hr.findNode(boxProc2);
			
    	    		if ( box2!=null){
						boxProc  =  (PjBox)box2;
						PiVector  vertPoint	= boxProc.m_vertIndex ;	
						int noPoint = vertPoint.getSize();
						for( p = 0 ; p < noPoint ; p++){
	  						double distance = m_geom.getVertex(j).dist(m_vertexBackup[vertPoint.m_data[p]]);
	  						if(distance < locvAR){
							locvAR = distance;
							locVert = vertPoint.m_data[p];
	  						}
						}
	    		  	}
	    	  	}
	    	}
		}
		if (locvAR==Double.MAX_VALUE) locVert=nearestBackupVertex(m_geom.getVertex(j));
		// Row 0 maps each processed vertex to itself and row 1 holds its nearest original vertex,
		// so the loops below address both meshes through these rows.
		correspondence[0].setEntry(j,j);
		correspondence[1].setEntry(j,locVert);
    }
	
	PdVector deviation=new PdVector(procVert);
	for (i=0; i<procVert; i++){
	  // The normal is taken at the processed vertex and the difference goes to its nearest
	  // original vertex.
	  double locVar=Math.abs(PdVector.dot(((PgPointSet)m_geom).getVertexNormal(correspondence[0].getEntry(i)),PdVector.subNew(m_geom.getVertex(correspondence[0].getEntry(i)),m_vertexBackup[correspondence[1].getEntry(i)])));
      deviation.m_data[i]=locVar;
    }
	
	System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());

  	double colorThreshold=m_color.getValue();
	// Scaling the deviations by the threshold value to have colors proportionate to the threshold value    
    deviation.multScalar(1.0/colorThreshold);
	  
	  // To calculate the color of each vertices follow the following criterion
	  for(j=0;j<procVert;j++){
	  	int red=0;
		int green=0;
		int blue=0;
		double locVar=deviation.m_data[j];
		if (locVar<=0.5){
		   red=(int)(255*(2*locVar));
		   green=255;
		  } 
		else if(locVar>1.0){
		   red=255;
		   green=0;
		  } 
		else {
		   red=255;
		   green=(int)(255*(2-2*locVar));
		  }
	    Color col = new Color(red, green, blue);
		((PgPointSet)m_geom).setVertexColor(j, col);
	  }

     ((PgPointSet)m_geom).showVertexColors(true);
  	 ((PgElementSet)m_geom).showElementColorFromVertices(true);
  	 ((PgElementSet)m_geom).showElementColors(true);
  	 m_geom.update(m_geom);
	 
	System.out.println(" Color field on the basis of normal direction deviation with different topology ");

	return;
  }

  public void corrVisEucColor() {
    // x,y,z Extremes of 3D grid
	PdVector[] box = m_geom.getBounds();
	double xmin=box[0].m_data[0];
	double xmax=box[1].m_data[0];
	double ymin=box[0].m_data[1];
	double ymax=box[1].m_data[1];
	double zmin=box[0].m_data[2];
	double zmax=box[1].m_data[2];
	
	double Grid_3d=0.033;
	int xline= (int)((xmax-xmin)/Grid_3d +1);
	int yline= (int)((ymax-ymin)/Grid_3d +1);
	int zline= (int)((zmax-zmin)/Grid_3d +1);

	int i,j,m,n,p,xIndex,yIndex,zIndex,neigh,locVert;
	double x,y,z;
	PuAVLTree tree_Hr=new PuAVLTree(new boxComparator()); //AVL tree
	
	//Populate the tree with original mesh points.
	int origVert= m_vertexBackup.length;
	for (i=0; i<origVert; i++){
	 x= m_vertexBackup[i].m_data[0];
	 xIndex=(int)((x-xmin)/Grid_3d);
	 y= m_vertexBackup[i].m_data[1];
	 yIndex=(int)((y-ymin)/Grid_3d);
	 z= m_vertexBackup[i].m_data[2];
	 zIndex=(int)((z-zmin)/Grid_3d);
	
	  PjBox box_Or=new PjBox(xIndex,yIndex,zIndex);	

	  Object box_Or2=tree_Hr.findNode((Object)box_Or);
	  if (box_Or2==null){
	    tree_Hr.insert(box_Or);
	  } else {
	    box_Or=(PjBox)box_Or2;
	  }
	  box_Or.addVertex(0,i);
	  }

    //retrieve vertex indices for each box in the grid
	int procVert = ((PgPointSet)m_geom).getNumVertices();
	PiVector[]   correspondence = null;
	correspondence = PiVector.realloc(correspondence,2,procVert);
	
	PdVector deviation=new PdVector(procVert);

	 PjBox boxProc = new PjBox(0,0,0);
	 PjBox boxProc2 = new PjBox(0,0,0);
	 neigh=2;
	 for (j=0; j<procVert; j++){
		 x = m_geom.getVertex(j).m_data[0];
		 xIndex=(int)((x-xmin)/Grid_3d);
		 y =m_geom.getVertex(j).m_data[1];
		 yIndex=(int)((y-ymin)/Grid_3d);
		 z =m_geom.getVertex(j).m_data[2];
		 zIndex=(int)((z-zmin)/Grid_3d);
         double locvAR = Double.MAX_VALUE;
		 locVert=0;

    	for (i=xIndex-neigh; i<=xIndex+neigh; i++){
      		if (i<0 && i>=xline) continue;
      		for (m=yIndex-neigh; m<=yIndex+neigh; m++){
        		if (m<0 && m>=yline) continue;
        		for (n=zIndex-neigh; n<=zIndex+neigh; n++){
          			if (n<0 && n>=zline) continue;
	        		boxProc2.setPosition(i,m,n);
	        		Object box2   =  tree_Hr.findNode(boxProc2);
			
    	    		if ( box2!=null){
						boxProc  =  (PjBox)box2;
						PiVector  vertPoint	= boxProc.m_vertIndex ;	
						int noPoint = vertPoint.getSize();
						for( p = 0 ; p < noPoint ; p++){
	  						double distance = m_geom.getVertex(j).dist(m_vertexBackup[vertPoint.m_data[p]]);
	  						if(distance < locvAR){
							locvAR = distance;
		  					locVert = vertPoint.m_data[p];
	  						}
						}
	    		  	}
	    	  	}
	    	}
		}
		if (locvAR==Double.MAX_VALUE){
			locVert=nearestBackupVertex(m_geom.getVertex(j));
			locvAR=m_geom.getVertex(j).dist(m_vertexBackup[locVert]);
		}
		correspondence[0].setEntry(j,j);
		correspondence[1].setEntry(j,locVert);
			// The search distance itself is the Euclidean deviation, so no second distance pass is
			// needed.
			deviation.m_data[j]=locvAR;
   }
	  
	  System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());
  	  
	  // Scaling the deviations by the threshold value to have colors proportionate to the threshold value    
	  double colorThreshold=m_color.getValue();
	  deviation.multScalar(1.0/colorThreshold);
	  
	  // To calculate the color of each vertices follow the following criterion
	  for(j=0;j<procVert;j++){
	  	int red=0;
		int green=0;
		int blue=0;
		double locVar=deviation.m_data[j];
		if (locVar<=0.5){
		   red=(int)(255*(2*locVar));
		   green=255;
		  } 
		else if(locVar>1.0){
		   red=255;
		   green=0;
		  } 
		else {
		   red=255;
		   green=(int)(255*(2-2*locVar));
		  }
	    Color col = new Color(red, green, blue);
		((PgPointSet)m_geom).setVertexColor(j, col);
	  }

     ((PgPointSet)m_geom).showVertexColors(true);
  	 ((PgElementSet)m_geom).showElementColorFromVertices(true);
  	 ((PgElementSet)m_geom).showElementColors(true);
  	 m_geom.update(m_geom);
	
	System.out.println(" Color field on the basis of Euclidean Distance with different topology ");

	return;
  }

  public void corrVisEucField() {
    // x,y,z Extremes of 3D grid
	PdVector[] box = m_geom.getBounds();
	double xmin=box[0].m_data[0];
	double xmax=box[1].m_data[0];
	double ymin=box[0].m_data[1];
	double ymax=box[1].m_data[1];
	double zmin=box[0].m_data[2];
	double zmax=box[1].m_data[2];
	
	double Grid_3d=0.033;
	
	int xline= (int)((xmax-xmin)/Grid_3d +1);
	int yline= (int)((ymax-ymin)/Grid_3d +1);
	int zline= (int)((zmax-zmin)/Grid_3d +1);

	int i,j,m,n,p,xIndex,yIndex,zIndex,neigh,locVert;
	double x,y,z;
	PuAVLTree tree_Hr=new PuAVLTree(new boxComparator()); //AVL tree
	
	//Populate the tree with original mesh points.
	int origVert= m_vertexBackup.length;
	for (i=0; i<origVert; i++){
	 x= m_vertexBackup[i].m_data[0];
	 xIndex=(int)((x-xmin)/Grid_3d);
	 y= m_vertexBackup[i].m_data[1];
	 yIndex=(int)((y-ymin)/Grid_3d);
	 z= m_vertexBackup[i].m_data[2];
	 zIndex=(int)((z-zmin)/Grid_3d);
	
	  PjBox box_Or=new PjBox(xIndex,yIndex,zIndex);	

	  Object box_Or2=tree_Hr.findNode((Object)box_Or);
	  if (box_Or2==null){
	    tree_Hr.insert(box_Or);
	  } else {
	    box_Or=(PjBox)box_Or2;
	  }
	  box_Or.addVertex(0,i);
	  }

    //retieve vertex indices for each box in the grid

	  int procVert = ((PgPointSet)m_geom).getNumVertices();
	  PiVector[]   correspondence = null;
	  correspondence = PiVector.realloc(correspondence,2,procVert);
	
	  PdVector deviation=new PdVector(procVert);

	  PjBox boxProc = new PjBox(0,0,0);
	  PjBox boxProc2 = new PjBox(0,0,0);
	  neigh=2;
	 for (j=0; j<procVert; j++){
		 x = m_geom.getVertex(j).m_data[0];
		 xIndex=(int)((x-xmin)/Grid_3d);
		 y =m_geom.getVertex(j).m_data[1];
		 yIndex=(int)((y-ymin)/Grid_3d);
		 z =m_geom.getVertex(j).m_data[2];
		 zIndex=(int)((z-zmin)/Grid_3d);
         double locvAR = Double.MAX_VALUE;
		 locVert=0;

    	for (i=xIndex-neigh; i<=xIndex+neigh; i++){
      		if (i<0 && i>=xline) continue;
      		for (m=yIndex-neigh; m<=yIndex+neigh; m++){
        		if (m<0 && m>=yline) continue;
        		for (n=zIndex-neigh; n<=zIndex+neigh; n++){
          			if (n<0 && n>=zline) continue;
	        		boxProc2.setPosition(i,m,n);
	        		Object box2   =  tree_Hr.findNode(boxProc2);
			
    	    		if ( box2 != null){
						boxProc  =  (PjBox)box2;
						PiVector  vertPoint	= boxProc.m_vertIndex ;	
						int noPoint = vertPoint.getSize();
						for( p = 0 ; p < noPoint ; p++){
	  						double distance = m_geom.getVertex(j).dist(m_vertexBackup[vertPoint.m_data[p]]);
	  						if(distance < locvAR){
							locvAR = distance;
		  					locVert = vertPoint.m_data[p];
	  						}
						}
	    		  	}
	    	  	}
	    	}
		}
		if (locvAR==Double.MAX_VALUE){
			locVert=nearestBackupVertex(m_geom.getVertex(j));
			locvAR=m_geom.getVertex(j).dist(m_vertexBackup[locVert]);
		}
		correspondence[0].setEntry(j,j);
		correspondence[1].setEntry(j,locVert);
			deviation.m_data[j]=locvAR;
   }
	  
	  m_vf = new PgVectorField(1);	 
	  ((PgPointSet)m_geom).addVectorField(m_vf);     

	  m_vf.setName("Disparity Scalar Field Scalar"); 
	  m_vf.setGeometry((PgPointSet)m_geom);
	  m_vf.setNumVectors(procVert);

	  
	for (i=0; i<procVert; i++){
	  m_vf.setVector(correspondence[0].getEntry(i),deviation.m_data[i]);  
    }
	  
	  System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());
	  
	  m_geom.update(m_geom);
	
	System.out.println(" Scalar field on the basis of Euclidean Distance with different topology ");

	 return;
  }

  public void corrVisNormField() {

	// x,y,z Extremes of 3D grid
	PdVector[] box = m_geom.getBounds();
	double xmin=box[0].m_data[0];
	double xmax=box[1].m_data[0];
	double ymin=box[0].m_data[1];
	double ymax=box[1].m_data[1];
	double zmin=box[0].m_data[2];
	double zmax=box[1].m_data[2];
	
	double Grid_3d=0.033;
	int xline= (int)((xmax-xmin)/Grid_3d +1);
	int yline= (int)((ymax-ymin)/Grid_3d +1);
	int zline= (int)((zmax-zmin)/Grid_3d +1);

	int i,j,m,n,p,xIndex,yIndex,zIndex,neigh,locVert;
	double x,y,z;
	PuAVLTree tree_Hr=new PuAVLTree(new boxComparator()); //AVL tree
	
	//Populate the tree with original mesh points.
	int origVert= m_vertexBackup.length;
	for (i=0; i<origVert; i++){
	 x= m_vertexBackup[i].m_data[0];
	 xIndex=(int)((x-xmin)/Grid_3d);
	 y= m_vertexBackup[i].m_data[1];
	 yIndex=(int)((y-ymin)/Grid_3d);
	 z= m_vertexBackup[i].m_data[2];
	 zIndex=(int)((z-zmin)/Grid_3d);
	
	  PjBox box_Or=new PjBox(xIndex,yIndex,zIndex);	

	  Object box_Or2=tree_Hr.findNode((Object)box_Or);
	  if (box_Or2==null){
	    tree_Hr.insert(box_Or);
	  } else {
	    box_Or=(PjBox)box_Or2;
	  }
	  box_Or.addVertex(0,i);
	  }

    //retrieve vertex indices for each box in the grid
	int procVert   = ((PgPointSet)m_geom).getNumVertices();
   // varaible to store pairwise correspondences
	PiVector[]   correspondence = null;
	correspondence = PiVector.realloc(correspondence,2,procVert);

	 PjBox boxProc = new PjBox(0,0,0);
	 PjBox boxProc2 = new PjBox(0,0,0);
     neigh=2;

	for (j=0; j<procVert; j++){
    	 x =m_geom.getVertex(j).m_data[0];
   		 xIndex=(int)((x-xmin)/Grid_3d);
		 y =m_geom.getVertex(j).m_data[1];
		 yIndex=(int)((y-ymin)/Grid_3d);
		 z =m_geom.getVertex(j).m_data[2];
		 zIndex=(int)((z-zmin)/Grid_3d);
         double locvAR = Double.MAX_VALUE;
		 locVert=0;
		 // look for cloest point in local grid neighborhood
    	for (i=xIndex-neigh; i<=xIndex+neigh; i++){
      		if (i<0 && i>=xline) continue;
      		for (m=yIndex-neigh; m<=yIndex+neigh; m++){
        		if (m<0 && m>=yline) continue;
        		for (n=zIndex-neigh; n<=zIndex+neigh; n++){
          			if (n<0 && n>=zline) continue;
	        		boxProc2.setPosition(i,m,n);
	        		Object box2   =  tree_Hr.findNode(boxProc2);
			
    	    		if ( box2!=null){
						boxProc  =  (PjBox)box2;
						PiVector  vertPoint	= boxProc.m_vertIndex ;	
						int noPoint = vertPoint.getSize();
						for( p = 0 ; p < noPoint ; p++){
	  						double distance = m_geom.getVertex(j).dist(m_vertexBackup[vertPoint.m_data[p]]);
	  						if(distance < locvAR){
							locvAR = distance;
		  					locVert = vertPoint.m_data[p];
	  						}
						}
	    		  	}
	    	  	}
	    	}
		}
		if (locvAR==Double.MAX_VALUE) locVert=nearestBackupVertex(m_geom.getVertex(j));
		correspondence[0].setEntry(j,j);
		correspondence[1].setEntry(j,locVert);
    }
	
  /** add scalar field to PointSet */	
	int numVert =correspondence[1].getSize(); 

  // Each call creates and attaches a new field; fields from earlier calls stay on the geometry.
  m_vf = new PgVectorField(1);	 
  ((PgPointSet)m_geom).addVectorField(m_vf);     

  m_vf.setName("Disparity Scalar Field Scalar"); 
  m_vf.setGeometry((PgPointSet)m_geom);
  m_vf.setNumVectors(numVert);

	PdVector deviation=new PdVector(numVert);
	for (i=0; i<numVert; i++){
	  double locVar=Math.abs(PdVector.dot(((PgPointSet)m_geom).getVertexNormal(correspondence[0].getEntry(i)),PdVector.subNew(m_geom.getVertex(correspondence[0].getEntry(i)),m_vertexBackup[correspondence[1].getEntry(i)])));
      m_vf.setVector(correspondence[0].getEntry(i),locVar);  
      deviation.m_data[i]=locVar;
    }
	System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());

	
	m_geom.update(m_geom);

	System.out.println(" Scalar field on the basis of Normal direction deviation with different topology ");
    return;
  }

	public void scalarFieldNorm() {
	
	 int i;
	 PdVector[] processedGeom=((PgPointSet)m_geom).getVertices();
	 int noVertproc=processedGeom.length;
	 m_vf = new PgVectorField(1);	 
	  /** Add scalar field to PointSet */
	 ((PgPointSet)m_geom).addVectorField(m_vf);     
	/**Assign geometry to Vector field  */
	 m_vf.setName("Disparity Scalar Field Scalar");
	 m_vf.setGeometry((PgPointSet)m_geom);
	 m_vf.setNumVectors(noVertproc);

	  PdVector deviation=new PdVector(noVertproc);
	  for(i=0;i<noVertproc;i++){
	      // Same measure as computeDiffNormColor, but stored as a field instead of colors.
	      double locVar=Math.abs(PdVector.dot(((PgPointSet)m_geom).getVertexNormal(i),PdVector.subNew(m_geom.getVertex(i),m_vertexBackup[i])));
		  m_vf.setVector(i,locVar);  
		  deviation.m_data[i]=locVar;
	  }
	  
	  System.out.println(" Maximum deviation: "+deviation.max()+" Average Deviation: "+deviation.average());
  	  
	  /** update the geometry  */
	  m_geom.update(m_geom);
	
	 System.out.println(" Scalar field on the basis of Normal direction deviation with same topology ");
      
	 return 	 ;
	}

	// Index of the original vertex closest to v, found by scanning all original vertices.
	private int nearestBackupVertex(PdVector v) {
		int best=0;
		double bestDist=Double.MAX_VALUE;
		for (int k=0; k<m_vertexBackup.length; k++){
			double d=v.dist(m_vertexBackup[k]);
			if (d<bestDist){ bestDist=d; best=k; }
		}
		return best;
	}

   public boolean update(Object event) {
		// A tolerance change is only logged; colors change only when a color method runs again.
		if(event == m_color) {
		    System.out.println("Tolerence value "+m_color.getValue());
			return true;
		}
		else 
			return super.update(event);

    }

	
}
