/*
 * Keeps each user's pending request operations in the pending_process table of the shared
 * ClientDatabase. Saving builds a PendingProcess from the user, command and friend and inserts its
 * content values. Deleting matches a row on userid, command, uid and timestamp. Queries rebuild
 * one PendingProcess per matching row.
 */
package com.zenvolix.financing.client.controller;

import android.database.Cursor;

import com.zenvolix.financing.client.bean.FriendInfoBean;
import com.zenvolix.financing.client.bean.PendingProcess;
import com.zenvolix.financing.client.database.ClientDatabase;

import java.util.ArrayList;
import java.util.List;

public class PendingProcessStore {
	private ClientDatabase db = null;

	public PendingProcessStore() {
		db = ClientDatabase.getInstance();
	}

	// 查询待处理的请求操作
	public List<PendingProcess> queryPendingProcesses(String userId) {
		Cursor cursor = null;
		List<PendingProcess> pendingProcesses = new ArrayList<PendingProcess>();
		try {
			String sqlStr = "select * from pending_process where userid=?";
			cursor = db.rawQuery(sqlStr, new String[] { userId });
			// Database errors are printed and the rows read so far are returned, so callers get an
			// empty list rather than null when nothing matches or the query fails.
			while (cursor.moveToNext()) {
				PendingProcess pProcess = new PendingProcess(userId);
				pProcess.initValueByDB(cursor);
				pendingProcesses.add(pProcess);
			}
			return pendingProcesses;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pendingProcesses;
	}

	// 保存待处理的操作
	public void savePendingProcess(String userId, int command, FriendInfoBean friend) {
		PendingProcess pProcess = new PendingProcess(userId, command, friend);
		try {
			// 数据库保存
			db.insertRow("pending_process", pProcess.saveContentValues());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除待处理操作
	public void removePendingProcess(String userId, int command, FriendInfoBean friend) {
		PendingProcess pProcess = new PendingProcess(userId, command, friend);
		deletePendingProcess(pProcess);
	}

	// 删除待处理操作
	public void deletePendingProcess(PendingProcess pProcess) {
		// The int command is concatenated into the clause, while the user id, uid and timestamp
		// are bound as arguments, each converted with String.valueOf.
		String whereClause = "userid=?"
				+ " and command=" + pProcess.getCommand() 
				+ " and uid=?" 
				+ " and timestamp=?";
		String[] whereArgs = new String[] { String.valueOf(pProcess.getUserId()),
				String.valueOf(pProcess.getUid()), String.valueOf(pProcess.getTimestamp()) };
		try {
			db.delete("pending_process", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
