/*
 * Edits and displays the texture coordinates of a PgCubeSet, which becomes the cube set through
 * setParent, and can open a separate window that shows the texture domain. update(source) decides
 * what to do by the sender: the cube set refreshes every widget, the texture geometry m_texGeom
 * writes dragged 2D positions back, the numeric table m_texturePanel pushes typed values into
 * m_texGeom, and the cube index slider reloads the table. m_texGeom holds the texture coordinates
 * as vertices, and m_imgGeom is a plane that carries the image under them. Every update this panel
 * sends is wrapped in m_bUpdateFromHere, so the echo that comes back into update returns at once.
 */
package jvx.volume;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jv.geom.PgTexture;
import jv.number.PdArray_IP;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgCubeSet_TP enables editing and viewing of texture information for a cube set.
 * It can show the values of texture information as well as the
 * domain of the texture.
 */
public class PgCubeSet_TP extends PsPanel implements ActionListener,ItemListener,WindowListener {

	/**
	 * Set only by setParent; update warns and returns early while it is null.
	 */
	protected PgCubeSet				m_cubeSet;				// CubeSet to manage in panel.

	/**
	 * Groups the vertex and cube checkboxes as radio buttons, so only one texture mode can be
	 * selected at a time.
	 */
	protected CheckboxGroup			m_gTypeMode;
	protected Checkbox				m_cCubeTex;
	protected Checkbox				m_cVertexTex;
	protected Panel					m_pNumTextures;
	/**
	 * Table that shows either all vertex textures or the textures of the cube chosen by m_cubeInd;
	 * user edits come back through update(m_texturePanel).
	 */
	protected PdArray_IP			m_texturePanel;
	/**
	 * Visible rows and columns passed to the PdArray_IP constructor in init.
	 */
	protected int					m_maxVisibleVectors = 5;
	protected int					m_maxVisibleDim		= 5;
	/**
	 * Column header passed with every setVector call, in both vertex and cube mode.
	 */
	protected static String[] 		m_vertexHeader		= new String[] {"0", "1", "2", "3", "4", "5"};
	protected static String[] 		m_tetraHeader		= new String[] {"0", "1", "2"};

	protected PsPanel				m_pTexture;				// panel containing the texture info panel or a notice.
	protected PsMultiLineLabel		m_lNotice;
	protected Button				m_bClose;

	protected Checkbox				m_cShowTexture;
	protected Button				m_bShowDomain;
	protected Checkbox				m_cShowMesh;
	protected Checkbox				m_cSyncSelect;
	protected Checkbox				m_cSyncLabels;

	protected PvDisplayIf			m_display;
	/**
	 * Texture coordinates as a geometry: one vertex per cube set vertex in vertex mode, one vertex
	 * per cube entry in cube mode; null when the selected mode has no data or after the domain
	 * window closes.
	 */
	protected PgCubeSet				m_texGeom;
	/**
	 * Plane drawn under m_texGeom in the domain window; exists only while that window is open.
	 */
	protected PgCubeSet				m_imgGeom;

	/**
	 * True while this panel is calling update on another object, so the callback into update is
	 * ignored instead of looping.
	 */
	private boolean					m_bUpdateFromHere = false;
	private boolean					m_bDomainMode;
	/**
	 * Button background saved when domain mode opens and restored by closeDomainMode.
	 */
	private Color					m_colorDomainMode;

	/**
	 * Selects which cube's textures the table shows; update sets its bounds to 0 .. numCubes-1.
	 */
	protected PuInteger				m_cubeInd;
	/**
	 * Holds the cube index slider only in cube mode; it is left empty in vertex mode.
	 */
	private PsPanel					m_pCubeSlider;


