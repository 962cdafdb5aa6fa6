/*
 * Treats a polygon set as the boundary of a polygon whose sides are paired by name: each entry
 * holds two vertex indices and a label, and two entries with equal labels are paired sides.
 * makeNeighbor must run first; for each side it records the side at its start vertex, the side at
 * its end vertex and its partner. The walk methods step around the boundary along those links
 * whichever way each side points, starting from m_start. The orientation, labelling, reading and
 * vertex methods are built on those walks, and flip always reverses a side together with its
 * partner.
 */
package belbeLix.functions;

import belbeLix.number.PgyroEinVector;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;


public class PgGon extends PgPolygonSet {
	
	/**
	 * For each side, index 0 is the side touching its first vertex, index 1 the side touching its
	 * second vertex, and index 2 the side with the same label.
	 */
	private PiVector[]	m_neighbor;
	
	/**
	 * Side from which the start-based walks and orientation tests begin.
	 */
	private int			m_start;
	
	public PgGon() {
		super();
		if(getClass()==PgGon.class)
			init();
	}
	
	public void init() {
		super.init();
	}
	
	public void makeNeighbor() {
		int nop = super.getNumPolygons();
		m_neighbor = new PiVector[nop];
		for(int i=0; i < nop; i++) {
			m_neighbor[i] = new PiVector(3);
		}
		
		PiVector[] polygon = super.getPolygons();
		
		// Compares every pair of sides, so the cost is nop squared, and when several sides match,
		// the last index wins. Every side must have a non-null name.
		for(int i=0; i < nop; i++) {
			int vS = polygon[i].m_data[0];
			int vE = polygon[i].m_data[1];
			String s = polygon[i].getName();
			
			for(int j=0; j < nop;j++) {
				if(i != j) {
					int nvS = polygon[j].m_data[0];
					int nvE = polygon[j].m_data[1];
					String ns = polygon[j].getName();
				
					if(vS == nvS || vS == nvE) m_neighbor[i].m_data[0] = j;
					if(vE == nvS || vE == nvE) m_neighbor[i].m_data[1] = j;
					if(s.equals(ns)) m_neighbor[i].m_data[2] = j;
				}
			}
		}
	}
	
	
	public void checkNeighbor() {
		int nop = super.getNumPolygons();
		int s = this.getStart();
		
		int e = -1;
		
		// Only the last result is kept: after nop steps a closed boundary of nop sides is back at
		// the start, which is what the message reports.
		for(int i=0; i < nop + 1; i++) {
			e = this.followNextBy(i);
		}
		
		if(s==e) PsDebug.message("Neighbor is correct");
		
	}
	
	public String getEdgeLabel(int i) {
		return super.getPolygon(i).getName();
	}
	
	public void relabel() {
		PiVector[] polygon = super.getPolygons();
		PiVector[] neighbor = this.getNeighbors();
		int nop = super.getNumPolygons();
		
		// Starts at side 0 and its partner, which get the label "0"; walking on, each side not yet
		// renamed gets the next number together with its partner. With four sides in a cycle and
		// pairs 0-2 and 1-3, sides 0 and 2 become "0" and sides 1 and 3 become "1". The loop ends
		// only when the walk returns to side 0.
		int a=0, ao = neighbor[a].m_data[2], an = neighbor[a].m_data[1];
		
		String[] name = new String[nop];
		for(int i=0;i<nop;i++) {
			name[i] = i+"";
		}
		
		boolean[] rename = new boolean[nop];
		polygon[a].setName(name[0]);
		polygon[ao].setName(name[0]);
		rename[a] = true;	
		rename[ao] = true;
		
		int ind = 1;
	
		while(an != 0) {
			// If the next side's second link points back, that side is stored reversed, so the
			// walk continues through its first link instead.
			if(neighbor[an].m_data[1]==a) {
				a = an;
				an = neighbor[an].m_data[0];
			} else {
				a = an;
				an = neighbor[an].m_data[1];
			}
			
			if(!rename[a]) {
				polygon[a].setName(name[ind]);
				polygon[neighbor[a].m_data[2]].setName(name[ind]);
				rename[a] = true;
				rename[neighbor[a].m_data[2]] = true;
				ind++;
			}
		}	
	}
	
