/*
 * Carries a recent-listen sync response: a public status, plus a referId, a serverTime and a list
 * of SyncRecentListen records. The private fields are declared with getters only.
 */
package dalsanex.ixrovik.elder.model;

import dalsanex.ixrovik.elder.db.entities.SyncRecentListen;

import java.io.Serializable;
import java.util.List;

public class SyncRecentResult implements Serializable {
	private static final long serialVersionUID = -1788447440944170833L;

	public int status; // 服务端状态

	private String referId; // 用户标识

	private long serverTime; // 时间戳

	private List<SyncRecentListen> list;

	public List<SyncRecentListen> getList() {
		return list;
	}

	public String getReferId() {
		return referId;
	}

	public long getServerTime() {
		return serverTime;
	}
}
