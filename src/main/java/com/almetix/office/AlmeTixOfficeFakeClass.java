package com.almetix.office;

/**
 * <p>内容摘要: 金格Office sdk占位类</p>
 */
public class AlmeTixOfficeFakeClass {
}
