/*
 * Control panel for a PgParamGeom. It builds its AWT widgets in the constructor, lays them out
 * only once setParent supplies the geometry, and copies the geometry's state into them through
 * update(m_geom). Each data checkbox is checked and enabled exactly when the matching data object
 * exists, so the user can only clear data: unchecking a box sets that object to null on the
 * geometry and updates it. Colour radio buttons map to integer codes passed to showColors. Text
 * fields parse numbers when Enter is pressed, and two buttons load or save the cache. The listener
 * methods do nothing while m_geom is still null.
 */
package brilaLio.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;

public class PgParamGeom_CP extends PsPanel implements ItemListener, ActionListener {
  
  /**
   * Geometry edited by this panel; it is assigned only in setParent and stays null until a
   * PgParamGeom parent is accepted.
   */
  protected PgParamGeom m_geom;
  
  private Button m_loadCacheButton = new Button("Load Cache");
  private Button m_saveCacheButton;
  
  private Checkbox m_sparseFieldBox;
  private Checkbox m_gradientFieldBox;
  private Checkbox m_curvatureFieldBox;
  
  private Checkbox m_trustWeightsBox;
  private Checkbox m_fieldBox;
  private Checkbox m_coveringBox;
  private TextField m_frameScaleFactorField;
  
  private Checkbox m_elementTreeBox;
  private Checkbox m_cutPathsBox;
  private Checkbox m_bridgesBox;
  private Checkbox m_gapsBox;
  
  private Checkbox m_discoTexBox;
  private Checkbox m_texBox;
  private TextField m_symmOrderField;
  private TextField m_branchPointField;
  
  protected Checkbox m_showColorNone;
  protected Checkbox m_showColorTrustRegion;
  protected Checkbox m_showColorDiscoTex;
  protected Checkbox m_showColorTexture;
  
  private PuInteger m_postScaleFactor;
  
  public PgParamGeom_CP() {
    m_loadCacheButton.addActionListener(this);
    m_saveCacheButton = new Button("Save Cache");
    m_saveCacheButton.addActionListener(this);
    
    m_sparseFieldBox = new Checkbox("Sparse Field");
    m_sparseFieldBox.addItemListener(this);
    m_gradientFieldBox = new Checkbox("Gradient Field");
    m_gradientFieldBox.addItemListener(this);
    m_curvatureFieldBox = new Checkbox("Curvature Field");
    m_curvatureFieldBox.addItemListener(this);
    
    m_trustWeightsBox = new Checkbox("Trust Weights");
    m_trustWeightsBox.addItemListener(this);
    m_fieldBox = new Checkbox("Extended Field");
    m_fieldBox.addItemListener(this);
    m_coveringBox = new Checkbox("Covering");
    m_coveringBox.addItemListener(this);
    
    m_frameScaleFactorField = new TextField();
    m_frameScaleFactorField.addActionListener(this);
    
    m_elementTreeBox = new Checkbox("Element Tree");
    m_elementTreeBox.addItemListener(this);
    m_cutPathsBox = new Checkbox("Cut Paths");
    m_cutPathsBox.addItemListener(this);
    m_bridgesBox = new Checkbox("Bridges");
    m_bridgesBox.addItemListener(this);
    m_gapsBox = new Checkbox("Gaps");
    m_gapsBox.addItemListener(this);
    
    m_symmOrderField = new TextField();
    m_symmOrderField.addActionListener(this);
    m_branchPointField = new TextField();
    // Read-only display of the covering's branch point count, which update sets to 0 when there is
    // no covering.
    m_branchPointField.setEditable(false);
    
    m_discoTexBox = new Checkbox("Disco Textures");
    m_discoTexBox.addItemListener(this);
    m_texBox = new Checkbox("Textures");
    m_texBox.addItemListener(this);
    
    // Changes to this control reach update(Object) with the control itself as the event, and are
    // forwarded to the geometry's post scale factor.
    m_postScaleFactor = new PuInteger("Post scale", this);
    
    // init runs here only for this exact class, so a subclass constructor that calls init itself
    // does not run it twice.
    if(getClass() == PgParamGeom_CP.class) init();
  }
  
  public void init(){
    super.init();
    // The first two arguments keep the post scale factor between 1 and 8, with default 2; init
    // then applies these defaults.
    m_postScaleFactor.setDefBounds(1, 8, 1, 1);
    m_postScaleFactor.setDefValue(2);
    m_postScaleFactor.init();
  }
  
  public void setParent(PsUpdateIf parent){
    // A rejected parent leaves m_geom and the layout untouched, so the panel stays empty.
    if(!(parent instanceof PgParamGeom)){
      PsDebug.warning("Parent must be instance of PgParamGeom");
      return;
    }
    super.setParent(parent);
    m_geom = (PgParamGeom) parent;
    // The layout reads m_geom for the colour state and the info panels, so it can only be built
    // after the geometry is known.
    makeLayout();
  }
  
