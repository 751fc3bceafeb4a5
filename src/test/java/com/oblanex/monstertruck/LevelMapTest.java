package com.oblanex.monstertruck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The object groups of a stage (Level<n>.mjm). Level0.mjm, in the test resources, is a small
 * file for the format rules: groups with count -1, a group of count 0, and -1 coordinates.
 */
public class LevelMapTest {
    private final LevelMap map = new LevelMap(null);

    @Test
    public void shippedStageHasEveryGroupInPairsAndAGroundThatRunsRight() {
        map.loadObjects(1);
        int[][] groups = {map.cars, map.vans, map.buses, map.trailers, map.repairKits, map.mines, map.bonuses,
            map.gems, map.balloons};
        for (int[] group : groups) {
            assertNotNull(group);
            assertEquals(0, group.length % 2);
        }
        assertEquals(map.cars.length / 2, map.carCrush.length);
        assertEquals(map.fixedX.length, map.fixedY.length);
        assertTrue(map.fixedX.length >= 4);
        for (int i = 0; i < map.fixedX.length; i++) {
            // Ground points are fixed point, 10 fraction bits.
            assertEquals(0L, map.fixedX[i] % 1024L);
            assertEquals(0L, map.fixedY[i] % 1024L);
            if (i > 0) {
                assertTrue(map.fixedX[i] > map.fixedX[i - 1]);
            }
        }
        assertEquals(2000L << 10, map.fixedX[map.fixedX.length - 1]);
    }

    @Test
    public void absentGroupsAreEmptyAndMinusOneCoordinatesStayZero() {
        // Stage 1 first: a group Level0 leaves out must not keep stage 1's objects. The race
        // and drawObjects read the length of every group.
        map.loadObjects(1);
        map.loadObjects(0);
        assertEquals(0, map.cars.length);
        assertEquals(0, map.buses.length);
        assertEquals(0, map.mines.length);
        assertEquals(0, map.bonuses.length);
        assertEquals(0, map.gems.length);
        assertArrayEquals(new long[] {3L << 10, 0L, -2L << 10}, map.fixedX);
        assertArrayEquals(new long[] {0L, 5L << 10, 7L << 10}, map.fixedY);
        assertArrayEquals(new int[] {0, 86}, map.vans);
        assertEquals(1, map.vanCrush.length);
        assertEquals(0, map.trailers.length);
        assertArrayEquals(new int[] {452, 0}, map.repairKits);
        // No removal effect runs yet.
        assertArrayEquals(new long[] {-1L, -1L}, map.repairKitTimers);
        assertArrayEquals(new int[] {0, 0}, map.balloons);
    }
}
