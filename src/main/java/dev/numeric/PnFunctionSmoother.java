/*
 * Smooths a function sampled at nv points along a polyline or a closed loop, where gaps[i] is the
 * spacing from point i to the next point, and the smoothing methods overwrite f.m_data in place.
 * The explicit sweeps (smooth, smoothEqual, smoothEqualBiLaplace, smoothPrescribed,
 * smoothLambdaMu, minimizeKSquare) carry old neighbour values in locals, so each sweep reads only
 * pre-sweep data. guessStepSize bounds the explicit Laplacian iteration matrix to suggest a step
 * size for smooth. smoothImplicit solves a tridiagonal or cyclic system on each iteration instead.
 * approxCubicSpline replaces the values by a smoothing cubic spline built by cubsm1 or cubsm2, and
 * the last three methods compute length-weighted statistics.
 */
package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnMatrix;

/**
 * Holds only static methods, and callers pass nv explicitly; in the periodic case gaps[nv-1] is
 * the gap that closes the loop from the last point back to point 0.
 */
public class PnFunctionSmoother {

	/**
	 * Runs num explicit diffusion steps f += c*D, where D sums the neighbour differences weighted
	 * by the inverse gaps. Example with unit gaps, neighbours 0 and 0, value 1 and c = 0.25: D =
	 * -2, so the value becomes 0.5.
	 */
	public static PdVector smooth	(int nv, PdVector f, PdVector gaps,
									boolean bPeriodic, double c, int num, boolean bUseMass)
	{
		if(nv < 3) return f;
		// A negative c is replaced by the guessStepSize estimate for the same gaps and mass
		// setting.
		if(c < 0) c = guessStepSize(nv, gaps, bPeriodic, bUseMass);
		for(int k = 0; k < num; k++) {
			int prevind, i, nextind, firstind, lastind;
			// Periodic sweeps start at 0 with the previous index wrapped to nv-1; non-periodic
			// sweeps cover 1..nv-2, so both end values stay as they are.
			if(bPeriodic) {
				prevind = nv-1;
				nextind = 1;
				firstind = 0;
				lastind = nv-1;
			} else {
				prevind = 0;
				nextind = 2;
				firstind = 1;
				lastind = nv-2;
			}
			double prevval = f.m_data[prevind];
			double val = f.m_data[firstind];
			// firstval keeps the pre-sweep value of the first point, because the periodic sweep
			// has already overwritten that slot by the time it reaches nv-1.
			double nextval, D, nval, firstval = f.m_data[firstind];
			for(i = firstind; i <= lastind; i++) {
				if(i < nv-1) nextval = f.m_data[nextind];
				else nextval = firstval;
				D = (nextval-val)/gaps.m_data[i] + (prevval-val)/gaps.m_data[prevind];
				// The mass factor divides by the average of the two adjacent gaps, which turns the
				// difference sum into a second-derivative estimate.
				if(bUseMass) D *= 2.0/(gaps.m_data[i] + gaps.m_data[prevind]);
				nval = val + c*D;
				f.m_data[i] = nval;
				// Shifting the old val into prevval, rather than reading f back, means each step
				// uses only pre-sweep values.
				prevval = val;
				val = nextval;
				prevind++;
				nextind++;
				if(prevind >= nv) prevind %= nv;
				if(nextind >= nv) nextind %= nv;
			}
		}
		return f;
	}

	/**
	 * Compute step size such that iteration converges fast.
	 */
	public static double guessStepSize	(int nv, PdVector gaps, boolean bPeriodic, boolean bMass)
	{
		// Delegates with no fixed points.
		return guessStepSize(nv, gaps, bPeriodic, bMass, null);
	}


