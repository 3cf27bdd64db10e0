/*
 * Parcelable annotation record whose accessors hold no state. Every setter discards its argument,
 * the text getters return an empty string, the sound-format getters return zero, and writeToParcel
 * writes nothing. As a result, values set before parceling are never read back.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

public class Annotation implements Parcelable {

	public Annotation() {

	}

	/**
	 * Zero tells Parcelable that the parceled content holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	}

	public void setAnnotId(String annotId) {

	}

	public String getAnnotId() {
		return "";
	}

	public void setPageNo(String pageNo) {

	}

	public String getPageNo() {
		return "";
	}

	public void setAuthorId(String authorId) {

	}

	public String getAuthorId() {
		return "";
	}

	public void setAuthorName(String authorName) {

	}

	public String getAuthorName() {
		return "";
	}

	public void setCurDateTime(String curDateTime) {

	}

	/**
	 * Declared as CharSequence rather than String, unlike the other text getters, so callers that
	 * need a String must convert it.
	 */
	public CharSequence getCurDateTime() {
		return "";
	}

	public void setCreateTime(String createTime) {

	}

	public String getCreateTime() {
		return "";
	}

	public void setAnnoContent(String annoContent) {

	}

	public String getAnnoContent() {
		return "";
	}

	public void setHeight(String height) {

	}

	public String getHeight() {
		return "";
	}

	public void setWidth(String width) {

	}

	public String getWidth() {
		return "";
	}

	public void setX(String x) {

	}

	public String getX() {
		return "";
	}

	public void setY(String y) {

	}

	public String getY() {
		return "";
	}

	public void setUnType(String unType) {

	}

	public String getUnType() {
		return "";
	}

	public void setSoundData(byte[] soundData) {

	}

	/**
	 * Unlike the other getters, this returns a non-empty value: a fresh one-byte array holding 1
	 * on each call, so a caller can modify it without changing later results.
	 */
	public byte[] getSoundData() {
		return new byte[] {1};
	}

	public void setSoundBitspersample(int soundBitspersample) {

	}

	/**
	 * The type differs from the setter: setSoundBitspersample takes an int, but this returns a
	 * long, always zero.
	 */
	public long getSoundBitspersample() {
		return 0;
	}

	public void setSoundRate(int soundRate) {

	}

	public long getSoundRate() {
		return 0;
	}

	public void setSoundChannels(int soundChannels) {

	}

	public long getSoundChannels() {
		return 0;
	}

	public void setStyleName(String styleName) {

	}


	public String getStyleName() {
		return "";
	}
}
