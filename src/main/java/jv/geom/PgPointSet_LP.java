/*
 * Builds a panel that edits how the labels of one geometry item type of a PgPointSet are drawn:
 * alignment, offsets, font name, style, color and size, with a live preview. setParent fills the
 * type choice from the point set and picks the item index, after which update with the point set
 * as event loads that item's settings into the controls. Changes flow back by two routes,
 * itemStateChanged for the choices and update for the value controls, both writing into the point
 * set's label settings, refreshing the preview and notifying the point set.
 */
package jv.geom;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.vecmath.PiVector;

public class PgPointSet_LP extends PsPanel implements ItemListener {
	
	protected PgPointSet 	m_pointSet;

	/**
	 * Type names and their geometry indices share positions, so getGeometryItemFromType maps
	 * "Polygon" to 2.
	 */
	protected static String[] m_type = {"Vertex","Edge","Polygon","Element","Tetra","Name","Title"};
	protected static int[]	 m_typeID = {0,1,2,3,4,5,6};
	protected String[] m_fontName;
	/**
	 * Font style constants in the same order as m_styleName, so a style choice index picks its
	 * constant; index 3 gives BOLD+ITALIC.
	 */
	protected static int[]    m_style		= {Font.PLAIN,Font.BOLD,Font.ITALIC,Font.BOLD+Font.ITALIC};
	protected static String[] m_styleName;
	protected static String[] m_alignX;
    protected static String[] m_alignY;
	protected Choice   m_cType;
	/**
	 * Index of the geometry item whose label is being edited, taken from m_typeID, or -1 when the
	 * selected type is not in m_type.
	 */
	protected int m_geomInd;
	protected Choice   m_cFont;
	protected Choice   m_cStyle;
	protected PdColor  m_fontColor;
	protected PuDouble m_fontSize;
	protected Choice   m_cAlignX;
	protected Choice   m_cAlignY;
	protected PuInteger m_offsetX;
	protected PuInteger m_offsetY;
	protected PsMultiLineLabel m_cPreview;

    
    static {
        m_styleName = new String[] {"Plain", "Bold", "Italic", "Bold+Italic"};
        m_alignX    = new String[] {"Head","Center","Tail"};
        m_alignY    = new String[] {"Base","Middle","Top"};
    }


	public PgPointSet_LP() {
		// Subclasses call init() themselves.
		if (getClass() == PgPointSet_LP.class) {
			init();
		}
	}

