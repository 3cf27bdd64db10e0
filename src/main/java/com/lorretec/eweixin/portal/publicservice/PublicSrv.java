package com.lorretec.eweixin.portal.publicservice;

/** A public service (account) the user gets messages from. */
public class PublicSrv {
    public int sid;
    public String name;
    public String descs;
}
