package brilaLio.number;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Transition function between the texture charts of two adjacent triangles of a
 * quad parameterization: a rotation by r_matching quarter turns followed by the
 * translation t_trans, that is g(p) = R^r p + t.
 */
public class PuTransitionFunction {
	/** Number of quarter turns of the rotation part, in 0..3. */
	public int r_matching;
	/** Translation part. */
	public PdVector t_trans;

	/**
	 * Create the identity.
	 */
	public PuTransitionFunction() {
		r_matching = 0;
		t_trans = new PdVector(2);
	}

	/**
	 * Create the transition from the element texture chart of element elem to the chart of
	 * its neighbour across the edge opposite to local vertex locInd. The charts are read from
	 * the element textures of the geometry. A boundary edge gives the identity.
	 */
	public PuTransitionFunction(PgElementSet geom, int elem, int locInd) {
		this();
		PdVector[][] tex = geom.getElementTextures();
		PiVector neighbour = geom.getNeighbour(elem);
		if (tex == null || neighbour == null || neighbour.m_data[locInd] < 0)
			return;
		int ne = neighbour.m_data[locInd];
		int[] el = geom.getElement(elem).m_data;
		int[] nel = geom.getElement(ne).m_data;
		int a = (locInd+1)%3, b = (locInd+2)%3;
		int na = -1, nb = -1;
		for (int k=0; k<nel.length; k++) {
			if (nel[k] == el[a]) na = k;
			if (nel[k] == el[b]) nb = k;
		}
		if (na < 0 || nb < 0 || tex[elem] == null || tex[ne] == null)
			return;
		PdVector d = PdVector.subNew(tex[elem][b], tex[elem][a]);
		PdVector nd = PdVector.subNew(tex[ne][nb], tex[ne][na]);
		double best = Double.MAX_VALUE;
		PdVector rd = new PdVector(2);
		for (int r=0; r<4; r++) {
			rot(d, r, rd);
			double dist = PdVector.subNew(rd, nd).sqrLength();
			if (dist < best) {
				best = dist;
				r_matching = r;
			}
		}
		rot(tex[elem][a], r_matching, rd);
		t_trans.sub(tex[ne][na], rd);
	}

	/** Rotate the first two components of in by r quarter turns into out, which may be in. */
	private static void rot(PdVector in, int r, PdVector out) {
		double x = in.m_data[0], y = in.m_data[1];
		switch (((r%4)+4)%4) {
		case 0: out.m_data[0] = x; out.m_data[1] = y; break;
		case 1: out.m_data[0] = -y; out.m_data[1] = x; break;
		case 2: out.m_data[0] = -x; out.m_data[1] = -y; break;
		default: out.m_data[0] = y; out.m_data[1] = -x; break;
		}
	}

	/** The identity transition. */
	public static PuTransitionFunction identity() {
		return new PuTransitionFunction();
	}

	/** Make this the identity. */
	public void makeTrivial() {
		r_matching = 0;
		t_trans.setConstant(0.);
	}

	/** Composition comp[n-1] o ... o comp[0], that is comp[0] is applied first. */
	public static PuTransitionFunction concat(PuTransitionFunction[] comp) {
		PuTransitionFunction g = identity();
		for (int i=0; i<comp.length; i++)
			g.concatRight(comp[i]);
		return g;
	}

	/** Replace this by this o g, that is g is applied first. */
	public void concatLeft(PuTransitionFunction g) {
		PdVector t = new PdVector(2);
		rot(g.t_trans, r_matching, t);
		t_trans.add(t);
		r_matching = (r_matching + g.r_matching)%4;
	}

	/** Replace this by g o this, that is g is applied after this. */
	public void concatRight(PuTransitionFunction g) {
		PdVector t = new PdVector(2);
		rot(t_trans, g.r_matching, t);
		t.add(g.t_trans);
		t_trans.copy(t);
		r_matching = (r_matching + g.r_matching)%4;
	}

	/** Apply to p in place and return p. */
	public PdVector eval(PdVector p) {
		rot(p, r_matching, p);
		p.m_data[0] += t_trans.m_data[0];
		p.m_data[1] += t_trans.m_data[1];
		return p;
	}

	/** Apply to new copies of the given points. */
	public PdVector[] eval(PdVector[] p) {
		PdVector[] res = new PdVector[p.length];
		for (int i=0; i<p.length; i++)
			res[i] = evalNew(p[i]);
		return res;
	}

	/** Apply to a copy of p. */
	public PdVector evalNew(PdVector p) {
		return eval(PdVector.copyNew(p));
	}

	/** Apply the inverse to a copy of p. */
	public PdVector evalInv(PdVector p) {
		PdVector q = PdVector.copyNew(p);
		q.m_data[0] -= t_trans.m_data[0];
		q.m_data[1] -= t_trans.m_data[1];
		rot(q, 4-r_matching, q);
		return q;
	}
}
