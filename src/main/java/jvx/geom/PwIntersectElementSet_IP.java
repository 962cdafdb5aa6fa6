package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.velroLin.PsList;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

/**
 * Dialog to choose the element sets intersected by PwIntersectElementSet.
 */
public class PwIntersectElementSet_IP extends PjWorkshop_IP implements ItemListener {
	

	/**
	 * List to specify the active element set.
	 */
	protected List m_listActive;

	/**
	 * List to specify the passive element set.
	 */
	protected List m_listPassive;

	/**
	 * Button to perform the intersection.
	 */
	protected Button m_bIntersect;

	/**
	 * Button to split an element set into components.
	 */
	protected Button m_bSplitToComponents;
	
	/**
	 * Checkbox to fractionize the geometries.
	 **/
	protected Checkbox m_cFractionize0;

	/**
	 * Checkbox build closed polygon set out of the intersection of two element sets.
	 **/
	protected Checkbox m_bGetPolygonSet2;

	/**
	 * List to store the element sets
	 **/
	protected Vector m_geomList;
	
	/**
	 * Workshop to intersect element sets.
	 */
	protected PwIntersectElementSet m_intersectElementSet;


	public PwIntersectElementSet_IP(){
			// Set Title.
		setTitle(PsConfig.getMessage(54102));

		if (getClass() == PwIntersectElementSet_IP.class) {
			// Only the base init runs here. This class's init() needs m_intersectElementSet, which
			// is not available until setParent, and setParent calls init().
			super.init();
		}

	}

	public Dimension getDialogSize() {
		return new Dimension(350,480);
	}

	public String getNotice() {
		return PsConfig.getMessage(58029);
	}

	public void init() {
		super.init();

		Panel pCheckboxes=new Panel(new GridLayout(1, 2));
		
		m_cFractionize0=new Checkbox(PsConfig.getMessage(54103), false);
		m_cFractionize0.addItemListener(this);
		pCheckboxes.add(m_cFractionize0);

		m_bGetPolygonSet2=new Checkbox(PsConfig.getMessage(54104), false);
		m_bGetPolygonSet2.addItemListener(this);
		pCheckboxes.add(m_bGetPolygonSet2);
		add(pCheckboxes);
		
			// Add two lists to specify the passive and active geometry.
		Panel pGeometries=new Panel();
		pGeometries.setLayout(new GridLayout(1,2));
					
			// Add panel for the Passive geometry.
		Panel Passive=new Panel();
		Passive.setLayout(new BorderLayout());
		Label PassiveLabel=new Label(PsConfig.getMessage(54105));
		Passive.add(PassiveLabel, "North");
			// Passive geometries stored in list.
		m_listPassive=new PsList(5, true);
		m_listPassive.addItemListener(this);
		Passive.add(m_listPassive, "Center");
		pGeometries.add(Passive);
			
			// Add Panel for the active geometry.
		Panel Active=new Panel();
		Active.setLayout(new BorderLayout());
		Label ActiveLabel=new Label(PsConfig.getMessage(54106));
		Active.add(ActiveLabel, "North");
			// Active geometries stored in list.
		m_listActive=new PsList(5, true);
		m_listActive.addItemListener(this);
		Active.add(m_listActive, "Center");
		pGeometries.add(Active);
		add(pGeometries);

		// This must come after both lists exist, because it fills them.
		updateGeomList();

			// Add Panel for the buttons to start the intersection and the splitting.
		Panel startPanel=new Panel(new GridLayout(1, 2));
		m_bIntersect=new Button(PsConfig.getMessage(54107));
		m_bIntersect.addActionListener(this);
		startPanel.add(m_bIntersect);

		m_bSplitToComponents=new Button(PsConfig.getMessage(54108));
		m_bSplitToComponents.addActionListener(this);
		startPanel.add(m_bSplitToComponents);
		add(startPanel);
	}
	
	/**
	 * Method to search the geometries stored in the workshop once again
	 * and to update the selectionboxes.
	 */
	public void updateGeomList() {
		// Collect every distinct element set from all displays showing the workshop geometry. A
		// geometry shown in several displays is listed once.
		Vector displays=m_intersectElementSet.getGeometry().getDisplayList();
		int numDisplays=displays.size();
		m_geomList=new Vector();
		for (int i=0; i<numDisplays; i++) {
			PvDisplay disp=(PvDisplay)displays.elementAt(i);
			PgGeometryIf[] geomList=disp.getGeometries();
			int numGeom=geomList.length;
			for (int j=0; j<numGeom; j++) {
					// Type 33 denotes an element set.
				if ((m_geomList.contains(geomList[j])==false) 
					&& (geomList[j].getType()==33)) {
					m_geomList.addElement(geomList[j]);
				}
			}
		}
		int nog=m_geomList.size();
		// Both lists are rebuilt in the same order as m_geomList, so an index in either list is
		// also an index into m_geomList. Previous selections are lost.
		m_listActive.removeAll();
		m_listPassive.removeAll();
		for (int i=0; i<nog; i++) {
			String name=((PgGeometryIf)m_geomList.elementAt(i)).getName();
			m_listPassive.add(name);
			m_listActive.add(name);	
		}
	
	}
	
