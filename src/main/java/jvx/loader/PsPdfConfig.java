package jvx.loader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import jv.loader.PvDisplayOption;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.velroLin.PsImage;

import jvx.project.PjWorkshop_Dialog;

/**
 * Settings of the PDF export, shown in a modal dialog with a page preview.
 */
public class PsPdfConfig extends PsObject
{

	// media size
	protected double 	m_mediumSizeX;
	/**
	 * Page size in PostScript points; 595.276 by 841.89 is A4 portrait.
	 */
	protected double 	m_mediumSizeY;

	// display position and size in media.
	protected double	m_displayLLX;
	protected double	m_displayLLY;
	protected double 	m_displayURX;
	protected double 	m_displayURY;
	
	/** OK flag to be checked to proceed. */				
	protected boolean	m_bOK;		

	/** Background color of the dialog. */				
	private int[] m_backgroundColor;
	
	/** Pointer to display values of JavaView Display. */
	protected PvDisplayOption m_dispOption;

	/** Preview canvas displaying current model. */		
	protected PsPreviewCanvas m_previewCanvas;

	/** current preview image for illustration */
	protected Image m_previewImage;
	
	/** current display image of javaView */
	protected Image m_displayImage;

	/** headline which appears on top of the page */
	protected String		m_headLine;

	/** x,y position of headline text */
	protected double[]		m_headLinePosition;

