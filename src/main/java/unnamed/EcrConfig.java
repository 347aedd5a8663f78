/*
 * Three bare constants, PURE_JAVA, RXTX and DUDE, with no behaviour.
 */
package unnamed;

public enum EcrConfig {
   PURE_JAVA, RXTX, DUDE
}
