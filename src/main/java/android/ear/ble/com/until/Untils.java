/*
 * Builds the byte frames written to the earphone over BLE and holds shared key strings and mode
 * enums. Each frame starts with 0x55, then a byte that differs per builder, then a byte equal to
 * the count of bytes that follow before the checksum, those bytes, and a final checksum holding
 * the low eight bits of the sum of every byte between the leading 0x55 and the checksum. Java
 * bytes are signed, so values above 127 add in as negatives, yet masking with 0xFF gives the same
 * low byte as an unsigned sum.
 */
package android.ear.ble.com.until;

import android.ear.ble.bleandroidframework.BleData;

public class Untils {
    public static final String ADDRESS = "address";
    public static final String USER_DATA = "userdata";
    public static final String LEFT_ADDRESS = "left_address";
    public static final String RIGHT_ADDRESS = "right_address";

    public static final String P1 = "p1";
    public static final String P2 = "p2";
    public static final String P3 = "p3";
    public static final String P4 = "p4";

    /**
     * The frame depends on bleData's control method: method 0 sends the active flag as 1 or 0 and
     * ignores volume, method 1 sends volume cut to one byte; a null bleData or any other method
     * returns null. E.g. method 1 with volume 10 gives checksum 0x20 + 0x02 + 0x01 + 0x0A = 0x2D.
     */
    public static byte[] getVolumeData(BleData bleData, int volume, boolean active) {
        if (bleData != null) {
            if (bleData.getControlMethond() == 0) {
                byte[] vol = new byte[6];
                vol[0] = (byte) 0x55;
                vol[1] = (byte) 0x20;//32
                vol[2] = (byte) 0x02;
                vol[3] = (byte) bleData.getControlMethond();
                if (active) vol[4] = (byte) (0x01);
                else vol[4] = (byte) (0x00);
                int sum = 0;
                // Starts after the leading 0x55 and stops before the checksum slot.
                for (int i = 1; i < vol.length - 1; i++) {
                    sum += vol[i];
                }
                vol[5] = (byte) (sum & 0x00FF);
                return vol;
            } else if (bleData.getControlMethond() == 1) {
                byte[] vol = new byte[6];
                vol[0] = (byte) 0x55;
                vol[1] = (byte) 0x20;//32
                vol[2] = (byte) 0x02;
                vol[3] = (byte) bleData.getControlMethond();
                vol[4] = (byte) volume;
                int sum = 0;
                for (int i = 1; i < vol.length - 1; i++) {
                    sum += vol[i];
                }
                vol[5] = (byte) (sum & 0x00FF);
                return vol;
            }
        }
        return null;
    }

    /**
     * E.g. model 2 gives 55 21 01 02 24, the last byte being 0x21 + 0x01 + 0x02.
     */
    public static byte[] getModelData(int model) {
        byte[] wear = new byte[5];
        wear[0] = (byte) 0x55;
        wear[1] = (byte) 0x21;
        wear[2] = (byte) 0x01;
        wear[3] = (byte) model;
        int sum = 0;
        for (int i = 1; i < wear.length - 1; i++) {
            sum += wear[i];
        }
        wear[4] = (byte) (sum & 0x00FF);
        return wear;
    }

    /**
     * Same five-byte layout as getModelData with a different second byte; only the low eight bits
     * of model are sent.
     */
    public static byte[] getEarPosition(int model) {
        byte[] wear = new byte[5];
        wear[0] = (byte) 0x55;
        wear[1] = (byte) 0x23;
        wear[2] = (byte) 0x01;
        wear[3] = (byte) model;
        int sum = 0;
        for (int i = 1; i < wear.length - 1; i++) {
            sum += wear[i];
        }
        wear[4] = (byte) (sum & 0x00FF);
        return wear;
    }

    /**
     * Channel and value are each cut to one byte. E.g. channel 1, value 200: (byte) 200 is -56, so
     * the sum is 0x22 + 0x02 + 1 - 56 = -19, and -19 & 0xFF = 0xED, the same as 34 + 2 + 1 + 200 =
     * 237.
     */
    public static byte[] getTrimming(int channel, int value) {
        byte[] trim = new byte[6];
        trim[0] = (byte) 0x55;
        trim[1] = (byte) 0x22;
        trim[2] = (byte) 0x02;
        trim[3] = (byte) channel;
        trim[4] = (byte) value;
        int sum = 0;
        for (int i = 1; i < trim.length - 1; i++) {
            sum += trim[i];
        }
        trim[trim.length - 1] = (byte) (sum & 0x00FF);
        return trim;
    }

    /**
     * Carries no payload, so the count byte is 0 and the checksum is just 0x25.
     */
    public static byte[] getStatusData() {
        byte[] volData = new byte[4];
        volData[0] = (byte) 0x55;
        volData[1] = (byte) 0x25;
        volData[2] = (byte) 0x0;
        int sum = 0;
        for (int i = 1; i < volData.length - 1; i++) {
            sum += volData[i];
        }
        volData[volData.length - 1] = (byte) (sum & 0x00FF);
        return volData;
    }

    /**
     * Same five-byte layout as getModelData, with the channel as its only payload byte.
     */
    public static byte[] getBatteryData(int channel) {
        byte[] motor = new byte[5];
        motor[0] = (byte) 0x55;
        motor[1] = (byte) 0x24;
        motor[2] = (byte) 0x01;
        motor[3] = (byte) channel;
        int sum = 0;
        for (int i = 1; i < motor.length - 1; i++) {
            sum += motor[i];
        }
        motor[4] = (byte) (sum & 0x00FF);
        return motor;
    }

    public enum MODEL {
        MODEL0, MODEL1, MODEL2, MODEL3, MODEL4
    }

    /**
     * Side mode read by ViewHolder, where LEFT and RIGHT are treated alike.
     */
    public enum WRITE_MODEL {
        LEFT, BOTH, RIGHT
    }
}
