/*
 * Draws a scaled preview of a page: a white paper rectangle, an image fitted into a display
 * rectangle, and a head line in black Helvetica. Rectangles come in as {x, y, width, height}
 * through the setters, which keep the caller's arrays, so later changes to them show at the next
 * paint.
 */
package jvx.loader;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

class PsPreviewCanvas extends Canvas {
	protected Image m_image;
	/**
	 * Image width at index 0 and height at index 1; read whenever both an image and a display
	 * position are set.
	 */
	protected int m_imageSize[];
	protected Color m_displayBackgroundColor;
	protected int[] m_displayPosition;
	protected int[] m_paperPosition;
	protected String m_headLine = "";
    protected int m_headerFontSize=24;
    /**
     * {x, y} start of the head line baseline; paint always reads it, so it must be set before the
     * first paint.
     */
    protected int[] m_headLinePosition;
		
	public void setImage(Image im) {
		m_image = im;
	}
	
	public void setImageSize(int[] dim) {
		m_imageSize = dim;
	}
	
	public void setDispBgColor(Color col) {
		m_displayBackgroundColor = col;	
	}
		
	public void setHeadLine( String hl) {
		m_headLine = hl;
	}
	
	public void setHeaderFontSize( int fs) {
		m_headerFontSize = fs;
	}
	
	public void setHeadLinePosition( int[] position) {
		m_headLinePosition = position;
	}
	
	public void setDisplayPosition( int[] position) {
		m_displayPosition = position;
	}
	
	public void setPaperPosition( int[] position) {
		m_paperPosition = position;
	}	

	// paint paper, image and head line
	public void paint( Graphics g) {
		super.paint(g);
		if(m_paperPosition!=null){
			g.setColor(new Color(255,255,255));
			g.fillRect(m_paperPosition[0],m_paperPosition[1],m_paperPosition[2],m_paperPosition[3]);	
		}
		if(m_image!=null&&m_displayPosition!=null){
			// The aspect ratios are compared by cross-multiplying, which avoids integer division.
			if (m_displayPosition[2]*m_imageSize[1]==m_displayPosition[3]*m_imageSize[0]){
				// simple case - both have same aspect ratio
				g.drawImage(m_image, m_displayPosition[0], m_displayPosition[1], 
							m_displayPosition[2],m_displayPosition[3], null);
			}else{
				// preset the background color
				g.setColor(m_displayBackgroundColor);
				g.fillRect(m_displayPosition[0], m_displayPosition[1], 
							m_displayPosition[2],m_displayPosition[3]);
				// determine the correct size
				int pos[]=new int[4];
				// Example: a 200 by 100 display and a 100 by 100 image give 20000 > 10000, so the
				// height is filled, the width becomes 100 and the image is centred at x + 50, with
				// the sides left in the background colour.
				if (m_displayPosition[2]*m_imageSize[1]>m_displayPosition[3]*m_imageSize[0]){
					// height is filled
					pos[1]=m_displayPosition[1]; 
					pos[3]=m_displayPosition[3];
					pos[2]=(m_imageSize[0]*m_displayPosition[3])/m_imageSize[1];
					pos[0]=m_displayPosition[0]+
						   (m_displayPosition[2]-pos[2])/2;			   		   		    
				}else{
					// width is filled
					pos[0]=m_displayPosition[0]; 
					pos[2]=m_displayPosition[2];
					pos[3]=(m_imageSize[1]*m_displayPosition[2])/m_imageSize[0];
					pos[1]=m_displayPosition[1]+
						   (m_displayPosition[3]-pos[3])/2;			   		   		    
				}
				g.drawImage(m_image, pos[0], pos[1], 
							pos[2], pos[3], null);
			}
		}
		g.setColor(new Color(0,0,0));
		Font font = new Font("Helvetica", Font.PLAIN, m_headerFontSize);
		g.setFont(font);
		g.drawString(m_headLine,m_headLinePosition[0],m_headLinePosition[1]);   
		
	}
	
	public void update( Graphics g ) {
		// Calls paint directly; paint's super.paint call already clears the canvas to its
		// background colour.
		paint( g );
	}
}