	/**
	 * Compute step size such that iteration converges fast.
	 */
	public static double guessStepSize	(int nv, PdVector gaps, boolean bPeriodic,
											boolean bMass, boolean[] bFixed)
	{
		// mrow and mcol track the largest absolute row sum and the largest absolute column sum of
		// the explicit iteration matrix. The square root of their product bounds its spectral
		// norm, and the returned step is 1.99 divided by that bound.
		double mrow = 0;
		double mcol = 0;
		double ep = 0;
		double en, single;
		int ni = 0;
		int i;
		int first, last;
		int pi	= 0;
		int ppi	= 0;
		if(bPeriodic) {
			first = 0;
			last  = nv-1;
			pi	  = nv-1;
			ppi	  = nv-2;
		} else {
			first = 1;
			last  = nv-2;
			pi	  = 0;
			// Non-periodic end rows are identity rows, so both maxima start at the sum 1 of those
			// rows.
			mrow  = 1;
			mcol  = 1;
		}
		// A gap below 1e-10 next to the first row would blow up the inverse-gap weights, so a
		// warning is logged and NaN is returned.
		if(gaps.m_data[pi] < 1.e-10 || gaps.m_data[first] < 1.e-10) {
			PsDebug.warning("degenerated edges");
			return Double.NaN;
		}
		if(pi >= 0 && pi < nv) {
			// ep is the inverse gap to the left of the current row, and en is the inverse gap to
			// its right.
			ep = 1./gaps.m_data[pi];
		}
		for(i = first; i <= last; i++) {	// loop for row entries in matrix
			ni = (i+1)%nv;
			if(bPeriodic) {
				if(gaps.m_data[ni] < 1.e-10) {
					PsDebug.warning("degenerated edges");
					return Double.NaN;
				}
			}
			en = 1./gaps.m_data[i];
			// A fixed point's row is an identity row, so its absolute sum is 1.
			if(bFixed != null && bFixed[i]) {
				single = 1.0;
			} else {
				// The absolute row sum is the diagonal en+ep plus the off-diagonals en and ep,
				// times the row's mass factor. Example with unit gaps and mass: 2*(1+1)*2/2 = 4.
				single = 2*(en+ep);
				if(bMass) single *= 2/(gaps.m_data[pi] + gaps.m_data[i]);
			}
			if(mrow < single) {
				mrow = single;
			}
			// Column i holds the diagonal of row i plus the entries that rows pi and ni place in
			// it. Each of those is scaled by its own row's mass factor and is left out when that
			// row is fixed.
			if(bPeriodic) {
				single = en+ep;
				if(bMass) {
					single /= gaps.m_data[pi]+gaps.m_data[i];
					if(bFixed == null || !bFixed[pi]) {
						single += ep/(gaps.m_data[ppi]+gaps.m_data[pi]);
					}
					if(bFixed == null || !bFixed[ni]) {
						single += en/(gaps.m_data[i]+gaps.m_data[ni]);
					}
					single *= 2.0;
				} else {
					if(bFixed == null || !bFixed[pi]) {
						single += ep;
					}
					if(bFixed == null || !bFixed[ni]) {
						single += en;
					}
				}
			} else {
				// In the non-periodic case the neighbour rows contribute only when they are
				// interior rows.
				single = ep+en;
				if(bMass) single *= 2/(gaps.m_data[pi]+gaps.m_data[i]);
				if(i > first) {	// does not contribute when i==first  (i.e.on bdr)
					if(bFixed == null || !bFixed[pi]) {
						if(bMass) single += 2*ep/(gaps.m_data[ppi]+gaps.m_data[pi]);
						else	  single += ep;
					}
				}
				if(i < last) {	// does not contribute when i==last   (i.e.on bdr)
					if(bFixed == null || !bFixed[ni]) {
						if(bMass) single += 2*en/(gaps.m_data[i]+gaps.m_data[ni]);
						else	  single += en;
					}
				}
			}
			if(mcol < single) {
				mcol = single;
			}
			// Slides the left inverse gap and both previous indices one step to the right for the
			// next row.
			ep = en;
			ppi = pi;
			pi = i;
		}
		// Example, periodic with unit gaps and no mass: mrow = 4 and mcol = 4, so the step is
		// 1.99/4 = 0.4975.
		mrow *= mcol;
		mrow = Math.sqrt(mrow);
		if(mrow > 1.e-10) return 1.99/mrow;
        else              return Double.NaN;
	}

	/**
	 * Compute step size independent of scale.
	 */
	public static double guessStepSize(int nv, PdVector gaps, boolean bPeriodic,
										PdVector curvature, PdVector preCurvature, boolean[] bFixed)
	{
		// Uses the same row and column bound, but always applies mass weighting and scales a row
		// with non-negligible curvature by |(curvature - preCurvature)/curvature|.
		double mrow = 0;
		double mcol = 0;
		double ep = 0;
		double single;
		// ind records the row that last raised mrow and is set to -2 whenever mcol rises, so the
		// report below is printed only when no column update followed the last row update.
		int ind = 0;
		int i;
		int first, last;
		int pi	= 0;
		int ppi	= 0;
		if(bPeriodic) {
			first = 0;
			last  = nv-1;
			pi	  = nv-1;
			ppi	  = nv-2;
		} else {
			first = 1;
			last  = nv-2;
			pi	  = 0;
			mrow  = 1;
			mcol  = 1;
		}
		if(pi >= 0 && pi < nv) {
			ep = 1./gaps.m_data[pi];
		}
		for(i = first; i <= last; i++) {
			int ni = (i+1)%nv;
			double en = 1./gaps.m_data[i];
			if(bFixed != null && bFixed[i]) {
				single = 1;
			} else if(Math.abs(curvature.m_data[i]) > 1.e-10) {
				// Example: curvature 2, preCurvature 1 and unit gaps give |1/2|*4*2/2 = 2, half of
				// the unscaled row sum of 4.
				single = Math.abs((curvature.m_data[i] - preCurvature.m_data[i])/curvature.m_data[i])*4*(en+ep);
				single /= gaps.m_data[pi] + gaps.m_data[i];
			} else {
				single = 4*(en+ep)/(gaps.m_data[pi] + gaps.m_data[i]);
			}
			if(mrow < single) {
				mrow = single;
				ind  = i;
			}
			if(bPeriodic) {
				single = (ep+en)/(gaps.m_data[pi] + gaps.m_data[i]);
				if(bFixed == null || !bFixed[pi]) {
					single += ep/(gaps.m_data[ppi]+gaps.m_data[pi]);
				}
				if(bFixed == null || !bFixed[ni]) {
					single += en/(gaps.m_data[i]+gaps.m_data[ni]);
				}
				single *= 2.0;
			} else {
				single = 2*(ep+en)/(gaps.m_data[pi]+gaps.m_data[i]);
				if(i > first) {	// does not contribute when i==first  (i.e.on bdr)
					if(bFixed == null || !bFixed[pi]) {
						single += 2*ep/(gaps.m_data[ppi]+gaps.m_data[pi]);
					}
				}
				if(i < last) {	// does not contribute when i==last   (i.e.on bdr)
					if(bFixed == null || !bFixed[ni]) {
						single += 2*en/(gaps.m_data[i]+gaps.m_data[ni]);
					}
				}
			}
			if(mcol < single) {
				mcol = single;
				ind  = -2;
			}
			ep = en;
			ppi = pi;
			pi = i;
		}
		mrow *= mcol;
		mrow = Math.sqrt(mrow);
		if(ind >= 0) {
			// Writes the curvature values at that row to standard error.
			System.err.println("index="+ind+" curv="+curvature.m_data[ind]+" prec="+preCurvature.m_data[ind]);
		}
		if(mrow > 1e-10) return 1.99/mrow;
        else  return Double.NaN;
	}

