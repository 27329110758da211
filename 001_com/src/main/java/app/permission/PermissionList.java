/*
 * Builds a fixed list of Android permission names, grouped by category, once when the class loads.
 * Some entries are added only when the device's SDK level is high enough. The list is handed out
 * through one static getter.
 */
package app.permission;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionList {
	/**
	 * Filled only by the static initializer below, in category order, with no duplicate entries.
	 */
	private static List<String> permissions = new ArrayList<String>();
	static {
		// 日历
		permissions.add(Manifest.permission.READ_CALENDAR);
		permissions.add(Manifest.permission.WRITE_CALENDAR);
		// 摄像机
		permissions.add(Manifest.permission.CAMERA);
		// 通讯录
		permissions.add(Manifest.permission.READ_CONTACTS);
		permissions.add(Manifest.permission.WRITE_CONTACTS);
		permissions.add(Manifest.permission.GET_ACCOUNTS);
		// 位置
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		// 麦克风
		permissions.add(Manifest.permission.RECORD_AUDIO);
		// 电话
		permissions.add(Manifest.permission.READ_PHONE_STATE);
		permissions.add(Manifest.permission.CALL_PHONE);
		// Below API level 16 the two call-log permissions are skipped, so the list is shorter on
		// those devices. The same holds for external-storage reading further down.
		if (Build.VERSION.SDK_INT >= 16) {
			permissions.add(Manifest.permission.READ_CALL_LOG);
			permissions.add(Manifest.permission.WRITE_CALL_LOG);
		}
		permissions.add(Manifest.permission.ADD_VOICEMAIL);
		permissions.add(Manifest.permission.USE_SIP);
		permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
		// 传感器 20级别以上有权限
		if (Build.VERSION.SDK_INT >= 20) {
			permissions.add(Manifest.permission.BODY_SENSORS);
		}
		// 短信
		permissions.add(Manifest.permission.SEND_SMS);
		permissions.add(Manifest.permission.RECEIVE_SMS);
		permissions.add(Manifest.permission.READ_SMS);
		permissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
		permissions.add(Manifest.permission.RECEIVE_MMS);
		// 存储外读
		if (Build.VERSION.SDK_INT >= 16) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static List<String> getPermissions() {
		// Returns the shared list itself, not a copy, so a caller that modifies it changes what
		// every later caller sees.
		return permissions;
	}
}