	public PiVector[] getNeighbors() {
		return m_neighbor;
	}
	
	public void setNeighbor(PiVector[] neighbor) {
		m_neighbor = new PiVector[neighbor.length];
		for(int i=0; i < neighbor.length; i++)
			m_neighbor[i] = (PiVector)neighbor[i].clone();
	}
	
	/**
	 * Returns 1 when b is a's second-vertex neighbour, else 0.
	 */
	public int getLocIndVert(int a, int b) {
		int an = m_neighbor[a].m_data[1];
		if(b == an) return 1;
		return 0;
	}
	
	public int getNext(int a) {
		return m_neighbor[a].m_data[1];
	}
	
	public int getOpposite(int a) {
		return m_neighbor[a].m_data[2];
	}
	
	public int getPrev(int a) {
		return m_neighbor[a].m_data[0];
	}
	
	public PiVector getNeighbor(int a) {
		return m_neighbor[a];
	}
	
	public void setStart(int a) {
		m_start = a;
	}
	
	public int getStart() {
		return m_start;
	}
	
	/**
	 * Swaps the endpoints and the first and second links of a and of its partner, so both sides of
	 * the pair change direction together.
	 */
	public int flip(int a) {
		PiVector[] polygon = super.getPolygons();
		PiVector[] neighbor = this.getNeighbors();
		int ao = neighbor[a].m_data[2];
		
		int tmp;
		tmp = polygon[a].m_data[0];
		polygon[a].m_data[0] = polygon[a].m_data[1];
		polygon[a].m_data[1] = tmp;
		
		tmp = polygon[ao].m_data[0];
		polygon[ao].m_data[0] = polygon[ao].m_data[1];
		polygon[ao].m_data[1] = tmp;
	
		tmp = neighbor[a].m_data[0];
		neighbor[a].m_data[0] = neighbor[a].m_data[1];
		neighbor[a].m_data[1] = tmp;
		
		tmp = neighbor[ao].m_data[0];
		neighbor[ao].m_data[0] = neighbor[ao].m_data[1];
		neighbor[ao].m_data[1] = tmp;
		
		return a;
	}
	
	public boolean isEdgeOriented(int a) {
		PiVector[] neighbor = this.getNeighbors();
		int s = this.getStart();
		
		// Walks from the start until it reaches a; a counts as oriented with the walk if its
		// second link does not point back to the side just before it. Loops forever if a is not on
		// the start's cycle.
		if(a==s) return true;
		
		int sn = neighbor[s].m_data[1];
		
		while(sn != a) {
			if(neighbor[sn].m_data[1]==s) {
				s = sn;
				sn = neighbor[sn].m_data[0];
			} else {
				s = sn;
				sn = neighbor[sn].m_data[1];
			}
		}
		
		int ind = this.getLocIndVert(a, s);
		
		if(ind==0) return true;
		return false;
	}
	
	public boolean hasSameOrientation(int a, int b) {
		// Changes m_start as a side effect.
		this.setStart(a);
		
		return this.isEdgeOriented(b);
	}
	
	/**
	 * Zero steps return the start; one step returns the side linked at the start's second vertex.
	 */
	public int followNextBy(int step) {
		PiVector[] neighbor = this.getNeighbors();
		int s = this.getStart();
		int sn = neighbor[s].m_data[1];
		
		for(int i=0; i < step; i++) {
			if(neighbor[sn].m_data[1]==s) {
				s = sn;
				sn = neighbor[sn].m_data[0];
			} else {
				s = sn;
				sn = neighbor[sn].m_data[1];
			}
		}
		return s;
	}
	
