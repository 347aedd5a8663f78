/*
 * Two constants, nume and exclude, naming module fields.
 */
package unnamed;

public enum ModuleField {
   nume,
   exclude
   
	
}
