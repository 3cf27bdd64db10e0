package com.lorretec.eweixin.commonUI.containerframework;

/** An event an item hands to its parent container. */
public class Event {
    public String name;
}
