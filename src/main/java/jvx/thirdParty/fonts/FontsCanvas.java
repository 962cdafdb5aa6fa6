/*
 * Paints one sample line for every font name the toolkit lists, in each of four styles at the
 * current size, stacking the lines downward by font metrics.
 */
package jvx.thirdParty.fonts;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import jv.object.PsConfig;

public class FontsCanvas extends Canvas {
    public FontsCanvas() {}

    protected int m_size = 16;
    protected int style[] = {Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD | Font.ITALIC };
    /**
     * Indexed by the same j as style, so each name lines up with the style at the same position.
     */
    protected String styleName[] = { "plain", "italic", "bold", "bold-italic", "plain-bold-italic" };
    /**
     * Takes one int, so it overloads rather than overrides Component's setSize; it only changes
     * the sample size and repaints.
     */
    public void setSize(int size) {
        m_size = size;
        repaint();
    }

    public void paint(Graphics g) {
        int y = 25*PsConfig.getMonitorScale();
        String fontName[] = Toolkit.getDefaultToolkit().getFontList();
        for (int i=0; i<fontName.length; i++) {
            for (int j=0; j<style.length; j++) {
                // Font size and offsets are multiplied by the monitor scale; for example, size 16
                // at scale 2 gives a 32-point font.
                Font f = new Font(fontName[i], style[j], m_size*PsConfig.getMonitorScale());
                FontMetrics fm = g.getFontMetrics(f);
                // drawString's y is the baseline, so y moves down by the ascent before drawing and
                // by descent plus leading afterwards, which keeps lines from overlapping.
                y += fm.getAscent();
                g.setFont(f);
                g.drawString("Size="+m_size+" "+fontName[i]+" "+styleName[j]+" ("+f.getFamily()+")",
                             5*PsConfig.getMonitorScale(), y);
                y += fm.getDescent() + fm.getLeading();
            }
            // Adds an extra scaled gap between the groups of lines for different fonts.
            y += 10*PsConfig.getMonitorScale();
	  }
    }
}
