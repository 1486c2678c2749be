package effect;

/**
 * Told when the user picks another effect.
 */
public interface EffectChangeListener {
    void onEffectChanged(EffectType effectType);
}
