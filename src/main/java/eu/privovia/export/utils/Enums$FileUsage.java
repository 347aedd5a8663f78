/*
 * Three file usage kinds, each carrying a fixed numeric id.
 */
package eu.privovia.export.utils;

public enum Enums$FileUsage {
	
	TemplateFile(1), Attach(2), Picture(3);

	private long id;
	
	Enums$FileUsage(long id) {
		this.id = id;		
	}

	public final long getId() {
		return id;
	}

	
}
