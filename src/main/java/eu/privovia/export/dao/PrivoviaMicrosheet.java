package eu.privovia.export.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** One named microsheet of a node: rows of field/value pairs. */
@Getter
@Setter
public class PrivoviaMicrosheet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long nodeId;
	private String name;
	/**
	 * Each row maps a field name to its value, decoded by Gson.
	 */
	private List<Map<String, String>> rows;
}