	public int followNextBy(int s,int step) {
		PiVector[] neighbor = this.getNeighbors();
		
		int sn = neighbor[s].m_data[1];
		
		for(int i=0; i < step; i++) {
			if(neighbor[sn].m_data[1]==s) {
				s = sn;
				sn = neighbor[sn].m_data[0];
			} else {
				s = sn;
				sn = neighbor[sn].m_data[1];
			}
		}
		return s;
	}
	
	public int followPrevBy(int s,int step) {
		PiVector[] neighbor = this.getNeighbors();
		int sp = neighbor[s].m_data[0];
		
		for(int i=0; i < step; i++) {
			if(neighbor[sp].m_data[1]==s) {
				s = sp;
				sp = neighbor[sp].m_data[0];
			} else {
				s = sp;
				sp = neighbor[sp].m_data[1];
			}
		}
		return s;
	}
	
	public boolean scanPrev(int a) {
		int c = this.followPrevBy(a, 2);
		
		String la = super.getPolygon(a).getName();
		String lc = super.getPolygon(c).getName();
		
		if(lc.equals(la)) return true;
		return false;
	}
	
	public boolean scanNext(int a) {
		int c = this.followNextBy(a, 2);
		
		String la = super.getPolygon(a).getName();
		String lc = super.getPolygon(c).getName();
		
		// Unlike scanPrev, two null labels count as a match here.
		if(lc==la || (lc!=null && lc.equals(la))) return true;
		return false;
	}
	
	public void giveSameOrientation(int a, int b) {
		// Flips a unless b already follows it, then flips b unless a precedes it; each flip also
		// turns the partner.
		if(b != this.getNext(a)) this.flip(a);
		if(a != this.getPrev(b)) this.flip(b);
	}
	
	public boolean isccw() {
		PdVector x0 = new PdVector(1,0,0);
		int s = this.getStart();
		PdVector v0 = super.getVertex(super.getPolygon(s).m_data[0]);
		PdVector v1 = super.getVertex(super.getPolygon(s).m_data[1]);
		
		// Decided by the orientation of the triangle formed by the point (1,0,0) and the two
		// endpoints of the start side.
		PdVector[] triangle = { x0, v0, v1 };
		
		if(PuCompGeometry.ccw(triangle)) return true;
		return false;
	}
	
	public boolean isNormalized(int a) {
		// True when the labels near a follow one of four patterns; for example, a matches the side
		// two ahead and the next side matches the side two ahead of it, as in a b a b.
		if( (this.scanNext(a) && this.scanNext(this.getNext(a))) ||
				(this.scanNext(a) && this.scanPrev(this.getNext(a))) ||
					(this.scanPrev(a) && this.scanPrev(this.getNext(a))) ||
						(this.scanPrev(a) && this.scanPrev(this.getPrev(a))))
		return true;
		return false;
	}
	
	
	public void makeGlobalOrientation() {
		PiVector[] neighbor = this.getNeighbors();
		int nop = super.getNumPolygons();
		boolean[] oriented = new boolean[nop];
		
		int s = 0;
		int so;
		this.setStart(s);
		
		// Fixes side 0 first, then walks once round and flips any side not yet set that points
		// against the walk; a flip also turns the partner, so the partner is marked as well.
		if(!this.isNormalized(s)) this.flip(s);
		so = neighbor[s].m_data[2];
		
		oriented[s] = true;
		oriented[so] = true;
		
		for(int i=1; i < nop; i++) {
			int a = this.followNextBy(i);
			int ao = this.getOpposite(a);
			
			if(!oriented[a]) {
				if(!this.isEdgeOriented(a)) this.flip(a);
				oriented[a] = true;
				oriented[ao] = true;
			}
		}
	}
	
	public void makeLabels() {
		int nop = super.getNumPolygons();
		boolean[] checked = new boolean[nop];
		for(int i=0; i < nop; i++) {
			if(!checked[i]) {
				int io = this.getOpposite(i);
				// Each pair is named after its lower index: with pairs 1-3 and 0-2, sides 1 and 3
				// become "1" and sides 0 and 2 become "0".
				super.getPolygon(i).setName(i+"");
				super.getPolygon(io).setName(i+"");
				checked[i] = true;
				checked[io] = true;
			}
		}
	}
	
