/*
 * Holds one frame's metadata and its list of hole rectangles, serializable and sortable by name.
 */
package LanreRa;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class frameInfo implements Comparable<frameInfo>, Serializable
{
	private static final long serialVersionUID = 1L;
	// 文件的名字，用于排序
	public String name;
	// 类型
	public int frameType;
	// 文件的MD5
	public String md5;
	// 文件的缩略图
	public String thumb;
	// 是否为新的
	public boolean isnew = true;
	// 是否为付费的
	public boolean ispaid = false;
	// 文件
	public File file;
	// 洞的位置
	public ArrayList<rect> wholes = new ArrayList<rect>();

	@Override
	public int compareTo(frameInfo info) {
		// Orders by name using case-sensitive UTF-16 comparison, so "B" sorts before "a"; a null
		// name on either side throws NullPointerException.
		return name.compareTo(info.name);
	}
	
}
