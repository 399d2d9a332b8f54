/*
 * Initializes the SDK singleton when the process starts, then tells it whether the network is
 * connected right now, in that order.
 */
package com.dornevex.app;

import android.app.Application;

import com.priberio.decode.authorization.SDKManager;
import com.dornevex.app.util.InternetUtil;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化SDK
        SDKManager.getInstance().initialize(this);
        //初始化网络状态
        SDKManager.getInstance().changeNetState(InternetUtil.isNetworkConnected(this));
    }
}