	public PdMatrix getTrans(int a, int b) {
		
		PiVector[] polygon = super.getPolygons();
		PdVector[] vertex = super.getVertices();
		
		// Both sides are mapped to the same standard cosh curve, so composing a's map with the
		// inverse of b's map relates the two sides.
		PdMatrix T1 = PuHyperboloid.mapToCoshCurve(vertex[polygon[a].m_data[0]],vertex[polygon[a].m_data[1]]);
		PdMatrix T2 = PuHyperboloid.mapToCoshCurve(vertex[polygon[b].m_data[0]],vertex[polygon[b].m_data[1]]);
		T2.invert();
		T1.leftMult(T2);
		
		return T1;
	}
	
	public String read() {
		String label = ""; 
		
		PiVector[] polygons = super.getPolygons();
		int nop = polygons.length;
		
		for(int i=0; i < nop; i++) {
			String a = polygons[this.followNextBy(i)].getName();
			// Two-character labels are wrapped in brackets, so labels 0, 1 and 10 read as
			// "01(10)".
			if(a.length()==2) label += "("+a+")";
			else label += a;
		} 
		return label;
	}
	
	public PdVector[] getccwVertices() {
		PgGon g = this;
		int i;
		int nop = g.getNumPolygons();
		int s = -1;
		
		// If the start side is not counter-clockwise, every pair is flipped once along the walk,
		// which reverses the whole boundary.
		if(!g.isccw()) {
			boolean[] fliped = new boolean[nop];
			
			for(i=0; i < nop; i++) {
				s = g.followNextBy(i);
				
				if(!fliped[s]) {
					g.flip(s);
					fliped[s] = true;
					fliped[g.getOpposite(s)] = true;
				}
			}
		}
		
		int nov = g.getNumVertices();
		PdVector[] vertex = g.getVertices();
		PdVector[] ordVertex = new PdVector[nov];
		PiVector[] polygon = g.getPolygons();
		
		boolean[] checked = new boolean[nov];
		int ind = 0;
		
		// Vertices are collected in walk order, each once on its first visit; slots stay null if
		// the walk meets fewer distinct vertices.
		for(i=0; i < nov; i++) {
			s = g.followNextBy(i);
			int v0 = polygon[s].m_data[0];
			int v1 = polygon[s].m_data[1];
			if(!checked[v0]) {
				ordVertex[ind] = vertex[v0];
				checked[v0] = true;
				ind++;
			}
			if(!checked[v1]) {
				ordVertex[ind] = vertex[v1];
				checked[v1] = true;
				ind++;
			}
		}
		
		return ordVertex;
	}
	
	public PdVector getGyroBarycenter() {
		
		int nov = this.getNumVertices();
		PdVector[] Kvertex = new PdVector[nov];
		for(int i=0; i<nov;i++) {
			// Works on clones so the set's own vertices stay on the hyperboloid.
			Kvertex[i] = (PdVector)this.getVertex(i).clone();
		}
		PuHyperboloid.hyperboloidToKlein(Kvertex);
		double[] gamma = new double[nov];
		double sum = 0;
		PdVector gyroBary = new PdVector(3);
		
		for(int i=0; i<nov;i++) {
			gamma[i] = PgyroEinVector.getGamma(Kvertex[i]);
		}
		
		for(int i=0; i<nov;i++) {
			// Averages the Klein coordinates with getGamma weights; with no vertices the sum is
			// zero and the scale becomes infinite.
			gyroBary.add(gamma[i],Kvertex[i]);
			sum += gamma[i];
		}
		
		gyroBary.multScalar(1.0/sum);
		PuHyperboloid.kleinToHyperboloid( new PdVector[]{gyroBary} );
		
		return gyroBary;
	}
	
	public void copyGon(PgGon gon) {
		super.copy(gon);
		// The neighbour links are copied as well, so gon must already have them.
		setNeighbor(gon.getNeighbors());
	}
	
}
