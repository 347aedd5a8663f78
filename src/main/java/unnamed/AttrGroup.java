/*
 * Six constants naming attribute groups, each usable by its exact name.
 */
package unnamed;

// atribute -grupuri
public enum AttrGroup {

	Licenta_App,
	Licenta_Module,
	Licenta_Attr_Comune,
	Tipuri_Licente,
	DateContact,	
	Node_ID	
}
