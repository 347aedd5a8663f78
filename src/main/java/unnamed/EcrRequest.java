/*
 * Requests share EcrMessage's framing; buildRawMessage is final, so subclasses supply only payload
 * bytes.
 */
package unnamed;

public abstract class EcrRequest extends EcrMessage {
	public EcrRequest(EcrCommandType cmd) {
		super(cmd);
	} 
	
	@Override
	public final byte[] buildRawMessage() {
		return super.buildRawMessage();
	}
}
