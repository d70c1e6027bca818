/*
 * Finds the extremes of a beacon's supported tx power list, and the entry nearest a requested
 * value, each in one linear pass.
 */
package app.beacon.config.util;

/**
 * Range and snapping for the radio tx powers (dBm) a beacon supports.
 */
public class TxPowerUtils {

    public static byte getMaxTxPower(byte[] txPowers) {
        // The first entry seeds the scan, so the array must hold at least one power; an empty
        // array throws.
        byte max = txPowers[0];
        for (byte txPower : txPowers) {
            if (txPower > max) {
                max = txPower;
            }
        }
        return max;
    }

    public static byte getMinTxPower(byte[] txPowers) {
        byte min = txPowers[0];
        for (byte txPower : txPowers) {
            if (txPower < min) {
                min = txPower;
            }
        }
        return min;
    }

    /**
     * Returns the supported power closest to value; on a tie the one listed first.
     */
    public static int getNearestTxPower(int value, byte[] txPowers) {
        // Strict < keeps the earlier entry on a tie: for value -10 and powers {-12, -8}, both are
        // 2 away, so -12 is returned.
        int nearest = txPowers[0];
        for (byte txPower : txPowers) {
            if (Math.abs(txPower - value) < Math.abs(nearest - value)) {
                nearest = txPower;
            }
        }
        return nearest;
    }
}
