package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * <B>PnLinMin_Local</B> is auxiliary class for locale line minimum
 * search of a scalar function.
 */

final class	PnLinMin_Local {

	// Instance variables
	protected static double ITMAX = 100;
	/**
	 * ZEPS is an absolute tolerance floor, so the relative test still ends when the minimum lies
	 * near x=0.
	 */
	protected static double ZEPS = 1.0e-14;
	protected double		m_xmin;
	protected PdVector		m_xt;
	protected PdVector		m_df;
	protected int			m_dim;
	/**
	 * GLIMIT caps how far a parabolic step in mnbrak may extrapolate past c.
	 */
	protected static double GLIMIT = 100.0;
	/**
	 * TINY keeps the parabola denominator in mnbrak away from zero.
	 */
	protected static double TINY = 1.0e-14;
	// bracketing abscissas and their function values
	protected double		m_ax;
	protected double		m_bx;
	protected double		m_cx;
	protected double		m_fa;
	protected double		m_fb;
	protected double		m_fc;

	//----------------------------------------------------------
	// Constructor
	//----------------------------------------------------------
	public PnLinMin_Local() {
		m_xt = new PdVector();
		m_df = new PdVector();
	}

	//----------------------------------------------------------
	// Dim
	//----------------------------------------------------------
	protected void setDim(int aDim) {
		// This must be called before f1dim/df1dim, since they loop over m_dim. Buffers are resized
		// only when the dimension changes.
		if (m_dim == aDim)
			return;
		m_dim = aDim;
		m_xt.setSize(m_dim);
		m_df.setSize(m_dim);
	}

	//----------------------------------------------------------
	// Methods
	//----------------------------------------------------------
	/**
	 * Compute function of one-dimensional restriction of
	 * multi-variate function function.
	 * <BR>
	 */
	protected double f1dim(double x, PdVector p, PdVector xi,
						   PnFunction function) {
		// m_xt is overwritten on every call, so the function must not keep it between calls.
		for (int j=0; j<m_dim; j++)
			m_xt.m_data[j] = p.m_data[j] + x * xi.m_data[j];
		return function.eval(m_xt);
	}
	
	/** 
	 * Compute gradient of one-dimensional restriction of 
	 * multi-variate function function (d/dx function).
	 */
	protected double df1dim(double x, PdVector p, PdVector xi,
							PnFunction function) {
		for (int j=0; j<m_dim; j++)
			m_xt.m_data[j] = p.m_data[j] + x * xi.m_data[j];
		function.evalGradient(m_xt, m_df);
		double df1 = 0;
		for (int j=0; j<m_dim; j++)
			df1 += m_df.m_data[j] * xi.m_data[j];
		return df1;
	}
	
	/**
	 * dlinmin does the minimization.* It passes to Brent.
	 * On input p is a point in n-dimensional space and xi a direction.
	 * On output xi is the displacement by which p was moved, and p is
	 * moved to the minimum in this direction, with the function value
	 * returned as fret.
	 */
	public double dlinmin(double tol, PdVector p, PdVector xi,
						  PnFunction function) {
		double fret;

		// The initial bracket uses steps 0 and 1 along xi, i.e. the points p and p+xi.
		mnbrak(0., 1., p, xi, function);
		
		fret = dbrent(m_ax, m_bx, m_cx, tol, p, xi, function);
		
		/* construct the vector results to return */
		for (int j = 0; j<m_dim; j++) {
			// xi is scaled first, then added, so p moves by exactly the returned displacement.
			xi.m_data[j] *= m_xmin;
			p.m_data[j] += xi.m_data[j];
		}
		return fret;
	}
	
