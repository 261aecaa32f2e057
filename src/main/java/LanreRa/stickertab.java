/*
 * Serializable map from sticker category to its stickers. getStickersMap returns the field itself,
 * so callers edit the stored map directly.
 */
package LanreRa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class stickertab implements Serializable
{
	private static final long serialVersionUID = 1L;
	// sticker category -> stickers of that category
	private Map<Integer, ArrayList<stickerInfo>> stickers = new HashMap<Integer, ArrayList<stickerInfo>>();

	public Map<Integer, ArrayList<stickerInfo>> getStickersMap() {
		return stickers;
	}
}
