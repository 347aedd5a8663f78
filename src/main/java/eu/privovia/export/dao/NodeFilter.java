package eu.privovia.export.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** Filter for child-node queries: children carrying any of the {@code excludeTags} keys are left out. */
@Getter
@Setter
public class NodeFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sent through Gson, which leaves a null map out of the JSON.
	 */
	private Map<String, List<String>> excludeTags;
}
