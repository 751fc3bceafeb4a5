/*
 * Fixed-point geometry where 1024 stands for 1.0 and angles are whole degrees. sin folds any angle
 * onto a table that cos and rotatePoint build on; the line helpers project a point onto the line
 * through p0 and p1, measure squared distance to it, or report its side. Products of two fixed
 * values are shifted right by 10 to keep the scale.
 */
package unnamed;

public final class TrigMath {
    /**
     * Entries for 0 to 90 degrees; index 90 holds 1024, and sin reaches the other quadrants by
     * symmetry.
     */
    private static long sinTable[] = {
        0L, 18L, 36L, 54L, 71L, 89L, 107L, 125L, 143L, 160L, 
        178L, 195L, 213L, 230L, 248L, 265L, 282L, 299L, 316L, 333L, 
        350L, 367L, 384L, 400L, 416L, 433L, 449L, 465L, 481L, 496L, 
        512L, 527L, 543L, 558L, 573L, 587L, 602L, 616L, 630L, 644L, 
        658L, 672L, 685L, 698L, 711L, 724L, 737L, 749L, 761L, 773L, 
        784L, 796L, 807L, 818L, 828L, 839L, 849L, 859L, 868L, 878L, 
        887L, 896L, 904L, 912L, 920L, 928L, 935L, 943L, 949L, 956L, 
        962L, 968L, 974L, 979L, 984L, 989L, 994L, 998L, 1002L, 1005L, 
        1008L, 1011L, 1014L, 1016L, 1018L, 1020L, 1022L, 1023L, 1023L, 1024L, 
        1024L
    };

    public TrigMath() {
    }

    public static long sqrt(long v) {
        if (v == 0L) {
            return 0L;
        }
        // Works on v << 20, whose root is 32 times the fixed result, hence the final >> 5: v =
        // 4096 (4.0) has root 65536 and returns 2048 (2.0).
        long scaled = v << 10L;
        long estimate = scaled;
        // Newton iteration until the estimate stops falling. Just below a perfect square the
        // next estimate would swing back up by one, so the lower one is kept.
        for (long previous = 0L; previous != estimate; previous = estimate, estimate = Math.min(estimate, (((scaled << 10L) / estimate) + estimate) >> 1L)) {
        }

        return estimate >> 5L;
    }

    /**
     * Example: 2048 (2.0) squared is 4194304, shifted back to 4096 (4.0).
     */
    public static long square(long v) {
        return (v * v) >> 10L;
    }

    public static long[] normalizeDirection(long px,
            long py,
            long p0x,
            long p0y,
            long p1x,
            long p1y) {
        long n[] =
                new long[]{
            p0y - py, px - p0x
        };
        // The cross product of p0 - p and p1 - p picks the sign, so the normal, perpendicular to
        // p0 - p, never points away from p1.
        if ((p1y - py) * (p0x - px) > (p1x - px) * (p0y - py)) {
            n[0] = py - p0y;
            n[1] = p0x - px;
        }
        long v[] = {
            0L, 0L
        };
        v[0] = n[0] >> 10L;
        v[1] = n[1] >> 10L;
        long nx = v[0];
        long ny = v[1];
        long mag = ((v[0] * v[0]) + (v[1] * v[1])) >> 10L;
        // v[1] briefly holds the length. Scaled components 3072 and 4096 give length 5120 and
        // return (614, 819); a zero length returns them unscaled.
        if ((v[1] = sqrt(mag)) == 0L) {
            v[0] = nx;
            v[1] = ny;
        } else {
            v[0] = ((nx << 10L) / v[1]);
            v[1] = ((ny << 10L) / v[1]);
        }

        return v;
    }

    /**
     * Returns the foot of the perpendicular from p to the line. A line under one unit wide in x
     * counts as vertical, giving (p0x, py); one under one unit tall, or whose slope rounds to 0,
     * as horizontal, giving (px, p0y).
     */
    private static long[] computeIntersection(long px,
            long py,
            long p0x,
            long p0y,
            long p1x,
            long p1y) {
        long intersect[] =
                new long[]{
            0L, 0L
        };
        if (Math.abs(p0x - p1x) < 1024L) {
            intersect[0] = p0x;
            intersect[1] = py;
        } else if (Math.abs(p0y - p1y) < 1024L) {
            intersect[0] = px;
            intersect[1] = p0y;
        } else {
            long m = ((p1y - p0y) << 10L) / (p1x - p0x);
            if (m != 0L) {
                intersect[0] = (m * (((((px << 10L) / m) + ((m * p0x) >> 10L)) + py) -
                        p0y)) >> 10L << 10L;
                intersect[0] = intersect[0] / (square(m) + 1024L);
                intersect[1] = p0y + (((m * (intersect[0] - p0x)) >> 10L));
            } else {
                intersect[0] = px;
                intersect[1] = p0y;
            }
        }

        return intersect;
    }

    /**
     * Returns 1 when p has a greater y than its projection, -1 when smaller, 0 on the line; a
     * vertical or near-vertical line gives 0, as its projection keeps p's y.
     */
    public static int segmentSide(long px,
            long py,
            long p0x,
            long p0y,
            long p1x,
            long p1y) {
        if (p0x == p1x) {
            return 0;
        }
        long intersect[] = computeIntersection(px, py, p0x, p0y, p1x, p1y);
        if (py > intersect[1]) {
            return 1;
        } else if (py < intersect[1]) {
            return -1;
        } else {
            return 0;
        }
    }

