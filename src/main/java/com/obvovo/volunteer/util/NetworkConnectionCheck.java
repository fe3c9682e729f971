/*
 * Answers whether Wi-Fi or mobile data is up by reading both network states from
 * ConnectivityManager on every isConnected call; the context given at construction must be
 * non-null.
 */
package com.obvovo.volunteer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * use networkInfo states to check for network connection status
 */
public class NetworkConnectionCheck {

    private Context context=null;
    /**
     * Overwritten by each isConnected call with the last seen state, or null when that network
     * type is absent.
     */
    private NetworkInfo.State wifi=null, mobile=null;

    public NetworkConnectionCheck(Context context){
        this.context=context;
    }

    public boolean isConnected (){

        boolean isConnectionAvailable=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile radio (or without wifi) report no info for that type
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobile = mobileInfo != null ? mobileInfo.getState() : null;
        wifi = wifiInfo != null ? wifiInfo.getState() : null;


        // CONNECTING counts as available, so true can come back before a link is usable; either
        // network alone is enough.
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
            isConnectionAvailable=true;
        }else if (mobile== NetworkInfo.State.CONNECTED || mobile==NetworkInfo.State.CONNECTING){
            isConnectionAvailable=true;
        }
        return isConnectionAvailable;
    }
}
