package jv.object;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;

//-----------------------------------------------------------------------------
/**
 * Common panel for various GUI elements.
 */
public  class  PsPanel  extends Panel  implements PsUpdateIf {
	// GUI extensions
	public static final String BOUNDARY_EXT  = "_BP";
	public static final String BOUNDARY      = "Boundary";
	public static final String CONFIG_EXT    = "_CP";
	public static final String CONFIG        = "Config";
	public static final String INFO_EXT      = "_IP";
	public static final String INFO          = "Info";
	public static final String LABEL_EXT     = "_LP";
	public static final String LABEL         = "Label";
	public static final String MATERIAL_EXT  = "_MP";
	public static final String MATERIAL      = "Material";
	public static final String TEXTURE_EXT   = "_TP";
	public static final String TEXTURE       = "Texture";
	public static final String VECTOR_EXT    = "_VP";
	public static final String VECTOR        = "Vector";
	
	// border types
	public static final int BORDER_NONE		= 0;
	public static final int BORDER_LINE		= 1;
	public static final int BORDER_SUNK		= 2;
	public static final int BORDER_GROOVE	= 3;
	public static final int BORDER_LINETOP	= 4;
	protected int m_borderType	= BORDER_NONE;

	// line orientation
	public static final int ORIENT_HORIZONTAL = 0;
	public static final int ORIENT_VERTICAL = 1;
	public static final int ORIENT_GUIDE = 2;

	// insets sizes
	protected int m_insetSizeHor = 0;	// horizontal inset gap
	protected int m_insetSizeVer = 0;	// vertical inset gap
	protected int m_insetSizeVerExtra = 0;	// extra vertical inset gap for top
	
	// attributes
	private static int m_numPanels=0;       // for debugging purposes only
	protected Label m_lTitle;				// panel label
	protected int m_panelVersion;			// panel version
	protected String m_language;			// panel language
	protected PsUpdateIf m_parent;			// Panel's parent
	protected Image m_image;				// texture image on panel
	protected boolean m_bOutOfDate = false;	// state that indicates whether panel need an update on first call of paint()
	protected Dimension m_preferredSize;	// panel's preferred size
	protected Color m_backColor;			// remember background color when setting other color
	static Class psPanelClass;				// cached class object of PsPanel

	/**
	 * Constructs a PsPanel with default 'PsStackLayout' layout.
	 * @see PsStackLayout
	 */
	public PsPanel() {
		this(new PsStackLayout(1));
	}
	