    public static int segmentSideBounded(long px,
            long py,
            long p0x,
            long p0y,
            long p1x,
            long p1y) {
        // Only lines whose x rises by more than 3000 from p0 to p1 are tested; any other,
        // including one running right to left, gives 0.
        if (p0x < p1x - 3000L) {
            long intersect[] =
                    computeIntersection(px, py, p0x, p0y, p1x, p1y);
            if (py > intersect[1]) {
                return 1;
            } else if (py < intersect[1]) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Uses sin(angle + 90) as the cosine: a point 1024 right of the origin turned by 90 gets
     * sin(180) = 0 and sin(90) = 1024, landing 1024 along y.
     */
    public static long[] rotatePoint(long px,
            long py,
            int angle,
            long origin_x,
            long origin_y) {
        long r[] =
                new long[]{
            0L, 0L
        };
        r[0] = ((((px - origin_x) * sin(angle + 90)) -
                ((py - origin_y) * sin(angle))) >> 10);
        r[1] = ((((py - origin_y) * sin(angle + 90)) +
                ((px - origin_x) * sin(angle))) >> 10);
        r[0] += origin_x;
        r[1] += origin_y;

        return r;
    }

    /**
     * Each pass returns from a mirrored quadrant or shifts by 360: sin(-100) returns
     * -sinTable[80], and sin(450) becomes 90 and returns 1024.
     */
    public static long sin(int angle) {
        while ((angle < 0) || (angle > 90)) {
            if ((-90 <= angle) && (angle < 0)) {
                return -sinTable[-angle];
            } else if ((90 < angle) && (angle <= 180)) {
                return sinTable[180 - angle];
            } else if ((-180 <= angle) && (angle < -90)) {
                return -sinTable[angle + 180];
            } else if (angle > 180) {
                while (angle > 180) {
                    angle -= 360;
                }

            } else if (angle < 180) {
                while (angle < 0) {
                    angle += 360;
                }

            } else {
                System.out.println("CAN'T COMPUTE sin(" + angle + ")");
            }
        }
        return sinTable[angle];
    }

    public static long cos(int angle) {
        return sin(angle + 90);
    }

    /**
     * Vertical pairs return 90 and horizontal ones 0; otherwise 45 is added or subtracted by
     * quadrant and y direction. Example: p1 at (+1024, +1024) from p0 gives a ratio of 804 that
     * shifts to 0, so 45; at (+1024, -1024) it is -45.
     */
    public static int angleBetween(long p0x,
            long p0y,
            long p1x,
            long p1y) {
        long ratio;
        long dx = p1x - p0x;
        long dy = Math.abs(p1y - p0y);
        if (dx == 0L) {
            return 90;
        }
        if (dy == 0L) {
            return 0;
        }
        if (dx > 0L) {
            ratio = (804L - (804L * (((dx - dy) << 10L) / (dx + dy))));
        } else {
            ratio = (2412L -
                    (804L * (((dx + dy) << 10L) / (dy - dx))));
        }
        long angle = (180L * ratio) / 3217L >> 10L;
        if (dx >= 0L) {
            if ((p1y - p0y) < 0L) {
                angle = -angle;
                angle -= 45L;
                return (int) angle;
            } else {
                angle += 45L;
                return (int) angle;
            }
        } else {
            if ((p1y - p0y) < 0L) {
                angle = -angle;
                angle += 45L;
                return (int) angle;
            } else {
                angle -= 45L;
                return (int) angle;
            }
        }
    }

    /**
     * Uses the absolute horizontal distance, so (-1024, +1024) from p0 gives 45 here but -45 from
     * angleBetween.
     */
    public static int angleBetweenAbs(long p0x,
            long p0y,
            long p1x,
            long p1y) {
        long ratio;
        long dx = p1x - p0x;
        long dy = Math.abs(p1y - p0y);
        if (dx < 0L) {
            dx = Math.abs(dx);
        }

        if (dx == 0L) {
            return 90;
        }
        if (dy == 0L) {
            return 0;
        }
        if (dx > 0L) {
            ratio = (804L - (804L * (((dx - dy) << 10L) / (dx + dy))));
        } else {
            ratio = (2412L -
                    (804L * (((dx + dy) << 10L) / (dy - dx))));
        }
        long angle = (180L * ratio) / 3217L >> 10L;
        if (dx >= 0L) {
            if ((p1y - p0y) < 0L) {
                angle = -angle;
                angle -= 45L;
                return (int) angle;
            } else {
                angle += 45L;
                return (int) angle;
            }
        } else {
            if ((p1y - p0y) < 0L) {
                angle = -angle;
                angle += 45L;
                return (int) angle;
            } else {
                angle -= 45L;
                return (int) angle;
            }
        }
    }

    /**
     * Measures to the whole line through p0 and p1, so points past either end get their
     * perpendicular distance. Near-vertical lines use the x gap: p0x 0 and px 3072 give 9216
     * (9.0).
     */
    public static long distanceSquaredToSegment(long px,
            long py,
            long p0x,
            long p0y,
            long p1x,
            long p1y) {
        long distance;
        if (Math.abs(p0x - p1x) < 1024L) {
            distance = ((p0x - px) * (p0x - px)) >> 10L;
        } else if (Math.abs(p0y - p1y) < 1024L) {
            distance = ((p0y - py) * (p0y - py)) >> 10L;
        } else {
            // m is the line's rise from p0 at px; the squared vertical gap over 1 + slope squared
            // gives the squared perpendicular distance.
            long slope = ((p1y - p0y) << 10L) / (p1x - p0x);
            long m = (slope *
                    (px - p0x)) >> 10L;
            long d =
                    (((m - py) + p0y) * ((m - py) + p0y)) >>
                    10L << 10L;
            d = d / (square(slope) + 1024L);
            return d;
        }

        return distance;
    }

    /**
     * Example: 5120 gives 5; the arithmetic shift rounds down, so -512 gives -1.
     */
    public static int fixedToInt(long fixedPoint) {
        return (int) fixedPoint >> 10;
    }
}
