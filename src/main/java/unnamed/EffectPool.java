/*
 * Keeps up to 1000 particles in parallel static arrays indexed by slot, with q_onParticle marking
 * live slots and n_FreeSnow counting free ones. spawn fills the first free slot, update moves live
 * particles and frees those whose lifetime in milliseconds has run out, and draw or drawSprites
 * renders the live ones, so callers run update and a draw each frame after spawning. Positions and
 * velocities are fixed point with 10 fractional bits, so 1024 is one pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectPool {

	private static long[][] n_posParticle;
	private static long[][] n_velParticle;

	private static long[] n_timeParticle;

	private static byte[] b_typeParticle;

	private static long[] n_lifeParticle;

	private static boolean[] q_onParticle;

	private static boolean[] q_gravityParticle;

	private static int[][] n_sizeParticle;

	private static int[] c_colorParticle;

	/**
	 * Free-slot count: spawn lowers it and expiry in update raises it, so it stays equal to 1000
	 * minus the number of live particles.
	 */
	private static int n_FreeSnow;

	private static int n = 0;

	private static int n_angle;

	static {

		EffectPool.n_posParticle = new long[1000][2];
		EffectPool.n_velParticle = new long[1000][2];

		EffectPool.n_timeParticle = new long[1000];

		EffectPool.b_typeParticle = new byte[1000];

		EffectPool.n_lifeParticle = new long[1000];

		EffectPool.q_onParticle = new boolean[1000];

		EffectPool.q_gravityParticle = new boolean[1000];

		EffectPool.n_sizeParticle = new int[1000][2];

		EffectPool.c_colorParticle = new int[1000];

		EffectPool.n_FreeSnow = 1000;

	}

	public static void spawn( int n_x, int n_y, int n_angle1, int n_angle2, int n_speed1, int n_speed2,
			int n_size1, int n_size2, int n_time, int n_type, int c_color, boolean grav ) {

		// At most one particle per call, and none when no slot is free.
		int count = Math.min( 1, n_FreeSnow );

		for ( int k = 0; k < count; k++ ) {

			int i = -1;

			// Linear scan for the lowest free slot; if the pool is full, i stays -1 and the method
			// returns without spawning.
			for ( int j = 0; j < 1000; j++ ) {

				if ( !EffectPool.q_onParticle[j] ) {

					i = j;
					break;

				}

			}

			n = i;
			if ( n == -1 )
				return;

			//Creamos y configuramos la particula nieve
			EffectPool.n_posParticle[n][0] = n_x << 10;
			EffectPool.n_posParticle[n][1] = n_y << 10;
			EffectPool.n_sizeParticle[n][0] = n_size1;
			EffectPool.n_sizeParticle[n][1] = n_size2;
			// Spawn time in milliseconds; update uses it for expiry and draw for shrinking.
			EffectPool.n_timeParticle[n] = System.currentTimeMillis();
			EffectPool.b_typeParticle[n] = (byte) RandomUtil.randomRange( 0, 1 );
			EffectPool.n_lifeParticle[n] = n_time;
			EffectPool.c_colorParticle[n] = c_color;
			// The angle is n_angle1 plus a random offset from RandomUtil.randomRange(0, n_angle2 -
			// n_angle1), and each axis draws its own random speed, so the two velocity components
			// need not share one speed.
			n_angle = n_angle1 + RandomUtil.randomRange( 0, n_angle2 - n_angle1 );
			EffectPool.n_velParticle[n][0] = TrigMath.cos( n_angle ) * RandomUtil.randomRange( n_speed1, n_speed2 );
			EffectPool.n_velParticle[n][1] = TrigMath.sin( n_angle ) * RandomUtil.randomRange( n_speed1, n_speed2 );
			EffectPool.q_onParticle[n] = true;
			EffectPool.q_gravityParticle[n] = grav;
			EffectPool.n_FreeSnow--;

		}

	}

	public static void update() {

		for ( int i = 0; i < 1000; i++ ) {

			if ( EffectPool.q_onParticle[i] ) {

				// A particle expires once more than n_lifeParticle milliseconds have passed since
				// spawn: spawned at time t with life 800, it is freed on the first update after t
				// + 800.
				if ( System.currentTimeMillis() > EffectPool.n_timeParticle[i] + EffectPool.n_lifeParticle[i] ) {

					EffectPool.q_onParticle[i] = false;
					EffectPool.n_FreeSnow++;

				} else {

					EffectPool.n_posParticle[i][0] += EffectPool.n_velParticle[i][0];
					// Y is subtracted, so positive vertical velocity moves up the screen. With
					// gravity on, each update lowers that velocity by one pixel.
					EffectPool.n_posParticle[i][1] -= EffectPool.n_velParticle[i][1];

					if ( q_gravityParticle[i] ) {
						EffectPool.n_velParticle[i][1] -= 1 * 1024;
					}
				}

			}

		}

	}

	public static void draw( Graphics g ) {

		// Drawing is clipped to the 360 by 520 area, which ends where KeyMapper draws its keypad
		// at y 520.
		g.setClip( 0, 0, 360, 520 );

		for ( int i = 0; i < 1000; i++ ) {

			if ( EffectPool.q_onParticle[i] ) {

				g.setColor( EffectPool.c_colorParticle[i] );

				// The diameter shrinks by one pixel every msPerPixel milliseconds from size1
				// toward size2. With size1 10, size2 2 and life 800, sizeDrop is 8 and msPerPixel
				// is 100, so 350 ms after spawn the diameter is 10 - 3 = 7. sizeDrop is at least
				// 1, so the first division never divides by zero.
				long sizeDrop = Math.max( 1, EffectPool.n_sizeParticle[i][0] - EffectPool.n_sizeParticle[i][1] );
				long msPerPixel = EffectPool.n_lifeParticle[i] / sizeDrop;
				long diameter = EffectPool.n_sizeParticle[i][0] -
						( ( System.currentTimeMillis() - EffectPool.n_timeParticle[i] ) / msPerPixel );

				g.fillArc( TrigMath.fixedToInt( EffectPool.n_posParticle[i][0] ),
						TrigMath.fixedToInt( EffectPool.n_posParticle[i][1] ), (int) diameter, (int) diameter, 0, 360 );

			}

		}

	}

	public static void drawSprites( Graphics graphics, SpriteSet sprites ) {
		for ( int i = 0; i < 1000; i++ ) {
			// b_typeParticle, set randomly to 0 or 1 at spawn, picks the sprite, and the time
			// since spawn drives its timing.
			if ( q_onParticle[i] ) 
				sprites.drawTimed( graphics, b_typeParticle[i], System.currentTimeMillis() - n_timeParticle[i],
						TrigMath.fixedToInt( n_posParticle[i][0] ), TrigMath.fixedToInt( n_posParticle[i][1] ), true,
						0 );
		}
	}

}
