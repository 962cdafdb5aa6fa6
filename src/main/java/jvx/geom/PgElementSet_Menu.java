/*
 * Builds the element-set-specific part of a method menu and dispatches the chosen menu label to
 * the matching mesh operation. init() first lets the parent class build its menus, then stores the
 * object as m_elementSet and adds or inserts labels taken from m_elementSetMethod into named
 * menus. applyMethod() passes a label to the parent first; if the parent does not handle it, the
 * label's position in m_elementSetMethod selects a switch case. Most cases run a static mesh
 * routine directly, or open a workshop dialog bound to the element set and the viewer's current
 * display. init() must run before applyMethod(), because applyMethod reads m_elementSet.
 */
package jvx.geom;

import java.awt.Color;
import java.awt.Menu;
import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.cellular.PnCellOperator;
import jvx.cellular.PnMinesweeper;
import jvx.cellular.PwSnake;
import jvx.curve.PgTube;
import jvx.numeric.PnDiriEnergy;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;
import jvx.surface.PgParmSurface;
import jvx.thirdParty.acmeGui.ErrorBox;
import jvx.thirdParty.acmeGui.YesNoBox;
import jvx.vector.PwHodge;
import jvx.vector.PwIntegralLine;
import jvx.vector.PwIntegralLineSet;
import jvx.vector.PwIntegralLine_Dialog;
import jvx.vector.PwIsoline;
import jvx.vector.PwLIC;
import jvx.vector.PwRotDiv;
import jvx.vector.PwScalarField;
import jvx.vector.PwSeeds;

/**
  The PgElementSet_Menu is a MethodMenu for a PgElementSet. Besides the functionality
  mentioned in it's parent classes it implements several special methods for 
  PgElementSet.

  @see  jvx.geom.PgPointSet_Menu
*/

public class PgElementSet_Menu extends PgPointSet_Menu	{	

	/**
	 * Each MTHD_ value is a position in m_elementSetMethod: init() uses it to fetch a label, and
	 * applyMethod() maps a label back to this number to pick its case, so a constant and its label
	 * must sit at the same index.
	 */
	public static final int MTHD_COLOR_FROM_GAUSS_CURVATURE	=	0;
	public static final int MTHD_MEAN_CURVATURE_NORMALS			=	1;
	public static final int MTHD_PRINCIPAL_CURVATURE				=	2;
	public static final int MTHD_PRINCIPAL_CURVATURE_AREA		=	3;
	public static final int MTHD_PRINCIPAL_CURVATURE_ANGLE	=	4;
    public static final int MTHD_NON_CONFORMING							= 5;
    public static final int MTHD_CONFORMING									= 6;
    public static final int MTHD_CONFORMING_TO_FULL					= 7;
    public static final int MTHD_NON_CONFORMING_TO_FULL			= 8;
    public static final int MTHD_NON_CONFORMING_TO_QUARTER	= 9;
    public static final int MTHD_MODELING										= 10;
    public static final int MTHD_CELLOPERATOR								= 11;
    public static final int MTHD_MINESWEEPER								= 12;
    public static final int MTHD_RIVARA_BISECTION						= 13;
    public static final int MTHD_SIMPLIFY										= 14;
    public static final int MTHD_CLIP												= 15;
    public static final int MTHD_REMOVE_DEGENERATE_ELEMENTS	= 16;
    public static final int MTHD_REMOVE_UNUSED_VERTICES			= 17;
    public static final int MTHD_MAKE_ORIENTATION						= 18;
    public static final int MTHD_SHORTEST_GEODESIC					= 19;
    public static final int MTHD_HODGE											= 20;
    /**
     * Has the same value as MTHD_HODGE, so both names select the same label and the same switch
     * case.
     */
    public static final int MTHD_HODGE_SPLIT								= 20;
    public static final int MTHD_EXPLODE_POLYTOPE						= 21;
    public static final int MTHD_EXPLODE_ELEMENTSET					= 22;
    public static final int MTHD_THICK_EDGES								= 23;
    public static final int MTHD_UNFOLD											= 24;
    public static final int MTHD_REFINE											= 25;
	public static final int MTHD_COMPUTE_INTEGRAL_LINE			= 26;
	public static final int MTHD_MINIMIZE										= 27;
	public static final int MTHD_MAKE_BOUNDARY							= 28;
    public static final int MTHD_DIJKSTRA_STRIPES						= 29;
    public static final int MTHD_SPLIT_TO_COMPONENTS				= 30;
    public static final int MTHD_FIX_BOUNDARY								= 31;
	public static final int MTHD_BOOLEAN_INTERSECTION				= 32;
	/**
	 * Has the same value as MTHD_BOOLEAN_INTERSECTION: init() adds the label under this name, and
	 * applyMethod() handles it under the other name.
	 */
	public static final int MTHD_INTERSECT_WITH_PLANE				= 32;
    public static final int MTHD_REMOVE_MULTIPLE_ELEMENTS		= 33;	
	public static final int MTHD_PARAMETER_LINES						= 34;
    public static final int MTHD_TEXTURE_PATCH							= 36;
    public static final int MTHD_MAKE_MANIFOLD							= 37;
    public static final int MTHD_TOPOLOGY									  = 38;
    public static final int MTHD_COMPUTE_LOCAL_EXTREMA			= 39;
    public static final int MTHD_REEB											  = 40;
    public static final int MTHD_GEODESICFLOW						  	= 41;
    public static final int MTHD_CONSTRUCTION_BLOCKS			  	= 42;
    public static final int MTHD_DUAL												= 43;
    public static final int MTHD_TEXTURE_FROM_UV				  	  = 44;
    public static final int MTHD_TEXTURE_FROM_ROT_DIV			  = 45;
    public static final int MTHD_LIC												= 46;
    public static final int MTHD_SMOOTHING										= 47;
    public static final int MTHD_BURN_TEXTURE								= 48;
    public static final int MTHD_SPLIT_ALONG_POLYGON				= 49;
    public static final int MTHD_LOCAL_BUTTERFLY						= 50;
	public static final int MTHD_CLOSE_HOLES								= 51;
	public static final int MTHD_MATCH_TRIANGLES						= 52;
    public static final int MTHD_SCALAR_FIELD							  = 53;
    public static final int MTHD_ISOLINE									  = 54;
    public static final int MTHD_IDENTIFY_ELEMENTS						= 55;
    public static final int MTHD_INTERSECT_WITH_FUNCTION			= 56;
    public static final int MTHD_SNAKE											  = 57;
    public static final int MTHD_SEEDS											  = 58;
    public static final int MTHD_CHECK_ORIENTABILITY					= 59;
    public static final int MTHD_CHECK_MANIFOLD								= 60;
    public static final int MTHD_MAKE_MANIFOLD2								= 61;
    public static final int MTHD_CLEAN_MESH										= 62;
	public static final int MTHD_HISTOGRAM										= 63;

