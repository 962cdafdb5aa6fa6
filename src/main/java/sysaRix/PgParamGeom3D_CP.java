/*
 * Panel that mirrors the parameterization data of one PgParamGeom3D and lets the user discard
 * parts of it, choose a solver, load, save or clear a cache, and edit one texture coordinate.
 * setParent binds the geometry and builds the layout, which ends by filling every control through
 * update. The item and action handlers write into the geometry's m_data, call the geometry's
 * update, and then refresh the controls from the data, so the data stays the source of truth and
 * the controls follow it.
 */
package sysaRix;

import sysaRix.covering.PgTextureMapOnCovering3D;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * Control panel of a PgParamGeom3D, showing and modifying its parameterization data.
 */
public class PgParamGeom3D_CP extends PsPanel implements ItemListener, ActionListener {

  /**
   * Bound geometry; it is null until setParent accepts a PgParamGeom3D, and both event handlers
   * return early while it is null.
   */
  private PgParamGeom3D m_pgParamGeom;

  /**
   * Each data checkbox is both checked and enabled only while the matching data exists, so the
   * user can only uncheck it, which discards that data.
   */
  private Checkbox m_fieldBox = new Checkbox("Field");
  private Checkbox m_coveringBox;
  private Checkbox m_tetraTreeBox;
  private Checkbox m_patchesBox;
  private Checkbox m_texBox;
  private Checkbox m_boundaryBox;

  /**
   * The buttons and text fields below are created in makeLayout, so they stay null until a parent
   * is set.
   */
  private Button m_loadCacheButton;
  private Button m_saveCacheButton;
  private Button m_clearCacheButton;

  private TextField m_coordField;
  private Label m_numBasesLabel;
  private Button m_clearButton;
  private TextField m_energyField;
  private TextField m_scaleFactorField;

  private Checkbox m_showParamBox;
  private Checkbox m_showBasisBox;

  /**
   * Entry positions match the SOLVER_NAMES order, so the selected index is used directly as the
   * m_solver value.
   */
  private Choice m_solverChoice;

  /**
   * Constructor.
   */
  public PgParamGeom3D_CP() {
    m_fieldBox.addItemListener(this);
    m_coveringBox = new Checkbox("Covering");
    m_coveringBox.addItemListener(this);
    m_tetraTreeBox = new Checkbox("Tetra spanning tree");
    m_tetraTreeBox.addItemListener(this);
    m_patchesBox = new Checkbox("Patches");
    m_patchesBox.addItemListener(this);
    m_texBox = new Checkbox("Textures");
    m_texBox.addItemListener(this);
    m_numBasesLabel = new Label();
    m_boundaryBox = new Checkbox("Boundary");
    m_boundaryBox.addItemListener(this);

    m_solverChoice = new Choice();
    for (int i = 0; i < PnParamData3D.SOLVER_NAMES.length; i++) {
      m_solverChoice.add(PnParamData3D.SOLVER_NAMES[i]);
    }
    m_solverChoice.addItemListener(this);

    // A subclass constructor does not run init here.
    if (getClass() == PgParamGeom3D_CP.class) {
      init();
    }
  }

  /**
   * Initialize panel.
   */
  @Override
  public void init() {
    super.init();
  }

  /**
   * set the parents, i.e. the geometries that are viewed with this panel.
   *
   * @param parent [in] PgParamGeom3D; geometry
   */
  @Override
  public void setParent(PsUpdateIf parent) {
    // Any other parent is rejected with a warning, and the panel stays unbound.
    if (!(parent instanceof PgParamGeom3D)) {
      PsDebug.warning("Parent must be instance of PgParamGeom3D");
      return;
    }
    super.setParent(parent);
    m_pgParamGeom = (PgParamGeom3D) parent;
    m_solverChoice.select(m_pgParamGeom.m_data.m_solver);
    makeLayout();
  }