	public static PdVector smoothImplicit(int nv, PdVector f, PdVector gaps,
									boolean bPeriodic, double c, int num, boolean bUseMass)
	{
		// Passes null for every work array, so each one is allocated inside.
		return smoothImplicit(nv, f, gaps, bPeriodic, c, num, bUseMass,
								null,null,null,null, null,null,null,null);
	}

	/**
	 * On each of num iterations, solves (I - cL)u = f, where L has the inverse gaps as
	 * off-diagonals (optionally divided by the sum of the adjacent gaps), then copies u into f.
	 * Null work arrays are allocated with length nv; t2 to t4 are allocated only in the periodic
	 * case, where the cyclic solver uses them.
	 */
	public static PdVector smoothImplicit(int nv, PdVector f, PdVector gaps,
									boolean bPeriodic, double c, int num, boolean bUseMass,
									double[] a, double[] b, double[] cmat, double[] u, double[] t1,
									double[] t2, double[] t3, double[] t4)
	{

		if(nv < 3) return f;
		if(a == null) a = new double[nv];
		if(b == null) b = new double[nv];
		if(cmat == null) cmat = new double[nv];
		if(u == null) u = new double[nv];
		if(t1 == null) t1 = new double[nv];
		if(t2 == null && bPeriodic) t2 = new double[nv];
		if(t3 == null && bPeriodic) t3 = new double[nv];
		if(t4 == null && bPeriodic) t4 = new double[nv];
		int i, start, ne;
		if(bPeriodic) {
			start = 0;
			ne    = nv;
		} else {
			start = 1;
			ne    = nv-1;
		}
		// prev starts as the coupling to the left neighbour of the first row, wrapping to
		// gaps[nv-1], so the periodic loop also fills a[0] and cmat[nv-1] with the couplings
		// across the wrap.
		double prev = c/gaps.m_data[(start-1+nv)%nv];
		double next;
		for(i  = start; i < ne; i++) {
			next = c/gaps.m_data[i];
			a[i] = -prev;
			cmat[i] = -next;
			if(bUseMass) {
				// prev is briefly reused for the mass factor and is reset to next once the row is
				// done.
				prev = 1./(gaps.m_data[(i-1+nv)%nv]+gaps.m_data[i]);
				a[i] *= prev;
				cmat[i] *= prev;
			}
            // Each row sums to 1, so constant data solve to themselves.
            b[i]=1.0-a[i]-cmat[i];
			prev = next;
		}
		// Identity end rows make the non-periodic solve keep both end values.
		if(!bPeriodic) {
            a[0]   = 0.0;
		    b[0]   = 1.0;
		    cmat[0]   = 0.0;
		    a[nv-1]=0.0;
		    b[nv-1]=1.0;
		    cmat[nv-1]=0.0;
	    }

		// The matrix is built once and reused for every solve.
		for(i = 0; i < num; i++) {
			boolean bSuccess;
			if(bPeriodic) {
				bSuccess = PnMatrix.cyclic(a, b, cmat, f.m_data, u, t1, t2, t3, t4, nv, 1.e-10);
			} else {
				bSuccess = PnMatrix.tridag(a, b, cmat, f.m_data, u, t1, nv, 1.e-10);
			}
			// On failure null is returned, while f already holds the results of any earlier
			// successful iterations.
			if(!bSuccess) {
				PsDebug.warning("error solving implicit equation");
				return null;
			}
			System.arraycopy(u, 0, f.m_data, 0, nv);
		}
		return f;
	}

	public static PdVector smoothEqual(int nv, PdVector f, boolean bPeriodic, int num)
	{
		// Delegates with no fixed points.
		return smoothEqual(nv, f, bPeriodic, num, null);
	}

