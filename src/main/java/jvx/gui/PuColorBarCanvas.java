/*
 * Draws the color bar of a PuColorBar and lets the mouse edit its transform range, mark interval
 * and color table. paintOverlay fills one vertical line per pixel column, taking each color from
 * the parent's color table or its mark color, then draws value labels, a zero line and a frame
 * around the transform range. It also stores the insets and size that isInside and the position
 * scaling in the mouse handlers read, so hit tests only work after a paint. A left press picks a
 * mode from the position, later drags resize or move the range in that mode, Ctrl with the left
 * button sets the mark, and the right button opens a popup that selects a color table. Each change
 * is written to the parent and followed by its update and a repaint.
 */
package jvx.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayOverlayIf;

/** PuColorBarCanvas displays the color bar of a PuColorBar.
 * @see PuColorBar
 */
public class PuColorBarCanvas extends Canvas implements PvDisplayOverlayIf, ActionListener {

    /**
     * The index of each name is passed to setColorTable in actionPerformed, so the order must
     * match the parent's color tables.
     */
    public final static String COLOR_MAP_NAMES[]		= {
		"JavaView Colortable",
		"white/green/red",
		"white/red"};
		
	/**
	 * Mode values index CURSOR; 0 stands for a position outside every active region.
	 */
	private final static int MODE_LEFT_RESIZE	= 1;
	private final static int MODE_RIGHT_RESIZE	= 2;
	private final static int MODE_MOVE			= 3;

	/**
	 * Indexed by m_mode in mouseMoved, so entry order must follow the mode constants.
	 */
	private final Cursor CURSOR[]				= {
		new Cursor(Cursor.DEFAULT_CURSOR),		// outside of active region
		new Cursor(Cursor.W_RESIZE_CURSOR),		// mode LEFT_RESIZE
		new Cursor(Cursor.E_RESIZE_CURSOR),		// mode RIGHT_RESIZE
		new Cursor(Cursor.MOVE_CURSOR)			// mode MOVE
	};

	protected PuColorBar 				m_puColorBar;
	protected int 						m_width;
	protected int 						m_height;
	/**
	 * Written only by paintOverlay; while they are all zero, isInside rejects every event.
	 */
	protected int 						m_leftInset;
	protected int 						m_topInset;
	/**
	 * Set to 1 on a left press and reset to 0 on release; mouseDragged does nothing for other
	 * values.
	 */
	protected int 						m_clickButton;
	/**
	 * Unit position where a Ctrl-press started the mark; ctrlLeftDrag spans the mark from here to
	 * the current position.
	 */
	protected double 					m_startMark;
	private int							m_mode;
	/**
	 * Unit position of the last press or move step; MODE_MOVE drags shift the range by the
	 * difference from it.
	 */
	private double						m_clickPos;

	private PopupMenu					m_popupMenu;
	private MenuItem					m_menuItems[];
	protected Component					m_dispPanel;

	public  static final int			MODE_PANEL=0, MODE_OVERLAY=1;
	public int 							m_panelMode;
						
	protected static final int 			PREF_WIDTH	= 200;
	protected static final int 			PREF_HEIGHT	= 20;