	/** font size of headline */
	protected int 			m_headerFontSize;
	
//---------------------------------------------------------------------------------------------
/**
 * Constructor of display, to copy different values.
 */
public PsPdfConfig(PvDisplayOption dispOption) {
	m_mediumSizeX	= 595.276;
	m_mediumSizeY	= 841.89;
	// initial display position: at left and low position.
	m_displayLLX 	= 100.0;
	// The initial display rectangle is 400 by 300 points (500-100, 697.89-397.89), with its top
	// 144 points below the page top.
	m_displayLLY 	= 397.89; 
	m_displayURX 		= 500.0;
	m_displayURY		= 697.89;
	m_bOK					= false;
	m_headLine = "";
	// The headline baseline at y 741.89 is 100 points below the top edge; computePreview
	// recomputes x to center the text.
	m_headLinePosition 	= new double[] { 0.0, 741.89 };
	m_headerFontSize 	= 24;

	m_backgroundColor = new int[]{225,225,225};
	
	// Without display options nothing else is set up: no canvas, no dialog, and m_bOK stays false.
	if(dispOption == null)
		return;
	m_displayImage	= dispOption.getPreviewImage();
	m_dispOption	= dispOption;

	if (getClass() == PsPdfConfig.class)
		init();

	m_previewCanvas = new PsPreviewCanvas();

	// opaque background color as ARGB pixel
	// add a rectangle to the image
	int dispBgColor = -16777216 + m_dispOption.getBackgroundColor().getRed()*256*256
													 + m_dispOption.getBackgroundColor().getGreen()*256
													 + m_dispOption.getBackgroundColor().getBlue();
	// AWT gives -1 for a size not yet known; the border loops below need at least 2 by 2 pixels.
	int pdWidth = m_displayImage.getWidth(null);
	int pdHeight = m_displayImage.getHeight(null);
	int displayPixel[] = PsImage.getPixels(m_displayImage);
	
	// draw a rectangle
	int i;
	// first+ last line
	for (i=0; i < pdWidth; i++) {
		// Paints a two-pixel border in the display background color over the image edges: rows 0,
		// 1, height-2 and height-1.
		displayPixel[i] = dispBgColor;
		displayPixel[i + pdWidth] = dispBgColor;
		displayPixel[i + (pdHeight-2)*pdWidth] = dispBgColor;
		displayPixel[i + (pdHeight-1)*pdWidth] = dispBgColor;
	}
	// 2 left pixels + 2 right pixels
	for (i=0; i < pdHeight; i++) {
		displayPixel[i*pdWidth] = dispBgColor;
		displayPixel[i*pdWidth + 1] = dispBgColor;
		displayPixel[i*pdWidth + pdWidth - 1] = dispBgColor;
		displayPixel[i*pdWidth + pdWidth - 2] = dispBgColor;
	}

	
	Image im = (new Frame()).createImage(
		new MemoryImageSource(pdWidth, pdHeight, displayPixel, 0, pdWidth));
	
	m_previewCanvas.setImage(im);
	m_previewCanvas.setImageSize(new int[]{pdWidth, pdHeight});
	m_previewCanvas.setDispBgColor(m_dispOption.getBackgroundColor());

	// display dialog
	PsPdfConfig_IP pdfConfigIP = (PsPdfConfig_IP)getInfoPanel();
	PsDialog dialog = new PsDialog(PsConfig.getFrame(), pdfConfigIP.getDialogTitle(), true);	
	dialog.setLayout(new BorderLayout());
	dialog.setBackground(new Color(m_backgroundColor[0], m_backgroundColor[1], m_backgroundColor[2]));
	PsPanel pNotice = PjWorkshop_Dialog.createNotice(pdfConfigIP.getNotice());
	if(pNotice != null && !pNotice.equals(""))
		dialog.add(pNotice, BorderLayout.NORTH);
	dialog.add(pdfConfigIP, BorderLayout.CENTER);
	dialog.add(dialog.getBottomButtons(pdfConfigIP.getDialogButtons()), BorderLayout.SOUTH);
	dialog.setLocation(50, 50);
	dialog.setSize(pdfConfigIP.getDialogSize());
	// Reading the user action right after this call works only because the dialog is modal and
	// returns once it is closed.
	dialog.setVisible(true);
	dialog.toFront();
	// user confirmed the dialog
	if(dialog.getUserAction() == 4)
		m_bOK = true;
}
//---------------------------------------------------------------------------------------------
/**
 * Initialize data.
 */
public void init() {
	super.init();
}
//---------------------------------------------------------------------------------------------
/**
 * Set display image.
 */
public void setDisplayImage(Image image) {
	m_displayImage = image;
}
//---------------------------------------------------------------------------------------------
/** 
 * Compute values for the preview canvas.
 */
protected void computePreview() {
	// a4 width, height
	int x				= (int)m_mediumSizeX;  
	int y				= (int)m_mediumSizeY;
	int maxMediumSize	= Math.max(x,y);
	int wd				= (int)(m_displayURX - m_displayLLX);
	int hd				= (int)(m_displayURY - m_displayLLY);
	int xd				= (int)m_displayLLX;
	// Flips to a top-left origin: with URY 697.89 and page height 841, yd is (int)143.11 = 143.
	int yd				= (int)(y - m_displayURY);
	// case of unvisible: if distance between LL and UR <1: displayposition unvisible, return
	if(wd < 1 || hd < 1)
		return;

	int prevSize = 400;
	// project to preview size
	x  = x*prevSize/maxMediumSize;
	y  = y*prevSize/maxMediumSize;
	wd = wd*prevSize/maxMediumSize;
	hd = hd*prevSize/maxMediumSize;
	xd = xd*prevSize/maxMediumSize;
	yd = yd*prevSize/maxMediumSize;
	// center x,y
	int sx1 = (prevSize-x)/2;
	int sx2 = sx1+x;
	int sy1 = (prevSize-y)/2;
	int sy2 = sy1+y;

	m_previewCanvas.setPaperPosition(new int[]{sx1, sy1, sx2-sx1, sy2-sy1});
	m_previewCanvas.setDisplayPosition(new int[]{sx1+xd, sy1+yd, wd, hd});
	m_previewCanvas.setHeadLine(m_headLine);
	m_previewCanvas.setHeaderFontSize(m_headerFontSize*prevSize/maxMediumSize);
	int[] pos = new int[2];
	// Measured at full size, so headerSize is in page units and must be scaled like the other page
	// values.
	Font font = new Font("Helvetica", Font.PLAIN, m_headerFontSize);
	FontMetrics fm = m_previewCanvas.getFontMetrics(font);
	int headerSize = fm.stringWidth(m_headLine);
	// center x position
	m_headLinePosition[0] = (m_mediumSizeX-headerSize)/2.0;
	pos[0] = (int)(Math.round(sx1+m_headLinePosition[0]*prevSize/maxMediumSize));
	pos[1] = (int)(Math.round(sy1+(m_mediumSizeY-m_headLinePosition[1])*prevSize/maxMediumSize));
	m_previewCanvas.setHeadLinePosition(pos);
}
} // End of class