	/**
	 * Averages each point with weights 1/4, 1/2, 1/4 and ignores the gaps; for example 0, 4, 0
	 * gives 2 at the middle. Points marked in bFixed keep their value, and indices beyond bFixed's
	 * length count as free.
	 */
	public static PdVector smoothEqual(int nv, PdVector f, boolean bPeriodic,
									   int num, boolean[] bFixed)
	{
		// A null f or a non-positive num returns f untouched.
		if(f == null || num <= 0) return f;
		if(nv < 3) return f;
		for(int k = 0; k < num; k++) {
			int prevind, i, nextind, lastind, firstind;
			if(bPeriodic) {
				prevind = nv-1;
				nextind = 1;
				firstind = 0;
				lastind = nv-1;
			} else {
				prevind = 0;
				nextind = 2;
				firstind = 1;
				lastind = nv-2;
			}
			double prevval = f.m_data[prevind];
			double val = f.m_data[firstind];
			double nextval, nval, firstval = f.m_data[firstind];
			for(i = firstind; i <= lastind; i++) {
				if(i < nv-1) nextval = f.m_data[nextind];
				else nextval = firstval;
				if(bFixed == null || bFixed.length <= i || !bFixed[i]) {
					nval = 0.25*prevval + 0.5*val + 0.25*nextval;
					f.m_data[i] = nval;
				}
				// Fixed points still pass their old value on as neighbour data.
				prevval = val;
				val = nextval;
				prevind++;
				nextind++;
				if(prevind >= nv) prevind %= nv;
				if(nextind >= nv) nextind %= nv;
			}
		}
		return f;
	}

	/**
	 * Each of num iterations runs two sweeps. The first computes the mass-weighted Laplacian and
	 * adds c times it to f. The Laplacian vector is then smoothed (uniformly when bEqual,
	 * otherwise by smooth with curvStepSize and bMass), and the second sweep subtracts c times the
	 * smoothed Laplacian.
	 */
	public static PdVector smoothPrescribed(int nv, PdVector f, PdVector gaps,
									boolean bPeriodic, int curvatureSmoothSteps,
									boolean bEqual, boolean bMass,
									double curvStepSize, int num, double c)
	{
		if(nv < 3) return f;
		// laplace carries the Laplacian from the first sweep to the second, and the smoothing
		// changes it in between.
		PdVector laplace = new PdVector(nv);
		int pass = 0;
		for(int k = 0; k < num; k++) {
			int prevind, i, nextind, firstind, lastind;
			if(bPeriodic) {
				prevind = nv-1;
				nextind = 1;
				firstind = 0;
				lastind = nv-1;
			} else {
				prevind = 0;
				nextind = 2;
				firstind = 1;
				lastind = nv-2;
			}
			double prevval = f.m_data[prevind];
			double val = f.m_data[firstind];
			double nextval, firstval = f.m_data[firstind];
			for(i = firstind; i <= lastind; i++) {
				if(i < nv-1) nextval = f.m_data[nextind];
				else nextval = firstval;
				switch(pass) {
				case 0:	laplace.m_data[i] = (nextval-val)/gaps.m_data[i] + (prevval-val)/gaps.m_data[prevind];
						laplace.m_data[i] *= 2.0/(gaps.m_data[i] + gaps.m_data[prevind]);
						// Together with the second pass, the net move is c times the part of the
						// Laplacian that the smoothing removed.
						f.m_data[i] += c*laplace.m_data[i];
						break;
				case 1: f.m_data[i] -= c*laplace.m_data[i];
						break;
				}
				prevval = val;
				val = nextval;
				prevind++;
				nextind++;
				if(prevind >= nv) prevind %= nv;
				if(nextind >= nv) nextind %= nv;
			}
			if(pass == 0) {
				if(bEqual) smoothEqual(nv, laplace, bPeriodic, curvatureSmoothSteps);
				else       smooth(nv, laplace, gaps, bPeriodic,
									curvStepSize, curvatureSmoothSteps, bMass);
				// Decrementing k stops the second pass from counting toward num.
				k--;
				pass++;
			} else {
				pass = 0;
			}
		}
		return f;
	}

	/**
	 * Alternates a step of lambda along a normalized Laplacian with a step of minus mu along the
	 * Laplacian recomputed from the updated values; each pair counts once toward num.
	 */
	public static PdVector smoothLambdaMu(int nv, PdVector f, PdVector gaps,
									boolean bPeriodic, boolean bMass, double mu,
									int num, double lambda)
	{
		if(nv < 3) return f;
		PdVector laplace = new PdVector(nv);
		int pass = 0;
		for(int k = 0; k < num; k++) {
			int prevind, i, nextind, firstind, lastind;
			if(bPeriodic) {
				prevind = nv-1;
				nextind = 1;
				firstind = 0;
				lastind = nv-1;
			} else {
				prevind = 0;
				nextind = 2;
				firstind = 1;
				lastind = nv-2;
			}
			double prevval = f.m_data[prevind];
			double val = f.m_data[firstind];
			double nextval, firstval = f.m_data[firstind];
			for(i = firstind; i <= lastind; i++) {
				if(i < nv-1) nextval = f.m_data[nextind];
				else nextval = firstval;
				laplace.m_data[i] = (nextval-val)/gaps.m_data[i] + (prevval-val)/gaps.m_data[prevind];
				// Dividing by the sum of the inverse gaps makes the Laplacian the inverse-gap
				// weighted mean of the neighbours minus the value. Example with equal gaps,
				// neighbours 0 and 2, value 0: (2/g)/(2/g) = 1.
				laplace.m_data[i] /= (1.0/gaps.m_data[i] + 1.0/gaps.m_data[prevind]);
				if(pass == 0) f.m_data[i] += lambda*laplace.m_data[i];
				else          f.m_data[i] -= mu*laplace.m_data[i];
				prevval = val;
				val = nextval;
				prevind++;
				nextind++;
				if(prevind >= nv) prevind %= nv;
				if(nextind >= nv) nextind %= nv;
			}
			if(pass == 0) {
				k--;
				pass++;
			} else {
				pass = 0;
			}
		}
		return f;
	}

