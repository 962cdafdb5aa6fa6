/*
 * Computes texture coordinates on the covering by building a linear system from the frame field
 * and solving it. start() rejects a geometry without tetrahedra. It then turns the slider value
 * into the effective scale factor in m_data, dividing by the diameter cached in setGeometry when
 * the relative toggle is on. makeTexOnCov asks a Gauss or Lagrange solver object for basis
 * functions and the stiffness matrix, scales the right-hand side, and solves with the back end
 * picked by m_data.m_solver. The solution becomes the texture map stored in m_data and on the
 * geometry.
 */
package sysaRix.modules;

import dev.numeric.PnSuperLUSolver;
import dev.numeric.PnTaucsSolver;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgTextureMapOnCovering3D;
import sysaRix.util.PnSolverGauss;
import sysaRix.util.PnSolverIf;
import sysaRix.util.PnSolverLagrange;

import java.util.Date;

import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnPreconditioner;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;

/**
 * Class for integration method.
 */
public class PmIntegrator extends PnModule3D {
  
  protected PuDouble m_scaleFactor;
  protected PuBoolean m_scaleRelative; // Should scale factor be relative to diameter.
  /**
   * Diameter of the current geometry, used to convert between relative and absolute scale factors;
   * it stays 1 until a non-null geometry is set.
   */
  private double m_diameter=1;
  
  public static final int METHOD_GAUSS=0;
  public static final int METHOD_LAGRANGE=1;
  protected int m_solveMethod=METHOD_GAUSS;


  public PmIntegrator() {
    this.setName("Integrator");
    this.m_scaleFactor=new PuDouble("Scale factor"); 
    this.m_scaleRelative=new PuBoolean("Scale relative to diameter", this);
    
    if(getClass()==PmIntegrator.class) // prevents infinite loop in subclass.
			init();
  }

  /**
   * Initializes the module.
   */
  public void init() {
    super.init();
    this.m_scaleFactor.setDefBounds(0,100,10,10);
    // With the relative toggle on by default, this 20 is divided by the diameter, so a geometry of
    // diameter 4 gets an effective factor of 5.
    this.m_scaleFactor.setDefValue(20);
    this.m_scaleFactor.init();
    this.m_scaleRelative.setDefState(true);
    this.m_scaleRelative.init();
  }

  public void setGeometry(PgParamGeom3D geom) {
    super.setGeometry(geom);
    if(geom!=null) {
      // The head bar is enabled only while the geometry carries no textures yet.
      boolean activate=(geom.m_data.m_textures == null);
      this.m_headBar.setEnabledHeadbar(activate);
      this.m_diameter=m_geom.getDiameter();
    }
  }


  public void start() {
    int numT = this.m_geom.getNumTetras();
    if(numT==0) {
      PsDebug.warning("Empty geometry");
      return;
    }

    this.makeScaleFactor(); // determine actual scale factor depending on scale factor and state of the "scale relative" toggle.
    this.makeTexOnCov(); // run the integration method = compute texture coordinates.
  }


  private void makeScaleFactor() {
    if (this.m_scaleRelative.getState()) {
      this.m_data.m_scaleFactor = m_scaleFactor.getValue()/this.m_diameter;
    } else {
      m_data.m_scaleFactor = m_scaleFactor.getValue();
    }
  }


  /**
   * Same conversion as makeScaleFactor but without writing m_data; for example, slider 20 and
   * diameter 4 in relative mode return 5.
   */
  public double getScaleFactor() {
    if (this.m_scaleRelative.getState()) {
      return m_scaleFactor.getValue()/this.m_diameter;
    } else {
      return m_scaleFactor.getValue();
    }
  }


  /**
   * Inverse of getScaleFactor: in relative mode with diameter 4, setScaleFactor(5) puts 20 into
   * the slider.
   */
  public void setScaleFactor(double value) {
    if (this.m_scaleRelative.getState()) {
      this.m_scaleFactor.setValue(value*this.m_diameter);
    } else {
      this.m_scaleFactor.setValue(value);
    }
  }


