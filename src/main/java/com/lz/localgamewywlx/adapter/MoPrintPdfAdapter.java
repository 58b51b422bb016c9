/*
 * Sends an existing PDF file to the Android print framework byte for byte. onLayout reports a
 * document named after the file's last path segment, with document content type and no page count.
 * onWrite then copies the file into the destination descriptor and reports all pages as written.
 * The file path given to the constructor is the only state, and both callbacks read it.
 */
package com.lz.localgamewywlx.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MoPrintPdfAdapter extends PrintDocumentAdapter {

    private String mFilePath;

    public MoPrintPdfAdapter(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    @Override
    public void onLayout(PrintAttributes oldPrintAttributes,
                         PrintAttributes newPrintAttributes,
                         android.os.CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // 设置文档配置信息
            PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder(getJobName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            // Passing true tells the framework the layout changed, so it goes on to request a
            // write.
            callback.onLayoutFinished(documentInfo, true);
        }
    }

    // 将pdf文件内容写入打印目标
    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        android.os.CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        InputStream in = null;
        OutputStream out = null;

        // A missing file or a copy error is reported through onWriteFailed.
        try {
            in = new FileInputStream(mFilePath);
            out = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }

            // pdf文档已写入完毕
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException e) {
            callback.onWriteFailed(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onWriteFailed(e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Takes the last path segment as the job name: "/sdcard/docs/a.pdf" gives "a.pdf". If
     * splitting throws, for example on a null path, the current time in milliseconds is used
     * instead.
     */
    private String getJobName() {
        String jobName = "";

        try {
            String[] split = mFilePath.split(File.separator);
            jobName = split[split.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            jobName = String.valueOf(System.currentTimeMillis());
        }

        return jobName;
    }
}
