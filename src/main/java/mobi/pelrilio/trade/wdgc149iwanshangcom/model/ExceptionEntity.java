/*
 * Holds one error record: app name, package name, method name, message, a date string and device
 * type. Each has a plain getter and setter with no checks or conversion.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.model;

/**
 * 程序异常错误保存实体类
 */
public class ExceptionEntity {
	private String appName;

	private String packageName;

	private String methodName;

	/**
	 * The message and pubdate fields start as null, the same default the other fields get
	 * implicitly.
	 */
	private String message = null;

	/**
	 * The date is kept as text; its format is whatever the caller supplies.
	 */
	private String pubdate = null;

	private String deviceType;

	public String getAppName() {
		return appName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getMessage() {
		return message;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
}
