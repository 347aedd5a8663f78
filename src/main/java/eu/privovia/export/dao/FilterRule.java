/*
 * Serializable class with no fields except its serialVersionUID, so an instance carries no data.
 */
package eu.privovia.export.dao;

import java.io.Serializable;

public class FilterRule implements Serializable {

	private static final long serialVersionUID = 1L;
}
