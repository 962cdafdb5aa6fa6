/*
 * Adds element-set tools to the viewer's "Develop" menu and runs the one whose label is chosen.
 * init stores the geometry in m_elementSet and registers the labels. applyMethod first offers each
 * label to the superclass, then looks up the label's position in m_elementSetMethod and switches
 * on it. Most branches give m_elementSet and the current display to a workshop object and open a
 * PjWorkshop_Dialog for it. The rest edit the mesh in place and call update, or build a new
 * geometry and add it to the display. init must run before applyMethod, because the branches read
 * m_elementSet.
 */
package dev.geom;

import dev.vector.PwScalarFieldTmp;

import mivoVik.PwMapColor;

import jalmeZa.PwFeature;
import jalmeZa.PwSmoothField;

import jalmeNix.PwGraphBuilder;

import brilaLio.apps.PwQuadCover;
import brilaLio.geom.PgParamGeom;

import welvoVo.PwCentroidRegularization;
import welvoVo.PwPlanarizer;
import welvoVo.PwRegularizeFaces;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwLocalRemesh;
import jvx.geom.PwModelTwoParm;
import jvx.geom.PwSymmetry;
import jvx.geom.PwTexture;
import jvx.numeric.PnPCA;
import jvx.project.PjWorkshop_Dialog;
import jvx.volume.PgCubeSet;
import jvx.volume.PwCubeSet;

public class PgElementSet_Menu 	extends	PgPointSet_Menu	{
	
	/**
	 * The switch in applyMethod compares the label's looked-up index with these constants, and
	 * init indexes m_elementSetMethod with them. Each constant must therefore equal the position
	 * of its label in that array.
	 */
	public final static int MTHD_LOCAL_MESH_EDITING		= 0;
	public final static int MTHD_REMOVE_VALENCE_THREE 	= 1;
	public final static int MTHD_REMOVE_HANGING_NODES 	= 2;
	public final static int MTHD_PLANARIZE_ELEMENTS = 3;
	public final static int MTHD_MESH_REGULARITY 		= 4;
	public final static int MTHD_REGULARIZE_ELEMENTS 	= 5;
	public final static int MTHD_PCA_ALIGNMENT 				= 6;
	public final static int MTHD_SELECT_ELEMENTS 			= 7;
	public final static int MTHD_COMPUTE_NORMALS   		= 8;
	public final static int MTHD_SPLIT_BY_COLOR   		= 9;
	public final static int MTHD_VARIATIONAL_APPROX   = 10;
	public final static int MTHD_SMOOTH_SCALAR_FIELD  = 11;
	public final static int MTHD_DETECT_FEATURELINES  = 12;
	public final static int MTHD_COMPUTE_HAUSDORFF_DIST = 13;
	public final static int MTHD_PWMODEL_EXTENSION = 14;
	public final static int MTHD_AUTO_REFLECTION = 15;
	public final static int MTHD_FRIEZE_TO_CYLINDER = 16;
	public final static int MTHD_QUADCOVER = 17;
	public final static int MTHD_CUT_GRAPH  = 18;
	public final static int MTHD_COMPACTIFY_TEXTURE = 19;
	public final static int MTHD_MARK_NEGATIVE_TEXTURES = 20;
	public final static int MTHD_OCTAGONS_TO_CUBES = 21;
	public final static int MTHD_GUESS_CUBES = 22;
	public final static int MTHD_EXTENDED_CURVATURE = 23;
	public final static int MTHD_ELEMENT_COLORING = 24;
	public final static int MTHD_NON_CONFORMING = 25;
	public final static int MTHD_WEAVE_COVERING = 26;
	public final static int MTHD_UNIT_DISTANCE_GRAPH = 27;
	public final static int MTHD_UNFOLD_ANIMATION = 28;
	
