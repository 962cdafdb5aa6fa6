/*
 * Holds two proxies together with an error value for that pair.
 */
package devEZ.projects.atlaCon;

class ProxyPair{
	protected Proxy proxy_1;
	protected Proxy proxy_2;
	protected double error;
	
	public ProxyPair(Proxy proxy, Proxy secondProxy, double pairError){
		proxy_1 = proxy;
		proxy_2 = secondProxy;
		error = pairError;
	}	
}
