/*
 * Reports PDF creation, passing the file path on success.
 */
package com.lz.localgamewywlx.interfac;

/**
 * 创建Pdf成功和失败的回调
 */
public interface ICreatePdfStatus {

    void onCreateSuccess(String pdfPath);


     void onCreateFailed();

}