	/**
	 * Moves the function values num times along the computed flow, scaled by c.
	 */
	public static PdVector minimizeKSquare (int nv, PdVector f, PdVector gaps,
											boolean bPeriodic, int num, double c)
	{
		if(nv < 3) return f;
		// flow collects per-point displacements and is cleared on every iteration before any value
		// changes.
		PdVector flow = new PdVector(nv);
		for(int k = 0; k < num; k++) {
			flow.setConstant(0);
			int prevind, i, nextind, firstind, lastind;
			if(bPeriodic) {
				prevind  = nv-1;
				nextind  = 1;
				firstind = 0;
				lastind  = nv-1;
			} else {
				prevind  = 0;
				nextind  = 2;
				firstind = 1;
				lastind  = nv-2;
			}
			double prevval = f.m_data[prevind];
			double val     = f.m_data[firstind];
			double prevdf  = val-prevval;
			double nextval, firstval = f.m_data[firstind];
			double nextdf, nextlen;
			// Segments are the vectors (gap, value difference) between neighbouring graph points,
			// and prevlen and nextlen are their lengths.
			double prevlen = gaps.m_data[prevind]*gaps.m_data[prevind]+prevdf*prevdf;
			if(prevlen < 0) prevlen = 0;
			else prevlen = Math.sqrt(prevlen);
			for(i = firstind; i <= lastind; i++) {
				if(i < nv-1) nextval = f.m_data[nextind];
				else nextval = firstval;
				nextdf = nextval-val;
				nextlen = gaps.m_data[i]*gaps.m_data[i]+nextdf*nextdf;
				if(nextlen < 0) nextlen = 0;
				else nextlen = Math.sqrt(nextlen);
				double denom = 1./(prevlen*nextlen);
				// temp is minus the dot product of the two segment vectors meeting at point i.
				double temp = -gaps.m_data[prevind]*gaps.m_data[i]-prevdf*nextdf;
				// Dividing by denom multiplies by prevlen*nextlen. The bracket is the value
				// component of the next segment after its projection onto the previous segment is
				// removed, and it moves point i and its left neighbour in opposite directions.
				// Example: collinear segments (1,1) and (1,1) give temp = -2 and a bracket of -1+1
				// = 0.
				double vec = (temp/(prevlen*prevlen)*prevdf+nextdf)/denom;
				flow.m_data[i]       += vec;
				flow.m_data[prevind] -= vec;
				// This is the mirrored term: minus the value component of the previous segment
				// after its projection onto the next segment is removed, applied to point i and
				// its right neighbour.
				vec = (-temp/(nextlen*nextlen)*nextdf-prevdf)/denom;
				flow.m_data[i]    += vec;
				flow.m_data[nextind] -= vec;

				prevval = val;
				val = nextval;
				prevlen = nextlen;
				prevdf = nextdf;

				prevind++;
				nextind++;
				if(prevind >= nv) prevind %= nv;
				if(nextind >= nv) nextind %= nv;
			}
			// Flows are applied only after the sweep, so every contribution used pre-step values;
			// the end points are included, so in the non-periodic case they move too.
			for(i = 0; i < nv; i++) {
				f.m_data[i] += c*flow.m_data[i];
			}
		}
		return f;
	}


