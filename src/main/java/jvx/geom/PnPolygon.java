package jvx.geom;

import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Class providing some polygon operations.
 */

public class PnPolygon	{

/**
 * Compute curvature of polygon per vertex.
 * Out may be provided, but could actually point to one of the sources.
 */
	public static PdVector computeCurvature(PgPolygon poly, PdVector curvature,
											boolean integrated) {
		// Null edge lengths make the worker compute them itself.
		return computeCurvature( poly, null, curvature, integrated);
	}

/**
 * Compute curvature of polygon per vertex.
 * Out may be provided, but could actually point to one of the sources.
 */
	private static PdVector computeCurvature(	PgPolygon poly, PdVector es,
										PdVector curvature, boolean integrated)
	{
		if (poly == null) {
			PsDebug.warning("missing polygon");
			return null;
		}
		int nv = poly.getNumVertices();
		if (curvature == null)
			curvature= new PdVector(nv);
		else if (curvature.getSize() < nv)
			curvature.setSize(nv);
		// With fewer than three vertices there is no corner, so every entry is 0.
		if (nv < 3) {
			curvature.setConstant(0.);
			return curvature;
		}
		int dim= poly.getDimOfVertices();
		// Planar curvature is signed by the vertex normal, so normals are required here. In other
		// dimensions only the magnitude is computed.
		if (dim == 2 && !poly.hasVertexNormals() ) {
			PsDebug.warning("missing vertex normals");
			return null;
		}
		if ( es == null) {
			es= new PdVector( nv);
			computeEdgeLengths( poly, es);
		}
		PdVector normal[]= poly.getVertexNormals();
		PdVector vert[]= poly.getVertices();
		PdVector prev= new PdVector(dim);
		PdVector next= new PdVector(dim);
		PdVector vec=  new PdVector(dim);
		double  starLength;
		int start, stop, iprev, inext;
		// Endpoints of an open polygon have a single neighbour, so their curvature is 0 and only
		// interior vertices are computed.
		if ( !poly.isClosed()) {
			curvature.m_data[0]= 0.;
			curvature.m_data[nv-1]= 0.;
			start= 1;
			stop= nv-1;
		} else {
			start= 0;
			stop= nv;
		}
		// Neighbour indices wrap for closed polygons. For an open one, start 1 gives iprev 0 and
		// inext 2.
		iprev= (start-1+nv)%nv;
		inext= (start+1)%nv;
		for ( int i= start; i< stop; i++) {
			// es[i] is the edge leaving vertex i and es[iprev] the edge entering it. A near-zero
			// edge stops the loop and returns early, so later entries keep their previous
			// contents.
			if ( es.m_data[i] < 1.0E-10) {
				PsDebug.warning( "degenerated edge after vertex "+i+". stopping.");
				return curvature;
			}
			if ( es.m_data[iprev] < 1.0E-10) {
				PsDebug.warning( "degenerated edge after vertex "+iprev+". stopping.");
				return curvature;
			}
			prev.sub( vert[i], vert[iprev]);
			next.sub( vert[i], vert[inext]);
			prev.multScalar( 1./es.m_data[iprev]);
			next.multScalar( 1./es.m_data[i]);
			// prev and next are unit vectors pointing into vertex i from its neighbours, so vec
			// has length 2 sin(theta/2) for turning angle theta. A straight run gives zero. For
			// corner (0,0),(1,0),(1,1) at (1,0), vec = (1,-1) with length sqrt 2.
			vec.add( prev, next);
			// The index (i+nv-1)%nv equals iprev. For the corner above, starLength is 2 and the
			// curvature is sqrt 2; the integrated value is 2 sqrt 2.
			starLength= integrated?1.:es.m_data[(i+nv-1)%nv]+es.m_data[i];
			if ( dim == 2) {
				curvature.m_data[i]= PdVector.dot( vec, normal[i]);
				// In the plane only the sign of the dot product with the normal is kept. A
				// negative dot gives positive curvature.
				if ( curvature.m_data[i] < 0)
 					curvature.m_data[i]= 1.;
				else
 					curvature.m_data[i]= -1.;
				curvature.m_data[i]*= 2.*vec.length()/(starLength);
			} else
				curvature.m_data[i]= 2.*vec.length()/(starLength);
			inext++; if ( inext >= nv) inext%= nv;
			iprev= i;
		}
		return curvature;
	}

/**
 * Compute integrated curvature of polygon per vertex as sum of the
 * discrete curvatures of all vertices within integrationRadius along the polygon.
 * Out may be provided, but could actually point to one of the sources.
 */
	public static PdVector computeCurvature(	
		PgPolygon poly,
		PdVector curvatures,
		double integrationRadius
	) {
		// Per-vertex values are written into curvatures when it is given. The smoothed result is
		// always a new vector.
		PdVector c= computeCurvature( poly, curvatures, true);
		int numVertices= poly.getNumVertices();
		PdVector newC= new PdVector( numVertices);
		for ( int v= 0; v< numVertices; v++) {
			newC.m_data[v]+= c.m_data[v];
			double len= 0.;
			int v2= v;
			// This walk goes forward, adding each later vertex whose distance along the polygon
			// stays below integrationRadius. With unit edges and radius 2.5, the vertices 1 and 2
			// edges ahead are added. An open polygon stops at its last vertex.
			while ( len < integrationRadius &&
				(v2!=numVertices-1||poly.isClosed()) ) {
				len+= poly.getLengthOfEdge( v2);
				v2= (v2+1)%numVertices;
				if ( len < integrationRadius)
					newC.m_data[v]+= c.m_data[v2];
			}
			len= 0.;
			v2= v;
			// This walk goes backward. After the decrement, edge v2 is the one ending at the
			// previous vertex visited. An open polygon stops at vertex 0.
			while ( len < integrationRadius) {
				if ( (--v2)== -1) {
					if ( !poly.isClosed())
						break;
					v2= numVertices-1;
				}
				len+= poly.getLengthOfEdge( v2);
				if ( len < integrationRadius)
					newC.m_data[v]+= c.m_data[v2];
			}
		}
		return newC;
	}

/**
 * Compute discrete curvature vectors per vertex.
 * Out may be provided, but could actually point to one of the sources.
 */
	public static PdVector[] computeCurvatureVectors(PgPolygon poly, PdVector[] out) {
		if (poly == null) {
			PsDebug.warning("missing polygon");
			return null;
		}
		int dim= poly.getDimOfVertices();
		int nv= poly.getNumVertices();
		if ( out == null || out.length < nv)
			out= PdVector.realloc( out, nv, dim);
		if ( nv < 3) {
			PdVector.setConstant( out, 0.);
			return out;
		}

		PdVector		vert[]= poly.getVertices();
		PdVector		edgeprev= new PdVector(dim);
		PdVector		edgenext= new PdVector(dim);
		double	prevLen, nextLen;
		int		start, previous, end, next, i, j;
		if ( poly.isClosed()) {			// closed polygon
			start= 0;
			end= nv;
			previous=nv-1;
			next=1;
		} else {							// open polygon
			start= 1;
			end= nv-1;
			out[0].setConstant( 0.);
			out[nv-1].setConstant( 0.);
			previous=0;
			next=2;
		}
		edgeprev.sub( vert[previous], vert[start]);
		prevLen= edgeprev.length();
		if ( prevLen < 1.0E-10) {
			PsDebug.warning( "degenerated edges");
			return out;
		}
		for ( i=start; i<end; i++) {
			edgenext.sub( vert[next], vert[i]);
			nextLen= edgenext.length();
			if ( nextLen < 1.0E-10) {
				PsDebug.warning( "degenerated edges");
				return out;
			}
			for ( j=0; j<dim; j++) {
				// Each vector is the sum of the unit vectors toward both neighbours, scaled by
				// 2/(prevLen+nextLen). A right-angle corner with unit edges gives (-1,1), pointing
				// inward.
				out[i].m_data[j]= edgeprev.m_data[j]/prevLen
								+ edgenext.m_data[j]/nextLen;
				// The reversed next edge becomes the previous edge of vertex i+1, so each edge is
				// subtracted only once.
				edgeprev.m_data[j]= -edgenext.m_data[j];
			}
			out[i].multScalar( 2./(prevLen+nextLen));
			prevLen= nextLen;
			// For a closed polygon, next wraps to 0 at the last vertex.
			next++; if ( next >= nv) next%= nv;
		}
		return out;
	}

/**
 * Compute edge lengths of polygon.
 * Open polygon has one edge less than vertices, closed has as many edges as vertices.
 * Provide 'es' array may actually point to one of the other sources.
 */
	public static void computeEdgeLengths( PgPolygon poly, PdVector es) {
		if ( poly == null) {
			PsDebug.warning("missing polygon");
			return;
		}
		if ( es == null) {
			PsDebug.warning("es must not be null");
			return;
		}
		int numEdges= poly.getNumEdges();
		// es is grown when too short but never shrunk. Entries beyond numEdges are left untouched.
		if ( es.getSize() < numEdges)
			es.setSize( numEdges);
		for ( int i= 0; i< numEdges; i++)
			es.m_data[i]= poly.getLengthOfEdge( i);
	}

/**
 * Compute a local Frenet frame for each vertex of a curve. The Frenet frame is
 * defined by the current tangent, vertex normal and their cross product.
 */
	public static PgFrame[] computeFrenetFrame( PgPolygon poly, PgFrame vertframe[])
	{
		int nv= poly.getNumVertices();
		if (vertframe == null || vertframe.length < nv)
			vertframe= PgFrame.realloc( vertframe, nv, 3);

		// Normals are rebuilt so that E2 always has data. This needs at least two vertices,
		// because the last vertex uses its incoming edge.
		poly.makeVertexNormals();

		PdVector vert[]= poly.getVertices();
		for ( int i= 0; i< nv; i++) {
			vertframe[i].getE2().copy( poly.getVertexNormal(i));
			if ( i==nv-1)
				vertframe[i].getE1().sub( vert[nv-1], vert[nv-2]);
			else
				vertframe[i].getE1().sub( vert[i+1], vert[i]);
			// The E2 component of the edge direction is removed, so E1 is orthogonal to the normal
			// before it is normalized.
			vertframe[i].getE1().blendBase(
				vertframe[i].getE1(),
				-PdVector.dot( vertframe[i].getE1(), vertframe[i].getE2()),
				vertframe[i].getE2());
			vertframe[i].getE1().normalize();
			// E3 = E1 x E2 completes a right-handed frame.
			vertframe[i].getE3().cross(
				vertframe[i].getE1(), vertframe[i].getE2());
		}
		return vertframe;
	}

/**
 * Compute parallel frame along a curve. The frame is defined by the tangent direction
 * and two other direction which have the same angle with previous frame.
 */
	public static PgFrame[] computeParallelFrame( PgPolygon poly, PgFrame vertframe[]) {

	// 0: parallel translation with constant length, 1: rotation onto averaged tangents
		final int METHOD = 1;


		if (poly == null) {
			PsDebug.warning("missing polygon");
			return null;
		}
		int nv = poly.getNumVertices();
		boolean closed= poly.isClosed();
		if (vertframe == null || vertframe.length < nv)
			vertframe= PgFrame.realloc(vertframe, nv, 3);

		PdVector vert[]= poly.getVertices(), temp=new PdVector(3), temp2= new PdVector(3);

		PgFrame frame= new PgFrame(3);
		frame.setBase(vert[0]);
		
		temp.sub(vert[1], vert[0]);
		
		if(!temp.normalize())
			System.err.println("degenerate 1");
			
		// A closed polygon starts from the average of its incoming and outgoing unit edges,
		// matching the tangents used at later vertices.
		if(METHOD != 0 && closed) {
			temp2.sub(vert[0], vert[nv-1]);
			temp2.normalize();
			temp2.add(temp);
			temp2.normalize();
			frame.setE1(temp2);
		} else 
			frame.setE1(temp);

		// Any normal to E1 is accepted here. This choice fixes the initial twist that later frames
		// carry along.
		temp2.normalToVector(frame.getE1());
					
		frame.setE2(temp2);
		temp2.cross(frame.getE1(),frame.getE2());
		frame.setE3(temp2);
		vertframe[0].copyVectors(frame);
	
		for(int i=1; i<nv; i++)	{
			if(METHOD == 0) {

				if(!closed && i>=nv-1) 
					vertframe[i].copyVectors(frame);
				else {
					temp.sub(vert[(i+1)%nv], vert[i]);
					frame.parallelTranslateConstantLength(frame, vertframe[i], vert[i], temp);
				}

			} else if(METHOD == 1) {

				if(closed || i<nv-1) {

    	   		    // temp holds the previous unit edge, and the tangent at vertex i is the
    	   		    // normalized average of the previous and next edges. The last vertex of an
    	   		    // open polygon reuses the last edge.
    	   		    temp2.copy(temp);
            		temp.sub(vert[(i+1)%nv], vert[i]);
            		temp.normalize();
            		temp2.add(temp);
            		temp2.normalize();

				} else {
					temp2.copy(temp);
				}
					
	       		frameTranslate(frame, vertframe[i], vert[i], temp2);

			}
		}

		// A closed curve is transported once more past vertex 0 to vertex 1, and the E2 mismatch
		// there is the closing twist.
		if(poly.isClosed())	{
			PgFrame frame2;
			frame2= new PgFrame(3);
			if(METHOD == 0) {
		        temp.sub(vert[1], vert[0]);
				frame.parallelTranslateConstantLength(frame, vertframe[0], vert[0], temp);
				temp.sub(vert[2], vert[1]);
				frame.parallelTranslateConstantLength(frame, frame2, vert[1], temp);


			} else if(METHOD == 1) {
			    frameTranslate(frame, vertframe[0], vert[0], vertframe[0].getE1());
		        frameTranslate(frame, frame2, vert[1], vertframe[1].getE1());
			
			}
			double angle= PdVector.angle(frame2.getE2(), vertframe[1].getE2());
			// The sign of the twist about the tangent decides the direction of the correction.
			temp.cross(vertframe[1].getE2(), frame2.getE2());
			if (PdVector.dot(temp, vertframe[1].getE1()) < 0.)
				angle= -angle;


     		if (Math.abs(angle) > 0.01 ) {
       		double currangle;

			// distribute the closing twist, converted to radians, over all vertices
			angle *= -0.017453292519943295;

        	// The twist is split into nv shares, and vertex i%nv is rotated by i-1 shares. With nv
        	// = 4 and 8 degrees, vertices 2, 3 and 0 turn by -2, -4 and -6 degrees, and vertex 1
        	// stays fixed.
        	angle /= (double)nv;
        	currangle = angle;
        	PdMatrix rotMat = new PdMatrix(3);

         	for (int i=2; i< nv+1; i++ ) {
             	PuReflect.makeRotation(rotMat, vertframe[i%nv].getE1(), currangle);
            	vertframe[i%nv].leftMultMatrix(rotMat);
            	currangle += angle;
         	}

			}


		}

		return vertframe;
	}

