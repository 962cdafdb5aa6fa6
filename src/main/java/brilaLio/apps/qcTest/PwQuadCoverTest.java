/*
 * Runs one of five preset test configurations of the parameterization pipeline. The constructor
 * hands the base class the list of module IDs this workshop uses, and the interface panel calls
 * runTest with an index that lines up with RUN_NAMES. Each case may load a fresh model through the
 * parent project's importer, then switches modules on or off by global ID and tunes a few of them,
 * and finally resets the geometry and starts the enabled modules. setPjQuadCoverTest must be
 * called before any case that loads a model, since those cases go through the parent project.
 */
package brilaLio.apps.qcTest;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PwBaseComplexParam;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;
import brilaLio.modules.fieldGenerator.PmSparseFieldGenerator;
import brilaLio.modules.parameterizer.PmAntiSpiraler;
import brilaLio.modules.parameterizer.PmGapEstimator;
import brilaLio.modules.parameterizer.PmGraphBuilder;

import jv.object.PsDialog;

import jvx.project.PjWorkshop_Dialog;

/**
 * Workshop running predefined QuadCover test configurations.
 */
public class PwQuadCoverTest extends PwParameterizerBase {

  /**
   * These values are positions in RUN_NAMES, and the panel fills its choice list in that order, so
   * the selected index is one of these values.
   */
  protected static final int RUN_TEST_ALL            = 0;
  protected static final int RUN_LOAD_AND_TEST_SIMPLE= 1;
  protected static final int RUN_NICE_BREZEL         = 2;
  protected static final int RUN_NICE_BREZEL_ANTI_S  = 3;
  protected static final int SPARSE_COMPLEX_TEST     = 4;
  
  protected static final String[] RUN_NAMES = {
	  "Test all modules with current model", 
	  "Load torus and test minimal modules",
	  "Nice parameterization of 1900 vertex brezel",
	  "Nice 1900 brezel w/ AntiSpiraling",
	  "Sparse complex test"
	  };
  
  // decide which modules to use at all for the test
  private static final int[] USED_MODULES = new int[]{
		  0, 1, 2, 5, 6, 7, 8, 20, 3, 10, 11, 12, 13, 14, 15, 16, 19, 17, 18
	    };

  /**
   * Parent project needed for access to selected geometry.
   */
  private PjQuadCoverTest m_pjQuadCoverTest;
   
	/**
	 * The module ID list is passed to the base before init, and init runs here only for this exact
	 * class, so a subclass can finish its own setup first.
	 */
	public PwQuadCoverTest() {
		setUsedModuleIDs(USED_MODULES);
		if(getClass()==PwQuadCoverTest.class)
			init();
	}
	
    public void init() {
        super.init();
    }

     /**
      * An index outside 0 to 4 matches no case, so nothing is reconfigured, but the current
      * modules are still reset and restarted below.
      */
     protected void runTest(int selectedIndex) {
    	 boolean dontStart=false;
		 switch(selectedIndex) {
		 // Keeps the current model: every used ID is enabled first and ID 1 is disabled
		 // afterwards, so swapping these two steps would switch it back on.
		 case RUN_TEST_ALL:
			 // enable all modules
			 for(int i=0; i<USED_MODULES.length; ++i)
				 super.getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(true);
			 // except module with ID 1
			 super.getUsedModuleGlobalID(1).setEnabled(false);
			 // fine tuning for the modules
			 PmSparseFieldGenerator fieldGen=(PmSparseFieldGenerator)super.getUsedModuleGlobalID(0);
				// Field generator (ID 0) aligns to boundary and sharp edges, with curvature radius
				// 0.2.
				fieldGen.setAlignToBoundary(true);
				fieldGen.setAlignToSharpEdges(true);
				fieldGen.setCurvRadius(.2);
				fieldGen.showSharpEdges(true);
			PmGraphBuilder graphBuilder=(PmGraphBuilder)super.getUsedModuleGlobalID(10);
			 graphBuilder.setAlignVectors(true);

			 // Constraints follow the same boundary and sharp-edge features the field was aligned
			 // to above.
			 PmConstraintsGenerator constGen=(PmConstraintsGenerator)super.getUsedModuleGlobalID(11);
				constGen.setMakeBoundaryConstraints(true);
				constGen.setMakeSharpEdgeConstraints(true);
			 break;
		 case RUN_LOAD_AND_TEST_SIMPLE:
			// loading torus as model
			getDisplay().removeGeometries();
			// Loading only updates the importer; passing its geometry to the project's setGeometry
			// converts it to PgParamGeom, replaces the old project geometry and hands it to this
			// workshop.
			m_pjQuadCoverTest.m_import.load("models/primitive/Torus_1680.byu");
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());

			 // disable all modules
			 for(int i=0; i<USED_MODULES.length; ++i)
				 super.getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(false);
			 // enable minimal module set
			 super.getUsedModuleGlobalID(0)  .setEnabled(true);
			 // After all modules are disabled, only the six IDs 0, 2, 10, 12, 13 and 14 are on.
			 super.getUsedModuleGlobalID(2)  .setEnabled(true);
			 super.getUsedModuleGlobalID(10) .setEnabled(true);
			 super.getUsedModuleGlobalID(12) .setEnabled(true);
			 super.getUsedModuleGlobalID(13) .setEnabled(true);
			 super.getUsedModuleGlobalID(14) .setEnabled(true);
			 break;
		 case RUN_NICE_BREZEL:
			// loading brezel as model
			getDisplay().removeGeometries();
			// Same six-module setup as the torus case, but on the 1920 brezel with extra field
			// tuning.
			m_pjQuadCoverTest.m_import.load("models/byu/Brezel_1920.byu");
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());

