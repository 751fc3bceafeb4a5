package unnamed;

import java.util.Random;

/**
 * Random integers built on one shared generator.
 */
public final class RandomUtil {
    private static Random random = new Random();

    public RandomUtil() {
    }

    public static int randomRange(int min, int max) {
        // The remainder takes the sign of nextInt(), so Math.abs folds it to 0..max - min
        // before min is added.
        return min + Math.abs(random.nextInt()
                % (max - min + 1));
    }
}