	/**
	 * init runs here only for this exact class, so a subclass constructor must call init itself.
	 */
	public PgCubeSet_TP() {
		 if (getClass() == PgCubeSet_TP.class)
			  init();
	}
	/**
	 * Initalize all the internal data objects.
	 */
	public void init() {
		super.init();

		setInsetSize(4);
		setBorderType(1);
		m_bDomainMode = false;

		Panel pTitle = new Panel(new PsSlotLayout(2));
		Label lTitle = getTitle("", PsConfig.getFont(3));
		pTitle.add("1", lTitle);

		m_cShowTexture = new Checkbox(PsConfig.getMessage(true, 24000, "Enable Texture"));
		m_cShowTexture.addItemListener(this);
		pTitle.add("1", m_cShowTexture);
		add(pTitle);

		PsPanel pType	= new PsPanel(new GridLayout(1, 2));
		add(pType);
		pType.addSubTitle(PsConfig.getMessage(24035));
		
		PsPanel pTypeMode = new PsPanel(new GridLayout(1, 2));
		m_gTypeMode = new CheckboxGroup();
		m_cVertexTex = new Checkbox(PsConfig.getMessage(24036), m_gTypeMode, true);
		m_cVertexTex.addItemListener(this);
		pTypeMode.add(m_cVertexTex);
		m_cCubeTex = new Checkbox(PsConfig.getMessage(true, 24000, "Cube"), m_gTypeMode, false);
		m_cCubeTex.addItemListener(this);
		pTypeMode.add(m_cCubeTex);
		// Vertex mode is the default; update re-enables whichever box matches the cube set's
		// texture type.
		m_gTypeMode.setSelectedCheckbox(m_cVertexTex);
		m_cCubeTex.setEnabled(false);
		pType.add(pTypeMode);

		m_texturePanel = new PdArray_IP(m_maxVisibleVectors, m_maxVisibleDim);
		// Starts with zero entries of dimension 2 until update supplies real data.
		m_texturePanel.setNumOfEntries(0,2);
		m_texturePanel.setHeader(m_vertexHeader);
		m_texturePanel.setParent(this);
		add(m_texturePanel);

		m_pCubeSlider = new PsPanel();
		// Constructed with this panel as parent, so slider changes reach update with m_cubeInd as
		// source.
		m_cubeInd = new PuInteger(PsConfig.getMessage(true, 24000, "Cube Index"), this);

		add(m_pCubeSlider);

		Panel pShow = new Panel(new PsSlotLayout(5));
		PsPanel pHeader = new PsPanel(new BorderLayout());
		Label lTitle1 = pHeader.getTitle(PsConfig.getMessage(24037), PsConfig.getFont(3));
		pHeader.add(lTitle1, "North");
		pShow.add("1", pHeader);

		PsPanel pCbShow = new PsPanel(new GridLayout(2, 2));
		m_cSyncLabels  = new Checkbox(PsConfig.getMessage(true, 24000, "Sync Labels"));
		m_cSyncLabels.setState(false);
		m_cSyncLabels.addItemListener(this);
		pCbShow.add(m_cSyncLabels);

		m_cShowMesh = new Checkbox(PsConfig.getMessage(24040));
		m_cShowMesh.setEnabled(false);
		// Mesh display is on by default, but update enables the box only when the domain can be
		// shown.
		m_cShowMesh.setState(true);
		m_cShowMesh.addItemListener(this);
		pCbShow.add(m_cShowMesh);

		m_cSyncSelect  = new Checkbox(PsConfig.getMessage(true, 24000, "Sync Selection"));
		m_cSyncSelect.setState(true);
		m_cSyncSelect.addItemListener(this);
		pCbShow.add(m_cSyncSelect);

		m_bShowDomain = new Button(PsConfig.getMessage(24038));
		m_bShowDomain.setEnabled(false);
		m_bShowDomain.addActionListener(this);
		pCbShow.add(m_bShowDomain);
		pShow.add("4", pCbShow);
		add(pShow);

		// m_pTexture holds either the texture's own info panel or the notice label; update swaps
		// between them.
		m_pTexture = new PsPanel();
		m_pTexture.setInsetSize(4);
		m_lNotice = new PsMultiLineLabel("\n"+PsConfig.getMessage(24041));
		m_pTexture.add(m_lNotice);
	 }

	/**
	 * Sets the parent.
	 */
	public void setParent(PsUpdateIf parent)  {
		super.setParent(parent);
		// The parent must be a PgCubeSet; any other PsUpdateIf makes this cast throw.
		m_cubeSet = (PgCubeSet)parent;
	}
	 
