/*
 * Setters for signature page and coordinates that store nothing; the class has no getters or
 * state.
 */
package com.almetix.pdfservice;

public class SignaturePosition {
	
	public void setSignature_page_num(String signature_page_num) {

	}
	
	public void setSignature_x(float signature_x) {

	}
	
	
	public void setSignature_y(float  signature_y) {

	}
	
	
	public SignaturePosition() {
		
	}
	
}
