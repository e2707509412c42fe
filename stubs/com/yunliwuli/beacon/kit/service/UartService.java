// Stand-in for the yunliwuli beacon SDK's UART service (com.yunliwuli.beacon.kit.service.UartService).
// The app only names its refresh broadcast action; the service itself (connecting to a beacon to
// configure it) is never bound by the app, so only the action name is kept.
package com.yunliwuli.beacon.kit.service;

public class UartService {

    public static final String ACTION_REFRESH = "com.yunliwuli.beacon.kit.service.ACTION_REFRESH";
}
