/*
 * Runs Bluetooth LE GATT links to several devices at once, each keyed by MAC address in m_bleMap,
 * with one address held as left and one as right. connect() opens or reuses a GATT link. When the
 * link comes up, services are found, and checkOad picks out the write characteristic and the
 * notifying read characteristic and turns notifications on. Incoming notifications are buffered
 * per device and split into frames; battery frames are broadcast, and status frames update the
 * device's BleData and replay a stored volume and trims. Every GATT operation is gated by the
 * shared mBusy flag, which is set before an operation starts and cleared when its callback or a
 * broadcast arrives. Writes to both ears are spread out over time with Timer delays.
 */
package android.ear.ble.bleandroidframework;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.ear.ble.com.until.BlueDatabase;
import android.ear.ble.com.until.Untils;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelbebex.orange.timbre.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

	static final String TAG = "BluetoothLeService";

	/**
	 * One BleData per device address, holding its GATT handle, characteristics and receive buffer.
	 * An entry is added by connect() and removed only by close(String).
	 */
	private HashMap<String,BleData> m_bleMap = new HashMap<String,BleData>();

	/**
	 * Once a device's receive buffer holds more than this many bytes, parseData moves the
	 * unconsumed tail back to the start of the buffer.
	 */
	public int m_maxBufferSize = 200;

	/**
	 * Gates writeVolume for BOTH: it is cleared while the delayed second write is pending, so a
	 * second BOTH request in that window is ignored. close() sets it back to true.
	 */
	private boolean m_writeFinish = true;//写context标示

	/**
	 * Text form, from BtLog.byteToString, of every payload sent through
	 * writeCharacteristic(characteristic, address), appended in order.
	 */
	public String m_sendData = "";
	/**
	 * Text form of every notification payload received, appended before the device lookup, so
	 * bytes from unknown addresses are recorded too.
	 */
	public String m_receiverData = "";
    /**
     * Intent actions and extra keys for the broadcasts this service sends; receivers match on
     * these exact strings.
     */
    public final static String ACTION_GATT_CONNECTED = "android.ble.com.bleandroidframework.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "android.ble.com.bleandroidframework.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "android.ble.com.bleandroidframework.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_READ = "android.ble.com.bleandroidframework.ACTION_DATA_READ";
    public final static String ACTION_DATA_WRITE = "android.ble.com.bleandroidframework.ACTION_DATA_WRITE";
    public final static String ACTION_DATA_NOTIFY = "android.ble.com.bleandroidframework.ACTION_DATA_NOTIFY";
    public final static String EXTRA_DATA = "android.ble.com.bleandroidframework.EXTRA_DATA";
    public final static String EXTRA_UUID = "android.ble.com.bleandroidframework.EXTRA_UUID";
    public final static String EXTRA_STATUS = "android.ble.com.bleandroidframework.EXTRA_STATUS";
    public final static String ACTION_GET_CHARTACTERISTIC = "android.ble.com.bleandroidframework.ACTION_GET_CHARTACTERISTIC";
    public final static String ACTION_UPDATE_BATTERY = "android.ble.com.bleandroidframework.BATTERY";
    public static final String EXTRA_ADDRESS = "android.ble.com.bleandroidframework.EXTRA_ADDRESS";
    public static final String ACTION_UPDATE_STATUS = "android.ble.com.bleandroidframework.STATUS";
    public static final String ACTION_STATUS_CHANGED = "android.ble.com.bleandroidframework.ACTION_STATUS_CHANGED";


    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * True while a GATT read, write or descriptor write is outstanding. checkGatt refuses new
     * operations until a callback, a broadcastUpdate or issued(false) clears it. It is volatile
     * because Timer threads and the GATT callback thread read it.
     */
    private volatile boolean mBusy = false;
    /**
     * Set to false by connect(). Set to true when a service list is taken, and back to false if
     * taking it throws.
     */
    public boolean mServicesRdy = false;
    /**
     * A single service list shared by all devices; it holds whichever device last had its services
     * listed.
     */
    public List<BluetoothGattService> mServiceList = new ArrayList<BluetoothGattService>();

	/**
	 * Set by initialize(). getInstance and getBtManager return it, so both see null or fail until
	 * initialize has run.
	 */
	private static BluetoothLeService mThis = null;

	/**
	 * Addresses chosen as left and right ear. An empty string means none; they are cleared when
	 * that device disconnects.
	 */
	private String m_leftAddress = "";
	private String m_rightAddress = "";

	/**
	 * When true, the write helpers switch the write characteristic to no-response mode before
	 * setting its value.
	 */
	private boolean m_isResponse = false;
	/**
	 * Delay in milliseconds between the first and second half of a BOTH write.
	 */
	private int m_timeOut = 1000;


	/**
	 * Maps raw status bytes (as decimal strings) to level indices, filled by initialize(); for
	 * example byte 3 gives index 2. A byte missing from the map is treated as index 0.
	 */
	private HashMap<String,String> m_valueMap = new HashMap<String,String>();


    /**
     * Receives stack events for every connected device. Each handler looks up the device by
     * address, so one callback object serves all links.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
        {
			// Callbacks for devices not in m_bleMap, or already closed, are ignored.
			BleData bleData = m_bleMap.get(gatt.getDevice().getAddress());
			if(bleData == null || bleData.getBluetoothGatt() == null){
				return;
			}
            final String deviceAddress = gatt.getDevice().getAddress();
            switch (newState)
            {
                // Broadcast first, then start service handling for this device through onInflated.
                case BluetoothProfile.STATE_CONNECTED:
					try {
						broadcastUpdate(ACTION_GATT_CONNECTED, deviceAddress, status);
						onInflated(deviceAddress);
					}catch (NullPointerException e){
						e.printStackTrace();
					}
					break;
                
                // Only the current left or right device is closed and forgotten here. Any other
                // device keeps its m_bleMap entry and GATT handle after the disconnect broadcast.
                case BluetoothProfile.STATE_DISCONNECTED:
					try {
						if(m_leftAddress != null && deviceAddress.equals(m_leftAddress)){
							close(m_leftAddress);
							m_leftAddress = "";
						}

						if(m_rightAddress != null && deviceAddress.equals(m_rightAddress)){
							close(m_rightAddress);
							m_rightAddress = "";
						}
						broadcastUpdate(ACTION_GATT_DISCONNECTED, deviceAddress, status);
					}catch (NullPointerException e){
						e.printStackTrace();
					}
					break;

                default:
                	break;
            }
        }

        // displayServices must run before checkOad, because checkOad walks the mServiceList that
        // displayServices fills.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
        {
            BluetoothDevice dev = gatt.getDevice();
            
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, dev.getAddress(), status);
            displayServices(dev.getAddress());
            checkOad(dev.getAddress());
        }
        
        // The payload is parsed before it is broadcast, so BleData already holds the new values
        // when receivers get ACTION_DATA_NOTIFY.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic)
        {
			parseData(gatt.getDevice().getAddress(),characteristic.getValue());
			broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, BluetoothGatt.GATT_SUCCESS, gatt.getDevice().getAddress());
        }

        // Reassembles frames from notification chunks. A frame is a 0x55 header byte, an interface
        // byte, a length byte L and L payload bytes. m_dataStartPos marks where unparsed data
        // begins in the device buffer.
        private void parseData(String mac,byte[] buffer){

			BtLog.printByte("bletracebuffer",buffer);

			m_receiverData += BtLog.byteToString(buffer);

			if(!m_bleMap.containsKey(mac))
				return;

			BleData bleData = m_bleMap.get(mac);
			if(bleData == null)
				return;

			// Chunks are appended, so a frame split across two notifications is completed by the
			// second one.
			bleData.m_buffer.put(buffer);

			byte[] rec_byte = new byte[bleData.m_buffer.position()];
			arrayCopy(bleData.m_buffer.array(), rec_byte,0,rec_byte.length);

			BtLog.printByte("bletracebuffer",rec_byte);
			// Example: position 210 and m_dataStartPos 204 copy the last 6 bytes to the front,
			// leaving position 6 and start 0. If no frame has completed yet (start 0), nothing is
			// moved.
			if(bleData.m_buffer.position() > m_maxBufferSize)
			{
				if(bleData.m_dataStartPos != 0 && bleData.m_dataStartPos < bleData.m_buffer.position())
				{
					byte[] replay_byte = new byte[bleData.m_buffer.position() - bleData.m_dataStartPos];
					arrayCopy(bleData.m_buffer.array(), replay_byte,bleData.m_dataStartPos,replay_byte.length);
					bleData.m_buffer.position(0);
					bleData.m_buffer.put(replay_byte);
					bleData.m_dataStartPos = 0;
				}
			}

			// Scans from the first unparsed byte to the end of received data, looking for header
			// bytes.
			for(int  i = bleData.m_dataStartPos ; i < bleData.m_buffer.position() ; i++)
			{
				if(bleData.m_buffer.get(i) == 0x55 )
				{
					// The interface and length bytes have not arrived yet; stop and wait for the
					// next chunk.
					if(i+2 >= bleData.m_buffer.position())
					{
						break;
					}
					byte intfacenumber = bleData.m_buffer.get(i+1);
					byte validByte = bleData.m_buffer.get(i+2);
					// The frame is handled only when all L payload bytes are present. Example: 55
					// 24 01 50 at i=0 gives L=1, and 0+1+3=4 fits a position of 4. A negative
					// length byte is skipped.
					if(validByte >= 0 && i + validByte + 3 <= bleData.m_buffer.position())
					{
						// Interface 0x24 frames are broadcast as a battery update carrying the
						// first payload byte as an int, for example 0x50 gives 80.
						if(intfacenumber == 0x24 && validByte >= 1)
						{
							byte[] battery_array = new byte[validByte];
							arrayCopy(bleData.m_buffer.array(), battery_array, i+3, validByte);
							Intent intent = new Intent();
							intent.setAction(ACTION_UPDATE_BATTERY);
							intent.putExtra(EXTRA_ADDRESS,mac);
							intent.putExtra(EXTRA_DATA,(int)battery_array[0]);
							sendBroadcast(intent);
							//TODO  更新电量值UI
						}else if(intfacenumber == 0x26 && hasStatusFields(bleData.m_buffer.array(), i+3, validByte)){
							byte[] static_array = new byte[validByte];
							arrayCopy(bleData.m_buffer.array(), static_array, i+3, validByte);

							Intent statusIntent = new Intent(ACTION_UPDATE_STATUS);
							statusIntent.putExtra(EXTRA_ADDRESS,mac);
							statusIntent.putExtra(EXTRA_DATA,static_array);
							sendBroadcast(statusIntent);
							if(static_array.length < validByte){
								break;
							}

							// Ear position comes from the application's left and right MAC maps,
							// not from m_leftAddress or m_rightAddress.
							MyApplication application = (MyApplication) getApplicationContext();
							if(application.m_leftMacMap.containsKey(mac)){
								bleData.setEarPosition(0);
							}else if(application.m_rightMacMap.containsKey(mac)){
								bleData.setEarPosition(1);
							}

							// Payload byte 2 packs two fields: the low nibble picks the layout
							// below and the high nibble is stored as the model. Example: 0x35
							// gives layout 5 and model 3.
							int eToC = (((static_array[2] >> 0) & 0x0f));
							int eType = (((static_array[2] >> 4) & 0x0f));

							bleData.setModel(eType);

							// Each layout pair adds one more level field (low, high, output,
							// compression) at the even offsets 4, 6, 8 and 10. The two bytes after
							// the last level hold the control method and its value. A layout
							// outside 1 to 9 changes none of these.
							switch (eToC){

								case 0x01:
								case 0x02:{
									bleData.setCurrentModel(Untils.MODEL.MODEL0);
									bleData.setControlMethond(static_array[3]);
									bleData.setControlMethondValue(static_array[4],0);
								}break;

								case 0x03:
								case 0x04:{
									bleData.setCurrentModel(Untils.MODEL.MODEL1);
									// Maps the raw level byte through m_valueMap; for example raw
									// 6 becomes level 4, and an unmapped value such as 5 becomes
									// 0.
									if(m_valueMap.containsKey(static_array[4]+"")){
										bleData.setLowFrequency(Integer.parseInt(m_valueMap.get(static_array[4]+"")));
									}else{
										bleData.setLowFrequency(0);
									}

									bleData.setControlMethond(static_array[5]);
									bleData.setControlMethondValue(static_array[6],0);
								}break;

								case 0x05:
								case 0x06:{
									if(m_valueMap.containsKey(static_array[4]+"")){
										bleData.setLowFrequency(Integer.parseInt(m_valueMap.get(static_array[4]+"")));
									}else{
										bleData.setLowFrequency(0);
									}

									if(m_valueMap.containsKey(static_array[6]+"")){
										bleData.setHightFrequency(Integer.parseInt(m_valueMap.get(static_array[6]+"")));
									}else{
										bleData.setHightFrequency(0);
									}

									bleData.setCurrentModel(Untils.MODEL.MODEL2);
									bleData.setControlMethond(static_array[7]);
									bleData.setControlMethondValue(static_array[8],0);
								}break;

								case 0x07:
								case 0x08:{
									if(m_valueMap.containsKey(static_array[4]+"")){
										bleData.setLowFrequency(Integer.parseInt(m_valueMap.get(static_array[4]+"")));
									}else{
										bleData.setLowFrequency(0);
									}

									if(m_valueMap.containsKey(static_array[6]+"")){
										bleData.setHightFrequency(Integer.parseInt(m_valueMap.get(static_array[6]+"")));
									}else{
										bleData.setHightFrequency(0);
									}

									if(m_valueMap.containsKey(static_array[8]+"")){
										bleData.setOutPut(Integer.parseInt(m_valueMap.get(static_array[8]+"")));
									}else{
										bleData.setOutPut(0);
									}
									bleData.setCurrentModel(Untils.MODEL.MODEL3);
									bleData.setControlMethond(static_array[9]);
									bleData.setControlMethondValue(static_array[10],0);
								}break;

								case 0x09:{
									if(m_valueMap.containsKey(static_array[4]+"")){
										bleData.setLowFrequency(Integer.parseInt(m_valueMap.get(static_array[4]+"")));
									}else{
										bleData.setLowFrequency(0);
									}

									if(m_valueMap.containsKey(static_array[6]+"")){
										bleData.setHightFrequency(Integer.parseInt(m_valueMap.get(static_array[6]+"")));
									}else{
										bleData.setHightFrequency(0);
									}

									if(m_valueMap.containsKey(static_array[8]+"")){
										bleData.setOutPut(Integer.parseInt(m_valueMap.get(static_array[8]+"")));
									}else{
										bleData.setOutPut(0);
									}

									if(m_valueMap.containsKey(static_array[10]+"")){
										bleData.setTheCompression(Integer.parseInt(m_valueMap.get(static_array[10]+"")));
									}else{
										bleData.setTheCompression(0);
									}

									bleData.setCurrentModel(Untils.MODEL.MODEL4);
									bleData.setControlMethond(static_array[11]);
									bleData.setControlMethondValue(static_array[12],0);
								}break;
							}

							// For control method 1, a volume stored for this address (-1 means
							// none) is written back to the device 300 ms later on a Timer thread,
							// to the side matching the ear position.
							if(bleData.getControlMethond() == 0x01){
								int volume = BlueDatabase.getInstance(null).getVolumeData(mac);
								if(volume != -1){
									if(bleData.getEarPosition() == 0){
										new Timer().schedule(new TimerTask() {
											@Override
											public void run() {
												writeVolume(Untils.WRITE_MODEL.LEFT,volume,false);
											}
										},300);
									}else if(bleData.getEarPosition() == 1){
										new Timer().schedule(new TimerTask() {
											@Override
											public void run() {
												writeVolume(Untils.WRITE_MODEL.RIGHT,volume,false);
											}
										},300);
									}
									// Records the stored volume in BleData right away, without
									// waiting for the delayed write.
									bleData.setControlMethondValue(volume);
								}
							}

							// Applies the stored trim levels to BleData and starts the background
							// task that writes them to the device.
							writeTrim(mac);

							Intent intent = new Intent();
							intent.setAction(ACTION_STATUS_CHANGED);
							sendBroadcast(intent);
						}

						// Moves the parse start to the first byte after this frame, i + L + 3. For
						// the example above that is 4. The loop itself still advances one byte at
						// a time.
						bleData.m_dataStartPos = i;
						bleData.m_dataStartPos += 2;
						bleData.m_dataStartPos += validByte;
						bleData.m_dataStartPos += 1;
					}
				}
			}
        }
        
        // Reads and writes are reported through broadcastUpdate, which also clears mBusy so the
        // next operation can pass checkGatt.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic,final int status)
        {
            broadcastUpdate(ACTION_DATA_READ, characteristic, status , gatt.getDevice().getAddress());
        }
        
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic,final int status)
        {
            broadcastUpdate(ACTION_DATA_WRITE, characteristic, status , gatt.getDevice().getAddress());
        }
        
        // Descriptor operations are not broadcast, so mBusy is cleared here directly.
        @Override
        public void onDescriptorRead(final BluetoothGatt gatt,final BluetoothGattDescriptor descriptor,final int status)
        {
            mBusy = false;
        }
        
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt,final BluetoothGattDescriptor descriptor,final int status)
        {
            mBusy = false;
        }
    };
    
    /**
     * 发送带状态的广播
     *
     * @param action the action
     * @param status EXTRA_STATUS
     */
    private void broadcastUpdate(final String action,final String deviceAddress, int status)
    {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS,deviceAddress);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
        // Each GATT-driven broadcast releases the busy gate, so an operation's completion is
        // signalled by its broadcast.
        mBusy = false;
    }
    /**
     * 发送带设备地址的广播
     *
     * @param action the action
     */
    private void broadcastUpdate(final String action,final String deviceAddress)
    {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS,deviceAddress);
        sendBroadcast(intent);
        mBusy = false;
    }
    /**
     * 发送characteristic数据广播
     *
     * @param action the action
     * @param characteristic the characteristic
     */
    private void broadcastUpdate(final String action,final BluetoothGattCharacteristic characteristic, int status ,String deviceAddress)
    {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_ADDRESS,deviceAddress);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
        mBusy = false;
    }
    
    /** 检测是否有效 */
    private boolean checkGatt(String deviceAddress)
    {
        // Refuses when there is no adapter, no entry, no open GATT handle, or an operation is
        // still outstanding.
        if (mBtAdapter == null)
        {
            return false;
        }
        if(m_bleMap.get(deviceAddress) == null){
            return false;
        }
        if(m_bleMap.get(deviceAddress).getBluetoothGatt() == null){
            return false;
        }
        if (mBusy)
        {
            return false;
        }
        return true;
    }
    /**
     * Handed to clients in onBind; clients call getService() on it to reach this instance.
     */
    private final IBinder binder = new LocalBinder();
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
		// The keys are copied because close() removes entries from m_bleMap while this loop runs.
		for(String macAddress : new ArrayList<String>(m_bleMap.keySet())){
			BleData bleData = m_bleMap.get(macAddress);
			if(bleData != null && bleData.getBluetoothGatt() != null){
				close(bleData.getBluetoothGatt().getDevice().getAddress());
			}
		}
        return super.onUnbind(intent);
    }
    
    /** 初始化连接管理类 */
    public boolean initialize() {
		// The static instance is set before the manager checks, so getInstance returns this even
		// when initialize later returns false.
		mThis = this;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBtAdapter = mBluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            return false;
        }

        // Fills the raw-byte-to-level table that parseData uses for status frames.
        m_valueMap.put("0","0");
        m_valueMap.put("2","1");
        m_valueMap.put("3","2");
        m_valueMap.put("4","3");
        m_valueMap.put("6","4");

        return true;
    }

    public boolean bluetoothIsTurnOn(){
    	if(mBtAdapter != null){
    		return mBtAdapter.isEnabled();
    	}
    	return false;
	}
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();

		// Closes the GATT handles but leaves the m_bleMap entries in place with a null handle.
		for(String macAddress : m_bleMap.keySet()){
			BleData bleData = m_bleMap.get(macAddress);
			if(bleData != null && bleData.getBluetoothGatt() != null){
				bleData.getBluetoothGatt().close();
				bleData.setBluetoothGatt(null);
			}
		}
    }
    
    /**
     * An operation the stack did not issue gets no callback, so mBusy is cleared for it here.
     */
    private boolean issued(boolean started)
    {
        if (!started)
        {
            mBusy = false;
        }
        return started;
    }

    /** 读取characteristic */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic , String deviceAddress)
    {
        // mBusy is raised before the read is issued. If the stack refuses the read, issued(false)
        // lowers it again.
        if (!checkGatt(deviceAddress))
        {
            return;
        }
        mBusy = true;
        BleData bleData = m_bleMap.get(deviceAddress);
        issued(bleData != null && bleData.getBluetoothGatt() != null && bleData.getBluetoothGatt().readCharacteristic(characteristic));
    }
    
    /** 写入characteristic */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic,byte value, String deviceAddress)
    {
        if (!checkGatt(deviceAddress))
        {
            return false;
        }
        // The characteristic's value is replaced with this single byte before the write.
        characteristic.setValue(new byte[]{value});
        mBusy = true;
        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			return issued(bleData.getBluetoothGatt().writeCharacteristic(characteristic));
		}
        return issued(false);
    }
    
    /** 写入characteristic */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic,boolean value , String deviceAddress)
    {
        if (!checkGatt(deviceAddress))
        {
            return false;
        }
		// Writes true as byte 1 and false as byte 0.
		characteristic.setValue(new byte[]{(byte) (value ? 1 : 0)});
        mBusy = true;
        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			return issued(bleData.getBluetoothGatt().writeCharacteristic(characteristic));
		}
        return issued(false);
    }	
    
    /** 写入characteristic */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic , String deviceAddress)
    {
        if (!checkGatt(deviceAddress))
        {
            return false;
        }
        mBusy = true;
		// Logs the outgoing value into m_sendData before the write is attempted.
		byte[] data = characteristic.getValue();
		m_sendData += BtLog.byteToString(data);
        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			return issued(bleData.getBluetoothGatt().writeCharacteristic(characteristic));
		}
        return issued(false);
    }
    
    /** 获取服务数量 */
    public int getNumServices(String deviceAddress)
    {
        // Returns 0 when the device is unknown or its handle is closed; onInflated relies on this
        // to decide whether to start discovery.
        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			return bleData.getBluetoothGatt().getServices().size();
		}
        return 0;
    }
    
    /** 获取服务列表 */
    public List<BluetoothGattService> getSupportedGattServices(String deviceAddress) {
        // Returns null when the device is unknown or closed. displayServices then stores null into
        // mServiceList.
        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			return bleData.getBluetoothGatt().getServices();
		}
        return null;
    }

    /** 设置characteristic变化通知状态 */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled,String deviceAddress) {
        if (!checkGatt(deviceAddress))
        {
            return false;
        }
        // Enables notifications locally, then writes the client configuration descriptor. Only
        // that descriptor write raises mBusy, and onDescriptorWrite clears it.
        boolean success = false;
        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			if (bleData.getBluetoothGatt().setCharacteristicNotification(characteristic, enabled))
			{
				BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
				if (clientConfig != null)
				{
					success = enabled ? clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
							: clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					if (success)
					{
						// Returns false if the descriptor is missing, its value cannot be set, or
						// the stack refuses the write.
						mBusy = true;
						success = issued(bleData.getBluetoothGatt().writeDescriptor(clientConfig));
					}
				}
			}
		}
        return success;
    }
    
    /** 获取相应characteristic的io信息 */
    public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic,String deviceAddress)
    {
        if (!checkGatt(deviceAddress))
        {
            return false;
        }
        // Checks the descriptor's locally cached value; no read is made from the device.
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null)
        {
            return false;
        }
        
        if (Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
        {
            return true;
        }
        
        return false;
    }
    
    /** 连接设备 */
    public boolean connect(final String deviceAddress) {

        // Acts only when the system reports the GATT link as disconnected; any other state returns
        // false and leaves the links unchanged.
        if (mBtAdapter == null || deviceAddress == null) {
            return false;
        }

        BleData bleData = m_bleMap.get(deviceAddress);
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
        int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

        mServicesRdy = false;
        // connect now
        if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            // An existing handle reconnects through itself; otherwise a new handle is opened with
            // autoConnect off and stored in the existing or a new BleData.
            if(bleData != null){
				if(bleData.getBluetoothGatt() != null){
					bleData.getBluetoothGatt().connect();
				}else{
					BluetoothGatt bluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
					bleData.setBluetoothGatt(bluetoothGatt);
				}
			}else{
            	BluetoothGatt bluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
            	bleData = new BleData(bluetoothGatt);
            	m_bleMap.put(deviceAddress,bleData);
            }
        } else {
            return false;
        }

        return true;
    }
    
    /** 断开相应的设备 */
    public void disconnect(String deviceAddress) {
        // Only asks the link to drop. Entry removal happens later, in the disconnect callback or
        // in close().
        if (mBtAdapter == null) {
            return;
        }
        if(deviceAddress == null || deviceAddress.isEmpty())
        	return;
		BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
        int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

        BleData bleData = m_bleMap.get(deviceAddress);
        if(bleData != null && bleData.getBluetoothGatt() != null){
        	// Skips the call when the system already reports the device as disconnected.
        	if(bleData.getBluetoothGatt() != null && connectionState != BluetoothProfile.STATE_DISCONNECTED){
				bleData.getBluetoothGatt().disconnect();
			}
		}
    }

	/**
	 * 断开所有连接
	 */
	public void disconnect() {
		// Addresses are copied first, and null or empty keys are skipped.
		List<String> macs = new ArrayList<String>();
		for(String str : m_bleMap.keySet()){
			macs.add(str);
		}
		for (int i = 0; i < macs.size(); i++){
			if(macs.get(i) != null && macs.get(i).length() > 0){
				disconnect(macs.get(i));
			}
		}
	}

	/** 判断是否已经连接 */
	public boolean isConnect(String deviceAddress){
    	// Reports presence in m_bleMap, not link state. Entries exist from connect() until close().
    	return m_bleMap.containsKey(deviceAddress);
	}
    
    /** 关闭 */
    public void close(String deviceAddress)
    {
    	// Closes and clears the handle, then drops the entry, so isConnect reports false
    	// afterward.
    	BleData data = m_bleMap.get(deviceAddress);
        if(data != null && data.getBluetoothGatt() != null) {
            data.getBluetoothGatt().close();
            data.setBluetoothGatt(null);
        }

        m_bleMap.remove(deviceAddress);

        // Releases the BOTH-write gate in case a close happened while a delayed write was pending.
        m_writeFinish = true;

    }
    
    /** 显示服务 */
    private void displayServices(String deviceAddress)
    {
        // Marks services ready before fetching. An exception while fetching marks them not ready
        // again.
        mServicesRdy = true;
        try
        {
            mServiceList = getSupportedGattServices(deviceAddress);
        }
        catch (Exception e)
        {
            mServicesRdy = false;
            e.printStackTrace();
        }
    }
    
    /** 检查OAD固件 */
    private void checkOad(String device)
    {
        // Looks for the service with the 0000fff0 UUID. Its 0000fff1 characteristic becomes the
        // write channel, and its 0000fff4 characteristic becomes the read channel with
        // notifications turned on.
        for (int i = 0; i < mServiceList.size(); i++)
        {
            BluetoothGattService oadService = mServiceList.get(i);
            BtLog.LogOut("uuid = " + oadService.getUuid().toString());
            BleData bleData = m_bleMap.get(device);
            if(bleData == null)
            	continue;
            if ((oadService != null) && oadService.getUuid().equals(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")))
            {
                List<BluetoothGattCharacteristic> chars = oadService.getCharacteristics();
                for (int j = 0; j < chars.size(); j++)
                {
                	BluetoothGattCharacteristic tem_char = chars.get(j);
                	if(tem_char != null){
                		if(tem_char.getUuid().equals(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
								&& bleData != null && bleData.getBluetoothGatt() != null){
							bleData.setWriteGattCharacteristic(tem_char);
                		}

						if(tem_char.getUuid().equals(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"))
								&& bleData != null && bleData.getBluetoothGatt() != null){
							bleData.setReadGattCharacteristic(tem_char);
							setCharacteristicNotification(bleData.getReadGattCharacteristic(), true,device);
                		}


						// Once both channels are known, the ear position is set from the
						// application maps and ACTION_GET_CHARTACTERISTIC is broadcast.
						if(bleData.getWriteGattCharacteristic() != null && bleData.getReadGattCharacteristic() != null){
							MyApplication app = (MyApplication) getApplicationContext();
							if(app.m_leftMacMap != null && app.m_leftMacMap.containsKey(device)){
								//TODO 左耳

								bleData.setEarPosition(0);
							}

							if(app.m_rightMacMap != null && app.m_rightMacMap.containsKey(device)){
								//TODO 右耳

								bleData.setEarPosition(1);
							}
							broadcastUpdate(ACTION_GET_CHARTACTERISTIC,device);
							// Leaves only the characteristic loop; the outer service loop goes on.
							break;
						}

                	}
                }
            }
        }
    }
    
    /** 注册通知,尝试去获取GATT数据 */
    void onInflated(String device)
    {
        BleData bleData = m_bleMap.get(device);
        // Each device that connects has its own services found, whichever device was listed
        // before.
        if (bleData == null || bleData.getBluetoothGatt() == null)
        {
            return;
        }
        
        // A device with no cached services starts discovery; otherwise the cached list is taken at
        // once, without calling checkOad.
        if (getNumServices(device) == 0)
        {
            discoverServices(device);
        }
        else
        {
            displayServices(device);
        }
    }
    
    /** 搜索服务 */
    private void discoverServices(String device) {
        BleData bleData = m_bleMap.get(device);
        if(bleData != null && bleData.getBluetoothGatt() != null){
			// The shared list is cleared only if discovery actually started; onServicesDiscovered
			// refills it.
			if (bleData.getBluetoothGatt().discoverServices())
			{
				mServiceList.clear();
			}
		}
    }
    
    /** 向指定设备写入数据 */
    public boolean writeDataWithNoResponse(byte[] value,String macAddress) {

    	// Sends the bytes through the device's write characteristic. It returns false when the
    	// device is unknown, closed, lacks a write characteristic, or is busy.
    	BleData data = m_bleMap.get(macAddress);
    	if(data != null && data.getBluetoothGatt() != null){
			if(m_isResponse){
				data.getWriteGattCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			}
			if(data.getWriteGattCharacteristic() != null){
				data.getWriteGattCharacteristic().setValue(value);
				return writeCharacteristic(data.getWriteGattCharacteristic(),macAddress);
			}
		}
        return false;
    }

	/**
	 * Sends to the left or right address, or to both. For LEFT and RIGHT the result of
	 * writeCharacteristic is returned, and false when that side is absent.
	 */
	public boolean writeDataWithNoResponse(byte[] value, Untils.WRITE_MODEL model) {

		if(model == Untils.WRITE_MODEL.LEFT){
			BleData data = m_bleMap.get(m_leftAddress);
			if(data != null && data.getBluetoothGatt() != null){
				if(m_isResponse){
					data.getWriteGattCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}
				data.getWriteGattCharacteristic().setValue(value);
				return writeCharacteristic(data.getWriteGattCharacteristic(),m_leftAddress);
			}
		}else if(model == Untils.WRITE_MODEL.RIGHT){
			BleData data = m_bleMap.get(m_rightAddress);
			if(data != null && data.getBluetoothGatt() != null){
				if(m_isResponse){
					data.getWriteGattCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}
				data.getWriteGattCharacteristic().setValue(value);
				return writeCharacteristic(data.getWriteGattCharacteristic(),m_rightAddress);
			}
		}else if(model == Untils.WRITE_MODEL.BOTH){
			BleData data = m_bleMap.get(m_leftAddress);
			if(data != null && data.getBluetoothGatt() != null){
				if(m_isResponse){
					data.getWriteGattCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}
				data.getWriteGattCharacteristic().setValue(value);
				writeCharacteristic(data.getWriteGattCharacteristic(),m_leftAddress);
			}
			// The right ear is written m_timeOut ms later on a Timer thread, which gives the left
			// write's callback time to clear mBusy. The BOTH path returns false without waiting.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					BleData datar = m_bleMap.get(m_rightAddress);
					if(datar != null && datar.getBluetoothGatt() != null){
						if(m_isResponse){
							datar.getWriteGattCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						}
						datar.getWriteGattCharacteristic().setValue(value);
						writeCharacteristic(datar.getWriteGattCharacteristic(),m_rightAddress);
					}
				}
			},m_timeOut);
		}

		return false;
	}

	/**
	 * Sends with the characteristic's current write type; the m_isResponse switch is not applied
	 * here.
	 */
	public boolean writeDataWithResponse(byte[] value,String macAddress) {
		BleData data = m_bleMap.get(macAddress);
		if(data != null && data.getBluetoothGatt() != null){
			data.getWriteGattCharacteristic().setValue(value);
			BtLog.LogOut("write dada");
			return writeCharacteristic(data.getWriteGattCharacteristic(),macAddress);
		}
		return false;
    }


    public static BluetoothGatt getBtGatt(String deviceAddress){

    	return null;
	}
    
    /**
     * Reads the manager through the static instance, so initialize must have run first.
     */
    public static BluetoothManager getBtManager(){
    	return mThis.mBluetoothManager;
	}

	/**
	 * Lets bound clients in the same process call this service's public methods.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			// Return this instance of BluetoothLeService so clients can call public methods
			return BluetoothLeService.this;
		}
	}

	public static BluetoothLeService getInstance(){
		return mThis;
	}

	/**
	 * Polls mBusy every 10 ms for up to i/10 - 1 rounds. Example: waitIdle(100) checks up to 9
	 * times, returns true as soon as the flag is clear, and returns false if it stays set.
	 */
	public boolean waitIdle(int i) {
		i /= 10;
		while(--i>0) {
			if(mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else
				break;
		}
		return i>0 ;
	}

	/**
	 * Checks that a status payload covers every index parseData reads for its layout. Example:
	 * layout 5 reads up to index 8, so it needs length 9. Layouts that read nothing past byte 2
	 * pass.
	 */
	private static boolean hasStatusFields(byte[] buffer, int start, int length){
		if(length < 3){
			return false;
		}
		switch (buffer[start + 2] & 0x0f){
			case 0x01:
			case 0x02:
				return length >= 5;
			case 0x03:
			case 0x04:
				return length >= 7;
			case 0x05:
			case 0x06:
				return length >= 9;
			case 0x07:
			case 0x08:
				return length >= 11;
			case 0x09:
				return length >= 13;
			default:
				return true;
		}
	}

	/**
	 * Copies source[start] to source[start+length-1] into desc starting at index 0.
	 */
	public static void arrayCopy(byte[] source,byte[] desc,int start,int length){
		for(int i = start ; i < start + length ;i++){
			desc[i - start] =  source[i];
		}
	}



	public String getRightAddress() {
		return m_rightAddress;
	}

	public void setRightAddress(String m_rightAddress) {
		this.m_rightAddress = m_rightAddress;
	}

	public String getLeftAddress() {
		return m_leftAddress;
	}

	public void setLeftAddress(String m_leftAddress) {
		this.m_leftAddress = m_leftAddress;
	}

	/**
	 *
	 * @param write_model    左右耳标示符
	 *        volume 当前音量
	 * 		  isUp 是否是调节音量
	 * @return  始终返回false
	 */
	public boolean writeVolume(final Untils.WRITE_MODEL write_model, final int volume, boolean isUp){

		// RIGHT and LEFT write at once. BOTH writes the right ear, then the left one m_timeOut ms
		// later, but only when no earlier BOTH write is still pending.
		if(write_model == Untils.WRITE_MODEL.RIGHT){
			//TODO 增加音量，读Data  音量大小
			BleData right_bleData = m_bleMap.get(m_rightAddress);
			if(right_bleData != null){
				byte[] right_data = Untils.getVolumeData(right_bleData,volume,isUp);
				writeDataWithNoResponse(right_data,m_rightAddress);
			}
		}else if(write_model == Untils.WRITE_MODEL.LEFT){

			BleData left_bleData = m_bleMap.get(m_leftAddress);
			if(left_bleData != null){
				byte[] left_data = Untils.getVolumeData(left_bleData,volume,isUp);
				writeDataWithNoResponse(left_data,m_leftAddress);
			}
		}else if(write_model == Untils.WRITE_MODEL.BOTH && m_writeFinish){

			// Cleared before the first write and set back on the Timer thread after the left
			// write.
			m_writeFinish = false;
			//TODO 增加音量，读Data  音量大小

			BleData right_bleData = m_bleMap.get(m_rightAddress);
			if(right_bleData != null){
				byte[] right_data = Untils.getVolumeData(right_bleData,volume,isUp);
				writeDataWithNoResponse(right_data,m_rightAddress);
			}
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					BleData left_bleData = m_bleMap.get(m_leftAddress);
					if(left_bleData != null){
						byte[] left_data = Untils.getVolumeData(left_bleData,volume,isUp);
						writeDataWithNoResponse(left_data,m_leftAddress);
					}
					m_writeFinish = true;
				}
			},m_timeOut);
		}

		return false;
	}


	/**
	 * earType 1 makes the device left (position 0) and earType 2 makes it right (position 1). If
	 * the device was the other side, that side's address is cleared so one address is not both.
	 * The position command is written in either case.
	 */
	public void setEarPosition(String deviceAddress, int earType) {
		BleData bleData = m_bleMap.get(deviceAddress);
		if(bleData != null){
			if(earType == 1){
				bleData.setEarPosition(0);//0 表示左耳
				if(m_rightAddress.equals(deviceAddress)){
					//清空右耳地址
					m_rightAddress = "";
				}
				m_leftAddress = deviceAddress;
			}else if(earType == 2){
				if(m_leftAddress.equals(deviceAddress)){
					//清空左耳地址
					m_leftAddress = "";
				}
				bleData.setEarPosition(1);//1 表示右耳
				m_rightAddress = deviceAddress;
			}
			// Any other earType changes no address but still sends the command built from it.
			byte[] position_data = Untils.getEarPosition(earType);
			writeDataWithNoResponse(position_data,deviceAddress);
		}
	}

	/**
	 * value is a level index and -1 means unset. The index is turned into a raw value and sent
	 * with the trim type, then the index is saved per address.
	 */
	public void writeTrimming(Untils.WRITE_MODEL model,int currentType,int value) {

		if(value == -1){
			return;
		}

		// Level index to raw value: index 0 gives 0, 1 gives 2, 2 gives 4, 3 gives 5, 4 gives 6.
		int[] value_com = new int[]{0,2,4,5,6};
		int mappedValue = value_com[value];

		if(model == Untils.WRITE_MODEL.RIGHT){
			BleData data = m_bleMap.get(m_rightAddress);
			if(data != null){
				byte[] trim_data = Untils.getTrimming(currentType,mappedValue);
				writeDataWithNoResponse(trim_data,m_rightAddress);
				BlueDatabase.getInstance(getApplicationContext()).insertTrimValue(m_rightAddress,value,currentType);
			}
		}else if(model == Untils.WRITE_MODEL.LEFT){
			BleData data = m_bleMap.get(m_leftAddress);
			if(data != null){
				byte[] trim_data = Untils.getTrimming(currentType,mappedValue);
				writeDataWithNoResponse(trim_data,m_leftAddress);
				BlueDatabase.getInstance(getApplicationContext()).insertTrimValue(m_leftAddress,value,currentType);
			}
		}else if(model == Untils.WRITE_MODEL.BOTH){
			BleData data = m_bleMap.get(m_rightAddress);
			if(data != null){
				byte[] trim_data = Untils.getTrimming(currentType,mappedValue);
				writeDataWithNoResponse(trim_data,m_rightAddress);
				BlueDatabase.getInstance(getApplicationContext()).insertTrimValue(m_rightAddress,value,currentType);
			}

			data = m_bleMap.get(m_leftAddress);
			if(data != null){
				byte[] trim_data = Untils.getTrimming(currentType,mappedValue);
				writeDataWithNoResponse(trim_data,m_leftAddress);
				BlueDatabase.getInstance(getApplicationContext()).insertTrimValue(m_leftAddress,value,currentType);
			}
		}
	}

	/**
	 * Writes the check bytes to the right ear now and to the left ear 1.5 s later on a Timer
	 * thread. The gate is set back to true before that delayed write runs.
	 */
	public void checkBatteryStatus(final byte[] checkData) {

		//先写右耳，1.5秒后再写左耳
		if(m_writeFinish){
			m_writeFinish = false;
			BleData rightBleData = m_bleMap.get(m_rightAddress);
			if(rightBleData != null){
				writeDataWithNoResponse(checkData,m_rightAddress);
			}

			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					BleData leftBleData = m_bleMap.get(m_leftAddress);
					if(leftBleData != null){
						writeDataWithNoResponse(checkData,m_leftAddress);
					}
				}
			},1500);
			m_writeFinish = true;
		}
	}

	public int getBleCount(){
    	return m_bleMap.size();
	}


	/**
	 * Returns the live map, so changes by callers affect this service directly.
	 */
	public  HashMap<String,BleData> getDeviceMap(){
    	return m_bleMap;
	}

	/**
	 * Returns null when the chosen side has no address or that address has no entry.
	 */
	public BleData getBleData(boolean isLeft){

    	if(isLeft){
    		if(m_bleMap.containsKey(m_leftAddress)){
    			return m_bleMap.get(m_leftAddress);
			}
		}else{
    		if(m_bleMap.containsKey(m_rightAddress)){
    			return m_bleMap.get(m_rightAddress);
			}
		}
		return null;
	}

	public BleData getBleData(String mac){

		return m_bleMap.get(mac);
	}


	/**
	 * 当静态信息更新时调用此方法
	 *
	 * @param mac 设备地址
	 */
	private void writeTrim(String mac){

		// The stored map holds value1 to value4 as level strings, with -1 meaning unset. Set
		// values are copied into BleData before they are written.
		Log.d("bletrace","writeTrim");
		Map<String,String> trimValues = BlueDatabase.getInstance(getApplicationContext()).getTrimValue(mac);


		BleData bleData = getBleData(mac);
		if(bleData != null){

			int value1 = Integer.parseInt(trimValues.get("value1"));
			if(value1 != -1){
				bleData.setLowFrequency(value1);
			}

			int value2 = Integer.parseInt(trimValues.get("value2"));
			if(value2 != -1){
				bleData.setHightFrequency(value2);
			}

			int value3 = Integer.parseInt(trimValues.get("value3"));
			if(value3 != -1){
				bleData.setOutPut(value3);
			}

			int value4 = Integer.parseInt(trimValues.get("value4"));
			if(value4 != -1){
				bleData.setTheCompression(value4);
			}

			// The writes run on a background thread because MyTask sleeps between them.
			new MyTask().execute(trimValues);
		}
	}

	/**
	 * Returns its argument unchanged.
	 */
	private int getArrayIndex(int value){
		return value;
	}

	/**
	 * The keys are copied because close(String) removes entries while this loop iterates.
	 */
	public void close() {
		for(String macAddress : new ArrayList<String>(m_bleMap.keySet())){
			close(macAddress);
		}
	}

	/**
	 * Replays the four stored trim levels to one device in the background. It waits 1 s, then
	 * writes trim types 0 to 3 in order, 100 ms apart; writeTrimming skips any level that is -1.
	 */
	private class MyTask extends AsyncTask< Map<String,String> , Integer, Integer>{
		@Override
		protected Integer doInBackground(Map<String, String>... params) {
			Map<String, String> value = params[0];
			String mac = value.get("mac");
			// An aid that dropped before the task ran has no trims to replay.
			if(mac != null && mac.length() > 0 && getBleData(mac) != null){
				BleData bleData = getBleData(mac);
				// Position 1 selects RIGHT; any other position falls back to LEFT.
				int position = bleData.getEarPosition();
				Untils.WRITE_MODEL model = Untils.WRITE_MODEL.LEFT;
				if(position == 0){
					model = Untils.WRITE_MODEL.LEFT;
				}else if(position == 1){
					model = Untils.WRITE_MODEL.RIGHT;
				}
				try {
					// The first trim write waits 1 s, while the stored volume write is scheduled
					// 300 ms after the status frame, so the two writes do not collide.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for(int i = 0 ; i < 4 ; i++){
					if(i == 0){
						 writeTrimming(model,0,getArrayIndex(Integer.parseInt(value.get("value1"))));
					}else if(i == 1){
						 writeTrimming(model,1,getArrayIndex(Integer.parseInt(value.get("value2"))));
					}else if(i == 2){
						 writeTrimming(model,2,getArrayIndex(Integer.parseInt(value.get("value3"))));
					}else if(i == 3){
						 writeTrimming(model,3,getArrayIndex(Integer.parseInt(value.get("value4"))));
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
