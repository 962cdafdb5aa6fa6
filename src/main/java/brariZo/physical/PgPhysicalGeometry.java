package brariZo.physical;

import brariZo.engine.PnEngine;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Physical wrapper around a PgPointSet that holds per-vertex velocity as one flat vector, plus
 * engines and rigid units. m_ru lists every kinematically independent item: a value >= 0 is a free
 * vertex index, and a negative value v stands for rigid unit -v-1 (unit 2 is stored as -3).
 */
public class PgPhysicalGeometry extends PsObject {
	
	
	
	/**
	 * Point set accociated to physical point set.
	 */
	public PgPointSet m_geometry;
	
	/**
	 * Geometry dimension (space dimension).
	 */
	public int m_dim;
	
	/**
	 * Number of vertices of point set.
	 */
	protected int m_numVertices;
	
	
	/**
	 * Engine slots may be null; the step, reset, invert, force and panel loops skip such slots.
	 */
	protected PnEngine [] m_engines;
	
	/**
	 * Number of rigid units.
	 */
	protected int m_numRigidUnits;
	
	/**
	 * Array of rigid units.
	 */
	protected PgRigidUnit[] m_rigidUnits;
	
	/**
	 * Complete array of kinematical independend vertices.
	 * Includes vertices that are part of rigid units.
	 */
	public PiVector m_ru;
	
	/**
	 * Vertex velocity.
	 */
	public PdVector m_vertexVelocity;
	
	/**
	 * Velocity vectors to display.
	 */
	protected PdVector[] m_vertexVelocityVectors;
	
	/**
	 * Geometry descriptor.
	 */
	protected PgPhysicalGeometryDescriptor m_descriptor;
	
	
	
	/**
	 * Element sets get the element-set subclass so its overrides apply; null input warns and
	 * yields null.
	 */
	public static PgPhysicalGeometry createPhysical(PgPointSet geom) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		
		PgPhysicalGeometry physGeom = null;
		
