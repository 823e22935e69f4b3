package com.bytedance.ttgame.main.event;

/**
 * The SDK's event service. The modules in this tree only look it up.
 */
public interface IEventService {
}
