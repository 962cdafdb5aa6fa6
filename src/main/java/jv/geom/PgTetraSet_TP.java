package jv.geom;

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
* Class to view and manipulate texture information of a tetrahedron set.
* Mainly displays vertex or  tetraheron textures or both are displayed 
* in a float parameter array.
*/

public class PgTetraSet_TP extends PsPanel 
								implements ActionListener, ItemListener, WindowListener {
// MEMBERS:

	/** Tetrahedron set under inspection. */
	protected PgTetraSet m_tetraSet;

	/** Indicate current type mode for tetrahedron textures. */
	protected CheckboxGroup 	m_gTypeMode;

		/** Indicator whether to show vertex texture coordinates or not. */
	protected Checkbox	m_cVertexTex;

		/** Indicator whether to show tetrahedron texture coordinates or not. */
	protected Checkbox	m_cTetraTex;

	/** Panel to display the tetrahedron texture cooridnatewise. */
	protected Panel m_pNumTextures;

		/** Array panel to display the vertex texture coordinates. */
	protected PdArray_IP m_texturePanel;

	/**
	 * Number of rows and columns the texture array panel shows at once.
	 */
	protected int		 m_maxVisibleVectors	= 5;
	protected int		 m_maxVisibleDim		= 5;

	/** Header for the visible columns in the vector array.
	*	Default entries are i for i-th coordinate.
	*/
	protected static	String[]	m_vertexHeader	= {"0", "1", "2", "3", "4", "5"};

	/** Header of the tetraheder textures. */
	protected static	String[]	m_tetraHeader	= {"0", "1", "2"};

	/** Panel with additional information about tetrahedron texture. */
	protected PsPanel			m_pTexture;

	/** Label to display when no texture available. */
	protected PsMultiLineLabel	m_lNotice;
	
// TEXTURE DOMAIN
	
	/** Close button for the texture domain display. */
	protected Button		m_bClose;

	/** Check box to enable or disable the texture. */
	protected Checkbox		m_cShowTexture;

		/** Show button for the texture domain display. */
	protected Button		m_bShowDomain;

	/** Check box to toggle mesh visibility. */
	protected Checkbox		m_cShowMesh;	

	/** Check box to toggle sync selection. */
	protected Checkbox		m_cSyncSelect;

	/** Check box to toggle sync labels. */
	protected Checkbox		m_cSyncLabels;

	/** Display for for the texture domain view. */
	protected	PvDisplayIf	m_display;

	/** Geometry to display vertex/tetrahedron textures. */
	protected	PgTetraSet	m_texGeom;
	
	/** Geometry for the images of textures. */
	protected	PgTetraSet	m_imgGeom;

	/** Flag to remember state during update from here. */
	private boolean			m_bUpdateFromHere = false;
	
	/** Flag to remember state during domain mode. */
	private boolean			m_bDomainMode;
	
	/** Background color for which to reset after domain mode. */
	private Color			m_colorDomainMode;

// TETRAHEDRON LABEL INDEX
	protected PuInteger 	m_tetraInd;
	private PsPanel			m_pTetraSlider;
	
	
// CONSTRUCTORS:

	/** Constructs a empty tetrahedron info panel. */
	public PgTetraSet_TP() {
		// init() runs only for this exact class; subclasses call it themselves so it is not run
		// twice.
		super();
	// Subclasses call init() themselves.
		if (getClass() == PgTetraSet_TP.class)
			init();
	}

	/** Initialize the panel. */
	public void init() {
		super.init();

		setInsetSize(4);
		setBorderType(1);
		m_bDomainMode = false;

	// Title with enabling switch and label.
		Panel pTitle = new Panel(new PsSlotLayout(2));
		Label lTitle = getTitle("", PsConfig.getFont(3));
		pTitle.add("1", lTitle);
		m_cShowTexture = new Checkbox(
										PsConfig.getMessage(true, 24000, "Enable Texture"));
		m_cShowTexture.addItemListener(this);
		pTitle.add("1", m_cShowTexture);
		add(pTitle);

	// Type: vertex, tetra texture
		PsPanel pType = new PsPanel(new GridLayout(1, 2));
		
			// make subtitle
		add(pType);
		pType.addSubTitle(PsConfig.getMessage(24035));
		
		PsPanel pTypeMode 	= new PsPanel(new GridLayout(1, 2));
		m_gTypeMode			= new CheckboxGroup();
		m_cVertexTex		= new Checkbox(PsConfig.getMessage(24036), m_gTypeMode, true);
		m_cVertexTex.addItemListener(this);
		pTypeMode.add(m_cVertexTex);
		m_cTetraTex	= new Checkbox(
								PsConfig.getMessage(true, 24000, "Tetrahedron"), m_gTypeMode, false);
		m_cTetraTex.addItemListener(this);
		pTypeMode.add(m_cTetraTex);
		m_gTypeMode.setSelectedCheckbox(m_cVertexTex);
		m_cTetraTex.setEnabled(false);
		
		pType.add(pTypeMode);


	// Vertices panel for the texture coordinates.
		m_texturePanel		= new PdArray_IP(m_maxVisibleVectors, m_maxVisibleDim);
		// The table starts empty with two columns until update() fills it.
		m_texturePanel.setNumOfEntries(0, 2);
		m_texturePanel.setHeader(m_vertexHeader);

		m_texturePanel.setParent(this);
		add(m_texturePanel);
		
		m_pTetraSlider	= new PsPanel();
		m_tetraInd		= new PuInteger(PsConfig.getMessage(true, 24000, "Tetrahedron Index"), this);
		
		add(m_pTetraSlider);
		
		
	// Parameters for manipulation.
		Panel pShow = new Panel(new PsSlotLayout(5));
		PsPanel pHeader = new PsPanel(new BorderLayout());
		Label  lTitle1  = pHeader.getTitle(PsConfig.getMessage(24037), 
																	PsConfig.getFont(3));
		pHeader.add(lTitle1, BorderLayout.NORTH);
		pShow.add("1", pHeader);
		
		PsPanel pCbShow = new PsPanel(new GridLayout(2, 2));
		
			// Show mesh
		m_cSyncLabels = new Checkbox(
								PsConfig.getMessage(true, 24000, "Sync Labels"));
		m_cSyncLabels.setState(false);
		m_cSyncLabels.addItemListener(this);
		pCbShow.add(m_cSyncLabels);
		m_cShowMesh = new Checkbox(PsConfig.getMessage(24040));
		m_cShowMesh.setEnabled(false);
		m_cShowMesh.setState(true);
		m_cShowMesh.addItemListener(this);
		pCbShow.add(m_cShowMesh);
				
			// Show domain
		m_cSyncSelect = new Checkbox(
								PsConfig.getMessage(true, 24000, "Sync Selection"));
		m_cSyncSelect.setState(true);
		m_cSyncSelect.addItemListener(this);
		pCbShow.add(m_cSyncSelect);
		m_bShowDomain = new Button(PsConfig.getMessage(24038));
		m_bShowDomain.setEnabled(false);
		m_bShowDomain.addActionListener(this);
		pCbShow.add(m_bShowDomain);
		
		pShow.add("4", pCbShow);
		add(pShow);
		
		
	// Information part.
		m_pTexture = new PsPanel();
		m_pTexture.setInsetSize(4);
		m_lNotice = new PsMultiLineLabel(new StringBuffer("\n")
																	.append(PsConfig.getMessage(24041)).toString());
		m_pTexture.add(m_lNotice);
	}


	/** Specify parent to which the GUI notifies its changes. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgTetraSet, otherwise this cast throws.
		m_tetraSet = (PgTetraSet) parent;
	}


	/**
	* This method is invoked to notify the GUI on a change in information panel.
	* @param event source causing update.
	*/
	public boolean update(Object event) {
		PsDebug.notify("called");
		// Without a tetra set there is nothing to show, so the update is reported as handled.
		if (m_tetraSet == null) {
			PsDebug.warning("missing tetraSet");
			return true;
		}
		
		// Returns early while this panel is itself calling update on m_texGeom, m_imgGeom or
		// m_tetraSet, so those calls cannot re-enter here and loop.
		if (m_bUpdateFromHere) {
			return true;
		}

		if (event == m_tetraSet) {
		// Update state from geometry
			setTitle(new StringBuffer(String.valueOf(PsConfig.getMessage(24042))).append(": ")
			.append(m_tetraSet.getName()).toString());
			
		// General parameter
			PsPanel.setState(m_cShowTexture,	m_tetraSet.isShowingVertexTexture() || m_tetraSet.m_bShowTetraTexture);

		// Texture properties:
		// Message indicating no texture.
			boolean bHasVertTexCoords	= m_tetraSet.hasVertexTextures();
			boolean	bHasTetraTexCoords	= m_tetraSet.hasTetraTextures();
									
		// Switch between vertex- and tetra-texture mode.
			Checkbox selectedCb = m_cVertexTex;
			Checkbox deselectedCb = m_cTetraTex;
			if (m_tetraSet.m_tetraTexture != null) {
				selectedCb = m_cTetraTex;
				deselectedCb = m_cVertexTex;
			}
			// Enabled states are switched only when the mode actually changes. The mode follows
			// whether the tetra set holds tetra textures.
			if (m_gTypeMode.getSelectedCheckbox() != selectedCb) {
				m_gTypeMode.setSelectedCheckbox(selectedCb);
				selectedCb.setEnabled(true);
				deselectedCb.setEnabled(false);
			}
			

		if (!bHasVertTexCoords && !bHasTetraTexCoords) {
			if (m_pTetraSlider.getComponentCount() != 0) {
				m_pTetraSlider.removeAll();
				m_pTetraSlider.validate();
			}
		} else {
			PsPanel.setState(m_cVertexTex, bHasVertTexCoords);
			PsPanel.setState(m_cTetraTex, bHasTetraTexCoords);

// Geometry:
			
		// Update texture geometry in case it is lagging behind.
			updateTextureGeometry(m_tetraSet);
			if (m_texGeom != null) {
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}

	// Texture label vector, header and entries.
			int dimOfTex = m_tetraSet.getDimOfTextures();
			if (m_cVertexTex.getState()) {
			// No slider.
				if (m_pTetraSlider.getComponentCount() != 0) {
					m_pTetraSlider.removeAll();
					m_pTetraSlider.validate();
					validate();
				}

				m_texturePanel.setVector(m_tetraSet.getVertexTextures(), 
								m_vertexHeader, m_tetraSet.getNumVertices(), dimOfTex);
			} else if (m_cTetraTex.getState()) {
			// Add slider.
				if (m_pTetraSlider.getComponentCount() == 0) {
					m_pTetraSlider.add(m_tetraInd.getInfoPanel());
					m_pTetraSlider.add(m_tetraInd.getInfoPanel());
					m_pTetraSlider.validate();
					validate();
				}
				
				m_tetraInd.setBounds(0, m_tetraSet.getNumTetras()-1, 1, 5);
				m_tetraInd.updatePanels(m_tetraInd);
				
				// The value lies within the slider bounds 0..numTetras-1 set above.
				int selTetra = m_tetraInd.getValue();
				int len = m_tetraSet.getTetra(selTetra).getSize();
				m_texturePanel.setVector(m_tetraSet.getTetraTexture(selTetra), 
								m_vertexHeader, len, dimOfTex);
			}
		}		
												
			// Check codes and enable panel correspondingly.
		PsPanel.setEnabled(m_cShowTexture, bHasVertTexCoords || bHasTetraTexCoords);	
		PsPanel.setEnabled(m_texturePanel, bHasVertTexCoords || bHasTetraTexCoords);	
		PsPanel.setEnabled(m_pTetraSlider, bHasVertTexCoords || bHasTetraTexCoords);	

				
	// Check for texture information.
			PgTexture tex = m_tetraSet.getTexture();
			if (tex != null) {
				PsPanel pTex = tex.getInfoPanel();
				// The info panel is replaced only when the texture's panel differs from the one
				// shown, so it is not added again on each update.
				if (m_pTexture.getComponentCount() > 0
															&& m_pTexture.getComponent(0) != pTex) {
					m_pTexture.removeAll();
				}
				if (m_pTexture.getComponentCount() == 0) {
					m_pTexture.add(pTex);
					validate();
				}
				
			// Update texture geometry.
				if (m_imgGeom != null)
					m_imgGeom.setTexture(tex);
				pTex.update(tex);
				
			} else {
				if (m_bDomainMode)
					closeDomainMode();
				if (m_pTexture.getComponentCount() > 0
															&& m_pTexture.getComponent(0) != m_lNotice) {
					m_pTexture.removeAll();
					m_pTexture.add(m_lNotice);
					validate();
				}
			}

		// Adjust size of image geometry.
			if (m_texGeom != null && m_imgGeom != null) {
				syncImageGeometry(m_texGeom.getBounds());
				
				m_bUpdateFromHere = true;
				m_imgGeom.update(null);
				m_bUpdateFromHere = false;
			}

		// Disable display button when no image available.
			boolean bFlag =		tex != null && tex.getImage() != null
															&& ((bHasVertTexCoords && m_cVertexTex.getState())
																|| (bHasTetraTexCoords && m_cTetraTex.getState()));
			PsPanel.setEnabled(m_bShowDomain, bFlag);
			PsPanel.setEnabled(m_cShowMesh, bFlag);
			PsPanel.setEnabled(m_cSyncLabels, bFlag);
			PsPanel.setEnabled(m_cSyncSelect, bFlag);
		return super.update(event);
		
		} else if (event == m_texGeom) {
	
		// Set vertex texture of geometry to main geometry.
			PdVector texVertex[]	= m_texGeom.getVertices();
			if(m_cVertexTex.getState())
				m_tetraSet.setVertexTextures(texVertex);
			else {
				PdVector[][] tetraTexture = m_tetraSet.getTetraTextures();
				// num walks the flattened corner vertices of m_texGeom in the order
				// updateTextureGeometry built them, copying each back into its tetra texture
				// entry.
				int elem, elemSize, num=0, k, noe = m_tetraSet.getNumTetras();
				for(elem=0; elem<noe; elem++){
					elemSize = tetraTexture[elem].length;
					for(k=0; k<elemSize; k++, num++)
						tetraTexture[elem][k].copy(texVertex[num]);
				}
			}
			
		// Synchronize if necessary.
			syncGeometrySelect(m_cSyncSelect.getState());
			m_texturePanel.update(this);
			
		// Update image geometry since has changed.
			if (m_texGeom != null && m_imgGeom != null) {
				if (syncImageGeometry(m_texGeom.getBounds())) {
					m_bUpdateFromHere = true;
					m_imgGeom.update(null);
					m_bUpdateFromHere = false;
				}
			}
				
		// Now go for user notification.
			m_bUpdateFromHere = true;
			// The tetra set is notified with this panel as the event. The flag keeps that
			// notification from re-entering here.
			m_tetraSet.update(this);
			m_bUpdateFromHere = false;
					
		return true;
		} else if (event == m_texturePanel) {

		// Set texture coordinates of main geometry to texture geometry.
			if (m_texGeom != null) {
			if(!m_cVertexTex.getState()){
				PdVector[][] tetraTexture = m_tetraSet.getTetraTextures();
				// Only the selected tetra's corners are copied. The other tetras only advance num
				// by their size, so the selected corners land at the right offset.
				int elem, elemSize, k, num=0, noe = m_tetraSet.getNumTetras(), selElem = m_tetraInd.getValue();
				for(elem=0; elem<noe; elem++){
					elemSize = tetraTexture[elem].length;
					if(elem == selElem){
						for(k=0; k<elemSize; k++, num++)
							m_texGeom.setVertex(num, tetraTexture[elem][k]);
					}else
						num += elemSize;
				}
			}else
				m_texGeom.setVertices(m_tetraSet.getVertexTextures());
				
			m_bUpdateFromHere = true;
			m_texGeom.update(null);
			m_bUpdateFromHere = false;

		// Update image geometry since has changed.
			if (m_texGeom != null && m_imgGeom != null) {
				if (syncImageGeometry(m_texGeom.getBounds())) {
					m_bUpdateFromHere = true;
					m_imgGeom.update(null);
					m_bUpdateFromHere = false;
				}
			}
			syncGeometrySelect(m_cSyncSelect.getState());
			}
				
		// Now go for user notification.
			m_bUpdateFromHere = true;
			m_tetraSet.update(this);
			m_bUpdateFromHere = false;
					
		return true;
		
	} else if (event == m_tetraInd) {

		// A new tetra index only reloads the table with that tetra's texture coordinates.
		int selTetra = m_tetraInd.getValue();
		int len = m_tetraSet.getTetra(selTetra).getSize();
		m_texturePanel.setVector(m_tetraSet.getTetraTexture(selTetra), 
													m_vertexHeader, len, m_tetraSet.getDimOfTextures());
		}
		// All remaining events, including a change of the tetra index, are passed on to the
		// superclass.
		return super.update(event);	
	}


// GEOMETRY:
	/**
	* Update texture geometry according to given source geometry.
	**/
	protected void updateTextureGeometry(PgTetraSet srcGeom) {
	// Check whether something to do.	
		if (					(srcGeom.hasVertexTextures() && m_cVertexTex.getState())
					||	(srcGeom.hasTetraTextures() && m_cTetraTex.getState())) {
			// The texture geometry is created once and then refilled on each call.
			if (m_texGeom == null) {
				m_texGeom = new PgTetraSet(3);
				m_texGeom.setParent(this);
			}
			m_texGeom.setName(new StringBuffer(String.valueOf(PsConfig.getMessage(15002))).append(" ").
													append(srcGeom.getName()).toString());
			// Texture geometry vertices have the dimension of the textures, not of the source
			// vertices.
			m_texGeom.setDimOfVertices(srcGeom.getDimOfTextures());

			if(srcGeom.hasVertexTextures() && m_cVertexTex.getState()){
			// Copy vertex textures as is and also connectivity.
				m_texGeom.showVertexTexture(true);
				m_texGeom.showTetraTexture(false);

				m_texGeom.setNumVertices(srcGeom.getNumVertices());
				m_texGeom.setVertices(srcGeom.getVertexTextures());
				m_texGeom.copyConnectivity(srcGeom);
			}else if(srcGeom.hasTetraTextures() && m_cTetraTex.getState()){
				// Do the same on tetra textures.
				int nov = srcGeom.getNumTetraIndices();
				int not = srcGeom.getNumTetras();
				m_texGeom.showVertexTexture(false);
				m_texGeom.showTetraTexture(true);
				m_texGeom.setNumVertices(nov);
				m_texGeom.setNumTetras(not);
				PiVector texTetra[] = m_texGeom.getTetras();
				PiVector.copy(texTetra, 0, srcGeom.getTetras(), 0, not);
				// The corner copies give the tetras no shared vertices, so every neighbour entry
				// is reset to -1.
				PiVector.setConstant(m_texGeom.m_neighbour , -1);
				m_texGeom.assureTetraTextures();
				PdVector[][] srcTexElem	= srcGeom.getTetraTextures();
				// Tetra textures are flattened into per-corner vertices, numbered in tetra order:
				// with two tetras of size 4, corners 0..3 belong to tetra 0 and 4..7 to tetra 1.
				// The write-back loops in update() must walk the corners in this same order.
				int kk, k, elemSize, num = 0;
				for(k=0; k<not; k++){
					elemSize = texTetra[k].getSize();
					for(kk=0; kk< elemSize; kk++){
						m_texGeom.setVertex(num, srcTexElem[k][kk]);
						// Each tetra is re-pointed at its own corner copies, so no two tetras
						// share a texture vertex even where they share a geometry vertex.
						texTetra[k].m_data[kk] = num++;
					}
				}
			}

		
		// Check whether to display labels and then for selection.
				syncTextureLabels(m_cSyncLabels.getState());
				syncTextureSelect( m_cSyncSelect.getState());
		} else
			m_texGeom = null;
	}

	/**
	* Adjust image geometry to texture geometry.
	**/
	private boolean syncImageGeometry(PdVector[] texBnd) {
	// Set size in order such that it contains all Texture coordinates completely.
		PdVector[] newImgBnd = PdVector.realloc(null, 2, 3);

		int i;
		for (i=0; i<2; i++) {
			// Rounds the first two coordinates of the texture bounds outward to whole numbers. For
			// example, (0.2,-0.3)..(1.4,0.9) becomes (0,-1)..(2,1), so the image covers all
			// texture coordinates.
			newImgBnd[0].setEntry(i, Math.floor(texBnd[0].getEntry(i)));
			newImgBnd[1].setEntry(i, Math.ceil(texBnd[1].getEntry(i)));
		}

		PdVector[] imgBnd = m_imgGeom.getBounds();
		// If neither corner moved by more than a squared distance of 1e-10, the plane is kept and
		// false tells callers to skip updating m_imgGeom.
		if (		PdVector.sqrDist(newImgBnd[0], imgBnd[0]) < 1.e-10 
							&& PdVector.sqrDist(newImgBnd[1], imgBnd[1]) < 1.e-10)
			return false;
		
		m_imgGeom.computePlane(20, 20,
							newImgBnd[0].getEntry(0), newImgBnd[0].getEntry(1),
							newImgBnd[1].getEntry(0), newImgBnd[1].getEntry(1));
		m_imgGeom.assureVertexTextures();
		// The texture coordinates equal the plane's own vertex positions, so the image sits at the
		// coordinates the texture values refer to.
		m_imgGeom.setVertexTextures(m_imgGeom.getVertices());
		return true;
	}

	/**
	* Synchronize vertex labels.
	**/
	private void syncTextureLabels(boolean bSync) {
		if(bSync){
			m_texGeom.showVertexLabels( m_tetraSet.isShowingVertexLabels());
			m_texGeom.showVertices( m_tetraSet.isShowingVertexLabels());
			m_texGeom.showTetraLabels( m_tetraSet.isShowingTetraLabels());
		}else{
			m_texGeom.showVertexLabels(false);
			m_texGeom.showVertices(false);
			m_texGeom.showTetraLabels(false);
		}
	}
	
	/**
	* Synchronize Selection.
	**/
	private void syncTextureSelect(boolean bSync) {
		if (!bSync)
			return;

		int i, k, nov, noe, num;
		int elemSize, vertInd;
		PdVector vertex[], texVertex[];
		PiVector tetra[];
		PdVector vertexTexture[];
		PdVector tetraTexture[][];
		
		vertex = m_tetraSet.getVertices();
		texVertex  = m_texGeom.getVertices();
		
		// Tag 1 marks selected vectors.
		if(m_cVertexTex.getState()) {
			// Tag 1 is copied both to the texture geometry vertices and to the tetra set's own
			// texture coordinates.
			vertexTexture= m_tetraSet.getVertexTextures();
			nov = m_texGeom.getNumVertices();
			for (i=0; i<nov; i++) {
				if (vertex[i].hasTag(1))
					texVertex[i].setTag(1);
				else
					texVertex[i].clearTag(1);

				if (vertex[i].hasTag(1))
					vertexTexture[i].setTag(1);
				else
					vertexTexture[i].clearTag(1);
			}
		}else {
			tetra				= m_tetraSet.getTetras();
			tetraTexture = m_tetraSet.getTetraTextures();
			noe = m_tetraSet.getNumTetras();
			num = 0;
			for (i=0; i<noe; i++) {
				elemSize = tetra[i].getSize();
				for (k=0; k<elemSize; k++, num++) {
					vertInd = tetra[i].getEntry(k);
					// Each corner copy takes the tag of the geometry vertex it references, so a
					// shared vertex marks every corner that uses it.
					if (vertex[vertInd].hasTag(1))
						texVertex[num].setTag(1);
					else
						texVertex[num].clearTag(1);
	
					if (vertex[vertInd].hasTag(1))
						tetraTexture[i][k].setTag(1);
					else
						tetraTexture[i][k].clearTag(1);
				}				
			}			
		}
	}

	/**
	* Synchronize geometry selection from texture geometry.
	**/
	private void syncGeometrySelect(boolean bSync) {
		if (!bSync)
			return;
			
		int i, k, nov, noe, num, elemSize, vertInd;
		PdVector vertex[], texVertex[];
		PiVector tetra[];
		PdVector tetraTexture[][];
		
		
		nov = m_tetraSet.getNumVertices();
		vertex 			= m_tetraSet.getVertices();
		texVertex = m_texGeom.getVertices();
		
		// Tag 1 marks selected vectors.
		if(m_cVertexTex.getState()) {
			for (i=0; i<nov; i++)
				if (texVertex[i].hasTag(1))
					vertex[i].setTag(1);
				else
					vertex[i].clearTag(1);
		}else {
			// A geometry vertex ends up selected if any of its corner copies is tagged, because
			// all tags are cleared first and then set per corner.
			for (i=0; i<nov; i++)
				vertex[i].clearTag(1);
			tetra 					= m_tetraSet.getTetras();
			tetraTexture 		= m_tetraSet.getTetraTextures();
			noe 						= m_tetraSet.getNumTetras();
			num 						= 0;
			for (i=0; i<noe; i++){
				elemSize = tetra[i].getSize();
				for (k=0; k<elemSize; k++, num++){
					vertInd = tetra[i].getEntry(k);
					if (texVertex[num].hasTag(1))
						vertex[vertInd].setTag(1);
					if (texVertex[num].hasTag(1))
						tetraTexture[i][k].setTag(1);
					else
						tetraTexture[i][k].clearTag(1);
				}
			}
		}
	}

// LISTENERS:
	/**
	* This method deals with action events for the panel. In particular
	* this is the case when the closing button is pressed.
	* @param e Action event to handle.
	*/
	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();		
		if (source == m_bClose) {
			closeDomainMode();
		} else if (source == m_bShowDomain) {
			if (!m_bDomainMode) {
				m_bDomainMode = true;
				// The button colour is saved here so closeDomainMode can restore it.
				m_colorDomainMode = m_bShowDomain.getBackground();
				m_bShowDomain.setBackground(Color.red);
				m_bShowDomain.setLabel(
							PsConfig.getMessage(true, 24000, "Close ..."));
				
			// Create geometry and texture.
				updateTextureGeometry(m_tetraSet);
				// Requires textures of the selected kind; otherwise updateTextureGeometry leaves
				// m_texGeom null. In the domain view the texture geometry is drawn as edges only,
				// without texture.
				m_texGeom.showVertexTexture(false);
				m_texGeom.setTexture(null);
				m_texGeom.showTetraTexture(false);
				m_texGeom.showTetras(false);
				m_texGeom.showEdges(true);
				m_imgGeom = new PgTetraSet(2);
				m_imgGeom.setName(
						new StringBuffer(String.valueOf(PsConfig.getMessage(15003))).append(" ").
						append(m_tetraSet.getName()).toString());
				m_imgGeom.showEdges(false);
				m_imgGeom.showVertexTexture(true);
				if (m_tetraSet.getTexture() != null)
					m_imgGeom.setTexture((PgTexture) m_tetraSet.getTexture().clone());
				if (syncImageGeometry(m_texGeom.getBounds())) {
					m_bUpdateFromHere = true;
					m_imgGeom.update(null);
					m_bUpdateFromHere = false;
				}

				PvViewerIf viewer = (PvViewerIf) PsConfig.getViewer();
				m_display = viewer.newDisplay(
													PsConfig.getMessage(15004), true, false);
				m_display.setLightingModel(0);
				m_display.setGridIncrements(0, new PdVector(1.0, 1.0));
				Frame frame = m_display.getFrame();
				frame.addWindowListener(this);
				frame.setMenuBar(null);

				Panel pButton          = new Panel(new FlowLayout());
				m_bClose = new Button(PsConfig.getMessage(24140));
				m_bClose.addActionListener(this);
				pButton.add(m_bClose);
				frame.add(pButton, BorderLayout.SOUTH);
				frame.validate();
				
			// Add the two TetraSets for texture and image display.
				m_display.addGeometry(m_texGeom);
				m_display.addGeometry(m_imgGeom);
				m_display.setBackgroundColor(Color.red);
				m_display.setDrawingOrder(2, m_imgGeom);
				m_display.setEnabledZBuffer(true);
				m_display.selectCamera(0);
				frame.setVisible(true);
			} else {
				closeDomainMode();
			}
		}
	}

	/**
	 * Close domain mode.
	 */
	private void closeDomainMode() {
		// Button state is reset even when no display exists, because this method is also called
		// from update() when the texture disappears.
		m_bDomainMode = false;
		m_bShowDomain.setBackground(m_colorDomainMode);
		m_bShowDomain.setLabel(PsConfig.getMessage(24038));
		if (m_display == null)
			return;
			
	// Remove display form the viewer.
		PvViewerIf viewer = (PvViewerIf)PsConfig.getViewer();
		if (viewer.hasDisplay(m_display))
			viewer.removeDisplay(m_display);
		// Dropping both geometries makes the next opening of the domain view build them anew.
		m_display 	= null;

		m_texGeom		= null;
		m_imgGeom		= null;
	}

	/**
	* When a check box is selected or deselected this listener
	* will receive an item state change event. In particular this
	* will be the case after the box has been clicked or a choice
	* item has been activated.
	* @param e item state change event.
	*/
	public void itemStateChanged(ItemEvent e){
		Object	source	= e.getSource();
		PsDebug.notify("entered");
		if(source == m_cShowTexture){
			PsDebug.notify("switch show texture");
		// Check whether some textures available for toggle.
			boolean bState = m_cShowTexture.getState();
			// A texture is made available before enabling, so there is something to show. Vertex
			// textures take precedence over tetra textures.
			if (bState)
				assureTexture();
			if (m_tetraSet.hasVertexTextures())
				m_tetraSet.showVertexTexture(bState);		
			else if (m_tetraSet.hasTetraTextures())
				m_tetraSet.showTetraTexture(bState);
			// The tetra set itself is given as the event, so this panel refreshes its state from
			// the geometry. The method returns before the general notification at its end.
			m_tetraSet.update(m_tetraSet);
			return;
		} else if (source == m_cVertexTex)
			m_tetraSet.showVertexTexture(m_cVertexTex.getState());	
		else if (source == m_cTetraTex)
			m_tetraSet.showTetraTexture(m_cTetraTex.getState());	
		else if (source == m_cSyncLabels) {
			syncTextureLabels(m_cSyncLabels.getState());
			if (m_texGeom != null) {
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}
		} else if (source == m_cSyncSelect) {
			syncTextureSelect(m_cSyncSelect.getState());
			m_texturePanel.update(this);
			if (m_texGeom != null) {
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}	
		} else if (source == m_cShowMesh) {
			if (m_texGeom != null) {
				m_texGeom.setVisible(m_cShowMesh.getState());
				m_bUpdateFromHere = true;
				m_texGeom.update(null);
				m_bUpdateFromHere = false;
			}
		} else
			return;
		m_tetraSet.update(this);
	}

	/**
	 * Assure that texture is available and instantiated.
	 */
	private boolean assureTexture() {
	// Add texture if necessary.
		PgTexture tex = m_tetraSet.getTexture();
		// Only a newly created texture is attached to the tetra set. An existing one is modified
		// in place.
		boolean bNewTex = tex == null;
		if (tex == null)
			tex = new PgTexture();
		
		if (tex.getImageName() == null) {
			String baseDir = PsConfig.getInstBase();
			// Falls back to the code base when the install base is empty.
			if (PuString.isEmpty(baseDir))
				baseDir	= PsConfig.getCodeBase();
			tex.setImageName(baseDir + PsConfig.getJavaViewLogo());
		}
		if (tex.getImage() == null) {
			Image img = tex.loadImage(null);
			// A failed load only warns. The method still returns true.
			if (img == null)
				PsDebug.warning("loading default texture failed, use texture panel.");
		}
		
		if (bNewTex)
			m_tetraSet.setTexture(tex);
		
		return true;
	}
	
// EXTERNAL WINDOW LISTENER
	public void windowOpened(WindowEvent event)			{;}	
	public void windowClosed(WindowEvent event)			{;}	
	public void windowDeiconified(WindowEvent event){;}
	public void windowIconified(WindowEvent event)	{;}	
	public void windowDeactivated(WindowEvent event){;}	
	public void windowActivated(WindowEvent event)	{;}	
	public void windowClosing(WindowEvent event)	{
		// Only closing of a frame ends domain mode.
		if (!(event.getSource() instanceof Frame))
			return;
		closeDomainMode();
	}
}
