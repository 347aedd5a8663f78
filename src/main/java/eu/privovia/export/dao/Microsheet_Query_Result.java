/*
 * Serializable type with no fields; ExportGsonClient decodes the returnMicrosheet_Query_Result
 * callback into it.
 */
package eu.privovia.export.dao;

import java.io.Serializable;

public class Microsheet_Query_Result implements Serializable {

	private static final long serialVersionUID = 1L;
}
