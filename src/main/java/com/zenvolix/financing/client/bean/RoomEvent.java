/*
 * Pairs a room id with an event id and maps the pair to and from database rows through the room_id
 * and events_id columns, so fromCursor and toContentValues must agree on those two column names.
 */
package com.zenvolix.financing.client.bean;

import android.content.ContentValues;
import android.database.Cursor;

public class RoomEvent {

    // 房间id
    private String roomId;
    // 事件id
    private long eventsId;

    public RoomEvent(){

    }

    public RoomEvent(long eventsId, String roomId) {
        this.eventsId = eventsId;
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getEventsId() {
        return eventsId;
    }

    public void setEventsId(long eventsId) {
        this.eventsId = eventsId;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must first move the cursor onto
     * a row. A null cursor leaves both fields unchanged.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
            setEventsId(cursor.getLong(cursor.getColumnIndex("events_id")));
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("room_id", getRoomId());
        values.put("events_id", getEventsId());
        return values;
    }


}