	public PuColorBarCanvas() {
		super();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	public void	setParent(PsUpdateIf parent) {
		if (!(parent instanceof PuColorBar)) {
			PsDebug.warning("Parent must be instance of PuColorBar");
			return;
		}
		m_puColorBar = (PuColorBar)parent;
	}

	public void enableContextMenu(boolean bEnable) {
		if (bEnable && m_popupMenu == null) {
			m_popupMenu = new PopupMenu("ColorBar Popupmenu");
			Font menuFont = PsConfig.getFont(2);
			// The size shrinks by 2 per monitor scale step, e.g. a 12 point font at scale 2
			// becomes 8 points.
			menuFont = new Font(menuFont.getName(),
								Font.PLAIN,
								menuFont.getSize() - 2	* PsConfig.getMonitorScale());
			m_popupMenu.setFont(menuFont);
			int num = COLOR_MAP_NAMES.length;
			m_menuItems = new MenuItem[num];
			for (int i = 0; i < num; i++) {
				m_menuItems[i] = new MenuItem(COLOR_MAP_NAMES[i]);
				m_menuItems[i].addActionListener(this);
				m_popupMenu.add(m_menuItems[i]);
			}
			if (m_dispPanel != null) {
				m_dispPanel.add(m_popupMenu);
			}
		} else
		if (!bEnable && m_popupMenu != null) {
			m_dispPanel.remove(m_popupMenu);
			m_popupMenu = null;
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		int x = 0;
		int	y = 0;
		int width	= getSize().width-1;		// need at least -1 to have
		int	height	= getSize().height-1;		// rectangle fully painted.
		// The canvas paints at its own origin, so in this case the stored insets are 0.
		paintOverlay(g, x, y, width, height);
	}

	// ---------------------------------------------------
	//			 methods for mouseListener 
	// ---------------------------------------------------

	private boolean isInside(MouseEvent mouseEvent){
		int mX = mouseEvent.getX();
		int mY = mouseEvent.getY();
		PsDebug.message("mouse event at = ("+mX+", "+mY+"), mode = "+m_mode);
		// Strict comparisons leave the border pixels outside the bar.
		boolean bInside = m_leftInset < mX	&& 
						  mX < m_leftInset + m_width &&
						  m_topInset < mY && 
						  mY < m_topInset + m_height;
		return bInside;
	}

	public void mouseClicked(MouseEvent mouseEvent){
	}

	public void mousePressed(MouseEvent mouseEvent){
		if (!isInside(mouseEvent)) return;

		int absX = mouseEvent.getX();
		int absY = mouseEvent.getY();
		int x = absX - m_leftInset;
		int y = absY - m_topInset;

		int inpEvent = mouseEvent.getModifiers();
		if ((inpEvent & MouseEvent.BUTTON1_MASK) != 0) { // left mouse button
			m_clickButton	= 1;
			// Unit position across the bar, e.g. with m_width 200 the pixel 199 maps to 1.0 and
			// pixel 0 to 0.0.
			double xPos = x / (m_width-1.0);
			if (mouseEvent.isControlDown()) {
				if(m_puColorBar.m_allowMark) {
					// A Ctrl-press collapses the mark to the click point; a following Ctrl-drag
					// widens it.
					m_startMark = xPos;
					m_puColorBar.m_maxMark = xPos;
					m_puColorBar.m_minMark = xPos;
					m_puColorBar.update(m_puColorBar);
					repaint();
				}
			} else {
				m_clickPos = xPos;	// start position of mouse
				// The mode is fixed at the press; leftDrag reads m_mode rather than recomputing
				// it.
				m_mode = getMode(m_clickPos);
			}
		} else
		if ((inpEvent & MouseEvent.BUTTON3_MASK) != 0) { // right mouse button
			if (!m_puColorBar.m_allowContextMenu) return;
			// The popup is placed at the event coordinates relative to the display component.
			m_popupMenu.show(m_dispPanel, absX, absY);
		} else {										// any other mouse button
			return;
		}
		// Only presses that were handled are consumed.
		mouseEvent.consume();
	}

	public void mouseDragged(MouseEvent mouseEvent){
		if (!isInside(mouseEvent)) return;

		int absX = mouseEvent.getX();
		int absY = mouseEvent.getY();
		int x = absX - m_leftInset;
		int y = absY - m_topInset;

		double xPos;
		// Dragging depends on the button recorded at press time.
		switch (m_clickButton) {
			case 1	:					// left mouse button
			xPos =  x / (m_width-1.0);
			if (mouseEvent.isControlDown()) {
				ctrlLeftDrag(xPos);
			} else {
				leftDrag(xPos);
			}
			break;
			case 3	:					// right mouse button
			break;
			default	:					// any other mouse button
			return;
		}
		mouseEvent.consume();
		return;
	}

	public void mouseMoved(MouseEvent mouseEvent){
		if (!isInside(mouseEvent)) return;

		int absX = mouseEvent.getX();
		int absY = mouseEvent.getY();
		int x = absX - m_leftInset;
		int y = absY - m_topInset;

		double xPos =  x / (m_width-1.0);
		// Hovering updates the mode and cursor, so the cursor shows which edit a press would
		// start.
		int mode = getMode(xPos);
		if (mode != m_mode) {
			m_mode = mode;
			// The cursor is set on the display component, not on this canvas.
			m_dispPanel.setCursor(CURSOR[m_mode]);
		}
		if (mouseEvent.isConsumed()) {
		}
	}

	public void mouseReleased(MouseEvent mouseEvent){
		// Reset before the inside test, so releasing outside the bar still ends the drag.
		m_clickButton = 0;
		if (!isInside(mouseEvent)) return;
		mouseEvent.consume();
	}

	public void mouseEntered(MouseEvent mouseEvent){
		if (!isInside(mouseEvent)) return;
		mouseEvent.consume();
	}

	public void mouseExited(MouseEvent mouseEvent){
	}

	// ---------- MOUSE FUNCTIONS ---------------
	/*
	 *  pos is the current mouse position, scaled from 0 to 1 for the
	 *  ColorBar, 0 = left end and 1 = right end.
	 */
	private void ctrlLeftDrag(double pos) {
		if(!m_puColorBar.m_allowMark) return;
		// At or past an end, only the bound on that side changes and the other keeps its value:
		// the max becomes Double.MAX_VALUE, the min Double.MIN_VALUE.
		if(pos >= 1.0) {
			m_puColorBar.m_maxMark = Double.MAX_VALUE;
		} else
		if(pos <= 0.0) {
			m_puColorBar.m_minMark = Double.MIN_VALUE;
		} else {
			// Ordered regardless of drag direction, e.g. a start of 0.6 and pos 0.3 give the mark
			// [0.3, 0.6].
			m_puColorBar.m_minMark = Math.min(m_startMark, pos);
			m_puColorBar.m_maxMark = Math.max(m_startMark, pos);
		}
		m_puColorBar.update(m_puColorBar);
		repaint();
	}

	private void leftDrag(double pos) {
		double transformMin;
		double transformMax;
		switch(m_mode) {
			case MODE_LEFT_RESIZE:
			// Clamped to [0, transformMax] so the left edge never passes the right edge.
			transformMin = Math.max(0.0, pos);
			if(transformMin > m_puColorBar.m_transformMax) {
				transformMin = m_puColorBar.m_transformMax;
			}
			m_puColorBar.setTransformMin(transformMin);
			m_puColorBar.update(m_puColorBar);
			repaint();
			break;
			case MODE_RIGHT_RESIZE:
			// Clamped to [transformMin, 1] so the right edge never passes the left edge.
			transformMax = Math.min(1.0, pos);
			if(transformMax < m_puColorBar.m_transformMin) {
				transformMax = m_puColorBar.m_transformMin;
			}
			m_puColorBar.setTransformMax(transformMax);
			m_puColorBar.update(m_puColorBar);
			repaint();
			break;
			case MODE_MOVE:
			double cPos = m_clickPos;
			// Updating the click position makes each drag event apply only the motion since the
			// previous one.
			m_clickPos = pos;
			transformMin	= m_puColorBar.m_transformMin+pos-cPos;
			transformMax	= m_puColorBar.m_transformMax+pos-cPos;
			// Shifting both ends keeps the width, e.g. min -0.1 and max 0.5 become 0.0 and 0.6.
			if(transformMin < 0.0) {
				transformMax -= transformMin;	// left move needed
				transformMin	= 0.0;
			}
			if(transformMax > 1.0) {
				transformMin -= transformMax - 1.0;	// right move needed
				transformMax	= 1.0;
			}
			m_puColorBar.setTransformMin(transformMin);
			m_puColorBar.setTransformMax(transformMax);
			m_puColorBar.update(m_puColorBar);
			repaint();
			break;
		}
	}
	
	private int getMode(double pos) {
		// The grab margin is 5% of the range width, e.g. a range of 0.2 to 0.6 gives eps 0.02, so
		// pos 0.21 selects left resize. The left edge is tested first and wins when both edges are
		// within eps.
		double eps = 0.05 * 
					 (m_puColorBar.m_transformMax - m_puColorBar.m_transformMin);
		int mode = 0;
		if (Math.abs(pos - m_puColorBar.m_transformMin) <= eps) {
			mode = MODE_LEFT_RESIZE;
		} else
		if (Math.abs(pos - m_puColorBar.m_transformMax) <= eps) {
			mode = MODE_RIGHT_RESIZE;
		} else
		if (    pos > m_puColorBar.m_transformMin &&
				pos < m_puColorBar.m_transformMax &&
				(m_puColorBar.m_transformMin > 0.0 ||
				m_puColorBar.m_transformMax < 1.0)) {
			mode = MODE_MOVE;
		}
		PsDebug.message("getMode: pos = "+pos+", eps = "+eps);
		return mode;
	}

	//------------------------------------------------------------------
	//						Handle Popup Menu Events

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		for(int i = 0; i < m_menuItems.length; i++) {
			if (source == m_menuItems[i]) {
				// The menu item index becomes the color table index.
				m_puColorBar.setColorTable(i);
				repaint();
				m_puColorBar.update(m_puColorBar);
				break;
			}
		}
	}	

	public int getPanelMode(){
		return m_panelMode;
	}

	public void setPanelMode(int panelMode){
		m_panelMode = panelMode;
	}

	public Dimension getPreferredSize() {
		return new Dimension(PREF_WIDTH, PREF_HEIGHT);
	}

	public void setDisplayComponent(Component panel) {
		m_dispPanel = panel;
		// Reads m_puColorBar, so setParent must be called first.
		enableContextMenu(m_puColorBar.m_allowContextMenu);
	}

	/** Paints the color bar as a display overlay. */
	public void paintOverlay(Graphics g,
							 int leftInset,
							 int topInset,
							 int width,
							 int height) {
		// Returns before storing anything, so a zero size from an empty component leaves the
		// previous geometry in place.
		if(width <= 0 || height <= 0) {
			return;
		}
		m_leftInset = leftInset;
		m_topInset = topInset;
		m_width = width;
		m_height = height;
		double d;
		int xPos, yPos, yPos2;
		int i;
		for(i = 0; i < m_width; i++) {
			// Column i maps to i/m_width, e.g. column 100 of 200 gives 0.5; values run from 0 up
			// to, but not including, 1.
			d = 1.*i/m_width;
			// Columns inside [minMark, maxMark) take the mark color instead of the table color.
			if(d < m_puColorBar.m_minMark || d >= m_puColorBar.m_maxMark) {
				g.setColor(m_puColorBar
						   .m_colorTable
						   .getColor(m_puColorBar
							    	 .transformUnitValueToColorIndex(d)));
			} else {
				g.setColor(m_puColorBar.m_markColor);
			}
	        xPos = m_leftInset + i;
	        yPos = m_topInset + 0;
	        yPos2 = m_topInset + m_height;
	        g.drawLine(xPos, yPos, xPos, yPos2);
		}
		// paint value labels, zero line and frame of the transform range.
		if(m_puColorBar.m_transformMin > Double.NEGATIVE_INFINITY) {
			g.setColor(Color.black);
			Font font = new Font("Arial", Font.PLAIN, 12);
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			xPos = m_leftInset + 3 * PsConfig.getMonitorScale();
			// Vertically centers the text baseline, e.g. height 20 and font height 14 give 17
			// minus 2 per monitor scale step.
			yPos = m_topInset + ((m_height + fm.getHeight()) >> 1)
								- 2 * PsConfig.getMonitorScale();	
			g.drawString(PuString.toString(m_puColorBar.m_minValue, 1), xPos, yPos);
			String readout = PuString.toString(m_puColorBar.m_maxValue, 1);
			// Right-aligned so the max label ends 3 scaled pixels from the right edge.
			xPos = m_leftInset + m_width - fm.stringWidth(readout) - 3 * PsConfig.getMonitorScale();
			g.drawString(readout, xPos, yPos);

			if(	m_puColorBar.m_minValue	<= 0 &&
				m_puColorBar.m_maxValue	> 0) {
				// Pixel where the value 0 falls, e.g. min -1, max 3 and width 200 give 200/4 = 50.
				i = (int) (-m_width * m_puColorBar.m_minValue / 
							(m_puColorBar.m_maxValue	- 
							 m_puColorBar.m_minValue));
		        xPos = m_leftInset + i;
        		yPos = m_topInset + 0;
        		yPos2 = m_topInset + m_height;
				g.drawLine(xPos, yPos, xPos, yPos2);
			}
	
			// Frame edges are the unit transform bounds scaled to pixels.
			i = (int) (m_width * m_puColorBar.m_transformMin);
			int j = (int) (m_width * m_puColorBar.m_transformMax);
			xPos = m_leftInset + i;
        	int xPos2 = m_leftInset + j;
        	yPos = m_topInset + 0;
        	yPos2 = m_topInset + m_height;
			g.drawLine(xPos, yPos, xPos, yPos2);
			g.drawLine(xPos2, yPos, xPos2, yPos2);
			g.drawLine(xPos, yPos, xPos2, yPos);
			g.drawLine(xPos, yPos2, xPos2, yPos2);
		}
	}
}
