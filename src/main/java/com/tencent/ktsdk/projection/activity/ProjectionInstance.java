/*
 * Implements ProjectionInterface by delegating to the ProjectionSDKImp singleton. Constructing an
 * instance runs init, which hands ProjectionSDKImp the context, guid, encoded qua and app id taken
 * from TvTencentSdk.
 */
package com.tencent.ktsdk.projection.activity;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;

public class ProjectionInstance implements ProjectionInterface {

	public static String PROJECTION_VER = "V2.0.1";

	public static String getVersion() {
		return PROJECTION_VER;
	}

	public ProjectionInstance(){
		init();
	}

	@Override
	public void init() {
		TvTencentSdk tvsdk = TvTencentSdk.getmInstance();

		// The -2 that init returns for a missing context, guid or qua is not checked here.
		ProjectionSDKImp.getInstance().init(tvsdk.getContext(),
				tvsdk.getGuid(),
				tvsdk.getEncodeQua(tvsdk.getPR()),
				tvsdk.getAppid());
	}

	@Override
	public boolean showBindWindow(int type) {
		ProjectionSDKImp.getInstance().showBindWindow(type);
		// Returns true whatever ProjectionSDKImp.showBindWindow reports; showUnBindWindow below
		// does the same.
		return true;
	}

	@Override
	public boolean showUnBindWindow(int type) {
		ProjectionSDKImp.getInstance().showUnBindWindow(type);
		return true;
	}

	@Override
	public ProjectionInterface.IotMsgProcessor getIotMsgPorcessor() {
		return ProjectionSDKImp.getInstance().getIotMsgProcessor();
	}
}
