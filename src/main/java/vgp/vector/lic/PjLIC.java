/*
 * Builds a planar domain, attaches a vector field module and an LIC texture module to it, and
 * chains their updates. A domain change refreshes the field, a field change restarts the LIC, and
 * an LIC result redraws the domain. init sets the domain extent and grid, and start computes the
 * domain, places the field centers and fires the first update.
 */
package vgp.vector.lic;

import java.awt.Color;

import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.surface.PgDomain;
import jvx.surface.PgDomainDescr;
import jvx.vector.PwLIC;
import jvx.vector.PwVectorField;

public class PjLIC extends PjProject {

  protected PgDomain m_domain = new PgDomain(2);
  protected PgDomainDescr m_descr;
  protected PwVectorField m_vec;
  protected PwLIC m_lic;

  public PjLIC() {
    super("Line Integral Convolution Demo");
    m_domain.setName("Domain with Vector Field");
    m_domain.setDimOfElements(3);
    m_domain.setParent(this);
    m_vec = new PwVectorField(getDisplay());
    m_vec.setParent(this);
    m_vec.setGeometry(m_domain);
    m_vec.setStandalone(false);
    m_lic = new PwLIC();
    m_lic.setParent(this);
    m_lic.setGeometry(m_domain);
    m_lic.setStandalone(false);
    // init runs here only for this exact class, so a subclass must call init itself once its own
    // constructor has finished.
    if (this.getClass() == PjLIC.class) this.init();
  }

  public void init() {
    super.init();
    m_descr = m_domain.getDescr();
    m_descr.setMaxSize(-10, -10, 10, 10);
    m_descr.setSize(-5, -5, 5, 5);
    m_descr.setDiscrBounds(2, 2, 50, 50);
    m_descr.setDiscr(4, 4);
    m_lic.setFast(false);
    m_lic.setLICSize(20);
  }

  public void start() {
    m_domain.compute();
	m_domain.showVectorFields(true);
    m_domain.showEdges(true);
    m_domain.showElements(true);
    m_domain.setGlobalVectorColor(Color.black);
    addGeometry(m_domain);
     // Set center of vector field exciters.
    PvDisplayIf disp = getDisplay();
    if (disp!=null) {
      disp.selectCamera(1);
      disp.setMajorMode(5);
    }
    m_vec.clearCenter();
    m_vec.addCenter(new PdVector(-2.5,-2.5),0);
    m_vec.addCenter(1);
    m_vec.setDisplay(disp);
    // Sending the domain as the event starts the whole chain once the centers are in place.
    m_domain.update(m_domain);
    super.start();
  }

  public boolean update(Object event) {
    if (isUpdateSender()) return true;
    if (event == null) return super.update(null);
    if (event == m_domain) {
      m_vec.setGeometry(m_domain);
      m_vec.update(m_vec);
      return true;
    }
    if (event == m_vec) {
      // Any LIC run still in progress is stopped before the new field is handed to it.
      m_lic.stopLIC();
      m_lic.setGeometry(m_domain);
      m_lic.update(m_lic);
      return true;
    }
    if (event == m_lic) {
      // While this flag is set, the check at the top returns at once, so the domain update below
      // does not re-enter the field and LIC steps and loop.
      setUpdateSender(true);
      m_domain.update(m_domain);
      setUpdateSender(false);
      return true;
    }
    return super.update(event);
  }
}
