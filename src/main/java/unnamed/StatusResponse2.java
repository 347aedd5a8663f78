/*
 * Extracts a status code from a reply whose layout depends on its field count.
 */
package unnamed;

/**
 * Status Response
 */
public final class StatusResponse2 extends BaseResponse {
    
    /**
     * Stays "000000" when no branch below sets it.
     */
    public String code = "000000";

	public StatusResponse2(String[] data) {
		super();
		for (String data2 : data) {
		    System.out.println("Data fields : "+data2);
		}
		// An eight-field reply carries the code in its last field.
		if (data.length == 8) {
			this.code = data[7];
		} else if (data.length > 0) {
			try {
			    
				if (data.length > 1) {
				    // If the first token of the second field is shorter than four characters,
				    // substring throws. The error is printed and the code keeps its default,
				    // because the fifth-field read comes after it.
				    String[] vals = data[1].split(" ");
				    String date = vals[0].substring(0,4);
				    String time = vals[0].substring(vals[0].length() -2);
				    if (data.length > 4) {
				        this.code = data[4];
				    }
				}
			} catch (Exception t) {
			    t.printStackTrace();
			}
		}
	}

}
