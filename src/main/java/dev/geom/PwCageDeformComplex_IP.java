/*
 * User-interface panel for the cage-deformation workshop: setParent stores the parent as the
 * PwCageDeformComplex it drives, then adds a workflow description and one "Compute Coordinates"
 * button. Pressing that button calls the workshop's computeComplexCoordinates on the event thread,
 * and other actions go to the base class. setParent must run before any button press, since the
 * handler uses the workshop reference set there.
 */
package dev.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

import jvx.project.PjWorkshop_IP;

/**
 * This class represents the user interface for the Cage deformation workshop.
 */
public class PwCageDeformComplex_IP extends PjWorkshop_IP implements ItemListener {

  public PwCageDeformComplex_IP() {

    this.setTitle(PsConfig.getMessage(true, 54000, "Cage Deformation"));

    m_bComputeCoordinates = new Button("Compute Coordinates");
    m_bComputeCoordinates.addActionListener(this);

    // The class check runs init only when this exact class is instantiated, not when a subclass
    // is.
    if (getClass() == PwCageDeformComplex_IP.class)
      this.init();
  }

  protected PwCageDeformComplex m_ws;

  protected Button m_bComputeCoordinates;

  protected CheckboxGroup m_deformMode;

  protected Checkbox m_deformNormal;

  protected Checkbox m_deformSzegoe;

  @Override
  public void init() {
    super.init();
  }

  @Override
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The cast throws ClassCastException if the parent is not a PwCageDeformComplex; m_ws set here
    // is what actionPerformed later calls.
    m_ws = (PwCageDeformComplex) parent;
    Panel pDesc = new Panel(new BorderLayout());
    PsMultiLineLabel l = new PsMultiLineLabel("This workshop transforms the selected geometry using a cage and Complex Barycentric Coordinates. Workflow:\n"
      + "1. Move the vertices of the newly created cage using the 'p' key (or transform it otherwise) to approximate the shape of your geometry.\n"
      + "2. Click \"Compute Coordinates\"\n"
      + "3. Move the vertices of the cage again and see the change of your geometry in real time. You can also see how the original cage itself (blue) is changed by the transformation induced by the change of the deformation cage.\n"
      + "4. Repeat (2) and (3), if desired. Make sure the geometry is completely inside the cage when doing so."
    );
    pDesc.add(l);
    this.add(pDesc);
    this.addLine(1);
    Panel bPanel = new Panel(new FlowLayout());
    bPanel.add(m_bComputeCoordinates);
    this.add(bPanel);

    this.validate();
  }

  @Override
  public Dimension getDialogSize() {
    Dimension d = super.getDialogSize();
    // Scales the inherited height by 1.5 and truncates, e.g. 401 becomes 601.
    d.height = (int) (1.5 * (double) d.height);
    return d;
  }

  /**
   * Handle item events
   */
  @Override
  public void itemStateChanged(ItemEvent event) {
  }

  @Override
  public void actionPerformed(ActionEvent event) {

    Object source = event.getSource();
    if (source == m_bComputeCoordinates) {
      // The label is restored only after computeComplexCoordinates returns; if that call throws,
      // the button keeps showing "computing...".
      m_bComputeCoordinates.setLabel("computing...");
      m_ws.computeComplexCoordinates();
      m_bComputeCoordinates.setLabel("Compute Coordinates");
    } else
      super.actionPerformed(event);
  }
}
