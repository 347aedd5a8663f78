package eu.privovia.export.dao;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** A document store (schema) the logged-in user may open, and where its channel manager listens. */
@Getter
@Setter
public class SchemaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * loginAndConnect matches owner_email; connect escapes longName and builds the URL from ip and
	 * port.
	 */
	private String owner_email;
	private String longName;
	private String ip;
	private Integer port;
}
