package jalreTro.brushes;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PiVector;

/**
 * A class to flash up elements.
 * 
 * Simple flashing colors.
 * 
 */
public class FlashVisualizer extends PsObject {
	private static final long serialVersionUID = 1L;

	protected PgElementSet geometry;

	/**
	 * Captured once at construction; a flash always restores these colors, overwriting any color
	 * set in between.
	 */
	protected Color[] originalColors;

	protected Color color;

	protected Timer timer;

	protected boolean timerIsActive;
	/**
	 * Holds Integer element indices, so repeated flashes of one element restore it only once.
	 */
	protected HashSet flashedElements;
	protected boolean justFlashed;

	public FlashVisualizer(PgElementSet geometry) {

		this.geometry = geometry;
		this.originalColors = new Color[geometry.getNumElements()];
		for (int e = 0; e < geometry.getNumElements(); e++) {

			originalColors[e] = geometry.getElementColor(e);
		}
		timer = new Timer();
		timerIsActive = false;
		flashedElements = new HashSet();
		justFlashed = false;

		init();
	}

	public void init() {

		setColor(new Color(1.0f, 0.0f, 1.0f));
	}

	public void flashAt(PiVector elements) {

		flashAt(elements, 500);
	}

	/**
	 * The timer ticks every milliseconds/2. With 500, a call at t=0 is cleared at 250 and reset at
	 * 500; another call at 300 moves the reset to 750. Elements stay lit between half and the full
	 * period after the last call.
	 */
	public synchronized void flashAt(PiVector elements, int milliseconds) {

		int e;
		for (int i = 0; i < elements.getSize(); i++) {

			e = elements.getEntry(i);
			geometry.setElementColor(e, color);
			flashedElements.add(new Integer(e));
		}
		justFlashed = true;
		geometry.update(geometry);

		// milliseconds only takes effect when a timer starts; calls while one runs keep its
		// period.
		if (!timerIsActive) {

			// if no timer is running, start one and enable the flashUp.
			TimerTask todo = new TimerTask() {

				public void run() {
					synchronized (FlashVisualizer.this) {

					// every timer run updates justFlashed, and checks on it
					// when it gets called, if it is true already, someone
					// called flashAt in between and therefor the flash up time
					// has to be continued.
					if (!justFlashed) {

						// everything set up, and the time is up, so reset
						// elements and destroy.
						Iterator i = flashedElements.iterator();
						int element;
						while (i.hasNext()) {

							element = ((Integer) i.next()).intValue();
							geometry.setElementColor(element,
									originalColors[element]);
						}
						geometry.update(geometry);
						flashedElements.clear();
						timerIsActive = false;
						// Cancels only this task; the Timer stays usable for the next flash.
						cancel();

					} else
						justFlashed = false; // normal timer run, reset the time
					}
				}
			};

			// milliseconds below 2 gives a period of 0, which java.util.Timer rejects with
			// IllegalArgumentException.
			timer.scheduleAtFixedRate(todo, milliseconds / 2, milliseconds / 2);
			timerIsActive = true;
		}
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
