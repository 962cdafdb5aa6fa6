/*
 * Draws a name centered near the bottom of a small AWT canvas, with an optional pair of light gray
 * horizontal lines on each side of the text. The text width is measured once and cached until the
 * name changes, and paint positions both the text and the side lines from that cached width.
 */
package jvx.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import jv.object.PsConfig;

/** Label displaying a centered name with optional lines on both sides. */
public class PuNameBar	extends	 Canvas {
    private static 	final	int			FONT_SIZE	    = 11;/*size*/

protected	String		m_name;
        /**
         * Cached pixel width of m_name, or -1 when it must be measured again on the next paint; a
         * null name measures as width 0.
         */
        private int             m_stringWidth;
        private boolean         m_bShowLines;
public PuNameBar() {
        PsConfig.setFont(-1,4,null,-1,FONT_SIZE);
        m_stringWidth= -1;
        m_bShowLines = true;
}
public PuNameBar(String name) {
        this();
        setName(name);
}
public String getName() { return m_name; }
public void setName(String name)  {
        m_name= name;
        // Invalidates the cached width so the next paint measures the new text.
        m_stringWidth= -1;
}
public boolean isEnabledLines() { return m_bShowLines; }
public void setEnabledLines(boolean showLine)  {
        m_bShowLines= showLine;
}
public Dimension getPreferredSize() {	return new Dimension(10, 15); }

public void paint(Graphics g) {
        super.paint(g);

        Font    font            = PsConfig.getFont(4);
        if (m_stringWidth == -1) {
                FontMetrics fontMetrics= Toolkit.getDefaultToolkit().getFontMetrics(font);
                m_stringWidth= fontMetrics.stringWidth( m_name == null ? "" : m_name );
        }

        Dimension dim           = getSize();
        int     width           = dim.width;
        int     height          = dim.height;
        // With width 100 and text width 40, the text spans x 30 to 70. The left lines then run
        // from x 5 to 23 and the right lines from x 75 to 94.
        int     startPosText    = (width-m_stringWidth)/2;
        int     endPosText      = (width+m_stringWidth)/2;

        g.setFont( font );
        g.setColor(Color.black);
        if (m_name != null)
                g.drawString( m_name, startPosText, height-3);

        if (m_bShowLines) {
                g.setColor(Color.gray.brighter());
                int horPad        = 5;
                int vertPad       = -2;
                // For height 15 this is 8, so the line pairs sit at y 7 and 9, just above the text
                // baseline at y 12.
                int vertPosLine   = vertPad+height-5;
                g.drawLine(horPad, vertPosLine-1, startPosText-2 - horPad, vertPosLine-1);
                g.drawLine(horPad, vertPosLine+1, startPosText-2 - horPad, vertPosLine+1);
                g.drawLine(endPosText + horPad, vertPosLine-1, width-1 - horPad, vertPosLine-1);
                g.drawLine(endPosText + horPad, vertPosLine+1, width-1 - horPad, vertPosLine+1);
        }

}
}
