// Stand-in for the JRMF red-packet SDK's EnvelopeBean (com.jrmf360.rplib.bean), which is not served: a red packet, as a plain bean.
package com.jrmf360.rplib.bean;

public class EnvelopeBean {
    private String envelopesID;
    private String envelopeName;
    private String envelopeMessage;

    public String getEnvelopesID() {
        return envelopesID;
    }

    public void setEnvelopesID(String envelopesID) {
        this.envelopesID = envelopesID;
    }

    public String getEnvelopeName() {
        return envelopeName;
    }

    public void setEnvelopeName(String envelopeName) {
        this.envelopeName = envelopeName;
    }

    public String getEnvelopeMessage() {
        return envelopeMessage;
    }

    public void setEnvelopeMessage(String envelopeMessage) {
        this.envelopeMessage = envelopeMessage;
    }
}