	/**
	 * Updates the panel according to the selected properties of the cubeSet.
	 * 
	 * @param source    object which sent the update
	 * @return			boolean
	 */
	public boolean update(Object source)  {
		PsDebug.notify("called");

		if (m_cubeSet == null) {
			PsDebug.warning("missing cubeSet");
			return true;
		}

		// find out if update was sent by this panel
		if (m_bUpdateFromHere) {
			return true;
		}
		
		// ------------------------------------------------------------------------------
		// global update
		// ------------------------------------------------------------------------------
		if (source == m_cubeSet) {
			// set title
			setTitle(PsConfig.getMessage(24042) + ": " + m_cubeSet.getName());

			// The checkbox is on if either vertex or cube textures are currently shown.
			PsPanel.setState(m_cShowTexture, m_cubeSet.isShowingVertexTexture() || m_cubeSet.m_bShowCubeTexture);

			boolean bHasVertTexCoords 	= m_cubeSet.hasVertexTextures();
			boolean bHasTetraTexCoords = m_cubeSet.hasCubeTextures();
			Checkbox selectedCb = m_cVertexTex;
			Checkbox deselectedCb = m_cCubeTex;
			// Cube mode is chosen whenever the cube set holds a cube texture array; otherwise
			// vertex mode.
			if (m_cubeSet.m_cubeTexture != null) {
				selectedCb = m_cCubeTex;
				deselectedCb = m_cVertexTex;
			}
			// Radio selection and enabling change only when the chosen mode differs, so repeated
			// updates leave the boxes alone.
			if (m_gTypeMode.getSelectedCheckbox() != selectedCb) {
				m_gTypeMode.setSelectedCheckbox(selectedCb);
				selectedCb.setEnabled(true);
				deselectedCb.setEnabled(false);
			}

			// Without any texture coordinates the cube slider is removed and the table is left as
			// it was.
			if (!bHasVertTexCoords && !bHasTetraTexCoords) {
				if (m_pCubeSlider.getComponentCount() != 0) {
					m_pCubeSlider.removeAll();
					m_pCubeSlider.validate();
				}
			}
			else {
				PsPanel.setState(m_cVertexTex, bHasVertTexCoords);
				PsPanel.setState(m_cCubeTex, bHasTetraTexCoords);

				// update texture Geometry: only for status update.
				updateTextureGeometry(m_cubeSet);
				if (m_texGeom != null) {
					m_bUpdateFromHere = true;
					m_texGeom.update(null);
					m_bUpdateFromHere = false;
				}

				int dimOfTex = m_cubeSet.getDimOfTextures();
				// Vertex mode: the table gets getNumVertices rows of dimOfTex columns, and the
				// slider is taken out if present.
				if (m_cVertexTex.getState() == true) {
					if (m_pCubeSlider.getComponentCount() != 0) {
						m_pCubeSlider.removeAll();
						m_pCubeSlider.validate();
						validate();
					}
					m_texturePanel.setVector(m_cubeSet.getVertexTextures(), m_vertexHeader, m_cubeSet.getNumVertices(), dimOfTex);
				}
				else if (m_cCubeTex.getState() == true) {
					// Cube mode: the slider panel is filled only once, when it is still empty.
					if (m_pCubeSlider.getComponentCount() == 0) {
						m_pCubeSlider.add(m_cubeInd.getInfoPanel());
						m_pCubeSlider.add(m_cubeInd.getInfoPanel());
						m_pCubeSlider.validate();
						validate();
					}
					// Limits the slider to valid cube indices before reading its value; the table
					// then gets one row per entry of that cube, e.g. 8 rows for a cube of size 8.
					m_cubeInd.setBounds(0, m_cubeSet.getNumCubes() - 1, 1, 5);
					m_cubeInd.updatePanels(m_cubeInd);
					int selTetra = m_cubeInd.getValue();
					int len = m_cubeSet.getCube(selTetra).getSize();

					m_texturePanel.setVector(m_cubeSet.getCubeTexture(selTetra), m_vertexHeader, len, dimOfTex);
				}
			}

			// Texture controls are usable only when some texture coordinates exist.
			PsPanel.setEnabled(m_cShowTexture, bHasVertTexCoords || bHasTetraTexCoords);
			PsPanel.setEnabled(m_texturePanel, bHasVertTexCoords || bHasTetraTexCoords);
			PsPanel.setEnabled(m_pCubeSlider,  bHasVertTexCoords || bHasTetraTexCoords);

			PgTexture tex = m_cubeSet.getTexture();
			if (tex != null) {
				PsPanel pTex = tex.getInfoPanel();
				// The info panel is replaced only when a different component is showing, and added
				// only when the container is empty, so the layout is not rebuilt on every update.
				if (m_pTexture.getComponentCount() > 0 && m_pTexture.getComponent(0) != pTex) {
					m_pTexture.removeAll();
				}
				if (m_pTexture.getComponentCount() == 0) {
					m_pTexture.add(pTex);
					validate();
				}
				// Keeps the domain plane showing the cube set's current texture.
				if (m_imgGeom != null) {
					m_imgGeom.setTexture(tex);
				}
				pTex.update(tex);
			}
			else {
				// Without a texture the domain window cannot show an image, so it is closed and
				// the notice label returns.
				if (m_bDomainMode) {
					closeDomainMode();
				}
				if (m_pTexture.getComponentCount() > 0 && m_pTexture.getComponent(0) != m_lNotice) {
					m_pTexture.removeAll();
					m_pTexture.add(m_lNotice);
					validate();
				}
			}

			// After a global refresh the image plane is refitted to the texture bounds and
			// redrawn.
			if (m_texGeom != null && m_imgGeom != null) {
				syncImageGeometry(m_texGeom.getBounds());
				m_bUpdateFromHere = true;
				m_imgGeom.update(null);
				m_bUpdateFromHere = false;
			}

			// The domain controls need a texture with a loaded image plus coordinates for the
			// selected mode; this is the same condition under which updateTextureGeometry builds
			// m_texGeom.
			boolean bFlag = (tex != null) && (tex.getImage() != null)
				&& ((bHasVertTexCoords && m_cVertexTex.getState()) || (bHasTetraTexCoords && m_cCubeTex.getState()));

			PsPanel.setEnabled(m_bShowDomain, bFlag);
			PsPanel.setEnabled(m_cShowMesh, bFlag);
			PsPanel.setEnabled(m_cSyncLabels, bFlag);
			PsPanel.setEnabled(m_cSyncSelect, bFlag);

			return super.update(source);
		}

		// ------------------------------------------------------------------------------
		// local Geometry update
		// ------------------------------------------------------------------------------
		else if (source == m_texGeom) {
 			// In cube mode, texGeom vertices are laid out cube by cube and entry by entry, the
 			// order updateTextureGeometry used; with two 8-entry cubes, entry 0 of cube 1 reads
 			// texVertex[8].
 			PdVector[] texVertex	= m_texGeom.getVertices();
			if (m_cVertexTex.getState() == false) {
				// Copy vertices of texture geometry back to cube textures.
				PdVector[][] tetraTexture	= m_cubeSet.getCubeTextures();
				int noe 					= m_cubeSet.getNumCubes();
				int num 					= 0;
				for (int k=0; k<noe; k++) {
					int elemSize 	= tetraTexture[k].length;
					for (int kk=0; kk<elemSize; kk++) {
						tetraTexture[k][kk].copy(texVertex[num]);
						num++;
					}
				}
			}
			else 				
				m_cubeSet.setVertexTextures(texVertex);

			// copy selection information from texGeom to cubeSet side.
			syncGeometrySelect(m_cSyncSelect.getState());

			// update numerical display
			m_texturePanel.update(this);

			// sync geometries
			if (m_texGeom != null && m_imgGeom != null && syncImageGeometry(m_texGeom.getBounds())) {
				m_bUpdateFromHere = true;
				m_imgGeom.update(null);
				m_bUpdateFromHere = false;
			}
				
			// transfer update to cubeSet
			m_bUpdateFromHere = true;
			m_cubeSet.update(this);
			m_bUpdateFromHere = false;

			return true;
		}

		// ------------------------------------------------------------------------------
		// numerical update
		// ------------------------------------------------------------------------------
		else if (source == m_texturePanel) {
			// The texture geometry is touched only if it exists; the cube set is updated either
			// way.
			if (m_texGeom != null) {
			if (m_cVertexTex.getState() == false) {
				// Copy textures of the selected cube to the texture geometry.
				PdVector[][] tetraTexture	= m_cubeSet.getCubeTextures();
				int noe 					= m_cubeSet.getNumCubes();
				int selElem 				= m_cubeInd.getValue();
				int num 					= 0;
				// Only the selected cube's entries are written; the sizes of the cubes before it
				// give the start offset. With selElem 2 and 8-entry cubes, vertices 16..23 are
				// set.
				for (int i=0; i<noe; i++) {
					int elemSize 	= tetraTexture[i].length;
					if (i == selElem) {
						for (int k=0; k<elemSize; k++) {
							m_texGeom.setVertex(num, tetraTexture[i][k]);
							num++;
						}
					}
					else {
						num += elemSize;
					}
				}
			}
			else {
				m_texGeom.setVertices(m_cubeSet.getVertexTextures());
			}

			m_bUpdateFromHere = true;
			m_texGeom.update(null);
			m_bUpdateFromHere = false;

			// sync geometries
			if (m_texGeom != null && m_imgGeom != null && syncImageGeometry(m_texGeom.getBounds())) {
				m_bUpdateFromHere = true;
				m_imgGeom.update(null);
				m_bUpdateFromHere = false;
			}
				
			// copy selection information from texGeom to cubeSet side.
			syncGeometrySelect(m_cSyncSelect.getState());
			}

			// transfer update to cubeSet
			m_bUpdateFromHere = true;
			m_cubeSet.update(this);
			m_bUpdateFromHere = false;

			return true;
		}
		else if (source == m_cubeInd) {
			// A new slider value reloads the table with that cube's entries; the geometry is not
			// changed.
			int selCube		= m_cubeInd.getValue();
			int len			= m_cubeSet.getCube(selCube).getSize();
			m_texturePanel.setVector(m_cubeSet.getCubeTexture(selCube), m_vertexHeader, len, m_cubeSet.getDimOfTextures());
		}

		return super.update(source);
	}

