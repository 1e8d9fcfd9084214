/*
 * Maps each product name to its list of frame time strings, as parsed from a frame request.
 */
package map.tiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ValidFrames {

    private Map<String, List<String>> framesByProduct;

    public ValidFrames() {
        framesByProduct = new HashMap<>();
    }

    void putFrames(String product, List<String> frames) {
        framesByProduct.put(product, frames);
    }

    boolean isEmpty() {
        return framesByProduct.size() == 0;
    }

    List<String> getFrames(String product) {

        List<String> times = framesByProduct.get(product);

        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(times);
    }

    List<String> getProducts() {
        return new ArrayList<>(framesByProduct.keySet());
    }
}
