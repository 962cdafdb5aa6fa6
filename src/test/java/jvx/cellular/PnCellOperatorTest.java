package jvx.cellular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;

public class PnCellOperatorTest {

	/** A cell operator on a plane of 5x5 quads; element a*5+b is the cell in row a, column b. */
	private static PnCellOperator onGrid() {
		PgElementSet grid = new PgElementSet(3);
		grid.computePlane(6, 6, 0., 0., 5., 5.);
		grid.makeNeighbour();
		return new PnCellOperator(grid);
	}

	@Test
	public void blinkerTurnsInGameOfLife() {
		PnCellOperator cells = onGrid();
		cells.markElement(11, 1);
		cells.markElement(12, 1);
		cells.markElement(13, 1);
		cells.compute();
		for (int i=0; i<25; i++)
			assertEquals("cell "+i, (i == 7 || i == 12 || i == 17) ? 1 : 0, cells.getState(i));
	}

	@Test
	public void resumeRightAfterSuspendLeavesOneThread() throws Exception {
		PnCellOperator cells = onGrid();
		// Suspend and resume within one sleep of the run loop, as the panel's suspend button does.
		cells.start();
		cells.stop();
		cells.start();
		Thread.sleep(200);
		String name = "JavaView: " + PsConfig.getMessage(48002);
		int running = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && name.equals(thread.getName()))
				running++;
		cells.stop();
		Thread.sleep(200);
		assertEquals(1, running);
	}

	@Test
	public void closeEndsTheRunningAnimation() throws Exception {
		PnCellOperator cells = onGrid();
		cells.start();
		Thread thread = cells.m_thread;
		// The workshop is closed while the animation runs, as the dialog's close does.
		cells.close();
		thread.join(1000);
		boolean running = thread.isAlive();
		cells.stop();
		assertFalse(running);
	}
}