		if (geom instanceof PgElementSet) {
			physGeom = new PgPhysicalElementSet();
			physGeom.setGeometry((PgElementSet)geom);
		}
		else {
			physGeom = new PgPhysicalGeometry();
			physGeom.setGeometry(geom);
		}
		return physGeom;
	}
	
	
	
	/**
	 * Both steps run only for the exact class, so a subclass gets neither the default point set
	 * nor init from this constructor.
	 */
	public PgPhysicalGeometry() {
		if (m_geometry == null && this.getClass() == PgPhysicalGeometry.class)
			this.setGeometry(new PgPointSet(3));
		
		if (this.getClass() == PgPhysicalGeometry.class)
			this.init();
	}
	
	
	
	/**
	 * Clears all derived state but leaves m_geometry attached; updateCombinatoric rebuilds
	 * velocity and m_ru from it.
	 */
	public void init() {
		super.init();
		m_vertexVelocity = null;
		m_ru = null;
		m_engines = null;
		
		m_numVertices = 0;
		m_numRigidUnits = 0;
		m_dim = 0;
			
		m_rigidUnits = null;
		m_vertexVelocityVectors = null;
		m_descriptor = null;
	}
	
	
	
	/**
	 * Keeps the geometry's name in step with this object's name.
	 */
	public void setName(String name) {
		super.setName(name);
		if (m_geometry != null)
			m_geometry.setName(name);
	}
	
	
	
	/**
	 * Set PgPointSet geometry to be transformed to the render group.
	 * @param geom PgPointSet to be rendered.
	 */
	public void setGeometry(PgPointSet geom)  {
		// The old geometry is released from this parent before the new one is attached; null only
		// detaches, and updateCombinatoric then clears the velocity.
		if (m_geometry != null)
			m_geometry.setParent(null);
		m_geometry = geom;
		if (m_geometry != null)
			m_geometry.setParent(this);
		
		updateCombinatoric();
	}
	
	
	
	/**
	 * Remove and de-access PgPointSet geometry.
	 */
	public void removeGeometry() {
		this.setGeometry(null);
	}
	
	
	
	/**
	 * Updates from m_geometry are re-sent with this object as source. Every non-null event returns
	 * true here; only a null event reaches the superclass.
	 */
	public boolean update(Object event)  {
		// Interept geometry updates and sending them to the observers.
		if (event == m_geometry)
			super.update(this);
		if (event != null)
			return true;
		
		return super.update(event);
	} 
	
	
	
	/**
	 * Copy method
	 * @param g PgPhysicalGeometry
	 * to be copied into this.
	 */
	public void copy(PgPhysicalGeometry g) {
		// m_geometry is shared rather than duplicated and is assigned directly, so its parent
		// stays the source object.
		super.copy(g);
		m_numVertices = g.m_numVertices;
		m_geometry = g.m_geometry;
		m_dim = g.m_dim;
		
		// Copy vertex velocity.
		if (g.m_vertexVelocity == null)
			m_vertexVelocity = null;
		else
			m_vertexVelocity = PdVector.copyNew(g.m_vertexVelocity);
		
		
		// Copy engines.
		if (g.m_engines != null) {
			m_engines = new PnEngine[g.m_engines.length];
			for (int j = 0; j < g.m_engines.length; j++) {
				// Empty engine slots stay empty, as in the step loops.
				if (g.m_engines[j] != null)
					m_engines[j] = g.m_engines[j].copyNew();
			}
		}
		else {
			m_engines = null;
		}
		
		// Copy rigid units
		if (g.m_ru == null)
			m_ru = null;
		else
			m_ru = PiVector.copyNew(g.m_ru);
		
		m_numRigidUnits = g.m_numRigidUnits;

		if (g.m_rigidUnits != null) {
			m_rigidUnits = new PgRigidUnit[g.m_rigidUnits.length];
			for (int i = 0; i < g.m_rigidUnits.length; i++) {
				// The same holds for rigid unit slots, which setNumRigidUnits fills with null.
				if (g.m_rigidUnits[i] != null)
					m_rigidUnits[i] = (PgRigidUnit)g.m_rigidUnits[i].copyNew();
			}
		}
		else {
			m_rigidUnits = null;
		}
		
		
		// Copy velocity vectors.
		if (g.m_vertexVelocityVectors != null) {
			m_vertexVelocityVectors = new PdVector[g.m_vertexVelocityVectors.length];
			for (int i = 0; i < g.m_vertexVelocityVectors.length; i++)
				m_vertexVelocityVectors[i] = PdVector.copyNew(g.m_vertexVelocityVectors[i]);
		}
		else {
			m_vertexVelocityVectors = null;
		}
	}
	
	
	
	/**
	 * Create new object as copy of this one.
	 * @return PgPhysicalGeometry
	 * copy of this object.
	 */
	public PgPhysicalGeometry copyNew()  {
		// Always yields the base class, whatever the runtime type of this.
		PgPhysicalGeometry g = new PgPhysicalGeometry();
		g.copy(this);
		return g;
	}
	
	
	
	/**
	 * Brings velocity, display vectors and m_ru in line with the current vertex count and
	 * dimension. Velocity keeps old entries by flat index: 4 vertices in dimension 3 give 12
	 * entries, and growing to 5 vertices keeps those 12 and zeroes the last 3.
	 */
	public void updateCombinatoric() {
		
		// Check if there is a geometry set.
		if (m_geometry == null || m_geometry.getNumVertices() == 0) {
			m_vertexVelocity = null;
			m_ru = null;
			m_numVertices = 0;
			return;
		}
		
		// If geo has more vertices, expand vertex velocity vector;
		int numVerticesBefore = m_numVertices;
		m_numVertices = m_geometry.getNumVertices();
		m_dim = m_geometry.getDimOfVectors();
		if (m_vertexVelocity == null || m_dim * m_geometry.getNumVertices() != m_vertexVelocity.getSize() ) {
			PdVector newVertexVelocity = new PdVector(m_dim * m_geometry.getNumVertices());
			newVertexVelocity.setConstant(0.0);
			if (m_vertexVelocity !=null){
				for (int k = 0; k < m_vertexVelocity.getSize() && k < newVertexVelocity.getSize(); k++)
					newVertexVelocity.setEntry(k, m_vertexVelocity.getEntry(k));
			}
			m_vertexVelocity = newVertexVelocity;
		}
		
		// Display vectors with the wrong count are dropped, not resized; new ones must be
		// supplied.
		if (m_vertexVelocityVectors != null && m_vertexVelocityVectors.length != m_numVertices) {
			m_vertexVelocityVectors = null;
		}
		
		// A change of dimension alone leaves m_ru unchanged, since m_ru indexes vertices, not
		// coordinates.
		if (numVerticesBefore == m_numVertices)
			return;
		
		
		
		if (m_ru == null) {
			m_ru = new PiVector(m_numVertices);
			
			for (int i = 0; i < m_numVertices; i++)
				m_ru.m_data[i] = i;
		}
		else {
			// First remove entries not less than new number of vertices.
			int si;							// length of m_ru.
			int pos = 0;					// position in vector
			
			si = m_ru.getSize();
			// Swap-remove: the last entry fills the hole, so the order of m_ru is not kept.
			// Negative rigid unit markers are always below the bound and stay.
			while (pos < si) {
				if (m_ru.m_data[pos] >= m_numVertices) {
					m_ru.m_data[pos] = m_ru.m_data[si-1];
					--si;
				}
				else {
					++pos;
				}
			}
			
			// Expand by m_numVertices - numVerticesBefore when growing.
			
			si += Math.max(0, m_numVertices - numVerticesBefore);
			
			m_ru.setSize(si);
			
			int j = 0;
			// pos equals the trimmed length here; when growing from 4 to 6 vertices, this appends
			// 4 and 5.
			for (; pos < si; pos++)
				m_ru.m_data[pos] = numVerticesBefore + j++;
		}
	}
	
	
	
	public boolean combinatoricHasChanged() {
		// Requires a non-null m_geometry.
		if (m_geometry.getNumVertices() != m_numVertices || m_dim != m_geometry.getDimOfVectors())
			return true;
		else
			return false;
	}
	
	
	
	public void reset() {
		// Reset velocity vector.
		if (m_vertexVelocity != null)
			m_vertexVelocity.setConstant(0.0);
		
		// Reset velocity and momentum of rigid units.
		if (m_rigidUnits != null) {
			for (int i = 0; i < m_rigidUnits.length; i++) {
				if (m_rigidUnits[i] != null) {
					m_rigidUnits[i].m_velocity.setConstant(0.0);
					m_rigidUnits[i].m_momentum.setConstant(0.0);
				}
			}
		}
		// Reset engines.
		resetEngines();
	}
	
	
	
	/**
	 * Set new engine size.
	 * 
	 * @param numEngines New engine number.
	 */
	public void setNumEngines(int numEngines)
	{
		// Shrinking drops trailing engines without resetting them; growing leaves the new slots
		// null.
		PnEngine[] newEngines = new PnEngine[numEngines];
		
		if (m_engines != null) {
			for (int i = 0; i < m_engines.length && i < numEngines; i++)
				newEngines[i] = m_engines[i];
		}
		m_engines = newEngines;
	}
	
	
	
	/**
	 * Get number of engines.
	 * 
	 * @return int Current number of engines.
	 */
	public int getNumEngines()
	{
		if (m_engines == null)
			return 0;
		else
			return m_engines.length;
	}
	
	
	
	/**
	 * Set engine to specified index.
	 * 
	 * @param index Index of new engine.
	 * @param engine Engine to be inserted.
	 */
	public void setEngine(int index, PnEngine engine)
	{
		if (m_engines == null || index < 0 || index >= m_engines.length) {
			PsDebug.warning("Cannot set engine (" + index +"). Index out of range.");
			return;
		}
		
		m_engines[index] = engine;
		// engine must be non-null. For an invalid index the engine is neither stored nor attached.
		engine.setGeometry(this);
	}
	
	
	
	/**
	 * Get engine at specified index.
	 * 
	 * @param index Index of engine to be piped.
	 */
	public PnEngine getEngine(int index)
	{
		if (m_engines == null || index < 0 || index >= m_engines.length) {
			PsDebug.warning("Cannot return engine (" + index +"). Index out of range.");
			return null;
		}
		
		return m_engines[index];
	}
	
	
	
	/**
	 * Do a time step for engines.
	 * 
	 * @param stepSize Time per time step.
	 */
	public void stepEngines(double stepSize)
	{
		if (m_engines == null)
			return;
		
		for (int i = 0; i < m_engines.length; i++) {
			if (m_engines[i] == null)
				continue;
			
			m_engines[i].step(stepSize);
		}
	}
	

	
	/**
	 * Reset engines.
	 * 
	 */
	public void resetEngines()
	{
		if (m_engines == null)
			return;
		
		for (int i = 0; i < m_engines.length; i++) {
			if (m_engines[i] == null)
				continue;
			
			m_engines[i].reset();
		}
	}
	
	
	
	/**
	 * Invert engines.
	 * 
	 */
	public void invertEngines()
	{
		if (m_engines == null)
			return;
		
		for (int i = 0; i < m_engines.length; i++) {
			if (m_engines[i] == null)
				continue;
			
			m_engines[i].invert();
		}
	}
	
	
	
	/**
	 * Subtract forces of all engines from gradient.
	 * 
	 * @param coord Particle coordinates.
	 * @param gradient Gradient to be modified.
	 * @return PdVector Modified gradient.
	 */
	public PdVector subEngineForces(PdVector coord, PdVector gradient)
	{
		// Returns the same gradient object, changed by each engine in slot order.
		if (m_engines == null)
			return gradient;
		
		int numEngines = m_engines.length;
		for (int i = 0; i < numEngines; i++) {
			if (m_engines[i] == null)
				continue;
			
			m_engines[i].subEngineForces(coord, gradient);
		}
		
		return gradient;
	}
	
	
	
	
	
	/**
	 * Set rigid unit array size with memory transfer.
	 * 
	 * @param numRigidUnits Number of rigid units.
	 */
	public void setNumRigidUnits(int numRigidUnits)
	{
		// Error handling.
		
		if (numRigidUnits < 0) {
			PsDebug.warning("number of rigid units cannot be less than 0");
			return;
		}
		if (numRigidUnits == m_numRigidUnits)
			return;
		
		// Set
			
		PgRigidUnit[] newUnits;
		newUnits = new PgRigidUnit[numRigidUnits];
		
		// Copy present rigid units.
		for (int i = 0; i < numRigidUnits && i < m_numRigidUnits; i++) {
			newUnits[i] = m_rigidUnits[i];
		}
		
		// Set additional rigid units to null.
		for (int i = m_numRigidUnits; i < numRigidUnits; i++) {
			newUnits[i] = null;
		}
		
		// Remove rigid units that dont match new number.
		for (int i = numRigidUnits; i < m_numRigidUnits; i++) {
			// Dropped units hand their vertices back to m_ru before the array is replaced;
			// removeRigidUnit warns on slots that are already null.
			removeRigidUnit(i);
		}
		
		m_rigidUnits = newUnits;
		m_numRigidUnits = numRigidUnits;
	}
	
	
	
	/**
	 * Get number of rigid units.
	 * 
	 * @return int Number of rigid units.
	 */
	public int getNumRigidUnits()
	{
		return m_numRigidUnits;
	}
	
	
	
	/**
	 * Get rigid unit.
	 * 
	 * @param ind Rigid unit index, range from
	 * zero (including) to set size minus one (including).
	 * @return PgRigidUnit Rigid unit.
	 */
	public PgRigidUnit getRigidUnit(int ind)
	{
		if (ind < 0 || ind >= m_numRigidUnits) {
			PsDebug.warning("Index out of range of rigid unit array.");
			return null;
		}
		return m_rigidUnits[ind];
	}
	
	
	
	/**
	 * Set rigid unit at specified index.
	 * 
	 * @param index Index of rigid unit.
	 */
	public void setRigidUnit(int index, PgRigidUnit rigidUnit)
	{
		// Error handling.
		if (index < 0) {
			PsDebug.warning("Index cannot be lower than 0 in setRigidUnit()");
			return;
		}
		
		if (index >= m_numRigidUnits) {
			PsDebug.warning("Rigid unit array is not long enaugh in setRigidUnit(). " +
					"It will be extended.");
			// Grows the array with null slots, then continues.
			this.setNumRigidUnits(index + 1);
		}
		
		// Check if vertices are valid. Check by counting.
		
		if (combinatoricHasChanged()) {
			// Resync first so that m_ru matches the vertex count before it is searched.
			updateCombinatoric();
		}
		
		int len = rigidUnit.m_vertices.getSize();
		int	ruSize = m_ru.getSize();
		
		int pos;						// position in new rigid unit array.
		int numFoundVertices = 0;
		
		// Counts the unit's vertices that appear as free entries in m_ru. A vertex held by another
		// unit appears there only through that unit's negative marker, so it is not found. The
		// unit currently at index is still in place during this check, so a replacement cannot
		// reuse its vertices.
		for (pos = 0; pos < len; pos++) {
			for (int i = 0; i < ruSize; i++) {
				if (m_ru.m_data[i] == rigidUnit.m_vertices.m_data[pos])
					numFoundVertices++;
			}
		}
		
		// Check which vertex is unknown and not in m_ru.
		if (numFoundVertices != rigidUnit.m_vertices.getSize()){
			PsDebug.warning("Not all vertices of rigid unit are valid. " +
					"Vertices of rigid units must be disjoint.");
			return;
		}
		
		// Set
		
		
		if (m_rigidUnits[index] != null) {
			removeRigidUnit(index);
			ruSize = m_ru.getSize();
		}
		
		// Fill in rigidUnit in m_ru.
		pos = 0;
		
		// In-place compaction drops the new unit's vertices and then appends its marker: [0,1,2,3]
		// with unit {1,2} at index 0 becomes [0,3,-1].
		for (int i = 0; i < ruSize; i++) {
			m_ru.m_data[pos] = m_ru.m_data[i];
			pos++;
			
			// If that vertex is part of new rigid unit, dont increase pos counter.
			for (int m = 0; m < len; m++) {
				if (m_ru.m_data[i] == rigidUnit.m_vertices.m_data[m]) {
					pos--;
					m = len;
				}
			}
		}
		m_ru.setSize(pos + 1);
		// -index-1 keeps unit 0 distinct from vertex 0.
		m_ru.m_data[pos] = -index - 1;
		
		// Fill in rigid unit in m_rigidUnits.
		m_rigidUnits[index] = rigidUnit;
	}
	
	
	
	/**
	 * Remove rigid unit.
	 * 
	 * @param index Index of rigid unit, 0 <= index < m_rigidUnits.length
	 */
	public void removeRigidUnit(int index)
	{
		// Error handling
		
		if (index < 0 || index >= m_rigidUnits.length || m_rigidUnits[index] == null) {
			PsDebug.warning("Cannot remove rigid unit " + index + 
					" (does not exist)");
			return;
		}
		
		// Set. 'Delete' rigid unit from std array and paste vertices back to m_ru.
		
		int oldLen = m_ru.getSize();
		
		// Drop the unit's marker; the last entry fills its place.
		for (int i = 0; i < oldLen; i++) {
			if (m_ru.m_data[i] == -index - 1) {
				m_ru.m_data[i] = m_ru.m_data[oldLen - 1];
				oldLen--;
				break;
			}
		}
		
		// The unit's vertices go back to the end of m_ru as free entries.
		m_ru.setSize(oldLen + m_rigidUnits[index].m_vertices.getSize());
 		
		int rigidUnitSize = m_rigidUnits[index].m_vertices.getSize(); 
		
		for (int j = 0; j < rigidUnitSize; j++) {
			m_ru.m_data[oldLen + j] = m_rigidUnits[index].m_vertices.m_data[j];
		}
		m_rigidUnits[index] = null;
	}

	
	
	/**
	 * Only forwards to the geometry; velocity and m_ru are not resized until updateCombinatoric
	 * runs. Without a geometry the call does nothing.
	 */
	public void setNumVertices(int numVertices) {
		if (m_geometry == null)
			return;
		else
			m_geometry.setNumVertices(numVertices);
	} 

	
	
	/**
	 * Set Vertex at specified index.
	 * @param index Index of vertex to be set
	 * between zero (including) and getNumVertices() (excluding).
	 * @param vertex Vertex to be set.
	 * @category Vertex.
	 */
	public void setVertex(int index, PdVector vertex) {
		if (m_geometry == null)
			return;
		else
			m_geometry.setVertex(index, vertex);
	} 

	
	
	public void setVertex(int index, double v1, double v2, double v3) {
		if (m_geometry == null)
			return;
		else
			m_geometry.setVertex(index, v1, v2, v3);
	} 

	
	
	
	/**
	 * Get velocity vectors to display.
	 * 
	 * @return Array of PdVectors giving the velocity vectors.
	 */
	public PdVector[] getVelocityVectors() 
	{
		return m_vertexVelocityVectors;
	}
	
	
	
	
	/**
	 * Set velocity vectors.
	 * 
	 * @param velocityVectors Array of vectors to be used
	 * as PgVectorField. If null, no velocity field is constructed.
	 * It is possible to display (and change) vectors of PgVectorField.
	 * However, any change will be overwritten, as
	 * velocity vectors are given by m_vertexVelocity vector.
	 */
	public void setVelocityVectors(PdVector[] velocityVectors)
	{
		m_vertexVelocityVectors = velocityVectors;
	}
	
	
	
	/**
	 * Copy values from m_vertexVelocity to velocity vectors.
	 */
	public void fillVelocityVectors()
	{
		if (m_vertexVelocityVectors == null) {
			PsDebug.warning("velocity vectors not set");
			return;
		}
		// Requires a non-null m_geometry.
		if (m_vertexVelocityVectors.length != m_geometry.getNumVertices()) {
			PsDebug.warning("wrong number of velocity vectors.");
			return;
		}
		
		// m_vertexVelocity is vertex-major: component j of vertex i sits at i*m_dim+j, so with
		// m_dim 3 the y of vertex 2 is entry 7. Each vector needs at least m_dim entries.
		int ind = 0;
		for (int i = 0; i < m_vertexVelocityVectors.length; i++) {
			for (int j = 0; j < m_dim; j++)
				m_vertexVelocityVectors[i].m_data[j] = m_vertexVelocity.m_data[ind++];
		}
	}
	
	
	
	public PsPanel getEnginePanel()
	{
		PsPanel p = new PsPanel();
		
		if (m_engines == null || m_engines.length == 0)
			return p;
		
		for (int i = 0; i < m_engines.length; i++) {
			if (m_engines[i] == null)
				continue;
			
			// An engine without an adjustment panel gets no title either.
			PsPanel ap = m_engines[i].getAdjustmentPanel();
			if (ap != null) {
				p.addTitle(m_engines[i].getName());
				p.add(ap);
			}
		}
		return p;
	}
	
	
	
	/**
	 * Get specialized panel for material or shape controls.
	 * Is to be overwritten for every additional special geometry.
	 * @return PsPanel panel for controlling geometry.
	 * @category display_handling.
	 */
	public PsPanel getGeometryPanel() {
		return null;
	}
	
	
	
	/**
	 * Set geometry descriptor.
	 * @param d Descriptor to be set.
	 */
	public void setGeometryDescriptor(PgPhysicalGeometryDescriptor d)
	{
		m_descriptor = d;
	}
	
	
	
	/**
	 * Get geometry descriptor.
	 * @return PgPhysicalGeometryDescriptor Geometry descriptor.
	 */
	public PgPhysicalGeometryDescriptor getGeometryDescriptor()
	{
		// Created lazily with every value -1; after any call here, hasGeometryDescriptor returns
		// true.
		if (m_descriptor == null)
			m_descriptor = new PgPhysicalGeometryDescriptor();
		
		return m_descriptor;
	}
	
	
	
	/**
	 * Specifies if physical geometry has geometry descriptor.
	 * @return boolean True, if has geometry descriptor.
	 */
	public boolean hasGeometryDescriptor()
	{
		if (m_descriptor != null)
			return true;
		else
			return false;
	}
}
