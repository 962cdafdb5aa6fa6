/*
 * Builds the control panel for a two-parameter modeling workshop: a 176-pixel square pad showing a
 * barycentric triangle, three parameter sliders each with a color swatch, and four option
 * checkboxes. setParent binds the panel to its PwModelTwoParm, loads the sliders from that
 * workshop's parameters and subscribes to its updates. Clicking or dragging in the pad turns the
 * pointer position into vertex, face and edge weights, hands them to setParameters, and redraws
 * the shared pixel array m_pix, which the animated MemoryImageSource shows after each newPixels
 * call. Checkbox and color changes copy their state into workshop fields and then call
 * computeModeling.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;

import jv.number.PdColor;
import jv.number.PdColor_Dialog;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 *	PwModelTwoParm_IP is the interface panel class for the workshop
 *	PwModelTwoParm.
 *
 */


public class			PwModelTwoParm_IP
	extends				PjWorkshop_IP
	implements			MouseListener, MouseMotionListener, ItemListener {


	/**
	 * The workshop to be interfaced.
	 */
	protected PwModelTwoParm	m_pwModelTwoParm;

	/**
	 *	Slider array.
	 */
	protected PsPanel[]			m_slPanel;

	/**
	 *	dimensions
	 */
	private		static final int	m_preferredWidth	= 600;
	/**
	 * Returned by getDialogSize as the preferred dialog size.
	 */
	private		static final int	m_preferredHeight	= 350;
	/**
	 * Size of the drawable pad area; the image adds an m_sp border on every side, so it is 180 by
	 * 180 pixels. Both pixel indexing and mouse mapping assume the pad is square.
	 */
	protected 		  final int		m_padWidth			= 176;
	protected 		  final int		m_padHeight			= 176;

	/**
	 *	Loading pixel array for triangle image.
	 */
	protected PiVector			m_pix;

	/**
	 *	Memory image source for dynamically changing pixels.
	 */
	protected MemoryImageSource	m_mis;

	/**
	 *	Pad for entering numbers.
	 */
	protected PsPanel	 		m_padPanel;

	/**
	 * edit properties checkboxes
	 */
	protected Checkbox			m_cSnubMode, m_cIdentify, m_cSetColor;
	protected Checkbox			m_cProjectToSphere;
	/**
	 * Non-null while the matching color dialog is open; mousePressed opens no second dialog then,
	 * and actionPerformed clears the field.
	 */
	protected PdColor_Dialog	m_vDialog;
	protected PdColor_Dialog	m_eDialog;
	protected PdColor_Dialog	m_fDialog;


	PsPanel					m_vColorPad;
	PsPanel					m_eColorPad;
	PsPanel					m_fColorPad;


	/**
	 * Created in the constructor with this panel as parent, so their changes reach update(), which
	 * matches the event against these three objects.
	 */
	protected PdColor			m_vColor;
	protected PdColor			m_eColor;
	protected PdColor			m_fColor;

	/**
	 * Border width in pixels around the pad; it offsets every pad pixel index and the mouse
	 * coordinates.
	 */
	private static int			m_sp = 2;//side
	/**
	 * Crosshair half-length: each arm spans 2*m_cs+1 = 7 pixels centered on the marker.
	 */
	private static int			m_cs = 3;//crosshair size

	// Bitmap glyphs drawn as corner labels of the pad.
	private static final boolean [][] m_pixelsF = new boolean [][]{
		{ true,  true,  true,  true,  true,  true,  true},
		{false,  true,  true, false, false, false,  true},
		{false,  true,  true, false, false, false, false},
		{false,  true,  true, false,  true, false, false},
		{false,  true,  true,  true,  true, false, false},
		{false,  true,  true, false,  true, false, false},
		{false,  true,  true, false, false, false, false},
		{false,  true,  true, false, false, false, false},
		{ true,  true,  true,  true, false, false, false}
	};
	private static final boolean [][] m_pixelsE = new boolean [][]{
		{ true,  true,  true,  true,  true,  true,  true},//9
		{false,  true,  true, false, false, false,  true},//8
		{false,  true,  true, false, false, false, false},//7
		{false,  true,  true, false,  true, false, false},//6
		{false,  true,  true,  true,  true, false, false},//5
		{false,  true,  true, false,  true, false, false},//4
		{false,  true,  true, false, false, false, false},//3
		{false,  true,  true, false, false, false,  true},//2
		{ true,  true,  true,  true,  true,  true,  true} //1
		//1  2   3     4     5      6      7
	};

	/**
	 * Glyphs are indexed [row][column] and stamped with row i going down the image, so the first
	 * array row is the top of the letter; this one is 9 rows by 8 columns, the other two 9 by 7.
	 */
	private static final  boolean [][] m_pixelsV = new boolean [][]{
		{true,  true,  true, false,  true,  true,  true,  true},//9
		{false, true, false, false, false,  true,  true, false},//8
		{false, true, false, false, false,  true,  true, false},//7
		{false, true,  true, false,  true,  true,  true, false},//6
		{false, false, true, false,  true,  true, false, false},//5
		{false, false, true,  true,  true,  true, false, false},//4
		{false, false, true,  true,  true,  true, false, false},//3
		{false, false, false, true,  true, false, false, false},//2
		{false, false, false, true,  true, false, false, false} //1
		//1      2      3       4      5      6      7      8
	};

	public PwModelTwoParm_IP() {

		// PdColor defaults match the swatch backgrounds set below and the fallback colors in
		// paintTriangle.
		m_vColor = new PdColor("Vertex",this);
		m_vColor.setColor(Color.red);

		m_eColor = new PdColor("Edge Mid Point",this);
		m_eColor.setColor(Color.yellow);

		m_fColor = new PdColor("Face Center",this);
		m_fColor.setColor(Color.blue);


		this.setLayout(new BorderLayout());
		this.setInsetSize(8);
//----------------------------------------------------------------------------
		// Panel containing pad.
		Panel pPadCont  		= new Panel(new FlowLayout());
		m_padPanel				= new PsPanel();
		m_padPanel.setInsetSize(2);
        m_padPanel.setPreferredSize(m_padWidth + 2*m_sp, m_padHeight + 2*m_sp);
		m_padPanel.setBorderType(2);
		// One int ARGB value per pixel in row-major order with row stride m_padWidth + 2*m_sp
		// (180), giving 32400 entries.
		m_pix					= new PiVector((m_padWidth + 2*m_sp) * (m_padHeight + 2*m_sp));
		// Runs before setParent, so m_pwModelTwoParm is still null; m_bColorTriangle is false
		// here, so only white, gray, border, labels and a marker at the lower right corner are
		// drawn.
		paintTriangle(1.0,0.0,0.0);
		// The source reads m_pix.m_data directly, so later writes by paintTriangle become visible
		// once newPixels is called.
		m_mis					= new MemoryImageSource(m_padWidth + 2*m_sp, m_padHeight + 2*m_sp, m_pix.m_data, 0, m_padWidth + 2*m_sp);
		// Animated mode is required for newPixels to push updated pixels to the image.
		m_mis.setAnimated(true);
		m_padPanel.setImage(PsConfig.getFrame().createImage(m_mis));

		m_padPanel.addMouseListener(this);
		m_padPanel.addMouseMotionListener(this);
		m_padPanel.validate();
		pPadCont.add(m_padPanel);
		this.add(pPadCont, "West");
//----------------------------------------------------------------------------
		// Compound panel.
		PsPanel pControl= new PsPanel(new PsStackLayout(5));
		pControl.setInsetSize(5);
		pControl.addTitle(
			PsConfig.getMessage( true,54000,"Barycentric Coordinates")
		);


		// Panel containing sliders and labels
		PsPanel pSlider     = new PsPanel(new BorderLayout());
		PsPanel pParameter  = new PsPanel(new PsStackLayout(3));
		pParameter.setInsetSize(2);

		// Row 0 holds the face parameter, row 1 the edge, row 2 the vertex; setParent fills the
		// CENTER of each with a slider and the swatches below fill West.
		m_slPanel= new PsPanel[3];
		for(int i = 0; i < 3; i++) {
			m_slPanel[i] = new PsPanel(new BorderLayout());
			pParameter.add(m_slPanel[i]);
		} // for
		pSlider.add(pParameter, BorderLayout.CENTER);

		//color
		int cpsx = 20;
		int cpsy = 20;
		// Each swatch listens for mouse presses, which open a PdColor_Dialog in mousePressed.
		m_fColorPad		= new PsPanel(null);
		m_fColorPad.addMouseListener(this);
		m_fColorPad.setBorderType(3);
        m_fColorPad.setPreferredSize(cpsx, cpsy);
        m_fColorPad.setBackColor(Color.blue);
		m_slPanel[0].add(m_fColorPad, "West");

		m_eColorPad		= new PsPanel(null);
		m_eColorPad.addMouseListener(this);
		m_eColorPad.setBorderType(3);
        m_eColorPad.setPreferredSize(cpsx, cpsy);
        m_eColorPad.setBackColor(Color.yellow);

		m_slPanel[1].add(m_eColorPad, "West");
		m_vColorPad		= new PsPanel(null);
		m_vColorPad.addMouseListener(this);
		m_vColorPad.setBorderType(3);
        m_vColorPad.setPreferredSize(cpsx, cpsy);
        m_vColorPad.setBackColor(Color.red);
		m_slPanel[2].add(m_vColorPad, "West");

		pControl.add(pSlider);

		pControl.addLine(1);

		// check boxes
		Panel cbPanel = new Panel(new GridLayout(2,2));
		m_cSnubMode = new Checkbox(PsConfig.getMessage(true,54000,"Snub Mode"),false);
		m_cSnubMode.addItemListener(this);
		cbPanel.add(m_cSnubMode);

		m_cIdentify = new Checkbox(PsConfig.getMessage(true,54000,"Identify Vertices"),true);
		m_cIdentify.addItemListener(this);
		cbPanel.add(m_cIdentify);

		m_cSetColor = new Checkbox(PsConfig.getMessage(true,54000,"SetColors"),false);
		m_cSetColor.addItemListener(this);
		cbPanel.add(m_cSetColor);

		m_cProjectToSphere = new Checkbox(PsConfig.getMessage(true,54000,"Project to Unit Sphere"),false);
		m_cProjectToSphere.addItemListener(this);
		cbPanel.add(m_cProjectToSphere);


		pControl.add(cbPanel);

		this.add(pControl, BorderLayout.CENTER);

		this.validate();


		// init runs from here only when the object is exactly this class; a subclass instance does
		// not get it from this constructor.
		if(getClass() == PwModelTwoParm_IP.class)
			init();
	}

	/**
	 * Mirrors the SetColors checkbox; when true the lower-left triangle is split into three
	 * colored regions, otherwise it is plain white. Field initializers run before the constructor
	 * body, so it is already false at the first paintTriangle call.
	 */
	private boolean m_bColorTriangle = false;

	/**
	 * 	paints triangle in triangle ImageProducer, m_pix
	 *	unless one of params is outside of 0 and 1
	 */
	private void paintTriangle(double v, double f, double e) {

		// Out-of-range input leaves the previous picture unchanged rather than drawing a partial
		// one.
		if((f<0)||(f>1)||(e<0)||(e>1)||(v<0)||(v>1)) return;

		// Marker column from the vertex weight, e.g. v = 0.5 gives (int)(0.5*175.5) = 87; v = 1
		// gives 175, the last column.
		int x = (int)(v*(m_padWidth -.5));
		// Marker row from the face weight, inverted so f = 1 is the top row 0 and f = 0 the bottom
		// row 175.
		int y = (int)((1-f)*(m_padHeight-.5));

		for(int i = 0; i < m_padWidth; i++) {
			for(int j = 0; j < m_padHeight; j++) {

				// Columns to the right of the diagonal (i > j) form the gray upper-right half; the
				// lower-left half including the diagonal is the active triangle. Example: i = 10,
				// j = 5 is gray, i = 5, j = 10 is not.
				if(i*m_padWidth > j*m_padHeight) m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.gray.getRGB();
				else if(m_bColorTriangle) {
					// Left of and below the marker is the edge region; black lines run from the
					// marker down and to the left; the anti-diagonal through the marker splits the
					// rest into the face region above-left and the vertex region below-right.
					// Workshop colors are used once set, else the defaults.
					if((i < x)&&(j > y))
						if(m_pwModelTwoParm == null || m_pwModelTwoParm.m_eColor == null)
							m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.yellow.getRGB();
						else m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = m_pwModelTwoParm.m_eColor.getRGB();
					else if(((i == x)&&(j>y))||((i<x)&&(j == y)) )
						m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.black.getRGB();
					else if((j+i) < (y+x))
						if(m_pwModelTwoParm == null || m_pwModelTwoParm.m_fColor == null)
							m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.blue.getRGB();
						else m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = m_pwModelTwoParm.m_fColor.getRGB();
					else if((j+i) == (y+x))
						m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.black.getRGB();
					else
						if(m_pwModelTwoParm == null || m_pwModelTwoParm.m_vColor == null)
							m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.red.getRGB();
						else m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = m_pwModelTwoParm.m_vColor.getRGB();
				}
				else{
			         // Without color mode the active triangle is plain white.
			         m_pix.m_data[(j+m_sp)*(m_padWidth + 2*m_sp) + i+m_sp] = Color.white.getRGB();
				}
			}
		}
		// Top border rows green and bottom rows yellow; the bottom row index uses the width
		// expression, which equals the height only because the image is square.
		for(int i = 0; i < m_padWidth+2*m_sp; i++) {
			for(int j = 0; j < m_sp; j++) {
				m_pix.m_data[        (j)*(m_padWidth + 2*m_sp) + i]         = Color.green.getRGB();
				m_pix.m_data[(m_padWidth + 2*m_sp-1-j)*(m_padWidth + 2*m_sp) + i] = Color.yellow.getRGB();
			}
		}

		// Left border columns green and right columns yellow, overwriting the corner pixels set by
		// the previous loop.
		for(int i = 0; i < m_sp; i++) {
			for(int j = 0; j < m_padWidth+2*m_sp; j++) {
				m_pix.m_data[j*(m_padWidth + 2*m_sp) +           (i)] = Color.green.getRGB();
				m_pix.m_data[j*(m_padWidth + 2*m_sp) + (m_padWidth + 2*m_sp-1-i)]  = Color.yellow.getRGB();
			}
		}

		//put in shadows:
		int vfeColor =  Color.black.getRGB();
		int markerColor = Color.blue.getRGB();



		int si = 0;
		int sj = 0;
		// In color mode each label first gets a black copy one pixel down and right of the red one
		// drawn next, so it stays readable on colored regions.
		if(m_bColorTriangle) {
			si = 18;
			sj = 7;
			for(int i = 0; i < m_pixelsF.length; i++) {
				for(int j = 0; j < m_pixelsF[i].length; j++) {
					if(m_pixelsF[i][j]) {
						m_pix.m_data[(i + si + m_sp)*(m_padWidth + 2*m_sp) + (j+sj + m_sp)] = vfeColor;
					}
				}
			}
			// The row 176-14 = 162 puts the 9-row glyph in rows 162 to 170, inside the bottom of
			// the pad.
			si = 176-14;
			sj = 7;
			for(int i = 0; i < m_pixelsE.length; i++) {
				for(int j = 0; j < m_pixelsE[i].length; j++) {
					if(m_pixelsE[i][j]) {
						m_pix.m_data[(i + si + m_sp)*(m_padWidth + 2*m_sp) + (j+sj + m_sp)] = vfeColor;
					}
				}
			}
			si = 176-14;
			sj = 150;
			for(int i = 0; i < m_pixelsV.length; i++) {
				for(int j = 0; j < m_pixelsV[i].length; j++) {
					if(m_pixelsV[i][j]) {
						m_pix.m_data[(i + si + m_sp)*(m_padWidth + 2*m_sp) + (j+sj + m_sp)] = vfeColor;
					}
				}
			}
		}

		// Red labels mark the corners described in getNotice: F top left, E bottom left, V bottom
		// right.
		vfeColor =  Color.red.getRGB();
		si = 17;
		sj = 6;
		for(int i = 0; i < m_pixelsF.length; i++) {
			for(int j = 0; j < m_pixelsF[i].length; j++) {
				if(m_pixelsF[i][j]) {
					m_pix.m_data[(i + si + m_sp)*(m_padWidth + 2*m_sp) + (j+sj + m_sp)] = vfeColor;
				}
			}
		}
		si = 176-15;
		sj = 6;
		for(int i = 0; i < m_pixelsE.length; i++) {
			for(int j = 0; j < m_pixelsE[i].length; j++) {
				if(m_pixelsE[i][j]) {
					m_pix.m_data[(i + si + m_sp)*(m_padWidth + 2*m_sp) + (j+sj + m_sp)] = vfeColor;
				}
			}
		}
		si = 176-15;
		sj = 149;
		for(int i = 0; i < m_pixelsV.length; i++) {
			for(int j = 0; j < m_pixelsV[i].length; j++) {
				if(m_pixelsV[i][j]) {
					m_pix.m_data[(i + si + m_sp)*(m_padWidth + 2*m_sp) + (j+sj + m_sp)] = vfeColor;
				}
			}
		}



		//put in little crosshair:
		for(int i = -m_cs; i < (m_cs+1); i++) {
			// The crosshair is drawn last so it sits on top of regions and labels; each arm pixel
			// is skipped if it leaves the pad, so the border is never overwritten.
			if(((y+i)>-1)&&((y+i)<m_padHeight)) {
				m_pix.m_data[ (y+i + m_sp)*(m_padWidth + 2*m_sp) + x + m_sp]      = markerColor;
			}
			if(((x+i)>-1)&&((x+i)<m_padWidth)) {
				m_pix.m_data[ (y + m_sp)*(m_padWidth + 2*m_sp) + (x+i + m_sp)]    = markerColor;
			}
		}
	}


	public void init() {
		super.init();
	}

	/**
	 * get the interface panel's short description.
	 */
 	public String getNotice() {
		return PsConfig.getMessage( true,58000,
		    "Truncate vertices and edges. The three parameters are barycentric "+
		    "coordinates of a new vertex in a triangle given by a vertex, an edge "+
		    "mid point and a face center. The pad may be used to control the barycentric "+
		    "coordinates. The upper left corner of the white triangle represents the face "+
		    "center, lower left the edge mid point and lower right the vertex parameter.");
	}

	/**
	 * Get the dialog's preferred size.
	 */
    public Dimension getDialogSize() {
        return new Dimension(m_preferredWidth, m_preferredHeight);
    }

	/**
	 * Set the interface panel's tree parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwModelTwoParm; the cast throws otherwise, and the slider loading
		// below needs its three parameters.
		m_pwModelTwoParm = (PwModelTwoParm) parent;

		// Load sliders.
		m_slPanel[0].add(m_pwModelTwoParm.m_faceParameter.newInspector("_IP"), BorderLayout.CENTER);
		m_slPanel[1].add(m_pwModelTwoParm.m_edgeParameter.newInspector("_IP"), BorderLayout.CENTER);
		m_slPanel[2].add(m_pwModelTwoParm.m_vertexParameter.newInspector("_IP"), BorderLayout.CENTER);

		// Registers for model updates, which arrive as update(m_pwModelTwoParm) and redraw the pad
		// to match the current parameters.
		m_pwModelTwoParm.addUpdateListener(this);
		this.validate();
	}

	/**
	 * interface mouse listener methods
	 */
	public void mousePressed(MouseEvent event) {

		Object source = event.getSource();
		 if(source == m_padPanel) {

			// Maps the pointer into [0,1] by removing the border and dividing by 175, the last pad
			// index; both axes use m_padWidth since the pad is square.
			double v = (1.0*event.getX() - m_sp)/(m_padWidth-1);
			double f = (1.0*event.getY() - m_sp)/(m_padWidth-1);
			// Flips the vertical axis so the top of the pad is f = 1, matching the inverse mapping
			// in paintTriangle.
			f = (1- f);

			if(v < 0) v = 0;
			if(v > 1) v = 1;
			if(f < 0) f = 0;
			if(f > 1) f = 1;
			// A point in the gray half is pulled back onto the hypotenuse by splitting the excess
			// evenly. Example: v = 0.8, f = 0.6 gives excess 0.4, so v = 0.6, f = 0.4 and then e =
			// 0.
			if((v + f) > 1.) {
				v -= (v + f - 1.)/2.;
				if(v < 0) v=0;
				f = 1. - v;
			}
			// The three weights sum to 1 by construction; after the clamping above, e is never
			// meaningfully negative.
			double e = 1. - v - f;
			m_pwModelTwoParm.setParameters(v,f,e);
			paintTriangle(v,f,e);

			 //make sure the image producer has a chance to see that the array has changed:
			m_mis.newPixels();
			m_padPanel.repaint();
			this.repaint();

		 } else if(source == m_vColorPad) {
			// Only one dialog per color is open at a time; its field is reset in actionPerformed.
			if(m_vDialog != null) return;
			m_vDialog = new PdColor_Dialog(m_vColor);
			m_vDialog.addActionListener(this);
			m_vDialog.setVisible(true);
		 } else if(source == m_eColorPad) {
			if(m_eDialog != null) return;
			m_eDialog = new PdColor_Dialog(m_eColor);
			m_eDialog.addActionListener(this);
			m_eDialog.setVisible(true);
		 } else if(source == m_fColorPad) {
			if(m_fDialog != null) return;
			m_fDialog = new PdColor_Dialog(m_fColor);
			m_fDialog.addActionListener(this);
			m_fDialog.setVisible(true);
		 }
		// Runs for every press, pad or swatch; since this panel is none of the objects update()
		// checks, the call always goes to the superclass update.
		update(this);
		return;
	}
	public void mouseMoved(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseClicked(MouseEvent e) {
	}
	public void mouseDragged(MouseEvent event) {
        // Dragging repeats the press handling so the marker and the parameters follow the pointer;
        // over a swatch with its dialog open it returns early.
        mousePressed(event);
    }
	public void mouseReleased(MouseEvent e) {
	}


	public boolean update(Object event) {
		if(event == m_vColor) {
			// Stores the chosen color in the workshop before computeModeling, so the rebuilt model
			// and paintTriangle use the new color.
			this.m_pwModelTwoParm.m_vColor = m_vColor.getColor();
			m_vColorPad.setBackColor(m_vColor.getColor());
			m_pwModelTwoParm.computeModeling();
			if(m_bColorTriangle) {
				paintTriangle(m_pwModelTwoParm.m_vertexParameter.getValue(),
							  m_pwModelTwoParm.m_faceParameter.getValue(),
							  m_pwModelTwoParm.m_edgeParameter.getValue());
				m_mis.newPixels();
				m_padPanel.repaint();
				this.repaint();
			}
			return true;
		}
		if(event == m_eColor) {
			this.m_pwModelTwoParm.m_eColor = m_eColor.getColor();
			m_eColorPad.setBackColor(m_eColor.getColor());
			m_pwModelTwoParm.computeModeling();
			if(m_bColorTriangle) {
				paintTriangle(m_pwModelTwoParm.m_vertexParameter.getValue(),
							  m_pwModelTwoParm.m_faceParameter.getValue(),
							  m_pwModelTwoParm.m_edgeParameter.getValue());
				m_mis.newPixels();
				m_padPanel.repaint();
				this.repaint();
			}
			return true;
		}
		if(event == m_fColor) {
			this.m_pwModelTwoParm.m_fColor = m_fColor.getColor();
			m_fColorPad.setBackColor(m_fColor.getColor());
			m_pwModelTwoParm.computeModeling();
			if(m_bColorTriangle) {
				paintTriangle(m_pwModelTwoParm.m_vertexParameter.getValue(),
							  m_pwModelTwoParm.m_faceParameter.getValue(),
							  m_pwModelTwoParm.m_edgeParameter.getValue());
				m_mis.newPixels();
				m_padPanel.repaint();
				this.repaint();
			}
			return true;
		}
		// A model change, such as a slider move, redraws the pad from the three current parameter
		// values.
		if(event == m_pwModelTwoParm) {
			paintTriangle(m_pwModelTwoParm.m_vertexParameter.getValue(),
						  m_pwModelTwoParm.m_faceParameter.getValue(),
						  m_pwModelTwoParm.m_edgeParameter.getValue());
			m_mis.newPixels();
			m_padPanel.repaint();
			this.repaint();
			return true;
		}
		// Events not handled here go to the superclass handler.
		return super.update(event);
	}


	/**
	* interface item listener methods
	*/
	public void itemStateChanged(ItemEvent event) {
		Object item = event.getSource();
		if(item == m_cSnubMode) {
			m_pwModelTwoParm.m_bSnubMode = m_cSnubMode.getState();
			m_pwModelTwoParm.computeModeling();
		} else if(item == m_cIdentify) {
			m_pwModelTwoParm.m_bIdentify = m_cIdentify.getState();
			m_pwModelTwoParm.computeModeling();
		} else if(item == m_cSetColor) {
			m_pwModelTwoParm.m_bSetColors = m_cSetColor.getState();
			m_pwModelTwoParm.computeModeling();
			// Color mode of the pad follows the checkbox; the pad is redrawn at once from the
			// current parameters so the regions appear or disappear.
			m_bColorTriangle = m_cSetColor.getState();
			paintTriangle(m_pwModelTwoParm.m_vertexParameter.getValue(),
				  m_pwModelTwoParm.m_faceParameter.getValue(),
				  m_pwModelTwoParm.m_edgeParameter.getValue());
			m_mis.newPixels();
			m_padPanel.repaint();
			this.repaint();
		} else if(item == m_cProjectToSphere) {
			m_pwModelTwoParm.m_bProjectToSphere = m_cProjectToSphere.getState();
			m_pwModelTwoParm.computeModeling();
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if(source == m_vDialog) {
			// Clearing the field lets the next press on that swatch open a new dialog.
			m_vDialog = null;
			return;
		} else if(source == m_eDialog) {
			m_eDialog = null;
			return;
		} else if(source == m_fDialog) {
			m_fDialog = null;
			return;
		}
		super.actionPerformed(event);
	}

} // PwModelTwoParm_IP
