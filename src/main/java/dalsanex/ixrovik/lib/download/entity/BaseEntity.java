/*
 * Common Serializable parent for the download entity classes, with serialVersionUID pinned to 1.
 */
package dalsanex.ixrovik.lib.download.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