	/**
	 * Copy geometry data from source geometry to texture geometry,
	 * depending on the texture type.
	 */
	protected void updateTextureGeometry(PgCubeSet srcGeom) {	
		// check if the selected texture type is available.
		if (	(srcGeom.hasVertexTextures() && m_cVertexTex.getState() == true)
			||	(srcGeom.hasCubeTextures()	 && m_cCubeTex.getState()	 == true)) 	{
			if (m_texGeom == null) {
				// create texGeom
				m_texGeom = new PgCubeSet(3);
				// With this panel as parent, dragging vertices in the domain window reaches update
				// with m_texGeom as source.
				m_texGeom.setParent(this);
			}

			m_texGeom.setName(PsConfig.getMessage(15002)+" "+srcGeom.getName());
			// The texture geometry's vertex dimension equals the texture dimension.
			m_texGeom.setDimOfVertices(srcGeom.getDimOfTextures());

			// transfer all available data
			// check if vertex texture data is available.
			if (srcGeom.hasVertexTextures() && m_cVertexTex.getState() == true) {
				// copy vertex texture data
				m_texGeom.showVertexTexture(true);
				m_texGeom.showCubeTexture(false);
				// Vertex mode reuses the cube set's vertex count and connectivity unchanged.
				m_texGeom.setNumVertices	(srcGeom.getNumVertices());
				m_texGeom.setVertices		(srcGeom.getVertexTextures());
				// copy geometry info
				m_texGeom.copyConnectivity	(srcGeom);
			}
			// check if cube texture vector data is available.
			else if (srcGeom.hasCubeTextures() && m_cCubeTex.getState() == true) {
				// copy cube texture data.
				m_texGeom.showVertexTexture(false);
				m_texGeom.showCubeTexture(true);

				// Get connectivity information.
				int nov				= srcGeom.getNumCubeIndices();	// number of all cube entries
				int noc				= srcGeom.getNumCubes();			// number of cubes.

				m_texGeom.setNumVertices	(nov);
				m_texGeom.setNumCubes		(noc);
				PiVector[] texTetra		= m_texGeom.getCubes();
				PiVector.copy(texTetra, 0, srcGeom.getCubes(), 0, noc);
				// Entries share no vertices, so all neighbour links are cleared to -1.
				PiVector.setConstant(m_texGeom.m_neighbour, -1);

				// Each cube texture entry becomes a separate vertex of the texture geometry.
				m_texGeom.assureCubeTextures();
				PdVector[][] srcTexElem	= srcGeom.getCubeTextures();
				int num 				= 0;
				for (int k=0; k<noc; k++) {
					int elemSize 	= texTetra[k].getSize();
					for (int kk=0; kk<elemSize; kk++) {
						m_texGeom.setVertex(num, srcTexElem[k][kk]);
						texTetra[k].m_data[kk] 	= num;
						num++;
					}
				}
			}

			// Label and selection state is reapplied after every rebuild.
			syncTextureLabels(m_cSyncLabels.getState());
			syncTextureSelect(m_cSyncSelect.getState());
		}
		else {
			m_texGeom = null;
		}
	}

