/*
 * Serializable user with an id and login name; ExportGsonClient.userId() sends its id with every
 * save call.
 */
package eu.privovia.export.dao;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Users implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String login_name;
}
