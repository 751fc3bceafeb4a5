package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.EffectPool;
import unnamed.RandomUtil;
import unnamed.TrigMath;

/** The fixed-point root, the random ranges and the particles of the crash and crush effects. */
public class ParticleMathTest {
    @Test(timeout = 5000L)
    public void sqrtJustBelowAPerfectSquareEnds() {
        // 262145 is 256.001: scaled by 2^20 it is one less than (2^19 + 1)^2.
        assertEquals(16L << 10, TrigMath.sqrt(262145L));
        assertEquals(2048L, TrigMath.sqrt(4096L));
    }

    @Test
    public void randomRangeStaysWithinAPositiveRange() {
        for (int i = 0; i < 500; i++) {
            int value = RandomUtil.randomRange(5, 10);
            assertTrue(value + " is out of 5..10", value >= 5 && value <= 10);
        }
    }

    private static Object pool(String name) throws Exception {
        return RunningGame.field(EffectPool.class, name).get(null);
    }

    @Test
    public void aParticleWithoutGravityKeepsItsVerticalSpeed() throws Exception {
        // Straight right (angle 0), so its vertical speed starts at 0.
        EffectPool.spawn(100, 100, 0, 0, 5, 5, 3, 1, 10000, 1, 0, false);
        int slot = ((Integer) pool("n")).intValue();
        EffectPool.update();
        EffectPool.update();
        assertEquals(0L, ((long[][]) pool("n_velParticle"))[slot][1]);
        assertEquals(100L << 10, ((long[][]) pool("n_posParticle"))[slot][1]);
    }
}
