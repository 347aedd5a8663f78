/*
 * Hands out request sequence bytes from 32 to 127, then wraps to 33.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class SequenceCounter {
	private byte state;
	private File seqFile;

	public SequenceCounter(String basePath) {
		this.state = 0;
		this.seqFile = new File(basePath + "_seq_");
	}

	/**
	 * The marker file exists only between issuing 32 and the next call. A fresh counter that finds
	 * it deletes it and starts at 33 instead of 32. Trace: 32, 33, ..., 127, 33.
	 */
	public final byte next() {
		if (state == 0) {
			if (seqFile.exists()) { 
				try { seqFile.delete();	} catch (Exception ex) { ex.printStackTrace(); }
				state = 33;
			} else {
				try { 
					File p = seqFile.getParentFile();
					if (p != null && !p.exists()) { 
						p.mkdirs();	
					} 
					seqFile.createNewFile();	
				} catch (IOException ex) { ex.printStackTrace(); }
				state = 32;
			}
		} else if (state == 32) { 
			try { seqFile.delete(); } catch (Exception ex) { ex.printStackTrace(); }
			state++;
		} else if (ByteUtil.unsigned(state) >= 127) {  
			state = 33;
		} else {
			state++;
		}
		return state;
	}
}
