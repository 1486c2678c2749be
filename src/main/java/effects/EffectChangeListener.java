package effects;

/** Told which look the user picked in a filter list (EffectPresenter). */
public interface EffectChangeListener {
    void onFilterSelected(EffectType effectType);
}
