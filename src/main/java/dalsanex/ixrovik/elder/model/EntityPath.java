/*
 * Serializable record that ties a file path to a data id, with a path type, a chapter index and a
 * free-form attach string, all set and read through plain accessors.
 */
package dalsanex.ixrovik.elder.model;

import java.io.Serializable;

/**
 * 资源的图片，音频等文件
 * 
 */
public class EntityPath implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable for as long as the
	 * value stays unchanged.
	 */
	private static final long serialVersionUID = 9192615309741872594L;

	private long id; // 数据id,如资源id,章节id等

	private int type; // path类型

	private int section; // 所属章节索引

	private String path; // 文件地址
	
	private String attach;

	public EntityPath() {

	}

	public String getAttach() {
		return attach;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public int getSection() {
		return section;
	}

	public int getType() {
		return type;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setType(int type) {
		this.type = type;
	}

}