	/**
	 * Alternative way to compute bi-Laplacian.
	 */
	public static PdVector smoothEqualBiLaplace(int nv, PdVector f, boolean bPeriodic,
														int num, boolean[] bFixed)
	{
		if(f == null || num <= 0) return f;
		if(nv < 3) return f;
		for(int k = 0; k < num; k++) {
			double nextval, firstval, secondval, nval;
			int previnprev, prevind, nextind, nextindnext;
			int firstind, lastind;
			if(bPeriodic) {
				previnprev = nv-2;
				prevind    = nv-1;
				nextind    = 1;
				nextindnext= 2;
				firstind   = 0;
				lastind    = nv-1;
			} else {
				previnprev = -1;
				prevind    = 0;
				nextind    = 2;
				nextindnext= 3;
				firstind   = 1;
				lastind    = nv-2;
			}
			// Non-periodic sweeps have no point two to the left of index 1, so previnprev starts
			// at -1 and the stencil extrapolates there instead.
			double previnprevval = (previnprev >= 0) ? f.m_data[previnprev]:0;
			double prevval = f.m_data[prevind];
			double val = f.m_data[firstind];
			nextval = f.m_data[nextind];
			// firstval and secondval keep the pre-sweep values of points 0 and 1, because the
			// sweep has overwritten them by the time they are needed.
			firstval = f.m_data[firstind];
			secondval = f.m_data[nextind];
			for(int i = firstind; i <= lastind; i++) {
				// in the periodic case nextindnext runs past nv and wraps to the first two values
				if(nextindnext >= 0 && nextindnext < nv) {
					nval = f.m_data[nextindnext];
				} else if(nextindnext <= nv) {
					nval = firstval;
				} else {
					nval = secondval;
				}
				if(bFixed == null || bFixed.length <= i || !bFixed[i]) {
					// The stencil weights 1/16, -1/4, 3/8, -1/4, 1/16 sum to zero, so constants
					// are unchanged. In the non-periodic case a missing outer neighbour is
					// extended linearly from the end, so constant and linear data stay unchanged.
					double D = -0.25*prevval + val*3./8. - 0.25*nextval;
					D += ((previnprev >= 0) ? previnprevval : 2.*prevval-val)/16.0;
					D += ((nextindnext >= 0) ? nval : 2.*nextval-val)/16.0;
					// Example: the values 0, 0, 16, 0, 0 give D = 16*3/8 = 6 at the middle, which
					// becomes 10.
					f.m_data[i] = val-D;
				}
				// Shifting the old values along keeps the sweep reading only pre-sweep data.
				previnprevval = prevval;
				prevval = val;
				val = nextval;
				nextval = nval;
				previnprev++;
				prevind++;
				nextind++;
				nextindnext++;
				if(previnprev >= nv) previnprev %= nv;
				if(prevind >= nv) prevind %= nv;
				if(nextind >= nv) nextind %= nv;
				// -1 marks that the right outer neighbour lies past the non-periodic end.
				if(nextindnext >= nv && !bPeriodic) nextindnext = -1;
			}
		}
		return f;
	}

	/**
	 * Compute cubic spline approximation of the given data.
	 */
	public static PdVector approxCubicSpline (int nv, PdVector f, PdVector gaps, boolean periodic,
									double smoothfactor, boolean[] fixed,
									PdVector a, PdVector b, PdVector cc, PdVector d,
									PdVector e, PdVector ff, PdVector p, PdVector y2) {

		// Map smoothfactor from (0,1] to weight range.
		smoothfactor=1.0-smoothfactor;
		// The 1e-10 keeps the weight positive when smoothfactor is 1, because the spline equations
		// use 1/weight.
		smoothfactor+=1e-10;
		smoothfactor=12.0*smoothfactor*smoothfactor;
		// The weight is (12t^2)^3 with t = 1-smoothfactor. Example: smoothfactor 0.5 gives 3 cubed
		// = 27, while smoothfactor 1 gives a tiny weight and so the strongest smoothing.
		smoothfactor=smoothfactor*smoothfactor*smoothfactor;


		// p's contents are overwritten here.
		if(p==null) p = new PdVector(nv);
		else if(p.getSize()!=nv) p.setSize(nv);
		final double HIGH=1.0e10;                                  // the dat points are exact
		p .setConstant(smoothfactor);
		// Fixed points get weight 1e10, which makes their 1/p term negligible, so the spline
		// passes very close to them.
		if(fixed!=null) for(int i=0; i<nv; i++) if(fixed[i]) p.m_data[i]=HIGH;
		return approxCubicSpline(nv, f, gaps, periodic, p, a, b, cc, d, e, ff, y2);
	}

	/**
	 * Compute the smoothing cubic spline of the data with the weights p
	 * and replace the function values by the smoothed values.
	 */
	public static PdVector approxCubicSpline  (
									int nv, PdVector f, PdVector gaps,
									boolean periodic, PdVector p,
									PdVector a, PdVector b, PdVector cc, PdVector d,
									PdVector e, PdVector ff, PdVector y2) {
		// Fewer than five points, or six when periodic, are rejected with a warning and f is
		// returned unchanged.
		if(nv<5){
			PsDebug.warning("too few function values "+nv+"<5");
			return f;
		}
		if(nv<6 && periodic){
			PsDebug.warning("too few function values for periodic case "+nv+"<6");
			return f;
		}
		// Work vectors are allocated or resized to nv; e and ff are only handled in the periodic
		// case.
		if(a==null) a=new PdVector(nv);
		else if(a.getSize()!=nv) a.setSize(nv);
		if(b==null) b=new PdVector(nv);
		else if(b.getSize()!=nv) b.setSize(nv);
		if(cc==null) cc=new PdVector(nv);
		else if(cc.getSize()!=nv) cc.setSize(nv);
		if(d==null) d=new PdVector(nv);
		else if(d.getSize()!=nv) d.setSize(nv);
		if(periodic) {
			if(e==null) e=new PdVector(nv);
			else if(e.getSize()!=nv) e.setSize(nv);
			if(ff==null) ff=new PdVector(nv);
			else if(ff.getSize()!=nv) ff.setSize(nv);
		}
		if(p==null) p=new PdVector(nv);
		else if(p.getSize()!=nv) p.setSize(nv);
		if(y2==null) y2=new PdVector(nv);
		else if(y2.getSize()!=nv) y2.setSize(nv);

		if(!periodic){
			final double HIGH=1.0e10;                                  // the dat points are exact
			// Both end weights are forced to 1e10 in the caller's p, so the non-periodic spline
			// almost exactly keeps the end values.
			p.m_data[0]=HIGH;
			p.m_data[nv-1]=HIGH;
			if(!cubsm1(nv, f.m_data, gaps.m_data, p.m_data, 1e-10, y2.m_data, a.m_data, b.m_data, cc.m_data, d.m_data)) {
				PsDebug.warning("failed to compute approximating cubic spline - fatal");
				return null;
			}
		} else {
			if(!cubsm2(nv, f.m_data, gaps.m_data, p.m_data, 1e-10, y2.m_data,
						a.m_data, b.m_data, cc.m_data, d.m_data, e.m_data, ff.m_data)) {
				PsDebug.warning("failed to compute approximating cubic spline - fatal");
				return null;
			}
		}
		// Copy smoothed function values back.
		System.arraycopy(a.m_data, 0, f.m_data, 0, nv);
		return f;
	}

