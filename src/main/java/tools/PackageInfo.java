/*
 * Holds public fields that describe one app package; the constructor sets id, namespace and the
 * paid and ads flags, and builds marketLink by appending namespace to its preset prefix.
 */
package tools;

public class PackageInfo {

	public String namespace;
	public  int id;
	public  int iconRes = 0;
	public  String aName;
	public  String aDesc;
	
	public boolean isInatalled = false;
	public boolean ads;
	public String marketLink = "market://details?id=";
	public String path;
	public String tName;
	public boolean isPaid;
	
	
	public PackageInfo(int id, String namespace, boolean isPaid, boolean ads){
		this.id = id;
		this.namespace = namespace;
		this.marketLink = marketLink + namespace;
		this.isPaid = isPaid;
		this.ads = ads;
		
		
	}
	
	
	
}