	/**
	 * Rounds the first two coordinates of the texture bounds outward, e.g. (0.2,-0.3)-(0.9,1.4)
	 * becomes (0,-1)-(1,2); returns false without rebuilding if that matches the plane's bounds
	 * within 1E-10 squared distance.
	 */
	private boolean syncImageGeometry(PdVector[] texBnd) {
		PdVector[] newImgBnd = PdVector.realloc(null, 2, 3);
		for (int i=0; i<2; i++) {
			newImgBnd[0].setEntry(i, Math.floor(texBnd[0].getEntry(i)));
			newImgBnd[1].setEntry(i, Math.ceil (texBnd[1].getEntry(i)));
		}
		PdVector[] imgBnd	= m_imgGeom.getBounds();
		if (	(PdVector.sqrDist(newImgBnd[0], imgBnd[0]) < 1E-10)
			&&	(PdVector.sqrDist(newImgBnd[1], imgBnd[1]) < 1E-10)) {
			return false;
		}
		else {
			// Rebuilds a 20x20 plane over the rounded bounds; its texture coordinates are set
			// equal to its vertex positions, so the image sits where texture coordinates point.
			m_imgGeom.computePlane(20, 20, 
				newImgBnd[0].getEntry(0), newImgBnd[0].getEntry(1), 
				newImgBnd[1].getEntry(0), newImgBnd[1].getEntry(1)
			);
			m_imgGeom.assureVertexTextures();
			m_imgGeom.setVertexTextures(m_imgGeom.getVertices());
		}

		return true;
	}