	// Parent Interface>>>-------------------------------------------------

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
				// Link to workshop 'IntersectElementSet'.
		m_intersectElementSet=(PwIntersectElementSet) parent;
		init();

	}
	
	// <<< --------------------------------------------------------------

	// Item State Listener Interface
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource()==m_bGetPolygonSet2) {
			boolean state=m_bGetPolygonSet2.getState();
			// Polygon mode always breaks both geometries without fractionizing, so the fractionize
			// box has no effect while it is checked.
			m_cFractionize0.setEnabled(!state);
		}
	}

	// Action Listener Interface
	public void actionPerformed(ActionEvent event) {
			// Determine action source.
		if (event.getSource()==m_bIntersect) {

				// Change appearance to show active state.
			Color bg=m_bIntersect.getBackground();
			// The original background is kept in bg so it can be restored after the run.
			m_bIntersect.setLabel(PsConfig.getMessage(54350));
			m_bIntersect.setBackground(Color.red);
			m_bIntersect.setEnabled(false);

			int numGeomA=m_listActive.getItemCount();
			int numGeomP=m_listPassive.getItemCount();
			if (m_bGetPolygonSet2.getState()==false){
				// Every selected passive set is processed against every selected active set.
				for (int i=0; i<numGeomP; i++) {
					if (m_listPassive.isIndexSelected(i)==true) {
							// Search for the according geom in the list.
						PgElementSet passGeom=(PgElementSet)m_geomList.elementAt(i);
						for (int j=0; j<numGeomA; j++) {
							if (m_listActive.isIndexSelected(j)==true) {
								m_intersectElementSet.setGeometries(passGeom, (PgElementSet)m_geomList.elementAt(j));
								// Each geometry is prepared before intersect(). With fractionize
								// off, geometry 0 is cut along the intersection instead of being
								// broken.
								m_intersectElementSet.breakElements(1, false);

								if (!m_cFractionize0.getState()) {
									m_intersectElementSet.cutAlongIntersection(0, true);
								} else {
									m_intersectElementSet.breakElements(0, true);
								}
								
								m_intersectElementSet.intersect();

							}
						}
						// The passive set is updated once, after all its active partners.
						passGeom.update(passGeom);
					}
				}
			} else {
				for (int i=0; i<numGeomP; i++) {
					if (m_listPassive.isIndexSelected(i)==true) {
							// Search for the according geom in the list.
						PgElementSet passGeom=(PgElementSet)m_geomList.elementAt(i);
					
						for (int j=0; j<numGeomA; j++) {
							if (m_listActive.isIndexSelected(j)==true) {
								PgElementSet activeGeom=(PgElementSet)m_geomList.elementAt(j);
								
									// Intersect to get the polygons in m_polygonSet.
								m_intersectElementSet.setGeometries(passGeom, activeGeom);
								m_intersectElementSet.breakElements(1, false);
								m_intersectElementSet.breakElements(0, false);
								m_intersectElementSet.intersect();
								
									// Check if there are polygons in the polygon set.
								PgPolygonSet polySet=(PgPolygonSet)m_intersectElementSet.m_polygonSet.clone();
								// Pairs that do not intersect add no geometry.
								if (polySet.getNumVertices()>0) {
									
									// Join polygon boundaries.
									PwCleanMesh.joinPolygons(polySet);
									// The name is the message text, a space, the active name, " &
									// ", then the passive name, e.g. "<text> A & B".
									polySet.setName(new StringBuffer().append(PsConfig.getMessage(45018))
													.append(" ").append(activeGeom.getName()).append(" & ")
													.append(passGeom.getName()).toString());
										// Add the new geometry to the Displays.
									Vector displays=passGeom.getDisplayList();	
									int numDisp=displays.size();
									for (int k=0; k<numDisp; k++) {
										PvDisplay disp=(PvDisplay)displays.elementAt(k);
										disp.addGeometry(polySet);
										disp.update(disp);
									}
									polySet.update(polySet);
									m_intersectElementSet.addGeomToRemoveList(polySet);
								}
							}
						}
					}
				}
			}
			// Reset button.
			m_bIntersect.setLabel(PsConfig.getMessage(54107));
			m_bIntersect.setBackground(bg);
			m_bIntersect.setEnabled(true);

		} else if (event.getSource()==m_bSplitToComponents) {
				// Get selected index.
			int numGeomP=m_listPassive.getItemCount();
			for (int i=0; i<numGeomP; i++) {
				if (m_listPassive.isIndexSelected(i)==true) {
						// Search for the according geom in the list.
					PgElementSet geom=(PgElementSet)m_geomList.elementAt(i);
					// The geometry is registered before it is overwritten with its first
					// component.
					m_intersectElementSet.addGeomToUpdateList(geom);
					PgElementSet[] elSet=PwCleanMesh.splitIntoComponents(geom);
					// With one component nothing changes. Otherwise the first component replaces
					// the geometry in place, keeping its place in the displays, and the others are
					// added as new geometries.
					if (elSet.length!=1){
						int numGeom=elSet.length;
						((PgElementSet)geom).copy(elSet[0]);
						geom.setName(elSet[0].getName());
						geom.update(geom);
							// Add the rest of the geometries to the displays
								
						for (int j=1; j<numGeom; j++) {
							// This is the same geometry as geom.
							Vector displays=((PgElementSet)m_geomList.elementAt(i)).getDisplayList();	
							int numDisp=displays.size();
							for (int k=0; k<numDisp; k++) {
								PvDisplay disp=(PvDisplay)displays.elementAt(k);
								disp.addGeometry(elSet[j]);
									// Update the geometry, but do it only
									// after the last one has been added to list.
								if (j==(numGeom-1)) disp.update(disp);
							}
							elSet[j].update(elSet[j]);
							m_intersectElementSet.addGeomToRemoveList(elSet[j]);
						}
					}
				}
			}
			// Rebuild the lists so the new components appear. Indices and selections change.
			updateGeomList();
			this.validate();
		} else {
			super.actionPerformed(event);
		}
	}

}
