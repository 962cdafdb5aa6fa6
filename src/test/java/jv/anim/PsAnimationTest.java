package jv.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PjProject;
import jv.vecmath.PdVector;

public class PsAnimationTest {

	/** Project counting the time events it gets. */
	static class Counter extends PjProject {
		int m_num;
		double m_time = -1.;
		Counter() { super("counter"); }
		public boolean setTime(PsTimeEvent event) {
			m_num++;
			m_time = event.getTime();
			return true;
		}
	}

	/** Running once from 0 to 10 in steps of 2 sends 5 events and ends at 10. */
	@Test
	public void runningOnceSendsOneEventPerStep() throws InterruptedException {
		PsAnimation anim = new PsAnimation();
		anim.setTimeInterval(0., 10., 2., 5.);
		anim.setRepeat(PsAnimation.ONCE);
		anim.setSleepInterval(1);
		Counter counter = new Counter();
		anim.addTimeListener(counter);
		anim.start();
		for (int i = 0; i < 500 && anim.isRunning(); i++)
			Thread.sleep(10);
		assertEquals(5, counter.m_num);
		assertEquals(10., counter.m_time, 0.);
		// At the end of the interval a looping animation restarts at the minimal time.
		anim.setRepeat(PsAnimation.LOOP);
		anim.step();
		assertEquals(0., counter.m_time, 0.);
		// A modal animation runs in the calling thread, start() returns at its end.
		anim.setRepeat(PsAnimation.ONCE);
		anim.setModal(true);
		anim.start();
		assertEquals(10., counter.m_time, 0.);
	}

	/** Halfway between two keys the dynamic geometry is the mean of the keys. */
	@Test
	public void keyframeBlendsNeighbouringKeys() {
		PsKeyframe kf = new PsKeyframe();
		for (int k = 0; k < 2; k++) {
			PgPointSet key = new PgPointSet(3);
			key.setNumVertices(1);
			key.setVertex(0, new PdVector(k*4., 0., 0.));
			kf.addKey(key, k*10.);
		}
		kf.setTime(new PsTimeEvent(5.));
		assertEquals(2., kf.getDynamic().getVertex(0).getEntry(0), 1.e-12);
	}

	/** Play in the panel of a modal looping animation returns, so the Stop button can still be pressed. */
	@Test
	public void playOfModalAnimationLeavesEventThreadFree() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final PsAnimation anim = new PsAnimation();
		anim.setModal(true);
		anim.setSleepInterval(1);
		final PsAnimation_IP ip = (PsAnimation_IP)anim.getInfoPanel();
		final CountDownLatch pressed = new CountDownLatch(1);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ip.actionPerformed(new ActionEvent(ip.m_bPlay, ActionEvent.ACTION_PERFORMED, ""));
				pressed.countDown();
			}
		});
		boolean bReturned = pressed.await(5, TimeUnit.SECONDS);
		boolean bRunning = anim.isRunning();
		anim.stop();
		assertTrue(bReturned);
		assertTrue(bRunning);
	}
}
