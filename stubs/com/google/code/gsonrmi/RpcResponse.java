// Stand-in for the gson-rmi library's RpcResponse (library not served by any registry); not the real thing.
package com.google.code.gsonrmi;

/** Answer to the {@link RpcRequest} with the same id: a result or an error. */
public class RpcResponse {

	public Integer id;
	public Parameter result;
	public Exception error;
}
