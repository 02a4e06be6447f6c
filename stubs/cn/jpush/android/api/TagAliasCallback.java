/*
 * Stand-in for the JPush SDK's TagAliasCallback (the JPush SDK is not served here).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode is 0 when the tags were set. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
