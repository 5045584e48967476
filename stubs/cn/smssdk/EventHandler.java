package cn.smssdk;

/**
 * Plain stand-in for SMSSDK's callback: afterEvent gets the result and, on RESULT_COMPLETE, a
 * HashMap with "country" and "phone".
 */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
