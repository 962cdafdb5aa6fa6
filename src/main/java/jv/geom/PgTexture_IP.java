/*
 * Builds an AWT inspector panel for a PgTexture and keeps the two in step in both directions. init
 * creates the widgets. setParent must follow it, since it binds the texture and fills m_pSize with
 * inspectors of the texture's m_uMin, m_vMin, m_uMax and m_vMax. update(texture) copies the
 * texture's settings into the widgets, while update(m_pRepeat) clamps the tiling and writes it
 * back. Button, text field and choice events call the matching texture setter and then
 * m_texture.update(m_texture).
 */
package jv.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PiVector_IP;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;
import jv.vecmath.PiVector;

/** Dialog Inspector for Texture.
  */

public class PgTexture_IP extends PsPanel implements ActionListener, ItemListener {

/** container for the data shown */
protected PgTexture m_texture;
protected Panel m_pSize;
/** textfield for name of image file */
protected TextField m_tImage;
/** Name of image file */
protected String m_fileName;
/** Directory of image file */
protected String m_dirName;
/** button used to call FileDialog */
protected Button m_bBrowse;
/** Panel for tiling parameters. */
protected PiVector_IP m_pRepeat;
/** tiling parameters */
protected PiVector m_repeat;
/** check whether moving should be enabled */
protected Checkbox m_cMove;
/** provides choice to use the different tiling options */
protected Choice m_cPeriodic;
/** provides choice to use only frontside, backside of surface or both */
protected Choice m_cSurfaceSide;
/** provides choice of the different filters */
protected Choice m_cSampling;
/** provides choice of the different blending modes */
protected Choice m_cBlending;
/** button to reset the texture. */
protected Button m_bReset;

public PgTexture_IP() {
	// Runs init only for this exact class, so a subclass constructor has to call init itself.
	if (getClass() == PgTexture_IP.class) init();
}

public void init() {
	super.init();
	addSubTitle(PsConfig.getMessage(24088));
	PsPanel pTexImage = new PsPanel(new GridLayout(2,2));
		Panel textPanel = new Panel(new PsSlotLayout(3));
			textPanel.add("2",new Label(PsConfig.getMessage(24093)));
			m_bBrowse = new Button(PsConfig.getMessage(24094));
			m_bBrowse.addActionListener(this);
            textPanel.add("1",m_bBrowse);
		pTexImage.add(textPanel);
		m_tImage = new TextField();
		m_tImage.addActionListener(this);
		pTexImage.add(m_tImage);
		pTexImage.add(new Label(PsConfig.getMessage(true,24000,"Continuation")));
		m_cPeriodic = new Choice();
			m_cPeriodic.addItemListener(this);
			m_cPeriodic.addItem(PsConfig.getMessage(true,24000,"None"));
			m_cPeriodic.addItem(PsConfig.getMessage(true,24000,"Along Width"));
			m_cPeriodic.addItem(PsConfig.getMessage(true,24000,"Along Height"));
			m_cPeriodic.addItem(PsConfig.getMessage(true,24000,"Doubly Periodic"));
			// Doubly Periodic is shown until update copies the texture's continuation mode.
			m_cPeriodic.select(3);
		pTexImage.add(m_cPeriodic);
	add(pTexImage);
	m_pRepeat = new PiVector_IP();
		m_pRepeat.setTitle(PsConfig.getMessage(24089));
		// Makes this panel the parent of the tiling inspector; update has a branch for reports
		// from m_pRepeat.
		m_pRepeat.setParent(this);
		// Tiling starts at one repeat in each direction, and update later reads both entries from
		// this vector.
		m_repeat = new PiVector(1,1);
		m_pRepeat.setVector(m_repeat);
	add(m_pRepeat);
	addSubTitle(PsConfig.getMessage(24095));
	PsPanel pSampling = new PsPanel(new GridLayout(3,2));
		pSampling.add(new Label(PsConfig.getMessage(true,24000,"Surface Side")));
		m_cSurfaceSide = new Choice();
			m_cSurfaceSide.addItemListener(this);
		    m_cSurfaceSide.addItem(PsConfig.getMessage(true,24000,"Both Sides"));
		    m_cSurfaceSide.addItem(PsConfig.getMessage(true,24000,"Only Frontside"));
		    m_cSurfaceSide.addItem(PsConfig.getMessage(true,24000,"Only Backside"));;
		pSampling.add(m_cSurfaceSide);
		pSampling.add(new Label(PsConfig.getMessage(24096)));
		m_cSampling = new Choice();
			m_cSampling.addItemListener(this);
			m_cSampling.addItem(PsConfig.getMessage(24097));
			m_cSampling.addItem(PsConfig.getMessage(24098));
			m_cSampling.addItem(PsConfig.getMessage(24099));
		pSampling.add(m_cSampling);
		pSampling.add(new Label(PsConfig.getMessage(24100)));
		m_cBlending = new Choice();
			m_cBlending.addItemListener(this);
		    m_cBlending.addItem(PsConfig.getMessage(24101));
		    m_cBlending.addItem(PsConfig.getMessage(24350));
		    m_cBlending.addItem(PsConfig.getMessage(true,24000,"Transparency from Grey"));
		pSampling.add(m_cBlending);
	add(pSampling);
	PsPanel pCropping = new PsPanel(new GridLayout(1,2));
		pCropping.addSubTitle(PsConfig.getMessage(true,24000,"Cropping"));
		m_cMove = new Checkbox(PsConfig.getMessage(24351));
		m_cMove.addItemListener(this);
		pCropping.add(m_cMove);
	add(pCropping);
	m_pSize = new Panel(new GridLayout(4,1));
	add(m_pSize);

	Panel pBottomButtons = new Panel(new FlowLayout());
	add(pBottomButtons);
		m_bReset = new Button(PsConfig.getMessage(24104));
			m_bReset.addActionListener(this);
		pBottomButtons.add(m_bReset);
}

public void setParent(PsUpdateIf texture) {
	super.setParent(texture);
	// The cast means the parent must be a PgTexture, and init must already have run so that
	// m_pSize exists.
	m_texture = (PgTexture)texture;
	m_pSize.add(m_texture.m_uMin.newInspector("_IP"));
	m_pSize.add(m_texture.m_vMin.newInspector("_IP"));
	m_pSize.add(m_texture.m_uMax.newInspector("_IP"));
	m_pSize.add(m_texture.m_vMax.newInspector("_IP"));
	m_pSize.validate();
}

/** Update callback.
  */
public boolean update(Object object) {
	PsDebug.notify("isShowing = "+isShowing());
	int		selected;

	// Without a bound texture nothing is synced and false is returned.
	if (m_texture == null) {
		PsDebug.warning("missing texture");
		return false;
	}

	if (object == m_texture) {
		setTitle(m_texture.getName());
		// set image Name
		PsPanel.setText(m_tImage,m_texture.getImageName());
		// Side 1 selects Only Frontside and side 2 Only Backside, while any other value shows Both
		// Sides; itemStateChanged writes 3 for Both Sides.
		selected = 0;
		if (m_texture.getTextureSide() == 1)
			selected = 1;
		else if (m_texture.getTextureSide() == 2)
			selected = 2;
		PsPanel.select(m_cSurfaceSide, selected);
		// Continuation values 0, 1 and 2 map to the same choice index, and any other value shows
		// Doubly Periodic at index 3.
		selected = 3;
		if (m_texture.getPeriodic() == 0)
			selected = 0;
		else if (m_texture.getPeriodic() == 1)
			selected = 1;
		else if (m_texture.getPeriodic() == 2)
			selected = 2;
		PsPanel.select(m_cPeriodic, selected);
		// Filter type and blending mode are used directly as choice indices, so they match the
		// order in which init added the items.
		PsPanel.select(m_cSampling, m_texture.getFilterType());
		PsPanel.select(m_cBlending, m_texture.getBlendingMode());
		PsPanel.setState(m_cMove, m_texture.isEnabledMove());
		// Width tiling goes to entry 0 and height tiling to entry 1, the same order setTiling
		// receives them in below.
		m_repeat.set(m_texture.getWidthTiling(), m_texture.getHeightTiling());
		m_pRepeat.update(m_repeat);
	return true;
	}

	// Keep settings in bounds.
	else
	if (object == m_pRepeat) {
		// Entries below one are raised to one. For example, 0 and 3 become 1 and 3, the tiling
		// inspector is refreshed, and the texture gets tiling 1 by 3.
		boolean		changed = false;
		for (int i=0; i<m_repeat.getSize(); i++) {
			if (m_repeat.getEntry(i) < 1) {
				m_repeat.setEntry(i, 1);
				changed = true;
			}
		}
		if (changed)
			m_pRepeat.update(m_repeat);

		m_texture.setTiling(m_repeat.getEntry(0),m_repeat.getEntry(1));
		m_texture.update(m_texture);
		return true;
	}

	else
	return super.update(object);
}

public void actionPerformed(ActionEvent event){
	PsDebug.notify("entered");
	if (m_texture == null) return;
	Object source = event.getSource();
	if (source == m_tImage){
		// Pressing Enter in the field trims the typed name and tries to load it; if the image is
		// null, the name is cleared and no update is sent.
		m_fileName=m_tImage.getText();
		m_fileName = m_fileName.trim();
		m_texture.setImageName(m_fileName);
		Image img=m_texture.loadImage(this);
		if (img == null) {
			m_texture.setImageName(null);
			return;
		}
		m_texture.update(m_texture);
	} else if(source == m_bBrowse){ 
		// Outside an application no file dialog opens, and the text field's contents are loaded
		// instead.
		if (PsConfig.isApplication() == false) {
			m_fileName=m_tImage.getText();
			m_fileName = m_fileName.trim();
		} else {
			FileDialog		fd;
			String			fileName;
			fd = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24105), FileDialog.LOAD);
	
			// The first browse starts in an images folder under the install base, or under the
			// code base when that is empty; the two strings are joined with no separator.
			if (m_dirName == null) {
				String baseStr = PsConfig.getInstBase();
				if (PuString.isEmpty(baseStr))
					baseStr = PsConfig.getCodeBase();
				m_dirName = baseStr+"images";
			}
			fd.setDirectory(m_dirName);
			fd.setVisible(true);
			fileName = fd.getFile();

			// check for null(file dialog got cancelled).
			if (fileName == null) {
				PsDebug.notify("dialog cancelled");
				return;
			} else {
				PsDebug.notify("file = "+fileName);
			}
			// The chosen directory is kept, so the next browse opens there.
			m_dirName = fd.getDirectory();
			PsDebug.notify("dir  = "+m_dirName);
			// The full path is the directory string followed by the file name, and it is also
			// shown in the text field.
			m_fileName = m_dirName+fileName;
			m_fileName = m_fileName.trim();
			PsPanel.setText(m_tImage, m_fileName);
		}
		// Both the typed and the browsed paths end here, and the texture is updated only when
		// loadImage returns an image.
		m_texture.setImageName(m_fileName);
		Image img=m_texture.loadImage(this);
		if (img == null) return;
		m_texture.update(m_texture);
	} else
	if (source == m_bReset) {
		// Reset calls the texture's init and then its update, the same pattern every other change
		// here follows.
		m_texture.init();
		m_texture.update(m_texture);
	}
}

public void itemStateChanged(ItemEvent event){
	Object source = event.getSource();
	PsDebug.notify("entered");
	int		selIndex;

	if (source==m_cSurfaceSide) {
		selIndex = m_cSurfaceSide.getSelectedIndex();
		// Index 0, Both Sides, is written as side 3, the inverse of the mapping in update.
		int side = 3;
		if (selIndex == 1)
			side = 1;
		else if (selIndex == 2)
			side = 2;
		m_texture.setTextureSide(side);
		m_texture.update(m_texture);
	} else if (source==m_cSampling) {
		// The selected index is passed on unchanged as the filter type, and the same holds for
		// blending and continuation below.
		m_texture.setFilterType(m_cSampling.getSelectedIndex());
		m_texture.update(m_texture);
	} else if (source==m_cBlending) {
		m_texture.setBlendingMode(m_cBlending.getSelectedIndex());
		m_texture.update(m_texture);
	} else if (source==m_cMove) {
		m_texture.setEnabledMove(m_cMove.getState());
		m_texture.update(m_texture);
	} else if (source==m_cPeriodic) {
		m_texture.setPeriodic(m_cPeriodic.getSelectedIndex());
		m_texture.update(m_texture);
	}
}
}
