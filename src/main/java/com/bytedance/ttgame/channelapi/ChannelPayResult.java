package com.bytedance.ttgame.channelapi;

/** A channel's pay result as payOnSuccess hands it on. */
public class ChannelPayResult {
}