	/**
	 * With sync on, the texture geometry mirrors the cube set's label flags, and it shows vertices
	 * only when vertex labels are shown; with sync off, all three are turned off.
	 */
	private void syncTextureLabels(boolean bSync) {
		// copy labels
		if (bSync) {
			m_texGeom.showVertexLabels(m_cubeSet.isShowingVertexLabels());
			m_texGeom.showVertices(m_cubeSet.isShowingVertexLabels());
			m_texGeom.showCubeLabels(m_cubeSet.isShowingCubeLabels());
		}
		else {
			m_texGeom.showVertexLabels(false);
			m_texGeom.showVertices(false);
			m_texGeom.showCubeLabels(false);
		}
	}

	/**
	 * Copies selection tag 1 from cube set vertices to texGeom vertices and to the texture
	 * vectors. In cube mode each entry looks up its vertex, so a vertex shared by several cubes
	 * marks all of its entries.
	 */
	private void syncTextureSelect(boolean bSync) {
		if (!bSync)
			return;

		// copy selection; tag 1 marks selected vectors.
		PdVector[] vertex	= m_cubeSet.getVertices();
		PdVector[] texVertex= m_texGeom.getVertices();
		if (m_cVertexTex.getState() == true) {
			PdVector[] vertexTexture	= m_cubeSet.getVertexTextures();
			int nov = m_texGeom.getNumVertices();
			for (int i=0; i<nov; i++) {
				if (vertex[i].hasTag(1)) {
					texVertex[i].setTag(1);
				}
				else {
					texVertex[i].clearTag(1);
				}

				if (vertex[i].hasTag(1)) {
					vertexTexture[i].setTag(1);
				}
				else {
					vertexTexture[i].clearTag(1);
				}
			}
		}
		else {
			PiVector[] tetra			= m_cubeSet.getCubes();
			PdVector[][] tetraTexture	= m_cubeSet.getCubeTextures();
			int noe 					= m_cubeSet.getNumCubes();
			int num 					= 0;
			for (int i=0; i<noe; i++) {
				int elemSize 	= tetra[i].getSize();
				for (int k=0; k<elemSize; k++) {
					int vertInd = tetra[i].getEntry(k);
					if (vertex[vertInd].hasTag(1))
						texVertex[num].setTag(1);
					else
						texVertex[num].clearTag(1);

					if (vertex[vertInd].hasTag(1))
						tetraTexture[i][k].setTag(1);
					else
						tetraTexture[i][k].clearTag(1);
					num++;
				}
			}
		}
	}

