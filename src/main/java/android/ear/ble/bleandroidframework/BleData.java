/*
 * Holds the state kept for one connected BLE device. This includes its GATT handle, the write and
 * read characteristics, the model and mode value, the ear side, the chip control method and its
 * value, and four tuning values. Callers fill it in through setters and read it back through
 * getters. Only the one-argument setControlMethondValue does more than store: it also saves the
 * value to BlueDatabase under the device address. The byte buffer and its start position are
 * public and are handled directly by callers.
 */
package android.ear.ble.bleandroidframework;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.ear.ble.com.until.BlueDatabase;
import android.ear.ble.com.until.Untils;

import java.nio.ByteBuffer;

/**
 * 描述：蓝牙所有的数据
 */

public class BleData {

    /**
     * Set by the constructor and replaceable later. The persisting setControlMethondValue writes
     * nothing unless this handle and its device are both non-null.
     */
    private BluetoothGatt m_bluetoothGatt=null;
    /**
     * Characteristic used for writing BLE data; starts null until a caller sets it.
     */
    private BluetoothGattCharacteristic m_writeGattCharacteristic=null;//写BLE数据
    private BluetoothGattCharacteristic m_readGattCharacteristic=null;//读BLE数据

    /**
     * Defaults to MODEL4 until setCurrentModel replaces it.
     */
    private Untils.MODEL m_currentModel = Untils.MODEL.MODEL4;
    private int m_model = 0 ;
    private int m_modelValue = 0 ;//模式值
    //0:左,1:右
    private int m_earPosition=2;
    private int m_controlMethond =0 ;//芯片控制方式
    private int m_controlMethondValue = 0 ;//芯片控制方式值(音量)
    /**
     * Fixed 1000-byte capacity. A ByteBuffer does not grow, so a put past the limit throws
     * BufferOverflowException.
     */
    public ByteBuffer m_buffer = ByteBuffer.allocate(1000);
    public int m_dataStartPos= 0;

    /**
     * The four tuning values start at -1 until a setter stores a value.
     */
    private int m_lowFrequency = -1;
    private int m_hightFrequency = -1;
    private int m_outPut = -1;
    private int m_theCompression = -1;

    public BleData(BluetoothGatt bluetoothGatt)
    {
        m_bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGatt getBluetoothGatt() {
        return m_bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.m_bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGattCharacteristic getWriteGattCharacteristic() {
        return m_writeGattCharacteristic;
    }

    public void setWriteGattCharacteristic(BluetoothGattCharacteristic writeGattCharacteristic) {
        m_writeGattCharacteristic = writeGattCharacteristic;
    }

    public BluetoothGattCharacteristic getReadGattCharacteristic() {
        return m_readGattCharacteristic;
    }

    public void setReadGattCharacteristic(BluetoothGattCharacteristic readGattCharacteristic) {
        m_readGattCharacteristic = readGattCharacteristic;
    }

    public int getEarPosition() {
        return m_earPosition;
    }

    public void setEarPosition(int earPosition) {
        m_earPosition = earPosition;
    }

    public int getModelValue() {
        return m_modelValue;
    }

    public void setModelValue(int value) {
        this.m_modelValue = value;
    }

    public int getModel() {
        return m_model;
    }

    public void setModel(int model) {
        this.m_model= model;
    }

    public Untils.MODEL getCurrentModel() {
        return m_currentModel;
    }

    public void setCurrentModel(Untils.MODEL m_currentModel) {
        this.m_currentModel = m_currentModel;
    }

    //获取芯片控制方式
    public int getControlMethond() {return m_controlMethond;}

    //获取芯片控制方式值
    public int getControlMethondValue() {return m_controlMethondValue;}

    //设置芯片控制方式
    public void setControlMethond(int controlMethond) {
        m_controlMethond = controlMethond;
    }

    //设置芯片控制结果值,并保存到数据库
    public void setControlMethondValue(int controlMethondValue) {
        // The value is kept in memory even when there is no device to save it for.
        m_controlMethondValue = controlMethondValue;
        // Both checks are needed because getAddress is called on the device. Without a GATT handle
        // or device, nothing is written to the database.
        if(m_bluetoothGatt != null && m_bluetoothGatt.getDevice() != null) {
            BlueDatabase.getInstance(null).insertVolumeData(m_bluetoothGatt.getDevice().getAddress(), m_controlMethondValue);
        }
    }

    //设置芯片控制结果值
    public void setControlMethondValue(int controlMethondValue,int m) {
        // Updates the value in memory only, skipping the database write of the one-argument form.
        // The second argument serves only to pick this overload.
        m_controlMethondValue = controlMethondValue;
    }

    public int getLowFrequency() {
        return m_lowFrequency;
    }

    public void setLowFrequency(int lowFrequency) {
        this.m_lowFrequency = lowFrequency;
    }

    public int getHightFrequency() {
        return m_hightFrequency;
    }

    public void setHightFrequency(int hightFrequency) {
        m_hightFrequency = hightFrequency;
    }

    public int getOutPut() {
        return m_outPut;
    }

    public void setOutPut(int outPut) {
        m_outPut = outPut;
    }

    public int getTheCompression() {
        return m_theCompression;
    }

    public void setTheCompression(int theCompression) {
        m_theCompression = theCompression;
    }
}
