/*
 * Callback types that picker popups use to hand a selection back to their caller.
 */
package com.prisaria.zydshoper.dialog;

import java.util.ArrayList;

public abstract class  ResultToBack {
	
	public abstract static class ResultImgBack {
		public abstract void onSuccess(ArrayList<String> imagePaths, int index);
		
	}
	public abstract static class ResultAreasBack {
		public abstract void onSuccess(String provinceName, String cityName, String districtName);
		
	}
	/**
	 * SelectAreasDialog calls this with comma-joined region names and the last-level code.
	 */
	public abstract void onSuccess(String regionName, String regionCode);
}