	/**
	 * Reverse direction, from texGeom back to the cube set. In cube mode all tags are cleared
	 * first, then a vertex becomes selected if any of its entries is selected: vertex 5 in cubes 0
	 * and 1 is selected when only its entry in cube 1 is.
	 */
	private void syncGeometrySelect(boolean bSync) {
		if (!bSync)
			return;

		int nov 					= m_cubeSet.getNumVertices();
		PdVector[] vertex			= m_cubeSet.getVertices();
		PdVector[] texVertex		= m_texGeom.getVertices();
		if (m_cVertexTex.getState() == true) {
			for (int i=0; i<nov; i++) {
				if (texVertex[i].hasTag(1))
					vertex[i].setTag(1);
				else
					vertex[i].clearTag(1);
			}
		}
		else {
			// clear old 
			for (int i=0; i<nov; i++) {
				vertex[i].clearTag(1);
			}
			// copy selection information from texture geometry
			PiVector[] cube				= m_cubeSet.getCubes();
			PdVector[][] cubeTexture	= m_cubeSet.getCubeTextures();
			int noe 					= m_cubeSet.getNumCubes();
			int num						= 0;
			for (int i=0; i<noe; i++) {
				int elemSize 	= cube[i].getSize();
				for (int k=0; k<elemSize; k++) {
					int vertInd = cube[i].getEntry(k);
					// set selected tag if at least one sub element is selected.
					if (texVertex[num].hasTag(1)) {
						vertex[vertInd].setTag(1);
					}
					if (texVertex[num].hasTag(1)) {
						cubeTexture[i][k].setTag(1);
					}
					else {
						cubeTexture[i][k].clearTag(1);
					}
					num++;
				}
			}
		}
	}

	/**
	 * Process action events.
	 * 
	 * @param evt    Action event generated by some button.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// close domain window
		if (source == m_bClose) {
			closeDomainMode();
		}

		// show domain window:
		else if (source == m_bShowDomain) {
			// Opening the window marks the button red and relabels it; a second press closes the
			// window through closeDomainMode.
			if (!m_bDomainMode) {
				m_bDomainMode = true;
				m_colorDomainMode = m_bShowDomain.getBackground();
				m_bShowDomain.setBackground(Color.red);
				m_bShowDomain.setLabel(PsConfig.getMessage(true, 24000, "Close ..."));

				// create persistent objects.
				updateTextureGeometry(m_cubeSet);
				// In the domain window the texture geometry is drawn as a bare edge mesh without
				// texture.
				m_texGeom.showVertexTexture(false);
				m_texGeom.setTexture(null);
				m_texGeom.showCubeTexture(false);
				m_texGeom.showCubes(false);
				m_texGeom.showEdges(true);

				m_imgGeom = new PgCubeSet(3);
				m_imgGeom.setName(PsConfig.getMessage(15003)+" "+m_cubeSet.getName());
				m_imgGeom.showEdges(false);
				m_imgGeom.showVertexTexture(true);
				// The plane gets its own clone of the texture; update later replaces it with the
				// cube set's texture.
				m_imgGeom.setTexture((PgTexture)m_cubeSet.getTexture().clone());

				if (syncImageGeometry(m_texGeom.getBounds())) {
					// update texture image
					m_bUpdateFromHere = true;
					m_imgGeom.update(null);
					m_bUpdateFromHere = false;
				}

				// A new viewer display hosts both geometries; the window listener makes closing
				// the frame end domain mode.
				PvViewerIf viewer = (PvViewerIf)PsConfig.getViewer();
				m_display = viewer.newDisplay(PsConfig.getMessage(15004), true, false);
				m_display.setLightingModel(0);
				m_display.setGridIncrements(0, new PdVector(1.0, 1.0));
				Frame frame = m_display.getFrame();

				frame.addWindowListener(this);
				frame.setMenuBar(null);
				Panel pButton = new Panel(new FlowLayout());
				// The Close button is created here, so m_bClose is null until the window first
				// opens.
				m_bClose = new Button(PsConfig.getMessage(24140));
				m_bClose.addActionListener(this);
				pButton.add(m_bClose);
				frame.add(pButton, "South");
				frame.validate();
	
				m_display.addGeometry(m_texGeom);
				m_display.addGeometry(m_imgGeom);
				m_display.setBackgroundColor(Color.red);
				m_display.setDrawingOrder(2, m_imgGeom);
				m_display.setEnabledZBuffer(true);
				m_display.selectCamera(0);
				frame.setVisible(true);
			}
			else {
				closeDomainMode();
			}
		}
	}
	/**
	 * Resets the button first; if no display exists it stops there, otherwise it removes the
	 * display from the viewer when still registered and drops both geometries, which update
	 * rebuilds later.
	 */
	private void closeDomainMode() {
		//close domain window:
		m_bDomainMode = false;
		m_bShowDomain.setBackground(m_colorDomainMode);
		m_bShowDomain.setLabel(PsConfig.getMessage(24038));

		if (m_display == null)
			return;

		PvViewerIf viewer = (PvViewerIf)PsConfig.getViewer();
		if (viewer.hasDisplay(m_display)) {
			viewer.removeDisplay(m_display);
		}
		m_display = null;
		m_texGeom = null;
		m_imgGeom = null;
	}


