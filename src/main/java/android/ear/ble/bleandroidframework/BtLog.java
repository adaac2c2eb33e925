/*
 * Debug logging helpers. LogOut writes a message under the shared TAG. The two byte helpers render
 * an array as space-separated, two-digit lowercase hex: one logs it after a label, the other
 * returns it.
 */
package android.ear.ble.bleandroidframework;

import android.util.Log;

/**
 * 描述：日志打印
 */

public class BtLog {
    static public String TAG="test123";
    public static void LogOut(String str)
    {
        Log.d(TAG," "+str);
    }

    public static void printByte(String name,byte[] bb){
        String bbb = "";
        for(int i=0;i<bb.length;i++){
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 prints as ff.
            // Padding turns 0x0A into 0a, so {0x0A, -1} gives " 0a ff".
            String hex = Integer.toHexString(bb[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0'+hex;
            }
            bbb += " "+hex;
        }
        LogOut(name+"    "+ bbb);
    }

    public static String byteToString(byte[] bb){
        String bbb = "";
        for(int i=0;i<bb.length;i++){
            String hex = Integer.toHexString(bb[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0'+hex;
            }
            bbb += " "+hex;
        }
        return bbb;
    }
}
