/*
 * Pairs a string resource ID for an effect's label with one of the effect codes below, which
 * EffectManager uses to choose the color transform.
 */
package pritanor;

public class EffectInfo {
	
	/**
	 * The codes run contiguously from 1700 to 1710.
	 */
	public static final int ACT_EFFECT_NONE = 1700;
	public static final int ACT_EFFECT_GRAYSCALE = 1701;
	public static final int ACT_EFFECT_SEPIA = 1702;
	public static final int ACT_EFFECT_LUTTO = 1703;
	public static final int ACT_EFFECT_DEGAO = 1704;
	public static final int ACT_EFFECT_VOMBE = 1705;
	public static final int ACT_EFFECT_MELLI = 1706;
	public static final int ACT_EFFECT_RELOO = 1707;
	public static final int ACT_EFFECT_DIOMA = 1708;
	public static final int ACT_EFFECT_VAOLA = 1709;
	public static final int ACT_EFFECT_NIERA = 1710;
	
	public int effect_id;
	public int text_id;
	
	public EffectInfo(final int text, final int effect) {
		text_id = text;
		effect_id =  effect;
	}

}