	public void init() {
		super.init();
        String msg;
		this.setInsetSize(4);
		this.setBorderType(1);

        msg = PsConfig.getMessage(24370);
		PsMultiLineLabel lNotice = new PsMultiLineLabel(msg);
		this.add(lNotice);
        addTitle("");

		PsPanel pType = new PsPanel(new GridLayout(1,2));
		this.add(pType);
		pType.add(new Label(PsConfig.getMessage(24371)));
		m_cType = new Choice();
		m_cType.addItemListener(this);
		pType.add(m_cType);

		this.addLine(1);

        this.addSubTitle(PsConfig.getMessage(24372));
		PsPanel pAlign	= new PsPanel(new GridLayout(2,2));
		this.add(pAlign);

		pAlign.add(new Label(PsConfig.getMessage(24373)));
        m_cAlignX = new Choice();
        m_cAlignX.addItemListener(this);
        for (int i=0; i < m_alignX.length; i++) {
            m_cAlignX.addItem(m_alignX[i]);
        }
        pAlign.add(m_cAlignX);

        pAlign.add(new Label(PsConfig.getMessage(24374)));
        m_cAlignY = new Choice();
        m_cAlignY.addItemListener(this);
        for (int i=0; i < m_alignY.length; i++) {
            m_cAlignY.addItem(m_alignY[i]);
        }
        pAlign.add(m_cAlignY);

        // Both offsets start at the size of font 1 and are bounded to -50 to 50.
        this.m_offsetX = new PuInteger(PsConfig.getMessage(24375), this);
        this.m_offsetX.setDefValue(PsConfig.getFont(1).getSize());
        this.m_offsetX.setDefBounds(-50, 50, 1, 5);
        this.m_offsetX.init();
        this.add(this.m_offsetX.getInfoPanel());

        this.m_offsetY = new PuInteger(PsConfig.getMessage(24376), this);
        this.m_offsetY.setDefValue(PsConfig.getFont(1).getSize());
        this.m_offsetY.setDefBounds(-50, 50, 1, 5);
        this.m_offsetY.init();
        this.add(this.m_offsetY.getInfoPanel());
        
    	addLine(1);

        this.addSubTitle(PsConfig.getMessage(24377));
        PsPanel pFont = new PsPanel(new GridLayout(2,2));
		this.add(pFont);

		pFont.add(new Label(PsConfig.getMessage(24052)));
		m_cFont = new Choice();
		m_cFont.addItemListener(this);
	    // Fonts whose names begin with Helvetica, Times, Courier, DialogInput or Zapf are left out
	    // of the choice; a null list leaves one placeholder item instead.
	    m_fontName = Toolkit.getDefaultToolkit().getFontList();
        if (m_fontName != null) {
            for (int i=0; i < m_fontName.length; i++) {
                if(	!m_fontName[i].startsWith("Helvetica")
                    &&!m_fontName[i].startsWith("Times")
                    &&!m_fontName[i].startsWith("Courier")
                    &&!m_fontName[i].startsWith("DialogInput")
                    &&!m_fontName[i].startsWith("Zapf")) {
                    m_cFont.addItem(m_fontName[i]);
                }
            }
        } else {
            m_cFont.addItem("missing fonts");
        }
		pFont.add(m_cFont);

		pFont.add(new Label(PsConfig.getMessage(24378)));
		m_cStyle = new Choice();
		m_cStyle.addItemListener(this);
		for (int i=0; i < m_styleName.length; i++) {
			m_cStyle.addItem(m_styleName[i]);
        }
		pFont.add(m_cStyle);

		m_fontColor = new PdColor(PsConfig.getMessage(24290), this);
		this.add(m_fontColor.getInfoPanel());

		// The font size starts at the size of font 1 and is bounded to 5 to 50.
		m_fontSize = new PuDouble(PsConfig.getMessage(24103), this);
		m_fontSize.setDefValue(PsConfig.getFont(1).getSize());
		m_fontSize.setDefBounds(5, 50, 0.1, 1);
		m_fontSize.init();
		this.add(m_fontSize.getInfoPanel());


		this.addLine(1);
		this.addSubTitle("Preview of Font");

		PsPanel pPreviewOuter = new PsPanel();
		pPreviewOuter.setInsetSize(2);
		PsPanel pPreview = new PsPanel();
		pPreview.setInsetSize(5);
		pPreview.setBorderType(2);
		// Starts with three empty lines, as many as the summary that updatePreview writes.
		m_cPreview = new PsMultiLineLabel("\n\n\n");
		m_cPreview.setSize(100,50);
		pPreview.add(m_cPreview);
		pPreviewOuter.add(pPreview);
		this.add(pPreviewOuter);
	}
    
