package LanreRa;

import java.io.Serializable;

/**
 * Serialized, so renaming fields breaks stored copies.
 */
public class stickerInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	// asset path of the sticker image
	public String path;
	// non-zero for a paid sticker
	public int paid;
}
