package com.netview.net.packet.app;

public class CT2A_ALLOC_TRANSFER_V2_REQPKT {
	/** What a transfer carries. */
	public enum TRANS_MODE {
		AUDIO, VIDEO
	}
}