  /**
   * Create layout of panel.
   */
  private void makeLayout() {
    // Clears earlier components so that a repeated setParent rebuilds the panel instead of
    // appending a second copy; the buttons and fields are recreated with fresh listeners.
    removeAll();

    // cache
    addSubTitle("Cache:");
    Panel p = new Panel();
    p.add(m_loadCacheButton = new Button("Load"));
    m_loadCacheButton.addActionListener(this);

    p.add(m_saveCacheButton = new Button("Save"));
    m_saveCacheButton.addActionListener(this);
    p.add(m_clearCacheButton = new Button("Clear"));
    m_clearCacheButton.addActionListener(this);
    add(p);

    addLine(1);



    // what is to be shown
    addSubTitle("Show:");
    // Eight info panels fill the 3x3 grid, leaving the last cell empty.
    p = new Panel(new GridLayout(3, 3));
    p.add(m_pgParamGeom.m_showField.getInfoPanel());
    p.add(m_pgParamGeom.m_showMatching.getInfoPanel());
    p.add(m_pgParamGeom.m_showSingularities.getInfoPanel());
    p.add(m_pgParamGeom.m_showTetraTree.getInfoPanel());
    p.add(m_pgParamGeom.m_showPatches.getInfoPanel());
    p.add(m_pgParamGeom.m_showTextures.getInfoPanel());
    p.add(m_pgParamGeom.m_showConstrainedVertices.getInfoPanel());
    p.add(m_pgParamGeom.m_showBoundary.getInfoPanel());
    add(p);

    // parameterization or single basis function
    addSubTitle("Basis functions:");
    p = new Panel(new GridLayout(1, 2));
    // The group makes Parameterization and Basis mutually exclusive; Parameterization is selected
    // when the layout is built.
    CheckboxGroup g = new CheckboxGroup();
    p.add(m_showParamBox = new Checkbox("Parameterization", g, true));
    m_showParamBox.addItemListener(this);
    p.add(m_showBasisBox = new Checkbox("Basis", g, false));
    m_showBasisBox.addItemListener(this);
    add(p);

    add(m_numBasesLabel);
    // The index set here chooses which coordinate m_coordField shows and edits.
    add(m_pgParamGeom.m_showBasisInd.getInfoPanel());
    p = new Panel(new GridLayout(1, 3));
    p.add(new Label("Coord:"));
    p.add(m_coordField = new TextField());
    m_coordField.addActionListener(this);
    p.add(m_clearButton = new Button("Clear all"));
    m_clearButton.addActionListener(this);
    add(p);


    addSubTitle("Texture visualization:");
    add(m_pgParamGeom.m_showOuterPlanes.getInfoPanel());

    p = new Panel(new GridLayout(1, 2));
    p.add(m_pgParamGeom.m_textureAsGrid.getInfoPanel());
    p.add(m_pgParamGeom.m_textureIsoValue.getInfoPanel());
    add(p);


    // what can be modified
    addLine(1);
    addSubTitle("Parameterization data:");
    p = new Panel(new GridLayout(3, 3));
    p.add(m_fieldBox);
    p.add(m_coveringBox);
    p.add(m_tetraTreeBox);
    p.add(m_patchesBox);
    p.add(m_texBox);
    p.add(m_boundaryBox);
    Panel p2 = new Panel(new GridLayout(1, 2));
    p2.add(new Label("Scale"));
    p2.add(m_scaleFactorField = new TextField());
    m_scaleFactorField.setEditable(false);
    p.add(p2);
    Label solverLabel = new Label("Solver:");
    solverLabel.setAlignment(Label.RIGHT);
    p.add(solverLabel);
    p.add(m_solverChoice);
    add(p);


    addLine(1);
    add(m_pgParamGeom.m_postScale.getInfoPanel());

    p = new Panel(new GridLayout(1, 2));
    p.add(new Label("Energy: "));
    p.add(m_energyField = new TextField());
    m_energyField.setEditable(false);
    add(p);

    // Fills all controls from the freshly bound geometry.
    update(m_pgParamGeom);
  }



  /**
   * Update components and view.
   *
   * @param event [in] Object; event causing the update
   */
  @Override
  public boolean update(Object event) {
    if (event == null) {
      return true;
    }
    // Only events from the bound geometry refresh the controls; any other event goes to the
    // superclass.
    if (event == m_pgParamGeom) {
      // store data in dialog
      PnParamData3D data = m_pgParamGeom.m_data;
      m_fieldBox.setState(data.m_field != null);
      m_fieldBox.setEnabled(data.m_field != null);
      m_coveringBox.setState(data.m_covering != null);
      m_coveringBox.setEnabled(data.m_covering != null);
      m_tetraTreeBox.setState(data.m_tetraTree != null);
      m_tetraTreeBox.setEnabled(data.m_tetraTree != null);
      m_patchesBox.setState(data.m_patches != null);
      m_patchesBox.setEnabled(data.m_patches != null);
      m_texBox.setState(data.m_textures != null);
      m_texBox.setEnabled(data.m_textures != null);
      m_boundaryBox.setState(data.m_boundary != null);
      m_boundaryBox.setEnabled(data.m_boundary != null);
      m_scaleFactorField.setText(data.m_scaleFactor + "");

      m_solverChoice.select(data.m_solver);
      updateCoordBoxes();

      // update energy
      if (m_pgParamGeom.m_data.m_textures != null) {
        m_energyField.setText(m_pgParamGeom.m_data.m_textures.evalEnergy() + "");
      }
      return true;
    }
    return super.update(event);
  }

  /**
   * Update boxes for coordinate and the corresponding label.
   */
  private void updateCoordBoxes() {
    PnParamData3D data = m_pgParamGeom.m_data;
    boolean ok = false;
    // A size of -1 marks that no textures exist, which blanks the label below.
    int size = -1;
    if (data.m_textures != null) {
      PdVector coord = data.m_textures.getCoord();
      int ind = m_pgParamGeom.m_showBasisInd.getValue();
      size = coord.getSize();
      // For example, with 10 coordinates an index of 10 fails this test, so the field is disabled
      // and emptied.
      if (ind >= 0 && ind < size) {
        ok = true;
        m_coordField.setEnabled(true);
        m_coordField.setText(coord.m_data[ind] + "");
      }
    }
    if (!ok) {
      m_coordField.setEnabled(false);
      m_coordField.setText("");
    }

    if (size >= 0) {
      int dimV = data.m_textures.getDimVertexBasis();
      int dimP = data.m_textures.getDimPatchBasis();
      // For example, 12 coordinates split into 8 vertex and 4 patch basis functions produce a
      // label reporting 12 as 8+4.
      m_numBasesLabel.setText(
          "There are " + size + " (= " + dimV + "+" + dimP + ")" + "basis functions.");
    } else {
      m_numBasesLabel.setText("");
    }
  }