	/**
	 * Set in init() from the object passed there and used by every case of applyMethod(); it stays
	 * null until init() has run.
	 */
	protected PgElementSet  m_elementSet;

  /**
   * Holds 64 labels, indices 0 to 63, with entry k being the label for the constant whose value is
   * k, e.g. index 50 (MTHD_LOCAL_BUTTERFLY) holds the "Adaptive Subdivision ..." text; inserting
   * or removing an entry shifts every later constant's label.
   */
  public String[] m_elementSetMethod = {
		PsConfig.getMessage(	 51000),
		PsConfig.getMessage(	 51001),	// Compute Mean Curvature Normals
		PsConfig.getMessage(	 51002),	//	Compute Principal Curvatures
		PsConfig.getMessage(	 51003),	//	Compute Principal Curvatures Weighted with Face Area
		PsConfig.getMessage(	 51004),	// Compute Principal Curvatures Weighted with Face Angle
    PsConfig.getMessage( 51005),	
    PsConfig.getMessage( 51006),	
    PsConfig.getMessage( 51007),	
    PsConfig.getMessage( 51008),
    PsConfig.getMessage( 51009),
    PsConfig.getMessage( 51010),
    PsConfig.getMessage( 51011),
    PsConfig.getMessage( 51012),
    PsConfig.getMessage( 51013),
    PsConfig.getMessage( 51014),
    PsConfig.getMessage( 51015),
    PsConfig.getMessage( 51016),
    PsConfig.getMessage( 51017),
    PsConfig.getMessage( 51018),
    PsConfig.getMessage( 51020),
    PsConfig.getMessage( 51021),
    PsConfig.getMessage( 51022),	
    PsConfig.getMessage( 51023),
    PsConfig.getMessage( 51024),
    PsConfig.getMessage( 51025),
    PsConfig.getMessage( 51026),
    PsConfig.getMessage( 51046),
    PsConfig.getMessage( 51028),
    PsConfig.getMessage( 51029),
    PsConfig.getMessage( 51030),
    PsConfig.getMessage( 51031),
    PsConfig.getMessage( 51032),
	PsConfig.getMessage( 51033),
	PsConfig.getMessage( 51034),
	PsConfig.getMessage( 51081),
	PsConfig.getMessage( 51036),
	PsConfig.getMessage( 51037),
    PsConfig.getMessage( 51038),
    PsConfig.getMessage( 51039),
    PsConfig.getMessage( 51040),
    PsConfig.getMessage( 51041),
    PsConfig.getMessage(true, 51000, "Geodesic Flow ..."),
    PsConfig.getMessage(51043), // construction blocks
    PsConfig.getMessage(51044),
    PsConfig.getMessage(51045),
    PsConfig.getMessage(51077),
    PsConfig.getMessage(51047),
    PsConfig.getMessage(51048),
    PsConfig.getMessage(51049),
    PsConfig.getMessage(51082),
    PsConfig.getMessage(true, 51000, "Adaptive Subdivision ..."),
	PsConfig.getMessage(51084),
	PsConfig.getMessage(51085),
	PsConfig.getMessage(51086),
	PsConfig.getMessage(51087),
	PsConfig.getMessage(51088),
	PsConfig.getMessage(true, 51000, "Intersect with Function ..."),
	PsConfig.getMessage(true, 51000, "Snake ..."),
	PsConfig.getMessage(true, 51000, "Seeds ..."),
	PsConfig.getMessage(true, 51000, "Check Orientability"),
	PsConfig.getMessage(true, 51000, "Check Manifold"),
	PsConfig.getMessage(true, 51000, "Make Manifold"),
	PsConfig.getMessage(true, 51000, "Clean Mesh..."),
	PsConfig.getMessage(true, 51000, "Histogram ..."),
  };