	/**
	 * These labels serve both as menu text and as the key that applyMethod resolves back to an
	 * index. Inserting or reordering an entry shifts every later index, so the MTHD_ constants
	 * must be renumbered to match.
	 */
	public String	m_elementSetMethod[] = {"Local Mesh Editing...","Remove Valence 3 Vertices","Remove Hanging Nodes",
																					"Planarize Elements...","Improve Mesh Regularity...","(beta)Regularize Elements...",
																					"PCA - Align Model to Coordinate Axes","Select Elements and Vertices...",
																					"Compute Vertex Normals...", "Split Regions by Color", 
																					"Variational Shape Approximation...", "Smooth Scalar Fields...",
																					"Detect Features Lines...","Hausdorff Distance ...",
																					"(beta)PwModel Extension...","Automatic Reflections...",
																					"Frieze to Cylinder...", "QuadCover",
																					"Make Cut Graph (incl. marked vertices)",
																					"Compactify Periodic Element Texture",
																					"Mark Negatively Textured Triangles",
																					"Octagons to Cubes",
																					"Guess Cubes",
																					"(alpha)Integrated Curvatures ...",
																					"Element Map Coloring",
																					"Add non-conforming surface",
																					"Weave Covering Surface",
																					"Unit Distance Graph",
																					"Unfold Texture (Animation)"};
																					
	/**
	 * Set by the cast in init. Every branch of applyMethod reads or edits this same object, and
	 * several pass it on to workshops or helpers.
	 */
	protected PgElementSet m_elementSet;
	

