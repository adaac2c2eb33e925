/*
 * Backs the device list shown while searching. It keeps the found BluetoothDevice objects, one per
 * address, plus fallback names keyed by address, and builds each row from them. addDevice and
 * removeDevice edit the list, and addDeviceName edits the name map. None of them refreshes the
 * view, so callers notify the adapter themselves. getView reads the connection state from the
 * application's blue service, checks the left and right MAC maps, and reads the ear side from that
 * device's BleData to pick the button icon and status text.
 */
package android.ear.ble.com.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.ear.ble.bleandroidframework.BleData;
import android.ear.ble.bleandroidframework.BtLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;
import com.pelbebex.orange.timbre.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Public, and read by getCount, getDevice and getView. Insertion order is the row order.
     */
    public List<BluetoothDevice> m_list = new ArrayList<BluetoothDevice>();
    /**
     * Display names for addresses whose device reports no name of its own.
     */
    private Map<String,String> m_map = new HashMap<String,String>();

    private DeviceAdapterListener m_deviceAdapterListener=null;

    /**
     * The context must be the MyApplication instance, because getView casts it to reach the blue
     * service and the MAC maps.
     */
    public DeviceAdapter(Context context) {
        this.mContext = context;
    }

    public void setDeviceAdapterListener(DeviceAdapterListener deviceAdapterListener)
    {
        this.m_deviceAdapterListener = deviceAdapterListener;
    }

    /**
     * Keeps one name per address; a later call for the same address replaces the earlier name.
     */
    public void addDeviceName(String address,String name)
    {
        m_map.remove(address);
        m_map.put(address,name);
    }

    public void addDevice(BluetoothDevice device)
    {
        BtLog.LogOut("device = "+device.getAddress());
        boolean flag = false;
        // A linear scan by address means a device seen again on a later scan keeps its first
        // object and position.
        for(int i = 0 ;i < m_list.size();i++)
        {
            if(m_list.get(i).getAddress().equals(device.getAddress())) {
                //list中已存在
                flag = true;
                break;
            }
        }
        if(!flag)
            m_list.add(device);

    }

    public void removeDevice(String address)
    {
        //遍历list
        int position = -1;
        // Only the first match is removed; an unknown address leaves the list unchanged.
        for(int i = 0 ;i < m_list.size();i++)
        {
            if(m_list.get(i).getAddress().equals(address)) {
                //list中已存在,记录位置
                position = i;
                break;
            }
        }
        if(position != -1)
            m_list.remove(position);
    }

    public BluetoothDevice getDevice(int position)
    {
        // Out-of-range positions return null instead of throwing.
        if(position < 0 || position >= m_list.size())
            return null;
        return m_list.get(position);
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so rows are looked up through
     * getDevice.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // Convert views are reused as passed in, so any field a branch below leaves untouched
        // keeps the previous row's state.
        if(view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.device_item_adapter,null);
        BluetoothDevice device = m_list.get(position);
        MyApplication myApplication = (MyApplication)mContext;

        TextView macTextView = (TextView)view.findViewById(R.id.name);
        TextView connectStatusTextView = (TextView)view.findViewById(R.id.connect_status);
        // Hidden by default so a recycled row drops the previous device's status. The connected
        // branches show it again.
        connectStatusTextView.setVisibility(View.GONE);
        Button chooseButton = (Button)view.findViewById(R.id.chose_button);

        if(device != null)
        {
            // With no device name and no stored name, the row shows the address.
            if(device.getName() != null) {
                macTextView.setText(device.getName());
            }
            else if(m_map.containsKey(device.getAddress()))
            {
                macTextView.setText(m_map.get(device.getAddress()));
            }
            else
            {
                macTextView.setText(device.getAddress());
            }
        }

        // Without the service, the status stays hidden and the button keeps whatever background
        // the view already had.
        if(myApplication.m_blueService != null)
        {
            if(myApplication.m_blueService.isConnect(device.getAddress()))
            {
                // The left and right branches both take the text from the BleData ear position,
                // not from which map matched. 0 gives left, 1 gives right, and anything else, such
                // as the default 2, gives connected. If BleData is null, the status is shown with
                // its existing text.
                if(myApplication.m_leftMacMap.containsKey(device.getAddress())) {
                    chooseButton.setBackgroundResource(R.drawable.search_icon_chose);
                    connectStatusTextView.setVisibility(View.VISIBLE);
                    BleData bleData = myApplication.m_blueService.getBleData(device.getAddress());
                    if(bleData != null)
                    {
                        if(bleData.getEarPosition() == 0)
                        {
                            connectStatusTextView.setText(R.string.left);
                        } else if(bleData.getEarPosition() == 1)
                        {
                            connectStatusTextView.setText(R.string.right);
                        } else {
                            connectStatusTextView.setText(R.string.connected);
                        }
                    }

                }
                else if(myApplication.m_rightMacMap.containsKey(device.getAddress()))
                {
                    chooseButton.setBackgroundResource(R.drawable.search_icon_chose);
                    connectStatusTextView.setVisibility(View.VISIBLE);
                    BleData bleData = myApplication.m_blueService.getBleData(device.getAddress());
                    if(bleData != null)
                    {
                        if(bleData.getEarPosition() == 0)
                        {
                            connectStatusTextView.setText(R.string.left);
                        }
                        else if(bleData.getEarPosition() == 1)
                        {
                            connectStatusTextView.setText(R.string.right);
                        } else {
                            connectStatusTextView.setText(R.string.connected);
                        }
                    }
                }
                else{
                    // Connected but in neither map: the row is marked chosen and labelled
                    // connected, with no side.
                    chooseButton.setBackgroundResource(R.drawable.search_icon_chose);
                    connectStatusTextView.setVisibility(View.VISIBLE);
                    connectStatusTextView.setText(R.string.connected);
                }

            }
            else{
                // Not connected: unchosen icon, no status text.
                chooseButton.setBackgroundResource(R.drawable.search_icon_unchose);
                connectStatusTextView.setVisibility(View.GONE);
            }
        }



        return view;
    }

    /**
     * Callback that receives a device MAC and a boolean flag.
     */
    public interface DeviceAdapterListener
    {
        void chose(String mac,boolean flag);
    }
}