  /**
   * Compute texture coordinates.
   */
  private void makeTexOnCov() {
    PnSolverIf maker;
    // Any value other than METHOD_GAUSS selects the Lagrange solver; the panel only ever writes 0
    // or 1.
    if (m_solveMethod==METHOD_GAUSS)
      maker = new PnSolverGauss(m_geom);
    else
			maker = new PnSolverLagrange(m_geom);
    
    // m_data.m_solver also picks the branch below: 3 uses SuperLU, 1 uses TAUCS, 4 skips solving,
    // and any other value uses conjugate gradients.
    maker.setSolver(this.m_data.m_solver);
    PgTextureMapOnCovering3D tex = maker.getTex();
    // Make sure basis functions are computed first.
    long time = (new Date()).getTime();
    if(m_parameterizer.getConsoleLog()) {
      PsDebug.message("\n    Make basis...");
    }
    maker.makeBasisFunctions();
    if(m_parameterizer.getConsoleLog()) {
      long newTime = (new Date()).getTime();
      PsDebug.messageWithoutNewline("done ("+(newTime-time)+"ms).\n  ");
    }
    time = (new Date()).getTime();
    if(m_parameterizer.getConsoleLog()) {
      PsDebug.message("\n    Make stiffness matrix...");
    }
    PdVector rightVector = new PdVector();
    PnSparseMatrix mat = maker.makeMatrix(m_data.m_field, rightVector);
    // Only the right-hand side is scaled; because the system is linear, the solution scales by the
    // same factor.
    rightVector.multScalar(m_data.m_scaleFactor); // multiply constant of the scaling
    this.m_data.m_stiff = mat;
    this.m_data.m_rightVector = rightVector;
    if(m_parameterizer.getConsoleLog()) {
      long newTime = (new Date()).getTime();
      PsDebug.messageWithoutNewline("done ("+(newTime-time)+"ms).\n  ");
    }
    // When m_solver is 4, no branch writes into this vector and it is copied into the texture as
    // it is.
    PdVector x = new PdVector(rightVector.getSize());
    // Regularise the diagonal before solving.
    if(m_data.m_solver==3) {
      // mat is the same object just stored in m_data.m_stiff, so the stored stiffness matrix
      // carries this diagonal shift too.
      mat.addDiagonal(1.e-9);
      if(m_parameterizer.getConsoleLog()) {
        PsDebug.messageWithoutNewline("  Factorize matrix... ");
      }
      long luf;
      try {
        // The returned handle is needed by solveUsingLU and must be released through
        // freeFactorization.
        luf = PnSuperLUSolver.factor(
            mat.getNumRows(), // Integer for row dimension of matrix
            mat.getColIndices(), // Column indices of non zero entries.
            mat.getNumEntries(), // Array with row specific total number of entries.
            mat.getEntries()    // Values of entries.
        );
      } catch(Exception ex) {
        System.err.println("Exception in LU factorization: "+ex.getMessage());
        ex.printStackTrace();
        // Returning here leaves the previous texture map in m_data while m_stiff and m_rightVector
        // already hold the new system.
        return;
      }
      if(m_parameterizer.getConsoleLog()) {
        long newTime = (new Date()).getTime();
        PsDebug.messageWithoutNewline("done ("+(newTime-time)+"ms).\n  ");
      }
      time = (new Date()).getTime();
      if(m_parameterizer.getConsoleLog()) {
        PsDebug.message("  Solve using SuperLU...");
      }
      try {
        PnSuperLUSolver.solveUsingLU(
            luf,           // The LU factorization.
            x.m_data,      // The solution vector.
            rightVector.m_data // The right hand side vector.
        );
      } catch(Exception ex) {
        System.err.println("Exception in solving with LU factorization: "+ex.getMessage());
        // A failed solve aborts, and the texture coordinates are left untouched.
        ex.printStackTrace();
        return;
      } finally {
        // Runs after both a successful and a failed solve, so the native factorization is always
        // freed once created.
        PnSuperLUSolver.freeFactorization(luf);
      }
      if(m_parameterizer.getConsoleLog()) {
        long newTime = (new Date()).getTime();
        PsDebug.messageWithoutNewline("done ("+(newTime-time)+"ms).\n  ");
      }
    } else if(m_data.m_solver==1) {
      // Regularise the diagonal before solving.
      mat.addDiagonal(1.e-9);
      // Logging control
      PnTaucsSolver.logfile2StandardOut(m_parameterizer.getConsoleLog());
      if(this.m_data.m_stiffFactorization!=null) {
        // Releases a factorization kept in m_data from an earlier run before solving again.
        this.m_data.m_stiffFactorization.freeFactorization();
      }
      time = (new Date()).getTime();
      if(m_parameterizer.getConsoleLog()) {
        PsDebug.messageWithoutNewline("  Factorize matrix... ");
      }
      if(m_parameterizer.getConsoleLog()) {
        long newTime = (new Date()).getTime();
        PsDebug.messageWithoutNewline("done ("+(newTime-time)+"ms).\n  ");
      }
      time = (new Date()).getTime();
      if(m_parameterizer.getConsoleLog()) {
        PsDebug.message("  Solve using TAUCS...");
      }
      PnTaucsSolver.solve(null, mat, x, rightVector);
    } else if(m_data.m_solver!=4) {
      // Jacobi preconditioning scales by the matrix diagonal before running conjugate gradients.
      PnPreconditioner prec = new PnPreconditionerJacobi(mat);
      PnConjugateGradientMatrix conjugate = new PnConjugateGradientMatrix();
      conjugate.setPreconditioner(prec);
      conjugate.solve(mat, x, rightVector);
    }
    // The solution vector is written directly into the coordinate vector of the texture map
    // returned by the solver object.
    tex.getCoord().copy(x);
    if(m_parameterizer.getConsoleLog()) {
      long newTime = (new Date()).getTime();
      PsDebug.messageWithoutNewline("done ("+(newTime-time)+"ms).\n  ");
    }
    // Store the texture map on the covering.
    m_data.setTextureMapOnCovering(tex);

    this.m_geom.showTetraTexture(true);
    // The display is switched on before the per-tetrahedron texture coordinates are handed to the
    // geometry.
    this.m_geom.setTetraTextures(tex.getTextureCoordinates());
  }



  /**
   * Updates this module due to the event.
   */
  public boolean update(Object event) {
    if(event == null) {
      return super.update(null);
    } else if(event == this.m_scaleRelative) {
      // Rescales the slider so the effective factor is unchanged: diameter 4 and absolute value 5
      // become slider 20 after switching to relative, and 20/4 is again 5.
      if (this.m_scaleRelative.getState()) {
        m_scaleFactor.setValue(m_scaleFactor.getValue()*this.m_diameter);
      } else {
        m_scaleFactor.setValue(m_scaleFactor.getValue()/this.m_diameter);        
      }
      return true;
    }
    // All other events go to the base module.
    return super.update(event);
  }


  /**
   * Provide status label.
   */
  public String getStatusString() {
    return "Integrate";
  }

}
