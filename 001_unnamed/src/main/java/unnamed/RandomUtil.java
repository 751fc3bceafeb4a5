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
        // The remainder takes the sign of nextInt(), and Math.abs then folds the sum to
        // non-negative.
        return Math.abs(min + random.nextInt()
                % (max - min + 1));
    }
}
