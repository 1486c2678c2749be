package effects;

/** Told which look the user picked in a filter list (EffectAdapter). */
public interface EffectChangeListener {
    void onFilterSelected(EffectType effectType);
}
