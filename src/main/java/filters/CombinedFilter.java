package filters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Applies several filters one after another in a single pass: the colour stages of the parts run
 * in the order given, each on the colour the previous one produced. The frame size and the
 * lifecycle calls are passed on to the parts as well.
 */
public class CombinedFilter extends BaseFilter {

    private final List<BaseFilter> filters;

    public CombinedFilter(BaseFilter... filters) {
        this.filters = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(filters)));
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    @Override
    public String colorStage() {
        StringBuilder stage = new StringBuilder();
        for (BaseFilter filter : filters) {
            // each stage gets its own scope, so the names two stages declare cannot clash
            stage.append("{\n").append(filter.colorStage()).append("}\n");
        }
        return stage.toString();
    }

    @Override
    public void setup() {
        super.setup();
        for (BaseFilter filter : filters) {
            filter.setup();
        }
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        for (BaseFilter filter : filters) {
            filter.setFrameSize(width, height);
        }
    }

    @Override
    public void release() {
        for (BaseFilter filter : filters) {
            filter.release();
        }
        super.release();
    }
}
