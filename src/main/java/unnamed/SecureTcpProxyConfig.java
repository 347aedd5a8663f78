/*
 * Proxy configuration that names SecureTcpProxy as the proxy class and supplies no keystore,
 * returning null from getKeystore.
 */
package unnamed;

import com.google.code.gsonrmi.transport.tcp.SecureTcpProxy;

import eu.privovia.export.main.TcpProxyInterface;

import java.security.KeyStore;

public final class SecureTcpProxyConfig implements TcpProxyInterface {

	@Override
	public final Class getProxy() {
		return SecureTcpProxy.class;
	}

	@Override
	public final KeyStore getKeystore() {
		return null;
	}

}
