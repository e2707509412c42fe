/*
 * ListView adapter that draws each scanned beacon from the list it was given, holding that list
 * without copying it. To change the rows, callers change that list and notify the adapter. Each
 * row shows the uuid, device name, MAC address, distance, connectability, major and minor, plus a
 * signal icon chosen from the RSSI.
 */
package com.taldavio.adcloudcp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavio.adcloudcp.R;
import com.yunliwuli.beacon.kit.model.BeaconDevice;

import java.util.List;

public class BeaconDeviceAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<BeaconDevice> devices;

    public BeaconDeviceAdapter(Context c, List<BeaconDevice> objects) {
        context = c;
        inflater = LayoutInflater.from(context);
        devices = objects;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup layout;
        // Reuses the recycled row when one is passed in; every field is set again below, so no
        // values from the row's previous beacon remain.
        if (convertView != null) {
            layout = (ViewGroup) convertView;
        } else {
            layout = (ViewGroup) inflater.inflate(R.layout.device_item, null);
        }

        BeaconDevice bd = devices.get(position);

        TextView addrs = (TextView) layout.findViewById(R.id.address);

        TextView uuid = (TextView) layout.findViewById(R.id.uuid);
        uuid.setText("uuid:" + bd.getUuid());

        TextView name = (TextView) layout.findViewById(R.id.name);

        TextView major = (TextView) layout.findViewById(R.id.major);
        TextView minor = (TextView) layout.findViewById(R.id.minor);
        TextView distance = (TextView) layout.findViewById(R.id.distance);
        TextView conn = (TextView) layout.findViewById(R.id.conn);

        ImageView rssi = (ImageView) layout.findViewById(R.id.image_rssi);

        // The cast keeps the low 8 bits, so a normal reading such as -70 is unchanged. The
        // thresholds are strict: -70 is not above -60 but is above -75, so it shows icon_rssi5.
        // Exactly -60 also gets icon_rssi5, and anything at or below -110 gets icon_rssi1.
        byte r = (byte) bd.getRssi();

        if (r > -60) {
            rssi.setImageResource(R.drawable.icon_rssi6);
        } else if (r > -75) {
            rssi.setImageResource(R.drawable.icon_rssi5);
        } else if (r > -90) {
            rssi.setImageResource(R.drawable.icon_rssi4);
        } else if (r > -100) {
            rssi.setImageResource(R.drawable.icon_rssi3);
        } else if (r > -110) {
            rssi.setImageResource(R.drawable.icon_rssi2);
        } else {
            rssi.setImageResource(R.drawable.icon_rssi1);
        }

        if (bd.getDevice().getName() == null) {
            name.setText("Unknow Name");
        } else {
            name.setText(bd.getDevice().getName());
        }

        addrs.setText(context.getString(R.string.mac) + bd.getDevice().getAddress());
        distance.setText(bd.getDistance() + "m");

        // Major and minor arrive as hex text and are shown in decimal, so "0010" becomes 16. A
        // string that is not hex makes parseInt throw NumberFormatException.
        major.setText(Integer.parseInt(bd.getMajor(), 16) + "");
        minor.setText(Integer.parseInt(bd.getMinor(), 16) + "");
        conn.setText(bd.isConnectable() ? "YES" : "NO");
        return layout;
    }
}