	/**
	 * Non-periodic smoothing spline. The spline coefficients are returned in
	 * a, b, c and d, the second derivatives at the knots in y2.
	 */
	public static boolean cubsm1(int n, double[] y, double[] gaps, double[] p, double eps,
						double[] y2, double[] a, double[] b, double[] c, double[] d)
  {

		int         k, k1, k2, n1, n2;
		double      h1, h2, h3, p1, p2, p3, r1, r2, s;

		// There are n2 unknowns: the second derivatives at the interior knots.
		n1 = n-1;
		n2 = n-2;
		// d temporarily holds the inverse gaps and is overwritten with the cubic coefficients
		// later.
		for(k = 0; k < n1; k++) d[k] = 1./gaps[k];
		d[n1] = 0.;
		// p1..p3 are inverse weights and h1..h3 are inverse gaps of three consecutive knots, and
		// the loop slides them one knot per row.
		p1 = 1./p[0];
		p2 = 1./p[1];
		h1 = d[0];
		h2 = d[1];
		r1 = (y[1]-y[0])*h1;
		for(k = 0; k < n2; k++) {
			k1 = k+1; k2 = k+2;
			h3 = d[k2];
			p3 = 1./p[k2];
			s  = h1+h2;
			// Row k of the symmetric pentadiagonal system has a as the diagonal, b as the first
			// off-diagonal and c as the second; the right side is six times the change of slope
			// across knot k+1.
			a[k]  = 2./h1+2./h2+6.*(h1*h1*p1+s*s*p2+h2*h2*p3);
			b[k]  = 1./h2-6.*h2*(p2*(h1+h2)+p3*(h2+h3));
			c[k]  = 6.*p3*h2*h3;
			r2    = (y[k2]-y[k1])*h2;
			y2[k] = 6.*(r2-r1);
			h1 = h2;
			h2 = h3;
			p1 = p2;
			p2 = p3;
			r1 = r2;
		}
		// pentas leaves the solution in y2; a false result is passed on.
		if(!PnMatrix.pentas(n2,a,b,c,y2,eps))return false;

		// Interior solutions move up one slot, and both end second derivatives are set to 0.
		// Example with n = 5: y2[0..2] move to y2[1..3], and y2[0] = y2[4] = 0.
		for(k=n2-1; k>=0; k--){// Copy the elements of y2 to the right place
			y2[k+1] = y2[k];
		}
		y2[0  ] = 0;
		y2[n-1] = 0;
		h1 = 0.;
		// On interval k the spline is a + b t + c t^2 + d t^3 with t measured from knot k. a is y
		// corrected by the jump h2-h1 of the third-derivative term divided by the weight, and b
		// briefly holds the inverse gap.
		for(k = 0; k < n1; k++) {
			k1   = k+1;
			b[k] = d[k];
			h2   = d[k]*(y2[k1]-y2[k]);
			d[k] = h2/6.;
			a[k] = y[k]-(h2-h1)/p[k];
			c[k] = y2[k]/2.;
			h1   = h2;
		}
		a[n-1] = y[n-1]+h1/p[n-1];

		for(k = 0; k < n1; k++) {
			k1   = k+1;
			h1   = b[k];
			// The slope at the left end of each interval follows from the smoothed values and the
			// second derivatives.
			b[k] = (a[k1]-a[k])*h1-(y2[k1]+2.*y2[k])/(h1*6.);
		}
		return true;
	}