	/**
	 * Uses Brents algorithem for finding the minimum, using function
	 * and derivative information in a 1-dimensional minimization.
	 * The minimum is bracketed between <AX> and <CX>, with <BX> lying
	 * between them.
	 * Returned is the minimal function value. After comp,  
	 * m_xmin is the value at which min is taken.
	 */
	protected double dbrent(double ax, double bx, double cx, double tol, PdVector p, PdVector xi, PnFunction function) {
		
		boolean ok1, ok2; 	/* Will be used as flags for whether proposed */
		/* steps are acceptable or not */
		int iter;
		double a, b, d=0.0, d1, d2, du, dv, dw, dx, e=0.0;
		double fu,fv,fw,fx,olde,tol1,tol2,u,u1,u2,v,w,x,xm;
    
		/* a and b must be in ascending order, but input abscissas need
		* not be.
		*/
		a = ( ax < cx ? ax : cx);
		b = (ax > cx ? ax : cx);
		
		/* Initializations */
		v = bx;	w = v;	x = v;
		e = 0.0;	/* This will be the distance moved on the step */
		fx = f1dim(x, p, xi, function);	fv = fx; fw = fx;
		dx = df1dim(x, p, xi, function);	/* initial derivative */ 
		dv = dx; dw = dx;  
		
		/* Main programm loop */
		for (iter=0; iter<ITMAX; iter++) {
			if(!function.isEvaluable()){
				m_xmin=x;
				return fx;
			}
			xm = 0.5*(a+b);
			// For example, tol=1e-4 at x=2 gives tol1 = 2e-4+1e-14.
			tol1 = tol*Math.abs(x)+ZEPS;
			tol2=2.0*tol1;
			
			// This holds when both x-a and b-x are at most tol2, i.e. the bracket has closed
			// around x.
			if (Math.abs(x-xm) <= (tol2-0.5*(b-a))){
				m_xmin=x;
				return fx;
			}
			
			// Secant steps are tried only if the step before was not tiny. Otherwise the method
			// falls back to bisection.
			if (Math.abs(e) > tol1) {
				// 2*(b-a) always lands outside the bracket, so an unavailable secant estimate
				// fails the ok test.
				d1 = 2.0*(b-a);	/* Initialize these d 's to an out-of-bracket */
				d2 = d1;			/* value */
				
				if (dw != dx)
					d1 = (w-x)*dx/(dx-dw);	/* Secant method with one point */
				if (dv != dx)
					d2 = (v-x)*dx/(dx-dv);	/* and the other */
			
				/* Which of these two estimates of d shall we take?  We */
				/* will insist that they be within the bracket, and on  */
				/* the side pointed to by the derivative at X */
				u1 = x + d1;
				u2 = x + d2;
				// A trial is accepted only if it lies strictly inside (a,b) and points against the
				// derivative, i.e. downhill.
				ok1 = ((a-u1)*(u1-b) > 0.0) && (dx*d1 <=0.0);
				ok2 = ((a-u2)*(u2-b) > 0.0) && (dx*d2 <=0.0);
				/* Movement on the step before last */
				olde=e;		
				e=d;
				
				/* Take only an acceptable d, and if both are */
				/* acceptable than take the smallest */
				if (ok1 || ok2) {
					if (ok1 && ok2)
						d=(Math.abs(d1)<Math.abs(d2)? d1: d2);
					else if (ok1)
						d=d1;
					else
						d=d2;
					
					// The step must be under half the step before last; otherwise the method
					// bisects, which prevents slow creeping.
					if (Math.abs(d)<=Math.abs(0.5*olde)) {
						u=x+d;
						// Points within tol2 of a bracket end are avoided; a minimal step toward
						// the midpoint is taken instead.
						if ( ((u-a) < tol2) || ((b-u) < tol2))
							d = PuMath.sign(tol1, xm-x);
					}
					else {
						/* Decide which segment by the sign of the derivative */
						e=(dx >= 0.0 ? a-x : b-x);
						d=0.5*e;
					}
				} 
				
				else {
					/* Decide which segment by the sign of the derivative */
					e=(dx >= 0.0 ? a-x : b-x);
					d=0.5*e;
				}
				
			}
			
			else {
				/* Decide which segment by the sign of the derivative */
				e=(dx >= 0.0 ? a-x : b-x);
				d=0.5*e;
			}
			
			/* USUALLY A FUNCTION EVALUATION HAPPENS HERE, then comes */
			/* a job of updating the parameters, but this time we have*/
			/* the derivative instead									 */
			
			if (Math.abs(d) >= tol1) {
				u=x+d;
				fu = f1dim(u, p, xi, function);
			}
			
			else {
				u=x+PuMath.sign(tol1,d);
				fu = f1dim(u, p, xi, function);
				
				/* If the minimum step in the downhill direction takes us  */
				/* uphill, then we are done			 								*/
				if (fu > fx) {
					m_xmin=x;
					return fx;
				}
			}
			
			/* Now all the housekeeping, sigh		 */
			du = df1dim(u, p, xi, function);	/* Now the derivatives */
			
			// After this, x is the best point, w the second best and v the previous w. The bracket
			// shrinks around x.
			if (fu <= fx) {
				if (u >= x)	a=x;  else b=x;
				
				v=w;  w=x;  x=u;
				fv=fw; fw=fx; fx=fu;
				dv=dw; dw=dx; dx=du;
			}
			
			else {
				// A worse u still tightens the bracket on its side of x.
				if (u < x) a=u; else b=u;
				if ((fu <= fw) || (w == x)) {
					v=w;  w=u;
					fv=fw; fw=fu;
					dv=dw; dw=du;
				}
				
				else if ((fu < fv) || (v == x) || (v == w)) {
					v=u;
					fv=fu;
					dv=du;
				}
				}
			
			}
		
		// Reached only after ITMAX iterations; the best point so far is returned.
		PsDebug.warning("Too many iterations="+(iter+1)+" in routine DBRENT");
		m_xmin=x;
		return fx;
		
	}
	
