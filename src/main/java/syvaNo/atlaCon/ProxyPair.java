/*
 * Pairs two proxies with a double error value given at construction.
 */
package syvaNo.atlaCon;

class ProxyPair {
	protected Proxy proxy_1;
	protected Proxy proxy_2;
	protected double error;
	
	public ProxyPair(Proxy proxy,Proxy proxy2, double proxyDist)
	{
		this.proxy_1 = proxy;
		this.proxy_2 = proxy2;
		this.error = proxyDist;
	}

}
