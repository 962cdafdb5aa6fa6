package jvx.gui;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * PsToolTip displays a tipText when the user moves the mouse over the owner
 * component. The Class also allows to combine a series of components into one
 * tool tip.
 * 
 */
public class PsToolTip extends Canvas implements MouseListener, MouseMotionListener {
	/** Maximum number of characters per line before wrapping */
	private static final int MAX_LINE_LENGTH = 100;

	/** Number of milliseconds to wait before showing the ToolTip */
	private static final int DELAY = 800;

	/** Number of pixels offset from the owner component */
	private static final int VERTICAL_OFFSET = 25;

	/** Number of pixels left and right inset */
	private static final int HORIZONTAL_ENLARGE = 5;

	/** Owner of the ToolTip */
	protected Component m_owner;

	/** Container for the owner of the ToolTip */
	private Container m_mainContainer;

	/** Main container's layout manager */
	private LayoutManager m_mainLayout;

	/** Is the ToolTip being shown? */
	private boolean m_shown;

	/** Array of ToolTip text lines */
	private String[] m_textLines;

	/** Maximum width of any line of text */
	private int m_maxWidth;

	/** Number of lines of text */
	private int m_numLines;

	/** Height of each line of text */
	private int m_lineHeight;

	/** Position of the baseline of the first line of text */
	private int m_lineAscent;

	/** ToolTipTimer used to pop-up the ToolTip after a delay */
	private static volatile ToolTipTimer m_timer = new ToolTipTimer();

	/**
	 * ToolTip constructor. Creates a ToolTip and adds it to a single component.
	 * 
	 * @param owner
	 *            container of the tool tip.
	 * @param tip
	 *            String with the text of the tool tip.
	 */
	public PsToolTip(Component owner, String tip) {
		this(owner, true, tip);
	}

	/**
	 * ToolTip constructor. Creates a ToolTip and adds it to a single component.
	 * 
	 * @param owner
	 *            container of the tool tip.
	 * @param tip
	 *            String with the text of the tool tip.
	 * @param bRecursive
	 *            whether to attach to subcomponents
	 */
	public PsToolTip(Component owner, boolean bRecursive, String tip) {
		super();

		// check parameters
		if (owner == null)
			return;
		if (tip == null)
			tip = "";
		setTipText(tip);

		// initialize owner
		m_owner = owner;
		setBackground(new Color(255, 255, 220));
		// avoid registering the listeners twice
		removeMouseListeners(m_owner, true);
		addMouseListeners(m_owner, bRecursive);
	}

	/**
	 * Sets the tip text.
	 * 
	 * @param tip
	 *            New text of ToolTip
	 */
	public void setTipText(String tip) {
		// Breaks are inserted here, and splitting on "\n" below skips empty tokens. So blank lines
		// are dropped, and an empty tip gives zero lines and an empty box.
		tip = formatLines(tip, MAX_LINE_LENGTH);
		StringTokenizer tokenizer = new StringTokenizer(tip, "\n");

		m_numLines = tokenizer.countTokens();
		m_textLines = new String[m_numLines];

		for (int i = 0; i < m_numLines; i++)
			m_textLines[i] = tokenizer.nextToken();
	}

	/**
	 * Format lines to be no wider than given length.
	 * 
	 * @param text
	 *            Text to be formatted
	 * @param maxLength
	 *            Maximum line length
	 * @return New multiline text
	 */
	private static String formatLines(String text, int maxLength) {
		// Line-break boundaries split the text into segments that each end where a wrap is
		// allowed, for example after a space.
		BreakIterator boundary = BreakIterator.getLineInstance(Locale.getDefault());

		boundary.setText(text);

		int start = boundary.first();
		int end = boundary.next();
		int lineLength = 0;
		StringBuffer output = new StringBuffer();

		while (end != BreakIterator.DONE) {
			String word = text.substring(start, end);
			// A segment holding a newline restarts the count at the characters after that newline.
			int pos = word.indexOf("\n");
			if (pos >= 0)
				lineLength = word.length() - pos - 1;
			else
				lineLength += word.length();

			// Once the running length reaches maxLength, a newline goes before the segment and the
			// count restarts at its length. For example, at 96 characters a 6-character word makes
			// 102, so it starts a new line counted as 6. A single segment longer than maxLength is
			// never split.
			if (lineLength >= maxLength) {
				output.append("\n");
				lineLength = word.length();
			}

			output.append(word);
			start = end;
			end = boundary.next();
		}

		return output.toString();
	}

	private void addMouseListeners(Component owner, boolean bRecursive) {
		owner.addMouseListener(this);
		owner.addMouseMotionListener(this);
		if (bRecursive && owner instanceof Container) {
			Component[] components = ((Container) owner).getComponents();
			for (int i = 0; i < components.length; ++i) {
				addMouseListeners(components[i], true);
			}
		}
	}

	private void removeMouseListeners(Component owner) {
		owner.removeMouseListener(this);
		owner.removeMouseMotionListener(this);
	}