	/**
	 * Periodic smoothing spline. The spline coefficients are returned in
	 * a, b, c and d, the second derivatives at the knots in y2.
	 */
	public static boolean cubsm2(int n, double[] y, double[] gaps, double[] p, double eps,
						double[] y2, double[] a, double[] b, double[] c, double[] d,
						double[] e, double[] f)
	{
		int         k, k1, n1, n2;
		double      h, h1, h2, h3, h4, p1, p2, p3, r1, r2, s;

		// Incrementing n makes n1 the original n-1 and n2 the original n-2.
		n++;
		n1 = n-2;	// index of the last function value
		n2 = n-3;
		// The sweep starts from the closing interval, which runs from the last knot back to knot
		// 0.
		p1 = 1./p[n1];
		p2 = 1./p[0];
		h1 = 1./gaps[n1];
		h2 = 1./gaps[0];
		r1 = (y[0]-y[n1])*h1;
		for(k = 0; k <= n1; k++) {
			k1 = k+1;
			s  = h1+h2;
			if(k < n1) {
				h3 = 1./gaps[k1];
				p3 = 1./p[k1];
				r2 = (y[k1]-y[k])*h2;
			} else {
				h3 = 1./gaps[0];
				p3 = 1./p[0];
				r2 = (y[0]-y[n1])*h2;
			}
			a[k] = 2./h1+2./h2+6.*(h1*h1*p1+s*s*p2+h2*h2*p3);
			if(k < n1) b[k] = 1./h2-6.*h2*(p2*s+p3*(h2+h3));
			if(k < n2) c[k] = 6.*p3*h2*h3;
			y2[k] = 6.*(r2-r1);
			// The couplings that cross the wrap are stored in b[n1], c[n2] and c[n1], filled while
			// rows 0 and 1 are processed.
			if(k == 0) {
				h4 = 1./gaps[n2];
				b[n1] = 1./h1-6.*h1*(p1*(h1+h4)+p2*(h1+h2));
				c[n2] = 6.*p1*h4*h1;
			}
			if(k == 1) c[n1] = 6.*p1*h1/gaps[n1];
			h1 = h2;
			h2 = h3;
			p1 = p2;
			p2 = p3;
			r1 = r2;
		}
		// penpes solves the cyclic system over all n knots, with d, e and f as work arrays; here f
		// is not the function values.
		if(!PnMatrix.penpes(n1+1, a, b, c, y2, d, e, f, eps)) return false;

		// h1 starts as the third-derivative term of the closing interval, so the jump at knot 0
		// wraps around.
		h1 = (y2[0]-y2[n1])/gaps[n1];
		for(k = 0; k < n1; k++) {
			k1   = k+1;
			h    = 1./gaps[k];
			b[k] = h;
			h2   = h*(y2[k1]-y2[k]);
			d[k] = h2/6.;
			a[k] = y[k]-(h2-h1)/p[k];
			c[k] = y2[k]/2.;
			h1   = h2;
		}
		// The closing interval from knot n1 to knot 0 uses gaps[n1] and is handled after the loop.
		h     = 1./gaps[n1];
		b[n1] = h;
		h2    = h*(y2[0]-y2[n1]);
		d[n1] = h2/6.;
		a[n1] = y[n1]-(h2-h1)/p[n1];
		c[n1] = y2[n1]/2.;

		for(k = 0; k < n1; k++) {
			k1   = k+1;
			h    = b[k];
			b[k] = (a[k1]-a[k])*h-(y2[k1]+2.*y2[k])/(6.*h);
		}
		h     = b[n1];
		b[n1] = (a[0]-a[n1])*h-(y2[0]+2.*y2[n1])/(6.*h);
		return true;
	}




	// ========================   Utility Methods   ======================== //

	public static double getMean(int n, PdVector f, PdVector gaps) {
		// Computes a length-weighted mean: each of the first n-1 segments contributes the average
		// of its end values times its gap. Example: values 0 and 2 with gap 1 give a mean of 1.
		if(n < 2) return 0;
		double len = 0;
		double mean = 0;
		for(int i = 0; i< n-1; i++) {
			len += gaps.m_data[i];
			mean += (f.m_data[i] + f.m_data[i+1])/2*gaps.m_data[i];
		}
		mean /= len;
		return mean;
	}

	/**
	 * Computes the length-weighted variance of the segment midpoint values about getMean; fewer
	 * than two points give 0.
	 */
	protected static double getVariance(int n, PdVector f, PdVector gaps) {
		if(n < 2) return 0;
		double variance = 0;
		double len = 0;
		double mean = getMean(n, f, gaps);
		double t;
		for(int i = 0; i< n-1; i++) {
			len += gaps.m_data[i];
			t = (f.m_data[i] + f.m_data[i+1])/2-mean;
			variance += t*t*gaps.m_data[i];
		}
		variance /= len;
		return variance;
	}

	/**
	 * Sums the squares of each segment's midpoint value times its gap and divides by the total
	 * length. Example: values 1 and 1 with gap 2 give 4/2 = 2.
	 */
	protected static double getThirdMoment(int n, PdVector f, PdVector gaps) {
		if(n < 2) return 0;
		double t;
		double power = 0;
		double len = 0;
		for(int i = 0; i< n-1; i++) {
			len += gaps.m_data[i];
			t = (f.m_data[i] + f.m_data[i+1])/2*gaps.m_data[i];
			power += t*t;
		}
		power /= len;
		return power;
	}
}