	/**
	 * Constructs a PsPanel with user defined layout manager.
	 * Calls init() only if this instance is exactly of class PsPanel.
	 * @param mgr layout manager of this panel
	 */
	public PsPanel(LayoutManager mgr)  {
		setLayout(mgr);
		m_numPanels++;
		m_panelVersion = PsConfig.getPanelVersion();
		m_language     = PsConfig.getLanguage();

		// make sure every subclass initializes its contents before they will be displayed
		Class cls= getClass();
		Class psCls= PsPanel.psPanelClass;
		// The PsPanel class object is looked up once and cached in a static field shared by all
		// instances. A failed lookup surfaces as NoClassDefFoundError because the constructor
		// declares no checked exception.
		if(psCls==null) {
			// try to find PsPanel
			try {
				psCls= Class.forName("jv.object.PsPanel"); // $NON-NLS-1$
			} catch(ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			PsPanel.psPanelClass= psCls;
		}
		if(cls==psCls)
			init();
	}
	
	/**
	 * Method to initialize panel's in derived classes is required prior to their
	 * first use.
	 */
	public void init() {
		this.setFont(PsConfig.getFont(0));
	}

	/**
	 * Gets the preferred size, i.e. the size set with setPreferredSize(int, int)
	 * or else the size of the super class.
	 * <p>
	 * @return preferred size
	 */
	public Dimension getPreferredSize() {
		// The stored Dimension itself is returned, so changes made by a caller alter this panel's
		// preferred size until the next setPreferredSize.
		if(m_preferredSize==null)
			return super.getPreferredSize();
		else return m_preferredSize;
	}
	
	/**
	 * Sets panel's preferred size.
	 */
	public void setPreferredSize(int width, int height) {
		// Sizes are given in unscaled units. At monitor scale 2, a request of 100x50 stores
		// 200x100.
		m_preferredSize= new Dimension(
			width*PsConfig.getMonitorScale(),
			height*PsConfig.getMonitorScale()
		);
	}

	/**
	 * Sets background color and remembers that color for later reference.
	 */
	public void setBackColor(Color col) {
		this.m_backColor = col;
		this.setBackground(col);
	}
	//-----------------------------------------------------------------------------
	// Debugging Methods
	//-----------------------------------------------------------------------------
	/** method for debugging to get number of PsPanel's used */
	protected static int getNumPanels() { return m_numPanels; }

	//-----------------------------------------------------------------------------
	// Configuration Methods for derived Classes
	//-----------------------------------------------------------------------------
	/**
	 * Gets the panel version release number of this panel.
	 */
	public int getPanelVersion() { return m_panelVersion; }
	public String getLanguage() 		 { return m_language;     }

	/** Sets optinally an image to be displayed inside the panel. */
	public void setImage(Image image) {
		if(image!=null) {
			// A non-null image removes the layout manager, so children keep the bounds set on
			// them. Clearing the image with null does not restore the previous layout.
			setLayout(null);	// set no layout
		}
		this.m_image= image;
	}
	
	/** Shows optionally the current instance of this panel or hides the panel.
	 * In the first case an updates() is performed. This update will let panel
	 * show correctly. It is not performed if parent is not yet initialized.
	 */
	public void setVisible(boolean flag) {
		// Refreshing from the parent before showing lets the panel appear with current values.
		// Without a parent it is shown as is.
		if(flag && m_parent!=null)
			update(m_parent);
		super.setVisible(flag);
	}

	/** Gets the parent of this panel. */
	public PsUpdateIf getFather() { return m_parent; }
	public void setParent(PsUpdateIf parent) { m_parent = parent; }
		
	/** To be overwritten by child classes for any update circumstances.
	 * Method import from PsUpdateIf.
	 * @param event if parent, update from parent, if this or null, request of parent update.
	 * @return true if update was performed, false if event could not be handled. */
	public boolean update(Object event) {
		// An event equal to the parent means the parent is pushing an update, so it is
		// acknowledged without calling back up. With no parent, a null event also matches here and
		// returns true.
		if(event == m_parent) return true;
		// Any event other than the parent, this panel or null is not handled in this class. It is
		// logged and reported as false.
		if((event != this) && (event!=null)) {
			PsDebug.warning("could not handle event = "+event.toString()+"\n\tmissing implementation of update(Object)");
			return false;
		}
		if(m_parent != null) {
			PsDebug.notify("update parent"); // $NON-NLS-1$
			// The parent receives this panel as the event, asking it to refresh on behalf of this
			// panel.
			return m_parent.update(this);
		}
		return true;
	}
	//-----------------------------------------------------------------------------
	// Utility Methods
	//-----------------------------------------------------------------------------
	/**
	 * Tests whether an instance of this object has type of specified class.
	 * <p>
	 * @param aClassName class name
	 */
	public final boolean instanceOf(String aClassName) {
		// This matches by suffix of the fully qualified class name, not by inheritance. A
		// superclass name does not match a subclass, and any class whose name ends in the given
		// text does match.
		String fullClassName= getClass().getName();
		return fullClassName.endsWith(aClassName);
	}

	/**
	 * Only the top inset adds the extra vertical gap, and all values are scaled by the monitor
	 * scale. For example, horizontal 3, vertical 2 and extra 4 at scale 2 give top 12, left 6,
	 * bottom 4, right 6.
	 */
	public Insets getInsets() {
		return new Insets(
			(m_insetSizeVer+m_insetSizeVerExtra)*PsConfig.getMonitorScale(),
			m_insetSizeHor*PsConfig.getMonitorScale(),
			m_insetSizeVer*PsConfig.getMonitorScale(),
			m_insetSizeHor*PsConfig.getMonitorScale());
	}

	/**
	 * Sets the size of gap (empty pixel range) from the boundary of the panel
	 * to the content of this panel, in both directions equally.
	 * <p>
	 * @param size  inset size
	 */
	public void setInsetSize(int size) {
		// The extra top gap is left unchanged.
		this.m_insetSizeHor = size;
		this.m_insetSizeVer = size;
	}

	public void setInsetSizeHorizontal(int size) {
		this.m_insetSizeHor = size;
	}

	public void setInsetSizeVertical(int size) {
		this.m_insetSizeVer = size;
	}

	/**
	 * Returns Label of this PsPanel
	 * @return Panel's label object
	 */
	public Label getTitle() {
		return m_lTitle;
	}

	/**
	 * Constructs and returns Label with defined topic text.
	 * If method is called once more, a new Label is returned that
	 * overwrites the existing one.
	 * @param text initial Label's text
	 * @return Panel's Label
	 */
	public Label getTitle(String text) {
		// The new label replaces the reference but is not added to the panel. A title added
		// earlier stays in the container.
		m_lTitle= new Label(text, Label.LEFT);
		return m_lTitle;
	}

	/**
	 * Constructs and returns Label with defined topic text.
	 * If method is called once more, a new Label is returned that
	 * overwrites the existing one.
	 * @param text initial Label's text
	 * @return Panel's Label
	 */
	public Label getTitle(String text, Font font) {
		m_lTitle= new Label(text, Label.LEFT);
		m_lTitle.setFont(font);
		return m_lTitle;
	}

	/**
	 * Tests whether this object has a title or not.
	 * @return true if an Label has been used as title
	 */
	public boolean hasTitle() {
		if(m_lTitle != null)
			return true;
		return false;
	}
	
	/**
	 * Destroy current title of panel.
	 */
	public void removeTitle() {
		if(!hasTitle())
			return;
		// Removing from the container has no effect if the title was never added. The reference is
		// cleared either way.
		this.remove(m_lTitle);
		m_lTitle= null;
	}

	/**
	 * Sets the title of this object and change existing label's text
	 * if called repeatedly.
	 */
	public void setTitle(String text) {
		// A first call only creates the label without adding it. Later calls change its text, and
		// revalidate only if the text differs.
		if(m_lTitle==null)
			m_lTitle= new Label(text, Label.LEFT);
		else {
			if(setText(m_lTitle, text))
				m_lTitle.validate();
		}
	}
	/** Adds a new panel title. With larger font. */
	public Label addTitle(String text) {
		// The title reference is replaced, but a title label added earlier remains in the panel.
		m_lTitle= new Label(text, Label.LEFT);
		m_lTitle.setFont(PsConfig.getFont(3));
		this.add(m_lTitle);
		return m_lTitle;
	}

	/**
	 * Adds a new subtitle.
	 */
	public Label addSubTitle(String text) {
		// Subtitles are not kept in the title field, so hasTitle() and removeTitle() ignore them.
		Label lTitle= new Label(text, Label.LEFT);
		lTitle.setFont(PsConfig.getFont(3));
		this.add(lTitle);
		return lTitle;
	}

	/**
	 * Adds a line with given size in pixel to this panel.
	 * <p>
	 * @param size	horizontal size of line.
	 */
	public Canvas addLine(int size) {
		return addLine(size, ORIENT_HORIZONTAL);
	}
	
	public Canvas addLine(int size, int orient) {
		PsLine line= new PsLine(this, size);
		line.setOrientation(orient);
		this.add(line);
		return line;
	}
	
	/**
	 * The label and the field share a one-row grid, so each gets half the width.
	 */
	public TextField addTextField(String label, int columns) {
		// Create panel with two columns.
		Panel panel= new Panel(new GridLayout(1,2));
		// Add text.
		panel.add(new Label(label));
		// Add text input field.
		TextField textField= new TextField(columns);
		panel.add(textField);
		// add panel and return.
		add(panel);
		return textField;
	}

	/**
	 * Changes optionally the labels of widgets. Tests whether the new label
	 * is really needed and changes only if so. The methods are repainting the
	 * specified widget if label has been changed..
	 *
	 * @param widget specified TextComponent
	 * @param text   new text
	 */
	public static boolean setText(TextComponent widget, String text) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		// A null text is treated as an empty string, so it compares and sets like any other text.
		if(text==null) text= "";

		String widgetText= widget.getText();
		// Returns true only when the text actually changed, which lets callers skip revalidation
		// otherwise.
		if(widgetText==null || !text.equals(widgetText)) {
			widget.setText(text);
			return true;
		} else {
			// For unchanged text the caret is moved to the start, but only once the widget is
			// displayable.
			if(widget.isDisplayable())
				widget.setCaretPosition(0);
			return false;
		}
	}