	public void remove() {
		removeMouseListeners(m_owner, true);
	}

	private void removeMouseListeners(Component owner, boolean bRecursive) {
		removeMouseListeners(owner);
		if (bRecursive && owner instanceof Container) {
			Component[] components = ((Container) owner).getComponents();
			for (int i = 0; i < components.length; ++i) {
				removeMouseListeners(components[i], true);
			}
		}
	}

	/**
	 * Paints the ToolTip. ToolTip is essentially a small box with a border
	 * around it and multiple lines of text.
	 * 
	 * @param g
	 *            Graphics context on which to paint the ToolTip.
	 */
	public void paint(Graphics g) {
		// draw border
		g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);

		// draw lines of text
		int j = m_lineAscent;
		for (int k = 0; k < m_numLines; k++) {
			g.drawString(m_textLines[k], HORIZONTAL_ENLARGE, j);
			j += m_lineHeight;
		}
	}

	/**
	 * Finds the highest-level Applet or Frame containing the owner component,
	 * so that the ToolTip is placed within its bounds.
	 */
	private void findMainContainer() {
		Container parent = m_owner.getParent();
		if (parent == null)
			parent = (Container) m_owner;

		// Climbs parents until an Applet, a Frame or the top-level window is found; the layout
		// found there is saved so hideTooltip can restore it.
		while (!(parent instanceof Applet) && !(parent instanceof Frame) && parent.getParent() != null) {
			parent = parent.getParent();
		}

		m_mainContainer = parent;
		m_mainLayout = m_mainContainer.getLayout();
	}

	/**
	 * Shows the ToolTip at the given location.
	 * 
	 * @param pos
	 *            Requested position of ToolTip in screen coordinates.
	 */
	protected void showTooltip(Point pos) {
		findMainContainer();
		FontMetrics fontMetrics = getFontMetrics(m_owner.getFont());

		if (fontMetrics == null)
			return;

		m_lineHeight = fontMetrics.getHeight();
		m_lineAscent = fontMetrics.getAscent();
		m_maxWidth = 0;

		for (int i = 0; i < m_numLines; i++) {
			m_maxWidth = Math.max(fontMetrics.stringWidth(m_textLines[i]), m_maxWidth);
		}

		// The layout is switched off so the explicit size and location below are not overridden by
		// validate.
		m_mainContainer.setLayout(null);
		// Adds 5 pixels on each side of the widest line. The extra pixel of height leaves room for
		// the bottom border line.
		setSize(m_maxWidth + 2 * HORIZONTAL_ENLARGE, (m_numLines * m_lineHeight) + 1);

		// Ensure that the ToolTip box does not run off the right edge of the
		// Applet
		Point windowPos = m_mainContainer.getLocationOnScreen();
		// Converts screen coordinates to container coordinates and places the box 25 pixels below
		// the pointer.
		setLocation(pos.x - windowPos.x, pos.y - windowPos.y + VERTICAL_OFFSET);

		// If the box would pass the right edge, it is shifted left so its right edge meets the
		// container's. For example, with width 400, x 350 and box width 120, x becomes 280.
		if (m_mainContainer.getSize().width < getLocation().x + getSize().width) {
			setLocation((m_mainContainer.getSize().width - getSize().width), getLocation().y);
		}

		// Index 0 puts the tooltip in front of its siblings; hideTooltip relies on it still being
		// child 0.
		m_mainContainer.add(this, 0);
		m_mainContainer.validate();
		repaint();
		m_shown = true;
	}

	/**
	 * Hides the ToolTip.
	 */
	private void hideTooltip() {
		// Only undoes showTooltip when it ran, so repeated exit, press and click events do nothing
		// extra.
		if (m_shown) {
			m_mainContainer.remove(0);
			m_mainContainer.setLayout(m_mainLayout);
			m_mainContainer.validate();
		}

		m_shown = false;
	}

	/**
	 * Tell ToolTipTimer that it needs to show the ToolTip after DELAY
	 * milliseconds and register the caller's current location. If the mouse
	 * goes outside the caller's bounds before the ToolTip is to be shown (i.e.
	 * the mouseExited() ToolTip method will be invoked on the AWT-EventQueue
	 * thread), ToolTipTimer will clear the caller's ToolTip.
	 * 
	 * @param me
	 *            Specification of mouseEnter event triggering this ToolTip
	 */
	public void mouseEntered(MouseEvent me) {
		long popUpTime = System.currentTimeMillis() + DELAY;
		Component src = me.getComponent();
		// Event coordinates are relative to the source component, possibly a sub-component, so its
		// screen location is added to get screen coordinates.
		Point pnt = src.getLocationOnScreen();
		pnt.setLocation(pnt.x + me.getX(), pnt.y + me.getY());

		// The timer is static and shared by all tooltips, so only one request is pending at a
		// time.
		m_timer.setTooltip(this, popUpTime, pnt);
	}

	/**
	 * Keep ToolTipTimer informed of the mouse's current position by updating
	 * ToolTip's position.
	 * 
	 * @param me
	 *            Specification of mouseMoved event triggering this ToolTip
	 */
	public void mouseMoved(MouseEvent me) {
		Component src = me.getComponent();
		Point pnt = src.getLocationOnScreen();
		pnt.setLocation(pnt.x + me.getX(), pnt.y + me.getY());

		// Ignored by the timer unless this tooltip is the pending one.
		m_timer.setPosition(this, pnt);
	}

	/**
	 * Inform ToolTipTimer that ToolTip's caller no longer wants it shown.
	 */
	public void mouseExited(MouseEvent me) {
		m_timer.clearTooltip(this);
		hideTooltip();
	}

	/**
	 * Inform ToolTipTimer that ToolTip's caller no longer wants it shown.
	 */
	public void mouseClicked(MouseEvent me) {
		m_timer.clearTooltip(this);
		hideTooltip();
	}

	/**
	 * Inform ToolTipTimer that ToolTip's caller no longer wants it shown.
	 */
	public void mousePressed(MouseEvent e) {
		m_timer.clearTooltip(this);
		hideTooltip();
	}

	// Unused MouseListener and MouseMotionListeners

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * A ToolTipTimer maintains an internal thread which pops up
	 * ToolTips. When a ToolTip's mouseEntered() method is called, the ToolTip
	 * informs the ToolTipTimer about the intention to show the ToolTip after
	 * DELAY milliseconds. The ToolTipTimer displays the ToolTip after this
	 * amount of time if it has not been cleared or updated by the time the
	 * internal thread wakes up.
	 */
	protected static class ToolTipTimer implements Runnable {
		/** The time at which to pop-up the ToolTip */
		private static volatile long m_popUpTime = 0;

		/** The position at which to pop-up the ToolTip */
		private static volatile Point m_pos;

		/** The internal thread */
		private static volatile Thread m_thread;

		/** Last caller's ToolTip, null if no such ToolTip */
		private static volatile PsToolTip m_lastCaller = null;

		/**
		 * Runs once per request: it sleeps until the pop-up time, passes the pending tooltip to
		 * the event thread and ends. showTooltip therefore runs on the event thread.
		 */
		public void run() {
			while (true) {
			// Wait until the pop-up time is reached
			while (m_popUpTime > System.currentTimeMillis()) {
				try {
					// setTooltip may push the time later while sleeping, and clearTooltip sets it
					// to 0. The loop re-reads it after each sleep, and interrupts only cause a
					// re-check.
					long timeleft = m_popUpTime - System.currentTimeMillis();
					if (timeleft > 0)
						Thread.sleep(timeleft);
				} catch (InterruptedException e) {
				}
			}

			synchronized (this) {
				// A request registered after the wait loop ended restarts the wait.
				if (m_popUpTime > System.currentTimeMillis())
					continue;
				m_thread = null;
				final PsToolTip caller = m_lastCaller;
				// Pop-up the caller's ToolTip on the event thread if it is still pending and due
				if (caller != null) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							if (m_lastCaller == caller && m_popUpTime <= System.currentTimeMillis()) {
								caller.showTooltip(m_pos);
								m_lastCaller = null;
							}
						}
					});
				}
				return;
			}
			}
		}

		/**
		 * Caller registers a request to show its ToolTip after a set period of
		 * time specified by popUpTime.
		 * 
		 * @param toolTip
		 *            the ToolTip to show.
		 * @param popUpTime
		 *            the time at which to show the ToolTip.
		 * @param pos
		 *            the position at which to show the ToolTip.
		 */
		protected synchronized void setTooltip(PsToolTip toolTip, long popUpTime, Point pos) {
			// A request with an earlier pop-up time than the pending one is ignored. After
			// clearTooltip the time is 0, so any new request is accepted.
			if (popUpTime < m_popUpTime) {
				return;
			}

			m_lastCaller = toolTip;
			m_popUpTime = popUpTime;
			m_pos = pos;

			// Start the thread if it wasn't running already
			if (m_thread == null || !m_thread.isAlive()) {

				// The previous thread finishes after one pop-up, so a fresh thread is started
				// whenever none is alive.
				m_thread = new Thread(this, "Tooltip timer thread");
				m_thread.start();
			}
		}

		/**
		 * Sets the position {@code pos} at which to pop-up the ToolTip.
		 * 
		 * @param toolTip
		 *            ToolTip whose position to set.
		 * @param pos
		 *            New position of the ToolTip.
		 */
		protected void setPosition(PsToolTip toolTip, Point pos) {
			if (m_lastCaller == toolTip) {
				m_pos = pos;
			}
		}

		/**
		 * Notifies the ToolTipTimer that the caller no longer wants the ToolTip
		 * {@code toolTip} shown.
		 * 
		 * @param toolTip
		 *            ToolTip to clear
		 */
		protected void clearTooltip(PsToolTip toolTip) {
			// Only the pending tooltip can clear the request; exits from other components leave it
			// untouched.
			if (m_lastCaller == toolTip) {
				m_lastCaller = null;
				m_popUpTime = 0;
			}
		}
	}
}
