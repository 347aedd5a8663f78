package eu.privovia.export.dao;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** A file attached to a node; {@code id} is its key on the file-transfer port. */
@Getter
@Setter
public class PrivoviaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * SHA-1 hex digest; downloadFile compares the local file's digest against it.
	 */
	private String checksum;
}
