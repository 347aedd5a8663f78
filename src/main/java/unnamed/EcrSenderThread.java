package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EcrSenderThread extends Thread {

    public InputStream input;
    public OutputStream output;
    
    volatile boolean running = true; //pentru a putea opri thread-ul
    
    private ReceiptQueue queue = new DefaultReceiptQueue();
    
    public EcrSenderThread() {
        super();
    }
    
    /**
     * Stops the thread once the receipt being sent is done; the port is then closed.
     */
    public final void shutdown() {
        running = false;
    }

    /**
     * Puts a new receipt in the queue to be printed.
     */
    public final void addReceipt(Receipt2 receipt) {
    	queue.add(receipt);
    }
    
    /**
     * Se uita la input stream-ul <code>in</code> daca nu cumva s-a concretizat vre-un raspuns 
     * de la controlerul casei.
     */
    private static EcrResponse readResponse(InputStream in) throws IOException {
    	final long tStart = System.currentTimeMillis();
        final long tTimeout = 5000;
        int count = 0;
        
        while (count <= 0 && System.currentTimeMillis() < tStart+tTimeout) {
        	try { 
        		Thread.sleep(100); 
        	} catch (InterruptedException ie) {
        	}
        	count = in.available();
        }
        
        if (count <= 0)
        	return new EcrResponse(EcrResponse.TIMEOUT);

         //though you agree on an overall timeout,
         //in peak times things might get slowed down
        int repetitor = 50;
        while (repetitor > 0) {
	        int  retVal = in.read();
	        if (retVal == 21) return new EcrResponse(EcrResponse.NACK);
	        else if (retVal == 22) {
	        	//BUSY, asteapta
	        	try { 
	        		Thread.sleep(100); 
	        	} catch (InterruptedException ie) {
	        	}
	        	--repetitor;
	        	continue;
	        } else if (retVal == 1) {
	            //if the service started receiving...
	            byte[] response = new byte[65535];
	            response[0] = (byte) retVal;
	
	            int realIndex = 1;
	            retVal = 1;
	
	            boolean eft = false;
	            
	            final long tStart2 = System.currentTimeMillis();
	            // The body of the frame may take up to 50 s to arrive before it counts as TIMEOUT.
	            final long tTimeout2 = 50000;
	            
	            outer: while (System.currentTimeMillis() < tStart2+tTimeout2) {
	                if (in.available() > 0) {
	                    retVal = in.read();
	                    response[realIndex] = (byte) retVal;
	                    realIndex++;
	                    if (retVal == 3) {
	                        eft = true;
	                        break outer;
	                    }
	                } else { 
	                	try { 
	                		Thread.sleep(100); 
	                	} catch (InterruptedException ie) {
	                	}
	                }
	            }
	            
	            if (!eft) {
	                return new EcrResponse(EcrResponse.TIMEOUT);
	            }
	
	            byte[] finalResponse = new byte[realIndex];
	            System.arraycopy(response, 0, finalResponse, 0, finalResponse.length);
	            return new EcrResponse(finalResponse);
	        }
	        return new EcrResponse(EcrResponse.ERROR);
        } //keep trying repetitor
        return new EcrResponse(EcrResponse.TIMEOUT);
    }
    
    /**
     * Rastoarna comenzi din receipt-ul aflat la primul rand in coada de bonuri
     * spre prinderea raspunsului de la casa, pana cand comenzile s-au terminat
     * iar la final receipt-ul se scoate din queue.
     * @throws IOException la erori de scriere sau citire pe port
     */
    public final void processQueue() throws IOException {
    	while (running) {
        	if (queue.size() > 0) {
                Receipt2 receipt = queue.peekFirst();
                int lastSequence = 0x01;
                for(EcrCommand comm : receipt.getSales()) {
                    lastSequence++;
                    // Sequence numbers start at 2 and are sent offset by 32, so the first command
                    // carries 34.
                    comm.sequence = (lastSequence + 32);
                    final OutputStream out = this.output;
                    final InputStream in = this.input;

                    out.write(comm.buildFrame());
                    out.flush();
                    
                    EcrResponse response = readResponse(in);
                    while (running && (response.result == EcrResponse.NACK || response.result == EcrResponse.TIMEOUT)) {
                        System.out.println("incotex: resending command, result=" + response.result);
                        out.write(comm.buildFrame());
                        out.flush();
                        response = readResponse(in);
                    }

                    if (response.result == EcrResponse.NACK) {
                        System.out.println("incotex: Received NACK !!!");
                    } else if (response.result == EcrResponse.TIMEOUT) {
                        System.out.println("incotex: TIMEOUT !!!");
                    } else {
                        // The reply's sequence is compared against the one sent, after removing
                        // the same offset of 32.
                        int nextSequence = response.sequence - 32;
                        if (nextSequence != lastSequence) {
                            System.out.println("incotex: Secventa gresita message=" + lastSequence + " resp=" + nextSequence);
                        } else {
                            System.out.println("incotex: Secventa corecta message=" + lastSequence + " resp=" + nextSequence);
                        }
                    }
                    try {
                    	// Short pause between commands before the next frame is written.
                    	Thread.sleep(50);
                    } catch (InterruptedException ie) {
                    }

                }
                queue.remove(receipt);
            } else {
	            //so as for the cpu load
	            try {
	            	Thread.sleep(100);
	            } catch (InterruptedException ie) {
	            }
            }
	    }
    }

    


}