	/**
	 * Fills the type choice from the point set's geometry items and preselects "Vertex"; with no
	 * items a single message item is shown, and m_geomInd then comes from whatever ends up
	 * selected.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pointSet = (PgPointSet)parent;
		int numItems = m_pointSet.m_geomItem.size();
		m_cType.removeAll();
		if (numItems > 0){
			for (int i = 0; i < numItems; i++) {
				m_cType.addItem((String)m_pointSet.m_geomItem.elementAt(i));
            }
			m_cType.select("Vertex");
		} else {
			m_cType.addItem(PsConfig.getMessage(24379));
		}
		m_geomInd = getGeometryItemFromType(m_cType.getSelectedItem());
	}

	public boolean update(Object event) {
        PsDebug.notify("called");

		if (m_pointSet == null) {
            PsDebug.warning("missing pointSet");
			return true;
		}

		if(event == m_pointSet) {
			setTitle(PsConfig.getMessage(24380) +": "+ m_pointSet.getName());

			// Label attribute entries: 0 offset x, 1 offset y, 2 align x, 3 align y, 4 font.
			PiVector labelAtt = m_pointSet.getLabelAttribute(m_geomInd);
            // A label without its own font name falls back to the name of the configured font
            // whose number is stored in entry 4.
            String fontName  = m_pointSet.getLabelFont(m_geomInd);
            if (fontName == null) {
                fontName = PsConfig.getFont(labelAtt.getEntry(4)).getName();
            }

			m_cFont.select(fontName);
			// The stored style is used as an item index, which lines up because the plain, bold,
			// italic and bold-italic constants are 0 to 3 in m_styleName order.
			m_cStyle.select(m_pointSet.getLabelStyle(m_geomInd));

			m_fontSize.setValue(m_pointSet.getLabelSize(m_geomInd));

			m_fontColor.setColor(m_pointSet.getLabelColor(m_geomInd));

            m_offsetX.setValue(labelAtt.getEntry(0));
            m_offsetY.setValue(labelAtt.getEntry(1));
            // Alignment entries are item positions, e.g. 1 selects Center or Middle.
            m_cAlignX.select(labelAtt.getEntry(2));
            m_cAlignY.select(labelAtt.getEntry(3));

			updatePreview();
			return true;
		}

        // Any other event comes from a value control created with this panel as parent; each
        // writes its value into the current item's label settings.
        if (event == m_fontSize) {
            m_pointSet.setLabelSize(m_geomInd, m_fontSize.getValue());
        } else if (event == m_fontColor) {
            m_pointSet.setLabelColor(m_geomInd, m_fontColor.getColor());
        } else if (event == m_offsetX) {
            PiVector labelAtt = m_pointSet.getLabelAttribute(m_geomInd);
            labelAtt.setEntry(0, m_offsetX.getValue());
        } else if (event == m_offsetY) {
            PiVector labelAtt = m_pointSet.getLabelAttribute(m_geomInd);
            labelAtt.setEntry(1, m_offsetY.getValue());
        }
        // The font name is written back on each such edit, so the point set holds the font
        // currently selected here.
        m_pointSet.setLabelFont(m_geomInd, m_cFont.getSelectedItem());
		updatePreview();
		return m_pointSet.update(m_pointSet);
	}

	/**
	 * Linear lookup of type in m_type; any name not among the seven listed types gives -1.
	 */
	private int getGeometryItemFromType(String type){
		for (int i = 0; i < m_type.length; i++) {
			if(type.equals(m_type[i])){
				return m_typeID[i];
            }
        }
		return -1;
    }


	public void itemStateChanged(ItemEvent event) {
		Object object = event.getSource();
		PsDebug.notify("entered");

		// Switching type only changes which item is edited; update(m_pointSet) reloads the
		// controls from it, and the early return skips writing them back.
		if (object == m_cType) {
			m_geomInd = getGeometryItemFromType(m_cType.getSelectedItem());
			update(m_pointSet);
			updatePreview();
			return;

        } else if (object == m_cFont) {
            m_pointSet.setLabelFont(m_geomInd, m_cFont.getSelectedItem());

        } else if (object == m_cStyle) {
        	// The style index maps to its Font constant through m_style.
        	m_pointSet.setLabelStyle(m_geomInd, m_style[m_cStyle.getSelectedIndex()]);

        } else if (object == m_cAlignX) {
            PiVector labelAtt = m_pointSet.getLabelAttribute(m_geomInd);
            // The selected position is stored as the alignment value, so Head, Center and Tail
            // give 0, 1 and 2.
            labelAtt.setEntry(2, m_cAlignX.getSelectedIndex());

        } else if (object == m_cAlignY) {
            PiVector labelAtt = m_pointSet.getLabelAttribute(m_geomInd);
            labelAtt.setEntry(3, m_cAlignY.getSelectedIndex());
        }
		m_pointSet.setLabelFont(m_geomInd, m_cFont.getSelectedItem());

		updatePreview();
		m_pointSet.update(this);
	}


    /**
     * Builds a font from the current choices and shows a three-line summary in it; the size is
     * truncated, so 12.7 becomes 12, and the text is replaced only when it differs before the
     * label is revalidated.
     */
    private void updatePreview() {
		Color   col = m_fontColor.getColor();
		int     size = (int) m_fontSize.getValue();
        int     style = m_style[m_cStyle.getSelectedIndex()];
		Font     f 	= new Font(m_cFont.getSelectedItem(), style, size);
		m_cPreview.setTextColor(col);
		m_cPreview.setFont(f);
		String  message = "Current Label: "+m_cType.getSelectedItem() + "\n" +
			               "Font: " + f.getName() + "\n" +
			               "Size: " + f.getSize() +
			               ", Style: "+m_cStyle.getSelectedItem();
		if (!message.equals(m_cPreview.getText()))
			m_cPreview.setText(message);
		m_cPreview.validate();
	}

}
