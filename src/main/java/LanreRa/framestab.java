/*
 * Serializable map from each frame type to the list of frame records of that type.
 */
package LanreRa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class framestab implements Serializable
{
	private static final long serialVersionUID = 1L;
	// frame type -> frames of that type
	public Map<Integer, ArrayList<frameInfo>> frames = new HashMap<Integer, ArrayList<frameInfo>>();
}
