/*
 * Has no members; ModuleManager returns it for IEventService lookups.
 */
package com.bytedance.ttgame.main.event;

public class EventService implements IEventService {
}
