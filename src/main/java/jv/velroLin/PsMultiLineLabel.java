package jv.velroLin;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;

import jv.number.PuString;

/**
 * Label that wraps its text to the current width. Lines are split lazily, only when paint or
 * getPreferredSize runs.
 */
public class PsMultiLineLabel extends Component { 
//###########################################################################
// GLOBAL VARIABLES
//###########################################################################
	private static final int INSETS = 1;

//###########################################################################
// INSTANCE VARIABLES
//###########################################################################
	protected String	m_label;	// Text to be displayed.
	protected int 		m_align;	// Alignment.

	// Internal data. 
	private String	 	m_lines[];	// Contains label split into separate lines.
	/**
	 * -1 never matches a real width, so the first usable width always triggers a split.
	 */
	private int 		m_previousWidth = -1; // Store last width.
	private boolean		m_bRevalidate = false; 

	private Color		m_color = null;

//###########################################################################
// CONSTRUCTOR
//###########################################################################
	public PsMultiLineLabel() {
		this("");
	}
	public PsMultiLineLabel(String label) {
		this(label, 0);
	}
	public PsMultiLineLabel(String label, int align) {
		setText(label);
		setAlignment(align);
	}
	public Color getTextColor() {
		return m_color;
	}
	public void setTextColor(Color color) {
		m_color = color;
	}

	public int getAlignment() {
		return m_align;
	}
	public void setAlignment(int align) {
		m_bRevalidate = true;
		m_align = align;
	}
	public String getText() {
		return m_label;
	}
	public void setText(String label) {
		m_bRevalidate = true;
		if(label == null)
			m_label = "";
		else
			m_label = label;
	}

	public void paint(Graphics g) {
		splitIfNecessary();
		if (m_lines == null) {
			super.paint(g);
			return;
		}

	// Check how to align label.
		FontMetrics fm = getFontMetrics( getFont());
		int w, h;
		// The first baseline sits at ascent plus the inset, and each further line moves down one
		// font height.
		h = fm.getAscent() + INSETS;
		for (int i = 0; i < m_lines.length; i++) {
		// Get desired horizontal position.
			switch (m_align) {
				case Label.CENTER:
					// Centering uses the width of the last split. For example, width 100 and a
					// line 60 wide give x = 20.
					w = (m_previousWidth - fm.stringWidth(m_lines[i])) / 2;
					break;
				case Label.RIGHT:
					w = (m_previousWidth - INSETS) - fm.stringWidth(m_lines[i]);
					break;
				case Label.LEFT:
				default:
					w = INSETS;
			}

		// Draw text.
			if(m_color != null)
				g.setColor(m_color);
			g.setFont(getFont());
			g.drawString(m_lines[i], w, h);
			h += fm.getHeight();
		}
		super.paint(g);
	}

	private boolean splitIfNecessary() {
		int width = getSize().width;

	// Check input.
		if( (width - 2*INSETS) <= 0){
			// no need to bother
			return false;
		}
		
	// Check whether revalidation is necessary.
		if(width == m_previousWidth && m_lines != null && m_bRevalidate == false)
			return false;
		m_bRevalidate = false; // clear mark

	// Split up text into separate lines.
		FontMetrics fm = getFontMetrics( getFont());
		m_lines = PuString.splitString(m_label, width - 2*INSETS, fm);
		m_previousWidth = width;

	// Propagate change of component size.
		Component parent = this;
		// Marks every ancestor invalid up to the window or applet and then validates there, so a
		// change in line count can change the layout height.
		while ( parent.getParent() != null &&
			!(parent instanceof Dialog) &&
			!(parent instanceof Frame) &&
			!(parent instanceof Applet) ) {
			parent.invalidate();
			parent = parent.getParent();
		}
		parent.validate();
		return true;
	}
	
	/**
	 * In a flow layout the width of the component is needed. But upon
	 * construction this is not available, so a width of zero is returned
	 * together with the height of the split lines.
	 */
	public Dimension getPreferredSize() {
		splitIfNecessary();

	// Compute correct height.
		FontMetrics fm = getFontMetrics( getFont());
		// Width 0 lets the layout choose the width. For example, 3 lines with height 15 and
		// descent 4 give a height of 49.
		if ( m_lines != null )
			return new Dimension(0, fm.getHeight()*m_lines.length +
					      fm.getDescent() );
		else
			return new Dimension(0, fm.getHeight()+fm.getDescent());
	}

	public void validate() {
		super.validate();
		repaint();
	}
}
