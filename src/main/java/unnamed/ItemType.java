/*
 * Kinds of receipt line, each with a fixed label that toString returns in place of the constant
 * name, with an empty label for PRODUCT. SalesProcessor checks the register total change only for
 * PRODUCT lines.
 */
package unnamed;

import java.io.Serializable;

public enum ItemType implements Serializable {
	TOTAL("TOTAL"),
	DISCOUNT("reducere"),
	ADAOS("majorare"),
	PRODUCT(""),
	BLOCARE_TASTATURA("BLOCARE TASTATURA"),
	DEBLOCARE_TASTATURA("DEBLOCARE TASTATURA"),
	COMMENTS("comentariu"),
	ZGOLIRE("Z-GOLIRE"),
	X("X"),
	SERTAR("NUMERAR DIN SERTAR"),
	COPIE("COPIE");
	private String name;
	ItemType(String name) {
		this.name = name;
	}
	public final String toString() {
		return name;
	}
}
