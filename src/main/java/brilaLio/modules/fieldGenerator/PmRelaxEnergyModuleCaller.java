/*
 * Scores the current parameterization by replaying the parameterizer's enabled modules from a
 * start index, measuring the result and then restoring the frame field. setParameterizer must run
 * first: it caches the geometry and allocates the curl, curl-free and gradient frame fields on its
 * covering. getInfoPanel must run before eval, because eval reads the checkboxes it creates. eval
 * smooths, backs up the frame field, starts each ticked module, then computeEnergy adds a weighted
 * alignment term and a weighted negative-triangle count to the L2 distance between the texture
 * gradient and a reference field. show logs the result and copies the parameter texture into the
 * geometry's temporary texture for display.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PgFrameField;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.awt.Checkbox;
import java.awt.Label;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

public class PmRelaxEnergyModuleCaller extends PsObject implements PmRelaxEnergyIf {

  protected PwParameterizerBase m_parameterizer;
  protected PgParamGeom m_geom;

  private PgFrameField                   m_curlField;
  private PgFrameField                   m_curlFreeField;
  
  /**
   * Alignment weight with bounds 0 to 10 and default 1; a value of 0 drops the alignment term from
   * computeEnergy.
   */
  protected PuDouble m_alignmentWeight = new PuDouble("Improve Alignment", this);
  /**
   * Weight of the negative-triangle count, default 0, so that term is off unless the user raises
   * it.
   */
  protected PuDouble m_negativeTrianglesWeight;
  
  /**
   * One checkbox per used module, indexed like getUsedModule(i); entries before getStartModule
   * stay null, and eval reads only from that index on.
   */
  private Checkbox[] m_enabled;
  /**
   * Frame field copied in eval after smoothing and copied back once the energy is known, so the
   * replayed modules leave no lasting change.
   */
  private PgFrameField m_fieldBackup;
  /**
   * Reference field for the L2 term in computeEnergy.
   */
  private PgFrameField m_fieldBeforeHodge;
  
  /**
   * Filled by makeGradient through derivePotential and then read by computeAlignment, both in
   * computeEnergy and in show.
   */
  private PgFrameField m_gradient;
  
  public PmRelaxEnergyModuleCaller() {
    m_alignmentWeight.setDefBounds(0.0, 10.0, 0.1, 1.0);
    m_alignmentWeight.setDefValue(1.0);

    m_negativeTrianglesWeight = new PuDouble("Num Negative Triangles", this);
    m_negativeTrianglesWeight.setDefBounds(0.0, 100.0, 1.0, 10.0);
    m_negativeTrianglesWeight.setDefValue(0.0);
    
    // Subclasses skip this call so they can run init after their own constructor finishes.
    if(getClass() == PmRelaxEnergyModuleCaller.class)
      init();
  }

  /**
   * Set the parameterizer to compute the energy for and update m_geom and m_curlfields
   */
  @Override
  public void setParameterizer(PwParameterizerBase parameterizer) {
    m_parameterizer = parameterizer;
    m_geom     = m_parameterizer.getGeometry();
    m_curlField = new PgFrameField(m_geom.getCovering());
    m_curlField.assureFields();
    m_curlFreeField = new PgFrameField(m_geom.getCovering());
    m_curlFreeField.assureFields();
    m_gradient = new PgFrameField(m_geom.getCovering());
    m_gradient.assureFields();
  }

  /**
   * Cleanup things after finished calculations
   */
  @Override
  public void cleanup() {
    // m_parameterizer is kept, but eval and show dereference m_geom, so setParameterizer must run
    // again before either is used.
    m_geom             = null;
    m_curlField        = null;
    m_curlFreeField    = null;
    m_gradient = null;
  }

  @Override
  public void init(){
    m_alignmentWeight.init();
    m_negativeTrianglesWeight.init();
  }

  @Override
  public boolean update(Object event) {
    // Weight changes are accepted without forwarding; the new values take effect at the next eval.
    if(event == m_alignmentWeight || event == m_negativeTrianglesWeight) {
      return true;
    }
    else
      return super.update(event);
  }

  /**
   * Create the info panel with the used modules and the quality weights
   */
  public PsPanel getInfoPanel(){
    PsPanel p = new PsPanel();
    
    p.add(new Label("Used Modules:"));
    // Sized to all used modules so checkbox indices match module indices.
    m_enabled = new Checkbox[m_parameterizer.getNumUsedModules()];
    for(int i = getStartModule(); i < m_parameterizer.getNumUsedModules(); ++i) {
      PnModule module = m_parameterizer.getUsedModule(i);
      m_enabled[i] = new Checkbox("" + module.getName());
      m_enabled[i].setState(module.getEnabled());
      p.add(m_enabled[i]);
    }
    
    p.add(new Label("Quality Measurement:"));    
    p.add(m_alignmentWeight.getInfoPanel());
    p.add(m_negativeTrianglesWeight.getInfoPanel());
    
    return p;
  }

  @Override
  public String toString() {
    return "Module Caller";
  }

  /**
   * Sums over elements with nonzero trust weight: the smaller absolute dot product of the sparse
   * direction with the two frame vectors, squared, divided by the frame scale factor, times trust
   * weight and area. Example: dots 0.2 and 1 give 0.04; with scale 2, weight 1 and area 0.5 this
   * adds 0.01.
   */
  public static double computeAlignment(PgParamGeom geom, PgFrameField curlFreeField) {
    double alignment = 0;
    for(int e = 0; e < geom.getNumElements(); ++e) {
      if(geom.getTrustWeights().m_data[e] != 0.0) {
        PdVector direction = geom.getSparseField().getVector(e);
        PdVector vector0 = curlFreeField.getField(0).getVector(e);
        PdVector vector1 = curlFreeField.getField(1).getVector(e);

        // Absolute values make a direction and its opposite score the same.
        double dist0  = Math.abs(PdVector.dot(direction, vector0));
        double dist1  = Math.abs(PdVector.dot(direction, vector1));

        double align = PuMath.sqr(Math.min(dist0, dist1)) / geom.getFrameScaleFactor();

        double area = geom.getAreaOfElement(e);

        alignment += geom.getTrustWeights().m_data[e] * area * align;
      }

    }
    return alignment;
  }

  private double computeEnergy() {
      // makeGradient also refills m_gradient, which the alignment term below reads, so it must run
      // first.
      PgTextureMapOnCovering tex = makeGradient();

      // m_fieldBeforeHodge is a copy taken when the module with ID 12 runs in eval; otherwise it is
      // the current frame field.
      double energy = tex.distL2(m_fieldBeforeHodge);

      if(m_alignmentWeight.getValue() > 0.0)
        energy += m_alignmentWeight.getValue() * computeAlignment(m_geom, m_gradient);

    if(m_negativeTrianglesWeight.getValue() > 0.0)
      energy += m_negativeTrianglesWeight.getValue() * countNegativeTriangles();


    return energy;
  }

  /**
   * Counts elements whose parameter triangle has negative signed area, using the 2D cross product
   * of t1−t0 and t2−t0. Example: (0,0),(1,0),(0,1) gives 1; swapping the last two gives −1 and is
   * counted, while a degenerate triangle with area 0 is not.
   */
  private int countNegativeTriangles() {
    int counter = 0;
    for(int e = 0; e < m_geom.getNumElements(); ++e) {
      PdVector[] tex = m_geom.getParamTexture()[e];
      double area = (tex[1].m_data[0] - tex[0].m_data[0]) * (tex[2].m_data[1] - tex[0].m_data[1]) -
                    (tex[1].m_data[1] - tex[0].m_data[1]) * (tex[2].m_data[0] - tex[0].m_data[0]);
      if(area < 0) counter++;
    }
    return counter;
  }

  private PgTextureMapOnCovering makeGradient() {
    //compute the texture coordinates on the cut covering
    PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
    tex.setGeometry(m_geom);
    tex.setSummand(m_geom.getParamTexture());
    tex.derivePotential(m_gradient);
    // Divides by the frame scale factor so the gradient is on the same scale as the frame field
    // compared in distL2.
    tex.multScalar(1.0 / m_geom.getFrameScaleFactor());
    return tex;
  }


  /**
   * Compute the energy for the current state of m_geom
   * To do so, it asks which modules are needed. So it simulates the optimization loop of the parameterizer
   * @return the energy
   */
  public double eval() {
      // Smoothing runs before the backup, so the restored field is the smoothed one.
      m_parameterizer.getSmoother().start();
      m_fieldBackup = PgFrameField.copyNew(m_geom.getFrameField());
      // Console logging is off while the modules replay and is restored afterwards.
      boolean cons = m_parameterizer.isEnabledConsoleLog();
      m_parameterizer.setEnabledConsoleLog(false);
      
      int[] usedModules = m_parameterizer.getUsedModulesID();
      // By default the reference is the live field object, not a copy, so it reflects every module
      // run below.
      m_fieldBeforeHodge = m_geom.getFrameField();
      for(int i = getStartModule(); i < usedModules.length; ++i) {
          
        PnModule module = m_parameterizer.getUsedModule(i);
        if(m_enabled[i].getState()) {
          if(usedModules[i] == 12) {
            // The copy is taken before that module starts, so the reference is the field as it was
            // just before it.
            m_fieldBeforeHodge = PgFrameField.copyNew(m_geom.getFrameField());
          }
          module.start();
          m_parameterizer.startModule(module);
        }
        
      }
      m_parameterizer.setEnabledConsoleLog(cons);
      
      double energy = computeEnergy();
      
      // Copies into the existing field object, so other holders of that reference see the restored
      // values.
      m_geom.getFrameField().copy(m_fieldBackup);
      return energy;
  }
  
  /**
   * Returns the index right after the first module with ID 8, or the number of used modules if
   * none precedes another module.
   */
  private int getStartModule() {
    int[] usedModules = m_parameterizer.getUsedModulesID();
    
    // Example: IDs [3,8,5,12] give 2; [8] alone gives 1, which equals the length, so eval and the
    // panel cover no modules.
    for(int i = 1; i < usedModules.length; ++i) {
      if(usedModules[i - 1] == 8)
        return i;
    }
    return usedModules.length;
    
  }
  
  public void show(double energyVal) {
    if (m_parameterizer.isEnabledConsoleLog()){
      // Uses m_gradient from the last eval, so show is meant to follow eval.
      double alignment = m_alignmentWeight.getValue() * computeAlignment(m_geom, m_gradient);
      PsDebug.message("Curl: " + (float)energyVal + "\talignment: " + ((float)alignment));
    }

    // create texture (if not yet there)
    PgParamGeom geom = m_geom;
    PdVector[][] tmpTexture = geom.getTmpTexture();
    // Allocates a dim×2 vector block per element only when the geometry has no temporary texture
    // yet.
    if(tmpTexture == null){
      tmpTexture = new PdVector[geom.getNumElements()][];
      for (int i=0; i<geom.getNumElements(); i++)
        tmpTexture[i] = PdVector.realloc(tmpTexture[i],geom.getDimOfElement(i),2);
    }
    // copy textures
    for (int i=0; i<geom.getNumElements(); i++)
      for (i=0; i<geom.getNumElements(); i++){
        PdVector.copy(tmpTexture[i], 0, m_geom.getParamTexture()[i], 0, geom.getDimOfElement(i));
      }
    // update display
    m_geom.setTmpTexture(tmpTexture);
  }
}
