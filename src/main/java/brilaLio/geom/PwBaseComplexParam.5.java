package brilaLio.geom;
import brilaLio.number.PuTransitionFunction;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwGeodesic;
import jvx.project.PjWorkshop;

public class PwBaseComplexParam extends PjWorkshop implements Runnable{



	/**
	 * Internal: For a triangular elementSet this method calculates the shortest geodesic
	 * from single element (startelem,start) to (endelem,end) and puts the result into polygonOnElement outpoly.
	 * The result in 2D Disco is stored in polygon 'twoDpolygon'.
	 * 
	 * The triangles of the current trianglerun are unfolded into Disco coordinates via the transition functions.
	 * If the shortest path in the unfolded strip runs around a closed vertex on the wrong side,
	 * the strip is rerouted around the other side of the vertex star and the computation is repeated.
	 * 
	 * return value:
	 * return null on any error, return shortest polygon otherwise
	 * 
	 * All variable arguments are here for performance reasons and used for internal purpose.
	 * They do not have to be given. However, if given they will be internally modified.
	 * 
	 * @param	PgElementSet geom, the geometry
	 * @param start startpoint as PdBary
	 * @param startelem startelem index in element run
	 * @param end endpoint as PdBary
	 * @param endelem endelem index in element run
	 * @param	PiVector trianglerun, containing indices to elements; generated if null
	 * @param	PgPolygonOnElementSet outpoly; contains results; generated if null
	 * @param       unfolded; generated if null
	 * @param	PgPolygon twoDpolygon; returned result
	 * @param	PiVector vertextlist
	 * @param 	PiVector left	
	 * @param	PiVector right
	 * @param	PdVector previous
	 * @param	PdVector next
	 * @param   PdVector t2d
	 * @param   boolean keepSingularity
	 * @param   PuBoolean isThroughSingularity
	 * @param   PiVector singularityIndex
	 */
  public static PgPolygonOnElementSet getShortest(  PgElementSet geom,
													PuTransitionFunction[][] tempPhi,
                                                    PdBary start, 
                                                    int startelem,
                                                    PdBary end,
                                                    int endelem,
													PiVector trianglerun,
													PgPolygonOnElementSet outpoly,
													PgElementSet unfolded,
													PgPolygon twoDpolygon,
													PiVector vertexlist,
													PiVector left,
													PiVector right,
													PdVector previous,
													PdVector next,
													PdVector t2d,
													PdBary tempbary,
													int indPol,
			                                        boolean keepSingularity,
			                                        PuBoolean isThroughSingularity,
			                                        PiVector singularityIndex
	) { 
  	
    if(geom == null){
      PsDebug.warning("Missing geometry.");
      return null;
    }
    if(geom.getDimOfElements() != 3){
      PsDebug.warning("No valid geometry.");
      return null;
    }
    if(start == null || end == null){
    	PsDebug.warning("missing PdBary argument.");
    	return null;
    }
    int noe= geom.getNumElements();
    int nov= geom.getNumVertices();
    if( endelem>=noe || startelem>=noe || startelem<0 || endelem<0){
			PsDebug.warning("No valid start and/or end element,start="+startelem+",end="+endelem+".");
			return null;
		}
    // A given strip is reused only if it starts at startelem and ends at endelem.
    if(trianglerun == null || trianglerun.getSize()==0 || (trianglerun.m_data[0] != startelem) || (trianglerun.m_data[trianglerun.getSize()-1] != endelem)){
      // no valid strip given, find connecting strip
      int[] strip=PwGeodesic.getConnectingStrip(geom,startelem,endelem);
	  if(strip== null || strip.length == 0){
	    PsDebug.error("Could not find a way at all.");
	    return null;
	  }
	  trianglerun= new PiVector(strip);
    }
    // allocate needed memory
  	if(unfolded== null){
  		unfolded= new PgElementSet(3);
  	} 
	if(outpoly == null) outpoly= new PgPolygonOnElementSet(geom);
  	PiVector[] elem= geom.getElements();
    int runlength=trianglerun.getSize();
    // Inside one triangle the straight segment is the geodesic.
    if(runlength == 1){
      outpoly.setNumVertices(2);
      outpoly.setVertexBary(0,startelem,start);
      outpoly.setVertexBary(1,endelem,end);
      return outpoly;
    }
    PiVector outIndex = new PiVector();
    boolean bEndit=false;
    // Bounds the number of rerouting passes. For nov=100 the error is logged on pass 501 and the
    // loop stops on pass 502.
    int  count=0, MAXCOUNT=5*nov;
    if(left == null) left=new PiVector();
    if(right == null) right=new PiVector();
    // Caller-supplied buffers are resized because they may have another size.
    if(previous ==null) previous= new PdVector(2);
    previous.setSize(2);
	if(next == null) next= new PdVector(2);
	next.setSize(2);
	if(t2d == null) t2d= new PdVector(2);
	t2d.setSize(2);
	if(tempbary==null) tempbary = new PdBary(3);
	tempbary.setSize(3);
	PdVector vertex[];
	int unoe=-1;
    PdVector[] uvert= null;
    PiVector[] uelem=null;
	PgVertexStar     star             = new PgVertexStar();	
	PiVector 		itemp=new PiVector();
	PgElementSet unModified= new PgElementSet(3);

	int startVert = start.isOnVertex(1e-8); //are we on a PgVertex?
	int endVert = end.isOnVertex(1e-8);   //are we on a PgVertex?
	if (startVert !=-1)
		startVert = geom.getElement(startelem).m_data[startVert];//get the GLOBAL VERTEX index
	if (endVert != -1)
		endVert = geom.getElement(startelem).m_data[endVert];//get the GLOBAL VERTEX index
    while(!bEndit){
	  // Recomputed every pass because rerouting changes trianglerun.
	  endelem =findLastElementInStrip(end,endelem,trianglerun,elem);
	  startelem =findFirstElementInStrip(start,startelem,trianglerun,elem);
      // A strip of one triangle needs no unfolding; the geodesic is the straight segment.
      if (trianglerun.getSize()==1){
          outpoly.setNumVertices(2);
          outpoly.setVertexBary(0,startelem,start);
          outpoly.setVertexBary(1,endelem,end);
          return outpoly;          
      }
      count++;
	  if(count > MAXCOUNT) PsDebug.error("Caught in loop.");
	  if(count > MAXCOUNT+1) break;
      // create unfolded chain with left & right vectors
      trianglerun= makeUnfoldedStripInDisco(geom,tempPhi,trianglerun,unfolded,left,right);
      // Copy taken before start and end overwrite unfolded vertices; the output coordinates below
      // are computed from this copy.
      unModified = new PgElementSet(3);
      unModified.copy(unfolded);
      if(trianglerun == null) return null;
      // get start, end and find shortest path between them
      uvert= unfolded.getVertices();
      unoe=unfolded.getNumElements();
      uelem = unfolded.getElements();
      // Writes the start point into the first left vertex of the unfolded strip and the end point
      // into the last, so the shortest path runs between them; unModified keeps the strip as it
      // was before this.
      start.getVertex(uvert[left.m_data[0]],
                      uvert[uelem[0].m_data[0]],
                      uvert[uelem[0].m_data[1]],
                      uvert[uelem[0].m_data[2]]);
      end.getVertex(uvert[left.m_data[left.getSize()-1]],
                    uvert[uelem[unoe-1].m_data[0]],
                    uvert[uelem[unoe-1].m_data[1]],
                    uvert[uelem[unoe-1].m_data[2]]);

      vertexlist= PwGeodesic.getShortestInUnfoldedTriangleRun(unfolded,left,right,vertexlist);
      // Counts the interior corners, each tested with its two neighbours.
      int numvert=vertexlist.getSize()-2;
      bEndit=true;
      
      
      //now check for singularities that are closer than our path, and modify initial path if we're close enough
      //1st: get last corner not in one of our edges, and map this to non-local coordinates
      int vertA; //vertex before distortion
      int vertB; //distorted vertex
      int vertC; //vertex after distortion
      int firstelem;
      int locvertind;
      int firstelemind; //index wrt unfolded trianglerun
      int index;
      int lastelem;
      int lastelemind; //index wrt unfolded trianglerun
      int act=1;
      boolean leftside;
      // Each vertexlist entry is an index into left if >= 0, or minus an index into right. The
      // loop tests each interior corner vertB against its neighbours vertA and vertC.
      for(int i=0;i<numvert && bEndit;i++){
          if(vertexlist.m_data[i] >= 0)
              vertA = left.m_data[vertexlist.m_data[i]];
          else
              vertA = right.m_data[-vertexlist.m_data[i]];
    	  index = vertexlist.m_data[act];
          if(index >= 0){
              leftside=true;
          }
          else{
              leftside=false;
              index=-index;
          }
          //find distorted vertex inside the unfolded piecewise-linear path
          if(leftside)
              vertB = left.m_data[index];
          else
              vertB = right.m_data[index];
          //get last corner not in one of our edges, and map this to non-local coordinates
          if(vertexlist.m_data[i+2] >= 0)
              vertC = left.m_data[vertexlist.m_data[i+2]];
          else
              vertC = right.m_data[-vertexlist.m_data[i+2]];
          //find corresponding element for edge
          firstelemind = index;
          // Triangle k lies between diagonals k and k+1, so triangle index-1 already contains
          // vertB.
          firstelemind--; //correct triangle
          firstelem = trianglerun.m_data[firstelemind];
          locvertind = -1;          
          for (int k = 0; k < 3; k++){
        	  // Relies on unfolded triangle k keeping the corner order of trianglerun element k,
        	  // since locvertind is reused on elem[firstelem].
        	  if (uelem[firstelemind].m_data[k] == vertB){
        		  locvertind = k; //location of vertB WRT firstelem
        		  break;
        	  }
          }
          star.makeVertexStar(geom, elem[firstelem].m_data[locvertind], firstelem); //vertex star considering vertB
          boolean isClosed = star.isClosed(); //vertex inside?
          
          //singularities may lie not on the shortest path, so
          //we increase the smoothness of our path inside the homotopy class...
          if (singularityIndex != null && singularityIndex.getIndexOf(elem[firstelem].m_data[locvertind]) != -1 && keepSingularity) {
        	  //here the path runs through a singularity
        	  isClosed = false;
              if (isThroughSingularity != null) 
            	  isThroughSingularity.setState(true);
          }
          //CAREFUL WITH ERROR CONDITIONS: if we prohibit visiting a vertex twice, we can not invoke error state, since numerical cornercases could happen
          if(isClosed){ // we run around a closed vertex, check if our path really is > 2PI!
        	  //get vvv from vertex star
        	  PdVector[][] eltTex = geom.getElementTextures(); //TODO: MAKE ALL ASSUMING    NORMAL SURFACE MESH FOR NOW!!!!!!!
	          PiVector corner_p	   = star.getElement();
	          PiVector locIndexInStar =  star.getVertexLocInd();
	          previous.sub(uvert[vertA],uvert[vertB]);
	          next.sub(uvert[vertC],uvert[vertB]);
	          // PdVector.angle gives degrees; converted to radians to compare with vertexangle.
	          double angle= PdVector.angle(previous, next)/180.*Math.PI;
	          double eps=1.e-8;
	          if(leftside){
	              // A negative cross product means the path bends the other way around vertB, so
	              // the angle on this side is the reflex one.
	              if((previous.m_data[0]*next.m_data[1]-previous.m_data[1]*next.m_data[0]) < -eps) angle=2*Math.PI-angle;
	          }
	          else{
	              if((next.m_data[0]*previous.m_data[1]-next.m_data[1]*previous.m_data[0]) < -eps) angle=2*Math.PI-angle;
	          }
	          //sum over texture triangles the angle to obtain the vertex angle
	          double vertexangle=0;
	          // The total angle at vertB is the sum of its corner angles in the texture triangles
	          // of the star; a corner with flipped texture orientation counts negative.
	          for (int j = 0; j<locIndexInStar.getSize(); j++){
	      	    PdVector dir1 = PdVector.subNew(eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+1)%3], eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]);
	      	    PdVector dir2 = PdVector.subNew(eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+2)%3], eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]);
	      	    if (dir1.m_data[0] * dir2.m_data[1] - dir1.m_data[1] * dir2.m_data[0] < -eps)
	      		  vertexangle -= PdVector.angle(dir1, dir2);
	      	    else
	      		  vertexangle += PdVector.angle(dir1, dir2);
	          }
	          vertexangle *= Math.PI/180.;//transform to rad
	          lastelemind = firstelemind;
	          if(leftside){
	        	  // Extends over the fan of strip triangles that all share vertB on this side.
	        	  while (lastelemind < unoe && left.m_data[lastelemind+1] == left.m_data[firstelemind + 1])
	              lastelemind ++;
	          }
	          else{
	        	  while (lastelemind < unoe && right.m_data[lastelemind+1] == right.m_data[firstelemind + 1])
	              lastelemind ++;
	          }
	          lastelem = trianglerun.m_data[lastelemind];
	          int size = star.getSize(); //Vertex Star for non-texture mesh!!!!
	          //if we are in an closed ring in the first unfolded chain, get out, else take the complement of the edges inside the ring.....
	          double defekt;
	          // Reroute if the angle left on the far side is below PI, so a shorter path exists
	          // around it, or if the fan holds more triangles than the star, so the strip wraps
	          // around vertB. bEndit=false repeats the unfolding with the new strip.
	          if ((defekt = (vertexangle-angle)) < Math.PI-eps || lastelemind - firstelemind + 1 > size+eps){//In this case the path is too small to fit around the vertex, so take the other half
	        	  bEndit=false;
                  int otherlen=0;
                  int[]tmp=null;
                  int newsize;
	        	  // The fan fits inside the star, so it is replaced by the star triangles on the
	        	  // other side of vertB.
	        	  if (lastelemind - firstelemind + 1 <= size){//Überprüfe die äußere Strecke
	        		  PiVector starelem = star.getElement();
	        		  tmp=new int[size];
	        		  int ind = 0;
	        		  do{
	        			  // Walks the star cyclically, backwards for a left-side vertex and
	        			  // forwards for a right-side one, until lastelem is reached.
	        			  if (leftside) ind--; else ind++;
			        	  if(ind < 0){
			        		  ind = ind + size;
			        	  }
		        		  else if(ind >= size){
		        			  ind = ind - size;
		        		  }
		        		  tmp[otherlen] = starelem.m_data[ind];
		        		  otherlen ++;
	        		  }while(starelem.m_data[ind] != lastelem);
	        		  // Drops lastelem from tmp; it is copied from trianglerun at lastelemind.
	        		  otherlen--;
        			  newsize = unoe - (size - otherlen) + otherlen + 2;
	          	  }else{
	          		  // The strip wrapped around vertB; one full turn of size triangles is cut
	          		  // out.
	          		  newsize = unoe - size;
		          }
	        	  itemp.setSize(newsize);
	        	  // The prefix up to and including firstelem is kept unchanged.
	        	  System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind + 1);
	        	  if (lastelemind - firstelemind + 1 <= size){
		        	  System.arraycopy(tmp, 0, itemp.m_data, firstelemind+1, otherlen);
		        	  System.arraycopy(trianglerun.m_data, lastelemind, itemp.m_data, firstelemind + otherlen +1, unoe - lastelemind);
	        	  }else{
	        		  //here we copy the observed size between firstelemind+size+1 and lastelemind
	        		  System.arraycopy(trianglerun.m_data, firstelemind+size + 1, itemp.m_data, firstelemind + 1, unoe - firstelemind - 1 - size);
	        	  }
	        	  trianglerun.setSize(newsize);
	        	  trianglerun.copy(itemp);
	          }
          }
          act++;
      }
    }
    
    outpoly.setGeometry(geom);
    // A strip of unoe triangles has unoe-1 inner diagonals, so the path has at most unoe+1
    // vertices counting both ends.
    PgPolygon check = new PgPolygon(2);//starts with 2D for sizing, but will be modified later...
    check.setNumVertices(unoe+1);
    vertex = new PdVector[unoe+1];
    PdVector.realloc(vertex,unoe+1,2);
    // add first vertex
    PdVector[] pos= unModified.getElementVertices(0);
    start.getVertex(vertex[0], pos[0], pos[1], pos[2]);
    check.setVertex(0, vertex[0]);
    outIndex.setSize(unoe+1);
    outIndex.m_data[0]= startelem;
    outpoly.setNumVertices(unoe+1);
    outpoly.setVertexBary(0,startelem,start);
    int numv=1;
    int diag=1;
    int size=vertexlist.getSize();
    int prevVertIndex= left.m_data[0];
    int thisVertIndex= -1;
	for(int i=1; i<size; i++) {
		int index=vertexlist.m_data[i];
		boolean leftside;
    	if(index<0){
			index=-index;
			leftside=false;
		}
		else leftside=true;
		if(leftside) thisVertIndex =left.m_data[index];
		else thisVertIndex =right.m_data[index];
        next.sub(uvert[thisVertIndex],uvert[prevVertIndex]);
        next.normalize();
        while(true){
          // Once diag reaches index, the path corner at a strip vertex is reached.
          if(diag>=index) { // right maximum
            if(leftside){
              //cruise to the end of the strip
              while(index<unoe && left.m_data[index]==left.m_data[index+1]) {
                index++;
            } }
			else{
					while(index < unoe && right.m_data[index] == right.m_data[index+1])
						index++;
			}
            // Keeps index inside the strip triangles.
            if(index >= unoe) index= unoe-1;
            diag=index+1;
            int locindex = -1;
            for (int k = 0; k < 3; k++){
            	if (uelem[index].m_data[k] == thisVertIndex){
            		locindex = k; //location of thisVertIndex WRT index
            		break;
            	}
			  }
            tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
            pos=unModified.getElementVertices(index);
            tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);
            check.setVertex(numv, vertex[numv]);
            outpoly.setVertexBary(numv,trianglerun.m_data[index],tempbary);
            outIndex.m_data[numv]= trianglerun.m_data[index];
            numv++;
            prevVertIndex= thisVertIndex;
            break; // step in vert. is a maximum
          }
          // intersect right and left diags
          previous.sub(uvert[left.m_data[diag]],uvert[right.m_data[diag]]);
          double diagLen=previous.length();
          // A zero-length diagonal cannot be normalized.
          if(diagLen<1.e-10){
            PsDebug.error("Geometry degenerated");
            return null;
          }
          previous.multScalar(1./diagLen);
          double s= PuVectorGeom.intersectionOfLineAndLine(t2d, uvert[right.m_data[diag]],previous, uvert[prevVertIndex],next);
          // Turns the distance along the unit diagonal into a fraction. A hit 1.5 along a diagonal
          // of length 3 gives s=0.5.
          s /= diagLen;
          int locindex = -1;
          int diagvert;//diagvert is the vertex of the next diagonal that differs from this one
          if(left.m_data[diag] != left.m_data[diag + 1]) {
          	diagvert = left.m_data[diag+1];
          }
          else diagvert = right.m_data[diag + 1];
          for (int k = 0; k < 3; k++){
          	if (uelem[diag].m_data[k] == diagvert){
          		locindex = k; //location of diagvert WRT diag
          		break;
          	}
		  }
          // The crossing lies on the edge opposite diagvert, so that coordinate is 0 and s, 1-s
          // weigh the other two corners.
          tempbary.m_data[locindex] = 0.;
          tempbary.m_data[(locindex + 1) % 3] = s;
          tempbary.m_data[(locindex + 2) % 3] = 1-s;
          pos= unModified.getElementVertices(diag);
          tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);
          check.setVertex(numv, vertex[numv]);
          outpoly.setVertexBary(numv,trianglerun.m_data[diag],tempbary);
          outIndex.m_data[numv]= trianglerun.m_data[diag];
          numv++;
          diag++;
        }
    }
    // add last vertex
    pos=unfolded.getElementVertices(unfolded.getNumElements()-1);
    tempbary.getVertex(vertex[numv-1], pos[0], pos[1], pos[2]);
    check.setVertex(numv-1, vertex[numv-1]);
    // The end point is stored from its given barycentric coordinates in endelem.
    outpoly.setVertexBary(numv-1,endelem,end);
    outIndex.m_data[numv-1]= endelem;
    // outIndex was sized for the upper bound; trimmed to the vertices actually written.
    outIndex.setSize(numv);
    outpoly.setNumVertices(numv);
     check.setNumVertices(numv);
    if(twoDpolygon != null) twoDpolygon.copy(check);

    return outpoly;
  }
}