  protected void makeLayout(){
    
    // Clearing first lets a second setParent rebuild the panel without duplicating components.
    removeAll();
    
    // show color
    addSubTitle("Color:");
    Panel p = new Panel(new GridLayout(2,2));
    // The group turns the four boxes into radio buttons; each rebuild replaces the four protected
    // fields with new checkboxes.
    CheckboxGroup g = new CheckboxGroup();
    // Colour codes are 0 none, 1 trust region, 2 texture and 3 disco texture; itemStateChanged
    // must use the same mapping, even though the Disco Texture button is placed before Texture.
    int col = m_geom.getShowingColor();
    p.add(m_showColorNone = new Checkbox("None", g, (col == 0)));
    m_showColorNone.addItemListener(this);
    p.add(m_showColorTrustRegion = new Checkbox("Trust Region", g, (col == 1)));
    m_showColorTrustRegion.addItemListener(this);
    p.add(m_showColorDiscoTex = new Checkbox("Disco Texture", g, (col == 3)));
    m_showColorDiscoTex.addItemListener(this);
    p.add(m_showColorTexture = new Checkbox("Texture", g, (col == 2)));
    m_showColorTexture.addItemListener(this);   
    add(p);
    
    addLine(1);
    // show items
    addSubTitle("Show:");
    Vector<PsPanel> boxes = fillShowBoxes();
    // A GridLayout with a nonzero row count derives its columns from the component count, so the
    // nine panels give ceil(9/4) = 3 columns in 4 rows.
    p = new Panel(new GridLayout(4, (int)Math.ceil(boxes.size()/3)));
    for(PsPanel box : boxes){
      p.add(box);
    }
    add(p);
    add(m_postScaleFactor.getInfoPanel());
    
    addLine(1);
    // parameterization data
    addSubTitle("Parameterization data:");
    
    // Seven rows of two hold the thirteen entries: eight checkboxes, two single-box entries, and
    // three label-and-field rows.
    p = new Panel(new GridLayout(7,2));
    p.add(m_sparseFieldBox);
    p.add(m_trustWeightsBox);
    p.add(m_fieldBox);
    p.add(m_coveringBox);
    Panel p2 = new Panel(new GridLayout(1,2));
    p2.add(new Label("Scale factor"));
    p2.add(m_frameScaleFactorField);
    p.add(p2);
    p.add(m_elementTreeBox);
    p.add(m_cutPathsBox);
    p.add(m_bridgesBox);
    p.add(m_gapsBox);
    p.add(m_discoTexBox);
    p.add(m_texBox);
    p2 = new Panel(new GridLayout(1,2));
    p2.add(new Label("Symmetry order"));
    p2.add(m_symmOrderField);
    p.add(p2);
    p2 = new Panel(new PsSlotLayout(3));
    p2.add("2", new Label("Num Branch Points"));
    p2.add("1", m_branchPointField);
    p.add(p2);
    add(p);
    
    p = new Panel();
    p.add(m_loadCacheButton);
    p.add(m_saveCacheButton);
    add(p);
    
    p = new Panel(new GridLayout(1, 2));
    p.add(m_geom.m_fixMatching.getInfoPanel());
    p.add(m_geom.m_fixSharpConstraints.getInfoPanel());
    add(p);
    
    // The widgets exist only now, so they are filled from the geometry's current state here.
    update(m_geom);
  }
  
  /**
   * Collects the info panels of the geometry's nine show toggles in display order; makeLayout
   * sizes its grid from this count.
   */
  protected Vector<PsPanel> fillShowBoxes(){
    Vector<PsPanel> boxes = new Vector<PsPanel>(); 
    boxes.addElement(m_geom.m_showBranchPoints.getInfoPanel());
    boxes.addElement(m_geom.m_showMatching.getInfoPanel());
    
    boxes.addElement(m_geom.m_showElementTree.getInfoPanel());
    boxes.addElement(m_geom.m_showCutPaths.getInfoPanel());
    
    boxes.addElement(m_geom.m_showSparseField.getInfoPanel());
    boxes.addElement(m_geom.m_showGradientField.getInfoPanel());
    boxes.addElement(m_geom.m_showCurvatureField.getInfoPanel());
    boxes.addElement(m_geom.m_showFrameField.getInfoPanel());
    boxes.addElement(m_geom.m_showSharpConstraints.getInfoPanel());
    return boxes;
  }
  
