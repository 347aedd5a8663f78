package unnamed;

/**
 * Constants are lower-case, so name() returns lower-case strings.
 */
public enum ContactField {
	// campurile unui contact
	tip,
	valoare
}
