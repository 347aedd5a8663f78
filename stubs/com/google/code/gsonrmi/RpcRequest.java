// Stand-in for the gson-rmi library's RpcRequest (library not served by any registry); not the real thing.
package com.google.code.gsonrmi;

/** One call, sent as one JSON line: from {@code src} to the object named {@code dest}. */
public class RpcRequest {

	public Integer id;
	public String src;
	public String dest;
	public String method;
	public Parameter[] params;
}