  /** 
    Adds the element set specific menus and menu items.
  */
  public void init(PsObject object)	{
		// The parent builds its menus first, so the lookups and inserts below can find menus and
		// item positions it has created.
		super.init(object);
		// The cast requires a PgElementSet; any other PsObject raises ClassCastException here,
		// after the parent's menus already exist.
		m_elementSet = (PgElementSet)object;
		String menuName;
		Menu menu;
		
		// addMenu is called with each menu's label and returns that Menu, so separators can be
		// added to it; the item is then placed with addMenuItem by the same label.
		menuName = PsConfig.getMessage(21048);
		menu = addMenu(menuName);
        addMenuItem(menuName, m_elementSetMethod[MTHD_CHECK_ORIENTABILITY]);
       
		// Edit
		menuName = PsConfig.getMessage(21051);
		menu = addMenu(menuName);
		// These two items are inserted at fixed positions, 12 and 13, among the items already in
		// the Edit menu, rather than appended at its end.
		insertMenuItem(12, menuName, m_elementSetMethod[MTHD_REMOVE_DEGENERATE_ELEMENTS],	null);
		insertMenuItem(13, menuName, m_elementSetMethod[MTHD_REMOVE_MULTIPLE_ELEMENTS],		null);
	
		// Create
		menuName = PsConfig.getMessage(21052);
		menu = addMenu(menuName);
		menu.addSeparator();
		// Index 0 is MTHD_COLOR_FROM_GAUSS_CURVATURE; it goes after a separator at the end of the
		// Create menu.
		addMenuItem(menuName, m_elementSetMethod[0]);
		
		
		//Textures
		
		menuName = PsConfig.getMessage(21054);
		addMenu(menuName);
		addMenuItem(menuName, m_elementSetMethod[MTHD_DIJKSTRA_STRIPES]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_TEXTURE_PATCH]);
		// The UV texture item appears only for parametric surfaces, and the MTHD_TEXTURE_FROM_UV
		// case casts m_elementSet to PgParmSurface without a check, so it depends on this guard.
		if((m_elementSet instanceof PgParmSurface))	
			addMenuItem(menuName, m_elementSetMethod[MTHD_TEXTURE_FROM_UV]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_BURN_TEXTURE]);
		
		
		
		// Geometry
		menuName = PsConfig.getMessage(21053);
    menu = addMenu(menuName);
    // Inserted at position 9 of the Geometry menu, while the items that follow are appended after
    // the existing ones.
    insertMenuItem(9, menuName, m_elementSetMethod[MTHD_MAKE_ORIENTATION],	null);
    addMenuItem(menuName, m_elementSetMethod[MTHD_CHECK_MANIFOLD]);
    addMenuItem(menuName, m_elementSetMethod[MTHD_MAKE_MANIFOLD2]);
    addMenuItem(menuName, m_elementSetMethod[MTHD_CLEAN_MESH]);
    addMenuItem(menuName, m_elementSetMethod[MTHD_HISTOGRAM]);
    addMenuItem(menuName, m_elementSetMethod[MTHD_IDENTIFY_ELEMENTS]);
	addMenuItem(menuName, m_elementSetMethod[MTHD_MATCH_TRIANGLES]);
	addMenuItem(menuName, m_elementSetMethod[MTHD_CLOSE_HOLES]);
	addMenuItem(menuName, m_elementSetMethod[MTHD_COMPUTE_LOCAL_EXTREMA]);

		
		
		
		// Adds a submenu under the Geometry menu, with its own message label, that groups the five
		// conforming and non-conforming conversions.
		String menuConf = PsConfig.getMessage(51005);
		addMenu(menuName, menuConf);		
    addMenuItem(menuConf, m_elementSetMethod[MTHD_NON_CONFORMING]);			
		addMenuItem(menuConf, m_elementSetMethod[MTHD_CONFORMING]); 			
    addMenuItem(menuConf, m_elementSetMethod[MTHD_CONFORMING_TO_FULL]);		
		addMenuItem(menuConf, 
		m_elementSetMethod[MTHD_NON_CONFORMING_TO_FULL]);
		addMenuItem(menuConf, 
		m_elementSetMethod[MTHD_NON_CONFORMING_TO_QUARTER]);
		// menu is still the Geometry menu returned at its addMenu call, so this separator follows
		// the submenu within Geometry.
		menu.addSeparator();
		addMenuItem(menuName, m_elementSetMethod[MTHD_DUAL]);      	
		addMenuItem(menuName, m_elementSetMethod[MTHD_MAKE_MANIFOLD]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_SPLIT_TO_COMPONENTS]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_SPLIT_ALONG_POLYGON]);	
    
    
    //Algorithms	
		menuName = PsConfig.getMessage(21110);
		menu = addMenu(menuName);
		addMenuItem(menuName, m_elementSetMethod[MTHD_CLIP]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_INTERSECT_WITH_FUNCTION]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_INTERSECT_WITH_PLANE]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_SHORTEST_GEODESIC]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_GEODESICFLOW]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_MINIMIZE]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_SMOOTHING]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_THICK_EDGES]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_MODELING]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_REEB]);		
		menu.addSeparator();
		addMenuItem(menuName, m_elementSetMethod[MTHD_SIMPLIFY]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_REFINE]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_LOCAL_BUTTERFLY]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_PARAMETER_LINES]);

		menu.addSeparator();
		addMenuItem(menuName, m_elementSetMethod[MTHD_UNFOLD]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_EXPLODE_ELEMENTSET]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_EXPLODE_POLYTOPE]);	

		
				
    //Boundary
    String menuBoundary = PsConfig.getMessage(21203);
		addMenu(menuBoundary);
		addMenuItem(menuBoundary, m_elementSetMethod[MTHD_MAKE_BOUNDARY]);
		addMenuItem(menuBoundary, m_elementSetMethod[MTHD_FIX_BOUNDARY]);	    
		
			
		//Vectors
		String menuVector = PsConfig.getMessage(51052);
		menu = addMenu(menuVector);
		// An inherited point-set item is taken out here and added again below, which places it
		// after the curvature entries and their separators.
		removeMenuItem(menuVector, m_pointSetMethod[3]);
		addMenuItem(menuVector, m_elementSetMethod[MTHD_MEAN_CURVATURE_NORMALS]);
		menu.addSeparator();
		addMenuItem(menuVector, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE]);
		menu.addSeparator();
		addMenuItem(menuVector, m_pointSetMethod[3]);
		addMenuItem(menuVector, m_elementSetMethod[MTHD_TEXTURE_FROM_ROT_DIV]);
		addMenuItem(menuVector,	m_elementSetMethod[MTHD_HODGE]);
		addMenuItem(menuVector, m_elementSetMethod[MTHD_LIC]);
    	addMenuItem(menuVector, m_elementSetMethod[MTHD_COMPUTE_INTEGRAL_LINE]);
    	addMenuItem(menuVector, m_elementSetMethod[MTHD_SEEDS]);
    	menu.addSeparator();
 	    // The scalar field and isoline items follow the last separator of the vector menu.
 	    addMenuItem(menuVector, m_elementSetMethod[MTHD_SCALAR_FIELD]);
 	    addMenuItem(menuVector, m_elementSetMethod[MTHD_ISOLINE]);

		// A further menu, with its own message label, collects the cellular-operator, minesweeper,
		// snake and construction-block workshops.
		menuName = PsConfig.getMessage(51053);
		menu = addMenu(menuName);
		addMenuItem(menuName, m_elementSetMethod[MTHD_CELLOPERATOR]);
		addMenuItem(menuName, m_elementSetMethod[MTHD_MINESWEEPER]); 	
		addMenuItem(menuName, m_elementSetMethod[MTHD_SNAKE]); 	
		addMenuItem(menuName, m_elementSetMethod[MTHD_CONSTRUCTION_BLOCKS]);
    
    
	}


  /**
    applyMethod() checks whether the passed method name denotes one of it's own
    methods and performs the respective action. If the method is 
    recognized the method returns true otherwise false.

    @param  aMethod the method name to be processed.
    @return        true if method was found false otherwise.
  */
	public boolean applyMethod(String aMethod)	{
		// Labels from the parent's menus are handled there, so a label handled by the parent never
		// reaches the switch.
		if (super.applyMethod(aMethod))
			return true;

		// One enumeration over the element set's display list is made per call; only
		// MTHD_THICK_EDGES and MTHD_SPLIT_TO_COMPONENTS walk it, and each walks it once.
		Vector  displayList = m_elementSet.getDisplayList();
		Enumeration displays = displayList.elements();
            PvDisplayIf  currDisp = null;
		// Without a viewer, currDisp stays null after the warning, and several cases below pass
		// that null display on to their workshop.
		PvViewerIf view = getViewer();
		if(view==null)
		    PsDebug.warning("missing viewer");
		else currDisp = view.getDisplay();

		// ws and bCreateDialog are filled only by cases that leave the workshop setup to the
		// shared code after the switch.
		PjWorkshop    ws = null;	
		boolean       bCreateDialog = false;

		// The label's position in m_elementSetMethod becomes the switch key; -1 means the label is
		// not in the array, so the call reports it as not handled.
		int found = PsMethodMenu.getIndexOfMethod(m_elementSetMethod, aMethod);

		switch(found) {	
			case -1:
				return false;
			// Computes colors from Gauss curvature and then turns on both element and vertex
			// colors.
			case MTHD_COLOR_FROM_GAUSS_CURVATURE:
				PwCurvature.makeColorFromGaussCurvature(m_elementSet);
				m_elementSet.showElementColors(true);
				m_elementSet.showVertexColors(true);
				break;
			case MTHD_MEAN_CURVATURE_NORMALS:
				// If the mean curvature computation returns false, the call returns false, so the
				// caller treats the label as not handled; on success the normals are shown and
				// boundary normals reset.
				if(PwCurvature.getMeanCurvature(m_elementSet)==false)
					return false;
				m_elementSet.showVertexNormals(true);
				m_elementSet.resetBoundaryNormals();
				break;

			case MTHD_PRINCIPAL_CURVATURE: {
			 	// The current message setting is saved, messages are turned off during the
			 	// computation, and then the saved value is restored rather than forced on.
			 	boolean bMessage = PsDebug.isMessage();
			 	PsDebug.setMessage(false);
				PwCurvature.getPrincipalCurvatures(m_elementSet, true);
				PsDebug.setMessage(bMessage);
				// The element set updates itself so the new principal curvature data is refreshed.
				m_elementSet.update(m_elementSet);
			 	break;
			}
			// Each of these five cases passes the whole element set to a static PnConjugate
			// routine and opens no dialog.
			case MTHD_NON_CONFORMING:
				PnConjugate.makeNonConforming(m_elementSet);
			 	break;

			case MTHD_CONFORMING:	
				PnConjugate.makeConforming(m_elementSet);
				break;

			case MTHD_CONFORMING_TO_FULL:
				PnConjugate.makeConformingToFull(m_elementSet);
				break;
			case MTHD_NON_CONFORMING_TO_FULL:
				PnConjugate.makeConformingToFull(m_elementSet);
				break;
			case MTHD_NON_CONFORMING_TO_QUARTER:
				PnConjugate.makeConforming(m_elementSet);
				break; 

			case MTHD_MODELING: {
				// When the set has unused vertices, the user is asked whether to remove them
				// first; answer 1 removes them before the modeling workshop receives the geometry,
				// and any other answer keeps them.
				int nouv = m_elementSet.getNumUnusedVertices();
				if(nouv > 0)    {
					YesNoBox e = new YesNoBox(
					  PsConfig.getFrame(), 
					  PsConfig.getMessage(58010),
					  PsConfig.getMessage(58011)+" "+nouv+" "+
						PsConfig.getMessage(58012));
					e.setVisible(true);
					if(e.getAnswer() == 1) 
						m_elementSet.removeUnusedVertices();
				}

				// The workshop pattern used by most cases: create it, bind the element set with
				// setGeometry, reset or set a display where needed, then create a
				// PjWorkshop_Dialog, set the workshop as its parent, update it from the workshop
				// and show it.
				PwModel pjModel = new PwModel();
				
				pjModel.setGeometry(m_elementSet);
				pjModel.reset();
				PsDialog dialog = new PjWorkshop_Dialog(false);               
				dialog.setParent(pjModel);	
				dialog.update(pjModel);
				dialog.setVisible(true);          
				break;
			}
			case MTHD_CELLOPERATOR:	{
				PnCellOperator pjCell = new PnCellOperator();
				pjCell.setGeometry(m_elementSet);
				pjCell.reset();
				PsDialog dialog = new PjWorkshop_Dialog(false);               
				dialog.setParent(pjCell);	
				dialog.update(pjCell);
				dialog.setVisible(true);          
				break;
			}
			case MTHD_MINESWEEPER:	{
				PnMinesweeper pjMine = new PnMinesweeper();
				pjMine.setGeometry(m_elementSet);
				// The minesweeper workshop also gets currDisp, which can be null when no viewer
				// was found.
				pjMine.setDisplay(currDisp);
				pjMine.reset();
				PsDialog dialog = new PjWorkshop_Dialog(false);               
				dialog.setParent(pjMine);	
				dialog.update(pjMine);
				dialog.setVisible(true);          
				break;
			}
			case MTHD_SIMPLIFY: {
				PwSimplify pjSimplify = new PwSimplify();
				pjSimplify.setGeometry(m_elementSet);
				// The warning is only logged; setDisplay below still receives the null display.
				if(currDisp==null)
					PsDebug.warning("missing display.");
				pjSimplify.setDisplay(currDisp);
				PsDialog dialog = new PjWorkshop_Dialog(false);               
				dialog.setParent(pjSimplify);	
				dialog.update(pjSimplify);
				dialog.setVisible(true);    
				break;
			}	
			case MTHD_CLIP:	{
				PwClip pjClip = new PwClip();
				pjClip.setGeometry(m_elementSet);
				PsDialog dialog = new PjWorkshop_Dialog(false);               
				dialog.setParent(pjClip);	
				dialog.update(pjClip);
				dialog.setVisible(true);          
				// After the dialog is shown, the clip workshop's m_function is updated with null;
				// MTHD_INTERSECT_WITH_FUNCTION does the same for its workshop.
				pjClip.m_function.update(null);
				break;
			}

			case MTHD_REMOVE_DEGENERATE_ELEMENTS	:
	        	// Removes degenerate elements in place through the library's PuCleanMesh, with no
	        	// dialog.
	        	PuCleanMesh.removeDegenerateElements(m_elementSet);
		   		break;
			case MTHD_MAKE_ORIENTATION:	{
				PwCleanMesh.makeOrientation(m_elementSet);
				break;
			}
			case MTHD_SHORTEST_GEODESIC	:{
				PwGeodesic pwGeod = new PwGeodesic();
				// The geodesic workshop gets a display only when one exists, and updates itself
				// once before its dialog is built.
				if(currDisp!=null)
					pwGeod.setDisplay(currDisp);
				pwGeod.setGeometry(m_elementSet);
				
				pwGeod.update(pwGeod);	
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(pwGeod);
				dialog.update(pwGeod);
				dialog.setVisible(true);
				break;
			}

			case MTHD_HODGE: {
				// With no vector field, an error box is shown and the case breaks; break still
				// leads to return true, because the label was recognized.
				if(m_elementSet.getNumVectorFields() < 1) {
					ErrorBox e = new ErrorBox(
					  PsConfig.getFrame(), 
					  PsConfig.getMessage(58017), 
					  PsConfig.getMessage(58014));
					e.setVisible(true);
					break;
				}
			
				// For elements that do not have three vertices, the user is asked to triangulate;
				// answer 1 triangulates in place and updates the set, and any other answer cancels
				// without opening the workshop.
				if(m_elementSet.getDimOfElements() != 3) {
					YesNoBox e = new YesNoBox(
					  PsConfig.getFrame(), 
					  PsConfig.getMessage(58017), 
					  PsConfig.getMessage(58015));
					e.setVisible(true);
				
					if(e.getAnswer() != 1) 
						break;
					else {
						PgElementSet.triangulate(m_elementSet);
						m_elementSet.update(null);
					}
				}
				PwHodge hodge = new PwHodge();
				// The Hodge workshop is given the viewer, not a display, before the geometry is
				// bound.
				hodge.setViewer(getViewer());
				hodge.setGeometry(m_elementSet);
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(hodge);
				dialog.update(hodge);
				dialog.setVisible(true);
				break;
			}

			case MTHD_EXPLODE_POLYTOPE:
				// The polytope case delegates entirely to a static call on PnExplodePolytope,
				// which receives the element set.
				PnExplodePolytope.getDialog(m_elementSet);
				break;

			case MTHD_EXPLODE_ELEMENTSET:{
				PwExplode pwExp = new PwExplode();
				pwExp.setGeometry(m_elementSet);

				pwExp.setDisplay(currDisp);
				pwExp.reset();
			
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(pwExp);
				dialog.update(pwExp);

				dialog.setVisible(true);
	    	break;
	    	}
			case MTHD_THICK_EDGES: {
				// Thick edges need vertex dimension 3; for e.g. 2D vertices the method warns and
				// returns false, so this recognized label is reported as not handled.
				int dimES = m_elementSet.getDimOfVertices();
				if( dimES != 3)	{
					PsDebug.warning("dimension of surface must be 3, "+
						"no thick edges computed.");
						return false;
					}
					else  {
						// The tube is built with the vertex dimension (3) and made from the
						// element set's edges, with a name derived from the set's name.
						PgTube tube = new PgTube(dimES);
						tube.setElementSet(m_elementSet);
						tube.setName("Edges of "+m_elementSet.getName());
		
					// The tube is added only to displays that already contain this element set,
					// and each such display is redrawn.
					while (displays.hasMoreElements())	{	
						PvDisplayIf disp = (PvDisplayIf)displays.nextElement();
						if (!disp.containsGeometry(m_elementSet)) 
							continue;
							disp.addGeometry(tube);
							disp.update(disp);
					}
					// When a current display exists, it selects the tube.
					if(currDisp==null)
						PsDebug.warning("missing display");
					else currDisp.selectGeometry(tube);
					// The viewer is asked to show panel 17 only when a viewer exists.
					if (view != null) view.showPanel(17);
				}
			}	
			break;
			case MTHD_UNFOLD: {
				PwUnfold pjUnfold = new PwUnfold();
				pjUnfold.setGeometry(m_elementSet);
				if(currDisp==null)
					PsDebug.warning("missing display.");
				pjUnfold.setDisplay(currDisp);
				PsDialog dialog = new PjWorkshop_Dialog(false);               
				dialog.setParent(pjUnfold);	
				dialog.update(pjUnfold);
				dialog.setVisible(true);          
				break;
			}
	    // Refinement follows the workshop pattern, but passes currDisp even when it is null, after
	    // the warning.
	    case MTHD_REFINE:
	    {
				PwRefineElementSet refine = new PwRefineElementSet();
				refine.setGeometry(m_elementSet);
				if(currDisp==null)
					PsDebug.warning("missing display.");
				refine.setDisplay(currDisp);
				PsDialog refineDialog = new PjWorkshop_Dialog(false);
				refineDialog.setParent(refine);
				refineDialog.update(refine);
				refineDialog.setVisible(true);
				break;
	    }
	    
		case MTHD_COMPUTE_INTEGRAL_LINE: {
			// The integral line case applies the same vector-field check and triangulation prompt
			// as the Hodge case, with its own dialog title message.
			if(m_elementSet.getNumVectorFields() < 1) {
				ErrorBox e = new ErrorBox(
				  PsConfig.getFrame(), 
				  PsConfig.getMessage(58016), 
				  PsConfig.getMessage(58014));
				e.setVisible(true);
				break;
			}	
			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox e = new YesNoBox(
				  PsConfig.getFrame(), 
				  PsConfig.getMessage(58016), 
				  PsConfig.getMessage(58015));
				e.setVisible(true);
				if(e.getAnswer() != 1) 
					break;
				else {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				}
			}		
			// Two workshops, one for a single integral line and one for a set of lines, share the
			// same geometry and display, and a single PwIntegralLine_Dialog is built from both.
			PwIntegralLine ilSingle = new PwIntegralLine();
			PwIntegralLineSet ilSet = new PwIntegralLineSet();
			ilSingle.setGeometry(m_elementSet);
			ilSet.setGeometry(m_elementSet);
			if(currDisp==null)
			    PsDebug.warning("missing display");
			ilSet.setDisplay(currDisp);
			ilSingle.setDisplay(currDisp);

			PsDialog dialog = new PwIntegralLine_Dialog(ilSingle, ilSet);
			
			dialog.setVisible(true);
			break;
		}
		case MTHD_MINIMIZE:{
			PwEnergy pjEnergy = new PwEnergy();
			pjEnergy.setGeometry(m_elementSet);
			// The energy workshop is given a new PnDiriEnergy before reset, so reset runs with
			// that energy in place.
			pjEnergy.setEnergy(new PnDiriEnergy());	
			pjEnergy.reset();
			PsDialog dialog = new PjWorkshop_Dialog(false);               
			dialog.setParent(pjEnergy);	
			dialog.update(pjEnergy);
			dialog.setVisible(true);    		
			break;
		}
        
		case MTHD_MAKE_BOUNDARY:{
			
			PwBoundary makeBoundary = new PwBoundary();
			// This workshop receives the inherited m_pointSet rather than m_elementSet.
			makeBoundary.setGeometry(m_pointSet);
			PsDialog makeBoundaryDialog = new PjWorkshop_Dialog(false);               
			makeBoundaryDialog.setParent(makeBoundary);	
			makeBoundaryDialog.update(makeBoundary);
			makeBoundaryDialog.setVisible(true);            
			break;
		}
		
		case MTHD_DIJKSTRA_STRIPES:
			PwTexture.makeDijkstraTexture(m_elementSet);
			// After the Dijkstra texture is computed, element display is turned on if it was off;
			// the patch texture and UV texture cases do the same.
			if(!m_elementSet.isShowingElements())
				m_elementSet.showElements(true);
			break;

        case MTHD_SPLIT_TO_COMPONENTS:{
			// When the mesh has only one component, the array has length 1 and the case leaves the
			// set unchanged.
			PgElementSet[] components = PwCleanMesh.splitIntoComponents(m_elementSet);
			int numElementSets = components.length;
			if(numElementSets == 1)
				break;
			
			// Capacity is set to the first component's element and vertex counts before copy, so
			// the set can hold that component's data; the set then takes over component 0's data
			// and name.
			m_elementSet.setMaxNumElements(components[0].getNumElements());
			m_elementSet.setMaxNumVertices(components[0].getNumVertices());
			m_elementSet.copy(components[0]);
			m_elementSet.setName(components[0].getName());

			// Components 1 to n-1 are added to every display in the element set's list; e.g. with
			// 3 components the set becomes component 0, and components 1 and 2 are added to each
			// display.
			while (displays.hasMoreElements())	{	
				PvDisplayIf disp = (PvDisplayIf)displays.nextElement();
				for(int j=1; j<numElementSets; j++)
					disp.addGeometry(components[j]);
				disp.update(disp);
			}
			break;
		}
        case MTHD_FIX_BOUNDARY:
           	// Fixes the boundaries in place through the element set's own method.
           	m_elementSet.fixBoundaries();
			break;
		
		case MTHD_BOOLEAN_INTERSECTION	:{

			    PwIntersectElementSet pwIntersect = new PwIntersectElementSet();
				pwIntersect.setGeometry(m_elementSet);
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(pwIntersect);
				dialog.update(pwIntersect);
				dialog.setVisible(true);
			

			break;
			}
			
        case MTHD_REMOVE_MULTIPLE_ELEMENTS:
        	// The remove-multiple-elements label runs identifyEqualElements on the set, with no
        	// dialog.
        	PwCleanMesh.identifyEqualElements(m_elementSet);
 		  	break;
        case MTHD_PARAMETER_LINES:{
       		PwParameterLines pwPL = new PwParameterLines();
			pwPL.setGeometry(m_elementSet);
			// The parameter-lines workshop gets the display before reset, so reset runs with the
			// display already set.
			pwPL.setDisplay(currDisp);
			pwPL.reset();
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwPL);
			dialog.update(pwPL);
			dialog.setVisible(true);
		break;
		}
		case MTHD_TEXTURE_PATCH:
			PwTexture.makePatchTexture(m_elementSet);
			if(!m_elementSet.isShowingElements())
				m_elementSet.showElements(true);
			break;
		
		case MTHD_MAKE_MANIFOLD:	
			// MTHD_MAKE_MANIFOLD splits non-manifold vertices, while MTHD_MAKE_MANIFOLD2 further
			// down calls makeManifold; the two labels run different routines.
			PwCleanMesh.splitNonManifoldVertices(m_elementSet);
 		  	break;
		case MTHD_TOPOLOGY:{
			PwTopology topology = new PwTopology();
			topology.setGeometry(m_elementSet);
			PsDialog topologyDialog = new PjWorkshop_Dialog(false);
			topologyDialog.setParent(topology);
			topologyDialog.update(topology);
			topologyDialog.setVisible(true);
		break;
		}
		case MTHD_SPLIT_ALONG_POLYGON:
			// Splits the mesh along its marked edges through a static PwTopology call.
			PwTopology.splitAlongMarkedEdges(m_elementSet);
 		  	break;

			
		case MTHD_COMPUTE_LOCAL_EXTREMA:{
		// The three colors and the -1.0E-9 value are passed as they stand to getZExtrema, which
		// returns a new point set of extrema.
		PgPointSet p = PwHodge.getZExtrema(m_elementSet, new Color(96,0,0), new Color(19,68,251), new Color(233,236,0), -1.0E-9);
		// An empty result ends the case, so no geometry is added to the display.
		if(p.getNumVertices()==0)
			break;
		p.showVertexLabels(true);
		// The vertex labels and size are set before the point set is added, and update is run even
		// when no display was found.
		p.setGlobalVertexSize(5.0);
		if(currDisp==null)
		    PsDebug.warning("missing display");
		else currDisp.addGeometry(p);
		p.update(null);

		break;
		}
		case MTHD_REEB:
		{	
			PwReeb pwReeb = new PwReeb();
			pwReeb.setGeometry(m_elementSet);
			if(currDisp==null)
				PsDebug.warning("missing display.");
			pwReeb.setDisplay(currDisp);
			PsDialog dialog = new PjWorkshop_Dialog(false);               
			dialog.setParent(pwReeb);	
			dialog.update(pwReeb);
			dialog.setVisible(true);    
			break;
		}
	    case MTHD_GEODESICFLOW:
	    	// Geodesic flow only creates its workshop here and sets bCreateDialog; geometry,
	    	// display and dialog come from the shared block after the switch.
	    	ws = new PwGeodesicFlow();
			bCreateDialog = true;
			break;
		case MTHD_CONSTRUCTION_BLOCKS:	{
			PwBlocks pwBlocks = new PwBlocks();
			pwBlocks.setGeometry(m_elementSet);
			pwBlocks.reset();
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwBlocks);
			dialog.update(pwBlocks);
			dialog.setVisible(true);        
			break;
		}    
		case MTHD_DUAL:
			// A static PwModel routine builds the dual of the element set, with no dialog.
			PwModel.dual(m_elementSet);

			break;
		case MTHD_TEXTURE_FROM_UV:
			((PgParmSurface)m_elementSet).makeVertexTextureFromUV();
			m_elementSet.showVertexTexture(true);
			if(!m_elementSet.isShowingElements())
				m_elementSet.showElements(true);
			break;
		case MTHD_TEXTURE_FROM_ROT_DIV:{
			// The loop stops at the first vector field whose basedOn value is 1, or ends with vf
			// equal to the field count; e.g. with two fields based on 0 and 1, vf is 1, and with
			// none matching, vf is 2, which triggers the error box.
			int vf = 0;
			// search the first vector field with basedOn value 1
			for(vf=0; vf<m_elementSet.getNumVectorFields(); vf++)
				if(m_elementSet.getVectorField(vf).getBasedOn() == 1)
					break;
			if((m_elementSet.getNumVectorFields() < 1) || 
			   (vf >= m_elementSet.getNumVectorFields()) )
			{
					ErrorBox e = new ErrorBox(
							PsConfig.getFrame(), 
							PsConfig.getMessage(58113), 
				  			PsConfig.getMessage(58114));
							  
					e.setVisible(true);
					break;
			}
					
			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox e = new YesNoBox(
					PsConfig.getFrame(), 
					PsConfig.getMessage(58113), 
					PsConfig.getMessage(58015));
				e.setVisible(true);
				
				if(e.getAnswer() != 1) 
					break;
				else {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				}
			}
			// The rot-div workshop is bound to the set and attached to a new dialog, which is
			// shown without an update call first.
			PwRotDiv pwRotDiv = new PwRotDiv();
			pwRotDiv.setGeometry(m_elementSet);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwRotDiv);
			dialog.setVisible(true);
			break;
		}
		case MTHD_LIC: {
			// LIC applies the same vector-field check and triangulation prompt as the integral
			// line case.
			if(m_elementSet.getNumVectorFields() < 1)
			{
				ErrorBox e = new ErrorBox(
				  PsConfig.getFrame(), 
				  PsConfig.getMessage(58016), 
				  PsConfig.getMessage(58014));
				e.setVisible(true);
				break;
			}	

			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox e = new YesNoBox(
				  PsConfig.getFrame(), 
				  PsConfig.getMessage(58016), 
				  PsConfig.getMessage(58015));
				e.setVisible(true);
				if(e.getAnswer() != 1) 
					break;
				else {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				}
			}
			PwLIC pwLic = new PwLIC();
			pwLic.setGeometry(m_elementSet);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwLic);
			dialog.update(pwLic);
			dialog.setVisible(true);
		
			break;
		}
	    case MTHD_SMOOTHING: {
			PwSmooth pwSmooth = new PwSmooth();
			pwSmooth.setGeometry(m_elementSet);
			if(currDisp==null)
				PsDebug.warning("missing display.");
			pwSmooth.setDisplay(currDisp);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwSmooth);
			dialog.update(pwSmooth);
			dialog.setVisible(true);
			break;
		}
	    case MTHD_BURN_TEXTURE: {
	    	// The burn-texture case creates its own PwTexture workshop, while the Dijkstra and
	    	// patch cases call static PwTexture methods.
	    	PwTexture burnTex = new PwTexture();
			burnTex.setGeometry(m_elementSet);
			burnTex.setDisplay(currDisp);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(burnTex);
			dialog.update(burnTex);
			dialog.setVisible(true);
			break;
		}
     	case MTHD_LOCAL_BUTTERFLY: {	
     		// The local butterfly workshop is not given a display, unlike smoothing just above.
     		PwLocalButterfly butterfly = new PwLocalButterfly();
			butterfly.setGeometry(m_elementSet);
			PsDialog butterflyDialog = new PjWorkshop_Dialog(false);
			butterflyDialog.setParent(butterfly);
			butterflyDialog.update(butterfly);
			butterflyDialog.setVisible(true);
			break;
		}
		case MTHD_CLOSE_HOLES:{
			// Holes are closed in place by a static PwCleanMesh call, with no dialog.
			PwCleanMesh.closeHoles(m_elementSet);
			break;
		}
		case MTHD_MATCH_TRIANGLES:{
			// Matching asks for triangulation with its own pair of messages; answer 1
			// triangulates, and any other answer cancels before the workshop is made.
			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox e = new YesNoBox(
				  PsConfig.getFrame(), 
				  PsConfig.getMessage(58003), 
				  PsConfig.getMessage(58004));
				e.setVisible(true);
				if(e.getAnswer() != 1) 
					break;
				else {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				}
			}	
			PwMatching matching = new PwMatching();
			matching.setGeometry(m_elementSet);
			// The matching workshop is reset after it receives the geometry and before its dialog
			// is built.
			matching.reset();
			PsDialog matchingDialog = new PjWorkshop_Dialog(false);
			matchingDialog.setParent(matching);
			matchingDialog.update(matching);
			matchingDialog.setVisible(true);
			break;
		}
        case MTHD_SCALAR_FIELD: {
			// The scalar field and isoline cases use the plain workshop pattern, with no display
			// and no reset.
			PwScalarField pjScalar = new PwScalarField();
			pjScalar.setGeometry(m_elementSet);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pjScalar);
			dialog.update(pjScalar);
			dialog.setVisible(true);
			break;
		}
		case MTHD_ISOLINE: {
			PwIsoline pjIsoline = new PwIsoline();
			pjIsoline.setGeometry(m_elementSet);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pjIsoline);
			dialog.update(pjIsoline);
			dialog.setVisible(true);
			break;
		}
		case MTHD_IDENTIFY_ELEMENTS: {
			PwIdentify pjIdentify = new PwIdentify();
			pjIdentify.setGeometry(m_pointSet);
			// The identify workshop gets m_pointSet and a separate inspector panel registered
			// under "Element Identifier", and the same panel is put into the dialog before the
			// parent is set.
			PjWorkshop_IP ip = new PwIdentifyElements_IP();
			pjIdentify.addInspector("Element Identifier",ip);
			PjWorkshop_Dialog pjCleanMeshDialog = new PjWorkshop_Dialog(false);
			pjCleanMeshDialog.setPanel(ip);
			pjCleanMeshDialog.setParent(pjIdentify);
			pjCleanMeshDialog.update(pjIdentify);
			pjCleanMeshDialog.setVisible(true);
			break;
		}
        case MTHD_INTERSECT_WITH_FUNCTION: {
			PwIntersectWithFunction pwIntWF = new PwIntersectWithFunction();
			pwIntWF.setGeometry(m_elementSet);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwIntWF);
			dialog.update(pwIntWF);
			dialog.setVisible(true);
			// After the dialog is shown, the function held by the intersect workshop is updated
			// with null, as in the clip case.
			pwIntWF.m_function.update(null);
			break;
		}  
		case MTHD_SNAKE: {
			PwSnake pwSnake = new PwSnake();
			pwSnake.setGeometry(m_elementSet);
			pwSnake.setDisplay(currDisp);
			pwSnake.reset();
			PsDialog dialog = new PjWorkshop_Dialog(false);               
			dialog.setParent(pwSnake);	
			dialog.update(pwSnake);
			dialog.setVisible(true);          
			break;
		}
		case MTHD_SEEDS: {
			// Seeds require at least one vector field; if one exists, a PwSeeds workshop is set up
			// by the shared block after the switch.
			if(m_elementSet.getNumVectorFields() < 1)
			{
				ErrorBox e = new ErrorBox(
				  PsConfig.getFrame(), 
				  PsConfig.getMessage(58016), 
				  PsConfig.getMessage(58014));
				e.setVisible(true);
				break;
			}	
			ws = new PwSeeds();     
			bCreateDialog = true;
			break;
		}
        case MTHD_CHECK_ORIENTABILITY:
			// The result is reported through PsDebug.message; the mesh is not changed.
			if(PwCleanMesh.isOrientatable(m_elementSet)==true)
				PsDebug.message("Geometry is orientable");
			else PsDebug.message("Geometry is not orientable");
			break;
        case MTHD_CHECK_MANIFOLD:
			// The second argument, true, is passed as it stands to checkManifold.
			PwCleanMesh.checkManifold(m_elementSet, true);
			break;
			
		case MTHD_MAKE_MANIFOLD2:
				PwCleanMesh.makeManifold(m_elementSet);
		
			break;
			
		case MTHD_CLEAN_MESH:	{
			// The clean-mesh workshop gets a display only when one exists, and the geometry is
			// bound after the display.
			PwCleanMesh pwCleanMesh = new PwCleanMesh("Mesh Cleaner");
			if(currDisp==null)
				PsDebug.warning("missing display.");
			else pwCleanMesh.setDisplay(currDisp);
			pwCleanMesh.setGeometry(m_elementSet);
			
				
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwCleanMesh);
			dialog.update(pwCleanMesh);
			dialog.setVisible(true);
			break;
		}
    
		case MTHD_HISTOGRAM: {
		// The histogram case follows the plain workshop pattern, with no display and no reset.
		PwHistogram pwHistogram = new PwHistogram();
		pwHistogram.setGeometry(m_elementSet);
		PsDialog dialog = new PjWorkshop_Dialog(false);
		dialog.setParent(pwHistogram);
		dialog.update(pwHistogram);
		dialog.setVisible(true);
		break;
		}
    
			// Reached when a label is found at a position with no case here, e.g. index 17
			// (MTHD_REMOVE_UNUSED_VERTICES); the method then warns and returns false.
			default:

		PsDebug.warning("menu string = "+aMethod+
						" does not match a constant");
			return false;
		}
		
		// Shared setup for the cases that only assign ws: bind the element set, warn if the
		// display is missing, set the display, and open a dialog when bCreateDialog is set.
		if(ws != null)	{
			ws.setGeometry(m_elementSet);
			if(currDisp==null)
				PsDebug.warning("missing display.");
			ws.setDisplay(currDisp);
			if(bCreateDialog) {
				// The dialog here uses the no-argument PjWorkshop_Dialog constructor, while the
				// cases above pass false.
				PsDialog dialog = new PjWorkshop_Dialog();
				dialog.setParent(ws);
				dialog.update(ws);
				dialog.setVisible(true);	
			}
		}
			// Every case that ends with break reaches this line, including cancelled prompts and
			// shown error boxes, so a recognized label returns true unless its case returned false
			// itself.
			return true;
	}
	
	
  	
}