	/**
	 * Changes optionally the label of widget. Tests whether the new label
	 * is really needed and changes only if so. The method repaints the
	 * specified widget if label has been changed.
	 *
	 * @param widget specified Label
	 * @param text   new text
	 */
	public static boolean setText(Label widget, String text) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		if(text==null)
			text= "";
		if(widget.getText().equals(text))
			return false;
		widget.setText(text);
		return true;
	}

	/**
	 * Selects a certain row of the choice handling only if it is needed.
	 *
	 * @param widget specified Choice
	 * @param index	 row to select
	 */
	public static boolean select(Choice widget, int index) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		// There is no range check here. An index that differs from the current selection is passed
		// straight to Choice.select.
		if(widget.getSelectedIndex()==index)
			return false;
		widget.select(index);
		return true;
	}

	/**
	 * Selects a checkbox of that group handling only if it is needed.
	 *
	 * @param widget specified CheckboxGroup
	 * @param checkbox	checkbox to select
	 */
	public static boolean setSelectedCheckbox(CheckboxGroup widget, Checkbox checkbox) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		// Compares by identity. Passing null clears the selection when one is set.
		if(widget.getSelectedCheckbox()==checkbox)
			return false;
		widget.setSelectedCheckbox(checkbox);
		return true;
	}

	/**
	 * Sets the state of a checkbox handling only if needed
	 *
	 * @param widget specified Checkbox
	 * @param bState	true if Checbox set, false if not
	 */
	public static boolean setState(Checkbox widget, boolean bState) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		if(widget.getState()==bState)
			return false;
		widget.setState(bState);
		return true;
	}

	/**
	 * Changes optionally the label of this button and changes the text
	 * only if needed.
	 *
	 * @param widget  specified Button
	 * @param text	  new text
	 */
	public static boolean setLabel(Button widget, String text) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		if(text==null) text= "";
		if(widget.getLabel().equals(text))
			return false;
		widget.setLabel(text);
		return true;
	}

	/**
	 * Changes optionally the label of this checkbox and changes the text
	 * only if needed.
	 *
	 * @param widget  specified Checkbox
	 * @param text	  new text
	 */
	public static boolean setLabel(Checkbox widget, String text) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		if(text==null) text= "";
		if(widget.getLabel().equals(text))
			return false;
		widget.setLabel(text);
		return true;
	}

	/**
	 * Enables/Disables a widget.
	 */
	public static boolean setEnabled(Component widget, boolean bEnable) {
		if(widget==null) {
			PsDebug.warning("missing widget"); // $NON-NLS-1$
			return false;
		}
		if(widget.isEnabled()==bEnable)
			return false;
		widget.setEnabled(bEnable);
		return true;
	}

	/**
	 * Adds a panel with a label and the given component side by side to this object.
	 */
	public Panel addLabelComponent(String label, Component comp) {
		// Create panel with two columns.
		Panel panel= new Panel(new GridLayout(1,2));
		// Add text.
		panel.add(new Label(label));
		// Add component.
		panel.add(comp);
		// add panel and return.
		add(panel);
		return panel;
	}

	//-----------------------------------------------------------------------------
    /**
	 * Draws the top line at the upper border of the specified rectangle with
	 * the given color.
	 *
	 * @param rect
	 * @param g
	 */
	private static void drawLineTop(Graphics g, Rectangle rect, Color col)  {
		g.setColor(col);
		// The last pixel of a rectangle of width w starting at x is x+w-1, hence the -1.
		g.drawLine(rect.x, rect.y, rect.x+rect.width-1, rect.y);
	}

	/**
	 * Draws rectangle with lines of specified color.
	 * @param rect
	 * @param g
	 */
	private static void drawLineRect(Graphics g, Rectangle rect, Color col)  {
		// draw top
		g.setColor(col);
		g.drawLine(rect.x, rect.y, rect.x+rect.width-1, rect.y);
		// draw right
		g.drawLine(rect.x+rect.width-1, rect.y, rect.x+rect.width-1, rect.y+rect.height-1);
		// draw bottom
		g.drawLine(rect.x+rect.width-1, rect.y+rect.height-1, rect.x, rect.y+rect.height-1);
		// draw left
		g.drawLine(rect.x, rect.y+rect.height-1, rect.x, rect.y);
	}
	/**
	 * Draws rectangle for 'sunk' border type with lines in the specified color,
	 * a brighter variant, light gray and white.
	 * @param rect
	 * @param g
	 */
	private static void drawSunkRect(Graphics g, Rectangle rect, Color col)  {
		// start top left
		// draw top brighter outer
		g.setColor(col.brighter());
		// The outer top and left lines stop one pixel short, so the white outer bottom and right
		// lines drawn last own the corners.
		g.drawLine(rect.x, rect.y, rect.x+rect.width-2, rect.y);
		// draw left brighter outer
		g.drawLine(rect.x, rect.y, rect.x, rect.y+rect.height-2);

		// draw top colored inner
		g.setColor(col);
		g.drawLine(rect.x+2, rect.y+1, rect.x+rect.width-3, rect.y+1);
		// draw left colored inner
		g.drawLine(rect.x+1, rect.y+1, rect.x+1, rect.y+rect.height-3);

		// start bottom right
		// draw bottom gray inner
		g.setColor(Color.lightGray);
		g.drawLine(rect.x+1, rect.y+rect.height-2, rect.x+rect.width-2, rect.y+rect.height-2);
		// draw right gray inner
		g.drawLine(rect.x+rect.width-2, rect.y+1, rect.x+rect.width-2, rect.y+rect.height-2);

		// draw bottom white outer
		g.setColor(Color.white);
		g.drawLine(rect.x, rect.y+rect.height-1, rect.x+rect.width-1, rect.y+rect.height-1);
		// draw right white outer
		g.drawLine(rect.x+rect.width-1, rect.y, rect.x+rect.width-1, rect.y+rect.height-1);
	}

	/**
	 * Draws rectangle for 'groove' border type with lines in the specified color
	 * and white.
	 * @param rect
	 * @param g
	 */
	private static void drawGrooveRect(Graphics g, Rectangle rect, Color col)  {

		// start top left
		// draw top colored outer
		g.setColor(col);
		// The coloured lines go first. The white lines drawn afterwards are offset one pixel down
		// and right, which gives the groove look.
		g.drawLine(rect.x, rect.y, rect.x+rect.width-1, rect.y);
		// draw left colored outer
		g.drawLine(rect.x, rect.y, rect.x, rect.y+rect.height-1);
		// draw bottom colored inner
		g.drawLine(rect.x+2, rect.y+rect.height-2, rect.x+rect.width-2, rect.y+rect.height-2);
		// draw right colored inner
		g.drawLine(rect.x+rect.width-2, rect.y+2, rect.x+rect.width-2, rect.y+rect.height-2);

		// start bottom right
		// draw top white inner
		g.setColor(Color.white);
		g.drawLine(rect.x+1, rect.y+1, rect.x+rect.width-1, rect.y+1);
		// draw left white inner
		g.drawLine(rect.x+1, rect.y+1, rect.x+1, rect.y+rect.height-1);
		// draw bottom white outer
		g.drawLine(rect.x+2, rect.y+rect.height-1, rect.x+rect.width-1, rect.y+rect.height-1);
		// draw right white outer
		g.drawLine(rect.x+rect.width-1, rect.y+2, rect.x+rect.width-1, rect.y+rect.height-1);
	}
	/**
	 * Draws text for current font.
	 */
	 public void drawText(Graphics g, Point pos, String text)  {
	 	g.setFont(this.getFont());
	 	g.setColor(this.getForeground());
		g.drawString(text, pos.x, pos.y);
	}
	/**
	 * Static drawing method draw line around rectangle of component with specified border type
	 * in standard color according to that type.
	 */
	public static void drawBorder(Graphics g, int type, Rectangle rect)
	{
		// Unknown types, including BORDER_NONE, draw nothing.
		switch(type) {
			case BORDER_LINE:
				drawLineRect(g, rect, Color.gray);
				break;
			case BORDER_SUNK:
				drawSunkRect(g, rect, Color.black);
				break;
			case BORDER_GROOVE:
				drawGrooveRect(g, rect, Color.darkGray);
				break;
			case BORDER_LINETOP:
				drawLineTop(g, rect, Color.gray);
				break;
		}
	}

	/**
	 * Static drawing method draw line around rectangle of component with specified border type
	 * and specified color.
	 */
	public static void drawBorder(Graphics g, int type, Rectangle rect, Color col)
	{
		switch(type) {
			case BORDER_LINE:
				drawLineRect(g, rect, col);
				break;
			case BORDER_SUNK:
				drawSunkRect(g, rect, col);
				break;
			case BORDER_GROOVE:
				drawGrooveRect(g, rect, col);
				break;
			case BORDER_LINETOP:
				drawLineTop(g, rect, col);
				break;
		}
	}

	/**
	 * Draws line around rectangle of this component with specified border type
	 * in standard color according to that type.
	 */
	public void drawBorder(Graphics g, int type)  {
		// The rectangle starts at (0,0) in this component's own coordinates, matching the Graphics
		// passed to paint().
		Rectangle rect= new Rectangle(this.getSize());
		drawBorder(g, type, rect);
	}

	/**
	 * Static method draws line around rectangle of specified component in standard
	 * color for that type.
	 */
	public static void drawBorder(Component comp, Graphics g, int type)  {
		Rectangle rect= new Rectangle(comp.getSize());
		drawBorder(g, type, rect);
	}
	//-----------------------------------------------------------------------------
	/** Sets the border type to given value */
	public void setBorderType(int type)  {
		m_borderType = type;
	}
	//-----------------------------------------------------------------------------
	public void setOutOfDate(boolean state) {
		// Marks the panel for a parent update on the next paint().
		m_bOutOfDate = state;
	}
	//-----------------------------------------------------------------------------
	/**
	 * Paints the panel, its optional image and its border.
	 * @param g graphics context of this panel.
	 */
	public void paint(Graphics g) {

		// Do update on panel if required.
		if(m_bOutOfDate && m_parent!= null) {
			// The deferred update runs before drawing so children show current state. The flag is
			// cleared only after the update and only when a parent exists, so a panel without a
			// parent stays marked out of date.
			update(m_parent);
			m_bOutOfDate= false;
		}

		// Render without image.
		if(m_image==null) {
			super.paint(g);
		}

		// Render with image.
		else if(m_image!=null){
			// Clear drawing area.
			Dimension dim= super.getSize();
			Color bg= this.getBackground();
			g.setColor(bg);
			// The background is filled here because update(Graphics) skips the usual clearing when
			// an image is set.
			g.fillRect(0, 0, dim.width, dim.height);

			// Calculate position of image.
			int xPos, yPos;
			int imgWidth= m_image.getWidth(null);
			int imgHeight= m_image.getHeight(null);
			// The image is centred, and clamped to the top-left corner when larger than the panel.
			// For example, a 200x100 panel with a 50x40 image draws it at (75,30), and a 300-wide
			// image at x=0.
			xPos= Math.max(0, (dim.width - imgWidth)>>1);
			yPos= Math.max(0, (dim.height - imgHeight)>>1);
			g.drawImage(m_image, xPos, yPos, imgWidth, imgHeight, this);
			// Children are painted after the image so they appear on top of it.
			super.paint(g);
		}
		
		// Draw border around panel.
		if(m_borderType != BORDER_NONE)
			drawBorder(g, m_borderType);
	}
	//-----------------------------------------------------------------------------
	/**
	 * Redrawing of this panel.
	 * If an image is set, the method just calls paint() to avoid the filling
	 * of background.
	 * @param g graphics context of this panel.
	 */
	public void update(Graphics g) {
		// This skips the default background clear, since paint() fills the background itself
		// before drawing the image.
		if(m_image!=null) {
			paint(g);
			return;
		}
		super.update(g);
	}
	//-----------------------------------------------------------------------------
	/** PsPanel inner class for definition of a line */
	static class PsLine extends Canvas {
		private int m_orient;
		private int m_size;					// line size in pixel
		private Dimension m_preferredLineSize;

		public PsLine(PsPanel panel, int aSize) {
			m_size = 1*PsConfig.getMonitorScale();
			m_orient = ORIENT_HORIZONTAL;
			// The thickness is scaled by the monitor scale.
			m_size = aSize*PsConfig.getMonitorScale();
			// This default suits horizontal lines. setOrientation switches to 7x20 for vertical
			// and guide lines, and switching back to horizontal keeps 7x20.
			m_preferredLineSize= new Dimension(10, 10);
			this.setSize(m_preferredLineSize);
		}

		//-----------------------------------------------------------------------------
		/**
		 * Redefined paint method
		 * @param g  graphic context.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			int  m_xMin, m_xMax, m_yMin, m_yMax;
			Color bg= this.getBackground();
			Color fg= this.getForeground();
			Dimension dim= this.getSize();
			m_xMin= 0;
			m_yMin= 0;
			m_xMax= m_xMin + dim.width;
			m_yMax= m_yMin + dim.height;
			if(m_orient == ORIENT_HORIZONTAL) {
				// The line is centred across its thickness. For example, height 10 and size 2 give
				// yPos 4: dark at 4, background at 5, light at 6.
				int yPos= (m_yMin + m_yMax - m_size)>>1;
				// The dark shade is the background minus 64 per channel, clamped at 0. The light
				// shade adds 32, clamped at 255.
				g.setColor(new Color(Math.max(bg.getRed() - 64,0),
									 Math.max(bg.getGreen() - 64,0),
									 Math.max(bg.getBlue() - 64,0)));
				// Both ends are inset by one pixel.
				g.drawLine(m_xMin + 1, yPos, m_xMax - 1, yPos);
				// With size 0, only the dark line is drawn.
				if(m_size > 0) {
					g.setColor(bg);
					for(int i= 1; i < m_size; i++)
						g.drawLine(m_xMin + 1, yPos+i, m_xMax - 1, yPos+i);
					g.setColor(new Color(Math.min(bg.getRed() + 32,255),
																Math.min(bg.getGreen() + 32,255),
																Math.min(bg.getBlue() + 32,255)));
					g.drawLine(m_xMin + 1, yPos+m_size, m_xMax - 1, yPos+m_size);
					g.setColor(fg);
				}
			} else if(m_orient == ORIENT_VERTICAL){
				int xPos= (m_xMin + m_xMax - m_size)>>1;
				g.setColor(new Color(Math.max(bg.getRed() - 64,0),
									 Math.max(bg.getGreen() - 64,0),
									 Math.max(bg.getBlue() - 64,0)));
				g.drawLine(xPos, m_yMin + 1, xPos, m_yMax - 1);
				if(m_size > 0) {
					g.setColor(bg);
					for(int i= 1; i < m_size; i++)
						g.drawLine(xPos + i, m_yMin + 1, xPos + i, m_yMax - 1);
					g.setColor(new Color(Math.min(bg.getRed() + 32,255),
																Math.min(bg.getGreen() + 32,255),
																Math.min(bg.getBlue() + 32,255)));
					g.drawLine(xPos + m_size, m_yMin + 1, xPos + m_size, m_yMax - 1);
					g.setColor(fg);
				}
			} else { // draw guide line, slightly raised
				// The guide is always four pixels wide, with alternating light and dark columns.
				// m_size only shifts its centre.
				int xPos= (m_xMin + m_xMax - m_size)>>1;
				Color colLite= new Color(Math.min(bg.getRed() + 32,255),
								Math.min(bg.getGreen() + 32,255), Math.min(bg.getBlue() + 32,255));
				Color colDark= new Color(Math.max(bg.getRed() - 64,0),
										 Math.max(bg.getGreen() - 64,0),
										 Math.max(bg.getBlue() - 64,0));
				g.setColor(colLite);
				g.drawLine(xPos, m_yMin + 1, xPos + 3, m_yMin + 1);
				g.setColor(colDark);
				g.drawLine(xPos, m_yMax - 1, xPos + 3, m_yMax - 1);
				g.setColor(colLite);
				g.drawLine(xPos, m_yMin + 1, xPos, m_yMax - 1);
				g.drawLine(xPos + 2, m_yMin + 1, xPos + 2, m_yMax - 1);
				g.setColor(colDark);
				g.drawLine(xPos + 1, m_yMin + 1, xPos + 1, m_yMax - 1);
				g.drawLine(xPos + 3, m_yMin + 1, xPos + 3, m_yMax - 1);
			}
		}
		
		public void setOrientation(int orient) {
			m_orient = orient;
			if(m_orient == ORIENT_VERTICAL || m_orient == ORIENT_GUIDE)
				m_preferredLineSize= new Dimension(7, 20);
		}
			
		public Dimension getPreferredSize() {
			return m_preferredLineSize;
		}
		
		public Dimension getMinimumSize() {
			// Minimum equals preferred, so layouts do not shrink the line below its preferred
			// size.
			return getPreferredSize();
		}
	} // end PsLine
}
