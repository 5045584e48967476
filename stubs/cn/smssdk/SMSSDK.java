package cn.smssdk;

/** Plain stand-in for SMSSDK's constants (phone verification is not rebuilt). */
public final class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private SMSSDK() {
	}
}
