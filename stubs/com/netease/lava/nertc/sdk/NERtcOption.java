package com.netease.lava.nertc.sdk;

/** Stand-in for the NERtc SDK's engine options; this app sets none. */
public class NERtcOption {
}
