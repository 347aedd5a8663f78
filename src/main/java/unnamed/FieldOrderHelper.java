/*
 * Checks a license JSON file against its stored checksum. validate parses the file into a
 * LicenseFile with Gson, orders that class's declared fields by the weights from
 * LicenseFile.getOrder, joins their values with concatFields, hashes the result with
 * StringHelper.sha1Hex and compares it with the file's own checksum field. The returned vector
 * holds one error message, or is empty when the checksums match.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FieldOrderHelper {

	private static final String logPrefix = FieldOrderHelper.class.getSimpleName()+" : ";
	
    public static Vector<String> validate(File  s){
    	Vector v = new Vector();
    	LicenseFile f ;
        String checkSum;
        StringBuffer sb = new StringBuffer();
            // parseJson yields null on malformed JSON, reported here as the only error.
            f = parseJson(LicenseManager2.readFileText(s));
            if ( f  == null ){
            	String mesaj = logPrefix+"Invalid JSON file";
            	System.err.println(mesaj);
                v.add(mesaj);
                return v;
            }
            
        // Every declared field name must have a weight in the order map, or the comparator fails
        // on a null weight.
        Field orderedFields[] = StringHelper.sortFieldsByWeight( LicenseFile.class.getDeclaredFields(), LicenseFile.getOrder());
            
        String checksumSource = concatFields(f ,orderedFields ,sb);
       System.out.println("FieldOrder : "+sb );     
       System.err.println("FieldOrder : "+sb );
        
         checkSum = StringHelper.sha1Hex( checksumSource);
        // sha1Hex returns null when the joined text is empty, e.g. when every field is null.
        if ( !LicenseManager2.hasText(checkSum )){
        	String mesaj = logPrefix+"Generated checksum is null or empty!";
        	System.err.println(mesaj);
            v.add(mesaj);
            return v;
        }
        String checksumFromFile = f.getChecksum();
        if ( !LicenseManager2.hasText( checksumFromFile)){
        	String mesaj = logPrefix+"Checksum from file is null or empty!";
        	System.err.println(mesaj);
            v.add(mesaj);
            return v;
        }
        if  ( !checkSum.equals( checksumFromFile )){
        	String mesaj = logPrefix + "Checksum differs : from file = "+ checksumFromFile+" , calculated = "+checkSum;
            System.err.println(mesaj);
        	v.add(mesaj);
            return v;
        }
        return v;
    }
    
    private static LicenseFile parseJson(String invoiceJsonText){
        LicenseFile f = null;
       
        try {
        	Gson  parser = new Gson();
        	f  = parser.fromJson(invoiceJsonText, LicenseFile.class);
        	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
        
        return f;
    }

   /**
    * Concatenams string values from fields
    * @param o
    * @param declaredFields
    * @return
    */
   public static String concatFields(Object o, Field[] declaredFields,StringBuffer sbNumeCampuri) {
        StringBuilder sb = new StringBuilder();
        // Only String and Map values contribute; nulls, numbers and other types are skipped, and a
        // field whose read fails counts as null.
        for (Field field : declaredFields) {
            field.setAccessible(true);
            Object value = null;
            try {
                value = field.get(o);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } // get value
            if (value != null) {
                // check for type
                if (value instanceof String) {
                	// Any field named checksum, in any case, is excluded; other strings are
                	// trimmed, so " ab " adds "ab".
                	if(!field.getName().equalsIgnoreCase("checksum")){
                    	sbNumeCampuri.append(field.getName()+",");
                    	sb.append(((String) value).trim());
                	}
                }
                else if(value instanceof Map){
                	Map map = (Map)value;
                	
               	 // A map field's name is recorded even when it adds no text.
               	 sbNumeCampuri.append(field.getName()+",");
                	
    	        	Set<String> setKey = map.keySet();
    	        	
    	        	// Entries are joined key then value in the map's own iteration order, so {x:"
    	        	// 1 "} adds "x1"; an empty string still adds its key.
    	        	for (String k : setKey) {
    	        		
    					Object vl = map.get(k);
    					if( vl instanceof String) {
    						String sv = (String) vl;
    						sv = sv.trim();
    						
                        	sb.append(k);
                        	sb.append(sv);
    					}
    					
    					// Each list element must be a Map of strings, else a ClassCastException
    					// escapes; only non-empty values are added, with their keys.
    					if( vl instanceof List) {
    						List l = (List)vl;
    						if(!l.isEmpty()) {
    							Iterator it1 = l.iterator();
    							while
                                (it1.hasNext())
    							{
    								Map mcampuri = (Map)it1.next();
    			    				Set<String> setKey1 = mcampuri.keySet();
    								for(String k1 : setKey1) {
    									String vf = (String) mcampuri.get(k1);
    			    					if( vf != null && !vf.isEmpty()) {

                                        	sb.append(k1);
    			                        	sb.append(vf);
                                        }
                                     }
                                     
    							}
    						}
    						
    					}
                     }
                                 	
                }
               
            }
        }
        return sb.toString();
    }
}
