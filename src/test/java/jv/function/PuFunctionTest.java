package jv.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.number.PuComplex;
import jv.number.PuDouble;

public class PuFunctionTest {

	/** A typed formula evaluates through the parser, a malformed one is refused and the old one kept. */
	@Test
	public void formulaEvaluatesAndSyntaxErrorIsRefused() {
		PuFunction f = new PuFunction(2, 1);
		f.setVariables(new String[] {"x", "y"});
		assertTrue(f.setExpression("sin(x)*y"));
		assertEquals(Math.sin(0.5)*2., f.eval(0.5, 2.), 1.e-15);
		assertFalse(f.setExpression("sin(x*"));
		assertEquals("sin(x)*y", f.getExpression());
		assertEquals(Math.sin(1.)*3., f.eval(1., 3.), 1.e-15);
	}

	/** A formula typed in another thread, e.g. the event thread of a panel, uses the variables of the function. */
	@Test
	public void formulaSetInOtherThread() throws InterruptedException {
		final PuFunction f = new PuFunction(2, 1);
		f.setVariables(new String[] {"s", "t"});
		Thread typing = new Thread() {
			public void run() {
				f.setExpression("s-t");
			}
		};
		typing.start();
		typing.join();
		assertEquals(-1., f.eval(1., 2.), 0.);
	}

	/** A registered parameter enters the formula. */
	@Test
	public void parameter() {
		PuFunction f = new PuFunction(1, 1);
		f.addParameter("c", 2.);
		assertTrue(f.setExpression("c*u^2"));
		assertEquals(18., f.eval(3.), 1.e-15);
		f.setParameter("c", -1.);
		assertEquals(-9., f.eval(3.), 1.e-15);
	}

	/** A complex function of z with the imaginary unit i. */
	@Test
	public void complexFunction() {
		PuComplexFunction f = new PuComplexFunction(1, 1);
		assertTrue(f.setExpression("(z^2-1)*(z-2-i)^2/(z^2+2+2*i)"));
		PuComplex w = f.eval(new PuComplex(1., 1.));
		assertEquals(0.3, w.re, 1.e-12);
		assertEquals(0.4, w.im, 1.e-12);
	}

	/** A clone keeps the slider of its original and registers new parameters in its own table. */
	@Test
	public void cloneKeepsSliderAndOwnParameters() {
		PuFunction f = new PuFunction(1, 1);
		PuDouble c = new PuDouble("c");
		c.setSymbol("c");
		c.setValue(2.);
		f.addParameter(c);
		assertTrue(f.setExpression("c*u"));
		PuFunction g = (PuFunction)f.clone();
		assertNotNull(g.getParameter("c"));
		assertEquals(6., g.eval(3.), 1.e-15);
		g.addParameter("d", 1.);
		assertNull(f.m_parm.get("d"));
		assertEquals(1, f.getNumParameters());
	}
}
