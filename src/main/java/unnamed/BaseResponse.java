/*
 * Base for parsed device replies; subclasses inherit the public integer resultCode.
 */
package unnamed;

public class BaseResponse {

	public int resultCode;

}