	private static void frameTranslate(PgFrame oldFrame, PgFrame vertexFrame, PdVector newVertex, PdVector newTangent) {
		
	  	vertexFrame.setBase(newVertex);
        double angle = PdVector.angle(oldFrame.getE1(), newTangent); //rotation angle
        // The angle is in degrees. Near 0 or 180 degrees the cross-product axis is undefined, so
        // the frame is copied unchanged.
        if( Math.abs(angle) < 179.999 && Math.abs(angle) > 0.001) {
            angle *= 0.017453292519943295; //converted to radians
            PdVector nor = new PdVector(3);
            nor.cross(oldFrame.getE1(), newTangent);//axis
            nor.normalize();
            PdMatrix rotMat = new PdMatrix(3);
            boolean bRot= PuReflect.makeRotation(rotMat, nor, angle); //rotation matrix
            // If the rotation cannot be built, oldFrame is not advanced and vertexFrame only gets
            // its base.
            if (!bRot) return;
            vertexFrame.leftMultMatrix(rotMat, oldFrame);//Rotated Frame
        } else {
			vertexFrame.copyVectors(oldFrame);
        }
		// The next call rotates from this frame, which chains the transport along the curve.
		oldFrame.copy(vertexFrame);
	
	}	
/**
 * Compute parallel frame of a 3D polygon. The frame is defined by the tangent direction
 * and two other direction which have the same angle with previous frame.
 */
	public static void computeParallelFrame(PgPolygon poly) {
		int dim= poly.getDimOfVertices();
		if ( dim != 3) {
			PsDebug.warning( "wrong polygon dimension != 3");
			return;
		}
		int nv= poly.getNumVertices();
		if ( nv < 3) {
			PsDebug.warning( "too few vertices < 3");
			return;
		}
		PgFrame frame[]= computeParallelFrame( poly, null);
		PgVectorField vf= new PgVectorField( dim);
		PgVectorField vf2= new PgVectorField( dim);
		vf.setGeometry( poly  );
		vf2.setGeometry( poly  );
		vf.setName( "parallel normal1" );
		vf2.setName( "parallel normal2" );
		for ( int i= 0; i< frame.length; i++) {
			vf.setVector( i, frame[i].getE2());
			vf2.setVector( i, frame[i].getE3());
		}
		poly.addVectorField( vf  );
		poly.addVectorField( vf2  );
	}

/**
 * Compute Frenet frame of a 3D polygon.
 */
	public static void computeFrenetFrame(PgPolygon poly) {
		int dim= poly.getDimOfVertices();
		if ( dim != 3) {
			PsDebug.warning( "wrong polygon dimension != 3");
			return;
		}
		int nv= poly.getNumVertices();
		if ( nv < 3) {
			PsDebug.warning( "too few vertices < 3");
			return;
		}
		PgVectorField vf= new PgVectorField( dim);
		PgVectorField vf2= new PgVectorField( dim);
		PgVectorField vf3= new PgVectorField( dim);
		vf.setGeometry( poly  );
		vf2.setGeometry( poly  );
		vf3.setGeometry( poly  );
		vf.setName( "frenet tangent" );
		vf2.setName( "frenet normal1" );
		vf3.setName( "frenet normal2" );
		PgFrame frames[]= null;
		frames=computeFrenetFrame( poly, frames);
		for ( int i= 0; i< nv; i++) {
			vf.setVector( i, frames[i].getE1());
			vf2.setVector( i, frames[i].getE2());
			vf3.setVector( i, frames[i].getE3());
		}
		poly.addVectorField( vf  );
		poly.addVectorField( vf2  );
		poly.addVectorField( vf3  );
	}

/**
 * Weld nearby vertices. Remove vertices closer than eps to their successor.
 */
	public static void identifyVertices( PgPolygon poly) {
		identifyVertices( poly, 1.0E-10);
	}

/**
 * Weld nearby vertices. Remove vertices closer than eps to their successor.
 */
	public static void identifyVertices( PgPolygon poly, double eps) {
		int nv= poly.getNumVertices();
		PdVector vert[]= poly.getVertices();
		// The pair (nv-1, 0) is checked too, even on an open polygon.
		for ( int i= 0; i< nv; i++) {
			double dist= PdVector.dist( vert[(i+1)%nv], vert[i]);
			if ( dist < eps)
				vert[i].setTag(2);
		}
	// handle last edge
		if ( vert[nv-1].hasTag(2))
			poly.setClosed( true);
		poly.removeMarkedVertices();
	}

/**
 * Reverses vertex indexation direction.
 * @param polygon input polygon.
 */
	public static void reverse(PgPolygon polygon)		{
		// len = numV/2, so the middle vertex of an odd count stays in place.
		int v,numV = polygon.getNumVertices(),len = numV/2;
		int dim = polygon.getDimOfVertices();
		PdVector tmp = new PdVector(dim);
		for(v=0;v<len;v++)		{
			// tmp keeps the coordinates of vertex v before that vertex is overwritten.
			tmp.copy(polygon.getVertex(v));
			polygon.setVertex(v,polygon.getVertex(numV-v-1));
			polygon.setVertex(numV-v-1,tmp);
		}
	}
}
