/*
 * Scopes every lookup, delete, update and list of stored push events to the current client by
 * writing APushClient.clientId onto the caller's event and handing that event to PushEventDao as a
 * query template. A null event returns null, false or a new empty list and never reaches the
 * store. Delete needs eventType and eventName; update also needs propValue.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.database2.PushEventDao;
import com.selmelin.push.sdk.model.APushEvent;

import java.util.ArrayList;
import java.util.List;

public class EventManager
{
    private static EventManager instance = new EventManager();

    private PushEventDao eventStore = null;

    private EventManager()
    {
        eventStore = new PushEventDao();
    }

    public static EventManager getInstance()
    {
        return instance;
    }

    public APushEvent queryEvent(APushEvent event)
    {
        if(event == null) return null;
        // Overwrites the caller's event in place, so any client id it already carried is replaced.
        event.setClientId(APushClient.clientId);
        return eventStore.findOne(event);
    }

    public boolean deleteEvent(APushEvent event)
    {
        if(event == null) return false;
        if(TextUtils.isEmpty(event.getEventType()) || TextUtils.isEmpty(event.getEventName()))
            return false;
        event.setClientId(APushClient.clientId);
        long r = eventStore.delete(event);
        // True only when the DAO reports at least one affected row; 0 yields false.
        return r > 0;
    }

    public boolean updateEvent(APushEvent event)
    {
        if(event == null) return false;
        if(TextUtils.isEmpty(event.getEventType()) || TextUtils.isEmpty(event.getEventName())
                || TextUtils.isEmpty(event.getPropValue()))
            return false;
        event.setClientId(APushClient.clientId);
        // Writes through replace, so an update can also create the row.
        long r = eventStore.replace(event);
        return r > 0;
    }

    public List<APushEvent> queryEvents(APushEvent event)
    {
        if(event == null) return new ArrayList<>();
        event.setClientId(APushClient.clientId);
        return eventStore.findAll(event);
    }

    public List<APushEvent> queryEventsPage(int startPage, int pageSize, APushEvent event)
    {
        if(event == null) return new ArrayList<>();
        event.setClientId(APushClient.clientId);
        return eventStore.findPage(startPage, pageSize, event);
    }
}
