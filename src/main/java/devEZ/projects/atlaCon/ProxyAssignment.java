/*
 * Pairs one point index with the proxy it is assigned to.
 */
package devEZ.projects.atlaCon;

class ProxyAssignment {
	protected int		 pointIndex;
	protected Proxy proxy;
	
	public ProxyAssignment(int pointIndex, Proxy proxy) {
		this.pointIndex = pointIndex;
		this.proxy = proxy;		
	}
}