	/**
	 * The cast throws ClassCastException unless the object is a PgElementSet. The order of the
	 * addMenuItem calls, not the constant values, sets the order of items in the menu. The
	 * separators split the items into groups.
	 */
	public void init( PsObject object ) {
		super.init(object);           // Call superclass method.
		m_elementSet = (PgElementSet)object;
		String menuDev = "Develop";
		addMenu  (menuDev);
		getMenu(menuDev).addSeparator();
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_LOCAL_MESH_EDITING]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_REMOVE_VALENCE_THREE]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_REMOVE_HANGING_NODES]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_PLANARIZE_ELEMENTS]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_MESH_REGULARITY]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_REGULARIZE_ELEMENTS]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_PCA_ALIGNMENT]);
		getMenu(menuDev).addSeparator();
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_SELECT_ELEMENTS]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_COMPUTE_NORMALS]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_SPLIT_BY_COLOR]);
		getMenu(menuDev).addSeparator();
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_VARIATIONAL_APPROX]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_SMOOTH_SCALAR_FIELD]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_DETECT_FEATURELINES]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_COMPUTE_HAUSDORFF_DIST]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_PWMODEL_EXTENSION]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_AUTO_REFLECTION]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_FRIEZE_TO_CYLINDER]);
		getMenu(menuDev).addSeparator();
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_QUADCOVER]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_CUT_GRAPH]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_COMPACTIFY_TEXTURE]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_MARK_NEGATIVE_TEXTURES]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_OCTAGONS_TO_CUBES]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_GUESS_CUBES]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_EXTENDED_CURVATURE]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_ELEMENT_COLORING]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_NON_CONFORMING]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_WEAVE_COVERING]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_UNIT_DISTANCE_GRAPH]);
		addMenuItem(menuDev,m_elementSetMethod	[MTHD_UNFOLD_ANIMATION]);
	}

	// Apply named method to geometry and display.
	public boolean applyMethod(String aMethod) {
		// The superclass gets the first chance at the label. When it handles the label, this
		// method returns at once and never looks it up here.
		if(super.applyMethod(aMethod))
			return true;
		PsDebug.notify("trying method = "+aMethod);
		// currDisp stays null when there is no viewer or the viewer has no display. Only some
		// branches check for this themselves; the others pass the null on to setDisplay.
		PvDisplayIf currDisp=null;
		if(getViewer()==null) {
			PsDebug.warning("missing viewer");
		} else {
			currDisp = getViewer().getDisplay();
			if(currDisp==null)
				PsDebug.warning("missing display.");
		}
		switch(getIndexOfMethod(m_elementSetMethod,aMethod)) {
			// An index of -1 means no label matched, so the method returns false to report the
			// name as unhandled.
			case -1: return false;
			case MTHD_LOCAL_MESH_EDITING: {
					PwLocalRemesh pwLocalRemesh = new PwLocalRemesh();
					pwLocalRemesh.setGeometry(m_elementSet);
					pwLocalRemesh.setDisplay(currDisp);
					// The workshop branches follow the same steps: create the workshop, give it
					// geometry and usually the display, build a dialog, set the workshop as its
					// parent, update it, then show it.
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwLocalRemesh);
					dialog.update(pwLocalRemesh);
					dialog.setVisible( true);
				} break;
			case MTHD_REMOVE_VALENCE_THREE: {
					// The mesh is changed in place, and update is then called on it so that the
					// change is passed on to whatever observes it.
					PwCleanMesh.removeValence3Vertices(m_elementSet);
					m_elementSet.update(m_elementSet);
				} break;
			case MTHD_REMOVE_HANGING_NODES: {
					// The literal 178.2 and the flag true are passed unchanged to
					// removeHangingNodes; nothing here computes them.
					PwCleanMesh.removeHangingNodes(m_elementSet, 178.2, true);
					m_elementSet.update(m_elementSet);
				} break;
			case MTHD_PLANARIZE_ELEMENTS: {
					PwPlanarizer pwPlanarizer;
					pwPlanarizer = new PwPlanarizer();
					pwPlanarizer.setGeometry(m_elementSet);
					pwPlanarizer.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwPlanarizer);
					dialog.update(pwPlanarizer);
					dialog.setVisible( true);
				} break;
			case MTHD_MESH_REGULARITY: {
					PwCentroidRegularization workshop	= new PwCentroidRegularization();
					workshop.setGeometry(m_elementSet);
					workshop.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(workshop);
					dialog.update(workshop);
					dialog.pack();
					dialog.setVisible( true);
				} break;
			case MTHD_REGULARIZE_ELEMENTS: {
					PwRegularizeFaces reg = new PwRegularizeFaces();
					reg.setGeometry(m_elementSet);
					PsDialog dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(reg);
					dialog.update(reg);
					dialog.setVisible( true);
				} break;
			case MTHD_PCA_ALIGNMENT: {
					// The element set is transformed in place and then updated, with no dialog.
					PnPCA.transformToNormalPosition(m_elementSet);
					m_elementSet.update(m_elementSet);
				} break;
			case MTHD_SELECT_ELEMENTS: {
					PwSelect pwSelect = new PwSelect();
					pwSelect.setGeometry(m_elementSet);
					pwSelect.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwSelect);
					// Here pack is called before update, whereas the regularity and feature-line
					// branches pack after update.
					dialog.pack();
					dialog.update(pwSelect);
					dialog.setVisible( true);
				} break;
			case MTHD_COMPUTE_NORMALS : {
					PwNormal pwNormal = new PwNormal();
					pwNormal.setGeometry(m_elementSet);
					pwNormal.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwNormal);
					dialog.update(pwNormal);
					dialog.setVisible( true);
				} break;
			case MTHD_VARIATIONAL_APPROX: {
					PwApprox pwApprox = new PwApprox();
					pwApprox.setGeometry(m_elementSet);
					pwApprox.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwApprox);
					dialog.update(pwApprox);
					dialog.setVisible( true);
				} break;
			case MTHD_SMOOTH_SCALAR_FIELD: {
					PwSmoothField pwSmoothFunc = new PwSmoothField();
					// The display is handed over only when one exists. The geometry and its
					// selected vector field are set either way.
					if(currDisp==null)
						PsDebug.warning("missing display.");
					else
						pwSmoothFunc.setDisplay(currDisp);
					pwSmoothFunc.setGeometry(m_elementSet);
					pwSmoothFunc.setField(m_elementSet.getSelectedVectorField());
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwSmoothFunc);
					dialog.update(pwSmoothFunc);
					dialog.setVisible( true);
				} break;
			case MTHD_DETECT_FEATURELINES: {
					PwFeature f= new PwFeature();
					f.setGeometry(m_elementSet);
					f.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(f);
					dialog.update(f);
					dialog.pack();
					dialog.setVisible( true);
				} break;
			case MTHD_COMPUTE_HAUSDORFF_DIST: {
					PwHausdorffDistance pwESDistance = new PwHausdorffDistance();
					pwESDistance.setGeometry(m_elementSet);
					pwESDistance.setDisplay(currDisp);
					PsDialog dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(pwESDistance);
					dialog.update(pwESDistance);
					dialog.setVisible( true);
				}break;
			case MTHD_PWMODEL_EXTENSION: {
					PwModelTwoParm pwModelTwoParm = new PwModelTwoParm();
					pwModelTwoParm.setGeometry(m_elementSet);
					pwModelTwoParm.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwModelTwoParm);
					dialog.update(pwModelTwoParm);
					dialog.setVisible( true);
				} break;
			case MTHD_AUTO_REFLECTION: {
					PwSymmetry pwSymmetry = new PwSymmetry();
					pwSymmetry.setDisplay(currDisp);
					pwSymmetry.setGeometry(m_elementSet);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwSymmetry);
					dialog.update(pwSymmetry);
					dialog.setVisible( true);
				} break;
			case MTHD_FRIEZE_TO_CYLINDER: {
					PwFrieze pwFrieze = new PwFrieze();
					pwFrieze.setGeometry(m_elementSet);
					pwFrieze.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(pwFrieze);
					dialog.update(pwFrieze);
					dialog.setVisible( true);
				} break;
			case MTHD_QUADCOVER: {
					PwQuadCover qc = new PwQuadCover();
					// The workshop receives a separate PgParamGeom filled by copy from the element
					// set, not m_elementSet itself.
					PgParamGeom geom = new PgParamGeom();
					geom.copy(m_elementSet);
					qc.setGeometry(geom);
					qc.setDisplay(currDisp);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(qc);
					dialog.update(qc);
					dialog.setVisible( true);
				} break;
			case MTHD_CUT_GRAPH: {
					// The marked vertices are passed as fixed vertices. The argument 1 is
					// forwarded to getMarkedVertices as it stands.
					PiVector markedVertices 	= m_elementSet.getMarkedVertices(1);
					PwGraphBuilder p = new PwGraphBuilder("Graph Builder",m_elementSet);
					p.setFixedVertices(markedVertices);
					// start runs before getCutGraph is read, so the graph is taken from the
					// finished run.
					p.start();
					// The visualizing geometry is always built. It is only added to a display when
					// one exists; otherwise it is dropped after the warning.
					PgPointSet graph = p.getCutGraph().getVisualizingGeometry();
					if(currDisp==null)
						PsDebug.warning("missing display.");
					else {
						currDisp.addGeometry(graph);
						currDisp.update(currDisp);
					}
				} break;
			case MTHD_COMPACTIFY_TEXTURE: {
					// The break inside the if leaves the switch itself, so a mesh without element
					// textures still makes applyMethod return true after the warning.
					if(!m_elementSet.hasElementTextures()) {
						PsDebug.warning("Missing Element Texture");
						break;
					}
					PwTexture.compactPeriodicTextures(m_elementSet.getElementTextures());
					m_elementSet.update(m_elementSet);
				} break;
			case MTHD_MARK_NEGATIVE_TEXTURES: {
					// Each element's texture area is compared with zero. Elements with a negative
					// area get tag 1 and all others lose it, so the tags reflect only the latest
					// run. When areas is null, nothing is tagged, updated or reported.
					PdVector areas 	= PgUtil.computeTextureAreas(m_elementSet);
					int counter 	= 0;
					if(areas!=null) {
						int numE 			= m_elementSet.getNumElements();
						for(int e = 0; e < numE; e++) {
							// Example: areas [0.5, -0.2, 0.0] tags only element 1 and gives
							// counter = 1. An area of exactly zero counts as not negative, so that
							// element's tag is cleared.
							if(areas.m_data[e] < 0) {
								counter++;
									m_elementSet.setTagElement(e,1);
							} else
								m_elementSet.clearTagElement(e,1);
						}
						m_elementSet.update(m_elementSet);
						PsDebug.message(counter+ " elements have negative texture orientation.");
					}
				} break;
			case MTHD_OCTAGONS_TO_CUBES: {
					int elSize;
					// The cube set takes the mesh's vertex dimension and is filled by copy from
					// it. Only elements with exactly 8 vertices are then added as cubes, each as
					// its own clone of the element vector.
					PgCubeSet cs = new PgCubeSet(m_elementSet.getDimOfVertices());
					cs.copy(m_elementSet);
					PiVector csElement;
					int csNoe = m_elementSet.getNumElements();
					for(int i = 0; i < csNoe; i++) {
						csElement = m_elementSet.getElement(i);
						elSize 		= csElement.getSize();
						// Example: 10 elements of which 3 have 8 vertices yield 3 cubes, numbered
						// 0 to 2 in element order. Elements of any other size are skipped.
						if(elSize == 8)
							cs.addCube((PiVector) csElement.clone());
					}
					// Cube colors are allocated first, then each 8-vertex element's color is copied
					// to its cube, and the element set's color display flag is carried over.
					if(m_elementSet.hasElementColors()) {
						cs.assureCubeColors();
						// c advances only on 8-vertex elements, so it follows the cube numbering
						// from the loop above. Example: element sizes [4,8,4,8] send the color of
						// element 1 to cube 0 and that of element 3 to cube 1.
						for(int i = 0, c = 0; i < csNoe; i++)
							if(m_elementSet.getElement(i).getSize() == 8)
								cs.setCubeColor(c++, m_elementSet.getElementColor(i));
						cs.showCubeColors(m_elementSet.isShowingElementColors());
					}
					// makeNeighbour runs only after every cube has been added.
					cs.makeNeighbour();
					cs.showCubes(true);
					cs.setName("Cube Set");
					// The cube set is built even without a display, but it is only shown when one
					// exists.
					if(currDisp!=null) {
						currDisp.addGeometry(cs);
						currDisp.update(cs);
					}
				} break;
			case MTHD_GUESS_CUBES: {
					// guessCubes is only called when a display exists to receive its result.
					if(currDisp!=null) {
						PgCubeSet cubeSet = PwCubeSet.guessCubes(m_elementSet);
						currDisp.addGeometry(cubeSet);
						currDisp.update(cubeSet);
					}
				} break;
			case MTHD_EXTENDED_CURVATURE: {
					PwScalarFieldTmp so = new PwScalarFieldTmp();
					so.setGeometry(m_elementSet);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(so);
					dialog.update(so);
					dialog.setVisible( true);
				} break;
			case MTHD_ELEMENT_COLORING: {
					PwMapColor mc= new PwMapColor();
					mc.setGeometry(m_elementSet);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(mc);
					dialog.update(mc);
					dialog.setVisible( true);
				} break;
			case MTHD_NON_CONFORMING: {
					int dimES = m_elementSet.getDimOfVertices();
					// The non-conforming geometry uses the element set's vertex dimension and is
					// linked to it. Its name is the element set's name with "Non-Conforming " in
					// front.
					PgNonConforming nc= new PgNonConforming(dimES);
					nc.setElementSet(m_elementSet);
					nc.setName("Non-Conforming "+m_elementSet.getName());
					if(currDisp==null)
						PsDebug.warning("missing display");
					else {
						currDisp.addGeometry(nc);
						currDisp.update(currDisp);
						// The new geometry is selected after it has been added and the display
						// updated.
						currDisp.selectGeometry(nc);
					}
				} break;
			case MTHD_WEAVE_COVERING: {
					PwWeave wv= new PwWeave();
					wv.setGeometry(m_elementSet);
					PsDialog dialog	= new PjWorkshop_Dialog(false);
					dialog.setParent(wv);
					dialog.update(wv);
					dialog.setVisible( true);
				} break;
			case MTHD_UNIT_DISTANCE_GRAPH: {
					PwUnitDistanceGraph pwudg = new PwUnitDistanceGraph();
					pwudg.setGeometry(m_elementSet);
					pwudg.setDisplay(currDisp);
					PsDialog dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(pwudg);
					dialog.update(pwudg);
					dialog.setVisible( true);
			} break;
			case MTHD_UNFOLD_ANIMATION: {
					// The workshop shows the unfolded copy and steers it by its animation panel.
					PwUnfoldAnimation unfold = new PwUnfoldAnimation(m_elementSetMethod[MTHD_UNFOLD_ANIMATION]);
					// The display is set before the geometry, and start is called last, once both
					// are in place. No dialog is opened in this branch.
					unfold.setDisplay(currDisp);
					unfold.setGeometry(m_elementSet);
					unfold.start();
				} break;
		default:
			// Any index that is neither -1 nor one of the handled constants ends up here, logs a
			// warning and returns false.
			PsDebug.warning("method string = "+aMethod+" does not match a constant");
			return false;
		}
		// Every handled case reaches this point and returns true, including those that only logged
		// a warning or changed nothing.
		return true;
	}
}
