package jv.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;

/** The info panels of numbers and vector lists show what the numbers and vectors hold. */
public class NumberPanelsTest {

	/** Rows of a vertex list below its last vector are blanked when the list is shown again. */
	@Test
	public void vectorListBlanksRowsBelowLastVector() {
		PdArray_IP panel = new PdArray_IP(5, 3);
		PdVector[] vertex = {new PdVector(1., 2., 3.), new PdVector(4., 5., 6.)};
		String[] header = {"x", "y", "z"};
		panel.setVector(vertex, header, 2, 3);
		panel.m_text[3][0].setText("7");
		panel.setVector(vertex, header, 2, 3);
		assertEquals("", panel.m_text[3][0].getText());
		assertEquals("4.0", panel.m_text[1][0].getText());
	}

	/** A missing vector after a shown one gives a blank row. */
	@Test
	public void vectorListShowsMissingVectorAsBlankRow() {
		PdArray_IP panel = new PdArray_IP(5, 3);
		panel.setVector(new PdVector[] {new PdVector(1., 2., 3.), null}, new String[] {"x", "y", "z"}, 2, 3);
		assertEquals("3.0", panel.m_text[0][2].getText());
		assertEquals("", panel.m_text[1][0].getText());
	}

	/** A coordinate above ten million is shown with its value, not cut to a row of nines. */
	@Test
	public void vectorListShowsLargeCoordinate() {
		PdArray_IP panel = new PdArray_IP(5, 3);
		panel.setVector(new PdVector[] {new PdVector(1.e8, 0., 0.)}, new String[] {"x", "y", "z"}, 1, 3);
		assertEquals(1.e8, Double.parseDouble(panel.m_text[0][0].getText()), 0.);
	}

	/** The checkbox of a number that shows its enabled state is checked exactly when the number is enabled. */
	@Test
	public void enabledBoxFollowsNumber() {
		PuInteger level = new PuInteger("Level");
		level.showEnabled(true);
		level.setEnabled(false);
		PuInteger_IP intPanel = (PuInteger_IP)level.getInfoPanel();
		assertFalse(intPanel.m_enabledBox.getState());
		level.setEnabled(true);
		intPanel.update(level);		// as when the panel is shown again
		assertTrue(intPanel.m_enabledBox.getState());

		PuDouble size = new PuDouble("Size");
		size.showEnabled(true);
		size.setEnabled(false);
		PuDouble_IP doublePanel = (PuDouble_IP)size.getInfoPanel();
		assertFalse(doublePanel.m_enabledBox.getState());
		size.setEnabled(true);
		doublePanel.update(size);
		assertTrue(doublePanel.m_enabledBox.getState());
	}
}
