package jv.thirdParty.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

import jv.number.PuComplex;

public class ParserTest {

	private static double eval(String str) throws Syntax_error {
		return Parser.parse(str).getValue();
	}

	/** Precedence and associativity of the operators. */
	@Test
	public void precedence() throws Syntax_error {
		assertEquals(50., eval("2+3*4^2"), 0.);
		assertEquals(-4., eval("-2^2"), 0.);
		assertEquals(512., eval("2^3^2"), 0.);
		assertEquals(0.25, eval("2^-2"), 0.);
		assertEquals(1., eval("5-3-1"), 0.);
		assertEquals(2., eval("8/2/2"), 0.);
		assertEquals(9., eval(" ( 1 + 2 ) * 3 "), 0.);
		assertEquals(1.5e-3*2., eval("1.5e-3*2."), 1.e-18);
		assertEquals(Math.cos(0.)+Math.sqrt(16.), eval("cos(0)+sqrt(16)"), 0.);
	}

	/** Variables are shared by name with the caller; the table of shared variables is left as it was. */
	@Test
	public void variables() throws Syntax_error {
		Hashtable table = PerThreadHashtable.getHashtable();
		Hashtable before = (Hashtable)table.clone();
		// fresh variables, so that variables a, b, z made before keep their values
		table.remove("a");
		table.remove("b");
		table.remove("z");
		try {
			Expr e = Parser.parse("a*b-a");
			Variable.make("a").setValue(3.);
			Variable.make("b").setValue(5.);
			assertEquals(12., e.getValue(), 0.);
			Variable.make("z").setComplexValue(new PuComplex(0., 1.));
			Expr c = Parser.parse("z*z+complex(1,2)");
			PuComplex w = c.getComplexValue();
			assertEquals(0., w.re, 1.e-15);
			assertEquals(2., w.im, 1.e-15);
		} finally {
			table.clear();
			table.putAll(before);
		}
	}

	/** Malformed formulas give a syntax error. */
	@Test
	public void syntaxErrors() {
		String[] bad = {"", "2+", "sin(1", "(1+2", "1 2", "foo(1)", "2*)", "complex(1)", "3$"};
		for (int i=0; i<bad.length; i++) {
			try {
				Parser.parse(bad[i]);
				fail("no syntax error for \""+bad[i]+"\"");
			} catch (Syntax_error e) {
				// expected
			}
		}
	}
}