  /**
   * A null event is accepted without action; other events the panel does not handle go to the
   * superclass.
   */
  public boolean update(Object event){
    if(event==null) return true;
    if(event == m_geom){
      // Tying both state and enabled to non-null data means a disabled box is always unchecked,
      // and a box can only be unchecked, never checked, to change anything.
      m_sparseFieldBox.setState(m_geom.getSparseField() != null);
      m_sparseFieldBox.setEnabled(m_geom.getSparseField() != null);
      m_trustWeightsBox.setState(m_geom.getTrustWeights() != null);
      m_trustWeightsBox.setEnabled(m_geom.getTrustWeights() != null);
      m_fieldBox.setState(m_geom.getFrameField() != null);
      m_fieldBox.setEnabled(m_geom.getFrameField() != null);
      m_coveringBox.setState(m_geom.getCovering() != null);
      m_coveringBox.setEnabled(m_geom.getCovering() != null);
      m_frameScaleFactorField.setText(m_geom.getFrameScaleFactor()+"");

      m_elementTreeBox.setState(m_geom.getElementTree() != null);
      m_elementTreeBox.setEnabled(m_geom.getElementTree() != null);
      m_cutPathsBox.setState(m_geom.getCutPaths() != null);
      m_cutPathsBox.setEnabled(m_geom.getCutPaths() != null);
      m_bridgesBox.setState(m_geom.getBridges() != null);
      m_bridgesBox.setEnabled(m_geom.getBridges() != null);
      m_gapsBox.setState(m_geom.getGaps() != null);
      m_gapsBox.setEnabled(m_geom.getGaps() != null);

      m_discoTexBox.setState(m_geom.getDiscontinuousTexture() != null);
      m_discoTexBox.setEnabled(m_geom.getDiscontinuousTexture() != null);
      m_texBox.setState(m_geom.getParamTexture() != null);
      m_texBox.setEnabled(m_geom.getParamTexture() != null);
      
      // With no covering, both the symmetry order and the branch point fields show 0.
      m_symmOrderField.setText( (m_geom.getCovering() == null ? 0 
          : m_geom.getCovering().getSymmetryOrder()) + "");
      m_branchPointField.setText((m_geom.getCovering() == null ? 0 
          : m_geom.getCovering().getNumBranchPoints()) + "");
      m_postScaleFactor.setValue(m_geom.getPostScaleFactor());
      return true;
    }else if(event == m_postScaleFactor){
      // The new value is pushed first, then the geometry is updated with itself as the event.
      m_geom.setPostScaleFactor(m_postScaleFactor.getValue());
      m_geom.update(m_geom);
      return true;
    }
    return super.update(event);
  }
  
  public void itemStateChanged(ItemEvent e) {
    // Events that arrive before a geometry is attached are ignored.
    if(m_geom == null) return;
    Object source = e.getSource();
    if(source == m_sparseFieldBox){
      // Only unchecking acts on the data; checking does nothing here, and the update at the end
      // puts the box back in line with the data.
      if(!m_sparseFieldBox.getState()){
        m_geom.setSparseField(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_trustWeightsBox){
      if(!m_trustWeightsBox.getState()){
        m_geom.setTrustWeights(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_fieldBox){
      if(!m_fieldBox.getState()){
        m_geom.setFrameField(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_coveringBox){
      if(!m_coveringBox.getState()){
        m_geom.setCovering(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_elementTreeBox){
      if(!m_elementTreeBox.getState()){
        m_geom.setElementTree(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_cutPathsBox){
      if(!m_cutPathsBox.getState()){
        m_geom.setCutPaths(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_bridgesBox){
      if(!m_bridgesBox.getState()){
        m_geom.setBridges(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_gapsBox){
      if(!m_gapsBox.getState()){
        m_geom.setGaps(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_discoTexBox){
      if(!m_discoTexBox.getState()){
        m_geom.setDiscontinuousTexture(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_texBox){
      if(!m_texBox.getState()){
        m_geom.setParamTexture(null);
        m_geom.update(m_geom);
      }
    }else if(source == m_showColorNone || source == m_showColorTrustRegion
        || source == m_showColorDiscoTex || source == m_showColorTexture){
      // The group's checked member decides the code, so Disco Texture gives 3 and Texture gives 2,
      // matching the initial selection in makeLayout.
      if(m_showColorNone.getState()){
        m_geom.showColors(0);
      }else if(m_showColorTrustRegion.getState()){
        m_geom.showColors(1);
      }else if(m_showColorDiscoTex.getState()){
        m_geom.showColors(3);
      }else if(m_showColorTexture.getState()){
        m_geom.showColors(2);
      }
      m_geom.update(m_geom);
    }
    // Re-syncs every widget after any item event, so boxes whose data was just cleared become
    // unchecked and disabled.
    update(m_geom);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if(m_geom == null) return;
    Object source = e.getSource();
    if(source == m_frameScaleFactorField){
      // Unparsable text leaves the factor unchanged; the following update rewrites the field with
      // the stored value, so typing "abc" restores the previous number.
      try{
        m_geom.setFrameScaleFactor(Double.parseDouble(m_frameScaleFactorField.getText()));
      }catch(NumberFormatException nfe){
        
      }
      update(m_geom);
    }else if(source == m_symmOrderField){
      // The symmetry order is only set when a covering exists; otherwise the update rewrites the
      // field to 0.
      if(m_geom.getCovering() != null){
        try{
          int so = Integer.parseInt(m_symmOrderField.getText());
          m_geom.getCovering().setSymmetryOrder(so);
        }catch(NumberFormatException nfe){}
      }
      update(m_geom);
    }else if(source == m_loadCacheButton){
      // Loading and saving go through the geometry, which is then updated with itself as the
      // event.
      m_geom.loadCache();
      m_geom.update(m_geom);
    }else if(source == m_saveCacheButton){
      m_geom.saveCache();
      m_geom.update(m_geom);
    }
  }
}