  /**
   * Handle changes of the checkboxes and the solver choice.
   *
   * @param e [in] ItemEvent; event, causing this method to be called.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    // Events arriving before a parent is set are ignored.
    if (m_pgParamGeom == null) {
      return;
    }

    Object source = e.getSource();
    PnParamData3D data = m_pgParamGeom.m_data;
    if (source == m_fieldBox) {
      // Only unchecking acts: the setter raises the geometry's field update flag, and the
      // geometry's update then handles the removal.
      if (!m_fieldBox.getState()) {
        data.setField(null);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    } else if (source == m_coveringBox) {
      if (!m_coveringBox.getState()) {
        data.setCovering(null);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    } else if (source == m_tetraTreeBox) {
      if (!m_tetraTreeBox.getState()) {
        data.setTetraTree(null);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    } else if (source == m_patchesBox) {
      if (!m_patchesBox.getState()) {
        data.setPatches(null);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    } else if (source == m_texBox) {
      if (!m_texBox.getState()) {
        data.setTextureMapOnCovering(null);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    } else if (source == m_boundaryBox) {
      if (!m_boundaryBox.getState()) {
        data.setBoundary(null);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    } else if (source == m_showParamBox || source == m_showBasisBox) {
      // Both radio boxes route here; only the Parameterization box's state decides the mode.
      m_pgParamGeom.showParameterization(m_showParamBox.getState());
      m_pgParamGeom.update(m_pgParamGeom);
    } else if (source == m_solverChoice) {
      // Stores the solver index and returns without the closing refresh, since no other control
      // depends on it.
      m_pgParamGeom.m_data.m_solver = m_solverChoice.getSelectedIndex();
      return;
    }


    // Re-reads all state from the data, so every checkbox again matches what actually exists.
    update(m_pgParamGeom);
  }

  /**
   * Listen to actions events, like push buttons and call the corresponding methods.
   *
   * @param e [in] ActionEvent; action listened to.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (m_pgParamGeom == null) {
      return;
    }

    Object source = e.getSource();
    if (source == m_loadCacheButton) {

      // get geometry with boundary index set
      Vector<?> list = m_pgParamGeom.getDisplayList();
      // Uses the first display in the geometry's display list to search for the boundary geometry.
      PvDisplayIf disp = (PvDisplay) list.get(0);
      PgGeometryIf[] geoms = disp.getGeometries();
      int num = geoms.length;
      PgElementSet bndGeom = null;
      // Matching ignores case; if several geometries match, the last one wins, and if none
      // matches, null is passed to loadCache.
      for (int i = 0; i < num; i++) {
        if (geoms[i].getName()
            .equalsIgnoreCase("Bnd[0] of " + m_pgParamGeom.getName())) {
          bndGeom = (PgElementSet) geoms[i];
        }
      }
      m_pgParamGeom.loadCache(bndGeom);
      // Returns without a refresh.
      return;
    } else if (source == m_saveCacheButton) {
      m_pgParamGeom.saveCache();
    } else if (source == m_clearCacheButton) {
      m_pgParamGeom.clearCache();
      // Clearing the cache is followed by a geometry update, unlike save.
      m_pgParamGeom.update(m_pgParamGeom);
    } else if (source == m_coordField) {
      try {
        PgTextureMapOnCovering3D tex = m_pgParamGeom.m_data.m_textures;
        if (tex != null) {
          PdVector coord = tex.getCoord();
          // Text that is not a number raises NumberFormatException, which is caught below with a
          // warning and leaves the data unchanged.
          double val = Double.parseDouble(m_coordField.getText());
          int ind = m_pgParamGeom.m_showBasisInd.getValue();
          int size = coord.getSize();
          // An index outside the coordinate vector leaves the value unapplied.
          if (ind >= 0 && ind < size) {
            (tex.getCoord()).m_data[ind] = val;
            // Setting the same texture object again raises the texture and constrained-vertex
            // update flags, so the geometry redraws with the edited value.
            m_pgParamGeom.m_data.setTextureMapOnCovering(tex);
            m_pgParamGeom.update(m_pgParamGeom);
          }
        }
      } catch (NumberFormatException f) {
        PsDebug.warning("Invalid number");
      }
    } else if (source == m_clearButton) {
      PgTextureMapOnCovering3D tex = m_pgParamGeom.m_data.m_textures;
      if (tex != null) {
        // Sets every texture coordinate to zero, then re-sets the texture to trigger the same
        // update flags as a single edit.
        tex.getCoord().setConstant(0.0);
        m_pgParamGeom.m_data.setTextureMapOnCovering(tex);
        m_pgParamGeom.update(m_pgParamGeom);
      }
    }
  }

}
