/*
 * Three constants naming common attributes: brand, societate and cui.
 */
package unnamed;

public enum CommonAttr {

 brand,
 societate,
 cui	 
}