			 // disable all modules
			 for(int i=0; i<USED_MODULES.length; ++i)
				 super.getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(false);
			 // enable minimal module set
			 super.getUsedModuleGlobalID(0)  .setEnabled(true);
			 super.getUsedModuleGlobalID(2)  .setEnabled(true);
			 super.getUsedModuleGlobalID(10) .setEnabled(true);
			 super.getUsedModuleGlobalID(12) .setEnabled(true);
			 super.getUsedModuleGlobalID(13) .setEnabled(true);
			 super.getUsedModuleGlobalID(14) .setEnabled(true);

			// set up fine tuning
			 PmSparseFieldGenerator sparseGen=(PmSparseFieldGenerator)super.getUsedModuleGlobalID(0);
			 sparseGen.setCurvRadius(.2);
			 sparseGen.setTrustThreshold(1.0, false);
			 // Hides the edges of the newly set geometry.
			 getGeometry().showEdges(false);
			 break;
		 case RUN_NICE_BREZEL_ANTI_S:
			// loading brezel as model
			getDisplay().removeGeometries();
			m_pjQuadCoverTest.m_import.load("models/byu/Brezel_1920.byu");
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());

			 // disable all modules
			 for(int i=0; i<USED_MODULES.length; ++i)
				 super.getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(false);
			 // enable minimal module set plus anti spiraling
			 super.getUsedModuleGlobalID(0)  .setEnabled(true);
			 // Same six modules plus ID 19, seven in total.
			 super.getUsedModuleGlobalID(2)  .setEnabled(true);
			 super.getUsedModuleGlobalID(10) .setEnabled(true);
			 super.getUsedModuleGlobalID(12) .setEnabled(true);
			 super.getUsedModuleGlobalID(13) .setEnabled(true);
			 super.getUsedModuleGlobalID(14) .setEnabled(true);
			 super.getUsedModuleGlobalID(19) .setEnabled(true);

			// set up fine tuning
			 PmGapEstimator gapEsti=(PmGapEstimator)super.getUsedModuleGlobalID(12);
		     // Gap estimator (ID 12) scale 5; anti-spiraler (ID 19) uses 10 joints and a maximum
		     // error growth of 5.
		     gapEsti.setScaleFactor(5.);
		     PmAntiSpiraler antiSpi=(PmAntiSpiraler)super.getUsedModuleGlobalID(19);
		     antiSpi.setNumJoints(10);
		     antiSpi.setMaxErrorGrowth(5.f);
			 // sparseGen is declared in the previous case, so it is in scope here but not
			 // initialized, and must be assigned before use.
			 sparseGen=(PmSparseFieldGenerator)super.getUsedModuleGlobalID(0);
			 sparseGen.setCurvRadius(.2);
			 sparseGen.setTrustThreshold(1.0, false);
			 getGeometry().showEdges(false);
			 break;
		 case SPARSE_COMPLEX_TEST:
			  {
				  getDisplay().removeGeometries();
				  m_pjQuadCoverTest.m_import.load("nice_bretzel.gp");
				  m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());
		            
		            
		            // A separate base-complex workshop is built on the inherited m_geom and the
		            // current display.
		            PwBaseComplexParam m_pwBaseComplexParam = new PwBaseComplexParam();
		            m_pwBaseComplexParam.setGeometry(m_geom);
		            m_pwBaseComplexParam.setDisplay(this.getDisplay());
		            m_pwBaseComplexParam.viewBaseComplex();
		            
		            
		            
		            PsDialog dialog = new PjWorkshop_Dialog(false);
		    		dialog.setParent(m_pwBaseComplexParam);
		    		dialog.update(m_pwBaseComplexParam);
		    		dialog.setVisible(true);
		    		
		    		// Subdivision runs right after the dialog is shown.
		    		m_pwBaseComplexParam.subdivideBaseComplex();
		    		
		    		
		    		// Skips the reset and module start below for this case.
		    		dontStart=true;
	           	  
			        } 
			 break;
		    
		 }

		 // The geometry and, if present, the smoother are reset before the modules start from the
		 // current state; any exception is printed and swallowed, so runTest returns normally.
		 if(!dontStart)
		 try {
			 m_geom.reset();
			 if(m_smoother  !=null)  m_smoother.reset();
			 startUsedModulesFromCurrent(null);
		 } catch(Exception e) { e.printStackTrace(); }
	 }

	public PjQuadCoverTest getPjQuadCoverTest() {
		return m_pjQuadCoverTest;
	}

	/**
	 * Called by PjQuadCoverTest's constructor right after it creates this workshop.
	 */
	public void setPjQuadCoverTest(PjQuadCoverTest pjQuadCoverTest) {
		this.m_pjQuadCoverTest = pjQuadCoverTest;
	}
}
