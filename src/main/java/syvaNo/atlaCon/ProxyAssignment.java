/*
 * Links one point, by its index, to the proxy it is assigned to.
 */
package syvaNo.atlaCon;

class ProxyAssignment {

	protected int 				pointIndex;
	protected Proxy		        proxy;

	public ProxyAssignment(int pointIndex, Proxy proxy) {
		this.pointIndex      = pointIndex;
		this.proxy           = proxy;
	}
}
