package com.example.xf.negativeonescreen.pro.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin with the force-lock policy, so MainService.lockScreen can call lockNow.
 */
public class DeviceReceiver extends DeviceAdminReceiver {
}
