package unnamed;

/**
 * Constants are capitalised, so name() returns capitalised strings.
 */
public enum ContactType {
	// valori pt.Contact , campul tip
	Email,
	Tel
}
