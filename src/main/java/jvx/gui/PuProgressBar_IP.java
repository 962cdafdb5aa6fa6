/*
 * Paints the state of a PuProgressBar parent as a bordered bar filled in proportion to its
 * progress, with the bar's text and a status string centered in it. When the parent shows
 * remaining time, a second row lists elapsed and estimated remaining time. The parent pushes
 * changes through update(Object), which schedules a repaint. paint then reads the parent's fields
 * directly, so a parent must be set before the first paint.
 */
package jvx.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PuProgressBar_IP implements the default Interaction Panel
 * for class PuProgressBar.
 */
public class PuProgressBar_IP extends PsPanel {
protected     PuProgressBar     m_puProgressBar;
protected     Color             m_barColor= new Color(192,192,255);

public PuProgressBar_IP()  {
        if( getClass() == PuProgressBar_IP.class )
            init();
}
public void setParent(PsUpdateIf aParent) {
        // Only a PuProgressBar parent is accepted; any other parent leaves this panel unchanged.
        if( !(aParent instanceof PuProgressBar) ) {
                PsDebug.warning("Parent must be of type PuProgressBar.");
                return;
        }
        m_puProgressBar= (PuProgressBar)aParent;
        Font    font    = PsConfig.getFont(0);
	    int     inset   = 3;
	    int     height  = font.getSize();
	    
	    // With font size 12 and inset 3, one row gives a preferred size of 18. With the time row
	    // the height becomes 12+12+6=30, so the preferred size is 36.
	    if (m_puProgressBar.m_bShowRemainingTime)
		    height= height + height + 2*inset;

	    setPreferredSize(height + 2*inset, height + 2*inset);
	    setInsetSize(inset);
	    super.setParent(aParent);
}
/**
 * Repaint progress bar on update of the parent.
 */
public boolean update(Object event) {
	if (m_puProgressBar == null) {
		PsDebug.warning("missing parent");
		return false;
        }
        repaint();
        Thread.yield();
	return true;
}
/**
 * Paints directly because paint clears its own area with clearRect.
 */
public void update(Graphics g) {
        paint(g);
}
public void paint(Graphics g) {
	    super.paint(g);

	    // Background.
	    Dimension dim       = getSize();
	    int     widthFull   = dim.width;
	    int     heightFull  = dim.height;
	    // The row is half the panel height when the time row is shown, and the full height
	    // otherwise.
	    int     heightRow   = dim.height;
	    if (m_puProgressBar.m_bShowRemainingTime)
		    heightRow= heightRow/2;
	    g.clearRect(0,0,widthFull, heightFull);

	    // Progress bar.
	    g.setColor(m_barColor);
	    // Negative progress values such as -1 (no process) or -2 (aborted) give a negative width,
	    // and AWT then fills nothing.
	    g.fillRect(m_insetSizeHor, 0, (int)(m_puProgressBar.m_progress*(widthFull-2*m_insetSizeHor)), heightRow-1);
	    g.setColor(Color.black);
	    g.drawRect(m_insetSizeHor, 0, widthFull-2*m_insetSizeHor, heightRow-1);
	    // Progress status string
	    String status = "";
        if (m_puProgressBar.m_bShowProgressStatus) {
            if (m_puProgressBar.m_progress == PuProgressBar.PROGRESS_ABORTED)
		        status= "Aborted";
            else if (m_puProgressBar.m_progress == PuProgressBar.PROGRESS_NO_PROCESS)
		        status= "No Process";
            else if (m_puProgressBar.m_progress >= PuProgressBar.PROGRESS_FINISHED)
		        status= "Completed";
            else {
		        // Truncates to one decimal: progress 0.4567 gives f=45 and n=6, shown as "45.6 %".
		        int f= (int)(m_puProgressBar.m_progress*100.0);
		        int n= (int)((m_puProgressBar.m_progress*100.0 - f)*10);
		        status += f+"."+n+" %";
	        }
	    }

	    // Paint string centered in top row of bar.
	    FontMetrics fm = g.getFontMetrics();
            int strWidth;
            String text= "";
            if (!PuString.isEmpty(m_puProgressBar.m_text)) {
                    text= m_puProgressBar.m_text+", ";
                    text= text+status;
                    // Holds half the string width, so the text is centered at widthFull/2.
                    strWidth= fm.stringWidth(text)/2;
            } else {
                    text= status;
                    strWidth= fm.stringWidth(status)/2;
            }
	    // Places the baseline so the font ascent is roughly centered within the top row.
	    int vertBase= heightRow/2 + fm.getAscent()/2 - 1;
	    g.setColor(Color.black);
	    g.drawString(text, widthFull/2 - strWidth, vertBase);

	    // If remaining time flag is set display it in second row.
        if (m_puProgressBar.m_bShowRemainingTime && m_puProgressBar.m_startTime > 0.) {
                int elapsedTime= (int)(m_puProgressBar.getElapsedTime()/1000);
                vertBase += heightRow;
                g.drawString("Time: ", 2*m_insetSizeHor, vertBase);
                String timeString= secondsToString(elapsedTime);
                strWidth= fm.stringWidth(timeString) + m_insetSizeHor;
                g.drawString(timeString, widthFull/2 - strWidth, vertBase);

                g.drawString("Remaining: ", widthFull/2 + m_insetSizeHor, vertBase);
                // Estimates total time as elapsed divided by progress. For example, 30 s at
                // progress 0.25 gives 120-30=90 s, shown as "1:30".
                if (m_puProgressBar.m_progress > 0.)
                        timeString= secondsToString((int)(elapsedTime/m_puProgressBar.m_progress - elapsedTime));
                else
                        timeString= "";
                strWidth= fm.stringWidth(timeString) + m_insetSizeHor;
                g.drawString(timeString, widthFull - strWidth, vertBase);
	    }
}
/**
 * Formats seconds as "Ns" below 60, "m:ss" below 3600, and "h:mm:ss" above that. For example, 3725
 * gives h=1 and minutes 62-60=2, so "1:02:05".
 */
private static String secondsToString(int seconds) {
    if (seconds < 60)
        return (seconds + "s");
	else if (seconds < 3600)
        return ((seconds/60) + ":" + toString((seconds % 60),2));
	else {
		int h= seconds/3600;
        return (h + ":" + toString(seconds/60 - h*60,2) + ":" + toString((seconds % 60),2));
	}
}
/**
 * Left-pads with zeros up to numDigits; longer strings are returned unchanged.
 */
private static String toString(int i, int numDigits) {
        String s= i+"";
        String  value= "";
        int     num= numDigits-s.length();
        for (int j=0; j < num; j++) {
                value += '0';
	}
	return (value + s);
}
}
