/*
 * Picks neighborhoods so that no point index is left uncovered. The first pass walks neighborhoods
 * in index order, keeps each one not yet ruled out and, through the inverted map p2n, rules out
 * every neighborhood sharing a point with it. The second pass then takes, for each point still
 * uncovered, the neighborhood with that point's index.
 */
package devEZ.projects.cloudTests.dualConstruction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jv.geom.PgPointSet;
import jv.vecmath.PiVector;

public class CloudSet {

	/**
	 * Generating a set of disjoint clouds by multiple greedy iterations.
	 */
	public static List<Integer> generateCloudSet(PgPointSet pts, PiVector[] n2p) {

		int nov = pts.getNumVertices();
		int non = n2p.length;

		ArrayList<Integer>[] p2n = new ArrayList[nov];
		HashMap<Integer, Integer> controlClouds = new HashMap<Integer, Integer>();
		List<Integer> nhdIndicesFinal = new ArrayList<Integer>();
		List<Integer> controlPoints = new ArrayList<Integer>();

		// Step 1: create point to neighborhood map: p2n

		for (int i = 0; i < nov; i++) {
			p2n[i] = new ArrayList<Integer>();
			controlPoints.add(i);
		}

		for (int i = 0; i < non; i++) {
			controlClouds.put(i, i);
			for (int j : n2p[i].m_data) {
				p2n[j].add(i);
			}
		}

		// Step 2: 1st iteration

		for (int i = 0; i < non; i++) {
			if (controlClouds.containsKey(i)) {
				controlClouds.remove(i);
				nhdIndicesFinal.add(i);
				for (int j : n2p[i].m_data) {
					if (controlPoints.contains(j)) {
						// Removes by position via indexOf, since remove(int) on a List<Integer>
						// would treat j as an index and not as a value.
						controlPoints.remove(controlPoints.indexOf(j));
					}
					for (int k = 0; k < p2n[j].size(); k++) {
						if (controlClouds.containsKey(p2n[j].get(k))) {
							controlClouds.remove(p2n[j].get(k));
						}
					}
				}
			}
		}

		// Step 3: multiple iterations

		while (!controlPoints.isEmpty()) {
			int lastIndex = controlPoints.size() - 1;
			// The point's own index selects the neighborhood, so n2p needs an entry for each point
			// index.
			int nhdIndex = controlPoints.get(lastIndex);
			controlPoints.remove(lastIndex);
			nhdIndicesFinal.add(nhdIndex);
			for (int i : n2p[nhdIndex].m_data) {
				if (controlPoints.contains(i)) {
					controlPoints.remove(controlPoints.indexOf(i));
				}
			}
		}

		return nhdIndicesFinal;
	}
}