	/* ****************************************************************** */
	/* SUBROUTINE mnbrak: brackets a minimum of a nonlinear function f()  */
	/* Given a distinct initial <A> and <B>, this routine searches in the */
	/* downhill direction (defined by the function as evaluated at        */
	/* the initial points) and returns new points <A>, <B> and <C> which  */
	/* are in order.																		 */
	/* ****************************************************************** */
	/**
	 * This subroutine <B>mnbrak</B> brackets a minimum of a nonlinear function.
	 */
	public void mnbrak(double a,double b, PdVector p, PdVector xi, PnFunction function) {
		final double GOLD=1.618033988749895;
		double ulim, u, r, q, fu;
	
		// Set internal variables
		m_ax = a;	 
		m_bx = b;	
	
		m_fa = f1dim(m_ax, p, xi, function);
		m_fb = f1dim(m_bx, p, xi, function);
	
		// The swap makes the step from a to b go downhill, so c is sought beyond b.
		if (m_fb > m_fa) { /* For our initial guess we switch the role of */
			/* a and b so that we can go down the hill */
			double dum= m_ax;
			m_ax=m_bx;
			m_bx=dum;
	
			dum = m_fb;
			m_fb=m_fa;
			m_fa=dum;
		}
		m_cx=m_bx + GOLD*(m_bx -m_ax);	/* First gues for c            */
		m_fc = f1dim(m_cx, p, xi, function);	/* Do the required function eval. */
	
		/* While we havn't bracketed the minimum do */
		while (m_fb > m_fc) {
			r=(m_bx -m_ax)*(m_fb -m_fc); /* Initialize anew */
			q=(m_bx -m_cx)*(m_fb -m_fa);
			// u is the vertex of the parabola through a, b and c. Its denominator keeps the sign
			// of q-r with magnitude at least TINY.
			u=m_bx -((m_bx -m_cx)*q-(m_bx -m_ax)*r)/(2.0*PuMath.
					   sign(Math.max(Math.abs(q-r),TINY),q-r));
			ulim=m_bx +GLIMIT*(m_cx -m_bx);
		
			/*
			* We won't go further than this. Test various possibilities		*/
		
			if ((m_bx-u)*(u-m_cx) > 0.0) {/* func evaluated between b and c */
				fu = f1dim(u, p, xi, function);
				if (fu < m_fc) {		/* Got a minimum between b and c */
					m_ax=m_bx;
					m_bx=u;
					m_fa=m_fb;
					m_fb=fu;
					return;
				}
			
				else if (fu > m_fb) {/* Got a minimum between a and u */
					m_cx=u;
					m_fc=fu;
					return;
				}
			
				u=m_cx +GOLD*(m_cx -m_bx);	/* Parabolic fit was no use. */
				fu = f1dim(u, p, xi, function);	 /* Use default magnification */
			}
		
			else if ((m_cx-u)*(u-ulim) > 0.0) {/* Fit parabolic and/or */
				fu = f1dim(u, p, xi, function);	/* parabolic fit between c and */
				if (fu < m_fc) {	/*  its allowed limit		 */
					m_bx=m_cx;
					m_cx=u;
					u=m_cx +GOLD*(m_cx -m_bx);
					m_fb=m_fc;
					m_fc=fu;
					fu = f1dim(u, p, xi, function);
				}
			}
			else if ((u-ulim)*(ulim-m_cx) >= 0.0) { /* Limit parabolic */
				u=ulim;					/*  u to max allowed value */
				fu = f1dim(u, p, xi, function);
			}
			else {					/* Reject parabolic u use defa*/
				u=m_cx +GOLD*(m_cx -m_bx);
				fu = f1dim(u, p, xi, function);
			}
		
			// The oldest point is dropped, keeping a, b, c in order with f(b) below f(a).
			m_ax=m_bx;									/* Eliminate oldest point		 */
			m_bx=m_cx;									/* and continue									*/
			m_cx=u;
			m_fa=m_fb;
			m_fb=m_fc;
			m_fc=fu;
		}
	}
}