	/**
	 * Process item events. This method is called whenever a
	 * certain item changed its status, for example when a checkbox
	 * is selected.
	 * 
	 * @param evt    Item event generated by a checkbox.
	 */
	public void itemStateChanged(ItemEvent evt) {
		Object source = evt.getSource();
		PsDebug.notify("entered");

		// toggle texture visibility
		if (source == m_cShowTexture) {
			PsDebug.notify("switch show texture");
			boolean bState = m_cShowTexture.getState();

			if (bState)
				assureTexture();

			if (m_cubeSet.hasVertexTextures())
				m_cubeSet.showVertexTexture(bState);
			else if (m_cubeSet.hasCubeTextures())
				m_cubeSet.showCubeTexture(bState);
			m_cubeSet.update(m_cubeSet);
			return;
		}

		// toggle texture mode: vertex or cube textures.
		else if (source == m_cVertexTex) {
			m_cubeSet.showVertexTexture(m_cVertexTex.getState());
		}
		else if (source == m_cCubeTex) {
			m_cubeSet.showCubeTexture(m_cCubeTex.getState());
		}

		// toggle label infos 
		else if (source == m_cSyncLabels) {
			// Reapplies label sync and redraws the texture geometry under the guard.
			syncTextureLabels(m_cSyncLabels.getState());
			// transferring update to displayed texture geometry
			if (m_texGeom != null) {
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}
		}
		
		// copy selection information
		else if (source == m_cSyncSelect) {
			// Copies the selection, refreshes the table and redraws the texture geometry.
			syncTextureSelect(m_cSyncSelect.getState());
			m_texturePanel.update(this);
			if (m_texGeom != null) {
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}
		}

		// toggle 2D mesh visibility 
		else if (source == m_cShowMesh) {
			// The mesh toggle hides or shows the texture geometry only while it exists.
			if (m_texGeom != null) {
				m_texGeom.setVisible(m_cShowMesh.getState());
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}
		}
		else {
			// Other sources are ignored; each handled branch falls through to one update of the
			// cube set.
			return;
		}
		
		// update geometry
		m_cubeSet.update(this);
	}

	/**
	 * Creates a texture if missing, names the default image after the install base (or code base
	 * when that is empty) plus the logo name, and tries to load it. A failed load only warns; only
	 * a newly created texture is attached, and the result is always true.
	 */
	private boolean assureTexture() {
		// -----------------------------
		// texture assuring
		// -----------------------------
		PgTexture tex = m_cubeSet.getTexture();
		boolean bNewTex = (tex == null);
		if (tex == null)
			tex = new PgTexture();

		// assure texture
		if (tex.getImageName() == null) {
			String baseDir = PsConfig.getInstBase();
			if (PuString.isEmpty(baseDir))
				baseDir = PsConfig.getCodeBase();

			tex.setImageName(baseDir+PsConfig.getJavaViewLogo());
		}
		if (tex.getImage() == null) {
			Image img = tex.loadImage(null);
			if (img == null) {
				 PsDebug.warning("loading default texture failed, use texture panel.");
			}
		}

		if (bNewTex)
			m_cubeSet.setTexture(tex);

		return true;
	}

	/**
	 * Only windowClosing acts; the other WindowListener callbacks are empty.
	 */
	public void windowOpened(WindowEvent evt) {
	}
	
	public void windowClosed(WindowEvent evt) {
	}
	
	public void windowClosing(WindowEvent evt) {
		// Only events from a Frame, such as the domain window, end domain mode.
		if (!(evt.getSource() instanceof Frame))
			return;
	
		closeDomainMode();
	}
	
	public void windowDeiconified(WindowEvent evt) {
	}
	
	public void windowIconified(WindowEvent evt) {
	}
	
	public void windowDeactivated(WindowEvent evt) {
	}
	
	public void windowActivated(WindowEvent evt) {
	}
}
