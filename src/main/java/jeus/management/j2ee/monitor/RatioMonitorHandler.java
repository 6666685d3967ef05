/*
 * Monitor handler that keeps warning and fatal thresholds as floats, both -1 until set, and
 * returns them and the observed ratio boxed as Float objects.
 */
package jeus.management.j2ee.monitor;

/**
 *  현재 속성값의 비율을 관찰 대상으로 하는 모니터 핸들러.
 */
public class RatioMonitorHandler extends MonitorHandler {
	private float ratio;
	private String warningKey;
	private String fatalKey;
	float warningRatio = -1f;
	float fatalRatio = -1f;

	private DataProvider provider;
	
	public RatioMonitorHandler(String warningKey, String fatalKey, DataProvider provider){
		this.provider = provider;
		this.warningKey = warningKey;
		this.fatalKey = fatalKey;
	}

	public void setWarningValue(Object warningValue) {
		// The value must be a String. For example, "0.8" becomes 0.8f, while a non-String value
		// throws ClassCastException and unparsable text throws NumberFormatException.
		warningRatio = Float.parseFloat((String) warningValue);
	}

	public void setFatalValue(Object fatalValue) {
		fatalRatio = Float.parseFloat((String) fatalValue);
	}

	public Object getWarningValue() {
		return new Float(warningRatio);
	}

	public Object getFatalValue() {
		return new Float(fatalRatio);
	}
	
	public Object getObservedValue() {
		return new Float(ratio);
	}
}
