package eu.privovia.export.main;

import java.security.KeyStore;

/**
 * Names the transport {@link ExportGsonClient} talks through and the key store it trusts.
 */
public interface TcpProxyInterface {

	/**
	 * The transport class used by ExportGsonClient.
	 */
	Class getProxy();

	/**
	 * The key store passed to SecureTcpProxy on each reconnect.
	 */
	KeyStore getKeystore();
}
