package vgp.curve.closedpoly;

import jv.geom.PgPolygon;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * Keeps a closed planar polygon whose edges all have unit length while vertices are picked or
 * dragged.
 */
public class PjClosedPoly extends PjProject {
	protected static final double VERTEX_SIZE = 3.0;
	/**
	 * Transformations edit m_workingPoly; m_poly is the displayed copy, refreshed after each edit.
	 */
	protected PgPolygon m_poly, m_workingPoly;
	protected int m_mode=MODE_GLOBAL;
	public static final int MODE_MIRROR = 0;
	public static final int MODE_LOCAL = 1;
	public static final int MODE_GLOBAL = 2;
	protected PuInteger m_steps;
public PjClosedPoly()	{
	super("Isometric Polygons");
	m_poly = new PgPolygon(2);
	m_poly.setTitle("Isometric Polygon");
	m_workingPoly = new PgPolygon(2);
	m_steps = new PuInteger("Num Vertices", this);
	
	if (getClass()==PjClosedPoly.class) init();
}

public void init()	{
	super.init();
	m_steps.setDefBounds(4, 12, 2, 4);
	m_steps.setDefValue(8);
	m_steps.init();
	
	m_workingPoly.setGlobalVertexSize(VERTEX_SIZE);
	computeNGon(m_steps.getValue(), m_workingPoly);
	
	m_poly.setGlobalVertexSize(VERTEX_SIZE);
	m_poly.copy(m_workingPoly);
	m_poly.setClosed(true);
}

public void start()	{
	m_poly.setName("Curve");
	
	addGeometry(m_poly);
	selectGeometry(m_poly);
	
	PvDisplayIf disp = getDisplay();
	if(disp != null) {
		disp.selectCamera(1);
		disp.setMajorMode(5);
	}

	super.start();
}

public boolean update(Object event)	{
	if(event == m_steps) {
		int num = m_steps.getValue();
		// Global mode needs an even count of at least 4, so 7 becomes 6 and anything below 4
		// becomes 4.
		if(num%2 != 0)
			num--;
		if(num<4) num=4;

		computeNGon(num, m_workingPoly);
		
		m_poly.copy(m_workingPoly);
		m_poly.setClosed(true);
		m_poly.update(null);
		
		if(getDisplay() != null)
			getDisplay().fit();

		return true;
	}
	else
		return false;
}

public void computeNGon(int numPoints, PgPolygon out) {
	out.setNumVertices(numPoints);
	
	// A chord over angle a has squared length 2r²(1-cos a), so unit edges need r = sqrt(0.5/(1-cos
	// a)). For 4 points, cos = 0 and r ≈ 0.707. numPoints must exceed 1.
	double angle = 0, addAngle = 2*Math.PI/(double)numPoints,
			cos = Math.cos(addAngle),
			r = Math.sqrt(0.5/(1-cos)); // radius giving edges of unit length
	for(int i=0;i<numPoints;++i, angle += addAngle)
		out.setVertex(i, new PdVector(r*Math.cos(angle), r*Math.sin(angle)));
}

// vertex mirroring
// its easy: just mirror the vertex at the chord through the two neighbours

public void mirrorVertex(int vertex, PgPolygon out) {
	// Reflects the vertex across the line through its two neighbours, which keeps both adjacent
	// edge lengths. (vertex+num-1)%num avoids a negative index for vertex 0.
	int num = out.getNumVertices(); // cache for speed
	if(num < 3) return; // no use to have an effect here either

	PdVector vert = out.getVertex(vertex),
		   prev = out.getVertex((vertex+num-1) % num),
		   next = out.getVertex((vertex+1) % num),
		   temp = new PdVector(2),
		   normal = new PdVector(2);
	
	temp.copy(prev);
	temp.sub(next);
	normal.set(-temp.getEntry(1), temp.getEntry(0));
	if(normal.length() < 1e-10)
		return; // not possible to give hint -> ignore
	normal.normalize();
	
	temp.copy(next);
	temp.sub(vert);
	// Signed distance of the vertex from the neighbour line; adding twice that along the unit
	// normal gives the reflection.
	double scalar = PdVector.dot(normal, temp);
	normal.multScalar(2.0 * scalar);
	normal.add(vert);
	out.setVertex(vertex, normal);
} // mirrored vertex

/**
 * Moves a vertex and recomputes its two neighbours; vertices two steps away stay fixed. A
 * neighbour at unit distance from both ends needs them at most 2 apart. newPos may be changed in
 * place.
 */
public void localTransformation(int vertex, PdVector newPos, PgPolygon out) {
	int num = out.getNumVertices(); // cache for speed
	if(num < 4) return; // not able to do anything at all

	// check for availability of left and right neighbours
	// note that the KNOWN direct neighbours are NOT relevant,
	// because they change position all the time!
	PdVector temp[] = new PdVector[2];
	temp[0] = out.getVertex((vertex+2) %num);
	temp[1] = out.getVertex((vertex+num-2) %num);
	
	double dist[] = new double[2];
	dist[0] = PdVector.dist(temp[0], newPos);
	dist[1] = PdVector.dist(temp[1], newPos);
	int greater = -1;
	if(dist[0] > 2.0)
		greater = 0;
	else if(dist[1] > 2.0)
		greater = 1;
	
	if(greater != -1) {
		// x = q + a*v is nearest point
		// a = ( -<q,v> + <p,v> +- sqrt( (<q,v>-<p,v>)/<v,v>)^2 - (<q,q> + <p,p> - 2 <p,q> -4)/<v,v> ) )
		
		PdVector v = new PdVector(2);
		PdVector q = out.getVertex(vertex);
		v.copy(newPos);
		v.sub(q);

		double qq = PdVector.dot(q, q),
			   qv = PdVector.dot(q, v),
			   vp = PdVector.dot(v, temp[greater]),
			   vv = PdVector.dot(v, v),
			   pp = PdVector.dot(temp[greater], temp[greater]),
			   pq = PdVector.dot(q, temp[greater]);

		// Solves |q + a·v - p|² = 4 for a. If a root lies in (0,1), newPos is pulled back along
		// the drag to exactly distance 2.
		if(Math.abs(vv) > 1e-10) { // we can do something
			double underroot = (qv-vp)/vv;
			underroot *= underroot;
			underroot -= (qq+pp-2*pq-4)/vv;
			if(underroot > 0.0) { // real solution exists
				double lsg = (-qv + vp)/vv + Math.sqrt(underroot);
				if(lsg < 0.0)
					lsg = (-qv + vp)/vv - Math.sqrt(underroot);
				if(lsg > 0.0 && lsg < 1.0) {
					// have a look for nearer point
					v.multScalar(lsg);
					newPos.copy(q);
					newPos.add(v);
				}
			} // underroot > 0
			// else: not possible to do anything
		} // vv > 0
		// else not possible to do anything
	} // greater != -1
	// else: all found vertices are in allowed distance

	PdVector reference = new PdVector(2);
	// Results go into copies and reach out only when both sides succeed, so a failed move leaves
	// the polygon unchanged.
	reference.copy(out.getVertex((vertex+1) % num));
	if(!getNearestSupplement(temp[0], newPos, reference))
		return; // no movement possible

	PdVector reference2 = new PdVector(2);
	reference2.copy(out.getVertex((vertex+num-1) % num));
	if(!getNearestSupplement(temp[1], newPos, reference2))
		return; // no movement possible

	// ok put the results to out
	out.setVertex((vertex+1) % num, reference);
	out.setVertex((vertex+num-1) % num, reference2);
	out.setVertex(vertex, newPos);
} // local position

/**
 * Finds a point at unit distance from both inputs, keeping the one nearer reference. Example:
 * (1,0) and (0,0) give (0.5, ±0.866). Returns false, with reference unchanged, if the points
 * coincide or are more than 2 apart.
 */
public boolean getNearestSupplement(PdVector first, PdVector second, PdVector reference) {
	PdVector tmp = new PdVector(2);
	tmp.copy(first);
	tmp.sub(second);
	double x = tmp.getEntry(0), y = tmp.getEntry(1),
		mid = tmp.length() / 2.0;
		
	// check base length
	if(mid > 1.0 || mid < 1e-10) // either too long or too short
		return false;
	
	// valid base length for sure
	double sin = Math.sqrt(1.0 - mid*mid);
	
	// possible return values
	PdVector tmp2 = new PdVector(2);
	tmp2.set(mid*x - sin*y, sin*x + mid*y);
	tmp2.multScalar(1/(2*mid));
	tmp2.add(second);
	
	tmp.set(mid*x + sin*y, mid*y - sin*x);
	tmp.multScalar(1/(2*mid));
	tmp.add(second);
	
	// two possible vectors given -> return the one that is nearer to hint
	double dist1 = PdVector.dist(tmp, reference),
		dist2 = PdVector.dist(tmp2, reference);
	if(dist1 < dist2)
		reference.copy(tmp);
	else
		reference.copy(tmp2);
	
	return true; // result is in reference
}

public void globalTransformation(int vertex, PdVector newPos, PgPolygon out) {
	int num = out.getNumVertices(); // cache for speed
	// Index of the opposite vertex, e.g. 5 for vertex 1 of 8.
	int half = (vertex+num/2) % num;
	PdVector[] orig = new PdVector[num],
				vert = new PdVector[num];
	for(int i=0;i<num;++i) {
		orig[i] = new PdVector(2);
		orig[i].copy(out.getVertex(i));
	}
	for(int i=0;i<num;++i)
		vert[i] = new PdVector(2);
		
	if(!traktrixAll(vertex, newPos, vert, orig)) {
		// too far away: translate the whole polygon so that the vertex is at the target
		PdVector trans = new PdVector(2);
		trans.sub(newPos, orig[vertex]);
		for(int i=0;i<num;++i)
			vert[i].add(orig[i], trans);
		
		// now we have a new situation around the vertex:
		// move the opposite vertex back to its original position
		trans.sub(orig[half], vert[half]);
		trans.multScalar(1.0);
		trans.add(vert[half]); 

		// now use this point to update the neighbourhood around half
		PdVector.copy(orig, 0, vert, 0, num);
		if(traktrixAll(half, trans, vert, orig)) {
			// now make traktrix from this new situation around the target vertex to target.
			PdVector.copy(orig, 0, vert, 0, num);
			if(traktrixAll(vertex, newPos, vert, orig))
				out.setVertices(vert);
		} // else cannot do something!!!
	}
	else { //vert are new coords -> get new orig from it
		PdVector trans = new PdVector(2); // see above...
		trans.sub(orig[half], vert[half]);
		trans.multScalar(1.0);
		trans.add(vert[half]); 

		// now use this point to update the neighbourhood around half
		PdVector.copy(orig, 0, vert, 0, num);
		if(traktrixAll(half, trans, vert, orig)) {
			// now make traktrix from this new situation around the target vertex to target.
			PdVector.copy(orig, 0, vert, 0, num);
			if(traktrixAll(vertex, newPos, vert, orig))
				out.setVertices(vert);
		} // else cannot do something!!!
	} // try only to move vertex to target
} // globalTransformation

/**
 * Requires an even count of at least 4. For 8 vertices and vertex 0, the loops set 1-3 and 7-5,
 * and the closing step places 4. vert is written even when false is returned.
 */
public boolean traktrixAll(int vertex, PdVector newPos, PdVector[] vert, PdVector[] orig) {
	int num = orig.length; // cache for speed
	if(num < 4 || num%2 != 0)
		return false;
	vert[vertex].copy(newPos);
	
	PdVector dir = new PdVector(2);
	int half = num/2;
	for(int i=1;i<half;++i) {
		// ok, traktrix here...
		dir.copy(vert[(i-1+vertex) %num]);
		dir.sub(orig[(i-1+vertex) %num]); // direction to vertex i
		traktrix(orig[(i-1+vertex) %num], orig[(i+vertex) %num], dir, vert[(vertex+i) %num]); // done, resulting vert[vertex+i]
	}

	for(int i=1;i<half;++i) {
		// other loop
		dir.copy(vert[(vertex+num-(i-1)) %num]);
		dir.sub(orig[(vertex+num-(i-1)) %num]);
		traktrix(orig[(vertex+num-(i-1)) %num], orig[(vertex+num-i) %num], dir, vert[(vertex+num-i) %num]);
	}

	// the opposite vertex is not set by the loops, start from its original position
	vert[(vertex+half) %num].copy(orig[(vertex+half) %num]);

	// close the polygon with the opposite vertex
	return getNearestSupplement(vert[(vertex+half-1) %num], vert[(vertex+half+1) %num], vert[(vertex+half) %num]);
} // traktrixAll

/**
 * Moves the follower p2 by the part of v along 2(p2-p1)-v. If |p2-p1| = 1, the new edge keeps unit
 * length. Example: p1=(0,0), p2=(1,0), v=(0,1) gives (0.6,0.2), at distance 1 from (0,1).
 */
public void traktrix(PdVector p1, PdVector p2, PdVector v, PdVector out) {
	// free mobile edge -> x = p1 + 2*<p2-p1,n>*n + v -> get coordinates.
	
	PdVector tmp = new PdVector(2);
	tmp.copy(p2);
	tmp.sub(p1);
	tmp.multScalar(2.0);
	tmp.sub(v);
	double x = tmp.getEntry(0), y = tmp.getEntry(1);
	tmp.set(-y, x);
	double len = tmp.length();
	if(len < 1e-10) // no clue???
		out.copy(p2);		
	else {
		tmp.multScalar(1/len); // unify
		tmp.multScalar(-2.0 * PdVector.dot(tmp, v));
		tmp.add(v);
		tmp.add(v);
		tmp.multScalar(0.5);
		tmp.add(p2);
		out.copy(tmp);
		
		// test validity
		PdVector tmp2 = new PdVector(2);
		tmp2.copy(p1);
		tmp2.add(v);
		double dist = PdVector.dist(tmp, tmp2);
		// A deviation only triggers a warning; out is kept.
		if(Math.abs(dist-1) > 1e-10)
			PsDebug.warning("distance: "+dist);
	}
} // traktrix

public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
	if(geom == m_poly) {
		if(m_mode == MODE_MIRROR)
			mirrorVertex(index, m_workingPoly);
		else if(m_mode == MODE_LOCAL) {
			// Copies the coordinates so the transformations never change the caller's vector.
			PdVector newPos = new PdVector(2);
			newPos.set(vertex.getEntry(0), vertex.getEntry(1));
			localTransformation(index, newPos, m_workingPoly);
		}
		else if(m_mode == MODE_GLOBAL) {
			PdVector newPos = new PdVector(2);
			newPos.set(vertex.getEntry(0), vertex.getEntry(1));
			globalTransformation(index, newPos, m_workingPoly);
		}
		m_poly.copy(m_workingPoly);
		m_poly.setClosed(true);
		m_poly.update(null);
	}
}
	
public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
	// Mirror mode acts on pick only, so one drag does not mirror repeatedly.
	if(m_mode != MODE_MIRROR)
		pickVertex(geom, index, vertex);
	else {
		m_poly.copy(m_workingPoly);
		m_poly.setClosed(true);
		m_poly.update(null);
	}
}

public void setMode(int mode) {
	m_mode = mode;
}

public PgPolygon getPolygon() {
	PgPolygon back = new PgPolygon(2);
	back.copy(m_workingPoly);
	return back;
}
}
