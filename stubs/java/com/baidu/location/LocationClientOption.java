// Stand-in for Baidu location's LocationClientOption: keeps what LocationClient uses; the
// other settings (Baidu's server, cache and POI options) have no counterpart and are ignored.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	boolean withAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the address with each fix. */
	public void setAddrType(String addrType) {
		withAddress = "all".equals(addrType);
	}

	/** The interval between fixes in milliseconds. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
	}

	public void setTimeOut(int timeOut) {
	}

	/**
	 * Ignored here, so fixes stay WGS84, whereas Baidu's client converts them to the requested
	 * coordinate type.
	 */
	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
