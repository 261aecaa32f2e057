/*
 * A mutable record for one catalogue app, created from the apps list, filled with texts and an
 * icon from the descriptions, with an installed flag that PackageInfoHolder keeps current.
 */
package tools;

public class PkgInfo {
	public String tName;
	public String aName;
	public String aDesc;
	public int id;
	
	public String altTitle;
	public String altDesc;
	
	public String path;
	public String namespace;
	
	public int iconRes = 0;
	public boolean isPaid;
	public boolean ads;
	public boolean isInatalled = false;
	
	public String marketLink = "market://details?id=";
	
	public PkgInfo(int pkid, String ns, boolean ispaid, boolean ad) {
		id = pkid;
		namespace = ns;
		marketLink += ns;
		isPaid = ispaid;
		ads = ad;
	}
}
